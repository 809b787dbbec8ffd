package ice.pilots.html4;

import ice.storm.DocPane;
import ice.storm.Pilot;
import ice.storm.StormBase;
import ice.storm.Viewport;

import java.awt.Component;
import java.awt.Container;

/**
 * The layout of one frameset: a grid of rows by columns whose cells, filled row by row, hold
 * frame viewports or nested framesets. Each cell has the divider bar that follows it along the
 * orientation, 1 for rows (a bar below the cell) or 2 for columns (a bar on its right); the
 * bar of the last row or column is not shown. Dragging a bar moves the space between the two
 * cells it separates.
 */
class FramesetInfo {

    /** The frameset element. */
    final DElement framesetElem;

    private final int orientation;
    private int[] colValues, colTypes, rowValues, rowTypes;

    private FramesetInfo parent;
    /** Viewport or FramesetInfo of each cell. */
    private Object[] children;
    private FramesDivider[] dividers;
    private int numChildren;
    private String parentViewportName;

    /** The last bounds given to layout; width -1 before the first layout. */
    private int lastX, lastY, lastW = -1, lastH;
    /** The cell sizes of the last layout. */
    private int[] colSizes, rowSizes;

    FramesetInfo(DElement framesetElem, int[] colValues, int[] colTypes,
                 int[] rowValues, int[] rowTypes, int orientation) {
        this.framesetElem = framesetElem;
        this.orientation = orientation;
        setSizes(colValues, colTypes, rowValues, rowTypes);
        // The arrays are sized once, which is why upDateSizes refuses a different number of cells.
        children = new Object[this.rowValues.length * this.colValues.length];
        dividers = new FramesDivider[children.length];
    }

    /** 1 when the frameset divides rows, 2 when it divides columns. */
    int getOrientation() {
        return orientation;
    }

    FramesetInfo getParent() {
        return parent;
    }

    /** The name of the viewport the frameset is shown in. */
    void setParentViewportName(String name) {
        parentViewportName = name;
    }

    boolean canAddChild() {
        return numChildren < children.length;
    }

    void addChild(FramesetInfo child, FramesDivider divider) {
        child.parent = this;
        add(child, divider);
    }

    void addChild(Viewport child, FramesDivider divider) {
        add(child, divider);
    }

    private void add(Object child, FramesDivider divider) {
        if (!canAddChild()) {
            return;
        }
        children[numChildren] = child;
        dividers[numChildren] = divider;
        numChildren++;
    }

    /** New cols and rows from the frameset element; the grid keeps its number of cells. */
    void upDateSizes(int[] colValues, int[] colTypes, int[] rowValues, int[] rowTypes) {
        // Empty lists count as one cell, as setSizes makes them. Cols "" and three rows give 3
        // cells.
        int cells = Math.max(colValues.length, 1) * Math.max(rowValues.length, 1);
        if (cells != children.length) {
            return;
        }
        setSizes(colValues, colTypes, rowValues, rowTypes);
        relayout();
    }

