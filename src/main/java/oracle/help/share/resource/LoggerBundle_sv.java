/*
 * Supplies Swedish log message text for the HELP message ids to Java's ResourceBundle lookup. The
 * public string constants name each id, and the same ids appear as keys in the contents table.
 * getContents hands that table to ListResourceBundle, so a lookup with a constant's value returns
 * the Swedish text from the matching row.
 */
package oracle.help.share.resource;

import java.util.ListResourceBundle;

import oracle.adf.share.codesharing.audit.annotation.CodeSharingSafe;

public class LoggerBundle_sv extends ListResourceBundle{


  public static final String XMLPULLPARSEREXCEPTION_IN_HELPXMLPULLPARSER_CONSTRUCTOR = "HELP-00001";
  public static final String IOEXCEPTION_IN_HELPXMLPULLPARSER_CONSTRUCTOR = "HELP-00002";
  public static final String SEARCHEXCEPTION_IN_STARTSEARCH = "HELP-00003";
  public static final String WRONG_FORMAT_OF_QUERY_HANDLER = "HELP-00004";
  /**
   * The -CAUSE and -ACTION keys add a suffix to a base id. Only ids 00004 and 00005 have them, so
   * a lookup of HELP-00001-CAUSE finds no row here.
   */
  public static final String WRONG_FORMAT_OF_QUERY_HANDLER_CAUSE = "HELP-00004-CAUSE";
  public static final String WRONG_FORMAT_OF_QUERY_HANDLER_ACTION = "HELP-00004-ACTION";
  public static final String ERROR_HELPSHARE_UNEXPECTED_EXCEPTION = "HELP-00005";
  public static final String ERROR_HELPSHARE_UNEXPECTED_EXCEPTION_CAUSE = "HELP-00005-CAUSE";
  public static final String ERROR_HELPSHARE_UNEXPECTED_EXCEPTION_ACTION = "HELP-00005-ACTION";

  public static final String XMLPARSEEXCEPTION_IN_PROCESS_DOCUMENT = "HELP-00006";    
    
  /**
   * Every key must match a constant above exactly, because a row whose key differs from its
   * constant is never found through that constant. The {0} in HELP-00001 and HELP-00002 takes the
   * location argument supplied when the message is formatted.
   */
  @CodeSharingSafe("MutableStaticField")
  static final Object[][] contents = 
  {{"oracle.core.ojdl.logging.MessageIdKeyResourceBundle", ""},
  {"HELP-00001", 
  "Ett fel inträffade när HelpXmlPullParser skapades "
  + "på grund av XmlPullParserException för platsen: {0}"},
  {"HELP-00002", 
  "Ett fel inträffade när HelpXmlPullParser skapades "
  + "på grund av IOException för platsen: {0}"},
  {"HELP-00003", 
  "Ett fel inträffade under sökningen i SearchModel."},
  {"HELP-00004", 
  "Vyn som överfördes till SearchModel innehåller inte data i"
   + " QueryHandler-format."},
  {"HELP-00004-CAUSE", 
  "Vyobjektet som överfördes till SearchModel innehöll inte data "
  + "i förväntat QueryHandler-format."},
  {"HELP-00004-ACTION", "Logga ett fel i applikationen."},
  {"HELP-00005", 
  "Oväntat undantag inträffade i hjälpandelen."},
  {"HELP-00005-CAUSE", 
  "Ett oväntat undantag inträffade i koden."},
  {"HELP-00005-ACTION", "Logga ett fel i applikationen."},  
   {"HELP-00006", 
  "Fel vid tolkning av dokument med XML-parser"} 
  };
      
  /**
   * Returns the same static array on every call, and ListResourceBundle turns its rows into a
   * key-to-text table when the bundle is first read.
   */
  @Override
  protected Object[][] getContents()
  {
    return contents;
  }

}
