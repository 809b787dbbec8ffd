package net.galdaza.geog;

/**
 * A distance with its units, and an azimuth in degrees clockwise from north.
 */
public class DistanceAzimuth {

    public static final int RADIANS = 0;
    public static final int KM = 1;
    public static final int DEGREES = 2;

    public double distance;
    public int units;
    public double azimuth;

    /**
     * @param distance the distance
     * @param units the distance units: RADIANS, KM or DEGREES of arc
     * @param azimuth the azimuth in degrees
     */
    public DistanceAzimuth(double distance, int units, double azimuth) {
        this.distance = distance;
        this.units = units;
        this.azimuth = azimuth;
    }

    /**
     * Returns this distance-azimuth with the distance in degrees of arc.
     */
    public DistanceAzimuth toDegrees() {
        // Example: 111.19 km times KM2DEG gives about 1.0 degree.
        if (units == KM) {
            return (new DistanceAzimuth(distance * GeogConstants.KM2DEG, DEGREES, azimuth));
        } else if (units == RADIANS) {
            return (new DistanceAzimuth(Math.toDegrees(distance), DEGREES, azimuth));
        }
        // For units already DEGREES, or any other value, this object itself is returned, not a
        // copy.
        return (this);
    }

}
