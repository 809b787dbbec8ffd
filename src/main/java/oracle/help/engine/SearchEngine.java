package oracle.help.engine;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import oracle.help.common.Topic;
import oracle.help.common.View;
import oracle.help.common.search.QueryResult;
import oracle.help.common.util.java.StaticLocaleContext;
import oracle.help.engine.HHCEngine.SitemapEntry;
import oracle.help.library.Book;

/**
 * Engine for search views. Its data file is a full-text index (for instance basename.idx) of the
 * help pages; the data object is a {@link SearchData}.
 * <p>
 * The index is read from the data file when that file exists and, for local files, is not older
 * than the pages. Otherwise it is built from the pages and, for local files, written to the data
 * file for the next time. The pages are those of the contents file with the same base name and
 * the extension .hhc (or the data file itself when it is a .hhc file); without one, every .htm and
 * .html file under the data file's directory.
 * <p>
 * Index file format (UTF-8 lines): a header line, then one "T", URL, title line per page (URLs
 * relative to the index file), then one "W", word, "page:count ..." line per word, fields
 * separated by tabs.
 * <p>
 * The data object is a {@link SearchData}: a map from each word to the QueryResults of the pages
 * holding it, which search expressions are evaluated against.
 */
public class SearchEngine extends DataEngine
{
  public SearchEngine()
  {
  }

  @Override
  public Object createDataObject(View view, Book book, URL dataURL, String encoding,
                                 String engineParams) throws IOException
  {
    // Null for any URL that is not a file: URL. Then the index is never written back, and a read
    // index is used without checking whether it is fresh.
    File indexFile = _toFile(dataURL);
    URL contentsURL = _contentsURL(dataURL);
    // When the data file is itself the .hhc file there is no separate index file, so the index is
    // always built and never written, which keeps the contents file from being overwritten.
    boolean isContents = contentsURL.equals(dataURL);

    if (!isContents)
    {
      SearchData data = null;
      try
      {
        data = _read(book, dataURL);
      }
      catch (IOException e)
      {
        data = null; // missing or unreadable index: build it below
      }
      // A null from _read (bad header or bad line) is handled like a missing file: the index is
      // rebuilt.
      if (data != null && (indexFile == null || _isFresh(data, indexFile, contentsURL)))
        return data;
    }

    // The pages are read with the view's encoding; the index file is always UTF-8.
    SearchData data = _build(book, dataURL, contentsURL, encoding);
    if (indexFile != null && !isContents)
      _write(data, dataURL, indexFile);
    return data;
  }

  /**
   * The search index of one view, in the form search expressions are evaluated against: a map
   * from each word, as written in the pages, to the QueryResults of the pages holding it (one per
   * page, scored by the number of occurrences, a word of the page title counting
   * {@value #TITLE_WEIGHT} times). It is not changed once built, so searches may run on any
   * thread.
   */
  public static class SearchData extends HashMap<String, List<QueryResult>>
  {
    SearchData(Book book)
    {
      _book = book;
    }

    /** Words in a page title count this many times an occurrence in the text. */
    public static final int TITLE_WEIGHT = 3;

    // Adds a page with its topic; returns its index.
    int _addPage(String url, String title)
    {
      URL target = null;
      try
      {
        // MalformedURLException is an IOException, so a page URL that cannot be parsed still gets
        // a topic, with a null target.
        target = new URL(url);
      }
      catch (IOException e)
      {
        target = null;
      }
      // The three lists run in step: entry i of _urls, _titles and _topics is page i, and page
      // numbers in the index file refer to that position.
      _urls.add(url);
      _titles.add(title);
      _topics.add(HHCEngine.createTopic(title, target, _book));
      return _urls.size() - 1;
    }

    // Records that a page holds a word count times; once per word and page.
    void _addWord(String word, int page, int count)
    {
      // Each call adds a result, so calling twice for the same word and page would list the page
      // twice.
      computeIfAbsent(word, k -> new ArrayList<QueryResult>())
        .add(new QueryResult(_topics.get(page), count));
    }

