package oracle.help.htmlBrowser;

import ice.pilots.html4.DDocument;
import ice.pilots.html4.DOMEvent;
import ice.pilots.html4.Search;
import ice.pilots.html4.ThePilot;
import ice.storm.ContentLoader;
import ice.storm.StormBase;
import ice.storm.StormLocaleUtils;
import ice.storm.Viewport;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.print.Printable;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JPanel;

import oracle.bali.ewt.util.WindowUtils;
import oracle.bali.share.event.ListenerManager;
import oracle.help.common.util.java.StaticLocaleContext;
import oracle.help.htmlBrowser.find.FindDialog;
import oracle.help.htmlBrowser.print.ICEPrintImpl;
import oracle.help.htmlBrowser.print.ICEPrintImplJava2;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;

/**
 * A Swing implementation of the HTMLBrowser interface using the ICE Browser.
 */
public class ICEBrowser extends JPanel  implements HTMLBrowser, PropertyChangeListener {

    /**
     * Create a new ICEBrowser.
     */
    public ICEBrowser() {
        super();

        _iceStorm.setComponentToolkitName(PILOT_TOOLKIT_NAME);
        _iceStorm.setContainer(this, MAIN_VIEWPORT_NAME);
        _iceStorm.addPropertyChangeListener(this, MAIN_VIEWPORT_NAME);
        _iceStorm.clearContent("text/html", MAIN_VIEWPORT_NAME);

        _currentLocation = null;
        _loadingStatus = null;
        _renderingStatus = null;
    }


    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // METHODS IMPLEMENTING THE HTMLBROWSER INTERFACE
    //
    //////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Set the URL for the browser. A null URL is ignored.
     */
    @Override
    public void setURL(URL url) {
        _renderContent(url);
    }

    /**
     * Set the URL for the browser. A null URL is ignored.
     */
    @Override
    public void setURL(URL url, boolean waitForRendering) {
        if (waitForRendering) {
            _renderContentAndWait(url);
        }
        else {
            _renderContent(url);
        }
    }

    /**
     * Clear the page in the viewer.
     */
    @Override
    public void clear() {
        _iceStorm.clearContent("text/html", MAIN_VIEWPORT_NAME);
    }

    /**
     * Get a Printable for the HTMLBrowser, but do not show a print dialog.
     */
    @Override
    public Printable getPrintable(URL[] sourceURLs) {
        return _getICEPrintImpl().getPrintable(sourceURLs);
    }

    /**
     * Get the current HTML content location.
     * @return the current URL. NULL if no HTML page loaded.
     */
    @Override
    public URL getURL() {
        return _currentLocation;
    }

    /**
     * Reload the current HTML page
     */
    @Override
    public void reloadURL() {
        // A null content type is passed here, while the constructor and clear() pass "text/html".
        // The page is then rendered again from _currentLocation, and nothing happens if that is
        // null.
        _iceStorm.clearContent(null, MAIN_VIEWPORT_NAME);
        _renderContent(_currentLocation);
    }

    /**
     * Is File->Print supported on this HTMLBrowser.
     */
    @Override
    public boolean isPrintingSupported() {
        return true;
    }

    /**
     * Print the given single URL to the HTMLBrowser's default printer
     * @param sourceURL the full, external URL representing the page to be printed
     */
    @Override
    public void printURL(URL sourceURL) {
        _getICEPrintImpl().printURL(sourceURL);
    }

    /**
     * Print the given URLs to the HTMLBrowser's default printer
     * @param sourceURLs the full, external URLs representing the pages to be printed
     */
    @Override
    public void printURLs(URL[] sourceURLs) {
        _getICEPrintImpl().printURLs(sourceURLs);
    }

    /**
     * Get the GUI rendering component.
     */
    @Override
    public JPanel getHTMLContainer() {
        return this;
    }

    /**
     * Get the dimension of the currently rendered page.
     */
    @Override
    public Dimension getCurrentRenderedSize() {
        Dimension docSize = new Dimension();
        try {
            ThePilot pilot = _getThePilot();
            if (pilot != null) {
                docSize = pilot.getDocumentDimension(docSize);
            } else {
                // Returns null rather than an empty Dimension when no pilot is available or the
                // engine throws, so callers must check for null.
                docSize = null;
            }
        } catch (Exception e) {
            docSize = null;
        }
        return docSize;
    }

