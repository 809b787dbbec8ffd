// Replaces the outside class oracle.bali.ewt.model.TwoDModelEvent; only the members the project
// and the other replaced classes use are here.
package oracle.bali.ewt.model;

import java.util.EventObject;

/**
 * A change of a TwoDModel over a range of rows.
 */
public class TwoDModelEvent extends EventObject {

    /** Rows were added. */
    public static final int ROWS_INSERTED = 1;
    /** Rows were removed. */
    public static final int ROWS_REMOVED = 2;
    /** The data of cells changed. */
    public static final int CELLS_CHANGED = 3;

    /**
     * @param id ROWS_INSERTED, ROWS_REMOVED or CELLS_CHANGED
     * @param rowStart the first row of the change
     * @param rowCount the number of rows from rowStart that changed
     */
    public TwoDModelEvent(TwoDModel source, int id, int rowStart, int rowCount) {
        super(source);
        _id = id;
        _rowStart = rowStart;
        _rowCount = rowCount;
    }

    /** Returns ROWS_INSERTED, ROWS_REMOVED or CELLS_CHANGED. */
    public int getID() {
        return _id;
    }

    public int getRowStartIndex() {
        return _rowStart;
    }

    public int getRowCount() {
        return _rowCount;
    }

    private final int _id;
    private final int _rowStart;
    private final int _rowCount;
}
