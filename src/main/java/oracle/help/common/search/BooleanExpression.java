package oracle.help.common.search;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.help.common.Topic;
import oracle.help.common.util.java.StaticLocaleContext;

/**
 * Combines search expressions with AND, OR and NOT, and builds such trees from query text.
 */
public class BooleanExpression extends SearchExpression
{
  public static final int AND = 0;
  public static final int OR = 1;
  /** "left NOT right" keeps the topics of left without right; with a null left, every topic. */
  public static final int NOT = 2;

  public BooleanExpression(int operator, SearchExpression left, SearchExpression right)
  {
    super(null, false);
    _operator = operator;
    _left = left;
    _right = right;
  }

  public int getOperator()
  {
    return _operator;
  }

  public SearchExpression getLeft()
  {
    return _left;
  }

  public SearchExpression getRight()
  {
    return _right;
  }

  /**
   * AND keeps the topics both sides find and OR those either finds, adding the scores; NOT keeps
   * the left side's topics that the right side does not find.
   */
  public Map<Topic, Integer> evaluate(Map index)
  {
    Map<Topic, Integer> right = _right.evaluate(index);
    // A null left comes from a leading NOT. The right side is then taken away from every topic of
    // the index, each scored 1.
    Map<Topic, Integer> left = (_left != null) ? _left.evaluate(index) : allTopics(index);
    Map<Topic, Integer> result = new HashMap<Topic, Integer>();

    switch (_operator)
    {
      case AND:
        for (Map.Entry<Topic, Integer> e : left.entrySet())
        {
          Integer other = right.get(e.getKey());
          if (other != null)
            result.put(e.getKey(), e.getValue() + other);
        }
        break;
      case OR:
        result.putAll(left);
        for (Map.Entry<Topic, Integer> e : right.entrySet())
        {
          Integer other = result.get(e.getKey());
          // A topic found by both sides gets the sum of its scores; a topic found by one side
          // keeps its own score.
          result.put(e.getKey(), e.getValue() + ((other != null) ? other : 0));
        }
        break;
      // This branch handles NOT and any other operator value. It keeps the left topics absent from
      // the right, with their left scores.
      default:
        for (Map.Entry<Topic, Integer> e : left.entrySet())
        {
          if (!right.containsKey(e.getKey()))
            result.put(e.getKey(), e.getValue());
        }
        break;
    }
    return result;
  }

  /**
   * Parses a boolean query. Operators are AND (also "&amp;", "+"), OR ("|") and NOT ("!", "-"),
   * written in any case; words side by side are joined by AND; NOT binds tightest, then AND, then
   * OR; parentheses group, and a quoted phrase needs all its words. For example "seismogram AND
   * (filter OR pick) NOT noise". Returns null when the query holds no word.
   */
  public static SearchExpression buildExpressionTree(String query, boolean caseSensitive)
  {
    if (query == null)
      return null;
    QueryParser parser = new QueryParser(_tokenize(query), caseSensitive);
    SearchExpression tree = null;
    // A part can stop early, for example at an unmatched ')'. Parsing then resumes after it, and
    // all the parts found are joined by AND.
    while (parser._position < parser._tokens.size())
    {
      SearchExpression part = parser._parseOr();
      if (part != null)
        tree = (tree != null) ? new BooleanExpression(AND, tree, part) : part;
      else
        parser._position++; // a stray ')' or operator without operand
    }
    return tree;
  }

  /**
   * Recursive descent over the tokens of one query.
   */
  private static class QueryParser
  {
    QueryParser(List<String> tokens, boolean caseSensitive)
    {
      _tokens = tokens;
      _caseSensitive = caseSensitive;
    }

    private SearchExpression _parseOr()
    {
      SearchExpression left = _parseAnd();
      while (_peekIs("OR"))
      {
        _position++;
        SearchExpression right = _parseAnd();
        // An OR with no operand after it adds nothing, so "a OR" gives just a.
        if (right != null)
          left = (left != null) ? new BooleanExpression(OR, left, right) : right;
      }
      return left;
    }

    private SearchExpression _parseAnd()
    {
      SearchExpression left = _parseUnary();
      // The loop stops at OR and ')' and leaves them to the callers. Any other token continues the
      // AND chain, whether or not AND is written.
      while (_position < _tokens.size() && !_peekIs("OR") && !_peekIs(")"))
      {
        int operator = AND;
        if (_peekIs("AND"))
          _position++;
        else if (_peekIs("NOT"))
        {
          _position++;
          operator = NOT;
        }
        SearchExpression right = _parseUnary();
        // An operator with no operand after it, as in "a AND", adds nothing. Every path through
        // the loop consumes a token or ends it.
        if (right == null)
          continue;
        if (left == null)
          left = (operator == NOT) ? new BooleanExpression(NOT, null, right) : right;
        else
          left = new BooleanExpression(operator, left, right);
      }
      return left;
    }

