package ice.pilots.html4;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * Placeholder of a floating box in its parent's children. The floating box itself (a BlockBox,
 * or a TableBox) is not a child of the parent: the parent's layout lays it out through
 * layoutFloat() and hands it to the FloatManager, which places it and links the floats through
 * their next field; FloatPainter paints them.
 * <p>
 * The float's ox and oy are then in the coordinates of its float root: the block whose
 * FloatManager placed it (see BlockBox.getFloatRoot()).
 */
class FloatBox extends CSSBox {

    private CSSBox block;

    /** Block the float's position is relative to, found when it is laid out. */
    private BlockBox floatRoot;

    FloatBox(DElement e, CSSBox block) {
        super(e, block.css, block.cssLayout);
        this.block = block;
        // The floating box's parent box is the placeholder, so walks up the box tree pass through
        // it.
        block.setParentBox(this);
    }

    /** The floating box. */
    CSSBox getBlock() {
        return block;
    }

    CSSBox getFirstChild() {
        return block;
    }

    int getType() {
        return BOX_FLOAT_PLACEHOLDER;
    }

    DNode getDomNode() {
        return element;
    }

    /**
     * Children built for the placeholder belong to the floating box.
     */
    CSSBox addChild(CSSBox child) {
        block.addChild(child);
        return this;
    }

    /**
     * The floating box is not in the parent's children, so it is disposed of along with its
     * placeholder.
     */
    void dispose() {
        if (block != null) {
            block.dispose();
            block = null;
        }
        floatRoot = null;
        super.dispose();
    }

    void propagateVisibility(short visibility, boolean self) {
        block.propagateVisibility(visibility, self);
    }

    /** The float's own widths plus its margins. */
    void calcMinMaxWidths() {
        block.calcMinMaxWidths();
        CSSAttribs c = block.css;
        // Margins are resolved against a containing width of 0, because the container's width is
        // not known while widths are being measured.
        int m = BlockBox.marginLeft(c, 0) + BlockBox.marginRight(c, 0);
        minWidth = block.minWidth + m;
        maxWidth = block.maxWidth + m;
    }

    /**
     * Lays out the floating box for a container with content width cw: an auto width shrinks to
     * the content. Leaves ox and oy at the left and top margins, which the FloatManager adds the
     * float's place to. Returns the floating box.
     */
    CSSBox layoutFloat(BlockBox container, int cw, int ch) {
        floatRoot = container.getFloatRoot();
        CSSBox b = block;
        CSSAttribs c = b.css;
        int ml = BlockBox.marginLeft(c, cw);
        int mr = BlockBox.marginRight(c, cw);
        b.calcMinMaxWidths();
        if (b instanceof BlockBox) {
            BlockBox bb = (BlockBox) b;
            int avail = cw;
            if (c.width == BlockBox.AUTO) {
                // Shrink to fit: min(max(minWidth, available), maxWidth). With min 50, max 300, cw
                // 400 and margins of 10 and 10 this gives min(max(50, 380), 300) = 300, so avail
                // is 320. With cw 40 it gives 50, wider than the container.
                int w = Math.min(Math.max(bb.minWidth, cw - ml - mr), bb.maxWidth);
                avail = w + ml + mr;
            }
            bb.layoutRoot(avail, ch);
            // layoutRoot fills usedMarginLeft, so ox is set only after it.
            bb.ox = bb.usedMarginLeft;
        } else {
            b.ox = 0;
            // A box that is not a block is laid out with a FloatManager of its own, as wide as the
            // container. Its height then grows by what m.skipTill(cw) returns for the floats left
            // in that manager.
            FloatManager m = new FloatManager(0, cw);
            b.layout(cw, ch, m);
            b.height += m.skipTill(cw);
        }
        // The top margin is resolved against the container width, as CSS resolves percentages of
        // vertical margins.
        b.oy = BlockBox.marginTop(c, cw);
        return b;
    }

    /** Adds the position of the origin the float's ox and oy are relative to. */
    void findAbsolutePosition(Point p) {
        BlockBox r = floatRoot;
        // Before layoutFloat has run there is no float root, so the position falls back to the
        // placeholder's parent.
        if (r == null) {
            if (parentBox != null) {
                parentBox.findAbsolutePosition(p);
            }
            return;
        }
        r.findAbsolutePosition(p);
        // A root laid out in its parent's FloatManager places floats from its margin edge.
        if (!r.hasOwnFloatSpace()) {
            p.x -= r.usedMarginLeft;
        }
    }

    void findBoundingBox(Rectangle r) {
        block.findBoundingBox(r);
    }

    int getCount(int aType, Point p) {
        return block.getCount(aType, p);
    }

    CSSBox findChildByIndex_r(int aType, int aIndex, Point aPoint) {
        return block.findChildByIndex_r(aType, aIndex, aPoint);
    }

    public String toString() {
        return "float " + super.toString();
    }
}
