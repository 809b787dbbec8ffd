package oracle.help.engine;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import oracle.help.common.SimpleTopic;
import oracle.help.common.SimpleURLTarget;
import oracle.help.common.Topic;
import oracle.help.common.TopicTreeNode;
import oracle.help.common.View;
import oracle.help.library.Book;

/**
 * Engine for contents views whose data is an HTML Help contents file (.hhc): nested UL lists
 * whose LI items hold an OBJECT of type "text/sitemap" with PARAM elements, "Name" giving the
 * title and "Local" the page relative to the .hhc file. The data object is the root
 * TopicTreeNode (it has no topic); every item becomes a node whose children are the items of the
 * list that follows it.
 */
public class HHCEngine extends DataEngine
{
  public HHCEngine()
  {
  }

  @Override
  public Object createDataObject(View view, Book book, URL dataURL, String encoding,
                                 String engineParams) throws IOException
  {
    List<SitemapEntry> entries = parseSitemap(readText(dataURL, encoding));
    // The root carries no topic; the top-level entries become its children.
    TopicTreeNode root = new TopicTreeNode((Topic) null);
    _addNodes(root, entries, book, dataURL);
    return root;
  }

  private void _addNodes(TopicTreeNode parent, List<SitemapEntry> entries, Book book, URL base)
  {
    for (SitemapEntry entry : entries)
    {
      String name = entry.getParam("name");
      String local = entry.getParam("local");
      // An item with no name, no page and no sub-items is dropped. One with sub-items but neither
      // name nor page still gets a node to hold them.
      if (name == null && local == null && entry.children.isEmpty())
        continue;
      URL url = resolveLocal(base, local);
      // Without a Name, the title is the URL's path and query, or empty when there is no page.
      if (name == null)
        name = (url != null) ? url.getFile() : "";
      TopicTreeNode node = new TopicTreeNode(createTopic(name, url, book));
      // Nested entries resolve against the .hhc file, not against the parent's page.
      _addNodes(node, entry.children, book, base);
      parent.addChild(node);
    }
  }

  /**
   * A topic with the given title showing the given URL (none when url is null).
   */
  static Topic createTopic(String title, URL url, Book book)
  {
    SimpleURLTarget target = (url == null) ? null : new SimpleURLTarget(null, url.toString());
    return new SimpleTopic(title, target, book);
  }

  /**
   * Resolves a Local value against the sitemap file; null if absent or unusable.
   */
  static URL resolveLocal(URL base, String local)
  {
    if (local == null || local.trim().length() == 0)
      return null;
    try
    {
      // Backslash separators become slashes; e.g. html\intro.htm against .../help/toc.hhc gives
      // .../help/html/intro.htm.
      return new URL(base, local.trim().replace('\\', '/'));
    }
    catch (MalformedURLException e)
    {
      // An unusable Local gives a node without a target instead of failing the whole file.
      return null;
    }
  }

  /**
   * One OBJECT of type text/sitemap: its PARAMs in order (names in lower case) and the entries of
   * the UL that follows it.
   */
  static class SitemapEntry
  {
    final List<String[]> params = new ArrayList<String[]>();
    final List<SitemapEntry> children = new ArrayList<SitemapEntry>();

    /** The value of the first PARAM with the given lower-case name, or null. */
    String getParam(String name)
    {
      for (String[] p : params)
      {
        // Names are stored lower-case, so callers must pass lower-case names. The first match
        // wins.
        if (p[0].equals(name))
          return p[1];
      }
      return null;
    }
  }

