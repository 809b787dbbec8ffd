/*
 * Keeps a table's selection tied to model rows rather than view rows. valueChanged records the
 * model row behind each selected view row through sorter.indexes, and tableChanged, run when the
 * sorter reports a change, rebuilds the view selection from that record. The restoring flag stops
 * the rebuild from overwriting the record it is reading.
 */
package net.galdaza.swing;

import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Selection model of a table over a TableSorter: the selection follows the model rows, so the
 * same rows stay selected when the table is sorted again.
 */
public class SortableTableListSelectionModel extends DefaultListSelectionModel
        implements ListSelectionListener, TableModelListener {

    protected TableSorter sorter;

    /** model rows of the current selection */
    protected Vector<Integer> selectedModelRows = new Vector<Integer>();

    protected boolean restoring = false;

    public SortableTableListSelectionModel(TableSorter sorter) {
        this.sorter = sorter;
        addListSelectionListener(this);
        sorter.addTableModelListener(this);
    }

    public void valueChanged(ListSelectionEvent e) {
        if (restoring) {
            return;
        }
        selectedModelRows.clear();
        // With nothing selected, getMinSelectionIndex is -1, so the loop does not run and the
        // record is left empty.
        for (int row = getMinSelectionIndex(); row >= 0 && row <= getMaxSelectionIndex(); row++) {
            if (isSelectedIndex(row) && row < sorter.indexes.length) {
                selectedModelRows.add(sorter.indexes[row]);
            }
        }
    }

    public void tableChanged(TableModelEvent e) {
        sorter.checkModel();
        restoring = true;
        try {
            clearSelection();
            // For example, with indexes {2, 0, 1} and model row 0 recorded, view row 1 is selected
            // again.
            for (int row = 0; row < sorter.indexes.length; row++) {
                if (selectedModelRows.contains(sorter.indexes[row])) {
                    addSelectionInterval(row, row);
                }
            }
        } finally {
            restoring = false;
        }
    }

}
