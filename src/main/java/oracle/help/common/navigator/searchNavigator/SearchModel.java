package oracle.help.common.navigator.searchNavigator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.help.common.Topic;
import oracle.help.common.View;
import oracle.help.common.search.BooleanExpression;
import oracle.help.common.search.QueryResult;
import oracle.help.common.search.SearchExpression;
import oracle.help.common.util.java.StaticLocaleContext;

/**
 * Runs full-text searches over the search views of a navigator and puts the results in a
 * SearchModelData. The data object of each view (View.getViewData) is its word index: a Map from
 * each word to the QueryResults of the topics holding it, as SearchExpression describes.
 */
public class SearchModel
{
  public SearchModel(SearchModelData data, View[] views)
  {
    _data = data;
    if (views != null)
    {
      for (int i = 0; i < views.length; i++)
        addView(views[i]);
    }
  }

  public SearchModelData getSearchModelData()
  {
    return _data;
  }

  public synchronized void addView(View view)
  {
    if (view != null && !_views.contains(view))
      _views.add(view);
  }

  /**
   * Removes the view and the result rows that came from it.
   */
  public void removeView(View view)
  {
    List<QueryResult> removed;
    synchronized (this)
    {
      _views.remove(view);
      removed = _lastResults.remove(view);
    }
    // Only a view that had result rows needs the table rebuilt.
    if (removed != null)
    {
      // The table can only be reset and appended to. The remaining views' rows are therefore added
      // again, in the order their views were first searched.
      _data.resetModel();
      // This iterates a copy, so the table is filled without holding the lock.
      for (Map.Entry<View, List<QueryResult>> entry : _resultsSnapshot().entrySet())
        _data.addResults(entry.getValue(), entry.getKey());
    }
  }

  /**
   * Searches for the words: all of them when allWords is true, otherwise any of them.
   */
  public void startSearch(String[] words, boolean allWords, boolean caseSensitive)
  {
    SearchExpression expression = null;
    if (words != null)
    {
      for (int i = 0; i < words.length; i++)
      {
        // Null and empty words are skipped. If none remain, the results are cleared and nothing is
        // searched.
        if (words[i] == null || words[i].length() == 0)
          continue;
        SearchExpression term = new SearchExpression(words[i], caseSensitive);
        // This builds a left-leaning tree. For a, b, c with allWords it gives ((a AND b) AND c).
        expression = (expression == null) ? term
          : new BooleanExpression(allWords ? BooleanExpression.AND : BooleanExpression.OR,
                                  expression, term);
      }
    }
    if (expression != null)
      startSearch(expression);
    else
      _clear();
  }

  /**
   * Replaces the results with those of the expression, searching the views in turn. Results of
   * each view are added best score first. stopSearch ends the search after the current view.
   */
  public void startSearch(SearchExpression expression)
  {
    // The flag is reset first, so a stop meant for an earlier search does not end this one.
    _stopped = false;
    _clear();
    if (expression == null)
      return;

    List<View> views;
    synchronized (this)
    {
      // The search runs over a copy, so views can be added or removed while it runs.
      views = new ArrayList<View>(_views);
    }

    for (View view : views)
    {
      if (_stopped)
        break;
      Object index = view.getViewData();
      // A view whose data is not a word index has nothing to search.
      if (!(index instanceof Map))
        continue;

      Map<Topic, Integer> scores = expression.evaluate((Map) index);
      if (scores.isEmpty())
        continue;

      List<QueryResult> results = new ArrayList<QueryResult>(scores.size());
      for (Map.Entry<Topic, Integer> entry : scores.entrySet())
        results.add(new QueryResult(entry.getKey(), entry.getValue()));
      Collections.sort(results, _BEST_FIRST);

      synchronized (this)
      {
        // A view removed while it was being searched contributes no rows.
        if (!_views.contains(view))
          continue;
        _lastResults.put(view, results);
      }
      // Rows are appended outside the lock, one view at a time, so the table grows as the search
      // goes on.
      _data.addResults(results, view);
    }
  }

  /**
   * Asks a running search to stop after the view it is searching.
   */
  public void stopSearch()
  {
    _stopped = true;
  }

  /**
   * Returns the topic of a result row, or null when the row holds none.
   */
  public Topic getTopicForRow(int row)
  {
    // The title column holds the QueryResult itself; what it displays comes from getData.
    Object cell = _data.getRealData(_TITLE_COLUMN, row);
    return (cell instanceof QueryResult) ? ((QueryResult) cell).getTopic() : null;
  }

  /**
   * Gives what a result cell displays: the rank image from the model for column 0, the topic
   * title for a result in another column, and the book (or view) title for a view.
   */
  public static Object getData(Object data, int column, int row, SearchModelData model)
  {
    if (data instanceof QueryResult)
    {
      QueryResult result = (QueryResult) data;
      if (column == _RANK_COLUMN)
        return model.getRank(result);
      Topic topic = result.getTopic();
      String title = (topic != null) ? topic.getLabel() : null;
      // A missing or empty label shows the localized untitled text.
      return (title != null && title.length() > 0) ? title : _untitled();
    }
    if (data instanceof View)
    {
      View view = (View) data;
      String source = (view.getBook() != null) ? view.getBook().getBookTitle() : null;
      // A view whose book has no title is labeled with its own title.
      return (source != null) ? source : view.getTitle();
    }
    return data;
  }

  private static String _untitled()
  {
    try
    {
      return ResourceBundle.getBundle("oracle.help.resource.Generic",
                                      StaticLocaleContext.getLocale())
        .getString("navigator.searchNavigator.untitledDocument");
    }
    catch (MissingResourceException e)
    {
      return "";
    }
  }

  private void _clear()
  {
    synchronized (this)
    {
      _lastResults.clear();
    }
    _data.resetModel();
  }

  private synchronized Map<View, List<QueryResult>> _resultsSnapshot()
  {
    return new LinkedHashMap<View, List<QueryResult>>(_lastResults);
  }

  private static final Comparator<QueryResult> _BEST_FIRST = new Comparator<QueryResult>()
  {
    public int compare(QueryResult a, QueryResult b)
    {
      // A higher score sorts first. For scores 7 and 3 this gives 3 - 7 = -4, so 7 comes ahead.
      int byScore = b.getResultScore() - a.getResultScore();
      if (byScore != 0)
        return byScore;
      // Ties are ordered by the topics' text, so the order does not depend on how the index
      // iterates.
      return String.valueOf(a.getTopic()).compareToIgnoreCase(String.valueOf(b.getTopic()));
    }
  };

  private static final int _RANK_COLUMN = 0;
  private static final int _TITLE_COLUMN = 1;

  private final SearchModelData _data;
  private final List<View> _views = new ArrayList<View>();
  private final Map<View, List<QueryResult>> _lastResults =
    new LinkedHashMap<View, List<QueryResult>>();
  /**
   * The flag is volatile so that a stopSearch call from another thread is seen by the searching
   * thread.
   */
  private volatile boolean _stopped = false;
}
