package ice.pilots.html4;

import java.awt.Polygon;
import java.awt.Rectangle;

/**
 * A parsed list of lengths, as in the "cols" and "rows" of a frameset ("100,50%,*,2*") or the
 * "coords" of an area ("10,20,30"). Each entry has a value and a type: PIXELS, PERCENT or
 * RELATIVE ("*" is 1 relative). The list also answers whether a point lies in an area shape made
 * from these coordinates.
 */
class CoordsList {

    /**
     * One type per entry. The types array always has the same length as values.
     */
    static final int PIXELS = 0;
    static final int PERCENT = 1;
    static final int RELATIVE = 2;

    private final int[] values;
    private final int[] types;

    /** Entries are separated by commas or white space; empty entries are skipped. */
    CoordsList(String list) {
        int len = list.length();
        // The work arrays start at 8 entries and double when full. The final arrays are cut to the
        // entry count, so an empty list or one of only separators gives length 0.
        int[] v = new int[8];
        int[] t = new int[8];
        int n = 0;
        int i = 0;
        while (i < len) {
            while (i < len && isSeparator(list.charAt(i))) {
                i++;
            }
            int start = i;
            while (i < len && !isSeparator(list.charAt(i))) {
                i++;
            }
            // Reached only when trailing separators run to the end of the text, so no empty entry
            // is recorded.
            if (start == i) {
                break;
            }
            if (n == v.length) {
                v = grow(v);
                t = grow(t);
            }
            parseEntry(list, start, i, v, t, n);
            n++;
        }
        values = new int[n];
        types = new int[n];
        System.arraycopy(v, 0, values, 0, n);
        System.arraycopy(t, 0, types, 0, n);
    }

    /**
     * This is the list's own array, not a copy, so a caller's change alters this list.
     */
    int[] getListOfValues() {
        return values;
    }

    int[] getListOfTypes() {
        return types;
    }

    /**
     * Whether the point lies in the area of the given shape ("rect", "circle", "poly",
     * "default"; HTML's short forms "circ" and "polygon" too) with these coordinates. A missing
     * shape is a rect; a shape with too few coordinates contains no point.
     */
    boolean contains(String shape, int x, int y) {
        int kind = shapeKind(shape);
        int[] c = values;
        switch (kind) {
        case 'd':
            return true;
        case 'r': {
            Rectangle r = getBounds(shape);
            // A rect with fewer than four coordinates has no bounds and so contains no point.
            return r != null && r.contains(x, y);
        }
        case 'c': {
            if (c.length < 3) {
                return false;
            }
            // Distances are squared as long so large coordinates cannot overflow int: dx = dy =
            // 50000 gives 5,000,000,000. A point exactly on the circle counts as inside.
            long dx = x - c[0];
            long dy = y - c[1];
            long r = c[2];
            return dx * dx + dy * dy <= r * r;
        }
        case 'p':
            // Six values give at least three vertices. An odd trailing value is dropped by
            // toPolygon.
            return c.length >= 6 && toPolygon().contains(x, y);
        default:
            return false;
        }
    }

    /** The smallest rectangle around the area of the given shape, or null when it has none. */
    Rectangle getBounds(String shape) {
        int[] c = values;
        switch (shapeKind(shape)) {
        case 'r':
            if (c.length < 4) {
                return null;
            }
            // Corners may come in either order: "30,40,10,20" gives x 10, y 20, width 20, height
            // 20.
            int left = Math.min(c[0], c[2]);
            int top = Math.min(c[1], c[3]);
            return new Rectangle(left, top, Math.abs(c[2] - c[0]), Math.abs(c[3] - c[1]));
        case 'c':
            if (c.length < 3) {
                return null;
            }
            return new Rectangle(c[0] - c[2], c[1] - c[2], 2 * c[2], 2 * c[2]);
        case 'p':
            return (c.length < 6) ? null : toPolygon().getBounds();
        default:
            return null;
        }
    }

    private Polygon toPolygon() {
        // Values pair up as (x, y). With 7 values n is 3 and the last value is ignored.
        int n = values.length / 2;
        int[] xs = new int[n];
        int[] ys = new int[n];
        for (int i = 0; i < n; i++) {
            xs[i] = values[2 * i];
            ys[i] = values[2 * i + 1];
        }
        return new Polygon(xs, ys, n);
    }

    /** 'r', 'c', 'p', 'd' or 0 for an unknown shape. */
    private static int shapeKind(String shape) {
        if (shape == null) {
            return 'r';
        }
        shape = shape.trim().toLowerCase();
        // An empty shape is a rect, like a missing one.
        if (shape.length() == 0 || shape.equals("rect") || shape.equals("rectangle")) {
            return 'r';
        } else if (shape.equals("circle") || shape.equals("circ")) {
            return 'c';
        } else if (shape.equals("poly") || shape.equals("polygon")) {
            return 'p';
        } else if (shape.equals("default")) {
            return 'd';
        }
        // Unknown shapes make contains false and getBounds null.
        return 0;
    }

    /**
     * One entry: its leading number (a fraction is cut off) and a type from what follows it,
     * '%' for PERCENT and '*' for RELATIVE. A lone "*" is 1 RELATIVE.
     */
    private static void parseEntry(String s, int start, int end, int[] v, int[] t, int n) {
        int i = start;
        boolean negative = false;
        if (i < end && (s.charAt(i) == '-' || s.charAt(i) == '+')) {
            negative = s.charAt(i) == '-';
            i++;
        }
        int value = 0;
        boolean digits = false;
        // Only the leading digits count. An entry without digits, such as "abc", gives 0 PIXELS.
        while (i < end && Character.isDigit(s.charAt(i))) {
            value = value * 10 + (s.charAt(i) - '0');
            digits = true;
            i++;
        }
        int type = PIXELS;
        // The rest is scanned for the first '%' or '*', and anything else is skipped, so "12.5%"
        // is 12 PERCENT and "20px" is 20 PIXELS.
        for (int j = i; j < end; j++) {
            char c = s.charAt(j);
            if (c == '%') {
                type = PERCENT;
                break;
            } else if (c == '*') {
                type = RELATIVE;
                break;
            }
        }
        // A lone "*" gives 1 and "-*" gives -1. "0*" stays 0 because a digit was read.
        if (type == RELATIVE && !digits) {
            value = 1;
        }
        v[n] = negative ? -value : value;
        t[n] = type;
    }

    private static boolean isSeparator(char c) {
        return c == ',' || c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f';
    }

    private static int[] grow(int[] a) {
        int[] b = new int[a.length * 2];
        System.arraycopy(a, 0, b, 0, a.length);
        return b;
    }
}
