package oracle.help;

import java.awt.Dimension;
import java.awt.Point;

import oracle.help.common.Topic;
import oracle.help.navigator.favoritesNavigator.FavoritesModel;
import oracle.help.topicDisplay.TopicDisplayException;

/**
 * Shows the windows of a Help object: the navigator window and the windows displaying topics.
 */
public interface WindowManager {
  /**
   * Shows the navigator window and brings it to the front.
   */
  public void showNavigatorWindow();

  /**
   * Displays a topic.
   *
   * @param topic the topic to display
   * @param newWindow true to display it in a new window, false to reuse a topic window
   * @param location hint for the location of the window, or null
   * @param size hint for the size of the window, or null
   */
  public void displayTopic(Topic topic, boolean newWindow, Point location, Dimension size)
    throws TopicDisplayException;

  /**
   * Hides the navigator window and every topic window.
   */
  public void hideAllWindows();

  /**
   * Registers the handler of links "custom:&lt;customProtocol&gt;:...".  A null handler removes
   * the registration.
   */
  public void registerCustomProtocolHandler(String customProtocol, CustomProtocolHandler handler);

  /**
   * Sets the favorites that topic windows add their topic to.
   */
  public void setFavoritesModel(FavoritesModel model);

  /**
   * Closes all windows and releases their resources.
   */
  public void dispose();
}
