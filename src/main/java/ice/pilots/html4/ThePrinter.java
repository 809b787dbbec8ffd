package ice.pilots.html4;

import ice.storm.Viewport;
import ice.storm.print.AbstractStormPrinter;
import ice.storm.print.PageDecoration;
import ice.storm.print.StormPageFormat;
import ice.util.Defs;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * Printer of the HTML pilot. It lays the document out again with a print layout (media "print")
 * as wide as the imageable width of the page, cuts the result into pages and paints one page at a
 * time with the page decorations around it.
 *
 * Layout pixels are printed at pageFormat.getScale() times the property
 * "ice.pilots.html4.printScaleAdjustment" percent (default 75, which prints 96 pixels per inch on
 * a 72 points per inch page). Page breaks are moved up so that they do not cut images, form
 * controls, table rows or text lines that fit on a page, unless that would leave less than half a
 * page. A document wider than the page is printed in columns of pages, row by row.
 */
class ThePrinter extends AbstractStormPrinter {

    /**
     * dispose removes the print layout as a capturing listener for each of these events.
     */
    private static final String[] LAYOUT_EVENTS = {
        "load", "unload", "focus", "blur", "CSSModified", "DOMAttrModified",
        "DOMNodeInserted", "DOMNodeRemoved", "DOMSubtreeModified"
    };

    /**
     * Layout used for printing: boxes do not become the elements' screen boxes, and painters that
     * already serve the screen layout stay bound to their screen boxes.
     */
    private static final class PrintLayout extends CSSLayout {

        PrintLayout(StormData sdata, DDocument doc, CSSMatcher matcher) {
            super(sdata, doc, matcher);
            inPrintMode = true;
        }

        protected void initObjectBox(ObjectBox box, ObjectPainter p) {
            if (p.getBox() == null)
                p.setBox(box);
        }
    }

    private final CSSLayout layout;

    /** Scale from layout pixels to page points. */
    private double scale = 1;
    /** Size of a page in layout pixels. */
    private int pageWidth = 1;
    private int pageHeight = 1;
    /** Pages as {x, top, bottom} in document coordinates, in print order. */
    private Vector pages = new Vector();

    /**
     * Makes the print layout for the document; ThePilot takes it with getCSSLayout.
     */
    ThePrinter(StormData sdata, DDocument doc, CSSMatcher matcher) {
        layout = new PrintLayout(sdata, doc, matcher);
        pageFormat = new StormPageFormat();
    }

    /**
     * A printer of a print layout made by the pilot, shown in the given viewport, whose zoom the
     * print layout takes. The pages are laid out at once for a default page format.
     */
    ThePrinter(CSSLayout layout, Viewport viewport) {
        this.layout = layout;
        if (viewport != null) {
            int z = viewport.getZoom();
            // A zoom outside 1 to 4096 is ignored, and the layout keeps its own.
            if (z >= 1 && z <= 64 * 64)
                layout.zoom = z;
        }
        pageFormat = new StormPageFormat();
        getPageCount();
    }

    CSSLayout getCSSLayout() {
        return layout;
    }

    /** Lays the pages out again when the page format has changed. */
    public int getPageCount() {
        if (pageFormat == null)
            throw new NullPointerException();
        // pages is empty only before the first pagination or after dispose, because paginate
        // always makes at least one page.
        if (pageFormat.hasImageableAreaChanged() || pages.isEmpty()) {
            paginate();
            pageFormat.setImageableAreaChangedFlag(false);
        }
        return numberOfPages;
    }

    private void paginate() {
        int adjustment = Defs.sysPropertyInt("ice.pilots.html4.printScaleAdjustment", 75);
        // A zero or negative adjustment falls back to 100 percent.
        if (adjustment <= 0)
            adjustment = 100;
        // Example: page scale 1 and adjustment 75 give 0.75, so 468 points of imageable width hold
        // 624 layout pixels.
        scale = pageFormat.getScale() * adjustment / 100.0;
        // A page is at least 1 pixel in each direction, so the page loops below always move
        // forward.
        pageWidth = Math.max(1, (int) (pageFormat.getImageableWidth() / scale));
        pageHeight = Math.max(1, (int) (pageFormat.getImageableHeight() / scale));

        boolean back = pageFormat.isBackgroundVisible();
        if (layout.getPrintBack() != back) {
            // background images are loaded, and colors chosen, while boxes are made
            layout.setPrintBack(back);
            // clear drops the boxes, so the next layout makes them again with the new setting.
            layout.clear();
        }
        layout.layout(pageWidth, pageHeight);

        int docWidth = Math.max(1, layout.getWidth());
        int docHeight = Math.max(1, layout.getHeight());
        layout.setImageablePrintArea(new Rectangle(0, 0, Math.max(docWidth, pageWidth), docHeight));

        Vector breaks = new Vector();
        int[][] atoms = collectAtoms();
        int top = 0;
        do {
            // bottom is always greater than top, so every page moves down and the loop ends.
            int bottom = findBreak(top, docHeight, atoms);
            breaks.addElement(new int[] { top, bottom });
            top = bottom;
        } while (top < docHeight);

        Vector v = new Vector();
        for (int i = 0; i < breaks.size(); i++) {
            int[] b = (int[]) breaks.elementAt(i);
            // A document wider than the page gets one page per page width in each band. Example:
            // 1300 pixels on 600-pixel pages gives 3 pages per band.
            for (int x = 0; x < docWidth; x += pageWidth) {
                v.addElement(new int[] { x, b[0], b[1] });
            }
        }
        pages = v;
        numberOfPages = v.size();
        currentPageIndex = -1;
    }

