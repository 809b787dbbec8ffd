package ice.storm;

import java.awt.Image;

/**
 * The scrolling pane a document pilot draws its document in. Positions are in document pixels.
 * The document can be scrolled from 0 to its size less the size of the pane.
 */
public abstract class DocPane {

    /** Width of the visible part of the document. */
    public abstract int getPaneWidth();

    public abstract int getPaneHeight();

    /** Width of the laid out document. */
    public abstract int getDocWidth();

    public abstract int getDocHeight();

    /** Document position shown at the left edge. */
    public abstract int getScrollX();

    public abstract int getScrollY();

    public abstract void setScrollPosition(int x, int y);

    /** Places the pane in its container and lays the document out again. */
    public abstract void revalidate(int x, int y, int w, int h);

    /** Asks for a repaint of the whole pane. */
    public abstract void reqRepaint();

    /** Empties the pane for a new document: no child components, scrolled to the top. */
    public abstract void reqClear();

    /** Puts the vertical scrollbar on the left for right-to-left documents, else on the right. */
    public abstract void updateScrollbars(boolean isRTL);

    /** An off-screen image of that size compatible with the pane. */
    public abstract Image createImage(int w, int h);

    /** Sets a java.awt.Cursor type. */
    public abstract void setCursor(int cursorType);

    /** The largest horizontal scroll position: the document width less the pane width, or 0. */
    private int getMaxScrollX() {
        // The difference is negative when the document is smaller than the pane, hence the floor
        // of 0: an 800 wide document in a 500 pane gives 300, a 300 wide one gives 0.
        return Math.max(0, getDocWidth() - getPaneWidth());
    }

    private int getMaxScrollY() {
        return Math.max(0, getDocHeight() - getPaneHeight());
    }

    /** The horizontal scroll position nearest to x that the document allows. */
    public int getScrollX(int x) {
        return clamp(x, getMaxScrollX());
    }

    /** The vertical scroll position nearest to y that the document allows. */
    public int getScrollY(int y) {
        return clamp(y, getMaxScrollY());
    }

    /** True when the document can be scrolled to (x, y): both lie in its scroll range. */
    public boolean canScroll(int x, int y) {
        // A position outside the range is moved by clamping and so differs: x -1 becomes 0, and
        // canScroll is false.
        return x == getScrollX(x) && y == getScrollY(y);
    }

    /** True when the document point (x, y) is in the visible part of the pane. */
    public boolean isVisibleOnScreen(int x, int y) {
        int sx = getScrollX();
        int sy = getScrollY();
        // Right and bottom edges are outside: with scroll 100 and pane width 400, x 499 is visible
        // and x 500 is not.
        return x >= sx && x < sx + getPaneWidth() && y >= sy && y < sy + getPaneHeight();
    }

    /**
     * The upper bound is applied first, so with max 0 every v ends at 0; v 450 with max 300 gives
     * 300, and v -5 gives 0.
     */
    private static int clamp(int v, int max) {
        if (v > max) {
            v = max;
        }
        return (v < 0) ? 0 : v;
    }
}
