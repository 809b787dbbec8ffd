package oracle.help.share.resource;

import java.util.ListResourceBundle;

import oracle.adf.share.codesharing.audit.annotation.CodeSharingSafe;

/**
 * Greek message templates, looked up by the message ids declared below. Any key missing here falls
 * back through the standard ResourceBundle parent chain to the base LoggerBundle. Each id must
 * match the one used in every other locale of this bundle.
 */
public class LoggerBundle_el extends ListResourceBundle
{
  /**
   * Template: Σφάλμα στη δημιουργία HelpXmlPullParser λόγω XmlPullParserException για την τοποθεσία: {0}
   */
  public static final String XMLPULLPARSEREXCEPTION_IN_HELPXMLPULLPARSER_CONSTRUCTOR = "HELP-00001";

  /**
   * Template: Σφάλμα στη δημιουργία HelpXmlPullParser λόγω IOException για την τοποθεσία: {0}
   */
  public static final String IOEXCEPTION_IN_HELPXMLPULLPARSER_CONSTRUCTOR = "HELP-00002";

  /**
   * Template: Σφάλμα κατά την εκτέλεση αναζήτησης στο μοντέλο αναζήτησης.
   */
  public static final String SEARCHEXCEPTION_IN_STARTSEARCH = "HELP-00003";

  /**
   * Template: Η προβολή που μεταβιβάστηκε στο μοντέλο αναζήτησης δεν περιλαμβάνει δεδομένα μορφής QueryHandler.
   */
  public static final String WRONG_FORMAT_OF_QUERY_HANDLER = "HELP-00004";

  /**
   * Template: Το αντικείμενο προβολής που μεταβιβάστηκε στο μοντέλο αναζήτησης δεν περιελάμβανε δεδομένα στην αναμενόμενη μορφή QueryHandler.
   */
  public static final String WRONG_FORMAT_OF_QUERY_HANDLER_CAUSE = "HELP-00004-CAUSE";

  /**
   * Template: Καταχωρίστε ένα πρόβλημα για την εφαρμογή.
   */
  public static final String WRONG_FORMAT_OF_QUERY_HANDLER_ACTION = "HELP-00004-ACTION";

  /**
   * Template: Παρουσιάστηκε μη αναμενόμενη εξαίρεση στο Help Share.
   */
  public static final String ERROR_HELPSHARE_UNEXPECTED_EXCEPTION = "HELP-00005";

  /**
   * Template: Παρουσιάστηκε μη αναμενόμενη εξαίρεση στον κώδικα.
   */
  public static final String ERROR_HELPSHARE_UNEXPECTED_EXCEPTION_CAUSE = "HELP-00005-CAUSE";

  /**
   * Template: Καταχωρίστε ένα πρόβλημα για την εφαρμογή.
   */
  public static final String ERROR_HELPSHARE_UNEXPECTED_EXCEPTION_ACTION = "HELP-00005-ACTION";

  /**
   * Template: Σφάλμα κατά την ανάλυση του εγγράφου με το XML parser
   */
  public static final String XMLPARSEEXCEPTION_IN_PROCESS_DOCUMENT = "HELP-00006";

  /**
   * Each row is a key and template pair. ListResourceBundle loads these rows into a map, so a
   * repeated key would silently replace the earlier row. The {0} placeholder is filled with the
   * location by MessageFormat-style formatting. The -CAUSE and -ACTION rows share the numeric id
   * of their main message.
   */
  @CodeSharingSafe("MutableStaticField")
  static final Object[][] contents = {
    /* Marks this bundle as keyed by message id. */
    {"oracle.core.ojdl.logging.MessageIdKeyResourceBundle", ""},
    
    {XMLPULLPARSEREXCEPTION_IN_HELPXMLPULLPARSER_CONSTRUCTOR,
      "Σφάλμα στη δημιουργία HelpXmlPullParser λόγω XmlPullParserException για την τοποθεσία: {0}"},

    {IOEXCEPTION_IN_HELPXMLPULLPARSER_CONSTRUCTOR,
      "Σφάλμα στη δημιουργία HelpXmlPullParser λόγω IOException για την τοποθεσία: {0}"},

    {SEARCHEXCEPTION_IN_STARTSEARCH,
      "Σφάλμα κατά την εκτέλεση αναζήτησης στο μοντέλο αναζήτησης."},

    {WRONG_FORMAT_OF_QUERY_HANDLER,
      "Η προβολή που μεταβιβάστηκε στο μοντέλο αναζήτησης δεν περιλαμβάνει δεδομένα μορφής QueryHandler."},

    {WRONG_FORMAT_OF_QUERY_HANDLER_CAUSE,
      "Το αντικείμενο προβολής που μεταβιβάστηκε στο μοντέλο αναζήτησης δεν περιελάμβανε δεδομένα στην αναμενόμενη μορφή QueryHandler."},

    {WRONG_FORMAT_OF_QUERY_HANDLER_ACTION,
      "Καταχωρίστε ένα πρόβλημα για την εφαρμογή."},

    {ERROR_HELPSHARE_UNEXPECTED_EXCEPTION,
      "Παρουσιάστηκε μη αναμενόμενη εξαίρεση στο Help Share."},

    {ERROR_HELPSHARE_UNEXPECTED_EXCEPTION_CAUSE,
      "Παρουσιάστηκε μη αναμενόμενη εξαίρεση στον κώδικα."},

    {ERROR_HELPSHARE_UNEXPECTED_EXCEPTION_ACTION,
      "Καταχωρίστε ένα πρόβλημα για την εφαρμογή."},

    {XMLPARSEEXCEPTION_IN_PROCESS_DOCUMENT,
      "Σφάλμα κατά την ανάλυση του εγγράφου με το XML parser"},

  };

  /**
   * Returns the shared static array itself, not a copy. ListResourceBundle reads it once to build
   * its lookup table, so changing it after loading has no effect on lookups already made.
   */
  protected Object[][] getContents()
  {
    // The same array instance is returned on every call. That is what the CodeSharingSafe
    // annotation on the field acknowledges.
    return contents;
  }
}
