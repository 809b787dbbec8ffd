package ice.pilots.html4;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;

/**
 * A list marker: a disc, circle or square sized from the font, followed by a gap; or, for
 * another list style, the value of the list item counter in that style. Style none draws
 * nothing and takes no room.
 */
class BulletBox extends CSSBox {

    /** list-style-type values. */
    private static final int DISC = 97;
    private static final int CIRCLE = 98;
    private static final int SQUARE = 99;
    private static final int NONE = 8;

    private final int style;

    /** Text of a counter marker, taken from the counters when the box is made. */
    private String text;

    private int ascent;
    private int descent;
    private int lineHeight;
    private int size;

    BulletBox(DElement e, CSSAttribs c, int listStyle, CSSLayout cssLayout) {
        super(e, c, cssLayout);
        style = listStyle;
        // The counter value is read once, at construction, so later changes to the counter do not
        // alter this marker.
        if (style != DISC && style != CIRCLE && style != SQUARE && style != NONE) {
            text = cssLayout.getCounterValue("_hcount", false, null, style) + ".";
        }
    }

    DNode getDomNode() {
        return element;
    }

    /** Measures the marker from the font of its style. */
    void prepare() {
        FontMetrics fm = css.getFontMetrics();
        long v = TextBox.calculateCompressedFontSize(fm.getAscent(), fm.getDescent(), css);
        ascent = unwrapAscent(v);
        descent = unwrapDescent(v);
        lineHeight = TextBox.calculateLineHeight(css);
        // The shape is a third of the font height, and at least 2 pixels. For example, ascent 12
        // and descent 3 give a size of 5.
        size = Math.max(2, (ascent + descent) / 3);
        if (style == NONE) {
            totalWidth = 0;
        } else if (text != null) {
            totalWidth = fm.stringWidth(text) + fm.charWidth(' ');
        } else {
            // The shape is followed by a gap of half the font size. For example, size 5 with a 16
            // pixel font gives 13.
            totalWidth = size + css.font_size / 2;
        }
        width = totalWidth;
        height = ascent + descent;
    }

    void calcMinMaxWidths() {
        prepare();
        minWidth = maxWidth = totalWidth;
    }

    long getChunkDescentAscent(int x, int w, LineBox aLineMetrics) {
        if (style == NONE) {
            // Style none adds nothing to the line's height.
            return 0;
        }
        return wrapDescentAscent(descent, ascent, lineHeight);
    }

    void paintChunk(Graphics g, int x, int w, LineBox aLineMetrics, int aBoxId) {
        // Bit 1 is VISIBLE. A hidden marker keeps its room but draws nothing.
        if (style == NONE || (css.misc & 1) == 0) {
            return;
        }
        g.setColor(css.color);
        if (text != null) {
            g.setFont(css.getFont());
            g.drawString(text, 0, ascent);
            return;
        }
        // centered at the middle of the lower case letters
        int top = ascent - ascent / 3 - size / 2;
        if (style == SQUARE) {
            g.fillRect(0, top, size, size);
            return;
        }
        if (!(g instanceof Graphics2D)) {
            // drawOval covers one pixel more than its arguments, so size - 1 keeps the outline
            // within size pixels.
            if (style == CIRCLE) g.drawOval(0, top, size - 1, size - 1);
            else g.fillOval(0, top, size, size);
            return;
        }
        // At marker sizes an aliased oval comes out as a square, so the round markers are drawn
        // smoothed, on pixel centres.
        Graphics2D g2 = (Graphics2D) g;
        Object aa = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        Object sc = g2.getRenderingHint(RenderingHints.KEY_STROKE_CONTROL);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        if (style == CIRCLE) {
            // The half-pixel offset puts the one-pixel stroke on pixel centres.
            g2.draw(new Ellipse2D.Double(0.5, top + 0.5, size - 1, size - 1));
        } else {
            g2.fill(new Ellipse2D.Double(0, top, size, size));
        }
        // Restores the hints that were read before drawing.
        if (aa != null) g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, aa);
        if (sc != null) g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, sc);
    }

    public String toString() {
        return "bullet " + super.toString();
    }
}
