package ice.pilots.html4;

import java.awt.event.KeyEvent;

/**
 * Sees the key events of a document pane before the document does, and may keep them from it.
 * Each method returns true to let the document handle the event, false to stop it.
 */
public interface KeyEventCallback {

    boolean onKeyPressed(KeyEvent e);

    boolean onKeyReleased(KeyEvent e);

    boolean onKeyTyped(KeyEvent e);
}
