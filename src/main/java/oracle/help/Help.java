package oracle.help;

import java.applet.AppletContext;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Window;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import oracle.bali.ewt.help.HelpProvider;
import oracle.bali.ewt.help.HelpUtils;
import oracle.bali.ewt.util.WindowUtils;
import oracle.help.common.IndirectTarget;
import oracle.help.common.SimpleTopic;
import oracle.help.common.SimpleURLTarget;
import oracle.help.common.Topic;
import oracle.help.common.View;
import oracle.help.common.util.java.StaticLocaleContext;
import oracle.help.java.protocol.DefaultExternalProtocolHandler;
import oracle.help.java.util.ImageLoader;
import oracle.help.library.Book;
import oracle.help.library.Library;
import oracle.help.library.LibraryException;
import oracle.help.navigator.Navigator;
import oracle.help.navigator.NavigatorEvent;
import oracle.help.navigator.NavigatorException;
import oracle.help.navigator.NavigatorListener;
import oracle.help.navigator.NavigatorTabPanel;
import oracle.help.navigator.favoritesNavigator.DefaultFavoritesModel;
import oracle.help.navigator.favoritesNavigator.FavoritesModel;
import oracle.help.navigator.favoritesNavigator.FavoritesNavigator;
import oracle.help.topicDisplay.TopicDisplayException;

public class Help implements HelpProvider, oracle.ewt.help.HelpProvider, NavigatorListener {
  public Help() {
    this(true, false);
  }

  /**
   * Instantiates a new Help object using a user-provided htmlBrowserClass as its 
   * browser implementation.
   * 
   * @param htmlBrowserClass The class for displaying the topics.
   */
  public Help(Class htmlBrowserClass) {
    this(htmlBrowserClass, true, false);
  }

  /**
   * Instantiates a new Help object that displays topics through the given
   * applet context.
   * 
   * @param appletContext The setting for the browser implementation's
   *   AppletContext instance (HTML frame container).  Must be non-null.
   * 
   * @param targetFrame The target frame in which topics are displayed.
   */
  public Help(AppletContext appletContext, String targetFrame) {
    this(appletContext, targetFrame, true, false);
  }

  /**
   * Instantiates a new Help object using the built-in ICEBrowser as its 
   * browser implementation.
   * 
   * @param combineBooks indicates whether navigator panels for different books
   *   be placed in the same tabbed pane of views panel.
   * 
   * @param useLabelInfo indicates whether book views with different labels
   *   be placed in different navigators.
   */
  public Help(boolean combineBooks, boolean useLabelInfo) {
    this(combineBooks, useLabelInfo, false);
  }

  
  /**
   * Instantiates a new Help object using the built-in ICEBrowser as its 
   * browser implementation.
   * 
   * @param combineBooks indicates whether navigator panels for different books
   *   be placed in the same tabbed pane of views panel.
   * 
   * @param useLabelInfo indicates whether book views with different labels
   *   be placed in different navigators.
   * @param dockedByDefault indicates whether the navigator should be docked 
   * by default.
   */

  public Help(boolean combineBooks, boolean useLabelInfo,
              boolean dockedByDefault) {
    // Loading the browser by name keeps it an optional runtime dependency; when it is absent the
    // object is left uninitialised, with null library and window manager, and later calls will
    // fail on them.
    Class htmlBrowserClass = null;
    try {
      htmlBrowserClass =
        Class.forName("oracle.help.htmlBrowser.ICEBrowser");
    }
    catch (Exception e) {
      htmlBrowserClass = null;
      System.err.println("Help : Failed to load ICEBrowser");
      e.printStackTrace();
    }

    if (htmlBrowserClass != null) {
      // Initialisation must precede handler registration, because registration needs the window
      // manager created here.
      _initHelpSystem(htmlBrowserClass, null, null, combineBooks,
                      useLabelInfo, false, dockedByDefault);
      registerCustomProtocolHandler(_defaultExternalProtocol,
                                    new DefaultExternalProtocolHandler());
    }
  }

