/*
 * Turns configuration strings into AWT and Swing values: key strokes, colors, fonts, numbers,
 * booleans, look-and-feel class names, encodings and side names. It also sorts MIME types into
 * action codes. Most parsers trim the input, match names case-insensitively against parallel
 * static tables, and return null on failure. When a Resources is passed, they also show a
 * localized error dialog keyed by a "parse.*" message. The class keeps no mutable state, and the
 * installed font families are read once when the class loads.
 */
package ice.ri.swing;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.io.UnsupportedEncodingException;

import javax.swing.KeyStroke;
import javax.swing.UIManager;

public final class Parse {

  // Keystroke parser 
  private static final String[] modifierNames= {
    "alt", "shift", "control", "ctrl", "meta"
  };

  /**
   * Parallel to modifierNames by index, so "control" and "ctrl" both give CTRL_MASK, which
   * parseKey then swaps for the platform's menu shortcut mask.
   */
  private static final int[] modifiers= {
    java.awt.event.InputEvent.ALT_MASK,
    java.awt.event.InputEvent.SHIFT_MASK,
    java.awt.event.InputEvent.CTRL_MASK,
    java.awt.event.InputEvent.CTRL_MASK,
    java.awt.event.InputEvent.META_MASK
  };

  /**
   * Multi-character key names accepted by parseKey; keys holds the matching VK code at the same
   * index, so both arrays must be edited together.
   */
  private static final String[] keyNames= {
      "left", "right", "esc", "enter", "home", "end", "f1", "f2", "f3"
    };
  
  private static final int[] keys= {
      KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT, KeyEvent.VK_ESCAPE, KeyEvent.VK_ENTER, KeyEvent.VK_HOME, KeyEvent.VK_END,
      KeyEvent.VK_F1, KeyEvent.VK_F2, KeyEvent.VK_F3	
  };

  /**
   * Returned by parseMime only for a null type; parseAction signals no match with -2 instead.
   */
  public static final int UNKNOWN = -1;
     
  // for actions
  public static final int OPEN = 1;
  public static final int SAVE = 2;
  public static final int OTHER_TEXT = 3;
  public static final int OTHER = 0;
     
    
  /**
   * Index order is relied on: getFontStyleName returns entries 0 to 2, and parseFont maps each
   * name to the style constant at the same index.
   */
  private static final String[] styleNames= {"plain", "bold", "italic"};

  private static final int[] style= {Font.PLAIN, Font.BOLD, Font.ITALIC};

  /**
   * Two spellings per value; boolvalues holds the answer at the same index.
   */
  private static final String[] booleans= {"yes", "no", "true", "false"};

  private static final boolean[] boolvalues= {true, false, true, false};

  /**
   * Each word maps to the compass side name at the same index in sidevalues, e.g. "left" gives
   * "West".
   */
  private static final String[] positions= {"top", "bottom", "left", "right"};

  private static final String[] sidevalues= {"North", "South", "West", "East"};

  private static final String[] horizontals= {"top", "bottom"};

  private static final String[] horizontalvalues= {"North", "South"};

  /**
   * Parallel to colorstable; parseColor returns the Color at the index of the first
   * case-insensitive match.
   */
  private static final String[] colors= {
    " ", "white", "lightGray", "gray", "darkGray", "black", "red",
    "pink", "orange", "yellow", "green", "magenta", "cyan", "blue"
  };

  private static final Color[] colorstable= {
    null, Color.white, Color.lightGray, Color.gray, Color.darkGray, Color.black, Color.red, Color.pink, Color.orange, Color.yellow, Color.green,
    Color.magenta, Color.cyan, Color.blue
  };

  /**
   * Family names of the installed fonts, read once at class initialization; parseFont accepts only
   * these.
   */
  private static final String fonts[] = GraphicsEnvironment.
  	getLocalGraphicsEnvironment().
  	getAvailableFontFamilyNames();


