package ice.pilots.html4;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;

import org.w3c.dom.Node;
import org.w3c.dom.html.HTMLCollection;

/**
 * Box of replaced content: an image, a form control, an embedded object, a marquee or the
 * scroller of a ScrollBox, drawn by its ObjectPainter. It is the child of the box of its element
 * and shares that box's style. It is one unbreakable piece of a line; its size comes from the
 * element's width and height or else from the painter's preferred size.
 * Components of painters are placed by the document view at findAbsolutePosition().
 */
public class ObjectBox extends CSSBox {

    private static final int AUTO = BlockBox.AUTO;

    private ObjectPainter painter;

    /** Placement by the containing block: the block, the line, x and top in the line. */
    private BlockBox cb;
    private BlockBox.Line line;
    private int placedX;
    private int placedY;

    /**
     * When this box is the only content of an inline element box, that box's vertical margin,
     * border and padding, above and below the object, are part of this piece of line.
     */
    int topExtra;
    int bottomExtra;
    int wrapMarginTop;
    int wrapMarginBottom;

    private int lastW = -1;
    private int lastH = -1;
    private boolean hintsSent;

    /** Area of the image map that has the focus, outlined when painted. */
    private DElement focusedArea;

    ObjectBox(ObjectPainter p, CSSLayout cssLayout) {
        super(cssLayout);
        painter = p;
    }

    public ObjectPainter getObjectPainter() {
        return painter;
    }

    /** Takes the style of the element box it is put in. */
    void setParentBox(CSSBox pb) {
        super.setParentBox(pb);
        if (pb != null) {
            // The style is the parent box's own object, shared; with no parent the old style
            // stays.
            css = pb.css;
        }
    }

    /** The style of the element box this object fills. */
    public CSSAttribs getCSSAttribs() {
        return css;
    }

    /** The element this box shows. */
    DNode getDomNode() {
        // Without a parent there is no element, and so no image map.
        return parentBox != null ? parentBox.getDomNode() : null;
    }

    /**
     * The node at x, y in this box: the area of the element's image map (usemap) holding the
     * point, or the element.
     */
    DNode getDomNode(int x, int y) {
        DNode n = getDomNode();
        DMapElement map = findMap();
        if (map != null) {
            HTMLCollection areas = map.getAreas();
            for (int i = 0; i < areas.getLength(); i++) {
                Node a = areas.item(i);
                if (a instanceof DElement) {
                    Shape s = areaShape((DElement) a);
                    if (s != null && s.contains(x, y)) {
                        return (DNode) a;
                    }
                }
            }
        }
        return n;
    }

    private DMapElement findMap() {
        DNode n = getDomNode();
        if (!(n instanceof DElement) || n.doc == null) {
            return null;
        }
        String s = ((DElement) n).getAttribute(112);
        // The first character of the value is dropped, so at least one more must follow it.
        if (s == null || s.length() < 2) {
            return null;
        }
        Node m = n.doc.getMaps().namedItem(s.substring(1));
        return (m instanceof DMapElement) ? (DMapElement) m : null;
    }

    /** Outline of an area from its shape and coords, in this box's coordinates. */
    private Shape areaShape(DElement a) {
        String shape = a.getAttribute(99);
        int[] c = parseCoords(a.getAttribute(32));
        shape = (shape == null) ? "rect" : shape.trim().toLowerCase();
        // Prefixes let "def" and "default", "circ" and "circle", "poly" and "polygon" match; any
        // other shape, or none, is a rectangle.
        if (shape.startsWith("def")) {
            return new Rectangle(0, 0, width, height);
        }
        if (shape.startsWith("circ")) {
            if (c.length < 3) {
                return null;
            }
            // Centre and radius: 10,20,5 gives a 10 by 10 box at 5,15.
            return new Ellipse2D.Float(c[0] - c[2], c[1] - c[2], 2 * c[2], 2 * c[2]);
        }
        if (shape.startsWith("poly")) {
            if (c.length < 6) {
                return null;
            }
            Polygon p = new Polygon();
            // An odd last coordinate is ignored.
            for (int i = 0; i + 1 < c.length; i += 2) {
                p.addPoint(c[i], c[i + 1]);
            }
            return p;
        }
        if (c.length < 4) {
            return null;
        }
        // Corners may come in either order: 30,40,10,10 gives 10,10 with size 20 by 30.
        return new Rectangle(Math.min(c[0], c[2]), Math.min(c[1], c[3]),
                             Math.abs(c[2] - c[0]), Math.abs(c[3] - c[1]));
    }

