/*
 * Loads HTML pages into a real window through StormBase, using either the awt or the swing
 * toolkit, and checks the parsed DOM, the CSS boxes of the layout and the pixels painted on
 * screen. show writes the page and a small image into a temporary folder, opens a frame on the
 * event thread, renders the page into the viewport named "main" and blocks until the load-end
 * event arrives, then stores the frame and the pilot's component in fields. close disposes that
 * frame after each test, and loops over toolkits call it between rounds. Pixel checks go through
 * shotWhen, which keeps capturing until the expected colour appears. The Names and JAXP tests open
 * no window.
 */
package ice.pilots.html4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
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
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ice.storm.StormBase;

public class Html4Test {

    /**
     * The page and img.png are written into the same fresh folder, so the relative image source
     * resolves beside the page.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set by show on the event thread and read by close; it stays null in tests that open no
     * window.
     */
    JFrame frame;

    /** the pilot's component of the page shown last */
    Component view;

    /**
     * Runs after every test; loops that have already closed their earlier frames leave only the
     * last one for this to dispose.
     */
    @After
    public void close() {
        if (frame != null)
            frame.dispose();
    }

    /**
     * Each feature has its own colour, so checkLayout can find it by one pixel: the cyan box spans
     * x 400 to 500 and y 10 to 50, the magenta float is 80 wide at the right edge, and the
     * paragraph is yellow.
     */
    static final String PAGE = "<html><head><title>Test page</title><style>"
            + "p.box { background: #ffff00; padding: 4px } #pos { position: absolute; left: 400px; top: 10px; width: 100px; height: 40px; background: #00ffff }"
            + " .right { float: right; width: 80px; height: 30px; background: #ff00ff }</style></head><body>"
            + "<h1 style=\"color: #000080\">Heading</h1><div id=\"pos\">Positioned</div>"
            + "<p class=\"box\"><span class=\"right\">Float</span>Text of a paragraph.</p>"
            + "<ol><li>one</li><li>two</li></ol><ul><li>a</li><li>b</li><li>c</li></ul>"
            + "<table border=\"1\"><tr><td>1</td><td>2</td></tr></table>"
            + "<p><img src=\"img.png\" width=\"20\" height=\"10\"></p>"
            + "<form><input type=\"text\" name=\"q\" value=\"v\"></form></body></html>";

    /** shows the page in a frame with the given components and returns the pilot once loaded */
    ThePilot show(String toolkit) throws Exception {
        return show(toolkit, PAGE);
    }

    ThePilot show(String toolkit, String html) throws Exception {
        // 20 by 10 pixels, matching the width and height given on the img tags.
        BufferedImage image = new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().setColor(Color.green);
        image.getGraphics().fillRect(0, 0, 20, 10);
        ImageIO.write(image, "png", new File(folder.getRoot(), "img.png"));
        File page = new File(folder.getRoot(), "page.html");
        Files.writeString(page.toPath(), html);
        // The listener adds events to this queue and the test thread blocks on it, so the wait
        // needs no shared flag.
        BlockingQueue<PropertyChangeEvent> loads = new LinkedBlockingQueue<PropertyChangeEvent>();
        StormBase storm = new StormBase();
        storm.setComponentToolkitName(toolkit);
        storm.addPropertyChangeListener(e -> {
            // Only the end of a content load counts as a finished page; other property changes are
            // ignored.
            if (e.getPropertyName().equals("contentLoading") && "end".equals(e.getNewValue()))
                loads.add(e);
        }, null);
        // invokeAndWait makes the frame on the event thread and returns only once it is visible,
        // so rendering starts with a container on screen.
        EventQueue.invokeAndWait(() -> {
            frame = new JFrame();
            storm.setContainer(frame.getContentPane(), "main");
            frame.setSize(640, 480);
            frame.setVisible(true);
        });
        // renderContent returns before the page is loaded; the queue below reports completion.
        storm.renderContent(page.toURI().toString(), null, "main");
        // poll returns null after 20 seconds without an event, which fails this assertion.
        assertTrue("page loaded", loads.poll(20, TimeUnit.SECONDS) != null);
        // The half-second pause gives layout and painting time to catch up after the load event.
        Thread.sleep(500);
        view = storm.findViewportByName("main").getPilotComponent();
        return (ThePilot) storm.findViewportByName("main").getPilot();
    }

