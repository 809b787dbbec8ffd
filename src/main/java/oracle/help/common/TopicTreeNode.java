package oracle.help.common;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a topic tree such as a table of contents. The root usually has no topic; a node with
 * children is a branch. The tree component keeps its item for the node as client data.
 */
public class TopicTreeNode
{
  public TopicTreeNode(Topic topic)
  {
    _topic = topic;
  }

  public Topic getTopic()
  {
    return _topic;
  }

  public boolean isBranch()
  {
    // A node counts as a branch only once it has children; a contents book with none reads as a
    // leaf.
    return !_children.isEmpty();
  }

  public TopicTreeNode getParent()
  {
    return _parent;
  }

  public int getChildCount()
  {
    return _children.size();
  }

  public TopicTreeNode getChild(int index)
  {
    return _children.get(index);
  }

  public void addChild(TopicTreeNode child)
  {
    // A node already under another parent stays in that parent's list; only its parent link moves.
    child._parent = this;
    _children.add(child);
  }

  public Object getClientData()
  {
    return _clientData;
  }

  public void setClientData(Object clientData)
  {
    _clientData = clientData;
  }

  public String toString()
  {
    return (_topic != null) ? _topic.toString() : "";
  }

  private final Topic _topic;
  private final List<TopicTreeNode> _children = new ArrayList<TopicTreeNode>();
  private TopicTreeNode _parent;
  private Object _clientData;
}
