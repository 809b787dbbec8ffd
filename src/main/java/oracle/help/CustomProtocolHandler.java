package oracle.help;

import java.awt.Component;
import java.net.URL;

/**
 * Handles the links of a custom protocol in help topics.  A link
 * "custom:&lt;protocol&gt;:&lt;data&gt;" is passed to the handler registered for
 * &lt;protocol&gt; through Help.registerCustomProtocolHandler.
 */
public interface CustomProtocolHandler {
  /**
   * Handles one link.
   *
   * @param data the part of the link after "custom:&lt;protocol&gt;:"
   * @param documentURL the URL of the topic holding the link, for resolving relative data; may be
   *   null
   * @param parent the window showing the topic, as owner of any dialog; may be null
   */
  public void handleCustomProtocol(String data, URL documentURL, Component parent);
}
