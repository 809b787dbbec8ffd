/*
 * Finds program resources and shows localized message dialogs. Paths are built by makeResPath
 * under ice/ri/swing/res/ and tried with this class's loader, then the system loader. A name with
 * a scheme before its first slash is treated as a URL instead. Locale variants live in
 * loc_<locale> directories: getLocaleProperties layers strings.properties from general to
 * specific, and getLocaleURL tries specific to general. The constructor loads the default locale's
 * strings and sizes the frame that parents every dialog. It also records itself for getInstance.
 */
package ice.ri.swing;

import ice.debug.Debug;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Locale-dependent strings, images and help files,
 * and message dialogs built from them.
 */
public final class Resources extends StringResource {

  /**
   * Root with a trailing slash and no leading slash, as makeResPath requires.
   */
  private static final String
    RES_PATH = "ice/ri/swing/res/";

  /**
   * Returns the most recently constructed Resources, or null before any exists.
   */
  public static Resources getInstance() {
    return res;
  }

  /**
   * Field initializers run before the constructor body, so this is set when the constructor calls
   * setLocale.
   */
  ClassLoader class_loader = getClass().getClassLoader();

  Locale locale;
  Properties user_strings;
  private static Resources res;
  private final JFrame baseFrame = new JFrame();

  // ========== Static definitions

  public static final String PROPERTY_SUFFIX = ".properties";
  public static final String LOCALE_DIR_NAME_PREFIX = "loc_";

  /**
   * The prefix must end with '/' and not start with one, else Debug.bug is called. A base_name
   * starting with '/' drops the prefix and that slash. Example: prefix "ice/ri/swing/res/" with
   * "x.png" gives "ice/ri/swing/res/x.png", and with "/a/x.png" gives "a/x.png".
   */
  public static String makeResPath(String path_prefix, String base_name) {
    if (path_prefix != null) {
      if (!path_prefix.endsWith("/"))
        Debug.bug();
      if (path_prefix.startsWith("/"))
        Debug.bug();
    }

    if (base_name.length() != 0 && base_name.charAt(0) == '/') {
      return base_name.substring(1, base_name.length());
    }

    if (path_prefix == null) {
      return base_name;
    }

    return path_prefix + base_name;
  }

  public static InputStream getResourceAsStream(
    ClassLoader loader,
    String path_prefix,
    String base_name
  ) {
    // A base_name with ':' before any '/' is opened as a URL. An open failure yields null.
    int co = base_name.indexOf(':');
    if (co >= 0 && base_name.lastIndexOf('/', co - 1) < 0) {
      // Oups, base_name contains a protocol, not a package
      try {
        return new URL(base_name).openStream();
      } catch (IOException e) {
        return null;
      }
    }

    String res_path = makeResPath(path_prefix, base_name);

    // The system loader is the fallback, including when loader is null.
    if (loader != null) {
      InputStream result = loader.getResourceAsStream(res_path);
      if (result != null) {
        return result;
      }
    }

    return ClassLoader.getSystemResourceAsStream(res_path);
  }

  /**
   * Searches for a resource.
   *
   * @param    loader the ClassLoader from which to load the resource.
   * @param    path_prefix the package elements (including trailing slash)
   *             before the name point to the root directory of the package.
   * @param    base_name a resource name using the '/' path separator.
   */
  public static URL getResource(ClassLoader loader, String path_prefix, String base_name) {

    int co = base_name.indexOf(':');
    // The same scheme test as getResourceAsStream, but the URL is only built, not opened; only a
    // malformed one gives null.
    if (co >= 0 && base_name.lastIndexOf('/', co - 1) < 0) {
      // Oups, base_name contains a protocol, not a package
      try {
        return new URL(base_name);
      } catch (MalformedURLException  e) {
        return null;
      }
    }

    String res_path = makeResPath(path_prefix, base_name);

    if (loader != null) {
      URL result = loader.getResource(res_path);
      if (result != null) {
        return result;
      }
    }

    return ClassLoader.getSystemResource(res_path);
  }

