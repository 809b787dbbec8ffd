package oracle.help.share.resource;

import java.util.ListResourceBundle;

import oracle.adf.share.codesharing.audit.annotation.CodeSharingSafe;

/**
 * Spanish message templates, keyed by the same HELP- message ids as the other locales. Keys not
 * listed here resolve through the parent chain to the base LoggerBundle. Keep the ids in step with
 * the constants, because callers look messages up by those strings.
 */
public class LoggerBundle_es extends ListResourceBundle
{
  /**
   * Template: Error al crear HelpXmlPullParser debido a XmlPullParserException para la ubicación: {0}
   */
  public static final String XMLPULLPARSEREXCEPTION_IN_HELPXMLPULLPARSER_CONSTRUCTOR = "HELP-00001";

  /**
   * Template: Error al crear HelpXmlPullParser debido a IOException para la ubicación: {0}
   */
  public static final String IOEXCEPTION_IN_HELPXMLPULLPARSER_CONSTRUCTOR = "HELP-00002";

  /**
   * Template: Error al ejecutar la búsqueda en SearchModel.
   */
  public static final String SEARCHEXCEPTION_IN_STARTSEARCH = "HELP-00003";

  /**
   * Template: La vista transferida a SearchModel no contiene datos en formato QueryHandler.
   */
  public static final String WRONG_FORMAT_OF_QUERY_HANDLER = "HELP-00004";

  /**
   * Template: El objeto de vista transferido a SearchModel no contiene datos en el formato QueryHandler esperado.
   */
  public static final String WRONG_FORMAT_OF_QUERY_HANDLER_CAUSE = "HELP-00004-CAUSE";

  /**
   * Template: Registre un bug de la aplicación.
   */
  public static final String WRONG_FORMAT_OF_QUERY_HANDLER_ACTION = "HELP-00004-ACTION";

  /**
   * Template: Se está produciendo una excepción inesperada en el recurso compartido de ayuda.
   */
  public static final String ERROR_HELPSHARE_UNEXPECTED_EXCEPTION = "HELP-00005";

  /**
   * Template: Se ha producido una excepción inesperada en el código.
   */
  public static final String ERROR_HELPSHARE_UNEXPECTED_EXCEPTION_CAUSE = "HELP-00005-CAUSE";

  /**
   * Template: Registre un bug de la aplicación.
   */
  public static final String ERROR_HELPSHARE_UNEXPECTED_EXCEPTION_ACTION = "HELP-00005-ACTION";

  /**
   * Template: Error al analizar el documento con el analizador XML
   */
  public static final String XMLPARSEEXCEPTION_IN_PROCESS_DOCUMENT = "HELP-00006";

  /**
   * Each row is a key and template pair, loaded into a map by ListResourceBundle. A duplicated key
   * would overwrite the earlier row. The first row is a marker whose key, not its value, flags
   * message-id keying. The {0} placeholder is replaced with the location when the message is
   * formatted.
   */
  @CodeSharingSafe("MutableStaticField")
  static final Object[][] contents = {
    /* Marks this bundle as keyed by message id. */
    {"oracle.core.ojdl.logging.MessageIdKeyResourceBundle", ""},
    
    {XMLPULLPARSEREXCEPTION_IN_HELPXMLPULLPARSER_CONSTRUCTOR,
      "Error al crear HelpXmlPullParser debido a XmlPullParserException para la ubicación: {0}"},

    {IOEXCEPTION_IN_HELPXMLPULLPARSER_CONSTRUCTOR,
      "Error al crear HelpXmlPullParser debido a IOException para la ubicación: {0}"},

    {SEARCHEXCEPTION_IN_STARTSEARCH,
      "Error al ejecutar la búsqueda en SearchModel."},

    {WRONG_FORMAT_OF_QUERY_HANDLER,
      "La vista transferida a SearchModel no contiene datos en formato QueryHandler."},

    {WRONG_FORMAT_OF_QUERY_HANDLER_CAUSE,
      "El objeto de vista transferido a SearchModel no contiene datos en el formato QueryHandler esperado."},

    {WRONG_FORMAT_OF_QUERY_HANDLER_ACTION,
      "Registre un bug de la aplicación."},

    {ERROR_HELPSHARE_UNEXPECTED_EXCEPTION,
      "Se está produciendo una excepción inesperada en el recurso compartido de ayuda."},

    {ERROR_HELPSHARE_UNEXPECTED_EXCEPTION_CAUSE,
      "Se ha producido una excepción inesperada en el código."},

    {ERROR_HELPSHARE_UNEXPECTED_EXCEPTION_ACTION,
      "Registre un bug de la aplicación."},

    {XMLPARSEEXCEPTION_IN_PROCESS_DOCUMENT,
      "Error al analizar el documento con el analizador XML"},
  };

  /**
   * Returns the shared static array directly rather than a copy. ListResourceBundle builds its
   * lookup from it once.
   */
  protected Object[][] getContents()
  {
    // The same instance is handed out on every call, as noted by the CodeSharingSafe annotation on
    // the field.
    return contents;
  }
}
