package net.galdaza.volume3d;

import edu.sc.seis.TauP.Arrival;
import edu.sc.seis.TauP.TauModel;
import edu.sc.seis.TauP.TauP_Path;
import edu.sc.seis.TauP.TauP_Time;
import edu.sc.seis.TauP.VelocityLayer;
import edu.sc.seis.TauP.VelocityModel;

import java.io.InputStream;
import java.util.List;

import net.galdaza.geog.GeogConstants;
import net.galdaza.geog.GeogCoords;
import net.galdaza.geog.Planet;
import net.galdaza.geog.Position;
import net.galdaza.geog.SphericalTrig;
import net.galdaza.geog.UnsupportedPlanetException;
import net.galdaza.graphics3d.Vect3D;
import net.galdaza.taup.PlanetDefaultTauPModels;
import net.galdaza.taup.TauPUtils;

/**
 * TauPSlownessModel defines a slowness model defined by a given TauP 1D model.
 * <br><br>
 * <b>The TauP software, and therefore this software, can only handle models which are spherically symmetrical.</b>
 */

public class TauPSlownessModel extends SlownessModel {

    /**
     * Default TauP model to use if none specified
     */
    public static String DEFAULT_MODEL = PlanetDefaultTauPModels.EARTH.modelName();
    /**
     * Default phase list to use if none specified
     */
    public static String DEFAULT_PHASE_LIST = "P,S";

    /**
     * The TauP model this slowness model is based on.
     */
    protected TauModel tauModel = null;

    public TauModel getTauModel() {
	return tauModel;
    }

    public TauP_Time getTimeTool() {
	return timeTool;
    }

    /**
     * The TauP_Time tool used to access and manipulate the model.
     */
    protected TauP_Time timeTool = null;
    /**
     * The TauP_Path tool used to access and manipulate the model.
     */
    protected TauP_Path pathTool = null;
    /**
     * The TauP model name for this model.
     */
    protected String tauPmodelName = null;
    /**
     * The list of phases to use.
     */
    protected String phaseList = DEFAULT_PHASE_LIST;
    /**
     * The depth used on last call to getTraveltime.
     */
    protected double lastDepth = -1.0;

    /**
     * Supplies the velocities used for surface-wave and T-wave times, which TauP does not compute.
     */
    protected TravelTimeExtraWaves travelTimeExtraWaves = new TravelTimeExtraWaves();

    private static final boolean DEBUG_MODEL_LOAD = false;

    /**
     * Constructs a TauP slowness model using the default TauP model and phase list.
     */
    public TauPSlownessModel() throws Exception {

	this(DEFAULT_MODEL, DEFAULT_PHASE_LIST);

    }


    /**
     * Constructs a TauP slowness model using the default TauP model and the given phase list.
     * @param phaseList the list of phases to use.
     */
    public TauPSlownessModel(String phaseList) throws Exception {

	this(null, phaseList);

    }

    /**
     * Constructs a TauP slowness model using the TauP model with the given model name and phase list.
     * @param tauPmodelName the TauP model name.
     * @param phaseList the list of phases to use.
     */
    public TauPSlownessModel(String tauPmodelName, String phaseList) throws Exception {

	// The two-argument form always prints the model name.
	this(tauPmodelName, phaseList, true);

    }

