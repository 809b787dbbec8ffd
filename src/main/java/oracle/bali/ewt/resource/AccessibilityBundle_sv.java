/*
 * Supplies Swedish text for accessibility names, command names and message patterns, as a
 * ListResourceBundle that ResourceBundle.getBundle selects for Swedish locales by its _sv suffix.
 * The static contents table holds key and text pairs, and getContents hands it to the
 * ListResourceBundle machinery, which builds its lookup map from it. The public String constants
 * repeat the keys so callers can look texts up without typing the literal. Entries with {n}
 * placeholders are java.text.MessageFormat patterns, so the caller must supply the arguments in
 * the order each pattern numbers them.
 */
package oracle.bali.ewt.resource;

import java.util.ListResourceBundle;

// resources for swedish locale
public class AccessibilityBundle_sv extends ListResourceBundle
{
  /**
   * Called by ListResourceBundle when it first needs a lookup. Every pair is loaded into a map at
   * that point, and a null key or null value there throws NullPointerException.
   */
  public Object[][] getContents()
  {
    // Returns the shared static array itself, not a copy, so every call hands back the same rows.
    return contents;
  }

  /**
   * Each row is {key, text}. A key not listed here falls back to the parent bundle in the locale
   * chain, and getString throws MissingResourceException if no bundle has it. If a key appears
   * twice, the later row's text replaces the earlier one in the lookup map.
   */
  static final Object[][] contents =
  {
    {"dateeditor", "redigerare f\u00f6r datum och tid"},
    {"statusbar", "statusf\u00e4lt"},
    {"groupbox", "gruppruta"},
    {"fontchooser", "teckensnittsv\u00e4ljaren"},
    {"spinbox", "rotationsruta"},
    {"INCREMENT", "\u00d6ka stegvis"},
    {"DECREMENT", "Minska stegvis"},
    {"NAVIGATE_LEFT", "Navigera \u00e5t v\u00e4nster"},
    {"NAVIGATE_RIGHT", "Navigera \u00e5t h\u00f6ger"},
    {"TOGGLE_DROP_DOWN", "V\u00e4xla meny"},
    {"AM_PM", "AM/PM"},
    {"ZONE_OFFSET", "Tidszon"},
    {"YEAR", "\u00c5r"},
    {"MONTH", "M\u00e5nad"},
    {"DAY_OF_MONTH", "Dag"},
    {"HOUR_OF_DAY", "Timme"},
    {"MINUTE", "Minut"},
    {"SECOND", "Sekund"},
    {"MILLISECOND", "Millisekund"},
    {"DAY_OF_WEEK", "Veckodag"},

    // command names
    {"ACTIVATE", "Aktivera" },
    {"TOGGLE_EXPAND", "V\u00e4xla expanderat" },
    {"TOGGLE_SELECTED", "V\u00e4xla markerat" },
    {"EDIT", "Redigera" },
    {"COMMIT_EDIT", "Bekr\u00e4fta redigering" },
    {"CANCEL_EDIT", "Avbryt redigering" },
    {"GRID_IMAGE", "Bild" },
    {"UNKNOWN", "Ok\u00e4nd" },
    {"SELECT_ALL", "V\u00e4lj alla" },
    {"DRILL", "Borra" },
    {"COLLAPSE", "Komprimera" },

    // strings used by DTreeItem
    {"DTREEITEM_LEVEL_LABEL", "Niv\u00e5 {0} {1}"},
    {"DTREEITEM_LEVEL_TYPE_LABEL", "Niv\u00e5 {0} {1} {2}"},

    // strings used by SpreadTable, cell descriptions
    {"SPREADTABLE.COLUMN", "Kolumn {0}"},
    {"HEADER.COLUMN", "{0} kolumnrubrik"},
    {"SPREADTABLE.ROW", "Rad {0}"},
    {"HEADER.ROW", "{0} radrubrik"},

    {"SPREADTABLE.FULL_CELL_NAME", "{0} {1} Cellv\u00e4rde {2}"},
    {"SPREADTABLE.COLUMNONLY_CELL_NAME", "{0} Cellv\u00e4rde {1}"},
    {"SPREADTABLE.ROWONLY_CELL_NAME", "{0} Cellv\u00e4rde {1}"},

    {"SPREADTABLE.NULL_CELL_BOTH", "{0} {1} cellv\u00e4rde null"},
    {"SPREADTABLE.NULL_CELL_COLUMN", "{0} cellv\u00e4rde null"},
    {"SPREADTABLE.NULL_CELL_ROW", "{0} cellv\u00e4rde null"},

    // strings used in pivot table accessibility

    {"COLUMN_PIVOT_HEADER", "x-axeltabell"},
    {"COLUMN_PIVOT_HEADER.HEADER", "niv\u00e5v\u00e4ljare f\u00f6r x-axel"},
    {"COLUMN_PIVOT_HEADER.GRID", "datapunkter och objekt f\u00f6r x-axel"},
    {"ROW_PIVOT_HEADER", "y-axeltabell"},
    {"ROW_PIVOT_HEADER.HEADER", "niv\u00e5v\u00e4ljare f\u00f6r y-axel"},
    {"ROW_PIVOT_HEADER.GRID", "datapunkter och objekt f\u00f6r y-axel"},
    {"PIVOT_GRID", "datatabell"},
    {"PIVOT_GRID.COLUMN_HEADER", "horisontell v\u00e4ljare f\u00f6r datarutn\u00e4t"},
    {"PIVOT_GRID.ROW_HEADER", "vertikal v\u00e4ljare f\u00f6r datarutn\u00e4t"},
    {"PIVOT_GRID.GRID", "datarutn\u00e4t"},
    {"PIVOT_HEADER.NAMED_LEVEL", "niv\u00e5 {0}"},
    {"PIVOT_HEADER.IS_DRILLABLE", "{0} kan borras"},
    {"PIVOT_HEADER.IS_COLLAPSABLE", "{0} kan komprimeras"},

    {"BIGCELL.SPAN_MULTIPLE_COLUMN_MULTIPLE_ROW", "{0} n\u00e5r \u00f6ver {1} kolumner och {2} rader"},
    {"BIGCELL.SPAN_SINGLE_COLUMN_MULTIPLE_ROW", "{0} n\u00e5r \u00f6ver {1} kolumn och {2} rader"},
    {"BIGCELL.SPAN_MULTIPLE_COLUMN_SINGLE_ROW", "{0} n\u00e5r \u00f6ver {1} kolumner och {2} rad"},
    {"BIGCELL.SPAN_SINGLE_COLUMN_SINGLE_ROW", "{0} n\u00e5r \u00f6ver {1} kolumn och {2} rad"},

    {"COLORPALETTE.NO_COLOR", "Ingen f\u00e4rg"},
    {"COLORCHOICE.FULL_ACCESSIBLE_NAME", "F\u00e4rg {0}"},

    {"COLORCHOICE.ACCESSIBLE_NAME", "F\u00e4rgv\u00e4ljaren"},

    //
    // WARNING NOTE TO TRANSLATORS: The last three will need to be
    // WARNING NOTE           : done differently. Like if your language puts the
    // WARNING NOTE           : color names before the color component types, and stuff.
    //

    {"COLORPALETTE.TOOLTIP",
        "R\u00f6tt v\u00e4rde {0,number,integer} Gr\u00f6nt v\u00e4rde {1,number,integer} Bl\u00e5tt v\u00e4rde {2,number,integer}"},

    {"FONTPANE.BOLD", "Fet" },
    {"FONTPANE.ITALIC", "Kursiv" },
    {"FONTPANE.UNDERLINE", "Understruken" },
    {"FONTPANE.STRIKETHRU", "\u00d6verstruken" },
    {"FONTPANE.SUPERSCRIPT", "Upph\u00f6jd" },
    {"FONTPANE.SUBSCRIPT", "Neds\u00e4nkt" },
    {"FONTPANE.TEXT_COLOR", "Textf\u00e4rg" },
    {"FONTPANE.BACKGROUND_COLOR", "Bakgrundsf\u00e4rg" },
    {"FONTPANE.BORDER_COLOR", "Kantlinjef\u00e4rg" },
    {"FONTPANE.JUSTIFY_FULL", "Marginaljusterat" },
    {"FONTPANE.JUSTIFY_TOP", "Lodr\u00e4t justering \u00f6verkant" },
    {"FONTPANE.JUSTIFY_MIDDLE", "Lodr\u00e4t justering centrerat" },
    {"FONTPANE.JUSTIFY_BOTTOM", "Lodr\u00e4t justering underkant" },
    {"FONTPANE.JUSTIFY_LEFT", "Horisontell justering v\u00e4nster" },
    {"FONTPANE.JUSTIFY_RIGHT", "Horisontell justering h\u00f6ger" },
    {"FONTPANE.JUSTIFY_CENTER", "Horisontell justering centrerat" },
    {"FONTPANE.JUSTIFY_START", "B\u00f6rja horisontell justering" },
    {"FONTPANE.JUSTIFY_END", "Avsluta horisontell justering" },

    // validation message texts

    {"VALIDATION_MESSAGE.ERROR_MNEMONIC", "Fel. {0} Tryck p\u00e5 {1}" },
    {"VALIDATION_MESSAGE.ERROR", "Fel. {0}" },
    {"VALIDATION_MESSAGE.WARNING_MNEMONIC", "Varning. {0} Tryck p\u00e5 {1}" },
    {"VALIDATION_MESSAGE.WARNING", "Varning. {0}" },
    {"VALIDATION_MESSAGE.SUCCESS_MNEMONIC", "Utf\u00f6rdes. {0} Tryck p\u00e5 {1}" },
    {"VALIDATION_MESSAGE.SUCCESS", "Utf\u00f6rdes. {0}" },
    {"VALIDATION_MESSAGE.INPROGRESS_MNEMONIC", "P\u00e5g\u00e5r. {0} Tryck p\u00e5 {1}" },
    {"VALIDATION_MESSAGE.INPROGRESS", "P\u00e5g\u00e5r. {0}" },
    {"VALIDATION_MESSAGE.PENDING_MNEMONIC", "Avvaktar. {0} Tryck p\u00e5 {1}" },
    {"VALIDATION_MESSAGE.PENDING", "Avvaktar. {0}" },
    {"VALIDATION_MESSAGE.INFORMATION_MNEMONIC", "Information. {0} Tryck p\u00e5 {1}" },
    {"VALIDATION_MESSAGE.INFORMATION", "Information. {0}" }
  };

