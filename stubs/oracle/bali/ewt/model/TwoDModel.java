// Replaces the outside interface oracle.bali.ewt.model.TwoDModel, the data of a SpreadTable; the
// project does not name it, but SpreadTable takes one, so it only has what the table reads.
package oracle.bali.ewt.model;

/**
 * A table of data cells, addressed column first, as a SpreadTable shows it.
 */
public interface TwoDModel {

    int getColumnCount();

    int getRowCount();

    /** Returns the cell at the column and row. */
    Object getData(int column, int row);

    /** Adds a listener told of added, removed and changed rows. */
    void addModelListener(TwoDModelListener listener);
}
