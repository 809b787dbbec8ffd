package ice.pilots.html4;

import ice.storm.Viewport;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Sends a resize event (the frameset's onresize) to a frameset element whenever the viewport's
 * container changes size. It removes itself once the viewport shows another document.
 */
class OnresizeListener extends ComponentAdapter {

    private final DElement frameset;
    private final DDocument doc;
    private final int documentId;

    OnresizeListener(DElement frameset, DDocument doc) {
        this.frameset = frameset;
        this.doc = doc;
        Viewport v = viewport();
        // -1 when there is no viewport yet at construction.
        documentId = (v == null) ? -1 : v.getDocumentId();
    }

    public void componentResized(ComponentEvent e) {
        Viewport v = viewport();
        ThePilot pilot = doc.getPilot();
        // A disposed pilot, or another document in the viewport, means this frameset is gone; the
        // listener removes itself from the component that fired and sends nothing.
        if (v == null || pilot.isDisposed() || v.getDocumentId() != documentId) {
            e.getComponent().removeComponentListener(this);
            return;
        }
        doc.processEvent(11, frameset);
    }

    private Viewport viewport() {
        ThePilot pilot = doc.getPilot();
        return (pilot == null) ? null : pilot.getPilotViewport();
    }
}
