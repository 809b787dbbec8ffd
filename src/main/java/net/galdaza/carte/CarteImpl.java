/*
 * Builds a map component from string parameters read through its parent, which is an applet or a
 * program frame. init reads the colours, scale, corners and image source (a quadtree folder first,
 * else a plain image with an optional colour scale), then the symbol lists, texts, polylines and
 * circles, creates the CartePanel and then the controls. start then loads the symbol lists on a
 * background thread and refreshes their buttons on the Swing thread. The controls report to
 * actionPerformed, and the chosen mode draws through updateModeDisplay. The corners in latLonVals
 * feed both image loading and the panel, which is always given a copy.
 */
package net.galdaza.carte;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataInputStream;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.galdaza.geog.GeogConstants;
import net.galdaza.geog.GeogCoords;
import net.galdaza.geog.Position;
import net.galdaza.graphics3d.Sample4D;
import net.galdaza.graphics3d.Sample4DSet;
import net.galdaza.graphics3d.Vect2D;
import net.galdaza.image.ColorScale;
import net.galdaza.image.GeographicImage;
import net.galdaza.image.ImageException;
import net.galdaza.image.quadtree.QuadTreeImage;
import net.galdaza.io.GeneralInputStream;
import net.galdaza.swing.ApplicationJComp;
import net.galdaza.swing.JCompParent;
import net.galdaza.swing.SwingText;
import net.galdaza.util.NumberFormat;
import net.galdaza.util.StringExt;

/**
 * The Carte map program component: the map (CartePanel) with its symbol lists, texts, lines and
 * circles, the modes (distance and azimuth, velocity vectors), the symbol list buttons, the cursor
 * position and messages. It runs in the Carte program frame or in the CarteApp applet, whose
 * parameters (see getParameterInfo) describe the map.
 */
public class CarteImpl extends ApplicationJComp implements CarteParent, ActionListener, Runnable {

    /** colour and XOR colour of the lines drawn by the modes: red on a white map */
    public static final Color LINE_COLOR = Color.red;
    public static final Color LINE_XOR_COLOR = Color.white;

    /** number of symbol list buttons in each column */
    protected static final int SYMBOL_LIST_PAD_SIZE = 12;

    /**
     * Locale codes for the language menu, in the same order as the display names built in
     * buildControls; entry i of each must name the same language.
     */
    protected static final String[] LANGUAGES = {"en_US", "fr_FR", "it_IT"};

    /**
     * Replaced by a new menu on every buildControls call, including each language change.
     */
    public JMenu languageMenu = null;

    // map
    protected CartePanel cartePanel = null;
    /**
     * SymbolList elements; init replaces the vector, and the loader thread in run reads it.
     */
    protected Vector symbolListVector = new Vector();
    protected Vector circleVector = new Vector();
    protected Image image = null;
    protected GeographicImage geographicImage = null;
    protected QuadTreeImage quadTreeImage = null;
    protected ColorScale colorScale = null;
    /**
     * Image corners as {latitude, longitude} pairs: upper left, upper right, lower left, lower
     * right.
     */
    protected double[][] latLonVals = null;
    /**
     * Convergence in x and y from the convergence parameter; 0 when it is absent or has fewer than
     * two numbers.
     */
    protected double convergenceX = 0.0;
    protected double convergenceY = 0.0;

    // map parameters
    protected boolean geographic = true;
    /**
     * Distance units per map unit, used by getScaleMultplier only on non-geographic maps.
     */
    protected double echelle = 1.0;
    protected double azimuthCorrection = 0.0;
    protected String distanceUnit = "km";
    protected int refSize = 10;
    /**
     * True only while print is running, so isHardcopy tells the modes they are drawing for paper.
     */
    protected boolean hardcopy = false;

    // controls
    protected Font fontSmall = new Font("SansSerif", Font.PLAIN, 11);
    protected Color controlColor = new Color(230, 230, 230);
    /**
     * Starts empty so removeModes has nothing to do when init calls dispose before any controls
     * exist.
     */
    protected ModeComponent[] modes = new ModeComponent[0];
    /**
     * Null means no mode, shown as the first entry of the mode choice.
     */
    protected ModeComponent currentMode = null;
    protected JComboBox modeChoice = null;
    protected JPanel modePanel = null;
    protected SymbolListPanel symbolListPanel = null;
    protected JCheckBox gridCheckBox = null;
    protected JLabel latLonLabel = new JLabel(" ");
    protected JLabel messageLabel = new JLabel(" ");

