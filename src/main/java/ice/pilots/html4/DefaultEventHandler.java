package ice.pilots.html4;

import org.w3c.dom.events.EventListener;

/**
 * Performs the default actions of DOM events, such as following a link on click or moving focus
 * on tab, once the document's own listeners have had the event. A pilot has one; it can be
 * replaced through ThePilot.setDefaultEventHandler.
 */
public interface DefaultEventHandler extends EventListener {

    /** The handler asked whether focus may leave the document, or null. */
    FocusExitHandler getFocusExitHandler();

    /**
     * Sets the handler that getFocusExitHandler returns.
     */
    void setFocusExitHandler(FocusExitHandler handler);
}
