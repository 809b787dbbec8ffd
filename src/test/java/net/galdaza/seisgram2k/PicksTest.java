/*
 * Exercises the pick list from end to end: picks are read from a whitespace-separated text file or
 * an XML ReadingList, drawn on a gather, moved, added and deleted with synthetic mouse events,
 * written back, and kept sorted in the configured order. Each test starts a full SeisGram2K frame
 * on temporary SAC files, so every frame left open is disposed after each test. Mouse input and
 * painting run on the event thread through onEdt, which rethrows the failure from inside the
 * Runnable instead of its wrapper. The helpers map a time and a trace index to pixels, split
 * written lines into fields, and build bare P picks at a given second.
 */
package net.galdaza.seisgram2k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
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

public class PicksTest {

    /**
     * each test gets a fresh directory, deleted afterwards, so SAC and pick files written by one
     * test are never seen by another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void closeWindows() {
        // this includes frames opened inside SeisGram2K during the test, so windows and their
        // listeners do not carry over into the next test.
        for (Frame frame : Frame.getFrames())
            frame.dispose();
    }

    /**
     * the event lands at the pixel for the given time, vertically in the middle of the trace's
     * band; bands start below SeisPanel.MARGIN and each is getBandHeight tall, so with a band
     * height of 100, trace 1 is hit at MARGIN + 150.
     */
    static void mouse(SeisPanel panel, int id, double time, int trace, int button) {
        int x = panel.timeToX(time);
        int y = SeisPanel.MARGIN + trace * panel.getBandHeight() + panel.getBandHeight() / 2;
        // modifiers are 0, so only the button argument tells a left click from a right click.
        panel.dispatchEvent(new MouseEvent(panel, id, System.currentTimeMillis(), 0, x, y, 1, false, button));
    }

    /**
     * trimming and then splitting on runs of whitespace lets the assertions compare columns
     * however the writer pads them.
     */
    static String[] fields(String line) {
        return line.trim().split("\\s+");
    }

    /** runs the code on the event thread, failing with its own failure */
    static void onEdt(Runnable code) throws Throwable {
        // invokeAndWait wraps anything the Runnable throws in InvocationTargetException;
        // unwrapping it hands JUnit the original AssertionError, so the real failed assertion is
        // reported.
        try {
            EventQueue.invokeAndWait(code);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw e.getCause();
        }
    }

