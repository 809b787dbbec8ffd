package net.galdaza.carte;

import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.swing.JMenuBar;

import net.galdaza.swing.AJLFileFilter;
import net.galdaza.swing.SwingExt;
import net.galdaza.swing.URLChooser;
import net.galdaza.util.ApplicationProperties;
import net.galdaza.util.Instantiatable;
import net.galdaza.util.StringExt;

/**
 * This class allows the <CODE>Carte</CODE> program to be run as a stand-alone application.
 *
 */

public class Carte extends Instantiatable {

  /**
   * When true, the file chooser's initial directory and the document and code bases come from the
   * java.class.path property.
   */
  protected static boolean CONCOURS_CLUGE = false;
  
  
protected static final String PROPERTY_PREFIX = "carte.";
protected static final String PROPERTY_FILE_NAME = "cartedefaults";

protected URL propertyFileBase = null;
protected CarteFrame carteFrame = null;
CarteImpl carteImpl = null;

public Image iconImage = null;

// file type filters for file and URL choosers
protected AJLFileFilter[] fileFilters = new AJLFileFilter[] {};

protected String[] argvOriginal = null;
protected String commLinePropFile = null;

/**
 * The frame is activated every time it regains focus. This flag limits the property prompt and
 * init()/start() to the first activation.
 */
protected boolean haveDonePromptForPropFire = false;

/**
 * Constructs a <CODE>Carte</CODE> program/applet with arguments from the command line.
 *
 */
public static void main(String args[]) {
    new Carte(args);
}

/**
 * Constructs a <CODE>Carte</CODE> program/applet with arguments from the command line.
 *
 */
public Carte(String args[]) {

    // Run from the command line, the program is allowed to exit.
    this(true, args);

}

/**
 * Constructs a <CODE>Carte</CODE> program/applet from a Java program or applet.
 *
 */
public Carte(boolean exitOK, String[]argvOriginal) {

  this.argvOriginal = argvOriginal;
  className = getClass().getName() + ": ";
  propertyPrefix = PROPERTY_PREFIX;
  propertyFileName = PROPERTY_FILE_NAME;

  this.exitOK = exitOK;

  // set up file filters for URL and file choosers
  fileFilters = new AJLFileFilter[] {
    new AJLFileFilter("carte", "carte*prop", "Carte (*.carte)", true),
    new AJLFileFilter("prop", "prop*properties", "Properties (*.prop, *.properties)", true),
    new AJLFileFilter("html", "html", "HTML w/ Applet (*.html)", true)
  };
  // Only the first filter (*.carte) is registered as the recent-file filter.
  URLChooser.addRecentFileFilter(fileFilters[0]);

  carteImpl = new CarteImpl(this);

  applicationJComp = carteImpl;

  ApplicationProperties.CONVERT_HTML_TO_PROP_FILE = true;
  applicationProperties = new ApplicationProperties(this);
  // Command-line arguments are parsed here, before getParameter reads app_default_param below.
  super.parseProperties(argvOriginal);


  iconImage = SwingExt.getImageResource(getClass(), carteImpl, "EduCarteIcon_32_32.gif");

  // make frame
  String title = applicationJComp.getTitleString();
  carteFrame = new CarteFrame(this, carteImpl, title, true, iconImage);

  // read property file name given on command line, if any, for use when frame window is activated
  commLinePropFile = this.getParameter("app_default_param");

  carteFrame.addWindowListener(new WindowAdapter() {

    // on first activation, read properties and call init() and start()
    public void windowActivated(WindowEvent e) {

      if (!haveDonePromptForPropFire) {

        // Set before the chooser opens, so activation events fired while the dialog is shown do
        // not run this block again.
        haveDonePromptForPropFire = true;

        if (!readPropertiesFromCommandLineParameter) {
          String initialDir = null;

          // if command line property file given, use that instead of prompting user
          if (commLinePropFile != null) {
            propertyFileName = commLinePropFile;
          } else {
            // initial dir for file chooser
            if (CONCOURS_CLUGE) {
              initialDir = System.getProperty("java.class.path");
              System.out.println("TEMP! Using Marcel concours cluge: " + initialDir);
            }
            // initialDir stays null unless the flag is set.
            String propertyFileFullPathName = promptForPropertiesFile(initialDir);
            if (propertyFileFullPathName == null) {
              // Cancelling the chooser ends the program through exit(0).
              exit(0);
            }
            if (propertyFileFullPathName != null) {
              setPropertyFileName(propertyFileFullPathName);
            }
          }
        }

        // init() and start() run only when a property file name is known.
        if (propertyFileName != null) {
          reloadProperties();
          getApplicationJComp().init();
          getApplicationJComp().start();
        }
      }

    }
  }
  );

  // init frame
  double proportionX = 0.9;
  double proportionY = 0.9;
  // 0.9 gives a frame of 90% of the screen width and height.
  initFrame(proportionX, proportionY);
  // make sure application component is aware of the frame size to fill it
  carteImpl.setSize(carteFrame.getSize());

  // add Carte panel to frame and show
  carteFrame.getContentPane().add(carteImpl);
  CarteLocaleText.setLocale(Locale.getDefault().toString());
  // make window visible
  carteFrame.setVisible(true);

  // read property file
  reloadProperties();

  // if display size is specified by a "display.size" parameter, use it instead of automatic size
  String displaySize = getParameter("display.size");
  // The value is "x,y" proportions, e.g. "0.8,0.7". A parse failure or a missing second value
  // prints an error and keeps the 0.9 x 0.9 size.
  if (displaySize != null) {
    double proportionXTemp = proportionX;
    double proportionYTemp = proportionY;
    try {
      String stringBuf[] = StringExt.parse(displaySize, ",");
      double proportionXGiven = Double.valueOf(stringBuf[0]).doubleValue();
      double proportionYGiven = Double.valueOf(stringBuf[1]).doubleValue();
      proportionXTemp = proportionXGiven;
      proportionYTemp = proportionYGiven;
      SwingExt.setProportionalSize(carteFrame, proportionXTemp, proportionYTemp);
      SwingExt.setLocationToLeftCenterOfScreen(carteFrame);
    } catch (Exception e) {
      System.out.println("ERROR: in parameter \"display.size\"");
    }

  }

}

/**
 * Loads properties (or runs HTML file in hopes of getting appropriate applet parameters).
 */
public void reloadProperties() {

  // Reset first, so getDocumentBase and getCodeBase fall back to defaults unless a file is loaded.
  propertyFileBase = null;

  // read properties
  applicationProperties = new ApplicationProperties(this);
  super.parseProperties(argvOriginal);

  // load properties file
  try {
      if (!applicationProperties.loadFile(propertyFileName)) {
          System.out.println("INFO: Did not find a properties file named ." + propertyFileName + " or " +
                             propertyFileName);
      } else {

          System.out.println("INFO: Loaded properties file: " + propertyFileName);
          URL fileURL = null;
          try {
             fileURL = new URL(propertyFileName);
          } catch (MalformedURLException exc) {
             // A plain path is not a valid URL and gets a "file:" prefix, e.g. "/maps/a.carte"
             // becomes "file:/maps/a.carte".
             fileURL = new URL("file:" + propertyFileName);
          }
          System.out.println("DEBUG: url.toString(): " + fileURL.toString());
          int ipos = fileURL.toString().lastIndexOf('/');
          if (ipos >= 0) {
            try {
              // The trailing slash is kept, e.g. "file:/maps/". Relative names resolved with new
              // URL(base, name) then land inside that directory.
              propertyFileBase = new URL(fileURL.toString().substring(0, ipos + 1));
            } catch (MalformedURLException ex) {
              System.out.println("INFO: failed to extract a propertyFileBase from propertyFileName: " + propertyFileBase);
            }
            System.out.println("DEBUG: propertyFileBase: " + propertyFileBase);
            System.out.println("DEBUG: this.getCodeBase(): " + this.getCodeBase());
          }

      }
    }  catch (Exception e) {
       // Any failure is only printed. propertyFileBase may stay null.
       e.printStackTrace();
    }

}

/**
 * Sets size and position of program frame with given proportions of screen size.
 *
 * @param proportionX the proportion of the screen horizontal dimension for the frame.
 * @param proportionY the proportion of the screen vertical dimension for the frame.
 */
public void initFrame(double proportionX, double proportionY) {

  SwingExt.setProportionalSize(carteFrame, proportionX, proportionY);
  SwingExt.setLocationToLeftCenterOfScreen(carteFrame);

}

// exit support

public void cleanUp() {

    // do any necessary housekeeping here, executed on normal or abnormal exit

    applicationJComp.cleanUp();

}

public void dispose() {

    // do any necessary housekeeping here, executed on normal exit

    if (carteFrame != null) {
      carteFrame.dispose();
    }

}

// misc

/**
 * Updates contents of menus and labels for internationalization of application.
 */
public void updateProgramText() {

    // update all program text to new locale
    carteFrame.updateProgramText();

    // this is ugly hack to update language menu
    JMenuBar menuBar = carteFrame.getJMenuBar();
    if (menuBar != null && carteImpl.languageMenu != null) {
      // add Carte app's language menu to menu bar
      menuBar.add(carteImpl.languageMenu);
      carteFrame.setJMenuBar(menuBar);
    }
    else {
      System.out.println("ERROR: menuBar: " + menuBar);
      System.out.println("ERROR: carteImpl.languageMenu: " + carteImpl.languageMenu);
    }

}

public void setTitle(String title) {
    carteFrame.setTitle(title);
}

protected String promptForPropertiesFile(String initialDir) {

  String filename = null;
  String[] filenameBuf = URLChooser.doFileChooser(
    carteFrame, CarteLocaleText.OPEN_PROPERTIES_FILE, fileFilters, null, initialDir,
    false, false, true
  );
  // A null array or null first entry means nothing was chosen, and null is returned.
  if (filenameBuf != null && filenameBuf[0] != null) {
    filename = filenameBuf[0];
  }
  return filename;
}

/**
 * Gets the Image referred to by a URL; always returns null.
 *
 * @param baseUrl  the URL
 * @return null
 * @see #getImage(URL, String)
 */
public Image getImage(URL baseUrl) {
  // The one-argument form never loads anything.
  return null;
}

/**
 * Gets the Image referred to by a URL and filename.
 * <p>
 * First, a URL is searched for this specification and if that
 * fails, a file pathname is searched.
 *
 * @param baseUrl  the base URL
 * @param fileName  the relative filename specification
 * @return the Image
 */
public Image getImage(URL baseUrl, String fileName) {

    URL fileUrl = null;
    try {
      fileUrl = new URL(baseUrl, fileName);
      return ImageIO.read(fileUrl);
    } catch (IOException e) {
      try {
        // Fallback for when the URL cannot be read: the protocol prefix is stripped and the rest
        // is read as a file path, e.g. "file:/maps/x.gif" becomes "/maps/x.gif".
        if (fileUrl == null) {
          return ImageIO.read(new File(fileName));
        }
        String result = fileUrl.toExternalForm();
        final String PROTOCOL = fileUrl.getProtocol() + ":";
        if (result.startsWith(PROTOCOL)) {
          result = result.substring(PROTOCOL.length());
        }
        return ImageIO.read(new File(result));
      } catch (IOException ex) {
        return null;
      }
    }

  }

public URL getDocumentBase() {
    // The directory of the loaded property file takes precedence over any other base.
    if (propertyFileBase != null) {
      return propertyFileBase;
    }
    
    if (CONCOURS_CLUGE) {
	 URL result = null;
	 try {
	    result = new File(System.getProperty("java.class.path")).getParentFile().toURI().toURL();
	    System.out.println("TEMP! Using Marcel concours cluge: " + result);
	    return result;
	    } catch (Exception e) {
	      e.printStackTrace();
	      return null;
	    }
	}
    
    return super.getDocumentBase();
}

public URL getCodeBase() {
    // Same precedence as getDocumentBase.
    if (propertyFileBase != null) {
      return propertyFileBase;
    }
    
    if (CONCOURS_CLUGE) {
	URL result = null;
	try {
		result = new File(System.getProperty("java.class.path")).getParentFile().toURI().toURL();
		System.out.println("TEMP! Using Marcel concours cluge: " + result);
		return result;
	    } catch (Exception e) {
	      e.printStackTrace();
	      return null;
	    }
	}
    
    return super.getCodeBase();
}

} // end class Carte
