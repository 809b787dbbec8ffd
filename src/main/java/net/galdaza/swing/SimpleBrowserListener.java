package net.galdaza.swing;

/**
 * Listener of a SimpleBrowser: told of each URL the user activates.
 */
public interface SimpleBrowserListener {

    /**
     * Called when the user activates a URL (typed, chosen from the history or a link clicked).
     * Returns true if the browser should show the page itself, false if the listener took care of
     * the URL.
     */
    public boolean hyperlinkActivated(String url);

}
