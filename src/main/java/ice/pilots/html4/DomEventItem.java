package ice.pilots.html4;

import ice.util.awt.TimedAWTExecutor;

/**
 * A DOM event waiting to be processed by its document on the event thread.
 */
final class DomEventItem implements Runnable {

    /** Used for documents that have no pilot, and so no storm to run code for them. */
    private static TimedAWTExecutor executor;

    private final DDocument doc;
    private final DOMEvent event;

    DomEventItem(DDocument doc, DOMEvent event) {
        this.doc = doc;
        this.event = event;
    }

    /**
     * Processes the event on the event thread once delay milliseconds have passed, through the
     * storm of the document's pilot when there is one.
     */
    void postToEventThread(long delay) {
        ThePilot pilot = doc.getPilot();
        // The pilot is looked up when the event is posted, not when the item is made.
        if (pilot != null) {
            pilot.getStorm().runOnEventThreadLater(this, delay);
        } else {
            getExecutor().invokeLater(this, delay);
        }
    }

    public void run() {
        doc.processEvent(event);
    }

    /**
     * Synchronized so that two threads posting at the same time create only one executor.
     */
    private static synchronized TimedAWTExecutor getExecutor() {
        if (executor == null) executor = new TimedAWTExecutor();
        return executor;
    }
}