    /**
     * Depth-first search in component order that returns the first component whose class name
     * matches exactly; subclasses do not match.
     */
    static Component find(Container container, String className) {
        for (Component component : container.getComponents()) {
            if (component.getClass().getName().equals(className))
                return component;
            if (component instanceof Container && find((Container) component, className) != null)
                return find((Container) component, className);
        }
        return null;
    }

    /**
     * The same walk as find, but it only answers whether a match exists.
     */
    static boolean hasComponent(Container container, String className) {
        for (Component component : container.getComponents()) {
            if (component.getClass().getName().equals(className)
                    || (component instanceof Container && hasComponent((Container) component, className)))
                return true;
        }
        return false;
    }

    /** the view on screen, once it shows what the test waits for or after 10 seconds */
    BufferedImage shotWhen(java.util.function.Predicate<BufferedImage> painted) throws Exception {
        // At most 50 captures with 200 ms between them, about ten seconds in all; when the
        // predicate never holds, the last capture is returned so the caller's assertion fails with
        // the real pixel.
        BufferedImage shot = null;
        for (int i = 0; i < 50 && (shot == null || !painted.test(shot)); i++) {
            if (shot != null)
                Thread.sleep(200);
            // Capturing the screen needs a display, and any window lying over the view shows up in
            // the image; coordinates in the shot are relative to the view.
            shot = new java.awt.Robot().createScreenCapture(new java.awt.Rectangle(view.getLocationOnScreen(), view.getSize()));
        }
        return shot;
    }

    void checkLayout(ThePilot pilot, String toolkit) throws Exception {
        // (450, 30) lies inside the positioned box, which its style puts at left 400, top 10, 100
        // wide and 40 high.
        BufferedImage shot = shotWhen(s -> (s.getRGB(450, 30) & 0xffffff) == 0x00ffff);
        // the positioned box where its style puts it, the float at the right of the paragraph
        assertEquals(toolkit + " " + view, 0x00ffff, shot.getRGB(450, 30) & 0xffffff);
        boolean floatRight = false;
        boolean paragraph = false;
        for (int y = 40; y < 200; y++) {
            // The column at width minus 60 lies inside the 80-pixel float against the right edge;
            // masking with 0xffffff drops the alpha byte before comparing.
            floatRight |= (shot.getRGB(view.getWidth() - 60, y) & 0xffffff) == 0xff00ff;
            paragraph |= (shot.getRGB(100, y) & 0xffffff) == 0xffff00;
        }
        assertTrue(toolkit + " float", floatRight);
        assertTrue(toolkit + " style sheet background", paragraph);
        // The toolkit name picks the package of the widget class, for example
        // ice.pilots.html4.swing.FormInputText.
        assertTrue(toolkit + " form widget", hasComponent((Container) view, "ice.pilots.html4." + toolkit + ".FormInputText"));
    }

    @Test(timeout = 60000)
    public void pageLaysOutAndPaintsInTheAwtAndSwingViews() throws Exception {
        for (String toolkit : new String[] { "awt", "swing" }) {
            // Each round loads its own page and frame; closing in between keeps the awt window
            // from covering the swing one.
            checkLayout(show(toolkit), toolkit);
            close();
        }
    }

    @Test(timeout = 60000)
    public void aClassRuleOutranksATagRuleOnAnElementWithTwoClasses() throws Exception {
        // The element has classes a and b and only a has a rule; the class rule must win over the
        // p rule whatever the order of the classes.
        ThePilot pilot = show("awt", "<html><head><style>p { background: #ff0000 } .a { background: #00ff00 }</style></head>"
                + "<body><p class=\"a b\">Text</p></body></html>");
        DNode p = (DNode) pilot.getDocument().getElementsByTagName("p").item(0);
        // Checks the computed style of the layout box rather than the screen, so no wait for
        // painting is needed.
        assertEquals(new Color(0x00ff00), pilot.getCSSLayout().findCSSBox(p).css.background_color);
    }

    @Test(timeout = 60000)
    public void aPositionedRootElementIsLaidOut() throws Exception {
        show("awt", "<html><head><style>html { position: absolute }</style></head>"
                + "<body bgcolor=\"#e0f0ff\"><p>Text</p></body></html>");
        // y is computed once outside the lambda, 10 pixels above the bottom of the view, well
        // below the single short paragraph.
        int y = view.getHeight() - 10;
        assertEquals(0xe0f0ff, shotWhen(s -> (s.getRGB(10, y) & 0xffffff) == 0xe0f0ff).getRGB(10, y) & 0xffffff);
    }

