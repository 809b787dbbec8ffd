/*
 * Checks the travel-time features of the school start: TauP arrivals computed from the event and
 * stations in the SAC headers, drawn on the traces, turned into a residual by dragging a pick,
 * written to a text file, kept in step when a seismogram is inserted, and an error message for an
 * unknown model. writeTeleseismicSac puts each station on the equator, so its longitude is its
 * distance in degrees from an event at 0N 0E, 33 km deep, with the origin at the first sample.
 * schoolStart launches the school variant and clicks the first tool of the tools toolbar, after
 * which the tests expect arrivals to exist. Reference times are computed directly with TauP.
 */
package net.galdaza.seisgram2k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import edu.sc.seis.TauP.TauP_Time;
import edu.sc.seis.seisFile.sac.SacHeader;
import edu.sc.seis.seisFile.sac.SacTimeSeries;
import net.galdaza.seisgramutils.SeisGramText;

public class TravelTimeTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void closeWindows() {
        for (Frame frame : Frame.getFrames())
            frame.dispose();
        // the school start switches texts to French, so the locale is reset for the next test.
        SeisGramText.setLocale("en");
    }

    /** 1500 s at 1 sample per second of a station on the equator, an event at 0N 0E, 33 km deep, at the start */
    File writeTeleseismicSac(String station, float lon) throws Exception {
        SacHeader header = SacHeader.createEmptyEvenSampledTimeSeriesHeader();
        header.setDelta(1.0f);
        header.setNpts(1500);
        header.setB(0.0f);
        // O = 0 puts the origin at the first sample, so an arrival's travel time is also its time
        // on the trace.
        header.setO(0.0f);
        header.setNzyear(2024);
        header.setNzjday(10);
        header.setNzhour(12);
        header.setNzmin(0);
        header.setNzsec(0);
        header.setNzmsec(0);
        header.setKnetwk("XX");
        header.setKstnm(station);
        header.setKcmpnm("BHZ");
        header.setStla(0.0f);
        header.setStlo(lon);
        header.setEvla(0.0f);
        header.setEvlo(0.0f);
        header.setEvdp(33.0f);
        File file = new File(folder.getRoot(), station + ".sac");
        // the samples are all zero; only the headers matter for arrivals.
        new SacTimeSeries(header, new float[1500]).write(file);
        return file;
    }

    static SeisGram2KFrame schoolStart(String... args) throws Exception {
        SeisGram2K_ECOLE.main(args);
        SeisGram2KFrame frame = null;
        for (Frame f : Frame.getFrames())
            if (f instanceof SeisGram2KFrame && f.isDisplayable())
                frame = (SeisGram2KFrame) f;
        SeisGram2KFrame started = frame;
        // frame is reassigned in the loop, so the lambda captures the final copy instead.
        EventQueue.invokeAndWait(() -> ((javax.swing.AbstractButton) started.toolsToolbar.getComponent(0)).doClick());
        return frame;
    }

    @Test
    public void arrivalsResidualsAndExport() throws Exception {
        File sta1 = writeTeleseismicSac("TA1", 30.0f);
        File sta2 = writeTeleseismicSac("TA2", 40.0f);
        // -taup.phases=P,S leaves each trace with a P arrival followed by an S arrival.
        SeisGram2KFrame frame = schoolStart("-taup.phases=P,S", sta1.getPath(), sta2.getPath());
        GatherPanel gather = frame.getActiveGather();
        // the same model, phases and depth at 40 degrees give the reference P time for TA2, the
        // second trace.
        TauP_Time taup = new TauP_Time("prem");
        taup.parsePhaseList("P,S");
        taup.setSourceDepth(33.0);
        taup.calculate(40.0);
        // P arrives before S, so it is the first arrival.
        double p40 = taup.getArrivals().get(0).getTime();
        // the source comes from the SAC headers; the second station's arrivals are TauP's at 40 degrees
        assertEquals(33.0, gather.getTravelTimeDepth(), 1e-6);
        assertEquals("P", gather.getArrivals(1).get(0).name);
        assertEquals(p40, gather.getArrivals(1).get(0).travelTime, 1e-6);
        assertEquals("S", gather.getArrivals(1).get(1).name);
        SeisPanel panel = gather.getSeisPanel();
        EventQueue.invokeAndWait(() -> {
            // validate lays out the frame synchronously, so panel sizes and timeToX are usable
            // before painting.
            frame.validate();
            // y is 4 px above the bottom of the second band (trace 1), where the arrival mark must
            // cross.
            int y = SeisPanel.MARGIN + panel.getBandHeight() + panel.getBandHeight() - 4;
            BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
            panel.paint(image.getGraphics());
            assertEquals(SeisPanel.ARRIVAL_COLOR.getRGB(), image.getRGB(panel.timeToX(p40), y));
            // a pick 10 s after P, and a residual dragged from it back to the P arrival
            int yMiddle = y - panel.getBandHeight() / 2;
            // a press and release at p40 + 10 set a pick in the middle of the second band, and the
            // next press on that pick starts the drag.
            for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_PRESSED })
                panel.dispatchEvent(new MouseEvent(panel, id, 0, 0, panel.timeToX(p40 + 10.0), yMiddle, 1, false, MouseEvent.BUTTON1));
            // the drag ends over the P arrival.
            for (int id : new int[] { MouseEvent.MOUSE_DRAGGED, MouseEvent.MOUSE_RELEASED })
                panel.dispatchEvent(new MouseEvent(panel, id, 0, 0, panel.timeToX(p40), yMiddle, 1, false, MouseEvent.BUTTON1));
        });
        SeisPick pick = frame.getPickList().get(0);
        assertEquals("TA2", pick.staName);
        // the residual must be near -10 s; the tolerance is 3 pixels in seconds, taking 1500 s
        // across the panel width, so a 1000 px panel allows 4.5 s.
        assertEquals(-10.0, pick.getResidual(), 3.0 / panel.getWidth() * 1500);

        File arrivals = new File(folder.getRoot(), "arrivals.txt");
        frame.writeArrivals(arrivals);
        List<String> lines = Files.readAllLines(arrivals.toPath());
        // index 3 must be TA2's P arrival: station, component, phase, distance with three
        // decimals, depth with two, then the travel time.
        assertEquals(5, lines.size());
        String[] p = lines.get(3).split(" ");
        assertEquals("TA2 BHZ P 40.000 33.00", String.join(" ", p[0], p[1], p[2], p[3], p[4]));
        assertEquals(p40, Double.parseDouble(p[5]), 0.001);
    }

    @Test
    public void aSeismogramAddedAfterTheArrivalsHasNoneAndTheOthersKeepTheirs() throws Exception {
        SeisGram2KFrame frame = schoolStart("-taup.phases=P,S", writeTeleseismicSac("TA1", 30.0f).getPath(),
                writeTeleseismicSac("TA2", 40.0f).getPath());
        GatherPanel gather = frame.getActiveGather();
        double p40 = gather.getArrivals(1).get(0).travelTime;
        EventQueue.invokeAndWait(() -> {
            // inserting a copy of trace 1 at index 0 shifts TA1 and TA2 to indexes 1 and 2; the
            // copy gets no arrivals, while TA2, now at index 2, keeps its own.
            gather.addSeismogram(new Seismogram(gather.getSeismogram(1)), 0);
            // the two original traces, with P and S each, give 4 picks; the inserted copy adds
            // none.
            gather.convertArrivalsToPicks(false);
        });
        assertEquals(0, gather.getArrivals(0).size());
        assertEquals(p40, gather.getArrivals(2).get(0).travelTime, 1e-6);
        assertEquals(4, frame.getPickList().size());
    }

    @Test
    public void anUnknownModelGivesAMessage() throws Exception {
        // an unknown model makes TauP initialization fail with a message.
        SeisGram2KFrame frame = schoolStart("-taup.model=nosuchmodel", writeTeleseismicSac("TA1", 30.0f).getPath());
        assertTrue(frame.messageArea.getText().contains("ERROR: Initializing TauP"));
        // the arrivals are then null rather than an empty list.
        assertEquals(null, frame.getActiveGather().getArrivals(0));
    }

}
