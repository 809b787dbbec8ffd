/*
 * AWT image component that takes its size and its drawing from the pilot, so init must run before
 * it is laid out or painted.
 */
package ice.pilots.image.awt;

import ice.pilots.image.ImageComponent;
import ice.pilots.image.ThePilot;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

/**
 * AWT component painting an image pilot's image at its top left corner.
 */
public class TheContainer extends Component implements ImageComponent {

    private ThePilot pilot;

    public void init(ThePilot pilot) {
        this.pilot = pilot;
    }

    public Dimension getPreferredSize() {
        return new Dimension(pilot.getWidth(), pilot.getHeight());
    }

    public void paint(Graphics g) {
        pilot.paint(g);
    }

    /**
     * Invalidating makes the next layout read the pilot's size again, and the repaint draws the
     * new image.
     */
    public void updateYourself() {
        invalidate();
        repaint();
    }
}
