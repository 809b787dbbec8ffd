// Replaces the outside class oracle.bali.ewt.table.SpreadTable with a Swing JTable; only the
// members the project calls are here.
package oracle.bali.ewt.table;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

import oracle.bali.ewt.grid.Grid;
import oracle.bali.ewt.header.Header;
import oracle.bali.ewt.model.OneDListModel;
import oracle.bali.ewt.model.OneDModel;
import oracle.bali.ewt.model.TwoDModel;

/**
 * A table of a TwoDModel with a column header (and optionally a row header), to be put in a
 * JScrollPane, which then shows the headers. The Swing table is itself the grid of cells, so
 * getGrid returns the table. The last column takes up the width the others leave.
 */
public class SpreadTable extends Grid {

    /**
     * @param data the cells
     * @param columnHeader the column names
     * @param rowHeader the row names, or null for no row header
     */
    public SpreadTable(TwoDModel data, OneDModel columnHeader, OneDModel rowHeader) {
        super(data, columnHeader);
        _rowHeader = rowHeader;
        setAutoResizeMode(AUTO_RESIZE_LAST_COLUMN);

        getColumnModel().addColumnModelListener(new TableColumnModelListener() {
            public void columnMarginChanged(ChangeEvent e) {
                TableColumn resizing = getColumnHeader().getResizingColumn();
                if (resizing != null) {
                    _resizing = resizing;
                    _fire(resizing.getModelIndex(), false);
                }
            }

            // other column changes are no resize
            public void columnAdded(TableColumnModelEvent e) {
            }

            public void columnRemoved(TableColumnModelEvent e) {
            }

            public void columnMoved(TableColumnModelEvent e) {
            }

            public void columnSelectionChanged(ListSelectionEvent e) {
            }
        });
        getColumnHeader().addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                if (_resizing != null) {
                    int column = _resizing.getModelIndex();
                    _resizing = null;
                    _fire(column, true);
                }
            }
        });
    }

    /** Returns the grid of cells, which is this table. */
    public Grid getGrid() {
        return this;
    }

    public Header getColumnHeader() {
        return (Header) getTableHeader();
    }

    /** Returns the width of a column (model index). */
    public int getColumnWidth(int column) {
        return _column(column).getWidth();
    }

    /**
     * Sets the width of a column (model index). Listeners are not told: they hear only of resizes
     * by the user.
     */
    public void setColumnWidth(int column, int width) {
        TableColumn tableColumn = _column(column);
        tableColumn.setPreferredWidth(width);
        tableColumn.setWidth(width);
    }

    public void addResizeListener(TableResizeListener listener) {
        if (listener != null) {
            _resizeListeners.add(listener);
        }
    }

    /** Shows or hides the lines between rows. */
    public void setHorizontalSeparatorsVisible(boolean visible) {
        setShowHorizontalLines(visible);
        Dimension spacing = getIntercellSpacing();
        setIntercellSpacing(new Dimension(spacing.width, visible ? 1 : 0));
    }

    /** Shows or hides the lines between columns. */
    public void setVerticalSeparatorsVisible(boolean visible) {
        setShowVerticalLines(visible);
        Dimension spacing = getIntercellSpacing();
        setIntercellSpacing(new Dimension(visible ? 1 : 0, spacing.height));
    }

    /** Sets whether scrolling moves by whole rows, or by a quarter of a row at a time. */
    public void setScrollByRow(boolean byRow) {
        _scrollByRow = byRow;
    }

    public int getScrollableUnitIncrement(Rectangle visible, int orientation, int direction) {
        if (orientation == SwingConstants.VERTICAL && !_scrollByRow) {
            return Math.max(1, getRowHeight() / 4);
        }
        return super.getScrollableUnitIncrement(visible, orientation, direction);
    }

    public int getScrollableBlockIncrement(Rectangle visible, int orientation, int direction) {
        if (orientation == SwingConstants.VERTICAL && _scrollByRow) {
            int rowHeight = getRowHeight();
            return Math.max(1, visible.height / rowHeight) * rowHeight;
        }
        return super.getScrollableBlockIncrement(visible, orientation, direction);
    }

    protected JTableHeader createDefaultTableHeader() {
        return new Header(getColumnModel());
    }

    /** Puts the column header, and the row header if any, into the enclosing scroll pane. */
    protected void configureEnclosingScrollPane() {
        super.configureEnclosingScrollPane();
        if (_rowHeader != null && getParent() instanceof JViewport
            && getParent().getParent() instanceof JScrollPane) {
            JList<Object> rows = new JList<>(new OneDListModel(_rowHeader));
            rows.setFixedCellHeight(getRowHeight());
            rows.setFocusable(false);
            rows.setBackground(getTableHeader().getBackground());
            rows.setCellRenderer((list, value, index, selected, focused) ->
                getTableHeader().getDefaultRenderer().getTableCellRendererComponent(
                    this, value, false, false, -1, 0));
            ((JScrollPane) getParent().getParent()).setRowHeaderView(rows);
        }
    }

    private TableColumn _column(int modelIndex) {
        int view = convertColumnIndexToView(modelIndex);
        if (view < 0) {
            throw new IllegalArgumentException("no column " + modelIndex);
        }
        return getColumnModel().getColumn(view);
    }

    private void _fire(int column, boolean resized) {
        TableEvent event = new TableEvent(this, column);
        for (TableResizeListener listener : _resizeListeners) {
            if (resized) {
                listener.columnResized(event);
            } else {
                listener.columnResizing(event);
            }
        }
    }

    private final OneDModel _rowHeader;
    private final List<TableResizeListener> _resizeListeners = new CopyOnWriteArrayList<>();
    private TableColumn _resizing;
    private boolean _scrollByRow;
}
