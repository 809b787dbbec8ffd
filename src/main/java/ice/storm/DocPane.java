package ice.storm;

/**
 * The scrolling pane a document pilot draws its document in. Positions are in document pixels.
 */
public abstract class DocPane {

    /** Width of the visible part of the document. */
    public abstract int getPaneWidth();

    public abstract int getPaneHeight();

    /** Document position shown at the left edge. */
    public abstract int getScrollX();

    public abstract int getScrollY();

    public abstract void setScrollPosition(int x, int y);

    public abstract boolean isVisibleOnScreen(int x, int y);

    /** Asks for a repaint of the whole pane. */
    public abstract void reqRepaint();

    /** Sets a java.awt.Cursor type. */
    public abstract void setCursor(int cursorType);
}