    /**
     * Constructs a TauP slowness model using the TauP model with the given model name and phase list.
     * @param tauPmodelName the TauP model name.
     * @param phaseList the list of phases to use.
     * @param verbose if true, prints the TauP model name.
     */
    public TauPSlownessModel(String tauPmodelName, String phaseList, boolean verbose) throws Exception {

	// call superclass constructor with fixed global extents

	super(new Vect3D(-90.0, -180.0, 0.0), new Vect3D(180.0, 360.0, GeogConstants.PLANET_RADIUS), new GeogCoords());

	// A null name becomes the default. The parameter is updated too, so the loading steps below
	// use that name.
	this.tauPmodelName = tauPmodelName;
	if (this.tauPmodelName == null) this.tauPmodelName = DEFAULT_MODEL;
	tauPmodelName = this.tauPmodelName;

	try {
	    try {

		// first try loading the model as a resource from the TauP models package

		if(!tauPmodelName.endsWith(".taup")) {
		    tauPmodelName += ".taup";
		}
		InputStream modelFileIn = this.getClass().getResourceAsStream(TauPUtils.TAUP_MODELS_PACKAGE_NAME + "/" + tauPmodelName);
		if (modelFileIn == null) {
		    // A missing resource jumps to the by-name load below.
		    throw (new Exception());
		}
		TauModel tmpTauModel = TauModel.readModelFromStream(modelFileIn);
		timeTool = new TauP_Time(tmpTauModel);

		try {
		    pathTool = new TauP_Path(tmpTauModel);
		} catch (Exception e) {
		    String errMsg = "ERROR: Creating TauP_Path: " + e;
		    System.out.println(errMsg);
		    // This rethrow is caught by the enclosing handler, so a failure to build the path tool
		    // from the resource also falls back to loading by name.
		    throw ( e );
		}

	    } catch (Exception e) {
		// resource not found, let TauP load the model by name
		timeTool = new TauP_Time(tauPmodelName);
		try {
		    pathTool = new TauP_Path(tauPmodelName);
		} catch (Exception e2) {
		    String errMsg = "ERROR: Creating TauP_Path: " + e2;
		    System.out.println(errMsg);
		    throw ( e2 );
		}
	    }
	} catch (Exception e) {
	    String errMsg = "ERROR: Creating TauP_time: " + e;
	    System.out.println(errMsg);
	    throw ( e );
	}

	if (verbose) System.out.println("INFO: TauP model name: " + tauPmodelName);

	// remove phases not handled by TauP: T waves and surface waves

	String phases = ("" + phaseList).replaceAll("T1", "").replaceAll("T", "");
	// remove multiple surface wave arrivals
	for (int i = 1; i < 10; i++) {
	    phases = phases.replaceAll("R" + i, "").replaceAll("G" +i, "");
	    phases = phases.replaceAll("Lr" +i, "").replaceAll("Lq" +i, "");
	}
	String phaseNames = phases.replaceAll("Lr", "").replaceAll("LR", "").replaceAll("Lq", "").replaceAll("LQ", "");

	timeTool.parsePhaseList(phaseNames);

	// keep the TauP model used by the time tool
	tauModel = timeTool.getTauModel();

    }

    @Override
    public String toString() {

	String className = this.getClass().getName();
	try {
	    // lastIndexOf gives -1 for an unqualified name, so substring(0) keeps the whole name.
	    className = className.substring(className.lastIndexOf(".") + 1);
	} catch (Exception e) {
	}

	StringBuffer sb = new StringBuffer(className);
	sb.append(": ");
	sb.append(tauPmodelName);
	sb.append(phaseList);
	sb.append(ENDLINE);

	return (sb.toString());

    }

    /**
     * Returns the slowness at the given position.
     * @param position the position at which to compute the slowness.
     * @param waveType the wave type, "P" for P, otherwise S.
     * @return the slowness at the given position, or -1.0 on error.
     */
    @Override
    public final double getSlowness(Vect3D position, String waveType) {

	double slowness = -1.0;
	// Any case of "P" selects P; every other wave type, including unknown ones, is evaluated as S.
	int type = waveType.equalsIgnoreCase("P")? 'P' : 'S';

	try {
	    VelocityModel velocityModel = tauModel.getVelocityModel();
	    int currLayerNum = velocityModel.layerNumberBelow(position.z); // layer below position.z
	    VelocityLayer vLayer = velocityModel.getVelocityLayerClone(currLayerNum);
	    // In a layer whose velocity is zero, this division gives Infinity rather than an
	    // exception.
	    slowness = 1.0 / vLayer.evaluateAt(position.z, (char)type);

	} catch (Exception e) {
	    slowness = -1.0;
	}

	return (slowness);

    }

    /**
     * Returns the quality at the given position.
     * @param position the position at which to compute the quality.
     * @param waveType the wave type, "P" for P, otherwise S.
     * @return the quality at the given position, or -1.0 on error.
     */
    public final double getQuality(Vect3D position, String waveType) {

	double slowness = -1.0;
	int type = waveType.equalsIgnoreCase("P")? 'P' : 'S';

	double quality = -1.0;
	try {
	    VelocityModel velocityModel = tauModel.getVelocityModel();
	    int currLayerNum = velocityModel.layerNumberBelow(position.z); // layer below position.z
	    VelocityLayer vLayer = velocityModel.getVelocityLayerClone(currLayerNum);
	    // Uses the same P/S selection as getSlowness; any failure returns -1.0.
	    quality = evaluateQuality(vLayer, position.z, (char)type);

	} catch (Exception e) {
	    quality = -1.0;
	}

	return (quality);

    }

