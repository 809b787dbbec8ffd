package oracle.help.htmlBrowser;

import java.awt.AWTEvent;
import java.net.URL;

/**
 * Tells URLListeners that a browser shows a new page or went to an anchor of its page.
 */
public class URLEvent extends AWTEvent {

    /** The browser shows a new page. */
    public static final int URL_CHANGED = AWTEvent.RESERVED_ID_MAX + 1;
    /** The browser went to an anchor of its page. */
    public static final int ANCHOR_CHANGED = AWTEvent.RESERVED_ID_MAX + 2;

    /**
     * For a page change, which has no anchor.
     */
    public URLEvent(Object source, int id, URL url) {
        this(source, id, url, null);
    }

    /**
     * @param anchor the name of the anchor, or null for a page change
     */
    public URLEvent(Object source, int id, URL url, String anchor) {
        // The id is URL_CHANGED or ANCHOR_CHANGED. These numbers equal ProtocolEvent's ALINK and
        // POPUP, so test the class as well as the id.
        super(source, id);
        _url = url;
        _anchor = anchor;
    }

    /**
     * Get the URL of the page, or null if it is not known.
     */
    public URL getURL() {
        return _url;
    }

    /**
     * Get the name of the anchor gone to, or null.
     */
    public String getAnchor() {
        return _anchor;
    }

    private URL _url;
    private String _anchor;
}
