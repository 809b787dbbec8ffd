/*
 * Shows help in Swing windows: one navigator frame, built lazily on first need, and any number of
 * topic windows, each wrapping an HTMLBrowser created by reflection from the given class.
 * displayTopic turns a topic into a URL, and displayURL either reuses the window last active or
 * creates one, then loads the page and starts a short timer that keeps the title and buttons
 * current. The docking mode in _docked is shared by all windows, and the single navigator panel
 * moves between the navigator frame and one topic window's split pane, because a Swing component
 * has only one parent. Browser callbacks for links are deferred to the event thread and resolved
 * through the library, its associative links, or the registered custom protocol handlers.
 */
package oracle.help;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

import oracle.help.common.AssociativeLink;
import oracle.help.common.SimpleTopic;
import oracle.help.common.SimpleURLTarget;
import oracle.help.common.Topic;
import oracle.help.common.util.java.StaticLocaleContext;
import oracle.help.htmlBrowser.HTMLBrowser;
import oracle.help.htmlBrowser.ProtocolEvent;
import oracle.help.htmlBrowser.ProtocolListener;
import oracle.help.htmlBrowser.URLEvent;
import oracle.help.htmlBrowser.URLListener;
import oracle.help.java.util.ImageLoader;
import oracle.help.java.util.MnemonicUtils;
import oracle.help.library.Book;
import oracle.help.library.Library;
import oracle.help.navigator.favoritesNavigator.FavoritesModel;
import oracle.help.topicDisplay.TopicDisplayException;

/**
 * Shows the navigator window (a frame holding the DefaultNavigatorPanel) and topic windows, each
 * showing topics through an instance of the HTMLBrowser class given.  Docked, the navigator panel
 * sits at the left of a topic window instead of in its own frame.  Topic windows handle the help
 * protocols of their links: "topicid:", "popup:", "alink:" and "custom:".
 */
public class DefaultWindowManager implements WindowManager {
  /**
   * @param htmlBrowserClass the HTMLBrowser class, with a public no-argument constructor, that
   *   topic windows show topics with
   * @param navigatorPanel the contents of the navigator window
   * @param library the books whose IDs and associative links topic links name
   * @param standAloneMode true to end the program when the last help window is closed
   * @param dockedByDefault true to show the navigator docked in a topic window
   */
  public DefaultWindowManager(Class<?> htmlBrowserClass, DefaultNavigatorPanel navigatorPanel,
                              Library library, boolean standAloneMode,
                              boolean dockedByDefault) {
    // May be null, as when a subclass shows topics elsewhere; then _createTopicWindow refuses to
    // build topic windows and the Dock actions are not offered.
    _browserClass = htmlBrowserClass;
    _navigatorPanel = navigatorPanel;
    _library = library;
    _standAlone = standAloneMode;
    // Docking needs a topic window to hold the navigator, so a null browser class turns it off:
    // dockedByDefault true with a null class gives _docked false.
    _docked = dockedByDefault && (htmlBrowserClass != null);
  }

  @Override
  public void showNavigatorWindow() {
    // Docked, the navigator lives in the window last used, or in a new one of default size and
    // platform placement; the separate frame is hidden because the panel leaves it.
    if (_docked) {
      TopicWindow window = _reusableWindow();
      if (window == null) {
        window = _createTopicWindow(null, null);
      }
      if (_navigatorFrame != null) {
        _navigatorFrame.setVisible(false);
      }
      // Docking this window undocks every other topic window, so the panel ends up in exactly this
      // one.
      window.setNavigatorDocked(true);
      window.showWindow();
    }
    else {
      // Undocking every window first takes the panel out of any split pane before it is put back
      // in the frame.
      for (TopicWindow window : _topicWindows) {
        window.setNavigatorDocked(false);
      }
      JFrame frame = _getNavigatorFrame();
      // Adding a component to a new container removes it from its old one, so the panel is only
      // re-added when it sits elsewhere, such as after docking.
      if (_navigatorPanel.getParent() != frame.getContentPane()) {
        frame.getContentPane().add(_navigatorPanel, BorderLayout.CENTER);
        frame.validate();
      }
      _applyIconImage(frame);
      frame.setVisible(true);
      // Restores a minimized frame before bringing it to the front.
      frame.setState(Frame.NORMAL);
      frame.toFront();
    }
  }

  @Override
  public void displayTopic(Topic topic, boolean newWindow, Point location, Dimension size)
    throws TopicDisplayException {
    if (topic == null) {
      throw new TopicDisplayException("Cannot Display Topic: no topic given");
    }
    URL url = null;
    // Any failure reaching the URL, including a topic with no target, is reported as a
    // TopicDisplayException carrying the topic's label and the cause.
    try {
      url = topic.getTarget().getURL();
    }
    catch (Exception e) {
      throw new TopicDisplayException("Cannot Display Topic " + topic.getLabel() + ": " +
                                      e.getMessage(), e);
    }
    if (url == null) {
      throw new TopicDisplayException("Cannot Display Topic " + topic.getLabel() +
                                      ": it has no URL");
    }
    // The label is the window title until the loaded page supplies its own.
    displayURL(url, topic.getLabel(), newWindow, location, size);
  }

  @Override
  public void hideAllWindows() {
    // Windows are only hidden, not closed, so a later displayURL can reuse them.
    if (_navigatorFrame != null) {
      _navigatorFrame.setVisible(false);
    }
    for (TopicWindow window : _topicWindows) {
      window.setVisible(false);
    }
  }

