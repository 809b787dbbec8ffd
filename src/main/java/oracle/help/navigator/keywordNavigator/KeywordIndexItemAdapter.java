package oracle.help.navigator.keywordNavigator;

import java.awt.event.MouseEvent;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import oracle.bali.ewt.header.Header;
import oracle.bali.ewt.header.HeaderItemInputHandler;
import oracle.bali.ewt.model.TwoDModel;
import oracle.bali.ewt.model.TwoDModelEvent;
import oracle.bali.ewt.model.TwoDModelListener;
import oracle.help.common.navigator.keywordNavigator.TopicBaseBean;
import oracle.help.common.util.java.StaticLocaleContext;
import oracle.help.navigator.keywordNavigator.KeywordModelAdapter.KeywordIndexItem;

/**
 * Table model of the keyword navigator's entry table: one row per topic of the current keyword,
 * with the topic title in column 0 and its source (book title) in column 1. A click on a column
 * header sorts the rows by that column; clicking the same column again flips the direction.
 */
public class KeywordIndexItemAdapter implements TwoDModel, HeaderItemInputHandler
{
  public KeywordIndexItemAdapter()
  {
    // Secondary strength: "a" and "A" sort as equal, but "a" and "á" do not.
    _collator = Collator.getInstance(StaticLocaleContext.getLocale());
    _collator.setStrength(Collator.SECONDARY);
  }

  public int getColumnCount()
  {
    return 2;
  }

  public int getRowCount()
  {
    return _entries.size();
  }

  public Object getData(int column, int row)
  {
    TopicBaseBean bean = _entries.get(row);
    return (column == _TITLE_COLUMN) ? bean.getTitle() : bean.getSource();
  }

  public void addModelListener(TwoDModelListener listener)
  {
    if (listener != null)
      _listeners.add(listener);
  }

  /**
   * Shows the topics of an item; null empties the table. Listeners hear the old rows removed,
   * then the new ones inserted.
   */
  public void setCurrentKeywordIndexItem(KeywordIndexItem item)
  {
    if (item == _item)
      return;
    int oldCount = _entries.size();
    _item = item;
    // A new list rather than clear(): lists returned earlier by getEntries keep showing the old
    // rows.
    _entries = new ArrayList<TopicBaseBean>();
    // The rows are already gone when this fires, so a listener asking getRowCount sees 0.
    if (oldCount > 0)
      _fire(TwoDModelEvent.ROWS_REMOVED, 0, oldCount);

    // Copied, because the item's list is unmodifiable and sorting reorders _entries in place.
    if (item != null)
      _entries.addAll(item.getEntries());
    // A new keyword starts in index order; the next header click sorts ascending.
    _lastColumnClicked = -1;
    if (!_entries.isEmpty())
      _fire(TwoDModelEvent.ROWS_INSERTED, 0, _entries.size());
  }

  /**
   * Returns the current item; when there is none, an empty item with no topics and "" as text.
   */
  public KeywordIndexItem getKeywordIndexItem()
  {
    return (_item != null) ? _item : _NO_ITEM;
  }

  /**
   * Returns the TopicBaseBeans of the rows, in the order shown.
   */
  public List getEntries()
  {
    return Collections.unmodifiableList(_entries);
  }

  // HeaderItemInputHandler methods
  public void mouseClicked(MouseEvent e, Header header, int itemIndex)
  {
    // Clicks on any other header item leave the order unchanged.
    if (itemIndex != _TITLE_COLUMN && itemIndex != _SOURCE_COLUMN)
      return;
    if (itemIndex == _lastColumnClicked)
      _ascending = !_ascending;
    else
      _ascending = true;
    _lastColumnClicked = itemIndex;

    final int column = itemIndex;
    Comparator<TopicBaseBean> order = new Comparator<TopicBaseBean>()
      {
        public int compare(TopicBaseBean b1, TopicBaseBean b2)
        {
          // Null titles or sources sort as "", so they come first when ascending and last when
          // descending.
          int result = _collator.compare(_text(b1, column), _text(b2, column));
          return _ascending ? result : -result;
        }
      };
    // The sort is stable: rows with equal text keep their order.
    Collections.sort(_entries, order);
    // The row count is unchanged, so every cell is reported changed rather than rows removed and
    // inserted.
    if (!_entries.isEmpty())
      _fire(TwoDModelEvent.CELLS_CHANGED, 0, _entries.size());
  }

  // The other header events need no handling: only clicks sort.
  public void mousePressed(MouseEvent e, Header header, int itemIndex)  {}
  public void mouseReleased(MouseEvent e, Header header, int itemIndex) {}
  public void mouseEntered(MouseEvent e, Header header, int itemIndex)  {}
  public void mouseExited(MouseEvent e, Header header, int itemIndex)   {}
  public void mouseMoved(MouseEvent e, Header header, int itemIndex)    {}
  public void mouseDragged(MouseEvent e, Header header, int itemIndex)  {}

  private static String _text(TopicBaseBean bean, int column)
  {
    String text = (column == _TITLE_COLUMN) ? bean.getTitle() : bean.getSource();
    return (text != null) ? text : "";
  }

  private void _fire(int id, int start, int count)
  {
    TwoDModelEvent e = new TwoDModelEvent(this, id, start, count);
    // A snapshot, so a listener that adds listeners during delivery cannot disturb the loop.
    TwoDModelListener[] listeners =
      _listeners.toArray(new TwoDModelListener[_listeners.size()]);
    for (int i = 0; i < listeners.length; i++)
    {
      if (id == TwoDModelEvent.ROWS_REMOVED)
        listeners[i].rowsRemoved(e);
      else if (id == TwoDModelEvent.ROWS_INSERTED)
        listeners[i].rowsInserted(e);
      else
        listeners[i].cellsChanged(e);
    }
  }

  private static final int _TITLE_COLUMN = 0;
  private static final int _SOURCE_COLUMN = 1;

  /**
   * Shared by all adapters; its topic list is unmodifiable.
   */
  private static final KeywordIndexItem _NO_ITEM =
    new KeywordIndexItem("", "", 0, new ArrayList<TopicBaseBean>(), "");

  private final Collator _collator;
  private final List<TwoDModelListener> _listeners = new ArrayList<TwoDModelListener>();
  private KeywordIndexItem _item;
  private List<TopicBaseBean> _entries = new ArrayList<TopicBaseBean>();
  private int _lastColumnClicked = -1;
  private boolean _ascending = true;
}
