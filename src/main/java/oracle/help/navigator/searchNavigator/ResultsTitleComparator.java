package oracle.help.navigator.searchNavigator;

import java.text.Collator;

import oracle.bali.share.sort.Comparator;
import oracle.help.common.navigator.searchNavigator.SearchModel;
import oracle.help.common.search.QueryResult;
import oracle.help.common.util.java.StaticLocaleContext;

class ResultsTitleComparator
  implements Comparator
{
  ResultsTitleComparator()
  {
    _collator = Collator.getInstance(StaticLocaleContext.getLocale());
    // Secondary strength: case is ignored, but accents still order titles.
    _collator.setStrength(Collator.SECONDARY);
  }

  /**
   * Orders QueryResults by the topic title the results table shows for them (untitled topics by
   * the "Untitled Document" text), alphabetically for the help locale and ignoring case. Casts
   * fail with ClassCastException on anything other than a QueryResult.
   */
  public int compare(Object o1, Object o2)
  {
    // The titles are looked up again on every comparison.
    return _collator.compare(_title((QueryResult)o1), _title((QueryResult)o2));
  }

  private static String _title(QueryResult r)
  {
    // SearchModel makes the text shown in the title column from the raw cell.
    Object shown = SearchModel.getData(r, _TITLE_COLUMN, -1, null);
    // A null from SearchModel sorts as "", ahead of every titled result.
    return (shown != null) ? shown.toString() : "";
  }

  private static final int _TITLE_COLUMN = 1;
  private final Collator _collator;
}
