package ice.pilots.html4;

import ice.debug.Debug;
import ice.storm.Viewport;
import ice.util.Defs;
import ice.util.JavaVersion;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.html.HTMLCollection;

/**
 * Layout and paint controller for one DDocument: builds the CSSBox tree from the DOM, lays it out,
 * paints it, routes mouse and key events to DOM nodes, and reacts to DOM mutation events
 * registered in the constructor.
 */
class CSSLayout implements EventListener {

    // // // // // data

    static final boolean forceGC = Defs.sysPropertyBoolean("ice.browser.forcegc");

    /**
     * Fixed-size scratch array; its size is not grown anywhere in this class.
     */
    int[] breaks = new int[1000]; //HACK
    static final byte PSEUDO_NONE = 0;
    static final byte PSEUDO_HOVER = 1;
    static final byte PSEUDO_ACTIVE = 2;
    /**
     * The pseudo flags are bit values, but getDynamicStyle maps PSEUDO_FOCUS to slot 3 so the
     * per-node style array stays dense.
     */
    static final byte PSEUDO_FOCUS = 4;
    static final byte PSEUDO_BEFORE = 8;
    static final byte PSEUDO_AFTER = 16;
    private Object layout_lock = new Object();
    StormData sdata;
    protected CSSBox topBox = null;
    DDocument doc;
    protected CSSMatcher matcher;
    DocPaneXml docPane;
    TheView theView;
    protected boolean inPrintMode = false;
    OutlinePainter outlinePainter = new OutlinePainter();
    /**
     * Document mutation count the current box tree was built for; layout is valid only while this
     * equals doc.getMutation().
     */
    int mutation = 0;
    /**
     * Set while a RefreshEvent is pending so that refresh() throttles further posts instead of
     * queueing one per call.
     */
    private boolean refreshEventComingUp = false;
    boolean hasBeenPurged = false;
    /**
     * Layout zoom factor; setLayoutZoom accepts 1 through 4096 (64 * 64).
     */
    int zoom = 256;

    boolean doImageAnimation = true;

    Hashtable dynamicStyles = new Hashtable();    // hash: dnode =>  array of
    // CSSAttribs[i] (each item in array
    // corresponds to pseudoclass), null
    // element means inherit

    private CSSCounters counters = new CSSCounters();
    /**
     * Counters reset by the element just visited; gen_r takes them over and removes them after
     * that element's subtree is generated, which scopes the reset to the subtree.
     */
    private Vector resetedCounters = null;

    /**
     * Box that new child boxes are appended to during generation; visitTextNode replaces it with
     * the result of addChild, and gen_r reads it back after each visit.
     */
    private CSSBox curParentBox;

    /**
     * Generated :before and :after boxes left by box creation for the element just visited; gen_r
     * consumes and nulls them.
     */
    CSSBox pseudoBefore = null;
    CSSBox pseudoAfter = null;

    /**
     * Maps a top-level parent box to a replacement box; gen_r switches to the replacement on its
     * next child and removes the entry.
     */
    Hashtable substBoxes = new Hashtable();

    private FloatPainter floatPainter = new FloatPainter();
    private FixedPainter fixedPainter = new FixedPainter();
    BoxList boxList = new BoxList();        // transparent holder for
    // LayeredBoxes (fixed, relative
    // or absolute)

    private Hashtable anchors = new Hashtable();

    private String waitForRef = null;
    private int presetScrollX;
    private int presetScrollY;
    CSSBox focusedBox = null;

    private FocusManager focusManager = null;
    private boolean fixedBackgrounds = false;
    private SelectionAgent selectionAgent;
    private boolean cleared = true;
    int maxOutlineWidth = 0;

    // // // // // mouse tracking
    private boolean printback = true;
    private Point eventPos = new Point();
    private CSSBox prevMoveBox; // used in mouse events only
    private CSSBox prevDownBox;
    private DNode prevMoveNode; // used in mouse events only
    private DNode prevDownNode;
    private long pressTimeStamp;
    private int previousPressButton = 0;
    private int clickCounter; // mouse click counter
    /**
     * -1 means no pointer position is remembered; otherwise do_layout replays a mouse-over at
     * these coordinates after a rebuild.
     */
    private int prevMoveX = -1; // used to recalc mouseover after
    private int prevMoveY; // layout rebuild
    private int prevMoveScrollX;
    private int prevMoveScrollY;

    private Rectangle sel_tmp = new Rectangle();

    private CSSAttribs documentFocusOutlineStyle;

    private long prevRefreshEventTime = 0;
    /**
     * Delay before a posted RefreshEvent runs, in milliseconds.
     */
    final long minRefreshDelay =
            Defs.sysPropertyInt("ice.pilots.html4.refreshDelay", 50);
    /**
     * While a refresh is pending, a further event is posted only after this many milliseconds
     * since the last post.
     */
    final long maxRefreshDelay =
            Defs.sysPropertyInt("ice.pilots.html4.maxRefreshDelay", 500);

    /**
     * Incremented by every layout; callDispatchEvent compares it to detect a layout triggered from
     * a DOM event handler.
     */
    private int layoutCallCount = 0;

    private Color selectionBackground;
    private Color selectionColor;
    private Color highlightColor;
    private Color highlightBackground;
    private Color noFocusSelectionBackground;
    private Color noFocusSelectionForeground;
    /**
     * Static, so a selection color set in one instance's constructor also stops all instances from
     * taking colors from the pane.
     */
    private static boolean selectOverride;
    private static boolean backgroundOverride;
    private static boolean supportsTransparency;
    private Color imageSelectionColorSource;
    private Color imageSelectionColor;

    private static RenderingHints renderingHints;
    private static String antiAlias = null;
    private static String textAntiAlias = null;
    private static String renderQuality = null;
    private static String alphaInterpolation = null;
    private static String dithering = null;
    private static String fractionalMetrics = null;
    private static String interpolation = null;
    private static String strokeControl = null;
    private static Object cssDebugger;
    private static Method debugDisplayMethod;

    private boolean documentFocusOutline;

    Rectangle imageablePrintArea = null;

    /**
     * implicit position. Used in traditional
     * AT access methods, but not in IAccessText1 access methods
     */
    private AccessPosition implicitAccessibilityPosition;

    /**
     * used when the implicitAccessibilityPosition should not be updated
     */
    private AccessPosition _tempPosition;

    private boolean scrollToFocusedObject;

    // // // // // implementation

    CSSLayout(StormData sdata, DDocument doc, CSSMatcher matcher) {
        super();
        this.sdata = sdata;
        this.doc = doc;
        this.matcher = matcher;
        this.theView = new TheView(doc, this);
        selectionAgent = new SelectionAgent(doc.getSelection());
        implicitAccessibilityPosition = new AccessPosition();
        _tempPosition = new AccessPosition();

        // Listeners are registered with useCapture true, so this object sees the events before
        // targets in the document.
        doc.addEventListener("load", this, true);
        doc.addEventListener("unload", this, true);
        doc.addEventListener("focus", this, true);
        doc.addEventListener("blur", this, true);

        doc.addEventListener("CSSModified", this, true);
        doc.addEventListener("DOMAttrModified", this, true);
        doc.addEventListener("DOMNodeInserted", this, true);
        doc.addEventListener("DOMNodeRemoved", this, true);
        doc.addEventListener("DOMSubtreeModified", this, true);

        String sTemp = Defs.property("ice.pilots.html4.selectionBackground");
        if (sTemp != null) {
            char[] color = sTemp.toCharArray();
            selectionBackground = CSSUtil.parseColor(color, 0, color.length);
            backgroundOverride = true;
        }

        sTemp = Defs.property("ice.pilots.html4.selectionColor");
        if (sTemp != null) {
            char[] color = sTemp.toCharArray();
            selectionColor = CSSUtil.parseColor(color, 0, color.length);
            selectOverride = true;
        }

        // probe whether colors with an alpha channel are supported
        try {
            new Color(80, 80, 80, 80);
            supportsTransparency = true;
        } catch (Throwable t) {
        }

        if (backgroundOverride) {
            imageSelectionColor = CSSUtil.getImageSelectionColor(selectionBackground, supportsTransparency);
        }

        // Inactive colors and highlight colors always have a default, unlike the active selection
        // colors, which come from the pane unless set as properties.
        sTemp = Defs.property("ice.pilots.html4.inactiveSelectionBackground", "lightgray");
        char[] color = sTemp.toCharArray();
        noFocusSelectionBackground = CSSUtil.parseColor(color, 0, color.length);

        sTemp = Defs.property("ice.pilots.html4.inactiveSelectionColor", "white");
        color = sTemp.toCharArray();
        noFocusSelectionForeground = CSSUtil.parseColor(color, 0, color.length);

        sTemp = Defs.property("ice.pilots.html4.highlightColor", "black");
        color = sTemp.toCharArray();
        highlightColor = CSSUtil.parseColor(color, 0, color.length);

        sTemp = Defs.property("ice.pilots.html4.highlightBackground", "yellow");
        color = sTemp.toCharArray();
        highlightBackground = CSSUtil.parseColor(color, 0, color.length);


        updateSelectionColors();
    }

    public void setDocumentFocusOutline(boolean documentFocusOutline) {
        this.documentFocusOutline = documentFocusOutline;
    }

    final ObjectPool getObjectPool() {
        return doc.pilot.objectPool;
    }

    Object getLock() {
        return layout_lock;
    }

    /**
     * Anchor names are stored lowercase, so lookups ignore case; "top" always exists even without
     * an anchor of that name.
     */
    boolean refExists(String ref) {
        String lowerCase = ref.toLowerCase();
        synchronized (getLock()) {
            if (anchors.get(lowerCase) != null)
                return true;
        }
        if (lowerCase.equals("top"))
            return true;
        else
            return false;
    }

    /**
     * Returns the absolute y of the anchor's box, or -1 if the anchor is unknown or has no box
     * yet; postLayout keeps waiting while it is -1.
     */
    int getRefPos(String ref) {
        synchronized (getLock()) {
            DNode n = (DNode) anchors.get(ref.toLowerCase());
            if (n != null) {
                CSSBox b = findCSSBox(n);
                if (b != null) {
                    Point p = new Point();
                    b.findAbsolutePosition(p);
                    return p.y;
                }
            }
            return -1;
        }
    }

    DNode getRefNode(String ref) {
        DNode refNode = null;
        synchronized (getLock()) {
            refNode = (DNode) anchors.get(ref.toLowerCase());
        }
        return refNode;
    }

    void setWaitForRef(String ref) {
        waitForRef = ref;
    }

    void setPresetScrollPos(int presetScrollY) {
        this.presetScrollY = presetScrollY;
    }

    void setPresetScrollPosition(int presetScrollX, int presetScrollY) {
        this.presetScrollX = presetScrollX;
        this.presetScrollY = presetScrollY;
    }

