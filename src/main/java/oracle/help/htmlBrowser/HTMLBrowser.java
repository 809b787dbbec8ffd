package oracle.help.htmlBrowser;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.print.Printable;
import java.net.URL;
import java.util.Locale;

import javax.swing.JPanel;

/**
 * A component that shows HTML topics. The help system creates its browser from a class
 * (ICEBrowser by default) through a public no-argument constructor, places the panel from
 * getHTMLContainer in its topic windows and drives it through these methods.
 */
public interface HTMLBrowser {

    /**
     * Show the page at the given URL. A null URL is ignored.
     */
    public void setURL(URL url);

    /**
     * Show the page at the given URL, and return only once it is rendered when waitForRendering
     * is true. A null URL is ignored.
     */
    public void setURL(URL url, boolean waitForRendering);

    /**
     * Get the URL of the page shown, or null if none.
     */
    public URL getURL();

    /**
     * Render the current page again.
     */
    public void reloadURL();

    /**
     * Clear the page in the viewer.
     */
    public void clear();

    /**
     * Get the GUI rendering component.
     */
    public JPanel getHTMLContainer();

    /**
     * Get the size of the currently rendered page, or null if it is not known.
     */
    public Dimension getCurrentRenderedSize();

    /**
     * Get the title of the page shown, or a localized "untitled" text if it has none.
     */
    public String getCurrentPageTitle();

    /**
     * Is printing supported by this browser.
     */
    public boolean isPrintingSupported();

    /**
     * Print one page to the default printer.
     */
    public void printURL(URL sourceURL);

    /**
     * Print the pages, in order, as one print job.
     */
    public void printURLs(URL[] sourceURLs);

    /**
     * Get a Printable that prints the pages, without showing a print dialog; null for no pages.
     */
    public Printable getPrintable(URL[] sourceURLs);

    /**
     * Add a listener told of page (URLEvent.URL_CHANGED) and anchor (URLEvent.ANCHOR_CHANGED)
     * moves.
     */
    public void addURLListener(URLListener listener);

    /**
     * Undoes addURLListener for this listener.
     */
    public void removeURLListener(URLListener listener);

    /**
     * Add a listener asked to show a popup menu over the page.
     */
    public void addPopupListener(PopupListener listener);

    /**
     * Undoes addPopupListener for this listener.
     */
    public void removePopupListener(PopupListener listener);

    /**
     * Add a listener told of help protocol links (alink:, popup:, topicid:, custom:), which the
     * browser does not follow itself.
     */
    public void addProtocolListener(ProtocolListener listener);

    /**
     * Undoes addProtocolListener for this listener.
     */
    public void removeProtocolListener(ProtocolListener listener);

    /**
     * Get the object that finds text in the page shown.
     */
    public FindSupport getFindSupport();

    /**
     * Show a find dialog working on this browser's page.
     */
    public void runFindDialog();

    /**
     * Get the character encoding of the page, or null if unknown.
     */
    public String getCharset();

    /**
     * Set the character encoding used to read pages. A null charset is ignored.
     */
    public void setCharset(String charset);

    public Locale getLocale();

    public void setLocale(Locale aLocale);

    /**
     * Set the default background color of the current page, or of the page being loaded.
     */
    public void setDefaultBackground(Color bgcolor);

    /**
     * Set the default text color of the current page, or of the page being loaded.
     */
    public void setDefaultTextForeground(Color textfg);

    /**
     * Set the default link color of the current page, or of the page being loaded.
     */
    public void setDefaultLinkForeground(Color linkfg);

    /**
     * Whether goBack has a page to go to.
     */
    public boolean canGoBack();

    public void goBack();

    /**
     * Whether goForward has a page to go to.
     */
    public boolean canGoForward();

    public void goForward();

    /**
     * Get the selected text of the page, or null if none.
     */
    public String getSelectedText();

    /**
     * Select all text of the page.
     */
    public void selectAll();

    public void increaseFontSize();

    public void decreaseFontSize();

    /**
     * Release the browser's resources; it is not used afterwards.
     */
    public void dispose();
}