    /**
     * The bar of the given divider was dragged by delta pixels. The two cells beside it change
     * size, and the sizes of that direction become relative to each other, so they keep their
     * proportions when the frameset is resized.
     */
    void dividerMoved(int delta, FramesDivider divider) {
        int index = -1;
        for (int i = 0; i < numChildren; i++) {
            if (dividers[i] == divider) {
                index = i;
                break;
            }
        }
        // Before the first layout, rowSizes and colSizes are still null.
        if (index < 0 || lastW < 0) {
            return;
        }
        int nCols = colValues.length;
        int[] sizes;
        int cell;
        if (orientation == 1) {
            sizes = rowSizes;
            // Cells are filled row by row. With 3 columns, index 4 is row 1, column 1.
            cell = index / nCols;
        } else {
            sizes = colSizes;
            cell = index % nCols;
        }
        // The bar after the last row or column separates nothing.
        if (cell + 1 >= sizes.length) {
            return;
        }
        // neither cell goes below zero
        delta = Math.max(-sizes[cell], Math.min(delta, sizes[cell + 1]));
        // The pixel sizes become weights. Sizes 300 and 100 become weights 3 and 1, so the pair
        // keeps a 3:1 split after a resize.
        int[] values = sizes.clone();
        values[cell] += delta;
        values[cell + 1] -= delta;
        int[] types = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            types[i] = CoordsList.RELATIVE;
        }
        if (orientation == 1) {
            rowValues = values;
            rowTypes = types;
        } else {
            colValues = values;
            colTypes = types;
        }
        relayout();
    }

    /** Places the cells, their bars and nested framesets in the given bounds. */
    void layout(int x, int y, int w, int h) {
        lastX = x;
        lastY = y;
        lastW = w;
        lastH = h;
        int nCols = colValues.length;
        int nRows = rowValues.length;
        int barW = 0, barH = 0;
        // the bars take their space out of the divided direction
        for (int i = 0; i < numChildren; i++) {
            FramesDivider d = dividers[i];
            if (d != null) {
                barW = Math.max(barW, d.x_width);
                barH = Math.max(barH, d.y_width);
            }
        }
        // Bars lie across only the divided direction; the other direction loses no space to them.
        if (orientation == 1) {
            barW = 0;
        } else {
            barH = 0;
        }
        // One bar fewer than cells. For w 500, 3 columns and barW 5, the cells share 490.
        colSizes = distribute(w - barW * (nCols - 1), colValues, colTypes);
        rowSizes = distribute(h - barH * (nRows - 1), rowValues, rowTypes);

        Container container = getContainer();
        int cy = y;
        for (int r = 0; r < nRows; r++) {
            int cx = x;
            for (int c = 0; c < nCols; c++) {
                int i = r * nCols + c;
                int cw = colSizes[c];
                int ch = rowSizes[r];
                // Cells past numChildren keep their space but nothing is placed in them.
                if (i < numChildren) {
                    layoutChild(children[i], cx, cy, cw, ch);
                    FramesDivider d = dividers[i];
                    if (d != null) {
                        if (orientation == 1) {
                            placeBar(d, container, r < nRows - 1, cx, cy + ch, cw, barH);
                        } else {
                            placeBar(d, container, c < nCols - 1, cx + cw, cy, barW, ch);
                        }
                    }
                }
                cx += cw + barW;
            }
            cy += rowSizes[r] + barH;
        }
    }

    /** Lets go of the bars and of the nested framesets; the frame viewports stay. */
    void dispose() {
        for (int i = 0; i < numChildren; i++) {
            if (children[i] instanceof FramesetInfo) {
                ((FramesetInfo) children[i]).dispose();
            }
            if (dividers[i] != null) {
                dividers[i].dispose();
            }
            children[i] = null;
            dividers[i] = null;
        }
        numChildren = 0;
        parent = null;
    }

    private void relayout() {
        if (lastW >= 0) {
            layout(lastX, lastY, lastW, lastH);
        }
    }

    /** An empty list of cols or rows counts as one cell of 100%. */
    private void setSizes(int[] colValues, int[] colTypes, int[] rowValues, int[] rowTypes) {
        boolean noCols = colValues.length == 0;
        boolean noRows = rowValues.length == 0;
        this.colValues = noCols ? new int[] { 100 } : colValues;
        this.colTypes = noCols ? new int[] { CoordsList.PERCENT } : colTypes;
        this.rowValues = noRows ? new int[] { 100 } : rowValues;
        this.rowTypes = noRows ? new int[] { CoordsList.PERCENT } : rowTypes;
    }

    private static void layoutChild(Object child, int x, int y, int w, int h) {
        if (child instanceof FramesetInfo) {
            ((FramesetInfo) child).layout(x, y, w, h);
            return;
        }
        Viewport v = (Viewport) child;
        Pilot p = v.getPilot();
        DocPane pane = (p == null) ? null : p.getDocPane();
        if (pane != null) {
            // a frame showing a frameset lays it out in these bounds
            pane.revalidate(x, y, w, h);
        } else {
            Component c = v.getPilotComponent();
            if (c != null) {
                c.setBounds(x, y, w, h);
                c.validate();
            }
        }
    }

    private static void placeBar(FramesDivider d, Container container, boolean shown,
                                 int x, int y, int w, int h) {
        Component bar = d.getComponent();
        if (bar == null) {
            return;
        }
        if (container != null && bar.getParent() != container) {
            // Index 0 puts the bar above the frames in AWT z-order.
            container.add(bar, 0);
        }
        // The last row or column, or an empty area, hides its bar.
        if (shown && w > 0 && h > 0) {
            bar.setBounds(x, y, w, h);
            bar.setVisible(true);
        } else {
            bar.setVisible(false);
        }
    }

    /** The container of the viewport the frameset is shown in. */
    private Container getContainer() {
        ThePilot pilot = framesetElem.doc.getPilot();
        if (pilot == null) {
            return null;
        }
        Viewport v = null;
        StormBase storm = pilot.getStorm();
        if (parentViewportName != null && storm != null) {
            v = storm.findViewportByName(parentViewportName);
        }
        if (v == null) {
            v = pilot.getPilotViewport();
        }
        return (v == null) ? null : v.getContainer();
    }

    /**
     * Sizes of cells that share total pixels: pixel sizes first, then percentages of total, then
     * relative cells share what is left by their weights. Without relative cells, or when the
     * fixed ones do not fit, all sizes are scaled to fill total exactly.
     */
    static int[] distribute(int total, int[] values, int[] types) {
        int n = values.length;
        int[] sizes = new int[n];
        // A negative total, from bars wider than the space, is treated as 0.
        if (total < 0) {
            total = 0;
        }
        long fixed = 0;
        long weights = 0;
        for (int i = 0; i < n; i++) {
            int v = Math.max(values[i], 0);
            // A value with no type counts as pixels.
            int t = (types != null && i < types.length) ? types[i] : CoordsList.PIXELS;
            if (t == CoordsList.PERCENT) {
                // Computed in long so large totals do not overflow. 25% of 600 gives 150.
                sizes[i] = (int) ((long) total * v / 100);
                fixed += sizes[i];
            } else if (t == CoordsList.RELATIVE) {
                // -1 marks a relative cell for the next pass; other sizes are never negative
                // because values are clamped at 0.
                sizes[i] = -1;
                weights += v;
            } else {
                sizes[i] = v;
                fixed += v;
            }
        }
        int relatives = 0;
        for (int i = 0; i < n; i++) {
            if (sizes[i] < 0) {
                relatives++;
            }
        }
        if (relatives > 0 && fixed <= total) {
            long rest = total - fixed;
            long given = 0;
            int last = -1;
            for (int i = 0; i < n; i++) {
                if (sizes[i] < 0) {
                    // all weights 0 ("0*"): the rest is shared evenly
                    long share = (weights == 0) ? rest / relatives
                        : rest * Math.max(values[i], 0) / weights;
                    sizes[i] = (int) share;
                    given += share;
                    last = i;
                }
            }
            // The rounding loss goes to the last relative cell so the sizes add up to total. A
            // rest of 100 over three equal weights gives 33, 33, 34.
            sizes[last] += (int) (rest - given);
            return sizes;
        }
        // scale the fixed sizes to total; relative ones get nothing
        long sum = 0;
        for (int i = 0; i < n; i++) {
            if (sizes[i] < 0) {
                sizes[i] = 0;
            }
            sum += sizes[i];
        }
        // With no cells there is nothing to scale; this also guards total / n and sizes[n - 1].
        if (n == 0) {
            return sizes;
        }
        long given = 0;
        for (int i = 0; i < n; i++) {
            // Pixels 200 and 200 in a total of 300 give 150 and 150; sizes that add up to 0 share
            // total evenly.
            sizes[i] = (sum == 0) ? total / n : (int) ((long) total * sizes[i] / sum);
            given += sizes[i];
        }
        // The rounding loss goes to the last cell, so the sizes always add up to total.
        sizes[n - 1] += (int) (total - given);
        return sizes;
    }
}
