/*
 * Gives Thai text for the HELP log message ids through ListResourceBundle. Each public constant
 * holds an id string, and those ids are the keys of the contents rows. getContents passes the rows
 * to the base class, which answers lookups by key.
 */
package oracle.help.share.resource;

import java.util.ListResourceBundle;

import oracle.adf.share.codesharing.audit.annotation.CodeSharingSafe;

public class LoggerBundle_th extends ListResourceBundle
{
  public static final String XMLPULLPARSEREXCEPTION_IN_HELPXMLPULLPARSER_CONSTRUCTOR = "HELP-00001";
  public static final String IOEXCEPTION_IN_HELPXMLPULLPARSER_CONSTRUCTOR = "HELP-00002";
  public static final String SEARCHEXCEPTION_IN_STARTSEARCH = "HELP-00003";
  public static final String WRONG_FORMAT_OF_QUERY_HANDLER = "HELP-00004";
  public static final String WRONG_FORMAT_OF_QUERY_HANDLER_CAUSE = "HELP-00004-CAUSE";
  public static final String WRONG_FORMAT_OF_QUERY_HANDLER_ACTION = "HELP-00004-ACTION";
  public static final String ERROR_HELPSHARE_UNEXPECTED_EXCEPTION = "HELP-00005";
  public static final String ERROR_HELPSHARE_UNEXPECTED_EXCEPTION_CAUSE = "HELP-00005-CAUSE";

  public static final String XMLPARSEEXCEPTION_IN_PROCESS_DOCUMENT = "HELP-00006";
  /**
   * This constant comes after the HELP-00006 one, but field order has no effect because lookups
   * match on the string value, which is the same HELP-00005-ACTION key as the table row.
   */
  public static final String ERROR_HELPSHARE_UNEXPECTED_EXCEPTION_ACTION = "HELP-00005-ACTION";
  
  /**
   * HELP-00004-CAUSE is built from several concatenated literals, and the compiler joins them into
   * one constant string, so the split points never show in the message text.
   */
  @CodeSharingSafe("MutableStaticField")
  static final Object[][] contents =
  {
    {"oracle.core.ojdl.logging.MessageIdKeyResourceBundle", ""},
    {"HELP-00001", "เกิดข้อผิดพลาดขณะสร้าง HelpXmlPullParser เนื่องจาก "
    + "XmlPullParserException สำหรับตำแหน่ง: {0}"},
    {"HELP-00002", "เกิดข้อผิดพลาดขณะสร้าง HelpXmlPullParser เนื่องจาก "
    + "IOException สำหรับตำแหน่ง: {0}"},
    {"HELP-00003", "เกิดข้อผิดพลาดขณะรันการค้นหาใน SearchModel"},
    {"HELP-00004", "วิวที่ส่งไปยัง SearchModel "
    +
    "ไม่มีข้อมูลในรูปแบบ QueryHandler"},
    {"HELP-00004-CAUSE", "วิวออบเจกต์ที่ส่งไปยัง SearchModel ไม่มี"
     +"ข้อมูลในรูปแบบ QueryHandler" + " ที่ต้อง"+
     "การ"},
    {"HELP-00004-ACTION", "ล็อกข้อผิดพลาดสำหรับแอปพลิเคชัน"},
    {"HELP-00005", "เกิดข้อผิดพลาดที่ไม่คาดหมาย"+
    "ใน Help Share"},
    {"HELP-00005-CAUSE", "เกิดข้อผิดพลาดที่ไม่คาดหมายในรหัส"},
    {"HELP-00005-ACTION", "ล็อกข้อผิดพลาดสำหรับแอปพลิเคชัน"},
    {"HELP-00006", "เกิดข้อผิดพลาดขณะพาร์ซเอกสารโดยใช้พาร์เซอร์ XML"}
  };

  /**
   * Hands back the shared table itself, and an id missing from it falls through to the bundle's
   * parent, if one is set.
   */
  @Override
  protected Object[][] getContents()
  {
    return contents;
  }
}
