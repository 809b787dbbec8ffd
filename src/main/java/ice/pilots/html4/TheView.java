package ice.pilots.html4;

import java.awt.Point;
import java.awt.Rectangle;

import org.w3c.dom.html.HTMLCollection;
import org.w3c.dom.views.AbstractView;
import org.w3c.dom.views.DocumentView;

/**
 * The DOM view of a document (document.defaultView): answers the geometry questions of scripts
 * and of the event handlers (bounding boxes, offsetParent, offsetLeft and offsetTop, painters and
 * scroll boxes of elements) from the box tree of one CSSLayout, and carries out the focus, blur,
 * select and click calls of form elements. CSSLayout makes a new view each time it is cleared.
 * Positions are in document coordinates.
 */
public class TheView implements AbstractView {

    private static final int TAG_BODY = 13;
    private static final int TAG_OBJECT = 60;
    private static final int TAG_TABLE = 79;
    private static final int TAG_TD = 81;
    private static final int TAG_TH = 84;

    private static final int POSITION_STATIC = 124;
    private static final int POSITION_FIXED = 6;

    private static final int EVENT_CLICK = 1;
    private static final int EVENT_SELECT = 17;
    private static final int EVENT_FOCUS = 21;
    private static final int EVENT_BLUR = 22;

    private final DDocument doc;
    private final CSSLayout layout;

    TheView(DDocument doc, CSSLayout layout) {
        this.doc = doc;
        this.layout = layout;
    }

    public DocumentView getDocument() {
        return doc;
    }

    /** The pane showing the document; null while the document is not shown. */
    public DocPaneXml getDocPane() {
        return layout.docPane;
    }

    public FocusManager getFocusManager() {
        return layout.getFocusManager();
    }

    /** Width of the laid out document. */
    public int getWidth() {
        return layout.getWidth();
    }

    /** Height of the laid out document. */
    public int getHeight() {
        return layout.getHeight();
    }

    /** The painter of a replaced element (image, form control, object...), or null. */
    public ObjectPainter getNodePainter(DNode node) {
        ThePilot pilot = doc.pilot;
        if (pilot == null || pilot.objectPool == null)
            return null;
        return pilot.objectPool.getNodePainter(node);
    }

    /** The scroll box of an element styled with scrolling overflow, or null. */
    public ScrollBox getScroller(DElement e) {
        // The box tree is read under the layout's lock so that a layout running at the same time
        // cannot change it during the lookup.
        synchronized (layout.getLock()) {
            CSSBox b = layout.findCSSBox(e);
            if (b == null)
                return null;
            if (b instanceof ScrollBox)
                return (ScrollBox) b;
            // The scroll box is either the element's own box or one of its direct children; deeper
            // boxes are not searched.
            for (CSSBox c = b.getFirstChild(); c != null; c = c.next) {
                if (c instanceof ScrollBox)
                    return (ScrollBox) c;
            }
            return null;
        }
    }

    /**
     * Bounding box of a node, for scrolling to it. A node without a box of its own takes the box
     * of the image whose map holds it (for an area) or of its nearest ancestor with a box. The
     * rectangle is emptied when nothing is found.
     */
    public void findBoundingBox(DNode node, Rectangle r) {
        // Cleared first, so a node with no box anywhere up its ancestors leaves the caller an
        // empty rectangle.
        r.setBounds(0, 0, 0, 0);
        synchronized (layout.getLock()) {
            for (DNode n = node; n != null; n = n.getParentDNode()) {
                CSSBox b = layout.findCSSBox(n);
                if (b != null) {
                    boxBounds(b, r);
                    return;
                }
                // An area is tried only after its own box lookup fails; when no laid out image
                // uses its map, the walk goes on up through the map's ancestors.
                if (n instanceof DAreaElement && areaBounds((DAreaElement) n, r))
                    return;
            }
        }
    }