  // keys

  public static final String DATEEDITOR = "dateeditor";
  /**
   * Each constant's value must match, character for character, a key in contents, or a lookup
   * through it misses this bundle. The lower-case constants here map to the component-name rows at
   * the top of the table.
   */
  public static final String STATUSBAR = "statusbar";
  public static final String GROUPBOX = "groupbox";
  public static final String FONTCHOOSER = "fontchooser";
  public static final String SPINBOX = "spinbox";
  /**
   * From INCREMENT down to DAY_OF_WEEK the constant names equal their key strings exactly, so
   * renaming either side alone breaks the lookup.
   */
  public static final String INCREMENT = "INCREMENT";
  public static final String DECREMENT = "DECREMENT";
  public static final String NAVIGATE_LEFT = "NAVIGATE_LEFT";
  public static final String NAVIGATE_RIGHT = "NAVIGATE_RIGHT";
  public static final String TOGGLE_DROP_DOWN = "TOGGLE_DROP_DOWN";
  /**
   * The date and time field keys from AM_PM to DAY_OF_WEEK have plain texts with no placeholders,
   * so they can be read with getString and shown unformatted.
   */
  public static final String AM_PM = "AM_PM";
  public static final String ZONE_OFFSET = "ZONE_OFFSET";
  public static final String YEAR = "YEAR";
  public static final String MONTH = "MONTH";
  public static final String DAY_OF_MONTH = "DAY_OF_MONTH";
  public static final String HOUR_OF_DAY = "HOUR_OF_DAY";
  public static final String MINUTE = "MINUTE";
  public static final String SECOND = "SECOND";
  public static final String MILLISECOND = "MILLISECOND";
  public static final String DAY_OF_WEEK = "DAY_OF_WEEK";