    private static int[] parseCoords(String s) {
        if (s == null) {
            return new int[0];
        }
        int[] v = new int[8];
        int n = 0;
        int i = 0;
        int len = s.length();
        while (i < len) {
            char ch = s.charAt(i);
            boolean neg = ch == '-';
            // A minus sign counts only just before a digit; any other character separates numbers.
            // "1.5,-2 x3" gives 1, -2, 3.
            if (Character.isDigit(ch) || (neg && i + 1 < len && Character.isDigit(s.charAt(i + 1)))) {
                if (neg) {
                    i++;
                }
                int x = 0;
                while (i < len && Character.isDigit(s.charAt(i))) {
                    x = x * 10 + (s.charAt(i) - '0');
                    i++;
                }
                // fractions are dropped
                while (i < len && (s.charAt(i) == '.' || Character.isDigit(s.charAt(i)))) {
                    i++;
                }
                if (n == v.length) {
                    int[] t = new int[n * 2];
                    System.arraycopy(v, 0, t, 0, n);
                    v = t;
                }
                v[n++] = neg ? -x : x;
            } else {
                i++;
            }
        }
        int[] r = new int[n];
        System.arraycopy(v, 0, r, 0, n);
        return r;
    }

    /** Notes the focus (21) or blur (22) of an area of the image map and repaints. */
    void onBoxFocusChange(DAreaElement area, int type) {
        DElement a = area;
        if (type == 21) {
            focusedArea = a;
        } else if (focusedArea == a) {
            focusedArea = null;
        }
        reqRepaint();
    }

    /** Bounds in the page of an area of the image map. */
    void findBoundingBox(Rectangle r, DAreaElement area) {
        Shape s = areaShape(area);
        Point p = new Point();
        findAbsolutePosition(p);
        // An area with no usable shape is reported as empty at the object's top left.
        if (s == null) {
            r.x = p.x;
            r.y = p.y;
            r.width = r.height = 0;
            return;
        }
        Rectangle b = s.getBounds();
        r.x = p.x + b.x;
        r.y = p.y + b.y;
        r.width = b.width;
        r.height = b.height;
    }

    void findBoundingBox(Rectangle r) {
        Point p = new Point();
        findAbsolutePosition(p);
        r.x = p.x;
        r.y = p.y;
        r.width = width;
        r.height = height;
    }

    /** Position of the top left of the object in the page. */
    public void findAbsolutePosition(Point p) {
        if (cb == null || line == null) {
            if (parentBox != null) {
                parentBox.findAbsolutePosition(p);
            }
            return;
        }
        p.x += placedX;
        // topExtra puts the object below the wrapping element's top margin, border and padding,
        // where paintChunk() draws it.
        p.y += line.y + placedY + topExtra;
        // The containing block's position leaves out the relative offsets of inline boxes around
        // this one, so they are added here.
        for (CSSBox b = parentBox; b instanceof InlineBox; b = b.parentBox) {
            p.x += ((InlineBox) b).relX;
            p.y += ((InlineBox) b).relY;
        }
        cb.findAbsolutePosition(p);
    }

    /** Visible when laid out and its style is visible. */
    public boolean checkIfVisible() {
        // The box is not visible when it is not laid out, or when the style bit that paintChunk()
        // also tests is clear.
        if (line == null || css == null || (css.misc & 1) == 0) {
            return false;
        }
        return super.checkIfVisible();
    }

    /** Records where the containing block put this box: line l, at x px and top py in it. */
    void place(BlockBox block, BlockBox.Line l, int px, int py) {
        cb = block;
        line = l;
        placedX = px;
        placedY = py;
    }

    /** The scroll box this box is the scroller of, or null. */
    public ScrollBox getScrollBox() {
        return (parentBox instanceof ScrollBox) ? (ScrollBox) parentBox : null;
    }

