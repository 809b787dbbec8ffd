package oracle.help.java.tree;

import java.awt.AWTEvent;

import oracle.help.common.Topic;

/**
 * An event of a TopicTreeComponent about one of its items: a topic was selected or activated,
 * or a popup menu was requested on the item.
 */
public class TopicTreeEvent extends AWTEvent
{
  /** Event id: an item was selected. */
  public static final int TOPIC_SELECTED = 2000;

  /** Event id: an item was activated (double click or Enter). */
  public static final int TOPIC_ACTIVATED = 2001;

  /** Event id: a popup menu was requested on an item. */
  public static final int POPUP_REQUESTED = 2002;

  /**
   * @param item the item the event is about
   * @param id one of TOPIC_SELECTED, TOPIC_ACTIVATED, POPUP_REQUESTED
   */
  public TopicTreeEvent(TopicTreeItem item, int id)
  {
    // The ids lie above AWTEvent.RESERVED_ID_MAX (1999) and so clash with no AWT event. A null
    // item throws IllegalArgumentException.
    super(item, id);
  }

  /**
   * Returns the item the event is about.
   */
  public TopicTreeItem getTopicTreeItem()
  {
    // The source is always the item given to the constructor.
    return (TopicTreeItem)getSource();
  }

  /**
   * Returns the topic of the item, or null.
   */
  public Topic getTopic()
  {
    // This is null when the item has no topic.
    return getTopicTreeItem().getTopic();
  }

  public String paramString()
  {
    switch (getID())
    {
      case TOPIC_SELECTED:
        return "TOPIC_SELECTED";
      case TOPIC_ACTIVATED:
        return "TOPIC_ACTIVATED";
      case POPUP_REQUESTED:
        return "POPUP_REQUESTED";
      default:
        return "unknown type";
    }
  }
}
