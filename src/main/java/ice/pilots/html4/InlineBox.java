package ice.pilots.html4;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * Box of an inline element. It holds inline-level children; the containing BlockBox lays them
 * out in its lines and paints this box's background and borders around the pieces on each line.
 * <p>
 * ox is the flattened offset of the margin edge from the start of the parent's content (see
 * BlockBox); oy is the top of the first line it shows on, relative to the parent's.
 * An inline box given a block-level child turns into a BlockBox (inline2Block()).
 */
class InlineBox extends CSSBox {

    /** Children, linked through next. */
    CSSBox first;
    CSSBox last;

    /** Offsets of relative positioning, set by PositionedBox. */
    int relX;
    int relY;

    /** Placement by the containing block: the block, the first line, x in the block and
     *  the top within the line. */
    BlockBox cb;
    BlockBox.Line firstLine;
    int blockX;
    int firstDy;

    /** The block this box was turned into, which gets all further children. */
    private BlockBox blockVersion;

    InlineBox(DElement e, CSSAttribs css, CSSLayout cssLayout, byte dynamic) {
        super(e, css, cssLayout);
        this.dynamic = dynamic;
    }

    int getType() {
        return BOX_INLINE;
    }

    DNode getDomNode() {
        return element;
    }

    CSSBox getFirstChild() {
        return first;
    }

    CSSBox getLast() {
        return blockVersion != null ? blockVersion.getLast() : last;
    }

    boolean hasMoreThanOneChild() {
        return first != null && first.next != null;
    }

    /**
     * Appends an inline-level child and returns this box. A block-level child (or a table part)
     * turns this box into a block; the block is returned, as the box that holds the child.
     */
    CSSBox addChild(CSSBox child) {
        if (blockVersion != null) {
            return blockVersion.addChild(child);
        }
        // A child already turned into a block is stored as its block, and the block-level test
        // sees it as such.
        child = actual(child);
        if (BlockBox.isBlockLevel(child) || child instanceof TableRowGroupBox
            || child instanceof TableRowBox || child instanceof TableColBox) {
            return inline2Block().addChild(child);
        }
        // The link is cut because the child may still point into another list, as during
        // inline2Block(); otherwise last would not end the list.
        child.next = null;
        if (first == null) {
            first = last = child;
        } else {
            last.next = child;
            last = child;
        }
        child.setParentBox(this);
        return this;
    }

    /** The box that stands for b in the tree: the block an inline box was turned into. */
    static CSSBox actual(CSSBox b) {
        if (b instanceof InlineBox && ((InlineBox) b).blockVersion != null) {
            return ((InlineBox) b).blockVersion;
        }
        return b;
    }

    /** Puts block b where old was, which turns this box into a block too. */
    void replaceChild(CSSBox old, CSSBox b) {
        CSSBox prev = null;
        for (CSSBox c = first; c != null; prev = c, c = c.next) {
            if (c == old) {
                b.next = old.next;
                if (prev == null) {
                    first = b;
                } else {
                    prev.next = b;
                }
                if (last == old) {
                    last = b;
                }
                old.next = null;
                b.setParentBox(this);
                break;
            }
        }
        // The block child makes this box block-level too, so the conversion passes on up through
        // inline ancestors.
        inline2Block();
    }

    /**
     * Turns this box into a BlockBox with the same element, style and children, put in its
     * place in the parent (or, for a box without parent, registered in CSSLayout.substBoxes).
     * Later children given to this box go to the block. Returns the block.
     */
    BlockBox inline2Block() {
        if (blockVersion != null) {
            return blockVersion;
        }
        BlockBox b = new BlockBox(element, css, cssLayout, dynamic);
        // blockVersion is set before the children move, so a re-entrant call to inline2Block() or
        // addChild() during the move reaches the same block instead of building a second one.
        blockVersion = b;
        CSSBox c = first;
        // The own list is emptied for good; from here on getLast() and addChild() answer from the
        // block.
        first = last = null;
        while (c != null) {
            // Saved first, because addChild() resets the child's next link.
            CSSBox n = c.next;
            b.addChild(c);
            c = n;
        }
        if (element != null && element.hack_box == this) {
            element.hack_box = b;
        }
        CSSBox pb = parentBox;
        if (pb instanceof InlineBox) {
            ((InlineBox) pb).replaceChild(this, b);
        } else if (pb instanceof BlockBox) {
            ((BlockBox) pb).replaceChild(this, b);
        } else if (pb == null && cssLayout != null) {
            // A box without a parent yet leaves its substitute in substBoxes.
            cssLayout.substBoxes.put(this, b);
        }
        if (cssLayout != null) {
            cssLayout.boxList.substitute(this, b);
        }
        return b;
    }

    void notifyChildrenGenerated() {
        if (blockVersion != null) {
            blockVersion.notifyChildrenGenerated();
        }
    }

    void resetPlacement() {
        cb = null;
        firstLine = null;
        blockX = 0;
        firstDy = 0;
    }

    void dispose() {
        CSSBox bn;
        for (CSSBox b = first; b != null; b = bn) {
            bn = b.next;
            b.dispose();
        }
        first = last = null;
        if (element != null && element.hack_box == this) {
            element.hack_box = null;
        }
        cb = null;
        firstLine = null;
        blockVersion = null;
        super.dispose();
    }

