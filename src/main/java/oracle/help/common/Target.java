package oracle.help.common;

import java.net.URL;

/**
 * Something a topic or image points to, resolved to a URL when it is needed.
 */
public abstract class Target
{
  /**
   * Returns the URL of the target, or null when it cannot be resolved.
   */
  public abstract URL getURL();
}