  /**
   * Instantiates a new Help object using a user-provided htmlBrowserClass as its 
   * browser implementation.
   * 
   * @param htmlBrowserClass class for displaying the topics.  
   * 
   * @param combineBooks true will place topic navigators for different books
   * in the same tabbed panel in the Navigator window.  false will create a 
   * separate tabbed panel for each book added to the library.
   * 
   * @param useLabelInfo true will place topic navigators for book views with
   * different lables in separate navigator panes.  false will place topic 
   * navigators for book views with different labels in the same navigator pane.
   * This parameter is set to false by default.
   */
  public Help(Class htmlBrowserClass, boolean combineBooks,
              boolean useLabelInfo) {
    this(htmlBrowserClass, combineBooks, useLabelInfo, false);
  }

  /**
   * Instantiates a new Help object using a user-provided htmlBrowserClass as its 
   * browser implementation.
   * 
   * @param htmlBrowserClass class for displaying the topics.  
   * 
   * @param combineBooks true will place topic navigators for different books
   * in the same tabbed panel in the Navigator window.  false will create a 
   * separate tabbed panel for each book added to the library.
   * 
   * @param useLabelInfo true will place topic navigators for book views with
   * different lables in separate navigator panes.  false will place topic 
   * navigators for book views with different labels in the same navigator pane.
   * This parameter is set to false by default.
   * 
   * @param standAloneMode true will allow program to terminate when all topic
   * windows and the navigator are closed.  false will allow the program to 
   * run when all topic windows and the navigator are closed.
   */
  public Help(Class htmlBrowserClass, boolean combineBooks,
              boolean useLabelInfo, boolean standAloneMode) {
    this(htmlBrowserClass, combineBooks, useLabelInfo, standAloneMode, false);
  }

  /**
   * Instantiates a new Help object using a user-provided htmlBrowserClass as its 
   * browser implementation.
   * 
   * @param htmlBrowserClass class for displaying the topics.  
   * 
   * @param combineBooks true will place topic navigators for different books
   * in the same tabbed panel in the Navigator window.  false will create a 
   * separate tabbed panel for each book added to the library.
   * 
   * @param useLabelInfo true will place topic navigators for book views with
   * different lables in separate navigator panes.  false will place topic 
   * navigators for book views with different labels in the same navigator pane.
   * This parameter is set to false by default.
   * 
   * @param standAloneMode true will allow program to terminate when all topic
   * windows and the navigator are closed.  false will allow the program to 
   * run when all topic windows and the navigator are closed.
   * 
   * @param dockedByDefault true if the navigator should be docked 
   * by default.
   */
  public Help(Class htmlBrowserClass, boolean combineBooks,
              boolean useLabelInfo, boolean standAloneMode,
              boolean dockedByDefault) {
    if (htmlBrowserClass != null) {
      _initHelpSystem(htmlBrowserClass, null, null, combineBooks,
                      useLabelInfo, standAloneMode, dockedByDefault);
      registerCustomProtocolHandler(_defaultExternalProtocol,
                                    new DefaultExternalProtocolHandler());
    }
    else {
      throw new IllegalArgumentException("Help: Cannot instantiate Help with null htmlBrowserClass");
    }
  }

  /**
   * Instantiates a new Help object that displays topics through the given
   * applet context.
   * 
   * @param appletContext The setting for the browser implementation's
   *   AppletContext instance (HTML frame container).  Must be non-null.
   * 
   * @param targetFrame The target frame in which topics are displayed.
   * 
   * @param combineBooks true will place topic navigators for different books
   *   in the same tabbed panel in the Navigator window.  false will create a 
   *   separate tabbed panel for each book added to the library.
   *
   * @param useLabelInfo true will place topic navigators for book views with
   *   different lables in separate navigator panes.  false will place topic 
   *   navigators for book views with different labels in the same navigator pane.
   */
  public Help(AppletContext appletContext, String targetFrame,
              boolean combineBooks, boolean useLabelInfo) {
    if (appletContext != null) {
      _initHelpSystem(null, appletContext, targetFrame, combineBooks,
                      useLabelInfo, false, false);
      registerCustomProtocolHandler(_defaultExternalProtocol,
                                    new DefaultExternalProtocolHandler());
    }
    else {
      throw new IllegalArgumentException("Help: Cannot instantiate Help with null appletContext");
    }
  }

