package oracle.help;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import oracle.help.common.Topic;
import oracle.help.navigator.Navigator;
import oracle.help.navigator.NavigatorEvent;
import oracle.help.navigator.NavigatorListener;
import oracle.help.navigator.NavigatorTabPanel;

/**
 * The contents of the navigator window: one NavigatorTabPanel per book (or one for all books),
 * with a chooser of book titles above them when there are several.  The events of the navigators
 * on its tab panels go to its navigator window listeners.
 */
public class DefaultNavigatorPanel extends JPanel {
  public DefaultNavigatorPanel() {
    super(new BorderLayout(0, 4));
    setBorder(new EmptyBorder(4, 4, 4, 4));

    // Tab panel i, chooser item i and the card named "tabPanel" + i always go together, so all
    // three are added in the same order.
    _cards = new JPanel(_cardLayout);
    add(_cards, BorderLayout.CENTER);

    _chooser = new JComboBox<String>();
    // Shown only once a second tab panel is added.
    _chooser.setVisible(false);
    _chooser.addActionListener(e -> {
      // -1 while nothing is selected. The first item added is selected by the combo box itself,
      // which shows card 0.
      int index = _chooser.getSelectedIndex();
      if (index >= 0) {
        _cardLayout.show(_cards, _cardName(index));
      }
    });
    add(_chooser, BorderLayout.NORTH);
  }

  /**
   * Adds a tab panel under a title, which names it in the chooser.
   */
  public void addNavigatorTabPanel(NavigatorTabPanel tabPanel, String title) {
    // A panel added twice would relay each event twice, so repeats are ignored.
    if ((tabPanel == null) || _tabPanels.contains(tabPanel)) {
      return;
    }
    int index = _tabPanels.size();
    _tabPanels.add(tabPanel);
    tabPanel.addNavigatorListener(_relay);
    _cards.add(tabPanel, _cardName(index));
    // A null title still takes a chooser item, so the indexes stay in step.
    _chooser.addItem((title != null) ? title : "");
    _chooser.setVisible(_tabPanels.size() > 1);
    revalidate();
    repaint();
  }

  /**
   * Shows the given tab panel, if it is on this panel.
   */
  public void setActiveNavigatorTabPanel(NavigatorTabPanel tabPanel) {
    int index = _tabPanels.indexOf(tabPanel);
    if (index >= 0) {
      _chooser.setSelectedIndex(index);
      _cardLayout.show(_cards, _cardName(index));
    }
  }

  /**
   * Shows the tab panel holding the navigator, with the navigator's tab selected.
   */
  public void setActiveNavigator(Navigator navigator) {
    for (NavigatorTabPanel tabPanel : _tabPanels) {
      Navigator[] navigators = tabPanel.getNavigators();
      // A tab panel may return null for no navigators.
      for (int i = 0; (navigators != null) && (i < navigators.length); i++) {
        if (navigators[i] == navigator) {
          // The first tab panel holding the navigator wins.
          setActiveNavigatorTabPanel(tabPanel);
          tabPanel.setActiveNavigator(navigator);
          return;
        }
      }
    }
  }

  /**
   * Returns the navigators of all tab panels, in the order the tab panels were added.
   */
  public Navigator[] getAllNavigators() {
    List<Navigator> all = new ArrayList<Navigator>();
    for (NavigatorTabPanel tabPanel : _tabPanels) {
      Navigator[] navigators = tabPanel.getNavigators();
      for (int i = 0; (navigators != null) && (i < navigators.length); i++) {
        all.add(navigators[i]);
      }
    }
    return all.toArray(new Navigator[all.size()]);
  }

  /**
   * Returns the topic selected in the navigator now showing, or null.
   */
  public Topic getSelectedTopic() {
    // The chooser's selection, not the visible card, tells which tab panel is active; the listener
    // and setActiveNavigatorTabPanel keep the two in step.
    int index = _chooser.getSelectedIndex();
    if ((index < 0) || (index >= _tabPanels.size())) {
      return null;
    }
    Navigator navigator = _tabPanels.get(index).getActiveNavigator();
    return (navigator != null) ? navigator.getCurrentSelection() : null;
  }

  public void addNavigatorWindowListener(NavigatorListener listener) {
    // Null and repeated listeners are ignored, so each listener hears an event once.
    if ((listener != null) && !_listeners.contains(listener)) {
      _listeners.add(listener);
    }
  }

  public void removeNavigatorWindowListener(NavigatorListener listener) {
    _listeners.remove(listener);
  }

  /**
   * Sets the topic that "Help on Help" shows; null leaves the navigator window without it.
   */
  public void setHelpOnHelpTopic(Topic topic) {
    _helpOnHelpTopic = topic;
  }

  public Topic getHelpOnHelpTopic() {
    return _helpOnHelpTopic;
  }

  private static String _cardName(int index) {
    return "tabPanel" + index;
  }

  /**
   * Passes the tab panels' navigator events on to the navigator window listeners.
   */
  private final NavigatorListener _relay = new NavigatorListener() {
    @Override
    public void topicSelected(NavigatorEvent e) {
      // Iterates over a copy, so a listener may add or remove listeners while handling the event.
      for (NavigatorListener listener : new ArrayList<NavigatorListener>(_listeners)) {
        listener.topicSelected(e);
      }
    }

    @Override
    public void topicActivated(NavigatorEvent e) {
      for (NavigatorListener listener : new ArrayList<NavigatorListener>(_listeners)) {
        listener.topicActivated(e);
      }
    }
  };

  private final CardLayout _cardLayout = new CardLayout();
  private final JPanel _cards;
  private final JComboBox<String> _chooser;
  private final List<NavigatorTabPanel> _tabPanels = new ArrayList<NavigatorTabPanel>();
  private final List<NavigatorListener> _listeners = new ArrayList<NavigatorListener>();
  private Topic _helpOnHelpTopic;
}
