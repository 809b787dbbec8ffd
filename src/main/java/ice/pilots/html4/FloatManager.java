/*
 * Tracks floated boxes during block layout. addFloater queues boxes, and the next advance places
 * each queued box beside the floats still active at the y cursor, then pushes its rectangle onto
 * the left or right stack. Width and x queries narrow the span between the two anchors by any
 * active rectangle that covers yCursor plus a non-negative offset. advance, clearLeft, clearRight
 * and skipTill move yCursor down and pop rectangles that no longer reach it.
 */
package ice.pilots.html4;

import java.awt.Rectangle;

/**
* 
*   Tries to handle the dynamic positioning of floaters in a block
*   context.  Does this by adjusting an imaginary cursor
*   over the course of the layout, and manages the offset position
*   and dimensions of the current float position. 
*/
class FloatManager {

    /**
     * All floaters added, linked through CSSBox.next. addFloater resets the added box's next to
     * null.
     */
    private CSSBox firstFloater;
    private CSSBox lastFloater;
    /**
     * First box added since the last advance. advance walks from it to the end of the list to
     * place the new boxes, then clears it.
     */
    private CSSBox floatJustAdded;

    /**
     * Stacks of placed float rectangles in layout coordinates. numLeft/numRight count the slots in
     * use.
     */
    private Rectangle activeLeftFloaters[];
    private Rectangle activeRightFloaters[];

    private int numLeft, numRight; // num elements
    /**
     * Left and right limits of the line before any float narrows it. translate shifts them.
     */
    private int leftXAnchor, rightXAnchor;
    /**
     * Current layout depth. Rectangles are tested against it plus a delta.
     */
    private int yCursor;

    FloatManager(int leftXPosition, int rightXPosition) {
        leftXAnchor = leftXPosition;
        rightXAnchor = rightXPosition;
    }

    /**
     * The array starts at 10 slots and doubles when full, e.g. the 11th push copies into 20 slots.
     */
    void pushLeftFloaters(Rectangle r) {
        if(activeLeftFloaters == null) {
            activeLeftFloaters = new Rectangle[10]; // initial size
        } else if(activeLeftFloaters.length == numLeft) {
            Rectangle tmp[] = new Rectangle[activeLeftFloaters.length * 2];
            System.arraycopy(activeLeftFloaters, 0, tmp, 0, numLeft);
            activeLeftFloaters = tmp;
        }
        activeLeftFloaters[numLeft++] = r;
    }

    void pushRightFloaters(Rectangle r) {
        if(activeRightFloaters == null) {
            activeRightFloaters = new Rectangle[10]; // initial size
        } else if(activeRightFloaters.length == numRight) {
            Rectangle tmp[] = new Rectangle[activeRightFloaters.length * 2];
            System.arraycopy(activeRightFloaters, 0, tmp, 0, numRight);
            activeRightFloaters = tmp;
        }
        activeRightFloaters[numRight++] = r;
    }

    /**
     * Callers check that the count is positive first. The freed slot is nulled so the stack stops
     * referencing the rectangle.
     */
    private void popRight() {
        activeRightFloaters[numRight - 1] = null;
        numRight--;
    }

    private void popLeft() {
        activeLeftFloaters[numLeft - 1] = null;
        numLeft--;
    }

    /**
     * Free x at the cursor, measured from leftXAnchor rather than absolute.
     */
    int getAvailableX() {
        return getAvailableXAtY(0);
    }

    int getAvailableWidth() {
        return getAvailableWidthAtY(0);
    }

    /**
     * Distance between the right edge of the nearest left float and the left edge of the nearest
     * right float at yCursor + yDelta. It is the full anchor span if no float covers that depth. A
     * negative yDelta throws.
     */
    int getAvailableWidthAtY(int yDelta) {
        int r[] = findEdgesAtY(yDelta);
        return r[1] - r[0];
    }

    int getAvailableXAtY(int yDelta) {
        int r[] = findEdgesAtY(yDelta);
        return r[0] - leftXAnchor;
    }


