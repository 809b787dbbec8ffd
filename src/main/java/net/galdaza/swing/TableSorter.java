package net.galdaza.swing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Sorted view of a table model: row i of the view is row indexes[i] of the model. A click on a
 * column header sorts on that column, a second click on the same column reverses the order;
 * columns the model does not call sortable are left alone.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {

    protected TableModel model;

    protected int[] indexes = new int[0];

    protected int sortColumn = -1;

    protected boolean ascending = true;

    public TableSorter(TableModel model) {
        this.model = model;
        model.addTableModelListener(this);
        reallocateIndexes();
    }

    public TableModel getModel() {
        return model;
    }

    /**
     * Makes the view unsorted again when the model's row count no longer matches the indexes.
     */
    protected void checkModel() {
        if (indexes.length != model.getRowCount()) {
            reallocateIndexes();
        }
    }

    protected void reallocateIndexes() {
        indexes = new int[model.getRowCount()];
        for (int i = 0; i < indexes.length; i++) {
            indexes[i] = i;
        }
    }

    public void tableChanged(TableModelEvent e) {
        reallocateIndexes();
        if (sortColumn >= 0) {
            sort();
        }
        // Sorted, the model's row numbers are not the view's, so every row is reported changed.
        if (sortColumn >= 0 && e.getFirstRow() != TableModelEvent.HEADER_ROW) {
            fireTableDataChanged();
        } else {
            fireTableChanged(new TableModelEvent(this, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType()));
        }
    }

    /**
     * Compares two model rows on a column: numbers, and texts that are numbers, by value, other
     * values by their text; an empty cell comes first.
     */
    protected int compare(int row1, int row2, int column) {
        Object o1 = model.getValueAt(row1, column);
        Object o2 = model.getValueAt(row2, column);
        if (o1 == null || o2 == null) {
            return o1 == null ? (o2 == null ? 0 : -1) : 1;
        }
        if (o1 instanceof Number && o2 instanceof Number) {
            return Double.compare(((Number) o1).doubleValue(), ((Number) o2).doubleValue());
        }
        try {
            return Double.compare(Double.parseDouble(o1.toString()), Double.parseDouble(o2.toString()));
        } catch (NumberFormatException e) {
            return o1.toString().compareTo(o2.toString());
        }
    }

    /**
     * Stable insertion sort of the indexes on the sort column.
     */
    protected void sort() {
        checkModel();
        for (int i = 1; i < indexes.length; i++) {
            int index = indexes[i];
            int j = i - 1;
            while (j >= 0 && (ascending ? 1 : -1) * compare(indexes[j], index, sortColumn) > 0) {
                indexes[j + 1] = indexes[j];
                j--;
            }
            indexes[j + 1] = index;
        }
    }

    public void sortByColumn(int column, boolean ascending) {
        this.sortColumn = column;
        this.ascending = ascending;
        sort();
        // rows updated, not the whole table, so a table keeps its selection (see
        // SortableTableListSelectionModel)
        if (indexes.length > 0) {
            fireTableRowsUpdated(0, indexes.length - 1);
        }
    }

    public void addMouseListenerToHeaderInTable(final JTable table) {
        table.setColumnSelectionAllowed(false);
        table.getTableHeader().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                int viewColumn = table.getColumnModel().getColumnIndexAtX(e.getX());
                if (viewColumn < 0) {
                    return;
                }
                int column = table.convertColumnIndexToModel(viewColumn);
                if (model instanceof SortableTableModel && !((SortableTableModel) model).isColumnSortable(column)) {
                    return;
                }
                sortByColumn(column, column == sortColumn ? !ascending : true);
                table.getTableHeader().repaint();
            }
        });
    }

    public int getRowCount() {
        return model.getRowCount();
    }

    public int getColumnCount() {
        return model.getColumnCount();
    }

    public String getColumnName(int column) {
        return model.getColumnName(column);
    }

    public Class getColumnClass(int column) {
        return model.getColumnClass(column);
    }

    public Object getValueAt(int row, int column) {
        checkModel();
        return model.getValueAt(indexes[row], column);
    }

    public boolean isCellEditable(int row, int column) {
        checkModel();
        return model.isCellEditable(indexes[row], column);
    }

    public void setValueAt(Object value, int row, int column) {
        checkModel();
        model.setValueAt(value, indexes[row], column);
    }

}