  /**
   * Parse a KeyStroke String.
   * 
   * @param s        the string to parse
   * @param errorres the resources to be used in case of error
   * @return         the KeyStroke object
   */
  public final static KeyStroke parseKey(String s, Resources errorres) {
	 
    String error= "parse.key";
    s= s.trim();
    int p= s.indexOf('+');
    int mod=0;
    int i;

    // Each text before a '+' is a modifier and the last segment is the key. Example:
    // "ctrl+shift+f1" gives the menu shortcut mask plus SHIFT_MASK, then VK_F1.
    while (p >= 0) {
      int m= -1;
      String modstr= s.substring(0, p).trim();
      for (i= 0; i < modifiers.length; i++) {
        if (modstr.equalsIgnoreCase(modifierNames[i])) {
          m= modifiers[i];
          // Ctrl is replaced by the toolkit's menu shortcut mask, so one setting gives the
          // platform's usual shortcut modifier.
          if (m == KeyEvent.CTRL_MASK)
            m= Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
          break;
        }
      }
      // An unknown modifier aborts only when errorres is given; with null it is ignored and
      // parsing goes on.
      if (m < 0) {
        error= "parse.key.modifier";
        if (errorres != null) {
          errorres.displayError(error);
          return null;
        }
      } else {
         mod= mod + m;
      }
      s= s.substring(p+1);
      p= s.indexOf('+');
    }

    // A tail longer than one char is looked up in keyNames. An empty tail returns null with no
    // message.
    if (s.length() > 1) {
      int k= -1;
      for (i= 0; i < keyNames.length; i++) {
        if (s.equalsIgnoreCase(keyNames[i])) {
          k= keys[i];
          break;
        }
      }
      if (k < 0) {
        error= "parse.key";
        if (errorres != null)
          errorres.displayError(error);
        return null;
      }
      return KeyStroke.getKeyStroke(k, mod);
    } else if (s.length() == 1) {
      // The char is widened to an int key code, and VK_A to VK_Z and VK_0 to VK_9 equal the
      // upper-case ASCII characters, so "s" gives VK_S. A lone punctuation char returns null
      // without a message.
      char c= Character.toUpperCase(s.charAt(0));
      if (Character.isLetterOrDigit(c))
        return KeyStroke.getKeyStroke(c, mod);
    }
    return null;
  }

  /**
   * Parse Color.
   * 
   * @param s        the string to parse
   * @param errorres the resources to be used in case of error
   * @return         the Color object
   */
  public final static Color parseColor(String s, Resources errorres) {
    s= s.trim();

    // Two commas select the "r,g,b" form; anything else is a color name. Example: "255, 200, 0"
    // gives new Color(255, 200, 0), while "12,300,4" fails the 0 to 255 check.
    int p0= s.indexOf(',');
    int p1= s.indexOf(',', p0+1);

    if (p0 >= 0 && p1 >= 0) {
      // A non-number, including extra commas left in the blue part, lands in the catch and gets
      // the same "parse.color.rgb" message as an out-of-range value.
      try {
        int r= Integer.parseInt(s.substring(0, p0).trim());
        int g= Integer.parseInt(s.substring(p0+1, p1).trim());
        int b= Integer.parseInt(s.substring(p1+1).trim());
        if (0 <= r && r <= 255 && 0 <= g && g <= 255 && 0 <= b && b <= 255)
          return new Color(r, g, b);
      } catch (Exception e) {
        // Nothing
      }
      
      if (errorres != null) {
        errorres.displayError("parse.color.rgb", s);
      }
    } else {
      for (int i= 0; i < colors.length; i++) {
        if (s.equalsIgnoreCase(colors[i])) {
          return colorstable[i];
        }
      }
      if (errorres != null) {
        errorres.displayError("parse.color.name", s);
      }
    }
    return null;		
  }

  public final static String getFontStyleName(Font font) {
  	// Bold italic, and any style other than PLAIN or BOLD, is reported as "italic".
  	int s = font.getStyle();
  	if (s == Font.PLAIN) {
  		return styleNames[0];
  	} else if (s == Font.BOLD) {
  		return styleNames[1];
  	} else {
  		return styleNames[2];
  	}	
  }

