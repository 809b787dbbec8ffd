package net.galdaza.carte;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.net.URL;

import net.galdaza.geog.Position;

/**
 * A text on the map at a geographic position, with an optional comment and link.
 */
public class CarteItem {

    public Position position;
    /** the position in component coordinates */
    public Point location = new Point();
    public boolean displayed = true;

    protected String text;
    protected String comment;
    protected URL url;
    protected Color color;
    /** bounds of the text and its marker when last painted */
    protected Rectangle bounds = null;

    public CarteItem(Position position, String text, String comment, URL url, Color color) {
        this.position = position;
        this.text = text;
        this.comment = comment;
        this.url = url;
        this.color = color;
    }

    public void setLocation(Point location) {
        this.location = location;
        // Cleared so a click is not matched against the rectangle from the old location before the
        // next paint.
        bounds = null;
    }

    public String getComment() {
        return (comment);
    }

    public URL getURL() {
        return (url);
    }

    /**
     * Draws a small square marker at the location and the text to its upper right.
     */
    public void paint(Graphics g) {
        if (!displayed) {
            return;
        }
        FontMetrics fm = g.getFontMetrics();
        g.setColor(color);
        // A 5x5 square centred on the location, spanning x-2 to x+2.
        g.fillRect(location.x - 2, location.y - 2, 5, 5);
        int x = location.x + 5;
        int y = location.y - 3;
        g.drawString(text, x, y);
        // Spans from one pixel left of the marker to one past the text end, and from the text top
        // down to one pixel below the marker.
        bounds = new Rectangle(location.x - 3, y - fm.getAscent(), fm.stringWidth(text) + 9, fm.getAscent() + 6);
    }

    /**
     * Returns true if the point is on the text or its marker as last painted.
     */
    public boolean polygonContains(Point p) {
        // Null until the first paint and after setLocation, so such an item never matches.
        return (bounds != null && bounds.contains(p));
    }

}
