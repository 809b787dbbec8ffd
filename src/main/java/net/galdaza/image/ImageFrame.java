/*
 * Shows an image in a Swing window with a text label beneath it. The constructor builds the
 * layout, init() sizes the window to the image and shows it, and the frame's paint draws the image
 * onto the center panel.
 */
package net.galdaza.image;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * <p>Simple frame for displaying an image.</p>
 * 
 */

public class ImageFrame extends JFrame {

    protected JPanel panel = null;
    protected Image image = null;
    protected javax.swing.JLabel label = null;
    protected boolean gotWidthHeight = false;
    protected int imageWidth = -1;
    protected int imageHeight = -1;

    public ImageFrame(Image image, String label) throws Exception {

        this.image = image;

        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // Closing this window ends the whole process, not just the frame.
                System.exit(0);
            }
        });

        getContentPane().setLayout(new BorderLayout());
        panel = new JPanel() {

            // Left empty so the panel paints nothing of its own over the image that the frame's
            // paint draws.
            public void paint(Graphics g) {
            }

        };
        getContentPane().add(panel, BorderLayout.CENTER);

        // add label below the image
        this.label = new JLabel(label);
        getContentPane().add(this.label, BorderLayout.SOUTH);

    }

    /**
     * Initialize the display.
     */
    public void init() {
        // init() must come after construction. getWidth(null) returns -1 while the image is still
        // loading, which would size the window wrongly.
        imageWidth = image.getWidth(null);
        imageHeight = image.getHeight(null);
        // The extra height leaves room below the image for the label.
        setSize(imageWidth, imageHeight + label.getMaximumSize().height + 32);

        setVisible(true);

    }

    public void paint(Graphics g) {
        super.paint(g);
        // Drawn after super.paint so the image lands on top of the freshly painted panel, anchored
        // at its top-left corner.
        panel.getGraphics().drawImage(image, 0, 0, null);
    }

}
