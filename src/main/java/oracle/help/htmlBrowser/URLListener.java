package oracle.help.htmlBrowser;

import java.util.EventListener;

/**
 * Listens to an HTMLBrowser's moves to a new page or to an anchor in the page.
 */
public interface URLListener extends EventListener {

    /**
     * The browser shows a new page (event id URLEvent.URL_CHANGED).
     */
    public void urlChanged(URLEvent event);

    /**
     * The browser went to an anchor of its page (event id URLEvent.ANCHOR_CHANGED).
     */
    public void anchorChanged(URLEvent event);
}
