package oracle.help.navigator.keywordNavigator;

import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import oracle.bali.ewt.model.OneDModel;
import oracle.help.common.Topic;
import oracle.help.common.TopicTreeNode;
import oracle.help.common.View;
import oracle.help.common.navigator.keywordNavigator.TopicBaseBean;
import oracle.help.common.util.java.StaticLocaleContext;

/**
 * The keyword list of a KeywordNavigator: the keywords of all its index views, merged and sorted
 * for the help locale. Keywords that differ only in case are one item holding the topics of all
 * views; sub-keywords follow their keyword, indented. The data of a view is the root
 * TopicTreeNode that HHKEngine builds.
 */
public class KeywordModelAdapter implements OneDModel
{
  /**
   * @param views the index views shown at first
   * @param wordSeparator the separator between a keyword and its sub-keyword in the sorting text
   *   (the text the navigator's text field shows for an item)
   */
  public KeywordModelAdapter(View[] views, String wordSeparator)
  {
    _locale = StaticLocaleContext.getLocale();
    _collator = Collator.getInstance(_locale);
    _collator.setStrength(Collator.SECONDARY);
    // Trimmed, because _normalize drops the spaces around the separator and _flatten adds one
    // space after it.
    _separator = (wordSeparator != null) ? wordSeparator.trim() : ",";

    if (views != null)
    {
      for (int i = 0; i < views.length; i++)
      {
        // Null and repeated views are dropped, so each view's topics are merged once.
        if (views[i] != null && !_views.contains(views[i]))
          _views.add(views[i]);
      }
    }
    _items = _buildItems();
  }

  public int getItemCount()
  {
    return _items.size();
  }

  /**
   * Returns the KeywordIndexItem at the index; the list shows its toString, the indented
   * keyword.
   */
  public Object getData(int index)
  {
    return _items.get(index);
  }

  /**
   * Returns the item at the index, or null when the index is out of range (-1 when nothing is
   * selected).
   */
  public KeywordIndexItem getKeywordIndexItemForIndex(int index)
  {
    if (index < 0 || index >= _items.size())
      return null;
    return _items.get(index);
  }

  /**
   * Returns the index of the item that best matches typed text: the first item whose sorting
   * text starts with the longest part of the text (ignoring case and the spaces around the word
   * separator). When no item shares even the first letter, the first top-level keyword sorting
   * after the text, else the last one. Returns -1 only when the list is empty.
   */
  public int findClosestKeywordIndexItem(String text)
  {
    if (_items.isEmpty())
      return -1;
    String wanted = _normalize(text);
    // Blank text (or null) selects the first item.
    if (wanted.length() == 0)
      return 0;

    int best = -1;
    int bestLength = 0;
    // Stops at the first full match; strict > below keeps the earliest of equally long matches,
    // which is the first in sorted order.
    for (int i = 0; i < _items.size() && bestLength < wanted.length(); i++)
    {
      String candidate = _items.get(i)._normalizedText;
      int common = 0;
      int max = Math.min(candidate.length(), wanted.length());
      while (common < max && candidate.charAt(common) == wanted.charAt(common))
        common++;
      if (common > bestLength)
      {
        best = i;
        bestLength = common;
      }
    }
    if (best != -1)
      return best;

    // Only reached when no item shares even the first character.
    int lastTopLevel = 0;
    for (int i = 0; i < _items.size(); i++)
    {
      KeywordIndexItem item = _items.get(i);
      if (item.getLevel() == 0)
      {
        // Compares the raw keyword with the collator, so case is ignored here as well.
        if (_collator.compare(item.getKeyword(), text.trim()) >= 0)
          return i;
        lastTopLevel = i;
      }
    }
    return lastTopLevel;
  }

  /**
   * Adds the keywords of a view; the list is rebuilt and its listeners told.
   */
  public void addView(View view)
  {
    if (view == null || _views.contains(view))
      return;
    _views.add(view);
    _rebuild();
  }