    void setLayoutZoom(int z) {
        // Values outside 1..4096 are ignored silently and leave the zoom and layout unchanged.
        if (z < 1 || z > 64 * 64)
            return;
        zoom = z;
        // Mutating the document forces a full rebuild, since zoom is applied when boxes and styles
        // are created.
        doc.mutate();
        validateLayout();
    }

    int getLayoutZoom() {
        return zoom;
    }

    void clear() {
        clear(true);
    }

    /**
     * Drops the whole box tree and all per-layout state; clearDocPane false is used from
     * do_layout, where the pane must be kept.
     */
    private void clear(boolean clearDocPane) {
        // Resetting to 0 makes the layout invalid so the next validate rebuilds.
        mutation = 0;
        hasBeenPurged = true;
        refreshEventComingUp = false;

        if (docPane != null && clearDocPane)
            docPane.do_clear();

        theView = new TheView(doc, this);

        synchronized (getLock()) {
            prevDownBox = null;
            prevMoveBox = null;
            prevDownNode = null;
            prevMoveNode = null;

            dynamicStyles = new Hashtable();
            anchors = new Hashtable();
            counters.clear();

            if (topBox != null) {
                topBox.dispose();
                topBox = null;
            }
            curParentBox = null;
            focusedBox = null;
            floatPainter.clear();
            fixedPainter.clear();
            boxList.clear();
            if (focusManager != null)
                focusManager.clearElements();

            fixedBackgrounds = false;
            outlinePainter.clear();
            cleared = true;
        }

    }

    // // // // //  public layout API

    boolean isLayoutValid() {
        // A top box whose minWidth is still 0 has been generated but not yet measured, so it
        // counts as invalid.
        if (docPane == null)
            return true; // the doc is not being rendered
        else if (topBox != null && topBox.minWidth == 0) // topBox has not
            return false;                                  // been built yet
        else
            return doc.getMutation() == mutation;
    }

    /**
     * Rebuilds through the throttled refresh if the document changed, otherwise only repaints.
     */
    void validateLayout() {
        if (docPane == null) return;
        if (doc.getMutation() != mutation) {
            refresh();
        } else
            docPane.reqRepaint();
    }

    int getWidth() {
        if (topBox != null)
            return topBox.width;
        else
            return 0;
    }

    int getHeight() {
        if (topBox != null)
            return topBox.height;
        else
            return 0;
    }


    boolean containsFixedBoxes() {
        if (fixedPainter != null)
            return (!fixedPainter.isEmpty() || fixedBackgrounds);
        else
            return false;
    }

    public boolean isViewportActive() {
        Viewport vp = doc.getPilot().getStorm().getActiveViewport();
        if (vp == null) {
            return true;
        } else {
            String activeId = vp.getId();
            if (doc.getPilot().getViewportId().equals(activeId)) {
                return true;
            }
        }
        return false;
    }

    public Color getSelectionColor() {
        if (isViewportActive()) {
            return selectionColor;
        }
        return noFocusSelectionForeground;
    }

    public Color getSelectionBackground() {
        if (isViewportActive()) {
            return selectionBackground;
        }
        return noFocusSelectionBackground;
    }

    public boolean isSupportsTransparency() {
        return supportsTransparency;
    }

    public Color getHighlightColor() {
        return highlightColor;
    }

    public Color getHighlightBackground() {
        return highlightBackground;
    }

    public Color getImageSelectionColor() {
        Color c = getSelectionBackground();
        // Caches the derived image selection color and recomputes it only when the background
        // changes, for instance when the viewport loses focus.
        if (!c.equals(imageSelectionColorSource)) {
            imageSelectionColorSource = c;
            imageSelectionColor =
                    CSSUtil.getImageSelectionColor(imageSelectionColorSource, supportsTransparency);
        }
        return imageSelectionColor;
    }


    /**
     * Paint order is page background, negative z-index floats, normal flow, positioned boxes,
     * positive z-index floats, then outlines, so later layers cover earlier ones.
     */
    void paint(Graphics g) {
        outlinePainter.clear();
        RenderingHints originalRenderingHints = null;
        if (renderingHints != null) {
            if (g instanceof Graphics2D) {
                Graphics2D g2 = (Graphics2D) g;
                RenderingHints currentRenderingHints = g2.getRenderingHints();
                // The caller's hints are cloned and restored afterwards so the extra hints do not
                // leak into later painting on the same Graphics.
                originalRenderingHints = (RenderingHints) currentRenderingHints.clone();
                g2.addRenderingHints(renderingHints);
            }
        }
        synchronized (getLock()) {
            if (topBox != null) {
                // the page background fills the view also below a page shorter than it
                topBox.paintBackground(g, g.getClipBounds(), 0, 0,
                        getWidth(), Math.max(getHeight(), docPane != null ? docPane.getPaneHeight() : 0),
                        0);
                floatPainter.paintNegativeZ_Indices(g);
                topBox.paint(g);
                boxList.paint(g);
                floatPainter.paintPositiveZ_Indices(g);
                outlinePainter.paint(g);
            }
        }
        if (focusManager != null && documentFocusOutlineStyle != null && focusManager.isFrameFocused()) {
            outlineViewport(g, documentFocusOutlineStyle);
        }
        if (originalRenderingHints != null) {
            Graphics2D g2 = (Graphics2D) g;
            g2.setRenderingHints(originalRenderingHints);
        }
        return;
    }

    /**
     * Draws the outline inside the visible pane area; the right and bottom edges are moved in by
     * the outline width so they stay on screen.
     */
    private void outlineViewport(Graphics g, CSSAttribs outlineStyle) {
        if (outlineStyle.outline_width <= 0) {
            return;
        }
        g.setColor(outlineStyle.outline_color);

        int width = docPane.getPaneWidth();
        int height = docPane.getPaneHeight();
        int x = docPane.getScrollX();
        int y = docPane.getScrollY();
        int xx = x + (width - outlineStyle.outline_width);
        int yy = y + (height - outlineStyle.outline_width);

        CSSUtil.drawStyledLine(g, x, y, xx, y, outlineStyle.outline_style, outlineStyle.outline_width);
        CSSUtil.drawStyledLine(g, x, y, x, yy, outlineStyle.outline_style, outlineStyle.outline_width);
        CSSUtil.drawStyledLine(g, xx, y, xx, yy, outlineStyle.outline_style, outlineStyle.outline_width);
        CSSUtil.drawStyledLine(g, x, yy, xx, yy, outlineStyle.outline_style, outlineStyle.outline_width);
    }


    /**
     * Fixed boxes are painted separately from paint(), as they do not scroll with the document.
     */
    void paintFixed(Graphics g) {
        if (fixedPainter != null) {
            fixedPainter.paintNegativeZ_Indices(g);
            fixedPainter.paintPositiveZ_Indices(g);
        }
    }

    void layout(int viewportWidth, int viewportHeight) {
        do_layout(viewportWidth, viewportHeight);
    }

    /**
     * Rebuilds the box tree only if the document changed, then always re-runs layout for the given
     * viewport size.
     */
    private void do_layout(int viewportWidth, int viewportHeight) {
        layoutCallCount++;
        checkDocumentFocusOutline();

        if (docPane != null) {
            docPane.setCursor(0);
        }

        doc.notifyLayoutBegin();

        DNode oldFocus = null;

        // The focused element is recorded before the tree is rebuilt so focus can be moved to its
        // new box after layout.
        if (mutation != doc.getMutation()) {
            // put down content of layered painters, etc
            // store (and later reset) focused element
            if (focusManager != null)
                oldFocus = focusManager.getFocusedElement();

            if (!cleared)
                clear(false /* don't call docPane.do_clear() */);
            generate();
        }

        synchronized (getLock()) {
            // Floats are re-collected on every layout, so the painter must be emptied first.
            floatPainter.clear(); // remove content of float painter

            if (topBox == null) {
                doc.notifyLayoutEnd();
                return;
            }

            updateSelectionColors();

            topBox.calcMinMaxWidths();

            topBox.ox = 0;
            topBox.oy = 0;
            int w = viewportWidth;
            topBox.width = w;
            FloatManager m = new FloatManager(0, w);
            topBox.layout(w, viewportHeight, m);

            topBox.height += m.skipTill(w);

            CSSBox b = m.getFirstFloater();
            if (b != null)
                floatPainter.add(b);

            fixedPainter.layout(viewportWidth, viewportHeight);

            boxList.layout(topBox);

            // The page is never narrower than its minimum content width, so a narrow viewport
            // gives horizontal overflow.
            if (w < topBox.minWidth)
                if (topBox.width < topBox.minWidth)
                    topBox.width = topBox.minWidth;

        }

        if (focusManager != null) {
            focusManager.layoutComplete();
            if (scrollToFocusedObject && oldFocus != null) {
                focusManager.setFocusedBox(oldFocus);
            }
        }

        doc.notifyLayoutEnd();

        // prevMoveBox is null after a rebuild, so hover state is computed again for the last
        // pointer position.
        if (prevMoveX != -1 && prevMoveBox == null) // recalculate mouseover
            doMouseOver(null, prevMoveX, prevMoveY, prevMoveScrollX, prevMoveScrollY, false);

        if (cssDebugger != null) {
            try {
                Class[] rhMethodArgs = null;
                rhMethodArgs = new Class[1];
                rhMethodArgs[0] = CSSBox.class;
                // The debugger is reached by reflection; on any failure it is dropped so this step
                // is not tried again.
                debugDisplayMethod = cssDebugger.getClass().getMethod("showTree", rhMethodArgs);

                Object[] mArgs = new Object[1];
                mArgs[0] = topBox;
                debugDisplayMethod.invoke(cssDebugger, mArgs);
            } catch (Exception e) {
                cssDebugger = null;
            }
        }

        //reset max and current characters
        implicitAccessibilityPosition._needsReview = true;

        // Rendering hints need the Java 2 AWT API, so they are refreshed only from 1.2 on.
        if (JavaVersion.isV12orGreater()) {
            //check if we need to update rendering hints
            updateRenderingHints();
        }
    }

    /**
     * Unless overridden by properties, selection colors follow the pane, and are re-read on each
     * layout.
     */
    private void updateSelectionColors() {
        if (!backgroundOverride && docPane != null) {
            Color c = docPane.getSelectionBackground();
            if (!c.equals(selectionBackground)) {
                selectionBackground = c;
            }
        }

        if (!selectOverride && docPane != null) {
            selectionColor = docPane.getSelectionColor();
        }


    }

    void publishEvent(String type, String oldValue, String newValue) {
        doc.pilot.firePropertyChange(type, oldValue, newValue);
    }