  @Override
  public void registerCustomProtocolHandler(String customProtocol,
                                            CustomProtocolHandler handler) {
    if (customProtocol == null) {
      return;
    }
    // Keys are lowercased in the English locale, as are lookups in _handleProtocol, so "MyProto"
    // and "myproto" name the same handler and no locale-specific case mapping changes the key.
    String key = customProtocol.toLowerCase(Locale.ENGLISH);
    // Access to the handler map is synchronized because registration is not tied to the event
    // thread that looks handlers up.
    synchronized (_protocolHandlers) {
      // A null handler unregisters the protocol.
      if (handler != null) {
        _protocolHandlers.put(key, handler);
      }
      else {
        _protocolHandlers.remove(key);
      }
    }
  }

  @Override
  public void setFavoritesModel(FavoritesModel model) {
    _favoritesModel = model;
    // Every open window shows or hides its Add to Favorites item to match the new model.
    for (TopicWindow window : _topicWindows) {
      window.updateFavoritesItem();
    }
  }

  @Override
  public void dispose() {
    // Iterates over a copy because close() removes each window from _topicWindows.
    for (TopicWindow window : new ArrayList<TopicWindow>(_topicWindows)) {
      window.close();
    }
    _topicWindows.clear();
    _lastActive = null;
    if (_navigatorFrame != null) {
      // Detaches the shared navigator panel so it is not left inside the disposed frame; a later
      // showNavigatorWindow builds a new frame because the field is reset.
      _navigatorFrame.getContentPane().remove(_navigatorPanel);
      _navigatorFrame.dispose();
      _navigatorFrame = null;
    }
    synchronized (_protocolHandlers) {
      _protocolHandlers.clear();
    }
    _favoritesModel = null;
    // With the library gone, _resolveLink and _findAssociativeTopics fall back to their
    // null-library paths.
    _library = null;
  }

  /**
   * Shows a topic URL: in a new topic window, or in the one last used.
   *
   * @param title the title to show until the page gives its own, or null
   * @param location hint for the location of the window, or null
   * @param size hint for the size of the window, or null
   */
  protected void displayURL(URL url, String title, boolean newWindow, Point location,
                            Dimension size) throws TopicDisplayException {
    // A new window is forced when asked; otherwise the last active window is reused, and the
    // location and size hints are applied only when given.
    TopicWindow window = newWindow ? null : _reusableWindow();
    if (window == null) {
      window = _createTopicWindow(location, size);
    }
    else {
      if (location != null) {
        window.setLocation(location);
      }
      if (size != null) {
        window.setSize(size);
      }
    }
    window.showURL(url, title);
    // When docking is on but no window holds the navigator, as for the first window or after the
    // docked one closed, the navigator docks into this window; a window already holding it keeps
    // it.
    if (_docked && !_isNavigatorDocked()) {
      window.setNavigatorDocked(true);
    }
    // showWindow also records this window as last active for the next reuse.
    window.showWindow();
  }

  /**
   * Shows the topic the navigator has selected, in a new window or the last one used.
   */
  private void _displaySelectedTopic(boolean newWindow) {
    // Nothing selected in the active navigator gives a beep instead of an error.
    Topic topic = _navigatorPanel.getSelectedTopic();
    if (topic == null) {
      Toolkit.getDefaultToolkit().beep();
      return;
    }
    try {
      displayTopic(topic, newWindow, null, null);
    }
    catch (TopicDisplayException e) {
      // Called from menu and tool bar actions, so failures are printed rather than thrown.
      System.err.println(e.getMessage());
    }
  }

  /**
   * Looks a string up in one of the help's resource bundles (Generic, MenuLabels, MiscBundle);
   * a missing key gives the key itself.
   */
  private static String _getString(String bundleName, String key) {
    // Bundles live under oracle.help.resource and follow StaticLocaleContext's locale; a missing
    // bundle or key both throw MissingResourceException, so _getString("MenuLabels", "menu.File")
    // with no such entry yields "menu.File".
    try {
      return ResourceBundle.getBundle("oracle.help.resource." + bundleName,
                                      StaticLocaleContext.getLocale()).getString(key);
    }
    catch (MissingResourceException e) {
      return key;
    }
  }

  // ---------------------------------------------------------------------------------------------
  // Navigator window