  /** **************** Static Methods to Set Encoding and Locale ************ */
  public static void setHelpLocale(Locale helpLocale) {
    StaticLocaleContext.setLocale(helpLocale);
  }

  public static Locale getHelpLocale() {
    return StaticLocaleContext.getLocale();
  }

  public static void setHelpEncoding(String helpEncoding) {
    StaticLocaleContext.setEncoding(helpEncoding);
  }

  public static String getHelpEncoding() {
    return StaticLocaleContext.getEncoding();
  }

  /** **************** Help Methods using Default Implementations *********** */
  public void setIconImage(Image iconImage) {
    ImageLoader.setIconImage(iconImage);
  }


  // Shows the navigator window, or hides all help windows.
  public void setVisible(boolean visible) {
    if (visible) {
      _windowManager.showNavigatorWindow();
    }
    else {
      _windowManager.hideAllWindows();
    }
  }

  public void addBook(Book book) {
    try {
      _library.addBook(book);
    }
    catch (LibraryException e) {
      System.err.println(e.getMessage());
      return;
    }
    // Navigators are built only after the library accepted the book; a rejected book is reported
    // and gets no panel.
    _createNavigatorsForBook(book);
  }

  /**
   * Only the library entry is removed; the book's tab panel and its navigators stay in _tabPanels
   * and on the navigator panel.
   */
  public void removeBook(Book book) {

    try {
      _library.removeBook(book);
    }
    catch (LibraryException e) {
      System.err.println(e.getMessage());
    }
  }

  public void removeAllBooks() {
    int iter = 0;
    // The array is read once before removals start, so removing books does not disturb this loop.
    Book[] books = _library.getBooks();
    if (books != null) {
      for (iter = 0; iter < books.length; iter++) {
        removeBook(books[iter]);
      }
    }
  }

  public Book[] getBooks() {
    return _library.getBooks();
  }

  public int getBookCount() {
    return _library.getBookCount();
  }


  public static void registerClientWindow(Window aWindow) {
    WindowUtils.registerWindow(aWindow);
  }

  public static void unregisterClientWindow(Window aWindow) {
    WindowUtils.unregisterWindow(aWindow);
  }

  /**
   * Registers a Handler instance for a custom protocol.  The constructors
   * register a handler for the "external" protocol, used for launching
   * external browsers.
   */
  public void registerCustomProtocolHandler(String customProtocol,
                                            CustomProtocolHandler handler) {
    // A null window manager means initialisation did not run; the registration is dropped with a
    // message rather than failing.
    if (_windowManager != null) {
      _windowManager.registerCustomProtocolHandler(customProtocol, handler);
    }
    else {
      System.err.println("Attempting to registerCustomProtocolHandler before WindowManager creation");
    }
  }

  // Bring the help Class's NavigatorFrame to the front.
  public void showNavigatorWindow() {
    _windowManager.showNavigatorWindow();
  }

  // Bring the help Class's NavigatorFrame to the front. Additionally, set the
  // active navigator to the parameter navigator instance activeNavigator 
  public void showNavigatorWindow(Navigator activeNavigator) {
    // A null navigator leaves the active navigator unchanged.
    if (activeNavigator != null) {
      _navigatorWindowPanel.setActiveNavigator(activeNavigator);
    }
    _windowManager.showNavigatorWindow();
  }

  // Bring the help Class's NavigatorFrame to the front. Additionally, make
  // the navigator tab panel associated with the book the active one.
  public void showNavigatorWindow(Book activeBook) {
    NavigatorTabPanel tabPanelForBook = null;

    if (activeBook != null) {
      for (int iter = 0;
           (iter < _tabPanels.size()) && (tabPanelForBook == null); iter++) {
        NavigatorTabPanelInfo anInfo =
          (NavigatorTabPanelInfo)_tabPanels.get(iter);
        // Books are compared by identity, not equals, so only the same Book instance finds its
        // panel.
        if (anInfo.book == activeBook) {
          tabPanelForBook = anInfo.tabPanel;
        }

      }
    }

    // An unknown or null book just shows the navigator with its current active panel.
    if (tabPanelForBook != null) {
      _navigatorWindowPanel.setActiveNavigatorTabPanel(tabPanelForBook);
    }

    _windowManager.showNavigatorWindow();
  }

