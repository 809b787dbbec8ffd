package ice.pilots.html4;

/**
 * A component that drags can start from; the drag agent asks it whether a gesture started on
 * something to drag and what text to carry.
 */
public interface ICEDragClient {

    /** True when the last mouse press was on a link or on the selection. */
    boolean isGestureListeningEnabled();

    /** The text to drag: a link's url or the selected text. */
    String getDragPayload();
}