    /**
     * The scroll box whose content holds this box, or null. The scroller of a scroll box is not
     * in that box's content.
     */
    public ScrollBox getAncestorScrollBox() {
        CSSBox b = parentBox;
        if (b instanceof ScrollBox) {
            // The scroller of a scroll box lies outside its content, so the search starts above
            // that box.
            return ((ScrollBox) b).getAncestorScrollBox();
        }
        for (; b != null; b = b.parentBox) {
            if (b instanceof ScrollBox) {
                return (ScrollBox) b;
            }
        }
        return null;
    }

    /** The background color behind this box: the nearest one set on it or an ancestor. */
    public Color getBackgroundColor() {
        for (CSSBox b = this; b != null; b = b.parentBox) {
            if (b.css != null && b.css.background_color != null) {
                return b.css.background_color;
            }
        }
        return null;
    }

    /** Passes the colors and font of the style on to the painter. */
    void updatePainterColors() {
        if (painter == null || css == null) {
            return;
        }
        if (css.color != null) {
            painter.setForeground(css.color);
        }
        if (css.background_color != null) {
            painter.setBackground(css.background_color);
        }
        painter.setFontHints(css);
        reqRepaint();
    }

    /** Public for the painters of the awt and swing packages, whose size may change. */
    public void invalidate() {
        super.invalidate();
    }

    /** Asks for a new layout; public for the painters of the awt and swing packages. */
    public void reqReflow() {
        if (cssLayout != null) {
            super.reqReflow();
        }
    }

    void dispose() {
        cb = null;
        line = null;
        focusedArea = null;
        super.dispose();
    }

    void calcMinMaxWidths() {
        if (painter == null || css == null) {
            minWidth = maxWidth = 0;
            return;
        }
        CSSAttribs c = css;
        // A negative preferred width counts as zero.
        int pw = Math.max(0, painter.getPrefWidth());
        int ph = painter.getPrefHeight();
        if (c.width != AUTO) {
            if ((c.percentage_flag & 0x100000) == 0) {
                minWidth = maxWidth = c.width;
            } else {
                // a percentage follows the container down to nothing
                minWidth = 0;
                maxWidth = pw;
            }
            return;
        }
        int w = pw;
        if (c.height != AUTO && (c.percentage_flag & 8) == 0 && ph > 0) {
            // Same proportions when only a fixed height is set: preferred 200x100 and height 50
            // give 100.
            w = pw * c.height / ph;
        }
        minWidth = maxWidth = w;
    }

