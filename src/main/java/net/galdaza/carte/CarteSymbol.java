/*
 * Holds a map symbol's shape type, geographic position, depth, colour, pixel size and fill flag,
 * and draws it with AWT. setCoordinates must run before paint, because paint draws at location,
 * which starts at (0,0) and is set only by projecting position through the panel. getTypeFor turns
 * a name into a type code by its index in TYPE_NAMES.
 */
package net.galdaza.carte;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;

import net.galdaza.geog.Position;

/**
 * A map symbol (circle, square, triangle, diamond or cross) at a geographic position.
 */
public class CarteSymbol {

    /**
     * Each code equals its name's index in TYPE_NAMES, so getTypeFor depends on both keeping the
     * same order.
     */
    public static final int CIRCLE = 0;
    public static final int SQUARE = 1;
    public static final int TRIANGLE = 2;
    public static final int DIAMOND = 3;
    public static final int CROSS = 4;
    protected static final String[] TYPE_NAMES = {"CIRCLE", "SQUARE", "TRIANGLE", "DIAMOND", "CROSS"};

    public int type;
    public Position position;
    /** depth in km, positive down */
    public double depth;
    public double depthError;
    public Color color;
    /** size in pixels */
    public double size;
    public boolean filled;
    /** the position in component coordinates */
    public Point location = new Point();

    public CarteSymbol(int type, double latitude, double longitude, double depth, double depthError,
            Color color, double size, boolean filled) {
        this.type = type;
        this.position = new Position(latitude, longitude);
        this.depth = depth;
        this.depthError = depthError;
        this.color = color;
        this.size = size;
        this.filled = filled;
    }

    /**
     * Returns the symbol type for a name (case ignored), e.g. "circle".
     *
     * @throws IllegalArgumentException for an unknown name
     */
    public static int getTypeFor(String name) {
        // A null name matches no entry, since equalsIgnoreCase(null) is false, so it ends in the
        // exception.
        for (int i = 0; i < TYPE_NAMES.length; i++) {
            if (TYPE_NAMES[i].equalsIgnoreCase(name)) {
                return (i);
            }
        }
        throw new IllegalArgumentException("unknown symbol type: " + name);
    }

    public void setCoordinates(CartePanel panel) {
        location = panel.latLonToComponentCoords(position);
    }

    public void paint(Graphics g) {
        // Rounds size to whole pixels with a floor of 2; e.g. size 6.4 gives s = 6 and h = 3, so
        // shapes span x-3 to x+3.
        int s = Math.max(2, (int) (0.5 + size));
        int h = s / 2;
        int x = location.x;
        int y = location.y;
        g.setColor(color);
        // A cross is two lines and ignores filled.
        if (type == CROSS) {
            g.drawLine(x - h, y, x + h, y);
            g.drawLine(x, y - h, x, y + h);
        } else if (type == CIRCLE) {
            if (filled) {
                g.fillOval(x - h, y - h, s, s);
            } else {
                g.drawOval(x - h, y - h, s, s);
            }
        } else if (type == SQUARE) {
            if (filled) {
                g.fillRect(x - h, y - h, s, s);
            } else {
                g.drawRect(x - h, y - h, s, s);
            }
        } else {
            // Any type other than cross, circle or square that is not TRIANGLE gets the four
            // diamond points; the triangle's apex is at y - h, upward on screen.
            int[] xp = type == TRIANGLE ? new int[] {x - h, x, x + h} : new int[] {x - h, x, x + h, x};
            int[] yp = type == TRIANGLE ? new int[] {y + h, y - h, y + h} : new int[] {y, y - h, y, y + h};
            if (filled) {
                g.fillPolygon(xp, yp, xp.length);
            } else {
                g.drawPolygon(xp, yp, xp.length);
            }
        }
    }

}
