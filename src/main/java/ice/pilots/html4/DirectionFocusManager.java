/*
 * Moves keyboard focus between focusable boxes in response to arrow keys, choosing the target by
 * on-screen geometry rather than by document order alone. localDFM takes the focused box's bounds,
 * scans every other enabled, on-screen box through findBoundingBox, and hands the winner to
 * setFocusedBox. Left and right moves prefer the nearest box on the same row, then fall back to
 * walking the focus order. Up and down moves pick the nearest box above or below that overlaps
 * horizontally. The two rectangle fields are overwritten by every findBoundingBox call, so their
 * contents only hold until the next one.
 */
package ice.pilots.html4;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;

public
class DirectionFocusManager extends FocusManager {

  public DirectionFocusManager(DDocument d, CSSLayout cl, ThePilot p) {
    super(d, cl, p);
  }
  /**
   * Scratch rectangles reused by localDFM: curr_bb holds the focused box's bounds and pot_bb each
   * candidate's bounds in turn.
   */
  Rectangle curr_bb = new Rectangle();
  Rectangle pot_bb = new Rectangle();

  /**
   * Fills bb with the bounds of the box at index i, where cssboxes and domnodes are parallel
   * lists. An area element takes its bounds from the ObjectBox that is its box's first child. If
   * that child is not an ObjectBox, bb is left at 0,0,0,0.
   */
  protected void findBoundingBox(int i, Rectangle bb) {
    CSSBox b = (CSSBox) cssboxes.elementAt(i);
    DNode dn = (DNode) domnodes.elementAt(i);
    //dont think the size of the AreaElement is setup yet
    bb.height = 0; bb.width = 0;
    bb.y = 0; bb.x = 0;
    if (dn instanceof DAreaElement) {
      if (b.getFirstChild() instanceof ObjectBox) {
        ObjectBox ob = (ObjectBox) b.getFirstChild();
        ob.findBoundingBox(bb,(DAreaElement) dn);
      }
    }
    else b.findBoundingBox(bb);
  }

  @Override
  protected boolean localDFM(int direction) {
    // Returns true when focus moved and false when no candidate was found. When nothing is
    // focused, the default box is chosen and no direction search runs.
    int itmp = -1;
    // Large sentinel, so any real distance found below replaces it.
    int diff = 100000000;
    curr_bb.height = 0; curr_bb.width = 0;
    curr_bb.y = 0; curr_bb.x = 0;

    if (theFocusedElement == -1) {
      itmp = focusDefaultBox();
    }
    else {
      findBoundingBox(theFocusedElement, curr_bb);

      // horizontal moves look for the nearest box on the same row,
      // failing that they walk the focus order
      if (direction == KeyEvent.VK_RIGHT || direction == KeyEvent.VK_LEFT) {
        boolean done = false;
        // Horizontal jumps are capped at half the view; with a view 800 wide, a box more than 400
        // pixels away is never a same-row match.
        int closeLimit = viewDimension.width / 2;
        int closestHDistance = diff;
        for (int i = 0; i < cssboxes.size(); i++) {
          if (i == theFocusedElement || isDisabled(i)) {
            continue;
          }
          findBoundingBox(i, pot_bb);
          if (!isOnScreen(pot_bb)) {
            continue;
          }

          // A right move keeps boxes whose right edge is at or past the focused box's right edge.
          // A left move keeps boxes starting at or before the focused box's right edge.
          if ((direction == KeyEvent.VK_RIGHT) ?
               (pot_bb.x + pot_bb.width >= curr_bb.x + curr_bb.width) :
               (pot_bb.x <= curr_bb.x + curr_bb.width)){
            int hDistance;
            if (direction == KeyEvent.VK_RIGHT){
              // The gap between edges. For example, focused x=100 width=50 and candidate x=180
              // give 180-150=30. Overlapping boxes give a negative gap and are skipped below.
              hDistance = pot_bb.x - (curr_bb.x + curr_bb.width);
            }
            else{
              hDistance = curr_bb.x - (pot_bb.x + pot_bb.width);
            }
            if (hDistance < 0){
              continue;
            }
            if (hDistance > closeLimit){
              continue;
            }
            else if (pot_bb.y  >= curr_bb.y + curr_bb.height ||
                pot_bb.y + pot_bb.height <= curr_bb.y) {
              continue;
            }
            if (hDistance < closestHDistance) {
              done = true;
              closestHDistance = hDistance;
              itmp = i;
            }
          }
        }
        // If no same-row box was found, walk the focus order one step at a time in the key's
        // direction.
        if (!done) {
          int next;
          if (direction == KeyEvent.VK_RIGHT) {
            next = 1;
          }
          else {
            next = -1;
          }
          int i = theFocusedElement + next;
          // i advances after each test, so on exit it sits one step past the accepted index, which
          // the code below steps back. Disabled or off-screen boxes clear done so the walk
          // continues.
          while (!done && i >= 0 && i < cssboxes.size()) {
            findBoundingBox(i, pot_bb);
            if (next == 1) { //right
              if (pot_bb.x + pot_bb.width >= curr_bb.x) {
                done = true;
              }
            }
            else if (pot_bb.x <= curr_bb.x + curr_bb.width) {
              done = true;
            }
            if (isDisabled(i) || !isOnScreen(pot_bb)) {
              done = false;
            }
            i += next;
          }
          if (done) {
            itmp = i - next;
          }
          else {
            itmp = -1;
          }
        }
      }
      else {
        for (int i = 0; i < cssboxes.size(); i++) {
          boolean dir = false;
          if (i == theFocusedElement || isDisabled(i)) {
            continue;
          }
          findBoundingBox(i, pot_bb);
          if (!isOnScreen(pot_bb)) {
            continue;
          }

          int dist = diff + 100;
          if (direction == KeyEvent.VK_UP) { //up
            // For up, the candidate's bottom must be at or above the focused top. For example,
            // focused y=300 and candidate y=250 height=30 give dist 20.
            if (pot_bb.y + pot_bb.height > curr_bb.y) {
              continue;
            }
            dist = curr_bb.y - (pot_bb.y + pot_bb.height);
            dir = true;
          }
          else {
            if (pot_bb.y < curr_bb.y + curr_bb.height) {
              continue;
            }
            dist = pot_bb.y - (curr_bb.y + curr_bb.height);
            dir = true;
          }
          if (dir) {
            // Strict overlap in x, so boxes that only share a vertical edge are not chosen.
            if ((pot_bb.x < curr_bb.x + curr_bb.width) &&
                 (pot_bb.x + pot_bb.width > curr_bb.x)) {
              if (dist < diff) {
                diff = dist;
                itmp = i;
              }
            }
          }
        }
      }
    }
    // Focus changes only when a candidate was found; otherwise focus stays where it was.
    if (itmp != -1) setFocusedBox(itmp);
    else return false;
    return true;
  }

}
