/*
 * Draws a scale bar into whatever clip rectangle the Graphics carries. It fills the background,
 * picks a round length that fits in two thirds of the clip width, then draws a four-part striped
 * bar with labels at zero, half and full length.
 */
package net.galdaza.carte;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import net.galdaza.util.NumberFormat;

/**
 * Map scale bar, drawn in the clip area given to paint.
 */
public class CarteScale {

    /** km per pixel */
    protected double scale;
    protected Color backgroundColor;
    protected Color foregroundColor;

    public CarteScale(double scale, Color backgroundColor, Color foregroundColor) {
        this.scale = scale;
        this.backgroundColor = backgroundColor;
        this.foregroundColor = foregroundColor;
    }

    public void setBackground(Color color) {
        backgroundColor = color;
    }

    public void setForeground(Color color) {
        foregroundColor = color;
    }

    public void print(Graphics g) {
        paint(g);
    }

    /**
     * Fills the clip area with the background and draws a bar of a round length (1, 2 or 5 times a
     * power of ten km) taking at most two thirds of its width, in four alternating parts.
     */
    public void paint(Graphics g) {

        Rectangle clip = g.getClipBounds();
        if (clip == null || clip.width < 1 || clip.height < 1) {
            return;
        }
        g.setColor(backgroundColor);
        g.fillRect(clip.x, clip.y, clip.width, clip.height);
        // The negated test also stops on NaN, not only on zero or negative scales.
        if (!(scale > 0.0)) {
            return;
        }

        FontMetrics fm = g.getFontMetrics();
        int margin = fm.stringWidth("00");
        // 2 * clip.width / 3 uses integer division; with a width of 300 and a 16 px margin the
        // room is 168 px, which at 0.5 km per pixel gives 84 km before rounding.
        double length = CarteUtil.niceNumber(scale * (2 * clip.width / 3 - 2 * margin));
        int barWidth = (int) (0.5 + length / scale);
        // A bar under 4 px cannot be split into four visible parts.
        if (barWidth < 4) {
            return;
        }
        int barHeight = Math.max(3, clip.height / 8);
        int x0 = clip.x + margin;
        int y0 = clip.y + clip.height / 2;

        g.setColor(foregroundColor);
        for (int i = 0; i < 4; i++) {
            // Edges come from i * barWidth / 4, so neighbouring parts share edges and the total is
            // exactly barWidth; for 10 px the edges are 0, 2, 5, 7 and 10.
            int xa = x0 + i * barWidth / 4;
            int xb = x0 + (i + 1) * barWidth / 4;
            if (i % 2 == 0) {
                g.fillRect(xa, y0, xb - xa, barHeight);
            } else {
                g.drawRect(xa, y0, xb - xa, barHeight);
            }
        }
        // Decimals for the half-length label: a length of 0.2 gives a half of 0.1 and one decimal,
        // and the small epsilon stops an exact power of ten from gaining an extra decimal through
        // log10 rounding.
        int decimals = length >= 2.0 ? 0 : (int) Math.ceil(-Math.log10(length / 2.0) - 1.0e-9);
        String[] labels = {"0", NumberFormat.decimalString(length / 2.0, decimals),
                NumberFormat.decimalString(length, decimals) + " km"};
        // The baseline sits just above the bar's top edge, and each label is centred on its tick.
        int y = y0 - fm.getDescent() - 1;
        g.drawString(labels[0], x0 - fm.stringWidth(labels[0]) / 2, y);
        g.drawString(labels[1], x0 + barWidth / 2 - fm.stringWidth(labels[1]) / 2, y);
        g.drawString(labels[2], x0 + barWidth - fm.stringWidth(labels[2]) / 2, y);
    }

}
