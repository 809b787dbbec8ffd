/*
 * Drives navigation in the browser end to end on screen. Each test writes HTML pages into a
 * temporary folder and shows the first one in a 640 by 480 frame through StormBase. It then clicks
 * with a Robot or calls the history methods. Each finished load queues the viewport's location
 * from the "contentLoading" listener, and loaded takes these entries in order, so every navigation
 * needs one matching loaded call in the same order. Links and areas are found by reading screen
 * captures of the pilot component, not by asking the layout.
 */
package ice.pilots.html4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ice.storm.StormBase;
import ice.storm.Viewport;

public class NavigationTest {

    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so pages from one test never
     * serve another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set by show; it stays null when a test fails before show, and close then has nothing to
     * dispose.
     */
    JFrame frame;
    StormBase storm;
    Robot robot;
    /** locations of the pages loaded, in order */
    final BlockingQueue<String> loads = new LinkedBlockingQueue<String>();

    /**
     * Disposes on the event thread and waits, so the next test does not start while the old window
     * is still up.
     */
    @After
    public void close() throws Exception {
        if (frame != null)
            EventQueue.invokeAndWait(() -> frame.dispose());
    }

    /**
     * Gives the file URI of a name in the folder; loaded compares this same string with the
     * location the listener reports.
     */
    String url(String name) {
        return new File(folder.getRoot(), name).toURI().toString();
    }

    void write(String name, String html) throws Exception {
        Files.writeString(new File(folder.getRoot(), name).toPath(), html);
    }

    /**
     * The listener is added before renderContent so the first load's end cannot be missed. The
     * frame and container are set up on the event thread before rendering. The closing loaded call
     * makes show return only after the first page has finished and the event queue is idle.
     */
    void show(String toolkit, String name) throws Exception {
        robot = new Robot();
        storm = new StormBase();
        storm.setComponentToolkitName(toolkit);
        storm.addPropertyChangeListener(e -> {
            // Only the "end" value of contentLoading counts. String.valueOf turns a null location
            // into the text "null", which the queue accepts, and the comparison in loaded then
            // fails.
            if (e.getPropertyName().equals("contentLoading") && "end".equals(e.getNewValue()))
                loads.add(String.valueOf(((Viewport) e.getSource()).getLocation()));
        }, null);
        EventQueue.invokeAndWait(() -> {
            frame = new JFrame();
            storm.setContainer(frame.getContentPane(), "main");
            frame.setSize(640, 480);
            frame.setVisible(true);
        });
        storm.renderContent(url(name), null, "main");
        loaded(name);
    }

    /** waits for the end of the next load and checks it is the named page */
    void loaded(String name) throws Exception {
        // After 10 seconds without a load, poll returns null and the assertion fails instead of
        // hanging.
        String location = loads.poll(10, TimeUnit.SECONDS);
        assertEquals(url(name), location);
        // Lets the new page paint before the next capture or click.
        robot.waitForIdle();
    }

    Component view() {
        return storm.findViewportByName("main").getPilotComponent();
    }

    BufferedImage capture() {
        // Captures only the view's own screen area, so image coordinates are view coordinates.
        return robot.createScreenCapture(new Rectangle(view().getLocationOnScreen(), view().getSize()));
    }

