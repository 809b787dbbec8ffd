/*
 * Maps the HTML 4 presentational attributes of one element onto the fields of a CSSAttribs record,
 * with pixel values scaled by a zoom in 1/256 units. apply sets the direction flag for any
 * element, then dispatches on the tag id to small static helpers, each reading one or a few
 * attributes, parsing them and writing css. An absent attribute leaves its fields as they were,
 * and most values that do not parse are ignored too. Table cells also read cellpadding and border
 * from the nearest enclosing TableBox, so parentBox must already be linked into the box tree.
 */
package ice.pilots.html4;

import java.awt.Color;

/**
 * Turns the presentational attributes of HTML 4 (bgcolor, width, align, border, FONT size and
 * the like) into style. The matcher calls it for the declaration with id 1000 of its proxy rule,
 * which the cascade puts above the user agent and user sheets and below every author rule.
 */
final class HtmlToCss {

    /**
     * Holds no state; every helper is static and writes only into the css passed to it.
     */
    private HtmlToCss() {
    }

    // tag ids
    private static final int A = 1, APPLET = 5, BODY = 13, BR = 14, CAPTION = 16, COL = 20,
        COLGROUP = 21, DIV = 26, FONT = 31, H1 = 35, H6 = 40, HR = 42, IFRAME = 45, IMG = 46,
        INPUT = 47, LI = 53, OBJECT = 60, OL = 61, P = 64, TABLE = 79, TBODY = 80, TD = 81,
        TFOOT = 83, TH = 84, THEAD = 85, TR = 87, UL = 90, MARQUEE = 93;

    // attribute ids
    private static final int ALIGN = 6, BACKGROUND = 11, BGCOLOR = 12, BORDER = 13,
        CELLPADDING = 14, CELLSPACING = 15, CLEAR = 23, COLOR = 27, DIR = 37, FACE = 40,
        HEIGHT = 45, HREF = 46, HSPACE = 48, LINK = 55, MARGINHEIGHT = 57, MARGINWIDTH = 58,
        NOSHADE = 66, NOWRAP = 67, SIZE = 100, TEXT = 109, TYPE = 111, VALIGN = 113, VLINK = 117,
        VSPACE = 118, WIDTH = 119;

    /**
     * Applies the attributes of e to css. parentBox is the box of e's parent; a table cell finds
     * its table through it. zoom is in 1/256 units.
     */
    static void apply(DElement e, CSSAttribs css, CSSBox parentBox, int zoom) {
        // The dir attribute is read before the tag switch, so it applies to every element; 1 marks
        // rtl and 2 ltr, and any other value, such as auto, keeps the incoming flag.
        String dir = e.getAttribute(DIR);
        if (dir != null) {
            if (dir.equalsIgnoreCase("rtl")) {
                css.directionFlag = 1;
            } else if (dir.equalsIgnoreCase("ltr")) {
                css.directionFlag = 2;
            }
        }
        // Tags not listed here fall to the default branch, where only headings take an attribute.
        switch (e.tagId) {
        case BODY:
            background(e, css);
            color(e, TEXT, css);
            bodyMargins(e, css, zoom);
            break;
        case A:
            linkColor(e, css);
            break;
        case FONT:
            font(e, css, zoom);
            break;
        case TABLE:
            table(e, css, zoom);
            break;
        case TD:
        case TH:
            background(e, css);
            size(e, css, zoom);
            textAlign(e, css);
            verticalAlign(e, css);
            // Only the presence of nowrap counts, so nowrap="false" still turns wrapping off.
            if (e.getAttribute(NOWRAP) != null) {
                css.misc |= CSSAttribs.NOWRAP;
            }
            // Runs after the cell's own attributes; it writes padding and borders, which none of
            // the steps above touch.
            cell(parentBox, css, zoom);
            break;
        case TR:
            background(e, css);
            textAlign(e, css);
            verticalAlign(e, css);
            // A row takes only its height; a width attribute on TR is not read.
            length(e, HEIGHT, css, zoom);
            break;
        case THEAD:
        case TBODY:
        case TFOOT:
            background(e, css);
            textAlign(e, css);
            verticalAlign(e, css);
            break;
        case COL:
        case COLGROUP:
            length(e, WIDTH, css, zoom);
            textAlign(e, css);
            verticalAlign(e, css);
            break;
        case P:
        case DIV:
        case CAPTION:
            textAlign(e, css);
            break;
        case IMG:
        case OBJECT:
        case APPLET:
        case IFRAME:
        case INPUT:
            replaced(e, css, zoom);
            break;
        case MARQUEE:
            background(e, css);
            size(e, css, zoom);
            spacing(e, css, zoom);
            break;
        case HR:
            hr(e, css, zoom);
            break;
        case UL:
        case OL:
        case LI:
            listType(e, css);
            break;
        case BR:
            clear(e, css);
            break;
        default:
            // Heading ids are contiguous, 35 to 40, so this range covers H1 to H6.
            if (e.tagId >= H1 && e.tagId <= H6) {
                textAlign(e, css);
            }
            break;
        }
    }

