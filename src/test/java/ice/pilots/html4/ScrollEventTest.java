/*
 * Checks on screen how the HTML pilot scrolls, paints positioned and moving content, delivers DOM
 * click events and shows DOM changes, with the "awt" toolkit and for some tests the "swing" one
 * too. show writes one fixed page, displays it in a 640 pixel wide frame and waits for the load to
 * end. It then sets view and robot, which the other helpers use, and returns the pilot. Pixel
 * reads are relative to view, and conditions are polled for up to five seconds, because painting
 * and scrolling finish asynchronously. Tests that loop over both toolkits call close between
 * rounds, so each round gets a new frame.
 */
package ice.pilots.html4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Scrollbar;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.JFrame;
import javax.swing.JScrollBar;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.html.HTMLDocument;

import ice.storm.DocPane;
import ice.storm.StormBase;

public class ScrollEventTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    JFrame frame;

    /**
     * The pilot component of viewport "main"; rgb and click take coordinates relative to it.
     */
    Component view;

    Robot robot;

    @After
    public void close() {
        // Removes the smooth scrolling setting, so later tests get the default behaviour again.
        System.clearProperty("ice.browser.scroll");
        if (frame != null)
            frame.dispose();
    }

    /**
     * Each box has a distinct colour so its position can be read from pixels. The fixed box is red
     * at 300,20 and the absolute box is blue at 400,150. The 200 by 100 scrolling box holds 40
     * pixels of yellow above 300 pixels of magenta.
     */
    static final String STYLE = "<style>body { margin: 0 } #fixed { position: fixed; left: 300px; top: 20px; width: 60px; height: 30px; background: #ff0000 }"
            + " #abs { position: absolute; left: 400px; top: 150px; width: 60px; height: 30px; background: #0000ff }"
            + " #click { width: 100px; height: 40px; background: #00ff00 }"
            + " #box { overflow: scroll; width: 200px; height: 100px } #top { height: 40px; background: #ffff00 }"
            + " #bottom { height: 300px; background: #ff00ff }</style>";

    /**
     * The body margin of 0 makes document coordinates match view coordinates at scroll 0, and the
     * 3000 pixel div makes the page far taller than the frame.
     */
    static final String PAGE = "<html><head>" + STYLE + "</head><body>"
            + "<div id=\"click\">click me</div><div id=\"fixed\">F</div><div id=\"abs\">A</div>"
            + "<div id=\"box\"><div id=\"top\">top</div><div id=\"bottom\">bottom</div></div>"
            + "<marquee style=\"width: 300px; height: 30px\">Marquee text</marquee>"
            + "<p id=\"text\">Text</p><div style=\"height: 3000px\">tall</div></body></html>";

    /**
     * height sets the frame's height and so the pane's height; the width is always 640.
     */
    ThePilot show(String toolkit, int height) throws Exception {
        File page = new File(folder.getRoot(), "page.html");
        Files.writeString(page.toPath(), PAGE);
        // A queue local to each call, so a second show within a toolkit loop only sees its own
        // load.
        BlockingQueue<PropertyChangeEvent> loads = new LinkedBlockingQueue<PropertyChangeEvent>();
        StormBase storm = new StormBase();
        storm.setComponentToolkitName(toolkit);
        storm.addPropertyChangeListener(e -> {
            if (e.getPropertyName().equals("contentLoading") && "end".equals(e.getNewValue()))
                loads.add(e);
        }, null);
        EventQueue.invokeAndWait(() -> {
            frame = new JFrame();
            storm.setContainer(frame.getContentPane(), "main");
            frame.setSize(640, height);
            frame.setVisible(true);
        });
        storm.renderContent(page.toURI().toString(), null, "main");
        assertTrue("page loaded", loads.poll(20, TimeUnit.SECONDS) != null);
        // Gives the page half a second to paint after the load ends.
        Thread.sleep(500);
        view = storm.findViewportByName("main").getPilotComponent();
        robot = new Robot();
        // Adds 20 ms after every Robot event.
        robot.setAutoDelay(20);
        return (ThePilot) storm.findViewportByName("main").getPilot();
    }

    int rgb(int x, int y) {
        Point p = view.getLocationOnScreen();
        // Masks off alpha so results compare with plain 0xRRGGBB values.
        return robot.getPixelColor(p.x + x, p.y + y).getRGB() & 0xffffff;
    }

    /**
     * The condition is checked at once and then every 50 ms; false comes back only after five
     * seconds with it still false.
     */
    static boolean poll(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                return false;
            Thread.sleep(50);
        }
        return true;
    }

    void click(Component c, int x, int y) {
        Point p = c.getLocationOnScreen();
        robot.mouseMove(p.x + x, p.y + y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    }

    void key(int code) {
        robot.keyPress(code);
        robot.keyRelease(code);
    }

    /**
     * Searches depth first and returns the first component whose full class name matches, or null.
     */
    static Component find(Container container, String className) {
        for (Component c : container.getComponents()) {
            if (c.getClass().getName().equals(className))
                return c;
            if (c instanceof Container) {
                Component found = find((Container) c, className);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /**
     * Looks only at direct children; it accepts either an AWT Scrollbar or a Swing JScrollBar, so
     * the same helper serves both toolkits.
     */
    static Component verticalBar(Container container) {
        for (Component c : container.getComponents()) {
            if ((c instanceof Scrollbar && ((Scrollbar) c).getOrientation() == Scrollbar.VERTICAL)
                    || (c instanceof JScrollBar && ((JScrollBar) c).getOrientation() == JScrollBar.VERTICAL))
                return c;
        }
        return null;
    }

    static int value(Component bar) {
        // bar must be one of the two kinds verticalBar returns.
        return bar instanceof Scrollbar ? ((Scrollbar) bar).getValue() : ((JScrollBar) bar).getValue();
    }

    @Test(timeout = 60000)
    public void longPageScrollsWithKeysAndScrollBar() throws Exception {
        DocPane pane = show("awt", 480).getDocPane();
        Component bar = verticalBar((Container) view);
        // The furthest scroll position is the document height minus the pane height; the 3000
        // pixel div makes this more than 2000.
        int max = pane.getDocHeight() - pane.getPaneHeight();
        assertTrue("long page", max > 2000);
        // Clicks inside the view first, so the key presses that follow go to it.
        click(view, 300, 300);
        key(KeyEvent.VK_PAGE_DOWN);
        // From 0, one page down must land exactly one pane height lower.
        assertTrue("page down", poll(() -> pane.getScrollY() == pane.getPaneHeight()));
        assertEquals("scroll bar follows", pane.getScrollY(), value(bar));
        key(KeyEvent.VK_END);
        assertTrue("end", poll(() -> pane.getScrollY() == max));
        key(KeyEvent.VK_HOME);
        assertTrue("home", poll(() -> pane.getScrollY() == 0));
        // the scroll bar's down arrow scrolls the page
        click(bar, bar.getWidth() / 2, bar.getHeight() - 4);
        // The scroll bar's value must match the page's scroll position after the click.
        assertTrue("scroll bar", poll(() -> pane.getScrollY() > 0 && value(bar) == pane.getScrollY()));
    }

    @Test(timeout = 60000)
    public void smoothScrollingMovesInStepsToTheEnd() throws Exception {
        // Set before show so the pilot is created with smooth scrolling; close clears it.
        System.setProperty("ice.browser.scroll", "smooth");
        // A frame only 160 high keeps the pane short.
        DocPane pane = show("swing", 160).getDocPane();
        int height = pane.getPaneHeight();
        click(view, 300, 80);
        List<Integer> seen = new ArrayList<Integer>();
        key(KeyEvent.VK_PAGE_DOWN);
        // Records the scroll position on every poll, which collects the positions passed on the
        // way down.
        assertTrue("smooth page down", poll(() -> {
            seen.add(pane.getScrollY());
            return pane.getScrollY() == height;
        }));
        // At least one recorded value strictly between 0 and the pane height proves the view moved
        // in steps rather than jumping.
        assertTrue("steps " + seen, seen.stream().anyMatch(y -> y > 0 && y < height));
        key(KeyEvent.VK_END);
        assertTrue("end", poll(() -> pane.getScrollY() == pane.getDocHeight() - height));
    }

    @Test(timeout = 60000)
    public void overflowBoxScrollsItsOwnContent() throws Exception {
        for (String toolkit : new String[] { "awt", "swing" }) {
            ThePilot pilot = show(toolkit, 480);
            // The scrolling box is drawn by a Scroller class from the toolkit's own package.
            Container scroller = (Container) find((Container) view, "ice.pilots.html4." + toolkit + ".Scroller");
            Component bar = verticalBar(scroller);
            Point at = scroller.getLocation();
            // 150,5 inside the box shows the yellow top part before any scrolling.
            assertTrue(toolkit + " " + view, poll(() -> rgb(at.x + 150, at.y + 5) == 0xffff00));
            // clicks on the track below the thumb scroll past the yellow part
            for (int i = 0; i < 6; i++)
                click(bar, bar.getWidth() / 2, bar.getHeight() - 20);
            // A value of 40 or more scrolls past the 40 pixels of yellow, so the same point must
            // then show magenta.
            assertTrue(toolkit + " box scrolled", poll(() -> value(bar) >= 40 && rgb(at.x + 150, at.y + 5) == 0xff00ff));
            // Scrolling the box must leave the page's own scroll position at 0.
            assertEquals(toolkit + " page stays", 0, pilot.getDocPane().getScrollY());
            // Disposes this round's frame before the next toolkit's show.
            close();
        }
    }

    @Test(timeout = 60000)
    public void marqueeMovesItsText() throws Exception {
        show("awt", 480);
        Container scroller = (Container) find((Container) view, "ice.pilots.html4.awt.Scroller");
        // The marquee follows the scrolling box in the flow, so its 300 by 30 area starts at the
        // box's bottom edge.
        int y = scroller.getY() + scroller.getHeight();
        Rectangle area = new Rectangle(view.getLocationOnScreen().x, view.getLocationOnScreen().y + y, 300, 30);
        BufferedImage first = robot.createScreenCapture(area);
        // Any pixel that differs from the first capture shows the text has moved.
        assertTrue("text moves", poll(() -> {
            BufferedImage next = robot.createScreenCapture(area);
            for (int i = 0; i < 300; i++)
                for (int j = 0; j < 30; j++)
                    if (next.getRGB(i, j) != first.getRGB(i, j))
                        return true;
            return false;
        }));
    }

    @Test(timeout = 60000)
    public void fixedBoxStaysAndPositionedBoxMovesWhileScrolling() throws Exception {
        for (String toolkit : new String[] { "awt", "swing" }) {
            DocPane pane = show(toolkit, 480).getDocPane();
            // 310,30 lies inside the fixed red box and 410,160 inside the absolute blue box.
            assertTrue(toolkit + " " + view, poll(() -> rgb(310, 30) == 0xff0000 && rgb(410, 160) == 0x0000ff));
            // Scrolls down 100 on the event thread.
            EventQueue.invokeAndWait(() -> pane.setScrollPosition(0, 100));
            // The absolute box moves up with the page, from 160 to 60.
            assertTrue(toolkit + " positioned box moved", poll(() -> rgb(410, 60) == 0x0000ff && rgb(410, 160) != 0x0000ff));
            // The fixed box keeps its screen position of 310,30.
            assertEquals(toolkit + " fixed box stays", 0xff0000, rgb(310, 30));
            close();
        }
    }

    /**
     * Both listeners are added for the bubbling phase. The element receives the click at its
     * target, with clientY 20, because the page has no margin and the click is 20 below the top.
     * The document then sees it in phase 3, the DOM bubbling phase.
     */
    @Test(timeout = 60000)
    public void clickReachesListenersOfTheElementAndTheDocument() throws Exception {
        Document document = show("awt", 480).getDocument();
        Element target = ((HTMLDocument) document).getElementById("click");
        BlockingQueue<String> calls = new LinkedBlockingQueue<String>();
        ((EventTarget) target).addEventListener("click", e -> {
            calls.add("element " + (e.getCurrentTarget() == target) + " " + ((org.w3c.dom.events.MouseEvent) e).getClientY());
        }, false);
        ((EventTarget) document).addEventListener("click", e -> {
            calls.add("document " + e.getEventPhase() + " " + (e.getCurrentTarget() == document));
        }, false);
        click(view, 50, 20);
        // The queue keeps call order: the element's listener must run before the document's.
        assertEquals("element true 20", calls.poll(5, TimeUnit.SECONDS));
        assertEquals("document 3 true", calls.poll(5, TimeUnit.SECONDS));
    }

    @Test(timeout = 60000)
    public void domChangesShowAtOnce() throws Exception {
        Document document = show("awt", 480).getDocument();
        Element text = ((HTMLDocument) document).getElementById("text");
        // The box's bottom plus its 100 pixel height and the marquee's 30 gives the paragraph's
        // original top.
        int y = ((Container) find((Container) view, "ice.pilots.html4.awt.Scroller")).getY() + 100 + 30;
        // The text change, the new style and the inserted div are all applied in a single event
        // thread task.
        EventQueue.invokeAndWait(() -> {
            text.getFirstChild().setNodeValue("A longer text of the paragraph");
            text.setAttribute("style", "background: #0000ff; color: #ffffff; height: 30px");
            Element added = document.createElement("div");
            added.setAttribute("style", "background: #ff8000; height: 20px");
            added.appendChild(document.createTextNode("added"));
            text.getParentNode().insertBefore(added, text);
        });
        Point p = view.getLocationOnScreen();
        assertTrue("node added, style and text changed", poll(() -> {
            // Captures a 400 by 120 strip from the paragraph's old top; column 300 crosses both
            // the new div and the paragraph, which span the page width.
            BufferedImage shot = robot.createScreenCapture(new Rectangle(p.x, p.y + y, 400, 120));
            boolean added = false, styled = false, longer = false;
            for (int j = 0; j < 120; j++) {
                // Orange is the inserted div, and blue is the restyled paragraph.
                added |= (shot.getRGB(300, j) & 0xffffff) == 0xff8000;
                styled |= (shot.getRGB(300, j) & 0xffffff) == 0x0000ff;
                // the white letters of the longer text reach past the old word
                for (int i = 80; i < 200 && (shot.getRGB(300, j) & 0xffffff) == 0x0000ff; i++)
                    longer |= (shot.getRGB(i, j) & 0xffffff) == 0xffffff;
            }
            return added && styled && longer;
        }));
    }
}
