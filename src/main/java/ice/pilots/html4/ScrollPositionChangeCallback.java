package ice.pilots.html4;

/**
 * Told when the scroll position of a document pane changes.
 */
public interface ScrollPositionChangeCallback {

    /**
     * Gets the new and the previous position for each axis, new value first.
     */
    void setScrollPositionChanged(int x, int oldX, int y, int oldY);
}