    /**
     * Fixed-point multiply where 256 is 100%: 10 px at zoom 384 gives (10 * 384) >> 8 = 15, and
     * the shift drops the fraction; a px above Integer.MAX_VALUE / zoom overflows the product.
     */
    private static int scale(int px, int zoom) {
        return (px * zoom) >> 8;
    }

    private static void color(DElement e, int attr, CSSAttribs css) {
        String s = e.getAttribute(attr);
        if (s != null) {
            // A value parseColor cannot read returns null here and leaves the inherited color.
            Color c = CSSUtil.parseColor(s);
            if (c != null) {
                css.color = c;
            }
        }
    }

    /** bgcolor and background; the url is resolved when the layout loads the image. */
    private static void background(DElement e, CSSAttribs css) {
        String s = e.getAttribute(BGCOLOR);
        if (s != null) {
            Color c = CSSUtil.parseColor(s);
            if (c != null) {
                css.background_color = c;
            }
        }
        s = e.getAttribute(BACKGROUND);
        // A blank or whitespace-only background is skipped; otherwise the trimmed text goes into
        // both image fields.
        if (s != null && s.trim().length() > 0) {
            css.background_image_url = s.trim();
            css.background_image = css.background_image_url;
        }
    }

    /**
     * A width or height attribute: pixels, or a percentage. Returns false when the value is
     * neither.
     */
    private static boolean length(DElement e, int attr, CSSAttribs css, int zoom) {
        String s = e.getAttribute(attr);
        if (s == null) {
            return false;
        }
        s = s.trim();
        boolean percent = s.endsWith("%");
        // parseInt falls back to -1, so a negative or unparsable value returns false and leaves
        // width or height untouched.
        int n = CSSUtil.parseInt(s, -1);
        if (n < 0) {
            return false;
        }
        // Any attribute other than WIDTH is treated as the height.
        int flag = (attr == WIDTH) ? CSSAttribs.PCT_WIDTH : CSSAttribs.PCT_HEIGHT;
        // Percentages keep the bare number and set a flag bit; pixels are zoomed. width=50% stores
        // 50 with PCT_WIDTH set, while width=200 at zoom 512 stores 400 with it cleared.
        int v = percent ? n : scale(n, zoom);
        if (attr == WIDTH) {
            css.width = v;
        } else {
            css.height = v;
        }
        // Clearing the bit for a pixel value keeps a flag left by earlier style from making the
        // new number read as a percentage.
        css.percentage_flag = percent ? (css.percentage_flag | flag) : (css.percentage_flag & ~flag);
        return true;
    }

    private static void size(DElement e, CSSAttribs css, int zoom) {
        length(e, WIDTH, css, zoom);
        length(e, HEIGHT, css, zoom);
    }

