package oracle.help.htmlBrowser;

import java.util.EventListener;

/**
 * Listens to a browser's requests for a popup menu over its page.
 */
public interface PopupListener extends EventListener {

    /**
     * Show a popup menu at the event's place.
     */
    public void showPopup(PopupEvent event);
}
