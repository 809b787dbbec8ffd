package oracle.help.java.tree;

import java.awt.Point;
import java.util.EventListener;

/**
 * Receives the events of a TopicTreeComponent.
 */
public interface TopicTreeListener extends EventListener
{
  /**
   * An item was selected.
   */
  public void topicSelected(TopicTreeEvent e);

  /**
   * An item was activated by a double click or Enter.
   */
  public void topicActivated(TopicTreeEvent e);

  /**
   * A popup menu was requested on an item, at a location in the tree's coordinates.
   */
  public void popupRequested(TopicTreeEvent e, Point location);
}
