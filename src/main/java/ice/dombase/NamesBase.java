package ice.dombase;

/**
 * Base of the tag and attribute name tables. Holds the names of the predefined HTML tags, whose
 * ids are fixed: the HTML 4 elements in alphabetical order from 1 (A) to 91 (VAR), then EMBED,
 * MARQUEE, XML and NOBR. Id 0 is no tag.
 */
public abstract class NamesBase {

    /** Upper-case names of the predefined tags, indexed by tag id 0..95. */
    protected static final String[] tagsPre = {
        "",
        "A", "ABBR", "ACRONYM", "ADDRESS", "APPLET",                        //  1..5
        "AREA", "B", "BASE", "BASEFONT", "BDO",                             //  6..10
        "BIG", "BLOCKQUOTE", "BODY", "BR", "BUTTON",                        // 11..15
        "CAPTION", "CENTER", "CITE", "CODE", "COL",                         // 16..20
        "COLGROUP", "DD", "DEL", "DFN", "DIR",                              // 21..25
        "DIV", "DL", "DT", "EM", "FIELDSET",                                // 26..30
        "FONT", "FORM", "FRAME", "FRAMESET", "H1",                          // 31..35
        "H2", "H3", "H4", "H5", "H6",                                       // 36..40
        "HEAD", "HR", "HTML", "I", "IFRAME",                                // 41..45
        "IMG", "INPUT", "INS", "ISINDEX", "KBD",                            // 46..50
        "LABEL", "LEGEND", "LI", "LINK", "MAP",                             // 51..55
        "MENU", "META", "NOFRAMES", "NOSCRIPT", "OBJECT",                   // 56..60
        "OL", "OPTGROUP", "OPTION", "P", "PARAM",                           // 61..65
        "PRE", "Q", "S", "SAMP", "SCRIPT",                                  // 66..70
        "SELECT", "SMALL", "SPAN", "STRIKE", "STRONG",                      // 71..75
        "STYLE", "SUB", "SUP", "TABLE", "TBODY",                            // 76..80
        "TD", "TEXTAREA", "TFOOT", "TH", "THEAD",                           // 81..85
        "TITLE", "TR", "TT", "U", "UL",                                     // 86..90
        "VAR", "EMBED", "MARQUEE", "XML", "NOBR"                            // 91..95
    };
}
