package ice.pilots.html4;

import java.awt.Graphics;
import java.awt.Point;

/**
 * Holder of the positioned boxes of a layout: relatively and absolutely positioned boxes, kept
 * in a tree of PositionedBoxes under a root that has no box of its own. A positioned box goes
 * under the nearest positioned ancestor already in the tree, in z-index order. The list lays
 * them out after the normal flow, paints them over it and is hit-tested before it.
 */
class BoxList {

    /** Right and bottom edges of the absolutely positioned boxes of the last layout. */
    int maxWidth;
    int maxHeight;

    private final PositionedBox root = new PositionedBox(null, this);

    /** Adds positioned box b, whose parent in the document is pb. */
    void addChild(CSSBox b, CSSBox pb) {
        PositionedBox parent = null;
        // Walks up from pb and stops at the first positioned ancestor that is already in the tree.
        // A positioned ancestor that findBox does not find is passed over, and the walk goes on
        // above it.
        for (CSSBox a = pb; a != null && parent == null; a = a.parentBox) {
            if (a instanceof PositionedBox) {
                parent = root.findBox(a);
            }
        }
        // With no positioned ancestor in the tree, the box becomes a top-level entry under the
        // root.
        if (parent == null) {
            parent = root;
        }
        parent.add(b, pb);
    }

    /** Puts box b in the place of old (an inline box turned into a block). */
    void substitute(CSSBox old, CSSBox b) {
        root.substitute(old, b);
    }

    void clear() {
        root.clear();
        maxWidth = maxHeight = 0;
    }

    /** The positioned box of node n, or a box inside an absolutely positioned one. */
    CSSBox findCSSBox(DNode n) {
        CSSBox b = root.findCSSBox(n);
        // Falls back to the ordinary boxes inside the positioned ones. The positioned boxes
        // themselves are searched first.
        if (b == null) {
            b = findInside(root, n);
        }
        return b;
    }

    private static CSSBox findInside(PositionedBox pb, DNode n) {
        for (int i = 0; i < pb.children.size(); i++) {
            PositionedBox c = (PositionedBox) pb.children.elementAt(i);
            // Only a non-dummy box has content of its own to search. The positioned children of
            // every box, dummy or not, are still searched below.
            if (!c.dummy) {
                CSSBox f = find(c.getFirstChild(), n);
                if (f != null) {
                    return f;
                }
            }
            CSSBox f = findInside(c, n);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    private static CSSBox find(CSSBox b, DNode n) {
        // Depth first, siblings in order; the first box of n wins.
        for (; b != null; b = b.next) {
            if (b.getDomNode() == n) {
                return b;
            }
            CSSBox f = find(b.getFirstChild(), n);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** The box at x, y of the document, highest z-index first; p gets x, y within it. */
    CSSBox getBoxAt(int x, int y, Point p) {
        return root._getBoxAt(x, y, p);
    }

    /**
     * Lays out the positioned boxes against the page box topBox, after its normal flow; the
     * page grows to hold the absolutely positioned ones.
     */
    void layout(CSSBox topBox) {
        // Resets first, so edges from an earlier layout cannot grow the page.
        maxWidth = maxHeight = 0;
        root.layout(topBox);
        if (topBox != null) {
            // The page only grows here and never shrinks below its normal-flow size.
            if (maxWidth > topBox.width) {
                topBox.width = maxWidth;
            }
            if (maxHeight > topBox.height) {
                topBox.height = maxHeight;
            }
        }
    }

    void paint(Graphics g) {
        root._paint(g);
    }
}
