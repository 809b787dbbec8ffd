/*
 * Holds the fixed numbering of CSS property names and keywords, turns declaration text into
 * CSSDecl chains, applies those chains to a CSSAttribs and prints them back as CSS text.
 * parseDeclaration is the entry for text. It strips "!important", splits the value into tokens and
 * either expands a shorthand into all its longhands, with initial values filling the parts not
 * written, or checks a single longhand token. apply then writes one decl into a CSSAttribs,
 * turning units into pixels at a zoom where 256 means 1:1. It expects font-size to have been
 * worked out first with computeFontSize, because em, ex and percentage line heights read
 * css.font_size. The name, keyword and allowed-keyword tables, and the font family cache, are
 * static and shared by every caller.
 */
package ice.pilots.html4;

import ice.util.net.URLResolver;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The CSS property and keyword tables: parses declarations into CSSDecl chains and applies them
 * to a CSSAttribs. Layout code compares property ids and keyword ids as plain numbers, so the
 * numbers below are fixed.
 */
final class CSSLookup {

    /**
     * Only static tables and methods live here, so no instance is ever made.
     */
    private CSSLookup() {
    }

    // ---- keyword ids; a CSSDecl type of zero or more is one of these ----

    static final int INHERIT = 0, LEFT = 1, CENTER = 2, RIGHT = 3, SCROLL = 4, TRANSPARENT = 5,
        FIXED = 6, REPEAT = 7, NONE = 8, REPEAT_X = 9, REPEAT_Y = 10, NO_REPEAT = 11, THIN = 12,
        MEDIUM = 13, THICK = 14, AUTO = 15, TOP = 16, BOTTOM = 17, COLLAPSE = 18, SEPARATE = 19,
        BOTH = 20, LTR = 21, RTL = 22, NORMAL = 23, BOLD = 24, BOLDER = 25, LIGHTER = 26,
        ITALIC = 27, OBLIQUE = 28, SMALL_CAPS = 29, XX_SMALL = 30, X_SMALL = 31, SMALL = 32,
        LARGE = 33, X_LARGE = 34, XX_LARGE = 35, LARGER = 36, SMALLER = 37, SHOW = 38, HIDE = 39;

    /** display values, in CSS2 order. */
    static final int INLINE = 40, BLOCK = 41, LIST_ITEM = 42, RUN_IN = 43, COMPACT = 44,
        MARKER = 45, TABLE = 46, INLINE_TABLE = 47, TABLE_ROW_GROUP = 48,
        TABLE_HEADER_GROUP = 49, TABLE_FOOTER_GROUP = 50, TABLE_ROW = 51,
        TABLE_COLUMN_GROUP = 52, TABLE_COLUMN = 53, TABLE_CELL = 54, TABLE_CAPTION = 55;

    static final int UNDERLINE = 56, OVERLINE = 57, LINE_THROUGH = 58, BLINK = 59,
        CAPITALIZE = 60, UPPERCASE = 61, LOWERCASE = 62, PRE = 63, NOWRAP = 64, INSIDE = 65,
        OUTSIDE = 66, CROSSHAIR = 67, DEFAULT = 68, POINTER = 69, MOVE = 70, E_RESIZE = 71,
        NE_RESIZE = 72, NW_RESIZE = 73, N_RESIZE = 74, SE_RESIZE = 75, SW_RESIZE = 76,
        S_RESIZE = 77, W_RESIZE = 78, TEXT = 79, WAIT = 80, HELP = 81, HAND = 82, PROGRESS = 83,
        INVERT = 84, ALWAYS = 85, AVOID = 86, EMBED = 87, BIDI_OVERRIDE = 88, OPEN_QUOTE = 89,
        CLOSE_QUOTE = 90, NO_OPEN_QUOTE = 91, NO_CLOSE_QUOTE = 92, CAPTION = 93, ICON = 94,
        MENU = 95, MESSAGE_BOX = 96;

    /** list-style-type values, in CSS2 order; CSSCounters formats by these ids. */
    static final int DISC = 97, CIRCLE = 98, SQUARE = 99, DECIMAL = 100,
        DECIMAL_LEADING_ZERO = 101, LOWER_ROMAN = 102, UPPER_ROMAN = 103, LOWER_GREEK = 104,
        LOWER_ALPHA = 105, LOWER_LATIN = 106, UPPER_ALPHA = 107, UPPER_LATIN = 108,
        HEBREW = 109, ARMENIAN = 110, GEORGIAN = 111, CJK_IDEOGRAPHIC = 112, HIRAGANA = 113,
        KATAKANA = 114, HIRAGANA_IROHA = 115, KATAKANA_IROHA = 116;

    /**
     * JUSTIFY at 130 leaves ids 127 to 129 without a keyword; their slots in keywords stay null,
     * so getKeywordName gives null for them and getKeyword never returns them.
     */
    static final int SMALL_CAPTION = 117, STATUS_BAR = 118, PRE_WRAP = 119, VISIBLE = 120,
        HIDDEN = 121, PRE_LINE = 122, CURRENTCOLOR = 123, STATIC = 124, RELATIVE = 125,
        ABSOLUTE = 126, JUSTIFY = 130;

    /** vertical-align values read by LineBox, with TOP and BOTTOM above. */
    static final int BASELINE = 140, SUB = 141, SUPER = 142, TEXT_TOP = 143, MIDDLE = 144,
        TEXT_BOTTOM = 145;

    /** border-style values, in CSS2 order after none and hidden. */
    static final int DOTTED = 148, DASHED = 149, SOLID = 150, DOUBLE = 151, GROOVE = 152,
        RIDGE = 153, INSET = 154, OUTSET = 155;

    /**
     * Sized OUTSET + 1, so the highest id, 155, still has a slot; the gaps between the id blocks
     * stay null.
     */
    private static final String[] keywords = new String[156];

    static {
        // A name's position in this list is its id, from inherit at 0 through absolute at 126;
        // adding or dropping a name here shifts every later id away from the constants above.
        String[] k = {
            "inherit", "left", "center", "right", "scroll", "transparent", "fixed", "repeat",
            "none", "repeat-x", "repeat-y", "no-repeat", "thin", "medium", "thick", "auto", "top",
            "bottom", "collapse", "separate", "both", "ltr", "rtl", "normal", "bold", "bolder",
            "lighter", "italic", "oblique", "small-caps", "xx-small", "x-small", "small", "large",
            "x-large", "xx-large", "larger", "smaller", "show", "hide",
            "inline", "block", "list-item", "run-in", "compact", "marker", "table",
            "inline-table", "table-row-group", "table-header-group", "table-footer-group",
            "table-row", "table-column-group", "table-column", "table-cell", "table-caption",
            "underline", "overline", "line-through", "blink", "capitalize", "uppercase",
            "lowercase", "pre", "nowrap", "inside", "outside", "crosshair", "default", "pointer",
            "move", "e-resize", "ne-resize", "nw-resize", "n-resize", "se-resize", "sw-resize",
            "s-resize", "w-resize", "text", "wait", "help", "hand", "progress", "invert",
            "always", "avoid", "embed", "bidi-override", "open-quote", "close-quote",
            "no-open-quote", "no-close-quote", "caption", "icon", "menu", "message-box",
            "disc", "circle", "square", "decimal", "decimal-leading-zero", "lower-roman",
            "upper-roman", "lower-greek", "lower-alpha", "lower-latin", "upper-alpha",
            "upper-latin", "hebrew", "armenian", "georgian", "cjk-ideographic", "hiragana",
            "katakana", "hiragana-iroha", "katakana-iroha",
            "small-caption", "status-bar", "pre-wrap", "visible", "hidden", "pre-line",
            "currentcolor", "static", "relative", "absolute",
        };
        // The first block goes in from index 0; justify and the vertical-align and border-style
        // names lie past it and are put in at their own ids below.
        System.arraycopy(k, 0, keywords, 0, k.length);
        keywords[JUSTIFY] = "justify";
        String[] v = {"baseline", "sub", "super", "text-top", "middle", "text-bottom"};
        // Puts baseline at 140 through text-bottom at 145, matching BASELINE to TEXT_BOTTOM.
        System.arraycopy(v, 0, keywords, BASELINE, v.length);
        String[] b = {"dotted", "dashed", "solid", "double", "groove", "ridge", "inset", "outset"};
        // Puts dotted at 148 through outset at 155, the last slot of the array.
        System.arraycopy(b, 0, keywords, DOTTED, b.length);
    }

    // ---- property ids ----

    static final int BACKGROUND = 1, BACKGROUND_ATTACHMENT = 2, BACKGROUND_IMAGE = 3,
        BACKGROUND_POSITION = 4, BACKGROUND_COLOR = 5, BACKGROUND_REPEAT = 6, BORDER = 7,
        BORDER_BOTTOM = 8, BORDER_BOTTOM_COLOR = 9, BORDER_BOTTOM_STYLE = 10,
        BORDER_BOTTOM_WIDTH = 11, BORDER_COLLAPSE = 12, BORDER_COLOR = 13, BORDER_LEFT = 14,
        BORDER_LEFT_COLOR = 15, BORDER_LEFT_STYLE = 16, BORDER_LEFT_WIDTH = 17,
        BORDER_RIGHT = 18, BORDER_RIGHT_COLOR = 19, BORDER_RIGHT_STYLE = 20,
        BORDER_RIGHT_WIDTH = 21, BORDER_SPACING = 22, BORDER_STYLE = 23, BORDER_TOP = 24,
        BORDER_TOP_COLOR = 25, BORDER_TOP_STYLE = 26, BORDER_TOP_WIDTH = 27, BORDER_WIDTH = 28,
        P_BOTTOM = 29, CAPTION_SIDE = 30, CLEAR = 31, CLIP = 32, P_COLOR = 33, CONTENT = 34,
        COUNTER_INCREMENT = 35, COUNTER_RESET = 36, CURSOR = 37, DIRECTION = 38, DISPLAY = 39,
        EMPTY_CELLS = 40, FLOAT = 41, FONT = 42, FONT_FAMILY = 43, FONT_SIZE = 46,
        FONT_STYLE = 47, FONT_VARIANT = 48, FONT_WEIGHT = 49, HEIGHT = 51, P_LEFT = 52,
        LETTER_SPACING = 53, LINE_HEIGHT = 54, LIST_STYLE = 55, LIST_STYLE_IMAGE = 56,
        LIST_STYLE_POSITION = 57, LIST_STYLE_TYPE = 58, MARGIN = 59, MARGIN_BOTTOM = 60,
        MARGIN_LEFT = 61, MARGIN_RIGHT = 62, MARGIN_TOP = 63, MARKER_OFFSET = 64,
        MAX_HEIGHT = 65, MAX_WIDTH = 66, MIN_HEIGHT = 67, MIN_WIDTH = 68, ORPHANS = 69,
        OUTLINE = 70, OUTLINE_COLOR = 71, OUTLINE_STYLE = 72, OUTLINE_WIDTH = 73,
        OVERFLOW = 74, PADDING = 75, PADDING_BOTTOM = 76, PADDING_LEFT = 77,
        PADDING_RIGHT = 78, PADDING_TOP = 79, PAGE = 80, PAGE_BREAK_AFTER = 81,
        PAGE_BREAK_BEFORE = 82, PAGE_BREAK_INSIDE = 83, POSITION = 84, QUOTES = 85,
        P_RIGHT = 86, SIZE = 87, TABLE_LAYOUT = 88, TEXT_ALIGN = 89, TEXT_DECORATION = 90,
        TEXT_INDENT = 91, TEXT_SHADOW = 92, TEXT_TRANSFORM = 93, P_TOP = 94,
        UNICODE_BIDI = 95, VERTICAL_ALIGN = 96, VISIBILITY = 97, WHITE_SPACE = 98,
        WIDOWS = 99, WIDTH = 100, WORD_SPACING = 101, Z_INDEX = 102;

