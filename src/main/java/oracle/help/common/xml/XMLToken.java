package oracle.help.common.xml;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One piece of markup read by XMLTokenizer: a start tag, an end tag, text, or a special tag
 * (processing instruction, declaration or comment).
 */
public class XMLToken
{
  /** A start tag, such as &lt;view&gt; or the empty tag &lt;mapref/&gt;; the value is the tag name. */
  public static final int START_TAG = 1;
  /** An end tag such as &lt;/view&gt;; the value is the tag name. */
  public static final int END_TAG = 2;
  /** Character data with entities decoded; CDATA sections are given as text too. */
  public static final int TEXT = 3;
  /**
   * A processing instruction, declaration or comment. The value is everything between '&lt;' and
   * '&gt;', for example "?xml version='1.0'?" or "!-- note --".
   */
  public static final int SPECIAL = 4;

  public XMLToken(int type, String value)
  {
    _type = type;
    _value = value;
  }

  public int getType()
  {
    return _type;
  }

  public String getTokenValue()
  {
    return _value;
  }

  /**
   * Returns the value of a start tag's attribute, matching the name without regard to case, or
   * null when the tag has no such attribute.
   */
  public String getTokenProperty(String name)
  {
    if (_properties == null || name == null)
      return null;
    // Exact lookup first. The scan below matches names that differ only in case and returns the
    // first such attribute in document order.
    String value = _properties.get(name);
    if (value == null)
    {
      for (Map.Entry<String, String> entry : _properties.entrySet())
      {
        if (entry.getKey().equalsIgnoreCase(name))
          return entry.getValue();
      }
    }
    return value;
  }

  /**
   * Returns the attributes of a start tag in document order (never null).
   */
  public Map<String, String> getTokenProperties()
  {
    // Created on first use, so tags without attributes carry no map. The tokenizer fills it
    // through this method.
    if (_properties == null)
      _properties = new LinkedHashMap<String, String>();
    return _properties;
  }

  /**
   * True for a start tag closed by "/&gt;", which has no content and no end tag.
   */
  public boolean isEmptyTag()
  {
    return _emptyTag;
  }

  void setEmptyTag(boolean emptyTag)
  {
    _emptyTag = emptyTag;
  }

  /**
   * Returns the 1-based line where the token starts.
   */
  public int getLine()
  {
    return _line;
  }

  void setLine(int line)
  {
    _line = line;
  }

  public String toString()
  {
    switch (_type)
    {
      case START_TAG:
        // Attributes are not reproduced, only the name and the empty-tag mark.
        return "<" + _value + (_emptyTag ? "/>" : ">");
      case END_TAG:
        return "</" + _value + ">";
      case SPECIAL:
        return "<" + _value + ">";
      default:
        return _value;
    }
  }

  private final int _type;
  private final String _value;
  private Map<String, String> _properties;
  private boolean _emptyTag;
  /**
   * Set by the tokenizer after the token is built; stays 0 when setLine is never called.
   */
  private int _line;
}
