/*
 * German accessibility texts held as a java.util.ListResourceBundle. getContents hands the static
 * contents table to the ResourceBundle machinery, which turns its key/value rows into a lookup map
 * the first time a key is requested. ResourceBundle.getBundle picks this class by its "_de" suffix
 * for a German locale, and keys missing here fall through to its parent bundle. The public String
 * constants repeat the table's keys, with dots replaced by underscores in their names. Values
 * holding {n} are MessageFormat patterns whose arguments are filled in after lookup.
 */
package oracle.bali.ewt.resource;

import java.util.ListResourceBundle;

/**
 * All data is static and final, so an instance adds nothing beyond the map that ListResourceBundle
 * builds from the shared table.
 */
public class AccessibilityBundle_de extends ListResourceBundle {
    /**
     * Returns the shared array itself rather than a copy, so writing into a row would change the
     * text seen by any bundle later built from it. ListResourceBundle calls this when it first
     * builds its map. Each row must be a two-element {String key, value} pair, and a null key or
     * value makes that build fail with a NullPointerException.
     */
    public Object[][] getContents() {
        return contents;
    }

    static final Object[][] contents = {
        { "dateeditor", "Editor f\u00fcr Datum und Uhrzeit"},
        { "statusbar", "Statusleiste"},
        { "groupbox", "Gruppenfeld"},
        { "fontchooser", "Schriftartauswahl"},
        { "spinbox", "Drehfeld"},
        { "INCREMENT", "Erh\u00f6hen"},      
        { "DECREMENT", "Verringern"},
        { "NAVIGATE_LEFT", "Nach links navigieren"},
        { "NAVIGATE_RIGHT", "Nach rechts navigieren"},
        { "TOGGLE_DROP_DOWN", "Dropdown umschalten"},        
        { "AM_PM", "AM/PM"},
        { "ZONE_OFFSET", "Zeitzone"},
        { "YEAR", "Jahr"},
        { "MONTH", "Monat"},
        { "DAY_OF_MONTH", "Tag"},
        { "HOUR_OF_DAY", "Stunde"},
        { "MINUTE", "Minute"},
        { "SECOND", "Sekunde"},
        { "MILLISECOND", "Millisekunde"},
        { "DAY_OF_WEEK", "Wochentag"},
        
        { "ACTIVATE", "Aktivieren"},
        { "TOGGLE_EXPAND", "Einblenden umschalten"},
        { "TOGGLE_SELECTED", "Ausgew\u00e4hlte ein-/ausschalten"},        
        { "EDIT", "Bearbeiten"},
        { "COMMIT_EDIT", "Bearbeitenvorgang festschreiben"},
        { "CANCEL_EDIT", "Bearbeitenvorgang abbrechen"},
        { "GRID_IMAGE", "Bild"},
        { "UNKNOWN", "Unbekannt"},
        
        { "SELECT_ALL", "Alles ausw\u00e4hlen"},
        { "DRILL","Aufgliedern" },
        { "COLLAPSE","Ausblenden"},
        { "DTREEITEM_LEVEL_LABEL","Ebene {0} {1}" },
        { "DTREEITEM_LEVEL_TYPE_LABEL","Ebene {0} {1} {2}" },
       
        { "SPREADTABLE.COLUMN", "Spalte {0}" },
        { "HEADER.COLUMN", "{0} Spaltenkopfzeile" },
        { "SPREADTABLE.ROW", "Zeile {0}" },
        { "HEADER.ROW", "{0} Zeilenkopfzeile" },
        { "SPREADTABLE.FULL_CELL_NAME", 
            "{0} {1} Zellenwert {2}" },
        { "SPREADTABLE.COLUMNONLY_CELL_NAME", 
            "{0} Zellenwert {1}" },
        { "SPREADTABLE.ROWONLY_CELL_NAME", 
            "{0} Zellenwert {1}" },
        { "SPREADTABLE.NULL_CELL_BOTH", 
            "{0} {1} Zellenwert Null" },        
        { "SPREADTABLE.NULL_CELL_COLUMN", 
            "{0} Zellenwert Null" },
        { "SPREADTABLE.NULL_CELL_ROW", 
            "{0} Zellenwert Null" },  
        
        { "COLUMN_PIVOT_HEADER", 
            "Tabelle f\u00fcr X-Achse" },
        { "COLUMN_PIVOT_HEADER.HEADER", 
            "Auswahl auf X-Achsenebene" },
        { "COLUMN_PIVOT_HEADER.GRID", 
            "Datenpunkt und Elemente der X-Achse" },
        { "ROW_PIVOT_HEADER", 
            "Tabelle f\u00fcr Y-Achse" },
        { "ROW_PIVOT_HEADER.HEADER", 
            "Auswahl auf Y-Achsenebene" },
        { "ROW_PIVOT_HEADER.GRID", 
            "Datenpunkt und Elemente der Y-Achse" },
        { "PIVOT_GRID", "Datentabelle" },
        { "PIVOT_GRID.COLUMN_HEADER", 
            "Horizontale Auswahl f\u00fcr Datenraster"  },
        { "PIVOT_GRID.ROW_HEADER", 
            "Vertikale Auswahl f\u00fcr Datenraster" },
        { "PIVOT_GRID.GRID", "Datenraster" },        
        { "PIVOT_HEADER.NAMED_LEVEL", "Ebene {0}" },
        { "PIVOT_HEADER.IS_DRILLABLE", "{0} kann aufgegliedert werden" },
        { "PIVOT_HEADER.IS_COLLAPSABLE", "{0} kann ausgeblendet werden" },
        { "BIGCELL.SPAN_MULTIPLE_COLUMN_MULTIPLE_ROW", 
            "{0} umfasst {1} Spalten und {2} Zeilen" },
        { "BIGCELL.SPAN_SINGLE_COLUMN_MULTIPLE_ROW", 
            "{0} umfasst {1} Spalte und {2} Zeilen" },
        { "BIGCELL.SPAN_MULTIPLE_COLUMN_SINGLE_ROW", 
            "{0} umfasst {1} Spalten und {2} Zeile" },
        { "BIGCELL.SPAN_SINGLE_COLUMN_SINGLE_ROW", 
            "{0} umfasst {1} Spalte und {2} Zeile" },            
        { "COLORPALETTE.NO_COLOR", "Keine Farbe" },            
        { "COLORCHOICE.FULL_ACCESSIBLE_NAME", "{0} Farbe" },
        { "COLORCHOICE.ACCESSIBLE_NAME", "Farbauswahl" },            
        { "COLORPALETTE.TOOLTIP", 
            "Roter Wert {0,number,integer} Gr\u00fcner Wert {1,number,integer} " + 
            "Blauer Wert {2,number,integer}" },            

        { "FONTPANE.BOLD","Fett"},
        { "FONTPANE.ITALIC",  "Kursiv"},
        { "FONTPANE.UNDERLINE",   "Unterstrichen"},
        { "FONTPANE.STRIKETHRU",  "Durchgestrichen" },
        { "FONTPANE.SUPERSCRIPT", "Hochgestellt"},
        { "FONTPANE.SUBSCRIPT","Tiefgestellt"},            
        { "FONTPANE.TEXT_COLOR",  "Textfarbe"},
        { "FONTPANE.BACKGROUND_COLOR","Hintergrundfarbe"},
        { "FONTPANE.BORDER_COLOR","Randfarbe"},
        { "FONTPANE.JUSTIFY_FULL", "Vollst\u00e4ndige Ausrichtung"}, 
        { "FONTPANE.JUSTIFY_TOP", "Ausrichtung vertikal nach oben"},
        { "FONTPANE.JUSTIFY_MIDDLE", "Ausrichtung vertikal zentriert"},
        { "FONTPANE.JUSTIFY_BOTTOM", "Ausrichtung vertikal nach unten"},
        { "FONTPANE.JUSTIFY_LEFT", "Ausrichtung horizontal links"},
        { "FONTPANE.JUSTIFY_RIGHT", "Ausrichtung horizontal rechts"},
        { "FONTPANE.JUSTIFY_CENTER", "Ausrichtung horizontal zentriert"},
        { "FONTPANE.JUSTIFY_START", "Ausrichtung horizontal am Anfang"},
        { "FONTPANE.JUSTIFY_END",  "Ausrichtung horizontal am Ende"},
        
        { "VALIDATION_MESSAGE.ERROR_MNEMONIC",  "Fehler. {0} Dr\u00fccken Sie {1}"},
        { "VALIDATION_MESSAGE.ERROR",  "Fehler: {0}"},
        { "VALIDATION_MESSAGE.WARNING_MNEMONIC",  "Warnung. {0} Dr\u00fccken Sie {1}"},
        { "VALIDATION_MESSAGE.WARNING",  "Warnung. {0}"},
        { "VALIDATION_MESSAGE.SUCCESS_MNEMONIC",  "Erfolgreich. {0} Dr\u00fccken Sie {1}"},
        { "VALIDATION_MESSAGE.SUCCESS",  "Erfolgreich. {0}"},
        { "VALIDATION_MESSAGE.INPROGRESS_MNEMONIC",  "Wird ausgef\u00fchrt. {0} Dr\u00fccken Sie {1}"},
        { "VALIDATION_MESSAGE.INPROGRESS",  "Wird ausgef\u00fchrt. {0}"},
        { "VALIDATION_MESSAGE.PENDING_MNEMONIC",  "Ausstehend. {0} Dr\u00fccken Sie {1}"},
        { "VALIDATION_MESSAGE.PENDING",  "Ausstehend. {0}"},
        { "VALIDATION_MESSAGE.INFORMATION_MNEMONIC",  "Informationen. {0} Dr\u00fccken Sie {1}"},
        { "VALIDATION_MESSAGE.INFORMATION",  "Informationen. {0}"}
};
        
