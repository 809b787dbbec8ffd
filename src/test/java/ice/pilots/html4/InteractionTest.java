/*
 * Writes a small HTML page to a temporary folder and renders it in a StormBase viewport inside a
 * JFrame. It waits for the load-end event, then uses a Robot, pilot calls and screen captures to
 * check the search, select all, mouse-drag selection with Ctrl+C copy, and keyboard focus moves.
 * show sets the shared frame, view and robot fields that every other helper uses. close disposes
 * the frame after each test, and also between the two toolkit passes of the focus test.
 */
package ice.pilots.html4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.html.HTMLDocument;

import ice.storm.StormBase;

/** Find text, selection with the mouse and copy, focus moves with the keyboard. */
public class InteractionTest {

    /**
     * Each test gets a fresh directory for page.html, so the pages of different tests never clash.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * These three fields are set by show, so every helper below must run after it.
     */
    JFrame frame;
    /**
     * The document bounds returned by bounds are added straight to this component's screen origin,
     * so the tests treat document and component coordinates as the same.
     */
    Component view;
    Robot robot;

    @After
    public void close() throws Exception {
        // Setting frame to null after disposing it makes a second close a no-op, as when the focus
        // test has already closed its last frame before the @After call.
        if (frame != null)
            EventQueue.invokeAndWait(frame::dispose);
        frame = null;
    }

    /**
     * The second "apple" starts at offset 13, after "apple " (6 characters) and "banana " (7). The
     * 2x2 table puts links a and b above link c and text field t. Its cellspacing keeps the cells
     * apart for the arrow-key focus steps.
     */
    static final String PAGE = "<html><body style=\"font-size: 20px\">"
            + "<p id=\"p1\">apple banana apple cherry</p>"
            + "<table cellspacing=\"20\"><tr><td><a href=\"a.html\" id=\"a\">AAAA</a></td><td><a href=\"b.html\" id=\"b\">BBBB</a></td></tr>"
            + "<tr><td><a href=\"c.html\" id=\"c\">CCCC</a></td><td><input type=\"text\" name=\"t\" id=\"t\" size=\"6\"></td></tr></table>"
            + "</body></html>";