    /**
     * The index into this array is the property id, so the entries must stay in step with the
     * constants above; the nulls at 0, 44, 45 and 50 are ids with no property, for which
     * getPropName returns null.
     */
    private static final String[] props = {
        null, "background", "background-attachment", "background-image",
        "background-position", "background-color", "background-repeat", "border",
        "border-bottom", "border-bottom-color", "border-bottom-style", "border-bottom-width",
        "border-collapse", "border-color", "border-left", "border-left-color",
        "border-left-style", "border-left-width", "border-right", "border-right-color",
        "border-right-style", "border-right-width", "border-spacing", "border-style",
        "border-top", "border-top-color", "border-top-style", "border-top-width",
        "border-width", "bottom", "caption-side", "clear", "clip", "color", "content",
        "counter-increment", "counter-reset", "cursor", "direction", "display", "empty-cells",
        "float", "font", "font-family", null, null, "font-size", "font-style", "font-variant",
        "font-weight", null, "height", "left", "letter-spacing", "line-height", "list-style",
        "list-style-image", "list-style-position", "list-style-type", "margin",
        "margin-bottom", "margin-left", "margin-right", "margin-top", "marker-offset",
        "max-height", "max-width", "min-height", "min-width", "orphans", "outline",
        "outline-color", "outline-style", "outline-width", "overflow", "padding",
        "padding-bottom", "padding-left", "padding-right", "padding-top", "page",
        "page-break-after", "page-break-before", "page-break-inside", "position", "quotes",
        "right", "size", "table-layout", "text-align", "text-decoration", "text-indent",
        "text-shadow", "text-transform", "top", "unicode-bidi", "vertical-align",
        "visibility", "white-space", "widows", "width", "word-spacing", "z-index",
    };

    /**
     * Name-to-id maps keyed by lowercase names with Integer ids, filled once by the static block
     * below and only read after that.
     */
    private static final Hashtable propIds = new Hashtable();
    private static final Hashtable keywordIds = new Hashtable();

    static {
        // Static initializers run in textual order, so this block must stay below the one that
        // fills keywords; above it, keywordIds would be built from an array that is still all
        // null.
        for (int i = 0; i < props.length; i++) {
            if (props[i] != null) {
                propIds.put(props[i], Integer.valueOf(i));
            }
        }
        // Only named slots go in, so getKeyword can only ever return an id that has a name.
        for (int i = 0; i < keywords.length; i++) {
            if (keywords[i] != null) {
                keywordIds.put(keywords[i], Integer.valueOf(i));
            }
        }
    }

    /** Keywords each keyword-valued property accepts, besides inherit. */
    private static final Hashtable allowed = new Hashtable();

    /**
     * The array is stored as passed, not copied, so borderStyles below is one array shared by five
     * properties; a second call for the same property replaces the first list.
     */
    private static void allow(int prop, int[] kws) {
        allowed.put(Integer.valueOf(prop), kws);
    }

    static {
        // hidden is accepted for all four sides and outline, but borderStyle turns it into none
        // when the decl is applied.
        int[] borderStyles = {NONE, HIDDEN, DOTTED, DASHED, SOLID, DOUBLE, GROOVE, RIDGE, INSET, OUTSET};
        allow(BACKGROUND_ATTACHMENT, new int[] {SCROLL, FIXED});
        allow(BACKGROUND_REPEAT, new int[] {REPEAT, REPEAT_X, REPEAT_Y, NO_REPEAT});
        allow(BORDER_TOP_STYLE, borderStyles);
        allow(BORDER_RIGHT_STYLE, borderStyles);
        allow(BORDER_BOTTOM_STYLE, borderStyles);
        allow(BORDER_LEFT_STYLE, borderStyles);
        allow(OUTLINE_STYLE, borderStyles);
        allow(BORDER_COLLAPSE, new int[] {COLLAPSE, SEPARATE});
        allow(CAPTION_SIDE, new int[] {TOP, BOTTOM, LEFT, RIGHT});
        allow(CLEAR, new int[] {NONE, LEFT, RIGHT, BOTH});
        allow(DIRECTION, new int[] {LTR, RTL});
        // The display ids INLINE (40) through TABLE_CAPTION (55) are 16 consecutive numbers, which
        // the loop fills in; slot 16 adds none. list-item, run-in and compact pass here but apply
        // stores them as BLOCK.
        int[] display = new int[17];
        for (int i = 0; i < 16; i++) {
            display[i] = INLINE + i;
        }
        display[16] = NONE;
        allow(DISPLAY, display);
        allow(EMPTY_CELLS, new int[] {SHOW, HIDE});
        allow(FLOAT, new int[] {LEFT, RIGHT, NONE});
        allow(FONT_STYLE, new int[] {NORMAL, ITALIC, OBLIQUE});
        allow(FONT_VARIANT, new int[] {NORMAL, SMALL_CAPS});
        allow(FONT_WEIGHT, new int[] {NORMAL, BOLD, BOLDER, LIGHTER});
        allow(LIST_STYLE_POSITION, new int[] {INSIDE, OUTSIDE});
        // DISC (97) through KATAKANA_IROHA (116) are 20 consecutive ids; slot 20 adds none,
        // matching the range getListStyle accepts.
        int[] lists = new int[21];
        for (int i = 0; i < 20; i++) {
            lists[i] = DISC + i;
        }
        lists[20] = NONE;
        allow(LIST_STYLE_TYPE, lists);
        allow(OVERFLOW, new int[] {VISIBLE, HIDDEN, SCROLL, AUTO});
        allow(PAGE_BREAK_AFTER, new int[] {AUTO, ALWAYS, AVOID, LEFT, RIGHT});
        allow(PAGE_BREAK_BEFORE, new int[] {AUTO, ALWAYS, AVOID, LEFT, RIGHT});
        allow(PAGE_BREAK_INSIDE, new int[] {AUTO, AVOID});
        allow(POSITION, new int[] {STATIC, RELATIVE, ABSOLUTE, FIXED});
        allow(TABLE_LAYOUT, new int[] {AUTO, FIXED});
        allow(TEXT_ALIGN, new int[] {LEFT, RIGHT, CENTER, JUSTIFY});
        allow(TEXT_TRANSFORM, new int[] {CAPITALIZE, UPPERCASE, LOWERCASE, NONE});
        allow(UNICODE_BIDI, new int[] {NORMAL, EMBED, BIDI_OVERRIDE});
        allow(VISIBILITY, new int[] {VISIBLE, HIDDEN, COLLAPSE});
        allow(WHITE_SPACE, new int[] {NORMAL, PRE, NOWRAP, PRE_WRAP, PRE_LINE});
        // parseValue hands only the last token of a cursor list to keyword, so these are the only
        // values a cursor declaration can end with; cursor() later maps each of them, except auto,
        // to an AWT cursor type.
        allow(CURSOR, new int[] {AUTO, CROSSHAIR, DEFAULT, POINTER, MOVE, E_RESIZE, NE_RESIZE,
            NW_RESIZE, N_RESIZE, SE_RESIZE, SW_RESIZE, S_RESIZE, W_RESIZE, TEXT, WAIT, HELP,
            HAND, PROGRESS});
    }

    /** The property name for an id, or null. */
    static String getPropName(int id) {
        // Ids outside 0 to props.length - 1 give null rather than an exception, as do the null
        // gaps such as 44.
        return (id >= 0 && id < props.length) ? props[id] : null;
    }

    /** The id of a property name in any case, or -1. */
    static int getPropId(String name) {
        // Trims and lowercases first, so " Font-Size" gives 46 just as "font-size" does.
        Integer i = (Integer) propIds.get(name.trim().toLowerCase());
        return i == null ? -1 : i.intValue();
    }

    /**
     * Any id outside 0 to 155, and any unused slot such as 127, gives null.
     */
    static String getKeywordName(int id) {
        return (id >= 0 && id < keywords.length) ? keywords[id] : null;
    }

    /** The id of a keyword in any case, or -1. */
    static int getKeyword(String s) {
        // Lowercases but does not trim, so "BOLD" gives 24 while " bold" gives -1; callers pass
        // tokens that split has already freed of spaces.
        Integer i = (Integer) keywordIds.get(s.toLowerCase());
        return i == null ? -1 : i.intValue();
    }

    /** The list-style-type keyword id of a name such as "lower-roman", or 0 for none known. */
    static int getListStyle(String name) {
        // Trims before the lookup: " Lower-Roman " gives 102 and "none" gives 8, while "bold"
        // gives 24, which lies outside the range, and so 0. That 0 is the same number as INHERIT.
        int k = getKeyword(name.trim());
        return ((k >= DISC && k <= KATAKANA_IROHA) || k == NONE) ? k : 0;
    }

    // =====================================================================================
    // Parsing
    // =====================================================================================

    static CSSDecl parseDeclaration(StormData sdata, char[] buf, int propOffset, int propLen,
                                    int valueOffset, int valueLen) {
        // With no base url, url(...) values are kept as written rather than resolved.
        return parseDeclaration(sdata, buf, propOffset, propLen, valueOffset, valueLen, null);
    }

    /**
     * Parses one declaration. A shorthand comes back as the chain of its longhand properties.
     * Relative urls are resolved against baseUrl when it is given. Returns null for an unknown
     * property or a value the property does not take.
     */
    static CSSDecl parseDeclaration(StormData sdata, char[] buf, int propOffset, int propLen,
                                    int valueOffset, int valueLen, String baseUrl) {
        // A declaration with an empty name or empty value is dropped before any string is built.
        if (propLen <= 0 || valueLen <= 0) {
            return null;
        }
        // getPropId trims and lowercases the name; an unknown name gives -1 and the whole
        // declaration is dropped.
        int id = getPropId(new String(buf, propOffset, propLen));
        if (id < 0) {
            return null;
        }
        String value = new String(buf, valueOffset, valueLen).trim();
        // The flag is only recognised at the last '!': "red ! IMPORTANT" leaves "red", and the
        // priority is not kept anywhere. A value that was only "!important" ends up empty and
        // gives null below.
        int bang = value.lastIndexOf('!');
        if (bang >= 0 && value.substring(bang + 1).trim().equalsIgnoreCase("important")) {
            value = value.substring(0, bang).trim();
        }
        if (value.length() == 0) {
            return null;
        }
        return parseValue(sdata, id, value, baseUrl);
    }

