package oracle.help.java.tree;

import oracle.help.common.Topic;
import oracle.help.common.TopicTreeNode;

/**
 * An item of a TopicTreeComponent that stands for a node of a topic tree.
 */
public interface TopicTreeItem
{
  /**
   * Returns the topic of the item's node, or null.
   */
  public Topic getTopic();

  /**
   * Returns the topic tree node the item shows, or null when the item is not attached.
   */
  public TopicTreeNode getTopicTreeNode();
}
