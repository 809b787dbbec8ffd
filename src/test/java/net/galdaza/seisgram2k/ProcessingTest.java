/*
 * Drives processing commands on one synthetic onset trace, through SeisGram2KFrame.applyCommand
 * and through the menus: an automatic picker, a peak-window picker, the function generator, the
 * Calculate menu and duration warnings. writeOnsetSac builds a trace whose onset time, first crest
 * and amplitude are known in advance. start returns the newest frame, found as the last in
 * Frame.getFrames. Commands and menu clicks run on the event thread through invokeAndWait, so
 * results are read only after they finish, and all frames are disposed after each test.
 */
package net.galdaza.seisgram2k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import edu.sc.seis.seisFile.sac.SacHeader;
import edu.sc.seis.seisFile.sac.SacTimeSeries;

public class ProcessingTest {

    /**
     * each test gets a fresh directory for its SAC, pick and CSV files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void closeWindows() {
        // frames opened by commands such as funcgen are disposed too.
        for (Frame frame : Frame.getFrames())
            frame.dispose();
    }

    /** 20 s at 100 samples per second of small noise, and a decaying 5 Hz sine from 5.00 s; the station 20 degrees from the event */
    File writeOnsetSac() throws Exception {
        // the fixed seed makes the noise, and so the picked times and amplitudes, the same on
        // every run.
        Random random = new Random(1);
        float[] samples = new float[2000];
        for (int i = 0; i < samples.length; i++) {
            double t = i * 0.01;
            // before 5 s there is only noise with standard deviation 0.01; from 5 s a 5 Hz sine
            // starts at zero and decays as exp(5 - t), so its crest a quarter period later, at
            // 5.05 s, is exp(-0.05) ≈ 0.95.
            samples[i] = (float) (0.01 * random.nextGaussian() + (t < 5.0 ? 0.0 : Math.exp(5.0 - t) * Math.sin(2 * Math.PI * 5 * (t - 5.0))));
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
        header.setKstnm("ONS");
        header.setKcmpnm("HHZ");
        // the station at 20N and the event at 0N, both on longitude 0, are 20 degrees apart along
        // the meridian.
        header.setStla(20.0f);
        header.setStlo(0.0f);
        header.setEvla(0.0f);
        header.setEvlo(0.0f);
        File file = new File(folder.getRoot(), "onset.sac");
        new SacTimeSeries(header, samples).write(file);
        return file;
    }

    SeisGram2KFrame start(String... args) throws Exception {
        new SeisGram2K(args);
        // the frame is taken as the last entry of Frame.getFrames, not from the SeisGram2K object.
        return (SeisGram2KFrame) Frame.getFrames()[Frame.getFrames().length - 1];
    }

    @Test
    public void filterPickerAndPeakWindowPickTheOnsetAndWriteThePicks() throws Exception {
        File picks = new File(folder.getRoot(), "picks.obs");
        // the picks file does not exist yet; the picker run must write it.
        SeisGram2KFrame frame = start("-locale=en_US", "-pick.file=" + picks.getPath(), writeOnsetSac().getPath());
        // if the assertion inside the lambda fails, invokeAndWait throws
        // InvocationTargetException, and the test still fails.
        EventQueue.invokeAndWait(() -> assertTrue(frame.applyCommand("filp_7 res PICKS")));
        SeisPick pick = frame.getPickList().get(0);
        assertEquals("X0", pick.name);
        // the picked onset must lie within 0.1 s of the true start at 5.00 s.
        assertEquals(5.0, pick.sec, 0.1);
        // the written line must hold the station, a '?' column, the component and the pick name
        // X0, padded as the writer lays them out.
        assertTrue(Files.readString(picks.toPath()).contains("ONS    ?    HHZ  ? X0"));

        EventQueue.invokeAndWait(() -> assertTrue(frame.applyCommand("pkwin wi 2 th 0.5")));
        // the peak pick comes second in the list, after X0.
        SeisPick peak = frame.getPickList().get(1);
        assertEquals("PK0", peak.name);
        // the largest peak of the decaying sine is in its first cycle, its first crest at 5.05 s
        assertEquals(5.05, peak.sec, 0.011);
        // the expected amplitude is about exp(-0.05) × sin(π/2) ≈ 0.951, plus noise.
        assertEquals(0.95, peak.amplitude, 0.05);
        // with Apply processing to all gathers, the peaks of every gather are picked
        EventQueue.invokeAndWait(() -> {
            // funcgen makes a second gather; picks from it are the ones checked below to come from
            // a station other than ONS.
            assertTrue(frame.applyCommand("funcgen Sine 0.2 0 delta 0.01 npts 500"));
            frame.menuItemApplyToAllGathers.setSelected(true);
            // making the first gather active again shows that the apply-to-all option, and not the
            // active gather, brings peaks from the second gather.
            frame.setActiveGather(frame.getGatherListElementAt(0));
            assertTrue(frame.applyCommand("pkwin wi 2 th 0.5"));
        });
        assertTrue(frame.getPickList().stream().anyMatch(p -> p.name.startsWith("PK") && !p.staName.equals("ONS")));
    }

    @Test
    public void syntheticsMenuMakesAGatherOfTheFunction() throws Exception {
        SeisGram2KFrame frame = start("-locale=en_US");
        // the check below shows that 2 and 90 become the frequency in Hz and the phase in degrees:
        // sample 33, at t = 0.33 s, must equal sin(2π·2·0.33 + π/2).
        EventQueue.invokeAndWait(() -> assertTrue(frame.applyCommand("funcgen Sine 2 90 delta 0.01 npts 500")));
        assertEquals(1, frame.getGatherListSize());
        float[] sample = frame.getGatherListElementAt(0).getSeismogram(0).timeSeries.sample;
        assertEquals(500, sample.length);
        assertEquals(Math.sin(2 * Math.PI * 2 * 0.33 + Math.PI / 2), sample[33], 1e-5);
        // with its delta and npts missing, the command fails with an error message and adds no
        // gather.
        EventQueue.invokeAndWait(() -> frame.applyCommand("funcgen Sine 2"));
        assertTrue(frame.messageArea.getText().contains("ERROR: Parsing or applying command: \"funcgen Sine 2\""));
        // the Sine dialog checks only the fields it shows: 50 points from a 500-point trace
        EventQueue.invokeLater(() -> frame.getJMenuBar().getMenu(6).getItem(1).doClick());
        JDialog dialog = null;
        // the menu click was queued with invokeLater, which leaves this thread free to poll every
        // 100 ms until a JDialog among all windows is showing; the last JDialog found is kept.
        while (dialog == null || !dialog.isShowing()) {
            Thread.sleep(100);
            for (Window window : Window.getWindows())
                if (window instanceof JDialog)
                    dialog = (JDialog) window;
        }
        // a final copy of dialog, which the lambda below can capture.
        JDialog sine = dialog;
        // FdsnTest.find returns the first JTextField; the component at index 3 of that field's
        // container gets 50, which the length check below confirms is the number of points.
        EventQueue.invokeAndWait(() -> {
            ((JTextField) FdsnTest.find(sine, JTextField.class, null).getParent().getComponent(3)).setText("50");
            FdsnTest.find(sine, AbstractButton.class, "OK").doClick();
        });
        // running the check on the event thread makes it wait for work that the OK click queued.
        EventQueue.invokeAndWait(() -> assertEquals(2, frame.getGatherListSize()));
        assertEquals(50, frame.getGatherListElementAt(1).getSeismogram(0).timeSeries.sample.length);
    }

    @Test
    public void calculationsNeedTheirPicks() throws Exception {
        SeisGram2KFrame frame = start("-locale=en_US", writeOnsetSac().getPath());
        // index 5 must be the Calculate menu, as its en_US title confirms.
        javax.swing.JMenu calculate = frame.getJMenuBar().getMenu(5);
        assertEquals("Calculate", calculate.getText());
        // with no P pick, the first Calculate item only reports that none was found.
        EventQueue.invokeAndWait(() -> calculate.getItem(0).doClick());
        assertTrue(frame.messageArea.getText().contains("no P pick found"));
        SeisPick p = new SeisPick(frame, "P");
        // the pick goes on trace 0 of the active gather, 5.0 s after the gather's reference time,
        // where the onset is.
        p.setStaInst(frame.getActiveGather(), 0);
        p.setTime(frame.getActiveGather().refTimeToTimeInstant(5.0));
        frame.getPickList().add(p);
        EventQueue.invokeAndWait(() -> calculate.getItem(0).doClick());
        // if more than one pick is named Med, the last one in the list is kept.
        SeisPick med = null;
        for (SeisPick pick : frame.getPickList())
            if (pick.name.equals("Med"))
                med = pick;
        assertTrue(frame.messageArea.getText().contains("Med"));
        // only a range is checked for the amplitude of the Med pick.
        assertTrue(med.amplitude > 0.0 && med.amplitude < 10.0);
    }

    /**
     * the pick is placed on the first trace of the active gather, at a time relative to the
     * gather's reference, with the given amplitude; dwarn reads these values.
     */
    static SeisPick pick(SeisGram2KFrame frame, String name, double time, double amplitude) {
        SeisPick pick = new SeisPick(frame, name);
        pick.setStaInst(frame.getActiveGather(), 0);
        pick.setTime(frame.getActiveGather().refTimeToTimeInstant(time));
        pick.amplitude = amplitude;
        return pick;
    }

    @Test
    public void warningLevelsFromDurationPicks() throws Exception {
        // -io.path makes dwarn write its CSV into the temporary folder.
        SeisGram2KFrame frame = start("-locale=en_US", "-io.path=" + folder.getRoot(), writeOnsetSac().getPath());
        // a warning value sqrt(1.21) = 1.1 with a signal-to-noise ratio of 6 (twice the minimum): RED
        frame.getPickList().add(pick(frame, "snrT50", 6.0, 1.21));
        // the snrHF pick's amplitude, 6.0, is the signal-to-noise ratio named in the comment
        // above.
        frame.getPickList().add(pick(frame, "snrHF", 5.5, 6.0));
        EventQueue.invokeAndWait(() -> frame.applyCommand("dwarn"));
        // the value is written with two decimals, so sqrt(1.21) appears as 1.10.
        assertTrue(Files.readString(new File(folder.getRoot(), "snrT50.csv").toPath()).contains("1.10 1.10 1.10 RED 1 0"));
        // no snrT100 picks: the second warning stops with its message
        assertTrue(frame.messageArea.getText().contains("no usable duration warning picks found"));
    }

}
