package net.galdaza.volume3d;

import edu.sc.seis.TauP.Arrival;
import edu.sc.seis.TauP.TimeDist;

import net.galdaza.geog.GeogConstants;
import net.galdaza.graphics3d.Vect3D;

/**
 * SphericalTauPSlownessModel defines a spherical slowness model defined by a given TauP 1D model.
 * This extends TauPSlownessModel with ray quantities for a spherical planet: angle of incidence,
 * geometrical spreading, t*, ray length and maximum ray depth.
 */

public class SphericalTauPSlownessModel extends TauPSlownessModel {

    /**
     * Distance step, in degrees, for gradient interpretations
     */
    protected final static double D_DISTANCE = 0.001;
    /**
     * Tolerance for distance searches, in degrees
     */
    protected final static double TOLERANCE = 0.001;

    /**
     * Constructs a spherical spreading slowness model using the default TauP model.
     */
    public SphericalTauPSlownessModel()
	throws Exception {

	// Delegates with the default model name and the default phase list "P,S".
	this(DEFAULT_MODEL, DEFAULT_PHASE_LIST);

    }

    /**
     * Constructs a spherical spreading slowness model using the default TauP model and the given phase list.
     */
    public SphericalTauPSlownessModel(String phaseList) throws Exception {

	// A null model name is replaced by the default TauP model in the superclass constructor.
	this(null, phaseList);

    }

    /**
     * Constructs a spherical spreading slowness model using the TauP model with the given model name and phase list.
     */
    public SphericalTauPSlownessModel(String tauPmodelName, String phaseList) throws Exception {

	super(tauPmodelName, phaseList);

    }

    /**
     * Constructs a spherical spreading slowness model using the TauP model with the given model name and phase list.
     */
    public SphericalTauPSlownessModel(String tauPmodelName, String phaseList, boolean verbose) throws Exception {

	super(tauPmodelName, phaseList, verbose);

    }

    /**
     * Returns the angle of incidence, in radians, at the given depth on the given ray path.
     */
    public final double getAngleOfIncidence(Arrival thePath, double depth, String waveType) {

	// This is radius at the depth times slowness, so sin(i) = p / (r·u) for the spherical ray
	// parameter p. If p exceeds r·u, the ray does not reach this depth and Math.asin returns NaN.
	double velocityPath = (GeogConstants.PLANET_RADIUS-depth) * getSlowness(new Vect3D(0.0, 0.0, depth), waveType);
	double sinIncidenceAngle = thePath.getRayParam() / velocityPath;
	return (Math.asin(sinIncidenceAngle));

    }

    /**
     * Returns the TauP arrival for the given phase traveltime at the given epicentral distance and source depth, ignoring case.
     */
    public final Arrival getArrivalIgnoreCase(double distance, double depth, String waveType) {

	// Tries the phase name as given, then in upper case, then in lower case, and returns the first
	// hit. The result is null only if all three miss.
	Arrival theArrival = getArrival(distance, depth, waveType);

	if (theArrival == null) {
	    theArrival = getArrival(distance, depth, waveType.toUpperCase());
	}
	if (theArrival == null) {
	    theArrival = getArrival(distance, depth, waveType.toLowerCase());
	}

	return (theArrival);

    }

    /**
     * Returns the gradient of ray parameter with respect to epicentral angular distance at the given epicentral distance and source depth.
     */
    public final double getDRayParamDDelta(double distance, double sourceDepth, String phase) {

	// The two samples straddle the distance by half a step on each side, so they are D_DISTANCE
	// apart. 0.001 degrees is about 1.745e-5 radians, the divisor below, so the result is dp/dΔ
	// per radian.
	double distLow = distance - D_DISTANCE / 2.0;
	double distHigh = distance + D_DISTANCE / 2.0;

	Arrival rayLow = getArrivalIgnoreCase(distLow, sourceDepth, phase);
	Arrival rayHigh = getArrivalIgnoreCase(distHigh, sourceDepth, phase);
	if (rayLow == null || rayHigh == null) {
	    return (Double.NaN);
	}

	// divide by D_DISTANCE in radians
	double drdd = (rayHigh.getRayParam() - rayLow.getRayParam()) / 1.7453292519943296e-05;

	return (drdd);

    }

