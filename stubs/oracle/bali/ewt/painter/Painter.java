// Replaces the outside interface oracle.bali.ewt.painter.Painter; the project does not name it,
// but Grid.setColumnPainter takes the TextPainter and ImagePainter it passes as one.
package oracle.bali.ewt.painter;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Draws a data value, such as a grid cell's, into a rectangle.
 */
public interface Painter {

    /**
     * Draws data inside bounds, in the font and foreground colour of the component; the component
     * is also told when a drawn image has loaded more of itself.
     */
    void paint(Graphics g, Component component, Object data, Rectangle bounds);
}
