// Replaces the outside class oracle.bali.ewt.dTree.DTreeItem; only the members the project calls
// are here (plus what DTree needs to show items).
package oracle.bali.ewt.dTree;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.tree.TreePath;

/**
 * An item (node) of a DTree: it gives the label and icon the tree shows, and hears the mouse
 * events on its row first.
 */
public abstract class DTreeItem {

    /** Returns the text the tree shows for the item. */
    public abstract String getLabel();

    /** Returns the icon the tree shows for the item; null, as here, gives the tree's own. */
    public Icon getIcon() {
        return null;
    }

    /** Returns the index of the item among its parent's children (0 for the root). */
    public int getIndex() {
        return _index;
    }

    /** Returns the tree the item is in, or null if it is in none. */
    public DTree getTree() {
        DTreeItem root = this;
        while (root._parent != null) {
            root = root._parent;
        }
        return root._tree;
    }

    /** Tells whether the tree shows the children of the item. */
    public boolean isExpanded() {
        DTree tree = getTree();
        return tree != null && tree.isExpanded(getTreePath());
    }

    /** Returns the left of the item's row in the tree, or 0 if the row is not shown. */
    public int getX() {
        Rectangle bounds = _bounds();
        return (bounds != null) ? bounds.x : 0;
    }

    /** Returns the top of the item's row in the tree, or 0 if the row is not shown. */
    public int getY() {
        Rectangle bounds = _bounds();
        return (bounds != null) ? bounds.y : 0;
    }

    /**
     * A mouse event on the item's row, relative to the item's top left, before the tree's own
     * handling (selection, expansion), which consuming the event skips. A hook here.
     */
    public void processMouseEvent(MouseEvent e) {
    }

    /** Returns the number of children; an item that is not a parent has none. */
    int getChildCount() {
        return 0;
    }

    /** Returns the child at index. */
    DTreeItem getChild(int index) {
        throw new IndexOutOfBoundsException("no child " + index);
    }

    /** Returns the parent item, or null for the root. */
    DTreeItem getParentItem() {
        return _parent;
    }

    /** Makes the item the child at index of the parent. */
    void attach(DTreeItem parent, int index) {
        _parent = parent;
        _index = index;
    }

    /** Makes the item the root of a tree. */
    void setTree(DTree tree) {
        _tree = tree;
    }

    /** Returns the path from the root to the item. */
    TreePath getTreePath() {
        List<Object> path = new ArrayList<>();
        for (DTreeItem item = this; item != null; item = item._parent) {
            path.add(item);
        }
        Collections.reverse(path);
        return new TreePath(path.toArray());
    }

    private Rectangle _bounds() {
        DTree tree = getTree();
        return (tree != null) ? tree.getPathBounds(getTreePath()) : null;
    }

    private DTreeItem _parent;
    private int _index;
    private DTree _tree;
}
