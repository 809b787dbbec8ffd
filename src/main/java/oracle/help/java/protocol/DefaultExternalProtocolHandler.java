package oracle.help.java.protocol;

import java.awt.Component;
import java.awt.Desktop;
import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

import oracle.help.CustomProtocolHandler;
import oracle.help.common.util.java.StaticLocaleContext;

/**
 * Handles the "external" protocol: a link "custom:external:&lt;url&gt;" opens the URL, resolved
 * against the topic's URL, in the system's web browser.  Where no browser can be launched a
 * message says so.
 */
public class DefaultExternalProtocolHandler implements CustomProtocolHandler {
  public DefaultExternalProtocolHandler() {
  }

  @Override
  public void handleCustomProtocol(String data, URL documentURL, Component parent) {
    // Any text of the link is allowed, and a null link does nothing.
    if (data == null) {
      return;
    }
    URL target;
    try {
      // A relative link resolves against the topic, so "other.html" in a topic in dir/ opens
      // dir/other.html. Surrounding spaces are dropped first.
      target = (documentURL != null) ? new URL(documentURL, data.trim())
                                     : new URL(data.trim());
    }
    catch (Exception e) {
      System.err.println("External link: bad URL " + data);
      // A link that cannot form a URL is only logged; no dialog is shown.
      return;
    }

    boolean launched = false;
    if (Desktop.isDesktopSupported() &&
        Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
      try {
        // toURI fails for URLs with characters a URI forbids. That failure is caught below and
        // ends in the message dialog.
        Desktop.getDesktop().browse(target.toURI());
        launched = true;
      }
      catch (Exception e) {
        System.err.println("External link: cannot launch browser for " + target + ": " +
                           e.getMessage());
      }
    }

    if (!launched) {
      String title = "Message";
      String message = "Launching an external browser is not supported on this platform.";
      try {
        ResourceBundle bundle =
          ResourceBundle.getBundle("oracle.help.resource.MiscBundle",
                                   StaticLocaleContext.getLocale());
        title = bundle.getString("external.errordialogtitle");
        message = bundle.getString("external.errormessage");
      }
      catch (MissingResourceException e) {
        // The English texts above stand when the bundle lacks the keys.
      }
      // The target is appended so the user can open it by hand.
      JOptionPane.showMessageDialog(parent, message + "\n" + target, title,
                                    JOptionPane.ERROR_MESSAGE);
    }
  }
}
