package ice.util.alg;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Objects shared by the browsers of one session, each stored under its own key.
 */
public class Session {

    /**
     * Hashtable methods lock the table itself, so getEntry takes no Session lock. It can see an
     * entry as soon as initEntry has put it.
     */
    private final Hashtable entries = new Hashtable();

    public Object getEntry(Object key) {
        return entries.get(key);
    }

    /**
     * Stores value under key unless an entry is already there; returns the entry that is kept,
     * so two threads creating the same entry end up sharing one.
     */
    public synchronized Object initEntry(Object key, Object value) {
        Object old = entries.get(key);
        if (old != null) {
            return old;
        }
        entries.put(key, value);
        return value;
    }

    /** Lets every entry that owns resources release them, then forgets all entries. */
    public synchronized void disposeResources() {
        // The walk runs under the Session lock, so initEntry cannot add an entry while it is under
        // way.
        for (Enumeration e = entries.elements(); e.hasMoreElements();) {
            Object o = e.nextElement();
            if (o instanceof ResourceOwner) {
                ((ResourceOwner) o).disposeResources();
            }
        }
        entries.clear();
    }
}
