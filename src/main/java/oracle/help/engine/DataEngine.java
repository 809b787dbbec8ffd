package oracle.help.engine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.help.common.View;
import oracle.help.library.Book;

/**
 * Base class of the engines named in a helpset (the engine attribute of a view's data element or
 * of a mapref). HelpSet loads an engine by class name through its no-argument constructor and asks
 * it for the data object of a view or map: a topic tree for contents and index views, a search
 * index for search views, a topic map for maps.
 */
public abstract class DataEngine
{
  /**
   * Reads a data file into the object the view's navigator (or, for maps, the helpset) uses.
   * @param view the view the data belongs to, null for maps
   * @param book the book the data belongs to, null for maps
   * @param dataURL the data file
   * @param encoding the helpset's encoding, used when the file does not reveal its own
   * @param engineParams the engineParams attribute of a mapref, otherwise null
   * @throws IOException if the file cannot be read or is not in the engine's format
   */
  public abstract Object createDataObject(View view, Book book, URL dataURL,
                                          String encoding, String engineParams)
    throws IOException;

  /**
   * Reads a text file. A byte order mark or text that is valid UTF-8 means UTF-8; otherwise a
   * charset declared in the file (meta charset or XML encoding), then the given encoding, then
   * ISO-8859-1 is used.
   */
  protected static String readText(URL url, String encoding) throws IOException
  {
    byte[] bytes;
    InputStream in = url.openStream();
    try
    {
      // The whole file is read into memory first, because the charset can only be chosen after
      // looking at the bytes.
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      int n;
      while ((n = in.read(buffer)) != -1)
        out.write(buffer, 0, n);
      bytes = out.toByteArray();
    }
    finally
    {
      in.close();
    }

    // The UTF-8 byte order mark is dropped, not decoded.
    if (bytes.length >= 3 && (bytes[0] & 0xff) == 0xef && (bytes[1] & 0xff) == 0xbb &&
        (bytes[2] & 0xff) == 0xbf)
      return new String(bytes, 3, bytes.length - 3, StandardCharsets.UTF_8);
    // The UTF-16 decoder uses the byte order mark to pick the byte order and drops it.
    if (bytes.length >= 2 && (((bytes[0] & 0xff) == 0xfe && (bytes[1] & 0xff) == 0xff) ||
                              ((bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xfe)))
      return new String(bytes, StandardCharsets.UTF_16);

    try
    {
      // REPORT makes invalid sequences throw instead of turning into replacement characters, so
      // only real UTF-8 returns here. Plain ASCII passes too, which gives the same text as any
      // ASCII-based declared charset.
      return StandardCharsets.UTF_8.newDecoder()
        .onMalformedInput(CodingErrorAction.REPORT)
        .onUnmappableCharacter(CodingErrorAction.REPORT)
        .decode(ByteBuffer.wrap(bytes)).toString();
    }
    catch (CharacterCodingException e)
    {
      // not UTF-8: fall through to the declared or given encoding
    }

    // ISO-8859-1 maps each byte to one char, so the first 2048 bytes can be searched for a
    // declaration whatever the real charset.
    String head = new String(bytes, 0, Math.min(bytes.length, 2048), StandardCharsets.ISO_8859_1);
    Matcher m = _DECLARED_CHARSET.matcher(head);
    // A charset declared in the file is tried before the helpset's encoding. Null entries are
    // skipped.
    String[] candidates = { m.find() ? m.group(1) : null, encoding };
    for (int i = 0; i < candidates.length; i++)
    {
      if (candidates[i] == null)
        continue;
      try
      {
        // Charset.forName throws unchecked exceptions for illegal or unsupported names.
        return new String(bytes, Charset.forName(candidates[i].trim()));
      }
      catch (RuntimeException unsupported)
      {
        // unknown charset name: try the next one
      }
    }
    // ISO-8859-1 decodes any byte sequence, so this last step cannot fail.
    return new String(bytes, StandardCharsets.ISO_8859_1);
  }

  /**
   * Replaces HTML character references (numeric and the common named ones) by their characters.
   * Unknown references are left as they are.
   */
  protected static String decodeEntities(String text)
  {
    if (text == null || text.indexOf('&') < 0)
      return text;
    StringBuilder sb = new StringBuilder(text.length());
    int i = 0;
    while (i < text.length())
    {
      char c = text.charAt(i);
      int semi;
      // Same bounds as the tokenizer: at least one and at most nine characters between '&' and
      // ';'.
      if (c == '&' && (semi = text.indexOf(';', i)) > i + 1 && semi - i <= 10)
      {
        String ref = text.substring(i + 1, semi);
        int code = -1;
        try
        {
          if (ref.startsWith("#x") || ref.startsWith("#X"))
            code = Integer.parseInt(ref.substring(2), 16);
          else if (ref.startsWith("#"))
            code = Integer.parseInt(ref.substring(1));
          else if (_ENTITIES.containsKey(ref))
            code = _ENTITIES.get(ref);
        }
        catch (NumberFormatException e)
        {
          code = -1;
        }
        // A negative or out-of-range number, as in "&#-5;", leaves the reference unchanged.
        if (code >= 0 && Character.isValidCodePoint(code))
        {
          // A no-break space (160), written either as &nbsp; or &#160;, becomes a plain space.
          sb.appendCodePoint(code == 160 ? ' ' : code);
          i = semi + 1;
          continue;
        }
      }
      sb.append(c);
      i++;
    }
    return sb.toString();
  }

  /**
   * Matches e.g. charset=windows-1252 or encoding="UTF-8"; only the name characters are captured.
   */
  private static final Pattern _DECLARED_CHARSET =
    Pattern.compile("(?:charset|encoding)\\s*=\\s*[\"']?([A-Za-z0-9._:-]+)",
                    Pattern.CASE_INSENSITIVE);

  /**
   * Filled only by the static initializer and only read after that.
   */
  private static final HashMap<String, Integer> _ENTITIES = new HashMap<String, Integer>();
  static
  {
    // ISO-8859-1 names in code order from 160 to 255
    String latin1 = "nbsp iexcl cent pound curren yen brvbar sect uml copy ordf laquo not shy " +
      "reg macr deg plusmn sup2 sup3 acute micro para middot cedil sup1 ordm raquo frac14 " +
      "frac12 frac34 iquest Agrave Aacute Acirc Atilde Auml Aring AElig Ccedil Egrave Eacute " +
      "Ecirc Euml Igrave Iacute Icirc Iuml ETH Ntilde Ograve Oacute Ocirc Otilde Ouml times " +
      "Oslash Ugrave Uacute Ucirc Uuml Yacute THORN szlig agrave aacute acirc atilde auml " +
      "aring aelig ccedil egrave eacute ecirc euml igrave iacute icirc iuml eth ntilde ograve " +
      "oacute ocirc otilde ouml divide oslash ugrave uacute ucirc uuml yacute thorn yuml";
    String[] names = latin1.split(" ");
    // The i-th name maps to 160 + i, so nbsp is 160 and iexcl 161. Inserting or removing a name
    // shifts every later code.
    for (int i = 0; i < names.length; i++)
      _ENTITIES.put(names[i], 160 + i);
    Object[][] others = {
      {"amp", 38}, {"lt", 60}, {"gt", 62}, {"quot", 34}, {"apos", 39}, {"OElig", 338},
      {"oelig", 339}, {"ndash", 8211}, {"mdash", 8212}, {"lsquo", 8216}, {"rsquo", 8217},
      {"ldquo", 8220}, {"rdquo", 8221}, {"bull", 8226}, {"hellip", 8230}, {"euro", 8364},
      {"trade", 8482}
    };
    for (int i = 0; i < others.length; i++)
      _ENTITIES.put((String) others[i][0], (Integer) others[i][1]);
  }
}
