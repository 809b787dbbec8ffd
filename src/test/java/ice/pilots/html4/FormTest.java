/*
 * Drives a form through its real widgets with Robot mouse and key input, under both the Swing and
 * AWT toolkits. The form holds text, password, checkbox, radio, single and multiple selects,
 * reset, textarea, file and submit controls. Before each test a loopback HttpServer starts, and
 * its /submit handler queues the method, URI, content type and body of each request. show renders
 * the form and waits for the load to end and the widgets to show. fillAndSubmit gives each control
 * input, waits until the DOM element reflects it, submits and returns the captured request for the
 * test to compare with PAIRS.
 */
package ice.pilots.html4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Robot;
import java.awt.TextComponent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import ice.storm.StormBase;

/**
 * Form controls take input through their AWT and Swing widgets and the form submits it as GET,
 * POST and multipart POST to a local server; the answer page is then shown.
 */
public class FormTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Listens on a port the system chooses; show builds the form action from
     * server.getAddress().getPort().
     */
    HttpServer server;
    /** method, request uri, content type and body of each request to /submit */
    final BlockingQueue<String[]> requests = new LinkedBlockingQueue<String[]>();
    /**
     * Filled by the StormBase listener with each contentLoading "end" event. show clears it before
     * rendering, so an event from an earlier page cannot satisfy the wait.
     */
    final BlockingQueue<PropertyChangeEvent> loads = new LinkedBlockingQueue<PropertyChangeEvent>();
    JFrame frame;
    StormBase storm;
    Robot robot;

    @Before
    public void startServer() throws Exception {
        // Port 0 asks the system for a free port, and a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/submit", exchange -> {
            // Reads the body before answering and decodes it as ISO-8859-1, which maps each byte
            // to one char, so the multipart body can be compared byte for byte.
            byte[] body = exchange.getRequestBody().readAllBytes();
            requests.add(new String[] { exchange.getRequestMethod(), exchange.getRequestURI().toString(),
                    String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")),
                    new String(body, StandardCharsets.ISO_8859_1) });
            // The answer page carries id "answer", which fillAndSubmit looks for to know it
            // replaced the form.
            byte[] page = "<html><body><p id=\"answer\">received</p></body></html>".getBytes(StandardCharsets.ISO_8859_1);
            exchange.getResponseHeaders().set("Content-Type", "text/html");
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        robot = new Robot();
        // 20 ms between Robot events gives the widgets time to handle each one.
        robot.setAutoDelay(20);
    }

    @After
    public void close() throws Exception {
        server.stop(0);
        closeFrame();
    }

    void closeFrame() throws Exception {
        // Disposal runs on the event thread, and nulling frame makes a second call do nothing.
        if (frame != null)
            EventQueue.invokeAndWait(() -> frame.dispose());
        frame = null;
    }

    /** shows a form of all kinds of controls posting by the given method and enctype */
    void show(String toolkit, String method, String enctype) throws Exception {
        // Each toolkit pass of a test calls show again, so the previous pass's window goes first.
        closeFrame();
        String page = "<html><body><form action=\"http://127.0.0.1:" + server.getAddress().getPort()
                + "/submit\" method=\"" + method + "\" enctype=\"" + enctype + "\">"
                + "<div><input type=\"text\" name=\"t\"> <input type=\"password\" name=\"p\"></div>"
                + "<div><input type=\"checkbox\" name=\"c\" value=\"yes\"> <input type=\"radio\" name=\"r\" value=\"a\" checked>"
                + " <input type=\"radio\" name=\"r\" value=\"b\"> <select name=\"s\"><option>one</option><option value=\"2\">two</option></select></div>"
                + "<div><select name=\"m\" size=\"3\" multiple><option>x</option><option>y</option><option>z</option></select>"
                + " <input type=\"reset\"></div><div><textarea name=\"ta\" rows=\"3\" cols=\"20\"></textarea></div>"
                + "<div><input type=\"file\" name=\"f\"></div><div><input type=\"submit\" name=\"go\" value=\"Send\"></div></form></body></html>";
        File file = new File(folder.getRoot(), "form.html");
        Files.writeString(file.toPath(), page);
        loads.clear();
        storm = new StormBase();
        storm.setComponentToolkitName(toolkit);
        // Keeps only the end of content loading; other property changes are ignored.
        storm.addPropertyChangeListener(e -> {
            if (e.getPropertyName().equals("contentLoading") && "end".equals(e.getNewValue()))
                loads.add(e);
        }, null);
        EventQueue.invokeAndWait(() -> {
            frame = new JFrame();
            storm.setContainer(frame.getContentPane(), "main");
            frame.setSize(640, 560);
            frame.setVisible(true);
        });
        storm.renderContent(file.toURI().toString(), null, "main");
        // Waits up to 20 seconds for the form page to finish loading.
        assertNotNull("page loaded", loads.poll(20, TimeUnit.SECONDS));
        // the widgets shown where their boxes are
        poll(() -> widget("FormInputButton", 0) != null && widget("FormInputButton", 0).isShowing());
        robot.waitForIdle();
    }

    interface Check {
        boolean ok() throws Exception;
    }

    /**
     * Re-runs check every 50 ms and fails with "timed out" once 10 seconds have passed. An
     * exception from check propagates.
     */
    static void poll(Check check) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!check.ok()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /**
     * Matches by simple name only among classes of ice.pilots.html4, so plain toolkit components
     * never match. A matched widget's own children are not searched.
     */
    static void collect(Container container, String simpleName, List<Component> found) {
        for (Component component : container.getComponents()) {
            if (component.getClass().getName().startsWith("ice.pilots.html4.")
                    && component.getClass().getSimpleName().equals(simpleName))
                found.add(component);
            else if (component instanceof Container)
                collect((Container) component, simpleName, found);
        }
    }

    /** the index'th widget of that class in the view, in document order */
    Component widget(String simpleName, int index) {
        List<Component> found = new ArrayList<Component>();
        collect((Container) storm.findViewportByName("main").getPilotComponent(), simpleName, found);
        // An index past the last match gives null, so pollers can wait for a widget that is not
        // there yet.
        return index < found.size() ? found.get(index) : null;
    }

    ThePilot pilot() {
        return (ThePilot) storm.findViewportByName("main").getPilot();
    }

    /**
     * Looks the control up by name in the elements of the document's first form.
     */
    Object control(String name) {
        return ((org.w3c.dom.html.HTMLFormElement) pilot().getDocument().getElementsByTagName("form").item(0))
                .getElements().namedItem(name);
    }

    void click(Component c) throws Exception {
        clickAt(c, c.getHeight() / 2);
    }

    /** a click near the left of the widget, y pixels from its top */
    void clickAt(Component c, int y) throws Exception {
        Point p = onScreen(c);
        // Aims at most 8 px in from the left edge (half the width for narrower widgets), where a
        // checkbox or radio draws its box.
        robot.mouseMove(p.x + Math.min(8, c.getWidth() / 2), p.y + y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        robot.waitForIdle();
    }

    static Point onScreen(Component c) throws Exception {
        Point[] p = new Point[1];
        // The screen location is read on the event thread, and the one-slot array carries it out
        // of the lambda.
        EventQueue.invokeAndWait(() -> p[0] = c.getLocationOnScreen());
        return p[0];
    }

    void type(String text) {
        for (char ch : text.toCharArray()) {
            // A newline is sent as the Enter key. Every other char is pressed and released without
            // modifiers.
            int code = ch == '\n' ? KeyEvent.VK_ENTER : KeyEvent.getExtendedKeyCodeForChar(ch);
            robot.keyPress(code);
            robot.keyRelease(code);
        }
        robot.waitForIdle();
    }

    /** clicks a text widget and types into it, then waits for the element to have the text */
    void typeInto(Component c, String text, String name) throws Exception {
        click(c);
        type(text);
        // Waits until the DOM value equals the whole text, so every key has reached the element
        // before the next step.
        poll(() -> text.equals(value(name)));
    }

    String value(String name) {
        Object e = control(name);
        if (e instanceof org.w3c.dom.html.HTMLInputElement)
            return ((org.w3c.dom.html.HTMLInputElement) e).getValue();
        if (e instanceof org.w3c.dom.html.HTMLTextAreaElement)
            return ((org.w3c.dom.html.HTMLTextAreaElement) e).getValue();
        return null;
    }

    /** whether the first control of that name is checked */
    boolean checked(String name) {
        return ((org.w3c.dom.html.HTMLInputElement) control(name)).getChecked();
    }

    boolean selected(String name, int option) {
        return ((org.w3c.dom.html.HTMLOptionElement) ((org.w3c.dom.html.HTMLSelectElement) control(name)).getOptions()
                .item(option)).getSelected();
    }

    /** gives every control its input through its widget and submits by the submit button */
    String[] fillAndSubmit(String toolkit, File upload) throws Exception {
        boolean swing = toolkit.equals("swing");
        typeInto(widget("FormInputText", 0), "hello", "t");
        // The password field is its own widget class under Swing, but under AWT it is the second
        // FormInputText.
        typeInto(swing ? widget("FormInputPasswordText", 0) : widget("FormInputText", 1), "secret", "p");
        click(widget("FormInputCheckbox", 0));
        // Under AWT, radios are FormInputCheckbox widgets: index 0 is c, 1 is radio a and 2 is
        // radio b. Under Swing, radios are FormInputRadio, and index 1 is b.
        Component radioB = swing ? widget("FormInputRadio", 1) : widget("FormInputCheckbox", 2);
        poll(() -> checked("c"));
        click(radioB);
        // Checking b clears a, the first control named "r", which checked("r") reads.
        poll(() -> !checked("r"));
        Component select = widget("FormSelectChoice", 0);
        // The selection is made on the event thread. Choice.select alone fires no item event, so
        // the AWT branch dispatches one itself.
        EventQueue.invokeAndWait(() -> {
            if (select instanceof JComboBox) {
                ((JComboBox<?>) select).setSelectedIndex(1);
            } else {
                // what the peer does when the user picks the item
                ((Choice) select).select(1);
                select.dispatchEvent(new ItemEvent((Choice) select, ItemEvent.ITEM_STATE_CHANGED, "two", ItemEvent.SELECTED));
            }
        });
        // "2" is the value attribute of the option labelled two.
        poll(() -> "2".equals(((org.w3c.dom.html.HTMLSelectElement) control("s")).getValue()));
        // x and z of the multiple list: a click and a control click in Swing, two clicks (each
        // toggles) in AWT
        Component list = widget("FormSelectList", 0);
        // The list shows 3 rows (size 3) inside about 2 px of border on each side. For example, a
        // height of 64 gives rows of 20 px, so the clicks land at y 12 on x and y 52 on z.
        int row = (list.getHeight() - 4) / 3;
        clickAt(list, 2 + row / 2);
        // Under Swing, Control adds z to the selection instead of replacing x.
        if (swing)
            robot.keyPress(KeyEvent.VK_CONTROL);
        clickAt(list, 2 + row * 5 / 2);
        if (swing)
            robot.keyRelease(KeyEvent.VK_CONTROL);
        poll(() -> selected("m", 0) && !selected("m", 1) && selected("m", 2));
        Component area = widget("FormTextArea", 0);
        // The preferred height is taken before typing, so the assertion shows two typed lines do
        // not make the textarea grow.
        int height = area.getPreferredSize().height;
        // The newline typed here is expected in PAIRS as %0D%0A, that is, submitted as CR LF.
        typeInto(area, "ab\ncd", "ta");
        // as high while typed into
        assertEquals(toolkit, height, area.getPreferredSize().height);
        if (upload != null)
            // the path typed into the upload's field
            typeInto(((Container) widget("FormInputUpload", 0)).getComponent(0), upload.getPath(), "f");
        // Index 1 is the submit button; index 0 is the reset.
        click(widget("FormInputButton", 1));
        String[] request = requests.poll(10, TimeUnit.SECONDS);
        assertNotNull(toolkit + " form submitted", request);
        // the answer is shown in place of the form
        poll(() -> pilot().getDocument().getElementById("answer") != null);
        return request;
    }

    /**
     * Expected name=value pairs in document order. The unchecked radio a is absent, and m appears
     * twice. f and go are added by each test, because the file part differs under multipart.
     */
    static final String PAIRS = "t=hello&p=secret&c=yes&r=b&s=2&m=x&m=z&ta=ab%0D%0Acd";

    @Test(timeout = 60000)
    public void getSendsTheInputInTheQuery() throws Exception {
        for (String toolkit : new String[] { "swing", "awt" }) {
            // An empty enctype.
            show(toolkit, "get", "");
            // the reset button puts back what was typed and clicked
            typeInto(widget("FormInputText", 0), "x", "t");
            click(widget("FormInputCheckbox", 0));
            poll(() -> checked("c"));
            click(widget("FormInputButton", 0));
            Component text = widget("FormInputText", 0);
            poll(() -> "".equals(value("t")) && !checked("c")
                    && "".equals(text instanceof JTextComponent ? ((JTextComponent) text).getText() : ((TextComponent) text).getText()));
            String[] request = fillAndSubmit(toolkit, null);
            assertEquals(toolkit, "GET", request[0]);
            // f is sent empty because no file was chosen. go=Send comes from the submit button's
            // name and value because that button was clicked.
            assertEquals(toolkit, "/submit?" + PAIRS + "&f=&go=Send", request[1]);
        }
    }

    @Test(timeout = 60000)
    public void postSendsTheInputUrlEncoded() throws Exception {
        for (String toolkit : new String[] { "swing", "awt" }) {
            show(toolkit, "post", "");
            String[] request = fillAndSubmit(toolkit, null);
            assertEquals(toolkit, "POST", request[0]);
            assertEquals(toolkit, "/submit", request[1]);
            assertEquals(toolkit, "application/x-www-form-urlencoded", request[2]);
            assertEquals(toolkit, PAIRS + "&f=&go=Send", request[3]);
        }
    }

    @Test(timeout = 60000)
    public void multipartSendsTheInputAndTheFile() throws Exception {
        File upload = folder.newFile("up.txt");
        Files.writeString(upload.toPath(), "file content\n");
        for (String toolkit : new String[] { "swing", "awt" }) {
            show(toolkit, "post", "multipart/form-data");
            String[] request = fillAndSubmit(toolkit, upload);
            assertEquals(toolkit, "POST", request[0]);
            assertTrue(toolkit + " " + request[2], request[2].startsWith("multipart/form-data; boundary="));
            // The boundary is everything after "boundary=", which is 9 characters long.
            String boundary = request[2].substring(request[2].indexOf("boundary=") + 9);
            StringBuilder expected = new StringBuilder();
            // Rebuilds the body from PAIRS: each pair becomes a part holding its URL-decoded
            // value, and the file part f goes in just before go, matching document order. For
            // example, ta=ab%0D%0Acd becomes a part whose content is ab, CR, LF, cd, followed by
            // the CR LF that ends the part.
            for (String pair : (PAIRS + "&go=Send").split("&")) {
                String[] nv = pair.split("=");
                if (nv[0].equals("go"))
                    expected.append("--" + boundary + "\r\nContent-Disposition: form-data; name=\"f\"; filename=\"up.txt\"\r\n"
                            + "Content-Type: application/octet-stream\r\n\r\nfile content\n\r\n");
                expected.append("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + nv[0] + "\"\r\n\r\n"
                        + URLDecoder.decode(nv[1], StandardCharsets.UTF_8) + "\r\n");
            }
            // The closing boundary ends with two dashes.
            expected.append("--" + boundary + "--\r\n");
            assertEquals(toolkit, expected.toString(), request[3]);
        }
    }
}