    /**
     * Re-reads the hint properties and rebuilds the hint set only if one of them has a new
     * non-null value; a property that is later removed keeps its old value.
     */
    private static void updateRenderingHints() {
        String newAntiAlias = Defs.sysProperty("ice.pilots.html4.antiAliasing");
        String newTextAntiAlias = Defs.sysProperty("ice.pilots.html4.textAntiAliasing", "VALUE_TEXT_ANTIALIAS_ON");
        String newRenderQuality = Defs.sysProperty("ice.pilots.html4.renderQuality");
        String newAlphaInterpolation = Defs.sysProperty("ice.pilots.html4.alphaInterpolation");
        String newDithering = Defs.sysProperty("ice.pilots.html4.dithering");
        String newFractionalMetrics = Defs.sysProperty("ice.pilots.html4.fractionalMetrics");
        String newInterpolation = Defs.sysProperty("ice.pilots.html4.interpolation");
        String newStrokeControl = Defs.sysProperty("ice.pilots.html4.strokeControl");
        boolean dirtyRenderingHints = false;
        if ((newAntiAlias != null && antiAlias != null && !antiAlias.equals(newAntiAlias))
                || (newAntiAlias != null && antiAlias == null)) {
            antiAlias = newAntiAlias;
            dirtyRenderingHints = true;
        }
        if ((newTextAntiAlias != null && textAntiAlias != null && !textAntiAlias.equals(newTextAntiAlias))
                || (newTextAntiAlias != null && textAntiAlias == null)) {
            textAntiAlias = newTextAntiAlias;
            dirtyRenderingHints = true;
        }
        if ((newRenderQuality != null && renderQuality != null && !renderQuality.equals(newRenderQuality))
                || (newRenderQuality != null && renderQuality == null)) {
            renderQuality = newRenderQuality;
            dirtyRenderingHints = true;
        }
        if ((newAlphaInterpolation != null && alphaInterpolation != null &&
                !alphaInterpolation.equals(newAlphaInterpolation))
                || (newAlphaInterpolation != null && alphaInterpolation == null)) {
            alphaInterpolation = newAlphaInterpolation;
            dirtyRenderingHints = true;
        }
        if ((newDithering != null && dithering != null && !dithering.equals(newDithering))
                || (newDithering != null && dithering == null)) {
            dithering = newDithering;
            dirtyRenderingHints = true;
        }
        if ((newFractionalMetrics != null && fractionalMetrics != null &&
                !fractionalMetrics.equals(newFractionalMetrics))
                || (newFractionalMetrics != null && fractionalMetrics == null)) {
            fractionalMetrics = newFractionalMetrics;
            dirtyRenderingHints = true;
        }
        if ((newInterpolation != null && interpolation != null && !interpolation.equals(newInterpolation))
                || (newInterpolation != null && interpolation == null)) {
            interpolation = newInterpolation;
            dirtyRenderingHints = true;
        }
        if ((newStrokeControl != null && strokeControl != null && !strokeControl.equals(newStrokeControl))
                || (newStrokeControl != null && strokeControl == null)) {
            strokeControl = newStrokeControl;
            dirtyRenderingHints = true;
        }

        if (dirtyRenderingHints) {
            renderingHints = instantiateRenderingHints(false);
        }
    }

    /**
     * Runs once layout is done: scrolls to a pending anchor if its box now exists, else applies a
     * preset scroll position once.
     */
    void postLayout() {
        if (waitForRef != null) {
            int y = getRefPos(waitForRef);
            if (y >= 0) {
                waitForRef = null;
                if (docPane != null)
                    docPane.setScrollPosition(0, y);
            }
        } else if (presetScrollX > 0 || presetScrollY > 0) {
            // docPane is not null-checked here, unlike in the anchor branch above.
            docPane.setScrollPosition(presetScrollX, presetScrollY);
            presetScrollX = 0;
            presetScrollY = 0;
        }
    }

    void addFixedBox(CSSBox b) {
        fixedPainter.add(b);
    }

    void addRelativeBox(CSSBox b, CSSBox pb) {
        boxList.addChild(b, pb);
    }

    void addAbsoluteBox(CSSBox b, CSSBox pb) {
        boxList.addChild(b, pb);
    }

    FocusManager getFocusManager() {
        return focusManager;
    }

    void setFocusManager(FocusManager f) {
        this.focusManager = f;
    }

    // // // // // internals

    private void generate() {
        int doc_mutation = 0;
        Vector todoObjectBoxes = new Vector();

        synchronized (getLock()) {
            prevDownBox = null;
            prevMoveBox = null;
            prevDownNode = null;
            prevMoveNode = null;

            // The mutation count is read at the start, so a change during generation leaves the
            // layout invalid and causes another rebuild.
            doc_mutation = doc.getMutation();
            focusedBox = null;

            dynamicStyles.clear();
            anchors.clear();
            counters.clear();

            floatPainter.clear();
            fixedPainter.clear();
            boxList.clear();

            //  HACK
            maxOutlineWidth = 0;

            matcher.build();

            DElement n = (DElement) doc.getDocumentElement(); // documentElement is a tag now
            if (n == null)
                return;

            curParentBox = null;
            // The root box is made with curParentBox null, so it has no parent box.
            topBox = visitElement(n);

            if (forceGC) {
                System.gc();
                System.gc();
            }

            gen_r(n, topBox, todoObjectBoxes);
            curParentBox = null;
            substBoxes.clear();
            cleared = false;
        }   // synchronized


        // Iframes have no box, so their painters are created with a null box; replaced elements
        // get an ObjectBox added as a child of their box.
        ObjectPool objectPool = getObjectPool();
        objectPool.beginCreating();
        DNodeList l = (DNodeList) doc.getIFrames();
        int tmp = l.getLength();
        if (tmp > 0) // walk all iframes
        {
            for (int i = 0; i < tmp; i++) {
                DElement e = (DElement) l.item(i); // these elements have no box
                ObjectPainter p = objectPool.createEmbeddedObjectPainter(e, null);
                if (p != null)
                    p.setBox(null);
            }
            if (doc.pilot.isFromHistory) {
                doc.pilot.firePropertyChange(
                        "viewport",
                        null,
                        "childrenReady");
            }
        }

        int N = todoObjectBoxes.size();
        for (int i = 0; i != N; i++) {
            CSSBox b = (CSSBox) todoObjectBoxes.elementAt(i);
            DElement e = (DElement) b.getDomNode();
            if (e != null) {
                ObjectPainter p = objectPool.createEmbeddedObjectPainter(e, b);  // e can return null or a painter
                if (p != null) {
                    ObjectBox ob = new ObjectBox(p, this);
                    b = b.addChild(ob);
                    initObjectBox(ob, p);
                }
            }
        }
        objectPool.endCreating();


        todoObjectBoxes.removeAllElements();

        // Stored only after object painters exist, so isLayoutValid stays false while they are
        // created.
        mutation = doc_mutation;
        doc.notifyLayoutBuilt();
    }

    /**
     * Walks the DOM children of node depth first, creating boxes under parentBox; the pseudo and
     * counter fields filled by a visit are consumed right after it.
     */
    private void gen_r(DNode node, CSSBox parentBox, Vector todoObjectBoxes) {

        Vector countersToKill = null;

        DNode n = node.getFirstDChild();
        while (n != null) {
            if (parentBox.parentBox == null && !substBoxes.isEmpty())
            {
                CSSBox b = (CSSBox) substBoxes.get(parentBox);
                if (b != null) {
                    substBoxes.remove(parentBox);
                    parentBox = b;
                }
            }

            // HACK
            curParentBox = parentBox;
            CSSBox curBox = null;

            if (n instanceof DElement)
            {
                DElement e = (DElement) n;
                if (e.isReplacedElement()) {
                    curBox = visitObjectElement(e, todoObjectBoxes);
                } else {
                    curBox = visitElement(e);
                }
            } else if (n instanceof DTextNode) {
                curBox = visitTextNode((DTextNode) n);
            }

            // HACK
            parentBox = curParentBox;

            if (resetedCounters != null) {
                countersToKill = resetedCounters;
                resetedCounters = null;
            }

            if (curBox != null) {
                if (curBox instanceof ScrollBox)
                    todoObjectBoxes.addElement(curBox);

                if (pseudoBefore != null) {
                    CSSBox gb = pseudoBefore;
                    pseudoBefore = null;
                    curBox = curBox.addChild(gb);
                }

                if (pseudoAfter != null) {
                    CSSBox b = curBox;
                    CSSBox gb = pseudoAfter;
                    pseudoAfter = null;
                    // The :after box is added only after the children are generated, so it ends up
                    // after them.
                    gen_r(n, curBox, todoObjectBoxes); // must go before addChild()
                    b = b.addChild(gb);
                } else
                    gen_r(n, curBox, todoObjectBoxes);

                curBox.notifyChildrenGenerated();
            }
            if (countersToKill != null) {
                counters.removeCounters(countersToKill);
                countersToKill = null;
            }

            n = n.next;
        }
    }

    protected void initObjectBox(ObjectBox box, ObjectPainter p) {
        p.setBox(box);
    }

    String getCounterValue(String name,
                           boolean multiple, String sep, int style) {
        return counters.getCounterValue(name, multiple, sep, style);
    }

    void incCounters(Vector v) {
        counters.incCounters(v);
    }

    void updateCounters(Vector v) {
        counters.updateCounters(v);
    }

    /**
     * Remembered so that gen_r can end the reset once the element's subtree is done.
     */
    void resetCounters(Vector v) {
        resetedCounters = v;
        counters.resetCounters(v);
    }

    /**
     * Creates the box for one element, links it to the element, registers it for focus, records
     * named anchors, and starts loading its background image.
     */
    private final CSSBox visitElement(DElement e) {
        CSSBox curBox = matcher.createCSSBox(e, curParentBox, this);

        if (curBox != null) {
            // In print mode the element keeps its screen box link, so printing does not replace
            // it.
            if (!inPrintMode)
                e.hack_box = curBox;

            if (e.isFocusable() && focusManager != null) {
                focusManager.registerNewElement(curBox, e);
            }

            // For tag id 1 attribute 63 is used for the anchor name with attribute 50 as fallback,
            // and an empty value is stored; other tags store only a non-empty attribute 50.
            if (e.tagId == 1) {
                String _anchorName = e.getAttribute(63);
                if (_anchorName == null) {
                    _anchorName = e.getAttribute(50);
                }
                if (_anchorName != null) {
                    anchors.put(_anchorName.toLowerCase(), e);
                }
            } else {
                String _anchorName = e.getAttribute(50);
                if (_anchorName != null && _anchorName.length() != 0) {
                    anchors.put(_anchorName.toLowerCase(), e);
                }
            }


            if (curBox.css.background_image != null) {
                // Bit 4 of background_params marks a fixed background, which makes
                // containsFixedBoxes true.
                if ((curBox.css.background_params & 4) != 0) {
                    fixedBackgrounds = true;
                }
                if (printback) {
                    curBox.loadBackgroundImage(doc); // need doc to resolveUrl
                }
            }
        }

        return curBox;

    }

    void setPrintBack(boolean printback) {
        this.printback = printback;
    }

    boolean getPrintBack() {
        return printback;
    }

