package ice.pilots.html4;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Toolkit;

/**
 * The computed style of one box, as the layout and painting read it. Lengths are in pixels at
 * the layout's zoom; a length that may be a percentage keeps the whole percent and sets its bit in
 * percentage_flag. Keyword-valued fields hold CSSLookup keyword ids.
 */
public class CSSAttribs {

    /** Border color of a transparent border; compared by identity. */
    public static final Color COLOR_TRANSPARENT = new Color(0, 0, 0, 0);

    /** Value of an offset, size or margin that is auto. */
    static final int AUTO = -123456;

    // percentage_flag bits
    static final int PCT_BG_X = 0x1;
    static final int PCT_BG_Y = 0x2;
    static final int PCT_BOTTOM = 0x4;
    static final int PCT_HEIGHT = 0x8;
    static final int PCT_LEFT = 0x10;
    static final int PCT_MARGIN_TOP = 0x20;
    static final int PCT_MARGIN_BOTTOM = 0x40;
    static final int PCT_MARGIN_LEFT = 0x80;
    static final int PCT_MARGIN_RIGHT = 0x100;
    static final int PCT_PADDING_TOP = 0x2000;
    static final int PCT_PADDING_BOTTOM = 0x4000;
    static final int PCT_PADDING_LEFT = 0x8000;
    static final int PCT_PADDING_RIGHT = 0x10000;
    static final int PCT_RIGHT = 0x20000;
    static final int PCT_TOP = 0x80000;
    static final int PCT_WIDTH = 0x100000;
    /** line_height is a percentage of the font size; inherited as such. */
    static final int PCT_LINE_HEIGHT = 0x200000;

    // misc bits
    static final int VISIBLE = 0x1;
    // 0x2: the matcher marks a style whose outline is drawn
    /** white-space: the text is not broken into lines. */
    static final int NOWRAP = 0x4;
    /** overflow: hidden. */
    static final int CLIP_OVERFLOW = 0x8;
    /** overflow: scroll or auto; the matcher wraps the content in a ScrollBox. */
    static final int SCROLLABLE = 0x10;
    /** Visibility follows the parent's. */
    static final int INHERIT_VISIBILITY = 0x20;

    // background_params bits; CSSBox sets 8 once it has pretiled the image
    static final int NO_REPEAT_X = 0x1;
    static final int NO_REPEAT_Y = 0x2;
    static final int BG_FIXED = 0x4;
    static final int BG_X_SET = 0x200;
    static final int BG_Y_SET = 0x400;

    // do_floats bits
    static final int FLOAT_LEFT = 0x1;
    static final int FLOAT_RIGHT = 0x2;
    static final int CLEAR_LEFT = 0x4;
    static final int CLEAR_RIGHT = 0x8;

    // sides whose border width was given, for widthsSet
    static final int SIDE_TOP = 0x1;
    static final int SIDE_RIGHT = 0x2;
    static final int SIDE_BOTTOM = 0x4;
    static final int SIDE_LEFT = 0x8;
    static final int SIDE_OUTLINE = 0x10;

    final StormData sdata;

    // ---- inherited ----
    Color color = Color.black;
    String font_family;
    int font_size;
    /** Font.PLAIN, BOLD and ITALIC bits. */
    int font_style = Font.PLAIN;
    /** Pixels, or a percent of the font size with PCT_LINE_HEIGHT; 0 is normal. */
    int line_height;
    int text_align = CSSLookup.AUTO;
    int text_indent;
    /** 1 underline, 2 line-through, 4 overline; carried to descendants as they draw the text. */
    int text_decoration;
    int listStyleType = CSSLookup.DISC;
    /** A java.awt.Cursor type, or -1 for auto. */
    int cursor = -1;
    /** 0 not given, 1 right to left, 2 left to right. */
    int directionFlag;
    int border_spacing_x;
    int border_spacing_y;
    short misc = VISIBLE | INHERIT_VISIBILITY;

    // ---- not inherited ----
    int display = CSSLookup.INLINE;
    int position = CSSLookup.STATIC;
    int do_floats;
    int z_index;
    int vertical_align = CSSLookup.BASELINE;
    int top = AUTO;
    int right = AUTO;
    int bottom = AUTO;
    int left = AUTO;
    int width = AUTO;
    int height = AUTO;
    int margin_top;
    int margin_right;
    int margin_bottom;
    int margin_left;
    int padding_top;
    int padding_right;
    int padding_bottom;
    int padding_left;
    int border_top_width;
    int border_right_width;
    int border_bottom_width;
    int border_left_width;
    int border_top_style = CSSLookup.NONE;
    int border_right_style = CSSLookup.NONE;
    int border_bottom_style = CSSLookup.NONE;
    int border_left_style = CSSLookup.NONE;
    /** null draws in the text color. */
    Color border_top_color;
    Color border_right_color;
    Color border_bottom_color;
    Color border_left_color;
    /** null inverts. */
    Color outline_color;
    int outline_style = CSSLookup.NONE;
    int outline_width;
    /** null is transparent. */
    Color background_color;
    /** The loaded Image, or its url until the layout loads it. */
    Object background_image;
    String background_image_url;
    int background_params;
    int background_position_x;
    int background_position_y;
    /** null is auto. */
    CSSRect clip;
    int percentage_flag;

    /** SIDE_ bits of the border widths given, so a border style alone gives medium width. */
    int widthsSet;

    private FontMetrics metrics;
    private String metricsFamily;
    private int metricsStyle;
    private int metricsSize;
    private int[] charWidths;