    /**
     * Bounding box of the element's own box, as for offsetWidth and offsetHeight; empty when the
     * element has no box.
     */
    public void findBoundingBox2(DElement e, Rectangle r) {
        r.setBounds(0, 0, 0, 0);
        synchronized (layout.getLock()) {
            CSSBox b = layout.findCSSBox(e);
            if (b != null)
                boxBounds(b, r);
        }
    }

    /** Top left corner of the node's bounding box. */
    public void findPosition(DNode node, Point p) {
        // The point becomes 0,0 when no box is found.
        Rectangle r = new Rectangle();
        findBoundingBox(node, r);
        p.x = r.x;
        p.y = r.y;
    }

    /**
     * The box's own bounding box where it computes one (text, inline and block boxes), otherwise
     * its absolute position and size.
     */
    private static void boxBounds(CSSBox b, Rectangle r) {
        b.findBoundingBox(r);
        // A zero size means the box computes no bounds of its own; a result with only one side
        // zero is kept as it is.
        if (r.width == 0 && r.height == 0) {
            Point p = new Point();
            b.findAbsolutePosition(p);
            r.setBounds(p.x, p.y, b.width, b.height);
        }
    }

    /** Bounds of an area on the image that uses its map; false when no such image is laid out. */
    private boolean areaBounds(DAreaElement area, Rectangle r) {
        DNode parent = area.getParentDNode();
        if (!(parent instanceof DMapElement))
            return false;
        String mapName = ((DMapElement) parent).getName();
        if (mapName == null)
            return false;
        HTMLCollection images = doc.getImages();
        for (int i = 0; i < images.getLength(); i++) {
            DElement image = (DElement) images.item(i);
            String usemap = image.getAttribute(112);
            // The first character is dropped before comparing, so "#m" matches the map named "m";
            // values of length 0 or 1 match no map.
            if (usemap != null && usemap.length() > 1 && usemap.substring(1).equals(mapName)) {
                CSSBox b = layout.findCSSBox(image);
                // Only an image whose first child box is an ObjectBox can give area bounds;
                // otherwise later images are still tried.
                if (b != null && b.getFirstChild() instanceof ObjectBox) {
                    ((ObjectBox) b.getFirstChild()).findBoundingBox(r, area);
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isPositioned(DElement e) {
        CSSBox b = layout.findCSSBox(e);
        // A box without css counts as not positioned.
        return b != null && b.css != null && b.css.position != POSITION_STATIC;
    }

    /**
     * The offsetParent of an element: its nearest positioned ancestor, or for an element that is
     * not positioned itself the nearest table cell or table, and at the latest the body. The body
     * and fixed elements have none.
     */
    public DElement getOffsetParent(DElement e) {
        // Checked before taking the lock: the body never has an offsetParent.
        if (e.tagId == TAG_BODY)
            return null;
        synchronized (layout.getLock()) {
            CSSBox own = layout.findCSSBox(e);
            // An element that has no box of its own has no offsetParent either.
            if (own == null || (own.css != null && own.css.position == POSITION_FIXED))
                return null;
            boolean positioned = isPositioned(e);
            for (DNode n = e.getParentDNode(); n != null; n = n.getParentDNode()) {
                // Non-element ancestors are skipped; if the walk passes the root without meeting
                // the body, the result is null.
                if (!(n instanceof DElement))
                    continue;
                DElement a = (DElement) n;
                if (a.tagId == TAG_BODY || isPositioned(a))
                    return a;
                // Table cells and tables count only for an element that is not positioned itself.
                if (!positioned && (a.tagId == TAG_TD || a.tagId == TAG_TH || a.tagId == TAG_TABLE))
                    return a;
            }
        }
        return null;
    }

    /** offsetLeft: x of the element relative to its offsetParent, or to the document. */
    public int getOffsetLeft(DElement e) {
        return getOffset(e, true);
    }

    /** offsetTop: y of the element relative to its offsetParent, or to the document. */
    public int getOffsetTop(DElement e) {
        return getOffset(e, false);
    }

    /** The body counts as the document origin, as in the browsers that defined these values. */
    private int getOffset(DElement e, boolean horizontal) {
        Rectangle r = new Rectangle();
        findBoundingBox2(e, r);
        DElement parent = getOffsetParent(e);
        // With no parent or the body as parent, the result is in document coordinates; otherwise
        // it is the difference, e.g. x 120 inside a positioned parent at x 100 gives 20.
        if (parent != null && parent.tagId != TAG_BODY) {
            Rectangle pr = new Rectangle();
            findBoundingBox2(parent, pr);
            return horizontal ? r.x - pr.x : r.y - pr.y;
        }
        return horizontal ? r.x : r.y;
    }

    // ---- script calls of form elements

    /** element.focus(): moves the document focus to the element and its control. */
    public void processFocusCall(DInputElement e) {
        focus(e);
    }

    public void processFocusCall(DSelectElement e) {
        focus(e);
    }

    /** element.blur(): takes the focus away from the element if it has it. */
    public void processBlurCall(DInputElement e) {
        blur(e);
    }

    public void processBlurCall(DSelectElement e) {
        blur(e);
    }

    /** element.select(): selects the text of the control, which reports the select event. */
    public void processSelectCall(DInputElement e) {
        DocPaneXml pane = layout.docPane;
        // Only a control with a painter and a shown pane can select its text; otherwise the select
        // event is still reported through the document.
        if (pane != null && getNodePainter(e) != null)
            pane.onNodeSelectCall(e);
        else
            doc.processEvent(EVENT_SELECT, e);
    }

    /** element.click(): dispatches a click, whose default action the event handler performs. */
    public void processClickCall(DInputElement e) {
        e.dispatchEvent(doc.createDOMEvent(EVENT_CLICK));
    }

    private void focus(DElement e) {
        FocusManager fm = layout.getFocusManager();
        // With a focus manager, setFocusedBox does the focus work; the document's event is
        // processed only when there is none.
        if (fm != null)
            fm.setFocusedBox((DNode) e);
        else
            doc.processEvent(EVENT_FOCUS, e);
        // The pane is notified in either case, with a new focus event for the element.
        DocPaneXml pane = layout.docPane;
        if (pane != null)
            pane.onNodeFocusEvent((DOMUIEvent) doc.createDOMEvent(EVENT_FOCUS, e), e);
    }

    private void blur(DElement e) {
        FocusManager fm = layout.getFocusManager();
        if (fm != null) {
            // With a focus manager, blurring an element that does not have the focus does nothing,
            // and the pane is not notified.
            if (fm.getFocusedElement() != e)
                return;
            fm.setFocusedBox((DNode) null);
        } else {
            // Without a focus manager the blur event is processed whether or not the element had
            // the focus.
            doc.processEvent(EVENT_BLUR, e);
        }
        DocPaneXml pane = layout.docPane;
        if (pane != null)
            pane.onNodeBlurEvent((DOMUIEvent) doc.createDOMEvent(EVENT_BLUR, e), e);
    }

    /**
     * Brings the frames of the document up to date: when an iframe has no viewport yet (one added
     * by a script, say), the document is laid out again, which creates the missing viewports.
     * Iframes inside object elements never get one and are skipped.
     */
    public void updateFrameList() {
        HTMLCollection iframes = doc.getIFrames();
        int n = iframes.getLength();
        for (int i = 0; i < n; i++) {
            DElement e = (DElement) iframes.item(i);
            // An iframe without a painter has no viewport yet.
            if (getNodePainter(e) == null && !insideObject(e)) {
                // One new layout creates every missing viewport, so the loop stops at the first
                // iframe found without one.
                doc.mutate();
                layout.validateLayout();
                return;
            }
        }
    }

    private static boolean insideObject(DElement e) {
        // The search stops at the body: an object element above the body does not count.
        for (DNode n = e.getParentDNode(); n != null && n.getNameId() != TAG_BODY; n = n.getParentDNode()) {
            if (n.getNameId() == TAG_OBJECT)
                return true;
        }
        return false;
    }
}