    /**
     * Appends b to the list. Only the first box since the last advance is remembered, because
     * advance reaches the later ones through next.
     */
    void addFloater(CSSBox b) {

        if(floatJustAdded == null) {
            floatJustAdded = b;
        }

        if(firstFloater != null) {
            lastFloater.next = b;
            b.next = null;
            lastFloater = b;
        } else {
            lastFloater = b;
            firstFloater = b;
            b.next = null;
        }
    }

    boolean containsNewFloaters() {
        return (floatJustAdded != null);
    }

    boolean contains(CSSBox b) {
        CSSBox bb = firstFloater;
        while(bb != null) {
            if(bb == b) {
                return true;
            }
            bb = bb.next;
        }
        return false;
    }

    /**
     * Pops every left float and moves the cursor to the lowest bottom among them, never upward,
     * then returns the distance moved. Example: cursor 50 with floats ending at 80 and 120 moves
     * 70.
     */
    int clearLeft() {
        int t = yCursor;
        Rectangle r;
        while(numLeft > 0) {
            r = activeLeftFloaters[numLeft - 1];
            if(r != null && (r.y + r.height) > t) {
                t = r.y + r.height;
            }
            popLeft();
        }
        t -= yCursor;
        yCursor += t;
        return t;
    }

    int clearRight() {
        int t = yCursor;
        Rectangle r;
        while(numRight > 0) {
            r = activeRightFloaters[numRight - 1];
            if(r != null && (r.y + r.height) > t) {
                t = r.y + r.height;
            }
            popRight();
        }
        t -= yCursor;
        yCursor += t;
        return t;
    }

    // clears all active floaters and returns how far
    // the cursor moved down past them
    int skipTill(int w) {
        // Works like clearLeft and clearRight together, taking the lowest bottom over both sides
        // before moving the cursor.
        int t = yCursor;
        Rectangle r;

        while(numLeft > 0) {
            r = activeLeftFloaters[numLeft - 1];
            if(r != null && (r.y + r.height) > t) 
            {
                t = r.y + r.height;
            }
            popLeft();
        }
        while(numRight > 0) {
            r = activeRightFloaters[numRight - 1];
            if(r != null && (r.y + r.height) > t) 
            {
                t = r.y + r.height;
            }
            popRight();
        }
        t -= yCursor;
        yCursor += t;
        return t;
    }

    /**
     * Steps down from the cursor until the free span is at least width, and returns {distance
     * skipped, left edge, right edge}. Each step jumps to the nearest bottom of the floats
     * limiting the span. If no float limits it, or width is wider than the anchors, it stops with
     * the anchor edges. Example: span 100 under a float ending 30 below, width 150, retries at t
     * 30.
     */
    private int[] reallySkipTill(int width) {
        int returnVal[] = new int[3];
        int t = 0;
		int leftX = 0;
        int rightX = 0;
        boolean willFit = width <= (rightXAnchor - leftXAnchor);
        while(true) {
            int r[] = findEdgesAtY(t);
            leftX = r[0];
            rightX = r[1];
            int w = rightX - leftX;
            if(willFit && w >= width) {
                returnVal[0] = t; // how much we skipped
                returnVal[1] = leftX;
                returnVal[2] = rightX;
                break;
            }
            int min = 0;
            // When both sides are limited, the nearer bottom is used. Otherwise the one nonzero
            // distance is used.
            if(r[2] != 0 && r[3] != 0) {
                min = Math.min(r[2], r[3]);
            } else {
                min = Math.max(r[2], r[3]);
            }
            if(min == 0) {
                // nothing left to step past: fall back to the anchors
                returnVal[0] = t;
                returnVal[1] = leftXAnchor;
                returnVal[2] = rightXAnchor;
                break;
            }
            t += min;
        }
        return returnVal;
    }

    public boolean canPosition(int width) {
        return (width <= (rightXAnchor - leftXAnchor));
    }

