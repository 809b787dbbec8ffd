package ice.storm;

import ice.storm.print.StormPageFormat;

import java.awt.Dimension;
import java.awt.Graphics;

/**
 * Lays out what a pilot shows on pages of a StormPageFormat and prints them. Page indexes start
 * at 0.
 */
public interface StormPrinter {

    StormPageFormat getStormPageFormat();

    /** Sets the format; the pages are laid out again. */
    void setStormPageFormat(StormPageFormat format);

    /**
     * Can change after setStormPageFormat, which lays the pages out again.
     */
    int getPageCount();

    int getPageIndex();

    void setPageIndex(int pageIndex);

    /** Moves to the next page; false when there is none. */
    boolean layoutNextPage();

    /** Prints the current page. */
    void printPage(Graphics g);

    /**
     * Prints the page at pageIndex, counted from 0.
     */
    void printPage(Graphics g, int pageIndex);

    /** Size of the laid out content. */
    Dimension getDimension();

    void dispose();
}
