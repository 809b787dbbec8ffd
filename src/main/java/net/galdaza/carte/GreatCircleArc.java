/*
 * Represents a circle of a given radius around a center position and draws it on the map. On a
 * geographic map the radius is an angular distance in degrees. The circle is traced by stepping
 * the azimuth around the center and drawn as two rings, the first labelled with the radius.
 * Otherwise the radius is in pixels and a 36-sided polygon is drawn at radius plus and minus 0.5.
 * The radius field holds degrees or pixels by the same isGeographic test that paint uses.
 */
package net.galdaza.carte;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;

import net.galdaza.geog.DistanceAzimuth;
import net.galdaza.geog.GeogConstants;
import net.galdaza.geog.Position;
import net.galdaza.geog.SphericalTrig;
import net.galdaza.util.NumberFormat;

/**
 * Great circle arc object for super-imposition on screen map.
 *
 */
class GreatCircleArc {

    public static final double TWO_PI = Math.PI * 2.0;
    public Position center;
    public double radius;

    protected CarteParent parentCarte = null;
    protected CartePanel parentCartePanel = null;

    protected final int N_AZ_STEP_MAX = 360;
    protected int[] xpts = new int[N_AZ_STEP_MAX + 1];
    protected int[] ypts = new int[N_AZ_STEP_MAX + 1];

    /**
     * Constructs a GreatCircleArc from a center position and radius.
     */
    public GreatCircleArc(Position center, double radius, CarteParent parentCarte, CartePanel parentCartePanel) {

        this.parentCarte = parentCarte;
        this.parentCartePanel = parentCartePanel;
        this.center = center;
        this.radius = radius;
    }

    public GreatCircleArc(Point centerCoords, Point radiusCoords, CarteParent parentCarte, CartePanel parentCartePanel) {

        this.parentCarte = parentCarte;
        this.parentCartePanel = parentCartePanel;
        center = parentCartePanel.componentCoordsToLatLon(centerCoords);
        setRadius(radiusCoords);
    }

    public void setRadius(Point coords) {

        if (parentCarte.isGeographic()) {
            // Angular distance from the center to the clicked point; a point 10 degrees away gives
            // a radius of 10.
            radius = SphericalTrig.distAz(center, parentCartePanel.componentCoordsToLatLon(coords)).toDegrees().distance;
        } else {
            Point startPoint = parentCartePanel.latLonToComponentCoords(center);
            Point endPoint = coords;
            // In non-geographic mode the radius is the pixel distance between the center's
            // component coordinates and the point.
            radius = CarteUtil.calcDistance(startPoint.x, startPoint.y, endPoint.x, endPoint.y);
        }
    }

    public double getRadius() {

        return (radius);
    }

    public void print(Graphics g) {

        paint(g);
    }

    public void paint(Graphics g) {

        if (parentCarte.isGeographic()) {

            // The two rings lie half a unit of getScale(), converted with KM2DEG, either side of
            // the radius; only the outer ring draws labels.
            paintGreatCircle(g, 0.5, true);
            paintGreatCircle(g, -0.5, false);
        } else {

            double scalePixels = radius;
            Point centerPoint = getCenterComponentCoords();
            paintCircle(g, centerPoint.x, centerPoint.y, scalePixels + 0.5);
            paintCircle(g, centerPoint.x, centerPoint.y, scalePixels - 0.5);
        }

    }

    public void paintGreatCircle(Graphics g, double distFactor, boolean doLabel) {

        if (doLabel) {
            double scale = 1.25 * parentCarte.getRefSize();
            // Label font size is 1.25 times the reference size.
            g.setFont(new Font("SansSerif", Font.BOLD, (int) scale));

        }

        // This local copy shadows the field, so the ring offset never changes the stored radius.
        double radius = getRadius();

        radius += distFactor * parentCartePanel.getScale() * SphericalTrig.KM2DEG;

        // check number of points to calculate
        int nAzStep = 72 + 72 * (int) (radius / (parentCartePanel.getWidth() * parentCartePanel.getScale() * SphericalTrig.KM2DEG));
        if (nAzStep > N_AZ_STEP_MAX) {
            nAzStep = N_AZ_STEP_MAX;
        }

        // plot
        double azimuthStep = 360.0 / nAzStep;
        Point pointPrev = null;
        double halfWidth = parentCartePanel.getWidth() / 2;
        double azimuth = 0.0;
        int nPoint = 0;
        // Takes nAzStep + 1 samples so the last lands back at azimuth 360 and closes the ring; at
        // the cap, 361 points fill the arrays exactly.
        for (int iAz = 0; iAz < nAzStep + 1; iAz++) {

            Position position = SphericalTrig.positionAtDistAz(center,
                    new DistanceAzimuth(radius, DistanceAzimuth.DEGREES, azimuth));
            Point point = parentCartePanel.latLonToComponentCoords(position);
            if (parentCartePanel.imageContains(point)
                    && (pointPrev == null || Math.abs((point.x - pointPrev.x)) < halfWidth)) {
                // good point
                xpts[nPoint] = point.x;
                ypts[nPoint] = point.y;
                nPoint++;
                pointPrev = point;
            } else {
                // bad point
                if (nPoint > 1) {
                    g.drawPolyline(xpts, ypts, nPoint);
                }
                nPoint = 0;
                pointPrev = null;
            }
            // Labels sit at azimuth 0 and half way round for circles under 180 degrees. Radii
            // above 3 degrees show whole degrees; smaller ones show kilometres through DEG2KM.
            if (doLabel && (iAz == 0 || iAz == nAzStep / 2)
                    && getRadius() < 180.0) {
                double radiusValue = getRadius();
                if (radiusValue > 3.0) {
                    g.drawString(NumberFormat.decimalString(radiusValue, 0) + '\u00ba', point.x, point.y - 3);
                } else {
                    g.drawString(NumberFormat.decimalString(radiusValue * GeogConstants.DEG2KM, 0) + "km", point.x, point.y - 3);
                }
            }

            azimuth += azimuthStep;
        }
        // Draws the final run, which may hold zero or one point.
        g.drawPolyline(xpts, ypts, nPoint);
    }

    public void paintCircle(Graphics g, int cx, int cy, double radius) {

        // check number of points to calculate
        int nPointMax = 36;
        if (nPointMax > N_AZ_STEP_MAX) {
            nPointMax = N_AZ_STEP_MAX;
        }

        // plot
        int nPoint = nPointMax;
        double angleStep = TWO_PI / nPoint;
        double angle = 0.0;
        // The angle steps before use, so the points run from one step to a full turn; copying the
        // first point to index 36 closes the polygon.
        for (int iPoint = 0; iPoint < nPoint; iPoint++) {

            angle += angleStep;
            // Adding 0.5 before the int cast rounds non-negative offsets to the nearest pixel.
            xpts[iPoint] = cx + (int) (0.5 + radius * Math.cos(angle));
            ypts[iPoint] = cy + (int) (0.5 + radius * Math.sin(angle));
        }
        xpts[nPoint] = xpts[0];
        ypts[nPoint] = ypts[0];
        g.drawPolyline(xpts, ypts, nPoint + 1);
    }

    public Point getCenterComponentCoords() {

        return (parentCartePanel.latLonToComponentCoords(center));
    }

}
