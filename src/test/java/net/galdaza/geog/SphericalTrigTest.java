/*
 * Checks great-circle distance and azimuth in degrees where longitudes wrap at ±180 and where the
 * path crosses a pole. It also checks that moving that distance along that azimuth from the start
 * reaches the end point.
 */
package net.galdaza.geog;

import static org.junit.Assert.*;

import org.junit.Test;

public class SphericalTrigTest {

    @Test
    public void distanceAzimuthAcrossDatelineAndPole() {
        // On the equator, 179 to -179 is 2 degrees due east, not 358 degrees west.
        DistanceAzimuth da = SphericalTrig.distAz(new Position(0, 179), new Position(0, -179));
        assertEquals(2.0, da.distance, 1e-9);
        assertEquals(90.0, da.azimuth, 1e-9);
        // At latitude 89, opposite meridians are joined over the pole, so the azimuth is north and
        // the distance is 1 + 1 degrees.
        da = SphericalTrig.distAz(new Position(89, 0), new Position(89, 180));
        assertEquals(2.0, da.distance, 1e-9);
        assertEquals(0.0, da.azimuth, 1e-9);
    }

    @Test
    public void positionAtDistanceAzimuthReachesTheEndPoint() {
        Position start = new Position(10, 20);
        Position end = SphericalTrig.positionAtDistAz(start, SphericalTrig.distAz(start, new Position(40, -160)));
        assertEquals(40.0, end.latitude, 1e-9);
        assertEquals(-160.0, end.longitude, 1e-9);
    }

}