  // command names
  public static final String ACTIVATE = "ACTIVATE";
  /**
   * The command-name keys have no placeholders. They pair one to one with the rows under the
   * command-names heading in contents.
   */
  public static final String TOGGLE_EXPAND = "TOGGLE_EXPAND";
  public static final String TOGGLE_SELECTED = "TOGGLE_SELECTED";
  public static final String EDIT = "EDIT";
  public static final String COMMIT_EDIT = "COMMIT_EDIT";
  public static final String CANCEL_EDIT = "CANCEL_EDIT";
  public static final String GRID_IMAGE = "GRID_IMAGE";
  public static final String UNKNOWN = "UNKNOWN";
  public static final String SELECT_ALL = "SELECT_ALL";
  public static final String DRILL = "DRILL";
  public static final String COLLAPSE = "COLLAPSE";

  // strings used by DTreeItem
  public static final String DTREEITEM_LEVEL_LABEL = "DTREEITEM_LEVEL_LABEL";
  /**
   * Its pattern uses three arguments, {0} {1} {2}, while DTREEITEM_LEVEL_LABEL uses two. Passing
   * only two arguments here leaves the literal text {2} in the output.
   */
  public static final String DTREEITEM_LEVEL_TYPE_LABEL = "DTREEITEM_LEVEL_TYPE_LABEL";

