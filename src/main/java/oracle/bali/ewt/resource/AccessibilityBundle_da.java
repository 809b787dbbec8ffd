/*
 * Supplies Danish text for the accessibility names, descriptions and spoken messages of widgets as
 * a ListResourceBundle keyed by plain strings. Resource lookup calls getContents to obtain the
 * key/value rows held in contents. Callers then fetch an entry by key, and the public String
 * constants below carry those keys. Many values are MessageFormat-style patterns with numbered
 * placeholders, which the caller fills with its own arguments after lookup. Each constant must
 * equal a key in contents exactly, dots included; otherwise the lookup falls through to parent
 * bundles, and ResourceBundle.getString throws MissingResourceException if no bundle has the key.
 */
package oracle.bali.ewt.resource;

import java.util.ListResourceBundle;

/**
 * The _da suffix is the locale part of the bundle name, so ResourceBundle.getBundle picks this
 * class for Danish locales. Any key absent here is searched for in the parent bundles along the
 * locale chain.
 */
public class AccessibilityBundle_da extends ListResourceBundle
{
     /**
      * ListResourceBundle calls this when it builds its lookup table on the first lookup. Each row
      * must be a {key, value} pair, and a null key or value in any row makes that load throw.
      */
     @Override
     public Object[][] getContents()
     {
       // Returns the static array itself rather than building a new one, so every instance of this
       // bundle reads the same rows.
       return contents;
     }

