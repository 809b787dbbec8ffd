// Replaces the outside interface oracle.bali.ewt.dTree.DTreeItemFactory; only the member the
// project implements is here.
package oracle.bali.ewt.dTree;

/**
 * Makes the items of a deferring parent when the tree first needs them.
 */
public interface DTreeItemFactory {

    /**
     * Returns a new item for the child at index of the parent's model, or null to show that child
     * as plain text.
     */
    DTreeItem createItem(DTreeDeferringParent parent, int index);
}
