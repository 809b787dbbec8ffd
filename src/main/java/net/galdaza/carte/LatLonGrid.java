package net.galdaza.carte;

import java.awt.Graphics;
import java.awt.Point;

import net.galdaza.geog.Position;
import net.galdaza.util.NumberFormat;

/**
 * Latitude-longitude grid over the map, with labels, and a box around the map.
 */
public class LatLonGrid {

    /** number of line pieces along each grid line, so lines follow curved projections */
    protected static final int N_STEP = 24;

    protected CarteParent parentCarte;
    protected CartePanel cartePanel;

    public LatLonGrid(CarteParent parentCarte, CartePanel cartePanel) {
        this.parentCarte = parentCarte;
        this.cartePanel = cartePanel;
    }

    /**
     * Draws meridians and parallels at a round spacing (1, 2 or 5 times a power of ten degrees)
     * giving about five lines across the larger span of the map, in the current colour. Latitudes
     * are labelled at the left edge, longitudes at the bottom edge.
     *
     * @param maxTextWidth the maximum character width of the font
     * @param maxTextHeight the text line height of the font
     */
    public void paintGrid(Graphics g, int maxTextWidth, int maxTextHeight) {

        double[] bounds = CarteImpl.getBounds(cartePanel.getLatLonVals());
        double lonMin = bounds[0];
        double latMin = bounds[1];
        double lonMax = bounds[2];
        double latMax = bounds[3];
        int width = cartePanel.getImageWidth();
        int height = cartePanel.getImageHeight();

        // For example, a 37 degree span gives 7.4 and a step of 5 degrees.
        double step = CarteUtil.niceNumber(Math.max(latMax - latMin, lonMax - lonMin) / 5.0);
        // Gives enough decimals for the step; e.g. 0.05 gives ceil(1.301) = 2. The 1e-9 keeps an
        // exact power such as 0.1 at 1 decimal.
        int decimals = step >= 1.0 ? 0 : (int) Math.ceil(-Math.log10(step) - 1.0e-9);
        // These arrays are reused for every grid line.
        int[] xpts = new int[N_STEP + 1];
        int[] ypts = new int[N_STEP + 1];

        // meridians
        for (long i = (long) Math.ceil(lonMin / step); i * step <= lonMax; i++) {
            double lon = i * step;
            for (int j = 0; j <= N_STEP; j++) {
                Point p = cartePanel.latLonToComponentCoords(new Position(latMin + j * (latMax - latMin) / N_STEP, lon));
                xpts[j] = p.x;
                ypts[j] = p.y;
            }
            g.drawPolyline(xpts, ypts, N_STEP + 1);
            // Longitudes above 180 are labelled as negative; e.g. 190 is shown as -170.
            String label = NumberFormat.decimalString(lon > 180.0 ? lon - 360.0 : lon, decimals);
            // xpts[0] is where the meridian meets latMin.
            g.drawString(label, xpts[0] + 2, height - maxTextHeight / 4 - 2);
        }

        // parallels
        for (long i = (long) Math.ceil(latMin / step); i * step <= latMax; i++) {
            double lat = i * step;
            for (int j = 0; j <= N_STEP; j++) {
                Point p = cartePanel.latLonToComponentCoords(new Position(lat, lonMin + j * (lonMax - lonMin) / N_STEP));
                xpts[j] = p.x;
                ypts[j] = p.y;
            }
            g.drawPolyline(xpts, ypts, N_STEP + 1);
            // keep the label clear of the longitude labels at the bottom
            if (ypts[0] < height - maxTextHeight) {
                g.drawString(NumberFormat.decimalString(lat, decimals), 2 + maxTextWidth / 4, ypts[0] - 2);
            }
        }

        // box around carte
        g.drawRect(0, 0, width - 1, height - 1);
    }

}
