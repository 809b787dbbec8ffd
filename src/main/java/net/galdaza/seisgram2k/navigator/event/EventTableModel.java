package net.galdaza.seisgram2k.navigator.event;

import java.util.Vector;

import net.galdaza.swing.SortableTableModel;

/**
 * One row per event; each data row holds the visible columns followed by the event itself, at
 * eventIndex.
 */
public class EventTableModel extends SortableTableModel {

    public static final String[] COLUMN_NAMES = { "time", "lat", "lon", "depth", "region", "mag", "magType", "id" };

    protected Object[][] data = new Object[0][];

    /** index of the event in each data row, -1 until a row is built */
    protected int eventIndex = -1;

    /**
     * Each element of rows must be an Object[] row, kept as given. A row needs at least as many
     * entries as COLUMN_NAMES for getValueAt.
     */
    public void init(Vector rows) {
        data = new Object[rows.size()][];
        for (int i = 0; i < data.length; i++) {
            data[i] = (Object[]) rows.elementAt(i);
        }
    }

    /**
     * Only the named columns are counted, so the event stored after them is not shown.
     */
    public int getColumnCount() {
        return (COLUMN_NAMES.length);
    }

    public int getRowCount() {
        return (data.length);
    }

    public String getColumnName(int column) {
        return (COLUMN_NAMES[column]);
    }

    public Object getValueAt(int row, int column) {
        return (data[row][column]);
    }

    /**
     * Returns the value of the named column (ignoring case), null for an unknown name.
     */
    public Object getValueAt(int row, String columnName) {
        // Case is ignored: "LAT" finds the "lat" column.
        for (int i = 0; i < COLUMN_NAMES.length; i++) {
            if (COLUMN_NAMES[i].equalsIgnoreCase(columnName)) {
                return (data[row][i]);
            }
        }
        return (null);
    }

    public boolean isColumnSortable(int column) {
        return (true);
    }

}