    private static void textAlign(DElement e, CSSAttribs css) {
        String s = e.getAttribute(ALIGN);
        if (s == null) {
            return;
        }
        int k = CSSLookup.getKeyword(s.trim());
        // Only the four horizontal keywords are kept; "middle" is mapped to CENTER, and any other
        // value, such as char, is ignored.
        if (k == CSSLookup.LEFT || k == CSSLookup.RIGHT || k == CSSLookup.CENTER || k == CSSLookup.JUSTIFY) {
            css.text_align = k;
        } else if (s.trim().equalsIgnoreCase("middle")) {
            css.text_align = CSSLookup.CENTER;
        }
    }

    private static void verticalAlign(DElement e, CSSAttribs css) {
        String s = e.getAttribute(VALIGN);
        if (s == null) {
            return;
        }
        int k = CSSLookup.getKeyword(s.trim());
        // valign="center" is taken as MIDDLE; unknown values leave vertical_align.
        if (k == CSSLookup.TOP || k == CSSLookup.BOTTOM || k == CSSLookup.MIDDLE || k == CSSLookup.BASELINE) {
            css.vertical_align = k;
        } else if (k == CSSLookup.CENTER) {
            css.vertical_align = CSSLookup.MIDDLE;
        }
    }

    /** Sets all four border sides. */
    private static void border(CSSAttribs css, int width, int style) {
        // Widths and styles are written for all sides, while the border colors stay as the cascade
        // left them.
        css.border_top_width = css.border_right_width = width;
        css.border_bottom_width = css.border_left_width = width;
        css.border_top_style = css.border_right_style = style;
        css.border_bottom_style = css.border_left_style = style;
        // These bits mark every side's width as set explicitly.
        css.widthsSet |= CSSAttribs.SIDE_TOP | CSSAttribs.SIDE_RIGHT | CSSAttribs.SIDE_BOTTOM
            | CSSAttribs.SIDE_LEFT;
    }

    /** A border attribute that is present without a number means 1. */
    private static int borderAttr(DElement e) {
        String s = e.getAttribute(BORDER);
        if (s == null) {
            return -1;
        }
        // Returns -1 when absent, 1 for an empty border attribute, or the number, with parseInt's
        // fallback of 1 when the text does not parse; callers read a value above 0 as a border.
        return s.trim().length() == 0 ? 1 : CSSUtil.parseInt(s, 1);
    }

    private static void bodyMargins(DElement e, CSSAttribs css, int zoom) {
        // marginwidth wins over leftmargin, which is looked up by its name instead of an id;
        // either one sets both the left and the right margin.
        int w = CSSUtil.parseInt(e.getAttribute(MARGINWIDTH), -1);
        if (w < 0) {
            w = CSSUtil.parseInt(e.getAttribute("leftmargin"), -1);
        }
        if (w >= 0) {
            // marginwidth=8 at zoom 256 gives 8 px on both sides, and their percentage bits are
            // cleared because the value is in pixels.
            css.margin_left = css.margin_right = scale(w, zoom);
            css.percentage_flag &= ~(CSSAttribs.PCT_MARGIN_LEFT | CSSAttribs.PCT_MARGIN_RIGHT);
        }
        int h = CSSUtil.parseInt(e.getAttribute(MARGINHEIGHT), -1);
        if (h < 0) {
            // topmargin is the fallback for marginheight and likewise sets both top and bottom.
            h = CSSUtil.parseInt(e.getAttribute("topmargin"), -1);
        }
        if (h >= 0) {
            css.margin_top = css.margin_bottom = scale(h, zoom);
            css.percentage_flag &= ~(CSSAttribs.PCT_MARGIN_TOP | CSSAttribs.PCT_MARGIN_BOTTOM);
        }
    }

    /** The link and vlink colors of the body apply to links. */
    private static void linkColor(DElement e, CSSAttribs css) {
        // Only an anchor with href takes the body's link colors; a named anchor keeps the
        // inherited color.
        if (e.getAttribute(HREF) == null) {
            return;
        }
        DDocument doc = e.getOwnerDDocument();
        DElement body = (doc != null) ? doc.getDBody() : null;
        if (body != null) {
            // Only a DAnchorElement can report a visit; any other element gets the link color.
            boolean visited = (e instanceof DAnchorElement) && ((DAnchorElement) e).getVisited();
            color(body, visited ? VLINK : LINK, css);
        }
    }

