package net.galdaza.carte;

import net.galdaza.geog.DistanceAzimuth;
import net.galdaza.geog.GeogConstants;
import net.galdaza.util.NumberFormat;

/**
 * Distance, azimuth and number utilities for the Carte map.
 */
public class CarteUtil {

    /**
     * Returns the distance in pixels between two points in component coordinates.
     */
    public static double calcDistance(int x1, int y1, int x2, int y2) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        return (Math.sqrt(dx * dx + dy * dy));
    }

    /**
     * Returns the azimuth from point 1 to point 2 in component coordinates, in degrees clockwise
     * from the top of the map (0 to 360); the y axis of component coordinates points down.
     */
    public static double calcAzimuthCorrected(int x1, int y1, int x2, int y2) {
        // The arguments are swapped and y is negated so that 0 is up and angles grow clockwise;
        // e.g. a point straight to the right gives atan2(1, 0) = 90 degrees.
        double azimuth = Math.toDegrees(Math.atan2(x2 - x1, y1 - y2));
        if (azimuth < 0.0) {
            azimuth += 360.0;
        }
        return (azimuth);
    }

    /**
     * Returns the label text for a geographic distance and azimuth: the distance in km and in
     * degrees of arc, and the azimuth in degrees.
     */
    public static String getDistanceAzimuthLabelText(DistanceAzimuth distAz) {
        // Converts to degrees first; km is taken from degrees with DEG2KM.
        double degrees = distAz.toDegrees().distance;
        return (CarteLocaleText.DISTANCE + ": " + NumberFormat.decimalString(degrees * GeogConstants.DEG2KM, 1)
                + " km (" + NumberFormat.decimalString(degrees, 2) + "\u00b0)   "
                + CarteLocaleText.AZIMUTH + ": " + NumberFormat.decimalString(distAz.azimuth, 1) + "\u00b0");
    }

    /**
     * Returns the largest of 1, 2 and 5 times a power of ten not above value (value > 0).
     */
    public static double niceNumber(double value) {
        // For example, value 37 gives power 10 and mantissa 3.7, so the result is 20. A value of 0
        // gives log10 = -infinity and no usable result.
        double power = Math.pow(10.0, Math.floor(Math.log10(value)));
        double mantissa = value / power;
        return ((mantissa >= 5.0 ? 5.0 : mantissa >= 2.0 ? 2.0 : 1.0) * power);
    }

}