  /**
   * @param default_properties can be null
   */
  public static Properties getLocaleProperties(
    ClassLoader loader,
    Locale locale,
    Properties default_properties,
    String path_prefix,
    String base_name
  ) {
    if (!path_prefix.endsWith("/"))  Debug.bug();

    int path_prefix_len = path_prefix.length();
    int locale_prefix_len = LOCALE_DIR_NAME_PREFIX.length();
    int prefix_len = path_prefix_len + locale_prefix_len;

    String locale_str = locale.toString();

    StringBuffer sb = new StringBuffer(
        prefix_len
      + locale_prefix_len
      + locale_str.length()
      + 1
      + base_name.length()
    );
    sb.append(path_prefix);

    int locale_cursor = -1;
    boolean last_time = false;
    Properties properties = default_properties;

    // Each file found becomes a new Properties whose defaults are the previous result, so specific
    // keys override general ones. For fr_CA the tries are strings.properties,
    // loc_fr/strings.properties, then loc_fr_CA/strings.properties; missing files are skipped.
    for (;;) {
      sb.append(base_name);
      // With a null prefix, makeResPath returns the built path unchanged.
      InputStream stream = getResourceAsStream(loader, null, sb.toString());
      if (stream != null) {
        try {
          Properties p;
          if (properties == null) {
            p = new Properties();
          } else {
            p = new Properties(properties);
          }
          // If loading throws, p is dropped and the earlier layers stay.
          p.load(stream);
          properties = p;
        } catch (IOException e) {
	  if (Debug.ex) {
	    Debug.ex(e);
	  }
        } finally {
          try {
            stream.close();
          } catch (IOException e) {
	    if (Debug.ex) {
	      Debug.ex(e);
	    }
          }
        }
      }
      if (last_time == true) {
	      return properties;
      }
      // Rebuild the directory name, cut at the next '_', so each pass adds one locale part; when
      // no '_' is left, the full locale is used and that pass is the last.
      sb.setLength(path_prefix_len);
      sb.append(LOCALE_DIR_NAME_PREFIX);
      sb.append(locale_str);

      locale_cursor = locale_str.indexOf('_', locale_cursor+1);
      if (locale_cursor >= 0) {
        sb.setLength(prefix_len+locale_cursor);
      } else {
	      last_time = true;
      }
      sb.append('/');
    }
  }


  /**
   * Returns the first hit. For fr_CA and "help/a.html" it tries loc_fr_CA/help/a.html, then
   * loc_fr/help/a.html, then help/a.html under the prefix, whose result may be null.
   */
  public static URL getLocaleURL(ClassLoader loader, Locale locale, String path_prefix, String base_name) {
    if (!path_prefix.endsWith("/"))   Debug.bug();

    int path_prefix_len = path_prefix.length();
    int locale_prefix_len = LOCALE_DIR_NAME_PREFIX.length();
    int prefix_len = path_prefix_len + locale_prefix_len;

    String locale_str = locale.toString();
    int locale_part = locale_str.length();

    StringBuffer sb = new StringBuffer(
        prefix_len
      + locale_part
      + 1
      + base_name.length()
    );
    sb.append(path_prefix);
    sb.append(LOCALE_DIR_NAME_PREFIX);

    for (;;) {
      sb.append(locale_str);
      sb.setLength(prefix_len+locale_part);
      sb.append('/');
      sb.append(base_name);

      URL url = getResource(loader, null, sb.toString());
      if (url != null) {
	      return url;
      }
      // Moves back to the previous '_', dropping one locale part; with none left, only the
      // unlocalized path remains.
      locale_part= locale_str.lastIndexOf('_', locale_part-1);
      if (locale_part >= 0) {
	      sb.setLength(prefix_len);
      } else {
       sb.setLength(path_prefix_len);
       sb.append(base_name);
       return getResource(loader, null, sb.toString());
      }
    }
  }

  private static boolean prop_space(int c) {
    return c == 0x20 || c == 0x09 || c == 0x0C;
  }

