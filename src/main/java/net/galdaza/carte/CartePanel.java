package net.galdaza.carte;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.net.URL;
import java.util.Vector;

import javax.swing.JPanel;

import net.galdaza.geog.Position;
import net.galdaza.image.ColorScaleLegend;

// display panel for image and associated map information

public class CartePanel extends JPanel implements MouseListener, MouseMotionListener, ComponentListener {

    protected CarteParent parentCarte;

    // map image
    protected Image image = null;

    // latitude-longitude coordinates of corners of image 
    //    0      1      2      3
    // 	 sw     se     nw     ne
    // lat lon, lat lon, lat lon, lat lon
    protected double[][] latLonVals;
    protected double[][] latLonValsOriginal;

    // convergence for Lambert conic projection
    protected double convergenceX;
    protected double convergenceY;

    // true if the image internally wraps around the 0-360 degrees longitude
    protected boolean longitudeWrap = false;
    /**
     * Set only in initialize, and only when longitudeWrap is true.
     */
    protected double minLongitude;
    protected double maxLongitude;

    // component height and width
    protected int cartePanelHeight = -1;
    protected int cartePanelWidth = -1;

    // vector of text objects
    protected Vector texteVector;

    // vector of polygon/symbol list objects
    protected Vector symbolListVector;

    // vector of polyline objects
    protected Vector polylineListVector;

    // vector of vector objects
    protected Vector vectorVector = new Vector();

    // map scale object
    protected CarteScale carteScale = null;
    /**
     * -1 until createCarteScale sets it.
     */
    protected int carteScaleWidth = -1;
    /**
     * Default strip height until paint sets it to three text lines.
     */
    protected int scaleHeight = 10;
    protected boolean createScale = false;

    // color scale object
    protected ColorScaleLegend colorScaleLegend = null;

    // lat-lon grid objects
    protected LatLonGrid latLonGrid = null;
    protected boolean paintLatLonGrid = false;

    // URL associated with active link
    protected URL activeURL = null;