    /**
     * Vertical extents {top, bottom} of the boxes a page break should not cut: objects (images,
     * controls), table rows, text boxes and lines no taller than a page.
     */
    private int[][] collectAtoms() {
        Vector v = new Vector();
        synchronized (layout.getLock()) {
            if (layout.topBox != null)
                collectAtoms(layout.topBox, 0, v);
        }
        int[][] atoms = new int[v.size()][];
        v.copyInto(atoms);
        return atoms;
    }

    private void collectAtoms(CSSBox b, int parentY, Vector v) {
        int y = parentY + b.oy;
        // Boxes taller than a page are left out: they are cut anyway, and keeping them would pull
        // every break above their top.
        if ((b instanceof ObjectBox || b instanceof TableRowBox || b instanceof TextBox)
            && b.height > 0 && b.height <= pageHeight) {
            v.addElement(new int[] { y, y + b.height });
        }
        // text is placed on the lines of its block, not in its own box
        if (b instanceof BlockBox) {
            BlockBox block = (BlockBox) b;
            // Each pixel row of the block is checked, and runs of rows with the same line number
            // become one extent. Rows with a negative number lie between lines.
            for (int ly = 0; ly < b.height; ly++) {
                int n = block.getLineNumber(ly);
                if (n >= 0) {
                    int start = ly;
                    while (ly + 1 < b.height && block.getLineNumber(ly + 1) == n)
                        ly++;
                    v.addElement(new int[] { y + start, y + ly + 1 });
                }
            }
        }
        for (CSSBox c = b.getFirstChild(); c != null; c = c.next) {
            collectAtoms(c, y, v);
        }
    }

    /** End of the page starting at top: a page height further, moved up above cut boxes. */
    private int findBreak(int top, int docHeight, int[][] atoms) {
        int limit = top + pageHeight;
        // The last page ends at the end of the document.
        if (limit >= docHeight)
            return docHeight;
        // A break is never moved to half a page or above it, so every page but the last shows more
        // than half a page.
        int lowest = top + pageHeight / 2;
        int y = limit;
        boolean moved = true;
        // This repeats because moving up can land inside an atom that starts higher. Example:
        // limit 1000 inside a line from 980 to 1010 moves to 980, which may cut a row from 950 to
        // 990 and move again to 950.
        while (moved) {
            moved = false;
            for (int i = 0; i < atoms.length; i++) {
                int[] a = atoms[i];
                // An atom starting at or above the page top cannot be kept whole by moving up, so
                // it is cut.
                if (a[0] < y && y < a[1] && a[0] > top) {
                    y = a[0];
                    moved = true;
                }
            }
        }
        // If the break would move to lowest or higher, the full page height is used instead.
        return y > lowest ? y : limit;
    }

    public void printPage(Graphics g, int pageIndex) {
        getPageCount();
        if (numberOfPages == 0)
            return;
        // An index out of range prints the first or the last page.
        if (pageIndex < 0)
            pageIndex = 0;
        else if (pageIndex > numberOfPages - 1)
            pageIndex = numberOfPages - 1;
        int[] page = (int[]) pages.elementAt(pageIndex);
        int x = page[0];
        int top = page[1];
        int h = page[2] - page[1];

        // The margins are applied in points before scaling, so layout pixels land inside the
        // imageable area.
        Graphics gg = g.create((int) pageFormat.getMargin(StormPageFormat.LEFT),
                (int) pageFormat.getMargin(StormPageFormat.TOP),
                (int) pageFormat.getImageableWidth(),
                (int) pageFormat.getImageableHeight());
        try {
            if (gg instanceof Graphics2D)
                ((Graphics2D) gg).scale(scale, scale);
            // The clip is set before the translate, so it covers this page's band in page
            // coordinates and nothing of the next page shows.
            gg.clipRect(0, 0, pageWidth, h);
            gg.translate(-x, -top);
            layout.setImageablePrintArea(new Rectangle(x, top, pageWidth, h));
            layout.paint(gg);
            // fixed boxes are repeated at the same place on every page
            gg.translate(x, top);
            layout.paintFixed(gg);
        } finally {
            gg.dispose();
        }

        // Decorations draw on the whole page, margins included, without the layout scale.
        Graphics gd = g.create(0, 0, (int) pageFormat.getPageWidth(), (int) pageFormat.getPageHeight());
        try {
            Vector decorations = pageFormat.getDecoration();
            for (int i = decorations.size() - 1; i >= 0; i--) {
                PageDecoration d = (PageDecoration) decorations.elementAt(i);
                d.paint(gd, pageIndex, numberOfPages, pageFormat);
            }
        } finally {
            gd.dispose();
        }
    }

    /** Size of the laid out document on paper, in points. */
    public Dimension getDimension() {
        getPageCount();
        // Rounded up, so the size covers a final partial point.
        return new Dimension((int) Math.ceil(layout.getWidth() * scale),
                (int) Math.ceil(layout.getHeight() * scale));
    }

    /** Drops the print boxes and stops the print layout from following the document. */
    public void dispose() {
        DDocument doc = layout.doc;
        for (int i = 0; i < LAYOUT_EVENTS.length; i++) {
            doc.removeEventListener(LAYOUT_EVENTS[i], layout, true);
        }
        layout.clear();
        // An empty pages list makes the next getPageCount lay the document out again.
        pages = new Vector();
        numberOfPages = 0;
    }
}
