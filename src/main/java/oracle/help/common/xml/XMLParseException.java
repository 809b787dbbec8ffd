package oracle.help.common.xml;

/**
 * Reports malformed markup met while tokenizing or parsing a help file.
 */
public class XMLParseException extends Exception
{
  public XMLParseException(String message)
  {
    super(message);
  }

  /**
   * @param message what is wrong
   * @param systemId the file being read, or null
   * @param line the 1-based line where the problem was found
   */
  public XMLParseException(String message, String systemId, int line)
  {
    super(message + " (" + ((systemId != null) ? systemId + ", " : "") + "line " + line + ")");
    _line = line;
  }

  /**
   * Returns the 1-based line of the problem, or -1 when unknown.
   */
  public int getLine()
  {
    return _line;
  }

  /**
   * Stays -1 when the exception is built without a line.
   */
  private int _line = -1;
}
