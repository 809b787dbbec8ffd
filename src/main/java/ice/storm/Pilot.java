package ice.storm;

import java.awt.Component;
import java.awt.Container;
import java.io.IOException;

/**
 * Shows one kind of content in a viewport. A StormBase makes a pilot through its PilotFactory,
 * sets base and viewport, calls init, then clear for each new content, parse with the content
 * and parsingDone. The methods without a body here are hooks for pilots that need them.
 */
public abstract class Pilot {

    StormBase base;
    Viewport viewport;
    private String toolkitName;
    private Component component;
    private boolean componentMade;

    /** @param componentToolkitName "awt", "swing" or "none" (no component) */
    public void init(String componentToolkitName) {
        toolkitName = componentToolkitName;
    }

    /** The component that shows the content, or null when the pilot has none. */
    public abstract Component createComponent();

    /** Empties the pilot before content of the given type comes. */
    public abstract void clear(String contentType);

    /** Reads and shows the loader's content. */
    public abstract void parse(ContentLoader cl) throws IOException;

    /** After parse: the content is shown. */
    public void parsingDone() {
        firePropertyChange("contentRendering", null, "end");
    }

    /** The content is about to be left. */
    public void beforeUnload() {
    }

    /** The pane of a document pilot, null for others. */
    public DocPane getDocPane() {
        return null;
    }

    public boolean refExists(String ref) {
        return false;
    }

    /** Shows the place named ref of the content. */
    public void gotoRef(String ref) {
    }

    public void suspend() {
    }

    public void resume() {
    }

    /** Stops loading parts of the content, such as images. */
    public void stopLoading() {
    }

    /** A printer of the content, or null when it cannot be printed. */
    public StormPrinter createPrinter() {
        return null;
    }

    /** The viewport's display state (such as scroll position) to keep in history, or null. */
    public Object getSnapshot() {
        return null;
    }

    public void applySnapshot(Object snapshot) {
    }

    /** Lays out and shows the content again. */
    public void refresh() {
        refreshViewport();
    }

    /** The viewport zoom changed, in 256ths. */
    protected void setZoom(int zoom) {
        refresh();
    }

    public void dispose() {
        component = null;
    }

    public final StormBase getStorm() {
        return base;
    }

    public final Viewport getPilotViewport() {
        return viewport;
    }

    public final Container getViewportContainer() {
        return viewport.getContainer();
    }

    public final Object getViewportProperty(String name) {
        return viewport.getProperty(name);
    }

    public final boolean isStopRequested() {
        return viewport.isStopRequested();
    }

    /** Sends a message about the viewport to its listeners, such as "title". */
    public final void firePropertyChange(String name, Object oldValue, Object newValue) {
        StormBase b = base;
        Viewport v = viewport;
        if (b != null && v != null) {
            b.sendViewportMessage(v, name, oldValue, newValue);
        }
    }

    /** Repaints the component. */
    public final void refreshViewport() {
        Component c = component;
        if (c != null) {
            c.repaint();
        }
    }

    /** The component, made on first use; none for the toolkit "none". */
    final Component getComponent() {
        if (!componentMade) {
            componentMade = true;
            if (!"none".equalsIgnoreCase(toolkitName)) {
                component = createComponent();
            }
        }
        return component;
    }
}