    /**
     * Sizes the object for a container with content width cw and height ch (-1 if unknown):
     * from the style's width and height, the other side keeping the painter's proportions, or
     * from the painter's preferred size, and hands the size to the painter.
     */
    void computeSize(int cw, int ch) {
        ObjectPainter p = painter;
        CSSAttribs c = css;
        topExtra = bottomExtra = wrapMarginTop = wrapMarginBottom = 0;
        if (p == null || c == null) {
            width = height = totalWidth = 0;
            return;
        }
        // A painter is shared with the boxes of other layouts of the document (printing); only
        // the box it is bound to sets its size and style.
        boolean bound = p.getBox() == this;
        // Style hints go once, at the first sizing by the bound box.
        if (bound && !hintsSent) {
            hintsSent = true;
            updatePainterColors();
        }
        // In a block of its own (display: block, floats, scroll boxes) that block is sized
        // already by the same style.
        boolean blockParent = parentBox != null && parentBox.getType() == BOX_BLOCK;
        int pw = p.getPrefWidth();
        int ph = p.getPrefHeight();
        int w = -1;
        int h = -1;
        if (c.width != AUTO) {
            if (blockParent) {
                // The block around it has applied the width already, so the object fills its
                // content.
                w = cw;
            } else if ((c.percentage_flag & 0x100000) != 0) {
                // A percentage of an unknown or zero width stays unknown and is settled by
                // proportions below.
                w = (cw > 0) ? c.width * cw / 100 : -1;
            } else {
                w = c.width;
            }
        }
        if (c.height != AUTO) {
            if ((c.percentage_flag & 8) != 0) {
                // A percentage height needs a known container height; otherwise it stays unknown.
                if (ch >= 0) {
                    h = blockParent ? ch : c.height * ch / 100;
                }
            } else {
                h = c.height;
            }
        }
        if (w < 0 && h < 0) {
            w = pw;
            h = ph;
        } else if (w < 0) {
            // With one side given, the other keeps the painter's proportions: preferred 200x100
            // and height 50 give width 100. Without two positive preferred sides, the preferred
            // value is taken as it is.
            w = (pw > 0 && ph > 0) ? pw * h / ph : pw;
        } else if (h < 0) {
            h = (pw > 0 && ph > 0) ? ph * w / pw : ph;
        }
        // Still unknown only when the preferred width is negative.
        if (w < 0) {
            // A painter without a size of its own (a marquee) takes the line.
            w = (pw == AUTO && cw > 0) ? cw : 0;
        }
        if (h < 0) {
            if (parentBox instanceof ScrollBox) {
                h = scrollContentHeight(w);
            } else if (ph == AUTO) {
                // One line of the style's font.
                h = c.getFontMetrics().getHeight();
            } else {
                h = 0;
            }
        }
        CSSBox pb = parentBox;
        // Only as the sole child of an inline box does this piece carry that box's vertical edges;
        // negative margins count as zero.
        if (pb instanceof InlineBox && pb.getFirstChild() == this && next == null) {
            CSSAttribs pc = pb.css;
            wrapMarginTop = Math.max(0, BlockBox.marginTop(pc, cw));
            wrapMarginBottom = Math.max(0, BlockBox.marginBottom(pc, cw));
            topExtra = wrapMarginTop + pc.border_top_width + pc.padding_top;
            bottomExtra = pc.padding_bottom + pc.border_bottom_width + wrapMarginBottom;
        }
        width = w;
        height = h;
        totalWidth = w;
        // The painter hears of the size only when it changes, and only from the bound box.
        if (bound && (w != lastW || h != lastH)) {
            lastW = w;
            lastH = h;
            p.setPainterSize(w, h);
        }
    }

    /**
     * Height of a scroller whose scroll box has no height set: all of the content, plus the
     * room the scroller's own bar took at its last size.
     */
    private int scrollContentHeight(int w) {
        ScrollBox sb = (ScrollBox) parentBox;
        // Lays out the content at width w with the height open.
        sb.layoutScrollable(w, -1);
        int h = sb.getScrollableHeight();
        if (lastH > 0) {
            int client = painter.getClientHeight();
            // The gap between the last height and the painter's client height is the room its own
            // bar took: 120 and 104 add 16.
            if (client > 0 && client < lastH) {
                h += lastH - client;
            }
        }
        return h;
    }

    long getChunkDescentAscent(int x, int w, LineBox aLineMetrics) {
        return wrapDescentAscent(bottomExtra, height + topExtra, 0);
    }

    void paintChunk(Graphics g, int x, int w, LineBox aLineMetrics, int aBoxId) {
        if (painter == null || css == null || (css.misc & 1) == 0 || cssLayout == null) {
            return;
        }
        // Clipped to the object and moved down by topExtra, the same place findAbsolutePosition()
        // reports.
        Graphics g2 = g.create(0, topExtra, width, height);
        try {
            cssLayout.paintCallback(g2, painter);
            DElement a = focusedArea;
            if (a != null) {
                Shape s = areaShape(a);
                if (s != null) {
                    g2.setColor(css.color != null ? css.color : Color.black);
                    if (g2 instanceof Graphics2D) {
                        ((Graphics2D) g2).draw(s);
                    } else {
                        Rectangle b = s.getBounds();
                        // Without Graphics2D the bounds are outlined; the -1 keeps the right and
                        // bottom edges inside the area.
                        g2.drawRect(b.x, b.y, b.width - 1, b.height - 1);
                    }
                }
            }
        } finally {
            // The clipped copy is released even if painting throws.
            g2.dispose();
        }
    }

    public String toString() {
        return "object " + super.toString() + "[" + painter + "]";
    }
}
