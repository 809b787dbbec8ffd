/*
 * Holds the parsing and drawing helpers that the style code and the HTML attribute code both use.
 * A static initializer fills one shared table of lower-case color names, from the named-color text
 * and from the platform's SystemColor values, and parseColor and convertColorNameToRGB look names
 * up in it. addColorDefinition changes that table for every later caller. The number parsers are
 * lenient in the way HTML attributes are, returning a default instead of throwing. drawStyledLine
 * paints border styles as filled rectangles in the Graphics' current color.
 */
package ice.pilots.html4;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.SystemColor;
import java.util.Hashtable;

/**
 * Conversions shared by the style code and the HTML attributes: colors, integers, lengths, urls
 * and styled border lines.
 */
final class CSSUtil {

    /**
     * No instances are made; every member is static.
     */
    private CSSUtil() {
    }

    /** Color names in lower case to Color; the CSS2 system colors follow the desktop. */
    private static final Hashtable colors = new Hashtable();

    static {
        // Name and six-digit hex value alternate, separated by single spaces; the names are lower
        // case because every lookup lower-cases its key first.
        String s =
            "aliceblue f0f8ff antiquewhite faebd7 aqua 00ffff aquamarine 7fffd4 azure f0ffff "
            + "beige f5f5dc bisque ffe4c4 black 000000 blanchedalmond ffebcd blue 0000ff "
            + "blueviolet 8a2be2 brown a52a2a burlywood deb887 cadetblue 5f9ea0 chartreuse 7fff00 "
            + "chocolate d2691e coral ff7f50 cornflowerblue 6495ed cornsilk fff8dc crimson dc143c "
            + "cyan 00ffff darkblue 00008b darkcyan 008b8b darkgoldenrod b8860b darkgray a9a9a9 "
            + "darkgreen 006400 darkgrey a9a9a9 darkkhaki bdb76b darkmagenta 8b008b "
            + "darkolivegreen 556b2f darkorange ff8c00 darkorchid 9932cc darkred 8b0000 "
            + "darksalmon e9967a darkseagreen 8fbc8f darkslateblue 483d8b darkslategray 2f4f4f "
            + "darkslategrey 2f4f4f darkturquoise 00ced1 darkviolet 9400d3 deeppink ff1493 "
            + "deepskyblue 00bfff dimgray 696969 dimgrey 696969 dodgerblue 1e90ff firebrick b22222 "
            + "floralwhite fffaf0 forestgreen 228b22 fuchsia ff00ff gainsboro dcdcdc "
            + "ghostwhite f8f8ff gold ffd700 goldenrod daa520 gray 808080 grey 808080 green 008000 "
            + "greenyellow adff2f honeydew f0fff0 hotpink ff69b4 indianred cd5c5c indigo 4b0082 "
            + "ivory fffff0 khaki f0e68c lavender e6e6fa lavenderblush fff0f5 lawngreen 7cfc00 "
            + "lemonchiffon fffacd lightblue add8e6 lightcoral f08080 lightcyan e0ffff "
            + "lightgoldenrodyellow fafad2 lightgray d3d3d3 lightgreen 90ee90 lightgrey d3d3d3 "
            + "lightpink ffb6c1 lightsalmon ffa07a lightseagreen 20b2aa lightskyblue 87cefa "
            + "lightslategray 778899 lightslategrey 778899 lightsteelblue b0c4de "
            + "lightyellow ffffe0 lime 00ff00 limegreen 32cd32 linen faf0e6 magenta ff00ff "
            + "maroon 800000 mediumaquamarine 66cdaa mediumblue 0000cd mediumorchid ba55d3 "
            + "mediumpurple 9370db mediumseagreen 3cb371 mediumslateblue 7b68ee "
            + "mediumspringgreen 00fa9a mediumturquoise 48d1cc mediumvioletred c71585 "
            + "midnightblue 191970 mintcream f5fffa mistyrose ffe4e1 moccasin ffe4b5 "
            + "navajowhite ffdead navy 000080 oldlace fdf5e6 olive 808000 olivedrab 6b8e23 "
            + "orange ffa500 orangered ff4500 orchid da70d6 palegoldenrod eee8aa palegreen 98fb98 "
            + "paleturquoise afeeee palevioletred db7093 papayawhip ffefd5 peachpuff ffdab9 "
            + "peru cd853f pink ffc0cb plum dda0dd powderblue b0e0e6 purple 800080 red ff0000 "
            + "rosybrown bc8f8f royalblue 4169e1 saddlebrown 8b4513 salmon fa8072 "
            + "sandybrown f4a460 seagreen 2e8b57 seashell fff5ee sienna a0522d silver c0c0c0 "
            + "skyblue 87ceeb slateblue 6a5acd slategray 708090 slategrey 708090 snow fffafa "
            + "springgreen 00ff7f steelblue 4682b4 tan d2b48c teal 008080 thistle d8bfd8 "
            + "tomato ff6347 turquoise 40e0d0 violet ee82ee wheat f5deb3 white ffffff "
            + "whitesmoke f5f5f5 yellow ffff00 yellowgreen 9acd32";
        String[] t = s.split(" ");
        // The i + 1 bound keeps a trailing name without a value from being read past the array's
        // end.
        for (int i = 0; i + 1 < t.length; i += 2) {
            // Parsing in radix 16 gives 0xRRGGBB, and Color(int) makes it opaque.
            colors.put(t[i], new Color(Integer.parseInt(t[i + 1], 16)));
        }
        // Name and SystemColor alternate, read in pairs below.
        Object[] sys = {
            "activeborder", SystemColor.activeCaptionBorder,
            "activecaption", SystemColor.activeCaption,
            "appworkspace", SystemColor.desktop,
            "background", SystemColor.desktop,
            "buttonface", SystemColor.control,
            "buttonhighlight", SystemColor.controlLtHighlight,
            "buttonshadow", SystemColor.controlShadow,
            "buttontext", SystemColor.controlText,
            "captiontext", SystemColor.activeCaptionText,
            "graytext", SystemColor.textInactiveText,
            "highlight", SystemColor.textHighlight,
            "highlighttext", SystemColor.textHighlightText,
            "inactiveborder", SystemColor.inactiveCaptionBorder,
            "inactivecaption", SystemColor.inactiveCaption,
            "inactivecaptiontext", SystemColor.inactiveCaptionText,
            "infobackground", SystemColor.info,
            "infotext", SystemColor.infoText,
            "menu", SystemColor.menu,
            "menutext", SystemColor.menuText,
            "scrollbar", SystemColor.scrollbar,
            "threeddarkshadow", SystemColor.controlDkShadow,
            "threedface", SystemColor.control,
            "threedhighlight", SystemColor.controlLtHighlight,
            "threedlightshadow", SystemColor.controlHighlight,
            "threedshadow", SystemColor.controlShadow,
            "window", SystemColor.window,
            "windowframe", SystemColor.windowBorder,
            "windowtext", SystemColor.windowText,
        };
        for (int i = 0; i < sys.length; i += 2) {
            // Each entry is a plain Color holding the RGB the SystemColor reports when this class
            // loads.
            colors.put(sys[i], new Color(((Color) sys[i + 1]).getRGB()));
        }
    }

