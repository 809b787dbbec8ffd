package net.galdaza.geog;

/**
 * Constants for geographic calculations on a spherical planet.
 */
public class GeogConstants {

    /** mean planet (Earth) radius in km */
    public static final double PLANET_RADIUS = 6371.0;

    /** km along a great circle for one degree of arc */
    public static final double DEG2KM = PLANET_RADIUS * Math.PI / 180.0;

    /** degrees of arc along a great circle for one km */
    public static final double KM2DEG = 1.0 / DEG2KM;

}
