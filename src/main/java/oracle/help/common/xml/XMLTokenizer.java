package oracle.help.common.xml;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Splits markup read from a Reader into XMLTokens. It is non-validating and lenient enough for
 * HTML-like files such as .hhc sitemaps: attribute values may be unquoted or missing, tag names
 * keep their case, and a '&lt;' that starts no tag is read as text.
 */
public class XMLTokenizer
{
  public XMLTokenizer(Reader reader)
  {
    this(reader, null);
  }

  /**
   * @param systemId the name of the source, used in error messages (may be null)
   */
  public XMLTokenizer(Reader reader, String systemId)
  {
    // Characters are read one at a time, so an unbuffered Reader is wrapped.
    _reader = (reader instanceof BufferedReader) ? reader : new BufferedReader(reader);
    _systemId = systemId;
  }

  /**
   * Returns the next token, or null at the end of the input.
   * @throws XMLParseException for a tag, comment or section left unterminated
   */
  public XMLToken nextToken() throws IOException, XMLParseException
  {
    int c = _read();
    // Only the very first character of the input is checked for a byte order mark.
    if (_atStart)
    {
      _atStart = false;
      // A byte order mark is not part of the content.
      if (c == '\uFEFF')
        c = _read();
    }
    if (c == -1)
      return null;

    // The line is taken after the first character is read, so a token spanning lines reports the
    // line where it starts.
    int line = _line;
    XMLToken token;
    if (c == '<')
    {
      // One character of look-ahead decides the kind of token: '/', '!', '?' or a name start.
      // Anything else leaves '<' as text, e.g. "a < b".
      int next = _peek();
      if (next == '/')
      {
        _read();
        token = _readEndTag();
      }
      else if (next == '!')
      {
        _read();
        token = _readBang();
      }
      else if (next == '?')
      {
        _read();
        String content = _readUntil("?>", "processing instruction");
        token = new XMLToken(XMLToken.SPECIAL, "?" + content + "?");
      }
      else if (next != -1 && _isNameStart((char) next))
      {
        token = _readStartTag();
      }
      else
      {
        // A lone '<' in text, as HTML allows.
        token = _readText('<');
      }
    }
    else
    {
      token = _readText(c);
    }
    token.setLine(line);
    return token;
  }

  /**
   * Returns the 1-based line the tokenizer has reached.
   */
  public int getLine()
  {
    return _line;
  }

  /**
   * Replaces the predefined entities, the common HTML ones and character references by their
   * characters. Unknown entities are left as they are.
   */
  public static String decodeEntities(String text)
  {
    if (text == null || text.indexOf('&') < 0)
      return text;

    StringBuilder out = new StringBuilder(text.length());
    int length = text.length();
    for (int i = 0; i < length; i++)
    {
      char c = text.charAt(i);
      int semi;
      // semi > i + 1 rejects "&;", and semi - i <= 10 caps the name at nine characters; for
      // "&amp;" i is 0 and semi is 4. When no entity matches, the '&' is copied and scanning goes
      // on at the next character.
      if (c == '&' && (semi = text.indexOf(';', i + 1)) > i + 1 && semi - i <= 10)
      {
        String name = text.substring(i + 1, semi);
        String replacement = _entity(name);
        if (replacement != null)
        {
          out.append(replacement);
          i = semi;
          continue;
        }
      }
      out.append(c);
    }
    return out.toString();
  }

  private static String _entity(String name)
  {
    // A reference is decimal, or hex after 'x' or 'X'. A bad number or a value outside the Unicode
    // range throws, is caught, and leaves the reference unchanged.
    if (name.charAt(0) == '#')
    {
      try
      {
        int code;
        if (name.length() > 1 && (name.charAt(1) == 'x' || name.charAt(1) == 'X'))
          code = Integer.parseInt(name.substring(2), 16);
        else
          code = Integer.parseInt(name.substring(1));
        return new String(Character.toChars(code));
      }
      catch (RuntimeException e)
      {
        return null;
      }
    }
    switch (name)
    {
      case "lt":    return "<";
      case "gt":    return ">";
      case "amp":   return "&";
      case "quot":  return "\"";
      case "apos":  return "'";
      case "nbsp":  return "\u00A0";
      case "copy":  return "\u00A9";
      case "reg":   return "\u00AE";
      default:      return null;
    }
  }

  private XMLToken _readText(int first) throws IOException
  {
    StringBuilder text = new StringBuilder();
    text.append((char) first);
    int c;
    while ((c = _peek()) != -1 && c != '<')
      text.append((char) _read());
    // Text runs up to the next '<', so an entity is never split between tokens.
    return new XMLToken(XMLToken.TEXT, decodeEntities(text.toString()));
  }

  private XMLToken _readEndTag() throws IOException, XMLParseException
  {
    String content = _readUntil(">", "end tag");
    // Everything before '>' is kept and trimmed, so "</view >" gives "view".
    return new XMLToken(XMLToken.END_TAG, content.trim());
  }

