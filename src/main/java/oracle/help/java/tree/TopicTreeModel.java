package oracle.help.java.tree;

import oracle.bali.ewt.model.OneDModel;
import oracle.help.common.TopicTreeNode;

/**
 * The children of a topic tree node as a OneDModel, one TopicTreeNode per item: the data of a
 * branch of a TopicTreeComponent. Topic trees do not change once read, so the model has no
 * changes to report.
 */
public class TopicTreeModel implements OneDModel
{
  /**
   * @param node the node whose children the model lists
   */
  public TopicTreeModel(TopicTreeNode node)
  {
    _node = node;
  }

  public int getItemCount()
  {
    // With a null node the model is empty.
    return (_node != null) ? _node.getChildCount() : 0;
  }

  /**
   * Returns the child TopicTreeNode at index.
   */
  public Object getData(int index)
  {
    // With a null node every index is out of range.
    if ((_node == null) || (index < 0) || (index >= _node.getChildCount()))
      throw new IndexOutOfBoundsException("No topic tree node at " + index);
    return _node.getChild(index);
  }

  private TopicTreeNode _node;
}