    /** Adds or replaces a color name, compared without regard to case. */
    static void addColorDefinition(String name, Color color) {
        // Lower-casing matches the keys used by lookups; a null name or color throws
        // NullPointerException from toLowerCase or Hashtable.
        colors.put(name.toLowerCase(), color);
    }

    /**
     * Gives a known color name as "#rrggbb"; any other text is returned unchanged.
     */
    static String convertColorNameToRGB(String name) {
        // The key is trimmed and lower-cased, but an unknown name is returned exactly as given,
        // untrimmed.
        Color c = (Color) colors.get(name.trim().toLowerCase());
        if (c == null) {
            return name;
        }
        // Masking drops the alpha byte, which would otherwise make toHexString give eight digits.
        String hex = Integer.toHexString(c.getRGB() & 0xffffff);
        // Pads to six digits: blue gives hex "ff", and "#0000" + "ff" is "#0000ff".
        return "#000000".substring(0, 7 - hex.length()) + hex;
    }

    static Color parseColor(String s) {
        // A null s throws NullPointerException here.
        char[] cc = s.toCharArray();
        return parseColor(cc, 0, cc.length);
    }

    /**
     * Reads "#rgb", "#rrggbb", "rgb(r, g, b)" with numbers or percentages, or a color name. As in
     * HTML attributes, three or six hex digits without '#' are taken as well. Returns null for
     * anything else.
     */
    static Color parseColor(char[] buf, int offset, int len) {
        // Both ends are trimmed of the white space isSpace accepts before any form is tried.
        int start = offset;
        int end = offset + len;
        while (start < end && isSpace(buf[start])) {
            start++;
        }
        while (end > start && isSpace(buf[end - 1])) {
            end--;
        }
        // Empty or blank input gives null.
        if (start == end) {
            return null;
        }
        // After '#' only hex digits are accepted; color names are not tried.
        if (buf[start] == '#') {
            return hexColor(buf, start + 1, end);
        }
        String s = new String(buf, start, end - start).toLowerCase();
        if (s.startsWith("rgb(") && s.endsWith(")")) {
            // Exactly three comma-separated parts are needed, so "rgb(1,2)" gives null.
            String[] parts = s.substring(4, s.length() - 1).split(",");
            if (parts.length != 3) {
                return null;
            }
            int[] rgb = new int[3];
            for (int i = 0; i < 3; i++) {
                String p = parts[i].trim();
                try {
                    float f;
                    if (p.endsWith("%")) {
                        // A percentage scales to 0..255: "50%" gives 127.5, which rounds to 128.
                        f = Float.parseFloat(p.substring(0, p.length() - 1)) * 255 / 100;
                    } else {
                        f = Float.parseFloat(p);
                    }
                    // Out-of-range values are clamped, so 300 gives 255 and -10 gives 0.
                    rgb[i] = Math.max(0, Math.min(255, Math.round(f)));
                } catch (NumberFormatException ex) {
                    // One unreadable part makes the whole color null.
                    return null;
                }
            }
            return new Color(rgb[0], rgb[1], rgb[2]);
        }
        // Names are tried before bare hex digits.
        Color c = (Color) colors.get(s);
        if (c != null) {
            return c;
        }
        return hexColor(buf, start, end);
    }

