package net.galdaza.geog;

import net.galdaza.graphics3d.Sample4D;

/**
 * The geographic coordinate system of 3D samples: x is longitude and y latitude, in degrees, and z
 * is the vertical coordinate in km, positive up.
 */
public class GeogCoords {

    /**
     * Returns a sample at the given position, vertical coordinate and value, in these coordinates.
     */
    public Sample4D toSample(Position position, double z, float value, int type) {
        // The position's elevation is not used; z comes only from the argument.
        return (new Sample4D(position.longitude, position.latitude, z, value, type));
    }

}