  /**
   * Parse a Font.
   * 
   * @param font_name   the font name string
   * @param font_style  the font style
   * @param font_size   the font size
   * @param errorres    the resources to be used in case of error
   * @return            the Font object
   */
  public final static Font parseFont(String font_name, String font_style, String font_size, Resources errorres) {
    font_name = font_name.trim();
    String ff = null;
    int j = -1;
    // Stops at the first case-insensitive match and keeps the installed spelling, so Font gets the
    // exact family name.
    for (int k = 0; k < fonts.length && j<0 ; k++) {
		if (font_name.equalsIgnoreCase(fonts[k])) {
			j = k;
		}
	}
	if (j >= 0) {
		ff = fonts[j];
	} else {
        // Font name not found
        if (errorres != null) {
	        errorres.displayError("parse.font", font_name);
        }
        return null;
	}
    font_style = font_style.trim();
    int fs = 0;
	int i = -1;
    int p0= font_style.indexOf(',');
    // A comma means two style names that are summed. Example: "bold, italic" gives 1 + 2 = 3, the
    // same as BOLD | ITALIC; "plain, bold" gives 0 + 1 = BOLD. Name, style and size are checked in
    // that order, and the first failure reports and returns null.
    if (p0 >= 0) {
      String fs0= font_style.substring(0, p0).trim();
      for (int k = 0; k < styleNames.length && i<0 ; k++) {
		if (fs0.equalsIgnoreCase(styleNames[k])) {
			i = k;
		}
      }
      if (i >= 0) {
		fs = style[i];
		String fs1 = font_style.substring(p0+1).trim();
        int j1 = -1;
        for (int k = 0; k < styleNames.length && j1 < 0 ; k++) {
			if (fs1.equalsIgnoreCase(styleNames[k])) {
			    j1 = k;
			}
        }
        if (j1 >= 0) {
			// Without this check "bold, bold" would sum to 2, which is ITALIC.
			if (fs != style[j1]) {
				fs += style[j1];
			} // the same style given twice counts once
        } else {
          // Error, font_style invalid value (2)
          if (errorres != null) {
              errorres.displayError("parse.font.style", fs1);
          }
          return null;
        }
      } else {
          // Error, font_style invalid value (1)
          if (errorres != null) {
              errorres.displayError("parse.font.style", fs0);
          }
          return null;
      }
    } else {
      // Font style has no comas
      // Single style
      int j1 = -1;
      for (int k = 0; k < styleNames.length && j1<0 ; k++) {
          if (font_style.equalsIgnoreCase(styleNames[k])) {
              j1 = k;
          }
      }
      if (j1 >= 0) {
	      fs = style[j1];
      } else {
          // Error, font_style invalid value
          if (errorres != null) {
              errorres.displayError("parse.font.style", font_style);
          }
          return null;
      }
    }
    font_size = font_size.trim();
    int fsi = -1;
    try {
	   // Any int text is taken as the size.
	   fsi = Integer.parseInt(font_size);
    } catch (NumberFormatException ex) {
      // Error, font_size is not a number
      if (errorres != null) {
          errorres.displayError("parse.font.size", font_size);
      }
      return null;
    }
    return new Font(ff, fs, fsi);
  }

  /**
   * Parse an Integer number.
   * 
   * @param s            the number to parse
   * @param errorres     the resources to be used in case of error
   * @return             the Integer object
   */
  public final static Integer parseInteger(String s, Resources errorres) {
    s= s.trim();
    try {
      // Accepts an optional sign and decimal digits; text outside the int range also throws
      // NumberFormatException and is reported.
      return new Integer(s);
    } catch (NumberFormatException e) {
      if (errorres != null)
        errorres.displayError("parse.integer", s);
      return null;
    }	
  }

  /**
   * Shares the "parse.integer" message with parseInteger.
   */
  public final static Long parseLong(String s, Resources errorres) {
  	s= s.trim();
    try {
      return new Long(s);
    } catch (NumberFormatException e) {
      if (errorres != null)
        errorres.displayError("parse.integer", s);
      return null;
    }
  }  

  public final static Double parseDouble(String s, Resources errorres) {
  	s= s.trim();
  	try {
      return new Double(s);
    } catch (NumberFormatException e) {
      if (errorres != null)
        errorres.displayError("parse.double", s);
      return null;
    }
  } 

  public final static Boolean parseBoolean(String s, Resources errorres) {
    s= s.trim();
    for (int i= 0; i < booleans.length; i++) {
      if (s.equalsIgnoreCase(booleans[i])) {
        return boolvalues[i] ? Boolean.TRUE : Boolean.FALSE;
      }
    }
    if (errorres != null)
      errorres.displayError("parse.choice", s);
    return null;
  }

