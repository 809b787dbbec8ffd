package net.galdaza.carte;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.geom.Line2D;

import net.galdaza.geog.Position;

/**
 * A vector (e.g. a velocity) on the map: an origin at a geographic position and east and north
 * components in km at the map scale, drawn as an arrow.
 */
public class CarteVector {

    /** origin and end in component coordinates */
    public Point location = new Point();
    public Point endLocation = new Point();
    public Color lineColor;

    protected Position position;
    protected double east;
    protected double north;
    protected int refSize;
    protected boolean arrowHead;

    /**
     * @param startPoint the origin in component coordinates
     * @param east the east component, in km
     * @param north the north component, in km
     * @param lineColor the colour
     * @param refSize the reference symbol size, in pixels; the arrow head and origin circle follow it
     * @param arrowHead true to draw an arrow head
     * @param panel the map panel
     */
    public CarteVector(Point startPoint, double east, double north, Color lineColor, int refSize,
            boolean arrowHead, CartePanel panel) {
        // The origin is kept as latitude and longitude so that setCoordinates can place it again
        // after the map view changes.
        this.position = panel.componentCoordsToLatLon(startPoint);
        this.east = east;
        this.north = north;
        this.lineColor = lineColor;
        this.refSize = refSize;
        this.arrowHead = arrowHead;
        setCoordinates(panel);
    }

    /**
     * Places the origin at its position and the end at the km components divided by the map
     * scale (km per pixel).
     */
    public void setCoordinates(CartePanel panel) {
        location = panel.latLonToComponentCoords(position);
        double scale = panel.getScale();
        // North is subtracted because component y grows down; e.g. north 10 km at 2 km per pixel
        // puts the end 5 pixels up.
        endLocation = new Point(location.x + (int) Math.round(east / scale), location.y - (int) Math.round(north / scale));
    }

    public void paint(Graphics g) {
        paint(g, 0, 0);
    }

    /**
     * Draws this vector less the reference vector.
     */
    public void paint(Graphics g, CarteVector reference) {
        // Subtracting the reference vector's pixel offset draws this vector relative to the
        // reference.
        paint(g, reference.endLocation.x - reference.location.x, reference.endLocation.y - reference.location.y);
    }

    /**
     * Draws this vector less the offset (dx, dy) in pixels.
     */
    public void paint(Graphics g, int dx, int dy) {
        g.setColor(lineColor);
        int x0 = location.x;
        int y0 = location.y;
        int x1 = endLocation.x - dx;
        int y1 = endLocation.y - dy;
        // The origin circle has a radius of a quarter of the reference size, and at least 2
        // pixels.
        int r = Math.max(2, refSize / 4);
        g.drawOval(x0 - r, y0 - r, 2 * r, 2 * r);
        double length = Math.sqrt((double) (x1 - x0) * (x1 - x0) + (double) (y1 - y0) * (y1 - y0));
        // A shaft shorter than a pixel has no usable direction, so only the origin circle is
        // drawn.
        if (length < 1.0) {
            return;
        }
        g.drawLine(x0, y0, x1, y1);
        if (arrowHead) {
            // two barbs at 25 degrees either side of the shaft
            double head = Math.min(length / 2.0, Math.max(4, refSize / 2));
            double angle = Math.atan2(y1 - y0, x1 - x0);
            for (int side = -1; side <= 1; side += 2) {
                // Adding PI points back along the shaft, and side = -1 and +1 turn it 25 degrees
                // either way.
                double a = angle + Math.PI - side * Math.toRadians(25.0);
                g.drawLine(x1, y1, x1 + (int) Math.round(head * Math.cos(a)), y1 + (int) Math.round(head * Math.sin(a)));
            }
        }
    }

    /**
     * Returns true if the point lies within half the reference size of the drawn vector.
     */
    public boolean polygonContains(Point p) {
        // The tolerance is at least 3 pixels, so small symbols stay easy to hit.
        return (Line2D.ptSegDist(location.x, location.y, endLocation.x, endLocation.y, p.x, p.y)
                <= Math.max(3, refSize / 2));
    }

}