    /**
     * Used to track HTML link and the URL load position
     */
    @Override
    public void addURLListener(URLListener listener) {
        if (_urlListeners == null) {
            _urlListeners = new ListenerManager();
        }
        _urlListeners.addListener(listener);
    }

    /**
     * Used to track HTML link and the URL load position
     */
    @Override
    public void removeURLListener(URLListener listener) {
        if (_urlListeners != null) {
            _urlListeners.removeListener(listener);
        }
    }

    /**
    * Manages listeners of type PopupListener
    */
    @Override
    public void addPopupListener(PopupListener listener) {
        if (_popupListeners == null) {
            _popupListeners = new ListenerManager();
        }
        _popupListeners.addListener(listener);
    }

    /**
    * Manages listeners of type PopupListener
    */
    @Override
    public void removePopupListener(PopupListener listener) {
        if (_popupListeners != null) {
            _popupListeners.removeListener(listener);
        }
    }

    /**
     * Used to get the FindSupport for an HTMLBrowser
     */
    @Override
    public FindSupport getFindSupport() {
        return _findSupport;
    }

    /**
     * Used to run a find dialog attached to this HTMLBrowser
     */
    @Override
    public void runFindDialog() {
        ThePilot pilot = _getThePilot();
        if (pilot != null) {
            // The dialog is created only when a pilot exists, and it works through the shared
            // _findSupport instance rather than a new one.
            FindDialog.createFindDialog(this, getFindSupport());
        }
        else {
            System.err.println("Search cannot be executed");
        }
    }

    /**
     * Get the default encoding for this document.
     *
     * @returns null If unable to resolve encoding.
     */
    @Override
    public String getCharset() {
        String charSet = null;
        ThePilot pilot = _getThePilot();
        if (pilot != null) {
            charSet = pilot.getEncoding();
        }
        if (charSet == null) {
            charSet = _pilotEncoding;
        }
        return charSet;
    }

    /**
     * Set the charset encoding for this document.
     *
     * If a pilot is present, the current page is reloaded.
     */
    @Override
    public void setCharset(String charset) {
        // A null charset is ignored. A non-null charset is always remembered in _pilotEncoding, so
        // it is applied when a pilot finishes loading, even if no pilot exists yet.
        if (charset != null) {
            ThePilot pilot = _getThePilot();
            if (pilot != null) {
                pilot.setEncoding(charset);
                // The encoding change reaches the page only through this reload, which renders
                // _currentLocation again.
                reloadURL();
            }
            _pilotEncoding = charset;
        }
    }

    /**
     * Get the Locale used by the ICE rendering engine.
     *
     */
    @Override
    public Locale getLocale() {
        return StormLocaleUtils.getLocale();
    }

