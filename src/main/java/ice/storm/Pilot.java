package ice.storm;

import ice.util.net.URLResolver;

import java.awt.Component;
import java.awt.Container;
import java.io.IOException;

/**
 * Shows one kind of content in a viewport. A StormBase makes a pilot through its PilotFactory,
 * sets base and viewport, calls init, then clear for each new content, parse with the content
 * and parsingDone. The methods without a body here are hooks for pilots that need them.
 */
public abstract class Pilot {

    /**
     * Set by the StormBase before init; the final getters that use viewport directly throw until
     * it is set.
     */
    StormBase base;
    Viewport viewport;
    private String toolkitName;
    private Component component;
    /**
     * Kept apart from component, so a null from createComponent, or the toolkit "none", is not
     * asked for again.
     */
    private boolean componentMade;

    /** @param componentToolkitName "awt", "swing" or "none" (no component) */
    public void init(String componentToolkitName) {
        // Read only at the first getComponent, so it must be set before that.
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
        // An override that does not call this sends no "contentRendering" "end" to the listeners.
        firePropertyChange("contentRendering", null, "end");
    }

    /**
     * The content and everything that held back its load (images, layouts, embedded objects) are
     * done: the viewport calls this once per document, on the event thread.
     */
    public void onLoadingDone() {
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
        // Only repaints; a pilot that must lay out again overrides this.
        refreshViewport();
    }

    /** The viewport zoom changed, in 256ths. */
    protected void setZoom(int zoom) {
        // 256 is 100%, 512 is 200%; the default refreshes at the new zoom.
        refresh();
    }

    public void dispose() {
        // componentMade stays true, so getComponent returns null from now on.
        component = null;
    }

    /** The object scripts see as the document of this pilot's content, or null when none. */
    public DynamicObject getDocumentObject() {
        return null;
    }

    /**
     * A name of the window object of the pilot's viewport that the pilot provides, such as
     * "document" for a document pilot; NOT_FOUND when the pilot has no such name.
     */
    public Object getDynamicValueOnWindow(DynamicObject window, String name, DynEnv env) {
        // NOT_FOUND rather than null says the name is not the pilot's, since null can be a value.
        return DynamicObject.NOT_FOUND;
    }

    /** @return 0 when the pilot has no such name, 1 when set, 2 when read-only */
    public int setDynamicValueOnWindow(DynamicObject window, String name, Object value,
                                       DynEnv env) {
        return 0;
    }

    /** Runs a method of the window the pilot provides; NOT_FOUND when it has none of that name. */
    public Object execDynamicMethodOnWindow(DynamicObject window, String name, Object[] args,
                                            DynEnv env) {
        return DynamicObject.NOT_FOUND;
    }

    public final StormBase getStorm() {
        return base;
    }

    public final Viewport getPilotViewport() {
        return viewport;
    }

    /** The id of the pilot's viewport. */
    public final String getViewportId() {
        // Throws NullPointerException while the viewport is not set.
        return viewport.getId();
    }

    /** The pilot's viewport got the focus: it becomes the active viewport of the storm. */
    public void viewportBecameActive() {
        // Both fields are read once into locals, so the check and the use see the same values.
        StormBase b = base;
        Viewport v = viewport;
        if (b != null && v != null) {
            b.setActiveViewport(v);
        }
    }

    /**
     * Loads a location, resolved against the content's base URL, into the viewport a link target
     * names: none, "" or "_self" is this viewport, "_parent" its parent, "_top" the top one, and
     * another name the viewport of that name (a new one when none has it, "_blank" always).
     */
    public void renderContent(String location, String contentType, String target) {
        StormBase b = base;
        Viewport v = viewport;
        if (b == null || v == null) {
            return;
        }
        // Resolved against the content's base, else the viewport's location.
        location = URLResolver.resolve(v.getBaseUrl(), location);
        Viewport targetView;
        // Target names are compared without case; an empty one counts as none.
        if (target == null || target.length() == 0 || target.equalsIgnoreCase("_self")) {
            targetView = v;
        } else if (target.equalsIgnoreCase("_parent")) {
            // A top viewport is its own parent.
            targetView = (v.getParent() != null) ? v.getParent() : v;
        } else if (target.equalsIgnoreCase("_top")) {
            targetView = v.getTopParent();
        } else if (target.equalsIgnoreCase("_blank")) {
            // A name, not a viewport, goes to the StormBase, which makes the new viewport.
            b.renderContent(location, contentType, "_blank");
            return;
        } else {
            // Searched from the top, so a link can name any frame of the window; the first match,
            // parents first, wins.
            targetView = v.getTopParent().findViewportByName(target);
            if (targetView == null) {
                // No viewport has that name: the StormBase gets the name instead.
                b.renderContent(location, contentType, target);
                return;
            }
        }
        b.renderContent(location, contentType, targetView);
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
            // Dropped while base or viewport is not set.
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
            // The toolkit name is compared without case; a null name still makes a component.
            if (!"none".equalsIgnoreCase(toolkitName)) {
                // Made on first use, so a pilot for "none" never creates a component.
                component = createComponent();
            }
        }
        return component;
    }
}
