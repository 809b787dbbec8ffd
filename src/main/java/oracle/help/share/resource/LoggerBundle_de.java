/*
 * German texts for the help-share log message ids, packaged as a ListResourceBundle that
 * ResourceBundle.getBundle chooses for a German locale through the _de suffix. Keys come from the
 * HELP-nnnnn constants, copied unchanged from the base bundle so lookups line up across languages.
 * getContents exposes the contents table that the JDK loads into its key-to-text map on first
 * lookup, and keys absent here resolve from the parent bundle.
 */
package oracle.help.share.resource;

import java.util.ListResourceBundle;

import oracle.adf.share.codesharing.audit.annotation.CodeSharingSafe;

public class LoggerBundle_de extends ListResourceBundle {
  /**
   * Changing an id value here without changing it in the other bundles would hide the German text
   * behind the parent's.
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
   * Two-column rows of key and German text; the {0} in the first two texts receives the location
   * argument, and a null entry would make loading fail with NullPointerException.
   */
  @CodeSharingSafe("MutableStaticField")
  static final Object[][] contents =
  {
      // Marks the keys of this bundle as message ids
      {"oracle.core.ojdl.logging.MessageIdKeyResourceBundle", ""},

      {XMLPULLPARSEREXCEPTION_IN_HELPXMLPULLPARSER_CONSTRUCTOR,
       "Fehler beim Erstellen von HelpXmlPullParser wegen XmlPullParserException für Speicherort: {0}"},
      {IOEXCEPTION_IN_HELPXMLPULLPARSER_CONSTRUCTOR,
       "Fehler beim Erstellen von HelpXmlPullParser wegen IOException für Speicherort: {0}"},
      {SEARCHEXCEPTION_IN_STARTSEARCH,
       "Fehler beim Ausführen der Suche in SearchModel."},
      {WRONG_FORMAT_OF_QUERY_HANDLER,
       "Ansicht, die an SearchModel übergeben wurde, enthält keine Daten im QueryHandler-Format."},
      {WRONG_FORMAT_OF_QUERY_HANDLER_CAUSE,
       "Das Ansichtobjekt, das an SearchModel übergeben wurde, enthält keine Daten im erwarteten QueryHandler-Format."},
      {WRONG_FORMAT_OF_QUERY_HANDLER_ACTION,
       "Loggen Sie einen Bug für die Anwendung."},
      {ERROR_HELPSHARE_UNEXPECTED_EXCEPTION,
       "Unerwartete Exception in Help Share aufgetreten."},
      {ERROR_HELPSHARE_UNEXPECTED_EXCEPTION_CAUSE,
       "Unerwartete Exception im Code aufgetreten."},
      {ERROR_HELPSHARE_UNEXPECTED_EXCEPTION_ACTION,
       "Loggen Sie einen Bug für die Anwendung."},
      {XMLPARSEEXCEPTION_IN_PROCESS_DOCUMENT,
       "Fehler beim Parsen des Dokuments mit XML-Parser"}
  };
  
  public LoggerBundle_de() {
      super();
  }
  
  /**
   * Every instance returns this same static array.
   */
  protected Object[][] getContents() {
     return contents;
  }
}
