// Replaces the outside class oracle.bali.ewt.painter.TextPainter; only the members the project
// calls are here.
package oracle.bali.ewt.painter;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Draws the text of a value (its toString) on one line, at the leading edge and centred
 * vertically; text too long for the space ends in "...".
 */
public class TextPainter implements Painter {

    public void paint(Graphics g, Component component, Object data, Rectangle bounds) {
        if (data == null) {
            return;
        }
        g.setFont(component.getFont());
        g.setColor(component.getForeground());
        FontMetrics metrics = g.getFontMetrics();
        Rectangle view = new Rectangle(bounds.x + INSET, bounds.y,
                                       Math.max(0, bounds.width - 2 * INSET), bounds.height);
        Rectangle icon = new Rectangle();
        Rectangle text = new Rectangle();
        int leading = component.getComponentOrientation().isLeftToRight()
            ? SwingConstants.LEFT : SwingConstants.RIGHT;
        String shown = SwingUtilities.layoutCompoundLabel(metrics, data.toString(), null,
                SwingConstants.CENTER, leading, SwingConstants.CENTER, leading,
                view, icon, text, 0);
        g.drawString(shown, text.x, text.y + metrics.getAscent());
    }

    private static final int INSET = 2;
}
