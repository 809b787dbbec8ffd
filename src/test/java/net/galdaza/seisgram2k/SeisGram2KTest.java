/*
 * Checks how SeisGram2K starts and loads seismograms: from a miniSEED file named on the command
 * line, in the school variant with French menus, and through the simple browser, which merges a
 * miniSEED file and a SAC file into one gather and reports a missing file. Static writers build
 * miniSEED and SAC files with known headers and samples, so each assertion can compare what is
 * read with what was written; writeStationSac is also used by other tests. After each test all
 * frames are disposed and the text locale is set back to English.
 */
package net.galdaza.seisgram2k;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.Frame;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import edu.iris.dmc.seedcodec.B1000Types;
import edu.sc.seis.seisFile.mseed.Blockette1000;
import edu.sc.seis.seisFile.mseed.Btime;
import edu.sc.seis.seisFile.mseed.DataHeader;
import edu.sc.seis.seisFile.mseed.DataRecord;
import edu.sc.seis.seisFile.sac.SacHeader;
import edu.sc.seis.seisFile.sac.SacTimeSeries;
import net.galdaza.seisgramutils.SeisGramText;

public class SeisGram2KTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void closeWindows() {
        for (Frame frame : Frame.getFrames())
            frame.dispose();
        // the school start switches texts to French, as its "Fichier" menu shows; without this
        // reset, later tests would read French messages.
        SeisGramText.setLocale("en");
    }

    /** writes one miniSEED record of 32-bit integers, 20 samples per second, starting 2020 day 100 12:00:00 */
    static File writeMiniSeed(File file, String station, int[] samples, int startSecond) throws Exception {
        // sequence number 1, quality indicator 'D', not a continuation record.
        DataHeader header = new DataHeader(1, 'D', false);
        header.setNetworkCode("XX");
        header.setStationIdentifier(station);
        header.setLocationIdentifier("00");
        header.setChannelIdentifier("HHZ");
        // the start is day-of-year 100 of 2020 at 12:00; startSecond shifts the start so that
        // files can begin at different times.
        header.setStartBtime(new Btime(2020, 100, 12, 0, startSecond, 0));
        // the sample count field in the header is 16 bits; these tests write at most 10 samples.
        header.setNumSamples((short) samples.length);
        header.setSampleRate(20.0);
        DataRecord record = new DataRecord(header);
        Blockette1000 b1000 = new Blockette1000();
        // INTEGER encoding in big-endian word order matches the big-endian putInt of the
        // ByteBuffer below, so the samples read back exactly.
        b1000.setEncodingFormat((byte) B1000Types.INTEGER);
        b1000.setWordOrder(Blockette1000.SEED_BIG_ENDIAN);
        // in Blockette 1000 the record length is a power of two, so 9 means 2^9 = 512 bytes.
        b1000.setDataRecordLength((byte) 9);
        record.addBlockette(b1000);
        // 4 bytes for each 32-bit sample.
        ByteBuffer data = ByteBuffer.allocate(4 * samples.length);
        for (int s : samples)
            data.putInt(s);
        record.setData(data.array());
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            record.write(out);
        }
        return file;
    }

    static File writeSac(File file, float[] samples) throws Exception {
        SacHeader header = SacHeader.createEmptyEvenSampledTimeSeriesHeader();
        // a delta of 0.5 s and B = 2 s put the samples at 2, 2.5 and 3 s after 12:00:00 on day 100
        // of 2020, the same day as the miniSEED files.
        header.setDelta(0.5f);
        header.setNpts(samples.length);
        header.setB(2.0f);
        header.setNzyear(2020);
        header.setNzjday(100);
        header.setNzhour(12);
        header.setNzmin(0);
        header.setNzsec(0);
        header.setNzmsec(0);
        header.setKstnm("SACS");
        header.setKcmpnm("BHN");
        new SacTimeSeries(header, samples).write(file);
        return file;
    }

    /** 20 s at 10 samples per second from 2024-01-10 12:00:00, an event at 43.7N 7.3E, a pulse at the onset */
    public static File writeStationSac(File file, String station, float lat, float lon, double onset) throws Exception {
        float[] samples = new float[200];
        for (int i = 0; i < samples.length; i++)
            samples[i] = i * 0.1 < onset ? 0.0f : (float) Math.exp(onset - i * 0.1);
        SacHeader header = SacHeader.createEmptyEvenSampledTimeSeriesHeader();
        header.setDelta(0.1f);
        header.setNpts(samples.length);
        header.setB(0.0f);
        header.setNzyear(2024);
        header.setNzjday(10);
        header.setNzhour(12);
        header.setNzmin(0);
        header.setNzsec(0);
        header.setNzmsec(0);
        header.setKnetwk("XX");
        header.setKstnm(station);
        header.setKcmpnm("HHZ");
        header.setStla(lat);
        header.setStlo(lon);
        header.setEvla(43.7f);
        header.setEvlo(7.3f);
        new SacTimeSeries(header, samples).write(file);
        return file;
    }

    @Test
    public void startsOnAMiniSeedFileAndShowsItsSamplesInAGather() throws Exception {
        // the values include zero and negative numbers, so both sign and value survive the integer
        // encoding.
        int[] samples = { 0, 5, -3, 12, 7, -20, 4 };
        File file = writeMiniSeed(folder.newFile("a.mseed"), "ABC", samples, 0);
        // the -taup.model option is read back below through getParameter.
        SeisGram2K seisGram2K = new SeisGram2K(new String[] { "-locale=en_US", "-taup.model=prem", file.getPath() });
        SeisGram2KFrame frame = seisGram2K.seisFrame;
        assertTrue(frame.isVisible());
        assertEquals("prem", frame.getParameter("taup.model"));
        assertFalse(frame.isSchool());
        assertEquals(1, frame.getGatherListSize());
        Seismogram seismogram = frame.getGatherListElementAt(0).getSeismograms()[0];
        assertEquals("ABC", seismogram.channel.staName);
        assertEquals("HHZ", seismogram.channel.chanName);
        // 20 samples per second give a sample interval of 1 / 20 = 0.05 s.
        assertEquals(0.05, seismogram.timeSeries.sampleInt, 1e-9);
        float[] expected = new float[samples.length];
        for (int i = 0; i < samples.length; i++)
            expected[i] = samples[i];
        // the comparison is exact, because these small integers convert to float without loss.
        assertArrayEquals(expected, seismogram.timeSeries.sample, 0.0f);
    }

    @Test
    public void schoolStartIsFrenchAndLaterOptionsWin() throws Exception {
        // main returns no handle, so the frame is found below; the -taup.model given here must win
        // over the school defaults.
        SeisGram2K_ECOLE.main(new String[] { "-taup.model=iasp91" });
        SeisGram2KFrame frame = null;
        // the last displayable SeisGram2KFrame is taken as the one just started.
        for (Frame f : Frame.getFrames())
            if (f instanceof SeisGram2KFrame && f.isDisplayable())
                frame = (SeisGram2KFrame) f;
        assertTrue(frame.isSchool());
        assertEquals("iasp91", frame.getParameter("taup.model"));
        assertEquals("YES", frame.getParameter("mode.expert"));
        assertEquals("Fichier", frame.getJMenuBar().getMenu(0).getText());
    }

    @Test
    public void browserOpensMiniSeedAndSacAsOneGatherAndReportsAMissingUrl() throws Exception {
        // ten samples starting at second 1, at 0.05 s each, end at 1.45 s.
        File mseed = writeMiniSeed(folder.newFile("b.mseed"), "MSD", new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 }, 1);
        File sac = writeSac(folder.newFile("c.sac"), new float[] { 1.5f, -2.5f, 3.5f });
        // started with no arguments, so no gather exists before the browser loads one.
        SeisGram2KFrame frame = new SeisGram2K(new String[0]).seisFrame;
        EventQueue.invokeAndWait(() -> {
            // the start page is the temporary folder's URI.
            SeisGram2KSimpleBrowser browser = new SeisGram2KSimpleBrowser(frame, "open", folder.getRoot().toURI().toString(),
                    SeisGram2KFrame.CHANNEL_FORMATS, Seismogram.FORMAT_AUTO, true, SeisGram2KFrame.BINARY_TYPES,
                    "SUN_UNIX", true);
            // a folder is a page for the browser, not seismograms
            assertTrue(browser.isVisible());
            // a comma joins a file URI and a plain path, and both load into one gather; the test
            // expects false here and true below, for a missing file.
            assertFalse(browser.hyperlinkActivated(mseed.toURI() + "," + sac.getPath()));
            assertEquals(1, frame.getGatherListSize());
            GatherPanel gather = frame.getGatherListElementAt(0);
            assertEquals(2, gather.getNumberSeismograms());
            assertEquals("SACS", gather.getSeismograms()[1].channel.staName);
            assertArrayEquals(new float[] { 1.5f, -2.5f, 3.5f }, gather.getSeismograms()[1].timeSeries.sample, 0.0f);
            // the SAC trace starts at B = 2 s, the miniSEED one at 1 s: the gather runs from 1 s to 3 s
            assertEquals(2.0, gather.timeMax, 1e-6);
            String missing = new File(folder.getRoot(), "missing.mseed").getPath();
            // a missing file adds no gather and logs SeisGramText.ERROR_READING followed by the
            // path.
            assertTrue(browser.hyperlinkActivated(missing));
            assertTrue(frame.messageArea.getText().contains(SeisGramText.ERROR_READING + " " + missing));
            // showPage also gives false for the missing path, and the gather count stays at 1.
            assertFalse(browser.showPage(missing));
            assertEquals(1, frame.getGatherListSize());
        });
    }

}