    private final Book _book;
    private final ArrayList<String> _urls = new ArrayList<String>();
    private final ArrayList<String> _titles = new ArrayList<String>();
    private final ArrayList<Topic> _topics = new ArrayList<Topic>();
  }

  // Builds the index from the pages of the contents file, or of the directory.
  private SearchData _build(Book book, URL dataURL, URL contentsURL, String encoding)
    throws IOException
  {
    LinkedHashMap<String, String> pages = new LinkedHashMap<String, String>();
    try
    {
      // Only an IOException falls back to walking the directory; the contents file's URL is the
      // base for its relative links.
      _collectPages(HHCEngine.parseSitemap(readText(contentsURL, encoding)), contentsURL, pages);
    }
    catch (IOException e)
    {
      File indexFile = _toFile(dataURL);
      File dir = (indexFile == null) ? null : indexFile.getAbsoluteFile().getParentFile();
      if (dir == null || !dir.isDirectory())
        throw new IOException("No search index at " + dataURL + " and no contents file " +
                              contentsURL + " to build it from", e);
      try (Stream<Path> files = Files.walk(dir.toPath()))
      {
        // Paths are sorted so that page numbers come out the same on every build. The name match
        // ignores case, so .HTM is found too.
        for (Path p : files.filter(f -> f.toString().toLowerCase(Locale.ROOT).matches(
                                 ".*\\.html?")).sorted().collect(Collectors.toList()))
          pages.put(p.toUri().toURL().toString(), null);
      }
    }

    SearchData data = new SearchData(book);
    for (Map.Entry<String, String> page : pages.entrySet())
    {
      String html;
      try
      {
        html = readText(new URL(page.getKey()), encoding);
      }
      catch (IOException e)
      {
        // A skipped page gets no page number, so the numbers stay dense.
        continue; // a missing page is left out of the index
      }
      String title = page.getValue();
      if (title == null || title.length() == 0)
        title = _htmlTitle(html);
      if (title == null || title.length() == 0)
      {
        // Last resort: the file name, for example "intro.html" for ".../html/intro.html".
        String path = new URL(page.getKey()).getPath();
        title = path.substring(path.lastIndexOf('/') + 1);
      }
      // Whitespace is collapsed so that a title never breaks its line in the index file.
      title = title.replaceAll("\\s+", " ").trim();

      int index = data._addPage(page.getKey(), title);
      HashMap<String, Integer> counts = new HashMap<String, Integer>();
      _countWords(_htmlText(html), 1, counts);
      // Title words add TITLE_WEIGHT per occurrence. A word once in the text and once in the title
      // scores 1 + 3 = 4.
      _countWords(title, SearchData.TITLE_WEIGHT, counts);
      for (Map.Entry<String, Integer> c : counts.entrySet())
        data._addWord(c.getKey(), index, c.getValue());
    }
    return data;
  }

  // Adds the pages of the sitemap entries (URL without fragment, first title wins) in order.
  private void _collectPages(List<SitemapEntry> entries, URL base, Map<String, String> pages)
  {
    for (SitemapEntry entry : entries)
    {
      URL url = HHCEngine.resolveLocal(base, entry.getParam("local"));
      if (url != null)
      {
        String page = url.toString();
        // The fragment is cut so that "a.html#x" and "a.html#y" index one page; the first entry's
        // name is kept.
        int hash = page.indexOf('#');
        if (hash >= 0)
          page = page.substring(0, hash);
        if (!pages.containsKey(page))
          pages.put(page, entry.getParam("name"));
      }
      // Children follow their parent, depth first, which fixes the page order.
      _collectPages(entry.children, base, pages);
    }
  }