  // Returns all of the Navigator instances
  public Navigator[] getAllNavigators() {
    return _navigatorWindowPanel.getAllNavigators();
  }

  /**
   * Shows the topic for the topic ID in the specified book.  This call 
   * corresponds to a single click in the Navigator Panel.
   * @param book The book object that contains the topic to be displayed
   * @param topicID The ID associated with the topic in the book parameter
   */
  public void showTopic(Book book, String topicID) throws TopicDisplayException {
    showTopic(book, topicID, false);
  }
  
    /**
   * Shows the topic for the topic ID in the specified book.
   * In conjunction with the boolean parameter, the call can correspond
   * to a single click or double click.
   * @param book The book object that contains the topic to be displayed
   * @param topicID The ID associated with the topic in the book parameter
   * @param alwaysCreate The flag that identifies whether a new window is to
   * be created for the topic.  If true a new window is always created.  If false,
   * the topic display window may be reused.
   */
  public void showTopic(Book book, String topicID, boolean alwaysCreate)
    throws TopicDisplayException {
      showTopic(book, topicID, alwaysCreate, null, null);
  }

  /**
   * Shows the topic for the topic ID in the specified book.
   * In conjunction with the boolean parameter, the call can correspond
   * to a single click or double click.
   * @param book The book object that contains the topic to be displayed
   * @param topicID The ID associated with the topic in the book parameter
   * @param alwaysCreate The flag that identifies whether a new window is to
   * be created for the topic.  If true a new window is always created.  If false,
   * the topic display window may be reused.
   * @param location The hint for the location of the topic window.
   * @param size The hint for the size of the topic window.
   */  
  public void showTopic(Book book, String topicID,
                          boolean alwaysCreate, Point location, Dimension size)
    throws TopicDisplayException {
    // The book parameter is not used to resolve the ID; the ID is looked up across the whole
    // library, so the first mapping the library finds wins.
    if (topicID != null) {
      URL topicURL = _library.mapIDToURL(topicID);
      if (topicURL != null) {
        // Create Simple Topic 
        SimpleURLTarget theTarget = new SimpleURLTarget(null,
                                                        topicURL.toString());

        SimpleTopic theTopic = new SimpleTopic(null, theTarget, null);

        _windowManager.displayTopic(theTopic, alwaysCreate, location, size);
      }
      else {
        throw new TopicDisplayException("Cannot Display Topic: " +
                                        "Topic ID " + topicID +
                                        " not found.");
      }
    }
    else {
      throw new TopicDisplayException("Cannot Display Topic:: " +
                                      "Topic ID parameter was null");
    }
  }

  /**
   * Null arguments fall back to the defaults set by setDefaultBook and setDefaultTopicID; if
   * either is still null after that, the navigator is shown instead of a topic.
   */
  public void showHelp(Object book, String topicID,
                       Component component) {
    if (book == null)
      book = _defaultBook;
    if (topicID == null)
      topicID = _defaultTopicID;
    if ((book != null) && (topicID != null)) {
      // The Object argument must be a Book or null, otherwise this cast throws ClassCastException.
      showTopic((Book)book, topicID);
    }
    else
      showNavigatorWindow();
  }

  public void showHelp(Component component) {
    String topicID = null;
    Book aBook = null;

    if (component != null) {
      topicID =
          HelpUtils.getHelpID(component);
      // The component's help set must be a Book, otherwise this cast throws.
      aBook = (Book)
          HelpUtils.getHelpSet(component);
    }

    // A component without a help ID opens the navigator; with an ID, a missing help set is fine
    // because showTopic resolves the ID across the library.
    if (topicID == null)
      showNavigatorWindow();
    else
      showTopic(aBook, topicID);
  }