    @Test
    public void picksAreReadDrawnMovedAndWrittenBack() throws Throwable {
        File sta1 = SeisGram2KTest.writeStationSac(folder.newFile("sta1.sac"), "STA1", 44.0f, 7.5f, 5.0);
        File sta2 = SeisGram2KTest.writeStationSac(folder.newFile("sta2.sac"), "STA2", 44.8f, 8.9f, 8.0);
        File picks = folder.newFile("picks.obs");
        // the file holds a comment line, a P reading for STA1, a line too short to parse and an S
        // reading for STA2; the bad line is expected to be reported and skipped without stopping
        // the read, which leaves two picks.
        Files.writeString(picks.toPath(), "# picks, amplitude < 1\n"
                + "STA1 ? HHZ i P U 20240110 1200 5.0000 GAU 2.00e-02 -1 -1 -1\n"
                + "STA2 bad line\n"
                + "STA2 ? ? e S ? 20240110 1200 12.5000 GAU 5.00e-02 -1 1.25 0.5\n");
        // with -pick.file the picks are read at start, before any gather is laid out.
        SeisGram2KFrame frame = new SeisGram2K(new String[] { "-locale=en_US", "-pick.file=" + picks.getPath(), sta1.getPath(),
                sta2.getPath() }).seisFrame;
        assertEquals(2, frame.getPickList().sizeNotDeleted());
        assertTrue(frame.messageArea.getText().contains("skipped unreadable line: STA2 bad line"));
        // a '<' in a comment does not end its line
        assertFalse(frame.messageArea.getText().contains("line: < 1"));
        SeisPanel gather = frame.getGatherListElementAt(0).getSeisPanel();
        // laid out
        for (int i = 0; i < 100 && gather.getHeight() == 0; i++)
            Thread.sleep(100);
        onEdt(() -> {
            // the P pick is drawn across the first trace at 5 s
            BufferedImage image = new BufferedImage(gather.getWidth(), gather.getHeight(), BufferedImage.TYPE_INT_RGB);
            // painting into an offscreen image lets the test read pixel colors without depending
            // on the screen.
            gather.paint(image.getGraphics());
            int x = gather.timeToX(5.0);
            // the sampled pixel is 4 px above the bottom of the first band at the pick's x, where
            // the red pick line must cross.
            assertEquals(Color.red.getRGB(), image.getRGB(x, SeisPanel.MARGIN + gather.getBandHeight() - 4));
            // dragged to 7 s
            mouse(gather, MouseEvent.MOUSE_PRESSED, 5.0, 0, MouseEvent.BUTTON1);
            mouse(gather, MouseEvent.MOUSE_DRAGGED, 7.0, 0, MouseEvent.BUTTON1);
            mouse(gather, MouseEvent.MOUSE_RELEASED, 7.0, 0, MouseEvent.BUTTON1);
            // a click sets a P pick at 9 s on the second trace, a right click deletes the S pick
            mouse(gather, MouseEvent.MOUSE_PRESSED, 9.0, 1, MouseEvent.BUTTON1);
            // a press and release with no drag in between sets a new pick on trace 1.
            mouse(gather, MouseEvent.MOUSE_RELEASED, 9.0, 1, MouseEvent.BUTTON1);
            // BUTTON3 at the S pick's time deletes it, so that pick is not written out.
            mouse(gather, MouseEvent.MOUSE_PRESSED, 12.5, 1, MouseEvent.BUTTON3);
            mouse(gather, MouseEvent.MOUSE_RELEASED, 12.5, 1, MouseEvent.BUTTON3);
        });
        assertTrue(frame.messageArea.getText().contains("Pick moved: STA1"));
        // pointing pickFileName at a new file before writePicks leaves the input file untouched,
        // and the test reads back only what was written.
        File out = new File(folder.getRoot(), "out.obs");
        frame.pickFileName = out.getPath();
        frame.writePicks();
        List<String> lines = Files.readAllLines(out.toPath());
        // only the moved STA1 pick and the new STA2 pick remain; the deleted S pick, the
        // unreadable line and the comment line are not written.
        assertEquals(2, lines.size());
        String[] moved = fields(lines.get(0));
        // the first eight fields must match the read line exactly, so moving the pick changes its
        // seconds and nothing else; field 10 must still hold the 2.00e-02 read in.
        assertEquals("STA1 ? HHZ i P U 20240110 1200", String.join(" ", java.util.Arrays.copyOf(moved, 8)));
        assertEquals(7.0, Double.parseDouble(moved[8]), 0.05);
        assertEquals(0.02, Double.parseDouble(moved[10]), 1e-9);
        String[] set = fields(lines.get(1));
        // a pick set by a click takes its station and component from the trace it was set on.
        assertEquals("STA2", set[0]);
        assertEquals("HHZ", set[2]);
        assertEquals("P", set[4]);
        assertEquals(9.0, Double.parseDouble(set[8]), 0.05);
    }

