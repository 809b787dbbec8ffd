package oracle.help.navigator;

import java.awt.AWTEvent;

import oracle.help.common.Topic;

/**
 * A topic event of a navigator: a topic was selected or activated. An activation carries a mode
 * saying where the topic is to be shown.
 */
public class NavigatorEvent extends AWTEvent
{
  /** Event id: a topic was selected. */
  public static final int TOPIC_SELECTED = 2000;

  /** Event id: a topic was activated for display. */
  public static final int TOPIC_ACTIVATED = 2001;

  /** Mode of an event that asks for no display (selections). */
  public static final int MODE_NONE = 0;

  /** Mode: show the topic in the current topic window, if any. */
  public static final int MODE_CURRENT_WINDOW = 1;

  /** Mode: show the topic in a new topic window. */
  public static final int MODE_NEW_WINDOW = 2;

  /**
   * Creates an event with mode MODE_NONE.
   */
  public NavigatorEvent(Object source, int id, Topic topic)
  {
    this(source, id, topic, MODE_NONE);
  }

  /**
   * The mode is stored as given; nothing checks that it is one of the MODE_ constants.
   */
  public NavigatorEvent(Object source, int id, Topic topic, int mode)
  {
    // AWTEvent reserves ids up to RESERVED_ID_MAX (1999), so 2000 and 2001 do not clash with AWT's
    // own events.
    super(source, id);
    _topic = topic;
    _mode = mode;
  }

  /**
   * Returns the topic of the event; null when a selection was cleared.
   */
  public Topic getTopic()
  {
    return _topic;
  }

  /**
   * Returns the display mode, one of the MODE_ constants.
   */
  public int getMode()
  {
    return _mode;
  }

  /**
   * Used by AWTEvent.toString; an id other than the two topic ids shows as "unknown type".
   */
  public String paramString()
  {
    String kind = (getID() == TOPIC_SELECTED) ? "TOPIC_SELECTED"
      : (getID() == TOPIC_ACTIVATED) ? "TOPIC_ACTIVATED" : "unknown type";
    return kind + ",mode=" + _mode + ",topic=" + _topic;
  }

  private Topic _topic;
  private int _mode;
}
