package oracle.help.navigator;

import java.awt.Image;

import javax.swing.JPanel;

import oracle.help.common.Topic;
import oracle.help.common.View;

/**
 * Base class of the panels that show the views of books (contents, index, search, favorites)
 * and report the topics the user selects or activates to NavigatorListeners.
 */
public abstract class Navigator extends JPanel
{
  protected Navigator()
  {
  }

  /**
   * Creates a navigator of the given type. The type is the name of a Navigator subclass with a
   * public no-argument constructor, as named by a view's type.
   *
   * @param type the navigator class name
   * @param label the label shown on the navigator's tab, or null for the default label
   * @param labelImage the image shown on the navigator's tab, or null
   */
  public static Navigator createNavigator(String type, String label,
                                          Image labelImage)
    throws NavigatorException
  {
    if (type == null)
      throw new NavigatorException("No navigator type given");

    Class navClass;
    try
    {
      navClass = Class.forName(type);
    }
    catch (ClassNotFoundException e)
    {
      // Applications may load the navigator classes through the context loader.
      ClassLoader loader = Thread.currentThread().getContextClassLoader();
      try
      {
        // Throwing e here lands in the catch below, so both failures give the same
        // NavigatorException.
        if (loader == null)
          throw e;
        // Passing true runs the class's static initializers, as the first lookup does.
        navClass = Class.forName(type, true, loader);
      }
      catch (ClassNotFoundException e2)
      {
        throw new NavigatorException("Navigator class not found: " + type, e2);
      }
    }

    // Checked before construction, so a class of another kind is loaded but never instantiated.
    if (!Navigator.class.isAssignableFrom(navClass))
      throw new NavigatorException(type + " is not a Navigator");

    Navigator navigator;
    try
    {
      // Needs an accessible no-argument constructor; access errors and exceptions thrown by the
      // constructor all surface as NavigatorException.
      navigator = (Navigator)navClass.getDeclaredConstructor().newInstance();
    }
    catch (Exception e)
    {
      throw new NavigatorException("Cannot instantiate navigator " + type +
                                   ": " + e, e);
    }

    // Set after construction, so while its constructor runs a navigator's getType gives its class
    // name and getLabel gives null.
    navigator._type = type;
    navigator._label = label;
    navigator._labelImage = labelImage;
    return navigator;
  }

  /**
   * Returns the navigator type: the type it was created for, else its class name. Views of
   * this type are the ones the navigator shows.
   */
  public String getType()
  {
    return (_type != null) ? _type : getClass().getName();
  }

  /**
   * Returns the label given at creation, or null if none was given (see getDefaultLabel).
   */
  public String getLabel()
  {
    return _label;
  }

  /**
   * Returns the image given at creation for the navigator's tab, or null.
   */
  public Image getLabelImage()
  {
    return _labelImage;
  }

  /**
   * Returns the localized label shown when the navigator has no label of its own.
   */
  public abstract String getDefaultLabel();

  /**
   * Adds a view (the data of one book for this navigator type) to the navigator.
   */
  public abstract void addView(View view);

  /**
   * Removes a view added with addView.
   */
  public abstract void removeView(View view);

  /**
   * Returns the topic currently selected in the navigator, or null.
   */
  public abstract Topic getCurrentSelection();

  public void addNavigatorListener(NavigatorListener listener)
  {
    // Uses the listener list that JComponent keeps for every component.
    listenerList.add(NavigatorListener.class, listener);
  }

  public void removeNavigatorListener(NavigatorListener listener)
  {
    listenerList.remove(NavigatorListener.class, listener);
  }

  /**
   * Sends the event to the listeners: TOPIC_SELECTED events to topicSelected, TOPIC_ACTIVATED
   * events to topicActivated.
   */
  protected void fireNavigatorEvent(NavigatorEvent e)
  {
    NavigatorListener[] listeners =
      listenerList.getListeners(NavigatorListener.class);
    for (int i = 0; i < listeners.length; i++)
    {
      // An event with any other id reaches no listener.
      if (e.getID() == NavigatorEvent.TOPIC_ACTIVATED)
        listeners[i].topicActivated(e);
      else if (e.getID() == NavigatorEvent.TOPIC_SELECTED)
        listeners[i].topicSelected(e);
    }
  }

  /**
   * Reports a selected topic; null when the selection was cleared.
   */
  protected void fireTopicSelected(Topic topic)
  {
    fireNavigatorEvent(new NavigatorEvent(this, NavigatorEvent.TOPIC_SELECTED,
                                          topic));
  }

  /**
   * Reports a topic to be shown in the current topic window.
   */
  protected void fireTopicActivated(Topic topic)
  {
    // Activations fired here always ask for the current window; another mode needs a
    // NavigatorEvent passed to fireNavigatorEvent directly.
    fireNavigatorEvent(new NavigatorEvent(this,
                                          NavigatorEvent.TOPIC_ACTIVATED,
                                          topic,
                                          NavigatorEvent.MODE_CURRENT_WINDOW));
  }

  private String _type;
  private String _label;
  private Image _labelImage;
}
