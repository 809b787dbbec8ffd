package oracle.help.engine;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import oracle.help.common.Topic;
import oracle.help.common.TopicTreeNode;
import oracle.help.common.View;
import oracle.help.engine.HHCEngine.SitemapEntry;
import oracle.help.library.Book;

/**
 * Engine for keyword index views whose data is an HTML Help index file (.hhk), which has the
 * sitemap form of a .hhc file: the first "Name" PARAM of an item is the keyword, each "Local"
 * PARAM a page for it (titled by the "Name" PARAM just before it, if that is not the keyword), and
 * a nested list holds sub-keywords.
 * <p>
 * The data object is the root TopicTreeNode (it has no topic). Each keyword is a node whose topic
 * carries the keyword as label and its first page as target. When a keyword has more than one
 * page, the node's topic has no target and one leaf child per page (titled by the page's title)
 * comes before the sub-keyword children.
 */
public class HHKEngine extends DataEngine
{
  public HHKEngine()
  {
  }

  @Override
  public Object createDataObject(View view, Book book, URL dataURL, String encoding,
                                 String engineParams) throws IOException
  {
    List<SitemapEntry> entries = HHCEngine.parseSitemap(readText(dataURL, encoding));
    TopicTreeNode root = new TopicTreeNode((Topic) null);
    _addKeywords(root, entries, book, dataURL);
    return root;
  }

  private void _addKeywords(TopicTreeNode parent, List<SitemapEntry> entries, Book book,
                            URL base)
  {
    for (SitemapEntry entry : entries)
    {
      String keyword = null;
      String title = null;
      ArrayList<String> titles = new ArrayList<String>();
      ArrayList<URL> urls = new ArrayList<URL>();
      for (String[] param : entry.params)
      {
        // The first Name is the keyword; any later Name titles the next Local. E.g. Name=Print,
        // Name=Printing a page, Local=a.htm, Local=b.htm titles a.htm "Printing a page" and b.htm
        // "Print".
        if (param[0].equals("name"))
        {
          if (keyword == null)
            keyword = param[1].trim();
          else
            title = param[1].trim();
        }
        else if (param[0].equals("local"))
        {
          URL url = HHCEngine.resolveLocal(base, param[1]);
          if (url != null)
          {
            urls.add(url);
            titles.add(title != null ? title : keyword);
          }
          // A title applies to one page only, and is cleared even when the Local cannot be
          // resolved.
          title = null;
        }
      }
      // A missing or blank keyword is skipped together with all its sub-keywords.
      if (keyword == null || keyword.length() == 0)
        continue;

      TopicTreeNode node;
      if (urls.size() <= 1)
      {
        node = new TopicTreeNode(HHCEngine.createTopic(keyword,
                                                       urls.isEmpty() ? null : urls.get(0),
                                                       book));
      }
      else
      {
        node = new TopicTreeNode(HHCEngine.createTopic(keyword, null, book));
        // Page leaves are added before the sub-keyword nodes added below.
        for (int i = 0; i < urls.size(); i++)
          node.addChild(new TopicTreeNode(HHCEngine.createTopic(titles.get(i), urls.get(i),
                                                                book)));
      }
      _addKeywords(node, entry.children, book, base);
      parent.addChild(node);
    }
  }
}
