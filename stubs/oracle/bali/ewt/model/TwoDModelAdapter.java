// Replaces the outside class oracle.bali.ewt.model.TwoDModelAdapter; only the members the project
// uses are here.
package oracle.bali.ewt.model;

/**
 * A TwoDModelListener that ignores every change; subclasses override the changes they follow.
 */
public class TwoDModelAdapter implements TwoDModelListener {

    /** Ignored here: a hook for subclasses. */
    public void rowsInserted(TwoDModelEvent e) {
    }

    /** Ignored here: a hook for subclasses. */
    public void rowsRemoved(TwoDModelEvent e) {
    }

    /** Ignored here: a hook for subclasses. */
    public void cellsChanged(TwoDModelEvent e) {
    }
}
