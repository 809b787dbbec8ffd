// Replaces the outside interface oracle.bali.ewt.dTree.DTreeDeferringParent; only the members the
// project calls are here.
package oracle.bali.ewt.dTree;

import oracle.bali.ewt.model.OneDModel;

/**
 * A tree item whose children are made only when the tree needs them, one per item of its model,
 * by its item factory.
 */
public interface DTreeDeferringParent {

    /** Returns the data of the children, one item per child. */
    OneDModel getModel();

    /** Returns the model's data of the child at index. */
    Object getChildData(int index);

    /** Returns the factory that makes the child items. */
    DTreeItemFactory getItemFactory();
}
