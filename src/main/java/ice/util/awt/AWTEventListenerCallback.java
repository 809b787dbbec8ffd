package ice.util.awt;

import java.awt.AWTEvent;

/**
 * Receives the events a toolkit-wide AWT event listener sees; the receiver picks out the ones
 * meant for it.
 */
public interface AWTEventListenerCallback {

    /**
     * This may receive events from any component, so it must check the source.
     */
    void receiveEvent(AWTEvent awtEvent);
}
