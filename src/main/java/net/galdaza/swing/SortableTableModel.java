package net.galdaza.swing;

import javax.swing.table.AbstractTableModel;

/**
 * Table model whose columns a TableSorter may sort; a column is sorted only if the model says it
 * is sortable.
 */
public abstract class SortableTableModel extends AbstractTableModel {

    /**
     * Checked on each header click; false leaves the column unsorted by clicks.
     */
    public abstract boolean isColumnSortable(int column);

}