    private SearchExpression _parseUnary()
    {
      if (_position >= _tokens.size())
        return null;
      if (_peekIs("NOT"))
      {
        _position++;
        SearchExpression operand = _parseUnary();
        // A leading NOT, as in "NOT noise", subtracts from every topic. A NOT with no operand
        // yields nothing.
        return (operand != null) ? new BooleanExpression(NOT, null, operand) : null;
      }
      if (_peekIs("("))
      {
        _position++;
        SearchExpression inner = _parseOr();
        // A missing ')' is accepted; the group then runs to the end of the query.
        if (_peekIs(")"))
          _position++;
        return inner;
      }
      // This returns without consuming the token, so the caller sees it and decides what it ends.
      if (_peekIs(")") || _peekIs("AND") || _peekIs("OR"))
        return null;
      return _term(_tokens.get(_position++));
    }

    /**
     * Makes the expression for a word or phrase: the AND of the words it breaks into.
     */
    private SearchExpression _term(String text)
    {
      // Phrase tokens carry their opening quote, which is dropped before the words are broken out.
      if (text.startsWith("\""))
        text = text.substring(1);
      List words = new ArrayList();
      QueryStringBreaker.breakQueryString(text, StaticLocaleContext.getLocale(), words,
                                          _caseSensitive);
      SearchExpression term = null;
      for (Object word : words)
      {
        SearchExpression one = new SearchExpression((String) word, _caseSensitive);
        term = (term != null) ? new BooleanExpression(AND, term, one) : one;
      }
      // The result is null when the text holds no letter or digit, for example a lone ".".
      return term;
    }

    private boolean _peekIs(String operator)
    {
      // The comparison is exact because _tokenize has already turned every spelling of an operator
      // into these forms. Phrases keep their leading quote, so they never equal an operator.
      return _position < _tokens.size() && _tokens.get(_position).equals(operator);
    }

    private final List<String> _tokens;
    private final boolean _caseSensitive;
    private int _position;
  }

  /**
   * Splits the query into operators (given as "AND", "OR", "NOT", "(" and ")"), words, and
   * phrases (given with their opening quote).
   */
  private static List<String> _tokenize(String query)
  {
    List<String> tokens = new ArrayList<String>();
    int length = query.length();
    int i = 0;
    while (i < length)
    {
      char c = query.charAt(i);
      if (Character.isWhitespace(c))
      {
        i++;
      }
      else if (c == '(' || c == ')')
      {
        tokens.add(String.valueOf(c));
        i++;
      }
      else if (c == '"')
      {
        // An unclosed quote runs to the end of the query.
        int end = query.indexOf('"', i + 1);
        if (end < 0)
          end = length;
        tokens.add("\"" + query.substring(i + 1, end));
        // This skips the closing quote. Without one, end + 1 passes the length and ends the loop.
        i = end + 1;
      }
      else if (c == '&' || c == '+')
      {
        // A run of the same symbol, such as "&&" or "++", makes a single AND.
        while (i < length && (query.charAt(i) == c))
          i++;
        tokens.add("AND");
      }
      else if (c == '|')
      {
        while (i < length && query.charAt(i) == '|')
          i++;
        tokens.add("OR");
      }
      else if (c == '!' || c == '-')
      {
        // Each '!' or '-' is its own NOT, so "--a" reads as NOT NOT a.
        tokens.add("NOT");
        i++;
      }
      else
      {
        int start = i;
        // '-', '!' and '+' do not end a word, so "e-mail" stays one token; they act as operators
        // only where a token starts.
        while (i < length && !Character.isWhitespace(query.charAt(i))
               && "()\"&|".indexOf(query.charAt(i)) < 0)
          i++;
        String word = query.substring(start, i);
        // Operator words are recognized in any case.
        if (word.equalsIgnoreCase("and"))
          tokens.add("AND");
        else if (word.equalsIgnoreCase("or"))
          tokens.add("OR");
        else if (word.equalsIgnoreCase("not"))
          tokens.add("NOT");
        else
          tokens.add(word);
      }
    }
    return tokens;
  }

  private final int _operator;
  private final SearchExpression _left;
  private final SearchExpression _right;
}
