package oracle.help.share.resource;

import java.util.ListResourceBundle;

import oracle.adf.share.codesharing.audit.annotation.CodeSharingSafe;

/**
 * Canadian French templates under the shared HELP- message ids. The standard ResourceBundle chain
 * looks up missing keys in LoggerBundle_fr, then in the base LoggerBundle.
 */
public class LoggerBundle_fr_CA extends ListResourceBundle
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
   * Template: La vue transmise au modèle de recherche ne contient pas de données dans le format QueryHandler.
   */
  public static final String WRONG_FORMAT_OF_QUERY_HANDLER = "HELP-00004";

  /**
   * Template: L'objet de vue transmis au modèle de recherche ne contenait pas de données dans le format QueryHandler attendu.
   */
  public static final String WRONG_FORMAT_OF_QUERY_HANDLER_CAUSE = "HELP-00004-CAUSE";

  /**
   * Template: Enregistrez un bogue concernant l'application.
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
   * Template: Enregistrez un bogue concernant l'application.
   */
  public static final String ERROR_HELPSHARE_UNEXPECTED_EXCEPTION_ACTION = "HELP-00005-ACTION";

  /**
   * Template: Erreur lors de l'analyse du document à l'aide de l'analyseur XML
   */
  public static final String XMLPARSEEXCEPTION_IN_PROCESS_DOCUMENT = "HELP-00006";

  /**
   * Key and template rows loaded into a map, where duplicate keys overwrite earlier rows. The
   * templates carrying {0} double their apostrophes. A single quote opens a quoted section in
   * MessageFormat, so ''emplacement prints as 'emplacement and keeps {0} as a live placeholder.
   * The argument-free templates use plain apostrophes.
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
      "La vue transmise au modèle de recherche ne contient pas de données dans le format QueryHandler."},

    {WRONG_FORMAT_OF_QUERY_HANDLER_CAUSE,
      "L'objet de vue transmis au modèle de recherche ne contenait pas de données dans le format QueryHandler attendu."},

    {WRONG_FORMAT_OF_QUERY_HANDLER_ACTION,
      "Enregistrez un bogue concernant l'application."},

    {ERROR_HELPSHARE_UNEXPECTED_EXCEPTION,
      "Exception inattendue dans la zone de partage d'aide."},

    {ERROR_HELPSHARE_UNEXPECTED_EXCEPTION_CAUSE,
      "Une exception inattendue s'est produite dans le code."},

    {ERROR_HELPSHARE_UNEXPECTED_EXCEPTION_ACTION,
      "Enregistrez un bogue concernant l'application."},

    {XMLPARSEEXCEPTION_IN_PROCESS_DOCUMENT,
      "Erreur lors de l'analyse du document à l'aide de l'analyseur XML"},
  };

  /**
   * Returns the shared static array itself. ListResourceBundle reads it once to build its lookup.
   */
  protected Object[][] getContents()
  {
    // The same instance is returned to every caller, which the CodeSharingSafe annotation on the
    // field records.
    return contents;
  }
}
