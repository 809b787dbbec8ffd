package oracle.help.common.search;

import oracle.help.common.Topic;

/**
 * One topic found by a search, with its score (the number of matching word occurrences).
 */
public class QueryResult
{
  public QueryResult(Topic topic, int resultScore)
  {
    _topic = topic;
    _resultScore = resultScore;
  }

  public Topic getTopic()
  {
    return _topic;
  }

  public int getResultScore()
  {
    return _resultScore;
  }

  public String toString()
  {
    return _topic + " (" + _resultScore + ")";
  }

  private final Topic _topic;
  private final int _resultScore;
}
