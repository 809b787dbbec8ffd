/*
 * Holds per-session rendering state for the HTML pilot: fonts, style sheets, images, cookies and a
 * name table. get creates one instance lazily per session, and disposeResources clears only the
 * font cache.
 */
package ice.pilots.html4;

import ice.storm.ImageCache;
import ice.storm.StormBase;
import ice.util.alg.ResourceOwner;
import ice.util.alg.Session;
import ice.util.net.CookieManager;
import ice.util.net.CookieSet;

final class StormData implements ResourceOwner {

    /**
     * Identity key kept private, so only get reaches this session entry.
     */
    private static final Object ENTRY_KEY = new Object();

    static StormData get(StormBase storm) {
        Session session = storm.getSession();
        StormData data = (StormData) session.getEntry(ENTRY_KEY);

        if (data == null) {
            // The value returned by initEntry is the one used, not necessarily the new instance.
            data = (StormData) session.initEntry(ENTRY_KEY, new StormData(session));
        }

        return data;
    }

    private Session _session;

    final FontCache fontCache = new FontCache();
    final Object styleLock = new Object();

    volatile DStyleSheet uaStyle;
    volatile DStyleSheet userStyle;
    volatile boolean loadSingleOnly = false;
    
    // For caching images
    ImageCache imageCache;
    volatile CookieManager cookieManager = CookieManager.getInstance();
	DOM domImplementation;
	TransformerFactory transformerFactory;
    final Names names = new Names();

    private StormData(Session session) {
        _session = session;
        imageCache = ImageCache.get(session);
    }

    public void disposeResources() {
        fontCache.clear();
    }

    public void setLoadSingleOnly(boolean loadSingleOnlyIn) {
    	loadSingleOnly = loadSingleOnlyIn;
    }

    public boolean getLoadSingleOnly() {
        return loadSingleOnly;
    }

    /**
     * Returns the shared cookie manager as a CookieSet.
     */
    public CookieSet getCookieSet() {
    	return cookieManager;
    }
    
}
