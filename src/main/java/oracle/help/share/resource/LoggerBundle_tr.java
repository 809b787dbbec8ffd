/*
 * Provides Turkish text for the HELP log message ids via ListResourceBundle. The constants give
 * callers the ids, and the contents rows map the same ids to Turkish strings. getContents exposes
 * those rows to the base class for lookup.
 */
package oracle.help.share.resource;

import java.util.ListResourceBundle;

import oracle.adf.share.codesharing.audit.annotation.CodeSharingSafe;

public class LoggerBundle_tr extends ListResourceBundle
{
  /**
   * The values are table keys, not message text, and a caller gets the text by looking up the key
   * in this bundle.
   */
  public static final String XMLPULLPARSEREXCEPTION_IN_HELPXMLPULLPARSER_CONSTRUCTOR = "HELP-00001";
  public static final String IOEXCEPTION_IN_HELPXMLPULLPARSER_CONSTRUCTOR = "HELP-00002";
  public static final String SEARCHEXCEPTION_IN_STARTSEARCH = "HELP-00003";
  public static final String WRONG_FORMAT_OF_QUERY_HANDLER = "HELP-00004";
  public static final String WRONG_FORMAT_OF_QUERY_HANDLER_CAUSE = "HELP-00004-CAUSE";
  public static final String WRONG_FORMAT_OF_QUERY_HANDLER_ACTION = "HELP-00004-ACTION";
  public static final String ERROR_HELPSHARE_UNEXPECTED_EXCEPTION = "HELP-00005";
  public static final String ERROR_HELPSHARE_UNEXPECTED_EXCEPTION_CAUSE = "HELP-00005-CAUSE";

  public static final String XMLPARSEEXCEPTION_IN_PROCESS_DOCUMENT = "HELP-00006";
  public static final String ERROR_HELPSHARE_UNEXPECTED_EXCEPTION_ACTION = "HELP-00005-ACTION";
  
  /**
   * In HELP-00001 and HELP-00002 the {0} placeholder opens the sentence, unlike the other bundles
   * where it ends it, so callers must pass the location as a format argument rather than append
   * it. For a location of help.xml, the Turkish text begins with help.xml.
   */
  @CodeSharingSafe("MutableStaticField")
  static final Object[][] contents = 
  {{"oracle.core.ojdl.logging.MessageIdKeyResourceBundle", ""},
  {"HELP-00001", 
  "{0} konumu için HelpXmlPullParser yaratılırken,"
  + " XmlPullParserException nedeniyle hata oluştu"},
  {"HELP-00002", 
  "{0} konumu için HelpXmlPullParser yaratılırken"
  + " IOException nedeniyle hata oluştu"},
  {"HELP-00003", 
  "SearchModel sınıfında arama gerçekleştirilirken hata oluştu."},
  {"HELP-00004", 
  "Arama Modeline iletilen görünümde QueryHandler "
  + "formatında veri yok."},
  {"HELP-00004-CAUSE", 
  "SearchModel sınıfına iletilen görünüm nesnesinde beklenen "
  + "QueryHandler formatında veri yoktu."},
  {"HELP-00004-ACTION", "Uygulama için program hatası girin."},
  {"HELP-00005", 
  "Yardım Paylaşımı'nda beklenmeyen istisna oluşuyor."},
  {"HELP-00005-CAUSE", "Kodda beklenmeyen istisna oluştu."},
  {"HELP-00005-ACTION", "Uygulama için program hatası girin."},
  {"HELP-00006", 
  "XML ayrıştırıcısı kullanılarak doküman ayrıştırılırken hata oluştu"}
  };
      
  /**
   * Returns the static table without copying it, and the base class reads it once to build its key
   * lookup.
   */
  @Override
  protected Object[][] getContents()
  {
    return contents;
  }
}
