package oracle.help.common.search;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import oracle.help.common.Topic;

/**
 * A search for one word, and the base of the boolean combinations built by BooleanExpression.
 * Expressions are evaluated against the full-text index of a search view: a Map from each word,
 * as written in the topics, to the Collection of QueryResults of the topics holding it (one per
 * topic, scored by the number of occurrences).
 */
public class SearchExpression
{
  /**
   * @param word the word searched for; a trailing '*' matches every word starting with the rest
   * @param caseSensitive whether the case of the word must match
   */
  public SearchExpression(String word, boolean caseSensitive)
  {
    _word = word;
    _caseSensitive = caseSensitive;
  }

  public String getWord()
  {
    return _word;
  }

  public boolean isCaseSensitive()
  {
    return _caseSensitive;
  }

  /**
   * Returns the score of each topic of the index that matches this expression.
   */
  public Map<Topic, Integer> evaluate(Map index)
  {
    Map<Topic, Integer> scores = new HashMap<Topic, Integer>();
    // A null or empty word, or a null index, matches no topic.
    if (_word == null || _word.length() == 0 || index == null)
      return scores;

    // A lone '*' is not treated as a prefix; it is looked up as the word "*".
    boolean prefix = _word.endsWith("*") && _word.length() > 1;
    String word = prefix ? _word.substring(0, _word.length() - 1) : _word;

    // Only an exact, case-sensitive word can use a direct lookup. Every other form scans all the
    // keys.
    if (_caseSensitive && !prefix)
    {
      _addAll(scores, index.get(word));
      return scores;
    }

    Iterator entries = index.entrySet().iterator();
    while (entries.hasNext())
    {
      Map.Entry entry = (Map.Entry) entries.next();
      if (!(entry.getKey() instanceof String))
        continue;
      String key = (String) entry.getKey();
      boolean match;
      if (prefix)
        match = _caseSensitive ? key.startsWith(word)
                               : key.regionMatches(true, 0, word, 0, word.length());
      else
        match = key.equalsIgnoreCase(word);
      if (match)
        _addAll(scores, entry.getValue());
    }
    return scores;
  }

  /**
   * Returns every topic of the index, each scored 1.
   */
  protected static Map<Topic, Integer> allTopics(Map index)
  {
    // This is the left side of a NOT that has no left operand.
    Map<Topic, Integer> all = new HashMap<Topic, Integer>();
    if (index != null)
    {
      for (Object postings : index.values())
      {
        if (postings instanceof Collection)
        {
          for (Object o : (Collection) postings)
          {
            if (o instanceof QueryResult)
              all.put(((QueryResult) o).getTopic(), 1);
          }
        }
      }
    }
    return all;
  }

  public String toString()
  {
    return _word;
  }

  private static void _addAll(Map<Topic, Integer> scores, Object postings)
  {
    if (!(postings instanceof Collection))
      return;
    for (Object o : (Collection) postings)
    {
      if (o instanceof QueryResult)
      {
        QueryResult r = (QueryResult) o;
        Integer old = scores.get(r.getTopic());
        // Postings of the same topic add up: scores 2 and 3 give 5.
        scores.put(r.getTopic(), ((old != null) ? old : 0) + r.getResultScore());
      }
    }
  }

  private final String _word;
  private final boolean _caseSensitive;
}