    /**
     * Each constant below equals a key in the contents table. Changing the constant's value or the
     * row's key without the other makes getString on that name throw MissingResourceException,
     * unless a parent bundle supplies the key.
     */
    public static final String DATEEDITOR = "dateeditor";
    public static final String STATUSBAR = "statusbar";
    public static final String GROUPBOX = "groupbox";
    public static final String FONTCHOOSER = "fontchooser";
    public static final String SPINBOX = "spinbox";
    public static final String INCREMENT = "INCREMENT";
    public static final String DECREMENT = "DECREMENT";
    public static final String NAVIGATE_LEFT = "NAVIGATE_LEFT";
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
    
    /**
     * Its value "Ebene {0} {1}" takes two arguments: formatting it with 3 and "Produkt" gives
     * "Ebene 3 Produkt". The TYPE variant below adds a third slot, so passing it only two
     * arguments leaves "{2}" in the text, because MessageFormat prints an unfilled placeholder as
     * written.
     */
    public static final String DTREEITEM_LEVEL_LABEL = "DTREEITEM_LEVEL_LABEL";
    public static final String DTREEITEM_LEVEL_TYPE_LABEL = 
        "DTREEITEM_LEVEL_TYPE_LABEL";
    /**
     * Column and row labels take one argument each: "Spalte {0}" with "B" yields "Spalte B". The
     * HEADER forms put the argument first, so "B" gives "B Spaltenkopfzeile".
     */
    public static final String SPREADTABLE_COLUMN = "SPREADTABLE.COLUMN";
    public static final String HEADER_COLUMN = "HEADER.COLUMN";
    public static final String SPREADTABLE_ROW = "SPREADTABLE.ROW";
    public static final String HEADER_ROW = "HEADER.ROW";
    /**
     * The full cell name takes three arguments in placeholder order: "A", "B", "42" give "A B
     * Zellenwert 42". The column-only and row-only forms drop one label slot and take two
     * arguments.
     */
    public static final String SPREADTABLE_FULL_CELL_NAME = 
        "SPREADTABLE.FULL_CELL_NAME";
    public static final String SPREADTABLE_COLUMNONLY_CELL_NAME = 
        "SPREADTABLE.COLUMNONLY_CELL_NAME";
    public static final String SPREADTABLE_ROWONLY_CELL_NAME = 
        "SPREADTABLE.ROWONLY_CELL_NAME";
    /**
     * The NULL_CELL forms mirror the three cell-name forms but drop the value slot. They write the
     * literal word "Null" where the value would go, so each takes one argument fewer than its
     * counterpart.
     */
    public static final String SPREADTABLE_NULL_CELL_BOTH = 
        "SPREADTABLE.NULL_CELL_BOTH";
    public static final String SPREADTABLE_NULL_CELL_COLUMN = 
        "SPREADTABLE.NULL_CELL_COLUMN";
    public static final String SPREADTABLE_NULL_CELL_ROW = 
    "SPREADTABLE.NULL_CELL_ROW";
    /**
     * The pivot header and grid keys from here through PIVOT_GRID_GRID map to fixed texts with no
     * placeholders, so their values can be shown as returned without formatting.
     */
    public static final String COLUMN_PIVOT_HEADER = "COLUMN_PIVOT_HEADER";
    public static final String COLUMN_PIVOT_HEADER_HEADER = 
        "COLUMN_PIVOT_HEADER.HEADER";
    public static final String COLUMN_PIVOT_HEADER_GRID = 
        "COLUMN_PIVOT_HEADER.GRID";
    public static final String ROW_PIVOT_HEADER = "ROW_PIVOT_HEADER";
    public static final String ROW_PIVOT_HEADER_HEADER = "ROW_PIVOT_HEADER.HEADER";
    public static final String ROW_PIVOT_HEADER_GRID = "ROW_PIVOT_HEADER.GRID";
    public static final String PIVOT_GRID = "PIVOT_GRID";
    public static final String PIVOT_GRID_COLUMN_HEADER = 
        "PIVOT_GRID.COLUMN_HEADER";
    public static final String PIVOT_GRID_ROW_HEADER = 
        "PIVOT_GRID.ROW_HEADER";
    public static final String PIVOT_GRID_GRID = "PIVOT_GRID.GRID";
    /**
     * Each of these three texts takes one argument at {0}; "Q1" with IS_DRILLABLE gives "Q1 kann
     * aufgegliedert werden".
     */
    public static final String PIVOT_HEADER_NAMED_LEVEL = 
        "PIVOT_HEADER.NAMED_LEVEL";
    public static final String PIVOT_HEADER_IS_DRILLABLE = 
        "PIVOT_HEADER.IS_DRILLABLE";
    public static final String PIVOT_HEADER_IS_COLLAPSABLE = 
        "PIVOT_HEADER.IS_COLLAPSABLE";
    /**
     * The four BIGCELL texts differ only in singular or plural nouns ("Spalte"/"Spalten",
     * "Zeile"/"Zeilen"), so the key chosen sets the grammar while the counts go in {1} and {2}.
     * SINGLE_COLUMN_MULTIPLE_ROW with "Zelle", 1, 3 gives "Zelle umfasst 1 Spalte und 3 Zeilen".
     */
    public static final String BIGCELL_SPAN_MULTIPLE_COLUMN_MULTIPLE_ROW = 
        "BIGCELL.SPAN_MULTIPLE_COLUMN_MULTIPLE_ROW";
    public static final String BIGCELL_SPAN_SINGLE_COLUMN_MULTIPLE_ROW = 
        "BIGCELL.SPAN_SINGLE_COLUMN_MULTIPLE_ROW";
    public static final String BIGCELL_SPAN_MULTIPLE_COLUMN_SINGLE_ROW = 
        "BIGCELL.SPAN_MULTIPLE_COLUMN_SINGLE_ROW";
    public static final String BIGCELL_SPAN_SINGLE_COLUMN_SINGLE_ROW = 
        "BIGCELL.SPAN_SINGLE_COLUMN_SINGLE_ROW";
    /**
     * NO_COLOR is plain text. FULL_ACCESSIBLE_NAME wraps one argument, so "Rot" becomes "Rot
     * Farbe".
     */
    public static final String COLORPALETTE_NO_COLOR = 
        "COLORPALETTE.NO_COLOR";
    public static final String COLORCHOICE_FULL_ACCESSIBLE_NAME = 
        "COLORCHOICE.FULL_ACCESSIBLE_NAME";
    public static final String COLORCHOICE_ACCESSIBLE_NAME = 
        "COLORCHOICE.ACCESSIBLE_NAME";
    /**
     * The tooltip value is one string joined from two literals. The trailing space of the first
     * literal keeps the green value apart from "Blauer Wert". Its {n,number,integer} slots print
     * numbers without fractions: 255, 128, 0 give "Roter Wert 255 Grüner Wert 128 Blauer Wert 0",
     * and 12.6 would print as 13.
     */
    public static final String COLORPALETTE_TOOLTIP = 
        "COLORPALETTE.TOOLTIP";        

