package ice.storm;

import java.awt.Graphics;

/**
 * A pilot that can also be painted by its host at a size, such as an image inside a document.
 */
public abstract class LPilot extends Pilot {

    /**
     * The width set by setSize, which paint draws at.
     */
    public abstract int getWidth();

    public abstract int getHeight();

    /** Paints at this size from now on. */
    public abstract void setSize(int w, int h);

    /**
     * Draws the pilot at the size last set.
     */
    public abstract void paint(Graphics g);
}
