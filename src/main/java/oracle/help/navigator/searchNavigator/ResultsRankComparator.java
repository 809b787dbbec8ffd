/*
 * Orders two QueryResult objects by result score so that lower scores sort first, returning 1, -1
 * or 0, with equal scores giving 0.
 */
package oracle.help.navigator.searchNavigator;

import oracle.bali.share.sort.Comparator;
import oracle.help.common.search.QueryResult;

class ResultsRankComparator
  implements Comparator
{
  public int compare(Object o1, Object o2)
  {
    QueryResult r1 = (QueryResult)o1;
    QueryResult r2 = (QueryResult)o2;

    int q1Rank = r1.getResultScore();
    int q2Rank = r2.getResultScore();

    if(q1Rank > q2Rank)
      return 1;
    else if(q2Rank > q1Rank)
      return -1;
    else
      return 0;
  }
}
