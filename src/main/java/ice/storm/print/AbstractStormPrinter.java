package ice.storm.print;

import ice.storm.StormPrinter;

import java.awt.Graphics;

/**
 * Page bookkeeping for printers: subclasses lay out pages in getPageCount, which sets
 * numberOfPages, and print one page in printPage.
 */
public abstract class AbstractStormPrinter implements StormPrinter {

    protected StormPageFormat pageFormat;
    protected int numberOfPages;
    /**
     * -1 so that the first layoutNextPage moves to page 0.
     */
    protected int currentPageIndex = -1;

    public StormPageFormat getStormPageFormat() {
        return pageFormat;
    }

    /** The pages are laid out again for the new format. */
    public void setStormPageFormat(StormPageFormat format) {
        pageFormat = format;
        // Set before getPageCount, so the count is taken for the new imageable area.
        format.setImageableAreaChangedFlag(true);
        getPageCount();
    }

    /** The current page; the first one before layoutNextPage has moved to a page. */
    public int getPageIndex() {
        return Math.max(currentPageIndex, 0);
    }

    /** An index outside the pages is moved to the nearest page. */
    public void setPageIndex(int pageIndex) {
        // With 5 pages, 7 gives 4 and -2 gives 0; with no pages it is 0.
        currentPageIndex = Math.max(0, Math.min(pageIndex, getPageCount() - 1));
    }

    public boolean layoutNextPage() {
        currentPageIndex++;
        // Once past the last page this stays false and the index stays past it.
        return currentPageIndex < getPageCount();
    }

    public void printPage(Graphics g) {
        printPage(g, currentPageIndex);
    }
}
