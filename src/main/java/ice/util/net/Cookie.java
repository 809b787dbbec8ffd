package ice.util.net;

import ice.util.ParseDate;

import java.io.Serializable;
import java.net.URL;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Represents a cookie.
 */
public class Cookie implements Serializable {
	
	String comment;
	String domain;
   int maxAge;
	String path;
	boolean secure;
	Date expires;
   String version;
   

	String value; 
	String name;
	
	private int size = 0;
	private long lastAccess;

   public Cookie() {
   }

	/**
	 * The constructor needs the URL of the document in the request which
	 * read the Cookie.
	 */
	Cookie(URL url) {
		version = null;
		comment = null;
		value = null;
		name = null;
      maxAge = 0;
      secure = false;
      expires = null;
      
		domain = url.getHost();
		path   = url.getPath();
		if (!path.endsWith("/")) {
			int i = path.lastIndexOf('/');
			if (i >= 0) {
				path = path.substring(0, i + 1);
			}
		}
		
	}

   public Cookie(String name, String value, String comment, String domain,
				int maxAge, String path, boolean secure, Date expires, String version) {
     this.name = name;
     this.value = value;
     this.comment = comment;
     this.domain = domain;
     this.maxAge = maxAge;
     this.path = path;
     this.secure = secure;
     this.expires = expires;
     this.version = version;
   }
	
	public String toString() {
		String retv;
      retv = 
			"Cookie: " + name + "=" + value +
			 "; Comment=" + comment +
			"; Domain=" + domain +
			"Max-Age=" + maxAge +
			"; Path=" + path +
			"; Version="+ version +
			"; Secure=" + secure;
		return retv;
	}
	
	// /////////////////////////
	// Statics
	// /////////////////////////
	
	/**
	 * Gets a cookie out of the HTTP response str.
	 * Returns null, if the string contains an incorrect cookie.
	 */
	public static Cookie parseFromString(URL url, String cookieStr) {		
		Cookie c = new Cookie(url);
		String name = null;
      String value = "";
		String domainAttr = null;

		// The first pair whose name is not a known attribute becomes the cookie name and value.
		// Later unknown pairs are ignored.
		StringTokenizer st = new StringTokenizer(cookieStr, ";", false);
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			int idx = token.indexOf('=');
			// A token starting with '=' is taken whole as a name with an empty value, because idx
			// must be greater than zero.
			if (idx > 0)  {
				name = token.substring(0, idx);
            value = token.substring(idx + 1);
         } else  {
            name = token;
            value = "";
         }
			
			name = name.trim();
			value = value.trim();
			
			
         if (name.equalsIgnoreCase("comment")) {
              c.comment = value;

			} else if (name.equalsIgnoreCase("domain")) {
			  c.domain = value;
			  domainAttr = value;

			} else if (name.equalsIgnoreCase("path")) {
			  c.path = value;
				
			} else if (name.equalsIgnoreCase("version")) {
				c.version = value;
					
			} else if (name.equalsIgnoreCase("expires")) {
				c.expires = ParseDate.parseDate(value);  


			} else if (name.equalsIgnoreCase("secure")) {
				c.secure = true;

			} else if (name.equalsIgnoreCase("max-age")) {
				// A non-numeric max-age throws NumberFormatException out of this method.
				c.maxAge = Integer.parseInt(value);
					// Derive the expiry date from max-age
               c.expires = new Date(System.currentTimeMillis() + (c.maxAge * 1000L));


			} else if (c.name == null) {
            c.name = name;
            c.value = value;
         }
		}
		

      // Once a name is set, its value is at least "", so this rejects strings without a name=value
      // pair.
      if ((c.name == null) || (c.value == null)) {
			c = null;
		}
      if (c != null && domainAttr != null && !domainMatches(url.getHost(), domainAttr)) {
			c = null;
		}
      if (c != null) {
         // Size is the length of the raw header string. CookieManager sums these sizes for its
         // limits.
         c.setSize(cookieStr.length());
      }
		return c;
	}

   
	private void setSize(int s) {
	  this.size = s;
	}

	/**
	 * Tests whether the request host lies within the given cookie domain.
	 */
	private static boolean domainMatches(String host, String domain) {
	  if (host == null || domain == null) {
		  return false;
	  }
	  // A bare "." strips to empty and matches nothing.
	  String d = domain.startsWith(".") ? domain.substring(1) : domain;
	  if (d.length() == 0) {
		  return false;
	  }
	  String h = host.toLowerCase();
	  d = d.toLowerCase();
	  // Requiring a '.' before the suffix stops "xa.com" from matching "a.com". Both sides are
	  // lowercased, so the match ignores case.
	  return h.equals(d) || h.endsWith("." + d);
	}

   public boolean isExpired() {
	  // Session cookies, with no expiry, never count as expired here.
	  return (expires != null && expires.before(new Date()));
	}

	public boolean isSessionCookie() {
	  return (expires == null);
	}


	/**
	 * Marks the cookie as used and returns it as name=value for an HTTP request.
	 */
	public String use() {
	  lastAccess = System.currentTimeMillis();
	  return name + "=" + value;
	}
	
	public long lastUsed() {
	  return lastAccess;
	}

	public int size() {
		return size;
	}
	
	/**
	 *  The date the cookie expires.
	 */
	 public Date expirationDate() {
		 // Returns a copy, so callers cannot change the stored date. Call this only when
		 // isSessionCookie() is false.
		 return new Date(expires.getTime());
	 }

	 public void setExpirationDate(Date d) {
		 expires = d;
	 }

	 /**
	  * The cookie name.
	  */
	 public String getName() {
		 return name;
	 }

	 public void setName(String n) {
		 name = n;
	 }

	 /**
	  * The cookie value.
	  */
	 public String getValue() {
		 return value;
	 }

	 public void setValue(String v) {
		 value = v;
	 }

	 /**
	  * The prefix of paths for which the cookie is relevant.
	  */
	 public String getPath() {
		 return path;
	 }

     public void setPath(String p) {
       path = p;
     }

	 /**
	  * The host or domain for which the cookie is valid.
	  */
	 public String getDomain() {
		 return domain;
	 }

     public void setDomain(String d) {
       domain = d;
     }

	 /**
	  * Indicates that this cookie should only be sent over secure
	  * channels.
	  */
	 public boolean getSecure() {
		 return secure;
	 }

     public void setSecure(boolean s) {
       secure = s;
     }

	 /**
	  * Comment.
	  */
	 public String getComment() {
		 return comment;
	 }

     public void setComment(String c) {
       comment = c;
     }

	 /**
	  * Version.
	  */
	 public String getVersion() {
		 return version;
	 }

     public void setVersion(String v) {
       version = v;
     }

	 /**
	  * MaxAge.
	  */
	 public int getMaxAge() {
		 return maxAge;
	 }

     public void setMaxAge(int a) {
       maxAge = a;
     }

}
