package ice.pilots.html4;

import ice.storm.DocPane;

/**
 * This class handles scroll requests for the document pane
 */
public class ScrollHandler {

    // How many pixels the view is scrolled on each
    // arrow event
    //
    private final static int SCROLL_STEP_DELTA=20;
    
    // Pilot which this scroller governs
    //
    ThePilot pilot=null;

    /**
     * Constructor
     * @param newPilot <code>ThePilot</code> to which this handler scrolls
     */
    ScrollHandler(ThePilot newPilot) {
	pilot=newPilot;
    }

    /**
     * Scrolls the document pane according to the given scroll code
     * (33 page up, 34 page down, 35 end, 36 home, 37 left,
     * 38 up, 39 right, 40 down).
     * @return true if the scroll position was changed
     */
    public boolean scrollRequest(int howToScroll) {

	// Page up, arrow up and arrow left stop at 0; home always gives 0,0.
	boolean didScroll=false;

	DocPane docPane = pilot.getDocPane();
	if (docPane==null) return didScroll;

	int scrollX = docPane.getScrollX();
	int scrollY = docPane.getScrollY();
        int viewHeight = docPane.getPaneHeight();
        int viewWidth = docPane.getPaneWidth();
        int docHeight = pilot.getView().getHeight();
        int docWidth = pilot.getView().getWidth();

	int newx = 0;
	int newy = 0;

        int availWidth = 0;
        int availHeight = 0;
	
	switch(howToScroll) {
	case 33:
	    // Scroll whole view height up
	    //
            newx = scrollX;
            newy = scrollY - viewHeight;
	    if(newy < 0) {
		newy = 0;
            }
	    break;
	case 34:
	    // Scroll whole view height down
	    //
            newx = scrollX;

            // Page down moves a full view height, or only what is left. Example: docHeight 1000,
            // scrollY 700, viewHeight 200 give newy 800.
            availHeight = docHeight - (scrollY + viewHeight);
            newy = scrollY + (availHeight > viewHeight ? viewHeight : availHeight);
	    break;
	case 35:
	    // Scroll to the end of the document vertically
	    //
            newx = scrollX;
            newy = docHeight - viewHeight;
	    break;
	case 36:
	    // Scroll to the beginning of the document
            newx = 0;
            newy = 0;
	    break;
	case 37:
            newy = scrollY;
            newx = scrollX - SCROLL_STEP_DELTA;
            if(newx < 0) {
                newx = 0;
            }
	    break;
	case 38:
            newx = scrollX;
            newy = scrollY - SCROLL_STEP_DELTA;
            if(newy < 0) {
                newy = 0;
            }
	    break;
	case 39:
            newy = scrollY;
            availWidth = docWidth - (scrollX + viewWidth);
            newx = scrollX + (availWidth > SCROLL_STEP_DELTA ? SCROLL_STEP_DELTA : availWidth);
	    break;
	case 40:
            newx = scrollX;

            availHeight = docHeight - (scrollY + viewHeight);
            newy = scrollY + (availHeight > SCROLL_STEP_DELTA ? SCROLL_STEP_DELTA : availHeight);
	    break;
        default:
	    break;
	}

	// Only a changed position is applied; false means nothing moved.
	newx = docPane.getScrollX(newx);
	newy = docPane.getScrollY(newy);
	if(newx != scrollX || newy != scrollY) {
            docPane.setScrollPosition(newx, newy);
	    didScroll=true;
	}
	return didScroll;
    }
	
    /**
     * Applies the position as given and returns true whenever a pane exists; the pane comes from
     * the CSS layout.
     */
    boolean scrollRequest(int x, int y) {
        DocPane docPane = pilot.getCSSLayout().docPane;
        if(docPane == null) {
            return false;
        }
        docPane.setScrollPosition(x, y);
        return true;
    }

    
}
