package ice.pilots.html4;

import ice.storm.Viewport;

/**
 * A delayed relayout of a CSSLayout on the event thread. When it holds back the viewport's onload
 * (_loadSessionTag set), it lets it go once it has run.
 */
final class RefreshEvent implements Runnable {

    private final CSSLayout layout;

    /** The tag of the onload blocker this event holds, or null. */
    Object _loadSessionTag;

    RefreshEvent(CSSLayout layout) {
        this.layout = layout;
    }

    void postToEventThread(long delay) {
        ThePilot pilot = layout.doc.getPilot();
        if (pilot == null || pilot.getStorm() == null) {
            // Without a pilot or a storm, run will never be called, so the onload blocker is
            // released here instead.
            releaseBlocker(pilot);
            return;
        }
        pilot.getStorm().runOnEventThreadLater(this, delay);
    }

    public void run() {
        ThePilot pilot = layout.doc.getPilot();
        try {
            if (pilot != null && !pilot.isDisposed()) {
                layout.eventThreadRevalidate();
            }
        } finally {
            releaseBlocker(pilot);
        }
    }

    private void releaseBlocker(ThePilot pilot) {
        Object tag = _loadSessionTag;
        // The tag is cleared before the release, so a second call removes nothing.
        _loadSessionTag = null;
        if (tag != null && pilot != null) {
            Viewport v = pilot.getPilotViewport();
            if (v != null) {
                v.removeOnloadBlocker(tag, layout);
            }
        }
    }
}
