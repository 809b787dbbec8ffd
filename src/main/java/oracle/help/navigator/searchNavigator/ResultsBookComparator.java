package oracle.help.navigator.searchNavigator;

import java.text.Collator;

import oracle.bali.share.sort.Comparator;
import oracle.help.common.View;
import oracle.help.common.navigator.searchNavigator.SearchModel;
import oracle.help.common.util.java.StaticLocaleContext;

class ResultsBookComparator
  implements Comparator
{
  ResultsBookComparator()
  {
    _collator = Collator.getInstance(StaticLocaleContext.getLocale());
    // Secondary strength: case is ignored, but accents still order titles.
    _collator.setStrength(Collator.SECONDARY);
  }

  /**
   * Orders the Views of the source column by the source text the results table shows (the
   * book's title, else the view's title), alphabetically for the help locale and ignoring case.
   * Results of the same view compare as 0, so a sort keeps their order. Casts fail with
   * ClassCastException on anything other than a View.
   */
  public int compare(Object o1, Object o2)
  {
    View v1 = (View)o1;
    View v2 = (View)o2;
    // The same View compares as 0 without looking up its text.
    if (v1 == v2)
      return 0;
    return _collator.compare(_source(v1), _source(v2));
  }

  private static String _source(View view)
  {
    // SearchModel makes the text shown in the source column from the raw cell.
    Object shown = SearchModel.getData(view, _SOURCE_COLUMN, -1, null);
    // A null from SearchModel sorts as "", ahead of every title.
    return (shown != null) ? shown.toString() : "";
  }

  private static final int _SOURCE_COLUMN = 2;
  private final Collator _collator;
}
