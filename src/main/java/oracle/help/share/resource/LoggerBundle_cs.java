/*
 * Czech edition of the help-share log messages, a ListResourceBundle that ResourceBundle.getBundle
 * selects through its _cs suffix for a Czech locale. The id constants duplicate those of the base
 * bundle so that both tables use identical keys. getContents exposes the static contents array,
 * from which the JDK builds its key-to-text map the first time a message is looked up.
 */
package oracle.help.share.resource;

import java.util.ListResourceBundle;

import oracle.adf.share.codesharing.audit.annotation.CodeSharingSafe;

public class LoggerBundle_cs extends ListResourceBundle {
  /**
   * Copied verbatim from the base bundle; editing an id in only one of the bundles splits the
   * Czech and default lookups apart.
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
   * Rows pair a key with its Czech text; the HELP-00001 and HELP-00002 texts take the location as
   * argument {0}, and neither key nor text may be null.
   */
  @CodeSharingSafe("MutableStaticField")
  static final Object[][] contents =
  {
      // Marks the keys of this bundle as message ids
      {"oracle.core.ojdl.logging.MessageIdKeyResourceBundle", ""},

      {XMLPULLPARSEREXCEPTION_IN_HELPXMLPULLPARSER_CONSTRUCTOR,
       "Chyba při vytváření HelpXmlPullParser z důvodu výjimky XmlPullParserException pro umístění: {0}"},
      {IOEXCEPTION_IN_HELPXMLPULLPARSER_CONSTRUCTOR,
       "Chyba při vytváření HelpXmlPullParser z důvodu výjimky IOException pro umístění: {0}"},
      {SEARCHEXCEPTION_IN_STARTSEARCH,
       "Chyba při provádění vyhledávání v modelu SearchModel."},
      {WRONG_FORMAT_OF_QUERY_HANDLER,
       "Zobrazení předané modelu SearchModel neobsahuje data ve formátu QueryHandler."},
      {WRONG_FORMAT_OF_QUERY_HANDLER_CAUSE,
       "Objekt pohledu předaný modelu SearchModel neobsahoval data v očekávaném formátu QueryHandler."},
      {WRONG_FORMAT_OF_QUERY_HANDLER_ACTION,
       "Zaprotokolujte chybu aplikace."},
      {ERROR_HELPSHARE_UNEXPECTED_EXCEPTION,
       "Došlo k neočekávané výjimce v komponentě Help Share."},
      {ERROR_HELPSHARE_UNEXPECTED_EXCEPTION_CAUSE,
       "Došlo k neočekávané výjimce na úrovni kódu."},
      {ERROR_HELPSHARE_UNEXPECTED_EXCEPTION_ACTION,
       "Zaprotokolujte chybu aplikace."},
      {XMLPARSEEXCEPTION_IN_PROCESS_DOCUMENT,
       "Chyba při syntaktické analýze dokumentu prostřednictvím komponenty XML Parser"}
  };
  
  /**
   * Kept public and argument-free because getBundle creates the bundle reflectively.
   */
  public LoggerBundle_cs() {
      super();
  }
  
  protected Object[][] getContents() {
     return contents;
  }
}