  private JFrame _getNavigatorFrame() {
    // Built once and reused; dispose() resets the field so the next call builds a fresh frame.
    if (_navigatorFrame == null) {
      JFrame frame = new JFrame(_getString("Generic", "defaultNavigatorWindow.title"));
      // Closing only hides the frame through the listener below, keeping the panel and menus for
      // reuse.
      frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
      frame.addWindowListener(new WindowAdapter() {
        @Override
        public void windowClosing(WindowEvent e) {
          _navigatorFrame.setVisible(false);
          // In stand-alone mode the program ends once no other window is visible either.
          _exitIfAllClosed();
        }
      });
      frame.getContentPane().setLayout(new BorderLayout());

      JMenuBar menuBar = new JMenuBar();
      JMenu fileMenu = _menu("menu.File");
      fileMenu.add(_menuItem("menu.Display", e -> _displaySelectedTopic(false)));
      fileMenu.add(_menuItem("menu.Display_New", e -> _displaySelectedTopic(true)));
      fileMenu.addSeparator();
      fileMenu.add(_menuItem("menu.Close", e -> {
        _navigatorFrame.setVisible(false);
        _exitIfAllClosed();
      }));
      // Exit is offered only when the help runs as its own program.
      if (_standAlone) {
        fileMenu.add(_menuItem("menu.Exit", e -> System.exit(0)));
      }
      menuBar.add(fileMenu);
      // Dock is offered only when topic windows can be created to dock into.
      if (_browserClass != null) {
        JMenu viewMenu = _menu("menu.View");
        viewMenu.add(_menuItem("menu.Dock", e -> _setDocked(true)));
        menuBar.add(viewMenu);
      }
      menuBar.add(_createHelpMenu());
      frame.setJMenuBar(menuBar);

      JToolBar toolBar = new JToolBar();
      toolBar.setFloatable(false);
      toolBar.add(_toolButton("menu.Display", "toolbar.Display.tooltip",
                              e -> _displaySelectedTopic(false)));
      toolBar.add(_toolButton("menu.Display_New", "toolbar.Display_New.tooltip",
                              e -> _displaySelectedTopic(true)));
      if (_browserClass != null) {
        toolBar.add(_toolButton("menu.Dock", "toolbar.Dock.tooltip", e -> _setDocked(true)));
      }
      // a button a row where the labels (Dutch, say) are wider than the window's default size
      if (toolBar.getPreferredSize().width > _NAVIGATOR_SIZE.width) {
        // Zero rows lets the grid add one row per button in a single column.
        toolBar.setLayout(new GridLayout(0, 1));
      }
      frame.getContentPane().add(toolBar, BorderLayout.NORTH);

      frame.setSize(_NAVIGATOR_SIZE);
      // Placement is left to the platform since the frame has no position of its own yet.
      frame.setLocationByPlatform(true);
      _navigatorFrame = frame;
    }
    return _navigatorFrame;
  }

  private JMenu _createHelpMenu() {
    JMenu helpMenu = _menu("menu.Help");
    // Help on Help opens in the window last used, like a normal Display.
    JMenuItem helpOnHelp = _menuItem("menu.HelpOnHelp", e -> {
      Topic topic = _navigatorPanel.getHelpOnHelpTopic();
      if (topic != null) {
        try {
          displayTopic(topic, false, null, null);
        }
        catch (TopicDisplayException ex) {
          System.err.println(ex.getMessage());
        }
      }
    });
    helpMenu.add(helpOnHelp);
    helpMenu.addMenuListener(new javax.swing.event.MenuListener() {
      @Override
      public void menuSelected(javax.swing.event.MenuEvent e) {
        // Enabled state is computed each time the menu opens, since the topic may be set after the
        // menu was built.
        helpOnHelp.setEnabled(_navigatorPanel.getHelpOnHelpTopic() != null);
      }

      @Override
      public void menuDeselected(javax.swing.event.MenuEvent e) {
        // Nothing to update when the menu closes.
      }

      @Override
      public void menuCanceled(javax.swing.event.MenuEvent e) {
        // Nothing to update when the menu closes.
      }
    });
    return helpMenu;
  }

  /**
   * Changes the shared mode, then lets showNavigatorWindow move the panel: into a topic window
   * when docking, back into the frame when undocking.
   */
  private void _setDocked(boolean docked) {
    _docked = docked;
    showNavigatorWindow();
  }

  // ---------------------------------------------------------------------------------------------
  // Topic windows

