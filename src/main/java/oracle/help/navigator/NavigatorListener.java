package oracle.help.navigator;

import java.util.EventListener;

/**
 * Receives the topic events of navigators.
 */
public interface NavigatorListener extends EventListener
{
  /**
   * A topic was selected (single click); the topic may be null when the selection is cleared.
   */
  public void topicSelected(NavigatorEvent e);

  /**
   * A topic was chosen for display (double click, Enter or an open button).
   */
  public void topicActivated(NavigatorEvent e);
}
