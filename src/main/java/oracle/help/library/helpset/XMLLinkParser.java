package oracle.help.library.helpset;

import java.io.IOException;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import oracle.help.common.AssociativeLink;
import oracle.help.common.IndirectTarget;
import oracle.help.common.SimpleTopic;
import oracle.help.common.SimpleURLTarget;
import oracle.help.common.util.LocaleUtils;
import oracle.help.common.xml.Parser;
import oracle.help.common.xml.ParserFactory;
import oracle.help.common.xml.XMLNode;
import oracle.help.common.xml.XMLParseException;
import oracle.help.library.Book;

/**
 * Reads an associative link file named by a helpset's linkref. The file holds named groups of
 * related topics, each topic given by a map ID or by a URL relative to the link file:
 * <pre>
 * &lt;links&gt;
 *   &lt;link name="printing"&gt;
 *     &lt;topic id="print_setup"/&gt;
 *     &lt;topic url="html/print/page.html"&gt;Page setup&lt;/topic&gt;
 *   &lt;/link&gt;
 * &lt;/links&gt;
 * </pre>
 */
public class XMLLinkParser
{
  public static final String TAG_LINKS = "links";
  public static final String TAG_LINK = "link";
  public static final String TAG_TOPIC = "topic";
  public static final String PARAM_NAME = "name";
  public static final String PARAM_ID = "id";
  public static final String PARAM_URL = "url";

  public XMLLinkParser()
  {
  }

  /**
   * Parses a link file.
   * @param linkFile the URL of the link file
   * @param encoding the encoding to use when the file does not declare one
   * @param book the book whose maps resolve the topic IDs
   * @return the links in file order, or null if the file holds none
   * @throws IOException if the file cannot be read
   * @throws HelpSetParseException if the file is not a link file
   */
  public AssociativeLink[] parseLinkFile(URL linkFile, String encoding, Book book)
    throws IOException, HelpSetParseException
  {
    if (linkFile == null)
      throw new HelpSetParseException("No location for the link file");

    // The encoding the file declares wins; the encoding argument is used only when the file
    // declares none.
    String fileEncoding = LocaleUtils.determineHelpSetEncoding(linkFile);
    if (fileEncoding == null)
      fileEncoding = encoding;

    ArrayList<AssociativeLink> links = new ArrayList<AssociativeLink>();
    Reader reader = LocaleUtils.createInputStreamReader(linkFile.openStream(), fileEncoding);
    try
    {
      Parser parser = ParserFactory.createParser(reader, linkFile.toExternalForm());
      // The parser's root holds the whole document, and its first child must be the <links>
      // element.
      XMLNode node = parser.getRoot().getFirstChild();
      if (node == null || !node.tokenEquals(TAG_LINKS))
        throw new HelpSetParseException("Toplevel tag of link file " + linkFile +
                                        " is not <links>");

      // Any child of <links> other than <link> rejects the whole file, not just that entry.
      for (node = node.getFirstChild(); node != null; node = node.getNextSibling())
      {
        if (!node.tokenEquals(TAG_LINK))
          throw new HelpSetParseException("Unknown tag in link file: " + node.getTokenValue());
        AssociativeLink link = _parseLink(node, linkFile, book);
        if (link != null)
          links.add(link);
      }
    }
    catch (XMLParseException e)
    {
      // Callers see only HelpSetParseException; the parser's exception is kept as its cause.
      throw new HelpSetParseException(e.getMessage(), e);
    }
    finally
    {
      reader.close();
    }

    // A file with no usable links yields null, not an empty array, so callers must check for null.
    if (links.isEmpty())
      return null;
    return links.toArray(new AssociativeLink[links.size()]);
  }

  // A link without a name or without topics is dropped.
  private AssociativeLink _parseLink(XMLNode linkNode, URL linkFile, Book book)
    throws HelpSetParseException
  {
    String name = linkNode.getTokenProperty(PARAM_NAME);
    // The name is stored trimmed; a missing or blank name drops the link together with its topics.
    if (name == null || name.trim().length() == 0)
      return null;

    AssociativeLink link = new AssociativeLink(name.trim());
    for (XMLNode node = linkNode.getFirstChild(); node != null; node = node.getNextSibling())
    {
      // As with <links>, an unknown tag inside a link rejects the whole file.
      if (!node.tokenEquals(TAG_TOPIC))
        throw new HelpSetParseException("Unknown tag in link " + name + ": " +
                                        node.getTokenValue());
      String label = node.getString();
      String id = node.getTokenProperty(PARAM_ID);
      String url = node.getTokenProperty(PARAM_URL);
      // When a topic has both, id wins and url is ignored; a topic with neither is skipped
      // silently.
      if (id != null)
      {
        link.addTopic(new SimpleTopic(label, new IndirectTarget(book, id.trim()), book));
      }
      else if (url != null)
      {
        try
        {
          // Backslashes become slashes before resolving against the link file, so
          // "html\print\page.html" in .../help/links.xml gives .../help/html/print/page.html.
          URL topicURL = new URL(linkFile, url.trim().replace('\\', '/'));
          link.addTopic(new SimpleTopic(label, new SimpleURLTarget(null, topicURL.toString()),
                                     book));
        }
        catch (MalformedURLException e)
        {
          throw new HelpSetParseException("Bad topic url in link " + name + ": " + url, e);
        }
      }
    }

    // A link whose topics were all skipped is dropped like a nameless one.
    return (link.getTopics().length == 0) ? null : link;
  }
}
