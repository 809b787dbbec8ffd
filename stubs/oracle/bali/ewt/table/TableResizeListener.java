// Replaces the outside interface oracle.bali.ewt.table.TableResizeListener; only the members
// SpreadTable calls are here (rows of the Swing table cannot be resized by the user).
package oracle.bali.ewt.table;

import java.util.EventListener;

/**
 * Told when the user resizes a column of a SpreadTable by dragging its header edge.
 */
public interface TableResizeListener extends EventListener {

    /** The column is being dragged to a new width. */
    void columnResizing(TableEvent e);

    /** The drag ended; the column has its new width. */
    void columnResized(TableEvent e);
}
