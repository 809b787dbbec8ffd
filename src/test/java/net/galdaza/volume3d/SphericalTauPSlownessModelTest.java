/*
 * Compares SphericalTauPSlownessModel and TauPSlownessModel with TauP_Time queried directly, on
 * PREM and on a model built from a freshly written .nd file. It covers P times at 30° from 33 km,
 * near-surface slowness and LR times from the Rayleigh velocity. It also checks that a path
 * computed at another depth leaves earlier travel times unchanged, and the spreading factor at the
 * far end of a phase's range.
 */
package net.galdaza.volume3d;

import static org.junit.Assert.*;

import edu.sc.seis.TauP.TauP_Time;

import java.io.File;
import java.io.FileWriter;

import net.galdaza.geog.GeogConstants;
import net.galdaza.graphics3d.Vect3D;
import net.galdaza.taup.TauPUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SphericalTauPSlownessModelTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Returns the time of the first arrival only. Depth is in km and distance in degrees.
     */
    private static double firstTime(TauP_Time timeTool, String phase, double depth, double distance) throws Exception {
        timeTool.setSourceDepth(depth);
        timeTool.parsePhaseList(phase);
        timeTool.calculate(distance);
        return timeTool.getArrivals().get(0).getTime();
    }

    @Test
    public void premTravelTimesMatchTauPAndSurfaceWaves() throws Exception {
        SphericalTauPSlownessModel model = new SphericalTauPSlownessModel("prem.taup", "P,S", false);
        double expected = firstTime(new TauP_Time("prem"), "P", 33.0, 30.0);
        // The plausibility range keeps both sides from agreeing on a meaningless value.
        assertTrue(expected > 300.0 && expected < 400.0);
        assertEquals(expected, model.getTravelTime(30.0, 33.0, "P"), 1e-6);
        assertEquals("S", model.getArrivalPath(30.0, 33.0, "S").getName());
        assertEquals("P after a path", expected, model.getTravelTime(30.0, 33.0, "P"), 1e-6);
        assertEquals(1.0 / 5.8, model.getSlowness(10.0, "P"), 1e-9);

        double rayleigh = model.getTravelTimeExtraWaves().getVelocityRayleigh();
        assertEquals(3.9, rayleigh, 1e-9);
        // The LR time is the distance in km divided by the Rayleigh velocity: 30 × DEG2KM / 3.9.
        assertEquals(30.0 * GeogConstants.DEG2KM / rayleigh, model.getTravelTime(30.0, 33.0, "LR"), 1e-9);
    }

    @Test
    public void aPathAtAnotherDepthLeavesTheTravelTimesAtTheirDepth() throws Exception {
        SphericalTauPSlownessModel model = new SphericalTauPSlownessModel("prem.taup", "P,S", false);
        double expected = firstTime(new TauP_Time("prem"), "P", 33.0, 30.0);
        assertEquals(expected, model.getTravelTime(30.0, 33.0, "P"), 1e-6);
        // An S path from 300 km must not disturb the P time already computed for 33 km.
        model.getArrivalPath(30.0, 300.0, "S");
        assertEquals(expected, model.getTravelTime(30.0, 33.0, "P"), 1e-6);
    }

    @Test
    public void spreadingAtTheEndOfThePhaseRangeIsNoArrival() throws Exception {
        SphericalTauPSlownessModel model = new SphericalTauPSlownessModel("prem.taup", "P,S", false);
        // P from 33 km ends near 98.3015 degrees: none half a step (0.0005 degrees) further
        assertNotNull(model.getArrivalIgnoreCase(98.3014, 33.0, "P"));
        // The arrival still exists at 98.3014°, but the point half a step further does not. The
        // spreading factor therefore comes out as -1.
        assertEquals(-1.0, model.getGeometricalSpreadingFactor(98.3014, 33.0, "P"), 0.0);
    }

    @Test
    public void tauPModelCreatedFromNdFileLoadsAndGivesP() throws Exception {
        File nd = folder.newFile("small.nd");
        try (FileWriter out = new FileWriter(nd)) {
            // The layers are a 35 km crust at 5.8 km/s, a mantle, an outer core with zero S
            // velocity and an inner core, down to 6371 km.
            out.write("0.0 5.8 3.46 2.72\n35.0 5.8 3.46 2.72\nmantle\n35.0 8.04 4.48 3.32\n2891.0 13.7 7.3 5.5\n"
                    + "outer-core\n2891.0 8.0 0.0 9.9\n5150.0 10.3 0.0 12.2\n"
                    + "inner-core\n5150.0 11.0 3.5 12.7\n6371.0 11.3 3.7 13.0\n");
        }
        // The .taup file is written next to the .nd file, and its absolute path is returned for
        // loading.
        String name = TauPUtils.createTauPtime(nd.getPath());
        assertEquals(new File(folder.getRoot(), "small.taup").getAbsolutePath(), name);

        double time = firstTime(new TauP_Time(name), "P", 33.0, 30.0);
        assertTrue("P time " + time, time > 300.0 && time < 400.0);
        TauPSlownessModel model = new TauPSlownessModel(name, "P", false);
        assertEquals(time, model.getTravelTime(30.0, 33.0, "P"), 1e-6);
        assertEquals(1.0 / 5.8, model.getSlowness(new Vect3D(0.0, 0.0, 10.0), "P"), 1e-9);
    }

}
