// Replaces the outside class oracle.bali.ewt.selection.TwoDSelection; only the members the project
// and the replaced Grid use are here.
package oracle.bali.ewt.selection;

/**
 * The selection of a grid: one whole row or one whole column. It does not change; a grid hands
 * out a new one when its selection changes.
 */
public class TwoDSelection {

    /**
     * @param index the row or column selected
     * @param row true for a row, false for a column
     */
    public TwoDSelection(int index, boolean row) {
        _index = index;
        _row = row;
    }

    /** Returns the selected row, or -1 if a column is selected. */
    public int getSingleRow() {
        return _row ? _index : -1;
    }

    /** Returns the selected column, or -1 if a row is selected. */
    public int getSingleColumn() {
        return _row ? -1 : _index;
    }

    private final int _index;
    private final boolean _row;
}
