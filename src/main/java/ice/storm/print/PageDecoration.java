package ice.storm.print;

import java.awt.Graphics;

/**
 * Something drawn on every printed page outside the content, such as a header or footer.
 */
public interface PageDecoration {

    /** Draws on the page g, whose origin is the corner of the paper. */
    void paint(Graphics g, int currentPageIndex, int pageCount, StormPageFormat pageFormat);
}
