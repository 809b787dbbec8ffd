/*
 * Danish translation of the help-share log messages, found by ResourceBundle.getBundle under the
 * _da suffix of the base name. It declares the same ten HELP id constants as the base bundle and
 * maps each one, plus the message-id marker row, to Danish text in contents. getContents returns
 * that array, and ListResourceBundle turns it into a lookup map when the first key is requested.
 */
package oracle.help.share.resource;

import java.util.ListResourceBundle;

import oracle.adf.share.codesharing.audit.annotation.CodeSharingSafe;

public class LoggerBundle_da extends ListResourceBundle {
  /**
   * Keys shared with every other locale bundle; only the texts in contents differ between them.
   */
  public final static String XMLPULLPARSEREXCEPTION_IN_HELPXMLPULLPARSER_CONSTRUCTOR = "HELP-00001";
  public final static String IOEXCEPTION_IN_HELPXMLPULLPARSER_CONSTRUCTOR = "HELP-00002";
  public final static String SEARCHEXCEPTION_IN_STARTSEARCH = "HELP-00003";
  public final static String WRONG_FORMAT_OF_QUERY_HANDLER = "HELP-00004";
  public final static String WRONG_FORMAT_OF_QUERY_HANDLER_CAUSE = "HELP-00004-CAUSE";
  public final static String WRONG_FORMAT_OF_QUERY_HANDLER_ACTION = "HELP-00004-ACTION";
  public final static String ERROR_HELPSHARE_UNEXPECTED_EXCEPTION = "HELP-00005";
  public final static String ERROR_HELPSHARE_UNEXPECTED_EXCEPTION_CAUSE = "HELP-00005-CAUSE";
  public final static String ERROR_HELPSHARE_UNEXPECTED_EXCEPTION_ACTION = "HELP-00005-ACTION";
  public final static String XMLPARSEEXCEPTION_IN_PROCESS_DOCUMENT = "HELP-00006";

  /**
   * Eleven rows: the marker row followed by one Danish text per id constant above; an id left out
   * here falls back to the parent bundle's text.
   */
  @CodeSharingSafe("MutableStaticField")
  static final Object[][] contents =
  {
      // Marks the keys of this bundle as message ids
      {"oracle.core.ojdl.logging.MessageIdKeyResourceBundle", ""},

      {XMLPULLPARSEREXCEPTION_IN_HELPXMLPULLPARSER_CONSTRUCTOR,
       "Fejl under oprettelse af HelpXmlPullParser pga. XmlPullParserException for lokationen: {0}"},
      {IOEXCEPTION_IN_HELPXMLPULLPARSER_CONSTRUCTOR,
       "Fejl under oprettelse af HelpXmlPullParser pga. IOException for lokationen: {0}"},
      {SEARCHEXCEPTION_IN_STARTSEARCH,
       "Fejl under udførelse af søgning i søgemodel."},
      {WRONG_FORMAT_OF_QUERY_HANDLER,
       "Visning videregivet til søgemodel indeholder ikke data i QueryHandler-format."},
      {WRONG_FORMAT_OF_QUERY_HANDLER_CAUSE,
       "Det visningsobjekt, der blev videregivet til søgemodel, indeholdt ikke data i det forventede QueryHandler-format."},
      {WRONG_FORMAT_OF_QUERY_HANDLER_ACTION,
       "Log en bug mod applikationen."},
      {ERROR_HELPSHARE_UNEXPECTED_EXCEPTION,
       "Der opstod en uventet undtagelse i hjælp-share."},
      {ERROR_HELPSHARE_UNEXPECTED_EXCEPTION_CAUSE,
       "Der opstod en uventet undtagelse i koden."},
      {ERROR_HELPSHARE_UNEXPECTED_EXCEPTION_ACTION,
       "Log en bug mod applikationen."},
      {XMLPARSEEXCEPTION_IN_PROCESS_DOCUMENT,
       "Fejl under analyse af dokument vha. XML-parser."}
  };
  
  /**
   * No-argument public constructor required for getBundle to create this class.
   */
  public LoggerBundle_da() {
      super();
  }
  
  /**
   * Returns the static array directly, not a copy.
   */
  protected Object[][] getContents() {
     return contents;
  }
}