    /** presses within 400 ms count as one double click, so a click waits longer first */
    void click(int x, int y) {
        robot.delay(500);
        Point p = view().getLocationOnScreen();
        robot.mouseMove(p.x + x, p.y + y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    }

    /** clicks the first pixel of link colour (blue text) once the page shows it */
    void clickLink() throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            BufferedImage shot = capture();
            // Only the top left 300 by 100 pixels are scanned, which is where each test page puts
            // its link in the first paragraph.
            for (int y = 0; y < 100; y++)
                for (int x = 0; x < 300; x++) {
                    int c = shot.getRGB(x, y);
                    // Blue above 128 with red and green below 128: a pixel 0x0000ee passes, while
                    // the red background 0xff0000 fails on its red byte.
                    if ((c & 0xff) > 128 && ((c >> 16) & 0xff) < 128 && ((c >> 8) & 0xff) < 128) {
                        // Rows are scanned top down, so this is the first matching pixel; the
                        // click lands a little right of it and below it.
                        click(x + 3, y + 2);
                        return;
                    }
                }
            Thread.sleep(100);
        }
        throw new AssertionError("no link painted");
    }

    /** waits until the view shows the colour at the point */
    void painted(int x, int y, int rgb) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        // The alpha byte is masked off before comparing; once five seconds pass, the assertTrue
        // fails.
        while ((capture().getRGB(x, y) & 0xffffff) != rgb) {
            assertTrue("painted", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    /** true once no pixel of the view has the colour, within a few seconds */
    boolean gone(int rgb) throws Exception {
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            BufferedImage shot = capture();
            boolean found = false;
            // Stepping by 2 in both axes samples a quarter of the pixels, and any patch of at
            // least 2 by 2 still contains a sampled point.
            for (int y = 0; y < shot.getHeight() && !found; y += 2)
                for (int x = 0; x < shot.getWidth() && !found; x += 2)
                    found = (shot.getRGB(x, y) & 0xffffff) == rgb;
            if (!found)
                return true;
            Thread.sleep(100);
        }
        return false;
    }

    /**
     * one.html is red and longer than three.html, and two.html holds a 100 pixel green block, so
     * neither colour may remain anywhere in the view after reaching the short page.
     */
    @Test(timeout = 60000)
    public void linkClickNavigatesAndTheAwtViewClearsBelowAShorterPage() throws Exception {
        write("one.html", "<html><body style=\"background: #ff0000\"><p><a href=\"two.html\">two</a></p>"
                + "<p>1</p><p>2</p><p>3</p><p>4</p><p>5</p><p>6</p></body></html>");
        write("two.html", "<html><body><p><a href=\"three.html\">three</a></p>"
                + "<div style=\"background: #00ff00; height: 100px\"></div></body></html>");
        write("three.html", "<html><body><p>three</p></body></html>");
        show("awt", "one.html");
        clickLink();
        loaded("two.html");
        clickLink();
        loaded("three.html");
        // Checks the viewport's own location as well as the listener's queue.
        assertEquals(url("three.html"), storm.findViewportByName("main").getLocation());
        // nothing of the earlier, longer pages stays below the short one
        assertTrue("old page's red left", gone(0xff0000));
        assertTrue("old page's green left", gone(0x00ff00));
    }

    @Test(timeout = 60000)
    public void backAndForwardKeepTheirHistory() throws Exception {
        for (String name : new String[] { "a", "b", "c" })
            write(name + ".html", "<html><body><p>" + name + "</p></body></html>");
        show("swing", "a.html");
        // The first page shown has no entry to go back to.
        assertFalse(storm.canGoBack("main"));
        storm.renderContent(url("b.html"), null, "main");
        loaded("b.html");
        storm.renderContent(url("c.html"), null, "main");
        loaded("c.html");
        storm.goBack("main");
        loaded("b.html");
        storm.goBack("main");
        loaded("a.html");
        assertFalse(storm.canGoBack("main"));
        assertTrue(storm.canGoForward("main"));
        storm.goForward("main");
        loaded("b.html");
        storm.goForward("main");
        loaded("c.html");
        assertFalse(storm.canGoForward("main"));
        storm.goBack("main");
        loaded("b.html");
        // a new page after going back drops the forward entries
        storm.renderContent(url("a.html"), null, "main");
        loaded("a.html");
        assertTrue(storm.canGoBack("main"));
        assertFalse(storm.canGoForward("main"));
        // Back from the new a.html goes to b.html, the page it replaced in the history.
        storm.goBack("main");
        loaded("b.html");
    }

    @Test(timeout = 60000)
    public void clickOnAnImageMapAreaNavigatesToItsHref() throws Exception {
        // A plain green 200 by 100 image; the map's areas are a circle of radius 30 at 50,50, the
        // triangle (100,0) (200,0) (200,100), a nohref rectangle over the right half, and a
        // default area.
        BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(Color.green);
        g.fillRect(0, 0, 200, 100);
        ImageIO.write(image, "png", new File(folder.getRoot(), "map.png"));
        write("map.html", "<html><body style=\"margin: 0\"><img src=\"map.png\" usemap=\"#m\" width=\"200\" height=\"100\" border=\"0\">"
                + "<map name=\"m\"><area shape=\"circle\" coords=\"50,50,30\" href=\"circle.html\">"
                + "<area shape=\"poly\" coords=\"100,0,200,0,200,100\" href=\"poly.html\">"
                + "<area shape=\"rect\" coords=\"100,0,200,100\" nohref><area shape=\"default\" href=\"default.html\"></map></body></html>");
        for (String name : new String[] { "circle", "poly", "default" })
            write(name + ".html", "<html><body><p>" + name + "</p></body></html>");
        show("awt", "map.html");
        // Waits until the image is painted before clicking on it.
        painted(180, 20, 0x00ff00);
        // At 180,20 we have 20 <= 180 - 100, so the point lies in the triangle, which comes before
        // the nohref rectangle in the map.
        click(180, 20);
        loaded("poly.html");
        storm.goBack("main");
        loaded("map.html");
        // the nohref area covers the default one: no load, the next click's page comes first
        click(120, 90);
        // 50,50 is the circle's centre.
        click(50, 50);
        loaded("circle.html");
        storm.goBack("main");
        loaded("map.html");
        // 10,95 lies about 60 from the circle's centre, beyond its radius of 30, and left of x =
        // 100, so only the default area holds it.
        click(10, 95);
        loaded("default.html");
    }
}