    @Test(timeout = 60000)
    public void domAnswersForTheParsedPage() throws Exception {
        Document document = show("awt").getDocument();
        assertEquals("Test page", ((org.w3c.dom.html.HTMLDocument) document).getTitle());
        // Two items from the ordered list plus three from the unordered one.
        assertEquals(5, document.getElementsByTagName("li").getLength());
        Element pos = ((org.w3c.dom.html.HTMLDocument) document).getElementById("pos");
        assertEquals("Positioned", pos.getFirstChild().getNodeValue());
        assertEquals("q", ((Element) document.getElementsByTagName("input").item(0)).getAttribute("name"));
    }

    @Test(timeout = 60000)
    public void rulesAfterAtRulesOfDeclarationsApply() throws Exception {
        // Both at-rules carry blocks of declarations; the p and h1 rules after each of them must
        // still be parsed and applied.
        ThePilot pilot = show("awt", "<html><head><style>@font-face { font-family: Any; src: url(any.ttf) } p { background: #00ff00 }"
                + " @page { margin: 1in } h1 { background: #0000ff }</style></head><body><h1>Head</h1><p>Text</p></body></html>");
        for (String tag : new String[] { "p", "h1" }) {
            DNode node = (DNode) pilot.getDocument().getElementsByTagName(tag).item(0);
            assertEquals(tag, new Color(tag.equals("p") ? 0x00ff00 : 0x0000ff), pilot.getCSSLayout().findCSSBox(node).css.background_color);
        }
    }

    @Test
    public void twoNameTablesKeepTheirOwnTagNames() {
        // Two separate tables: adding a tag to the second must not change what an id from the
        // first one names.
        Names one = new Names(), two = new Names();
        int alpha = one.getTagId(one.getNamespace("urn:a"), "alpha");
        two.getTagId(two.getNamespace("urn:b"), "beta");
        assertEquals("alpha", one.getTagName(alpha));
    }

    @Test(timeout = 60000)
    public void dispatchEventAndSlotsOfAList() throws Exception {
        DDocument document = (DDocument) show("awt", "<html><body><p id=\"a\">a</p></body></html>").getDocument();
        DNode p = (DNode) document.getElementById("a");
        // dispatchEvent is false once a listener cancels the default action
        assertTrue(p.dispatchEvent(document.createEvent("click")));
        // The method reference makes preventDefault the listener, so the second dispatch reports
        // the cancelled default action.
        p.addEventListener("click", org.w3c.dom.events.Event::preventDefault, false);
        assertFalse(p.dispatchEvent(document.createEvent("click")));
        // a value a script stores on a list by name reads back
        ice.storm.DynamicObject list = (ice.storm.DynamicObject) document.getElementsByTagName("p");
        // No environment is passed; the value stored under a name must come back from getSlot.
        list.setSlot("mine", "kept", null);
        assertEquals("kept", list.getSlot("mine", null));
    }

    @Test(timeout = 60000)
    public void insertAdjacentHtmlAfterEndGoesRightAfterTheElement() throws Exception {
        Document document = show("awt", "<html><body><div><p id=\"a\">a</p><p id=\"b\">b</p></div></body></html>").getDocument();
        DElement a = (DElement) ((org.w3c.dom.html.HTMLDocument) document).getElementById("a");
        // afterend places the new markup between a and its old next sibling b.
        a.insertAdjacentHTML("afterend", "<span>new</span>");
        // The name is compared in upper case so either case of the tag name passes.
        assertEquals("SPAN", a.getNextSibling().getNodeName().toUpperCase());
        assertEquals("b", ((Element) a.getNextSibling().getNextSibling()).getAttribute("id"));
    }

    @Test(timeout = 60000)
    public void optionsAfterAnEmptyGroupAreListed() throws Exception {
        // The empty group comes first, so the options must be counted after it and inside the
        // later group.
        Document document = show("awt", "<html><body><form><select name=\"s\"><optgroup label=\"none\"></optgroup>"
                + "<option>one</option><optgroup label=\"g\"><option>two</option></optgroup></select></form></body></html>").getDocument();
        org.w3c.dom.html.HTMLSelectElement select = (org.w3c.dom.html.HTMLSelectElement) document.getElementsByTagName("select").item(0);
        // Two options, one outside any group and one inside the second group.
        assertEquals(2, select.getLength());
        assertEquals("two", ((org.w3c.dom.html.HTMLOptionElement) select.getOptions().item(1)).getText());
    }