    /**
     * inherit is tested for every property first, shorthands included, then shorthands and
     * multi-token properties go to their own parsers; everything left must be one token for
     * parseSingle.
     */
    private static CSSDecl parseValue(StormData sdata, int id, String value, String baseUrl) {
        String[] t = split(value);
        // Only a lone "inherit" counts; "inherit" beside other tokens goes on to the property
        // parsers like any other word.
        if (t.length == 1 && t[0].equalsIgnoreCase("inherit")) {
            return inherit(id);
        }
        switch (id) {
        case BACKGROUND:
            return parseBackground(t, baseUrl);
        case BORDER:
            // The side ids serve as bases here: parseBorder finds each side's width, style and
            // color ids at side + 3, + 2 and + 1.
            return parseBorder(t, new int[] {BORDER_TOP, BORDER_RIGHT, BORDER_BOTTOM, BORDER_LEFT});
        case BORDER_TOP:
        case BORDER_RIGHT:
        case BORDER_BOTTOM:
        case BORDER_LEFT:
            return parseBorder(t, new int[] {id});
        case OUTLINE:
            return parseOutline(t);
        case BORDER_COLOR:
        case BORDER_STYLE:
        case BORDER_WIDTH:
        case MARGIN:
        case PADDING:
            return parseBox(id, t);
        case FONT:
            // font also gets the untokenized value, so that the family list can be cut out with
            // its commas and quotes as written.
            return parseFont(sdata, value, t);
        case LIST_STYLE:
            return parseListStyle(t, baseUrl);
        case FONT_FAMILY:
            // The list as written is kept together with the family resolved now; the resolved
            // entry is null without sdata, and apply then resolves it against css.sdata.
            return new CSSDecl(id, CSSDecl.FAMILY, new String[] {value, resolveFamily(sdata, value)});
        case CONTENT:
            // Only none and normal become keywords; any other content, quoted text or counters
            // alike, is kept as the whole value in one STRING.
            if (t.length == 1 && (getKeyword(t[0]) == NONE || getKeyword(t[0]) == NORMAL)) {
                return new CSSDecl(id, getKeyword(t[0]), null);
            }
            return new CSSDecl(id, CSSDecl.STRING, value);
        case QUOTES:
        case TEXT_SHADOW:
        case SIZE:
        case PAGE:
            // Any known keyword on its own is stored by id, whether or not it has meaning for the
            // property; other values stay as text. apply has no case for these properties.
            if (t.length == 1 && getKeyword(t[0]) >= 0) {
                return new CSSDecl(id, getKeyword(t[0]), null);
            }
            return new CSSDecl(id, CSSDecl.STRING, value);
        case COUNTER_INCREMENT:
        case COUNTER_RESET:
            return parseCounters(id, t);
        case TEXT_DECORATION:
            return parseDecoration(t);
        case CURSOR: {
            // A list of cursor urls ends with a keyword; only the keyword is used.
            String last = t[t.length - 1];
            // For "url(a.cur), pointer" the last token is "pointer"; a list that ends on a comma
            // has no keyword to use and is dropped. A lone url reaches keyword and gives null
            // there.
            if (last.endsWith(",")) {
                return null;
            }
            return keyword(id, last);
        }
        case CLIP:
            // Gets the whole value rather than the tokens, since parseClip does its own splitting
            // inside rect( ).
            return parseClip(value);
        case BACKGROUND_POSITION:
            return parsePosition(t);
        case BORDER_SPACING: {
            // One or two lengths, no percentages and no negatives; with one value both entries of
            // the PAIR are the same decl, so "2px" gives 2px 2px.
            if (t.length > 2) {
                return null;
            }
            CSSDecl h = length(id, t[0], false, false);
            CSSDecl v = t.length == 2 ? length(id, t[1], false, false) : h;
            return (h == null || v == null) ? null : new CSSDecl(id, CSSDecl.PAIR, new CSSDecl[] {h, v});
        }
        default:
            break;
        }
        // Every other property takes exactly one token: "margin-top: 1px 2px" gives null.
        if (t.length != 1) {
            return null;
        }
        return parseSingle(id, t[0], baseUrl);
    }

    /** A one-token value of a longhand property. */
    private static CSSDecl parseSingle(int id, String s, String baseUrl) {
        // k is -1 for lengths, colors and urls, so the keyword tests below fail for them and they
        // fall through to the value parsers.
        int k = getKeyword(s);
        switch (id) {
        case P_COLOR:
            return color(id, s);
        case BACKGROUND_COLOR:
        case BORDER_TOP_COLOR:
        case BORDER_RIGHT_COLOR:
        case BORDER_BOTTOM_COLOR:
        case BORDER_LEFT_COLOR:
            // Only the background and border colors take transparent and currentcolor; color
            // itself goes straight to color parsing.
            if (k == TRANSPARENT || k == CURRENTCOLOR) {
                return new CSSDecl(id, k, null);
            }
            return color(id, s);
        case OUTLINE_COLOR:
            return k == INVERT ? new CSSDecl(id, k, null) : color(id, s);
        case BACKGROUND_IMAGE:
        case LIST_STYLE_IMAGE:
            // Images are none or url(...); other words give null from url.
            return k == NONE ? new CSSDecl(id, k, null) : url(id, s, baseUrl);
        case BORDER_TOP_WIDTH:
        case BORDER_RIGHT_WIDTH:
        case BORDER_BOTTOM_WIDTH:
        case BORDER_LEFT_WIDTH:
        case OUTLINE_WIDTH:
            if (k == THIN || k == MEDIUM || k == THICK) {
                return new CSSDecl(id, k, null);
            }
            return length(id, s, false, false);
        case P_TOP:
        case P_RIGHT:
        case P_BOTTOM:
        case P_LEFT:
        case MARGIN_TOP:
        case MARGIN_RIGHT:
        case MARGIN_BOTTOM:
        case MARGIN_LEFT:
            // Offsets and margins take auto, a length or a percentage, and may be negative.
            return k == AUTO ? new CSSDecl(id, k, null) : length(id, s, true, true);
        case WIDTH:
        case HEIGHT:
            return k == AUTO ? new CSSDecl(id, k, null) : length(id, s, true, false);
        case MIN_WIDTH:
        case MIN_HEIGHT:
        case PADDING_TOP:
        case PADDING_RIGHT:
        case PADDING_BOTTOM:
        case PADDING_LEFT:
            // min sizes and padding take neither auto nor negative values.
            return length(id, s, true, false);
        case MAX_WIDTH:
        case MAX_HEIGHT:
            return k == NONE ? new CSSDecl(id, k, null) : length(id, s, true, false);
        case TEXT_INDENT:
            return length(id, s, true, true);
        case MARKER_OFFSET:
            return k == AUTO ? new CSSDecl(id, k, null) : length(id, s, false, true);
        case LETTER_SPACING:
        case WORD_SPACING:
            return k == NORMAL ? new CSSDecl(id, k, null) : length(id, s, false, true);
        case LINE_HEIGHT: {
            if (k == NORMAL) {
                return new CSSDecl(id, k, null);
            }
            CSSDecl d = number(id, s);
            // Tries a plain number first, so "1.5" is a factor; "1.5em" fails number and becomes a
            // length. Without this order length would read a bare "1.5" as pixels.
            return d != null ? d : length(id, s, true, false);
        }
        case FONT_SIZE:
            // XX_SMALL to SMALLER covers ids 30 to 37, xx-small through smaller; medium sits at
            // 13, outside that run, and is tested apart.
            if ((k >= XX_SMALL && k <= SMALLER) || k == MEDIUM) {
                return new CSSDecl(id, k, null);
            }
            return length(id, s, true, false);
        case FONT_WEIGHT: {
            // A number such as 700 or 650 is kept as NUMBER and apply compares it with 600; other
            // words must be one of the allowed weight keywords.
            CSSDecl d = number(id, s);
            return d != null ? d : keyword(id, s);
        }
        case VERTICAL_ALIGN:
            // The position keywords are kept; lengths and percentages, negative ones too, parse
            // here but apply sets them to baseline.
            if (k == TOP || k == BOTTOM || (k >= BASELINE && k <= TEXT_BOTTOM)) {
                return new CSSDecl(id, k, null);
            }
            return length(id, s, true, true);
        case Z_INDEX:
        case ORPHANS:
        case WIDOWS:
            // auto is accepted only for z-index; orphans and widows must be numbers, and number
            // also lets through fractions such as 1.5.
            return (k == AUTO && id == Z_INDEX) ? new CSSDecl(id, k, null) : number(id, s);
        default:
            // Every remaining property is keyword-only and is checked against its allowed list; a
            // property with no list accepts no value here.
            return keyword(id, s);
        }
    }

    /**
     * Builds one INHERIT decl per longhand, so "margin: inherit" gives margin-top, -right, -bottom
     * and -left in that order; longhands always returns at least one id, so the chain is never
     * empty.
     */
    private static CSSDecl inherit(int id) {
        int[] ids = longhands(id);
        CSSDecl first = null;
        CSSDecl last = null;
        for (int i = 0; i < ids.length; i++) {
            CSSDecl d = new CSSDecl(ids[i], INHERIT, null);
            if (first == null) {
                first = d;
            } else {
                last.next = d;
            }
            last = d;
        }
        return first;
    }

    /** The longhand properties a shorthand sets, or the property itself. */
    static int[] longhands(int id) {
        switch (id) {
        case BACKGROUND:
            return new int[] {BACKGROUND_COLOR, BACKGROUND_IMAGE, BACKGROUND_REPEAT,
                              BACKGROUND_ATTACHMENT, BACKGROUND_POSITION};
        case BORDER:
            return new int[] {BORDER_TOP_WIDTH, BORDER_TOP_STYLE, BORDER_TOP_COLOR,
                              BORDER_RIGHT_WIDTH, BORDER_RIGHT_STYLE, BORDER_RIGHT_COLOR,
                              BORDER_BOTTOM_WIDTH, BORDER_BOTTOM_STYLE, BORDER_BOTTOM_COLOR,
                              BORDER_LEFT_WIDTH, BORDER_LEFT_STYLE, BORDER_LEFT_COLOR};
        case BORDER_TOP:
        case BORDER_RIGHT:
        case BORDER_BOTTOM:
        case BORDER_LEFT:
            // Each side's width, style and color ids follow it: BORDER_TOP 24 gives 27, 26 and 25,
            // BORDER_BOTTOM 8 gives 11, 10 and 9.
            return new int[] {id + 3, id + 2, id + 1};
        case OUTLINE:
            return new int[] {OUTLINE_WIDTH, OUTLINE_STYLE, OUTLINE_COLOR};
        case BORDER_COLOR:
            return new int[] {BORDER_TOP_COLOR, BORDER_RIGHT_COLOR, BORDER_BOTTOM_COLOR, BORDER_LEFT_COLOR};
        case BORDER_STYLE:
            return new int[] {BORDER_TOP_STYLE, BORDER_RIGHT_STYLE, BORDER_BOTTOM_STYLE, BORDER_LEFT_STYLE};
        case BORDER_WIDTH:
            return new int[] {BORDER_TOP_WIDTH, BORDER_RIGHT_WIDTH, BORDER_BOTTOM_WIDTH, BORDER_LEFT_WIDTH};
        case MARGIN:
            return new int[] {MARGIN_TOP, MARGIN_RIGHT, MARGIN_BOTTOM, MARGIN_LEFT};
        case PADDING:
            return new int[] {PADDING_TOP, PADDING_RIGHT, PADDING_BOTTOM, PADDING_LEFT};
        case FONT:
            // Same order as the chain parseFont builds.
            return new int[] {FONT_STYLE, FONT_VARIANT, FONT_WEIGHT, FONT_SIZE, LINE_HEIGHT, FONT_FAMILY};
        case LIST_STYLE:
            return new int[] {LIST_STYLE_TYPE, LIST_STYLE_POSITION, LIST_STYLE_IMAGE};
        default:
            return new int[] {id};
        }
    }

    /**
     * Splits a value at white space outside parentheses and quotes: "url(a b) no-repeat" and
     * "rgb(1, 2, 3)" stay whole tokens.
     */
    private static String[] split(String s) {
        // Tokens go into a Vector first because their count is not known until the end.
        Vector v = new Vector();
        int n = s.length();
        int i = 0;
        while (i < n) {
            // Leading space is skipped before each token, so trailing space never yields an empty
            // token.
            while (i < n && CSSUtil.isSpace(s.charAt(i))) {
                i++;
            }
            if (i == n) {
                break;
            }
            int start = i;
            int depth = 0;
            char quote = 0;
            // Inside a quote nothing but the closing quote counts, so parentheses and spaces there
            // are kept; "url('a b.png') 10px" gives two tokens. An unclosed quote or parenthesis
            // takes the rest of the string into one token.
            while (i < n) {
                char c = s.charAt(i);
                if (quote != 0) {
                    if (c == quote) {
                        quote = 0;
                    }
                } else if (c == '"' || c == '\'') {
                    quote = c;
                } else if (c == '(') {
                    depth++;
                } else if (c == ')') {
                    depth--;
                } else if (depth <= 0 && CSSUtil.isSpace(c)) {
                    break;
                }
                i++;
            }
            v.addElement(s.substring(start, i));
        }
        String[] t = new String[v.size()];
        v.copyInto(t);
        return t;
    }

