/*
 * Renders framesets and an iframe through StormBase in a 640 by 480 JFrame. The tests check frame
 * sizes, dragging a divider, links that target a frame and where an iframe sits, mostly by reading
 * screen pixels with Robot. show writes four solid-colour pages and a links page whose link
 * targets frame c, writes any extra name and content pairs, and renders the first of them. view
 * and color look up a viewport by its frame name, while waitFor re-evaluates a condition on the
 * event thread until it holds or 15 seconds pass.
 */
package ice.pilots.html4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ice.storm.StormBase;
import ice.storm.Viewport;

public class FramesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    JFrame frame;

    StormBase storm;

    @After
    public void close() {
        if (frame != null)
            frame.dispose();
    }

    /** writes the pages and shows the first in a 640x480 window */
    void show(String toolkit, String... pages) throws Exception {
        // Each entry pairs a page name with its hex background colour, so the colour read inside a
        // frame tells which page it shows.
        for (String color : new String[] { "red:ff0000", "green:00ff00", "blue:0000ff", "yellow:ffff00" }) {
            String[] c = color.split(":");
            Files.writeString(new File(folder.getRoot(), c[0] + ".html").toPath(),
                    "<html><body style=\"background: #" + c[1] + "\"><p>" + c[0] + "</p></body></html>");
        }
        Files.writeString(new File(folder.getRoot(), "links.html").toPath(),
                "<html><body><a href=\"yellow.html\" target=\"c\">to c</a></body></html>");
        // Arguments alternate between file name and content, and pages[0] is the page rendered.
        for (int i = 0; i < pages.length; i += 2)
            Files.writeString(new File(folder.getRoot(), pages[i]).toPath(), pages[i + 1]);
        storm = new StormBase();
        storm.setComponentToolkitName(toolkit);
        EventQueue.invokeAndWait(() -> {
            frame = new JFrame();
            storm.setContainer(frame.getContentPane(), "main");
            frame.setSize(640, 480);
            frame.setVisible(true);
        });
        storm.renderContent(new File(folder.getRoot(), pages[0]).toURI().toString(), null, "main");
    }

    /**
     * The condition runs on the event thread. Any exception, such as a null view before the frames
     * exist, counts as not ready yet.
     */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            boolean[] ok = new boolean[1];
            EventQueue.invokeAndWait(() -> {
                try {
                    ok[0] = condition.call();
                } catch (Exception e) {
                    ok[0] = false;
                }
            });
            if (ok[0])
                return;
            Thread.sleep(100);
        }
        fail("timed out waiting for " + what);
    }

    Component view(String name) {
        Viewport v = storm.findViewportByName(name);
        // Null while no viewport of that name exists.
        return v == null ? null : v.getPilotComponent();
    }

    /** the colour on screen at x, y of the named viewport's view */
    int color(String name, int x, int y) throws Exception {
        Component c = view(name);
        // Returns -1 for a missing or hidden view, which no masked colour can equal.
        if (c == null || !c.isShowing())
            return -1;
        Point p = c.getLocationOnScreen();
        return new Robot().getPixelColor(p.x + x, p.y + y).getRGB() & 0xffffff;
    }

    /**
     * Columns of 100 px, 30% and the rest. The rest holds a nested frameset of two rows, 50% and
     * the rest, with c blue and d the links page.
     */
    static final String FRAMESET = "<html><frameset cols=\"100,30%,*\"><frame name=\"a\" src=\"red.html\">"
            + "<frame name=\"b\" src=\"green.html\"><frameset rows=\"50%,*\"><frame name=\"c\" src=\"blue.html\">"
            + "<frame name=\"d\" src=\"links.html\"></frameset></frameset></html>";

    @Test(timeout = 60000)
    public void framesetDividesTheWindowByPixelPercentAndStarSizes() throws Exception {
        for (String toolkit : new String[] { "awt", "swing" }) {
            show(toolkit, "top.html", FRAMESET);
            waitFor(toolkit + " frames painted", () -> color("a", 50, 20) == 0xff0000
                    && color("b", 50, 20) == 0x00ff00 && color("c", 50, 20) == 0x0000ff);
            Rectangle a = view("a").getBounds(), b = view("b").getBounds();
            Rectangle c = view("c").getBounds(), d = view("d").getBounds();
            assertEquals(toolkit, 100, a.width);
            // 30% of 640 is 192. Four pixels of slack are allowed, and b must begin past a and the
            // bar between them.
            assertTrue(toolkit + " 30%: " + b, Math.abs(b.width - 192) <= 4 && b.x > a.x + a.width);
            // "*" takes the rest, split again in two rows of a nested frameset
            assertTrue(toolkit + " rest: " + c, c.x > b.x + b.width && c.x + c.width == 640);
            assertEquals(toolkit, c.x, d.x);
            assertTrue(toolkit + " rows: " + c + d, Math.abs(c.height - d.height) <= 1 && d.y > c.y + c.height);
            // Every column spans the full 480 px window height.
            assertEquals(toolkit, 480, a.height);
            // Disposes the frame so the Swing pass starts with a new window.
            close();
        }
    }

    @Test(timeout = 60000)
    public void draggingADividerMovesTheSpaceBetweenItsFrames() throws Exception {
        show("awt", "top.html", FRAMESET);
        waitFor("frames painted", () -> color("a", 50, 20) == 0xff0000 && color("b", 50, 20) == 0x00ff00);
        Component b = view("b");
        int right = b.getX() + b.getWidth();
        Point p = b.getLocationOnScreen();
        Robot robot = new Robot();
        robot.setAutoDelay(30);
        // the bar between a and b is the 4 pixels left of b
        robot.mouseMove(p.x - 2, p.y + 200);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        // Six 10 px steps move the bar 60 px to the right, so a grows from 100 to 160.
        for (int i = 1; i <= 6; i++)
            robot.mouseMove(p.x - 2 + 10 * i, p.y + 200);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        waitFor("a wider by 60", () -> view("a").getWidth() == 160);
        // b gives up the same 60 px, so its right edge stays where it was.
        assertEquals("b's right edge stays", right, b.getX() + b.getWidth());
        // x 130 lies in space a has just gained, so it must be repainted red.
        waitFor("a painted over the old bar", () -> color("a", 130, 20) == 0xff0000);
    }

    @Test(timeout = 60000)
    public void linkWithTargetLoadsIntoThatFrame() throws Exception {
        show("awt", "top.html", FRAMESET);
        // Waits until d is showing and has a location, so the link is laid out before the click.
        waitFor("frames painted", () -> color("c", 50, 20) == 0x0000ff && color("d", 30, 20) != -1
                && storm.findViewportByName("d").getLocation() != null);
        Thread.sleep(300);
        Point p = view("d").getLocationOnScreen();
        Robot robot = new Robot();
        robot.setAutoDelay(30);
        // (15, 15) inside d lands on the link, which is the first thing on the links page.
        robot.mouseMove(p.x + 15, p.y + 15);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        waitFor("yellow page in c", () -> color("c", 50, 20) == 0xffff00);
        assertTrue(storm.findViewportByName("c").getLocation().endsWith("yellow.html"));
        assertTrue(storm.findViewportByName("d").getLocation().endsWith("links.html"));
        // Frame a must keep its page when c is loaded.
        assertEquals(0xff0000, color("a", 50, 20));
        // a page in place of the frameset shows in the whole window again
        storm.renderContent(new File(folder.getRoot(), "green.html").toURI().toString(), null, "main");
        // x 400 is far past frame a, so green there shows that the page now fills the whole
        // window.
        waitFor("green page in main", () -> color("main", 400, 20) == 0x00ff00);
    }

    @Test(timeout = 60000)
    public void iframeShowsItsPageInsideTheText() throws Exception {
        show("awt", "iframe.html", "<html><body><p>before</p><iframe name=\"fr\" src=\"red.html\" width=\"200\" height=\"100\">"
                + "</iframe><p>after</p></body></html>");
        waitFor("iframe painted", () -> color("fr", 50, 20) == 0xff0000);
        Component main = view("main"), inner = view("fr");
        assertTrue("inside the page's view", SwingUtilities.isDescendingFrom(inner, main));
        assertEquals(new java.awt.Dimension(200, 100), inner.getSize());
        Point at = SwingUtilities.convertPoint(inner, 0, 0, main);
        // Between y 20 and 100 of main: below the first paragraph and not pushed further down.
        assertTrue("below the first paragraph: " + at, at.y > 20 && at.y < 100);
        // The iframe's viewport has main as its parent viewport.
        assertEquals("main", storm.findViewportByName("fr").getParent().getName());
    }
}
