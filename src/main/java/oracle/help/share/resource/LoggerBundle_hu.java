package oracle.help.share.resource;

import java.util.ListResourceBundle;

import oracle.adf.share.codesharing.audit.annotation.CodeSharingSafe;

/**
 * Hungarian message templates keyed by the same HELP- message ids as every other locale. Keys not
 * found here resolve through the parent chain to the base LoggerBundle.
 */
public class LoggerBundle_hu extends ListResourceBundle
{
  /**
   * Template: Az XmlPullParserException miatt hiba történt a HelpXmlPullParser létrehozásakor a következő helyen: {0}
   */
  public static final String XMLPULLPARSEREXCEPTION_IN_HELPXMLPULLPARSER_CONSTRUCTOR = "HELP-00001";

  /**
   * Template: IO kivétel miatt hiba történt a HelpXmlPullParser létrehozásakor a következő helyen: {0}
   */
  public static final String IOEXCEPTION_IN_HELPXMLPULLPARSER_CONSTRUCTOR = "HELP-00002";

  /**
   * Template: Hiba történt a keresési modellben végrehajtott kereséskor.
   */
  public static final String SEARCHEXCEPTION_IN_STARTSEARCH = "HELP-00003";

  /**
   * Template: A keresési modellnek küldött nézet nem QueryHandler formátumban tartalmazza az adatokat.
   */
  public static final String WRONG_FORMAT_OF_QUERY_HANDLER = "HELP-00004";

  /**
   * Template: A keresési modellnek átadott nézetobjektum nem a várt  QueryHandler formátumban tartalmazta az adatokat.
   */
  public static final String WRONG_FORMAT_OF_QUERY_HANDLER_CAUSE = "HELP-00004-CAUSE";

  /**
   * Template: Jelentse az alkalmazással kapcsolatos hibát.
   */
  public static final String WRONG_FORMAT_OF_QUERY_HANDLER_ACTION = "HELP-00004-ACTION";

  /**
   * Template: Váratlan kivétel a Help Share kódban.
   */
  public static final String ERROR_HELPSHARE_UNEXPECTED_EXCEPTION = "HELP-00005";

  /**
   * Template: A kódban váratlan kivétel történt.
   */
  public static final String ERROR_HELPSHARE_UNEXPECTED_EXCEPTION_CAUSE = "HELP-00005-CAUSE";

  /**
   * Template: Jelentse az alkalmazással kapcsolatos hibát.
   */
  public static final String ERROR_HELPSHARE_UNEXPECTED_EXCEPTION_ACTION = "HELP-00005-ACTION";

  /**
   * Template: Hiba történt a dokumentum XML-elemzővel történő elemzése közben
   */
  public static final String XMLPARSEEXCEPTION_IN_PROCESS_DOCUMENT = "HELP-00006";

  /**
   * Each row is a message id and template pair. ListResourceBundle loads the rows into a map, so a
   * duplicate id would keep only its last template. The first row is a marker recognised by its
   * key. The {0} placeholder is filled with the location during formatting. The double space in
   * the -CAUSE template is output as written.
   */
  @CodeSharingSafe("MutableStaticField")
  static final Object[][] contents = {
    /* Marks this bundle as keyed by message id. */
    {"oracle.core.ojdl.logging.MessageIdKeyResourceBundle", ""},
    
    {XMLPULLPARSEREXCEPTION_IN_HELPXMLPULLPARSER_CONSTRUCTOR,
      "Az XmlPullParserException miatt hiba történt a HelpXmlPullParser létrehozásakor a következő helyen: {0}"},

    {IOEXCEPTION_IN_HELPXMLPULLPARSER_CONSTRUCTOR,
      "IO kivétel miatt hiba történt a HelpXmlPullParser létrehozásakor a következő helyen: {0}"},

    {SEARCHEXCEPTION_IN_STARTSEARCH,
      "Hiba történt a keresési modellben végrehajtott kereséskor."},

    {WRONG_FORMAT_OF_QUERY_HANDLER,
      "A keresési modellnek küldött nézet nem QueryHandler formátumban tartalmazza az adatokat."},

    {WRONG_FORMAT_OF_QUERY_HANDLER_CAUSE,
      "A keresési modellnek átadott nézetobjektum nem a várt  QueryHandler formátumban tartalmazta az adatokat."},

    {WRONG_FORMAT_OF_QUERY_HANDLER_ACTION,
      "Jelentse az alkalmazással kapcsolatos hibát."},

    {ERROR_HELPSHARE_UNEXPECTED_EXCEPTION,
      "Váratlan kivétel a Help Share kódban."},

    {ERROR_HELPSHARE_UNEXPECTED_EXCEPTION_CAUSE,
      "A kódban váratlan kivétel történt."},

    {ERROR_HELPSHARE_UNEXPECTED_EXCEPTION_ACTION,
      "Jelentse az alkalmazással kapcsolatos hibát."},

    {XMLPARSEEXCEPTION_IN_PROCESS_DOCUMENT,
      "Hiba történt a dokumentum XML-elemzővel történő elemzése közben"},
  };

  /**
   * Returns the shared static array without a copy. ListResourceBundle builds its lookup from it
   * once.
   */
  protected Object[][] getContents()
  {
    // Every call returns this same instance, as the field's CodeSharingSafe annotation
    // acknowledges.
    return contents;
  }
}
