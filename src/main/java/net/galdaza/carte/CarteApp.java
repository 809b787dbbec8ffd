package net.galdaza.carte;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Graphics;
import java.util.Locale;

import net.galdaza.swing.JCompParent;
import net.galdaza.util.ApplicationProperties;

/**
 * Applet for the <CODE>Carte</CODE> map program.
 *
 * The applet reads its parameters from a properties file given by the
 * "properties" applet parameter (default "cartedefaults").
 *
 */

public class CarteApp extends Applet implements JCompParent {

protected CarteImpl carteImpl = null;

protected ApplicationProperties applicationProperties;
/**
 * Every lookup in getParameter prepends this prefix to the name.
 */
protected static final String propertyPrefix = "carte.";
protected static final String propertyFileName = "cartedefaults";


//////////////////////////////////////////////////////////////////
// Applet methods

public void init() {

    // note: this method is called only in the Applet context.

    // read properties
    Object propertyFileNameTempObj = null;
    String propertyFileNameTemp = null;
    // read name of properties file first
    if ((propertyFileNameTemp = this.getParameter("properties")) == null) {
      propertyFileNameTemp = propertyFileName;
    }
    if (propertyFileNameTemp != null) {
      applicationProperties = new ApplicationProperties(false);
      // The name is tried as given first, then relative to the code base.
      if (!applicationProperties.loadURLFile(propertyFileNameTemp)) {
        if (!applicationProperties.loadURLFile(this.getCodeBase().toExternalForm() + "/" + propertyFileNameTemp)) {
            System.out.println("INFO: Did not find a properties file named " + propertyFileNameTemp);
        }
      }
    }

    // make application component
    carteImpl = new CarteImpl(this);
    setLayout(new BorderLayout());
    add(carteImpl, BorderLayout.CENTER);
    // texts of the default locale; a "locale" parameter changes them in carteImpl.init()
    CarteLocaleText.setLocale(Locale.getDefault().toString());
    // init application
    carteImpl.init();

}

public String getAppletInfo() {

    return carteImpl.getAppletInfo();
}

public String[][] getParameterInfo() {

    return carteImpl.getParameterInfo();

}

public void start() {
  carteImpl.start();


}

public void stop() {
  carteImpl.stop();
}

public void run() {
  carteImpl.run();
}

public void destroy() {
  // Cleanup runs before dispose, matching the order for the application frame.
  carteImpl.cleanUp();
  carteImpl.dispose();
  super.destroy();
}


//////////////////////////////////////////////////////////////////
// JCompParent methods

public void closeFrame() {
    // for applet, just destroy this applet
    destroy();
}

public void setTitle(String title) {
    super.showStatus(title);
}

public boolean isApplet() {
  return true;
}

public void printAll(Graphics g) {
    // turn on busy cursor
    Cursor saveCursor = getCursor();
    // A wait cursor is shown while printing, and the saved cursor is restored afterwards.
    setCursor(new Cursor(Cursor.WAIT_CURSOR));

    // draw to passed Graphics context
    carteImpl.print(g);

    // go back to normal cursor
    setCursor(saveCursor);
}

public void print(Graphics g) {

    printAll(g);

}


//////////////////////////////////////////////////////////////////
// ApplicationProperties parameter

public String getParameter(String name) {

  Object propertyValueObj = null;
  // A value from the properties file, under key "carte." + name, overrides the applet parameter of
  // the same name.
  if (applicationProperties != null &&
      (propertyValueObj = applicationProperties.getProperty(propertyPrefix + name)) != null) {
      return (String)propertyValueObj;
  }
  else
      return super.getParameter(name);
}

public void setParameter(String name, String value) {

  // property prefix is added if not already present
  if (!name.startsWith(propertyPrefix)) {
    // The prefix is added only once, so "x" and "carte.x" both store under "carte.x".
    name = propertyPrefix + name;
  }
  applicationProperties.put(name, value);

}

public String getPropertyPrefix() {

    // "" indicates no property prefix
    return "";

}

} // end class CarteApp