  /**
   * Reads through the platform default charset. After blanks, '#' or '!' starts a comment. The key
   * ends at '=', ':', a blank or a line end, and the separator with its blanks is skipped. A
   * repeated key replaces the earlier value. The stream is left open.
   */
  public static void load_properties(Properties prop, InputStream input_stream) throws IOException {
    char buffer[]= new char[200];
    Reader reader= new InputStreamReader(input_stream);

    int c, i;
    String key;
    String data;

    do {
      int cursor= 0;
      key= null;
      data= null;

      // Skip comments and find key
      do {
        c= reader.read();
        if (c == '#' || c == '!') {
          do {
	          c= reader.read();
	          if (c < 0) {
	            return;
	          }
          } while (c != '\n' && c != '\r');
        } else if (prop_space(c) || c == '\r' || c == '\n') {
	          continue;
        }
        break;
      } while (true);

      // Read key
      while (!(c == '=' || c == ':' || prop_space(c) || c == '\n' || c < 0)) {
        // Starts at 200 chars and doubles when full, so keys and values have no fixed length
        // limit.
        if (cursor == buffer.length) {
	        char tmp[]= new char[cursor*2];
	        System.arraycopy(buffer, 0, tmp, 0, cursor);
	        buffer= tmp;
        }
        buffer[cursor++]= (char)c;
        c= reader.read();
      }
      key= new String(buffer, 0, cursor);


      // Skip space
      while (prop_space(c)) {
        c= reader.read();
      }

      // Skip : and =
      if (c == '=' || c == ':') {
        c= reader.read();
      }

      // Skip space
      while (prop_space(c)) {
        c= reader.read();
      }

      // Read data
      cursor= 0;
      read_data:
      while (!(c < 0 || c == '\r' || c == '\n')) {
        boolean new_c= true;
        int code= c;
        if (c == '\\') {
          c = reader.read();
          switch (c) {
            case -1:
              break read_data;
            // Backslash then CR: a following LF or blank falls into the continuation case; any
            // other char starts the next line unskipped.
            case '\r':
              c = reader.read();
              if (c != '\n' && !prop_space(c)) {
                continue;
              } 
            case '\n':
              // Line continuation: skip the blanks that start the next line
              do {	       
                c= reader.read();
              } while (prop_space(c));
              continue;
            // Any escape not listed stands for itself, e.g. "\:" gives ':'.
            case 'n':
              code= '\n';
              break; 
            case 'r':
              code= '\r';
              break; 
            case 't':
              code= '\t';
              break; 
            case 'u':
              {
                code= 0;
                for (i= 0; i != 4; i++) {
                  int xc;
                  xc= reader.read() - '0';
                  if (0 > xc || xc > 9) {
                    xc= xc - ('a' - '0');
                    if (0 > xc || xc > 5) {
                      xc= xc + ('a' - 'A');
                      if (0 > xc || xc > 5) {
                        // Not a hex digit: it is handled as the next character
                        c= xc + 'A';
                        break;
                      } else {
                        code= (code << 4) | (xc + 10);
                      }
                    } else {
                      code= (code << 4) | (xc + 10);
                    }
                  } else {
                    code= (code << 4) | xc;
                  }
                }
                // With fewer than four digits, the partial code is still stored and the char
                // already in c is processed next. At end of input that char works out to -1, which
                // ends the data.
                if (i != 4) {
                  new_c= false;
                }
              }
              break; 
            default:
              code= c;
              break;
          }
        }
        if (cursor == buffer.length) {
          char tmp[]= new char[cursor*2];
          System.arraycopy(buffer, 0, tmp, 0, cursor);
          buffer= tmp;
        }
        buffer[cursor++]= (char)code;
        if (new_c) {
          c= reader.read();
        }
      }
      data= new String(buffer, 0, cursor);

      prop.put(key, data);
    } while (c != -1);
  }


  // ========== Constructor
  public Resources() {
    setLocale(java.util.Locale.getDefault());

    Toolkit t = getBaseFrame().getToolkit();

    Dimension d= t.getScreenSize();
    getBaseFrame().setBounds(0, 0, d.width, d.height);
    // Replaces any earlier instance returned by getInstance.
    res = this;
  }