    /**
     * Returns a decl only when s is a keyword and appears in the property's allowed list; inherit
     * is in no list, since parseValue has handled it already.
     */
    private static CSSDecl keyword(int id, String s) {
        int k = getKeyword(s);
        int[] ok = (int[]) allowed.get(Integer.valueOf(id));
        if (k < 0 || ok == null) {
            return null;
        }
        for (int i = 0; i < ok.length; i++) {
            if (ok[i] == k) {
                return new CSSDecl(id, k, null);
            }
        }
        return null;
    }

    /**
     * Anything CSSUtil.parseColor does not turn into a Color, the keywords handled by the callers
     * among them, gives null.
     */
    private static CSSDecl color(int id, String s) {
        Color c = CSSUtil.parseColor(s);
        return c == null ? null : new CSSDecl(id, CSSDecl.COLOR, c);
    }

    /**
     * The "url(" prefix is matched in any case; CSSUtil.parseUrl takes out the address, which is
     * resolved with URLResolver only when a base is given.
     */
    private static CSSDecl url(int id, String s, String baseUrl) {
        if (!s.regionMatches(true, 0, "url(", 0, 4)) {
            return null;
        }
        char[] cc = s.toCharArray();
        String u = CSSUtil.parseUrl(cc, 0, cc.length);
        if (u == null) {
            return null;
        }
        if (baseUrl != null) {
            u = URLResolver.resolve(baseUrl, u);
        }
        return new CSSDecl(id, CSSDecl.URL, u);
    }

