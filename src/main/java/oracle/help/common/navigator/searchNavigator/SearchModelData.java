package oracle.help.common.navigator.searchNavigator;

import java.util.List;

import oracle.help.common.View;
import oracle.help.common.search.QueryResult;

/**
 * The table of search results that a SearchModel fills: each row holds a QueryResult in its rank
 * and title columns and the View it came from in its source column.
 */
public interface SearchModelData
{
  /**
   * Removes every row.
   */
  public void resetModel();

  /**
   * Appends a row for each QueryResult of the list, all found in the given view.
   */
  public void addResults(List results, View view);

  /**
   * Returns what the rank column shows for a result, such as an image for its relative score.
   */
  public Object getRank(QueryResult result);

  /**
   * Returns the QueryResult or View stored in a cell, as opposed to what is displayed for it.
   */
  public Object getRealData(int column, int row);
}