    /** FONT: color, face, and size 1 to 7 or relative to the base size 3 ("+1", "-2"). */
    private static void font(DElement e, CSSAttribs css, int zoom) {
        color(e, COLOR, css);
        String face = e.getAttribute(FACE);
        if (face != null && face.trim().length() > 0) {
            // A null family from resolveFamily leaves font_family unchanged.
            String family = CSSLookup.resolveFamily(css.sdata, face);
            if (family != null) {
                css.font_family = family;
            }
        }
        String s = e.getAttribute(SIZE);
        if (s != null) {
            s = s.trim();
            // MIN_VALUE marks text that does not parse, so relative sizes such as -2 stay usable.
            int n = CSSUtil.parseInt(s, Integer.MIN_VALUE);
            if (n != Integer.MIN_VALUE) {
                if (s.startsWith("+") || s.startsWith("-")) {
                    // A signed size is relative to base 3: "+1" gives 4, "-2" gives 1, and "+5"
                    // gives 8 before the clamp below.
                    n += 3;
                }
                // Results outside 1 to 7 are clamped: size=0 becomes 1 and size=9 becomes 7.
                n = Math.max(1, Math.min(7, n));
                // The absolute size for the step and zoom never drops below FontCache.minFontSize.
                css.font_size = Math.max(css.sdata.fontCache.getFontSizeAbs(n, zoom), FontCache.minFontSize);
            }
        }
    }

    private static void table(DElement e, CSSAttribs css, int zoom) {
        background(e, css);
        size(e, css, zoom);
        int b = borderAttr(e);
        // border="0" adds nothing; border="2" at zoom 256 gives a 2 px outset frame on all sides.
        if (b > 0) {
            border(css, scale(b, zoom), CSSLookup.OUTSET);
        }
        int sp = CSSUtil.parseInt(e.getAttribute(CELLSPACING), -1);
        if (sp >= 0) {
            // One cellspacing value sets both the horizontal and the vertical spacing.
            css.border_spacing_x = css.border_spacing_y = scale(sp, zoom);
        }
        String align = e.getAttribute(ALIGN);
        if (align != null) {
            int k = CSSLookup.getKeyword(align.trim());
            // Left or right floats the table and drops the opposite float bit; center uses auto
            // margins and leaves the float bits alone.
            if (k == CSSLookup.LEFT) {
                css.do_floats = (css.do_floats & ~CSSAttribs.FLOAT_RIGHT) | CSSAttribs.FLOAT_LEFT;
            } else if (k == CSSLookup.RIGHT) {
                css.do_floats = (css.do_floats & ~CSSAttribs.FLOAT_LEFT) | CSSAttribs.FLOAT_RIGHT;
            } else if (k == CSSLookup.CENTER) {
                css.margin_left = css.margin_right = CSSAttribs.AUTO;
            }
        }
    }

    /**
     * A cell takes its padding from the table's cellpadding and a one pixel inset border when
     * the table has a border.
     */
    private static void cell(CSSBox parentBox, CSSAttribs css, int zoom) {
        CSSBox b = parentBox;
        // Climbs past rows and row groups to the nearest TableBox.
        while (b != null && !(b instanceof TableBox)) {
            b = b.getParentBox();
        }
        // With no table box, or one whose element is missing or not a TABLE, the cell gets nothing
        // from the table.
        if (b == null || b.element == null || b.element.tagId != TABLE) {
            return;
        }
        DElement table = b.element;
        // cellpadding is read from the table element for each cell and applied to all four sides,
        // with their percentage bits cleared.
        int pad = CSSUtil.parseInt(table.getAttribute(CELLPADDING), -1);
        if (pad >= 0) {
            pad = scale(pad, zoom);
            css.padding_top = css.padding_right = css.padding_bottom = css.padding_left = pad;
            css.percentage_flag &= ~(CSSAttribs.PCT_PADDING_TOP | CSSAttribs.PCT_PADDING_RIGHT
                                     | CSSAttribs.PCT_PADDING_BOTTOM | CSSAttribs.PCT_PADDING_LEFT);
        }
        if (borderAttr(table) > 0) {
            // A table border gives each cell a 1 px inset frame scaled through CSSLookup.scale;
            // border="0" on the table gives none.
            border(css, CSSLookup.scale(1, zoom), CSSLookup.INSET);
        }
    }

