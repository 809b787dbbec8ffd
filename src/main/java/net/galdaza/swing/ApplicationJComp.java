package net.galdaza.swing;

import javax.swing.JPanel;

/**
 * The main component of a program, shown by an applet or in a program frame (JCompParent), with
 * the applet life cycle.
 */
public abstract class ApplicationJComp extends JPanel {

    protected JCompParent parent;

    /**
     * Kept for subclasses.
     */
    public ApplicationJComp(JCompParent parent) {
        this.parent = parent;
    }

    /** Reads parameters and builds the display. */
    public abstract void init();

    public abstract void start();

    /** Housekeeping on normal or abnormal exit. */
    public abstract void cleanUp();

    /** Title for the frame, before init. */
    public abstract String getTitleString();

}