    /**
     * Returns the quality at the given depth in the given layer. i.e. linearly interpolated between top and bottom quality specified for the layer.
     * 
     * @param vLayer the VelocityLayer to evaluate.
     * @param depth the depth to evaluate quality at.
     * @param type char indicating wave type (P or S).
     * @return q value at the given depth.
     * @exception Volume3DException if the wave type is not one of P p S s.
     */
    public final double evaluateQuality(VelocityLayer vLayer, double depth, char type) throws Volume3DException {

	double quality;

	switch (type) {
	    case 'P':
	    case 'p':
		// Interpolates linearly in depth between the top and bottom Q of the layer; for example,
		// Qp 100 at 0 km and 200 at 100 km gives 150 at 50 km.
		quality =
		    (vLayer.getBotQp() - vLayer.getTopQp()) / (vLayer.getBotDepth() - vLayer.getTopDepth())
		    * (depth - vLayer.getTopDepth()) + vLayer.getTopQp();
		break;
	    case 'S':
	    case 's':
		quality =
		    (vLayer.getBotQs() - vLayer.getTopQs()) / (vLayer.getBotDepth() - vLayer.getTopDepth())
		    * (depth - vLayer.getTopDepth()) + vLayer.getTopQs();
		break;
	    default:
		throw new Volume3DException("TauPSlownessModel.evaluateQ: Unrecognized wavetype: " + type
			+ "\nUse one of P p S s");
	}

	return quality;

    }

    /**
     * Returns the partial derivatives of slowness; not available for this model.
     * @param position1 the first position.
     * @param position2 the second position.
     * @param waveType the wave type.
     * @return null.
     */
    @Override
    public final double[] getPartialDerivatives(Vect3D position1, Vect3D position2, String waveType) {

	// no partials for layered slowness model

	return (null);

    }

    /**
     * Returns the travel time for the given phase using this model between the given positions.
     * @param position1 the source position.
     * @param position2 the second position.
     * @param phase the phase name.
     * @return the travel time in seconds between the given positions, or -1.0 if not available.
     */
    @Override
    public final double getTravelTime(Vect3D position1, Vect3D position2, String phase) {

	double hSep = SphericalTrig.distAz(new Position(position1.y, position1.x, position1.z),
		new Position(position2.y, position2.x, position2.z)).distance;	

	double travelTime = getTravelTime(hSep, position1.z, phase);

	return(travelTime);

    }