  /**
   * Removes the keywords of a view; keywords other views also have stay with their topics.
   */
  public void removeView(View view)
  {
    if (view == null || !_views.remove(view))
      return;
    _rebuild();
  }

  public void addListDataListener(ListDataListener listener)
  {
    if (listener != null)
      _listeners.add(listener);
  }

  public void removeListDataListener(ListDataListener listener)
  {
    _listeners.remove(listener);
  }

  /**
   * One keyword of the list with the topics found for it.
   */
  public static class KeywordIndexItem
  {
    KeywordIndexItem(String keyword, String sortingText, int level, List<TopicBaseBean> entries,
                     String normalizedText)
    {
      _keyword = keyword;
      _sortingText = sortingText;
      _level = level;
      _entries = Collections.unmodifiableList(entries);
      _normalizedText = normalizedText;
    }

    /**
     * Returns the keyword itself, without the keywords above it.
     */
    public String getKeyword()
    {
      return _keyword;
    }

    /**
     * Returns the keyword after the keywords above it, joined by the word separator, e.g.
     * "printing, page setup".
     */
    public String getSortingText()
    {
      return _sortingText;
    }

    /**
     * Returns 0 for a keyword, 1 for a sub-keyword, and so on.
     */
    public int getLevel()
    {
      return _level;
    }

    /**
     * Returns the TopicBaseBeans of the keyword's topics, in index order; empty for a keyword
     * that only groups sub-keywords.
     */
    public List<TopicBaseBean> getEntries()
    {
      return _entries;
    }

    /**
     * Returns the first topic of the keyword (the one a double click opens), or null.
     */
    public Topic getTopic()
    {
      return _entries.isEmpty() ? null : _entries.get(0).getTopic();
    }

    /**
     * Returns the keyword indented by its level, as the keyword list shows it.
     */
    public String toString()
    {
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < _level; i++)
        sb.append(_INDENT);
      return sb.append(_keyword).toString();
    }

