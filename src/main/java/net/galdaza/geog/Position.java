/*
 * Holds a mutable geographic point as public fields; SphericalTrig reads them directly, and its
 * positionAtDistAz copies the start elevation unchanged.
 */
package net.galdaza.geog;

/**
 * A geographic position: latitude and longitude in degrees, and elevation.
 */
public class Position {

    public double latitude;
    public double longitude;
    public double elevation;

    public Position(double latitude, double longitude) {
        // The elevation defaults to 0.0.
        this(latitude, longitude, 0.0);
    }

    public Position(double latitude, double longitude, double elevation) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.elevation = elevation;
    }

    /**
     * Prints latitude first, then longitude, then elevation, separated by spaces.
     */
    public String toString() {
        return latitude + " " + longitude + " " + elevation;
    }

}