  // strings used by SpreadTable, cell descriptions

  public static final String SPREADTABLE_COLUMN = "SPREADTABLE.COLUMN"; // maybe this should be combined with HEADER_COLUMN
  /**
   * From here on, a constant's name replaces each '.' in its key with '_'. For example,
   * HEADER_COLUMN holds "HEADER.COLUMN", whose pattern puts {0} in front of the word for column
   * header.
   */
  public static final String HEADER_COLUMN = "HEADER.COLUMN";
  public static final String SPREADTABLE_ROW = "SPREADTABLE.ROW"; // maybe combined with HEADER_ROW
  public static final String HEADER_ROW = "HEADER.ROW";

  /**
   * The full-cell pattern takes three arguments: column text, row text, then value. The
   * column-only and row-only patterns take two, with the value moved to {1}. Formatting the full
   * pattern with the arguments "Kolumn 2", "Rad 5" and 42 yields those three parts in that order,
   * around the fixed cell-value word.
   */
  public static final String SPREADTABLE_FULL_CELL_NAME = "SPREADTABLE.FULL_CELL_NAME";
  public static final String SPREADTABLE_COLUMNONLY_CELL_NAME = "SPREADTABLE.COLUMNONLY_CELL_NAME";
  public static final String SPREADTABLE_ROWONLY_CELL_NAME = "SPREADTABLE.ROWONLY_CELL_NAME";

  /**
   * These null-cell patterns embed the literal word null instead of a value argument. The
   * both-case takes two labels and the column and row cases take one.
   */
  public static final String SPREADTABLE_NULL_CELL_BOTH = "SPREADTABLE.NULL_CELL_BOTH";
  public static final String SPREADTABLE_NULL_CELL_COLUMN = "SPREADTABLE.NULL_CELL_COLUMN";
  public static final String SPREADTABLE_NULL_CELL_ROW = "SPREADTABLE.NULL_CELL_ROW";

