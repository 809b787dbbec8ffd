package ice.util.net;

import ice.debug.Debug;

import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/** 
 * Manages cookies, accepts new cookies, should be initialized with
 * all existing cookies of the client. 
 *
 */
public class CookieManager extends VetoableChangeSupport implements CookieSet {

	boolean enabled  = true;
	
	private Vector cookies;
	private int maxCookieSize;
	private int maxNumberOfCookies;
	private int sizeOfAllCookies;
	private int maxSizeOfAllCookies;
	
	private static CookieManager cookieManager = null;
	
	public static CookieManager getInstance() {
		if (cookieManager == null) {
			cookieManager = new CookieManager();
		}
		return cookieManager;
	}
	
	protected CookieManager() {
      super("Dummy");
		cookies = new Vector();
		maxCookieSize = 4096;
		maxNumberOfCookies = 1024;
		sizeOfAllCookies = -1; // negative until the first cookie is added
		maxSizeOfAllCookies = 100000;
	}

	public int getMaxTotalCookieSize() {
		return maxSizeOfAllCookies;
	}
	
	public void setMaxTotalCookieSize(int newSize) {
		maxSizeOfAllCookies = newSize;
	}
	
	public void setMaxCookieSize(int newSize) {
		maxCookieSize = newSize;
	}

	public int getMaxCookieSize () {
		return maxCookieSize;
	}

	public void setMaxNumberOfCookies (int maxCount) {
		maxNumberOfCookies = maxCount;
	}

	public int getMaxNumberOfCookies () {
		return maxNumberOfCookies;
	}

	public void setEnabled(boolean enable) {
		enabled = enable;
	}

	public boolean isEnabled() {
		return enabled;
	}
	
	public Enumeration elements() {
		return cookies.elements();
	}

	
	public Cookie[] getAllCookies() {
		int n = cookies.size();
		if (n ==0)  {
			return null;
		}
		Cookie[] tmpArray = new Cookie[n];
		for (int i=0; i<n; i++) {
			tmpArray[i] = (Cookie) cookies.elementAt(i);
		}
		return tmpArray;
	}


  /**
   * extractAllCookies retrieves cookies from the response header,
   * returns true if at least one cookie was found 	
   */
  protected boolean extractAllCookies(URL url, URLConnection connection) {
    if(!enabled) {
      return false;
    }
    String key = "";
    int i = 1;
    boolean flag = false;
    
    while (key != null) {
      key = connection.getHeaderFieldKey(i);
	  String val = connection.getHeaderField(i);
	  if(key != null && val != null && "set-cookie".equalsIgnoreCase(key)) {
		  if (val.length() > maxCookieSize) {
			  return false;
		  }
		  if (cookies.size() >= maxNumberOfCookies) {
			  sizeOfAllCookies -= ((Cookie) cookies.elementAt(0)).size();
			  cookies.removeElementAt(0);
		  }
		  Cookie c = Cookie.parseFromString(url, val);
		  if(c != null) {
			  addCookie(c);
			  flag = true;
		  }
      } 
      i++;
    }  
    return flag;
  }


  public void removeAllCookies() {
	cookies.removeAllElements();
	sizeOfAllCookies = -1;
  }

  public void removeAllSessionCookies() {
    Cookie cookie = null;
    for (int i=0; i<cookies.size(); i++) {
      cookie = (Cookie) cookies.elementAt(i);
      if (cookie.isSessionCookie()) {
	sizeOfAllCookies -= cookie.size();
	cookies.removeElementAt(i);
	i = i -1;
      }    
    }
    
  }

  public void removeAllExpiredCookies() { 
	Cookie cookie = null;
	for (int i=0; i<cookies.size(); i++) {
	  cookie = (Cookie) cookies.elementAt(i);
	  if (cookie.isExpired()) {
	  	sizeOfAllCookies -= cookie.size();
	  	cookies.removeElementAt(i);
	  	i = i -1;
	  }
	}
  }
   