  // Reads an index file; null if it is not one.
  private SearchData _read(Book book, URL dataURL) throws IOException
  {
    SearchData data = new SearchData(book);
    try (BufferedReader in = new BufferedReader(
           new InputStreamReader(dataURL.openStream(), StandardCharsets.UTF_8)))
    {
      // An empty file gives a null line here and is rejected like a wrong header.
      if (!_HEADER.equals(in.readLine()))
        return null;
      String line;
      while ((line = in.readLine()) != null)
      {
        // The -1 limit keeps trailing empty fields, so an empty title still yields three fields.
        String[] fields = line.split("\t", -1);
        if (fields.length != 3)
          return null;
        if (fields[0].equals("T"))
        {
          // The inverse of _write: relative URLs are resolved against the index file's own URL.
          data._addPage(new URL(dataURL, fields[1]).toString(), fields[2]);
        }
        else if (fields[0].equals("W"))
        {
          // A posting such as "4:7" is page 4 with count 7. Pages must be declared by T lines
          // before any W line uses them.
          for (String posting : fields[2].split(" "))
          {
            int colon = posting.indexOf(':');
            int page = Integer.parseInt(posting.substring(0, colon));
            if (page < 0 || page >= data._urls.size())
              return null;
            data._addWord(fields[1], page, Integer.parseInt(posting.substring(colon + 1)));
          }
        }
        else
        {
          return null;
        }
      }
    }
    catch (RuntimeException e)
    {
      // NumberFormatException and a posting without ':' (a StringIndexOutOfBoundsException) both
      // land here.
      return null; // malformed numbers or postings
    }
    return data;
  }

  // Writes the index next to the pages; failing to write only costs a rebuild next time.
  private void _write(SearchData data, URL dataURL, File indexFile)
  {
    String dir = dataURL.toString();
    // For example "file:/help/book.idx" gives "file:/help/". Page URLs under that prefix are
    // stored relative; all others are stored absolute.
    dir = dir.substring(0, dir.lastIndexOf('/') + 1);
    try (PrintWriter out = new PrintWriter(new OutputStreamWriter(
           Files.newOutputStream(indexFile.toPath()), StandardCharsets.UTF_8)))
    {
      out.print(_HEADER + "\n");
      for (int i = 0; i < data._urls.size(); i++)
      {
        String url = data._urls.get(i);
        if (url.startsWith(dir))
          url = url.substring(dir.length());
        // Tabs in a title would add fields and make _read reject the file.
        out.print("T\t" + url + "\t" + data._titles.get(i).replace('\t', ' ') + "\n");
      }
      // Keyed by identity, so each page's own Topic object maps to its number whatever
      // Topic.equals does.
      IdentityHashMap<Topic, Integer> pages = new IdentityHashMap<Topic, Integer>();
      for (int i = 0; i < data._topics.size(); i++)
        pages.put(data._topics.get(i), i);
      // Words are sorted so that the same index always writes the same file.
      for (Map.Entry<String, List<QueryResult>> w : new TreeMap<String, List<QueryResult>>(
             data).entrySet())
      {
        StringBuilder line = new StringBuilder("W\t").append(w.getKey()).append('\t');
        for (QueryResult r : w.getValue())
        {
          // Postings are separated by single spaces, with none before the first.
          if (line.charAt(line.length() - 1) != '\t')
            line.append(' ');
          line.append(pages.get(r.getTopic())).append(':').append(r.getResultScore());
        }
        out.print(line.append('\n'));
      }
      // PrintWriter swallows write errors. A partial file is deleted so that the next load
      // rebuilds instead of reading a truncated index.
      if (out.checkError())
        indexFile.delete();
    }
    catch (IOException | RuntimeException e)
    {
      // read-only help directory: the index is simply rebuilt next time
    }
  }

  // A local index is fresh when neither the contents file nor any page is newer than it.
  private boolean _isFresh(SearchData data, File indexFile, URL contentsURL)
  {
    // lastModified is 0 when the file is gone, so every existing page counts as newer.
    long built = indexFile.lastModified();
    File contents = _toFile(contentsURL);
    if (contents != null && contents.exists() && contents.lastModified() > built)
      return false;
    for (String url : data._urls)
    {
      try
      {
        File page = _toFile(new URL(url));
        // A page that no longer exists also makes the index stale. Pages that are not local are
        // not checked.
        if (page != null && (!page.exists() || page.lastModified() > built))
          return false;
      }
      catch (IOException e)
      {
        // A stored URL that cannot be parsed forces a rebuild.
        return false;
      }
    }
    return true;
  }

