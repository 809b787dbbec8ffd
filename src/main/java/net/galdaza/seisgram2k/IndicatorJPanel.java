/*
 * Draws a round light whose fill color is chosen by an integer state; setIndicator stores the
 * state and asks for a repaint, and painting reads it back.
 */
package net.galdaza.seisgram2k;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * A small light showing the state of the real-time data: off, reading data, or an error (a
 * monitor lost its connection).
 */
public class IndicatorJPanel extends JPanel {

    /**
     * These values are indexes into COLORS, so they must stay 0 to 2 in this order.
     */
    public static final int INDICATOR_OFF = 0;
    public static final int INDICATOR_READING = 1;
    public static final int INDICATOR_ERROR = 2;

    protected static final Color[] COLORS = { Color.lightGray, Color.green, Color.red };

    protected int state = INDICATOR_OFF;

    public IndicatorJPanel() {
        setPreferredSize(new Dimension(16, 16));
        setMaximumSize(getPreferredSize());
        setOpaque(false);
    }

    public int getIndicator() {
        return state;
    }

    public void setIndicator(int state) {
        this.state = state;
        repaint();
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        g.setColor(COLORS[state]);
        // The oval is inset 2 pixels on each side, so at the preferred 16 by 16 size it is 12 by
        // 12.
        g.fillOval(2, 2, getWidth() - 4, getHeight() - 4);
        g.setColor(Color.darkGray);
        g.drawOval(2, 2, getWidth() - 4, getHeight() - 4);
    }

}