    private final String _keyword;
    private final String _sortingText;
    private final int _level;
    private final List<TopicBaseBean> _entries;
    private final String _normalizedText;
  }

  // Rebuilds the items from the views and tells the list that all rows were replaced.
  private void _rebuild()
  {
    int oldCount = _items.size();
    List<KeywordIndexItem> items = _buildItems();
    // Emptied before the removal event, so listeners see 0 items; the new list was built
    // beforehand.
    _items = Collections.emptyList();
    if (oldCount > 0)
      _fire(ListDataEvent.INTERVAL_REMOVED, oldCount);
    _items = items;
    if (!items.isEmpty())
      _fire(ListDataEvent.INTERVAL_ADDED, items.size());
  }

  private void _fire(int type, int count)
  {
    // Covers indexes 0 to count-1; callers only fire with count > 0.
    ListDataEvent e = new ListDataEvent(this, type, 0, count - 1);
    // A snapshot, so a listener that adds or removes listeners during delivery cannot disturb the
    // loop.
    ListDataListener[] listeners = _listeners.toArray(new ListDataListener[_listeners.size()]);
    for (int i = 0; i < listeners.length; i++)
    {
      if (type == ListDataEvent.INTERVAL_ADDED)
        listeners[i].intervalAdded(e);
      else
        listeners[i].intervalRemoved(e);
    }
  }

  private List<KeywordIndexItem> _buildItems()
  {
    // The root's null label is never read: _flatten only uses the labels of its children.
    _Keyword root = new _Keyword(null);
    for (View view : _views)
    {
      Object data = view.getViewData();
      // Views holding anything other than a TopicTreeNode add no keywords.
      if (data instanceof TopicTreeNode)
        _merge(root, (TopicTreeNode) data, 0);
    }
    List<KeywordIndexItem> items = new ArrayList<KeywordIndexItem>();
    _flatten(root, null, 0, items);
    return items;
  }

  // Merges the keyword nodes below parentNode, from child first on, into the keyword tree below
  // parent.
  private void _merge(_Keyword parent, TopicTreeNode parentNode, int first)
  {
    for (int i = first; i < parentNode.getChildCount(); i++)
    {
      TopicTreeNode node = parentNode.getChild(i);
      Topic topic = node.getTopic();
      String label = (topic != null) ? topic.getLabel() : null;
      // A blank keyword is skipped together with all of its sub-keywords.
      if (label == null || label.trim().length() == 0)
        continue;
      label = label.trim();

      // At secondary strength "Printing" and "printing" give equal keys, so they merge; the first
      // spelling met is kept.
      CollationKey key = _collator.getCollationKey(label);
      _Keyword keyword = parent.children.get(key);
      if (keyword == null)
      {
        keyword = new _Keyword(label);
        parent.children.put(key, keyword);
      }

      // HHKEngine gives a keyword with one page that page as its topic's target. A keyword with
      // several pages has no target and one leaf child per page before its sub-keywords, so two
      // or more leading leaves with a target are its pages.
      int pages = 0;
      if (topic.hasTarget())
      {
        keyword.entries.add(new TopicBaseBean(topic));
      }
      else
      {
        // Example: a keyword node with three leaves that have targets and then a sub-keyword
        // branch gives pages = 3. Its three topics become entries, and merging goes on from child
        // 3.
        while (pages < node.getChildCount() && _isPage(node.getChild(pages)))
          pages++;
        // A single leading leaf is treated as a sub-keyword, not as a page.
        if (pages < 2)
          pages = 0;
        for (int p = 0; p < pages; p++)
          keyword.entries.add(new TopicBaseBean(node.getChild(p).getTopic()));
      }
      _merge(keyword, node, pages);
    }
  }

  private static boolean _isPage(TopicTreeNode node)
  {
    return !node.isBranch() && node.getTopic() != null && node.getTopic().hasTarget();
  }

  private void _flatten(_Keyword keyword, String parentText, int level,
                        List<KeywordIndexItem> items)
  {
    for (_Keyword child : keyword.children.values())
    {
      // Example: "printing" with separator "," and child "page setup" gives "printing, page
      // setup".
      String text = (parentText == null) ? child.label
        : parentText + _separator + " " + child.label;
      // The item wraps child.entries unmodifiably; both share one list.
      items.add(new KeywordIndexItem(child.label, text, level, child.entries, _normalize(text)));
      _flatten(child, text, level + 1, items);
    }
  }

  // Lower case, single spaces, and no space before or after the word separator.
  private String _normalize(String text)
  {
    if (text == null)
      return "";
    String s = text.toLowerCase(_locale).replaceAll("\\s+", " ").trim();
    if (_separator.length() > 0)
    {
      String sep = _separator.toLowerCase(_locale);
      // Spaces are already collapsed to one, so " ?" removes every space beside the separator:
      // "printing , page setup" becomes "printing,page setup". quoteReplacement keeps "$" or "\"
      // in the separator literal.
      s = s.replaceAll(" ?" + Pattern.quote(sep) + " ?", Matcher.quoteReplacement(sep));
    }
    return s;
  }

  // A keyword of the merged tree: its first spelling, its topics and its sub-keywords.
  private static class _Keyword
  {
    _Keyword(String label)
    {
      this.label = label;
    }

    final String label;
    final List<TopicBaseBean> entries = new ArrayList<TopicBaseBean>();
    /**
     * Keyed by CollationKey, so sub-keywords iterate in the help locale's order and case variants
     * share one entry.
     */
    final TreeMap<CollationKey, _Keyword> children = new TreeMap<CollationKey, _Keyword>();
  }

  private static final String _INDENT = "    ";

  private final Locale _locale;
  private final Collator _collator;
  private final String _separator;
  private final List<View> _views = new ArrayList<View>();
  private final List<ListDataListener> _listeners = new ArrayList<ListDataListener>();
  private List<KeywordIndexItem> _items;
}
