package oracle.help.common.xml;

import java.io.IOException;
import java.io.Reader;

/**
 * Creates the parsers that read help files.
 */
public class ParserFactory
{
  /**
   * Parses the whole document from the reader and returns the parser holding its tree.
   * @param systemId the name of the document (usually its URL), for error messages
   */
  public static Parser createParser(Reader reader, String systemId)
    throws XMLParseException, IOException
  {
    // Each call builds a new Parser, and the document is parsed before the call returns.
    return new Parser(reader, systemId);
  }

  private ParserFactory()
  {
  }
}
