/*
 * Holds a great circle path between two map positions, converted from component coordinates, and
 * draws it on the map. On a geographic map the path is sampled along the start's azimuth and drawn
 * three times with one-pixel offsets to thicken the line. The polyline breaks where a point leaves
 * the image or jumps half the panel width. Otherwise a straight segment is drawn twice with a
 * diagonal offset. The xpts and ypts arrays are scratch buffers reused by every paint call.
 */
package net.galdaza.carte;

import java.awt.Graphics;
import java.awt.Point;

import net.galdaza.geog.DistanceAzimuth;
import net.galdaza.geog.Position;
import net.galdaza.geog.SphericalTrig;

/**
 * Great circle object for super-imposition on screen map.
 *
 */
class GreatCircle {

    public static final double TWO_PI = Math.PI * 2.0;
    public Position startPosition;
    public Position endPosition;

    protected CarteParent parentCarte = null;
    protected CartePanel parentCartePanel = null;

    /**
     * Upper bound on sampled points per run.
     */
    protected final int N_DIST_STEP_MAX = 360;
    protected int[] xpts = new int[N_DIST_STEP_MAX + 1];
    protected int[] ypts = new int[N_DIST_STEP_MAX + 1];

    /**
     * Constructs a GreatCircle between two points in component coordinates.
     */
    public GreatCircle(Point startCoords, Point endCoords, CarteParent parentCarte, CartePanel parentCartePanel) {

        this.parentCarte = parentCarte;
        this.parentCartePanel = parentCartePanel;
        // Ends are kept as positions, so their component coordinates are recomputed from them at
        // each paint.
        startPosition = parentCartePanel.componentCoordsToLatLon(startCoords);
        endPosition = parentCartePanel.componentCoordsToLatLon(endCoords);
    }

    public void setEndpoint(Point coords) {

        endPosition = parentCartePanel.componentCoordsToLatLon(coords);
    }

    public void print(Graphics g) {

        paint(g);
    }

    public void paint(Graphics g) {

        if (parentCarte.isGeographic()) {
            paintGreatCircle(g, 1);
            paintGreatCircle(g, 0);
            paintGreatCircle(g, -1);
        } else {

            Point startPoint = getStartComponentCoords();
            Point endPoint = getEndComponentCoords();
            paintCircle(g, startPoint, endPoint, 1);
            paintCircle(g, startPoint, endPoint, -1);
        }

    }

    public void paintGreatCircle(Graphics g, int whichOfLatOrLon) {

        int latOffset = 0;
        int longOffset = 0;
        DistanceAzimuth da = SphericalTrig.distAz(startPosition, endPosition);
        // Azimuths within 45 degrees of north or south mean a mostly north-south path, so the
        // thickening offset goes to x; otherwise it goes to y.
        if (((da.azimuth < 45.0) || (da.azimuth > 135 && da.azimuth < 225) || da.azimuth > 315)) {
            // longitude line
            longOffset = whichOfLatOrLon;
        } else {
            // latitude line
            latOffset = whichOfLatOrLon;
        }

        // check number of points to calculate
        int nDistStep = 36 + (int) (da.distance / 5.0);
        if (nDistStep > N_DIST_STEP_MAX) {
            nDistStep = N_DIST_STEP_MAX;
        }

        // plot
        double distStepDeg = da.distance / nDistStep;
        Point pointPrev = null;
        double radius = parentCartePanel.getWidth() / 2;
        double dist = 0.0;
        int nPoint = 0;
        for (int iDist = 0; iDist < nDistStep; iDist++) {

            dist += distStepDeg;
            Position position = SphericalTrig.positionAtDistAz(startPosition,
                    new DistanceAzimuth(dist, DistanceAzimuth.DEGREES, da.azimuth));
            Point point = parentCartePanel.latLonToComponentCoords(position);
            // A point is kept only when it lies inside the image and sits less than half the panel
            // width in x from the previous kept point. A larger jump marks a wrap across the map
            // edge: the current run is drawn, the offending point is dropped and a new run starts.
            if (parentCartePanel.imageContains(point)
                    && (pointPrev == null || Math.abs((point.x - (pointPrev.x + longOffset))) < radius)) {
                // good point
                xpts[nPoint] = point.x + longOffset;
                ypts[nPoint] = point.y + latOffset;
                nPoint++;
                pointPrev = point;
            } else {
                // bad point
                if (nPoint >= 1) {
                    g.drawPolyline(xpts, ypts, nPoint);
                }
                nPoint = 0;
                pointPrev = null;
            }
        }
        // Draws the last run, which the loop leaves unflushed.
        if (nPoint >= 1) {
            g.drawPolyline(xpts, ypts, nPoint);
        }

    }

    public void paintCircle(Graphics g, Point startPoint, Point endPoint, int whichCircle) {

        // Both ends are shifted by whichCircle in x and y, giving a diagonal offset between the
        // two segments.
        int latOffset = whichCircle;
        int longOffset = whichCircle;
        // plot
        xpts[0] = startPoint.x + latOffset;
        ypts[0] = startPoint.y + longOffset;
        xpts[1] = endPoint.x + latOffset;
        ypts[1] = endPoint.y + longOffset;
        g.drawPolyline(xpts, ypts, 2);
    }

    public Point getStartComponentCoords() {

        return (parentCartePanel.latLonToComponentCoords(startPosition));
    }

    public Point getEndComponentCoords() {

        return (parentCartePanel.latLonToComponentCoords(endPosition));
    }

}