  /**
   * The pivot keys come in a base form and .HEADER and .GRID forms, one per part of the pivot
   * table. None of these patterns has a placeholder.
   */
  public static final String COLUMN_PIVOT_HEADER = "COLUMN_PIVOT_HEADER";
  public static final String COLUMN_PIVOT_HEADER_HEADER = "COLUMN_PIVOT_HEADER.HEADER";
  public static final String COLUMN_PIVOT_HEADER_GRID = "COLUMN_PIVOT_HEADER.GRID";
  public static final String ROW_PIVOT_HEADER = "ROW_PIVOT_HEADER";
  public static final String ROW_PIVOT_HEADER_HEADER = "ROW_PIVOT_HEADER.HEADER";
  public static final String ROW_PIVOT_HEADER_GRID = "ROW_PIVOT_HEADER.GRID";
  public static final String PIVOT_GRID = "PIVOT_GRID";
  public static final String PIVOT_GRID_COLUMN_HEADER = "PIVOT_GRID.COLUMN_HEADER";
  public static final String PIVOT_GRID_ROW_HEADER = "PIVOT_GRID.ROW_HEADER";
  public static final String PIVOT_GRID_GRID = "PIVOT_GRID.GRID";

  /**
   * Each of these three takes a single argument {0}. For NAMED_LEVEL it is placed after the level
   * word, and for the other two it is placed before the verb phrase.
   */
  public static final String PIVOT_HEADER_NAMED_LEVEL = "PIVOT_HEADER.NAMED_LEVEL";
  public static final String PIVOT_HEADER_IS_DRILLABLE = "PIVOT_HEADER.IS_DRILLABLE";
  public static final String PIVOT_HEADER_IS_COLLAPSABLE = "PIVOT_HEADER.IS_COLLAPSABLE";

  /**
   * The four span patterns each take a cell label {0}, a column count {1} and a row count {2}.
   * They differ only in whether the column and row nouns follow in singular or plural form, so
   * each fits one pairing of counts. A cell spanning 1 column and 3 rows matches
   * SINGLE_COLUMN_MULTIPLE_ROW.
   */
  public static final String BIGCELL_SPAN_MULTIPLE_COLUMN_MULTIPLE_ROW = "BIGCELL.SPAN_MULTIPLE_COLUMN_MULTIPLE_ROW";
  public static final String BIGCELL_SPAN_SINGLE_COLUMN_MULTIPLE_ROW = "BIGCELL.SPAN_SINGLE_COLUMN_MULTIPLE_ROW";
  public static final String BIGCELL_SPAN_MULTIPLE_COLUMN_SINGLE_ROW = "BIGCELL.SPAN_MULTIPLE_COLUMN_SINGLE_ROW";
  public static final String BIGCELL_SPAN_SINGLE_COLUMN_SINGLE_ROW = "BIGCELL.SPAN_SINGLE_COLUMN_SINGLE_ROW";

  /**
   * NO_COLOR and COLORCHOICE_ACCESSIBLE_NAME are fixed text, while
   * COLORCHOICE_FULL_ACCESSIBLE_NAME takes one argument {0} after the colour word.
   */
  public static final String COLORPALETTE_NO_COLOR = "COLORPALETTE.NO_COLOR";
  public static final String COLORCHOICE_FULL_ACCESSIBLE_NAME = "COLORCHOICE.FULL_ACCESSIBLE_NAME";
  public static final String COLORCHOICE_ACCESSIBLE_NAME = "COLORCHOICE.ACCESSIBLE_NAME";
  /**
   * Its pattern formats three arguments with {n,number,integer}, so each is shown as a whole
   * number in the formatter's locale. An argument of 12.7 prints as 13, and passing a non-number
   * for any of them makes MessageFormat throw IllegalArgumentException.
   */
  public static final String COLORPALETTE_TOOLTIP = "COLORPALETTE.TOOLTIP";