    @Test(timeout = 60000)
    public void transformNodeLeavesTheDocumentWhole() throws Exception {
        DDocument document = (DDocument) show("awt", "<html><body><p>text</p></body></html>").getDocument();
        File xsl = folder.newFile("t.xsl");
        Files.writeString(xsl.toPath(), "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
                + "<xsl:output method=\"text\"/><xsl:template match=\"/\">[<xsl:value-of select=\".\"/>]</xsl:template></xsl:stylesheet>");
        // The stylesheet is parsed namespace-aware so the xsl elements carry the XSLT namespace.
        Document stylesheet = javax.xml.parsers.DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder().parse(xsl);
        assertEquals("[text]", document.transformNode(stylesheet).trim());
        // The transform must leave the page's own tree unchanged, still with its one paragraph.
        assertEquals(1, document.getElementsByTagName("p").getLength());
    }

    @Test(timeout = 60000)
    public void aSpanningCellIsAsWideAsItsText() throws Exception {
        // The spanning cell has two columns' width for its text, so it should not wrap.
        ThePilot pilot = show("awt", "<html><body><table border=\"1\"><tr><td colspan=\"2\">A wide cell that spans both columns of the table</td></tr>"
                + "<tr><td>one</td><td>two</td></tr></table></body></html>");
        org.w3c.dom.NodeList cells = pilot.getDocument().getElementsByTagName("td");
        CSSLayout layout = pilot.getCSSLayout();
        // its text on one line: as high as the cells under it
        assertEquals(layout.findCSSBox((DNode) cells.item(1)).height, layout.findCSSBox((DNode) cells.item(0)).height);
    }

    @Test(timeout = 60000)
    public void aSpanningCellOverAColumnWithoutCellsIsLaidOut() throws Exception {
        // The second column exists only because of the colspan; the first row has no cell in it.
        ThePilot pilot = show("awt", "<html><body><table border=\"1\"><tr><td>one</td></tr>"
                + "<tr><td colspan=\"2\">A wide cell that spans both columns of the table</td></tr></table></body></html>");
        org.w3c.dom.NodeList cells = pilot.getDocument().getElementsByTagName("td");
        CSSLayout layout = pilot.getCSSLayout();
        // the second column has no cell of its own; both cells still get their text laid out
        assertTrue(layout.findCSSBox((DNode) cells.item(0)).height > 0);
        assertTrue(layout.findCSSBox((DNode) cells.item(1)).height > 0);
    }

    @Test
    public void jaxpParsesHtmlAndXml() throws Exception {
        File html = folder.newFile("p.html");
        Files.writeString(html.toPath(), "<html><body><p>one<p>two<br>three</body></html>");
        // The same factory parses both files; the HTML one must follow HTML rules for implied end
        // tags and empty elements.
        Document doc = new DocumentBuilderFactoryImpl().newDocumentBuilder().parse(html);
        // HTML rules: the second P closes the first, BR has no children
        assertEquals(2, doc.getElementsByTagName("p").getLength());
        assertEquals(0, doc.getElementsByTagName("br").item(0).getChildNodes().getLength());
        File xml = folder.newFile("d.xml");
        Files.writeString(xml.toPath(), "<?xml version=\"1.0\"?><a><b x=\"1\"><c/></b><b/></a>");
        Document xdoc = new DocumentBuilderFactoryImpl().newDocumentBuilder().parse(xml);
        assertEquals("a", xdoc.getDocumentElement().getNodeName());
        assertEquals(2, xdoc.getElementsByTagName("b").getLength());
        assertEquals("1", ((Element) xdoc.getElementsByTagName("b").item(0)).getAttribute("x"));
        assertEquals("c", xdoc.getElementsByTagName("b").item(0).getFirstChild().getNodeName());
    }

    @Test(timeout = 60000)
    public void thePageBackgroundFillsTheViewBelowAShortPage() throws Exception {
        for (String toolkit : new String[] { "awt", "swing" }) {
            // A one-line page, so the pixel near the bottom of the view is below all content and
            // shows only the background.
            show(toolkit, "<html><body bgcolor=\"#e0f0ff\"><p>short</p></body></html>");
            int y = view.getHeight() - 10;
            assertEquals(toolkit, 0xe0f0ff, shotWhen(s -> (s.getRGB(10, y) & 0xffffff) == 0xe0f0ff).getRGB(10, y) & 0xffffff);
            close();
        }
    }

