/*
 * A scrollable panel with a horizontal bar at the south, a vertical bar at the east and an inner
 * View in the center. The bar values are the scroll offsets. doLayout lays the ScrollBox out at
 * the view's size and sets the bar ranges from the scrollable size. A bar adjustment calls
 * syncView, which passes the offsets to the ScrollBox, moves each Movable child to its absolute
 * box position minus the offsets, and repaints. View paints the ScrollBox shifted by the negative
 * offsets and sends its events through docView. Without a box from setBox, layout and paint do
 * nothing scroll-related.
 */
package ice.pilots.html4.awt;

import ice.pilots.html4.CSSAttribs;
import ice.pilots.html4.DAttr;
import ice.pilots.html4.DElement;
import ice.pilots.html4.ObjectBox;
import ice.pilots.html4.ObjectPainter;
import ice.pilots.html4.ScrollBox;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

class Scroller extends Panel implements AdjustmentListener,
                                        ObjectPainter,
                                        Movable {

    private DocView docView;
    private ObjectBox box;
    private Scrollbar hbar;
    private Scrollbar vbar;
    /**
     * Null-layout child panel that holds the embedded Movable components and paints the scrollable
     * content.
     */
    private View view;

    Scroller(DocView docView) {
	this.docView = docView;
        setLayout(new BorderLayout());
        hbar = new Scrollbar(Scrollbar.HORIZONTAL);
        vbar = new Scrollbar(Scrollbar.VERTICAL);
        view = new View(this, docView);
        add(hbar, "South");
        add(vbar, "East");
        add(view, "Center");
        hbar.addAdjustmentListener(this);
        vbar.addAdjustmentListener(this);
    }

    Container getView() { return view; }

    public void dispose() {
        Container c = getParent();
        if (c != null)
            c.remove(this);
    }

    public void setBorderVisible(boolean aDrawBorder) {
    }

    public void setFontHints(CSSAttribs css) {
    }

    public int getClientHeight() { 
	// The client area leaves out the thickness of each scrollbar that exists.
	int hbarWidth = hbar != null ? hbar.getSize ().height : 0;
	return getSize ().height - hbarWidth; 
    }

    public int getClientWidth() { 
	int vbarWidth = vbar != null ? vbar.getSize ().width : 0;
	return getSize ().width - vbarWidth; 
    }

    public boolean getFocusTraversalKeysEnabled() {
	return false;
    }

    public boolean isFocusable() {
	return true;
    }

    public boolean isFocusTraversable() {
	return false;
    }

    public void doLayout() {
	super.doLayout();
        ScrollBox b = getScrollBox();
        if (b != null) {
	    Dimension viewDim = view.getSize();
	    // The content is laid out at the current view size before the bar ranges are read, so the
	    // scrollable width and height match that size.
	    b.layoutScrollable(viewDim.width, viewDim.height);
	    int maxx = b.getScrollableWidth();
	    int maxy = b.getScrollableHeight();
	    boolean forceSyncView = false;
	    // When a bar already has this visible amount and range, forceSyncView makes syncView run
	    // directly after setValues instead of waiting for an adjustment event.
	    if (hbar.getVisibleAmount() == viewDim.width) {
		if (hbar.getMinimum() == 0  &&  hbar.getMaximum() == maxx) {
		    // it appears the scrollbar who is first in it's resize
		    // cycle does not fire value change correctly
		    forceSyncView = true;
		}
	    }
	    if (vbar.getVisibleAmount() == viewDim.height) {
		if (vbar.getMinimum() == 0  &&  vbar.getMaximum() == maxy) {
		    forceSyncView = true;
		}
	    }
	    // The visible amount is the view size and the range is 0 to the scrollable size, so a
	    // 400-pixel view over 1000 pixels of content lets the value run from 0 to 600.
	    hbar.setValues(hbar.getValue(),viewDim.width,0,maxx);
	    vbar.setValues(vbar.getValue(),viewDim.height,0,maxy);
	    if (forceSyncView)
		syncView();
        }
    }

    /** no flicker on update for movable components. */
    public void update(Graphics g) {
	// The background is not cleared; only the view is repainted.
	view.repaint();
    }

    public void adjustmentValueChanged(AdjustmentEvent e) {
	syncView();
    }

    public void syncView() {
	ScrollBox sbox = getScrollBox();
	// The offsets go into the ScrollBox before the children are repositioned and the view is
	// repainted.
	if (sbox != null)
	    sbox.setScrollPosition(getScrollX(),getScrollY());
	view.syncChildren();
	view.repaint(); // do not flicker with update()
    }

    ScrollBox getScrollBox() { 
       ObjectBox obox = getBox ();
       if (obox != null)
	   return obox.getScrollBox(); 
       return null;
    }

    int getScrollX() { return hbar.getValue(); }

    int getScrollY() { return vbar.getValue(); }

    public void setBox(ObjectBox box) {
	this.box = box;
        docView.checkAwtTree(box, this);
    }

    public ObjectBox getBox() { return box; }

    public int getPrefWidth() {
	return getPreferredSize().width;
    }

    public int getPrefHeight() {
        return getPreferredSize().height;
    }

    public void setPainterSize(int w, int h) {
	setSize(w, h);
    }

    public void draw(Graphics g) {
	// Only draw a placeholder outline while the component itself is hidden.
	if (this.isVisible())
	    return;
	g.setColor(java.awt.Color.lightGray);
	g.drawRect(0,0,getSize().width-1,getSize().height-1);
    }

    public void syncDom(int x, int y, boolean visible) {
        setLocation(x, y);
        // The panel is validated before it is shown, so its layout and bar ranges are current when
        // it appears.
        if (! isValid())
            validate();
	setVisible(visible); 
    }

    public void onElementAttrChange(DElement elem, DAttr attr) {
    }

    private static class View extends Panel {

	private Scroller scroller;
        private DocView docView;
 
	View(Scroller s, DocView docView) {
	    scroller = s;
	    this.docView = docView;
	    // With no layout manager, children are placed only by syncChildren.
	    setLayout(null);
	    enableEvents(AWTEvent.FOCUS_EVENT_MASK |
			 AWTEvent.KEY_EVENT_MASK |
			 AWTEvent.MOUSE_MOTION_EVENT_MASK |
			 AWTEvent.MOUSE_EVENT_MASK);
	}

	public void doLayout() {
	    super.doLayout();
	    syncChildren();
	}

        /** Sync AWT component location to DOM document view. */
        void syncChildren() {
	    // The tree lock keeps the child list stable during the loop.
	    synchronized (getTreeLock()) {
		int n = getComponentCount();
		for(int i=0;i<n;i++) {
		    Component c = getComponent(i);
		    if (c instanceof Movable) {
			Movable m = (Movable) c;
			ObjectBox box = m.getBox();
			// box may be null if we are in the middle of a
			// Document painter dispose/init cycle; findAbsolutePos
			// will check for null parent box.
			if (box != null) {
			    Point p = new Point(0,0);
			    box.findAbsolutePosition(p);
			    // A box at absolute position (120, 500) with scroll offsets (0, 300) is placed at
			    // (120, 200).
			    int x = p.x-scroller.getScrollX();
			    int y = p.y-scroller.getScrollY();
			    m.syncDom(x, y, box.checkIfVisible());
			}
		    }
		}
	    }
        }

	public void paint(Graphics g) {
	    ScrollBox b = scroller.getScrollBox();
	    if (b != null) {
		int sx = scroller.getScrollX();
		int sy = scroller.getScrollY();
		// Translating lets the ScrollBox paint in content coordinates, and translating back
		// restores the Graphics for later painting.
		g.translate(-sx,-sy);
		b.paintScrollable(g);
		g.translate(sx,sy);
	    }
	}

        protected void processEvent(AWTEvent e) {
            // An event reaches normal Panel processing only when docView accepts it.
            if (docView.onComponentEvent(this, e))
                super.processEvent (e);
        }
    }
}
