/*
 * Keeps the user's favorites as a tree of folder and favorite nodes backed by an XML file at a
 * URL. The constructor makes a root folder named from a resource bundle, then _load parses the
 * file with DOM and _readChildren turns its elements into nodes whose user objects are Entry
 * records. Each changing method (addFavorite, addFolder, rename, remove) edits the tree through
 * DefaultTreeModel calls that notify tree listeners, then calls _save, which rebuilds the whole
 * document from the tree and writes it out. getTopic builds a favorite's Topic lazily and caches
 * it on the Entry.
 */
package oracle.help.navigator.favoritesNavigator;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ResourceBundle;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import oracle.help.common.SimpleTopic;
import oracle.help.common.SimpleURLTarget;
import oracle.help.common.Topic;
import oracle.help.common.util.java.StaticLocaleContext;
import oracle.help.library.Library;

/**
 * Favorites kept in an XML file (favorites.xml) at a URL. The file is read when the model is
 * made and written back after every change when the URL is a writable file (or accepts output).
 * <pre>
 * &lt;favorites&gt;
 *   &lt;folder name="..."&gt; &lt;favorite name="..." url="..."/&gt; &lt;/folder&gt;
 *   &lt;favorite name="..." id="..."/&gt;
 * &lt;/favorites&gt;
 * </pre>
 * A favorite given by topic id instead of url is looked up in the library when it is shown.
 */