    /**
     * Only digits, dots and a leading sign pass the scan, so "1e3" and "2px" give null; "1.2.3"
     * passes the scan, and Float.valueOf then fails on it, giving null too.
     */
    private static CSSDecl number(int id, String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c < '0' || c > '9') && c != '.' && !(i == 0 && (c == '-' || c == '+'))) {
                return null;
            }
        }
        try {
            return new CSSDecl(id, CSSDecl.NUMBER, Float.valueOf(s));
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /**
     * Reads a length or, when allowed, a percentage. Absolute units become pixels at 96 per
     * inch; a number without unit is taken as pixels, as old pages write it.
     */
    private static CSSDecl length(int id, String s, boolean percent, boolean negative) {
        // Reads the number part by hand so the rest of the token can be taken as the unit.
        int n = s.length();
        int i = 0;
        // One optional sign; "+5px" and "-5px" both pass here, and negative is checked after
        // parsing.
        if (i < n && (s.charAt(i) == '-' || s.charAt(i) == '+')) {
            i++;
        }
        int digits = 0;
        // Dots are taken but not counted, so ".5em" has one digit and gives 0.5 em, while "em" or
        // "-" alone has none and gives null.
        while (i < n && ((s.charAt(i) >= '0' && s.charAt(i) <= '9') || s.charAt(i) == '.')) {
            if (s.charAt(i) != '.') {
                digits++;
            }
            i++;
        }
        if (digits == 0) {
            return null;
        }
        float f;
        try {
            f = Float.parseFloat(s.substring(0, i));
        } catch (NumberFormatException ex) {
            return null;
        }
        // Callers choose whether negatives are allowed: padding rejects "-2px", margins keep it.
        if (f < 0 && !negative) {
            return null;
        }
        // The unit is lowercased, so "PX" works. Absolute units become pixels: 12pt gives 16, 1pc
        // 16, 1in 96, 2.54cm 96 and 10mm about 37.8; em and ex keep their factor for apply to
        // scale.
        String unit = s.substring(i).toLowerCase();
        int type = CSSDecl.PX;
        if (unit.length() == 0 || unit.equals("px")) {
            // pixels as they are
        } else if (unit.equals("pt")) {
            f = f * 4 / 3;
        } else if (unit.equals("pc")) {
            f = f * 16;
        } else if (unit.equals("in")) {
            f = f * 96;
        } else if (unit.equals("cm")) {
            f = f * 96 / 2.54f;
        } else if (unit.equals("mm")) {
            f = f * 96 / 25.4f;
        } else if (unit.equals("em")) {
            type = CSSDecl.EM;
        } else if (unit.equals("ex")) {
            type = CSSDecl.EX;
        } else if (unit.equals("%") && percent) {
            type = CSSDecl.PERCENT;
        } else {
            return null;
        }
        return new CSSDecl(id, type, Float.valueOf(f));
    }

    /** Links the non-null decls into a chain; null when any is missing. */
    private static CSSDecl chain(CSSDecl[] ds) {
        // All or nothing: a single null in the array drops the whole shorthand, so one bad part
        // rejects the declaration. Links follow array order, which callers set to the longhands
        // order.
        for (int i = 0; i < ds.length; i++) {
            if (ds[i] == null) {
                return null;
            }
            if (i > 0) {
                ds[i - 1].next = ds[i];
            }
        }
        return ds.length == 0 ? null : ds[0];
    }

    /** margin, padding, border-width, border-style and border-color: one to four values. */
    private static CSSDecl parseBox(int id, String[] t) {
        // One to four tokens; five or more give null.
        if (t.length > 4) {
            return null;
        }
        int[] ids = longhands(id);
        CSSDecl[] v = new CSSDecl[t.length];
        for (int i = 0; i < t.length; i++) {
            // Each token is checked against the longhand of its position; all four sides of one
            // shorthand take the same values, so the result is the same whichever side does the
            // parsing.
            v[i] = parseSingle(ids[i], t[i], null);
            if (v[i] == null) {
                return null;
            }
        }
        // top, right, bottom, left; a missing right copies top, bottom copies top and left
        // copies right
        int[] from = {0, t.length > 1 ? 1 : 0, t.length > 2 ? 2 : 0,
                      t.length > 3 ? 3 : (t.length > 1 ? 1 : 0)};
        // Each side gets a new decl with its own id, since one parsed value may serve two sides;
        // "1px 2px 3px" gives top 1px, right 2px, bottom 3px and left 2px.
        CSSDecl[] out = new CSSDecl[4];
        for (int i = 0; i < 4; i++) {
            CSSDecl s = v[from[i]];
            out[i] = new CSSDecl(ids[i], s.type, s.value);
        }
        return chain(out);
    }

    /** border and border-top etc.: width, style and color in any order. */
    private static CSSDecl parseBorder(String[] t, int[] sides) {
        // Any order of tokens is accepted, each part at most once.
        CSSDecl width = null;
        CSSDecl style = null;
        CSSDecl color = null;
        for (int i = 0; i < t.length; i++) {
            CSSDecl d;
            // Style is tried first, so "none" and "hidden" are taken as the style; a token that
            // fits no part still open, or a second one of a part already found, drops the whole
            // declaration.
            if (style == null && (d = parseSingle(BORDER_TOP_STYLE, t[i], null)) != null) {
                style = d;
            } else if (width == null && (d = parseSingle(BORDER_TOP_WIDTH, t[i], null)) != null) {
                width = d;
            } else if (color == null && (d = parseSingle(BORDER_TOP_COLOR, t[i], null)) != null) {
                color = d;
            } else {
                return null;
            }
        }
        // Defaults: medium width, no style and the text color; the id 0 in these decls is never
        // used, as only their type and value are copied.
        if (width == null) {
            width = new CSSDecl(0, MEDIUM, null);
        }
        if (style == null) {
            style = new CSSDecl(0, NONE, null);
        }
        if (color == null) {
            color = new CSSDecl(0, CURRENTCOLOR, null);
        }
        CSSDecl[] out = new CSSDecl[sides.length * 3];
        for (int i = 0; i < sides.length; i++) {
            // each side's width, style and color ids follow it as side + 3, + 2, + 1
            int side = sides[i];
            // "border-left: 2px dashed" gives left width (17) 2px, left style (16) dashed and left
            // color (15) currentcolor; "border" does this for four sides, twelve decls in all.
            out[3 * i] = new CSSDecl(side + 3, width.type, width.value);
            out[3 * i + 1] = new CSSDecl(side + 2, style.type, style.value);
            out[3 * i + 2] = new CSSDecl(side + 1, color.type, color.value);
        }
        return chain(out);
    }

    /**
     * outline: color, style and width in any order. Words that are none of these are passed
     * over, so a misspelt style still leaves the rest.
     */
    private static CSSDecl parseOutline(String[] t) {
        // Unlike parseBorder, an unknown token is passed over rather than rejecting the
        // declaration.
        CSSDecl width = null;
        CSSDecl style = null;
        CSSDecl color = null;
        for (int i = 0; i < t.length; i++) {
            CSSDecl d;
            if (style == null && (d = parseSingle(OUTLINE_STYLE, t[i], null)) != null) {
                style = d;
            } else if (width == null && (d = parseSingle(OUTLINE_WIDTH, t[i], null)) != null) {
                width = d;
            } else if (color == null && (d = parseSingle(OUTLINE_COLOR, t[i], null)) != null) {
                color = d;
            }
        }
        // Nothing recognised gives null: "outline: foo" is dropped, while "outline: foo thin" sets
        // a thin width with the other defaults.
        if (width == null && style == null && color == null) {
            return null;
        }
        // The default color here is invert, which apply stores as null.
        return chain(new CSSDecl[] {
            width != null ? width : new CSSDecl(OUTLINE_WIDTH, MEDIUM, null),
            style != null ? style : new CSSDecl(OUTLINE_STYLE, NONE, null),
            color != null ? color : new CSSDecl(OUTLINE_COLOR, INVERT, null)});
    }

    /**
     * Tokens may come in any order; position tokens are gathered and parsed together once all
     * tokens are read.
     */
    private static CSSDecl parseBackground(String[] t, String baseUrl) {
        CSSDecl color = null;
        CSSDecl image = null;
        CSSDecl repeat = null;
        CSSDecl attachment = null;
        Vector pos = new Vector();
        for (int i = 0; i < t.length; i++) {
            CSSDecl d;
            int k = getKeyword(t[i]);
            // Position words and anything that is not a keyword but parses as a length,
            // percentages and negatives included, count as position; this is checked first, so "0"
            // becomes a position and never reaches color.
            if (k == LEFT || k == RIGHT || k == TOP || k == BOTTOM || k == CENTER
                || (k < 0 && length(0, t[i], true, true) != null)) {
                pos.addElement(t[i]);
            } else if (repeat == null && (d = keyword(BACKGROUND_REPEAT, t[i])) != null) {
                repeat = d;
            } else if (attachment == null && (d = keyword(BACKGROUND_ATTACHMENT, t[i])) != null) {
                attachment = d;
            } else if (image == null && (d = parseSingle(BACKGROUND_IMAGE, t[i], baseUrl)) != null) {
                image = d;
            } else if (color == null && (d = parseSingle(BACKGROUND_COLOR, t[i], null)) != null) {
                color = d;
            } else {
                return null;
            }
        }
        CSSDecl position;
        // "url(x.png) right bottom" gathers [right, bottom], which parsePosition turns into 100%
        // 100%.
        if (pos.size() > 0) {
            String[] p = new String[pos.size()];
            pos.copyInto(p);
            position = parsePosition(p);
            if (position == null) {
                return null;
            }
        } else {
            // With no position written, 0% 0%, the case apply treats as the origin.
            position = new CSSDecl(BACKGROUND_POSITION, CSSDecl.PAIR, new CSSDecl[] {
                new CSSDecl(BACKGROUND_POSITION, CSSDecl.PERCENT, Float.valueOf(0)),
                new CSSDecl(BACKGROUND_POSITION, CSSDecl.PERCENT, Float.valueOf(0))});
        }
        // Every part not written is reset to its initial value: transparent, none, repeat and
        // scroll.
        return chain(new CSSDecl[] {
            color != null ? color : new CSSDecl(BACKGROUND_COLOR, TRANSPARENT, null),
            image != null ? image : new CSSDecl(BACKGROUND_IMAGE, NONE, null),
            repeat != null ? repeat : new CSSDecl(BACKGROUND_REPEAT, REPEAT, null),
            attachment != null ? attachment : new CSSDecl(BACKGROUND_ATTACHMENT, SCROLL, null),
            position});
    }

    /**
     * background-position: keywords become percentages (left and top 0%, center 50%, right and
     * bottom 100%). Two keywords may come in either order; otherwise the first value is
     * horizontal. A single value centers the other direction.
     */
    private static CSSDecl parsePosition(String[] t) {
        // At most two values; callers never pass an empty array.
        if (t.length > 2) {
            return null;
        }
        CSSDecl x = null;
        CSSDecl y = null;
        boolean keywordsOnly = true;
        for (int i = 0; i < t.length; i++) {
            // Decides between the keyword-only rules, where order is free, and the mixed rules,
            // where order is fixed.
            int k = getKeyword(t[i]);
            keywordsOnly &= (k == LEFT || k == RIGHT || k == TOP || k == BOTTOM || k == CENTER);
        }
        if (keywordsOnly) {
            // "left" gives 0% 50%, "bottom" 50% 100%, "top left" 0% 0%; "left right" names the
            // horizontal twice and gives null.
            int centers = 0;
            for (int i = 0; i < t.length; i++) {
                int k = getKeyword(t[i]);
                if (k == CENTER) {
                    centers++;
                } else if (k == LEFT || k == RIGHT) {
                    if (x != null) {
                        return null;
                    }
                    x = percent(k == LEFT ? 0 : 100);
                } else {
                    if (y != null) {
                        return null;
                    }
                    y = percent(k == TOP ? 0 : 100);
                }
            }
            // "center center" counts two centers and fills x explicitly; any axis still null is
            // set to 50% at the end anyway.
            if (centers == t.length && t.length == 2) {
                x = percent(50);
            }
        } else {
            // In mixed form the first value is horizontal and the second vertical: "10px bottom"
            // gives 10px 100%, while "bottom 10px" sends "bottom" to length and gives null.
            for (int i = 0; i < t.length; i++) {
                int k = getKeyword(t[i]);
                CSSDecl d;
                // center fits either place, as 50%.
                if (k == CENTER) {
                    d = percent(50);
                } else if (i == 0 && (k == LEFT || k == RIGHT)) {
                    d = percent(k == LEFT ? 0 : 100);
                } else if (i == 1 && (k == TOP || k == BOTTOM)) {
                    d = percent(k == TOP ? 0 : 100);
                } else {
                    d = length(BACKGROUND_POSITION, t[i], true, true);
                }
                if (d == null) {
                    return null;
                }
                if (i == 0) {
                    x = d;
                } else {
                    y = d;
                }
            }
        }
        return new CSSDecl(BACKGROUND_POSITION, CSSDecl.PAIR, new CSSDecl[] {
            x != null ? x : percent(50), y != null ? y : percent(50)});
    }

    /**
     * Always carries the background-position id, since only position pairs use it.
     */
    private static CSSDecl percent(int p) {
        return new CSSDecl(BACKGROUND_POSITION, CSSDecl.PERCENT, Float.valueOf(p));
    }

    /**
     * font: [style || variant || weight] size[/line-height] family, or a system font name,
     * which gives the dialog font.
     */
    private static CSSDecl parseFont(StormData sdata, String value, String[] t) {
        // Fields left null take initial values in the chain at the end.
        CSSDecl style = null;
        CSSDecl variant = null;
        CSSDecl weight = null;
        CSSDecl size = null;
        CSSDecl lineHeight = null;
        String family = null;
        // A lone system font name sets a 12px size and the Dialog family, and that non-null size
        // keeps the loop below from running.
        if (t.length == 1) {
            int k = getKeyword(t[0]);
            if (k == CAPTION || k == ICON || k == MENU || k == MESSAGE_BOX || k == SMALL_CAPTION
                || k == STATUS_BAR) {
                size = new CSSDecl(FONT_SIZE, CSSDecl.PX, Float.valueOf(12));
                family = "Dialog";
            }
        }
        int i = 0;
        // The loop stops as soon as a size is found, leaving i on the first family token.
        for (; size == null && i < t.length; i++) {
            String s = t[i];
            CSSDecl d;
            // normal may stand for style, variant or weight and sets none of them; continue still
            // advances i.
            if (getKeyword(s) == NORMAL) {
                continue;
            }
            if (style == null && (d = keyword(FONT_STYLE, s)) != null) {
                style = d;
            } else if (variant == null && (d = keyword(FONT_VARIANT, s)) != null) {
                variant = d;
            } else if (weight == null && (d = parseSingle(FONT_WEIGHT, s, null)) != null) {
                weight = d;
            } else {
                String lh = null;
                // Takes line height in each written form: "12px/1.5", "12px /1.5" and "12px /
                // 1.5", the last two by consuming the following tokens.
                int slash = s.indexOf('/');
                if (slash >= 0) {
                    lh = s.substring(slash + 1);
                    s = s.substring(0, slash);
                } else if (i + 1 < t.length && t[i + 1].startsWith("/")) {
                    lh = t[++i].substring(1);
                    if (lh.length() == 0 && i + 1 < t.length) {
                        lh = t[++i];
                    }
                }
                size = parseSingle(FONT_SIZE, s, null);
                if (size == null) {
                    return null;
                }
                if (lh != null) {
                    lineHeight = parseSingle(LINE_HEIGHT, lh, null);
                    if (lineHeight == null) {
                        return null;
                    }
                }
            }
        }
        if (family == null) {
            // Both a size and at least one token after it are needed; "font: bold 12px" gives
            // null.
            if (size == null || i >= t.length) {
                return null;
            }
            // the family is the rest of the value as written, commas and quotes included
            int at = 0;
            for (int j = 0; j < i; j++) {
                at = value.indexOf(t[j], at) + t[j].length();
            }
            family = value.substring(at).trim();
        }
        // Style, variant, weight and line height not written reset to normal.
        return chain(new CSSDecl[] {
            style != null ? style : new CSSDecl(FONT_STYLE, NORMAL, null),
            variant != null ? variant : new CSSDecl(FONT_VARIANT, NORMAL, null),
            weight != null ? weight : new CSSDecl(FONT_WEIGHT, NORMAL, null),
            size,
            lineHeight != null ? lineHeight : new CSSDecl(LINE_HEIGHT, NORMAL, null),
            new CSSDecl(FONT_FAMILY, CSSDecl.FAMILY, new String[] {family, resolveFamily(sdata, family)})});
    }

    /**
     * Parts may come in any order, each at most once; none is counted rather than given to a part.
     */
    private static CSSDecl parseListStyle(String[] t, String baseUrl) {
        CSSDecl type = null;
        CSSDecl position = null;
        CSSDecl image = null;
        int nones = 0;
        for (int i = 0; i < t.length; i++) {
            CSSDecl d;
            // none is only counted here, since it could belong to either type or image.
            if (getKeyword(t[i]) == NONE) {
                nones++;
            } else if (type == null && (d = keyword(LIST_STYLE_TYPE, t[i])) != null) {
                type = d;
            } else if (position == null && (d = keyword(LIST_STYLE_POSITION, t[i])) != null) {
                position = d;
            } else if (image == null && (d = url(LIST_STYLE_IMAGE, t[i], baseUrl)) != null) {
                image = d;
            } else {
                return null;
            }
        }
        // "none" sets whichever of type and image is not given otherwise
        if (type == null && nones > 0) {
            type = new CSSDecl(LIST_STYLE_TYPE, NONE, null);
        }
        // Position defaults to outside, type to disc.
        return chain(new CSSDecl[] {
            type != null ? type : new CSSDecl(LIST_STYLE_TYPE, DISC, null),
            position != null ? position : new CSSDecl(LIST_STYLE_POSITION, OUTSIDE, null),
            image != null ? image : new CSSDecl(LIST_STYLE_IMAGE, NONE, null)});
    }

    /** counter-increment and counter-reset: names each followed by an optional integer. */
    private static CSSDecl parseCounters(int id, String[] t) {
        // A lone none is a keyword; next to other tokens it is read as a counter name.
        if (t.length == 1 && getKeyword(t[0]) == NONE) {
            return new CSSDecl(id, NONE, null);
        }
        Vector v = new Vector();
        for (int i = 0; i < t.length; i++) {
            String name = t[i];
            // A name must start with a letter, '_' or '-', so a number where a name should be
            // gives null.
            if (!Character.isLetter(name.charAt(0)) && name.charAt(0) != '_' && name.charAt(0) != '-') {
                return null;
            }
            // Without a number, increment adds 1 and reset sets 0.
            int n = id == COUNTER_INCREMENT ? 1 : 0;
            if (i + 1 < t.length) {
                // A following integer is taken as this counter's value and skipped:
                // "counter-reset: a b 3" gives [a, 0, b, 3].
                int m = CSSUtil.parseInt(t[i + 1], Integer.MIN_VALUE);
                if (m != Integer.MIN_VALUE) {
                    n = m;
                    i++;
                }
            }
            v.addElement(name);
            v.addElement(Integer.valueOf(n));
        }
        return new CSSDecl(id, CSSDecl.COUNTERS, v);
    }

    /**
     * Accepts any mix of underline, overline, line-through and blink; repeating one is harmless
     * since bits are ORed.
     */
    private static CSSDecl parseDecoration(String[] t) {
        // none is valid only alone; next to other words it reaches the default case and gives
        // null.
        if (t.length == 1 && getKeyword(t[0]) == NONE) {
            return new CSSDecl(TEXT_DECORATION, NONE, null);
        }
        int bits = 0;
        for (int i = 0; i < t.length; i++) {
            switch (getKeyword(t[i])) {
            case UNDERLINE:
                bits |= 1;
                break;
            case LINE_THROUGH:
                bits |= 2;
                break;
            case OVERLINE:
                bits |= 4;
                break;
            // blink is accepted but sets no bit, so "blink" alone gives BITS 0.
            case BLINK:
                break;
            default:
                return null;
            }
        }
        return new CSSDecl(TEXT_DECORATION, CSSDecl.BITS, Integer.valueOf(bits));
    }

    /** clip: auto or rect(top, right, bottom, left), commas optional. */
    private static CSSDecl parseClip(String s) {
        if (getKeyword(s) == AUTO) {
            return new CSSDecl(CLIP, AUTO, null);
        }
        // rect( is matched in any case and the value must end with ')'.
        if (!s.regionMatches(true, 0, "rect(", 0, 5) || !s.endsWith(")")) {
            return null;
        }
        // Commas become spaces, so "rect(1px, auto, 3em, 0)" and "rect(1px auto 3em 0)" both give
        // four tokens.
        String[] t = s.substring(5, s.length() - 1).replace(',', ' ').trim().split("\\s+");
        if (t.length != 4) {
            return null;
        }
        CSSDecl[] r = new CSSDecl[4];
        for (int i = 0; i < 4; i++) {
            // auto sides are kept as AUTO decls; the others are lengths that may be negative but
            // not percentages, a bare number being pixels.
            r[i] = getKeyword(t[i]) == AUTO ? new CSSDecl(CLIP, AUTO, null) : length(CLIP, t[i], false, true);
            if (r[i] == null) {
                return null;
            }
        }
        return new CSSDecl(CLIP, CSSDecl.RECT, r);
    }

    /**
     * Maps a family list, as written, to the family chosen for it; static, so shared by every
     * caller.
     */
    private static final Hashtable families = new Hashtable();

    /**
     * The first family of a font-family list that the font providers have, with the generic
     * names mapped onto Java's logical fonts; null without session data.
     */
    static String resolveFamily(StormData sdata, String list) {
        // Without session data there are no font providers to ask.
        if (sdata == null) {
            return null;
        }
        String family = (String) families.get(list);
        if (family == null) {
            StringBuffer sb = new StringBuffer();
            String[] names = list.split(",");
            for (int i = 0; i < names.length; i++) {
                // Quotes are not removed, so "'Times New Roman'" goes to the font cache with its
                // quotes.
                String n = names[i].trim();
                String g = n.toLowerCase();
                // Generic names map onto Java's logical fonts; cursive and fantasy have none of
                // their own and take Serif.
                if (g.equals("serif") || g.equals("cursive") || g.equals("fantasy")) {
                    n = "Serif";
                } else if (g.equals("sans-serif")) {
                    n = "SansSerif";
                } else if (g.equals("monospace")) {
                    n = "Monospaced";
                }
                if (i > 0) {
                    sb.append(',');
                }
                sb.append(n);
            }
            // The rebuilt comma list goes to the font cache in one call, which picks the family.
            family = sdata.fontCache.getSupportedFontFamily(sb.toString());
            // the default family may still change, so only real matches are kept
            if (!family.equals(sdata.fontCache.getDefaultFontFamily())) {
                families.put(list, family);
            }
        }
        return family;
    }

    // =====================================================================================
    // Applying
    // =====================================================================================

    /**
     * The font size a font-size declaration gives, where css holds the inherited size. zoom is
     * in 1/256 units; sizes never fall below FontCache's minimum.
     */
    static int computeFontSize(StormData sdata, CSSDecl d, CSSAttribs css, int zoom) {
        // base is the inherited size that relative values scale.
        int base = css.font_size;
        int size;
        switch (d.type) {
        case XX_SMALL:
        case X_SMALL:
        case SMALL:
            // The seven absolute sizes are indices 0 to 6 for getFontSizeAbs: xx-small 0, x-small
            // 1, small 2, medium 3, large 4, x-large 5, xx-large 6.
            size = sdata.fontCache.getFontSizeAbs(d.type - XX_SMALL, zoom);
            break;
        case MEDIUM:
            size = sdata.fontCache.getFontSizeAbs(3, zoom);
            break;
        case LARGE:
        case X_LARGE:
        case XX_LARGE:
            size = sdata.fontCache.getFontSizeAbs(d.type - LARGE + 4, zoom);
            break;
        case LARGER:
            // larger and smaller step from the inherited size through the font cache; zoom is not
            // applied again here.
            size = sdata.fontCache.getFontSizeRel(1, base);
            break;
        case SMALLER:
            size = sdata.fontCache.getFontSizeRel(-1, base);
            break;
        case CSSDecl.PX:
            // zoom 256 is 1:1, so 16px at zoom 320 gives 20.
            size = Math.round(d.num() * zoom / 256);
            break;
        // 1.5em with base 16 gives 24; ex is taken as half an em, 2ex with base 16 giving 16, and
        // 150% with base 16 gives 24.
        case CSSDecl.EM:
            size = Math.round(d.num() * base);
            break;
        case CSSDecl.EX:
            size = Math.round(d.num() * base / 2);
            break;
        case CSSDecl.PERCENT:
            size = Math.round(d.num() * base / 100);
            break;
        // Any other type, INHERIT among them, keeps the inherited size.
        default:
            size = base;
            break;
        }
        return Math.max(size, FontCache.minFontSize);
    }

    /**
     * Applies one declaration to css. parent is the style inherit takes from; without one, the
     * initial value is used. font-size is not set here: it is worked out beforehand with
     * computeFontSize, so that em units in the other declarations use the final size.
     */
    static void apply(CSSAttribs css, CSSDecl d, int zoom, CSSAttribs parent) {
        int id = d.id;
        // INHERIT is 0, so this is a keyword decl; parseValue makes them for "inherit" on any
        // property.
        if (d.type == INHERIT) {
            if (parent == null) {
                // A freshly made CSSAttribs supplies the values that inherit copies when there is
                // no parent.
                parent = new CSSAttribs(css.sdata, zoom);
            }
            inherit(css, id, parent);
            return;
        }
        // k is the keyword id for keyword decls and a negative value type otherwise, so keyword
        // tests fail for values.
        int k = d.type;
        switch (id) {
        case BACKGROUND_ATTACHMENT:
            css.background_params = (k == FIXED) ? (css.background_params | CSSAttribs.BG_FIXED)
                : (css.background_params & ~CSSAttribs.BG_FIXED);
            break;
        case BACKGROUND_IMAGE:
            if (k == NONE) {
                css.background_image = null;
                css.background_image_url = null;
            } else {
                // the url stands in for the image until the layout loads it
                css.background_image_url = (String) d.value;
                css.background_image = d.value;
            }
            break;
        case BACKGROUND_POSITION: {
            CSSDecl[] p = (CSSDecl[]) d.value;
            // Clears the position bits of background_params and both percentage flags before
            // setting them again, so an earlier position leaves nothing behind.
            int params = css.background_params & ~(0x1f0 | CSSAttribs.BG_X_SET | CSSAttribs.BG_Y_SET);
            int flags = css.percentage_flag & ~(CSSAttribs.PCT_BG_X | CSSAttribs.PCT_BG_Y);
            css.background_position_x = 0;
            css.background_position_y = 0;
            // 0% 0% is where an image goes anyway, and leaves small images to be pretiled
            boolean origin = p[0].type == CSSDecl.PERCENT && p[0].num() == 0
                && p[1].type == CSSDecl.PERCENT && p[1].num() == 0;
            if (!origin) {
                params |= CSSAttribs.BG_X_SET | CSSAttribs.BG_Y_SET;
                if (p[0].type == CSSDecl.PERCENT) {
                    flags |= CSSAttribs.PCT_BG_X;
                    // Percentages are kept as whole percents: 33.6% is stored as 34 with PCT_BG_X
                    // set.
                    css.background_position_x = Math.round(p[0].num());
                } else {
                    css.background_position_x = px(p[0], css, zoom);
                }
                if (p[1].type == CSSDecl.PERCENT) {
                    flags |= CSSAttribs.PCT_BG_Y;
                    css.background_position_y = Math.round(p[1].num());
                } else {
                    css.background_position_y = px(p[1], css, zoom);
                }
            }
            css.background_params = params;
            css.percentage_flag = flags;
            break;
        }
        case BACKGROUND_COLOR:
            if (k == CURRENTCOLOR) {
                // Takes whatever css.color holds at this moment, so a color declared for the same
                // element counts only if it was applied before.
                css.background_color = css.color;
            } else {
                css.background_color = (k == TRANSPARENT) ? null : (Color) d.value;
            }
            break;
        case BACKGROUND_REPEAT: {
            // repeat clears both bits; no-repeat sets both; repeat-x sets only NO_REPEAT_Y and
            // repeat-y only NO_REPEAT_X.
            int params = css.background_params & ~(CSSAttribs.NO_REPEAT_X | CSSAttribs.NO_REPEAT_Y);
            if (k == REPEAT_Y || k == NO_REPEAT) {
                params |= CSSAttribs.NO_REPEAT_X;
            }
            if (k == REPEAT_X || k == NO_REPEAT) {
                params |= CSSAttribs.NO_REPEAT_Y;
            }
            css.background_params = params;
            break;
        }
        case BORDER_TOP_COLOR:
            css.border_top_color = borderColor(d);
            break;
        case BORDER_RIGHT_COLOR:
            css.border_right_color = borderColor(d);
            break;
        case BORDER_BOTTOM_COLOR:
            css.border_bottom_color = borderColor(d);
            break;
        case BORDER_LEFT_COLOR:
            css.border_left_color = borderColor(d);
            break;
        case BORDER_TOP_STYLE:
            // Each style also calls defaultBorderWidth with its side's constant, the same constant
            // that a width declaration sets in widthsSet.
            css.border_top_style = borderStyle(k);
            css.defaultBorderWidth(CSSAttribs.SIDE_TOP, zoom);
            break;
        case BORDER_RIGHT_STYLE:
            css.border_right_style = borderStyle(k);
            css.defaultBorderWidth(CSSAttribs.SIDE_RIGHT, zoom);
            break;
        case BORDER_BOTTOM_STYLE:
            css.border_bottom_style = borderStyle(k);
            css.defaultBorderWidth(CSSAttribs.SIDE_BOTTOM, zoom);
            break;
        case BORDER_LEFT_STYLE:
            css.border_left_style = borderStyle(k);
            css.defaultBorderWidth(CSSAttribs.SIDE_LEFT, zoom);
            break;
        case OUTLINE_STYLE:
            css.outline_style = borderStyle(k);
            css.defaultBorderWidth(CSSAttribs.SIDE_OUTLINE, zoom);
            break;
        case BORDER_TOP_WIDTH:
            // Marks the side's width as set, the same as inherit does for a copied width.
            css.border_top_width = borderWidth(d, css, zoom);
            css.widthsSet |= CSSAttribs.SIDE_TOP;
            break;
        case BORDER_RIGHT_WIDTH:
            css.border_right_width = borderWidth(d, css, zoom);
            css.widthsSet |= CSSAttribs.SIDE_RIGHT;
            break;
        case BORDER_BOTTOM_WIDTH:
            css.border_bottom_width = borderWidth(d, css, zoom);
            css.widthsSet |= CSSAttribs.SIDE_BOTTOM;
            break;
        case BORDER_LEFT_WIDTH:
            css.border_left_width = borderWidth(d, css, zoom);
            css.widthsSet |= CSSAttribs.SIDE_LEFT;
            break;
        case OUTLINE_WIDTH:
            css.outline_width = borderWidth(d, css, zoom);
            css.widthsSet |= CSSAttribs.SIDE_OUTLINE;
            break;
        case OUTLINE_COLOR:
            // invert has no Color and is stored as null.
            css.outline_color = (k == INVERT) ? null : (Color) d.value;
            break;
        case BORDER_SPACING: {
            CSSDecl[] p = (CSSDecl[]) d.value;
            // parseValue only lets lengths through for border-spacing, so px never falls to its
            // default of 0 here.
            css.border_spacing_x = px(p[0], css, zoom);
            css.border_spacing_y = px(p[1], css, zoom);
            break;
        }
        case P_TOP:
            css.top = offset(css, d, zoom, CSSAttribs.PCT_TOP);
            break;
        case P_RIGHT:
            css.right = offset(css, d, zoom, CSSAttribs.PCT_RIGHT);
            break;
        case P_BOTTOM:
            css.bottom = offset(css, d, zoom, CSSAttribs.PCT_BOTTOM);
            break;
        case P_LEFT:
            css.left = offset(css, d, zoom, CSSAttribs.PCT_LEFT);
            break;
        case WIDTH:
            css.width = offset(css, d, zoom, CSSAttribs.PCT_WIDTH);
            break;
        case HEIGHT:
            css.height = offset(css, d, zoom, CSSAttribs.PCT_HEIGHT);
            break;
        case MARGIN_TOP:
            css.margin_top = offset(css, d, zoom, CSSAttribs.PCT_MARGIN_TOP);
            break;
        case MARGIN_RIGHT:
            css.margin_right = offset(css, d, zoom, CSSAttribs.PCT_MARGIN_RIGHT);
            break;
        case MARGIN_BOTTOM:
            css.margin_bottom = offset(css, d, zoom, CSSAttribs.PCT_MARGIN_BOTTOM);
            break;
        case MARGIN_LEFT:
            css.margin_left = offset(css, d, zoom, CSSAttribs.PCT_MARGIN_LEFT);
            break;
        case PADDING_TOP:
            css.padding_top = offset(css, d, zoom, CSSAttribs.PCT_PADDING_TOP);
            break;
        case PADDING_RIGHT:
            css.padding_right = offset(css, d, zoom, CSSAttribs.PCT_PADDING_RIGHT);
            break;
        case PADDING_BOTTOM:
            css.padding_bottom = offset(css, d, zoom, CSSAttribs.PCT_PADDING_BOTTOM);
            break;
        case PADDING_LEFT:
            css.padding_left = offset(css, d, zoom, CSSAttribs.PCT_PADDING_LEFT);
            break;
        case TEXT_INDENT:
            // a percentage of the containing block is not known here and counts as none
            css.text_indent = (d.type == CSSDecl.PERCENT) ? 0 : px(d, css, zoom);
            break;
        case LINE_HEIGHT:
            // The flag is cleared first so that only a number sets it; a length after a factor
            // would otherwise keep the factor's flag.
            css.percentage_flag &= ~CSSAttribs.PCT_LINE_HEIGHT;
            if (k == NORMAL) {
                css.line_height = 0;
            } else if (d.type == CSSDecl.NUMBER) {
                // a factor is inherited as such, and scales each descendant's own font size
                css.line_height = Math.round(d.num() * 100);
                css.percentage_flag |= CSSAttribs.PCT_LINE_HEIGHT;
            } else if (d.type == CSSDecl.PERCENT) {
                // Resolved now against this element's own font size: 120% of 15 gives 18 px, which
                // is why font-size must be set before this.
                css.line_height = Math.round(d.num() * css.font_size / 100);
            } else {
                css.line_height = px(d, css, zoom);
            }
            break;
        case CLEAR: {
            // none clears both bits, both sets both.
            int f = css.do_floats & ~(CSSAttribs.CLEAR_LEFT | CSSAttribs.CLEAR_RIGHT);
            if (k == LEFT || k == BOTH) {
                f |= CSSAttribs.CLEAR_LEFT;
            }
            if (k == RIGHT || k == BOTH) {
                f |= CSSAttribs.CLEAR_RIGHT;
            }
            css.do_floats = f;
            break;
        }
        case FLOAT: {
            // none clears both float bits.
            int f = css.do_floats & ~(CSSAttribs.FLOAT_LEFT | CSSAttribs.FLOAT_RIGHT);
            if (k == LEFT) {
                f |= CSSAttribs.FLOAT_LEFT;
            } else if (k == RIGHT) {
                f |= CSSAttribs.FLOAT_RIGHT;
            }
            css.do_floats = f;
            break;
        }
        case CLIP:
            if (k == AUTO) {
                // auto removes any clip.
                css.clip = null;
            } else {
                // Each entry is an AUTO decl or a length from parseClip.
                CSSDecl[] r = (CSSDecl[]) d.value;
                // an auto side is the box's edge; right and bottom are only known at layout, so
                // they open as wide as can be
                css.clip = new CSSRect(
                    r[0].type == AUTO ? 0 : px(r[0], css, zoom),
                    r[1].type == AUTO ? Integer.MAX_VALUE / 2 : px(r[1], css, zoom),
                    r[2].type == AUTO ? Integer.MAX_VALUE / 2 : px(r[2], css, zoom),
                    r[3].type == AUTO ? 0 : px(r[3], css, zoom));
            }
            break;
        case P_COLOR:
            // parseSingle only makes COLOR decls for color, and inherit is handled above, so the
            // cast holds.
            css.color = (Color) d.value;
            break;
        case CURSOR:
            // auto and the keywords cursor() does not map give -1.
            css.cursor = cursor(k);
            break;
        case DIRECTION:
            // rtl gives 1 and ltr 2.
            css.directionFlag = (k == RTL) ? 1 : 2;
            break;
        case DISPLAY:
            // list items get their markers from :before rules, and run-in and compact boxes are
            // laid out as blocks
            css.display = (k == LIST_ITEM || k == RUN_IN || k == COMPACT) ? BLOCK : k;
            break;
        case FONT_FAMILY: {
            String[] f = (String[]) d.value;
            // Resolves here when parsing had no session data; a null result leaves the current
            // family in place.
            String family = f[1] != null ? f[1] : resolveFamily(css.sdata, f[0]);
            if (family != null) {
                css.font_family = family;
            }
            break;
        }
        case FONT_STYLE:
            // normal clears the italic bit, italic and oblique set it.
            css.font_style = (k == ITALIC || k == OBLIQUE) ? (css.font_style | Font.ITALIC)
                : (css.font_style & ~Font.ITALIC);
            break;
        case FONT_WEIGHT: {
            boolean bold;
            if (d.type == CSSDecl.NUMBER) {
                // 600 and above is bold; 500 is not.
                bold = d.num() >= 600;
            } else {
                // bolder and lighter do not step from the parent's weight: bolder is always bold
                // and lighter never.
                bold = (k == BOLD || k == BOLDER);
            }
            css.font_style = bold ? (css.font_style | Font.BOLD) : (css.font_style & ~Font.BOLD);
            break;
        }
        case LIST_STYLE_TYPE:
            // Stores the keyword id, DISC to KATAKANA_IROHA or NONE.
            css.listStyleType = k;
            break;
        case OVERFLOW:
            // hidden clips, scroll and auto both scroll, visible clears both bits.
            css.misc &= ~(CSSAttribs.CLIP_OVERFLOW | CSSAttribs.SCROLLABLE);
            if (k == HIDDEN) {
                css.misc |= CSSAttribs.CLIP_OVERFLOW;
            } else if (k == SCROLL || k == AUTO) {
                css.misc |= CSSAttribs.SCROLLABLE;
            }
            break;
        case POSITION:
            // Keeps the keyword id: STATIC, RELATIVE, ABSOLUTE or FIXED.
            css.position = k;
            break;
        case TEXT_ALIGN:
            css.text_align = k;
            break;
        case TEXT_DECORATION:
            // The BITS value is stored as is: 1 underline, 2 line-through, 4 overline; none clears
            // them.
            css.text_decoration = (k == NONE) ? 0 : ((Integer) d.value).intValue();
            break;
        case VERTICAL_ALIGN:
            // lengths and percentages have no place in the line box; they sit on the baseline
            css.vertical_align = d.isKeyword() ? k : BASELINE;
            break;
        case VISIBILITY:
            // INHERIT_VISIBILITY is cleared too, so a set value stops following the parent; hidden
            // and collapse both leave VISIBLE clear.
            css.misc &= ~(CSSAttribs.INHERIT_VISIBILITY | CSSAttribs.VISIBLE);
            if (k == VISIBLE) {
                css.misc |= CSSAttribs.VISIBLE;
            }
            break;
        case WHITE_SPACE:
            // pre text keeps its line breaks from the parser, so only nowrap joins lines here
            if (k == NOWRAP) {
                // normal, pre, pre-wrap and pre-line all clear the bit.
                css.misc |= CSSAttribs.NOWRAP;
            } else {
                css.misc &= ~CSSAttribs.NOWRAP;
            }
            break;
        case Z_INDEX:
            // auto is stored as 0; a fractional number is rounded.
            css.z_index = (k == AUTO) ? 0 : Math.round(d.num());
            break;
        default:
            // the remaining properties (font-size included, see above) have no part in the
            // computed style
            break;
        }
    }

    /** Copies the property id from parent, as "inherit" asks. */
    private static void inherit(CSSAttribs css, int id, CSSAttribs p) {
        // Where several properties share one word (background_params, do_floats, misc,
        // font_style), only the bits of this property are copied and the rest are kept.
        switch (id) {
        case BACKGROUND_ATTACHMENT:
            css.background_params = (css.background_params & ~CSSAttribs.BG_FIXED)
                | (p.background_params & CSSAttribs.BG_FIXED);
            break;
        case BACKGROUND_IMAGE:
            css.background_image = p.background_image;
            css.background_image_url = p.background_image_url;
            break;
        case BACKGROUND_POSITION: {
            int bits = 0x1f0 | CSSAttribs.BG_X_SET | CSSAttribs.BG_Y_SET;
            css.background_params = (css.background_params & ~bits) | (p.background_params & bits);
            css.background_position_x = p.background_position_x;
            css.background_position_y = p.background_position_y;
            copyFlags(css, p, CSSAttribs.PCT_BG_X | CSSAttribs.PCT_BG_Y);
            break;
        }
        case BACKGROUND_COLOR:
            css.background_color = p.background_color;
            break;
        case BACKGROUND_REPEAT: {
            int bits = CSSAttribs.NO_REPEAT_X | CSSAttribs.NO_REPEAT_Y;
            css.background_params = (css.background_params & ~bits) | (p.background_params & bits);
            break;
        }
        case BORDER_TOP_COLOR:
            css.border_top_color = p.border_top_color;
            break;
        case BORDER_RIGHT_COLOR:
            css.border_right_color = p.border_right_color;
            break;
        case BORDER_BOTTOM_COLOR:
            css.border_bottom_color = p.border_bottom_color;
            break;
        case BORDER_LEFT_COLOR:
            css.border_left_color = p.border_left_color;
            break;
        case BORDER_TOP_STYLE:
            css.border_top_style = p.border_top_style;
            break;
        case BORDER_RIGHT_STYLE:
            css.border_right_style = p.border_right_style;
            break;
        case BORDER_BOTTOM_STYLE:
            css.border_bottom_style = p.border_bottom_style;
            break;
        case BORDER_LEFT_STYLE:
            css.border_left_style = p.border_left_style;
            break;
        case BORDER_TOP_WIDTH:
            css.border_top_width = p.border_top_width;
            // A copied width counts as set for this side, as in apply.
            css.widthsSet |= CSSAttribs.SIDE_TOP;
            break;
        case BORDER_RIGHT_WIDTH:
            css.border_right_width = p.border_right_width;
            css.widthsSet |= CSSAttribs.SIDE_RIGHT;
            break;
        case BORDER_BOTTOM_WIDTH:
            css.border_bottom_width = p.border_bottom_width;
            css.widthsSet |= CSSAttribs.SIDE_BOTTOM;
            break;
        case BORDER_LEFT_WIDTH:
            css.border_left_width = p.border_left_width;
            css.widthsSet |= CSSAttribs.SIDE_LEFT;
            break;
        case OUTLINE_COLOR:
            css.outline_color = p.outline_color;
            break;
        case OUTLINE_STYLE:
            css.outline_style = p.outline_style;
            break;
        case OUTLINE_WIDTH:
            css.outline_width = p.outline_width;
            css.widthsSet |= CSSAttribs.SIDE_OUTLINE;
            break;
        case BORDER_SPACING:
            css.border_spacing_x = p.border_spacing_x;
            css.border_spacing_y = p.border_spacing_y;
            break;
        case P_TOP:
            css.top = p.top;
            copyFlags(css, p, CSSAttribs.PCT_TOP);
            break;
        case P_RIGHT:
            css.right = p.right;
            copyFlags(css, p, CSSAttribs.PCT_RIGHT);
            break;
        case P_BOTTOM:
            css.bottom = p.bottom;
            copyFlags(css, p, CSSAttribs.PCT_BOTTOM);
            break;
        case P_LEFT:
            css.left = p.left;
            copyFlags(css, p, CSSAttribs.PCT_LEFT);
            break;
        case WIDTH:
            css.width = p.width;
            copyFlags(css, p, CSSAttribs.PCT_WIDTH);
            break;
        case HEIGHT:
            css.height = p.height;
            copyFlags(css, p, CSSAttribs.PCT_HEIGHT);
            break;
        case MARGIN_TOP:
            css.margin_top = p.margin_top;
            copyFlags(css, p, CSSAttribs.PCT_MARGIN_TOP);
            break;
        case MARGIN_RIGHT:
            css.margin_right = p.margin_right;
            copyFlags(css, p, CSSAttribs.PCT_MARGIN_RIGHT);
            break;
        case MARGIN_BOTTOM:
            css.margin_bottom = p.margin_bottom;
            copyFlags(css, p, CSSAttribs.PCT_MARGIN_BOTTOM);
            break;
        case MARGIN_LEFT:
            css.margin_left = p.margin_left;
            copyFlags(css, p, CSSAttribs.PCT_MARGIN_LEFT);
            break;
        case PADDING_TOP:
            css.padding_top = p.padding_top;
            copyFlags(css, p, CSSAttribs.PCT_PADDING_TOP);
            break;
        case PADDING_RIGHT:
            css.padding_right = p.padding_right;
            copyFlags(css, p, CSSAttribs.PCT_PADDING_RIGHT);
            break;
        case PADDING_BOTTOM:
            css.padding_bottom = p.padding_bottom;
            copyFlags(css, p, CSSAttribs.PCT_PADDING_BOTTOM);
            break;
        case PADDING_LEFT:
            css.padding_left = p.padding_left;
            copyFlags(css, p, CSSAttribs.PCT_PADDING_LEFT);
            break;
        case TEXT_INDENT:
            css.text_indent = p.text_indent;
            break;
        case LINE_HEIGHT:
            css.line_height = p.line_height;
            copyFlags(css, p, CSSAttribs.PCT_LINE_HEIGHT);
            break;
        case CLEAR:
        case FLOAT: {
            int bits = (id == CLEAR) ? (CSSAttribs.CLEAR_LEFT | CSSAttribs.CLEAR_RIGHT)
                : (CSSAttribs.FLOAT_LEFT | CSSAttribs.FLOAT_RIGHT);
            // One case serves both: id chooses the clear bits or the float bits.
            css.do_floats = (css.do_floats & ~bits) | (p.do_floats & bits);
            break;
        }
        case CLIP:
            css.clip = p.clip;
            break;
        case P_COLOR:
            css.color = p.color;
            break;
        case CURSOR:
            css.cursor = p.cursor;
            break;
        case DIRECTION:
            css.directionFlag = p.directionFlag;
            break;
        case DISPLAY:
            css.display = p.display;
            break;
        case FONT_FAMILY:
            css.font_family = p.font_family;
            break;
        case FONT_STYLE:
            // font-style and font-weight share font_style; each copies only its own bit.
            css.font_style = (css.font_style & ~Font.ITALIC) | (p.font_style & Font.ITALIC);
            break;
        case FONT_WEIGHT:
            css.font_style = (css.font_style & ~Font.BOLD) | (p.font_style & Font.BOLD);
            break;
        case LIST_STYLE_TYPE:
            css.listStyleType = p.listStyleType;
            break;
        case OVERFLOW: {
            int bits = CSSAttribs.CLIP_OVERFLOW | CSSAttribs.SCROLLABLE;
            css.misc = (short) ((css.misc & ~bits) | (p.misc & bits));
            break;
        }
        case POSITION:
            css.position = p.position;
            break;
        case TEXT_ALIGN:
            css.text_align = p.text_align;
            break;
        case TEXT_DECORATION:
            css.text_decoration = p.text_decoration;
            break;
        case VERTICAL_ALIGN:
            css.vertical_align = p.vertical_align;
            break;
        case VISIBILITY:
            // follows the parent from now on, also when the parent's visibility changes later
            css.misc = (short) ((css.misc & ~CSSAttribs.VISIBLE) | (p.misc & CSSAttribs.VISIBLE)
                | CSSAttribs.INHERIT_VISIBILITY);
            break;
        case WHITE_SPACE:
            // Only NOWRAP is copied, the one bit apply keeps for white-space.
            css.misc = (short) ((css.misc & ~CSSAttribs.NOWRAP) | (p.misc & CSSAttribs.NOWRAP));
            break;
        case Z_INDEX:
            css.z_index = p.z_index;
            break;
        default:
            break;
        }
    }

    /**
     * Copies the given percentage flags from parent; with PCT_WIDTH copied, a width of 50 stays 50
     * percent rather than becoming 50 pixels.
     */
    private static void copyFlags(CSSAttribs css, CSSAttribs p, int bits) {
        css.percentage_flag = (css.percentage_flag & ~bits) | (p.percentage_flag & bits);
    }

    /** A length in pixels; em and ex follow the font size already set on css. */
    static int px(CSSDecl d, CSSAttribs css, int zoom) {
        switch (d.type) {
        case CSSDecl.PX:
            // zoom 256 is 1:1, so 10px at zoom 384 gives 15.
            return Math.round(d.num() * zoom / 256);
        case CSSDecl.EM:
            // em and ex take no zoom of their own; they scale with font_size.
            return Math.round(d.num() * css.font_size);
        case CSSDecl.EX:
            return Math.round(d.num() * css.font_size / 2);
        // Percentages, numbers and keywords have no pixel value here and give 0.
        default:
            return 0;
        }
    }

    /**
     * A value that may be auto (CSSAttribs.AUTO), a length, or a percentage kept as a whole
     * percent with flag set in percentage_flag.
     */
    private static int offset(CSSAttribs css, CSSDecl d, int zoom, int flag) {
        // The flag is cleared first so a length after a percentage does not keep the flag.
        css.percentage_flag &= ~flag;
        // AUTO here is the keyword id 15, compared with the decl type.
        if (d.type == AUTO) {
            return CSSAttribs.AUTO;
        }
        if (d.type == CSSDecl.PERCENT) {
            css.percentage_flag |= flag;
            // 50% is returned as 50 with the flag set; the layout resolves it against the
            // containing block.
            return Math.round(d.num());
        }
        return px(d, css, zoom);
    }

    /**
     * thin, medium and thick are 1, 3 and 5 pixels scaled by zoom; lengths go through px.
     */
    private static int borderWidth(CSSDecl d, CSSAttribs css, int zoom) {
        switch (d.type) {
        case THIN:
            return scale(1, zoom);
        case MEDIUM:
            return scale(3, zoom);
        case THICK:
            return scale(5, zoom);
        default:
            return px(d, css, zoom);
        }
    }

    /** A border width in pixels at zoom, never thinner than one pixel. */
    static int scale(int px, int zoom) {
        // (px * zoom) >> 8 divides by 256: medium at zoom 512 gives 6, thin at zoom 128 gives 0,
        // which is raised to 1.
        return Math.max(1, (px * zoom) >> 8);
    }

    /** hidden borders are drawn as none. */
    private static int borderStyle(int k) {
        // All other style ids are stored unchanged.
        return (k == HIDDEN) ? NONE : k;
    }

    /** null means the text color. */
    private static Color borderColor(CSSDecl d) {
        // transparent gets the marker color from CSSAttribs, a COLOR decl its Color, and
        // currentcolor null.
        if (d.type == TRANSPARENT) {
            return CSSAttribs.COLOR_TRANSPARENT;
        }
        return d.type == CSSDecl.COLOR ? (Color) d.value : null;
    }

    /**
     * Maps keyword ids to java.awt.Cursor types: help draws the default arrow, pointer and hand
     * the hand, and progress the wait cursor.
     */
    private static int cursor(int k) {
        switch (k) {
        case CROSSHAIR:
            return Cursor.CROSSHAIR_CURSOR;
        case DEFAULT:
        case HELP:
            return Cursor.DEFAULT_CURSOR;
        case POINTER:
        case HAND:
            return Cursor.HAND_CURSOR;
        case MOVE:
            return Cursor.MOVE_CURSOR;
        case E_RESIZE:
            return Cursor.E_RESIZE_CURSOR;
        case NE_RESIZE:
            return Cursor.NE_RESIZE_CURSOR;
        case NW_RESIZE:
            return Cursor.NW_RESIZE_CURSOR;
        case N_RESIZE:
            return Cursor.N_RESIZE_CURSOR;
        case SE_RESIZE:
            return Cursor.SE_RESIZE_CURSOR;
        case SW_RESIZE:
            return Cursor.SW_RESIZE_CURSOR;
        case S_RESIZE:
            return Cursor.S_RESIZE_CURSOR;
        case W_RESIZE:
            return Cursor.W_RESIZE_CURSOR;
        case TEXT:
            return Cursor.TEXT_CURSOR;
        case WAIT:
        case PROGRESS:
            return Cursor.WAIT_CURSOR;
        default:
            return -1;
        }
    }

    // =====================================================================================
    // Text
    // =====================================================================================

    /** A declaration as CSS text, "name: value". */
    static String toCssText(CSSDecl d) {
        // Parsed decls only carry ids with names, so "margin-top: 2px" comes out, never "null:
        // ...".
        return getPropName(d.id) + ": " + getValueText(d);
    }

    /** The value of a declaration as CSS text. */
    static String getValueText(CSSDecl d) {
        // Values are printed as stored, so converted units come back in pixels: "12pt" prints as
        // "16px".
        switch (d.type) {
        case CSSDecl.STRING:
            return (String) d.value;
        case CSSDecl.PX:
            return number(d.num()) + "px";
        case CSSDecl.PERCENT:
            return number(d.num()) + "%";
        case CSSDecl.EM:
            return number(d.num()) + "em";
        case CSSDecl.EX:
            return number(d.num()) + "ex";
        case CSSDecl.NUMBER:
            return number(d.num());
        case CSSDecl.COLOR: {
            Color c = (Color) d.value;
            // Only red, green and blue are printed; any alpha is left out.
            return "rgb(" + c.getRed() + ", " + c.getGreen() + ", " + c.getBlue() + ")";
        }
        case CSSDecl.URL:
            // Prints the url as stored, resolved when a base was given, without quotes.
            return "url(" + d.value + ")";
        case CSSDecl.RECT: {
            CSSDecl[] r = (CSSDecl[]) d.value;
            return "rect(" + getValueText(r[0]) + ", " + getValueText(r[1]) + ", "
                + getValueText(r[2]) + ", " + getValueText(r[3]) + ")";
        }
        case CSSDecl.PAIR: {
            CSSDecl[] p = (CSSDecl[]) d.value;
            // background-position and border-spacing print as their two values with a space
            // between.
            return getValueText(p[0]) + " " + getValueText(p[1]);
        }
        case CSSDecl.BITS: {
            int bits = ((Integer) d.value).intValue();
            StringBuffer sb = new StringBuffer();
            // The printed order is underline, overline, line-through whatever the written order;
            // BITS 0 from a lone blink prints as "".
            if ((bits & 1) != 0) {
                sb.append("underline ");
            }
            if ((bits & 4) != 0) {
                sb.append("overline ");
            }
            if ((bits & 2) != 0) {
                sb.append("line-through ");
            }
            return sb.toString().trim();
        }
        case CSSDecl.FAMILY:
            // The family list as written, not the resolved family.
            return ((String[]) d.value)[0];
        case CSSDecl.COUNTERS: {
            Vector v = (Vector) d.value;
            StringBuffer sb = new StringBuffer();
            // Names and numbers alternate, so [a, 1, b, 2] prints as "a 1 b 2".
            for (int i = 0; i < v.size(); i++) {
                if (i > 0) {
                    sb.append(' ');
                }
                sb.append(v.elementAt(i));
            }
            return sb.toString();
        }
        default:
            // Keyword decls print their name, inherit included; any other type prints "".
            return d.type >= 0 && getKeywordName(d.type) != null ? getKeywordName(d.type) : "";
        }
    }

    private static String number(float f) {
        // Whole numbers lose their ".0": 2.0 prints "2", 1.5 prints "1.5".
        return (f == Math.round(f)) ? String.valueOf(Math.round(f)) : String.valueOf(f);
    }
}