    /**
     * Returns {left edge, right edge, distance to the bottom of the float that set the left edge,
     * same for the right}. A distance of 0 means that side stayed at its anchor.
     */
    private int[] findEdgesAtY(int deltaY) {
        //check for mistakes
        if(deltaY < 0) {
            throw new IllegalArgumentException("Y deflection cannot be < 0, value: " + deltaY);
        }

        int returnVal[] = new int[4];
        returnVal[0] = leftXAnchor; 
        returnVal[1] = rightXAnchor;

        returnVal[2] = 0;
        returnVal[3] = 0;

        Rectangle temp;
        for(int fdx = 0; fdx < numLeft; fdx++) {
            temp = activeLeftFloaters[fdx];
            // float spans the current y and reaches further right than the edge so far
            if(temp.y <= yCursor + deltaY && (temp.y + temp.height) > yCursor + deltaY && temp.x + temp.width > returnVal[0])
            {
                returnVal[0] = temp.x + temp.width;
                returnVal[2] = temp.y + temp.height - (yCursor + deltaY);
            }
        }
        for(int fdx = 0; fdx < numRight; fdx++) {
            temp = activeRightFloaters[fdx];
            // float spans the current y and starts further left than the edge so far
            if(temp.y <= yCursor + deltaY && (temp.y + temp.height) > yCursor + deltaY && temp.x < returnVal[1]) 
            {
                returnVal[1] = temp.x;
				returnVal[3] = temp.y + temp.height - (yCursor + deltaY);
            }
        }

        return returnVal;
    }


    /**
     * After moving down, floats on top of each stack that end at or above the new cursor are
     * dropped. Popping stops at the first one still reaching below, so entries under it wait until
     * it goes.
     */
    void advance(int dy) {
        yCursor += dy;
        Rectangle r;
        while(numLeft > 0) {
            r = activeLeftFloaters[numLeft - 1];
            if(r != null && (r.y + r.height) > yCursor) {
                break;
            }
            popLeft();
        }
        while(numRight > 0) {
            r = activeRightFloaters[numRight - 1];
            if(r != null && (r.y + r.height) > yCursor) {
                break;
            }
            popRight();
        }

        // Queued floaters are placed only now, at the updated cursor. Each is pushed before the
        // next is placed, so later floaters in the batch flow around earlier ones.
        if(floatJustAdded != null) {
            CSSBox b = floatJustAdded;
            while(b != null) {
                // place each new floater beside the ones already positioned
                r = new Rectangle(0, 0, b.width + b.ox*2, b.height + b.oy*2);
                // do_floats bit 1 sends the box left and bit 2 right. A box with neither bit gets
                // no rectangle.
                if((b.css.do_floats & 1) != 0) {
                    positionToLeft(b, r);
                    pushLeftFloaters(r);
                } else if((b.css.do_floats & 2) != 0) {
                    positionToRight(r, b);
                    pushRightFloaters(r);
                } 
                b = b.next;
            }
            floatJustAdded = null;
        }
    }


    /**
     * Aligns the box to the right edge free at the first depth where it fits, subtracting its
     * width and both horizontal margins.
     */
    private void positionToRight(Rectangle r, CSSBox b) {
        int[] edges = reallySkipTill(b.width);
        r.y = yCursor + edges[0];
        b.oy += r.y;
        r.x = edges[2] - b.width - b.css.margin_right - b.css.margin_left;
        b.ox += r.x;

    }

    /**
     * Places the box at the left edge free at the first depth where it fits. ox and oy get the
     * placement added to their current values.
     */
    private void positionToLeft(CSSBox b, Rectangle r) {
        int[] edges = reallySkipTill(b.width);
        r.y = yCursor + edges[0];
        b.oy += r.y;
        r.x = edges[1];
        b.ox += edges[1];
    }

    /**
     * Each anchor moves independently, so the line can narrow or widen.
     */
    void translate(int dxLeft, int dxRight) {
        leftXAnchor += dxLeft;
        rightXAnchor += dxRight;
    }


    boolean hasActiveFloaters() {
        return numLeft > 0 || numRight > 0;
    }

    CSSBox getFirstFloater() {
        return firstFloater;
    }
}
