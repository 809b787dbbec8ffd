package ice.storm;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays out a viewport's container: its components, the pilot's view, fill the inside of it. A
 * pilot whose view is not in the container, a frameset, places its frames itself through its
 * DocPane.
 */
public class ViewportLayoutManager implements LayoutManager {

    private final Viewport viewport;

    public ViewportLayoutManager(Viewport viewport) {
        this.viewport = viewport;
    }

    /**
     * Children are sized from the viewport, so nothing is recorded when they are added or removed.
     */
    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    /** The preferred size of the pilot's view plus the insets. */
    public Dimension preferredLayoutSize(Container parent) {
        Component c = viewport.getPilotComponent();
        Dimension d = (c != null) ? c.getPreferredSize() : new Dimension(0, 0);
        Insets in = parent.getInsets();
        return new Dimension(d.width + in.left + in.right, d.height + in.top + in.bottom);
    }

    /**
     * Only the insets, so the pilot's view may shrink to nothing.
     */
    public Dimension minimumLayoutSize(Container parent) {
        Insets in = parent.getInsets();
        return new Dimension(in.left + in.right, in.top + in.bottom);
    }

    public void layoutContainer(Container parent) {
        Insets in = parent.getInsets();
        int w = parent.getWidth() - in.left - in.right;
        int h = parent.getHeight() - in.top - in.bottom;
        Pilot p = viewport.getPilot();
        Component c = viewport.getPilotComponent();
        DocPane pane = (p == null) ? null : p.getDocPane();
        // When the pilot's view is not a child of this container, the DocPane places it in the
        // inside area instead.
        if (pane != null && c != null && c.getParent() != parent) {
            pane.revalidate(in.left, in.top, w, h);
            return;
        }
        // Every child gets the whole inside area: a 300x200 container with insets of 10 gives each
        // child 280x180 at (10, 10).
        for (int i = parent.getComponentCount(); i-- != 0;) {
            parent.getComponent(i).setBounds(in.left, in.top, w, h);
        }
    }
}
