// Replaces the outside class oracle.bali.ewt.grid.Grid with a Swing JTable; only the members the
// project calls are here (plus the constructor SpreadTable builds it with).
package oracle.bali.ewt.grid;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import oracle.bali.ewt.model.OneDModel;
import oracle.bali.ewt.model.TwoDModel;
import oracle.bali.ewt.model.TwoDModelEvent;
import oracle.bali.ewt.model.TwoDModelListener;
import oracle.bali.ewt.painter.Painter;
import oracle.bali.ewt.selection.TwoDSelection;

/**
 * The cells of a table: a JTable showing a TwoDModel, with painters for columns, an input handler
 * for cells, and the selection as a TwoDSelection. Each change of the selection is reported as a
 * change of the bound property "selection".
 * <p>
 * The model may be changed on any thread. Its changes reach the table on the Swing event thread:
 * at once when made there, otherwise, and while repaints are frozen, as one refresh of the whole
 * table (which clears the selection) afterwards.
 */
public class Grid extends JTable {

    /**
     * @param data the cells
     * @param columnHeader the column names, or null
     */
    public Grid(TwoDModel data, OneDModel columnHeader) {
        super(new ModelAdapter(data, columnHeader));
        _adapter = (ModelAdapter) getModel();
        _adapter._grid = this;
        data.addModelListener(_adapter);
        if (columnHeader != null) {
            columnHeader.addListDataListener(_adapter);
        }
        setRowHeight(Math.max(getRowHeight(), getFontMetrics(getFont()).getHeight() + 2));
        setFillsViewportHeight(true);

        getSelectionModel().addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) {
                _selectionChanged();
            }
        });
        getColumnModel().getSelectionModel().addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting() && getColumnSelectionAllowed()) {
                _selectionChanged();
            }
        });
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                int row = rowAtPoint(e.getPoint());
                int column = columnAtPoint(e.getPoint());
                if (row >= 0 && column >= 0) {
                    _inputHandler.mouseClicked(e, Grid.this, convertColumnIndexToModel(column),
                                               convertRowIndexToModel(row));
                }
            }
        });
        addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                int row = getSelectionModel().getLeadSelectionIndex();
                int column = getColumnModel().getSelectionModel().getLeadSelectionIndex();
                row = (row >= 0 && row < getRowCount()) ? convertRowIndexToModel(row) : -1;
                column = (column >= 0 && column < getColumnCount())
                    ? convertColumnIndexToModel(column) : -1;
                _inputHandler.keyPressed(e, Grid.this, column, row);
            }
        });
    }

    /** Draws the cells of a column (model index) with the painter; null goes back to the text. */
    public void setColumnPainter(int column, Painter painter) {
        if (painter != null) {
            _painters.put(column, painter);
        } else {
            _painters.remove(column);
        }
        repaint();
    }

    /** Sets the handler of mouse and key input on cells; null restores the plain one. */
    public void setDefaultInputHandler(CellInputHandler handler) {
        _inputHandler = (handler != null) ? handler : new CellInputHandler();
    }

    /** Sets how many rows high the grid would like its scrolled view to be. */
    public void setPreferredRowsOnScreen(int rows) {
        _preferredRows = rows;
        revalidate();
    }

    /** Sets what the user can select. */
    public void setGridSelectionManager(GeneralGridSelectionManager manager) {
        manager.install(this);
    }

    /**
     * Selects a row or column (model index) and scrolls it into view; null, or a selection the
     * grid cannot show, leaves nothing selected.
     */
    public void setSelection(TwoDSelection selection) {
        _adapter.flush();
        int row = (selection != null) ? selection.getSingleRow() : -1;
        int column = (selection != null) ? selection.getSingleColumn() : -1;
        if (row >= 0 && row < getRowCount() && getRowSelectionAllowed()) {
            int view = convertRowIndexToView(row);
            setRowSelectionInterval(view, view);
            scrollRectToVisible(getCellRect(view, 0, true));
        } else if (column >= 0 && column < getColumnCount() && getColumnSelectionAllowed()) {
            int view = convertColumnIndexToView(column);
            setColumnSelectionInterval(view, view);
            scrollRectToVisible(getCellRect(0, view, true));
        } else {
            clearSelection();
        }
    }

    /** Returns the selected row (or column), or null when nothing is selected. */
    public TwoDSelection getSelection() {
        return _selection;
    }

    /** Scrolls the grid so that the point (x, y) of it is at the top left of its view. */
    public void setCanvasOrigin(int x, int y) {
        if (getParent() instanceof JViewport) {
            JViewport viewport = (JViewport) getParent();
            Dimension view = viewport.getViewSize();
            Dimension extent = viewport.getExtentSize();
            x = Math.max(0, Math.min(x, view.width - extent.width));
            y = Math.max(0, Math.min(y, view.height - extent.height));
            viewport.setViewPosition(new Point(x, y));
        }
        // a grid outside a scroll pane shows all of itself and has nothing to scroll
    }

    /**
     * Stops repainting, and holds back the model's changes, until as many unfreezeRepaints calls
     * have been made. May be called from any thread.
     */
    public void freezeRepaints() {
        _freeze.incrementAndGet();
    }

    /** Ends a freezeRepaints; the last one shows the model as it is now. */
    public void unfreezeRepaints() {
        if (_freeze.getAndUpdate(n -> Math.max(0, n - 1)) == 1) {
            if (SwingUtilities.isEventDispatchThread()) {
                _adapter.flush();
            } else {
                SwingUtilities.invokeLater(_adapter::flush);
            }
            repaint();
        }
    }

    public TableCellRenderer getCellRenderer(int row, int column) {
        Painter painter = _painters.get(convertColumnIndexToModel(column));
        if (painter != null) {
            _painterRenderer._painter = painter;
            return _painterRenderer;
        }
        return super.getCellRenderer(row, column);
    }

    public Dimension getPreferredScrollableViewportSize() {
        Dimension size = super.getPreferredScrollableViewportSize();
        if (_preferredRows > 0) {
            size = new Dimension(getColumnModel().getTotalColumnWidth(),
                                 _preferredRows * getRowHeight());
        }
        return size;
    }

    public void repaint(long time, int x, int y, int width, int height) {
        // _freeze is still null while JTable's constructor runs
        if (_freeze == null || _freeze.get() == 0) {
            super.repaint(time, x, y, width, height);
        }
    }

    private boolean _isFrozen() {
        return _freeze.get() > 0;
    }

    private void _selectionChanged() {
        TwoDSelection selection = null;
        if (getRowSelectionAllowed()) {
            int row = getSelectedRow();
            if (row >= 0) {
                selection = new TwoDSelection(convertRowIndexToModel(row), true);
            }
        } else if (getColumnSelectionAllowed()) {
            int column = getSelectedColumn();
            if (column >= 0) {
                selection = new TwoDSelection(convertColumnIndexToModel(column), false);
            }
        }
        TwoDSelection old = _selection;
        _selection = selection;
        firePropertyChange("selection", old, selection);
    }

    /** The TwoDModel seen as a TableModel, addressed row first; forwards its changes. */
    private static class ModelAdapter extends AbstractTableModel
        implements TwoDModelListener, ListDataListener {

        ModelAdapter(TwoDModel data, OneDModel header) {
            _data = data;
            _header = header;
        }

        public int getRowCount() {
            return _data.getRowCount();
        }

        public int getColumnCount() {
            return _data.getColumnCount();
        }

        public Object getValueAt(int row, int column) {
            try {
                return _data.getData(column, row);
            } catch (IndexOutOfBoundsException e) {
                // rows removed on another thread; the refresh that follows repaints them
                return null;
            }
        }

        public String getColumnName(int column) {
            if (_header != null && column < _header.getItemCount()) {
                Object name = _header.getData(column);
                return (name != null) ? name.toString() : "";
            }
            return super.getColumnName(column);
        }

        public void rowsInserted(TwoDModelEvent e) {
            int first = e.getRowStartIndex();
            int last = first + e.getRowCount() - 1;
            _deliver(() -> fireTableRowsInserted(first, last));
        }

        public void rowsRemoved(TwoDModelEvent e) {
            int first = e.getRowStartIndex();
            int last = first + e.getRowCount() - 1;
            _deliver(() -> fireTableRowsDeleted(first, last));
        }

        public void cellsChanged(TwoDModelEvent e) {
            int first = e.getRowStartIndex();
            int last = first + e.getRowCount() - 1;
            _deliver(() -> fireTableRowsUpdated(first, last));
        }

        // the column names changed
        public void intervalAdded(ListDataEvent e) {
            _deliver(this::fireTableStructureChanged);
        }

        public void intervalRemoved(ListDataEvent e) {
            _deliver(this::fireTableStructureChanged);
        }

        public void contentsChanged(ListDataEvent e) {
            _deliver(this::fireTableStructureChanged);
        }

        /** Hands a change to the table now, or marks the table for a refresh later. */
        private void _deliver(Runnable change) {
            if (SwingUtilities.isEventDispatchThread() && !_grid._isFrozen()) {
                flush();
                change.run();
                return;
            }
            synchronized (this) {
                if (_pending) {
                    return;
                }
                _pending = true;
            }
            if (!_grid._isFrozen()) {
                SwingUtilities.invokeLater(this::flush);
            }
        }

        /** Refreshes the whole table if changes were held back; on the event thread only. */
        void flush() {
            synchronized (this) {
                if (!_pending) {
                    return;
                }
                _pending = false;
            }
            fireTableDataChanged();
        }

        private final TwoDModel _data;
        private final OneDModel _header;
        private Grid _grid;
        private boolean _pending;
    }

    /** Draws a cell with the column's painter, in the table's colours. */
    private static class PainterRenderer extends JComponent implements TableCellRenderer {

        public java.awt.Component getTableCellRendererComponent(JTable table, Object value,
                boolean selected, boolean focused, int row, int column) {
            _table = table;
            _value = value;
            setFont(table.getFont());
            setComponentOrientation(table.getComponentOrientation());
            setForeground(selected ? table.getSelectionForeground() : table.getForeground());
            setBackground(selected ? table.getSelectionBackground() : table.getBackground());
            Border focus = UIManager.getBorder("Table.focusCellHighlightBorder");
            setBorder((focused && focus != null) ? focus : NO_FOCUS);
            return this;
        }

        protected void paintComponent(Graphics g) {
            Color background = getBackground();
            if (background != null) {
                g.setColor(background);
                g.fillRect(0, 0, getWidth(), getHeight());
            }
            Insets insets = getInsets();
            Rectangle bounds = new Rectangle(insets.left, insets.top,
                                             getWidth() - insets.left - insets.right,
                                             getHeight() - insets.top - insets.bottom);
            _painter.paint(g, this, _value, bounds);
        }

        /** An image drawn in a cell loaded more: the table, not this stamp, is repainted. */
        public boolean imageUpdate(Image image, int flags, int x, int y, int width, int height) {
            if ((flags & (ALLBITS | FRAMEBITS)) != 0 && _table != null) {
                _table.repaint();
            }
            return (flags & (ALLBITS | ABORT | ERROR)) == 0;
        }

        private static final Border NO_FOCUS = BorderFactory.createEmptyBorder(1, 1, 1, 1);

        private Painter _painter;
        private Object _value;
        private JTable _table;
    }

    private final ModelAdapter _adapter;
    private final Map<Integer, Painter> _painters = new HashMap<>();
    private final PainterRenderer _painterRenderer = new PainterRenderer();
    private final AtomicInteger _freeze = new AtomicInteger();
    private CellInputHandler _inputHandler = new CellInputHandler();
    private int _preferredRows;
    private TwoDSelection _selection;
}