    /** Images, objects and frames: size, border, spacing and align. */
    private static void replaced(DElement e, CSSAttribs css, int zoom) {
        // An input other than type image returns here, so none of the size, spacing, border or
        // align handling below applies to it.
        if (e.tagId == INPUT) {
            // only an image button is sized like an image
            String type = e.getAttribute(TYPE);
            if (type == null || !type.trim().equalsIgnoreCase("image")) {
                return;
            }
        }
        size(e, css, zoom);
        spacing(e, css, zoom);
        // APPLET and IFRAME skip the border attribute.
        if (e.tagId == IMG || e.tagId == OBJECT || e.tagId == INPUT) {
            int b = borderAttr(e);
            // An explicit border="0" sets width 0 and style NONE, replacing a border from earlier
            // style; border="2" gives a 2 px solid frame at zoom 256.
            if (b >= 0) {
                border(css, scale(b, zoom), b > 0 ? CSSLookup.SOLID : CSSLookup.NONE);
            }
        }
        String align = e.getAttribute(ALIGN);
        if (align == null) {
            return;
        }
        // Left and right float the object; the other values set vertical alignment, where
        // absbottom maps to BOTTOM but bottom to BASELINE, and unknown values are ignored.
        align = align.trim().toLowerCase();
        if (align.equals("left")) {
            css.do_floats = (css.do_floats & ~CSSAttribs.FLOAT_RIGHT) | CSSAttribs.FLOAT_LEFT;
        } else if (align.equals("right")) {
            css.do_floats = (css.do_floats & ~CSSAttribs.FLOAT_LEFT) | CSSAttribs.FLOAT_RIGHT;
        } else if (align.equals("top")) {
            css.vertical_align = CSSLookup.TOP;
        } else if (align.equals("texttop")) {
            css.vertical_align = CSSLookup.TEXT_TOP;
        } else if (align.equals("middle") || align.equals("absmiddle") || align.equals("center")) {
            css.vertical_align = CSSLookup.MIDDLE;
        } else if (align.equals("absbottom")) {
            css.vertical_align = CSSLookup.BOTTOM;
        } else if (align.equals("bottom") || align.equals("baseline")) {
            css.vertical_align = CSSLookup.BASELINE;
        }
    }

    /** hspace and vspace become margins. */
    private static void spacing(DElement e, CSSAttribs css, int zoom) {
        // hspace sets the left and right margins and vspace the top and bottom ones: hspace=5 at
        // zoom 256 gives 5 px on each side.
        int h = CSSUtil.parseInt(e.getAttribute(HSPACE), -1);
        if (h >= 0) {
            css.margin_left = css.margin_right = scale(h, zoom);
            css.percentage_flag &= ~(CSSAttribs.PCT_MARGIN_LEFT | CSSAttribs.PCT_MARGIN_RIGHT);
        }
        int v = CSSUtil.parseInt(e.getAttribute(VSPACE), -1);
        if (v >= 0) {
            css.margin_top = css.margin_bottom = scale(v, zoom);
            css.percentage_flag &= ~(CSSAttribs.PCT_MARGIN_TOP | CSSAttribs.PCT_MARGIN_BOTTOM);
        }
    }