    private static Color hexColor(char[] buf, int start, int end) {
        // Only three or six digits are accepted, so "#abcd" gives null.
        int n = end - start;
        if (n != 3 && n != 6) {
            return null;
        }
        int v = 0;
        for (int i = start; i < end; i++) {
            // Character.digit takes either case and returns -1 for anything that is not a hex
            // digit.
            int d = Character.digit(buf[i], 16);
            if (d < 0) {
                return null;
            }
            v = (v << 4) | d;
            // In the short form each digit is doubled: "abc" builds a, aa, aab, aabb, aabbc,
            // aabbcc, giving 0xaabbcc.
            if (n == 3) {
                v = (v << 4) | d;
            }
        }
        return new Color(v);
    }

    /**
     * The color laid over selected images: the selection background made half transparent when
     * the platform can draw that, otherwise the background itself.
     */
    static Color getImageSelectionColor(Color selectionBackground, boolean supportsTransparency) {
        // A null background stays null, and without transparency the same object is returned.
        if (selectionBackground == null || !supportsTransparency) {
            return selectionBackground;
        }
        // An alpha of 0x80 is 128 of 255, about half opaque.
        return new Color(selectionBackground.getRed(), selectionBackground.getGreen(),
                         selectionBackground.getBlue(), 0x80);
    }

    /**
     * Reads a leading whole number, as HTML attributes are read: "12", "+3", "-1", "50px" give
     * 12, 3, -1 and 50. Text with no leading digits, or out of range, gives def.
     */
    static int parseInt(String s, int def) {
        if (s == null) {
            return def;
        }
        return parseInt(s, 0, s.length(), def);
    }

    /** As parseInt(String, int), reading only s[start..end). */
    static int parseInt(String s, int start, int end, int def) {
        // Leading white space is skipped, so " 7" gives 7.
        while (start < end && isSpace(s.charAt(start))) {
            start++;
        }
        boolean negative = false;
        // Only one sign is taken: in "+-3" the '-' is not a digit, so the result is def.
        if (start < end && (s.charAt(start) == '-' || s.charAt(start) == '+')) {
            negative = s.charAt(start) == '-';
            start++;
        }
        // The digits go into a long and are checked after each one, so "2147483648" gives def
        // before it could wrap; the check is on the magnitude, so "-2147483648" also gives def.
        long v = 0;
        int i = start;
        for (; i < end; i++) {
            char c = s.charAt(i);
            if (c < '0' || c > '9') {
                // Reading stops at the first non-digit, which is how "50px" gives 50.
                break;
            }
            v = v * 10 + (c - '0');
            if (v > Integer.MAX_VALUE) {
                return def;
            }
        }
        // No digits, as in "px" or a lone "-", gives def.
        if (i == start) {
            return def;
        }
        // The cast cannot wrap, because v never exceeds Integer.MAX_VALUE here.
        return (int) (negative ? -v : v);
    }

    /**
     * Reads a pixel length such as "120" or "120px"; percentages and other text give -1.
     */
    static int parseLength(String s) {
        if (s == null) {
            return -1;
        }
        s = s.trim();
        // Only "px" or "PX" is stripped; "Px" is left, and the later check then gives -1.
        if (s.endsWith("px") || s.endsWith("PX")) {
            s = s.substring(0, s.length() - 2).trim();
        }
        int n = s.length();
        int i = 0;
        // No sign is accepted here, so "-5" gives -1.
        while (i < n && s.charAt(i) >= '0' && s.charAt(i) <= '9') {
            i++;
        }
        if (i == 0) {
            return -1;
        }
        // A fraction is dropped: "12.7" gives 12.
        if (i < n && s.charAt(i) == '.') {
            // Every character after the point must be a digit: "12.5em" gives -1, while "12."
            // gives 12.
            for (int j = i + 1; j < n; j++) {
                if (s.charAt(j) < '0' || s.charAt(j) > '9') {
                    return -1;
                }
            }
        } else if (i < n) {
            // Any other trailing text fails: "50%" stops at '%' and gives -1.
            return -1;
        }
        // Only the integer digits are read; a value too large for an int gives -1 through the
        // default.
        return parseInt(s, 0, i, -1);
    }