    /**
     * Set the Locale used by the ICE rendering engine.
     *
     * @param aLocale Specific locale used by pilot when loading current page.
     */
    @Override
    public void setLocale(Locale aLocale) {
        StormLocaleUtils.setLocale(aLocale);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // PROPERTYCHANGELISTENER IMPLEMENTATION
    //
    //////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Listening for STORM events
     */
    @Override
    public void propertyChange(PropertyChangeEvent e) {
        String property = e.getPropertyName();
        URLEvent dispatchEvent = null;
        boolean registerPilotListeners = false;

        // Field updates happen under the lock, but listener dispatch and pilot listener
        // registration run after it is released, so listener callbacks never run while this
        // object's monitor is held.
        synchronized (this) {
            if (PROPERTY_LOCATION.equals(property)) {

                // Notify URL listeners (2000: URL changed)
                try {
                    // A location string that does not parse as a URL leaves _currentLocation null
                    // and dispatches no event, so URL listeners are not told about that
                    // navigation.
                    _currentLocation = new URL((String)e.getNewValue());
                    dispatchEvent = new URLEvent(this, URLEvent.URL_CHANGED, _currentLocation);
                }
                catch (Exception urlEx) {
                    _currentLocation = null;
                }
            }
            else if (PROPERTY_CONTENT_LOADING.equals(property)) {
                _loadingStatus = (String)e.getNewValue();
                // Both end and error finish a load, and both discard any queued colors, so a color
                // queued for one page never carries over to the next.
                if (LOADING_ERROR.equals(_loadingStatus) ||
                    LOADING_END.equals(_loadingStatus)) {
                    // Queued colors are applied only when loading ends successfully; after an
                    // error they are dropped without being applied.
                    if (LOADING_END.equals(_loadingStatus)) {

                        if (_queuedBackgroundColor != null) {
                            _setBackgroundColorNow(_queuedBackgroundColor);
                        }
                        if (_queuedTextColor != null) {
                            _setTextColorNow(_queuedTextColor);
                        }
                        if (_queuedLinkColor != null) {
                            _setLinkColorNow(_queuedLinkColor);
                        }
                    }

                    _queuedBackgroundColor = null;
                    _queuedTextColor = null;
                    _queuedLinkColor = null;
                }
            }
            else if (PROPERTY_CONTENT_RENDERING.equals(property)) {
                _renderingStatus = (String)e.getNewValue();
            }
            else if (PROPERTY_PILOT_LOADING.equals(property)) {
                _pilotStatus = (String)e.getNewValue();
                // Registering listeners and reapplying the charset wait for the pilot to finish
                // loading, because before that _getThePilot has no document to act on.
                if (PILOT_END.equals(_pilotStatus)) {
                    registerPilotListeners = true;
                    if (_pilotEncoding != null) {
                        // This calls back into setCharset, which reloads the current page when a
                        // pilot is present. The lock here is the same monitor, so re-entering it
                        // does not deadlock.
                        setCharset(_pilotEncoding);
                    }
                }
            }

        }

        if (dispatchEvent != null) {
            // Search state is tied to the previous document, so it is dropped before listeners
            // hear about the new URL. The next find then builds a fresh Search from the new pilot.
            _findSupport.clearSearch();
            _dispatchURLEvent(dispatchEvent);
        }

        if (registerPilotListeners) {
            _registerPilotListeners();
        }
    }

    /**
     * Set the default background color of the current page, or of the page
     * being loaded.<br>
     * NOTE: The value will NOT persist between page loads.
     */
    @Override
    public synchronized void setDefaultBackground(Color bgcolor) {
        // After a load error, colors are neither applied nor queued. In any state other than end,
        // including before the first load, the color is queued and applied when the next load
        // ends.
        if ((bgcolor != null) && (!LOADING_ERROR.equals(_loadingStatus))) {
            if (!LOADING_END.equals(_loadingStatus)) {
                _queuedBackgroundColor = _colorToString(bgcolor);
            }
            else {
                _setBackgroundColorNow(_colorToString(bgcolor));
            }
        }
    }

    /**
     * Set the default text color of the current page, or of the page
     * being loaded.<br>
     * NOTE: The value will NOT persist between page loads.
     */
    @Override
    public synchronized void setDefaultTextForeground(Color textfg) {
        if ((textfg != null) && (!LOADING_ERROR.equals(_loadingStatus))) {
            if (!LOADING_END.equals(_loadingStatus)) {
                _queuedTextColor = _colorToString(textfg);
            }
            else {
                _setTextColorNow(_colorToString(textfg));
            }
        }
    }

    /**
     * Set the default link color of the current page, or of the page
     * being loaded.<br>
     * NOTE: The value will NOT persist between page loads.
     */
    @Override
    public synchronized void setDefaultLinkForeground(Color linkfg) {
        if ((linkfg != null) && (!LOADING_ERROR.equals(_loadingStatus))) {
            if (!LOADING_END.equals(_loadingStatus)) {
                _queuedLinkColor = _colorToString(linkfg);
            }
            else {
                _setLinkColorNow(_colorToString(linkfg));
            }
        }
    }

    /**
     * Add a protocol listener to the listener list.
     */
    @Override
    public void addProtocolListener(ProtocolListener listener) {
        if (_protocolListeners == null) {
            _protocolListeners = new ListenerManager();
        }
        _protocolListeners.addListener(listener);
    }


    /*
     * Remove a protocol listener.
     */
    @Override
    public void removeProtocolListener(ProtocolListener listener) {
        if (_protocolListeners != null) {
            _protocolListeners.removeListener(listener);
        }
    }

    /**
    * Used to navigate the history backwards.
    */
    @Override
    public boolean canGoBack() {
        return _iceStorm.getHistoryManager().canGoBack(MAIN_VIEWPORT_NAME);
    }

    /*
     * Used to navigate the history backwards aka Back
     */
    @Override
    public void goBack() {
        _iceStorm.getHistoryManager().goBack(MAIN_VIEWPORT_NAME);
    }

    /**
    * Used to navigate the history forwards.
    */
    @Override
    public boolean canGoForward() {
        return _iceStorm.getHistoryManager().canGoForward(MAIN_VIEWPORT_NAME);
    }

    /*
     * Used to navigate the history forwards aka Forward
     */
    @Override
    public void goForward() {
        _iceStorm.getHistoryManager().goForward(MAIN_VIEWPORT_NAME);
    }

    /**
     * Used to get any currently selected text.
     */
     @Override
     public String getSelectedText() {
        ThePilot pilot = _getThePilot();
        if (pilot != null) {
            return pilot.getSelectedText();
        }
        return null;
    }

    /*
     * Increase the font size of the displayed HTML pages
     */
    @Override
    public void increaseFontSize() {
        // Zoom changes by a fixed step of 16 with no bound; the resulting value is passed
        // unchanged to the viewport.
        _changeZoom(16);
    }

    /*
     * Decrease the font size of the displayed HTML pages
     */
    @Override
    public void decreaseFontSize() {
        _changeZoom(-16);
    }

    /**
     * Used to select all text in the current document
     */
    @Override
    public void selectAll() {
        ThePilot pilot = _getThePilot();
        if (pilot != null) {
            pilot.getSearch().selectAll();
        }
    }

    /**
     * Used to get the instantaneous (string) title of the currently rendered page.
     */
    @Override
    public String getCurrentPageTitle() {
        String title = null;
        DDocument document = _getDDocument();
        if (document != null) {
            title = document.getTitle();
        }
        if (title == null) {
            try {
                ResourceBundle miscBundle = ResourceBundle.getBundle("oracle.help.resource.MiscBundle",
                        StaticLocaleContext.getLocale());
                title = miscBundle.getString("icebrowser.untitleddocument");
            }
            catch (Exception e) {}
        }
        return title;
    }


    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // PRIVATE METHODS
    //
    //////////////////////////////////////////////////////////////////////////////////////////////////////////

    /*
     * Change the zoom level by the given ammount
     */
    private void _changeZoom(int factor) {
        Viewport view = _iceStorm.findViewportByName(MAIN_VIEWPORT_NAME);
        // This assumes the main viewport exists. Unlike _getThePilot, there is no null check on
        // view here.
        view.setZoom(view.getZoom() + factor);
    }

    /*
     * Get an instance of ICEPrintImpl
     */
    private ICEPrintImpl _getICEPrintImpl() {
        Frame parentFrame = WindowUtils.parentFrame(this);
        if (parentFrame == null) {
            // Without a parent window, a new unowned Frame is created on every call and passed to
            // the print implementation.
            parentFrame = new Frame("Printing Frame");
        }
        // A new print implementation is built on every call and bound to the main viewport.
        return new ICEPrintImplJava2(_iceStorm, MAIN_VIEWPORT_NAME, parentFrame);
    }

    /*
     * Fire a URL event to the <code>_urlListeners</code>
     * (2000: URL changed, 2001: anchor changed)
     */
    private void _dispatchURLEvent(URLEvent event) {
        if (_urlListeners != null) {
            Enumeration e = _urlListeners.getListeners();
            if (e != null) {
                while (e.hasMoreElements()) {
                    URLListener listener = ((URLListener)e.nextElement());
                    // Event ids other than 2000 and 2001 are delivered to no listener method.
                    if (event.getID() == URLEvent.URL_CHANGED) {
                        listener.urlChanged(event);
                    }
                    else if (event.getID() == URLEvent.ANCHOR_CHANGED) {
                        listener.anchorChanged(event);
                    }
                }
            }
        }
    }

    /*
     * Fire a PopupEvent to the <code>_popupListeners</code>
     */
    private void _dispatchPopupEvent(PopupEvent event) {
        if (_popupListeners != null) {
            Enumeration e = _popupListeners.getListeners();
            if (e != null) {
                while (e.hasMoreElements()) {
                    PopupListener listener = ((PopupListener)e.nextElement());
                    listener.showPopup(event);
                }
            }
        }

    }

    /*
     * Fire a ProtocolEvent to all <code>_protocolListeners</code>
     */
    private void _fireProtocolEvent(ProtocolEvent event) {
        if (_protocolListeners != null) {
            Enumeration e = _protocolListeners.getListeners();
            if (e != null) {
                while (e.hasMoreElements()) {
                    ProtocolListener listener = ((ProtocolListener)e.nextElement());
                    listener.protocolReceived(event);
                }
            }
        }
    }

    /**
     * Dispose of all instance variables.
     */
    @Override
    public void dispose() {
        // After this call _iceStorm is null, so any later call to a method that uses it throws
        // NullPointerException.
        _iceStorm.dispose();

        _popupListeners = null;
        _protocolListeners = null;
        _urlListeners = null;
        _iceStorm = null;
    }

    /*
     * Register ToolTip and anchor listeners once the pilot has loaded.
     **/
    private void _registerPilotListeners() {
        ThePilot pilot = _getThePilot();
        if (pilot != null) {
            ICEToolTipManager toolTipManager = new ICEToolTipManager(this);
            try {
                toolTipManager.registerToolTipListeners(pilot);
                // The anchor listener is persistent, registered for the "goto" event type with the
                // final flag true. Any failure here, including one from tooltip registration, is
                // silently ignored.
                pilot.addPersistentDOMEventListener("goto", _ANCHOR_LISTENER, true);
            }
            catch (Exception e) {}
        }
    }

    /*
     * Tells STORM to render given URL.
     */
    private void _renderContent(URL url) {
        if (url != null) {
            // A null URL is ignored by both render paths. The load goes through
            // DeferringStormBase, so OHJ protocol links are diverted to protocol listeners before
            // any rendering happens.
            ContentLoader loader = new ContentLoader(url, null);
            _iceStorm.renderContent(loader, MAIN_VIEWPORT_NAME);
        }
    }

    /*
     * Tells STORM to fully render given URL and wait for result.
     */
    private void _renderContentAndWait(URL url) {
        if (url != null) {
            ContentLoader loader = new ContentLoader(url, null);
            // renderContentFully is the variant used when the caller waits for rendering, as in
            // setURL with waitForRendering true.
            _iceStorm.renderContentFully(loader, MAIN_VIEWPORT_NAME);
        }
    }

    /*
     * Get the color into an html compatible RGB value.
     * NOTE: The values returned from this method can be used to set the default
     *       HTML pages background, foreground and link colors.
     */
    private String _colorToString(Color c) {
        String colorString = null;
        if (c != null) {
            // Example: Color(255,128,0) becomes "rgb(255,128,0)". The alpha value is dropped.
            colorString = "rgb("+c.getRed()+","+c.getGreen()+","+c.getBlue()+")";
        }
        return colorString;
    }

    /*
     * Set the default HTML doc background immediately.
     */
    private void _setBackgroundColorNow(String bgcolor) {
        try {
            DDocument document = _getDDocument();
            if (document != null) {
                document.setBgColor(bgcolor);
            }
        }
        catch (Exception e) {}
    }

    /*
     * Set the default text color for the current document immediately.
     */
    private void _setTextColorNow(String textfg) {
        try {
            DDocument document = _getDDocument();
            if (document != null) {
                document.setFgColor(textfg);
            }
        }
        catch (Exception e) {}
    }

    /*
     * Set the default link color for the current document immediately.
     */
    private void _setLinkColorNow(String linkfg) {
        try {
            DDocument document = _getDDocument();
            if (document != null) {
                document.setLinkColor(linkfg);
            }
        }
        catch (Exception e) {}
    }

    /*
     * Used to obtain a reference to the currently displayed Pilot
     */
    private ThePilot _getThePilot() {
        Viewport view = _iceStorm.findViewportByName(MAIN_VIEWPORT_NAME);
        if (view != null) {
            return  (ThePilot) view.getPilot();
        }
        return null;
    }

    /*
     * Used to obtain a reference to the currently displayed Document
     */
    private DDocument _getDDocument() {
        ThePilot pilot = _getThePilot();
        if (pilot != null) {
            return pilot.getDDocument();
        }
        return null;
    }

    /*
     * Class used to capture OHJ specific protocol links
     */
    private class DeferringStormBase extends StormBase {

        /**
         * Handles OHJ protocol links here instead of rendering them.
         */
        @Override
        public void renderContent(ContentLoader cl, String viewportName) {
            // The prefix is matched case-insensitively, and a handled link is never passed on to
            // STORM, so the viewport and history do not change.
            boolean ohjProtocol = _captureOHJProtocol(cl.getLocation());
            if (!ohjProtocol) {
                super.renderContent(cl, viewportName);
            }
        }

        /**
         * Handles OHJ protocol links here instead of rendering them.
         */
        @Override
        public void renderContent(String loc, String contentType, String viewportName) {
            boolean ohjProtocol = _captureOHJProtocol(loc);
            if (!ohjProtocol) {
                super.renderContent(loc, contentType, viewportName);
            }
        }

        /**
         * Handles OHJ protocol links here instead of rendering them.
         */
        @Override
        public void renderContentFully(ContentLoader cl, String viewportName) {
            boolean ohjProtocol = _captureOHJProtocol(cl.getLocation());
            if (!ohjProtocol) {
                super.renderContentFully(cl, viewportName);
            }
        }

        /*
         * Check to see if the passed in url is an OHJ specific protocol.
         * Event ids: 2000 alink, 2001 popup, 2002 topicid, 2003 custom.
         */
        private boolean _captureOHJProtocol(String link)
        {
            boolean handled = false;

            if (link != null) {
                if (link.toLowerCase().startsWith("alink:")) {
                    // The id is everything after the first colon. Example: "popup:abc:1" gives
                    // "abc:1", and "alink:" gives an empty id.
                    String linkId = link.substring(link.indexOf(':')+1);
                    _fireProtocolEvent(new ProtocolEvent(this, ProtocolEvent.ALINK, linkId, null));
                    handled = true;
                }
                else if (link.toLowerCase().startsWith("popup:")) {
                    String linkId = link.substring(link.indexOf(':')+1);
                    _fireProtocolEvent(new ProtocolEvent(this, ProtocolEvent.POPUP, linkId, null));
                    handled = true;
                }
                else if (link.toLowerCase().startsWith("topicid:")) {
                    String linkId = link.substring(link.indexOf(':')+1);
                    _fireProtocolEvent(new ProtocolEvent(this, ProtocolEvent.TOPICID, linkId, null));
                    handled = true;
                }
                else if (link.toLowerCase().startsWith("custom:")) {
                    String linkId = link.substring(link.indexOf(':')+1);
                    _fireProtocolEvent(new ProtocolEvent(this, ProtocolEvent.CUSTOM, linkId, null));
                    handled = true;
                }
            }
            return handled;
        }
    }

    /*
     * DOM Event listener used to capture "GOTO" events on A Tags.
     */
    private class AnchorListener implements EventListener {
        @Override
        public void handleEvent(Event e) {
            if (e instanceof DOMEvent) {
                DOMEvent domEvent = (DOMEvent)e;
                // 30 is the engine's type id that this listener treats as an anchor goto. Other
                // event ids are ignored.
                if (30 == domEvent.getTypeId()) {
                    Node target = (Node)domEvent.getTarget();
                    // If the target is not an element, no anchor event is sent. An element with no
                    // name attribute yields the empty string from getAttribute.
                    if (target.getNodeType()==Node.ELEMENT_NODE) {
                        String anchorName = ((Element)target).getAttribute("name");
                        // The anchor event carries the page URL as it is at the moment of the
                        // event, which is null if the last location failed to parse.
                        URLEvent event = new URLEvent(this, URLEvent.ANCHOR_CHANGED, _currentLocation, anchorName);
                        _dispatchURLEvent(event);
                    }
                }
            }
        }
    }

    /*
     * Find support class used to find text within the document.
     */
    private class ICEFindSupport extends FindSupport {

        // access to the _search variable is synchronized
        private ice.pilots.html4.Search _search;

        public ICEFindSupport() {
        }

        @Override
        public boolean findNext() {
            Search search = getSearch(true);
            if (search != null) {
                return search.findNext();
            }
            return false;
        }

        @Override
        public boolean findPrevious() {
            Search search = getSearch(true);
            if (search != null) {
                return search.findPrevious();
            }
            return false;
        }

        @Override
        public void reset() {
            Search search = getSearch(true);
            if (search != null) {
                // reset disposes of the Search and drops the reference in _search, so the next
                // find builds a fresh Search from the current pilot.
                search.dispose();
                clearSearch();
            }
        }

        @Override
        protected void onSearchStringChange(String oldSearchString, String newSearchString) {
            // Option changes update only an existing Search and do not create one. A new Search
            // reads the current search string and case flag when it is created.
            Search search = getSearch(false);
            if (search != null) {
                search.setSearchText(newSearchString);
            }
        }

        @Override
        protected void onCaseSensitiveChange(boolean newCaseSensitive) {
            Search search = getSearch(false);
            if (search != null) {
                search.setMatchCase(newCaseSensitive);
            }
        }

        protected synchronized void clearSearch() {
            _search = null;
        }

        /**
         * Creates the Search lazily from the current pilot and copies in the current search string
         * and case setting. It returns null when no pilot exists or when creation is not
         * requested.
         */
        private synchronized Search getSearch(boolean createIfNeeded) {
            if (_search == null && createIfNeeded) {
                ThePilot pilot = _getThePilot();
                if (pilot != null) {
                    _search = pilot.getSearch();
                    _search.setSearchText(getSearchString());
                    _search.setMatchCase(isCaseSensitive());
                }
            }
            return _search;
        }
    }


    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // STATIC INSTANCE VARIABLES
    //
    //////////////////////////////////////////////////////////////////////////////////////////////////////////

    private static String PROPERTY_LOCATION = "location";
    private static String PROPERTY_PILOT_LOADING = "pilotLoading";
    private static String PROPERTY_CONTENT_LOADING =  "contentLoading";
    private static String PROPERTY_CONTENT_RENDERING = "contentRendering";

    private static String MAIN_VIEWPORT_NAME = "main_viewport";
    private static String PILOT_TOOLKIT_NAME = "swing";

    private static String LOADING_CONNECT = "connect";
    private static String LOADING_BEGIN = "begin";
    private static String LOADING_END = "end";
    private static String LOADING_ERROR = "error";

    private static String RENDERING_BEGIN = "begin";
    private static String RENDERING_END = "end";

    private static String PILOT_BEGIN = "begin";
    private static String PILOT_END = "end";
    private static String PILOT_ERROR = "error";

    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // INSTANCE VARIABLES
    //
    //////////////////////////////////////////////////////////////////////////////////////////////////////////

    private AnchorListener _ANCHOR_LISTENER = new AnchorListener();
    private ICEFindSupport _findSupport = new ICEFindSupport();

    private String _queuedBackgroundColor = null;
    private String _queuedTextColor = null;
    private String _queuedLinkColor = null;

    private String _pilotEncoding = null;

    private URL _currentLocation;
    private String _loadingStatus;
    private String _renderingStatus;
    private String _pilotStatus;

    private ListenerManager _urlListeners;
    private ListenerManager _popupListeners;
    private ListenerManager _protocolListeners;
    /**
     * renderContent and renderContentFully both go through this subclass, so OHJ protocol links
     * are intercepted in every render path.
     */
    private StormBase _iceStorm = new DeferringStormBase();
}
