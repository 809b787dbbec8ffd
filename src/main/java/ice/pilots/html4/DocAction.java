package ice.pilots.html4;

import ice.debug.Debug;
import ice.storm.Viewport;

/**
 * Work on a document that runs later on the event thread, such as a step of an animation or a
 * script callback. It runs only while its document is still shown: once the viewport shows other
 * content, or the pilot is disposed, a posted action is dropped. An action may post itself again
 * from doit.
 */
public abstract class DocAction {

    private final DDocument doc;
    private final int documentId;

    /** An action on the document the viewport shows now. */
    protected DocAction(DDocument doc) {
        // The id is taken now, so an action made before navigation is dropped when it runs after
        // it.
        this(doc, currentDocumentId(doc));
    }

    /** An action on the document the viewport showed under documentId. */
    protected DocAction(DDocument doc, int documentId) {
        this.doc = doc;
        this.documentId = documentId;
    }

    /** The work, done on the event thread. */
    protected abstract void doit(DDocument doc);

    /** Runs doit on the event thread after delay milliseconds, if the document is still shown. */
    public void postToEventThread(long delay) {
        ThePilot pilot = doc.getPilot();
        // With no pilot, a disposed pilot or no storm, nothing is scheduled and doit never runs.
        if (pilot == null || pilot.isDisposed() || pilot.getStorm() == null) {
            return;
        }
        pilot.getStorm().runOnEventThreadLater(new Runnable() {
            public void run() {
                // Checked again when run, since the viewport may show other content by the end of
                // the delay.
                if (isDocumentShown()) {
                    try {
                        doit(doc);
                    } catch (RuntimeException ex) {
                        // A failing action is only logged, and only when debug output is on. It
                        // does not reach the event thread.
                        if (Debug.ex) Debug.ex(ex);
                    }
                }
            }
        }, delay);
    }

    private boolean isDocumentShown() {
        ThePilot pilot = doc.getPilot();
        if (pilot == null || pilot.isDisposed()) {
            return false;
        }
        Viewport v = pilot.getPilotViewport();
        return v != null && v.getDocumentId() == documentId;
    }

    private static int currentDocumentId(DDocument doc) {
        ThePilot pilot = doc.getPilot();
        Viewport v = (pilot == null) ? null : pilot.getPilotViewport();
        // -1 when there is no viewport.
        return (v == null) ? -1 : v.getDocumentId();
    }
}