     /**
      * Each row is {String key, String value}, and row order has no effect on lookup. Braced
      * numbers such as {0} are MessageFormat argument slots: DTREEITEM_LEVEL_LABEL formatted with
      * 2 and "Sales" gives "Niveau 2 Sales". MessageFormat treats a single quote as an escape, so
      * any edited value that contains an apostrophe must double it.
      */
     static final Object[][] contents = {
        {"dateeditor", "dato/tid-editor"},
        {"statusbar", "statuslinje"},
        {"groupbox", "gruppeboks"},
        {"fontchooser", "skriftvælger"},
        {"spinbox", "rotationsboks"},
        {"INCREMENT", "Interval"},
        {"DECREMENT", "Formindsk"},
        {"NAVIGATE_LEFT", "Navigér til venstre"},
        {"NAVIGATE_RIGHT", "Navigér til højre"},
        {"TOGGLE_DROP_DOWN", "Slå rulleliste til/fra"},
        {"AM_PM", "AM/PM"},
        {"ZONE_OFFSET", "Tidszone"},
        {"YEAR", "År"},
        {"MONTH", "Måned"},
        {"DAY_OF_MONTH", "Dag"},
        {"HOUR_OF_DAY", "Time"},
        {"MINUTE", "Minut"},
        {"SECOND", "Sekund"},
        {"MILLISECOND", "Millisekund"},
        {"DAY_OF_WEEK", "Ugedag"},
        {"ACTIVATE", "Aktivér"},
        {"TOGGLE_EXPAND", "Slå Udvid til/fra"},
        {"TOGGLE_SELECTED", "Slå Valgt til/fra"},
        {"EDIT", "Redigér"},
        {"COMMIT_EDIT", "Bekræft Redigér"},
        {"CANCEL_EDIT", "Annullér Redigér"},
        {"GRID_IMAGE", "Billede"},
        {"UNKNOWN", "Ukendt"},
        {"SELECT_ALL", "Vælg alle"},
        {"DRILL", "Bor"},
        {"COLLAPSE", "Skjul"},
        {"DTREEITEM_LEVEL_LABEL", "Niveau {0} {1}"},
        {"DTREEITEM_LEVEL_TYPE_LABEL", "Niveau {0} {1} {2}"},
        {"SPREADTABLE.COLUMN", "Kolonne {0}"},
        {"HEADER.COLUMN", "{0} Kolonneoverskrift"},
        {"SPREADTABLE.ROW", "Række {0}"},
        {"HEADER.ROW", "{0} Rækkeoverskrift"},
        {"SPREADTABLE.FULL_CELL_NAME", "{0} {1} Celleværdi {2}"},
        {"SPREADTABLE.COLUMNONLY_CELL_NAME", "{0} Celleværdi {1}"},
        {"SPREADTABLE.ROWONLY_CELL_NAME", "{0} Celleværdi {1}"},
        {"SPREADTABLE.NULL_CELL_BOTH", "{0} {1} celleværdi NULL"},
        {"SPREADTABLE.NULL_CELL_COLUMN", "{0} celleværdi NULL"},
        {"SPREADTABLE.NULL_CELL_ROW", "{0} celleværdi NULL"},
        {"COLUMN_PIVOT_HEADER", "x-aksetabel"},
        {"COLUMN_PIVOT_HEADER.HEADER", "selektor for x-akseniveau"},
        {"COLUMN_PIVOT_HEADER.GRID", "datamærker og elementer for x-akse"},
        {"ROW_PIVOT_HEADER", "y-aksetabel"},
        {"ROW_PIVOT_HEADER.HEADER", "selektor for y-akseniveau"},
        {"ROW_PIVOT_HEADER.GRID", "datamærker og elementer for y-akse"},
        {"PIVOT_GRID", "datatabel"},
        {"PIVOT_GRID.COLUMN_HEADER", "vandret selektor for datagitter"},
        {"PIVOT_GRID.ROW_HEADER", "lodret selektor for datagitter"},
        {"PIVOT_GRID.GRID", "datagitter"},
        {"PIVOT_HEADER.NAMED_LEVEL", "niveau {0}"},
        {"PIVOT_HEADER.IS_DRILLABLE", "{0} kan bores"},
        {"PIVOT_HEADER.IS_COLLAPSABLE", "{0} kan skjules"},
        // BigCell bundle
        {"BIGCELL.SPAN_MULTIPLE_COLUMN_MULTIPLE_ROW", "{0} fylder {1} kolonner og {2} rækker"},
        {"BIGCELL.SPAN_SINGLE_COLUMN_MULTIPLE_ROW", "{0} fylder {1} kolonne og {2} rækker"},
        {"BIGCELL.SPAN_MULTIPLE_COLUMN_SINGLE_ROW", "{0} fylder {1} kolonner og {2} række"},
        {"BIGCELL.SPAN_SINGLE_COLUMN_SINGLE_ROW", "{0} fylder {1} kolonne og {2} række"},
	{"COLORPALETTE.NO_COLOR", "Ingen farve"},
        {"COLORCHOICE.FULL_ACCESSIBLE_NAME", "{0} Farve"},
        {"COLORCHOICE.ACCESSIBLE_NAME", "Farvevælger"},
        {"COLORPALETTE.TOOLTIP", "Rød værdi {0,number,integer} Grøn værdi {1,number,integer} Blå værdi {2,number,integer}"},
        {"FONTPANE.BOLD", "Typografi - Fed"},
        {"FONTPANE.ITALIC", "Typografi - Kursiv"},
        {"FONTPANE.UNDERLINE", "Typografi - Understreget"},
        {"FONTPANE.STRIKETHRU", "Typografi - Gennemstreget"},
        {"FONTPANE.SUPERSCRIPT", "Typografi - Hævet skrift"},
        {"FONTPANE.SUBSCRIPT", "Typografi - Sænket skrift"},
        {"FONTPANE.TEXT_COLOR", "Tekstfarve"},
        {"FONTPANE.BACKGROUND_COLOR", "Baggrundsfarve"},
        {"FONTPANE.BORDER_COLOR", "Rammefarve"},
        {"FONTPANE.JUSTIFY_FULL", "Fuld justering"},
        {"FONTPANE.JUSTIFY_TOP", "Justering lodret øverst"},
        {"FONTPANE.JUSTIFY_MIDDLE", "Justering lodret midtpå"},
        {"FONTPANE.JUSTIFY_BOTTOM", "Justering lodret nederst"},
        {"FONTPANE.JUSTIFY_LEFT", "Justering vandret til venstre"},
        {"FONTPANE.JUSTIFY_RIGHT", "Justering vandret til højre"},
        {"FONTPANE.JUSTIFY_CENTER", "Justering vandret centreret"},
        {"FONTPANE.JUSTIFY_START", "Start vandret justering"},
        {"FONTPANE.JUSTIFY_END", "Slut vandret justering"},
        // Validation messages
        {"VALIDATION_MESSAGE.ERROR_MNEMONIC", "Fejl. {0} Tryk på {1}"},
        {"VALIDATION_MESSAGE.ERROR", "Fejl. {0}"},
        {"VALIDATION_MESSAGE.WARNING_MNEMONIC", "Advarsel. {0} Tryk på {1}"},
        {"VALIDATION_MESSAGE.WARNING", "Advarsel: {0}"},            
        {"VALIDATION_MESSAGE.SUCCESS_MNEMONIC", "Udført. {0} Tryk på {1}"},
        {"VALIDATION_MESSAGE.SUCCESS", "Udført. {0}"},
        {"VALIDATION_MESSAGE.INPROGRESS_MNEMONIC", "I gang. {0} Tryk på {1}"},
        {"VALIDATION_MESSAGE.INPROGRESS", "I gang. {0}"},            
        {"VALIDATION_MESSAGE.PENDING_MNEMONIC", "Venter. {0} Tryk på {1}"},
        {"VALIDATION_MESSAGE.PENDING", "Venter. {0}"},            
        {"VALIDATION_MESSAGE.INFORMATION_MNEMONIC", "Oplysninger. {0} Tryk på {1}"},
        {"VALIDATION_MESSAGE.INFORMATION", "Oplysninger. {0}"},            
    };