  /**
   * Sets the location of the help-on-help topic on the navigator
   * window panel.
   * The method allows the arbitrary setting of a Help on help url.
   * 
   * @param helpOnHelpURL URL of the help on help topic
   */
  public void setHelpOnHelp(URL helpOnHelpURL) {
    if (helpOnHelpURL != null) {
      SimpleURLTarget helpTarget =
        new SimpleURLTarget(null, helpOnHelpURL.toString());
      // An empty title is given because the topic is addressed by URL, not shown by name.
      SimpleTopic helpTopic = new SimpleTopic("", helpTarget, null);
      _navigatorWindowPanel.setHelpOnHelpTopic(helpTopic);
    }
    else {
      throw new IllegalArgumentException("Help::setHelpOnHelp() " +
                                         "url parameter must be non-null");
    }
  }

  /**
   * Sets the location of the help-on-help topic on the navigator
   * window panel.
   * The method allows the setting of a help on help topic associated with a book.
   *
   * @param book Book containing the help on help topic
   * @param topicID ID of the help on help topic
   */
  public void setHelpOnHelp(Book book, String topicID) {
    if ((book != null) && (topicID != null)) {
      // The target is resolved through the book and ID when displayed, so the ID need not be
      // mapped yet when this is called.
      IndirectTarget helpTarget = new IndirectTarget(book, topicID);
      SimpleTopic helpTopic = new SimpleTopic("", helpTarget, book);
      _navigatorWindowPanel.setHelpOnHelpTopic(helpTopic);
    }
    else {
      throw new IllegalArgumentException("Help::setHelpOnHelp() " +
                                         "both parameters must be non-null");
    }
  }

  public void setDefaultBook(Book book) {
    _defaultBook = book;
  }

  public void setDefaultTopicID(String topicID) {
    _defaultTopicID = topicID;
  }


  /**
   * Books are removed while the library is still set, since removeAllBooks reads it; each field is
   * then nulled so a second dispose does nothing more.
   */
  public void dispose() {
    if (_library != null) {
      removeAllBooks();
      _library = null;
    }

    if (_navigatorWindowPanel != null) {
      // Unregistering stops navigator events from reaching this object after disposal.
      _navigatorWindowPanel.removeNavigatorWindowListener(this);
      _navigatorWindowPanel = null;
    }

    if (_windowManager != null) {
      _windowManager.dispose();
      _windowManager = null;
    }

    _defaultBook = null;
    _defaultTopicID = null;
    if (_tabPanels != null) {
      _tabPanels.clear();  
    }
    _tabPanels      = null;
  }

  // Implement oracle.help.navigator.NavigatorListener interface...
  public void topicSelected(NavigatorEvent e) {
    // Do Nothing
  }

  public void topicActivated(NavigatorEvent e) {
    try {
      if (e.getTopic() != null) {
        Topic aTopic = e.getTopic();
        boolean newWindow = false;
        // Mode 2 displays the topic in a new window
        if (e.getMode() == NavigatorEvent.MODE_NEW_WINDOW) {
          newWindow = true;
        }

        if (aTopic.hasTarget()) {
          _windowManager.displayTopic(aTopic, newWindow, null, null);            
        }
      }
    }
    catch (Exception error) {
      System.err.println(error.getMessage());
    }
  }
  
  /**
   * Can only succeed once; a second call is reported and ignored, even with a different location.
   */
  public void enableFavoritesNavigator(URL location) {
    if (_favoritesModel == null) {
        if (location == null)
          throw new IllegalArgumentException("Null location for favorites.xml");
        // The model is stored before the navigators are built, so a failure below still leaves
        // favorites counted as enabled.
        _favoritesModel = new DefaultFavoritesModel(location, _library);
        try {
            FavoritesNavigator favoritesNav = null;
            // Every existing tab panel gets its own favorites navigator; books added later are
            // handled in _createNavigatorsForBook.
            for ( int i=0; i<_tabPanels.size(); i++ ) {
                NavigatorTabPanelInfo info =
                (NavigatorTabPanelInfo)_tabPanels.get(i);
                favoritesNav =
                (FavoritesNavigator)Navigator.createNavigator(FavoritesNavigator.class.getName(),null,null);
                favoritesNav.setFavoritesModel(_favoritesModel);
                info.tabPanel.addNavigator(favoritesNav);
            }
        } catch (NavigatorException e) { e.printStackTrace(); }
          
        _windowManager.setFavoritesModel(_favoritesModel);
        _addedFavNav = (_tabPanels.size() > 0);
    } else
      System.err.println("Error: enableFavoritesNavigator invoked multiple times");
  }
        
