package oracle.help.navigator.tocNavigator;

import oracle.bali.ewt.dTree.DTreeDeferringParent;
import oracle.bali.ewt.dTree.DTreeItem;
import oracle.bali.ewt.dTree.DTreeItemFactory;
import oracle.bali.ewt.model.OneDModel;
import oracle.help.common.TopicTreeNode;
import oracle.help.java.tree.TopicTreeModel;

/**
 * Builds TOC tree items on demand. There is one shared instance, and it holds no state.
 */
public class TOCItemFactory 
    implements DTreeItemFactory
{

  // Construction

  private TOCItemFactory() {
  }

  // operations

  /** 
   * Creates an item (either a Leaf or Branch) for the given index
   * At the given index, and under the given DTreeDeferringParent.  Note
   * no protection against duplicate items being created.
   *
   * @param parent the parent of the item being created
   * @param index the index of the item being created
   *
   * @return a DTreeItem
   */
  @Override
  public DTreeItem createItem(DTreeDeferringParent parent, int index) {

     OneDModel     src  = parent.getModel();
     // The parent's model must hold TopicTreeNode entries; anything else throws
     // ClassCastException.
     TopicTreeNode node = (TopicTreeNode)src.getData(index);
     DTreeItem     item = null;


     // No node at this index: create nothing and set no client data.

     if (node == null) {
        return null;
     }

     if (node.isBranch()) {
          // A branch gets its own model over the node for its children. A leaf reads its node
          // through its parent instead.
          item = new TOCBranchItem(new TopicTreeModel(node));
     }
     else {
      item = new TOCLeafItem();
   }

     // this call will link up the two
   node.setClientData(item);

   return item;
  }

  /**
  * Return the singleton 
  */
  public static TOCItemFactory getInstance() {
  if ( _sFactory == null ) {
      _sFactory = new TOCItemFactory();
  }
   return _sFactory;
  }

  private static TOCItemFactory _sFactory = null;
}