    /**
     * Key constants follow, each holding the literal key of one row in contents. As compile-time
     * constants they are copied into the classes that use them, so changing a value here also
     * requires recompiling those classes.
     */
    public static final String DATEEDITOR = "dateeditor";
    public static final String STATUSBAR = "statusbar";
    public static final String GROUPBOX = "groupbox";
    public static final String FONTCHOOSER = "fontchooser";
    public static final String SPINBOX = "spinbox";
    public static final String INCREMENT = "INCREMENT";
    public static final String DECREMENT = "DECREMENT";
    public static final String NAVIGATE_LEFT =  "NAVIGATE_LEFT";
    public static final String NAVIGATE_RIGHT = "NAVIGATE_RIGHT";
    public static final String TOGGLE_DROP_DOWN = "TOGGLE_DROP_DOWN";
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
    public static final String ACTIVATE = "ACTIVATE";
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
    public static final String DTREEITEM_LEVEL_LABEL = "DTREEITEM_LEVEL_LABEL";
    public static final String DTREEITEM_LEVEL_TYPE_LABEL = "DTREEITEM_LEVEL_TYPE_LABEL";
    /**
     * Constant names use underscores where the keys use dots, so SPREADTABLE_COLUMN holds
     * "SPREADTABLE.COLUMN". Copy the dotted form from contents when adding a key, or the lookup
     * misses.
     */
    public static final String SPREADTABLE_COLUMN =  "SPREADTABLE.COLUMN";
    public static final String HEADER_COLUMN = "HEADER.COLUMN";
    public static final String SPREADTABLE_ROW = "SPREADTABLE.ROW";
    public static final String HEADER_ROW = "HEADER.ROW";
    /**
     * The full, column-only and row-only cell-name patterns take three, two and two arguments. In
     * the full one, {0} and {1} come before the cell-value word and {2} after it, so a caller
     * passing only two arguments leaves "{2}" in the text.
     */
    public static final String SPREADTABLE_FULL_CELL_NAME = "SPREADTABLE.FULL_CELL_NAME";
    public static final String SPREADTABLE_COLUMNONLY_CELL_NAME = "SPREADTABLE.COLUMNONLY_CELL_NAME";
    public static final String SPREADTABLE_ROWONLY_CELL_NAME = "SPREADTABLE.ROWONLY_CELL_NAME";
    /**
     * The null-cell patterns mirror the cell-name ones without the value slot: the both-form takes
     * {0} and {1}, and the column and row forms take only {0}.
     */
    public static final String SPREADTABLE_NULL_CELL_BOTH = "SPREADTABLE.NULL_CELL_BOTH";
    public static final String SPREADTABLE_NULL_CELL_COLUMN = "SPREADTABLE.NULL_CELL_COLUMN";
    public static final String SPREADTABLE_NULL_CELL_ROW = "SPREADTABLE.NULL_CELL_ROW";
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
     * The named-level, drillable and collapsable patterns each take a single argument {0}, placed
     * at the end of the first and at the start of the other two.
     */
    public static final String PIVOT_HEADER_NAMED_LEVEL = "PIVOT_HEADER.NAMED_LEVEL";
    public static final String PIVOT_HEADER_IS_DRILLABLE = "PIVOT_HEADER.IS_DRILLABLE";
    public static final String PIVOT_HEADER_IS_COLLAPSABLE = "PIVOT_HEADER.IS_COLLAPSABLE";
    // BigCell bundle
    public static final String BIGCELL_SPAN_MULTIPLE_COLUMN_MULTIPLE_ROW = "BIGCELL.SPAN_MULTIPLE_COLUMN_MULTIPLE_ROW";
    /**
     * The four span keys differ only in whether the column and row words are singular or plural.
     * All take {0} for the cell, a column count {1} and a row count {2}. The grammatical number
     * comes from the key chosen, not from the count, so 1 column and 3 rows reads correctly only
     * with the SINGLE_COLUMN_MULTIPLE_ROW key.
     */
    public static final String BIGCELL_SPAN_SINGLE_COLUMN_MULTIPLE_ROW = "BIGCELL.SPAN_SINGLE_COLUMN_MULTIPLE_ROW";
    public static final String BIGCELL_SPAN_MULTIPLE_COLUMN_SINGLE_ROW = "BIGCELL.SPAN_MULTIPLE_COLUMN_SINGLE_ROW";
    public static final String BIGCELL_SPAN_SINGLE_COLUMN_SINGLE_ROW = "BIGCELL.SPAN_SINGLE_COLUMN_SINGLE_ROW";
    public static final String COLORPALETTE_NO_COLOR = "COLORPALETTE.NO_COLOR";
    /**
     * The full accessible name takes one argument {0} placed before the word for color, while the
     * plain accessible name and NO_COLOR carry no placeholders.
     */
    public static final String COLORCHOICE_FULL_ACCESSIBLE_NAME="COLORCHOICE.FULL_ACCESSIBLE_NAME";
    public static final String COLORCHOICE_ACCESSIBLE_NAME="COLORCHOICE.ACCESSIBLE_NAME";
    /**
     * Each {n,number,integer} slot formats its argument as a whole number using the locale's
     * integer number format. Arguments 255, 128 and 0 therefore show as 255, 128 and 0 after the
     * red, green and blue labels, and a fractional argument is rounded rather than shown with
     * decimals.
     */
    public static final String COLORPALETTE_TOOLTIP="COLORPALETTE.TOOLTIP";
    /**
     * The font pane texts carry no placeholders and can be used as returned. If they are still
     * passed through MessageFormat, the apostrophe rule for contents applies to them as well.
     */
    public static final String FONTPANE_BOLD="FONTPANE.BOLD";
    public static final String FONTPANE_ITALIC="FONTPANE.ITALIC";
    public static final String FONTPANE_UNDERLINE="FONTPANE.UNDERLINE";
    public static final String FONTPANE_STRIKETHRU="FONTPANE.STRIKETHRU";
    public static final String FONTPANE_SUPERSCRIPT="FONTPANE.SUPERSCRIPT";
    public static final String FONTPANE_SUBSCRIPT="FONTPANE.SUBSCRIPT";
    public static final String FONTPANE_TEXT_COLOR="FONTPANE.TEXT_COLOR";
    public static final String FONTPANE_BACKGROUND_COLOR="FONTPANE.BACKGROUND_COLOR";
    public static final String FONTPANE_BORDER_COLOR="FONTPANE.BORDER_COLOR";
    /**
     * The justify keys come in three groups of wording: full, vertical (top, middle, bottom) and
     * horizontal (left, right, center, start, end).
     */
    public static final String FONTPANE_JUSTIFY_FULL="FONTPANE.JUSTIFY_FULL";
    public static final String FONTPANE_JUSTIFY_TOP="FONTPANE.JUSTIFY_TOP";
    public static final String FONTPANE_JUSTIFY_MIDDLE="FONTPANE.JUSTIFY_MIDDLE";
    public static final String FONTPANE_JUSTIFY_BOTTOM="FONTPANE.JUSTIFY_BOTTOM";
    public static final String FONTPANE_JUSTIFY_LEFT="FONTPANE.JUSTIFY_LEFT";
    public static final String FONTPANE_JUSTIFY_RIGHT="FONTPANE.JUSTIFY_RIGHT";
    public static final String FONTPANE_JUSTIFY_CENTER="FONTPANE.JUSTIFY_CENTER";
    public static final String FONTPANE_JUSTIFY_START="FONTPANE.JUSTIFY_START";
    public static final String FONTPANE_JUSTIFY_END="FONTPANE.JUSTIFY_END";
    // Validation messages
    public static final String VALIDATION_MESSAGE_ERROR_MNEMONIC = "VALIDATION_MESSAGE.ERROR_MNEMONIC";
    /**
     * Each validation state has a pair of keys. The plain key takes only the message {0}, and the
     * _MNEMONIC key appends {1}, the key to press, after it. The two forms of a state differ only
     * by that second argument and its trailing phrase.
     */
    public static final String VALIDATION_MESSAGE_ERROR = "VALIDATION_MESSAGE.ERROR";
    public static final String VALIDATION_MESSAGE_WARNING_MNEMONIC = "VALIDATION_MESSAGE.WARNING_MNEMONIC";
    public static final String VALIDATION_MESSAGE_WARNING ="VALIDATION_MESSAGE.WARNING";
    public static final String VALIDATION_MESSAGE_SUCCESS_MNEMONIC ="VALIDATION_MESSAGE.SUCCESS_MNEMONIC";
    public static final String VALIDATION_MESSAGE_SUCCESS ="VALIDATION_MESSAGE.SUCCESS";
    public static final String VALIDATION_MESSAGE_INPROGRESS_MNEMONIC ="VALIDATION_MESSAGE.INPROGRESS_MNEMONIC";
    public static final String VALIDATION_MESSAGE_INPROGRESS ="VALIDATION_MESSAGE.INPROGRESS";
    public static final String VALIDATION_MESSAGE_PENDING_MNEMONIC ="VALIDATION_MESSAGE.PENDING_MNEMONIC";
    public static final String VALIDATION_MESSAGE_PENDING ="VALIDATION_MESSAGE.PENDING";
    public static final String VALIDATION_MESSAGE_INFORMATION_MNEMONIC ="VALIDATION_MESSAGE.INFORMATION_MNEMONIC";
    /**
     * Last key constant. A new row added to contents needs a matching constant here, with the
     * identical dotted key, so callers do not spell the key as a literal.
     */
    public static final String VALIDATION_MESSAGE_INFORMATION ="VALIDATION_MESSAGE.INFORMATION";
}
