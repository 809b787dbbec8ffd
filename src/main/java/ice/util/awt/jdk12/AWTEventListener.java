package ice.util.awt.jdk12;

import ice.util.awt.AWTEventListenerCallback;

import java.awt.AWTEvent;
import java.awt.AWTKeyStroke;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;

/**
 * Hands the focus traversal keys (Tab, Shift+Tab and the like) to a callback. The keyboard focus
 * manager consumes these keys before the focused component processes them, but a toolkit-wide
 * listener sees them first, so a component can still handle them itself and consume them to keep
 * the focus where it is. Created by reflection, with the callback as the only argument.
 */
public class AWTEventListener implements java.awt.event.AWTEventListener {

    private final AWTEventListenerCallback callback;

    public AWTEventListener(AWTEventListenerCallback callback) {
        this.callback = callback;
        // The toolkit keeps this listener for key events of every component until dispose removes
        // it.
        Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.KEY_EVENT_MASK);
    }

    public void eventDispatched(AWTEvent event) {
        if (!(event instanceof KeyEvent) || !(event.getSource() instanceof Component)) {
            return;
        }
        KeyEvent e = (KeyEvent) event;
        Component c = (Component) e.getSource();
        // The event was already consumed, or the component handles its traversal keys itself. In
        // both cases the focus manager will not move the focus.
        if (e.isConsumed() || !c.getFocusTraversalKeysEnabled()) {
            return;
        }
        // The stroke includes the modifiers and whether this is a press or a release, so it
        // matches the set entries exactly.
        AWTKeyStroke stroke = AWTKeyStroke.getAWTKeyStrokeForEvent(e);
        if (c.getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS).contains(stroke)
                || c.getFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS).contains(stroke)) {
            callback.receiveEvent(e);
        }
    }

    public void dispose() {
        Toolkit.getDefaultToolkit().removeAWTEventListener(this);
    }
}