    /** HR: width, size (the thickness), align, color and noshade. */
    private static void hr(DElement e, CSSAttribs css, int zoom) {
        // The width follows the same pixel or percentage rule as other lengths.
        length(e, WIDTH, css, zoom);
        int size = CSSUtil.parseInt(e.getAttribute(SIZE), -1);
        // A size of 0, a negative size or text that does not parse leaves the height alone.
        if (size > 0) {
            // the two borders make up two pixels of the thickness
            css.height = Math.max(0, scale(size - 2, zoom));
            css.percentage_flag &= ~CSSAttribs.PCT_HEIGHT;
        }
        String align = e.getAttribute(ALIGN);
        if (align != null) {
            int k = CSSLookup.getKeyword(align.trim());
            // Alignment is done with auto margins: left sets a zero left margin and an auto right
            // margin, which pushes the rule to the left edge.
            if (k == CSSLookup.LEFT) {
                css.margin_left = 0;
                css.margin_right = CSSAttribs.AUTO;
            } else if (k == CSSLookup.RIGHT) {
                css.margin_left = CSSAttribs.AUTO;
                css.margin_right = 0;
            } else if (k == CSSLookup.CENTER) {
                css.margin_left = css.margin_right = CSSAttribs.AUTO;
            }
        }
        String s = e.getAttribute(COLOR);
        Color c = (s != null) ? CSSUtil.parseColor(s) : null;
        // A color attribute wins; noshade without a color gives gray, and with neither the borders
        // keep their styles.
        if (c == null && e.getAttribute(NOSHADE) != null) {
            c = Color.gray;
        }
        if (c != null) {
            // a colored or unshaded rule is a solid bar of that color
            css.border_top_color = css.border_right_color = c;
            css.border_bottom_color = css.border_left_color = c;
            // Only colors and styles are set here, so the border widths come from elsewhere in the
            // style.
            css.background_color = c;
            css.border_top_style = css.border_right_style = CSSLookup.SOLID;
            css.border_bottom_style = css.border_left_style = CSSLookup.SOLID;
        }
    }

    /** type on UL, OL and LI: 1, a, A, i, I, disc, circle or square. */
    private static void listType(DElement e, CSSAttribs css) {
        String s = e.getAttribute(TYPE);
        if (s == null) {
            return;
        }
        s = s.trim();
        int k;
        // The one-letter types are exact, case-sensitive matches after trimming, so "a" and "A"
        // give different styles.
        if (s.equals("1")) {
            k = CSSLookup.DECIMAL;
        } else if (s.equals("a")) {
            k = CSSLookup.LOWER_ALPHA;
        } else if (s.equals("A")) {
            k = CSSLookup.UPPER_ALPHA;
        } else if (s.equals("i")) {
            k = CSSLookup.LOWER_ROMAN;
        } else if (s.equals("I")) {
            k = CSSLookup.UPPER_ROMAN;
        } else {
            // Other words go through keyword lookup, and only disc, circle and square are kept.
            k = CSSLookup.getKeyword(s);
            if (k != CSSLookup.DISC && k != CSSLookup.CIRCLE && k != CSSLookup.SQUARE) {
                // Any other type leaves listStyleType as it was.
                return;
            }
        }
        css.listStyleType = k;
    }

    private static void clear(DElement e, CSSAttribs css) {
        String s = e.getAttribute(CLEAR);
        if (s == null) {
            return;
        }
        s = s.trim().toLowerCase();
        // Both clear bits are dropped first, so clear="none" or an unknown value removes clearing
        // set by earlier style, while left, right, all and both set the matching bits.
        int f = css.do_floats & ~(CSSAttribs.CLEAR_LEFT | CSSAttribs.CLEAR_RIGHT);
        if (s.equals("left")) {
            f |= CSSAttribs.CLEAR_LEFT;
        } else if (s.equals("right")) {
            f |= CSSAttribs.CLEAR_RIGHT;
        } else if (s.equals("all") || s.equals("both")) {
            f |= CSSAttribs.CLEAR_LEFT | CSSAttribs.CLEAR_RIGHT;
        }
        css.do_floats = f;
    }
}