    public final double getTravelTime(double hSep, double zSrc, String phase)  {

	// check for Love or Rayleigh type waves
	String realPhase = "" + phase;
	// Bare LR and LQ map to R1 and G1.
	if((realPhase).equalsIgnoreCase("LR")) {
	    realPhase = "R1";
	} else if((realPhase).equalsIgnoreCase("LQ")) {
	    realPhase = "G1";
	}
	try {
	    int idxR = -1;
	    // The R and G prefixes match case-sensitively, LR and LQ in any case. The index marks
	    // where the orbit number starts.
	    if(realPhase.startsWith("R")) {
		idxR = 1;
	    } else if(realPhase.toUpperCase().startsWith("LR")) {
		idxR = 2;
	    }
	    if(idxR > 0) {
		// A missing or non-numeric suffix throws here. The empty catch then lets the name fall
		// through to the T-wave and TauP lookups.
		int n = Integer.parseInt(realPhase.substring(idxR));
		// The full circumference 2πR, in the units of PLANET_RADIUS.
		double circumferenceKm = 2.0 * Math.PI * GeogConstants.PLANET_RADIUS;
		// Odd n travels (n-1)/2 full circles plus the minor arc; even n travels n/2 circles minus
		// it. For example, at 30 degrees R3 covers one circle plus 30 degrees, and R2 one circle
		// minus 30 degrees.
		if((n % 2) == 1) {
		    return((0.5 * (n - 1) * circumferenceKm + hSep * GeogConstants.DEG2KM) / travelTimeExtraWaves.getVelocityRayleigh());
		} else {
		    return((0.5 * (n) * circumferenceKm - hSep * GeogConstants.DEG2KM) / travelTimeExtraWaves.getVelocityRayleigh());
		}
	    }
	    int idxG = -1;
	    if(realPhase.startsWith("G")) {
		idxG = 1;
	    } else if(realPhase.toUpperCase().startsWith("LQ")) {
		idxG = 2;
	    }
	    if(idxG > 0) {
		int n = Integer.parseInt(realPhase.substring(idxG));
		double circumferenceKm = 2.0 * Math.PI * GeogConstants.PLANET_RADIUS;
		// Same orbit rule as above, using the Love-wave velocity.
		if((n % 2) == 1) {
		    return((0.5 * (n - 1) * circumferenceKm + hSep * GeogConstants.DEG2KM) / travelTimeExtraWaves.getVelocityLove());
		} else {
		    return((0.5 * (n) * circumferenceKm - hSep * GeogConstants.DEG2KM) / travelTimeExtraWaves.getVelocityLove());
		}
	    }
	} catch(Exception e) {
	}

	// check for T waves
	if(realPhase.equalsIgnoreCase("T")) {
	    return(hSep * GeogConstants.DEG2KM / travelTimeExtraWaves.getVelocityTWave());
	} else if(realPhase.equalsIgnoreCase("T1")) {
	    return(hSep * GeogConstants.DEG2KM / travelTimeExtraWaves.getVelocityT1Wave());
	}

	// other waves
	try {

	    // setSourceDepth is skipped when the depth equals the one recorded in lastDepth.
	    // Float.MIN_VALUE makes this effectively an exact comparison, and the -1.0 start forces
	    // the first call to set the depth.
	    if (Math.abs(zSrc - lastDepth) > Float.MIN_VALUE) {
		timeTool.setSourceDepth(zSrc);
		lastDepth = zSrc;
	    }

	    // use degrees
	    timeTool.calculate(hSep);

	    List<Arrival> arrivals = timeTool.getArrivals();

	    for (int i = 0; i < arrivals.size(); i++) {

		// Exact, case-sensitive name match where the first listed arrival wins; -1.0 is returned
		// if none matches.
		if (arrivals.get(i).getName().equals(realPhase)) {
		    // first arrival with the requested phase name
		    return (arrivals.get(i).getTime());
		}

	    }

	} catch (Exception e) {
	    e.printStackTrace();
	}


	return (-1.0);

    }

    /**
     * Returns the minimum travel time using this model between the given positions, allowing for up to a single surface reflection, based on source and station phases, and search tolerance, in degrees.
     * @param location1 the first position.
     * @param location2 the second position.
     * @param srcPhase the phase between the first position and the reflection point.
     * @param stnPhase the phase between the second position and the reflection point.
     * @param searchTolerance the search tolerance, in degrees
     * @param model another TauPSlownessModel which may be the same.
     * @return the travel time in seconds between the given positions.
     */
    public final double getSurfaceReflectionTravelTime(Vect3D location1, Vect3D location2, String srcPhase, String stnPhase, double searchTolerance, TauPSlownessModel model) {

	double distance = SphericalTrig.distAz(new Position(location1.y, location1.x, location1.z),
		new Position(location2.y, location2.x, location2.z)).toDegrees().distance;

	// begin search

	double travelTimeMin = Double.MAX_VALUE;

	// Coarse-to-fine grid search over distBest, the distance from the first position to the
	// reflection point.
	double distMin = Double.MAX_VALUE;
	double distBest = 0.0;
	// Each pass samples five points across the current interval. For example, distance 40 gives 0,
	// 10, 20, 30 and 40, and a best of 20 narrows the next pass to 10..30 in steps of 5.
	double distSearchStep = distance / 4.0;
	double distMin2 = 0.0;
	double distMax2 = distance;

	do {

	    // search over range of distBest at this step size

	    distBest = distMin2;
	    do {

		double travelTime1;
		double travelTime2;

		travelTime1 = getTravelTime(distBest, location1.z, srcPhase);

		// The second leg uses the other model and the depth of the second position.
		travelTime2 = model.getTravelTime(distance - distBest, location2.z, stnPhase);

		double travelTime = travelTime1 + travelTime2;

		// Both legs need a positive time, which excludes -1.0 failures. If no split qualifies,
		// Double.MAX_VALUE is returned.
		if (travelTime1 > 0.0 && travelTime2 > 0.0 && travelTime >= 0.0 && travelTime < travelTimeMin) {
		    travelTimeMin = travelTime;
		    distMin = distBest;
		}

		// The loop bound adds half a step so rounding cannot skip the sample at distMax2.
		distBest += distSearchStep;

	    } while (distBest < distMax2 + distSearchStep / 2.0);

	    // step size to finer scale for next search

	    distMin2 = distMin - distSearchStep;
	    // The narrowed interval is kept within 0..distance.
	    if (distMin2 < 0.0) distMin2 = 0.0;
	    distMax2 = distMin + distSearchStep;
	    if (distMax2 > distance) distMax2 = distance;
	    // The search stops once the step is at or below searchTolerance; a zero distance ends
	    // after one pass.
	    distSearchStep = (distMax2 - distMin2) / 4.0;

	} while (distSearchStep > searchTolerance);

	return(travelTimeMin);

    }

