/*
 * Drives StormBase end to end by rendering local files and URLs into one viewport named "main",
 * backed by a 300x200 panel, and checking the content shown, printing, reload, stop and error
 * handling. setUp attaches a property-change listener before any load starts. It queues every
 * "contentLoading" event and records the location of each loader that reports "begin". render
 * starts a load, and awaitEnd drains the queue until the load's final message arrives, so each
 * test sees its loads finish in order. The main-viewport lookup and the temp-file helpers supply
 * the documents, and each test inspects the viewport's pilot afterwards.
 */
package ice.storm;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import ice.storm.print.StormPageFormat;
import ice.storm.print.StringPageDecoration;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

import org.junit.Before;
import org.junit.Test;

public class StormBaseTest {

    private final StormBase storm = new StormBase();
    /**
     * Filled by the listener and drained by awaitEnd; the blocking queue lets the test thread wait
     * for events the loads deliver.
     */
    private final BlockingQueue<PropertyChangeEvent> loads = new LinkedBlockingQueue<PropertyChangeEvent>();
    /**
     * Locations whose loader reached "begin", kept in a synchronized Vector because the listener
     * may add to it while the test thread reads it.
     */
    private final List<String> begun = new Vector<String>();

    @Before
    public void setUp() {
        JPanel panel = new JPanel();
        panel.setSize(300, 200);
        storm.setContainer(panel, "main");
        storm.addPropertyChangeListener(e -> {
            // Only "contentLoading" events are queued, so awaitEnd sees nothing but load progress.
            if (e.getPropertyName().equals("contentLoading")) loads.add(e);
            // This check is not limited to "contentLoading": any event whose new value is "begin"
            // is taken to carry its ContentLoader as the old value.
            if ("begin".equals(e.getNewValue())) begun.add(((ContentLoader) e.getOldValue()).getLocation());
        }, null);
    }

    private String render(File f) throws Exception {
        storm.renderContent(f.toURI().toString(), null, "main");
        return awaitEnd();
    }

    /** The last message of a load: "end" or "error". */
    private String awaitEnd() throws Exception {
        for (;;) {
            PropertyChangeEvent e = loads.poll(10, TimeUnit.SECONDS);
            // Intermediate messages such as "begin" are skipped; a 10 s gap with no event yields
            // "timeout", which fails the caller's assertEquals instead of hanging.
            if (e == null || "end".equals(e.getNewValue()) || "error".equals(e.getNewValue())) {
                return e == null ? "timeout" : (String) e.getNewValue();
            }
        }
    }

    private Viewport main() {
        return storm.findViewportByName("main");
    }

    private static File text(String s) throws Exception {
        File f = File.createTempFile("storm", ".txt");
        f.deleteOnExit();
        // Written as UTF-8, so the text pilot's getText is compared with exactly these characters.
        Files.write(f.toPath(), s.getBytes("UTF-8"));
        return f;
    }

    /** Renders a blue PNG of w x h and waits for the image. */
    private ice.pilots.image.ThePilot renderImage(int w, int h) throws Exception {
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        g.setColor(Color.BLUE);
        g.fillRect(0, 0, w, h);
        File f = File.createTempFile("storm", ".png");
        f.deleteOnExit();
        ImageIO.write(im, "png", f);
        // "end" marks the load as done, but the pilot's image may still be decoding, so
        // MediaTracker waits for it before any pixels or sizes are checked.
        assertEquals("end", render(f));
        ice.pilots.image.ThePilot pilot = (ice.pilots.image.ThePilot) main().getPilot();
        MediaTracker mt = new MediaTracker(main().getPilotComponent());
        mt.addImage(pilot.getImage(), 0);
        mt.waitForAll();
        return pilot;
    }

    @Test(timeout = 30000)
    public void imageIsShownByImagePilot() throws Exception {
        ice.pilots.image.ThePilot pilot = renderImage(40, 30);
        BufferedImage shot = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
        // The 60x40 shot is larger than the 40x30 image: (20,15) falls inside the blue image,
        // while (50,35) lies outside it and keeps the BufferedImage's initial black.
        main().getPilotComponent().paint(shot.getGraphics());
        assertEquals(Color.BLUE.getRGB(), shot.getRGB(20, 15));
        assertEquals(Color.BLACK.getRGB(), shot.getRGB(50, 35));
        assertEquals(40, pilot.getWidth());
    }

