// Replaces the outside class oracle.bali.ewt.painter.ImagePainter; only the members the project
// calls are here.
package oracle.bali.ewt.painter;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.SwingConstants;

/**
 * Draws a value that is an Image or an Icon, centred vertically and placed horizontally by its
 * alignment; an image larger than the space is scaled down to fit. Other values are left blank.
 */
public class ImagePainter implements Painter {

    /**
     * @param alignment SwingConstants.CENTER (0), LEFT, RIGHT, LEADING or TRAILING
     */
    public ImagePainter(int alignment) {
        _alignment = alignment;
    }

    public void paint(Graphics g, Component component, Object data, Rectangle bounds) {
        if (data instanceof Icon) {
            Icon icon = (Icon) data;
            int x = _x(component, bounds, icon.getIconWidth());
            int y = bounds.y + (bounds.height - icon.getIconHeight()) / 2;
            icon.paintIcon(component, g, x, y);
        } else if (data instanceof Image) {
            Image image = (Image) data;
            int width = image.getWidth(component);
            int height = image.getHeight(component);
            if (width <= 0 || height <= 0) {
                return; // not loaded yet: the component hears when it is
            }
            double scale = Math.min(1.0, Math.min((double) bounds.width / width,
                                                  (double) bounds.height / height));
            width = (int) Math.round(width * scale);
            height = (int) Math.round(height * scale);
            int x = _x(component, bounds, width);
            int y = bounds.y + (bounds.height - height) / 2;
            g.drawImage(image, x, y, width, height, component);
        }
    }

    private int _x(Component component, Rectangle bounds, int width) {
        boolean leftToRight = component.getComponentOrientation().isLeftToRight();
        int alignment = _alignment;
        if (alignment == SwingConstants.LEADING) {
            alignment = leftToRight ? SwingConstants.LEFT : SwingConstants.RIGHT;
        } else if (alignment == SwingConstants.TRAILING) {
            alignment = leftToRight ? SwingConstants.RIGHT : SwingConstants.LEFT;
        }
        switch (alignment) {
        case SwingConstants.LEFT:
            return bounds.x;
        case SwingConstants.RIGHT:
            return bounds.x + bounds.width - width;
        default:
            return bounds.x + (bounds.width - width) / 2;
        }
    }

    private final int _alignment;
}