    @Test
    public void xmlReadingsAreReadOnceAndNeedTheirFormat() throws Exception {
        // this frame has no seismograms, so readPicks works on the pick list alone.
        SeisGram2KFrame frame = new SeisGram2K(new String[] { "-locale=en_US" }).seisFrame;
        File xml = folder.newFile("picks.xml");
        // one reading spans several lines between newlines and the other sits inline; the format
        // attribute on ReadingList is what lets their text be parsed.
        Files.writeString(xml.toPath(), "<?xml version=\"1.0\"?>\n<ReadingList format=\"NLLOC_OBS\">\n"
                + "<Reading>\nSTA1 ? HHZ i P U 20240110 1200 5.0 GAU 0.02 -1 -1 -1\n</Reading>\n"
                + "<Reading>STA2 ? HHZ e S ? 20240110 1200 12.5 GAU 0.05 -1 -1 -1</Reading>\n</ReadingList>\n");
        // the returned count is the number of readings found, which also counts readings later
        // skipped; it is 0 for an unchanged file and -1 when the file cannot be used.
        assertEquals(2, frame.readPicks(xml.getPath()));
        assertEquals(12.5, frame.getPickList().get(1).sec, 0.0);
        // unchanged: not read again
        assertEquals(0, frame.readPicks(xml.getPath()));
        // changed: the same readings are duplicates and skipped
        xml.setLastModified(xml.lastModified() + 5000);
        // the modification time was moved 5 s later while the content stayed the same, so the
        // readings are parsed again and recognized as duplicates of the picks already held.
        assertEquals(2, frame.readPicks(xml.getPath()));
        assertTrue(frame.messageArea.getText().contains("Found and skipped 2 duplicate readings."));
        // a written .xml file reads back
        frame.writePicks();
        // writePicks is expected to rewrite picks.xml, and a fresh frame then finds its two
        // readings.
        assertEquals(2, new SeisGram2K(new String[] { "-locale=en_US" }).seisFrame.readPicks(xml.getPath()));
        // an unreadable and an empty reading are skipped, the next one read as written
        File bad = folder.newFile("bad.xml");
        Files.writeString(bad.toPath(), "<ReadingList format=\"NLLOC_OBS\">\n<Reading>STA2 not a pick</Reading>\n<Reading> </Reading>\n"
                + "<Reading>STA3 ? HHZ e P ? 20240110 1200 41.0 GAU 0.2 -1 -1 -1</Reading>\n</ReadingList>\n");
        assertEquals(3, frame.readPicks(bad.getPath()));
        // the earlier picks stay at indexes 0 and 1, so index 2 is the single pick added from
        // bad.xml, although three readings were counted.
        assertEquals("STA3", frame.getPickList().get(2).staName);
        File noFormat = folder.newFile("noformat.xml");
        Files.writeString(noFormat.toPath(), "<ReadingList>\n<Reading>\nSTA3 ? HHZ i P U 20240110 1200 5.0 GAU 0.02 -1 -1 -1\n"
                + "</Reading>\n</ReadingList>\n");
        // without a format attribute the file is rejected with -1, even though its reading is well
        // formed.
        assertEquals(-1, frame.readPicks(noFormat.getPath()));
        assertTrue(frame.messageArea.getText().contains("Cannot determine pick format."));
        // a path that does not exist also gives -1, with a message of its own.
        assertEquals(-1, frame.readPicks(new File(folder.getRoot(), "none.obs").getPath()));
        assertTrue(frame.messageArea.getText().contains("Cannot find or open an existing pick file"));
    }

    /**
     * the P pick is set at 2024-01-10 12:00 plus sec seconds and is not tied to any trace; sorting
     * needs only the station and the time.
     */
    static SeisPick pick(SeisGram2KFrame frame, String station, double sec) {
        SeisPick pick = new SeisPick(frame, "P");
        pick.staName = station;
        pick.setTime(new net.galdaza.util.TimeInstant(2024, 1, 10, 12, 0, sec));
        return pick;
    }

    @Test
    public void picksSortByStationThenTimeOrByTime() throws Exception {
        // each sort type gets its own frame, because -pick.sorttype is read only when the frame
        // starts.
        for (String sortType : new String[] { "STA_TIME", "TIME" }) {
            SeisGram2KFrame frame = new SeisGram2K(new String[] { "-pick.sorttype=" + sortType }).seisFrame;
            PhaseSet phaseSet = frame.getPickList();
            // the picks are added in an order that matches neither sort, so both expected orders
            // show that the list reorders them.
            phaseSet.addPicks(new SeisPick[] { pick(frame, "STA2", 3.0), pick(frame, "STA1", 2.0), pick(frame, "STA2", 1.0) });
            StringBuilder order = new StringBuilder();
            // the int cast drops the fraction; the times 1, 2 and 3 are whole.
            for (SeisPick pick : phaseSet)
                order.append(pick.staName).append('@').append((int) pick.sec).append(' ');
            // under STA_TIME the expected order keeps each station's picks together in time order,
            // with STA2 first because its earliest pick (1 s) comes before STA1's (2 s); sortType
            // is the message, so a failure names the pass.
            assertEquals(sortType, sortType.equals("TIME") ? "STA2@1 STA1@2 STA2@3 " : "STA2@1 STA2@3 STA1@2 ", order.toString());
            frame.dispose();
        }
    }

}