  private XMLToken _readBang() throws IOException, XMLParseException
  {
    // The comment and CDATA checks need up to seven characters of look-ahead, which fits the
    // eight-character buffer.
    if (_lookingAt("--"))
    {
      _skip(2);
      String content = _readUntil("-->", "comment");
      return new XMLToken(XMLToken.SPECIAL, "!--" + content + "--");
    }
    if (_lookingAt("[CDATA["))
    {
      _skip(7);
      String content = _readUntil("]]>", "CDATA section");
      // CDATA content is taken raw, with no entity decoding.
      return new XMLToken(XMLToken.TEXT, content);
    }

    // A declaration such as <!DOCTYPE ...> or <!Sitemap 1.0>; quotes and an internal subset in
    // brackets may hold '>'.
    StringBuilder content = new StringBuilder("!");
    int depth = 0;
    char quote = 0;
    int c;
    // Quotes and bracket depth keep a '>' inside them from ending the declaration. The closing '>'
    // itself is not kept.
    while ((c = _read()) != -1)
    {
      if (quote != 0)
      {
        if (c == quote)
          quote = 0;
      }
      else if (c == '"' || c == '\'')
        quote = (char) c;
      else if (c == '[')
        depth++;
      else if (c == ']')
        depth--;
      else if (c == '>' && depth <= 0)
        return new XMLToken(XMLToken.SPECIAL, content.toString());
      content.append((char) c);
    }
    throw new XMLParseException("Unterminated declaration", _systemId, _line);
  }

  private XMLToken _readStartTag() throws IOException, XMLParseException
  {
    StringBuilder name = new StringBuilder();
    int c;
    while ((c = _peek()) != -1 && !Character.isWhitespace(c) && c != '>' && c != '/')
      name.append((char) _read());

    XMLToken token = new XMLToken(XMLToken.START_TAG, name.toString());

    while (true)
    {
      _skipWhitespace();
      c = _read();
      if (c == -1)
        throw new XMLParseException("Unterminated tag <" + name + ">", _systemId, _line);
      if (c == '>')
        return token;
      // A '/' not followed by '>' is skipped as noise.
      if (c == '/')
      {
        if (_peek() == '>')
        {
          _read();
          token.setEmptyTag(true);
          return token;
        }
        continue;
      }

      StringBuilder attrName = new StringBuilder();
      attrName.append((char) c);
      while ((c = _peek()) != -1 && !Character.isWhitespace(c) && c != '=' && c != '>'
             && c != '/')
        attrName.append((char) _read());

      _skipWhitespace();
      // An attribute without '=', such as nowrap, gets the empty string.
      String value = "";
      if (_peek() == '=')
      {
        _read();
        _skipWhitespace();
        c = _peek();
        if (c == '"' || c == '\'')
        {
          _read();
          value = _readUntil(String.valueOf((char) c), "attribute value");
        }
        else
        {
          // An unquoted value stops only at whitespace or '>', so in <a b=c/> the value is "c/"
          // and the tag is not empty.
          StringBuilder raw = new StringBuilder();
          while ((c = _peek()) != -1 && !Character.isWhitespace(c) && c != '>')
            raw.append((char) _read());
          value = raw.toString();
        }
      }
      // A repeated attribute overwrites the earlier value but keeps its first position.
      token.getTokenProperties().put(attrName.toString(), decodeEntities(value));
    }
  }

  /**
   * Reads up to the terminator and consumes it; the result excludes the terminator.
   */
  private String _readUntil(String terminator, String what)
    throws IOException, XMLParseException
  {
    StringBuilder content = new StringBuilder();
    int termLength = terminator.length();
    int c;
    while ((c = _read()) != -1)
    {
      content.append((char) c);
      int length = content.length();
      // Comparing the last character first avoids building a substring on most iterations.
      if (length >= termLength
          && content.charAt(length - 1) == terminator.charAt(termLength - 1)
          && content.substring(length - termLength).equals(terminator))
      {
        content.setLength(length - termLength);
        return content.toString();
      }
    }
    // The line reported is where the input ran out, not where the construct began.
    throw new XMLParseException("Unterminated " + what, _systemId, _line);
  }

  private boolean _lookingAt(String text) throws IOException
  {
    _fill(text.length());
    // Near the end of input, fewer characters than asked may be buffered.
    if (_count < text.length())
      return false;
    for (int i = 0; i < text.length(); i++)
    {
      if (_buffer[i] != text.charAt(i))
        return false;
    }
    return true;
  }

  private void _skip(int n) throws IOException
  {
    for (int i = 0; i < n; i++)
      _read();
  }

  private void _skipWhitespace() throws IOException
  {
    int c;
    while ((c = _peek()) != -1 && Character.isWhitespace(c))
      _read();
  }

  private static boolean _isNameStart(char c)
  {
    return Character.isLetter(c) || c == '_' || c == ':';
  }

  private int _peek() throws IOException
  {
    _fill(1);
    return (_count > 0) ? _buffer[0] : -1;
  }

  private int _read() throws IOException
  {
    _fill(1);
    if (_count == 0)
      return -1;
    char c = _buffer[0];
    // The buffer is shifted left, so _buffer[0] is always the next character.
    System.arraycopy(_buffer, 1, _buffer, 0, _count - 1);
    _count--;
    // Only '\n' counts lines, so input with lone '\r' endings stays on one line.
    if (c == '\n')
      _line++;
    return c;
  }

  /**
   * Makes at least n characters available in the look-ahead buffer, unless the input ends.
   */
  private void _fill(int n) throws IOException
  {
    // n must not exceed the buffer's 8 characters. _eof is sticky, so the reader is not called
    // again after it returns -1.
    while (_count < n && !_eof)
    {
      int c = _reader.read();
      if (c == -1)
        _eof = true;
      else
        _buffer[_count++] = (char) c;
    }
  }

  private final Reader _reader;
  private final String _systemId;
  private final char[] _buffer = new char[8];
  private int _count = 0;
  private boolean _eof = false;
  private boolean _atStart = true;
  private int _line = 1;
}