  /*
   * puts a new Cookie in the Cache. If adding the new Cookie would
   * exceed the cache limits, the oldest Cookie will be replaced. Cache
   * limits are maxCookieSize, maxNumberOfCookies and
   * maxSizeOfAllCookies.
   */
  public synchronized void addCookie(Cookie c) {
    boolean domainIsEqualEnough;
    boolean pathIsEqualEnough;
    Cookie cc;
    int i;
	int n = cookies.size();
    for (i = 0; i < n; i++) {
      cc = (Cookie) cookies.elementAt(i);
      domainIsEqualEnough = false;
      pathIsEqualEnough = false;
      if (cc.getDomain().equals(c.getDomain())) {
	domainIsEqualEnough = true;
      }
      if (c.path == null) {
	pathIsEqualEnough = true;
      }
      if (c.path.equals(cc.path)) {
	pathIsEqualEnough = true;
      }
      if (domainIsEqualEnough && pathIsEqualEnough) {
		  if (c.name.equals(cc.name)) {
			  if (checkAccept(cc, c)) {
				  sizeOfAllCookies += c.size() - cc.size();
				  cookies.setElementAt(c,i);
			  }
			  return;
		  }
      }
    }

	// New Cookie
	if (checkAccept(null, c)) {
		boolean replace = false;
		boolean ditch = false;
		if (cookies.size() > maxNumberOfCookies) {
			replace = true; 	// too many cookies in general
		}   
		if (c.size() > maxCookieSize) {
			ditch = true; 	// cookie is too large to be added 
		}
		
		if ((sizeOfAllCookies + c.size()) > maxSizeOfAllCookies) {
			replace = true; // replace oldest cookie
		}
	
		if (ditch) {
			return;
		}

		if (replace) {
			if (sizeOfAllCookies < 0 || cookies.isEmpty()) {
				return;
			}
			cc = (Cookie) cookies.elementAt(0);
			sizeOfAllCookies = sizeOfAllCookies - cc.size();
			sizeOfAllCookies = sizeOfAllCookies + c.size();
			cookies.setElementAt(c,0);
			return;
		}
	
	  //finally add a new Cookie
	  if (sizeOfAllCookies < 0) {
		  sizeOfAllCookies = 0;
	  }
		sizeOfAllCookies += c.size();
		cookies.addElement(c); 
	}
  }

  private boolean checkAccept(Cookie oldCookie, Cookie newCookie) {
	try {
		fireVetoableChange("Cookie", oldCookie, newCookie);
		return true;
	} catch (PropertyVetoException e) {
		return false;
	}
  }

  /*
   * Parses a cookie string received for the given document URL and
   * stores the cookie.
   */

  public void addCookie(String documentUrl, String cookieStr) {
	URL urlObj = null;
	try {
		urlObj = new URL(documentUrl);
	} catch (MalformedURLException ex) {
		if (Debug.ex) Debug.ex(ex);
	}
	if (urlObj != null) {
		Cookie c = Cookie.parseFromString(urlObj, cookieStr);
		if (c != null) {
			addCookie(c);
		} else {
			if (Debug.trace) {
				Debug.trace("Error: bad cookie str=" + cookieStr);
			}				
		}
	}

  }

  /*
   * Returns the cookie information (cookieStr) to be sent for the
   * given document URL.
   */

  public String getCookieStr(String documentUrl) {
	URL urlObj = null;
	try {
		urlObj = new URL(documentUrl);
	} catch (MalformedURLException ex) {
		if (Debug.ex) Debug.ex(ex);
	}
	if (urlObj != null) {
      return getCookieStr(urlObj);
	}
	return null;
  } 


  
  /**
   * Applies all relevant cookies as 'Cookie' request property
   */
  protected void applyAllCookies(URL url, URLConnection connection) {
	String cookieStr = getCookieStr(url);
	if(cookieStr != null && cookieStr.length() != 0) {
	   ((HttpURLConnection)connection).disconnect();
	   connection.setRequestProperty("Cookie",cookieStr);
	}
  }