    /** The initial style, with the medium font size at zoom (256 is 100%). */
    CSSAttribs(StormData sdata, int zoom) {
        this.sdata = sdata;
        font_family = sdata.fontCache.getDefaultFontFamily();
        font_size = sdata.fontCache.getFontSizeAbs(3, zoom);
    }

    /**
     * A style inheriting from parent; the properties that are not inherited get their initial
     * values. With no parent this is the initial style at 100%.
     */
    CSSAttribs(StormData sdata, CSSAttribs parent) {
        this.sdata = sdata;
        if (parent == null) {
            font_family = sdata.fontCache.getDefaultFontFamily();
            font_size = sdata.fontCache.getFontSizeAbs(3, 256);
            return;
        }
        color = parent.color;
        font_family = parent.font_family;
        font_size = parent.font_size;
        font_style = parent.font_style;
        line_height = parent.line_height;
        // Of the percentage bits, only line height's is inherited. All the others belong to
        // properties that start at their initial values.
        percentage_flag = parent.percentage_flag & PCT_LINE_HEIGHT;
        text_align = parent.text_align;
        text_indent = parent.text_indent;
        text_decoration = parent.text_decoration;
        listStyleType = parent.listStyleType;
        cursor = parent.cursor;
        directionFlag = parent.directionFlag;
        border_spacing_x = parent.border_spacing_x;
        border_spacing_y = parent.border_spacing_y;
        // Only visibility and nowrap carry over. The child always follows the parent's visibility,
        // and the overflow and outline bits start clear.
        misc = (short) ((parent.misc & (VISIBLE | NOWRAP)) | INHERIT_VISIBILITY);
    }

    /**
     * Gives a side a medium width when its style is set to a visible one and no width was
     * given.
     */
    void defaultBorderWidth(int side, int zoom) {
        // A width that was given wins, even a width of 0.
        if ((widthsSet & side) != 0) {
            return;
        }
        // Medium is 3 pixels, scaled by the zoom.
        int w = CSSLookup.scale(3, zoom);
        switch (side) {
        case SIDE_TOP:
            if (border_top_style != CSSLookup.NONE) border_top_width = w;
            break;
        case SIDE_RIGHT:
            if (border_right_style != CSSLookup.NONE) border_right_width = w;
            break;
        case SIDE_BOTTOM:
            if (border_bottom_style != CSSLookup.NONE) border_bottom_width = w;
            break;
        case SIDE_LEFT:
            if (border_left_style != CSSLookup.NONE) border_left_width = w;
            break;
        // Any other side value, SIDE_OUTLINE included, sets the outline width.
        default:
            if (outline_style != CSSLookup.NONE) outline_width = w;
            break;
        }
    }

    /** Takes over the other style's background, which loses it. */
    void stealBackgroundFrom(CSSAttribs other) {
        background_color = other.background_color;
        background_image = other.background_image;
        background_image_url = other.background_image_url;
        background_params = other.background_params;
        background_position_x = other.background_position_x;
        background_position_y = other.background_position_y;
        // The percentage bits move together with the positions, so this style reads them as
        // percentages and other no longer does.
        int bits = PCT_BG_X | PCT_BG_Y;
        percentage_flag = (percentage_flag & ~bits) | (other.percentage_flag & bits);
        // Afterwards other has no background, so a second steal from it copies nothing.
        other.background_color = null;
        other.background_image = null;
        other.background_image_url = null;
        other.background_params = 0;
        other.background_position_x = 0;
        other.background_position_y = 0;
        other.percentage_flag &= ~bits;
    }

    public Color getBackgroundColor() {
        return background_color;
    }

    /** The background image once loaded, else null. */
    public Image getBackgroundImage() {
        return (background_image instanceof Image) ? (Image) background_image : null;
    }

    /**
     * Metrics of the font of this style, kept until the family, style or size changes (a tested
     * font may change the family).
     */
    @SuppressWarnings("deprecation")
    public FontMetrics getFontMetrics() {
        // The cache is keyed on family, style and size. A change to any of these fetches new
        // metrics on the next call.
        if (metrics == null || metricsSize != font_size || metricsStyle != font_style
            || !font_family.equals(metricsFamily)) {
            FontMetrics fm = sdata.fontCache.getFontMetrics(font_family, font_style, font_size);
            if (fm == null) {
                // no provider has the family: the toolkit's font of that name
                fm = Toolkit.getDefaultToolkit().getFontMetrics(new Font(font_family, font_style, font_size));
            }
            metrics = fm;
            metricsFamily = font_family;
            metricsStyle = font_style;
            metricsSize = font_size;
            // Cached character widths belong to the old font and are dropped with it.
            charWidths = null;
        }
        return metrics;
    }

    public Font getFont() {
        return getFontMetrics().getFont();
    }

    /** Advances of the characters 0 to 255 in the font of this style. */
    public int[] getFontCharWidths() {
        FontMetrics fm = getFontMetrics();
        if (charWidths == null) {
            // Filled once per font. The same array is returned every time, so a change a caller
            // makes to it is seen by later callers.
            charWidths = fm.getWidths();
        }
        return charWidths;
    }

    /**
     * A font that can show text[start..limit), the style's own when it can; font_family then
     * names the family found.
     */
    public Font getTestedFont(char[] text, int start, int limit) {
        Font f = sdata.fontCache.getTestedFont(text, start, limit, this);
        // When no font can show the text, the style's own font is used.
        return f != null ? f : getFont();
    }

    /** As getTestedFont(char[], int, int) for a whole string. */
    public Font getTestedFont(String text) {
        Font f = sdata.fontCache.getTestedFont(text, this);
        return f != null ? f : getFont();
    }
}
