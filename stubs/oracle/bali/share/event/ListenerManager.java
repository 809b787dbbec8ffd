// Replaces the outside class oracle.bali.share.event.ListenerManager; only the members the project
// calls are here.
package oracle.bali.share.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * Keeps a list of listeners for an event source. Listeners are kept in the order they were added,
 * each at most once, and may be added or removed while an event is being delivered.
 */
public class ListenerManager {

    /** Adds a listener; one already present is not added twice. */
    public synchronized void addListener(Object listener) {
        if (listener != null && !_listeners.contains(listener)) {
            List<Object> copy = new ArrayList<>(_listeners);
            copy.add(listener);
            _listeners = copy;
        }
    }

    /** Removes a listener; an unknown one is ignored. */
    public synchronized void removeListener(Object listener) {
        if (_listeners.contains(listener)) {
            List<Object> copy = new ArrayList<>(_listeners);
            copy.remove(listener);
            _listeners = copy;
        }
    }

    /**
     * Returns the listeners present now, in the order they were added. Later additions and
     * removals do not change an enumeration already returned.
     */
    public synchronized Enumeration getListeners() {
        return Collections.enumeration(_listeners);
    }

    // replaced, never changed in place, so enumerations handed out stay valid
    private List<Object> _listeners = new ArrayList<>();
}
