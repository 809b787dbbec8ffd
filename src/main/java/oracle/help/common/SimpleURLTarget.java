package oracle.help.common;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * A target given by a URL string, absolute or relative to a base URL.
 */
public class SimpleURLTarget extends Target
{
  /**
   * @param base the URL that a relative urlString resolves against, or null
   * @param urlString an absolute URL, or one relative to base
   */
  public SimpleURLTarget(URL base, String urlString)
  {
    _base = base;
    _urlString = urlString;
  }

  public URL getURL()
  {
    if (_urlString == null)
      return _base;
    try
    {
      // With a null base, a relative urlString or an unknown protocol throws, and the target
      // resolves to null.
      return new URL(_base, _urlString);
    }
    catch (MalformedURLException e)
    {
      return null;
    }
  }

  public URL getBase()
  {
    return _base;
  }

  public String getURLString()
  {
    return _urlString;
  }

  public boolean equals(Object obj)
  {
    if (!(obj instanceof SimpleURLTarget))
      return false;
    URL mine = getURL();
    URL other = ((SimpleURLTarget) obj).getURL();
    // When either side fails to resolve, targets are equal only if both fail and their strings
    // match.
    if (mine == null || other == null)
      return mine == other && _same(_urlString, ((SimpleURLTarget) obj)._urlString);
    // Compared by text form, so different base and string pairs that give one URL are equal.
    return mine.toExternalForm().equals(other.toExternalForm());
  }

  public int hashCode()
  {
    URL url = getURL();
    return (url != null) ? url.toExternalForm().hashCode()
                         : ((_urlString != null) ? _urlString.hashCode() : 0);
  }

  public String toString()
  {
    URL url = getURL();
    return (url != null) ? url.toExternalForm() : String.valueOf(_urlString);
  }

  private static boolean _same(Object a, Object b)
  {
    return (a == null) ? (b == null) : a.equals(b);
  }

  private final URL _base;
  private final String _urlString;
}
