// Replaces the outside class oracle.bali.ewt.grid.GeneralGridSelectionManager; only the members
// the project calls are here.
package oracle.bali.ewt.grid;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * Decides what the user can select in a Grid (Grid.setGridSelectionManager).
 */
public class GeneralGridSelectionManager {

    private GeneralGridSelectionManager(int mode, boolean rows, boolean columns) {
        _mode = mode;
        _rows = rows;
        _columns = columns;
    }

    /** Returns a manager that lets one whole row at a time be selected. */
    public static GeneralGridSelectionManager createSingleRowSelectionManager() {
        return new GeneralGridSelectionManager(ListSelectionModel.SINGLE_SELECTION, true, false);
    }

    /** Sets up the grid's table for this manager. */
    void install(JTable table) {
        table.setSelectionMode(_mode);
        table.setRowSelectionAllowed(_rows);
        table.setColumnSelectionAllowed(_columns);
    }

    private final int _mode;
    private final boolean _rows;
    private final boolean _columns;
}
