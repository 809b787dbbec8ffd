/*
 * Holds the default-language texts of the help-share log messages as a ListResourceBundle: each
 * HELP-nnnnn constant is the key of one row in contents, and getContents hands that table to the
 * JDK, which builds its lookup map from it on first use. Locale variants named with a suffix such
 * as _de repeat the same keys. ResourceBundle.getBundle falls back to this base bundle for any key
 * a variant lacks.
 */
package oracle.help.share.resource;

import java.util.ListResourceBundle;

import oracle.adf.share.codesharing.audit.annotation.CodeSharingSafe;

public class LoggerBundle extends ListResourceBundle {
  /**
   * Keys must stay identical in every locale variant, or a lookup misses there and falls through
   * to this bundle.
   */
  public final static String XMLPULLPARSEREXCEPTION_IN_HELPXMLPULLPARSER_CONSTRUCTOR = "HELP-00001";
  public final static String IOEXCEPTION_IN_HELPXMLPULLPARSER_CONSTRUCTOR = "HELP-00002";
  public final static String SEARCHEXCEPTION_IN_STARTSEARCH = "HELP-00003";
  public final static String WRONG_FORMAT_OF_QUERY_HANDLER = "HELP-00004";
  /**
   * Only HELP-00004 and HELP-00005 carry -CAUSE and -ACTION rows, built by adding a suffix to the
   * base id.
   */
  public final static String WRONG_FORMAT_OF_QUERY_HANDLER_CAUSE = "HELP-00004-CAUSE";
  public final static String WRONG_FORMAT_OF_QUERY_HANDLER_ACTION = "HELP-00004-ACTION";
  public final static String ERROR_HELPSHARE_UNEXPECTED_EXCEPTION = "HELP-00005";
  public final static String ERROR_HELPSHARE_UNEXPECTED_EXCEPTION_CAUSE = "HELP-00005-CAUSE";
  public final static String ERROR_HELPSHARE_UNEXPECTED_EXCEPTION_ACTION = "HELP-00005-ACTION";
  public final static String XMLPARSEEXCEPTION_IN_PROCESS_DOCUMENT = "HELP-00006";

  /**
   * Each row is a {key, text} pair; a null in either slot makes the lookup load throw
   * NullPointerException.
   */
  @CodeSharingSafe("MutableStaticField")
  static final Object[][] contents =
  {
      // Marks the keys of this bundle as message ids
      {"oracle.core.ojdl.logging.MessageIdKeyResourceBundle", ""},

      {XMLPULLPARSEREXCEPTION_IN_HELPXMLPULLPARSER_CONSTRUCTOR,
       "Error when creating HelpXmlPullParser due to XmlPullParserException for location: {0}"},
      {IOEXCEPTION_IN_HELPXMLPULLPARSER_CONSTRUCTOR,
       "Error when creating HelpXmlPullParser due to IOException for location: {0}"},
      {SEARCHEXCEPTION_IN_STARTSEARCH,
       "Error when executing search in SearchModel."},
      {WRONG_FORMAT_OF_QUERY_HANDLER,
       "View passed to SearchModel does not contain data in QueryHandler format."},
      {WRONG_FORMAT_OF_QUERY_HANDLER_CAUSE,
       "The view object passed to SearchModel did not contain data in the expected QueryHandler format."},
      {WRONG_FORMAT_OF_QUERY_HANDLER_ACTION,
       "Log a bug against the application."},
      {ERROR_HELPSHARE_UNEXPECTED_EXCEPTION,
       "Unexpected exception occurring in Help Share."},
      {ERROR_HELPSHARE_UNEXPECTED_EXCEPTION_CAUSE,
       "An unexpected exception occurred in the code."},
      {ERROR_HELPSHARE_UNEXPECTED_EXCEPTION_ACTION,
       "Log a bug against the application."},
      {XMLPARSEEXCEPTION_IN_PROCESS_DOCUMENT,
       "Error when parsing document using XML parser"}           
  };
  
  /**
   * getBundle instantiates the bundle through this public no-argument constructor.
   */
  public LoggerBundle() {
      super();
  }
  
  protected Object[][] getContents() {
     return contents;
  }
}