    @Test(timeout = 30000)
    public void imagePrintsOnPagesWithDecorations() throws Exception {
        StormPrinter printer = renderImage(200, 100).createPrinter();
        StormPageFormat format = new StormPageFormat();
        // Scale 3 turns the 200x100 image into 600x300 points, wider than the 612 - 2*54 = 504
        // point imageable width, so it needs two pages.
        format.setScale(3);
        format.addDecoration(new StringPageDecoration("h", "Head", StringPageDecoration.TOP,
                StringPageDecoration.LEFT));
        printer.setStormPageFormat(format);
        assertEquals(2, printer.getPageCount());
        BufferedImage page = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = page.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 612, 792);
        // Page index 1 is the second page, the one holding the columns left over from the first.
        printer.printPage(g, 1);
        // Page 2 shows the last 96 of the 600 scaled columns, inside the 54 pt margins.
        assertEquals(Color.BLUE.getRGB(), page.getRGB(54 + 50, 54 + 100));
        // 54 + 100 is past the 96 leftover columns, so the page's white background shows there.
        assertEquals(Color.WHITE.getRGB(), page.getRGB(54 + 100, 54 + 100));
        // Counts non-white pixels in the top margin band near the left edge, where the TOP/LEFT
        // "Head" decoration is drawn; more than 10 shows that text was painted.
        int ink = 0;
        for (int y = 40; y < 54; y++)
            for (int x = 25; x < 60; x++)
                if (page.getRGB(x, y) != Color.WHITE.getRGB()) ink++;
        assertTrue(ink > 10);
    }

    @Test(timeout = 30000)
    public void textIsShownByTextPilotAndKeptForMoreText() throws Exception {
        assertEquals("end", render(text("first\nline")));
        Pilot pilot = main().getPilot();
        assertEquals("first\nline", ((ice.pilots.text.ThePilot) pilot).getText());
        assertEquals("end", render(text("second")));
        // The second text load reuses the same text pilot object instead of creating a new one.
        assertSame(pilot, main().getPilot());
    }

    @Test(timeout = 30000)
    public void reloadReadsAgainAndStopDropsTheLoad() throws Exception {
        File f = text("old");
        assertEquals("end", render(f));
        // Changing the file on disk proves that reload reads the location again rather than
        // reusing content it already holds.
        Files.write(f.toPath(), "new".getBytes());
        storm.reload("main");
        // reload is not started through render, so the end of its load is awaited here.
        assertEquals("end", awaitEnd());
        assertEquals("new", ((ice.pilots.text.ThePilot) main().getPilot()).getText());

        // Port 0 picks a free port; the server accepts the request but answers only after the load
        // is stopped, so the stop lands while the request is in flight.
        try (ServerSocket server = new ServerSocket(0)) {
            storm.renderContent("http://127.0.0.1:" + server.getLocalPort() + "/late.txt", null, "main");
            try (Socket s = server.accept()) {
                storm.stopLoading("main");
                assertEquals("stopped", storm.getViewportState("main"));
                OutputStream out = s.getOutputStream();
                // A valid response is still sent after the stop, so the stopped loader has content
                // it could show if it were not dropped.
                out.write("HTTP/1.0 200 OK\r\nContent-Type: text/plain\r\n\r\nlate".getBytes());
            }
        }
        // The next load waits for the stopped one, which must not have shown its content.
        assertEquals("end", render(text("after")));
        assertEquals("after", ((ice.pilots.text.ThePilot) main().getPilot()).getText());
        // begun holds every location that reached "begin"; the stopped URL must never appear
        // there.
        assertFalse(begun.toString().contains("late.txt"));
    }

    @Test(timeout = 30000)
    public void missingFileReportsErrorWithoutPilot() throws Exception {
        File f = text("x");
        // Deleting the file leaves a file URL that points to nothing.
        f.delete();
        assertEquals("error", render(f));
        assertNull(main().getPilot());
    }

    @Test(timeout = 30000)
    public void contentNoPilotCanShowReportsError() throws Exception {
        // An empty ".zip" file that no pilot accepts; the load ends in "error" and the viewport
        // keeps no pilot.
        File f = File.createTempFile("storm", ".zip");
        f.deleteOnExit();
        assertEquals("error", render(f));
        assertNull(main().getPilot());
    }

    @Test(timeout = 30000)
    public void exampleNamesTheLocationThatFailedAndTitlesTheNextPage() throws Exception {
        File dir = Files.createTempDirectory("storm").toFile();
        Files.write(new File(dir, "a.html").toPath(),
                "<meta http-equiv=refresh content=\"1;url=b.txt\"><iframe src=missing.html></iframe>".getBytes());
        Files.write(new File(dir, "b.txt").toPath(), "b".getBytes());
        java.io.ByteArrayOutputStream err = new java.io.ByteArrayOutputStream();
        PrintStream stderr = System.err;
        // stderr is captured, with autoflush on, to read the message the example prints for the
        // failed iframe load.
        System.setErr(new PrintStream(err, true));
        StormBaseExample.main(new String[] { new File(dir, "a.html").getPath() });
        // the iframe's missing page fails, then a.html's refresh loads b.txt
        Frame frame = Frame.getFrames()[0];
        // Polls until the example's frame title becomes b.txt's URL, showing that the refresh load
        // has finished.
        while (!frame.getTitle().equals(dir.toURI() + "b.txt"))
            Thread.sleep(50);
        // stderr is restored before the assertion, so a failure is not written into the capture
        // buffer.
        System.setErr(stderr);
        assertTrue(err.toString(), err.toString().startsWith("Cannot load " + dir.toURI() + "missing.html: "));
        frame.dispose();
    }
}
