/*
 * Holds Simplified Chinese text for the HELP log message ids as a ListResourceBundle. Public
 * constants name the ids, and the contents rows pair each id with its text. getContents gives
 * those rows to the base class for lookup by key.
 */
package oracle.help.share.resource;

import java.util.ListResourceBundle;

import oracle.adf.share.codesharing.audit.annotation.CodeSharingSafe;

public class LoggerBundle_zh_CN extends ListResourceBundle{

  public static final String XMLPULLPARSEREXCEPTION_IN_HELPXMLPULLPARSER_CONSTRUCTOR = "HELP-00001";
  public static final String IOEXCEPTION_IN_HELPXMLPULLPARSER_CONSTRUCTOR = "HELP-00002";
  public static final String SEARCHEXCEPTION_IN_STARTSEARCH = "HELP-00003";
  public static final String WRONG_FORMAT_OF_QUERY_HANDLER = "HELP-00004";
  public static final String WRONG_FORMAT_OF_QUERY_HANDLER_CAUSE = "HELP-00004-CAUSE";
  public static final String WRONG_FORMAT_OF_QUERY_HANDLER_ACTION = "HELP-00004-ACTION";
  public static final String ERROR_HELPSHARE_UNEXPECTED_EXCEPTION = "HELP-00005";
  public static final String ERROR_HELPSHARE_UNEXPECTED_EXCEPTION_CAUSE = "HELP-00005-CAUSE";
  public static final String ERROR_HELPSHARE_UNEXPECTED_EXCEPTION_ACTION = "HELP-00005-ACTION";

  public static final String XMLPARSEEXCEPTION_IN_PROCESS_DOCUMENT = "HELP-00006";    

  /**
   * The blank lines between rows are layout only. Each inner array must still hold exactly two
   * elements, a key and then its text, because ListResourceBundle reads index 0 as the key and
   * index 1 as the value.
   */
  @CodeSharingSafe("MutableStaticField")
  static final Object[][] contents = 
  {{"oracle.core.ojdl.logging.MessageIdKeyResourceBundle", ""},
  {"HELP-00001", "由于以下位置的 XmlPullParserException, 创建 HelpXmlPullParser 时出错: {0}"},
  {"HELP-00002", "由于以下位置的 IOException, 创建 HelpXmlPullParser 时出错: {0}"},
  {"HELP-00003", "在搜索模型中执行搜索时出错。"},
  {"HELP-00004",  "传递给搜索模型的视图未包含 QueryHandler 格式的数据。"},
  {"HELP-00004-CAUSE",  "传递给搜索模型的视图对象未包含预期的 QueryHandler 格式的数据。"},

  {"HELP-00004-ACTION", "请针对应用程序记录 Bug。"},


  {"HELP-00005", "帮助共享中出现意外的异常错误。"},
  {"HELP-00005-CAUSE", "代码中出现意外的异常错误。"},
  {"HELP-00005-ACTION", "请针对应用程序记录 Bug。"},

  {"HELP-00006", "使用 XML 语法分析器对文档进行语法分析时出错"}

  };

  /**
   * The returned array is the shared static one, so every instance serves the same rows.
   */
  @Override
  protected Object[][] getContents()
  {
    return contents;
  }
}
