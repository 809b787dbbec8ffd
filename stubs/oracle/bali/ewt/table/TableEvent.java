// Replaces the outside class oracle.bali.ewt.table.TableEvent; it only has what the project and
// SpreadTable use.
package oracle.bali.ewt.table;

import java.util.EventObject;

/**
 * A column of a SpreadTable being resized or resized by the user.
 */
public class TableEvent extends EventObject {

    /** @param column the model index of the column */
    public TableEvent(SpreadTable source, int column) {
        super(source);
        _column = column;
    }

    /** Returns the model index of the column. */
    public int getColumn() {
        return _column;
    }

    private final int _column;
}
