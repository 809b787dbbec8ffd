// Replaces the outside class oracle.bali.ewt.model.SortableTwoDModel; only the members the project
// calls are here.
package oracle.bali.ewt.model;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import oracle.bali.share.sort.Comparator;

/**
 * A TwoDModel that stores its cells and can sort its rows by the values of one column. The data
 * may be changed from any thread; listeners are told on the thread that made the change.
 */
public class SortableTwoDModel implements TwoDModel {

    /** Makes a model of the given size whose cells are all null. */
    public SortableTwoDModel(int columns, int rows) {
        _columns = columns;
        _comparators = new Comparator[columns];
        for (int i = 0; i < rows; i++) {
            _rows.add(new Object[columns]);
        }
    }

    public int getColumnCount() {
        return _columns;
    }

    public synchronized int getRowCount() {
        return _rows.size();
    }

    public synchronized Object getData(int column, int row) {
        return _rows.get(row)[column];
    }

    public void setData(int column, int row, Object data) {
        synchronized (this) {
            _rows.get(row)[column] = data;
        }
        fireModelEvent(TwoDModelEvent.CELLS_CHANGED, column, column, row, row);
    }

    /** Inserts count rows of null cells before row start (getRowCount() appends them). */
    public void addRows(int start, int count) {
        if (count <= 0) {
            return;
        }
        synchronized (this) {
            if (start < 0 || start > _rows.size()) {
                throw new IndexOutOfBoundsException("row " + start);
            }
            List<Object[]> added = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                added.add(new Object[_columns]);
            }
            _rows.addAll(start, added);
        }
        fireModelEvent(TwoDModelEvent.ROWS_INSERTED, start, start + count - 1);
    }

    /** Removes count rows from row start on. */
    public void removeRows(int start, int count) {
        if (count <= 0) {
            return;
        }
        synchronized (this) {
            if (start < 0 || start + count > _rows.size()) {
                throw new IndexOutOfBoundsException("rows " + start + " to " + (start + count - 1));
            }
            _rows.subList(start, start + count).clear();
        }
        fireModelEvent(TwoDModelEvent.ROWS_REMOVED, start, start + count - 1);
    }

    /**
     * Sets how sort orders the values of a column; null, the default, orders them by their natural
     * order when they are Comparable and by their text otherwise.
     */
    public synchronized void setColumnComparator(int column, Comparator comparator) {
        _comparators[column] = comparator;
    }

    /**
     * Reorders the rows by the stored values of a column, ascending or descending. Rows with equal
     * values keep their order; null values go last.
     */
    public void sort(int column, boolean ascending) {
        int count;
        synchronized (this) {
            Comparator comparator = _comparators[column];
            _rows.sort((r1, r2) -> {
                Object v1 = r1[column];
                Object v2 = r2[column];
                if (v1 == null || v2 == null) {
                    return (v1 == null ? 1 : 0) - (v2 == null ? 1 : 0);
                }
                int result = _compare(comparator, v1, v2);
                return ascending ? result : -result;
            });
            count = _rows.size();
        }
        if (count > 0) {
            fireModelEvent(TwoDModelEvent.CELLS_CHANGED, 0, _columns - 1, 0, count - 1);
        }
    }

    public void addModelListener(TwoDModelListener listener) {
        if (listener != null) {
            _listeners.add(listener);
        }
    }

    /**
     * Tells the listeners that rows start to stop (inclusive) were inserted or removed, or that
     * their cells changed.
     *
     * @param event TwoDModelEvent.ROWS_INSERTED, ROWS_REMOVED or CELLS_CHANGED
     */
    protected void fireModelEvent(int event, int start, int stop) {
        TwoDModelEvent e = new TwoDModelEvent(this, event, start, stop - start + 1);
        for (TwoDModelListener listener : _listeners) {
            switch (event) {
            case TwoDModelEvent.ROWS_INSERTED:
                listener.rowsInserted(e);
                break;
            case TwoDModelEvent.ROWS_REMOVED:
                listener.rowsRemoved(e);
                break;
            default:
                listener.cellsChanged(e);
                break;
            }
        }
    }

    /**
     * Tells the listeners of a change of the cells in columns c1 to c2 and rows r1 to r2
     * (inclusive). Listeners are told of whole rows, so the columns only choose whether there is
     * a change to tell.
     */
    protected void fireModelEvent(int event, int c1, int c2, int r1, int r2) {
        if (c2 >= c1) {
            fireModelEvent(event, r1, r2);
        }
    }

    @SuppressWarnings("unchecked")
    private static int _compare(Comparator comparator, Object v1, Object v2) {
        if (comparator != null) {
            return comparator.compare(v1, v2);
        }
        if (v1 instanceof Comparable && v1.getClass().isInstance(v2)) {
            return ((Comparable<Object>) v1).compareTo(v2);
        }
        return v1.toString().compareTo(v2.toString());
    }

    private final int _columns;
    private final Comparator[] _comparators;
    private final List<Object[]> _rows = new ArrayList<>();
    private final List<TwoDModelListener> _listeners = new CopyOnWriteArrayList<>();
}
