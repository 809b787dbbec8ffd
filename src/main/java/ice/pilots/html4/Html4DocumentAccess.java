package ice.pilots.html4;

import ice.storm.DocPane;

/**
 * Access to a shown HTML document from outside the package, for the document panes of the AWT
 * and Swing views.
 */
public class Html4DocumentAccess {

    /** Selects the whole document. */
    public static final int SELECT_ALL = 0;
    /** Selects the word at a point. */
    public static final int SELECT_WORD = 2;

    private final ThePilot pilot;

    public Html4DocumentAccess(ThePilot pilot) {
        this.pilot = pilot;
    }

    /**
     * Selects text around the point (x, y) of the pane, as a double click (SELECT_WORD) or a
     * quadruple click (SELECT_ALL) does, and copies it where the platform has a selection
     * clipboard.
     */
    public void setSelection(int mode, int x, int y) {
        CSSLayout layout = pilot.getCSSLayout();
        DocPane pane = pilot.getDocPane();
        // With no layout or pane there is nothing to select, and nothing is copied.
        if (layout == null || pane == null) {
            return;
        }
        switch (mode) {
        case SELECT_ALL:
            layout.selectAll();
            break;
        case SELECT_WORD:
            // The scroll offsets turn the pane point into a document point.
            layout.selectWord(x, y, pane.getScrollX(), pane.getScrollY());
            break;
        default:
            // Only the two constants are accepted; any other mode throws before the selection or
            // clipboard changes.
            throw new IllegalArgumentException("selection mode " + mode);
        }
        layout.postSelectedToClipboard();
    }
}