	/**
	 * Matches when s begins with a name, ignoring case, so "open file" matches "open". The first
	 * match in names order wins, so a name that is a prefix of another must come after it. names
	 * and acts are parallel, and -2 means no match.
	 */
	public final static int parseAction(String[] names, int[] acts, String s, Resources errorres)	{
		s = s.trim();
		for ( int k=0; k<names.length; k++ )
		{
			String n = names[k];
			if ( s.regionMatches(true, 0, n, 0, n.length()) )
			return acts[k];
		}
		if ( errorres!=null )
			errorres.displayError("parse.action", s);
		return -2;	
	}


  /**
   * Matches the display name of an installed look-and-feel and returns its class name.
   */
  public final static String parseLookAndFeel(String s, Resources errorres) {
    s= s.trim();
    UIManager.LookAndFeelInfo[] looks = UIManager.getInstalledLookAndFeels();
    int i = -1;
    for (int j = 0; j < looks.length; j++) {
			if (s.equalsIgnoreCase(looks[j].getName())) {
				return looks[j].getClassName();
			}
    }
    if (errorres != null) {
		errorres.displayError("parse.laf", s);
    }
    return null;
  }

  /**
   * Tests a charset name by encoding a sample string with it; an unsupported name or a missing
   * charset class gives false.
   */
  public final static boolean checkEncoding(String s) {
  	try	{
		"test".getBytes(s);
		return true;
	} catch	( UnsupportedEncodingException	e )	{
		return false;
	} catch	( NoClassDefFoundError e )	{
		return false;
    }
  }

  public final static String parseEncoding(String s, Resources errorres) {
  	s= s.trim();
    if (checkEncoding(s)) {
    	return s;
    }	
    if (errorres != null) {
    	errorres.displayError("parse.encoding", s);
	}
	return null;
  }

  public final static String parsePosition(String s, Resources errorres) {
    s= s.trim();
    for (int i= 0; i < positions.length; i++) {
      if (s.equalsIgnoreCase(positions[i])) {
        return sidevalues[i];
      }
    }
    if (errorres != null)
      errorres.displayError("parse.position", s);
    return null;
  }

  /**
   * Accepts only "top" and "bottom", and reports with the same "parse.position" message as
   * parsePosition.
   */
  public final static String parseHorizontal(String s, Resources errorres) {
    s= s.trim();
    for (int i= 0; i < horizontals.length; i++) {
      if (s.equalsIgnoreCase(horizontals[i])) {
      	return horizontalvalues[i];
      }
    }
    if (errorres != null) {
      errorres.displayError("parse.position", s);
    }
    return null;
  }


  /**
   * True when mimetype is exactly value, or value followed directly by ';'. Example: "text/html;
   * charset=UTF-8" passes for "text/html"; "text/htmlx" and "text/html ;x" do not. Case-sensitive.
   */
  private final static boolean test_mime_type(String mimetype, String value)  {
  	if (!mimetype.startsWith(value)) {
  		return false;
  	}	
  	int l = value.length();
  	// is equal ?
  	if (mimetype.length() == l) {
  		return true;
  	}	
  	// now, we want to see if mimetype can contain
  	// other things after the main mime (like encoding)
  	return mimetype.charAt (l) == ';';
  }

  /**
   * Parse a Mime.
   * 
   * @param mime  the mime type
   * @return      the type
   */    
  public final static int parseMime(String mime) {
    if (mime == null ) {
    	return UNKNOWN;
    }	
    // Exact types are tested before the "text/" prefix, so text/plain gives OPEN, not OTHER_TEXT;
    // text/css gives OTHER_TEXT and application types give SAVE.
    if ( test_mime_type(mime, "text/plain") ||
         test_mime_type(mime, "text/html") ||
         test_mime_type(mime, "image/gif") ||
         test_mime_type(mime, "image/jpeg") )    {
	   return OPEN;
    }
    if ( mime.startsWith( "text/" ) )	{
      return OTHER_TEXT;
    }

    if ( mime.startsWith( "application/" ) )  {
      return SAVE;
    }
	// default
    return OTHER;
  }

}