    /** Index of the first character in buf[start..end) that is not white space, or -1. */
    static int findNonSpace(char[] buf, int start, int end) {
        // A negative start is raised to 0; end is not checked against buf's length.
        for (int i = Math.max(start, 0); i < end; i++) {
            if (!isSpace(buf[i])) {
                return i;
            }
        }
        return -1;
    }

    /** Index of the first white space character in buf[start..end), or -1. */
    static int findWhitespace(char[] buf, int start, int end) {
        // Unlike findNonSpace, a negative start returns -1 at once instead of being raised to 0.
        if (start < 0) {
            return -1;
        }
        for (int i = start; i < end; i++) {
            if (isSpace(buf[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Takes the address out of url(...) or a quoted string in buf[start..end). A missing closing
     * parenthesis or quote is allowed, as the import scan leaves them out. Returns null when
     * nothing is left.
     */
    static String parseUrl(char[] buf, int start, int end) {
        // A negative start or an empty range gives null.
        if (start < 0 || end <= start) {
            return null;
        }
        String s = new String(buf, start, end - start).trim();
        // The "url(" prefix is matched in any case: "URL(a.css)" gives "a.css".
        if (s.regionMatches(true, 0, "url(", 0, 4)) {
            s = s.substring(4);
            if (s.endsWith(")")) {
                s = s.substring(0, s.length() - 1);
            }
            s = s.trim();
        }
        // One leading and one trailing quote are stripped independently, so 'x.css" and "x.css
        // both give x.css.
        if (s.length() > 0 && (s.charAt(0) == '"' || s.charAt(0) == '\'')) {
            s = s.substring(1);
        }
        if (s.length() > 0 && (s.endsWith("\"") || s.endsWith("'"))) {
            s = s.substring(0, s.length() - 1);
        }
        s = s.trim();
        // Empty content, as in url(""), gives null.
        return s.length() == 0 ? null : s;
    }

    /**
     * Draws a horizontal (y1 == y2) or vertical border line width pixels thick, growing down or
     * to the right from the given line, in the current color. Dotted and dashed styles leave
     * gaps; double draws two thin lines; every other style is solid.
     */
    static void drawStyledLine(Graphics g, int x1, int y1, int x2, int y2, int style, int width) {
        // A zero or negative width draws nothing.
        if (width <= 0) {
            return;
        }
        // A vertical line uses only x1 and the y range; x2 is not read.
        boolean horizontal = y1 == y2;
        // Both ends are included: x1 = 10 and x2 = 19 give a length of 10.
        int length = horizontal ? x2 - x1 + 1 : y2 - y1 + 1;
        if (length <= 0) {
            return;
        }
        // A double border thinner than 3 falls through and is drawn solid.
        if (style == CSSLookup.DOUBLE && width >= 3) {
            // Width 3 gives w = 1 and far = 2, two 1-pixel lines with a 1-pixel gap; width 7 gives
            // w = 2 and far = 5, leaving a 3-pixel gap.
            int w = (width + 1) / 3;
            int far = width - w;
            if (horizontal) {
                g.fillRect(x1, y1, length, w);
                g.fillRect(x1, y1 + far, length, w);
            } else {
                g.fillRect(x1, y1, w, length);
                g.fillRect(x1 + far, y1, w, length);
            }
            return;
        }
        int on;
        int off;
        // Dots are squares width pixels long, with gaps of the same size.
        if (style == CSSLookup.DOTTED) {
            on = width;
            off = width;
        } else if (style == CSSLookup.DASHED) {
            // At width 1 a dash is 3 on and 2 off; at width 2 it is 6 on and 4 off.
            on = Math.max(3, 3 * width);
            off = Math.max(2, 2 * width);
        } else {
            // A solid line is a single rectangle, so the loop runs once.
            on = length;
            off = 0;
        }
        for (int p = 0; p < length; p += on + off) {
            // The last segment is cut to the remaining length: dashed width 1 over length 10 draws
            // at 0 and 5, 3 pixels each, and stops at 10.
            int seg = Math.min(on, length - p);
            if (horizontal) {
                g.fillRect(x1 + p, y1, seg, width);
            } else {
                g.fillRect(x1, y1 + p, width, seg);
            }
        }
    }

    /**
     * Only these five ASCII characters count as white space; other Unicode spaces do not.
     */
    static boolean isSpace(char c) {
        return c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f';
    }
}