  /**
   * The font-pane keys have no placeholders, and several constants keep a doubled space before
   * '=', which has no effect on their values.
   */
  public static final String FONTPANE_BOLD = "FONTPANE.BOLD";
  public static final String FONTPANE_ITALIC = "FONTPANE.ITALIC";
  public static final String FONTPANE_UNDERLINE  = "FONTPANE.UNDERLINE";
  public static final String FONTPANE_STRIKETHRU = "FONTPANE.STRIKETHRU";
  public static final String FONTPANE_SUPERSCRIPT = "FONTPANE.SUPERSCRIPT";
  public static final String FONTPANE_SUBSCRIPT = "FONTPANE.SUBSCRIPT";
  public static final String FONTPANE_TEXT_COLOR  = "FONTPANE.TEXT_COLOR";
  public static final String FONTPANE_BACKGROUND_COLOR = "FONTPANE.BACKGROUND_COLOR";
  public static final String FONTPANE_BORDER_COLOR = "FONTPANE.BORDER_COLOR";
  /**
   * JUSTIFY_TOP, MIDDLE and BOTTOM name vertical alignment, and LEFT, RIGHT, CENTER, START and END
   * name horizontal alignment. FULL stands alone, and each of these texts is complete without
   * arguments.
   */
  public static final String FONTPANE_JUSTIFY_FULL = "FONTPANE.JUSTIFY_FULL";
  public static final String FONTPANE_JUSTIFY_TOP = "FONTPANE.JUSTIFY_TOP";
  public static final String FONTPANE_JUSTIFY_MIDDLE = "FONTPANE.JUSTIFY_MIDDLE";
  public static final String FONTPANE_JUSTIFY_BOTTOM = "FONTPANE.JUSTIFY_BOTTOM";
  public static final String FONTPANE_JUSTIFY_LEFT = "FONTPANE.JUSTIFY_LEFT";
  public static final String FONTPANE_JUSTIFY_RIGHT = "FONTPANE.JUSTIFY_RIGHT";
  public static final String FONTPANE_JUSTIFY_CENTER = "FONTPANE.JUSTIFY_CENTER";
  public static final String FONTPANE_JUSTIFY_START = "FONTPANE.JUSTIFY_START";
  public static final String FONTPANE_JUSTIFY_END = "FONTPANE.JUSTIFY_END";

  // validation message keys
  public static final String VALIDATION_MESSAGE_ERROR_MNEMONIC = "VALIDATION_MESSAGE.ERROR_MNEMONIC";
  /**
   * The validation keys pair up: each plain key takes a message {0}, and its _MNEMONIC twin adds a
   * key name {1} after the press-key phrase. Using a plain key with two arguments silently drops
   * the second, while using a mnemonic key with one leaves {1} in the text.
   */
  public static final String VALIDATION_MESSAGE_ERROR = "VALIDATION_MESSAGE.ERROR";
  public static final String VALIDATION_MESSAGE_WARNING_MNEMONIC = "VALIDATION_MESSAGE.WARNING_MNEMONIC";
  public static final String VALIDATION_MESSAGE_WARNING = "VALIDATION_MESSAGE.WARNING";
  public static final String VALIDATION_MESSAGE_SUCCESS_MNEMONIC = "VALIDATION_MESSAGE.SUCCESS_MNEMONIC";
  public static final String VALIDATION_MESSAGE_SUCCESS = "VALIDATION_MESSAGE.SUCCESS";
  public static final String VALIDATION_MESSAGE_INPROGRESS_MNEMONIC = "VALIDATION_MESSAGE.INPROGRESS_MNEMONIC";
  public static final String VALIDATION_MESSAGE_INPROGRESS = "VALIDATION_MESSAGE.INPROGRESS";
  public static final String VALIDATION_MESSAGE_PENDING_MNEMONIC = "VALIDATION_MESSAGE.PENDING_MNEMONIC";
  public static final String VALIDATION_MESSAGE_PENDING = "VALIDATION_MESSAGE.PENDING";
  /**
   * The INFORMATION pair is the last of the six status pairs. Every pair places its status word
   * before {0}, so the severity is announced before the message itself.
   */
  public static final String VALIDATION_MESSAGE_INFORMATION_MNEMONIC = "VALIDATION_MESSAGE.INFORMATION_MNEMONIC";
  public static final String VALIDATION_MESSAGE_INFORMATION = "VALIDATION_MESSAGE.INFORMATION";
}
