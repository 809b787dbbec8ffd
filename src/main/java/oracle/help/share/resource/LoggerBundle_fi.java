package oracle.help.share.resource;

import java.util.ListResourceBundle;

import oracle.adf.share.codesharing.audit.annotation.CodeSharingSafe;

/**
 * Finnish message templates, keyed by the HELP- message ids shared across all locales of this
 * bundle. Ids absent here fall back through the parent chain to the base LoggerBundle.
 */
public class LoggerBundle_fi extends ListResourceBundle
{
  /**
   * Template: Virhe HelpXmlPullParser-luonnissa. Syy: XmlPullParserException-poikkeus sijainnissa: {0}
   */
  public static final String XMLPULLPARSEREXCEPTION_IN_HELPXMLPULLPARSER_CONSTRUCTOR = "HELP-00001";

  /**
   * Template: Virhe HelpXmlPullParser-luonnissa. Syy: IOException-poikkeus sijainnissa: {0}
   */
  public static final String IOEXCEPTION_IN_HELPXMLPULLPARSER_CONSTRUCTOR = "HELP-00002";

  /**
   * Template: SearchModel-hakumallin haun suoritusvirhe.
   */
  public static final String SEARCHEXCEPTION_IN_STARTSEARCH = "HELP-00003";

  /**
   * Template: SearchModel-hakumalliin välitetty näkymä ei sisällä QueryHandler-muotoisia tietoja.
   */
  public static final String WRONG_FORMAT_OF_QUERY_HANDLER = "HELP-00004";

  /**
   * Template: SearchModel-hakumalliin välitetty näkymä ei sisältänyt odotettuja QueryHandler-muotoisia tietoja.
   */
  public static final String WRONG_FORMAT_OF_QUERY_HANDLER_CAUSE = "HELP-00004-CAUSE";

  /**
   * Template: Kirjaa vikailmoitus sovelluksesta.
   */
  public static final String WRONG_FORMAT_OF_QUERY_HANDLER_ACTION = "HELP-00004-ACTION";

  /**
   * Template: Odottamaton poikkeus ohjeen jaossa.
   */
  public static final String ERROR_HELPSHARE_UNEXPECTED_EXCEPTION = "HELP-00005";

  /**
   * Template: Odottamaton poikkeus koodissa.
   */
  public static final String ERROR_HELPSHARE_UNEXPECTED_EXCEPTION_CAUSE = "HELP-00005-CAUSE";

  /**
   * Template: Kirjaa vikailmoitus sovelluksesta.
   */
  public static final String ERROR_HELPSHARE_UNEXPECTED_EXCEPTION_ACTION = "HELP-00005-ACTION";

  /**
   * Template: Virhe asiakirjan jäsennyksessä XML-jäsentimellä
   */
  public static final String XMLPARSEEXCEPTION_IN_PROCESS_DOCUMENT = "HELP-00006";

  /**
   * Each row pairs a message id with its template. ListResourceBundle copies the rows into a map,
   * so duplicate keys keep only the last row. The leading marker row is identified by its key. The
   * {0} placeholder receives the location argument during formatting.
   */
  @CodeSharingSafe("MutableStaticField")
  static final Object[][] contents = {
    /* Marks this bundle as keyed by message id. */
    {"oracle.core.ojdl.logging.MessageIdKeyResourceBundle", ""},
    
    {XMLPULLPARSEREXCEPTION_IN_HELPXMLPULLPARSER_CONSTRUCTOR,
      "Virhe HelpXmlPullParser-luonnissa. Syy: XmlPullParserException-poikkeus sijainnissa: {0}"},

    {IOEXCEPTION_IN_HELPXMLPULLPARSER_CONSTRUCTOR,
      "Virhe HelpXmlPullParser-luonnissa. Syy: IOException-poikkeus sijainnissa: {0}"},

    {SEARCHEXCEPTION_IN_STARTSEARCH,
      "SearchModel-hakumallin haun suoritusvirhe."},

    {WRONG_FORMAT_OF_QUERY_HANDLER,
      "SearchModel-hakumalliin välitetty näkymä ei sisällä QueryHandler-muotoisia tietoja."},

    {WRONG_FORMAT_OF_QUERY_HANDLER_CAUSE,
      "SearchModel-hakumalliin välitetty näkymä ei sisältänyt odotettuja QueryHandler-muotoisia tietoja."},

    {WRONG_FORMAT_OF_QUERY_HANDLER_ACTION,
      "Kirjaa vikailmoitus sovelluksesta."},

    {ERROR_HELPSHARE_UNEXPECTED_EXCEPTION,
      "Odottamaton poikkeus ohjeen jaossa."},

    {ERROR_HELPSHARE_UNEXPECTED_EXCEPTION_CAUSE,
      "Odottamaton poikkeus koodissa."},

    {ERROR_HELPSHARE_UNEXPECTED_EXCEPTION_ACTION,
      "Kirjaa vikailmoitus sovelluksesta."},

    {XMLPARSEEXCEPTION_IN_PROCESS_DOCUMENT,
      "Virhe asiakirjan jäsennyksessä XML-jäsentimellä"},
  };

  /**
   * Returns the shared static array itself. ListResourceBundle reads it once when building the
   * lookup.
   */
  protected Object[][] getContents()
  {
    // No copy is made, so every caller gets this same instance. The field's CodeSharingSafe
    // annotation records that.
    return contents;
  }
}