  /** ***************** Private Methods and Variables  *************** */
  private ArrayList _tabPanels;
  private Library _library;
  private boolean _useLabelInfo;
  private boolean _combineBooks;
  private boolean _dockedByDefault = false;
  private boolean _addedFavNav = false;

  private DefaultNavigatorPanel _navigatorWindowPanel;
  private WindowManager _windowManager;

  private Book _defaultBook;
  private String _defaultTopicID;

  private FavoritesModel _favoritesModel;

  /**
   * Protocol name under which the default handler for launching external browsers is registered by
   * every constructor.
   */
  private static final String _defaultExternalProtocol = "external";

  // This nested class holds the _tabPanels for a particular
  // book and the book for which the tabPanel is associated.
  private class NavigatorTabPanelInfo {
    public NavigatorTabPanel tabPanel;
    public Book book;

    public NavigatorTabPanelInfo(NavigatorTabPanel tabPanel, Book book) {
      this.tabPanel = tabPanel;
      this.book = book;
    }
  }

  /**
   * Exactly one of htmlBrowser and appletContext must be non-null; the browser class takes
   * precedence when both are given.
   */
  private void _initHelpSystem(Class htmlBrowser,
                               java.applet.AppletContext appletContext,
                               String targetFrame, boolean combineBooks,
                               boolean useLabelInfo, boolean standAloneMode,
                               boolean dockedByDefault) {
    _defaultBook = null;
    _defaultTopicID = null;

    // If true, views of the same type but with different labels
    // will be placed on separate navigators
    _useLabelInfo = useLabelInfo;
    
    _dockedByDefault = dockedByDefault;

    // If true, all book views from different books will be placed
    // in the same navigator tab panel.  If false, each book gets
    // its own navigator tab panel.
    _combineBooks = combineBooks;

    // The tab panel list, library and navigator panel must exist before the window manager, which
    // receives the library and panel.
    _tabPanels = new ArrayList();
    _library = new Library();
    // Create the navigator panel and listen for its topic events
    _navigatorWindowPanel = new DefaultNavigatorPanel();
    // This object receives topic activations from the navigators and shows them through the window
    // manager.
    _navigatorWindowPanel.addNavigatorWindowListener(this);

    // Use provided browser, if non-null
    if (htmlBrowser != null) {
      _windowManager =
          new DefaultWindowManager(htmlBrowser, _navigatorWindowPanel,
                                   _library, standAloneMode, dockedByDefault);
    }
    // Otherwise use default browser if the appletContext is non-null
    else if (appletContext != null) {
      // In applet mode the standalone and docking flags are not passed on; topics go to the named
      // frame of the applet context.
      _windowManager =
          new AppletWindowManager(appletContext, targetFrame,
                                  _navigatorWindowPanel, _library);
    }
    else {
      throw new IllegalArgumentException("ERROR:  Must have non-null " +
                                         "htmlBrowserClass or " +
                                         "appletContext to instantiate " +
                                         "Help object.");
    }
  }


