package net.galdaza.geog;

/**
 * Great-circle calculations on a spherical planet.
 */
public class SphericalTrig {

    public static final double KM2DEG = GeogConstants.KM2DEG;

    /**
     * Returns the great-circle distance in degrees of arc from p1 to p2, and the azimuth at p1
     * towards p2 in degrees clockwise from north (0 to 360).
     */
    public static DistanceAzimuth distAz(Position p1, Position p2) {

        double lat1 = Math.toRadians(p1.latitude);
        double lat2 = Math.toRadians(p2.latitude);
        double dlon = Math.toRadians(p2.longitude - p1.longitude);

        // haversine form, well conditioned for small distances
        double sinDlat = Math.sin((lat2 - lat1) / 2.0);
        double sinDlon = Math.sin(dlon / 2.0);
        double h = sinDlat * sinDlat + Math.cos(lat1) * Math.cos(lat2) * sinDlon * sinDlon;
        // Rounding can push sqrt(h) slightly above 1 near antipodal points; the clamp keeps asin
        // defined.
        double delta = 2.0 * Math.asin(Math.min(1.0, Math.sqrt(h)));

        // atan2 gives -180 to 180 degrees here; identical points give 0.
        double azimuth = Math.toDegrees(Math.atan2(Math.sin(dlon) * Math.cos(lat2),
                Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dlon)));
        if (azimuth < 0.0) {
            // Moves western azimuths into 0 to 360; for example, -90 becomes 270.
            azimuth += 360.0;
        }

        return (new DistanceAzimuth(Math.toDegrees(delta), DistanceAzimuth.DEGREES, azimuth));
    }

    /**
     * Returns the position reached from start along the great circle leaving it at the given
     * azimuth, after the given distance. The longitude is in -180 to 180.
     */
    public static Position positionAtDistAz(Position start, DistanceAzimuth distAz) {

        // Going through toDegrees lets the distance come in KM, RADIANS or DEGREES.
        double delta = Math.toRadians(distAz.toDegrees().distance);
        double az = Math.toRadians(distAz.azimuth);
        double lat1 = Math.toRadians(start.latitude);

        double sinLat2 = Math.sin(lat1) * Math.cos(delta) + Math.cos(lat1) * Math.sin(delta) * Math.cos(az);
        // Clamped for the same rounding reason as in distAz.
        double lat2 = Math.asin(Math.max(-1.0, Math.min(1.0, sinLat2)));
        double dlon = Math.atan2(Math.sin(az) * Math.sin(delta) * Math.cos(lat1),
                Math.cos(delta) - Math.sin(lat1) * sinLat2);

        double lon2 = start.longitude + Math.toDegrees(dlon);
        // The loops bring any start longitude into -180 to 180; exactly 180 and -180 are kept as
        // they are.
        while (lon2 < -180.0) {
            lon2 += 360.0;
        }
        while (lon2 > 180.0) {
            lon2 -= 360.0;
        }

        return (new Position(Math.toDegrees(lat2), lon2, start.elevation));
    }

}