    /**
     * Returns the geometrical spreading factor, at the surface, due to the given epicentral distance and source depth for the given phase.
     */
    public final double getGeometricalSpreadingFactor(double distance, double sourceDepth, String waveType) {

	// Note: no rays exist for distance < 1.0 km at source depth != 0km, so set a minimum distance of 0.001 degrees

	distance = Math.abs(distance);
	// Negative distances are folded to positive and clamped to 0.001 degrees, so a zero offset
	// still finds a ray.
	if (distance < 0.001) {
	    distance = 0.001;
	}
	Arrival theArrival = getArrivalIgnoreCase(distance, sourceDepth, waveType);

	// -1.0 signals that no arrival of this phase exists at this distance and depth.
	if (theArrival == null) {
	    return (-1.0);
	}

	double p = theArrival.getRayParam();
	// The absolute value keeps the square-root argument non-negative whether p rises or falls with
	// distance.
	double dpdd = Math.abs(getDRayParamDDelta(distance, sourceDepth, waveType));
	if (Double.isNaN(dpdd)) {
	    return (-1.0);
	}
	double slownessSourcePoint = this.getSlowness(sourceDepth, waveType);
	double distSourcePoint = GeogConstants.PLANET_RADIUS - sourceDepth;
	double distSurfacePoint = GeogConstants.PLANET_RADIUS;
	double incidenceAngleSourcePoint = getAngleOfIncidence(theArrival, sourceDepth, waveType);
	double incidenceAngleSurfacePoint = getAngleOfIncidence(theArrival, 0.0, waveType);

	// Sine of the epicentral angle; for example, 30 degrees gives 0.5. It is combined with the
	// cosines of the incidence angles at source and surface and with p·|dp/dΔ|.
	double rayAngle = Math.sin(distance * Math.PI / 180.0);
	double geomSpread = slownessSourcePoint * distSourcePoint * distSurfacePoint * Math
		.sqrt((rayAngle * Math.cos(incidenceAngleSourcePoint) * Math.cos(incidenceAngleSurfacePoint)) / (p * dpdd));

	return (geomSpread);

    }

    /**
     * Returns t*, the sum of path length * slowness / quality along the earliest ray path for the given phase,
     * trying the phase name as given, in upper case and in lower case.
     */
    public final double getTStar(double distance, double sourceDepth, String waveType, boolean verbose) {

	// Note: no rays exist for distance < 1.0 km at source depth != 0km, so set a minimum distance of 0.001 degrees

	distance = Math.abs(distance);
	if (distance < 0.001) {
	    distance = 0.001;
	}
	// The name as given, in upper case and in lower case are compared. The earliest arrival wins,
	// and on equal times the candidate found first is kept.
	Arrival theArrival = getArrivalPath(distance, sourceDepth, waveType);

	Arrival theArrivalPUpper = getArrivalPath(distance, sourceDepth, waveType.toUpperCase());
	if (theArrival != null && theArrivalPUpper != null) {
	    theArrival = theArrival.getTime() <= theArrivalPUpper.getTime() ? theArrival : theArrivalPUpper;
	} else if (theArrival != null) {
	    theArrival = theArrival;
	} else {
	    theArrival = theArrivalPUpper;
	}

	Arrival theArrivalPLower = getArrivalPath(distance, sourceDepth, waveType.toLowerCase());
	if (theArrival != null && theArrivalPLower != null) {
	    theArrival = theArrival.getTime() <= theArrivalPLower.getTime() ? theArrival : theArrivalPLower;
	} else if (theArrivalPLower != null) {
	    theArrival = theArrivalPLower;
	}

	// -1.0 means none of the three names produced an arrival.
	if (theArrival == null) {
	    return (-1.0);
	}

	TimeDist[] timeDists = theArrival.getPath();
	double tStar = 0.0;
	double totalDist = 0.0;
	// Path distances come in radians and are converted to degrees, then to km along the surface.
	double distPrev = timeDists[0].getDistRadian() * (180.0 / Math.PI) * GeogConstants.DEG2KM;
	double rPrev = GeogConstants.PLANET_RADIUS - timeDists[0].getDepth();

	// Each segment runs from point i-1 to point i. Slowness and quality are taken at point i only.
	for (int i = 1; i < timeDists.length; i++) {

	    // get pos. on path

	    double dist = timeDists[i].getDistRadian() * (180.0 / Math.PI) * GeogConstants.DEG2KM;

	    // get spheroid radius

	    double depth = timeDists[i].getDepth();
	    double r = GeogConstants.PLANET_RADIUS - depth;

	    // calc path length

	    double dDist = dist - distPrev;
	    double dR = r - rPrev;
	    double rAvg = (r + rPrev) / 2.0;
	    // Scales the surface arc to the mean radius of the segment; for example, at half the
	    // planet radius a 10 km surface step counts as 5 km.
	    dDist = dDist * (rAvg / GeogConstants.PLANET_RADIUS);
	    // The segment length is approximated as the straight hypotenuse of the horizontal arc and
	    // the radial change.
	    double dPath = Math.sqrt(dDist * dDist + dR * dR);

	    double quality = getQuality(timeDists[i].getDepth(), waveType);

	    totalDist += dPath;
	    // Each segment adds its travel time divided by Q.
	    tStar += dPath * getSlowness(depth, waveType) / quality;

	    distPrev = dist;
	    rPrev = r;

	}

	if (verbose) {
	    System.out.println("getTStar wavetype=" + waveType + "  rayLength(km)=" + totalDist + "  rayLength(deg)=" + totalDist
		    * GeogConstants.KM2DEG);
	}

	return (tStar);

    }

