package oracle.help.share.resource;

import java.util.ListResourceBundle;

import oracle.adf.share.codesharing.audit.annotation.CodeSharingSafe;

/**
 * French message templates under the shared HELP- message ids. LoggerBundle_fr_CA resolves missing
 * keys through this bundle before reaching the base LoggerBundle, so ids removed here also change
 * Canadian French lookups.
 */
public class LoggerBundle_fr extends ListResourceBundle
{
  /**
   * Template: Erreur lors de la création de HelpXmlPullParser en raison de l'exception XmlPullParserException pour l'emplacement : {0}
   */
  public static final String XMLPULLPARSEREXCEPTION_IN_HELPXMLPULLPARSER_CONSTRUCTOR = "HELP-00001";

  /**
   * Template: Erreur lors de la création de HelpXmlPullParser en raison de l'exception IOException pour l'emplacement : {0}
   */
  public static final String IOEXCEPTION_IN_HELPXMLPULLPARSER_CONSTRUCTOR = "HELP-00002";

  /**
   * Template: Erreur lors de l'exécution de la recherche dans le modèle de recherche.
   */
  public static final String SEARCHEXCEPTION_IN_STARTSEARCH = "HELP-00003";

  /**
   * Template: La vue transmise au modèle de recherche ne contient pas de données au format QueryHandler.
   */
  public static final String WRONG_FORMAT_OF_QUERY_HANDLER = "HELP-00004";

  /**
   * Template: L'objet vue transmis au modèle de recherche ne contenait pas de données au format QueryHandler attendu.
   */
  public static final String WRONG_FORMAT_OF_QUERY_HANDLER_CAUSE = "HELP-00004-CAUSE";

  /**
   * Template: Consignez un bug concernant l'application.
   */
  public static final String WRONG_FORMAT_OF_QUERY_HANDLER_ACTION = "HELP-00004-ACTION";

  /**
   * Template: Exception inattendue dans la zone de partage d'aide.
   */
  public static final String ERROR_HELPSHARE_UNEXPECTED_EXCEPTION = "HELP-00005";

  /**
   * Template: Une exception inattendue s'est produite dans le code.
   */
  public static final String ERROR_HELPSHARE_UNEXPECTED_EXCEPTION_CAUSE = "HELP-00005-CAUSE";

  /**
   * Template: Consignez un bug concernant l'application.
   */
  public static final String ERROR_HELPSHARE_UNEXPECTED_EXCEPTION_ACTION = "HELP-00005-ACTION";

  /**
   * Template: Erreur lors de l'analyse du document avec l'analyseur XML
   */
  public static final String XMLPARSEEXCEPTION_IN_PROCESS_DOCUMENT = "HELP-00006";

  /**
   * Rows are key and template pairs loaded into a map, where a repeated key replaces the earlier
   * one. In the two templates that take {0}, apostrophes are doubled. MessageFormat treats a
   * single quote as the start of quoted text, so ''exception is needed to print as 'exception. A
   * lone quote there would swallow the rest of the text, including the {0} argument. The templates
   * without arguments keep single apostrophes.
   */
  @CodeSharingSafe("MutableStaticField")
  static final Object[][] contents = {
    /* Marks this bundle as keyed by message id. */
    {"oracle.core.ojdl.logging.MessageIdKeyResourceBundle", ""},
    
    {XMLPULLPARSEREXCEPTION_IN_HELPXMLPULLPARSER_CONSTRUCTOR,
      "Erreur lors de la création de HelpXmlPullParser en raison de l''exception XmlPullParserException pour l''emplacement : {0}"},

    {IOEXCEPTION_IN_HELPXMLPULLPARSER_CONSTRUCTOR,
      "Erreur lors de la création de HelpXmlPullParser en raison de l''exception IOException pour l''emplacement : {0}"},

    {SEARCHEXCEPTION_IN_STARTSEARCH,
      "Erreur lors de l'exécution de la recherche dans le modèle de recherche."},

    {WRONG_FORMAT_OF_QUERY_HANDLER,
      "La vue transmise au modèle de recherche ne contient pas de données au format QueryHandler."},

    {WRONG_FORMAT_OF_QUERY_HANDLER_CAUSE,
      "L'objet vue transmis au modèle de recherche ne contenait pas de données au format QueryHandler attendu."},

    {WRONG_FORMAT_OF_QUERY_HANDLER_ACTION,
      "Consignez un bug concernant l'application."},

    {ERROR_HELPSHARE_UNEXPECTED_EXCEPTION,
      "Exception inattendue dans la zone de partage d'aide."},

    {ERROR_HELPSHARE_UNEXPECTED_EXCEPTION_CAUSE,
      "Une exception inattendue s'est produite dans le code."},

    {ERROR_HELPSHARE_UNEXPECTED_EXCEPTION_ACTION,
      "Consignez un bug concernant l'application."},

    {XMLPARSEEXCEPTION_IN_PROCESS_DOCUMENT,
      "Erreur lors de l'analyse du document avec l'analyseur XML"},
  };

  /**
   * Returns the shared static array without copying. ListResourceBundle builds its lookup from it
   * once.
   */
  protected Object[][] getContents()
  {
    // Every call yields this same instance, as flagged by the CodeSharingSafe annotation on the
    // field.
    return contents;
  }
}
