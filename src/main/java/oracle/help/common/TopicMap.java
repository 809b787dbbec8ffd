package oracle.help.common;

import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Maps topic IDs to URLs, and URLs to the name of the window type they are shown in. Map engines
 * fill it from a map file; subclasses may compute mappings instead.
 */
public class TopicMap
{
  /**
   * Adds a mapping; a later mapping of the same ID replaces the earlier one.
   * @param windowTypeName the window type for the URL, or null for the default window
   */
  public void addMapping(String id, URL url, String windowTypeName)
  {
    if (id == null || url == null)
      return;
    // Replacing an ID keeps its first position in getIDs.
    _urls.put(id, url);
    // A null type keeps any earlier window type for that URL rather than clearing it.
    if (windowTypeName != null)
      _windowTypes.put(_key(url), windowTypeName);
  }

  /**
   * Returns the URL mapped to the ID, or null when the ID is unknown.
   */
  public URL mapIDToURL(String id)
  {
    return (id != null) ? _urls.get(id) : null;
  }

  /**
   * Returns the window type name mapped to the URL, or null. The URL's anchor is not compared.
   */
  public String mapURLToWindowTypeName(URL url)
  {
    return (url != null) ? _windowTypes.get(_key(url)) : null;
  }

  /**
   * Returns the mapped IDs in the order they were added.
   */
  public String[] getIDs()
  {
    return _urls.keySet().toArray(new String[_urls.size()]);
  }

  private static String _key(URL url)
  {
    String form = url.toExternalForm();
    int hash = form.indexOf('#');
    // Strips the anchor: "a.html#s2" keys as "a.html", so every anchor of a page shares one window
    // type.
    return (hash >= 0) ? form.substring(0, hash) : form;
  }

  private final Map<String, URL> _urls = new LinkedHashMap<String, URL>();
  private final Map<String, String> _windowTypes = new HashMap<String, String>();
}
