// Replaces the outside interface oracle.bali.ewt.model.TwoDModelListener; the project uses it
// through TwoDModelAdapter, and it only has the changes the replaced models report.
package oracle.bali.ewt.model;

import java.util.EventListener;

/**
 * Told of the changes of a TwoDModel.
 */
public interface TwoDModelListener extends EventListener {

    /** Rows were added; the event gives the first new row and their number. */
    void rowsInserted(TwoDModelEvent e);

    /** Rows were removed; the event gives the first removed row and their number. */
    void rowsRemoved(TwoDModelEvent e);

    /** The data of the rows the event gives changed. */
    void cellsChanged(TwoDModelEvent e);
}
