// Replaces the outside class oracle.bali.ewt.dTree.DTree with a Swing JTree. The project does not
// name it, but the DTreeItem.getTree it calls returns one: a tree component for TOC items builds
// on it. It only has what showing DTreeItems needs.
package oracle.bali.ewt.dTree;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * A JTree of DTreeItems: it shows each item's label and icon, makes the children of deferring
 * parents only when a branch is opened, and hands the mouse events on a row to its item first.
 * The root item is not shown; its children are the top rows.
 */
public class DTree extends JTree {

    public DTree(DTreeItem root) {
        super((TreeModel) null);
        // hidden before the model comes, so the root's label is never asked for
        setRootVisible(false);
        setShowsRootHandles(true);
        setCellRenderer(new ItemRenderer());
        root.setTree(this);
        setModel(new ItemModel(root));
    }

    public String convertValueToText(Object value, boolean selected, boolean expanded,
                                     boolean leaf, int row, boolean focused) {
        if (value instanceof DTreeItem) {
            // the hidden root may have no label to give
            if (value == getModel().getRoot() && !isRootVisible()) {
                return "";
            }
            String label = ((DTreeItem) value).getLabel();
            return (label != null) ? label : "";
        }
        return super.convertValueToText(value, selected, expanded, leaf, row, focused);
    }

    /** Gives the item on the row under the pointer the event first, relative to its top left. */
    protected void processMouseEvent(MouseEvent e) {
        TreePath path = getClosestPathForLocation(e.getX(), e.getY());
        Rectangle bounds = (path != null) ? getPathBounds(path) : null;
        if (bounds != null && e.getY() >= bounds.y && e.getY() < bounds.y + bounds.height
            && path.getLastPathComponent() instanceof DTreeItem) {
            MouseEvent itemEvent = new MouseEvent(this, e.getID(), e.getWhen(), e.getModifiersEx(),
                e.getX() - bounds.x, e.getY() - bounds.y, e.getClickCount(), e.isPopupTrigger(),
                e.getButton());
            ((DTreeItem) path.getLastPathComponent()).processMouseEvent(itemEvent);
            if (itemEvent.isConsumed()) {
                e.consume();
                return;
            }
        }
        super.processMouseEvent(e);
    }

    /** Shows the children of the parent anew, after its model changed. */
    void childrenChanged(DTreeItem parent) {
        ((ItemModel) getModel()).fireStructureChanged(parent.getTreePath());
    }

    /** The items as a TreeModel. */
    private static class ItemModel implements TreeModel {

        ItemModel(DTreeItem root) {
            _root = root;
        }

        public Object getRoot() {
            return _root;
        }

        public Object getChild(Object parent, int index) {
            return ((DTreeItem) parent).getChild(index);
        }

        public int getChildCount(Object parent) {
            return ((DTreeItem) parent).getChildCount();
        }

        public boolean isLeaf(Object node) {
            return !(node instanceof DTreeDeferringParent);
        }

        public int getIndexOfChild(Object parent, Object child) {
            if (parent == null || !(child instanceof DTreeItem)
                || ((DTreeItem) child).getParentItem() != parent) {
                return -1;
            }
            return ((DTreeItem) child).getIndex();
        }

        /** Items are not edited in the tree, so there is no new value to take. */
        public void valueForPathChanged(TreePath path, Object newValue) {
        }

        public void addTreeModelListener(TreeModelListener listener) {
            _listeners.add(TreeModelListener.class, listener);
        }

        public void removeTreeModelListener(TreeModelListener listener) {
            _listeners.remove(TreeModelListener.class, listener);
        }

        void fireStructureChanged(TreePath path) {
            TreeModelEvent event = new TreeModelEvent(this, path);
            for (TreeModelListener listener : _listeners.getListeners(TreeModelListener.class)) {
                listener.treeStructureChanged(event);
            }
        }

        private final DTreeItem _root;
        private final EventListenerList _listeners = new EventListenerList();
    }

    /** Shows an item's label, and its icon when it has one. */
    private static class ItemRenderer extends DefaultTreeCellRenderer {

        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
                boolean expanded, boolean leaf, int row, boolean focused) {
            super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row,
                                               focused);
            if (value instanceof DTreeItem
                && !(value == tree.getModel().getRoot() && !tree.isRootVisible())) {
                Icon icon = ((DTreeItem) value).getIcon();
                if (icon != null) {
                    setIcon(icon);
                }
            }
            return this;
        }
    }
}
