/*
 * Supplies the Arabic texts for the help-share log message ids, keyed by the same HELP-nnnnn
 * strings as the base LoggerBundle, so ResourceBundle.getBundle picks this class for an Arabic
 * locale by its _ar suffix. getContents returns the static contents table, which
 * ListResourceBundle reads into its lookup map on first access. Any key missing here is resolved
 * from the parent bundle instead.
 */
package oracle.help.share.resource;

import java.util.ListResourceBundle;

import oracle.adf.share.codesharing.audit.annotation.CodeSharingSafe;

public class LoggerBundle_ar extends ListResourceBundle {
  /**
   * These strings are the lookup keys and have to match the base bundle character for character; a
   * changed id here would leave the Arabic text unreachable.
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
   * The Arabic texts keep class names such as HelpXmlPullParser untranslated and keep the {0}
   * placeholder, which receives the location argument when the message is formatted.
   */
  @CodeSharingSafe("MutableStaticField")
  static final Object[][] contents =
  {
      // Marks the keys of this bundle as message ids
      {"oracle.core.ojdl.logging.MessageIdKeyResourceBundle", ""},

      {XMLPULLPARSEREXCEPTION_IN_HELPXMLPULLPARSER_CONSTRUCTOR,
       "حدث خطأ أثناء تكوين HelpXmlPullParser نتيجة لظهور الاستثناء XmlPullParserException للموقع: {0}"},
      {IOEXCEPTION_IN_HELPXMLPULLPARSER_CONSTRUCTOR,
       "حدث خطأ أثناء تكوين HelpXmlPullParser نتيجة لظهور الاستثناء IOException للموقع: {0}"},
      {SEARCHEXCEPTION_IN_STARTSEARCH,
       "حدث خطأ أثناء تنفيذ البحث في SearchModel."},
      {WRONG_FORMAT_OF_QUERY_HANDLER,
       "لا تحتوي طريقة العرض التي تم تمريرها إلى SearchModel على بيانات بصيغة QueryHandler."},
      {WRONG_FORMAT_OF_QUERY_HANDLER_CAUSE,
       "لم يحتو كائن العرض الذي تم تمريره إلى SearchModel على بيانات بصيغة QueryHandler المتوقعة."},
      {WRONG_FORMAT_OF_QUERY_HANDLER_ACTION,
       "قم بتسجيل خطأ برمجي بشأن التطبيق."},
      {ERROR_HELPSHARE_UNEXPECTED_EXCEPTION,
       "حدث استثناء غير متوقع في مشاركة Help Share."},
      {ERROR_HELPSHARE_UNEXPECTED_EXCEPTION_CAUSE,
       "حدث استثناء غير متوقع في التعليمات البرمجية."},
      {ERROR_HELPSHARE_UNEXPECTED_EXCEPTION_ACTION,
       "قم بتسجيل خطأ برمجي بشأن التطبيق."},
      {XMLPARSEEXCEPTION_IN_PROCESS_DOCUMENT,
       "حدث خطأ أثناء تحليل المستند لغويًا باستخدام محلل XML اللغوي"}
  };
  
  public LoggerBundle_ar() {
      super();
  }
  
  /**
   * Hands back the static array itself, so every instance shares one table.
   */
  protected Object[][] getContents() {
     return contents;
  }
}