  // ========== Complex resources
  public URL getResource(String path_prefix, String base_name) {
    return getResource(class_loader, path_prefix, base_name);
  }

  public InputStream getResourceAsStream(String path_prefix, String base_name) {
    return getResourceAsStream(class_loader, path_prefix, base_name);
  }

  // ========== Simple resources
  public URL propertiesURL(String file_name) {
    return getResource(RES_PATH, file_name);
  }

  public InputStream propertiesStream(String file_name) {
    return getResourceAsStream(RES_PATH, file_name);
  }

  public URL imageURL(String file_name) {
    return getResource(RES_PATH+"images/", file_name);
  }

  public Image image(Toolkit toolkit, String file_name) {
    return toolkit.getImage(imageURL(file_name));
  }

  public ImageIcon imageIcon(Toolkit toolkit, String file_name) {
    return new ImageIcon(image(toolkit, file_name));
  }

  public URL helpURL(String file_name) {
    // Looked up under help/ in the current locale's directories, falling back to the unlocalized
    // copy.
    return getLocaleURL(class_loader, locale, RES_PATH, "help/"+file_name);
  }

  public URL errorURL(String file_name) {
    return getLocaleURL(class_loader, locale, RES_PATH, file_name);
  }

  // ========== Locales
  
  public void setLocale(java.util.Locale locale_arg) {
    locale = locale_arg;
    // No defaults are passed, so nothing from an earlier locale survives.
    user_strings = getLocaleProperties(class_loader, locale_arg, null, RES_PATH, "strings.properties");
  }

  
  @Override
  public String getPatternValue(String pattern_key) {
    if (user_strings != null) {
      // getProperty also searches the defaults chain, so a key missing from the locale file comes
      // from the general one.
      String result = user_strings.getProperty(pattern_key);
      if (result != null) {
        return result;
      }
    }
    return null;
  }


  // ========== Display errors
  public void displayError(String message_key) {
    // Without a flag, the message counts as a warning.
    displayError(message_key, true);
  }

  public void displayError(String message_key, Object arg) {
    displayError(message_key, arg, true);
  }

  public void displayError(String message_key, Object arg1, Object arg2) {
    displayError(message_key, arg1, arg2, true);
  }

  public void displayError(String message_key, boolean warning) {
    String error_message = str(message_key);
    displayFormatedError(error_message, warning);
  }

  public void displayError(String message_key, Object arg, boolean warning) {
    String error_message = str(message_key, arg);
    displayFormatedError(error_message, warning);
  }

  public void displayError(String message_key, Object arg1, Object arg2, boolean warning) {
    String error_message = str(message_key, arg1, arg2);
    displayFormatedError(error_message, warning);
  }

  /**
   * Blocks until dismissed. The flag only picks the title key; the icon is always the error icon.
   */
  public void displayFormatedError(String error_message, boolean warning) {
    JOptionPane.showMessageDialog(
      getBaseFrame(),
      error_message,
      str(warning ? "title.warning" : "title.error"),
      JOptionPane.ERROR_MESSAGE
    );
  }

  public boolean displayYesOrNo(String message_key) {
    String error_message = str(message_key);
    return displayFormatedYesOrNow(error_message);
  }

  public boolean displayYesOrNo(String message_key, String arg) {
    String error_message = str(message_key, arg);
    return displayFormatedYesOrNow(error_message);
  }

  public boolean displayYesOrNo(String message_key, String arg1, String arg2) {
    String error_message = str(message_key, arg1, arg2);
    return displayFormatedYesOrNow(error_message);
  }

  public boolean displayFormatedYesOrNow(String error_message) {
    int result= JOptionPane.showConfirmDialog(
      getBaseFrame(),
      error_message,
      str("title.confirmation"),
      JOptionPane.YES_NO_OPTION
    );

    // Only Yes gives true; No or closing the dialog gives false.
    return result == JOptionPane.YES_OPTION;
  }
  
    public Toolkit getToolkit()  {
        return getBaseFrame().getToolkit();
    }

    public JFrame getBaseFrame() {
        return baseFrame;
    }

  

}