    /**
     * Returns the length of the ray, in km, due to the given epicentral distance and source depth for the given phase.
     */
    public final double getRayLength(double distance, double sourceDepth, String waveType) {

	// Note: no rays exist for distance < 1.0 km at source depth != 0km, so set a minimum distance of 0.001 degrees

	distance = Math.abs(distance);
	if (distance < 0.001) {
	    distance = 0.001;
	}
	// Uses the earliest arrival for the phase name exactly as given, with no case variants.
	Arrival theArrival = getArrivalPath(distance, sourceDepth, waveType);

	if (theArrival == null) {
	    return (-1.0);
	}

	// Uses the same segment-length approximation as getTStar.
	TimeDist[] timeDists = theArrival.getPath();
	double totalDist = 0.0;
	double distPrev = timeDists[0].getDistRadian() * (180.0 / Math.PI) * GeogConstants.DEG2KM;
	double rPrev = GeogConstants.PLANET_RADIUS - timeDists[0].getDepth();

	for (int i = 1; i < timeDists.length; i++) {

	    // get pos. on path

	    double dist = timeDists[i].getDistRadian() * (180.0 / Math.PI) * GeogConstants.DEG2KM;

	    // get spheroid radius

	    double depth = timeDists[i].getDepth();
	    double r = GeogConstants.PLANET_RADIUS - depth;

	    // calc path length

	    double dDist = dist - distPrev;
	    double dR = r - rPrev;
	    double rAvg = (r + rPrev) / 2.0;
	    dDist = dDist * (rAvg / GeogConstants.PLANET_RADIUS);
	    double dPath = Math.sqrt(dDist * dDist + dR * dR);

	    totalDist += dPath;

	    distPrev = dist;
	    rPrev = r;

	}

	return (totalDist);

    }

    /**
     * Returns the depth max of the ray, in km, due to the given epicentral distance and source depth for the given phase.
     */
    public final double getDepthMax(double distance, double sourceDepth, String waveType) {

	// Note: no rays exist for distance < 1.0 km at source depth != 0km, so set a minimum distance of 0.001 degrees

	distance = Math.abs(distance);
	if (distance < 0.001) {
	    distance = 0.001;
	}
	Arrival theArrival = getArrivalPath(distance, sourceDepth, waveType);

	if (theArrival == null) {
	    return (-1.0);
	}

	TimeDist[] timeDists = theArrival.getPath();
	// Takes the maximum over all path points, starting from the depth of the first point.
	double depthMax = timeDists[0].getDepth();
	for (int i = 1; i < timeDists.length; i++) {
	    if (timeDists[i].getDepth() > depthMax) {
		depthMax = timeDists[i].getDepth();
	    }
	}

	return (depthMax);

    }

    /**
     * Returns the slowness at the given depth.
     * @return the slowness at the given depth.
     */
    public final double getSlowness(double sourceDepth, String waveType) {

	// The horizontal coordinates are zero because the layered model uses only z, the depth.
	return (getSlowness(new Vect3D(0.0, 0.0, sourceDepth), waveType));

    }

    /**
     * Returns the quality at the given depth.
     * @return the quality at the given depth.
     */
    public final double getQuality(double sourceDepth, String waveType) {

	return (getQuality(new Vect3D(0.0, 0.0, sourceDepth), waveType));

    }

    // static methods

    /**
     * Test method
     */
    public static void main(String[] args) {

	SphericalTauPSlownessModel sphericalTauPSlownessModel = null;

	try {

	    // If construction fails, the model stays null.
	    sphericalTauPSlownessModel = new SphericalTauPSlownessModel("prem.taup", "P,p");

	} catch (Exception e1) {
	    e1.printStackTrace();
	}

	double depth = 33.0;

	// Covers 0 to 88 degrees in 2 degree steps; 0 is clamped to 0.001 degrees inside the calls.
	for (double dist = 0.0; dist < 90.0; dist += 2.0) {

	    double distKm = dist * 111.111;

	    double gs = sphericalTauPSlownessModel.getGeometricalSpreadingFactor(dist, depth, "P");

	    double tStarP = sphericalTauPSlownessModel.getTStar(dist, depth, "P", true);
	    double tStarS = sphericalTauPSlownessModel.getTStar(dist, depth, "S", true);

	    // Straight-line distance from source to epicentre; for example, 2 degrees gives 222.2 km
	    // horizontally, and with depth 33 km r is about 224.7 km.
	    double r = Math.sqrt(distKm * distKm + depth * depth);

	    System.out.println("dist=" + (float)dist + " gs=" + (float)gs + " r=" + (float)r + " ratio=" + (float)(gs / r)
		    + " TStarP=" + (float)tStarP + " TStarS=" + (float)tStarS);
	}

    }

}
