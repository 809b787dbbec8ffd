/*
 * Keeps positioned boxes in a singly linked list ordered by z_index, then paints and hit-tests
 * them. Negative z-indices paint in one pass and the rest in a second. getBoxAt searches from the
 * tail back, so boxes later in the list win. Painting and hit-testing consult isVisible,
 * applyClippingFromParents and isClippedByParents, which here accept everything and which
 * subclasses such as FixedPainter override.
 */
package ice.pilots.html4;

import java.awt.Graphics;
import java.awt.Point;

/**
* A painter for positioned boxes.
*/
class FloatPainter {
    /**
     * Head and tail of the list, linked through CSSBox.next.
     */
    protected CSSBox first;
    protected CSSBox last;

    void clear() {
        first = last = null;
    }

    CSSBox getFirst() {
        return first;
    }


    // z-index enabled insertion
    void add(CSSBox b) {
        // Keeps ascending z_index order. A box equal to existing entries goes after them, so it
        // paints above them. When b starts an empty list or lands at the end, last follows b's own
        // next chain to its final box.
        if(first == null) {
            // empty
            first = b;
            while(b.next != null) {
                b = b.next;
            }
            last = b;
        } else if(b.css.z_index >= first.css.z_index) {
            // start out with the existing box
            CSSBox prev = first;
            CSSBox curr = first.next;
            while(curr != null) {
                // find the first box with a higher z_index to insert before
                if(b.css.z_index < curr.css.z_index) {
                    prev.next = b;
                    b.next = curr;
                    break;
                }
                prev = curr;
                curr = curr.next;
            }
            // reached end
            if(curr == null) {
                last.next = b;
                while(b.next != null) {
                    b = b.next;
                }
                last = b;
            }
        } else {
            // Lower than the head, b becomes the new head and last is unchanged.
            CSSBox temp = first;
            first = b;
            first.next = temp;
        }
    }


    // subclasses hook in visibility and parent clipping
    protected void do_paint(Graphics g, CSSBox b, boolean fromRelative) {
        // Boxes with position code 125 are painted only when fromRelative is set. The two passes
        // below pass false, so they skip such boxes.
        if(fromRelative || b.css.position != 125) {
            if(isVisible(b)) {
                // A copy of the Graphics carries the clips, leaving the caller's clip unchanged.
                // The copy is disposed after drawing.
                Graphics gg = g.create();
                applyClippingFromParents(gg, b);
                gg.clipRect(b.ox, b.oy, b.width, b.height);
                b.cssLayout.outlinePainter.drawBox(gg, b, b.ox, b.oy);
                gg.dispose();
            }
        }
    }
    /**
     * Relies on the z_index order and stops at the first box with z_index 0 or more.
     */
    void paintNegativeZ_Indices(Graphics g) {
        CSSBox b = first;
        while(b!= null && b.css.z_index < 0) {
            do_paint(g, b, false);
            b = b.next;
        }
    }

    /**
     * Skips the negative prefix and paints the rest, so the two passes together paint each box
     * once.
     */
    void paintPositiveZ_Indices(Graphics g) {
        CSSBox b = first;
        while(b!= null && b.css.z_index < 0) b = b.next;
        while(b != null) {
            do_paint(g, b, false);
            b = b.next;
        }
    }

    /**
     * If the box has its own clip rect, that rect, rather than its bounds, is the hit area. The
     * point passed on is made relative to the box's ox/oy.
     */
    protected CSSBox do_getBoxAt(int x, int y, Point rv, CSSBox b) {
        CSSBox result = null;
        if(b.css.clip != null) {
            CSSRect clip = b.css.clip;
            if(x >= b.ox + clip.left &&
               y >= b.oy + clip.top &&
               x < b.ox + clip.right &&
               y < b.oy + clip.bottom)
            {
                result = b.getBoxAt(x - b.ox, y - b.oy, rv);
            }
        } else {
            if(x >= b.ox && y >= b.oy &&
                x < b.ox + b.width &&
                y < b.oy + b.height)
            {
                result = b.getBoxAt(x - b.ox, y - b.oy, rv);
            }
        }
        return result;
    }

    CSSBox getBoxAt(int x, int y, Point rv) {
        return getBox_r(first, x, y, rv);
    }

    // later boxes lie on top, so they are tested first
    private final CSSBox getBox_r(CSSBox b, int x, int y, Point rv) {
        // Recursion reaches the tail first, so the highest-z match is returned and the stack depth
        // equals the list length.
        if(b == null) return null;
        CSSBox result = getBox_r(b.next, x, y, rv);
        if(result == null) {
            if(isVisible(b)) {
                if(!isClippedByParents(b, x, y)) {
                    result = do_getBoxAt(x, y, rv, b);
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }
        return result;
    }

    /**
     * Defaults: every box is visible and no parent clips.
     */
    protected boolean isVisible(CSSBox b) {
        return true;
    }
    protected void applyClippingFromParents(Graphics g, CSSBox b) { }
    protected boolean isClippedByParents(CSSBox b, int x, int y) { return false; 
    }
}