    /**
     * Registers the load listener before renderContent so the end event cannot be missed, builds
     * the frame on the EDT, then waits up to 20 s for the page to load. The toolkit name is "awt"
     * or "swing".
     */
    ThePilot show(String toolkit) throws Exception {
        File page = new File(folder.getRoot(), "page.html");
        Files.writeString(page.toPath(), PAGE);
        // The listener adds to this queue on whatever thread fires the event, and the test thread
        // polls it.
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
            frame.setSize(640, 480);
            frame.setVisible(true);
        });
        storm.renderContent(page.toURI().toString(), null, "main");
        // poll returns null after 20 s without an event, which fails the assertion.
        assertTrue("page loaded", loads.poll(20, TimeUnit.SECONDS) != null);
        robot = new Robot();
        robot.setAutoDelay(20);
        robot.waitForIdle();
        // waitForIdle only drains the event queue, so the extra 300 ms gives the page time to
        // paint before any screenshot.
        Thread.sleep(300);
        // Both the view and the pilot come from viewport "main", the name the frame was registered
        // under in setContainer.
        view = storm.findViewportByName("main").getPilotComponent();
        return (ThePilot) storm.findViewportByName("main").getPilot();
    }

    /** waits until the condition holds, for at most 5 seconds */
    void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The condition is checked before each 50 ms sleep, so a condition that already holds
        // returns at once. After 5000 ms the assertion fails with the given message.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue(what, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    BufferedImage shot() {
        robot.waitForIdle();
        // Captures only the view's area, so image coordinates equal component coordinates and can
        // be indexed with document bounds.
        return robot.createScreenCapture(new Rectangle(view.getLocationOnScreen(), view.getSize()));
    }

    /** the document bounds of the box of the node */
    static Rectangle bounds(ThePilot pilot, org.w3c.dom.Node node) {
        Rectangle r = new Rectangle();
        // The node must be a DNode, because the layout looks boxes up by that type.
        // findBoundingBox fills r in place.
        pilot.getCSSLayout().findCSSBox((DNode) node).findBoundingBox(r);
        return r;
    }

    /**
     * The mask drops alpha, so rgb must be given as 0xRRGGBB. The loop returns on the first
     * matching pixel. An empty rectangle gives false, and a rectangle reaching outside the image
     * makes getRGB throw.
     */
    static boolean hasColour(BufferedImage image, Rectangle r, int rgb) {
        for (int x = r.x; x < r.x + r.width; x++)
            for (int y = r.y; y < r.y + r.height; y++)
                if ((image.getRGB(x, y) & 0xffffff) == rgb)
                    return true;
        return false;
    }

    void key(int code, boolean shift) {
        // Shift is held around both the press and the release of the key, which gives shift+key,
        // used for Shift+Tab.
        if (shift)
            robot.keyPress(KeyEvent.VK_SHIFT);
        robot.keyPress(code);
        robot.keyRelease(code);
        if (shift)
            robot.keyRelease(KeyEvent.VK_SHIFT);
    }

    String focusedId(ThePilot pilot) {
        DNode n = pilot.getCSSLayout().getFocusManager().getFocusedElement();
        // Returns null when nothing has focus. Otherwise it reads the id attribute of the focused
        // node cast to Element.
        return n == null ? null : ((Element) n).getAttribute("id");
    }

    @Test(timeout = 60000)
    public void findSelectsAndHighlightsTheMatchesInTurn() throws Exception {
        ThePilot pilot = show("awt");
        Search search = pilot.getSearch();
        search.setHightlightSearches(true);
        search.setSearchText("apple");
        // Two matches of "apple". The first is selected at once at offset 0, and findNext moves to
        // offset 13.
        assertEquals(2, search.searchDocument());
        assertEquals("apple", pilot.getSelectedText());
        assertEquals(0, pilot.getCSSLayout().getSelectionStart());
        assertTrue(search.findNext());
        assertEquals("apple", pilot.getSelectedText());
        assertEquals(13, pilot.getCSSLayout().getSelectionStart());
        // the other match keeps its highlight (yellow) while this one is selected
        Rectangle text = bounds(pilot, ((HTMLDocument) pilot.getDocument()).getElementById("p1").getFirstChild());
        // The left quarter of the text box covers the first word, so yellow there comes from the
        // highlight of the unselected first match.
        waitFor("highlight painted", () -> hasColour(shot(), new Rectangle(text.x, text.y, text.width / 4, text.height), 0xffff00));
        // past the last match: not found once, then round to the first one
        assertFalse(search.findNext());
        assertFalse(pilot.isSelectionActive());
        assertTrue(search.findNext());
        assertEquals(0, pilot.getCSSLayout().getSelectionStart());
        // a match at the end of a text selects up to that end only
        search.setSearchText("cherry");
        assertEquals(1, search.searchDocument());
        assertEquals("cherry", pilot.getSelectedText());
        // With no match, the count is 0, findNext is false and no selection is left active.
        search.setSearchText("durian");
        assertEquals(0, search.searchDocument());
        assertFalse(search.findNext());
        assertFalse(pilot.isSelectionActive());
    }

    @Test(timeout = 60000)
    public void selectAllSelectsTheTextUpToItsLastChar() throws Exception {
        ThePilot pilot = show("awt");
        pilot.getSearch().selectAll();
        // trim removes whitespace the selection may carry at its ends. CCCC is the last text,
        // because the text field holds none.
        String selected = pilot.getSelectedText().trim();
        assertTrue(selected, selected.startsWith("apple banana apple cherry"));
        assertTrue(selected, selected.endsWith("CCCC"));
    }

    @Test(timeout = 60000)
    public void dragSelectsTextAndCtrlCCopiesIt() throws Exception {
        ThePilot pilot = show("swing");
        Rectangle text = bounds(pilot, ((HTMLDocument) pilot.getDocument()).getElementById("p1").getFirstChild());
        Point o = view.getLocationOnScreen();
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        // Seeding the clipboard with other text keeps the final check from passing on an old
        // clipboard that already equalled the selection.
        EventQueue.invokeAndWait(() -> clipboard.setContents(new StringSelection("nothing"), null));
        // The pointer stays on the vertical middle of the text line. It moves in 10 px steps from
        // 1 px inside the text to 20 px before its end, which lands inside "cherry".
        int y = o.y + text.y + text.height / 2;
        robot.mouseMove(o.x + text.x + 1, y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        // to the middle of the last word
        for (int x = text.x + 10; x <= text.x + text.width - 20; x += 10)
            robot.mouseMove(o.x + x, y);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        waitFor("selection made", () -> pilot.getSelectedText() != null && pilot.getSelectedText().contains("apple c"));
        assertTrue(pilot.getSelectedText(), pilot.getSelectedText().startsWith("apple banana apple ch"));
        robot.keyPress(KeyEvent.VK_CONTROL);
        robot.keyPress(KeyEvent.VK_C);
        robot.keyRelease(KeyEvent.VK_C);
        robot.keyRelease(KeyEvent.VK_CONTROL);
        // Succeeds once the clipboard's string equals the current selection.
        waitFor("copied", () -> pilot.getSelectedText().equals(clipboard.getData(DataFlavor.stringFlavor)));
    }

    @Test(timeout = 60000)
    public void tabShiftTabAndArrowsMoveTheFocusWithAnOutline() throws Exception {
        // The old value is saved so the finally block can restore or clear it. It is set to "true"
        // for the arrow-key steps below.
        String direction = System.getProperty("ice.browser.directionFocus");
        System.setProperty("ice.browser.directionFocus", "true");
        try {
            // Runs the same focus sequence under both toolkits. close at the end of each pass
            // disposes the frame before the next show.
            for (String toolkit : new String[] { "awt", "swing" }) {
                ThePilot pilot = show(toolkit);
                Rectangle a = bounds(pilot, ((HTMLDocument) pilot.getDocument()).getElementById("a"));
                // Growing by 2 px takes in an outline drawn just outside the link's box.
                a.grow(2, 2);
                // Waits for white inside the box as a sign that the page is painted. before is
                // then captured with no focus outline.
                waitFor(toolkit + " page painted " + view, () -> hasColour(shot(), a, 0xffffff));
                BufferedImage before = shot();
                Point o = view.getLocationOnScreen();
                // a click on empty space gives the document the keyboard focus
                robot.mouseMove(o.x + 500, o.y + 400);
                robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
                robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
                key(KeyEvent.VK_TAB, false);
                waitFor(toolkit + " tab to a", () -> "a".equals(focusedId(pilot)));
                waitFor(toolkit + " outline around a", () -> {
                    BufferedImage after = shot();
                    // the top and bottom edges of the link's box
                    for (int x = a.x; x < a.x + a.width; x++)
                        for (int d = 0; d < 4; d++)
                            if (after.getRGB(x, a.y + d) != before.getRGB(x, a.y + d)
                                    || after.getRGB(x, a.y + a.height - 1 - d) != before.getRGB(x, a.y + a.height - 1 - d))
                                return true;
                    return false;
                });
                key(KeyEvent.VK_TAB, false);
                waitFor(toolkit + " tab to b", () -> "b".equals(focusedId(pilot)));
                key(KeyEvent.VK_TAB, false);
                waitFor(toolkit + " tab to c", () -> "c".equals(focusedId(pilot)));
                key(KeyEvent.VK_TAB, false);
                // Tabbing into the field must also make an ObjectPainter instance the AWT focus
                // owner. Shift+Tab back must take that focus away again.
                waitFor(toolkit + " tab to the text field", () -> "t".equals(focusedId(pilot))
                        && KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() instanceof ObjectPainter);
                key(KeyEvent.VK_TAB, true);
                waitFor(toolkit + " shift tab back to c", () -> "c".equals(focusedId(pilot))
                        && !(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() instanceof ObjectPainter));
                // The arrow steps follow the 2x2 layout: from c up to a, right to b, left to a,
                // and down to c.
                key(KeyEvent.VK_UP, false);
                waitFor(toolkit + " up to a", () -> "a".equals(focusedId(pilot)));
                key(KeyEvent.VK_RIGHT, false);
                waitFor(toolkit + " right to b", () -> "b".equals(focusedId(pilot)));
                key(KeyEvent.VK_LEFT, false);
                waitFor(toolkit + " left to a", () -> "a".equals(focusedId(pilot)));
                key(KeyEvent.VK_DOWN, false);
                waitFor(toolkit + " down to c", () -> "c".equals(focusedId(pilot)));
                close();
            }
        } finally {
            // Restores the property as it was, so later tests see the same setting.
            if (direction == null)
                System.clearProperty("ice.browser.directionFocus");
            else
                System.setProperty("ice.browser.directionFocus", direction);
        }
    }
}
