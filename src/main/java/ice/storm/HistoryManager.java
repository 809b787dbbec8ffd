package ice.storm;

import java.beans.PropertyChangeListener;

/**
 * Keeps the history of the locations shown in viewports. It hears every viewport message as a
 * property change; viewports are named by id or name.
 */
public interface HistoryManager extends PropertyChangeListener {

    /** Content from the loader is about to be shown in the viewport. */
    void goingSomewhere(ContentLoader cl, String viewportId);

    /**
     * Loads the location shown in the viewport again.
     */
    void reload(String viewportId);

    /**
     * Moves the viewport one entry back in its history.
     */
    void goBack(String viewportId);

    void goForward(String viewportId);

    /**
     * Whether goBack has an entry to go to.
     */
    boolean canGoBack(String viewportId);

    boolean canGoForward(String viewportId);
}