  // This method examines the contents of a book and creates the necessary
  // navigators to display all of the views in the book.
  private void _createNavigatorsForBook(Book book) {
    // A null book or one with no views gets no tab panel at all.
    if (book == null) {
      return;
    }

    View[] bookViews = book.getAllViews();
    if (bookViews == null) {
      return;
    }

    NavigatorTabPanel tabPanelForBook = null;
    // In combined mode the first entry's panel is reused for every book, and the book stored with
    // it stays the first book added, so showNavigatorWindow(Book) finds it only for that book.
    if (_combineBooks == true) {
      // If there is a tabPanel in the list, use it (note that for combineBooks,
      // there should be only one tabPanel in the list)
      if (_tabPanels.size() > 0) {
        NavigatorTabPanelInfo anInfo =
          (NavigatorTabPanelInfo)_tabPanels.get(0);
        tabPanelForBook = anInfo.tabPanel;
      }
    }
    else {
      // Search for a tabPanel for this book
      for (int iter = 0;
           (iter < _tabPanels.size()) && (tabPanelForBook == null); iter++) {
        NavigatorTabPanelInfo anInfo =
          (NavigatorTabPanelInfo)_tabPanels.get(iter);
        if (anInfo.book == book) {
          tabPanelForBook = anInfo.tabPanel;
        }
      }
    }

    // If no tabPanel exists or a new one should be created
    // create a new tabPanel
    if (tabPanelForBook == null) {
      tabPanelForBook = new NavigatorTabPanel();
        
      // Add Tab to navigator Panel and store tab panel in list
      _navigatorWindowPanel.addNavigatorTabPanel(tabPanelForBook,
                                                 book.getBookTitle());
      _tabPanels.add(new NavigatorTabPanelInfo(tabPanelForBook, book));
    }

    for (int iter = 0; iter < bookViews.length; iter++) {
      View aView = bookViews[iter];
      _createNavigatorForView(tabPanelForBook, aView);
    }

    // With combined books there is one shared tab panel, so the favorites navigator is added once;
    // with separate panels each new book's panel gets its own, but a book already holding a panel
    // may get a second one here.
    if ((_favoritesModel != null) && ((_combineBooks == false) || (_addedFavNav == false)) ) {      
        try {
            FavoritesNavigator favoritesNav = null;
            favoritesNav = (FavoritesNavigator)Navigator.createNavigator(FavoritesNavigator.class.getName(),null,null);
            favoritesNav.setFavoritesModel(_favoritesModel);
            tabPanelForBook.addNavigator(favoritesNav);
            _addedFavNav = true;
        } catch (NavigatorException e) { e.printStackTrace(); }
    }
  }

  // This utility method unifies the algorithm for placing views into
  // appropriate navigators.  View selection is based on view type and
  // (if specified in the view) label string.
  private void _createNavigatorForView(NavigatorTabPanel tabPanel, View aView) {
    // Exit if no View specified.
    if (aView == null) {
      return;
    }

    int iter = 0;

    // First examine existing navigators, attempting to find an existing
    // navigator suitable for the current view.  If relevant navigator
    // not found, create a new one suitable for a view with the same
    // view type.
    Navigator navForView = null;

    // Search for existing navigator
    Navigator[] currentNavs = tabPanel.getNavigators();
    if (currentNavs != null) {
      // Iterate over existing navigators, testing for view type
      // and (if required) label string equality.
      for (; (navForView == null) && (iter < currentNavs.length); iter++) {
        Navigator iterNav = currentNavs[iter];
        if (iterNav.getType().equals(aView.getType())) {
          // With label info on, a view joins a navigator only when both labels are equal or both
          // are null; a labelled view never lands in an unlabelled navigator of the same type, nor
          // the reverse.
          if (_useLabelInfo == true) {
            if (iterNav.getLabel() != null) {
              if (iterNav.getLabel().equals(aView.getLabel())) {
                navForView = iterNav;
              }
            }
            else if (aView.getLabel() == null) {
              navForView = iterNav;
            }
          }
          else {
            navForView = iterNav;
          }
        }
      }
    }


    // No suitable navigator found; create a new one.
    if (navForView == null) {
      String label = null;
      Image labelImage = null;
      // If label information is to be used, pick up label information
      // from the view.
      if (_useLabelInfo) {
        label = aView.getLabel();
      }

      if (aView.getLabelImage() != null) {
        try {
          URL imageURL = aView.getLabelImage().getURL();
          if (imageURL != null) {
            labelImage = ImageLoader.loadImage(imageURL);
          }
        }
        catch (Exception e) {
          labelImage = null;
        }
      }

      try {
        navForView = Navigator.createNavigator(aView.getType(), label,
                                               labelImage);
        tabPanel.addNavigator(navForView);
      }
      catch (Exception e) {
        System.err.println("Could Not Create Navigator " + e.getMessage());
        e.printStackTrace();
        // If the navigator cannot be created the view is skipped rather than added to a null
        // navigator.
        return;
      }
    }

    // Add the view to the navigator
    navForView.addView(aView);
  }

}