  /**
   * Puts all relevant cookies in a string in the pattern NAME=VALUE; NAME=VALUE; ...
   * The pairs are separated by a semicolon and a space.
   */
  String getCookieStr(URL url) {

    if(!enabled) {
      return null;
	}
	
	if ("file".equals(url.getProtocol())) {	
		// reduce the file path to its directory
		String path = url.getFile();
		if (!path.endsWith("/")) {
			int i = path.lastIndexOf('/');
			if (i >= 0) {
				path = path.substring(0, i + 1);
			}
		}      
		int size = cookies.size();
		for (int i=0; i<size; i++) {
			Cookie c = (Cookie) cookies.elementAt(i);
			if (path.equals(c.getPath())) {
				return c.use();
			}
		}
	}

	String host = url.getHost();
	if (host == null) {
		return null;
	}

    String proto = url.getProtocol();
    if (!proto.equals("http") && !proto.equals("https")) {
		return null;
	}


    int n = cookies.size();
    if (n == 0) {
      return null;
	}
    StringBuffer sb = new StringBuffer();
	Date now = new Date();
        Cookie c;
    boolean afterFirstMatch = false;
      for (int i = 0; i != n; ++i) {
		 c = (Cookie)cookies.elementAt(i);
         if ((c.expires != null) && (c.expires.before(now))) {
          continue;
         }

		boolean match = cookieDomainMatch(host, c.domain);
		if (!match) {
			continue;
		}
		if (c.secure && !proto.equals("https")) {
			continue;
		}
		if (!cookiePathMatch(url.getPath(), c.path)) {
			continue;
		}

		c.use(); // last access

      	if (afterFirstMatch) {
            sb.append("; ");
         } else {
            afterFirstMatch = true;
         }
         sb.append(c.name);
		 sb.append('=');
		 sb.append(c.value);
	}
	return sb.toString();
  }



  /*
   * Tests the cookie domain against the host name.
   *
   * <p>A domain starting with '.' matches every host ending with it and
   * the host equal to the domain without the leading dot. Any other
   * domain matches the host itself and every host ending with
   * '.' followed by the domain.</p>
   */

  private boolean cookiePathMatch(String requestPath, String cookiePath) {
	if (cookiePath == null || cookiePath.length() == 0) {
		return true;
	}
	if (requestPath == null || requestPath.length() == 0) {
		requestPath = "/";
	}
	if (requestPath.equals(cookiePath)) {
		return true;
	}
	if (requestPath.startsWith(cookiePath)) {
		return cookiePath.endsWith("/")
			|| requestPath.charAt(cookiePath.length()) == '/';
	}
	return false;
  }

  private boolean cookieDomainMatch(String host, String domain) {
	boolean match = false;
	int dl = domain.length();
	if (dl == 0) {
		return match;
	}
 	
	if ('.' == domain.charAt(0)) {
		if (dl<2) {
			return match;
		}
		match = host.endsWith(domain);
		if (!match && (host.length() == dl - 1)) {
			match = domain.endsWith(host);
		}
		return match;
	}

	// domain without leading dot: the host itself or any subdomain of it

	if (host.endsWith(domain)) {
      int hl = host.length();
      if (hl == dl) {
		match = true;

      } else if ('.' == host.charAt(hl - dl - 1)) {
        match = true;
      }
    }
	return match;
  }


  public synchronized void writeCookies(ObjectOutput out) {
	if(!enabled) {
		return;
	}
    try{
    	Vector v = new Vector();
		for (int i= 0; i<cookies.size(); i++) {
			Cookie c = (Cookie) cookies.elementAt(i);
			if (c.expires == null) {
				v.addElement(c);
			}
			if ((c.expires != null) && (c.expires.after(new Date())) ) {
				v.addElement(c);
			}
		}
		out.writeObject(v);
    } catch(Exception e) {
    }
  }


  public synchronized void readCookies(ObjectInput in) {
    if(!enabled) {   
      return;
    } 
    try{
		Vector v = (Vector) in.readObject();
		for (int i= 0; i<v.size(); i++) {
			addCookie((Cookie) v.elementAt(i));
		}
    } catch(Exception e) {
    }
  }

  public void addVetoableChangeListener( VetoableChangeListener l ) {
    super.addVetoableChangeListener(l);
  }
}
