package ice.pilots.html4;

/**
 * Box of a table cell (or caption): a block laid out at the width its columns give it, with
 * its own floats. After the rows are sized, the cell is stretched to the rows it spans and its
 * content moved by its vertical alignment.
 */
class TableCellBox extends BlockBox {

    /** Columns and rows spanned; colspan 0 takes the rest of the row. */
    int colspan = 1;
    int rowspan = 1;

    /** First column of the cell, set by the row. */
    int col;

    /** The column box of the cell's column, or null. */
    TableColBox cellColBox;

    TableCellBox(DElement e, CSSAttribs css, CSSLayout cssLayout) {
        super(e, css, cssLayout, (byte) 0);
        if (e != null) {
            // colspan 0 is kept, because it takes the rest of the row; a missing number leaves 1.
            int n = TableColBox.parseSpan(e.getAttribute(29));
            if (n >= 0) {
                colspan = n;
            }
            n = TableColBox.parseSpan(e.getAttribute(93));
            // rowspan must be at least 1; 0 or a missing number leaves 1.
            if (n > 0) {
                rowspan = n;
            }
        }
    }

    void setCellColBox(TableColBox b) {
        cellColBox = b;
    }

    /**
     * As for a block, but a set width is the least the cell takes, and an empty cell asks for
     * 1 pixel (TableBox reads a column maximum of 1 as an empty column).
     */
    void calcMinMaxWidths() {
        // A positive minWidth means the widths are already known. The 1 of an empty cell counts as
        // known too.
        if (minWidth > 0) {
            return;
        }
        int pb = hEdges(css);
        boolean fixed = css.width != AUTO && (css.percentage_flag & 0x100000) == 0;
        if (isEmptyCell()) {
            if (fixed) {
                setMinMax(css.width + pb, css.width + pb);
            } else {
                // 1 rather than 0, so the check above skips the next call and TableBox sees an
                // empty column.
                minWidth = maxWidth = 1;
            }
            return;
        }
        MinMax mm = contentMinMax();
        int cmin = mm.min;
        int cmax = mm.max;
        if (fixed) {
            // Example: content min 80, width 120 and edges 10 give min and max 130; content min
            // 150 gives 160 for both.
            cmin = Math.max(cmin, css.width);
            cmax = cmin;
        }
        setMinMax(cmin + pb, cmax + pb);
    }

    private boolean isEmptyCell() {
        for (CSSBox c = first; c != null; c = c.next) {
            if (!isBlankText(c)) {
                return false;
            }
        }
        // A cell holding only blank text is still not empty when it has a marker.
        return markerBefore == null;
    }

    /**
     * Lays the cell out at width w; parentHeight is the table's set height or -1. The height
     * is that of the content (or the cell's set height) until the rows are known.
     */
    void layout(int w, int parentHeight) {
        width = w;
        usedMarginLeft = 0;
        layoutOwnFlow(parentHeight);
    }

    /** Makes the rows this cell is in at least as high as the cell. */
    void calcRowHeights(int spacing) {
        CSSBox row = parentBox;
        if (row == null) {
            return;
        }
        // A single-row cell, or a rowspan starting on the last row, only raises its own row.
        if (rowspan <= 1 || row.next == null) {
            if (height > row.height) {
                row.height = height;
            }
            return;
        }
        int n = 0;
        int total = 0;
        CSSBox r = row;
        for (; r != null && n < rowspan; r = r.next) {
            total += r.height;
            n++;
        }
        // The spacing between the spanned rows counts toward the height they offer. A rowspan past
        // the last row counts only the rows that exist.
        total += spacing * (n - 1);
        if (total < height) {
            // The missing height is shared by the spanned rows.
            int extra = height - total;
            int i = 0;
            for (r = row; r != null && i < n; r = r.next, i++) {
                // Example: 10 pixels over 3 rows adds 3, 3 and 4; the last row takes the
                // remainder, so the rows add up to exactly extra.
                int add = extra / n;
                if (i == n - 1) {
                    add = extra - (extra / n) * (n - 1);
                }
                r.height += add;
            }
        }
    }

    /** Stretches the cell over the rows it spans and aligns its content. */
    void calcCellHeight(int spacing) {
        CSSBox row = parentBox;
        if (row == null) {
            return;
        }
        int n = 0;
        int total = 0;
        for (CSSBox r = row; r != null && n < Math.max(1, rowspan); r = r.next) {
            total += r.height;
            n++;
        }
        total += spacing * (n - 1);
        // The cell only grows; the added height dh moves the content by its alignment.
        if (total > height) {
            int dh = total - height;
            height = total;
            alignContent(dh);
        }
    }

    /** Makes the cell dh higher, as its row was. */
    void adjustHeight(int dh) {
        height += dh;
        alignContent(dh);
    }

    /** Moves the content for dh of added height: none at the top, half in the middle. */
    private void alignContent(int dh) {
        int v = css.vertical_align;
        int shift;
        if (v == 16 || v == VALIGN_BASELINE) {
            shift = 0;
        } else if (v == 17) {
            shift = dh;
        } else {
            // Other alignments center the content, rounding down: dh 7 shifts it by 3.
            shift = dh / 2;
        }
        if (shift != 0) {
            shiftContent(shift);
        }
    }

    public String toString() {
        return "cell " + super.toString();
    }
}
