package oracle.help.navigator;

import java.awt.BorderLayout;
import java.awt.Image;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * A panel holding the navigators of one book (or of all books when books are combined), one tab
 * per navigator. It passes the topic events of all its navigators on to its own
 * NavigatorListeners.
 */
public class NavigatorTabPanel extends JPanel
{
  public NavigatorTabPanel()
  {
    setLayout(new BorderLayout());
    // Scroll layout keeps the tabs in one row with scroll arrows instead of wrapping them into
    // several rows.
    _tabs = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
    add(_tabs, BorderLayout.CENTER);
  }

  /**
   * Adds a navigator as a new tab, labelled with its label (or default label) and label image.
   */
  public void addNavigator(Navigator navigator)
  {
    // A navigator already on the panel is ignored, so it never gets a second tab or a second relay
    // registration.
    if ((navigator == null) || _navigators.contains(navigator))
      return;

    String title = navigator.getLabel();
    if (title == null)
      title = navigator.getDefaultLabel();

    Icon icon = null;
    Image image = navigator.getLabelImage();
    if (image != null)
      icon = new ImageIcon(image);

    _navigators.add(navigator);
    // One relay serves all navigators and forwards their events to this panel's listeners.
    navigator.addNavigatorListener(_relay);
    // The title doubles as the tab's tooltip.
    _tabs.addTab(title, icon, navigator, title);
    revalidate();
  }

  /**
   * Removes a navigator and its tab.
   */
  public void removeNavigator(Navigator navigator)
  {
    // Only a navigator that was added loses its listener and its tab.
    if (_navigators.remove(navigator))
    {
      navigator.removeNavigatorListener(_relay);
      _tabs.remove(navigator);
      revalidate();
    }
  }

  /**
   * Returns the navigators in tab order; empty when there are none.
   */
  public Navigator[] getNavigators()
  {
    return (Navigator[])_navigators.toArray(new Navigator[_navigators.size()]);
  }

  /**
   * Returns the navigator of the selected tab, or null when there is none.
   */
  public Navigator getActiveNavigator()
  {
    // The cast holds because only addNavigator puts components into the tabs.
    return (Navigator)_tabs.getSelectedComponent();
  }

  /**
   * Selects the tab of the navigator; a navigator not on this panel is ignored.
   */
  public void setActiveNavigator(Navigator navigator)
  {
    if (_navigators.contains(navigator))
      _tabs.setSelectedComponent(navigator);
  }

  public void addNavigatorListener(NavigatorListener listener)
  {
    listenerList.add(NavigatorListener.class, listener);
  }

  public void removeNavigatorListener(NavigatorListener listener)
  {
    listenerList.remove(NavigatorListener.class, listener);
  }

  /**
   * Passes the navigators' events on to this panel's listeners, with the navigator as source.
   */
  private class Relay implements NavigatorListener
  {
    /**
     * listenerList here is the panel's, not the navigator's; the event is passed on unchanged.
     */
    public void topicSelected(NavigatorEvent e)
    {
      NavigatorListener[] listeners =
        listenerList.getListeners(NavigatorListener.class);
      for (int i = 0; i < listeners.length; i++)
        listeners[i].topicSelected(e);
    }

    public void topicActivated(NavigatorEvent e)
    {
      NavigatorListener[] listeners =
        listenerList.getListeners(NavigatorListener.class);
      for (int i = 0; i < listeners.length; i++)
        listeners[i].topicActivated(e);
    }
  }

  private JTabbedPane _tabs;
  private ArrayList _navigators = new ArrayList();
  private Relay _relay = new Relay();
}
