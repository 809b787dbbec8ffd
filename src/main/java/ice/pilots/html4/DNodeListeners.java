package ice.pilots.html4;

import ice.debug.Debug;

import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;

/**
 * Event listener lists of nodes and pilots. A list is an array of entries that is never changed
 * in place: adding and removing return a new array (null when empty), so a dispatch that is
 * running keeps walking the list it started with.
 */
final class DNodeListeners {

    private DNodeListeners() {
    }

    /** One registration: the type (by id, or by name for types without an id). */
    private static final class Entry {
        final int typeId;
        final String type;
        final boolean useCapture;
        final EventListener listener;

        Entry(String type, boolean useCapture, EventListener listener) {
            // The type id is resolved once at registration. When it is not positive, matching
            // falls back to the type name.
            this.typeId = DOMEvent.typeNameToId(type);
            this.type = type;
            this.useCapture = useCapture;
            this.listener = listener;
        }

        boolean isFor(String type, boolean useCapture, EventListener listener) {
            // A registration is identified by type, phase and listener (compared with equals). The
            // same listener for capture and for bubbling counts as two registrations.
            return this.useCapture == useCapture && this.type.equals(type)
                && this.listener.equals(listener);
        }

        boolean matches(DOMEvent de) {
            if (typeId > 0) return typeId == de.typeId;
            // A name is matched only against events without an id, so a listener registered by
            // name never matches an event type that has an id.
            return de.typeId <= 0 && type.equals(de.getType());
        }
    }

    /**
     * Returns the list with the listener added; a registration equal to one already present is
     * not added again.
     */
    static Object[] addEventListener(Object[] listeners, String type, boolean useCapture,
                                     EventListener listener) {
        // A null type or listener is ignored and the list is returned unchanged.
        if (type == null || listener == null) return listeners;
        int n = 0;
        if (listeners != null) {
            n = listeners.length;
            for (int i = 0; i < n; ++i) {
                if (((Entry)listeners[i]).isFor(type, useCapture, listener)) return listeners;
            }
        }
        // Always a new array and never written in place, so a dispatch that is running keeps the
        // list it started with.
        Object[] grown = new Object[n + 1];
        if (n != 0) System.arraycopy(listeners, 0, grown, 0, n);
        grown[n] = new Entry(type, useCapture, listener);
        return grown;
    }

    /** Returns the list without the registration, or null when none is left. */
    static Object[] removeEventListener(Object[] listeners, String type, boolean useCapture,
                                        EventListener listener) {
        if (listeners == null || type == null || listener == null) return listeners;
        int n = listeners.length;
        for (int i = 0; i < n; ++i) {
            if (((Entry)listeners[i]).isFor(type, useCapture, listener)) {
                // Removing the last entry gives null, so an empty list is always null.
                if (n == 1) return null;
                Object[] shrunk = new Object[n - 1];
                System.arraycopy(listeners, 0, shrunk, 0, i);
                System.arraycopy(listeners, i + 1, shrunk, i, n - i - 1);
                return shrunk;
            }
        }
        return listeners;
    }

    /**
     * Calls the listeners of the event's type registered for the given phase. The list of the
     * event's target is at the target: there both capturing and bubbling listeners run, in the
     * order they were added, with the phase set to AT_TARGET. A failing listener is logged and the
     * others still run.
     */
    static void handleEvent(Object[] listeners, DOMEvent de, boolean capture) {
        if (listeners == null) return;
        // Compared by identity: the list counts as the target's only while the target's field
        // still holds this very array.
        boolean atTarget = !capture && de.target != null && de.target.eventListeners == listeners;
        short phase = de.getEventPhase();
        // The phase is changed only for these listeners and restored in finally, even when an
        // Error escapes a listener.
        if (atTarget) de.setEventPhase(Event.AT_TARGET);
        try {
            for (int i = 0; i < listeners.length; ++i) {
                Entry e = (Entry)listeners[i];
                if ((atTarget || e.useCapture == capture) && e.matches(de)) {
                    try {
                        e.listener.handleEvent(de);
                    } catch (RuntimeException ex) {
                        // Only a RuntimeException is caught; an Error still ends the dispatch.
                        if (Debug.ex) Debug.ex(ex);
                    }
                }
            }
        } finally {
            if (atTarget) de.setEventPhase(phase);
        }
    }
}