  /**
   * Parses sitemap text (.hhc or .hhk) into its top-level entries. The parser is lenient: tags
   * other than UL, OBJECT and PARAM are skipped, unclosed lists are closed at the end, and a UL
   * that does not follow an item merges into the current list.
   */
  static List<SitemapEntry> parseSitemap(String text)
  {
    List<SitemapEntry> root = new ArrayList<SitemapEntry>();
    ArrayList<List<SitemapEntry>> stack = new ArrayList<List<SitemapEntry>>();
    List<SitemapEntry> current = root;
    SitemapEntry last = null;      // the item a following UL belongs to
    SitemapEntry object = null;    // the sitemap OBJECT being read
    boolean otherObject = false;   // inside an OBJECT of another type

    int pos = 0;
    int len = text.length();
    while (pos < len)
    {
      int lt = text.indexOf('<', pos);
      if (lt < 0)
        break;
      // Comments are skipped before tag scanning because they may hold '>' or markup.
      if (text.startsWith("<!--", lt))
      {
        int end = text.indexOf("-->", lt + 4);
        pos = (end < 0) ? len : end + 3;
        continue;
      }
      int end = _tagEnd(text, lt + 1);
      String tag = text.substring(lt + 1, end);
      // A tag left open at the end consumes the rest of the text.
      pos = (end < len) ? end + 1 : len;
      if (tag.startsWith("!") || tag.startsWith("?"))
        continue;

      boolean closing = tag.startsWith("/");
      String[] nameAndRest = _tagName(closing ? tag.substring(1) : tag);
      String name = nameAndRest[0];

      if (name.equals("ul"))
      {
        // Opening a list pushes the current one. New entries go under the last item if there is
        // one, otherwise into the current list.
        if (!closing)
        {
          stack.add(current);
          if (last != null)
            current = last.children;
          last = null;
        }
        else if (!stack.isEmpty())
        {
          current = stack.remove(stack.size() - 1);
          last = null;
        }
      }
      else if (name.equals("object"))
      {
        if (!closing)
        {
          // Only text/sitemap objects become entries. PARAMs inside other objects are ignored
          // until that object closes.
          String type = _attributes(nameAndRest[1]).getParam("type");
          if (type != null && type.trim().equalsIgnoreCase("text/sitemap"))
            object = new SitemapEntry();
          else
            otherObject = true;
        }
        else
        {
          if (object != null)
          {
            // An entry joins its list only when its OBJECT closes, and it then owns a UL that
            // follows.
            current.add(object);
            last = object;
          }
          object = null;
          otherObject = false;
        }
      }
      else if (name.equals("param") && !closing && object != null && !otherObject)
      {
        SitemapEntry attrs = _attributes(nameAndRest[1]);
        String pName = attrs.getParam("name");
        String pValue = attrs.getParam("value");
        // PARAMs missing a name or a value are dropped. Names are lower-cased and values
        // entity-decoded here, since _attributes keeps them raw.
        if (pName != null && pValue != null)
          object.params.add(new String[] { pName.trim().toLowerCase(Locale.ROOT),
                                           decodeEntities(pValue) });
      }
    }
    // An OBJECT still open at the end of the text is kept.
    if (object != null)
      current.add(object);
    return root;
  }

  // Index of the '>' ending a tag that starts at from, skipping quoted attribute values.
  private static int _tagEnd(String text, int from)
  {
    char quote = 0;
    for (int i = from; i < text.length(); i++)
    {
      char c = text.charAt(i);
      if (quote != 0)
      {
        // An unmatched quote ends at a newline when no matching quote follows anywhere later, so
        // one stray quote cannot swallow the rest of the file.
        if (c == quote)
          quote = 0;
        else if (c == '\n' && text.indexOf(quote, i) < 0)
          quote = 0;
      }
      else if (c == '"' || c == '\'')
      {
        // a quote only opens a value right after '='
        int j = i - 1;
        // This way the apostrophe in value=don't does not start a quoted value.
        while (j >= from && Character.isWhitespace(text.charAt(j)))
          j--;
        if (j >= from && text.charAt(j) == '=')
          quote = c;
      }
      else if (c == '>')
        return i;
    }
    // With no '>', the tag runs to the end of the text.
    return text.length();
  }

  // Splits a tag's text into its lower-case name and the rest.
  private static String[] _tagName(String tag)
  {
    int i = 0;
    // The name stops at whitespace or '/', so "br/" splits into "br" and "/".
    while (i < tag.length() && !Character.isWhitespace(tag.charAt(i)) && tag.charAt(i) != '/')
      i++;
    return new String[] { tag.substring(0, i).toLowerCase(Locale.ROOT), tag.substring(i) };
  }

  // Parses attributes into an entry's params (lower-case names, raw values).
  private static SitemapEntry _attributes(String text)
  {
    SitemapEntry attrs = new SitemapEntry();
    int i = 0;
    int len = text.length();
    while (i < len)
    {
      while (i < len && (Character.isWhitespace(text.charAt(i)) || text.charAt(i) == '/'))
        i++;
      int start = i;
      while (i < len && text.charAt(i) != '=' && !Character.isWhitespace(text.charAt(i)) &&
             text.charAt(i) != '/')
        i++;
      // A stray '=' is skipped one character at a time.
      if (i == start)
      {
        i++;
        continue;
      }
      String name = text.substring(start, i).toLowerCase(Locale.ROOT);
      while (i < len && Character.isWhitespace(text.charAt(i)))
        i++;
      String value = "";
      if (i < len && text.charAt(i) == '=')
      {
        i++;
        while (i < len && Character.isWhitespace(text.charAt(i)))
          i++;
        if (i < len && (text.charAt(i) == '"' || text.charAt(i) == '\''))
        {
          char quote = text.charAt(i++);
          int close = text.indexOf(quote, i);
          // An unclosed quote takes the rest of the tag text.
          if (close < 0)
            close = len;
          value = text.substring(i, close);
          i = close + 1;
        }
        else
        {
          // An unquoted value runs to the next whitespace.
          int vs = i;
          while (i < len && !Character.isWhitespace(text.charAt(i)))
            i++;
          value = text.substring(vs, i);
        }
      }
      attrs.params.add(new String[] { name, value });
    }
    return attrs;
  }
}