    /**
     * Always returns null: the box is queued to get an object painter later, and each map area
     * named by attribute 112 (first character dropped) is registered for focus on this box.
     */
    final CSSBox visitObjectElement(DElement e, Vector todoObjectBoxes) {
        CSSBox curBox = visitElement(e);
        if (curBox != null) {
            todoObjectBoxes.addElement(curBox);
            String s = e.getAttribute(112);
            if ((s != null) && (focusManager != null) && (s.length() > 1)) {
                Node named = doc.getMaps().namedItem(s.substring(1));
                if (named instanceof DMapElement) {
                    DMapElement map = (DMapElement) named;
                    for (int i = 0; i < map.getAreas().getLength(); i++) {
                        focusManager.registerNewElement(curBox, ((DElement) map.getAreas().item(i)));
                    }
                }
            }
        }
        return null;
    }

    /**
     * Text boxes are appended to the current parent right away and return null, so gen_r does not
     * recurse into them.
     */
    private final CSSBox visitTextNode(DTextNode textNode) {
        CSSBox curBox = new TextBox(textNode, this);
        curParentBox = curParentBox.addChild(curBox);
        return null;
    }

    /**
     * Hit testing order follows paint order from the top: fixed boxes, positioned boxes, floats,
     * then normal flow. Fixed boxes use viewport coordinates, the rest document coordinates.
     */
    CSSBox getBoxAt(int x, int y, int scrollX, int scrollY,
                    Point p) // p will be filled with px,py rel to
    {                         // the CSS box
        CSSBox b = fixedPainter.getBoxAt(x, y, p);
        if (b == null)
            b = boxList.getBoxAt(x + scrollX, y + scrollY, p);

        if (b == null)
            b = floatPainter.getBoxAt(x + scrollX, y + scrollY, p);

        if (b == null && topBox != null)
            b = topBox.getBoxAt(x + scrollX, y + scrollY, p);

        // Boxes with bit 1 of css.misc clear are treated as not hit.
        if (b != null)
            if ((b.css.misc & 1) == 0)
                b = null;

        return b; // corrections for positioned and block boxes happen inside getBoxAt()
    }

    void handleEvent(DOMUIEvent e) {
        do_handleEvent(e);
    }