    /**
     * The FONTPANE keys map to fixed labels with no placeholders.
     */
    public static final String FONTPANE_BOLD = "FONTPANE.BOLD";
    public static final String FONTPANE_ITALIC = "FONTPANE.ITALIC";
    public static final String FONTPANE_UNDERLINE = "FONTPANE.UNDERLINE";
    public static final String FONTPANE_STRIKETHRU = "FONTPANE.STRIKETHRU";
    public static final String FONTPANE_SUPERSCRIPT = "FONTPANE.SUPERSCRIPT";
    public static final String FONTPANE_SUBSCRIPT = "FONTPANE.SUBSCRIPT";
    public static final String FONTPANE_TEXT_COLOR = "FONTPANE.TEXT_COLOR";
    public static final String FONTPANE_BACKGROUND_COLOR = 
        "FONTPANE.BACKGROUND_COLOR";
    public static final String FONTPANE_BORDER_COLOR = "FONTPANE.BORDER_COLOR";   
    /**
     * The JUSTIFY group splits vertical alignment (TOP, MIDDLE, BOTTOM) from horizontal alignment
     * (LEFT, RIGHT, CENTER, START, END), with FULL standing on its own.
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

    /**
     * Each validation state has two forms. The _MNEMONIC form takes the message at {0} and the
     * text after "Drücken Sie" at {1}: "Name fehlt" and "Alt+N" give "Fehler. Name fehlt Drücken
     * Sie Alt+N". The plain form takes only the message.
     */
    public static final String VALIDATION_MESSAGE_ERROR_MNEMONIC = 
    "VALIDATION_MESSAGE.ERROR_MNEMONIC";
    public static final String VALIDATION_MESSAGE_ERROR = 
    "VALIDATION_MESSAGE.ERROR";    
    public static final String VALIDATION_MESSAGE_WARNING_MNEMONIC = 
    "VALIDATION_MESSAGE.WARNING_MNEMONIC";
    public static final String VALIDATION_MESSAGE_WARNING = 
    "VALIDATION_MESSAGE.WARNING";    
    public static final String VALIDATION_MESSAGE_SUCCESS_MNEMONIC = 
    "VALIDATION_MESSAGE.SUCCESS_MNEMONIC";
    public static final String VALIDATION_MESSAGE_SUCCESS = 
    "VALIDATION_MESSAGE.SUCCESS";    
    public static final String VALIDATION_MESSAGE_INPROGRESS_MNEMONIC = 
    "VALIDATION_MESSAGE.INPROGRESS_MNEMONIC";
    public static final String VALIDATION_MESSAGE_INPROGRESS = 
    "VALIDATION_MESSAGE.INPROGRESS";    
    public static final String VALIDATION_MESSAGE_PENDING_MNEMONIC = 
    "VALIDATION_MESSAGE.PENDING_MNEMONIC";
    public static final String VALIDATION_MESSAGE_PENDING = 
    "VALIDATION_MESSAGE.PENDING";
    public static final String VALIDATION_MESSAGE_INFORMATION_MNEMONIC = 
    "VALIDATION_MESSAGE.INFORMATION_MNEMONIC";
    /**
     * As with every constant here, adding a key only names it. The text comes from the matching
     * row in contents, so a new key needs both the constant and the row.
     */
    public static final String VALIDATION_MESSAGE_INFORMATION = 
    "VALIDATION_MESSAGE.INFORMATION";

}