  private boolean _isNavigatorDocked() {
    // True if any open window currently holds the navigator panel.
    for (TopicWindow window : _topicWindows) {
      if (window.isNavigatorDocked()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns the topic window last active, else the last one created, or null if there is none.
   */
  private TopicWindow _reusableWindow() {
    // The contains check skips a window already closed; otherwise the newest window is the
    // fallback.
    if ((_lastActive != null) && _topicWindows.contains(_lastActive)) {
      return _lastActive;
    }
    return _topicWindows.isEmpty() ? null : _topicWindows.get(_topicWindows.size() - 1);
  }

  private TopicWindow _createTopicWindow(Point location, Dimension size)
    throws TopicDisplayException {
    // Without a browser class no topic window can show pages, so the display fails here.
    if (_browserClass == null) {
      throw new TopicDisplayException("Cannot Display Topic: no HTML browser class");
    }
    HTMLBrowser browser = _createBrowser();
    TopicWindow window = new TopicWindow(browser);
    // Without a hint the window gets the default 640 by 560 pixels.
    window.setSize((size != null) ? size : _TOPIC_SIZE);
    if (location != null) {
      window.setLocation(location);
    }
    else if ((_navigatorFrame != null) && _navigatorFrame.isShowing()) {
      Rectangle bounds = _navigatorFrame.getBounds();
      window.setLocation(bounds.x + bounds.width + 8, bounds.y);
    }
    else {
      window.setLocationByPlatform(true);
    }
    // The new window becomes last active, so the next display without newWindow reuses it.
    _topicWindows.add(window);
    _lastActive = window;
    return window;
  }

  private HTMLBrowser _createBrowser() throws TopicDisplayException {
    try {
      // Needs a public no-argument constructor; a missing constructor, an abstract class or a
      // class that is not an HTMLBrowser all end in a TopicDisplayException.
      return (HTMLBrowser)_browserClass.getDeclaredConstructor().newInstance();
    }
    catch (Exception e) {
      throw new TopicDisplayException("Cannot create the HTML browser " +
                                      _browserClass.getName() + ": " + e, e);
    }
  }

  /**
   * In stand-alone mode, ends the program once none of its windows is showing.
   */
  private void _exitIfAllClosed() {
    if (!_standAlone) {
      return;
    }
    // Counts every window of the application, dialogs included; any visible one keeps the program
    // running, and windows being closed are hidden before this is called.
    for (Window window : Window.getWindows()) {
      if (window.isVisible()) {
        return;
      }
    }
    System.exit(0);
  }

  /**
   * Returns the topics of the associative links named in a list of names separated by ';'.
   */
  private List<Topic> _findAssociativeTopics(String names) {
    List<Topic> topics = new ArrayList<Topic>();
    Book[] books = (_library != null) ? _library.getBooks() : null;
    if ((names == null) || (books == null)) {
      return topics;
    }
    // Names are split on ';' and trimmed: "Setup; Install" gives "Setup" and "Install", each
    // matched case-insensitively against every book's associative links, with duplicate topics
    // dropped and first-found order kept.
    for (String name : names.split(";")) {
      name = name.trim();
      for (Book book : books) {
        AssociativeLink[] links = book.getAssociativeLinks();
        for (int i = 0; (links != null) && (i < links.length); i++) {
          // A link with a null name never matches, since equalsIgnoreCase returns false for null.
          if (name.equalsIgnoreCase(links[i].getName())) {
            Topic[] linkTopics = links[i].getTopics();
            for (int j = 0; (linkTopics != null) && (j < linkTopics.length); j++) {
              if (!topics.contains(linkTopics[j])) {
                topics.add(linkTopics[j]);
              }
            }
          }
        }
      }
    }
    return topics;
  }

  /**
   * Resolves the ID of a "topicid:" or "popup:" link through the library; failing that, reads it
   * as a URL relative to the page holding the link.
   */
  private URL _resolveLink(String id, URL base) {
    // A null or blank ID resolves to nothing.
    if ((id == null) || (id.trim().length() == 0)) {
      return null;
    }
    id = id.trim();
    // An ID the library knows wins over reading the same text as a relative path.
    URL url = (_library != null) ? _library.mapIDToURL(id) : null;
    if (url == null) {
      try {
        // With a base, the ID resolves relative to it: base ".../help/a.html" and ID "b.html" give
        // ".../help/b.html"; without a base it must be an absolute URL, and a malformed one gives
        // null.
        url = (base != null) ? new URL(base, id) : new URL(id);
      }
      catch (Exception e) {
        url = null;
      }
    }
    return url;
  }

  private static void _applyIconImage(Window window) {
    Image icon = ImageLoader.getIconImage();
    // Only frames carry an icon image, so dialogs are left alone.
    if ((icon != null) && (window instanceof Frame)) {
      ((Frame)window).setIconImage(icon);
    }
  }

  private static JMenu _menu(String key) {
    return MnemonicUtils.createMenu(_getString("MenuLabels", key));
  }

  private static JMenuItem _menuItem(String key, ActionListener action) {
    return _menuItem("MenuLabels", key, action);
  }

  private static JMenuItem _menuItem(String bundle, String key, ActionListener action) {
    JMenuItem item = MnemonicUtils.createMenuItem(_getString(bundle, key));
    item.addActionListener(action);
    return item;
  }

  private static JButton _toolButton(String labelKey, String tooltipKey,
                                     ActionListener action) {
    // Tool buttons show the menu label without its mnemonic marker.
    JButton button =
      new JButton(MnemonicUtils.stripMnemonic(_getString("MenuLabels", labelKey)));
    button.setToolTipText(_getString("MenuLabels", tooltipKey));
    // Not focusable, so clicking a button leaves the keyboard focus in the page.
    button.setFocusable(false);
    button.addActionListener(action);
    return button;
  }

  /**
   * A frame showing topics through one HTMLBrowser, with menus and a tool bar for moving through
   * its history, printing, finding and the navigator.
   */
  private class TopicWindow extends JFrame implements URLListener, ProtocolListener {
    TopicWindow(HTMLBrowser browser) {
      super(_getString("Generic", "defaultTopicWindow.title"));
      _browser = browser;
      // The browser's component sits in the center panel, and moves into the split pane while the
      // navigator is docked here.
      _htmlComponent = browser.getHTMLContainer();
      _browser.addURLListener(this);
      _browser.addProtocolListener(this);

      // Closing goes through close() so the browser is released and the window leaves the list.
      setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
      addWindowListener(new WindowAdapter() {
        @Override
        public void windowClosing(WindowEvent e) {
          close();
          _exitIfAllClosed();
        }

        @Override
        public void windowActivated(WindowEvent e) {
          // Activation updates the window that displayURL and Dock reuse.
          _lastActive = TopicWindow.this;
        }
      });

      // Each tick, every 300 ms, refreshes the title and buttons, and the timer stops when the
      // count runs out: 10 ticks cover about three seconds after each start.
      _refreshTimer = new Timer(_REFRESH_DELAY, e -> {
        _refreshState();
        if (--_refreshesLeft <= 0) {
          ((Timer)e.getSource()).stop();
        }
      });

      // Menus and tool bar must exist before _refreshState, which enables their items, and before
      // setNavigatorDocked, which relabels the Dock item and button.
      _buildMenus();
      _buildToolBar();
      _center = new JPanel(new BorderLayout());
      _center.add(_htmlComponent, BorderLayout.CENTER);
      getContentPane().add(_center, BorderLayout.CENTER);
      _applyIconImage(this);
      _refreshState();
    }

    void showURL(URL url, String title) {
      // A blank or null title leaves the current title until the page gives its own.
      if ((title != null) && (title.trim().length() > 0)) {
        setTitle(title);
      }
      _browser.setURL(url);
      // The refresh restarts so the page title and history buttons catch up as the page loads.
      _startRefresh();
    }

    void showWindow() {
      _applyIconImage(this);
      setVisible(true);
      setState(Frame.NORMAL);
      toFront();
      // Recorded at once rather than waiting for the activation event, so an immediate next
      // display reuses this window.
      _lastActive = this;
    }

    /**
     * Puts the navigator panel at the left of the page, or takes it away.
     */
    void setNavigatorDocked(boolean docked) {
      // Returning when nothing changes also ends the recursion through the other windows when
      // docking.
      if (docked == _navigatorDocked) {
        return;
      }
      _navigatorDocked = docked;
      _center.removeAll();
      if (docked) {
        // Docking here takes the panel away from any other window holding it.
        for (TopicWindow other : _topicWindows) {
          if (other != this) {
            other.setNavigatorDocked(false);
          }
        }
        // Building the split pane with the panel takes it from the navigator frame or any other
        // parent.
        _splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, _navigatorPanel,
                                    _htmlComponent);
        _splitPane.setDividerLocation(_NAVIGATOR_SIZE.width);
        _center.add(_splitPane, BorderLayout.CENTER);
        // Widens a narrow window by the navigator's width so the page keeps room: a 500 pixel
        // window grows to 820, while a default 640 pixel one is not below 320 plus 320 and stays.
        if (getWidth() < _NAVIGATOR_SIZE.width + _TOPIC_SIZE.width / 2) {
          setSize(getWidth() + _NAVIGATOR_SIZE.width, getHeight());
        }
      }
      else {
        // Removed only if still here; if another window docked it, it has already moved.
        if (_navigatorPanel.getParent() == _splitPane) {
          _splitPane.remove(_navigatorPanel);
        }
        _splitPane = null;
        _center.add(_htmlComponent, BorderLayout.CENTER);
      }
      // The Dock item and button relabel to Undock while docked, without the mnemonic marker.
      _dockItem.setText(MnemonicUtils.stripMnemonic(
        _getString("MenuLabels", docked ? "menu.Undock" : "menu.Dock")));
      _dockButton.setText(_dockItem.getText());
      _dockButton.setToolTipText(
        _getString("MenuLabels", docked ? "toolbar.Undock.tooltip" : "toolbar.Dock.tooltip"));
      // The center's contents changed, so layout and painting must be redone.
      _center.revalidate();
      _center.repaint();
    }

    boolean isNavigatorDocked() {
      return _navigatorDocked;
    }

    void updateFavoritesItem() {
      // The item is hidden when no favorites model is set.
      _favoritesItem.setVisible(_favoritesModel != null);
    }

    /**
     * Removes the window and releases its browser.
     */
    void close() {
      // Close may be reached from the closing event, the Close item and dispose(), so a second
      // call does nothing.
      if (_closed) {
        return;
      }
      _closed = true;
      // Stopping the timer keeps ticks from reaching a disposed browser.
      _refreshTimer.stop();
      // The navigator panel is taken out first so it is not left in the disposed window, and the
      // docked flag is cleared so _isNavigatorDocked no longer counts this window.
      if ((_splitPane != null) && (_navigatorPanel.getParent() == _splitPane)) {
        _splitPane.remove(_navigatorPanel);
      }
      _navigatorDocked = false;
      // Leaving the list and clearing _lastActive keeps _reusableWindow from picking a closed
      // window.
      _topicWindows.remove(this);
      if (_lastActive == this) {
        _lastActive = null;
      }
      setVisible(false);
      dispose();
      // Listeners are removed before the browser is disposed, so no callbacks reach the closed
      // window.
      _browser.removeURLListener(this);
      _browser.removeProtocolListener(this);
      _browser.dispose();
    }

    @Override
    public void urlChanged(URLEvent event) {
      // Browser callbacks are deferred to the Swing event thread, where the window's components
      // are updated.
      SwingUtilities.invokeLater(this::_startRefresh);
    }

    @Override
    public void anchorChanged(URLEvent event) {
      // An anchor move stays on the same page, so one refresh suffices without the timer.
      SwingUtilities.invokeLater(this::_refreshState);
    }

    @Override
    public void protocolReceived(ProtocolEvent event) {
      // The event's values are read now and only they are passed to the deferred work.
      final int id = event.getID();
      final String link = event.getLinkID();
      SwingUtilities.invokeLater(() -> _handleProtocol(id, link));
    }

    private void _handleProtocol(int id, String link) {
      // The window may have closed between the link click and this run.
      if (_closed) {
        return;
      }
      // The page holding the link is the base for relative IDs and the document URL given to
      // custom handlers.
      URL base = _browser.getURL();
      if (id == ProtocolEvent.TOPICID) {
        URL url = _resolveLink(link, base);
        if (url != null) {
          showURL(url, null);
        }
        else {
          System.err.println("Cannot Display Topic: Topic ID " + link + " not found.");
        }
      }
      else if (id == ProtocolEvent.POPUP) {
        URL url = _resolveLink(link, base);
        if (url != null) {
          _showPopup(url);
        }
        else {
          System.err.println("Cannot Display Popup: Topic ID " + link + " not found.");
        }
      }
      else if (id == ProtocolEvent.ALINK) {
        _showAssociativeTopics(_findAssociativeTopics(link));
      }
      else if (id == ProtocolEvent.CUSTOM) {
        // A custom link splits at its first colon: "mail:to:x" gives protocol "mail" and data
        // "to:x"; with no colon the whole link is the protocol and the data is empty.
        String protocol = link;
        String data = "";
        int colon = (link != null) ? link.indexOf(':') : -1;
        if (colon >= 0) {
          protocol = link.substring(0, colon);
          data = link.substring(colon + 1);
        }
        CustomProtocolHandler handler = null;
        if (protocol != null) {
          synchronized (_protocolHandlers) {
            // Trimmed and lowercased the same way as the keys in registerCustomProtocolHandler.
            handler = _protocolHandlers.get(protocol.trim().toLowerCase(Locale.ENGLISH));
          }
        }
        if (handler != null) {
          // The handler runs on the event thread with this window as parent for any dialog.
          handler.handleCustomProtocol(data, base, this);
        }
        else {
          System.err.println("No handler registered for custom protocol " + protocol);
        }
      }
    }

    /**
     * Shows the topics of an associative link: the only one directly, several in a list to
     * choose from.
     */
    private void _showAssociativeTopics(List<Topic> topics) {
      // No matching topics gives an information message instead of a list.
      if (topics.isEmpty()) {
        JOptionPane.showMessageDialog(this,
                                      _getString("Generic", "topicDisplay.aLinkPopup.notopics"),
                                      _getString("Generic", "topicDisplay.aLinkPopup.title"),
                                      JOptionPane.INFORMATION_MESSAGE);
        return;
      }
      // A single topic is shown directly, without asking.
      if (topics.size() == 1) {
        _showTopicHere(topics.get(0));
        return;
      }

      // The dialog is modal, so setVisible(true) below blocks until it is disposed and the choice
      // can be read afterwards.
      final JDialog dialog =
        new JDialog(this, _getString("Generic", "topicDisplay.aLinkPopup.title"), true);
      String[] labels = new String[topics.size()];
      for (int i = 0; i < labels.length; i++) {
        String label = topics.get(i).getLabel();
        labels[i] = (label != null) ? label : "";
      }
      final JList<String> list = new JList<String>(labels);
      list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      list.setSelectedIndex(0);
      // A one-element array lets the button action hand the choice back out of the lambda.
      final Topic[] chosen = new Topic[1];
      JButton display = MnemonicUtils.createButton(
        _getString("Generic", "topicDisplay.aLinkPopup.display"));
      display.addActionListener(e -> {
        int index = list.getSelectedIndex();
        if (index >= 0) {
          // Only Display records a choice; Cancel or closing the dialog leaves it null, showing
          // nothing.
          chosen[0] = topics.get(index);
          dialog.dispose();
        }
      });
      JButton cancel = MnemonicUtils.createButton(
        _getString("Generic", "topicDisplay.aLinkPopup.cancel"));
      cancel.addActionListener(e -> dialog.dispose());
      list.addMouseListener(new java.awt.event.MouseAdapter() {
        @Override
        public void mouseClicked(java.awt.event.MouseEvent e) {
          // A double click acts like pressing Display.
          if (e.getClickCount() > 1) {
            display.doClick();
          }
        }
      });

      JPanel content = new JPanel(new BorderLayout(0, 6));
      content.setBorder(new EmptyBorder(8, 8, 8, 8));
      content.add(MnemonicUtils.createLabel(
        _getString("Generic", "topicDisplay.aLinkPopup.prompt"), list), BorderLayout.NORTH);
      content.add(new JScrollPane(list), BorderLayout.CENTER);
      JPanel buttons = new JPanel();
      buttons.add(display);
      buttons.add(cancel);
      content.add(buttons, BorderLayout.SOUTH);
      dialog.setContentPane(content);
      // Enter presses Display.
      dialog.getRootPane().setDefaultButton(display);
      dialog.pack();
      dialog.setLocationRelativeTo(this);
      dialog.setVisible(true);

      if (chosen[0] != null) {
        _showTopicHere(chosen[0]);
      }
    }

    private void _showTopicHere(Topic topic) {
      try {
        // Any exception from the topic's target is reported the same way as a missing URL.
        URL url = topic.getTarget().getURL();
        if (url != null) {
          showURL(url, topic.getLabel());
          return;
        }
      }
      catch (Exception e) {
        // Reported below like a topic without a URL.
      }
      System.err.println("Cannot Display Topic " + topic.getLabel());
    }

    /**
     * Shows a page in a small window at the mouse, closed when it loses the focus or on Escape.
     */
    private void _showPopup(URL url) {
      final HTMLBrowser popupBrowser;
      try {
        // The popup has its own browser, so the window's page and history stay untouched.
        popupBrowser = _createBrowser();
      }
      catch (TopicDisplayException e) {
        System.err.println(e.getMessage());
        return;
      }
      final JDialog popup = new JDialog(this);
      popup.setUndecorated(true);
      JComponent content = new JPanel(new BorderLayout());
      content.setBorder(javax.swing.BorderFactory.createLineBorder(java.awt.Color.DARK_GRAY));
      content.add(popupBrowser.getHTMLContainer(), BorderLayout.CENTER);
      popup.setContentPane(content);
      popup.setSize(_POPUP_SIZE);
      PointerInfo pointer = MouseInfo.getPointerInfo();
      if (pointer != null) {
        Point p = pointer.getLocation();
        // Placed 8 pixels right of and below the mouse; without pointer information it is centered
        // on the window.
        popup.setLocation(p.x + 8, p.y + 8);
      }
      else {
        popup.setLocationRelativeTo(this);
      }
      // The isDisplayable check keeps a focus loss after Escape from disposing the popup and its
      // browser twice.
      Runnable closer = () -> {
        if (popup.isDisplayable()) {
          popup.dispose();
          popupBrowser.dispose();
        }
      };
      popup.addWindowFocusListener(new java.awt.event.WindowFocusListener() {
        @Override
        public void windowGainedFocus(WindowEvent e) {
          // Nothing to do until the focus goes elsewhere.
        }

        @Override
        public void windowLostFocus(WindowEvent e) {
          closer.run();
        }
      });
      // WHEN_IN_FOCUSED_WINDOW makes Escape work wherever the focus is inside the popup.
      content.registerKeyboardAction(e -> closer.run(),
                                     KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                                     JComponent.WHEN_IN_FOCUSED_WINDOW);
      popupBrowser.setURL(url);
      popup.setVisible(true);
    }

    private void _buildMenus() {
      JMenuBar menuBar = new JMenuBar();

      JMenu fileMenu = _menu("menu.File");
      _printItem = _menuItem("menu.PrintTopic", e -> _print());
      // The shortcut mask is the platform's menu shortcut key.
      _printItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, _shortcutMask()));
      fileMenu.add(_printItem);
      _favoritesItem = _menuItem("MiscBundle", "addfavoriteitem.addtofavoritesdot",
                                 e -> _addToFavorites());
      fileMenu.add(_favoritesItem);
      // Starts with the visibility matching the favorites model set now.
      updateFavoritesItem();
      fileMenu.addSeparator();
      fileMenu.add(_menuItem("menu.Close", e -> {
        close();
        _exitIfAllClosed();
      }));
      if (_standAlone) {
        fileMenu.add(_menuItem("menu.Exit", e -> System.exit(0)));
      }
      menuBar.add(fileMenu);

      JMenu editMenu = MnemonicUtils.createMenu(_getString("MiscBundle", "edit.title"));
      JMenuItem copy = _menuItem("MiscBundle", "edit.copy", e -> _copy());
      copy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, _shortcutMask()));
      editMenu.add(copy);
      JMenuItem selectAll = _menuItem("MiscBundle", "edit.selectAll", e -> _browser.selectAll());
      selectAll.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, _shortcutMask()));
      editMenu.add(selectAll);
      editMenu.addSeparator();
      JMenuItem find = _menuItem("MiscBundle", "edit.find", e -> _browser.runFindDialog());
      find.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, _shortcutMask()));
      editMenu.add(find);
      JMenu fontMenu = MnemonicUtils.createMenu(_getString("MiscBundle", "edit.fontSize"));
      fontMenu.add(_menuItem("MiscBundle", "edit.increase", e -> _browser.increaseFontSize()));
      fontMenu.add(_menuItem("MiscBundle", "edit.decrease", e -> _browser.decreaseFontSize()));
      editMenu.add(fontMenu);
      menuBar.add(editMenu);

      JMenu viewMenu = _menu("menu.View");
      viewMenu.add(_menuItem("menu.Navigator", e -> showNavigatorWindow()));
      _dockItem = _menuItem("menu.Dock", e -> _toggleDock());
      viewMenu.add(_dockItem);
      menuBar.add(viewMenu);

      JMenu goMenu = _menu("menu.Go");
      _backItem = _menuItem("menu.Back", e -> _goBack());
      // Alt with the left and right arrows moves through the history.
      _backItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,
                                                      java.awt.event.InputEvent.ALT_DOWN_MASK));
      goMenu.add(_backItem);
      _forwardItem = _menuItem("menu.Forward", e -> _goForward());
      _forwardItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,
                                                         java.awt.event.InputEvent.ALT_DOWN_MASK));
      goMenu.add(_forwardItem);
      menuBar.add(goMenu);

      menuBar.add(_createHelpMenu());
      setJMenuBar(menuBar);
    }

    private void _buildToolBar() {
      JToolBar toolBar = new JToolBar();
      toolBar.setFloatable(false);
      toolBar.add(_toolButton("menu.Navigator", "toolbar.Navigator.tooltip",
                              e -> showNavigatorWindow()));
      _backButton = _toolButton("menu.Back", "toolbar.Back.tooltip", e -> _goBack());
      toolBar.add(_backButton);
      _forwardButton = _toolButton("menu.Forward", "toolbar.Forward.tooltip",
                                   e -> _goForward());
      toolBar.add(_forwardButton);
      _printButton = _toolButton("menu.PrintTopic", "toolbar.PrintTopic.tooltip",
                                 e -> _print());
      toolBar.add(_printButton);
      _dockButton = _toolButton("menu.Dock", "toolbar.Dock.tooltip", e -> _toggleDock());
      toolBar.add(_dockButton);
      getContentPane().add(toolBar, BorderLayout.NORTH);
    }

    private void _toggleDock() {
      // Marking this window last active makes showNavigatorWindow dock into it; the mode flips
      // from this window's own state, so toggling an undocked window while another holds the
      // navigator docks it here.
      _lastActive = this;
      _setDocked(!_navigatorDocked);
    }

    private void _goBack() {
      // The refresh restarts so the buttons and title follow the page reached.
      if (_browser.canGoBack()) {
        _browser.goBack();
        _startRefresh();
      }
    }

    private void _goForward() {
      if (_browser.canGoForward()) {
        _browser.goForward();
        _startRefresh();
      }
    }

    private void _print() {
      URL url = _browser.getURL();
      // Same condition that enables the Print item and button in _refreshState.
      if ((url != null) && _browser.isPrintingSupported()) {
        _browser.printURL(url);
      }
    }

    private void _copy() {
      String text = _browser.getSelectedText();
      // An empty selection leaves the clipboard as it was.
      if ((text != null) && (text.length() > 0)) {
        Toolkit.getDefaultToolkit().getSystemClipboard()
               .setContents(new StringSelection(text), null);
      }
    }

    /**
     * Asks a name for the page shown and adds it to the favorites.
     */
    private void _addToFavorites() {
      URL url = _browser.getURL();
      if ((_favoritesModel == null) || (url == null)) {
        return;
      }
      // The current page title is offered as the default name.
      Object name = JOptionPane.showInputDialog(this,
                                                MnemonicUtils.stripMnemonic(
                                                  _getString("MiscBundle",
                                                            "addfavoriteitem.topicname")),
                                                MnemonicUtils.stripMnemonic(
                                                  _getString("MiscBundle",
                                                            "addfavoriteitem.addtofavorites")),
                                                JOptionPane.PLAIN_MESSAGE, null, null,
                                                _browser.getCurrentPageTitle());
      // Null means the dialog was cancelled; an empty name is still accepted.
      if (name == null) {
        return;
      }
      // The favorite records the page's URL as text, under the chosen name.
      Topic topic = new SimpleTopic(name.toString(),
                                    new SimpleURLTarget(null, url.toString()), null);
      _favoritesModel.addFavorite(null, name.toString(), topic);
    }

    /**
     * Refreshes the title and buttons a few times while a page loads, since the page title is
     * known only once it is parsed.
     */
    private void _startRefresh() {
      if (_closed) {
        return;
      }
      _refreshState();
      // Resetting the count gives each new page the full run of ticks even if a previous run was
      // still going.
      _refreshesLeft = _REFRESH_COUNT;
      _refreshTimer.restart();
    }

    private void _refreshState() {
      if (_closed) {
        return;
      }
      // The page title replaces the window title only once a page is set and the title is
      // non-blank.
      if (_browser.getURL() != null) {
        String title = _browser.getCurrentPageTitle();
        if ((title != null) && (title.trim().length() > 0)) {
          setTitle(title);
        }
      }
      boolean back = _browser.canGoBack();
      boolean forward = _browser.canGoForward();
      boolean print = (_browser.getURL() != null) && _browser.isPrintingSupported();
      _backItem.setEnabled(back);
      _backButton.setEnabled(back);
      _forwardItem.setEnabled(forward);
      _forwardButton.setEnabled(forward);
      _printItem.setEnabled(print);
      _printButton.setEnabled(print);
    }

    private int _shortcutMask() {
      return Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
    }

    private final HTMLBrowser _browser;
    private final Component _htmlComponent;
    private final JPanel _center;
    private final Timer _refreshTimer;
    /**
     * Ticks left before the refresh timer stops itself.
     */
    private int _refreshesLeft;
    /**
     * Set only while the navigator is docked in this window.
     */
    private JSplitPane _splitPane;
    private boolean _navigatorDocked;
    private boolean _closed;
    private JMenuItem _printItem;
    private JMenuItem _favoritesItem;
    private JMenuItem _dockItem;
    private JMenuItem _backItem;
    private JMenuItem _forwardItem;
    private AbstractButton _backButton;
    private AbstractButton _forwardButton;
    private AbstractButton _printButton;
    private AbstractButton _dockButton;
  }

  /**
   * Default sizes in pixels; the navigator width is also the divider position when docked.
   */
  private static final Dimension _NAVIGATOR_SIZE = new Dimension(320, 560);
  private static final Dimension _TOPIC_SIZE = new Dimension(640, 560);
  private static final Dimension _POPUP_SIZE = new Dimension(360, 220);
  /**
   * Refresh timer delay in milliseconds.
   */
  private static final int _REFRESH_DELAY = 300;
  private static final int _REFRESH_COUNT = 10;

  private final Class<?> _browserClass;
  private final DefaultNavigatorPanel _navigatorPanel;
  private Library _library;
  private final boolean _standAlone;
  /**
   * The shared docking mode, changed by the Dock and Undock actions of any window.
   */
  private boolean _docked;
  private JFrame _navigatorFrame;
  /**
   * Open topic windows in creation order; the last is the reuse fallback.
   */
  private final List<TopicWindow> _topicWindows = new ArrayList<TopicWindow>();
  private TopicWindow _lastActive;
  /**
   * Keys are lowercased protocol names; access is synchronized.
   */
  private final Map<String, CustomProtocolHandler> _protocolHandlers =
    new HashMap<String, CustomProtocolHandler>();
  private FavoritesModel _favoritesModel;
}