    private void do_handleEvent(DOMUIEvent e) {
        if (topBox == null) return;

        DNode keyEventTarget;
        int x = e.getPosX();
        int y = e.getPosY();
        int scrollX = e.getScrollX();
        int scrollY = e.getScrollY();

        switch (e.typeId) {
            case 3:
                long tmpTimeStamp = System.currentTimeMillis();
                int button = e.getMouseButtons();
                // A press with the same button within 400 ms of the last one counts toward a
                // double or triple click; e.detail carries the count.
                if ((tmpTimeStamp - pressTimeStamp) < 400 && previousPressButton == button)
                    clickCounter++;
                else
                    clickCounter = 1;

                pressTimeStamp = tmpTimeStamp;
                previousPressButton = button;
                e.detail = clickCounter;
                // The press goes to the node under the last move rather than hit-testing again.
                prevDownBox = prevMoveBox;
                prevDownNode = prevMoveNode; // set prevDownNode based on prev move
                if (prevDownNode != null) {
                    e.setPosX(eventPos.x);   // adjust mouse position
                    e.setPosY(eventPos.y);
                    // A false result means the handler caused a layout, so the saved boxes are
                    // stale and handling stops.
                    if (callDispatchEvent(e, prevDownNode) == false) {
                        return;
                    }
                }
                if (prevDownBox != null)
                    prevDownBox.applyDynamicStyle(e.typeId);
                break;

            case 4:
                if (prevMoveNode != null) {
                    e.detail = clickCounter;
                    e.setPosX(eventPos.x);
                    e.setPosY(eventPos.y);
                    e.relatedNode = prevMoveNode;
                    if (callDispatchEvent(e, prevMoveNode) == false)
                        return;
                    if (prevDownBox != null)
                        prevDownBox.applyDynamicStyle(e.typeId);
                }
                // The press is finished whether or not a node got the release.
                prevDownBox = null;
                prevDownNode = null;
                break;

            case 5:
                doMouseOver(e, x, y, scrollX, scrollY, true);
                break;

            case 6:
                doMouseMove(e, x, y, scrollX, scrollY);
                break;

            case 7:
                clickCounter = 0;
                doMouseOut(e);
                break;

            case 8:
            case 9:
            case 10:
            case 23:
                keyEventTarget = null;
                if (focusedBox != null)
                    keyEventTarget = focusedBox.getDomNode();
                // Key events go to the focused node, or to the body when nothing has focus.
                if (keyEventTarget == null)
                    keyEventTarget = (DNode) doc.getBody();
                if (keyEventTarget != null) {
                    if (callDispatchEvent(e, keyEventTarget) == false)
                        return;
                    setScrollToFocus(true);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Invoked from handleEvent when a focus/blur event is associated with some area.
     * Notifies the object box of the image that uses the area's map.
     *
     * @param areaElem  the area element
     * @param eventType the focus or blur event id
     */
    private void handleAreaFocusChange(DAreaElement areaElem, int eventType) {
        DMapElement mapElem = (DMapElement) areaElem.getParentNode();
        if (mapElem == null) return;
        String mapName = mapElem.getName();
        if (mapName == null) return;
        DDocument doc = areaElem.getOwnerDDocument();
        HTMLCollection images = doc.getImages();

        DImageElement associatedImage = null;
        for (int i = 0; i < images.getLength(); i++) {
            DImageElement image = (DImageElement) images.item(i);
            String usemap = image.getAttribute(112);
            if (usemap != null && usemap.length() > 1 && usemap.substring(1).equals(mapName)) {
                associatedImage = image;
                break;
            }
        }
        if (associatedImage != null) {
            CSSBox imageBox = findCSSBox(associatedImage);
            if (imageBox != null) {
                CSSBox childBox = imageBox.getFirstChild();
                if (childBox instanceof ObjectBox) {
                    if (eventType == 21)
                        ((ObjectBox) childBox).onBoxFocusChange(areaElem, 21);
                    else
                        ((ObjectBox) childBox).onBoxFocusChange(areaElem, 22);

                }
            }
        }
    }

    /**
     * Hit-tests the point, records it as the last move position, optionally dispatches the over
     * event, then applies the hover style and cursor. e may be null only when sendDOMEvent is
     * false.
     */
    private final void doMouseOver(DOMUIEvent e, int x, int y, int scrollX, int scrollY, boolean sendDOMEvent) {
        CSSBox b = getBoxAt(x, y, scrollX, scrollY, eventPos);
        DNode n = null;

        if (b != null) {
            if (b instanceof ObjectBox) {
                n = ((ObjectBox) b).getDomNode(eventPos.x, eventPos.y); // b can be ObjectBox for ACREs
                if (n != b.getDomNode() && e != null)
                    e.nodeAfterMap = b.getDomNode();
            } else
                n = b.getDomNode();
        }

        prevMoveBox = b;
        prevMoveNode = n;
        prevMoveX = x;
        prevMoveY = y;
        prevMoveScrollX = scrollX;
        prevMoveScrollY = scrollY;

        if (n != null && sendDOMEvent) {
            e.setPosX(eventPos.x);   // adjust mouse position
            e.setPosY(eventPos.y);
            if (callDispatchEvent(e, n) == false)
                return;
        }

        // Event id 5 applies the hover style.
        doApplyDynamicStyle(b, 5);

        if (b != null) {
            if (b.css.cursor >= 0)
                docPane.setCursor(b.css.cursor);
        }
    }

    /**
     * Forgets the last pointer position, so no hover is replayed after later layouts.
     */
    private final void doMouseOut(DOMUIEvent e) {
        CSSBox b = prevMoveBox;
        DNode n = prevMoveNode;

        prevMoveBox = null;
        prevMoveNode = null;
        prevMoveX = -1;

        if (n != null) {
            if (callDispatchEvent(e, n) == false)
                return;
        }

        // fix cursor
        if (b != null)
            if (b.css.cursor >= 0)
                docPane.setCursor(0);

        doApplyDynamicStyle(b, e.typeId);
    }

    /**
     * Same target: forwards the move. New target: dispatches out to the old node and over to the
     * new node, swaps hover styles and cursors.
     */
    private final void doMouseMove(DOMUIEvent e, int x, int y, int scrollX, int scrollY) {
        CSSBox b = getBoxAt(x, y, scrollX, scrollY, eventPos);
        DNode n = null;

        if (b != null) {
            if (b instanceof ObjectBox) {
                n = ((ObjectBox) b).getDomNode(eventPos.x, eventPos.y); // b can be ObjectBox for ACREs
                if (n != b.getDomNode())
                    e.nodeAfterMap = b.getDomNode();
            } else
                n = b.getDomNode();
        }

        CSSBox pb = prevMoveBox;
        DNode pn = prevMoveNode;

        prevMoveBox = b;
        prevMoveNode = n;
        prevMoveX = x;
        prevMoveY = y;
        prevMoveScrollX = scrollX;
        prevMoveScrollY = scrollY;

        if (b == pb && n == pn) {
            if (n != null)
            {
                e.setPosX(eventPos.x);   // adjust mouse position
                e.setPosY(eventPos.y);   // fired event must have correct position coords
                if (callDispatchEvent(e, n) == false)
                    return;
            }
        } else {
            clickCounter = 0;
            if (pn != null) {
                DOMUIEvent tmp = (DOMUIEvent) doc.createDOMEvent(7);
                tmp.copyUIDataFrom(e);
                if (pn instanceof DAreaElement && pb != null) {
                    DNode boxNode = pb.getDomNode();
                    // For an area inside a tag-6 element, nodeAfterMap is the sibling after that
                    // element's parent rather than the box's own node.
                    if (boxNode.tagId == 6)
                        tmp.nodeAfterMap = boxNode.getParentDNode().getNextDSibling();
                    else
                        tmp.nodeAfterMap = boxNode;
                }

                tmp.relatedNode = n;
                if (callDispatchEvent(tmp, pn) == false)
                    return;
            }

            if (pb != null) {
                if (pb.css.cursor >= 0)
                    docPane.setCursor(0);
            }
            doApplyDynamicStyle(pb, 7);
            if (n != null) {
                DOMUIEvent tmp = (DOMUIEvent) doc.createDOMEvent(5);
                tmp.copyUIDataFrom(e);
                if (n instanceof DAreaElement && b != null)
                {
                    DNode boxNode = b.getDomNode();
                    if (boxNode.tagId == 6)
                        tmp.nodeAfterMap = boxNode.getParentDNode().getNextDSibling();
                    else
                        tmp.nodeAfterMap = boxNode;
                }
                tmp.setPosX(eventPos.x);   // adjust mouse position
                tmp.setPosY(eventPos.y);
                tmp.relatedNode = pn;
                if (callDispatchEvent(tmp, n) == false)
                    return;
                // Entering a node can change its style, so a refresh is requested.
                refresh();
            }
            doApplyDynamicStyle(b, 5);
            if (b != null) {
                if (b.css.cursor >= 0)
                    docPane.setCursor(b.css.cursor);
            }
        }
    }

    // returns false if a layout happened while the event was dispatched
    private boolean callDispatchEvent(DOMUIEvent e, DNode n) {
        int savedLayoutCallCount = layoutCallCount;
        n.dispatchEvent(e);
        return savedLayoutCallCount == layoutCallCount;
    }

    /**
     * Button boxes take dynamic styles on their inner block.
     */
    private void doApplyDynamicStyle(CSSBox b, int eventId) {
        if (b == null)
            return;

        if (b instanceof ButtonBox)
            b = ((ButtonBox) b).getBlock();

        b.applyDynamicStyle(eventId);

        // when mouseout happens we may have to restore the
        // style of the focused box

        if (eventId == 7) {
            // Leaving a box may have dropped styles the focused box needs, so its focus style is
            // put back.
            CSSBox t = focusedBox;
            if (t != null)
                t.applyDynamicStyle(21);
        }

        // On blur, if the focused box has a hover style, the box under the pointer gets its hover
        // style again.
        if (eventId == 22) {
            CSSBox t = focusedBox;
            if (t != null) {
                CSSAttribs tc = getDynamicStyle(t, PSEUDO_HOVER);
                if (tc != null && t.css != tc && prevMoveBox != null)
                    prevMoveBox.applyDynamicStyle(5);
            }
        }
    }

    CSSAttribs getDynamicStyle(CSSBox box, int pseudo) {
        DNode n = box.getDomNode();

        if (n == null)
            return null;

        CSSAttribs[] atrs = (CSSAttribs[]) dynamicStyles.get(n);

        // Slots: 1 hover, 2 active, 3 focus; out-of-range indexes give null.
        if (pseudo == PSEUDO_FOCUS) pseudo = 3;
        if (atrs != null && pseudo >= 0 && pseudo < atrs.length)
            return atrs[pseudo];
        else
            return null;
    }

    /**
     * Tries the element's cached box first, then searches normal flow, fixed boxes, floats and
     * positioned boxes in that order.
     */
    CSSBox findCSSBox(DNode n) {
        CSSBox b = null;

        if (n instanceof DElement)
            b = ((DElement) n).hack_box;

        if (b == null) {
            b = find_r(topBox, n);

            if (b == null)
                b = find_inpainter(fixedPainter, n);

            if (b == null)
                b = find_inpainter(floatPainter, n);

            if (b == null)
                b = boxList.findCSSBox(n);
        }
        return b;
    }

    /**
     * Returns the box itself if it is an ObjectBox, else the first ObjectBox among an inline box's
     * children, else null.
     */
    ObjectBox getWrappedObjectBoxOrNull(CSSBox box) {
        if (box instanceof InlineBox) {
            InlineBox ibox = (InlineBox) box;
            for (box = ibox.first; box != null; box = box.next)
                if (box instanceof ObjectBox)
                    return (ObjectBox) box;
        } else if (box instanceof ObjectBox)
            return (ObjectBox) box;
        return null;
    }

    private CSSBox find_inpainter(FloatPainter p, DNode n) {
        CSSBox c = p.getFirst();
        CSSBox bb = null;
        while (c != null && bb == null) {
            bb = find_r(c, n);
            c = c.next;
        }
        return bb;
    }

    private CSSBox find_r(CSSBox b, DNode n) {
        if (b == null)
            return null;
        if (b.getDomNode() == n)
            return b;

        CSSBox c = b.getFirstChild();
        CSSBox bb = null;
        while (c != null && bb == null) {
            bb = find_r(c, n);
            c = c.next;
        }
        return bb;
    }

    public void setScrollToFocus(boolean scrollTo) {
        this.scrollToFocusedObject = scrollTo;
    }

    void clearSelection() {
        selectionAgent.clearSelection(this);
        docPane.reqRepaint();
    }

    void markDocument(int xPos, int yPos, int scrollX, int scrollY) {
        selectionAgent.markDocument(this, xPos, yPos, scrollX, scrollY);
    }

    void setSelection(int x1, int y1, int x2, int y2, int scrollX, int scrollY) {
        selectionAgent.setSelection(this, x1, y1, x2, y2, scrollX, scrollY);
        if (selectionAgent.isSelectionActive())
            docPane.reqRepaint();
    }

    void selectWord(int x, int y, int scrollX, int scrollY) {
        selectionAgent.selectWord(this, x, y, scrollX, scrollY);
        docPane.reqRepaint();
    }

    /**
     * Method to select the word at a character index
     */
    public void selectWordByIndex(int index) {
        selectionAgent.selectWordByIndex(this, index);
        docPane.reqRepaint();
    }

    /**
     * Expands the current selection one word to the right
     */
    public void selectWordRight() {
        selectionAgent.selectWordRight(this);
        docPane.reqRepaint();
    }

    /**
     * Expands the current selection one sentence to the left
     */
    public void selectSentenceLeft() {
        selectionAgent.selectSentenceLeft(this);
        docPane.reqRepaint();
    }

    /**
     * Expands the current selection one sentence to the right
     */
    public void selectSentenceRight() {
        selectionAgent.selectSentenceRight(this);
        docPane.reqRepaint();
    }

    /**
     * grow the current selection by one word to the left
     */
    public void selectWordLeft() {
        selectionAgent.selectWordLeft(this);
        docPane.reqRepaint();
    }

    /**
     * Expands the current selection one character to the right
     */
    public void selectCharRight() {
        selectionAgent.selectCharRight(this);
        docPane.reqRepaint();
    }

    /**
     * Grow the current selection by one character to the left
     */
    public void selectCharLeft() {
        selectionAgent.selectCharLeft(this);
        docPane.reqRepaint();
    }

    /**
     * The node that the selection starts in.
     *
     * @return the start container
     */
    public DNode getStartContainer() {
        return selectionAgent.getStartContainer();
    }

    /**
     * The node that the selection ends with
     *
     * @return the end container
     */
    public DNode getEndContainer() {
        return selectionAgent.getEndContainer();
    }

    /**
     * Returns whether a selection exists
     *
     * @return true if a selection exists
     */
    public boolean isSelection() {
        return selectionAgent.isSelectionActive() & !inPrintMode;
    }

    /**
     * Returns whether the node is inside the selection.
     *
     * @param node the node to check
     * @return true if the node is selected
     */
    public boolean isInSelection(DNode node) {
        return selectionAgent.isInside(node);
    }

    /**
     * Returns whether the given point is inside the selection.
     *
     * @param xPos    mouse x coordinate
     * @param yPos    mouse y coordinate
     * @param scrollX view x position
     * @param scrollY view y position
     * @return true if the point is inside the selection
     */
    public boolean isInSelection(int xPos, int yPos, int scrollX, int scrollY) {
        return selectionAgent.isInside(this, xPos, yPos, scrollX, scrollY);
    }

    /**
     * Returns the hyperlink at a location in the document.
     * Traverses the DOM from the text located at xPos and yPos and
     * returns the closest anchor parent.
     *
     * @param xPos    mouse x coordinate
     * @param yPos    mouse y coordinate
     * @param scrollX view x position
     * @param scrollY view y position
     * @return the url associated with the hyperlink, null if one is not found
     */
    public String getHyperlinkAt(int xPos, int yPos, int scrollX, int scrollY) {
        if (topBox != null) {
            Point p = new Point();
            CSSBox box = getBoxAt(xPos, yPos, scrollX, scrollY, p);
            DNode node = box != null ? box.getDomNode() : null;
            while (node != null) {
                if (node instanceof DAnchorElement) {
                    String url;
                    url = ((DAnchorElement) node).getHref();
                    if (url != null) {
                        return doc.resolveUrl(url);
                    }
                }
                node = node.parent;
            }
        }
        return null;
    }

    /**
     * The common parent through which all the selection passes.  For example, if a box spans two paragraphs, the parent
     * would be whatever grandparent they shared.
     *
     * @return the common selection parent
     */
    public DElement getSelectionDElement() {
        return selectionAgent.getSelectionParentNode();
    }

    /**
     * Programmatically set a selection in the document.
     *
     * @param node1           the node that the selection starts
     * @param charOffStart    the index into the text where the selection begins ( as in TextNodes)
     * @param node2           the node that the selection ends
     * @param chrEndOffset    the index into the text where the selection ends (as in TextNodes)
     */
    public void select(DNode node1, int charOffStart, DNode node2, int chrEndOffset) {
        selectionAgent.select(node1, charOffStart, node2, chrEndOffset, this);
        docPane.reqRepaint();
    }

    void selectAll() {
        selectionAgent.selectAll(this);
        docPane.reqRepaint();
    }

    /**
     * Copies the selection to the clipboard
     */
    public void postSelectedToClipboard() {
        selectionAgent.postSelectedToClipboard(this);
    }

    /**
     * Programatically highlight a portion of the document from a starting character offset.
     *
     * @param startIndex the character offset to highlight from
     * @param endIndex   the character offset to highlight at
     */
    public void defineHighlight(int startIndex, int endIndex) {
        if (topBox != null) {
            // Offsets are document-wide character indexes; they are made relative to the first box
            // before being passed on.
            CSSBox startBox = ((BlockBox) topBox).findChildByIndex(
                    1, startIndex);
            if (startBox != null) {
                startIndex -= startBox.getStartingCharacterOffset();
                endIndex -= startBox.getStartingCharacterOffset();
                selectionAgent.defineHighlight(startBox, startIndex, endIndex);
                docPane.reqRepaint();
            }
        }
    }

    /**
     * Clears all highlights programmatically done
     */
    public void clearHighlights() {
        selectionAgent.clearHighlights();
        docPane.reqRepaint();
    }

    /**
     * Scrolls to the beginning of this node's text
     *
     * @param node a text node to scroll to
     */
    public void scrollToBox(DTextNode node) {
        TheView view = (TheView) doc.getDefaultView();
        if (view != null) {
            Rectangle r = new Rectangle();
            view.findBoundingBox(node, r);
            // Scrolls only if the text's start is not visible; a box that fits in the pane width
            // is scrolled to x 0.
            if (r.width > 0 && !docPane.isVisibleOnScreen(r.x, r.y)) {
                if (r.width < docPane.getPaneWidth() &&
                        r.x <= docPane.getPaneWidth()) {
                    docPane.setScrollPosition(0, r.y);
                } else
                    docPane.setScrollPosition(r.x, r.y);
            }
        }
    }

    void paintCallback(Graphics g, ObjectPainter painter) {
        painter.draw(g);
    }

    // // // // //
    private CSSBox postProcessBox(CSSBox b) {
        if (b instanceof TextBox)
            return b.parentBox;
        else
            return b;
    }

    /**
     * Builds the outline style drawn around the focused document
     * when the document focus outline is turned on.
     */
    final void checkDocumentFocusOutline() {
        if (documentFocusOutline) {
            String s = Defs.sysProperty("ice.pilots.html4.documentFocusOutlineStyle", "black dotxrd 1px");
            if (s != null) {
                s = "outline: " + s;
                char[] cc = s.toCharArray();
                // The "outline: " prefix is added so the value parses as an outline declaration: 7
                // is the name length, 9 the start of the value.
                CSSDecl decl = CSSLookup.parseDeclaration(sdata, cc, 0, 7, 9, s.length() - 9);
                documentFocusOutlineStyle = new CSSAttribs(sdata, getLayoutZoom());
                while (decl != null) {
                    CSSLookup.apply(documentFocusOutlineStyle, decl, getLayoutZoom(), null);
                    decl = decl.next;
                }
                // Defaults to black when the value names no color, as with the default "dotxrd"
                // style.
                if (documentFocusOutlineStyle.outline_color == null) {
                    documentFocusOutlineStyle.outline_color = Color.black;
                }
            }
        }
    }

    /**
     * Flag set when a load event is handled.
     */
    private boolean hasReceivedLoadEvent = false;

    static {
        if (JavaVersion.isV12orGreater()) {
            renderingHints = instantiateRenderingHints(true);
            cssDebugger = instantiateDebugClass();
        }
    }

    /**
     * Handles events from the event thread.
     *
     * @param event A DOMEvent, such as load or unload.
     */
    public void handleEvent(Event event) {
        // Events are ignored entirely while the pilot's noLayoutUpdate counter is non-zero.
        if (doc.pilot.noLayoutUpdate != 0)
            return;

        DOMEvent de = (DOMEvent) event;

        switch (de.getTypeId()) {
            case 13:
                // Only the first load after an unload triggers validation.
                if (!hasReceivedLoadEvent) // prevent multiple layouts in batch
                {
                    hasReceivedLoadEvent = true;
                    validateLayout();
                }
                break;

            case 14: // reset so next load causes a validate
                if (hasReceivedLoadEvent)
                    hasReceivedLoadEvent = false;
                break;


            case 21: {
                DOMUIEvent uie = (DOMUIEvent) de;
                DNode target = (DNode) de.getTarget();
                CSSBox box = findCSSBox(target);
                focusedBox = box;
                doApplyDynamicStyle(box, 21);    // apply pseudo style

                // handle a focus change inside the areas of a mapped image.
                if (target instanceof DAreaElement)
                    handleAreaFocusChange((DAreaElement) target, 21);
            }
            break;

            case 22: {
                DOMUIEvent uie = (DOMUIEvent) de;
                DNode target = (DNode) de.getTarget();
                CSSBox box = findCSSBox(target); // might be different from focusedBox

                doApplyDynamicStyle(box, 22);
                if (target instanceof DAreaElement)
                    handleAreaFocusChange((DAreaElement) target, 22);

                // Cleared after the blur style is applied, because doApplyDynamicStyle reads
                // focusedBox for event 22.
                focusedBox = null;
                break;
            }

                /*****************************
                 * DOM MUTATION EVENT HANDLING
                 *****************************/

            case 25:
                doc.mutate();
                validateLayout(); // change of document style
                break;

            case 26: {
                DMutationEvent e = (DMutationEvent) de;
                DNode target = (DNode) e.getTarget();

                if (target == null)
                    return;
                handleDOMNodeInserted(e, target);
                break;
            }

            case 27:
                doc.mutate();
                validateLayout(); // change in the structure of the doc
                break;

            case 28: {
                DMutationEvent e = (DMutationEvent) de;
                EventTarget target = e.getTarget();
                String attrName = e.getAttrName();

                // Tag id 34 changes go to the pilot's frameset update instead of relayout.
                if (target instanceof DElement &&
                        ((DElement) target).tagId == 34) {
                    doc.pilot.updateFrameset((DElement) target);
                    break;
                }

                if (target instanceof DInputElement) {
                    if ("type".equals(attrName)) {
                        ((DInputElement) target).updateType();
                    } else if ("value".equals(attrName)) {
                        // A value change on an input is handed to its painter and validated
                        // without marking the document mutated.
                        tryObjectPainterModified(e);
                        validateLayout();
                        return;
                    }
                }

                // Attribute changes handled by an object painter need no relayout.
                if (tryObjectPainterModified(e) == true) {
                    return;
                }

                if (target instanceof DTextNode) {
                    if ("value".equals(attrName)) {
                        validateLayout();
                        return;
                    }
                }

                if ("bgcolor".equals(attrName)) {
                    docPane.reqRepaint();
                    return;
                }

                doc.mutate();
                validateLayout();
            }
            break;

            case 29: {
                DMutationEvent e = (DMutationEvent) de;
                Element elm = (Element) e.getTarget();
                String propertyName = e.getAttrName();
                String value = e.getNewValue();

                if (value == null) {
                    doc.mutate();
                    validateLayout();
                    break;
                }

                // A style change that cannot be applied in place marks the document mutated for a
                // full rebuild.
                if (changeStyle(elm, propertyName, value) == false) {
                    doc.mutate();
                }
                validateLayout();
                break;
            }

            default:
                // Only the types registered in the constructor should reach here.
                Defs.badArg();
                break;
        }
    }

    /**
     * Here we find out if some action is needed when a node is inserted.
     *
     * @param e      The DMutationEvent from dispatchEvent.
     * @param target The DNode associated with the event as the target of the mutation
     */
    private void handleDOMNodeInserted(DMutationEvent e, DNode target) {
        // Option and select insertions update the select painter instead of the layout.
        switch (target.getNameId()) {
            case 63:
                try {
                    DOptionElement opt = (DOptionElement) target;
                    DSelectElement elm = (DSelectElement) opt.getParentNode();
                    if (elm == null)
                        return;
                    DSelectElement.SelectPainter painter = elm.getSelectPainter();
                    if (painter != null) {
                        painter.onOptionStructChange();
                    }
                } catch (ClassCastException ex) {
                    if (Debug.ex) Debug.ex(ex);
                    if (Debug.trace) Debug.trace("HTML.TAG_OPTION - classcast exp");
                    return;
                }
                break;

            case 71:
                DSelectElement elm = (DSelectElement) target;
                elm.getSelectPainter();
                break;

            default:
                doc.mutate();
                validateLayout();
                break;
        }
    }

    private boolean tryObjectPainterModified(DMutationEvent e) {
        try {
            EventTarget evt = e.getTarget();
            if (!(evt instanceof DElement))
                return false;
            DElement elm = (DElement) evt;
            ObjectPainter op = doc.pilot.objectPool.getNodePainter(elm);
            if (op == null)
                return false;
            String attrName = e.getAttrName();
            if (attrName == null)
                return false;
            DAttr attr = (DAttr) elm.getAttributeNode(attrName);
            op.onElementAttrChange(elm, attr);
            return true;
        } catch (ClassCastException ex) {
            if (Debug.ex) Debug.ex(ex);
            if (Debug.trace) Debug.trace("BAD: " + e.toString());
            return false;
        }
    }

    /**
     * Updates the style that is on an element.  Parses the string into a
     * CSSDecl, and calls the changeStyle(Element, CSSDecl) method.
     *
     * @param e            the element whose style changes
     * @param propertyName the css property name
     * @param value        the new value of the property
     * @return returns true if the changed style could be displayed, false
     * if a relayout is needed.
     */
    private boolean changeStyle(Element e, String propertyName, String value) {
        // Name and value are joined into one buffer with no separator; the name is the first len
        // chars, the value the rest.
        int len = propertyName.length();
        char[] cc = new char[len + value.length()];
        propertyName.getChars(0, len, cc, 0);
        value.getChars(0, value.length(), cc, len);
        CSSDecl d = CSSLookup.parseDeclaration(sdata, cc, 0, len, len, cc.length - len);
        return changeStyle(e, d);
    }

    /**
     * Applies the declarations to the CSSBox associated with this element.
     *
     * @param e the element whose box is updated
     * @param d the parsed css declarations
     * @return returns true if the changed style could be displayed, false
     * if a relayout is needed.
     */
    private boolean changeStyle(Element e, CSSDecl d) {
        // Applies each declaration to the box style and its dynamic style slots in place, and
        // returns false when a full relayout is needed. Any exception is logged and the current
        // result returned.
        boolean ok = true;

        try {
            CSSBox b = findCSSBox((DElement) e);
            if (b == null)
                return false;

            CSSAttribs parentCss = null;
            if (b.getParentBox() != null) {
                parentCss = b.getParentBox().css;
            }
            while (d != null) {
                int extra = 0;
                int prevTop = b.css.top;
                // -123456 marks an unset top or left and counts as 0 for the offset change.
                if (prevTop == -123456)
                    prevTop = 0;

                int prevLeft = b.css.left;
                if (prevLeft == -123456)
                    prevLeft = 0;

                // Visibility declarations that match the current visible bit are skipped so that
                // nothing is propagated.
                if (d.id == 97) {
                    int mask = b.css.misc & 1;

                    // visibility already has the requested value
                    if ((d.type == 121 && mask == 0) ||
                            (d.type == 120 && mask != 0)) {
                        d = d.next;    // will skip to next decl
                        continue;
                    }
                }

                // handle dynamic stuff
                if (b.dynamic > 0) {
                    CSSAttribs[] atrs = (CSSAttribs[]) dynamicStyles.get(b.getDomNode());
                    if (atrs != null) {
                        for (int i = 0; i < atrs.length; i++) {
                            CSSAttribs c = atrs[i];
                            if (c != null)
                                CSSLookup.apply(c, d, getLayoutZoom(), parentCss);
                        }
                    }
                }
                CSSLookup.apply(b.css, d, getLayoutZoom(), parentCss);
                switch (d.id) {
                    case 5:
                    case 33: {
                        ObjectBox obox = getWrappedObjectBoxOrNull(b);
                        if (obox != null)
                            obox.updatePainterColors();
                        break;
                    }
                    case 39:
                    case 46:
                    case 51:
                    case 74:
                    case 100:
                    case 102:
                        // These declarations change geometry, so the repaint is skipped and the
                        // caller forces relayout.
                        ok = false;
                        break;
                    case 52:
                        // Left and top changes move the box by the difference, with no relayout;
                        // example: left from 10 to 25 moves it by 15.
                        extra = b.css.left - prevLeft;
                        if (b instanceof PositionedBox)
                            ((PositionedBox) b).changeTopAndLeft(extra, 0);
                        else
                            b.ox += extra;
                        break;

                    case 94:
                        extra = b.css.top - prevTop;
                        if (b instanceof PositionedBox)
                            ((PositionedBox) b).changeTopAndLeft(0, extra);
                        else
                            b.oy += extra;
                        break;

                    case 97:
                        // Bit 0x20 means visibility is inherited, so the parent's visible bit is
                        // copied first.
                        if ((b.css.misc & 0x20) != 0)
                            if (b.parentBox != null) {    // must inherit
                                b.css.misc &= (~1);
                                b.css.misc |= (b.parentBox.css.misc & 1);
                            }
                        b.propagateVisibility(b.css.misc, false);
                        break;

                    default:
                        break;
                }
                d = d.next;
            }
            if (ok && docPane != null)
                docPane.reqRepaint();
        } catch (Exception ex) {
            // Fail silently
            if (Debug.ex) Debug.ex(ex);
            if (Debug.trace) Debug.trace("Style not changed: " + ex);
        }

        return (ok);
    }

    /**
     * Creates RenderingHints from the rendering system properties.
     * Returns null if none of them is set.
     *
     * @return the current hints
     */
    static RenderingHints instantiateRenderingHints(boolean getSystProps) {

        // The static initializer reads the properties once; updateRenderingHints assigns the
        // fields itself and passes false.
        if (getSystProps) {
            antiAlias = Defs.sysProperty("ice.pilots.html4.antiAliasing");
            textAntiAlias = Defs.sysProperty("ice.pilots.html4.textAntiAliasing", "VALUE_TEXT_ANTIALIAS_ON");
            renderQuality = Defs.sysProperty("ice.pilots.html4.renderQuality");
            alphaInterpolation = Defs.sysProperty("ice.pilots.html4.alphaInterpolation");
            dithering = Defs.sysProperty("ice.pilots.html4.dithering");
            fractionalMetrics = Defs.sysProperty("ice.pilots.html4.fractionalMetrics");
            interpolation = Defs.sysProperty("ice.pilots.html4.interpolation");
            strokeControl = Defs.sysProperty("ice.pilots.html4.strokeControl");
        }
        // check if there is anything to do
        if (antiAlias == null && textAntiAlias == null && renderQuality == null && alphaInterpolation == null
                && dithering == null && fractionalMetrics == null && interpolation == null && strokeControl == null) {
            return null;
        }
        RenderingHints retVal = null;

        try {
            Class rhClass = null;
            Class mapClass = null;
            Constructor[] consts = null;
            // The hint class and its Map constructor are reached by reflection, and null is
            // returned if that fails.
            rhClass = Class.forName("java.awt.RenderingHints");
            mapClass = Class.forName("java.util.Map");

            consts = rhClass.getConstructors();
            if (consts.length > 0) {
                Class[] args;
                for (int cdx = 0; cdx < consts.length; cdx++) {
                    args = consts[cdx].getParameterTypes();
                    if (args.length == 1 && args[0].equals(mapClass)) {

                        // we found the right constructor
                        // instantiate then make changes
                        retVal = (RenderingHints) consts[cdx].newInstance(new Object[]{(java.util.Map) null});
                        // add the requested values
                        if (antiAlias != null) {
                            addKeyValue(retVal, "KEY_ANTIALIASING", antiAlias);
                        }
                        if (textAntiAlias != null) {
                            addKeyValue(retVal, "KEY_TEXT_ANTIALIASING", textAntiAlias);
                        }
                        if (renderQuality != null) {
                            addKeyValue(retVal, "KEY_RENDERING", renderQuality);
                        }
                        if (alphaInterpolation != null) {
                            addKeyValue(retVal, "KEY_ALPHA_INTERPOLATION", alphaInterpolation);
                        }
                        if (dithering != null) {
                            addKeyValue(retVal, "KEY_DITHERING", dithering);
                        }
                        if (fractionalMetrics != null) {
                            addKeyValue(retVal, "KEY_FRACTIONALMETRICS", fractionalMetrics);
                        }
                        if (interpolation != null) {
                            addKeyValue(retVal, "KEY_INTERPOLATION", interpolation);
                        }
                        if (strokeControl != null) {
                            addKeyValue(retVal, "KEY_STROKE_CONTROL", strokeControl);
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            if (Debug.ex) Debug.ex(e);
        }
        return retVal;
    }

    /**
     * Returns null if the dialog class cannot be loaded or its getInstance fails.
     */
    private static Object instantiateDebugClass() {
        Class debugClass = null;
        Object[] mArgs = null;
        Object retVal = null;

        // see if we have the critters to instantiate RenderTreeDialog
        try {
            debugClass = Class.forName("ice.pilots.html4.RenderTreeDialog");
            Class[] classArgs = new Class[0];
            debugDisplayMethod = debugClass.getMethod("getInstance", classArgs);
            mArgs = new Object[0];
            retVal = debugDisplayMethod.invoke(debugClass, mArgs);

        } catch (Exception e) {
        }
        return retVal;
    }

    /**
     * Adds a key/value pair to RenderingHints via java.util.Map.put
     *
     * @param rHints the RenderingHints
     * @param key    the hint key
     * @param value  the hint value
     */
    static void addKeyValue(Object rHints, String key, String value) {
        // fields and put() are looked up by reflection
        Class rhClass = rHints.getClass();
        try {
            Object[] mArgs = new Object[2];
            Field f = rhClass.getField(key);
            mArgs[0] = f.get(rHints);
            f = rhClass.getField(value);
            mArgs[1] = f.get(rHints);
            Method m = rhClass.getMethod("put", (new Class[]{Object.class, Object.class}));
            m.invoke(rHints, mArgs);
        } catch (Exception e) {
            if (Debug.ex) Debug.ex(e);
        }
    }

    void refresh() {
        refresh(false);
    }

    /**
     * Posts a delayed RefreshEvent if the layout is invalid. While one is pending, another is
     * posted only after maxRefreshDelay has passed. With addToBlockerList, a new event is always
     * posted and holds back the viewport's onload.
     */
    void refresh(boolean addToBlockerList) {
        if (!isLayoutValid()) {
            if (refreshEventComingUp && !addToBlockerList) {
                long tmp = System.currentTimeMillis();
                if (tmp - prevRefreshEventTime > maxRefreshDelay) {
                    hasBeenPurged = false; // pretend that you didn't flush the
                    // document cache
                    RefreshEvent event = new RefreshEvent(this);
                    event.postToEventThread(minRefreshDelay);
                    prevRefreshEventTime = System.currentTimeMillis();
                }
            } else {
                refreshEventComingUp = true;
                prevRefreshEventTime = System.currentTimeMillis();
                hasBeenPurged = false; // pretend that you didn't flush the
                // document cache
                RefreshEvent event = new RefreshEvent(this);

                if (addToBlockerList == true) {
                    // register the event as an onload blocker of the viewport
                    event._loadSessionTag = doc.pilot.getPilotViewport().addOnloadBlocker(this);
                }
                event.postToEventThread(minRefreshDelay);
            }
        }
    }

    void eventThreadRevalidate() {
        if (docPane != null)
            docPane.revalidate();

        // Clears the pending flag after the pane revalidates, so the next refresh() posts a fresh
        // event.
        refreshEventComingUp = false;
    }

    ////
    //// IAccessText1 access layer code
    ////

    /**
     * Returns character, word or sentence count for this document.
     * <br>Boundary types: 1 character, 2 word, 3 sentence
     *
     * @param aType character, word or sentence
     * @return count
     */
    public int getCount(int aType) {
        return getCount(aType, implicitAccessibilityPosition);
    }

    /**
     * Returns character, word or sentence count for this document, in provided position
     * The new count is returned and saved in the passed in position.
     *
     * @param aType character, word or sentence
     * @return count
     */
    public int getCount(int aType, AccessPosition position) {
        // Types: 0 none, 1 character, 2 word, 3 sentence; the count is also stored in the position
        // for types 1 to 3.
        if (aType < 0 || aType > 3)
            throw new IllegalArgumentException("Boundary type enumeration out of range: " + aType);
        if (topBox != null) {
            Point p = new Point();
            int count = topBox.getCount(aType, p);
            switch (aType) {
                case 1:
                    position._maxCharacters = count;
                    break;
                case 2:
                    position._maxWords = count;
                    break;
                case 3:
                    position._maxSentences = count;
                    break;
                default:  //case 0:  do nothing
                    break;
            }
            return count;
        }
        return 0;
    }

    /**
     * Returns currently selected text
     *
     * @return selected text
     */
    String getSelectedText() {
        return selectionAgent.toString();
    }

    /**
     * Returns character index of start of selection
     * Index should be computed, not kept; it should be valid immediately after
     * it is returned.
     *
     * @return the index, 0 if there is no selection
     */
    int getSelectionStart() {
        checkInit(implicitAccessibilityPosition);
        int index = 0;
        DNode d = selectionAgent.getStartContainer();
        if (d != null) {
            CSSBox cb = findCSSBox(d);
            if (cb != null)
                index = cb.getStartingCharacterOffset() + selectionAgent.getStartOffset();
        }
        return index;
    }

    /**
     * Returns character index of end of selection
     * Index should be computed, not kept; it should be valid immediately after
     * it is returned.
     *
     * @return the index, 0 if there is no selection
     */
    int getSelectionEnd() {
        checkInit(implicitAccessibilityPosition);
        int index = 0;
        DNode d = selectionAgent.getEndContainer();
        if (d != null) {
            CSSBox cb = findCSSBox(d);
            // Unlike getSelectionStart, only a text box gives an end index.
            if ((cb != null) && (cb instanceof TextBox))
                index = cb.getStartingCharacterOffset() + selectionAgent.getEndOffset();
        }
        return index;
    }

    /**
     * Sets position/caret in text at a boundary
     *
     * @param aType  character, word or sentence
     * @param aIndex the zero based index which identifies the specific
     *               boundary specified with aType. For example, 0 = 1st boundary;
     *               1 = 2nd boundary, etc.
     */
    public void positionToIndex(int aType, int aIndex) {
        positionToIndex(aType, aIndex, implicitAccessibilityPosition);
    }

    /**
     * Sets position/caret in text at a boundary
     *
     * @param aType  character, word or sentence
     * @param aIndex the zero based index which identifies the specific
     *               boundary specified with aType. For example, 0 = 1st boundary;
     *               1 = 2nd boundary, etc.
     */
    void positionToIndex(int aType, int aIndex, AccessPosition position) {
        checkInit(position);
        switch (aType) {
            case 1:
                if (aIndex >= 0 && aIndex < position._maxCharacters) {
                    position._characterInDoc = aIndex;
                    getText(aType, aIndex, position, true);
                }
                break;

            case 2:
                if (aIndex >= 0 && aIndex < position._maxWords) {
                    position._wordInDoc = aIndex;
                    getText(aType, aIndex, position, true);
                }
                break;
            case 3:
                if (aIndex >= 0 && aIndex < position._maxSentences) {
                    position._sentenceInDoc = aIndex;
                    getText(aType, aIndex, position, true);
                }
                break;
            default:  //  case 0: do nothing
                break;
        }
    }

    /**
     * Returns text relative to a boundary
     *
     * @param aType  character, word or sentence
     * @param aIndex the zero based index which identifies the specific
     *               boundary specified with aType. For example, 0 = 1st boundary;
     *               1 = 2nd boundary, etc.  -1 is treated as 0.
     * @return the text relative to the given position
     */
    String getText(int aType, int aIndex, boolean aUpdatePosition) {
        return getText(aType, aIndex, implicitAccessibilityPosition, aUpdatePosition);
    }

    /**
     * Returns text relative to a boundary
     * Sets position according to the passed in position.
     *
     * @param aType  character, word or sentence
     * @param aIndex the zero based index which identifies the specific
     *               boundary specified with aType. For example, 0 = 1st boundary;
     *               1 = 2nd boundary, etc.  -1 is treated as 0.
     * @return the text relative to the given position
     */
    String getText(int aType, int aIndex, AccessPosition position, boolean aUpdatePosition) {
        checkInit(position);
        if (aIndex == -1) {
            aIndex = 0;
        }

        if (topBox != null) {
            CSSBox node = ((BlockBox) topBox).findChildByIndex(aType, aIndex);
            if (node != null) {
                if (aUpdatePosition) {
                    return node.getText(aType, aIndex, position);
                } else {
                    // Without an update, text is read through a scratch position so the caller's
                    // position is kept.
                    return node.getText(aType, aIndex, _tempPosition);
                }
            }
        }
        return null;
    }

    /**
     * Returns the DNode that contains the boundary
     *
     * @param aType  character, word or sentence
     * @param aIndex the zero based index which identifies the specific
     *               boundary specified with aType. For example, 0 = 1st boundary;
     *               1 = 2nd boundary, etc.
     * @return the DNode that contains the boundary
     */
    public DNode getNodeByIndex(int aType, int aIndex) {
        return getNodeByIndex(aType, aIndex, implicitAccessibilityPosition);
    }

    /**
     * Returns the DNode that contains the boundary
     * Sets position according to the passed in position.
     *
     * @param aType  character, word or sentence
     * @param aIndex the zero based index which identifies the specific
     *               boundary specified with aType. For example, 0 = 1st boundary;
     *               1 = 2nd boundary, etc.
     * @return the DNode that contains the boundary
     */
    public DNode getNodeByIndex(int aType, int aIndex, AccessPosition position) {
        checkInit(position);
        if (topBox != null) {
            CSSBox node = ((BlockBox) topBox).findChildByIndex(aType, aIndex);
            if (node != null) {
                return node.getDomNode();
            }
        }
        return null;
    }

    /**
     * Lazy Initializer.  Checks to see if the current position and maxCharacters/maxWords/maxSentences in this Position
     * need to be reinitialized.
     */
    void checkInit(AccessPosition position) {
        // Counts are computed again after each layout; positions beyond the new maxima go back to
        // 0.
        if (position._needsReview) {
            getCount(1, position);

            getCount(2, position);

            getCount(3, position);

            if (position._characterInDoc > position._maxCharacters)
                position._characterInDoc = 0;
            if (position._wordInDoc > position._maxWords)
                position._wordInDoc = 0;
            if (position._sentenceInDoc > position._maxSentences)
                position._sentenceInDoc = 0;
            position._needsReview = false;
        }
    }

    /**
     * Returns text that caret/position is currently in
     *
     * @param aType character, word or sentence
     * @return the text relative to caret
     */
    String getCurrentText(int aType) {
        return getCurrentText(aType, implicitAccessibilityPosition);
    }

    /**
     * Returns text that caret/position is currently in
     * Sets position according to the passed in position.
     *
     * @param aType character, word or sentence
     * @return the text relative to caret
     */
    String getCurrentText(int aType, AccessPosition position) {
        checkInit(position);
        switch (aType) {
            case 1:
                if (position._characterInDoc < position._maxCharacters) {
                    return getText(aType, position._characterInDoc, position, false);
                }
                break;
            case 2:
                if (position._wordInDoc < position._maxWords) {
                    return getText(aType, position._wordInDoc, position, false);
                }
                break;
            case 3:
                if (position._sentenceInDoc < position._maxSentences) {
                    return getText(aType, position._sentenceInDoc, position, false);
                }
                break;
            default:  //case 0 do nothing
                break;
        }
        return null;
    }

    /**
     * Returns text at a specific XY onscreen pixel coordinate
     *
     * @param aType character, word or sentence
     * @param aX     horizontal onscreen coordinate
     * @param aY     vertical onscreen coordinate
     * @return the text relative to the given position
     */
    String getTextAt(int aType, int aX, int aY, int scrollX, int scrollY) {
        checkInit(implicitAccessibilityPosition);
        int charIndex = getIndexAtPoint(aX, aY, scrollX, scrollY);
        implicitAccessibilityPosition._characterInDoc = charIndex;
        //Updates the caretPosition with the position retrieved from getIndexAtPoint
        return getText(aType, charIndex, implicitAccessibilityPosition, true);
    }

    /**
     * Return the current position of the caret for the given boundary type.
     *
     * @param aType character, word or sentence
     * @return the caret position, 0 for an unknown type or if there is no position
     */
    int getCaretPosition(int aType) {
        int returnVal = 0;
        switch (aType) {
            case 1:
                returnVal = implicitAccessibilityPosition._characterInDoc;
                break;
            case 2:
                returnVal = implicitAccessibilityPosition._wordInDoc;
                break;
            case 3:
                returnVal = implicitAccessibilityPosition._sentenceInDoc;
                break;
            default: //case 0: do nothing since returnVal = 0
                break;
        }
        if (returnVal == -1) {
            returnVal = 0;
        }
        return returnVal;

    }

    /**
     * Gets the attributes of the character
     *
     * @param aIndex the index of the text
     * @return the attributes of the character
     */
    public CSSAttribs getCharAttribs(int aIndex) {
        checkInit(implicitAccessibilityPosition);
        if (topBox != null) {
            CSSBox node = ((BlockBox) topBox).findChildByIndex(1, aIndex);
            if (node != null) {
                return node.css;
            }
        }
        return null;
    }

    /**
     * Returns character index located at specified XY coordinate
     *
     * @param aX horizontal onscreen coordinate
     * @param aY vertical onscreen coordinate
     * @return index >= 0 if there is a character at the specified location, index < 0 if not
     */
    public int getIndexAtPoint(int aX, int aY, int scrollX, int scrollY) {
        return getIndexAtPoint(aX, aY, scrollX, scrollY, implicitAccessibilityPosition);
    }

    /**
     * Returns character index located at specified XY coordinate.
     * Sets position according to the passed in position.
     *
     * @param aX horizontal onscreen coordinate
     * @param aY vertical onscreen coordinate
     * @return >= 0 if there is a character at the specified location, -1 if not
     */
    public int getIndexAtPoint(int aX, int aY, int scrollX, int scrollY, AccessPosition position) {
        checkInit(position);
        int charOffset = -1;
        int charPosition = -1;
        Point ppStart = new Point();
        Point absolutePositionStart = new Point();
        CSSBox startBox = getBoxAt(aX, aY, scrollX, scrollY, ppStart);
        if (startBox != null && startBox instanceof TextBox) {
            startBox.findAbsolutePosition(absolutePositionStart);
            charOffset = ((TextBox) startBox).getCharacterIndex(ppStart.x, false);
            charPosition = startBox.getStartingCharacterOffset() + charOffset;
            // The result is one less than the computed offset, and never below 0.
            if (charPosition > 0) {
                charPosition--;
            } else {
                charPosition = 0;
            }
        }
        return charPosition;
    }

    /**
     * Returns text which follows a boundary relative to current caret position.
     * <br>Also, update the caret position to the beginning of returned text.
     *
     * @param aType character, word or sentence
     * @return the next text relative to caret position
     */
    public String getNext(int aType) {
        return getNext(aType, implicitAccessibilityPosition);
    }

    /**
     * Returns text which follows a boundary relative to current caret position.
     * <br>Also, update the caret position to the beginning of returned text.
     * Sets position according to the passed in position.
     *
     * @param aType character, word or sentence
     * @return the next text relative to caret position
     */
    public String getNext(int aType, AccessPosition position) {
        checkInit(position);
        switch (aType) {
            case 1:
                if (position._characterInDoc < (position._maxCharacters - 1)) {
                    return getText(aType, (position._characterInDoc + 1), position, true);
                } else {
                    return getText(aType, 0, position, true);
                }
            case 2:
                if (position._wordInDoc < (position._maxWords - 1)) {
                    return getText(aType, (position._wordInDoc + 1), position, true);
                } else {
                    return getText(aType, 0, position, true);
                }
            case 3:
                if (position._sentenceInDoc < (position._maxSentences - 1)) {
                    return getText(aType, (position._sentenceInDoc + 1), position, true);
                } else {
                    return getText(aType, 0, position, true);
                }
            default:
                return null;
        }
    }

    /**
     * Returns text which preceeds a boundary relative to current caret position.
     * <br>Also, update the caret position to the beginning of returned text.
     *
     * @param aType character, word or sentence
     * @return the previous text relative to caret position
     */
    public String getPrevious(int aType) {
        return getPrevious(aType, implicitAccessibilityPosition);
    }

    /**
     * Returns text which preceeds a boundary relative to current caret position.
     * <br>Also, update the caret position to the beginning of returned text.
     * Sets position according to the passed in position.
     *
     * @param aType character, word or sentence
     * @return the previous text relative to caret position
     */
    public String getPrevious(int aType, AccessPosition position) {
        checkInit(position);
        switch (aType) {
            case 1:
                if (position._characterInDoc > 0) {
                    return getText(aType, (position._characterInDoc - 1), position, true);
                } else {
                    // Moving back from the first boundary wraps to the last; getNext wraps from
                    // the last to the first.
                    return getText(aType, (position._maxCharacters - 1), position, true);
                }
            case 2:
                if (position._wordInDoc > 0) {
                    return getText(aType, (position._wordInDoc - 1), position, true);
                } else {
                    return getText(aType, (position._maxWords - 1), position, true);
                }
            case 3:
                if (position._sentenceInDoc > 0) {
                    return getText(aType, (position._sentenceInDoc - 1), position, true);
                } else {
                    return getText(aType, (position._maxSentences - 1), position, true);
                }
            default:
                return null;
        }
    }

    /**
     * Moves the caret to the start of the given node.
     *
     * @param eventTarget the node to move the caret to
     */
    void moveCaretToNode(DNode eventTarget) {
        checkInit(implicitAccessibilityPosition);
        CSSBox box = findCSSBox(eventTarget);
        // A node with no box leaves the caret where it is.
        if (box != null)
            positionToIndex(1, box.getStartingCharacterOffset(),
                    implicitAccessibilityPosition);
    }

    /**
     * Sets the imageable area used for printing.
     *
     * @param imageableRec the imageable area
     */
    void setImageablePrintArea(Rectangle imageableRec) {
        imageablePrintArea = imageableRec;
    }


}
