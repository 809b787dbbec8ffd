package ice.storm;

import ice.util.alg.Session;

/**
 * The one UrlMaster of a session, shared by the browsers of that session.
 */
public final class UrlMaster {

    /**
     * A private key object, so only this class reaches its session entry.
     */
    private static final Object ENTRY_KEY = new Object();

    private UrlMaster() {
    }

    public static UrlMaster get(Session session) {
        UrlMaster m = (UrlMaster) session.getEntry(ENTRY_KEY);
        // What initEntry returns is kept, not necessarily the object just made.
        return m != null ? m : (UrlMaster) session.initEntry(ENTRY_KEY, new UrlMaster());
    }
}
