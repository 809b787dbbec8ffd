// Replaces the outside class oracle.bali.ewt.plaf.UIUtils; only the member the project calls is
// here.
package oracle.bali.ewt.plaf;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

/**
 * Painting helpers for look-and-feel code.
 */
public final class UIUtils {

    private UIUtils() {
    }

    /**
     * Fills the whole of the component with its background colour, whether or not it is opaque;
     * a component without a background colour is left as it is.
     */
    public static void fillBackground(Graphics g, Component component) {
        Color background = component.getBackground();
        if (background != null) {
            Color old = g.getColor();
            g.setColor(background);
            g.fillRect(0, 0, component.getWidth(), component.getHeight());
            g.setColor(old);
        }
    }
}
