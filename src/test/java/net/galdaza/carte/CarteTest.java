/*
 * Runs the Carte map program end to end on a temporary directory holding a blank 200x100 PNG, a
 * quake list and a map description. The description is given either as a "carte."-prefixed
 * properties file or as param tags of an applet in an HTML page. start launches Carte, and waitFor
 * polls until the first symbol list has parsed its symbols. The tests then check where symbols
 * land and how big they are, measure distance and azimuth with mouse drags, draw velocity vectors
 * and great circles, and run the applet entry point. Mouse events are dispatched to the map panel
 * on the Swing event thread.
 */
package net.galdaza.carte;

import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import net.galdaza.geog.Position;

/**
 * The Carte program on a 200x100 pixel map of longitudes 0 to 20 and latitudes 40 to 50.
 */
public class CarteTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The four corners are latitude/longitude pairs, so x = lon * 10 and y = (50 - lat) * 10; for
     * example 45N 5E lands at (50, 50).
     */
    static final String MAP = "title=Test map\nimage=map.png\ncorners=50 0 50 20 40 0 40 20\n"
            + "symbol_list.0=Quakes CATASEISM3 quakes.txt circle 255 0 0 1.0 1\n";

    File writeMap(String mapFile, String content) throws Exception {
        File dir = tmp.getRoot();
        ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "map.png"));
        Files.writeString(new File(dir, "quakes.txt").toPath(),
                "# year month day lat lon depth magnitude\n2020 1 2 45.0 5.0 10.0 6.0\nnot a symbol\n2020 1 3 41.0 19.0 5.0\n");
        File file = new File(dir, mapFile);
        Files.writeString(file.toPath(), content);
        return (file);
    }

    static boolean loaded(CarteImpl impl) {
        // Loaded means the panel exists and the first symbol list has its symbols array; before
        // that, loading is still running off the test thread.
        return (impl != null && impl.cartePanel != null && impl.symbolListVector.size() > 0
                && ((SymbolList) impl.symbolListVector.elementAt(0)).symbols != null);
    }

    static CarteImpl waitFor(CarteImpl[] impl) throws Exception {
        // Polls up to 300 times 100 ms, i.e. 30 s, before failing the "map loaded" assertion.
        for (int i = 0; i < 300 && !loaded(impl[0]); i++) {
            Thread.sleep(100);
        }
        assertTrue("map loaded", loaded(impl[0]));
        // An empty invokeAndWait returns only after every event queued before it has run, so the
        // UI work set off by loading is finished.
        SwingUtilities.invokeAndWait(() -> { });
        return (impl[0]);
    }

    Carte start(String... args) throws Exception {
        Carte carte = new Carte(false, args);
        waitFor(new CarteImpl[] {carte.carteImpl});
        return (carte);
    }

    static void mouse(CarteImpl impl, int id, Point p) throws Exception {
        SwingUtilities.invokeAndWait(() -> impl.cartePanel.dispatchEvent(
                new MouseEvent(impl.cartePanel, id, 0, 0, p.x, p.y, 1, false)));
    }

    @Test
    public void mapReadsAndPlacesSymbols() throws Exception {
        // The multiline "^" adds "carte." in front of every line of MAP.
        Carte carte = start(writeMap("map.carte", MAP.replaceAll("(?m)^", "carte.")).getPath());
        try {
            CarteSymbol[] symbols = ((SymbolList) carte.carteImpl.symbolListVector.elementAt(0)).symbols;
            assertEquals(2, symbols.length);
            assertEquals(new Point(50, 50), symbols[0].location);
            // 41N 19E maps to x = 190, y = (50 - 41) * 10 = 90.
            assertEquals(new Point(190, 90), symbols[1].location);
            // magnitude 6.0 scales the 10 pixel symbol by 6.0 / 3
            assertEquals(20.0, symbols[0].size, 0.0);
            // The second quake has no magnitude, so its symbol keeps the base 10 pixel size.
            assertEquals(10.0, symbols[1].size, 0.0);
            assertEquals("Test map", carte.carteFrame.getTitle());
            // File and Language menus
            assertEquals(2, carte.carteFrame.getJMenuBar().getMenuCount());
        } finally {
            carte.carteFrame.dispose();
        }
    }

    @Test
    public void mapFromHtmlPageParameters() throws Exception {
        // Each key=value line becomes a <param> tag, without the "carte." prefix used by the
        // properties file.
        String params = MAP.replaceAll("(?m)^([^=]+)=(.*)$", "<param name=\"$1\" value=\"$2\">");
        Carte carte = start(writeMap("map.html", "<applet code=\"CarteApp\">\n" + params + "</applet>\n").getPath());
        try {
            assertEquals(new Point(50, 50), ((SymbolList) carte.carteImpl.symbolListVector.elementAt(0)).symbols[0].location);
        } finally {
            carte.carteFrame.dispose();
        }
    }

    @Test
    public void distanceAndAzimuthBetweenTwoPoints() throws Exception {
        Carte carte = start(writeMap("map.carte", MAP.replaceAll("(?m)^", "carte.")).getPath());
        try {
            CarteImpl impl = carte.carteImpl;
            // Mode 0 is the distance panel read below as modes[0].
            SwingUtilities.invokeAndWait(() -> impl.setMode(0));
            mouse(impl, MouseEvent.MOUSE_PRESSED, new Point(50, 50));
            // (150, 90) maps to 41N 15E.
            mouse(impl, MouseEvent.MOUSE_DRAGGED, new Point(150, 90));
            // from 45N 5E to 41N 15E on a sphere of radius 6371 km
            assertEquals("   " + CarteLocaleText.DISTANCE + ": 926.0 km (8.33\u00b0)   " + CarteLocaleText.AZIMUTH + ": 115.2\u00b0",
                    ((CalcDistancePanel) impl.modes[0]).distanceLabel.getText());
        } finally {
            carte.carteFrame.dispose();
        }
    }

    @Test
    public void distanceOnNonGeographicMap() throws Exception {
        Carte carte = start(writeMap("map.carte", MAP.replaceAll("(?m)^", "carte.")).getPath(),
                "-geographic=false", "-echelle=2", "-distance_unit=m", "-azimuth_correction=90");
        try {
            CarteImpl impl = carte.carteImpl;
            SwingUtilities.invokeAndWait(() -> impl.setMode(0));
            mouse(impl, MouseEvent.MOUSE_PRESSED, new Point(50, 50));
            mouse(impl, MouseEvent.MOUSE_DRAGGED, new Point(150, 90));
            // 107.7 pixels of 0.2 m (2 m per map unit, 10 units over 100 pixels)
            assertEquals("   " + CarteLocaleText.DISTANCE + ": 21.54 m   " + CarteLocaleText.AZIMUTH + ": 201.8\u00b0",
                    ((CalcDistancePanel) impl.modes[0]).distanceLabel.getText());
        } finally {
            carte.carteFrame.dispose();
        }
    }

    @Test
    public void velocityVector() throws Exception {
        Carte carte = start(writeMap("map.carte", MAP.replaceAll("(?m)^", "carte.")).getPath());
        try {
            CarteImpl impl = carte.carteImpl;
            EnterVelocityPanel panel = (EnterVelocityPanel) impl.modes[1];
            SwingUtilities.invokeAndWait(() -> impl.setMode(1));
            // In mode 1 a click at (50, 50) sets the origin of the next vector.
            mouse(impl, MouseEvent.MOUSE_CLICKED, new Point(50, 50));
            SwingUtilities.invokeAndWait(() -> {
                panel.velocityNorthTextField.setText("3");
                // North 3 and east 4 make a magnitude of 5, so the vector's east part is 0.8 and
                // its north part 0.6 of its length; north is negative y on screen.
                panel.velocityEastTextField.setText("4");
            });
            clickShow(panel);
            CarteVector vector = (CarteVector) impl.cartePanel.vectorVector.lastElement();
            // the first vector is a tenth of the panel height long
            double length = impl.cartePanel.getHeight() / 10.0;
            assertEquals(new Point(50, 50), vector.location);
            assertEquals(0.8 * length, vector.endLocation.x - 50, 1.0);
            assertEquals(-0.6 * length, vector.endLocation.y - 50, 1.0);
            // The first show used up the origin, so a second show without a new click reports that
            // no origin is set.
            clickShow(panel);
            assertEquals(CarteLocaleText.ENTER_VELOCITY_NO_ORIGIN, impl.messageLabel.getText());
        } finally {
            carte.carteFrame.dispose();
        }
    }

    static void clickShow(EnterVelocityPanel panel) throws Exception {
        for (Component c : panel.getComponents()) {
            // Finds the button by its localized text; if no button matches, nothing is clicked.
            if (c instanceof JButton && ((JButton) c).getText().equals(CarteLocaleText.SHOW_VELOCITY)) {
                SwingUtilities.invokeAndWait(() -> ((JButton) c).doClick());
            }
        }
    }

    @Test
    public void greatCircleAndArc() throws Exception {
        Carte carte = start(writeMap("map.carte", MAP.replaceAll("(?m)^", "carte.")).getPath());
        try {
            CarteImpl impl = carte.carteImpl;
            BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
            Graphics g = image.getGraphics();
            g.setColor(Color.red);
            // 41N 1E to 49N 19E: the great circle passes 45.35N 9.37E, north of the straight line
            new GreatCircle(new Point(10, 90), new Point(190, 10), impl, impl.cartePanel).paint(g);
            // (94, 46) is 45.35N 9.37E on the curve, while (100, 50), the midpoint of the straight
            // segment, stays unpainted.
            assertTrue(painted(image, 94, 46));
            assertFalse(painted(image, 100, 50));
            // 3 degrees around 45N 10E reach 42N 10E
            new GreatCircleArc(new Position(45, 10), 3.0, impl, impl.cartePanel).paint(g);
            // 42N 10E maps to (100, 80).
            assertTrue(painted(image, 100, 80));
        } finally {
            carte.carteFrame.dispose();
        }
    }

    static boolean painted(BufferedImage image, int x, int y) {
        // Searches a 3x3 neighbourhood so that rounding of the drawn line by one pixel still
        // counts as painted.
        for (int i = x - 1; i <= x + 1; i++) {
            for (int j = y - 1; j <= y + 1; j++) {
                if (image.getRGB(i, j) == Color.red.getRGB()) {
                    return (true);
                }
            }
        }
        return (false);
    }

    @Test
    public void appletShowsSameMap() throws Exception {
        File file = writeMap("map.carte", MAP.replaceAll("(?m)^", "carte."));
        java.net.URL base = tmp.getRoot().toURI().toURL();
        AppletContext context = (AppletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {AppletContext.class}, (p, m, a) -> null);
        AppletStub stub = (AppletStub) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {AppletStub.class},
                (p, m, a) -> m.getName().equals("getParameter") ? (a[0].equals("properties") ? file.getPath() : null)
                        : m.getName().endsWith("Base") ? base : m.getName().equals("getAppletContext") ? context
                        : m.getName().equals("isActive") ? Boolean.TRUE : null);
        CarteApp app = new CarteApp();
        app.setStub(stub);
        Frame frame = new Frame();
        frame.add(app);
        frame.setSize(600, 400);
        // texts of another locale, left by an earlier run
        CarteLocaleText.setLocale("it_IT");
        try {
            // The frame is shown and the applet initialised and started on the Swing event thread.
            SwingUtilities.invokeAndWait(() -> {
                frame.setVisible(true);
                app.init();
                app.start();
            });
            CarteImpl impl = waitFor(new CarteImpl[] {app.carteImpl});
            assertEquals(new Point(190, 90), ((SymbolList) impl.symbolListVector.elementAt(0)).symbols[1].location);
            // with no locale parameter, the texts of the default locale
            assertEquals(Locale.getDefault().toString(), CarteLocaleText.getLocaleName());
        } finally {
            frame.dispose();
        }
    }

}