  // The contents file beside the data file: same name with the extension .hhc.
  private static URL _contentsURL(URL dataURL) throws IOException
  {
    String path = dataURL.getPath();
    String name = path.substring(path.lastIndexOf('/') + 1);
    // The match ignores case, so .HHC also makes the data file its own contents file.
    if (name.toLowerCase(Locale.ROOT).endsWith(".hhc"))
      return dataURL;
    int dot = name.lastIndexOf('.');
    // "book.idx" gives "book.hhc". With dot > 0, a name like ".idx" keeps its leading dot:
    // ".idx.hhc".
    String contents = ((dot > 0) ? name.substring(0, dot) : name) + ".hhc";
    return new URL(dataURL, contents.replace("%", "%25").replace(" ", "%20"));
  }

  private static File _toFile(URL url)
  {
    if (url == null || !"file".equalsIgnoreCase(url.getProtocol()))
      return null;
    try
    {
      // toURI decodes percent escapes. A URL that is not a valid URI, for example one with raw
      // spaces, falls back to its path as written.
      return Paths.get(url.toURI()).toFile();
    }
    catch (URISyntaxException | RuntimeException e)
    {
      return new File(url.getPath());
    }
  }

  // The text of the page's title element, else of its first h1, else null.
  private static String _htmlTitle(String html)
  {
    Pattern[] patterns = { _TITLE, _H1 };
    for (Pattern pattern : patterns)
    {
      Matcher m = pattern.matcher(html);
      if (m.find())
      {
        // Tags are replaced before entities are decoded, so a decoded "&lt;b&gt;" stays text
        // instead of being stripped as a tag.
        String title = decodeEntities(m.group(1).replaceAll("<[^>]*>", " ")).trim();
        if (title.length() > 0)
          return title;
      }
    }
    return null;
  }

  // The text of the body: comments, head, scripts, styles and tags removed, references decoded.
  private static String _htmlText(String html)
  {
    // Skipped sections go first, because their contents would survive tag stripping as text.
    // "<head[\s>]" leaves <header> alone.
    String text = _SKIPPED.matcher(html).replaceAll(" ");
    text = text.replaceAll("<[^>]*>", " ");
    return decodeEntities(text);
  }

  // Adds weight per occurrence of each word (a run holding a letter or digit) to counts.
  private static void _countWords(String text, int weight, Map<String, Integer> counts)
  {
    Locale locale = StaticLocaleContext.getLocale();
    // The word boundaries depend on this locale, so one index can differ between locales.
    BreakIterator words = BreakIterator.getWordInstance(locale != null ? locale
                                                                       : Locale.getDefault());
    words.setText(text);
    int start = words.first();
    for (int end = words.next(); end != BreakIterator.DONE; start = end, end = words.next())
    {
      String word = text.substring(start, end);
      for (int i = 0; i < word.length(); i++)
      {
        // BreakIterator also returns runs of spaces and punctuation; only segments holding a
        // letter or digit count. Case is kept, so "Print" and "print" are separate words.
        if (Character.isLetterOrDigit(word.charAt(i)))
        {
          counts.merge(word, weight, Integer::sum);
          break;
        }
      }
    }
  }

  /**
   * A change to the file format needs a new header, so that old files are rejected and rebuilt.
   */
  private static final String _HEADER = "OHJ-SEARCH-INDEX 1";
  private static final Pattern _TITLE =
    Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
  private static final Pattern _H1 =
    Pattern.compile("<h1[^>]*>(.*?)</h1>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
  private static final Pattern _SKIPPED =
    Pattern.compile("<!--.*?-->|<head[\\s>].*?</head>|<script.*?</script>|<style.*?</style>",
                    Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
}
