package ice.pilots.html4;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Vector;

/**
 * Collects the CSS outlines met while a document paints and draws them on top of everything at
 * the end (CSSLayout.paint: clear, paint the boxes, then paint). Outlines sit outside the box they
 * belong to and take no room in the layout.
 *
 * The painter follows the translation of the Graphics from the document origin: boxes shift the
 * origin only through drawBox and translate, so the rectangles that text boxes add in their own
 * coordinates can be stored in document coordinates.
 */
class OutlinePainter {

    /** One outline: the style it is drawn with and the rectangle it surrounds. */
    private static final class Outline {
        final CSSAttribs css;
        final CSSBox box;
        int x, y, w, h;

        Outline(CSSAttribs css, CSSBox box, int x, int y, int w, int h) {
            this.css = css;
            this.box = box;
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
        }
    }

    private final Vector outlines = new Vector();

    /** Translation of the current Graphics relative to the document origin. */
    private int tx, ty;

    /** Forgets the collected outlines and the translation, before a new paint. */
    void clear() {
        outlines.removeAllElements();
        tx = 0;
        ty = 0;
    }

    /** Moves the origin of g, keeping this painter's idea of the origin in step. */
    void translate(Graphics g, int dx, int dy) {
        g.translate(dx, dy);
        tx += dx;
        ty += dy;
    }

    /**
     * Paints the box with the origin moved to (x, y) of the current coordinates, and records the
     * box's outline if its style has one. Inline boxes are left to their text boxes, which record
     * one rectangle per painted chunk.
     */
    void drawBox(Graphics g, CSSBox box, int x, int y) {
        translate(g, x, y);
        try {
            CSSAttribs css = box.css;
            if (css != null && (css.misc & 2) != 0 && box.getType() != CSSBox.BOX_INLINE) {
                // tx and ty already include (x, y) here, so the rectangle is stored in document
                // coordinates.
                outlines.addElement(new Outline(css, box, tx, ty, box.width, box.height));
            }
            box.paint(g);
        } finally {
            translate(g, -x, -y);
        }
    }

    /**
     * Records the outline around a painted chunk of text, given in the coordinates of the current
     * Graphics. Nothing is added when the box that owns the text's style is outlined as a whole;
     * a chunk that continues the previous one on the same line extends it.
     */
    void addRectangle(TextBox box, int x, int y, int w, int h) {
        CSSAttribs css = box.css;
        if (css == null)
            return;
        CSSBox owner = box.getParentBox();
        // These are document coordinates, which stay right even though the Graphics translation
        // differs when the outlines are painted.
        int ax = x + tx;
        int ay = y + ty;
        // If the owner box is recorded anywhere in the list, its whole outline covers this text.
        for (int i = outlines.size() - 1; i >= 0; i--) {
            Outline o = (Outline) outlines.elementAt(i);
            if (owner != null && o.box == owner)
                return;
        }
        if (!outlines.isEmpty()) {
            Outline last = (Outline) outlines.lastElement();
            // Chunks of one style on one line join up: (10, 5, 30, 12) then (40, 5, 20, 12) become
            // (10, 5, 50, 12), so no outline is drawn between them. Only text outlines are
            // extended, never a block's.
            if (last.css == css && last.box instanceof TextBox && last.y == ay && last.h == h
                && last.x + last.w == ax) {
                last.w += w;
                return;
            }
        }
        outlines.addElement(new Outline(css, box, ax, ay, w, h));
    }

    /**
     * Draws the collected outlines; g must have the document origin, as when paint began. Each
     * side is a line outline_width thick, starting at the outer edge, like the viewport outline
     * of CSSLayout.
     */
    void paint(Graphics g) {
        Color saved = g.getColor();
        int n = outlines.size();
        for (int i = 0; i < n; i++) {
            Outline o = (Outline) outlines.elementAt(i);
            CSSAttribs css = o.css;
            int ow = css.outline_width;
            // An outline with zero or negative width draws nothing.
            if (ow <= 0)
                continue;
            Color c = css.outline_color;
            if (c == null)
                c = css.color;
            if (c == null)
                c = Color.black;
            g.setColor(c);
            // Example: a box at (10, 20), 100 by 50, with width 3 gives lines from (7, 17), with
            // the right side at x 110 and the bottom at y 70, just outside the box.
            int x = o.x - ow;
            int y = o.y - ow;
            int xx = o.x + o.w;
            int yy = o.y + o.h;
            CSSUtil.drawStyledLine(g, x, y, xx, y, css.outline_style, ow);
            CSSUtil.drawStyledLine(g, x, y, x, yy, css.outline_style, ow);
            CSSUtil.drawStyledLine(g, xx, y, xx, yy, css.outline_style, ow);
            CSSUtil.drawStyledLine(g, x, yy, xx, yy, css.outline_style, ow);
        }
        // The color is restored so later painting on g is not affected.
        g.setColor(saved);
    }
}
