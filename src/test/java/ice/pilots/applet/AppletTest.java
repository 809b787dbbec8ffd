/*
 * Renders an HTML page holding an applet tag through StormBase with the AWT toolkit inside a
 * JFrame. The tests check that the applet runs with its parameter, is laid out at the tag's size
 * and paints, and that a class that cannot be found yields an ErrorComponent instead. show writes
 * the page to the temporary folder and renders it into the frame's content pane. waitFor then
 * polls the component tree through find until a showing component of the wanted class appears.
 * TestApplet reports through static fields, so what it records outlives each instance and stays
 * visible to every later test in the same JVM.
 */
package ice.pilots.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ice.storm.StormBase;

/**
 * Each test builds its own frame in show, and close disposes it afterwards, so one test's window
 * does not cover the next test's screen capture.
 */
public class AppletTest {

    /** The applet of the test page: keeps its parameter and tells when it has started. */
    public static class TestApplet extends Applet {
        /**
         * Static so the test can read what the instance the page created saw, and volatile so the
         * test thread sees writes made on whichever thread calls init.
         */
        static volatile String message;
        static volatile boolean inited;
        /**
         * A one-count latch made once per class load: after the first applet starts, it stays at
         * zero, so later awaits return at once.
         */
        static CountDownLatch started = new CountDownLatch(1);

        public void init() {
            message = getParameter("message");
            inited = true;
            setBackground(Color.green);
        }

        public void start() {
            // Counts down only when init has already run, so a successful await proves init came
            // before start.
            if (inited)
                started.countDown();
        }

        /**
         * Fills the whole area with green, so the pixel captured at the applet's centre reads
         * exactly 0x00ff00.
         */
        public void paint(Graphics g) {
            g.setColor(Color.green);
            g.fillRect(0, 0, getWidth(), getHeight());
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    JFrame frame;

    @After
    public void close() {
        if (frame != null)
            frame.dispose();
    }

    /** shows a page with an applet of the given code in a frame */
    void show(String code) throws Exception {
        // The param value "hello" is what init reads back, and the 120 by 60 size is what the
        // first test asserts.
        File page = new File(folder.getRoot(), "page.html");
        Files.writeString(page.toPath(), "<html><body><p>Applet:</p><applet code=\"" + code
                + "\" width=\"120\" height=\"60\"><param name=\"message\" value=\"hello\"></applet></body></html>");
        StormBase storm = new StormBase();
        storm.setComponentToolkitName("awt");
        // The frame is built and shown on the event thread, and setContainer registers its content
        // pane under the viewport name "main" before renderContent targets that name.
        EventQueue.invokeAndWait(() -> {
            frame = new JFrame();
            storm.setContainer(frame.getContentPane(), "main");
            frame.setSize(400, 300);
            frame.setVisible(true);
        });
        storm.renderContent(page.toURI().toString(), null, "main");
    }

    /**
     * Searches depth-first in child order and returns the first instance of type, or null. A
     * matching component is returned without its children being searched.
     */
    static <T> T find(Container container, Class<T> type) {
        for (Component c : container.getComponents()) {
            if (type.isInstance(c))
                return type.cast(c);
            if (c instanceof Container) {
                T found = find((Container) c, type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    <T> T waitFor(Class<T> type) throws Exception {
        // Polls every 50 ms for up to 10 seconds and accepts a match only once it is showing,
        // because getLocationOnScreen needs a showing component. Returns null after the deadline.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            T found = find(frame.getContentPane(), type);
            if (found != null && ((Component) found).isShowing())
                return found;
            Thread.sleep(50);
        }
        return null;
    }

    @Test(timeout = 30000)
    public void appletRunsInThePageWithItsParameters() throws Exception {
        // The code is given as a binary class name, with "$" for the nested class and a ".class"
        // suffix.
        show("ice.pilots.applet.AppletTest$TestApplet.class");
        assertTrue("init and start called", TestApplet.started.await(10, TimeUnit.SECONDS));
        assertEquals("hello", TestApplet.message);
        TestApplet applet = waitFor(TestApplet.class);
        assertNotNull("applet shown in the page", applet);
        assertEquals(120, applet.getWidth());
        assertEquals(60, applet.getHeight());
        // A short pause so the paint reaches the screen before the capture.
        Thread.sleep(300);
        Rectangle r = new Rectangle(applet.getLocationOnScreen(), applet.getSize());
        BufferedImage shot = new Robot().createScreenCapture(r);
        // The centre of a 120 by 60 applet is (60, 30). Masking with 0xffffff drops the alpha
        // byte, so only the RGB value is compared.
        assertEquals(0x00ff00, shot.getRGB(60, 30) & 0xffffff);
    }

    @Test(timeout = 30000)
    public void appletCodeGivenAsAPathRunsTheClassOfThatPackage() throws Exception {
        // The same class given as a slash-separated path.
        show("ice/pilots/applet/AppletTest$TestApplet.class");
        assertNotNull("applet shown in the page", waitFor(TestApplet.class));
    }

    @Test(timeout = 30000)
    public void missingClassShowsTheErrorComponent() throws Exception {
        // A class that does not exist: the page must show an ErrorComponent whose message names
        // the class and whose size is not empty.
        show("NoSuchApplet.class");
        ErrorComponent error = waitFor(ErrorComponent.class);
        assertNotNull("error component shown", error);
        assertTrue(error.getMessage(), error.getMessage().contains("NoSuchApplet"));
        assertTrue(error.getWidth() > 0 && error.getHeight() > 0);
    }
}
