// Replaces the outside class oracle.bali.ewt.header.GeneralHeaderSelectionManager; only the
// members the project calls are here.
package oracle.bali.ewt.header;

/**
 * Decides whether a click on a Header item selects the column of cells below it. The project only
 * uses the null manager, under which header items are never selected.
 */
public class GeneralHeaderSelectionManager {

    private GeneralHeaderSelectionManager(boolean selectsItems) {
        _selectsItems = selectsItems;
    }

    /** Returns the manager that never selects header items. */
    public static GeneralHeaderSelectionManager getNullHeaderSelectionManager() {
        return NULL_MANAGER;
    }

    /** Tells whether a click on the item selects its column. */
    boolean canSelectItem(int item) {
        return _selectsItems && item >= 0;
    }

    private static final GeneralHeaderSelectionManager NULL_MANAGER =
        new GeneralHeaderSelectionManager(false);

    private final boolean _selectsItems;
}