    /**
     * Returns the TauP arrival for the given phase traveltime at the given epicentral distance and source depth.
     */
    public final Arrival getArrival(double distance, double sourceDepth, String phase) {

	try {

	    if (Math.abs(sourceDepth - lastDepth) > Float.MIN_VALUE) {
		timeTool.setSourceDepth(sourceDepth);
		lastDepth = sourceDepth;
	    }

	    // use degrees
	    timeTool.calculate(distance);

	    List<Arrival> arrivals = timeTool.getArrivals();

	    for (int i = 0; i < arrivals.size(); i++) {
		// The first match in list order is returned; the result is null if none matches or if TauP
		// throws.
		if (arrivals.get(i).getName().equals(phase)) {
		    // first arrival with the requested phase name
		    return (arrivals.get(i));
		}

	    }

	} catch (Exception e) {
	    e.printStackTrace();
	}

	return (null);

    }

    /**
     * Starts at negative infinity so the first getArrivalPath call always sets the source depth.
     */
    protected double lastDepthPaths = Double.NEGATIVE_INFINITY;

    /**
     * Returns the earliest TauP arrival for the given phase path at the given epicentral distance and source depth.
     */
    public final Arrival getArrivalPath(double distance, double sourceDepth, String phase) {

	Arrival theArrival = null;
	double travelTimeMin = Double.MAX_VALUE;

	try {

	    if (Math.abs(sourceDepth - lastDepthPaths) > Float.MIN_VALUE || Math.abs(sourceDepth - lastDepth) > Float.MIN_VALUE) {
		timeTool.setSourceDepth(sourceDepth);
		lastDepthPaths = sourceDepth;
		lastDepth = sourceDepth;
	    }

	    // Replaces the phase list of the time tool with this single phase for this calculation;
	    // the list is put back after it for later getArrival and getTravelTime calls.
	    String[] phaseNames = timeTool.getPhaseNames();
	    timeTool.clearPhaseNames();
	    timeTool.appendPhaseName(phase);

	    // use degrees
	    timeTool.calculate(distance);
	    timeTool.setPhaseNames(phaseNames);

	    // use ray paths

	    List<Arrival> arrivals = timeTool.getArrivals();

	    for (int i = 0; i < arrivals.size(); i++) {
		Arrival arrival = arrivals.get(i);
		// Picks the earliest of all arrivals with this exact name, not the first listed one.
		if (arrival.getName().equals(phase) && arrival.getTime() < travelTimeMin) {
		    travelTimeMin = arrival.getTime();
		    theArrival = arrival;
		}

	    }

	} catch (Exception e) {
	    e.printStackTrace();
	}

	return (theArrival);

    }

    public TravelTimeExtraWaves getTravelTimeExtraWaves() {
	return travelTimeExtraWaves;
    }

    public void setTravelTimeExtraWaves(TravelTimeExtraWaves travelTimeExtraWaves) {
	this.travelTimeExtraWaves = travelTimeExtraWaves;
    }

    public void setTravelTimeExtraWaves(Planet planet) throws UnsupportedPlanetException {
	// If the constructor throws UnsupportedPlanetException, the current velocities are kept.
	travelTimeExtraWaves = new TravelTimeExtraWaves(planet);
    }

    // main method for testing

    public static void main(String[] args) {

    }

}
