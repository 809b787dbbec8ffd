package ice.pilots.html4;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Box of a BUTTON element: an inline box whose content is laid out in a block of its own, as
 * one unbreakable piece of its line. The block has the button's element and style, so it draws
 * the button's background and border and takes its dynamic styles; this box adds the margins.
 */
class ButtonBox extends InlineBox {

    private BlockBox block;

    ButtonBox(DElement e, CSSAttribs css, CSSLayout cssLayout, byte dynamic) {
        super(e, css, cssLayout, dynamic);
        // The block shares the button's element, style and dynamic flags.
        block = new BlockBox(e, css, cssLayout, dynamic);
        block.setParentBox(this);
    }

    /** The block holding the content. */
    BlockBox getBlock() {
        return block;
    }

    /** Children go into the block. */
    CSSBox addChild(CSSBox child) {
        block.addChild(child);
        return this;
    }

    CSSBox getFirstChild() {
        return block;
    }

    CSSBox getLast() {
        return block.getLast();
    }

    /** The block already is the containing block of what the button holds. */
    BlockBox inline2Block() {
        return block;
    }

    void dispose() {
        if (block != null) {
            block.dispose();
        }
        super.dispose();
    }

    void propagateVisibility(short visibility, boolean self) {
        // Called with self, the block is updated only when setVisibility returns true. Otherwise
        // it is always updated.
        if (css != null && (!self || setVisibility(visibility))) {
            block.propagateVisibility(visibility, true);
        }
    }

    void calcMinMaxWidths() {
        block.calcMinMaxWidths();
        // Margins are taken against a width of 0, so percentage margins add nothing to the min and
        // max widths.
        int m = BlockBox.marginLeft(css, 0) + BlockBox.marginRight(css, 0);
        minWidth = block.minWidth + m;
        maxWidth = block.maxWidth + m;
    }

    /**
     * Lays out the block, as wide as its content asks within the content width cw, and sets this
     * box's size to the block's plus margins.
     */
    void layoutButton(int cw, int ch) {
        CSSAttribs c = block.css;
        int ml = BlockBox.marginLeft(c, cw);
        int mr = BlockBox.marginRight(c, cw);
        int mt = BlockBox.marginTop(c, cw);
        int mb = BlockBox.marginBottom(c, cw);
        block.calcMinMaxWidths();
        int avail = cw;
        if (c.width == BlockBox.AUTO) {
            // Shrink to fit. For example, min 40, max 120, cw 200 and margins 10 + 10 give
            // min(max(40, 180), 120) = 120, and avail is then 140.
            int w = Math.min(Math.max(block.minWidth, cw - ml - mr), block.maxWidth);
            avail = w + ml + mr;
        }
        block.layoutRoot(avail, ch);
        // The block sits after its used left margin and below its top margin.
        block.ox = block.usedMarginLeft;
        block.oy = mt;
        width = block.ox + block.width + mr;
        height = mt + block.height + mb;
        totalWidth = width;
    }

    /** The baseline is that of the first line in the button. */
    long getChunkDescentAscent(int x, int w, LineBox aLineMetrics) {
        // The ascent is measured from the top of the button box, and the descent is the rest of
        // its height.
        int ascent = block.oy + block.firstBaseline();
        return wrapDescentAscent(height - ascent, ascent, 0);
    }

    void paintChunk(Graphics g, int x, int w, LineBox aLineMetrics, int aBoxId) {
        // All drawing is done through the block, at its offset within the button.
        cssLayout.outlinePainter.drawBox(g, block, block.ox, block.oy);
    }

    /** Hit test relative to the top left of the button's piece of line. */
    CSSBox getBoxAt(int x, int y, Point rv) {
        CSSBox b = block;
        // A point in the margins, outside the block, hits the button itself and keeps local
        // coordinates.
        if (x >= b.ox && x < b.ox + b.width && y >= b.oy && y < b.oy + b.height) {
            CSSBox hit = b.getBoxAt(x - b.ox, y - b.oy, rv);
            if (hit != null) {
                return hit;
            }
        }
        rv.x = x;
        rv.y = y;
        return this;
    }

    void findBoundingBox(Rectangle r) {
        // The bounding box is the whole button, margins included, at its absolute position.
        Point p = new Point();
        findAbsolutePosition(p);
        r.x = p.x;
        r.y = p.y;
        r.width = width;
        r.height = height;
    }

    int getCount(int aType, Point p) {
        return block.getCount(aType, p);
    }

    CSSBox findChildByIndex_r(int aType, int aIndex, Point aPoint) {
        return block.findChildByIndex_r(aType, aIndex, aPoint);
    }

    public String toString() {
        return "button " + super.toString();
    }
}