public class DefaultFavoritesModel extends DefaultTreeModel
  implements FavoritesModel
{
  /**
   * @param location the URL of the favorites file; it need not exist yet
   * @param library the library that maps the topic ids of favorites to URLs
   */
  public DefaultFavoritesModel(URL location, Library library)
  {
    // With asksAllowsChildren true, a node's allowsChildren flag alone marks it as a folder, so an
    // empty folder still shows as a folder. The root's name comes from a static method because
    // nothing else can run before the super call.
    super(new DefaultMutableTreeNode(new Entry(_rootName(), null, null), true),
          true);
    _location = location;
    _library = library;
    // _load reads _location, so it must run after the field is set.
    _load();
  }

  /**
   * Returns the URL of the favorites file.
   */
  public URL getLocation()
  {
    return _location;
  }

  public Object addFavorite(Topic topic)
  {
    // The topic's label becomes the name. A null topic is passed on to the three-argument form,
    // which rejects it.
    return addFavorite(null, (topic != null) ? topic.getLabel() : null, topic);
  }

  public Object addFavorite(Object folder, String name, Topic topic)
  {
    if (topic == null)
      throw new IllegalArgumentException("Null topic for a favorite");

    // The favorite is stored by URL, not by map ID, so a topic whose target yields no URL cannot
    // be added.
    String url = _topicURL(topic);
    if (url == null)
      throw new IllegalArgumentException("The topic has no URL: " + topic);
    if ((name == null) || (name.trim().length() == 0))
      name = url;

    Entry entry = new Entry(name, url, null);
    // Caching the given topic lets getTopic return it without rebuilding it from the URL.
    entry.topic = topic;
    DefaultMutableTreeNode node = new DefaultMutableTreeNode(entry, false);
    // _folder maps null or a favorite node to the root, and the new node is appended after the
    // folder's existing children.
    insertNodeInto(node, _folder(folder), _folder(folder).getChildCount());
    _save();
    return node;
  }

  public Object addFolder(Object parentFolder, String name)
  {
    DefaultMutableTreeNode node =
      new DefaultMutableTreeNode(new Entry(name, null, null), true);
    DefaultMutableTreeNode parent = _folder(parentFolder);
    insertNodeInto(node, parent, parent.getChildCount());
    _save();
    return node;
  }

  public void rename(Object node, String name)
  {
    DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)node;
    Entry entry = (Entry)treeNode.getUserObject();
    entry.name = name;
    // The cached topic carries the old label.
    entry.topic = null;
    // nodeChanged makes tree views redraw the node with its new name.
    nodeChanged(treeNode);
    _save();
  }

  public void remove(Object node)
  {
    // The root has no parent to be removed from, so it is skipped.
    if ((node == null) || (node == getRoot()))
      return;
    removeNodeFromParent((DefaultMutableTreeNode)node);
    _save();
  }

  public boolean isFolder(Object node)
  {
    // Folder status comes from allowsChildren rather than from the child count.
    return ((DefaultMutableTreeNode)node).getAllowsChildren();
  }

  public String getName(Object node)
  {
    return ((Entry)((DefaultMutableTreeNode)node).getUserObject()).name;
  }

  public Topic getTopic(Object node)
  {
    if ((node == null) || isFolder(node))
      return null;

    Entry entry = (Entry)((DefaultMutableTreeNode)node).getUserObject();
    // The URL is tried first, then the ID mapped through the library. If neither resolves, null is
    // returned and nothing is cached, so the lookup is tried again on the next call.
    if (entry.topic == null)
    {
      String url = entry.url;
      if ((url == null) && (entry.id != null) && (_library != null))
      {
        URL mapped = _library.mapIDToURL(entry.id);
        if (mapped != null)
          url = mapped.toString();
      }
      if (url != null)
        entry.topic = new SimpleTopic(entry.name, new SimpleURLTarget(null, url),
                                      null);
    }
    return entry.topic;
  }

  /**
   * Returns the URL of a topic as a string, or null if it has none.
   */
  private static String _topicURL(Topic topic)
  {
    try
    {
      // Any exception while resolving the target counts as having no URL.
      if (topic.hasTarget())
      {
        URL url = topic.getTarget().getURL();
        if (url != null)
          return url.toString();
      }
    }
    catch (Exception e)
    {
      // An unresolvable target gives no URL.
    }
    return null;
  }

  private DefaultMutableTreeNode _folder(Object folder)
  {
    // Passing a favorite as the folder therefore puts the new node at the top level.
    if ((folder == null) || !isFolder(folder))
      return (DefaultMutableTreeNode)getRoot();
    return (DefaultMutableTreeNode)folder;
  }

  private static String _rootName()
  {
    // The root name follows the locale at construction and is never written to the file; the root
    // element carries no name.
    ResourceBundle bundle = ResourceBundle.getBundle(MISC_RESOURCE_BUNDLE,
      StaticLocaleContext.getLocale());
    return bundle.getString("addfavoriteitem.favorites");
  }

  /**
   * Reads the favorites file, if there is one.
   */
  private void _load()
  {
    if (_location == null)
      return;

    File file = _file();
    // A file location that does not exist yet gives an empty model without an error.
    if ((file != null) && !file.exists())
      return;

    try
    {
      InputStream in = _location.openStream();
      try
      {
        DocumentBuilder builder =
          DocumentBuilderFactory.newInstance().newDocumentBuilder();
        Document doc = builder.parse(in);
        // The document element's children become the root's children.
        _readChildren(doc.getDocumentElement(),
                      (DefaultMutableTreeNode)getRoot());
      }
      finally
      {
        in.close();
      }
      // parent.add fires no model events, so reload tells tree views that the whole structure
      // changed.
      reload();
    }
    catch (Exception e)
    {
      // Failures are printed rather than thrown, so an unreadable file does not stop the model
      // from being made.
      System.err.println("Cannot read favorites from " + _location + ": " + e);
    }
  }

  private void _readChildren(Element element, DefaultMutableTreeNode parent)
  {
    for (Node child = element.getFirstChild(); child != null;
         child = child.getNextSibling())
    {
      // Text, whitespace and comment nodes are skipped, and elements with unknown tags are ignored
      // below.
      if (child.getNodeType() != Node.ELEMENT_NODE)
        continue;

      Element childElement = (Element)child;
      // getAttribute returns "" for a missing attribute, so the empty strings are turned back into
      // null for Entry.
      String name = childElement.getAttribute("name");
      if (TAG_FOLDER.equals(childElement.getTagName()))
      {
        DefaultMutableTreeNode folder =
          new DefaultMutableTreeNode(new Entry(name, null, null), true);
        parent.add(folder);
        _readChildren(childElement, folder);
      }
      else if (TAG_FAVORITE.equals(childElement.getTagName()))
      {
        String url = childElement.getAttribute("url");
        String id = childElement.getAttribute("id");
        Entry entry = new Entry(name, (url.length() > 0) ? url : null,
                                (id.length() > 0) ? id : null);
        parent.add(new DefaultMutableTreeNode(entry, false));
      }
    }
  }

  /**
   * Writes the favorites file; failures are reported and leave the model as it is.
   */
  private void _save()
  {
    if (_location == null)
      return;

    try
    {
      // The whole file is regenerated from the current tree on every save.
      Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .newDocument();
      Element rootElement = doc.createElement(TAG_FAVORITES);
      doc.appendChild(rootElement);
      _writeChildren(doc, rootElement, (DefaultMutableTreeNode)getRoot());

      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");

      OutputStream out;
      URLConnection connection = null;
      File file = _file();
      if (file != null)
      {
        // Missing parent directories are created so that the first save to a new location can
        // succeed.
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null)
          dir.mkdirs();
        out = new java.io.FileOutputStream(file);
      }
      else
      {
        // Locations that are not file: URLs are written through a URLConnection opened for output.
        connection = _location.openConnection();
        connection.setDoOutput(true);
        out = connection.getOutputStream();
      }
      try
      {
        transformer.transform(new DOMSource(doc), new StreamResult(out));
      }
      finally
      {
        out.close();
      }
      // Reading the response is what completes the HTTP request.
      if (connection instanceof java.net.HttpURLConnection)
        connection.getInputStream().close();
    }
    catch (Exception e)
    {
      System.err.println("Cannot write favorites to " + _location + ": " + e);
    }
  }

  private void _writeChildren(Document doc, Element element,
                              DefaultMutableTreeNode parent)
  {
    for (int i = 0; i < parent.getChildCount(); i++)
    {
      DefaultMutableTreeNode child = (DefaultMutableTreeNode)parent.getChildAt(i);
      Entry entry = (Entry)child.getUserObject();
      Element childElement;
      // A folder's children are written recursively into its element before that element is
      // appended.
      if (child.getAllowsChildren())
      {
        childElement = doc.createElement(TAG_FOLDER);
        _writeChildren(doc, childElement, child);
      }
      else
      {
        childElement = doc.createElement(TAG_FAVORITE);
        if (entry.url != null)
          childElement.setAttribute("url", entry.url);
        if (entry.id != null)
          childElement.setAttribute("id", entry.id);
      }
      // Every element gets a name attribute, so a null name is written as "".
      childElement.setAttribute("name", (entry.name != null) ? entry.name : "");
      element.appendChild(childElement);
    }
  }

  /**
   * Returns the file of a file: location, else null.
   */
  private File _file()
  {
    // Only file: URLs map to a File.
    if (!"file".equalsIgnoreCase(_location.getProtocol()))
      return null;
    try
    {
      // toURI fails on URLs holding characters that are not valid in a URI, such as an unescaped
      // space, so the raw path is used instead.
      return new File(_location.toURI());
    }
    catch (Exception e)
    {
      return new File(_location.getPath());
    }
  }

  /**
   * The user object of a node: a folder (no url, no id) or a favorite.
   */
  private static class Entry
  {
    Entry(String name, String url, String id)
    {
      this.name = name;
      this.url = url;
      this.id = id;
    }

    public String toString()
    {
      return name;
    }

    /**
     * The node name, also used as the topic label and by toString for tree display.
     */
    String name;
    String url;
    String id;
    /**
     * Topic built by getTopic or given to addFavorite; rename clears it.
     */
    Topic topic;
  }

  private URL _location;
  private Library _library;

  private static final String MISC_RESOURCE_BUNDLE =
    "oracle.help.resource.MiscBundle";
  private static final String TAG_FAVORITES = "favorites";
  private static final String TAG_FOLDER = "folder";
  private static final String TAG_FAVORITE = "favorite";
}
