package ice.pilots.html4.swing;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;

import javax.swing.JPanel;

/**
 * Heavyweight panel around the Swing document panel, used when the ice.pilots.html4.swing.heavy
 * property is set, so the document can sit among heavyweight components. Its Swing content lives
 * in a content pane; AWT paints of the panel go through an offscreen buffer to avoid flicker.
 */
class BufferedHeavyweightPanel extends Panel
{
    private final JPanel contentPane = new JPanel();
    private Image buffer;

    BufferedHeavyweightPanel()
    {
        super(new BorderLayout());
        add(contentPane, BorderLayout.CENTER);
    }

    /**
     * The Swing container to add the panel's content to.
     */
    Container getContentPane()
    {
        return contentPane;
    }

    /**
     * Background clearing is skipped because paint covers the clip from the buffer.
     */
    public void update(Graphics g)
    {
        paint(g);
    }

    /**
     * Paints the children into a buffer of the panel size, recreated when the size changes, then
     * copies the clipped area to the screen. Without a buffer the children paint directly.
     */
    public void paint(Graphics g)
    {
        Dimension sz = getSize();
        if (sz.width <= 0 || sz.height <= 0)
            return;
        // A buffer of the old size is flushed and dropped, so after a resize the panel never
        // paints into an image of the wrong size.
        if (buffer != null
            && (buffer.getWidth(null) != sz.width || buffer.getHeight(null) != sz.height)) {
            buffer.flush();
            buffer = null;
        }
        if (buffer == null)
            buffer = createImage(sz.width, sz.height);
        // createImage can give null, for example while the panel has no peer; the children then
        // paint straight to the screen without buffering.
        if (buffer == null) {
            super.paint(g);
            return;
        }
        Rectangle r = g.getClipBounds();
        // A Graphics without a clip repaints the whole panel.
        if (r == null)
            r = new Rectangle(0, 0, sz.width, sz.height);
        Graphics bg = buffer.getGraphics();
        try {
            bg.setClip(r);
            // The clip is cleared to the background first, because the buffer keeps earlier pixels
            // and update no longer clears it.
            bg.setColor(getBackground());
            bg.fillRect(r.x, r.y, r.width, r.height);
            super.paint(bg);
        }
        finally {
            bg.dispose();
        }
        g.drawImage(buffer,
                    r.x, r.y, r.x + r.width, r.y + r.height,
                    r.x, r.y, r.x + r.width, r.y + r.height, null);
    }

    public void removeNotify()
    {
        // The buffer goes with the peer; the next paint after the panel is added again creates a
        // new one.
        if (buffer != null) {
            buffer.flush();
            buffer = null;
        }
        super.removeNotify();
    }
}