    /** whether a pixel left of x is dark */
    static boolean inkLeftOf(BufferedImage shot, int x) {
        // Only the blue channel is tested: under 100 counts as dark, which holds for black text on
        // the white page.
        for (int i = 0; i < x; i++)
            for (int y = 0; y < shot.getHeight(); y++)
                if ((shot.getRGB(i, y) & 0xff) < 100)
                    return true;
        return false;
    }

    @Test(timeout = 60000)
    public void aListItemOfATopAlignedImageShowsItsBullet() throws Exception {
        // Top alignment of the only content must not move the list bullet out of view.
        ThePilot pilot = show("awt", "<html><body><ul><li><img src=\"img.png\" width=\"20\" height=\"10\" style=\"vertical-align: top\"></li></ul></body></html>");
        java.awt.Rectangle item = new java.awt.Rectangle();
        // findBoundingBox fills the rectangle with the item's box, whose left edge bounds the
        // search for the bullet.
        pilot.getCSSLayout().findCSSBox((DNode) pilot.getDocument().getElementsByTagName("li").item(0)).findBoundingBox(item);
        // the bullet, left of the item's box
        assertTrue(inkLeftOf(shotWhen(s -> inkLeftOf(s, item.x)), item.x));
    }

    /** bands at least 4 rows high with ink in the first columns above y: lines of text, not a 1 or 2 pixel focus outline */
    static int bands(BufferedImage shot, int bottom) {
        // Counts runs of inky rows and counts each run once, on its fourth row; a row without ink
        // resets the run length, so thin lines of 1 to 3 rows are never counted.
        int bands = 0;
        int bandHeight = 0;
        // Only rows above bottom minus one are scanned, so the text field and its border are left
        // out.
        for (int y = 0; y < bottom - 1; y++) {
            boolean ink = false;
            // Columns 8 to 29 cover the start of a line at the left edge of the body.
            for (int x = 8; x < 30; x++) {
                ink |= (shot.getRGB(x, y) & 0xff) < 100;
            }
            bandHeight = ink ? bandHeight + 1 : 0;
            if (bandHeight == 4)
                bands++;
        }
        return bands;
    }

    @Test(timeout = 60000)
    public void brPutsTheTextAfterItOnTheNextLine() throws Exception {
        // The window is set up here instead of through show, so that every earlier window can be
        // disposed before this frame opens.
        File page = new File(folder.getRoot(), "br.html");
        Files.writeString(page.toPath(), "<html><body><p>one<br>two<br><input type=\"text\"></p></body></html>");
        for (String toolkit : new String[] { "awt", "swing" }) {
            BlockingQueue<PropertyChangeEvent> loads = new LinkedBlockingQueue<PropertyChangeEvent>();
            StormBase storm = new StormBase();
            storm.setComponentToolkitName(toolkit);
            storm.addPropertyChangeListener(e -> {
                if (e.getPropertyName().equals("contentLoading") && "end".equals(e.getNewValue()))
                    loads.add(e);
            }, null);
            EventQueue.invokeAndWait(() -> {
                // no window of an earlier test over the one captured
                for (java.awt.Window window : java.awt.Window.getWindows())
                    window.dispose();
                frame = new JFrame();
                storm.setContainer(frame.getContentPane(), "main");
                frame.setSize(640, 480);
                frame.setVisible(true);
            });
            storm.renderContent(page.toURI().toString(), null, "main");
            assertTrue("page loaded", loads.poll(20, TimeUnit.SECONDS) != null);
            Thread.sleep(500);
            view = storm.findViewportByName("main").getPilotComponent();
            // "one" and "two" both start at the left edge of the body, one above the other: two
            // bands of rows with ink in the first columns, the second below the first
            Component field = find((Container) view, "ice.pilots.html4." + toolkit + ".FormInputText");
            // Converts the field's position into view coordinates, the same ones the screenshot
            // uses.
            int fieldTop = javax.swing.SwingUtilities.convertPoint(field.getParent(), field.getLocation(), view).y;
            // Waits until exactly two bands show above the field, then checks that count: one line
            // for "one" and one for "two".
            assertEquals(toolkit + " lines of text at the left " + view, 2, bands(shotWhen(s -> bands(s, fieldTop) == 2), fieldTop));
            close();
        }
    }

}