    // current cursor displayed
    protected Cursor currentCursor = new Cursor(Cursor.DEFAULT_CURSOR);
    // hand cursor displayed (active links, hypocenter)
    protected Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);
    // wait cursor displayed when drawing
    protected Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);

    // show hand cursor, as when over hypocenter
    protected boolean showHandCursor = false;

    protected boolean isPainting = false;


    /**
     * Construct a CartePanel
     *
     * @param	parentCarte	the parent Carte object
     * @param   longitudeWrap   boolean, true if the image internally wraps around the 0-360 degrees longitude
     * @param	texteList	the static text attributes in pixel coordinates
     * @param	symbolListVector	a Vector of SymbolList objects
     * @param	polylineListVector	a Vector of PolyLine objects
     * @param	createScale	true if map scale is painted
     * @param	cartePanelWidth	the carte panel width, ignored if image is available
     * @param	cartePanelHeight	the carte panel height, ignored if image is available
     */
    public CartePanel(CarteParent parentCarte, boolean longitudeWrap, Vector texteList, Vector symbolListVector, Vector polylineListVector, boolean createScale, int cartePanelWidth, int cartePanelHeight) {
        super();

        this.parentCarte = parentCarte;
        this.longitudeWrap = longitudeWrap;
        this.symbolListVector = symbolListVector;
        this.polylineListVector = polylineListVector;
        this.createScale = createScale;

        activateMouseListeners();
        addComponentListener(this);

        setBackground(parentCarte.getBackground());

        setDoubleBuffered(true);

        // if no image is available, set size from passed parameters
        if (image == null) {
            this.cartePanelWidth = cartePanelWidth;
            this.cartePanelHeight = cartePanelHeight;
        }

        texteVector = new Vector();

        // put passed texteList into Vector, can add later to this Vector
        for (int i = 0; i < texteList.size(); i++) {
            Vector v = (Vector) texteList.elementAt(i);
            for (int j = 0; j < v.size(); j++) {
                texteVector.add(v.elementAt(j));
            }
        }


    }


    /**
     * AWT keeps duplicate listeners, so calling this twice without disactivateMouseListeners
     * delivers each event twice.
     */
    public void activateMouseListeners() {
        addMouseListener(this);
        addMouseMotionListener(this);
    }


    public void disactivateMouseListeners() {
        removeMouseListener(this);
        removeMouseMotionListener(this);
    }


    /**
     * Initialize the carte panel
     *
     * @param	image	the image object containing the map image
     * @param	latLonVals	the lat-lon coordinates of each corner of the map
     * @param	convergenceX	the Lambert conformal convergence angle in the horizontal direction
     * @param	convergenceY	the Lambert conformal convergence angle in the vertical direction
     */
    public void initialize(Image image, double[][] latLonVals, double convergenceX, double convergenceY) {

        this.image = image;
        this.convergenceX = convergenceX;
        this.convergenceY = convergenceY;

        // if image results from longitude wrap 
        if (longitudeWrap) {
            // An eastern longitude not above its western one means the image crosses the wrap
            // point; adding 360 keeps the longitude interpolation monotonic. E.g. west 170 and
            // east -170 become 170 to 190, and the span is 170..190. This changes the caller's
            // array in place.
            if (latLonVals[0][1] >= latLonVals[1][1]) {
                latLonVals[1][1] += 360.0;
            }
            if (latLonVals[2][1] >= latLonVals[3][1]) {
                latLonVals[3][1] += 360.0;
            }
            minLongitude = Math.min(latLonVals[0][1], latLonVals[2][1]);
            maxLongitude = Math.max(latLonVals[1][1], latLonVals[3][1]);
        }

        this.latLonVals = latLonVals;

        // copy latLonVals to latLonValsOriginal
        double v[][] = new double[4][2];
        for (int i = 0; i < latLonVals.length; i++) {
            for (int j = 0; j < latLonVals[i].length; j++) {
                v[i][j] = latLonVals[i][j];
            }
        }
        this.latLonValsOriginal = v;

        // create components which depend on image dimensions
        if (createScale) {
            // Needs the image set first, since the scale width and scale value come from the image
            // size.
            carteScale = createCarteScale();
            colorScaleLegend = createColorScaleLegend();
        }

        // create lat-lon grid, and box around carte
        latLonGrid = new LatLonGrid(parentCarte, this);

        // Must follow the assignment of image and latLonVals, which the conversion reads.
        convertObejectCoordsToPixelCoordinates();

        setCursor(currentCursor);
    }


    /**
     * Records the cursor to restore later; temporary wait and hand cursors go through
     * super.setCursor to leave it unchanged.
     */
    public void setCursor(Cursor cursor) {
        super.setCursor(cursor);
        this.currentCursor = cursor;
    }


    public void setWaitCursor() {
        super.setCursor(waitCursor);
    }


    public void unsetWaitCursor() {
        super.setCursor(this.currentCursor);
    }


    protected void convertObejectCoordsToPixelCoordinates() {

        // text objects
        for (int i = 0; i < texteVector.size(); i++) {
            CarteItem carteItem = (CarteItem) texteVector.elementAt(i);
            // Positions are recomputed from each item's lat-lon.
            carteItem.setLocation(latLonToComponentCoords(carteItem.position));
        }

        for (int i = 0; i < symbolListVector.size(); i++) {
            SymbolList symbolList = (SymbolList) symbolListVector.elementAt(i);
            symbolList.setCoordinates(this);
        }

        for (int i = 0; i < polylineListVector.size(); i++) {
            CartePolyline cartePolyline = (CartePolyline) polylineListVector.elementAt(i);
            cartePolyline.setCoordinates(this);
        }

        for (int i = 0; i < vectorVector.size(); i++) {
            CarteVector carteVector = (CarteVector) vectorVector.elementAt(i);
            carteVector.setCoordinates(this);
        }
    }


    /**
     * Order matters: sizes are recomputed, the parent is told, then pixel positions are recomputed
     * from lat-lon, because they depend on the image size.
     */
    public void componentResized(ComponentEvent ev) {

        resetSize();
        // refresh map, allow for changes caused by size change
        parentCarte.cartePanelResized(cartePanelWidth, cartePanelHeight);

        convertObejectCoordsToPixelCoordinates();
        parentCarte.repaint();
    }


    public void componentMoved(ComponentEvent ev) {
    }


    /**
     * Treated as a resize, so positions are computed on first display.
     */
    public void componentShown(ComponentEvent ev) {
        componentResized(ev);
    }


    public void componentHidden(ComponentEvent ev) {
    }


    protected void resetSize() {

        if (image == null) { // for printing
            // resize to fit window
            Dimension d = parentCarte.getSize();
            int w = d.width;
            // Keep the aspect ratio: fit the width first, then fit the height if the result is too
            // tall. E.g. 400x300 in an 800x500 parent: h 600 reaches 490, so h becomes 500 and w
            // 666.
            int h = (int) (cartePanelHeight * (double) w / (double) cartePanelWidth);
            if (h >= d.height - scaleHeight) {
                h = d.height;
                w = (int) (cartePanelWidth * (double) h / (double) cartePanelHeight);
            }
            cartePanelWidth = w;
            cartePanelHeight = h;
            if (createScale) {
                carteScale = createCarteScale();
            }

        } else if (parentCarte.imageIsResizable()) {
            // resize from user resize of window
            cartePanelWidth = getWidth();
            // Reserves the strip below the image for the scale.
            cartePanelHeight = getHeight() - scaleHeight;
            if (createScale) {
                carteScale = createCarteScale();
            }
        }

    }

    public int getScaleHeight() {
        return (scaleHeight);
    }


    protected Image getImage() {
        return (image);
    }


    protected int getImageHeight() {
        if (image == null) {
            return (cartePanelHeight);
        }
        else {
            // An AWT image that is not yet loaded reports -1.
            return (image.getHeight(null));
        }
    }


    protected int getImageWidth() {
        if (image == null) {
            return (cartePanelWidth);
        }
        else {
            return (image.getWidth(null));
        }
    }


    public double getScale() {

        int x = getImageWidth() / 2;
        int y1 = 0;
        int y2 = getImageHeight();
        // Wrapping is folded here, but only latitude is used.
        Position latLonTop = componentCoordsToLatLon(new Point(x, y1));
        Position latLonBot = componentCoordsToLatLon(new Point(x, y2));

        // Degrees of latitude per pixel down the centre column, times the parent's multiplier.
        // E.g. 50 to 40 over 500 px gives 0.02 times the multiplier.
        double scale = parentCarte.getScaleMultplier() * Math.abs((latLonTop.latitude - latLonBot.latitude)) / ((double) (y2 - y1));
        return (scale);
    }


    public CarteScale createCarteScale() {

        // scale width  *** tune here ***
        carteScaleWidth = 2 * getImageWidth() / 3;

        return (new CarteScale(getScale(), parentCarte.getBackground(), parentCarte.getForeground()));
    }


    public ColorScaleLegend createColorScaleLegend() {

        // Null when the parent has no colour scale; paint skips a null legend.
        if (parentCarte.getColorScale() != null) {
            return (new ColorScaleLegend(parentCarte.getColorScale(), parentCarte.getBackground(), parentCarte.getForeground(), this));
        }
        else {
            return (null);
        }
    }


    public void preparePrintVersion(boolean printVersion) {

        // Foreground and background are swapped for printing. The colours come from the parent
        // each time, so calling again does not swap them back.
        if (carteScale != null) {
            carteScale.setForeground(parentCarte.getBackground());
            carteScale.setBackground(parentCarte.getForeground());
        }
        if (colorScaleLegend != null) {
            colorScaleLegend.setForeground(parentCarte.getBackground());
            colorScaleLegend.setBackground(parentCarte.getForeground());
        }
    }


    // accessor methods

    public double[][] getLatLonVals() {
        // Returns a copy, so callers cannot change the corners this panel uses.
        double v[][] = new double[latLonVals.length][latLonVals[0].length];
        for (int i = 0; i < latLonVals.length; i++) {
            for (int j = 0; j < latLonVals[i].length; j++) {
                v[i][j] = latLonVals[i][j];
            }
        }
        return (v);
    }


    public Rectangle2D.Double getLatLonBounds() {

        // NOTE Rectangle() and Rectangle2D have axis x upward, y to right,
        // whereas this gives x to right, y upward, so coord transform needed in method calls
        Rectangle2D.Double r = new Rectangle2D.Double(latLonVals[2][1], latLonVals[2][0], latLonVals[1][1] - latLonVals[2][1], latLonVals[1][0] - latLonVals[2][0]);
        // x and y are the row 2 longitude and latitude, and width and height run to row 1, so the
        // height is negative when row 1 lies south of row 2.
        return (r);
    }


    public Vector getSymbolListVector() {
        return (symbolListVector);
    }


    public Vector getPolylineListVector() {
        return (polylineListVector);
    }


    public Vector getTexteVector() {
        return (texteVector);
    }


    public Vector getVectorVector() {
        return (vectorVector);
    }


    public int addTexteVectorElement(CarteItem carteItem) {

        // add text objects
        carteItem.setLocation(latLonToComponentCoords(carteItem.position));

        // check that item is inside image
        Point p = carteItem.location;
        // Edges count as inside, so x may equal the image width. The item's location is set even
        // when it is rejected with -1.
        if (p.x < 0 || p.x > getImageWidth() || p.y < 0 || p.y > getImageHeight()) {
            return (-1);
        }

        // add item
        texteVector.addElement(carteItem);

        // return item index
        final int itemIndex = texteVector.size() - 1;

        return (itemIndex);
    }


    public void addVectorVectorElement(CarteVector carteVector) {
        vectorVector.addElement(carteVector);
    }


    /**
     * Get an clipped reference to the current Graphics context of the CartePanel, to avoid painting in area outside of image.
     *
     * @return the current Graphics object to the image region of the CartePanel.
     */
    public Graphics getImageClipGraphics() {
        return (getImageClipGraphics(getGraphics()));
    }


    /**
     * Get an clipped instance of the Graphics context of the CartePanel, to avoid painting in area outside of image. Useful if you've already got a Graphics object
     * and need to create a new instance so it can be disposed of (e.g when printing with Swing).
     *
     * @param g an existing Graphics context
     * @return the current Graphics object to the image region of the CartePanel .
     */
    public Graphics getImageClipGraphics(Graphics g) {

        // With no area, or with an unloaded image whose size reads -1, g itself is returned rather
        // than a new context.
        if (getImageWidth() < 1 || getImageHeight() < 1) {
            return (g);
        }
        else {
            return (g.create(0, 0, getImageWidth(), getImageHeight()));
        }
    }


    public void print(Graphics g) {
        paint(g);
    }


    public void repaint() {
        isPainting = true;
        super.repaint();
    }


    // update display
    public void paint(Graphics g) {

        isPainting = true;

        // super.setCursor leaves currentCursor holding the cursor to restore afterwards.
        setWaitCursor();

        Color c = null;
        int maxTextWidth = -1;
        int maxTextHeight = -1;

        // create FontMetrics for painting
        if (paintLatLonGrid || carteScale != null) {
            FontMetrics fm = g.getFontMetrics();
            maxTextWidth = fm.getMaxAdvance();
            maxTextHeight = fm.getMaxDescent() + fm.getMaxAscent();
        }

        // erase
        unDrawBox();

        // paint image
        if (image != null) {
            // Any XOR box was erased just before this, while its pixels were still on screen.
            // XOR-drawing it after the image is drawn would add a box instead of removing it.
            g.drawImage(image, 0, 0, this);
        }

        // paint lat-lon grid
        if (paintLatLonGrid) {
            c = g.getColor();
            g.setColor(Color.LIGHT_GRAY);
            latLonGrid.paintGrid(g, maxTextWidth, maxTextHeight);
            g.setColor(c);
        }

        // paint carte scale and color scale
        if (carteScale != null) {
            // The strip below the image is three text lines high, e.g. 14 px fonts give 42. This
            // replaces the default of 10 and also changes later resetSize results.
            scaleHeight = 3 * maxTextHeight;
            // scale width  *** tune here ***
            int w = Math.min(getSize().width, carteScaleWidth);
            int y = getSize().height - scaleHeight;

            // hClip is the top of the strip: the image bottom, or the strip top with a red divider
            // when the strip would overlap the image.
            int hClip = getImageHeight();
            if (y < hClip) {
                c = g.getColor();
                g.setColor(Color.red);
                g.drawLine(0, y - 1, w, y - 1);
                g.setColor(c);

                hClip = y;
            }

            Graphics gClip = g.create();
            // setPaintMode keeps the copy from inheriting an XOR mode.
            gClip.setPaintMode();

            gClip.setClip(0, hClip, w, scaleHeight);
            carteScale.paint(gClip);

            // The colour legend gets whatever width remains to the right of the scale bar.
            gClip.setClip(w, hClip, getSize().width - w, scaleHeight);
            if (colorScaleLegend != null) {
                colorScaleLegend.paint(gClip);
            }

            gClip.dispose();
        }

        // Overlays below are clipped to the image rectangle.
        Graphics gImage = getImageClipGraphics(g);

        // draw polylines
        for (int i = 0; i < polylineListVector.size(); i++) {
            CartePolyline cartePolyline = (CartePolyline) polylineListVector.elementAt(i);
            cartePolyline.paint(gImage);
        }

        // draw symbol lists, in reverse order
        for (int i = symbolListVector.size() - 1; i >= 0; i--) {
            // The first list in the vector paints last, so it ends up on top.
            SymbolList symbolList = (SymbolList) symbolListVector.elementAt(i);
            symbolList.paint(gImage);
        }

        // draw station/well names
        for (int i = 0; i < texteVector.size(); i++) {
            CarteItem carteItem = (CarteItem) texteVector.elementAt(i);
            carteItem.paint(gImage);
        }

        parentCarte.updateModeDisplay(gImage);

        gImage.dispose();

        // reset cursor
        setCursor(currentCursor);

        isPainting = false;
    }


    private int paintCount = 0;


    /**
     * XOR drawing means a second draw of the same rectangle restores the pixels. Only the last box
     * is remembered, so call unDrawBox before drawing another, or the earlier one stays on screen.
     */
    public void drawBox(Rectangle r) {
        Graphics g = getImageClipGraphics();

        g.setColor(boxColor);
        g.setXORMode(boxXORColor);

        g.drawRect(r.x, r.y, r.width, r.height);

        g.dispose();

        // A copy, so that later changes to r cannot shift what unDrawBox erases.
        lastBoxRectangle = new Rectangle(r);
    }


    public void unDrawBox() {
        if (lastBoxRectangle == null) {
            return;
        }

        // redraw last box in XOR mode to erase it
        Graphics g = getImageClipGraphics();
        g.setColor(boxColor);
        g.setXORMode(boxXORColor);

        g.drawRect(lastBoxRectangle.x, lastBoxRectangle.y, lastBoxRectangle.width, lastBoxRectangle.height);

        g.dispose();

        lastBoxRectangle = null;
    }


    protected Rectangle lastBoxRectangle = null;
    protected java.awt.Color boxColor = Color.white;
    protected java.awt.Color boxXORColor = Color.black;


    /**
     * Get the component coordinates of an image given its latitude and longitude.
     *
     * @param position The Position of the point to convert.
     * @return The converted point.
     */
    public Point latLonToComponentCoords(Position position) {
        return (latLonToComponentCoords(position, false, false));
    }

    /**
     * Get the component coordinates of an image given its latitude and longitude.
     *
     * @param position      The Position of the point to convert.
     * @param ignoreWrap    If set, ignore any globe wrap of the longitude.
     * @param ignoreMinMax  If set, ignore any latitude and longitude limits.
     * @return The converted point.
     */
    public Point latLonToComponentCoords(Position position, boolean ignoreWrap, boolean ignoreMinMax) {

        double lat = position.latitude;
        double lon = position.longitude;
        // adjust longitude to wrap around for globe wrap
        // keep globe wrap consistent with minLongitude and maxLongitude
        if (longitudeWrap && !ignoreWrap) {
            // Wrapping runs in two stages: first fold into -180..180, then shift into the
            // minLongitude..maxLongitude span set in initialize. E.g. with span 170..190 and lon
            // -175, the first stage leaves -175 and the second adds 360, giving 185. Each stage
            // makes at most 10 shifts, so very large values still end the loops.
            int count = 0;
            while (lon < -180.0 && count++ < 10) {
                lon += 360;
            }
            while (lon > 180.0 && count++ < 10) {
                lon -= 360;
            }
            if (!ignoreMinMax) {
                // Reset so that the min-max stage gets its own 10 shifts rather than whatever the
                // first stage left.
                count = 0;
                while (lon < minLongitude && count++ < 10) {
                    lon += 360;
                }
                while (lon > maxLongitude && count++ < 10) {
                    lon -= 360;
                }
            }
        }

        Point c = new Point();

        // for programmers convenience, use coordinate system for image where y-coords increase going up
        int xSize = this.getImageHeight();
        int ySize = this.getImageWidth();

        // first find portion of y = constant line from left side
        double tLeft = xSize * (lat - latLonVals[0][0]) / (latLonVals[2][0] - latLonVals[0][0]);
        // then find portion of y = constant line from right side
        double tRight = xSize * (lat - latLonVals[1][0]) / (latLonVals[3][0] - latLonVals[1][0]);

        // then find portion of x = constant line from both edges
        double dl1 = ySize * (lon - latLonVals[0][1]) / (latLonVals[1][1] - latLonVals[0][1]);
        double dl2 = ySize * (lon - latLonVals[2][1]) / (latLonVals[3][1] - latLonVals[2][1]);

        // slopes of the two bounding lines
        double yOverXSlope = (tRight - tLeft) / ySize;
        double xOverYSlope = (dl1 - dl2) / xSize;

        // intersection of the two linear bounding lines
        double y0 = (yOverXSlope * dl2 + tLeft) / (1.0 - yOverXSlope * xOverYSlope);
        // y then gets a convergence shift of convergenceY * image height * cos(...): the full
        // shift at mid-width and none at the edges. E.g. convergenceY 0.02 and height 500 lift the
        // centre by 10 px.
        double x = (xSize - y0) * xOverYSlope + dl2;

        // Lambert conic convergence: curved line follows cos from one side to the other
        double y = y0 + convergenceY * xSize * Math.cos(Math.PI * (x - ySize / 2.0) / ySize);

        // Adding 0.5 before the cast rounds non-negative values; negative ones truncate toward
        // zero, e.g. -1.7 gives -1.
        c.x = (int) (x + 0.5);
        c.y = (int) (y + 0.5);

        return (c);

    }


    /**
     * Get the latitude and longitude of a component coordinate of an image.
     *
     * @param x the x coordinate
     * @param y the y coordinate
     * @return The Position
     */
    public Position componentCoordsToLatLon(double x, double y) {
        return (componentCoordsToLatLon(x, y, true));
    }

    /**
     * Get the latitude and longitude of a component coordinate of an image.
     *
     * @param p   the point to convert.
     * @return The Position
     */
    public Position componentCoordsToLatLon(Point p) {
        return (componentCoordsToLatLon(p, true));
    }

    /**
     * Get the latitude and longitude of a component coordinate of an image.
     *
     * @param p   The point to convert.
     * @param ignoreWrap   If true, adjust the longitude to -180 to 180 degrees when the image wraps around the globe.
     * @return The Position
     */
    public Position componentCoordsToLatLon(Point p, boolean ignoreWrap) {
        return (componentCoordsToLatLon((double) p.x, (double) p.y, ignoreWrap));
    }

    /**
     * Get the latitude and longitude of a component coordinate of an image.
     *
     * @param x the x coordinate
     * @param y the y coordinate
     * @param ignoreWrap   If true, adjust the longitude to -180 to 180 degrees when the image wraps around the globe.
     * @return The Position
     */
    public Position componentCoordsToLatLon(double x, double y, boolean ignoreWrap) {

        // y-coords increase going up
        double xSize = getImageHeight();
        // The convergence correction below must run before interpolation, since the interpolation
        // uses the corrected y.
        double ySize = getImageWidth();

        // remove y displacement due to x as per code in latLonToComponentCoords
        y -= convergenceY * xSize * Math.cos(Math.PI * (x - 0.5 * ySize) / ySize);

        // first compute longitude halfway up the orthogonal through x
        double t1 = latLonVals[0][1] + x / ySize * (latLonVals[1][1] - latLonVals[0][1]);
        // t1 and t2 are the longitudes at x along the row 0/1 and row 2/3 edges, and dlon blends
        // them by y. E.g. with edges 10..20 and 12..22, and the point at half width and half
        // height: t1 is 15, t2 is 17, dlon is 16.
        double t2 = latLonVals[2][1] + x / ySize * (latLonVals[3][1] - latLonVals[2][1]);
        double dlon = t1 - y / xSize * (t1 - t2);
        // then compute latitude halfway up the orthogonal through y
        double tx1 = latLonVals[0][0] - y / xSize * (latLonVals[0][0] - latLonVals[2][0]);
        // Latitude is blended the same way, with the roles of x and y swapped.
        double tx2 = latLonVals[1][0] - y / xSize * (latLonVals[1][0] - latLonVals[3][0]);
        double dlat = tx1 + x / ySize * (tx2 - tx1);

        // adjust longitude if wraps through 180 degrees
        if (ignoreWrap && longitudeWrap) {
            while (dlon < -180.0) {
                dlon += 360.0;
            }
            while (dlon > 180.0) {
                dlon -= 360.0;
            }
        }

        Position latLon = new Position(dlat, dlon);

        return (latLon);

    }


    /**
     * Check whether an image contains a point specified in component coordinates
     */
    public boolean imageContains(Point c) {

        // for programmers convenience, use coordinate system for image where y-coords increase going up
        int xSize = this.getImageHeight();
        int ySize = this.getImageWidth();

        // Half-open bounds, unlike getPosition, which accepts x equal to the width.
        if (c.x < 0 || c.y < 0 || c.x >= ySize || c.y >= xSize) {
            return (false);
        }

        return (true);
    }


    /**
     * Calculate the Position from an Point given as component coordinates in the CartePanel.
     *
     * @param p the image coordinates to transform
     * @return The Position at these coordinates, with elevation included if possible to read from grid/image, 0 otherwise;
     */
    protected Position getPosition(Point p) {

        if (p.x < 0 || p.x > getImageWidth() || p.y < 0 || p.y > getImageHeight()) {
            return (null);
        }

        Position position = componentCoordsToLatLon(p);
        // Elevation stays 0 if the parent throws while reading the image value.
        position.elevation = 0;
        try {
            position.elevation = parentCarte.getValueInImage(p.x, p.y, 0);
        }
        catch (Exception e) {
            // ignore
        }
        return (position);
    }


    /**
     * Calculate and display latitude and longitude from an Point given as component coordinates in the CartePanel.
     *
     * @param p the image coordinates to transform
     */
    protected void displayLatLon(Point p) {

        if (p.x < 0 || p.x > getImageWidth() || p.y < 0 || p.y > getImageHeight()) {
            return;
        }

        Position position = getPosition(p);
        if (position == null) {
            return;
        }
        parentCarte.setLatLonText(position.latitude, position.longitude, position.elevation);
    }


    /**
     * If over a carte text item, display the text items comment in the carte info text area, and return a URL if the item has one.
     */
    protected URL displayObjectText(Point c) {

        // if active link, reset
        if (activeURL != null) {
            // Clears the message left by a previously active link.
            parentCarte.writeMessage(null);
        }

        // if over carte text item
        for (int i = 0; i < texteVector.size(); i++) {
            CarteItem carteItem = (CarteItem) texteVector.elementAt(i);
            if (carteItem.displayed && carteItem.polygonContains(c)) {
                String itemString = carteItem.getComment();
                if (itemString != null && itemString.trim().length() > 0) {
                    parentCarte.writeMessage(itemString);
                }
                // The first displayed item containing the point wins; its URL may be null.
                return (carteItem.getURL());
            }
        }
        return (null);

    }


    public void updateCursor() {
        if (showHandCursor || activeURL != null) {
            super.setCursor(handCursor);
        } else {
            setCursor(this.currentCursor);
        }
    }


    public void setHandCursor(boolean show) {
        showHandCursor = show;
        updateCursor();
    }


    public void showDocument() {

        if (activeURL != null) {
            parentCarte.showDocument(activeURL);
        }

    }


    public void mouseMoved(MouseEvent ev) {
        if (parentCarte.allowActiveLinks()) {
            // Link state is tracked only when links are allowed; the lat-lon readout always
            // updates.
            activeURL = displayObjectText(ev.getPoint());
            updateCursor();
        }
        displayLatLon(ev.getPoint());
    }


    public void mouseDragged(MouseEvent ev) {
        if (parentCarte.allowActiveLinks()) {
            activeURL = displayObjectText(ev.getPoint());
            updateCursor();
        }
        displayLatLon(ev.getPoint());
    }


    public void mousePressed(MouseEvent ev) {
    }


    public void mouseReleased(MouseEvent ev) {
    }

    public void mouseEntered(MouseEvent ev) {
    }


    public void mouseExited(MouseEvent ev) {
    }


    public void mouseClicked(MouseEvent ev) {
        // Clicks open the active link only on screen, not for hardcopy.
        if (!parentCarte.isHardcopy()) {

            if (parentCarte.allowActiveLinks()) {
                showDocument();
                return;
            }

        }

    }


}
