/*
 * Holds search results in a sortable table with three columns: columns 0 and 1 both store the
 * QueryResult itself, and column 2 stores the View the results came from. addResults appends
 * results in batches of ten and tracks the highest result score seen, which getRank uses to choose
 * one of three images. getData passes each raw cell to SearchModel.getData for display, while
 * getRealData returns the stored object. Clicking a header item sorts by that column, and repeated
 * clicks on the same column flip the sort direction. resetModel clears every row and the score
 * maximum before a new result set is added.
 */
package oracle.help.navigator.searchNavigator;

import java.awt.Image;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.List;

import oracle.bali.ewt.header.Header;
import oracle.bali.ewt.header.HeaderItemInputHandler;
import oracle.bali.ewt.model.SortableTwoDModel;
import oracle.help.common.View;
import oracle.help.common.navigator.searchNavigator.SearchModel;
import oracle.help.common.navigator.searchNavigator.SearchModelData;
import oracle.help.common.search.QueryResult;
import oracle.help.java.util.ImageLoader;

public class OHJSearchModelData
  extends SortableTwoDModel
  implements HeaderItemInputHandler, SearchModelData
{
  public OHJSearchModelData()
  {
    super(3, 0);

    // Column 0 orders rows by result score, lower scores first.
    setColumnComparator(0, new ResultsRankComparator());
    setColumnComparator(1, new ResultsTitleComparator());
    setColumnComparator(2, new ResultsBookComparator());

    _fullImage  = ImageLoader.loadImage(getClass(), "images/full.gif");
    _halfImage  = ImageLoader.loadImage(getClass(), "images/half.gif");
    _emptyImage = ImageLoader.loadImage(getClass(), "images/empty.gif");
  }

  public Object getData(int column, int row)
  {
    return SearchModel.getData(super.getData(column, row), column, row, this);
  }

  public Object getRealData(int column, int row)
  {
    return super.getData(column, row);
  }

  public void resetModel()
  {
    int numRows = getRowCount();
    if(numRows > 0)
      removeRows(0, numRows);

    // Resetting to 1 rather than 0 keeps getRank from dividing by zero.
    _maxHitNumber = 1;
  }

  public Object getRank(QueryResult r)
  {
    // For example, with a maximum of 50, a score of 45 gives 90 and the full image, while a score
    // of 20 gives exactly 40, which fails the > 40 test and yields the empty image.
    int percentile = (int)(100f * ((float)r.getResultScore() / (float)_maxHitNumber));
    if(percentile > 80)
      return _fullImage;
    else if(percentile > 40)
      return _halfImage;
    else
      return _emptyImage;
  }

  public void addResults(List results, View v)
  {
    Iterator iter = results.iterator();
    int bufferIndex = 0;
    while(iter.hasNext())
    {
      QueryResult r = (QueryResult)iter.next();
      _buffer[bufferIndex++] = r;

      // Each full batch of ten is added with a single addRows call and then filled in, and the
      // buffer index restarts at zero.
      if(bufferIndex == _INCREMENT)
      {
        int startRow = getRowCount();
        addRows(getRowCount(), bufferIndex);

        for(int i = 0; i < bufferIndex; i++)
        {
          r = (QueryResult)_buffer[i];
          if(r.getResultScore() > _maxHitNumber)
            _maxHitNumber = r.getResultScore();
          setData(0, startRow + i, r);
          setData(1, startRow + i, r);  // TITLE
          setData(2, startRow + i, v);
        }
        bufferIndex = 0;
      }
    }

    // do last few
    if(bufferIndex != 0)
    {
      int startRow = getRowCount();
      addRows(getRowCount(), bufferIndex);

      // The leftover results number fewer than ten, and there are none when the list size is a
      // multiple of ten.
      for(int i = 0; i < bufferIndex; i++)
      {
        QueryResult r = (QueryResult)_buffer[i];
        if(r.getResultScore() > _maxHitNumber)
          _maxHitNumber = r.getResultScore();
        setData(0, startRow + i, r);
        setData(1, startRow + i, r);  // TITLE
        setData(2, startRow + i, v);
      }
    }
  }

  // HeaderItemInputHandler methods
  public void mouseClicked(MouseEvent e, Header header, int itemIndex)
  {
    // sort receives true on the first click of a column and alternates on each further click of
    // that same column.
    if(itemIndex == _lastColumnClicked)  // retoggle column
      _invertSort = !_invertSort;
    else
      _invertSort = false;
    _lastColumnClicked = itemIndex;

    sort(itemIndex, !_invertSort);
  }

  public void mousePressed(MouseEvent e, Header header, int itemIndex)  {}
  public void mouseDragged(MouseEvent e, Header header, int headerItem) {}
  public void mouseExited(MouseEvent e, Header header, int headerItem)  {}
  public void mouseMoved(MouseEvent e, Header header, int itemIndex)    {}
  public void mouseReleased(MouseEvent e, Header header, int itemIndex) {}
  public void mouseEntered(MouseEvent e, Header header, int itemIndex)  {}

  // overridden to swallow exceptions thrown while notifying listeners
  protected void fireModelEvent(int event, int start, int stop)
  {
    try
    {
      super.fireModelEvent(event, start, stop);
    }
    catch (Exception e) {}
  }

  protected void fireModelEvent(int event, int c1, int c2, int r1, int r2)
  {
    try
    {
      super.fireModelEvent(event, c1, c2, r1, r2);
    }
    catch (Exception e) {}
  }

  /**
   * Sets both the buffer length and the number of rows added per batch.
   */
  private final int      _INCREMENT     = 10;
  private Object[]       _buffer        = new Object[_INCREMENT];
  private int            _lastColumnClicked = -1;
  private boolean        _invertSort    = false;
  private static Image   _fullImage;
  private static Image   _halfImage;
  private static Image   _emptyImage;
  private int            _maxHitNumber  = 1;
}