    /**
     * Volatile because stop sets it on the caller's thread and run reads it on the loader thread.
     */
    protected volatile boolean stopLoading = false;

    /**
     * The BorderLayout set next is needed by buildControls, which fills its north, center, east
     * and south regions.
     */
    public CarteImpl(JCompParent parent) {
        super(parent);
        setLayout(new BorderLayout());
    }

    //////////////////////////////////////////////////////////////////
    // life cycle

    /**
     * Reads the map parameters, makes the map and the controls.
     */
    public void init() {

        // init can run again on a live component: the running loader is stopped, the old modes and
        // image are released and the old controls removed.
        stop();
        dispose();
        removeAll();
        writeMessage(null);

        // A locale parameter overrides; SwingText then gets CarteLocaleText's resulting locale
        // name, so both agree even without the parameter.
        String locale = getParameter("locale");
        if (locale != null) {
            CarteLocaleText.setLocale(locale);
        }
        SwingText.setLocale(CarteLocaleText.getLocaleName());

        setBackground(parseColor(getParameter("background"), Color.white));
        setForeground(parseColor(getParameter("foreground"), Color.black));
        // Only the literal "false" (any case) turns geographic off; an absent or other value
        // leaves it on.
        geographic = !"false".equalsIgnoreCase(getParameter("geographic"));
        echelle = parseDouble(getParameter("echelle"), 1.0);
        azimuthCorrection = parseDouble(getParameter("azimuth_correction"), 0.0);
        distanceUnit = getParameter("distance_unit") != null ? getParameter("distance_unit") : "km";
        // Truncated to an int, so "12.7" gives 12.
        refSize = (int) parseDouble(getParameter("ref_size"), 10.0);

        // map size for a map with no image, and first size of a quadtree image
        double[] mapSize = parseDoubles(getParameter("map.size"), 2);
        // "1024 768.9" gives 1024 x 768; an absent value or one with fewer than two numbers gives
        // 800 x 600.
        int[] size = mapSize == null ? new int[] {800, 600} : new int[] {(int) mapSize[0], (int) mapSize[1]};

        // image and corners
        image = null;
        geographicImage = null;
        quadTreeImage = null;
        colorScale = null;
        latLonVals = readCorners(getParameter("corners"), size);
        double[] conv = parseDoubles(getParameter("convergence"), 2);
        convergenceX = conv == null ? 0.0 : conv[0];
        convergenceY = conv == null ? 0.0 : conv[1];
        // An image that fails to load leaves a map without image; the error is printed and shown
        // in the message line.
        try {
            // A quadtree parameter wins over image when both are given.
            if (getParameter("quadtree") != null) {
                quadTreeImage = new QuadTreeImage(getParameter("quadtree"), getDocumentBase());
                colorScale = quadTreeImage.getColorScale();
                loadQuadTreeImage(size[0], size[1]);
            } else if (getParameter("image") != null) {
                // The colour scale is read before the image because setGeographicImage hands
                // colorScale to the GeographicImage.
                if (getParameter("colorscale") != null) {
                    colorScale = new ColorScale(new DataInputStream(
                            GeneralInputStream.openStream(getDocumentBase(), getParameter("colorscale"), true)));
                }
                setGeographicImage(GeographicImage.readImage(getDocumentBase(), getParameter("image")));
            }
        } catch (Exception e) {
            System.out.println("ERROR: reading map image: " + e);
            writeMessage(CarteLocaleText.ERROR + ": " + e.getMessage());
        }

        // symbol lists, texts, lines and circles
        symbolListVector = new Vector();
        // Numbering must be continuous: the loop ends at the first missing index, so with
        // symbol_list.0 and symbol_list.2 only the first is read.
        for (int i = 0; getParameter("symbol_list." + i) != null; i++) {
            try {
                // A list that fails is left out, so positions in symbolListVector can differ from
                // the parameter numbers.
                symbolListVector.addElement(new SymbolList(getParameter("symbol_list." + i), refSize, getDocumentBase()));
            } catch (Exception e) {
                // the error is printed by SymbolList
            }
        }
        Vector texteVector = new Vector();
        for (int i = 0; getParameter("texte." + i) != null; i++) {
            CarteItem item = readTexte(getParameter("texte." + i));
            if (item != null) {
                texteVector.addElement(item);
            }
        }
        // All texts go to the panel as one group inside texteList.
        Vector texteList = new Vector();
        texteList.addElement(texteVector);
        Vector polylineVector = new Vector();
        for (int i = 0; getParameter("polyline." + i) != null; i++) {
            try {
                polylineVector.addElement(new CartePolyline(getParameter("polyline." + i), getDocumentBase()));
            } catch (Exception e) {
                System.out.println("ERROR: reading polyline: " + getParameter("polyline." + i) + ": " + e);
            }
        }

        // Longitude wrapping is on only for the value "true".
        cartePanel = new CartePanel(this, "true".equalsIgnoreCase(getParameter("longitude_wrap")), texteList,
                symbolListVector, polylineVector, true, size[0], size[1]);
        // lets the background show where the image does not cover the panel
        cartePanel.setOpaque(false);
        cartePanel.paintLatLonGrid = "true".equalsIgnoreCase(getParameter("latlon_grid"));
        // The panel gets a deep copy, so it cannot change latLonVals.
        cartePanel.initialize(image, copyOf(latLonVals), convergenceX, convergenceY);

        circleVector = new Vector();
        // On a non-geographic map the condition is false at once and no circle is read; an
        // unparseable circle is skipped but later ones are still read.
        for (int i = 0; geographic && getParameter("circle." + i) != null; i++) {
            double[] c = parseDoubles(getParameter("circle." + i), 3);
            if (c != null) {
                circleVector.addElement(new GreatCircleArc(new Position(c[0], c[1]), c[2], this, cartePanel));
            }
        }

        // Must follow the panel's creation: the modes, the grid check box and the symbol list
        // buttons read cartePanel.
        buildControls();

        parent.setTitle(getTitleString());
        updateProgramText();
    }

