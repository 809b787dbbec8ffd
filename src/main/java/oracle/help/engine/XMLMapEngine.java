package oracle.help.engine;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import oracle.help.common.TopicMap;
import oracle.help.common.View;
import oracle.help.common.xml.Parser;
import oracle.help.common.xml.ParserFactory;
import oracle.help.common.xml.XMLNode;
import oracle.help.common.xml.XMLParseException;
import oracle.help.library.Book;

/**
 * The default engine of a helpset's &lt;mapref&gt;: reads an XML map file into a TopicMap.
 * <pre>
 * &lt;map version="1.0"&gt;
 *   &lt;mapID target="intro" url="html/intro.html"/&gt;
 *   &lt;mapID target="print" url="html/print.html#setup" wintype="small"/&gt;
 * &lt;/map&gt;
 * </pre>
 * URLs are relative to the map file; mapID elements may be nested. A map file that does not
 * exist gives an empty map.
 */
public class XMLMapEngine extends DataEngine
{
  public static final String TAG_MAP = "map";
  public static final String TAG_MAPID = "mapID";
  public static final String PARAM_TARGET = "target";
  public static final String PARAM_URL = "url";
  public static final String PARAM_WINTYPE = "wintype";

  public XMLMapEngine()
  {
  }

  /**
   * Returns the TopicMap of the map file; view, book and engineParams are not used.
   * @throws IOException if the file cannot be read or is not a map file
   */
  @Override
  public Object createDataObject(View view, Book book, URL dataURL, String encoding,
                                 String engineParams) throws IOException
  {
    TopicMap map = new TopicMap();
    // With no data URL the map is empty rather than an error.
    if (dataURL == null)
      return map;

    String text;
    try
    {
      text = readText(dataURL, encoding);
    }
    catch (FileNotFoundException e)
    {
      // Only a missing file gives an empty map; any other read error propagates.
      _reportMissing(dataURL);
      return map;
    }

    XMLNode node;
    try
    {
      Parser parser = ParserFactory.createParser(new StringReader(text),
                                                 dataURL.toExternalForm());
      // The parser's root is a document node, so its first child is the top element.
      node = parser.getRoot().getFirstChild();
    }
    catch (XMLParseException e)
    {
      throw new IOException("Bad map file " + dataURL + ": " + e.getMessage(), e);
    }
    if (node == null || !node.tokenEquals(TAG_MAP))
      throw new IOException("Toplevel tag of map file " + dataURL + " is not <map>");

    _addMappings(map, node, dataURL);
    return map;
  }

  // Adds the mapID elements below node, at any depth. An entry without target or url, or with a
  // url that cannot be resolved, is reported and skipped.
  private void _addMappings(TopicMap map, XMLNode node, URL mapFile)
  {
    for (node = node.getFirstChild(); node != null; node = node.getNextSibling())
    {
      if (node.tokenEquals(TAG_MAPID))
      {
        String target = node.getTokenProperty(PARAM_TARGET);
        String url = node.getTokenProperty(PARAM_URL);
        if (target != null && target.trim().length() > 0 && url != null)
        {
          try
          {
            // Backslashes become slashes before resolving. "html\intro.html" in ".../help/map.xml"
            // gives ".../help/html/intro.html".
            URL topicURL = new URL(mapFile, url.trim().replace('\\', '/'));
            String wintype = node.getTokenProperty(PARAM_WINTYPE);
            // A blank wintype is treated as none.
            if (wintype != null && wintype.trim().length() == 0)
              wintype = null;
            map.addMapping(target.trim(), topicURL, (wintype != null) ? wintype.trim() : null);
          }
          catch (MalformedURLException e)
          {
            System.err.println("Bad url in map file " + mapFile + " for " + target + ": " + url);
          }
        }
        else if (target != null || url != null)
        {
          System.err.println("Incomplete mapID in map file " + mapFile + ": target=" + target +
                             " url=" + url);
        }
      }
      // Recurses into every element, mapID or not, so nested mapIDs anywhere are found.
      _addMappings(map, node, mapFile);
    }
  }

  // Says once per file that it does not exist.
  private static void _reportMissing(URL mapFile)
  {
    // The set is static and shared by all engines, hence the lock. The message is printed outside
    // it.
    synchronized (_reportedMissing)
    {
      if (!_reportedMissing.add(mapFile.toExternalForm()))
        return;
    }
    System.err.println("Map file " + mapFile + " not found; its topic IDs are not mapped");
  }

  /**
   * Holds one entry per missing file for the life of the class; it is never cleared.
   */
  private static final Set<String> _reportedMissing = new HashSet<String>();
}
