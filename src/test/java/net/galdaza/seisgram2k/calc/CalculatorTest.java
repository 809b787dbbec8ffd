/*
 * Tests the tau-c, duration and Mwp calculators on one synthetic SAC trace, plus a geographically
 * weighted percentile. startOnTrace writes 60 s of weak noise with a cosine of amplitude 100 and
 * period PERIOD that starts at P_TIME and lasts SIGNAL_LENGTH, opens it in a new frame and returns
 * that frame. The calculators run after a P pick is added to the frame's pick list, and findPick
 * looks up the named picks they add as results; without a P pick, the tau-c calculator throws. The
 * percentile test shows clustered stations weighing less than a distant one.
 */
package net.galdaza.seisgram2k.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Frame;
import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import edu.sc.seis.seisFile.sac.SacHeader;
import edu.sc.seis.seisFile.sac.SacTimeSeries;
import net.galdaza.geog.GeographicDescriptiveStatistics;
import net.galdaza.geog.Position;
import net.galdaza.seisgram2k.GatherPanel;
import net.galdaza.seisgram2k.SeisGram2K;
import net.galdaza.seisgram2k.SeisGram2KFrame;
import net.galdaza.seisgram2k.SeisPick;

public class CalculatorTest {

    /**
     * these constants both shape the trace and give the expected results.
     */
    static final double P_TIME = 20.0;
    static final double PERIOD = 1.0;
    static final double SIGNAL_LENGTH = 10.0;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void closeWindows() {
        for (Frame frame : Frame.getFrames())
            frame.dispose();
    }

    /** 60 s at 100 samples per second, 30 degrees from the event: weak noise, then from P_TIME a cosine of PERIOD for SIGNAL_LENGTH */
    static SeisGram2KFrame startOnTrace(File file) throws Exception {
        float[] samples = new float[6000];
        for (int i = 0; i < samples.length; i++) {
            double t = i * 0.01;
            // deterministic background of amplitude 0.01, 10^4 times weaker than the signal.
            samples[i] = (float) (0.01 * Math.sin(i * 2.1));
            // the cosine starts at its crest, so the signal jumps to 100 exactly at P_TIME.
            if (t >= P_TIME && t < P_TIME + SIGNAL_LENGTH)
                samples[i] += (float) (100.0 * Math.cos(2.0 * Math.PI * (t - P_TIME) / PERIOD));
        }
        SacHeader header = SacHeader.createEmptyEvenSampledTimeSeriesHeader();
        header.setDelta(0.01f);
        header.setNpts(samples.length);
        header.setB(0.0f);
        header.setNzyear(2024);
        header.setNzjday(10);
        header.setNzhour(12);
        header.setNzmin(0);
        header.setNzsec(0);
        header.setNzmsec(0);
        header.setKnetwk("XX");
        header.setKstnm("TAUC");
        header.setKcmpnm("HHZ");
        // the station at 30N on longitude 0 is 30 degrees from the event at 0N 0E.
        header.setStla(30.0f);
        header.setStlo(0.0f);
        header.setEvla(0.0f);
        header.setEvlo(0.0f);
        new SacTimeSeries(header, samples).write(file);
        // the new frame is not kept here; it is taken below as the last displayable
        // SeisGram2KFrame.
        new SeisGram2K(new String[] { "-locale=en_US", file.getPath() });
        SeisGram2KFrame frame = null;
        for (Frame f : Frame.getFrames())
            if (f instanceof SeisGram2KFrame && f.isDisplayable())
                frame = (SeisGram2KFrame) f;
        return frame;
    }

    /**
     * returns the first pick with this name whose status is not 2, or null if there is none.
     */
    static SeisPick findPick(SeisGram2KFrame frame, String name) {
        for (SeisPick pick : frame.getPickList())
            if (pick.getStatus() != 2 && pick.name.equals(name))
                return pick;
        return null;
    }

    @Test
    public void tauCOfACosineIsItsPeriodAndDurationIsItsLength() throws Exception {
        SeisGram2KFrame frame = startOnTrace(folder.newFile("tauc.sac"));
        GatherPanel gather = frame.getActiveGather();
        SeisPick p = new SeisPick(frame, "P");
        p.setStaInst(gather, 0);
        p.setTime(gather.refTimeToTimeInstant(P_TIME));
        // the P pick sits on trace 0 exactly at the cosine's start.
        frame.getPickList().addElementCheckExists(p, false, false, true);

        // tau-c of a pure cosine must come out as its period, within 0.02 s.
        new TauCCalculator("Tauc_P0", 10, 600, frame).calculate();
        assertEquals(PERIOD, findPick(frame, "Tauc_P0").amplitude, 0.02);

        // the duration pick must match the 10 s the signal lasts, within 0.6 s.
        new AmplitudeDurationMagnitudeCalculator(0, 2, frame).calculate();
        assertEquals(SIGNAL_LENGTH, findPick(frame, "Dur").amplitude, 0.6);

        // only a plausible range is checked for Mwp.
        new AmplitudeDurationMagnitudeCalculator(1, 1, frame, 3, 50.0, "P").calculate();
        double mwp = findPick(frame, "Mwp").amplitude;
        assertTrue("Mwp " + mwp, mwp > 5.0 && mwp < 12.0);
    }

    @Test
    public void withoutPPickCalculateThrows() throws Exception {
        SeisGram2KFrame frame = startOnTrace(folder.newFile("nopick.sac"));
        try {
            new TauCCalculator("Tauc_P0", 10, 600, frame).calculate();
            fail("no CalculatorException");
        } catch (CalculatorException e) {
            // the message must name the phases looked for, P0 and P.
            assertTrue(e.getMessage(), e.getMessage().contains("P0,P"));
        }
    }

    @Test
    public void weightedPercentileCountsClusteredStationsLess() {
        // three values at positions within 0.2 degrees of each other, and one 40 degrees away.
        GeographicDescriptiveStatistics stats = GeographicDescriptiveStatistics.newInstance();
        stats.addValue(1.0, new Position(0.0, 0.0));
        stats.addValue(1.0, new Position(0.1, 0.0));
        stats.addValue(1.0, new Position(0.2, 0.0));
        stats.addValue(3.0, new Position(40.0, 0.0));
        // the three close stations weigh 1/3 each, as much together as the far one
        assertEquals(1.0, stats.getPercentile(50.0), 1e-9);
        assertEquals(1.5, stats.getPercentile(75), 1e-9);
        // with the weights, value 1 has a total weight of 1 and value 3 has 1, so the 75th
        // percentile falls halfway between them, at 2.0.
        assertEquals(2.0, stats.getPercentileDistributionWeighted(75), 1e-9);
    }
}