    void propagateVisibility(short visibility, boolean self) {
        if (blockVersion != null) {
            blockVersion.propagateVisibility(visibility, self);
            return;
        }
        if (css == null) {
            return;
        }
        // With self, children are visited only when setVisibility() returns true; children without
        // style are skipped.
        if (!self || setVisibility(visibility)) {
            for (CSSBox c = first; c != null; c = c.next) {
                if (c.css != null) {
                    c.propagateVisibility(visibility, true);
                }
            }
        }
    }

    void applyDynamicStyle(int eventId) {
        BlockBox.switchDynamicStyle(this, BlockBox.dynamicSlot(eventId));
        super.applyDynamicStyle(eventId);
    }

    /** Min/max widths of the content on one line, edges included. */
    void calcMinMaxWidths() {
        if (blockVersion != null) {
            blockVersion.calcMinMaxWidths();
            minWidth = blockVersion.minWidth;
            maxWidth = blockVersion.maxWidth;
            return;
        }
        BlockBox.MinMax mm = new BlockBox.MinMax();
        BlockBox.minMaxInline(cssLayout, this, mm);
        mm.finish();
        minWidth = mm.min;
        maxWidth = mm.max;
    }

    /**
     * Adds the position of the start of this box in the page; for a child calling up, the
     * offset from its own first line.
     */
    void findAbsolutePosition(Point p) {
        if (blockVersion != null) {
            blockVersion.findAbsolutePosition(p);
            return;
        }
        CSSBox pb = parentBox;
        // Not yet placed: the position is that of the parent.
        if (cb == null || firstLine == null) {
            if (pb != null) {
                pb.findAbsolutePosition(p);
            }
            return;
        }
        int px = 0;
        int py = 0;
        // The parent's own call adds its blockX and line top again. So when both share a
        // containing block, only the offset from the parent is added here. Example: parent at
        // blockX 40 and this at 70: this adds 30, the parent 40, 70 in all.
        if (pb instanceof InlineBox) {
            InlineBox ip = (InlineBox) pb;
            if (ip.firstLine != null && ip.cb == cb) {
                px = ip.blockX;
                py = ip.firstLine.y + ip.firstDy;
            }
        }
        // Only this box's relX and relY; each inline ancestor adds its own on the way up.
        p.x += blockX - px + relX;
        p.y += firstLine.y + firstDy - py + relY;
        if (pb != null) {
            pb.findAbsolutePosition(p);
        }
    }

    /** Offsets of relative positioning of this box and its inline ancestors. */
    final Point relOffset() {
        Point d = new Point();
        for (CSSBox b = this; b instanceof InlineBox; b = b.parentBox) {
            d.x += ((InlineBox) b).relX;
            d.y += ((InlineBox) b).relY;
        }
        return d;
    }

    /** Bounds in the page of the lines this box is on. */
    void findBoundingBox(Rectangle r) {
        if (blockVersion != null) {
            blockVersion.findBoundingBox(r);
            return;
        }
        // Stays all zero while the box is not placed.
        r.x = r.y = r.width = r.height = 0;
        BlockBox b = cb;
        BlockBox.Line l = firstLine;
        if (b == null || l == null) {
            return;
        }
        BlockBox.Run run = l.run;
        int j = 0;
        // Only the piece on the first line is measured: this box is looked up among the spans of
        // that line's run.
        while (j < run.ns && run.span[j] != this) {
            j++;
        }
        if (j < run.ns) {
            b.recordBoundingBoxForInline(r, run.sStart[j], run.sEnd[j] - run.sStart[j]);
        }
        // With no piece found, or an empty one, the result is a zero-width box at the start of
        // this box, the height of its first line.
        if (r.width == 0) {
            r.x = b.ox + blockX;
            r.y = b.oy + l.y + firstDy;
            r.height = l.h;
        }
        Point p = new Point();
        b.findAbsolutePosition(p);
        Point d = relOffset();
        // The rectangle so far holds the block's ox and oy. They are swapped for the block's page
        // position, and the relative offsets of this box and its inline ancestors are added.
        r.x += p.x - b.ox + d.x;
        r.y += p.y - b.oy + d.y;
    }

    /**
     * Hit test with x and y relative to the bounding box (as PositionedBox asks for relatively
     * positioned inline boxes): the containing block is tested and a box inside this one taken.
     */
    CSSBox getBoxAt(int x, int y, Point rv) {
        BlockBox b = cb;
        if (b != null && blockVersion == null) {
            Rectangle r = new Rectangle();
            findBoundingBox(r);
            Point p = new Point();
            b.findAbsolutePosition(p);
            // From bounding-box coordinates to the block's: add the box's page position and take
            // off the block's.
            CSSBox hit = b.getBoxAt(x + r.x - p.x, y + r.y - p.y, rv);
            // The hit counts only if it is this box or lies inside it; the walk stops at the
            // block.
            for (CSSBox h = hit; h != null && h != b; h = h.parentBox) {
                if (h == this) {
                    return hit;
                }
            }
        }
        // With no hit inside, the answer is this box, with the point left as given.
        rv.x = x;
        rv.y = y;
        return this;
    }

    int getCount(int aType, Point p) {
        int n = 0;
        for (CSSBox c = first; c != null; c = c.next) {
            n += c.getCount(aType, p);
        }
        return n;
    }

    CSSBox findChildByIndex_r(int aType, int aIndex, Point aPoint) {
        for (CSSBox c = first; c != null; c = c.next) {
            CSSBox b = c.findChildByIndex_r(aType, aIndex, aPoint);
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    public String toString() {
        return "inline " + super.toString();
    }
}
