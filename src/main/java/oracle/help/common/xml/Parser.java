package oracle.help.common.xml;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A non-validating parser that reads a whole document into a tree of XMLNodes. Processing
 * instructions, declarations and comments are dropped; text goes to the element that contains it.
 * An end tag closes the nearest open element of that name and any left open inside it; an end tag
 * matching no open element is ignored. When the first element is &lt;html&gt; (as in .hhc and
 * .hhk sitemaps) the HTML rules for empty elements (param, br, img...) and for unclosed
 * &lt;li&gt; apply.
 */
public class Parser
{
  /**
   * Parses the document read from the reader.
   * @param systemId the name of the document, for error messages (may be null)
   */
  public Parser(Reader reader, String systemId) throws XMLParseException, IOException
  {
    _systemId = systemId;
    _root = new XMLNode(null);
    // The whole document is parsed here, so the tree is complete once the constructor returns.
    _parse(new XMLTokenizer(reader, systemId));
  }

  /**
   * Returns the document node, whose children are the top-level elements.
   */
  public XMLNode getRoot()
  {
    return _root;
  }

  public String getSystemId()
  {
    return _systemId;
  }

  private void _parse(XMLTokenizer tokenizer) throws XMLParseException, IOException
  {
    List<XMLNode> open = new ArrayList<XMLNode>();
    // The root stays at index 0 and is never popped, because the end-tag loops stop at i > 0.
    open.add(_root);
    boolean html = false;
    boolean seenElement = false;

    XMLToken token;
    while ((token = tokenizer.nextToken()) != null)
    {
      XMLNode current = open.get(open.size() - 1);
      switch (token.getType())
      {
        case XMLToken.START_TAG:
        {
          String name = token.getTokenValue();
          // Only the first element, or a doctype before it, decides whether HTML rules apply.
          if (!seenElement)
          {
            seenElement = true;
            html = name.equalsIgnoreCase("html");
          }
          if (html && (name.equalsIgnoreCase("li") || name.equalsIgnoreCase("dt")
                       || name.equalsIgnoreCase("dd")))
          {
            // An unclosed list item ends where the next item of its list starts.
            _closeOpenItem(open);
            // The parent is read again, since closing an item may have popped the previous one.
            current = open.get(open.size() - 1);
          }
          XMLNode node = new XMLNode(token);
          current.addChild(node);
          // Self-closed tags, and in HTML the empty elements such as <param>, are never opened and
          // so get no children.
          if (!token.isEmptyTag() && !(html && _HTML_EMPTY.contains(name.toLowerCase())))
            open.add(node);
          break;
        }
        case XMLToken.END_TAG:
        {
          String name = token.getTokenValue();
          // The search runs from the innermost element outwards, so </ul> with an li still open
          // closes both.
          for (int i = open.size() - 1; i > 0; i--)
          {
            if (open.get(i).tokenEquals(name))
            {
              while (open.size() > i)
                open.remove(open.size() - 1);
              break;
            }
          }
          break;
        }
        case XMLToken.TEXT:
          // Text outside every element is dropped.
          if (current != _root)
            current.appendString(token.getTokenValue());
          break;
        default:
          // A doctype naming html before any element also selects HTML rules; 13 is the length of
          // "!doctype html".
          if (!seenElement && token.getTokenValue().regionMatches(true, 0, "!doctype html", 0, 13))
            html = true;
          break;
      }
    }
  }

  /**
   * Closes an open li, dt or dd that belongs to the innermost list.
   */
  private static void _closeOpenItem(List<XMLNode> open)
  {
    for (int i = open.size() - 1; i > 0; i--)
    {
      XMLNode node = open.get(i);
      // Reaching a list first means any item further out belongs to an outer list and stays open,
      // which keeps nested lists intact.
      if (node.tokenEquals("ul") || node.tokenEquals("ol") || node.tokenEquals("dl")
          || node.tokenEquals("menu") || node.tokenEquals("dir"))
        return;
      if (node.tokenEquals("li") || node.tokenEquals("dt") || node.tokenEquals("dd"))
      {
        while (open.size() > i)
          open.remove(open.size() - 1);
        return;
      }
    }
  }

  /**
   * Tag names are looked up here in lower case.
   */
  private static final Set<String> _HTML_EMPTY = new HashSet<String>(Arrays.asList(
    "param", "br", "img", "hr", "meta", "link", "input", "area", "base", "col", "frame",
    "basefont", "isindex", "wbr", "embed", "source", "track"));

  private final String _systemId;
  private final XMLNode _root;
}
