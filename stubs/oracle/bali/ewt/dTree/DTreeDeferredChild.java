// Replaces the outside class oracle.bali.ewt.dTree.DTreeDeferredChild; only the members the
// project calls are here.
package oracle.bali.ewt.dTree;

/**
 * An item made by a deferring parent's factory for one item of the parent's model. It shows the
 * text of that data unless a subclass gives another label.
 */
public class DTreeDeferredChild extends DTreeItem {

    public DTreeDeferredChild() {
    }

    /** Returns the parent that made the item, or null while it has none. */
    public DTreeDeferringParent getDeferringParent() {
        DTreeItem parent = getParentItem();
        return (parent instanceof DTreeDeferringParent) ? (DTreeDeferringParent) parent : null;
    }

    /** Returns the text of the item's data in its parent's model. */
    public String getLabel() {
        DTreeDeferringParent parent = getDeferringParent();
        Object data = (parent != null) ? parent.getChildData(getIndex()) : null;
        return (data != null) ? data.toString() : "";
    }
}
