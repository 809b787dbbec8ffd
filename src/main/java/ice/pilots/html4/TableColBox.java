package ice.pilots.html4;

/**
 * Box of a table column (COL) or column group (COLGROUP). It is not painted; TableBox uses it to
 * find the column a cell is in, and the cells read its style (a percentage width).
 * A group holding columns spans the sum of their spans.
 */
class TableColBox extends CSSBox {

    /** Number of columns covered. */
    int span = 1;

    /** Columns of a group. */
    CSSBox firstCol;
    private CSSBox lastCol;

    private final boolean group;

    TableColBox(DElement e, CSSAttribs css, CSSLayout cssLayout, boolean group) {
        super(e, css, cssLayout);
        this.group = group;
        if (e != null) {
            // A missing span, or a span below 1, leaves 1.
            int n = parseSpan(e.getAttribute(101));
            if (n > 0) {
                span = n;
            }
        }
    }

    /**
     * Parses a span attribute (colspan, rowspan, span): leading digits after optional blanks.
     * Returns -1 when there is no number.
     */
    static int parseSpan(String s) {
        if (s == null) {
            return -1;
        }
        s = s.trim();
        int n = 0;
        int i = 0;
        // At most 9 digits are read, so n stays below 10^9 and fits an int. "12abc" gives 12.
        for (; i < s.length() && i < 9; i++) {
            char c = s.charAt(i);
            if (c < '0' || c > '9') {
                break;
            }
            n = n * 10 + (c - '0');
        }
        // i == 0 means no digit came first, as for "" or "-3", which both give -1.
        return i == 0 ? -1 : n;
    }

    CSSBox addChild(CSSBox child) {
        // Only a group holds columns; text between columns is dropped.
        if (group && child instanceof TableColBox) {
            // next is reset because the child is linked into this group's column list.
            child.next = null;
            if (firstCol == null) {
                firstCol = lastCol = child;
                // Columns given inside a group replace the group's own span.
                span = ((TableColBox) child).span;
            } else {
                lastCol.next = child;
                lastCol = child;
                span += ((TableColBox) child).span;
            }
            child.setParentBox(this);
        }
        // Returns this whether the child was kept or dropped.
        return this;
    }

    CSSBox getFirstChild() {
        return firstCol;
    }

    DNode getDomNode() {
        return element;
    }

    void dispose() {
        CSSBox bn;
        // next is read before dispose, since dispose may clear the link.
        for (CSSBox b = firstCol; b != null; b = bn) {
            bn = b.next;
            b.dispose();
        }
        firstCol = lastCol = null;
        super.dispose();
    }

    public String toString() {
        return (group ? "colgroup " : "col ") + super.toString();
    }
}
