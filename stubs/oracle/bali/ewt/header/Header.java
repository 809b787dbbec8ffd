// Replaces the outside class oracle.bali.ewt.header.Header with a Swing JTableHeader; only the
// members the project calls are here (plus the constructor SpreadTable builds it with).
package oracle.bali.ewt.header;

import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.event.MouseInputAdapter;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * The column header of a SpreadTable: a JTableHeader whose items (columns) hand their mouse
 * events to an item input handler, e.g. to sort on a click.
 */
public class Header extends JTableHeader {

    public Header(TableColumnModel columns) {
        super(columns);
        MouseInputAdapter forwarder = new MouseInputAdapter() {
            public void mousePressed(MouseEvent e) {
                // the look and feel, which heard the press first, marks a press on an item's edge
                _pressOnEdge = getResizingColumn() != null;
                int item = _itemAt(e);
                if (_handler != null && item >= 0) {
                    _handler.mousePressed(e, Header.this, item);
                }
            }

            public void mouseReleased(MouseEvent e) {
                int item = _itemAt(e);
                if (_handler != null && item >= 0) {
                    _handler.mouseReleased(e, Header.this, item);
                }
            }

            public void mouseClicked(MouseEvent e) {
                // a click on an edge starts or ends a column resize, not an item click
                int item = _itemAt(e);
                if (_pressOnEdge || item < 0) {
                    return;
                }
                if (_selectionManager != null && _selectionManager.canSelectItem(item)) {
                    JTable table = getTable();
                    int view = table.convertColumnIndexToView(item);
                    table.setColumnSelectionInterval(view, view);
                }
                if (_handler != null) {
                    _handler.mouseClicked(e, Header.this, item);
                }
            }

            public void mouseEntered(MouseEvent e) {
                _hover(e, _itemAt(e));
            }

            public void mouseExited(MouseEvent e) {
                _hover(e, -1);
            }

            public void mouseMoved(MouseEvent e) {
                int item = _itemAt(e);
                _hover(e, item);
                if (_handler != null && item >= 0) {
                    _handler.mouseMoved(e, Header.this, item);
                }
            }

            public void mouseDragged(MouseEvent e) {
                int item = _itemAt(e);
                _hover(e, item);
                if (_handler != null && item >= 0) {
                    _handler.mouseDragged(e, Header.this, item);
                }
            }
        };
        addMouseListener(forwarder);
        addMouseMotionListener(forwarder);
    }

    /** Sets whether the user may drag items (columns) to another place. */
    public void setCanMoveItems(boolean canMove) {
        setReorderingAllowed(canMove);
    }

    /** Sets what a click on an item selects; see GeneralHeaderSelectionManager. */
    public void setHeaderSelectionManager(GeneralHeaderSelectionManager manager) {
        _selectionManager = manager;
    }

    /** Sets the handler told of the mouse on items; null for none. */
    public void setItemInputHandler(HeaderItemInputHandler handler) {
        _handler = handler;
    }

    // the model index of the column under the event, or -1
    private int _itemAt(MouseEvent e) {
        int view = columnAtPoint(e.getPoint());
        if (view < 0) {
            return -1;
        }
        return getColumnModel().getColumn(view).getModelIndex();
    }

    // tells the handler when the pointer moves from one item to another
    private void _hover(MouseEvent e, int item) {
        if (item == _hoverItem) {
            return;
        }
        int old = _hoverItem;
        _hoverItem = item;
        if (_handler != null) {
            if (old >= 0) {
                _handler.mouseExited(e, this, old);
            }
            if (item >= 0) {
                _handler.mouseEntered(e, this, item);
            }
        }
    }

    private HeaderItemInputHandler _handler;
    private GeneralHeaderSelectionManager _selectionManager;
    private boolean _pressOnEdge;
    private int _hoverItem = -1;
}