    /**
     * Starts reading the symbol list files in a thread (see run).
     */
    public void start() {
        // Cleared first, or an earlier stop would end the new loader at once; each start makes a
        // new thread.
        stopLoading = false;
        new Thread(this, "Carte symbol lists").start();
    }

    /**
     * Reads the symbol list files, then shows the symbol list buttons and the symbols.
     */
    public void run() {
        // The locals keep the list and panel of this run, so a later init that replaces the fields
        // does not change what this loop works on.
        Vector lists = symbolListVector;
        CartePanel panel = cartePanel;
        // stopLoading is checked before each list, so a list already being read is finished.
        for (int i = 0; i < lists.size() && !stopLoading; i++) {
            ((SymbolList) lists.elementAt(i)).init(panel, this);
        }
        // The buttons are updated on the Swing event thread, also after an early stop, since the
        // loader thread is not that thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                symbolListPanel.updateButtons(cartePanel);
                revalidate();
                repaint();
            }
        });
    }

    /**
     * Only sets the flag; run sees it before the next list.
     */
    public void stop() {
        stopLoading = true;
    }

    public void cleanUp() {
        // Also erases whatever the current mode has drawn.
        stop();
        if (currentMode != null) {
            currentMode.clearDisplay();
        }
    }

    /**
     * Releases the map image and the mode listeners.
     */
    public void dispose() {
        // Mode mouse listeners are removed before the image is flushed, so no mode reacts on a map
        // being released.
        removeModes();
        if (image != null) {
            image.flush();
        }
    }

    /**
     * Prints the map, in the colours for printing and with the mode lines drawn plainly.
     */
    public void print(Graphics g) {
        // hardcopy is set only for the length of the panel's print call.
        hardcopy = true;
        cartePanel.preparePrintVersion(true);
        cartePanel.print(g);
        hardcopy = false;
        // The scale and colour legend are created again for the screen, replacing those
        // preparePrintVersion(true) set up for printing.
        cartePanel.carteScale = cartePanel.createCarteScale();
        cartePanel.colorScaleLegend = cartePanel.createColorScaleLegend();
        cartePanel.repaint();
    }

    public String getTitleString() {
        // Without a title parameter the title is "Carte".
        String title = getParameter("title");
        return (title != null ? title : "Carte");
    }

    public String getAppletInfo() {
        return ("Carte: map with symbol lists, distances and azimuths, velocity vectors and great circles");
    }

    public String[][] getParameterInfo() {
        return (new String[][] {
            {"title", "string", "window title"},
            {"locale", "string", "language: en_US, fr_FR or it_IT (default: the default locale)"},
            {"image", "URL", "map image (GIF, PNG or JPEG)"},
            {"colorscale", "URL", "colour scale of the image values (as written by DirectColorModelHolder)"},
            {"quadtree", "URL", "quadtree image folder, instead of image; the map follows the window size"},
            {"corners", "8 numbers", "lat lon of the image corners: upper left, upper right, lower left, lower right"},
            {"convergence", "2 numbers", "Lambert conic convergence in x and y"},
            {"longitude_wrap", "boolean", "true if the image wraps around in longitude"},
            {"map.size", "2 ints", "width height of a map without image, first size of a quadtree map"},
            {"geographic", "boolean", "false for a non-geographic (e.g. site) map; default true"},
            {"echelle", "number", "non-geographic map: distance units per map coordinate unit"},
            {"distance_unit", "string", "non-geographic map: distance unit name"},
            {"azimuth_correction", "degrees", "non-geographic map: added to azimuths"},
            {"alphanum_grid", "3 numbers", "lat lon of grid square A0 and square size, for the LAZARET format"},
            {"symbol_list.N", "string", "name format fileURL symbolType R G B sizeFactor [displayed] [bounds]"},
            {"texte.N", "string", "lat lon text [|comment[|URL]]"},
            {"polyline.N", "string", "fileURL R G B: lines of \"lat lon\", '>' starts a segment"},
            {"circle.N", "3 numbers", "lat lon radius: a great circle arc, radius in degrees"},
            {"ref_size", "int", "reference symbol size in pixels (default 10)"},
            {"background", "R G B", "map background colour"},
            {"foreground", "R G B", "map text colour"},
            {"latlon_grid", "boolean", "show the lat/lon grid at start"},
            {"info_path", "string", "path of the mode information pages, relative to the document base"},
            {"enter_velocity.vector.scalefactor", "number", "length factor of velocity vectors"}
        });
    }

    //////////////////////////////////////////////////////////////////
    // map making

    /**
     * Returns the corners given as 8 numbers (lat lon of the upper left, upper right, lower left
     * and lower right image corners); without them, the corners of a map whose coordinates are its
     * pixel coordinates, with y up.
     */
    protected double[][] readCorners(String corners, int[] size) {
        // Without 8 valid numbers, the corners are pixel coordinates with y up: a 800 x 600 map
        // gives upper left (600, 0), upper right (600, 800), lower left (0, 0), lower right (0,
        // 800). Extra numbers past the eighth are ignored; a present but bad value is also
        // reported.
        double[] c = parseDoubles(corners, 8);
        if (c == null) {
            if (corners != null) {
                System.out.println("ERROR: parameter corners: 8 numbers needed: " + corners);
            }
            return (new double[][] {{size[1], 0}, {size[1], size[0]}, {0, 0}, {0, size[0]}});
        }
        return (new double[][] {{c[0], c[1]}, {c[2], c[3]}, {c[4], c[5]}, {c[6], c[7]}});
    }

    /**
     * Gets the area inside the corners from the quadtree image, fitted in width x height with its
     * longitude-latitude proportions.
     */
    protected void loadQuadTreeImage(int width, int height) throws Exception {
        // Fits the corner bounds to the given size, keeping their proportions: with longitudes 0
        // to 10 and latitudes 0 to 5 the aspect is 0.5, so width 800 gives h 400; with height 300
        // that is too tall, so h becomes 300 and w 600.
        double[] b = getBounds(latLonVals);
        double lonMin = b[0], latMin = b[1], lonMax = b[2], latMax = b[3];
        double aspect = (latMax - latMin) / (lonMax - lonMin);
        int w = width;
        int h = (int) (0.5 + w * aspect);
        if (h > height) {
            h = height;
            w = (int) (0.5 + h / aspect);
        }
        // ImageIcon waits until the scaled image is made
        Image scaled = new ImageIcon(quadTreeImage.getScaledImage(lonMin, latMin, lonMax, latMax, w, h)).getImage();
        setGeographicImage(scaled);
    }

    protected void setGeographicImage(Image newImage) {
        // The image spans the corner bounds; image holds its buffered form, which is what the
        // panel draws.
        double[] b = getBounds(latLonVals);
        geographicImage = new GeographicImage(newImage, b[0], b[1], b[2], b[3], colorScale);
        image = geographicImage.getBufferedImage();
    }

    /**
     * Reads "lat lon text [|comment[|URL]]".
     */
    protected CarteItem readTexte(String description) {
        // The first part splits into at most three items, so the text may hold spaces: "45.5 6.2
        // Mont Blanc|summit|page.html" gives 45.5, 6.2, "Mont Blanc", comment "summit" and a URL
        // against the document base. A missing item or bad number is printed and gives null.
        try {
            String[] parts = description.split("\\|");
            String[] items = parts[0].trim().split("\\s+", 3);
            String comment = parts.length > 1 ? parts[1].trim() : null;
            URL url = parts.length > 2 ? new URL(getDocumentBase(), parts[2].trim()) : null;
            return (new CarteItem(new Position(Double.parseDouble(items[0]), Double.parseDouble(items[1])),
                    items[2], comment, url, getForeground()));
        } catch (Exception e) {
            System.out.println("ERROR: in texte description: " + description + ": " + e);
            return (null);
        }
    }

    //////////////////////////////////////////////////////////////////
    // controls

    protected void removeModes() {
        // Each mode's mouse listeners go before the array is emptied, so no old mode keeps
        // reacting to the map.
        for (int i = 0; i < modes.length; i++) {
            modes[i].removeMouseListeners();
        }
        modes = new ModeComponent[0];
        currentMode = null;
    }

    protected void buildControls() {

        // removeAll also takes out cartePanel, which is added back at the center below.
        removeModes();
        removeAll();

        // modes
        modes = new ModeComponent[] {
            new CalcDistancePanel(this, cartePanel, fontSmall, controlColor),
            new EnterVelocityPanel(this, cartePanel, fontSmall, controlColor)
        };
        // Card "" holds the navigation hints shown with no mode; each mode's card is keyed by its
        // title, which setMode shows.
        modePanel = new JPanel(new CardLayout());
        modePanel.add(new JLabel(" " + CarteLocaleText.NAVIGATION_HINTS), "");
        String[] modeNames = new String[modes.length + 1];
        // Entry 0 is the plain display, and mode i sits at entry i + 1, which is why
        // actionPerformed passes the selected index minus one.
        modeNames[0] = CarteLocaleText.DISPLAY;
        for (int i = 0; i < modes.length; i++) {
            modePanel.add(modes[i], modes[i].getTitle());
            modeNames[i + 1] = modes[i].getTitle();
        }
        modeChoice = new JComboBox(modeNames);
        modeChoice.setFont(fontSmall);
        modeChoice.addActionListener(this);
        JPanel north = new JPanel(new BorderLayout());
        north.setBackground(controlColor);
        north.add(modeChoice, BorderLayout.WEST);
        north.add(modePanel, BorderLayout.CENTER);

        // symbol list buttons, grid, cursor position
        symbolListPanel = new SymbolListPanel(symbolListVector, CarteLocaleText.DISPLAY, null, this, fontSmall,
                controlColor, controlColor, true, true, SYMBOL_LIST_PAD_SIZE);
        // Filled now with what is known; run updates the buttons again once the lists are loaded.
        symbolListPanel.updateButtons(cartePanel);
        // Starts in the grid state read from the latlon_grid parameter.
        gridCheckBox = new JCheckBox(CarteLocaleText.SHOW_LAT_LON_GRID, cartePanel.paintLatLonGrid);
        gridCheckBox.setFont(fontSmall);
        gridCheckBox.addActionListener(this);
        JPanel east = new JPanel();
        east.setLayout(new BoxLayout(east, BoxLayout.Y_AXIS));
        east.add(symbolListPanel);
        east.add(gridCheckBox);

        // message, and cursor position at the right
        latLonLabel.setText(CarteLocaleText.LATLON_CURSOR);
        JPanel south = new JPanel(new BorderLayout());
        south.add(messageLabel, BorderLayout.CENTER);
        south.add(latLonLabel, BorderLayout.EAST);

        // The same regions of the constructor's BorderLayout are filled again on each rebuild.
        add(north, BorderLayout.NORTH);
        add(cartePanel, BorderLayout.CENTER);
        add(east, BorderLayout.EAST);
        add(south, BorderLayout.SOUTH);

        // language menu
        languageMenu = new JMenu(CarteLocaleText.LANGUAGE);
        // Display names in the order of LANGUAGES.
        String[] languageNames = {CarteLocaleText.en_US, CarteLocaleText.fr_FR, CarteLocaleText.it_IT};
        for (int i = 0; i < LANGUAGES.length; i++) {
            // A final copy per item, so each menu item's listener keeps its own language.
            final String lang = LANGUAGES[i];
            JMenuItem item = new JMenuItem(languageNames[i]);
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setLanguage(lang);
                }
            });
            languageMenu.add(item);
        }

        revalidate();
        repaint();
    }

    /**
     * Changes the program text to the given language and rebuilds the controls.
     */
    public void setLanguage(String lang) {
        // The new language reaches both text sources before buildControls rebuilds the labels; the
        // rebuild also ends the current mode.
        CarteLocaleText.setLocale(lang);
        SwingText.setLocale(lang);
        writeMessage(null);
        buildControls();
        updateProgramText();
    }

    protected void updateProgramText() {
        // Only the program frame has program text of its own; in the applet nothing more is
        // updated.
        if (parent instanceof Carte) {
            ((Carte) parent).updateProgramText();
        }
    }

    /**
     * Handles the mode choice, the grid check box and the symbol list buttons.
     */
    public void actionPerformed(ActionEvent e) {
        // Every event, the grid box included, ends with the look of all list buttons being
        // refreshed and a repaint.
        Object source = e.getSource();
        if (source == modeChoice) {
            // Choice index 0 becomes -1, which setMode takes as no mode.
            setMode(modeChoice.getSelectedIndex() - 1);
        } else if (source == gridCheckBox) {
            cartePanel.paintLatLonGrid = gridCheckBox.isSelected();
        } else if (source == symbolListPanel.displayAllButton || source == symbolListPanel.removeAllButton) {
            for (int i = 0; i < symbolListVector.size(); i++) {
                ((SymbolList) symbolListVector.elementAt(i)).displayed = source == symbolListPanel.displayAllButton;
            }
        } else if (source instanceof SymbolListCarteButton) {
            SymbolList symbolList = ((SymbolListCarteButton) source).getSymbolList();
            symbolList.displayed = !symbolList.displayed;
        }
        SymbolListCarteButton[] buttons = symbolListPanel.getSymbolListCarteButtons();
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setLook();
        }
        repaint();
    }

    /**
     * Makes mode index the current mode; -1 for none.
     */
    public void setMode(int index) {
        if (currentMode != null) {
            currentMode.clearDisplay();
        }
        // Any index outside the modes, -1 included, gives no mode.
        currentMode = index >= 0 && index < modes.length ? modes[index] : null;
        ((CardLayout) modePanel.getLayout()).show(modePanel, currentMode == null ? "" : currentMode.getTitle());
        // The message is cleared before the new mode writes its own.
        writeMessage(null);
        if (currentMode != null) {
            currentMode.updateMessage();
        }
        repaint();
    }

    //////////////////////////////////////////////////////////////////
    // CarteParent methods

    public void writeMessage(String s) {
        // Null or empty text becomes one space, keeping the label non-empty so it keeps its line
        // height.
        messageLabel.setText(s == null || s.length() == 0 ? " " : s);
    }

    public URL getDocumentBase() {
        return (parent.getDocumentBase());
    }

    public URL getCodeBase() {
        return (parent.getCodeBase());
    }

    /**
     * The current working folder as a URL, or null if it cannot form one.
     */
    public URL getUserDir() {
        try {
            return (new File(System.getProperty("user.dir")).toURI().toURL());
        } catch (MalformedURLException e) {
            return (null);
        }
    }

    public double getEchelle() {
        return (echelle);
    }

    public double getAzimuthCorrection() {
        return (azimuthCorrection);
    }

    public String getDistanceUnit() {
        return (distanceUnit);
    }

    public int getRefSize() {
        return (refSize);
    }

    public void setLatLonText(double latitude, double longitude, double elevation) {
        // Latitude and longitude with three decimals; an elevation, truncated to an int, is added
        // only when there is a colour scale giving its units.
        String text = CarteLocaleText.LAT + " " + NumberFormat.decimalString(latitude, 3) + "  "
                + CarteLocaleText.LON + " " + NumberFormat.decimalString(longitude, 3);
        if (colorScale != null) {
            text += "  " + CarteLocaleText.ELEV + " " + (int) elevation + " " + colorScale.units;
        }
        latLonLabel.setText(text);
    }

    /**
     * km per degree of latitude on a geographic map, else distance units per map unit.
     */
    public double getScaleMultplier() {
        // GeogConstants.DEG2KM on geographic maps; else the echelle parameter.
        return (geographic ? GeogConstants.DEG2KM : echelle);
    }

    /**
     * Returns the position (x latitude, y longitude) of a point given by a grid square name, a
     * letter column (A is 0) and a row number, e.g. "C12", and its offsets inside the square. The
     * grid is set by the parameter alphanum_grid: the position of square A0 and the square size.
     */
    public Vect2D alphanum2latlon(String alphaNumPosition, double latitude0, double longitude0) {
        // Leading letters form the column in base 26 with A as 0, the rest the row: with
        // alphanum_grid "40 5 0.1", "c12" gives column 2, row 12, so latitude 40 + 12 * 0.1 = 41.2
        // and longitude 5 + 2 * 0.1 = 5.2, each plus the given offset. "B" and "AB" both give
        // column 1. No grid or no letter throws IllegalArgumentException; a non-numeric row throws
        // NumberFormatException.
        double[] grid = parseDoubles(getParameter("alphanum_grid"), 3);
        String name = alphaNumPosition.trim().toUpperCase();
        int nLetters = 0;
        while (nLetters < name.length() && Character.isLetter(name.charAt(nLetters))) {
            nLetters++;
        }
        if (grid == null || nLetters == 0) {
            throw new IllegalArgumentException("grid square: " + alphaNumPosition + ", alphanum_grid: " + getParameter("alphanum_grid"));
        }
        int column = 0;
        for (int i = 0; i < nLetters; i++) {
            column = column * 26 + (name.charAt(i) - 'A');
        }
        int row = Integer.parseInt(name.substring(nLetters));
        return (new Vect2D(grid[0] + row * grid[2] + latitude0, grid[1] + column * grid[2] + longitude0));
    }

    /**
     * Draws the great circle arcs, then what the current mode shows.
     */
    public void updateModeDisplay(Graphics graphics) {
        // Circles go first, so the mode's drawing lies above them.
        graphics.setColor(LINE_COLOR);
        for (int i = 0; i < circleVector.size(); i++) {
            ((GreatCircleArc) circleVector.elementAt(i)).paint(graphics);
        }
        if (currentMode != null) {
            currentMode.updateDisplay(graphics);
        }
    }

    public boolean isHardcopy() {
        return (hardcopy);
    }

    public void showDocument(URL url) {
        try {
            // An applet opens the page in a new browser window; a program uses the desktop
            // browser. Any failure only goes to the message line.
            if (parent instanceof Applet) {
                ((Applet) parent).getAppletContext().showDocument(url, "_blank");
            } else {
                Desktop.getDesktop().browse(url.toURI());
            }
        } catch (Exception e) {
            writeMessage(CarteLocaleText.ERROR + ": " + url + ": " + e);
        }
    }

    public boolean allowActiveLinks() {
        // Links are active with no mode; otherwise the mode decides.
        return (currentMode == null || currentMode.allowActiveLinks());
    }

    /**
     * Gets a quadtree image fitting the new size, and updates the symbol list buttons, which
     * depend on the map area.
     */
    public void cartePanelResized(int width, int height) {
        // Only a quadtree map reloads, and only when both sides are at least 16 pixels; the
        // buttons are updated for any map, once they exist.
        if (imageIsResizable() && width >= 16 && height >= 16) {
            try {
                loadQuadTreeImage(width, height);
                cartePanel.initialize(image, copyOf(latLonVals), convergenceX, convergenceY);
            } catch (Exception e) {
                writeMessage(CarteLocaleText.ERROR + ": " + e.getMessage());
            }
        }
        if (symbolListPanel != null) {
            symbolListPanel.updateButtons(cartePanel);
            revalidate();
        }
    }

    public boolean imageIsResizable() {
        return (quadTreeImage != null);
    }

    public boolean isGeographic() {
        return (geographic);
    }

    public boolean isApplet() {
        return (parent.isApplet());
    }

    public ColorScale getColorScale() {
        return (colorScale);
    }

    /**
     * Returns the colour scale value of the image pixel (there is one image layer).
     */
    public int getValueInImage(int x, int y, int iLayer) {
        // iLayer is not used: layer 0 is always read. Missing image or scale and image errors both
        // surface as IllegalStateException.
        if (geographicImage == null || colorScale == null) {
            throw new IllegalStateException("no image with a colour scale");
        }
        try {
            return (geographicImage.getValue(colorScale, x, y, 0));
        } catch (ImageException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    /**
     * Returns the map samples inside zone (in component coordinates): first a set per displayed
     * symbol list, of its symbols (z the depth, negative down), then a set of image values (taken
     * as elevations in m) on a grid of step sampleStepKm.
     *
     * @param absValueFlag true to use absolute depths and values
     */
    public Sample4DSet[][] getMapSamples(GeogCoords coords, Position[] positions, Shape zone, double sampleStepKm,
            boolean absValueFlag) {

        // Hidden lists and lists with no symbols loaded are skipped, but each sample keeps its
        // list's index in symbolListVector, so set indices can have gaps. Depth goes in negated as
        // the vertical coordinate and as is as the value.
        Vector sets = new Vector();
        for (int i = 0; i < symbolListVector.size(); i++) {
            SymbolList symbolList = (SymbolList) symbolListVector.elementAt(i);
            if (!symbolList.displayed || symbolList.symbols == null) {
                continue;
            }
            Vector samples = new Vector();
            for (int j = 0; j < symbolList.symbols.length; j++) {
                CarteSymbol symbol = symbolList.symbols[j];
                if (zone.contains(symbol.location)) {
                    double depth = absValueFlag ? Math.abs(symbol.depth) : symbol.depth;
                    Sample4D sample = coords.toSample(symbol.position, -depth, (float) depth, i);
                    sample.setColor(symbolList.color);
                    samples.addElement(sample);
                }
            }
            sets.addElement(new Sample4DSet(symbolList.name, symbolList.color, toArray(samples)));
        }
        Sample4DSet[] symbolSets = new Sample4DSet[sets.size()];
        sets.copyInto(symbolSets);

        Vector imageSamples = new Vector();
        if (geographicImage != null && colorScale != null) {
            // The grid step in pixels is sampleStepKm divided by the panel scale, at least one
            // pixel: a 5 km step with a scale of 2 gives 2.5 pixels. Values go in divided by 1000
            // as heights, and take the index after the last symbol list.
            double step = Math.max(1.0, sampleStepKm / cartePanel.getScale());
            Rectangle r = zone.getBounds();
            for (double y = r.y; y < r.y + r.height; y += step) {
                for (double x = r.x; x < r.x + r.width; x += step) {
                    if (zone.contains(x, y) && cartePanel.imageContains(new Point((int) x, (int) y))) {
                        int value = getValueInImage((int) x, (int) y, 0);
                        double v = absValueFlag ? Math.abs(value) : value;
                        Position p = cartePanel.componentCoordsToLatLon(x, y);
                        imageSamples.addElement(coords.toSample(p, v / 1000.0, (float) v, symbolListVector.size()));
                    }
                }
            }
        }
        // The image set is always returned, empty without image or scale; it is named by the
        // scale's units, else "".
        Sample4DSet imageSet = new Sample4DSet(colorScale == null ? "" : colorScale.units, null, toArray(imageSamples));
        return (new Sample4DSet[][] {symbolSets, {imageSet}});
    }

    public String getInfoFilePath() {
        return (getParameter("info_path"));
    }

    public String getParameter(String paramName) {
        return (parent.getParameter(paramName));
    }

    //////////////////////////////////////////////////////////////////
    // utilities

    protected static Sample4D[] toArray(Vector samples) {
        Sample4D[] array = new Sample4D[samples.size()];
        samples.copyInto(array);
        return (array);
    }

    /**
     * Returns the longitude-latitude bounds of corners: min lon, min lat, max lon, max lat.
     */
    protected static double[] getBounds(double[][] corners) {
        // Starts at the extremes so the first corner sets every bound; corners are {lat, lon}, so
        // index 1 feeds the longitudes.
        double[] b = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        for (int i = 0; i < corners.length; i++) {
            b[0] = Math.min(b[0], corners[i][1]);
            b[1] = Math.min(b[1], corners[i][0]);
            b[2] = Math.max(b[2], corners[i][1]);
            b[3] = Math.max(b[3], corners[i][0]);
        }
        return (b);
    }

    protected static double[][] copyOf(double[][] v) {
        double[][] copy = new double[v.length][];
        for (int i = 0; i < v.length; i++) {
            // Each row is cloned, so changes to the copy leave the original unchanged.
            copy[i] = v[i].clone();
        }
        return (copy);
    }

    /**
     * Returns the first n numbers of a white-space separated list, or null if there are fewer or
     * one is not a number.
     */
    protected static double[] parseDoubles(String s, int n) {
        // Numbers past the first n are ignored: ("1 2 3", 2) gives {1, 2}.
        if (s == null) {
            return (null);
        }
        String[] items = StringExt.parse(s);
        if (items.length < n) {
            return (null);
        }
        double[] values = new double[n];
        try {
            for (int i = 0; i < n; i++) {
                values[i] = Double.parseDouble(items[i]);
            }
        } catch (NumberFormatException e) {
            return (null);
        }
        return (values);
    }

    protected static double parseDouble(String s, double defaultValue) {
        double[] v = parseDoubles(s, 1);
        return (v == null ? defaultValue : v[0]);
    }

    protected static Color parseColor(String s, Color defaultColor) {
        double[] rgb = parseDoubles(s, 3);
        // Each component is truncated, so "255 128.9 0" gives (255, 128, 0); a component outside 0
        // to 255 makes Color throw IllegalArgumentException.
        return (rgb == null ? defaultColor : new Color((int) rgb[0], (int) rgb[1], (int) rgb[2]));
    }

}
