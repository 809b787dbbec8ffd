package ice.pilots.html4.awt;

import ice.debug.Debug;
import ice.pilots.html4.ComponentFactory;
import ice.pilots.html4.FocusManager;
import ice.pilots.html4.Html4DocumentAccess;
import ice.pilots.html4.ICEDropClient;
import ice.pilots.html4.ObjectBox;
import ice.pilots.html4.ScrollPositionChangeCallback;
import ice.util.Defs;
import ice.util.JavaVersion;
import ice.util.awt.AWTEventListenerCallback;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

class DocPanel extends Panel implements AWTEventListenerCallback {

	private static final boolean isMacOS = Defs.sysProperty("os.name").startsWith("Mac OS");
	
	DocPanel(DocView doc_view) {
		this.doc_view = doc_view;
		enableEvents(AWTEvent.FOCUS_EVENT_MASK | AWTEvent.KEY_EVENT_MASK
				| AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
		setLayout(null);
		vScrollDistance = Defs.sysPropertyInt("ice.pilots.html4.vScrollDistance",0);
        hScrollDistance = Defs.sysPropertyInt("ice.pilots.html4.hScrollDistance",0);
        scrollTimeout = Defs.sysPropertyInt("ice.pilots.html4.scrollTimeout",30);
        
        reclaimFocusOnScroll = Defs.sysPropertyBoolean("ice.pilots.html4.awt.reclaimFocus");
		
		String value = Defs.sysProperty("ice.pilots.html4.selectButton");
		if (!doc_view.enableTextSelection) value = "none";
		selectButton= ComponentFactory.parseButton(value, selectButton);
		value = Defs.sysProperty("ice.pilots.html4.scrollButton");
		scrollButton = ComponentFactory.parseButton(value, scrollButton);
		if (JavaVersion.isV14orGreater()) 
			addEventListenerReflectively();
	}
	
	public boolean isFocusTraversable() { return true; }
	
	private DocView doc_view; 

    private int sx = 0, sy = 0; // current scroll position
    int nsx = 0, nsy = 0; // the desired scroll position

	private Image offscreenBuffer = null; 

	boolean reflow_req = false;
	private boolean clear_req = false;
	
	/* Set while the child components are hidden during scrolling. */
	private boolean childrenHidden = false;

	/** <pre>
	 * How much to scroll by when auto-selecting over inlineText.
     * If <code>vScrollDistance</code> is > 0 then the <code>vScrollDistance</code> number of
     * pixels is used, otherwise the computed scroll distance, based on the distance
     * of the Y mouse location from the relevant edge of the view, is used.
     * Default is 0.</pre>
	 */
     private int vScrollDistance;
	/** <pre>
	 * How much to scroll by when auto-selecting over inlineText.
     * If <code>hScrollDistance</code> is > 0 then the <code>hScrollDistance</code> number of
     * pixels is used, otherwise the computed scroll distance, based on the distance
     * of the X mouse location from the relevant edge of the view, is used.
     * Default is 0.</pre>
	 */
    private int hScrollDistance;
    /** <pre>
     * Minimum time in milliseconds between automatic scroll steps
     * while selecting text.
     * The default is 30 milliseconds.</pre>
     */
    private int scrollTimeout;

    private int lastDraggedY;
    private int scrollMouseX= -1, scrollMouseY= -1;
	private int selectMouseX= -1, selectMouseY= -1;
    
    private int selectButton= 0;
    private int scrollButton= 1;

    private boolean reclaimFocusOnScroll = false;

    /**
     * The time of the last scroll, used to throttle scrolling and
     * to delay showing the children again.
     */
    private long scrollTimestamp = 0;
	
    private boolean mouseGestureListeningEnabled;

    private ICEDropClient dropClient;

    public Component add(Component c) {
        // Children start hidden; showChildren makes them visible once they are placed.
        c.setVisible(false);
        if (isMacOS && JavaVersion.isV12orGreater()) {
            if (!(c instanceof FormInputText) && !(c instanceof FormTextArea)) {
                super.add(c);
            } else {
                // add text components with input methods disabled, then enable them again
                try {
                    Class targetClass = c.getClass();
                    Class[] params = { boolean.class };
                    Method meth = targetClass.getMethod("enableInputMethods", params);
                    Object[] trueArray = { Boolean.TRUE };
                    Object[] falseArray = { Boolean.FALSE };
                    meth.invoke(c, falseArray);
                    super.add(c);
                    meth.invoke(c, trueArray);
                } catch (Exception e) {
                    Debug.ex(e);
                }
            }
            return c;
        }
        super.add(c);
        return c;
    }

    public void removeNotify() {
        if (offscreenBuffer != null) {
            offscreenBuffer.flush();
            offscreenBuffer = null;
        }
        super.removeNotify();
    }

    private void hideChildren() {
        /* setVisible directly */
        synchronized(getTreeLock()) {
            if (childrenHidden) return;
            childrenHidden = true;
            int n = getComponentCount();
            try {
                for(int i=0;i < n;i++) {
                    Component c = getComponent(i);
                    if (c.isVisible()) c.setVisible(false);
                }
            } catch (ArrayIndexOutOfBoundsException x) {
                return;
            }
        }
    }

    void showChildren() {
        long now = System.currentTimeMillis();
        // Children stay hidden until repaintTimeout ms have passed since the last scroll, so that
        // heavy components are not moved at every scroll step. doLayout resets scrollTimestamp to
        // 0 to bypass this wait.
        if ((now - scrollTimestamp) < doc_view.repaintTimeout) return;
        
        synchronized(getTreeLock()) {
            if (!childrenHidden) return;
            childrenHidden = false;
            int n = getComponentCount();
            try {
                for(int i=0;i < n;i++) {
                    Component comp = getComponent(i);
                    
                    if (comp instanceof Movable) {
                        Movable myComp = (Movable) comp;
                        ObjectBox item = myComp.getBox();
                        if (item != null) {
                            Point p = new Point(0,0);
                            item.findAbsolutePosition(p);
                            // Child position is the box's absolute document position minus the
                            // current scroll offset, giving panel coordinates. Example: box at
                            // (50,900), sy=800 gives y=100.
                            myComp.syncDom(p.x-sx, p.y-sy, item.checkIfVisible());
                        }
                    }
                }
            } catch (ArrayIndexOutOfBoundsException x) {
                return;
            }
        }
        
        if(this.reclaimFocusOnScroll){
        		// give focus back to the focus manager, or take it here if that fails
				FocusManager fm = doc_view.getPilot().getView().getFocusManager();
				if (!fm.requestFocus()) {
					requestFocus();
				}
        }

        childrenValidated = true;
    }

    public void doLayout() {
        if (doc_view.isPilotDisposed()) return;
        Dimension sz = getSize();
        int width = sz.width;
        int height = sz.height;

        // The buffer must match the panel size; a stale one is dropped and recreated at the next
        // paint.
        if( offscreenBuffer != null && (
                width!=offscreenBuffer.getWidth(null)
                 || height!=offscreenBuffer.getHeight(null)
                )
        ) {
            offscreenBuffer.flush();
            offscreenBuffer=null;
        }

        try {
          // Do whatever layout is needed.
          doc_view.docLayout(width,height);
        } catch (Exception ex) {
            if (Debug.ex) Debug.ex(ex);
						if (Debug.trace) Debug.trace("Layout exception: "+ex);
        }
        Scrollbar v = doc_view.vbar, h= doc_view.hbar;

        if (v != null && isVisible()) {
            // Adjust y, c and l
            int y = v.getValue(); // Current scroll position
            int l = doc_view.getDocHeight(); // full path length
            int c = height;       // visible window size
            if (c > l) c = l;     // shrink window to fit if large enough
            // When the document shrinks below the current scroll position, the position is pulled
            // back so the view ends at the document end. Example: l=1000, c=400, y=800 becomes
            // y=600.
            if (y + c > l) { y = l - c; nsy = y; } // check if off end
            v.setValues(y, c, 0, l);
            v.setBlockIncrement(c); // May want interline delta
            v.setUnitIncrement(20);

            // Adjust x, lw and cw; this is a HorizontalScrollBar
            int x = h.getValue(); // Current scroll position
            int lw = doc_view.getDocWidth();// full path length
            int cw = width;  // visible window size
            if (cw > lw) cw = lw;     // shrink window to fit if large enough
            if (x + cw > lw) { x = lw - cw; nsx = x; } // check if off end
            h.setValues(x, cw, 0, lw);
            h.setBlockIncrement(cw); // May want character delta
            h.setUnitIncrement(20);

						boolean scrollbarVisibilityChange = false;

						// hide vertical scrollbar if none needed and ok to do so
            if(l <= c) {
            		if (v.isVisible()) {
	                // Scrollbars are only hidden when validateTreeNesting is at most 1; showing
	                // them is always allowed.
	                if (doc_view.validateTreeNesting <= 1) {
		                v.setVisible(false);
			            	scrollbarVisibilityChange = true;
	                }
                }
            } else {
            		if (!v.isVisible()) {
	                v.setVisible(true);
		            	scrollbarVisibilityChange = true;
            		}
            }
            
						// hide horiz scrollbar if none needed and ok to do so
            if(lw <= cw) {
            		if (h.isVisible()) {
	                if (doc_view.validateTreeNesting <= 1) {
		                h.setVisible(false);
			            	scrollbarVisibilityChange = true;
	                }
                }
            } else {
            		if (!h.isVisible()) {
	                h.setVisible(true);
		            	scrollbarVisibilityChange = true;
            		}
            }
            
            // A scrollbar appearing or disappearing changes the panel size, so the pane is
            // revalidated and this layout is abandoned; the next layout does the post-layout work.
            if (scrollbarVisibilityChange) {
                setScrollPosition(nsx, nsy);
                doc_view._panePanel.validateTree();
                return;
            }
        }

        // read box offsets into attributes, and do any other post-layout processing
        doc_view.docPostLayout();
        // Set the window size, keeping the same position.
        setScrollPosition (nsx,nsy);

        // Forces showChildren to reposition all children after layout, ignoring the scroll delay.
        childrenHidden = true;
        scrollTimestamp = 0;
        showChildren();
    }

    void setScrollPosition(int _nsx, int _nsy) {
        if (sx != _nsx || sy != _nsy) {
            int old_sx = sx;
            int old_sy = sy;
            sx = _nsx;
            sy = _nsy;
            ScrollPositionChangeCallback scrollPositionChangeCallback = doc_view.getScrollPositionChangeCallback();
            if (scrollPositionChangeCallback != null) {
                scrollPositionChangeCallback.setScrollPositionChanged(sx, old_sx, sy, old_sy);
            }
        }
    }
    int getScrollX() { return sx; }
    int getScrollY() { return sy; }
    
    void scroll(int x, int y) {
		if (!doc_view.canScroll(x, y)) return;
        nsx = x;
        nsy = y;
        // Children are hidden during scrolling and restored later by postShowChildren;
        // scrollTimestamp is set after hideChildren so that the delay in showChildren counts from
        // this scroll.
        hideChildren();
        repaint();
        scrollTimestamp = System.currentTimeMillis();
        // restore our subcomponents after some amount of time has passed
        doc_view.postShowChildren(this);
        doc_view.docScrollChanged(x, y);
    }
    
    
    
    /** Negative dimensions are clamped to zero. */
    public void setBounds(int x,int y,int w,int h){
		// Negative sizes are clamped to zero so the size passed on is never negative; this also
		// keeps later createImage calls in paint from getting negative sizes.
		if (w<0 || h<0) {
			if (Debug.trace) Debug.trace("Error: negative dimension: w="+w+" h="+h);
			if (w<0) w = 0;
			if (h<0) h = 0;
	    }
    	super.setBounds(x, y, w, h);
    }
   	
    /**
     * Background clearing is skipped because paint covers the whole clip from the offscreen
     * buffer.
     */
    public void update(Graphics gr){
		paint(gr);
    }
    
 
    boolean preventOptimisedPaintOnce= false;
    public void paint(Graphics gr){
	if (doc_view.isPilotDisposed()) return;

	if (!doc_view.doesAutoRepaint()) return;

	if (gr == null) {
	    return;
	}
	Rectangle r = gr.getClipBounds();
	Dimension sz = getSize();
	
						
	if (r != null) {
	    if (r.x >= sz.width) return;
	    if (r.y >= sz.height) return;
	    if (r.x + r.width < 0) return;
	    if (r.y + r.height < 0) return;
	}

	if (offscreenBuffer == null) {
	    try {
		// If the image cannot be created, nothing is painted this time; the next paint tries
		// again.
		offscreenBuffer = createImage(sz.width, sz.height);
	    } catch (Exception ex) {
		return;
	    }
	}
	Graphics go = offscreenBuffer.getGraphics();
	if (go == null) {
	    if (offscreenBuffer != null) {
		offscreenBuffer.flush();
	    }
	    offscreenBuffer = null;
	    return;
	}

					// copy the unchanged area when scrolling along one axis;
					// not possible if the document contains any fixed boxes
					if (!preventOptimisedPaintOnce && !doc_view.docContainsFixedBoxes()
							&& ((nsx == sx) || (nsy == sy))) {
					    // The copy only works when the whole panel is being repainted; a partial
					    // clip would copy pixels that are not current on screen.
					    if ((r == null) || ((r.width == sz.width) && (r.height == sz.height))) {
						// go for smallish scroll (use hardware acceleration if possible)
						if (nsy < sy) {
							// scrolling up
							if ((sy - nsy) < sz.height) {
								// only if distance scrolled is less than visible height
								// use acceleration
								gr.copyArea(0, 0, sz.width, sz.height - (sy-nsy), 0, sy-nsy);
								gr.setClip(0, 0, sz.width, sy-nsy);
							}
						} else if (nsy > sy) {
							// scrolling down
							if ((nsy - sy) < sz.height) {
								// only if distance scrolled is less than visible height
								// use acceleration
								gr.copyArea(0, nsy-sy, sz.width, sz.height - (nsy-sy), 0, sy - nsy);
								// Scrolling down moves the surviving rows up, so the fresh band is
								// the bottom nsy-sy rows. Example: height 400, sy=60 to nsy=100
								// repaints rows 360..399.
								gr.setClip(0, sz.height - (nsy-sy), sz.width, nsy - sy);
							}
						} else if (nsx < sx) {
							// scrolling left
							if ((sx - nsx) < sz.width) {
								// only if distance scrolled is less than visible width
								// use acceleration
								gr.copyArea(0, 0, sz.width - (sx-nsx), sz.height, sx - nsx, 0);
								// Only the left strip of sx-nsx columns needs repainting after the
								// copy shifts content right.
								gr.setClip(0, 0, sx - nsx, sz.height);
							}
						} else if (nsx > sx) {
							// scrolling right
							if ((nsx - sx) < sz.width) {
								// only if distance scrolled is less than visible width
								// use acceleration
								gr.copyArea(nsx-sx, 0, sz.width - (nsx-sx), sz.height, sx - nsx, 0);
								// Only the right strip of nsx-sx columns needs repainting after
								// the copy shifts content left.
								gr.setClip(sz.width - (nsx-sx), 0, nsx - sx, sz.height);
							}
						}
						// The clip was narrowed to the uncovered band, so r must be reread; the
						// offscreen paint and the final drawImage then touch only that band.
						// setScrollPosition runs after the copy because copyArea needs the old
						// sx/sy.
						r = gr.getClipBounds();
						setScrollPosition(nsx, nsy);
					    } // if size check
					} else {
						setScrollPosition(nsx, nsy);
					} // scroll optimisation end.

					if (r == null) {
							gr.setClip(0,0,sz.width,sz.height);
							r = gr.getClipBounds();
					}
	    go.setClip(r);
	    childrenValidated = false;
	    paintInto(go, r);
	    // paintInto may call showChildren itself, which sets childrenValidated; if it did not, the
	    // children are forced visible and repositioned here. Setting childrenHidden first makes
	    // showChildren run its loop.
	    if (!childrenValidated) {
	    	childrenHidden = true;
	    	showChildren();
			}
	    go.dispose();
	    if (offscreenBuffer != null) {
	        // Only the clipped area is copied, so with the scroll optimisation just the uncovered
	        // band goes to the screen.
	        gr.drawImage(offscreenBuffer,
			 r.x, r.y, r.x + r.width, r.y + r.height,
		     r.x, r.y, r.x + r.width, r.y + r.height, null);
	    }
	// The optimisation is skipped for one paint only; the flag clears whatever path was taken,
	// except early returns.
	preventOptimisedPaintOnce= false;
    }
    
    // Paint content
	private void paintInto(Graphics gr, Rectangle r)
    {
		gr.setColor(java.awt.Color.white);
		gr.fillRect(r.x, r.y, r.width, r.height);
		// Document painting uses document coordinates, so the origin is moved by the scroll offset
		// and the clip is moved to match; the translate is undone before fixed boxes are painted,
		// which stay in view coordinates.
		gr.translate(-sx,-sy);
		gr.setClip(r.x+sx, r.y+sy, r.width, r.height); // Clip doc coords
	    doc_view.docPaint(gr);
	    gr.translate(sx,sy);
	
	    doc_view.docPaintFixed(gr);
    }


    // -------------------------  Event Handling ---------------------

    private boolean isButtonDown(int btn, InputEvent evt) {
	    if (btn < 0) return false;
        int m = evt.getModifiers();
        // A select button of 0 also matches events with no modifiers at all; a negative button
        // number never matches.
        if (btn == 0 && 
        		   ((m == 0) 
        			|| ((m & InputEvent.BUTTON1_MASK) != 0 ))) return true;
        
        if (btn == 1 && 
        		   ((m & InputEvent.BUTTON3_MASK) != 0 )) return true;
	
			return false;
    }
    private void mouseDragged(MouseEvent evt) {
        lastDraggedY = evt.getY();

        if (isButtonDown(scrollButton, evt)) {
            if (scrollMouseX >= 0) {
                int dx= scrollMouseX - evt.getX();
                int dy= scrollMouseY - evt.getY();
                // Drag scrolling follows only the dominant axis, so small sideways jitter does not
                // move the view.
                if (Math.abs(dx) > Math.abs(dy)) dy= 0;
                else dx= 0;
                doc_view.setScrollPosition(sx+dx, sy+dy);
            }
            scrollMouseX= evt.getX();
            scrollMouseY= evt.getY();
        } else if (isButtonDown(selectButton, evt)) {
            if (selectMouseX >= 0) {
                int scrollUpDown = 0;
                int scrollLeftRight = 0;
                Dimension d = getSize();
                int itemp = evt.getY();

                if (itemp > d.height) {
                    // Outside the panel the scroll step is the fixed distance if one is set,
                    // otherwise how far the pointer is beyond the edge. Example: height 400, y=430
                    // scrolls 30 pixels.
                    scrollUpDown = vScrollDistance > 0 ? vScrollDistance : itemp - d.height;
                } else if (itemp < 0) {
                    scrollUpDown = vScrollDistance > 0 ? -vScrollDistance : itemp;
                }
            
                itemp = evt.getX();
                if (itemp > d.width) {
                		scrollLeftRight = hScrollDistance > 0 ? hScrollDistance : itemp - d.width;
                } else if (itemp < 0) {
                		scrollLeftRight = hScrollDistance > 0 ? -hScrollDistance : itemp;
                }
                
                scrollAndSelect(scrollUpDown, scrollLeftRight, evt.getX(), evt.getY());
            } else {
                selectMouseX= evt.getX();
                selectMouseY= evt.getY();
            }
        }
    }
    static private class DelayedScroll implements Runnable {
        private final DocPanel owner;
        private final int selY;
        private final int selX;
        private final int scrollUpDown;
        private final int scrollLeftRight;
        
        DelayedScroll(DocPanel owner, int selX, int selY, int scrollUpDown, int scrollLeftRight) {
            this.owner = owner;
            this.selY = selY;
            this.selX = selX;
            this.scrollUpDown = scrollUpDown;
            this.scrollLeftRight = scrollLeftRight;
        }
        
        public void run() {
            owner.performDelayedScroll(this);
        }
    }
    private void scrollAndSelect(int scrollUpDown, int scrollLeftRight, int ex, int ey) {
        if (scrollUpDown != 0 || scrollLeftRight != 0) {
            long tmp = System.currentTimeMillis() ;
            // Scrolling is throttled to at most once per scrollTimeout ms.
            if (tmp - scrollTimestamp > (scrollTimeout) ) {
                
                // only scroll up (or down) if we're not at the end
                int max = doc_view.vbar.getMaximum();
                int vis = doc_view.vbar.getVisibleAmount();
                int val = doc_view.vbar.getValue();
                
                // At either end of a scrollbar the method returns early, so no selection update or
                // repeat is scheduled.
                if (scrollUpDown > 0 && (val+vis) == max) return;
                if (scrollUpDown < 0 && val == 0) return;
                
                if (scrollLeftRight > 0 && (doc_view.hbar.getValue()+doc_view.hbar.getVisibleAmount()) == doc_view.hbar.getMaximum()) return;
                if (scrollLeftRight < 0 && doc_view.hbar.getValue() == 0) return;
                
                // if we've scrolled, then the selectMouse Y location is no longer
                // relative to the drag event's Y location
                doc_view.setScrollPosition(sx + scrollLeftRight, sy+scrollUpDown);
                
                scrollTimestamp = tmp;
                // The selection anchor is kept in view coordinates, so it moves opposite to the
                // scroll to stay on the same document point.
                selectMouseY = selectMouseY - scrollUpDown;
                selectMouseX = selectMouseX - scrollLeftRight;
            }
            
            // even if no scroll happened, then set up a reoccuring scroll attempt
            Runnable t = new DelayedScroll(this, ex, ey, scrollUpDown, scrollLeftRight);
            // The repeat keeps auto-scrolling while the mouse is held still outside the panel; it
            // is scheduled a little after the throttle so it is not dropped.
            doc_view.getPilot().getStorm().runOnEventThreadLater(t, scrollTimeout + 10);
        }
        doc_view.docSetSelection(
            selectMouseX,
            selectMouseY,
            ex + scrollLeftRight,
            ey + scrollUpDown);
    }
        
        
    private void performDelayedScroll(DelayedScroll ds) {
        // A pending repeat is dropped once the button is released, since that resets selectMouseX
        // to -1, or once the mouse has moved to another y.
        if (selectMouseX == -1 || ds.selY != lastDraggedY) {
            return;
        }
        scrollAndSelect(ds.scrollUpDown, ds.scrollLeftRight, ds.selX, ds.selY);
    }
    
    private void mousePressed(MouseEvent evt) {
        requestFocus();
        if (isButtonDown(selectButton, evt) && !evt.isPopupTrigger()) {
            doc_view.docClearSelection();
            doc_view.docMarkDocument(evt.getX(), evt.getY());
        }
    }
    
    private void mouseReleased(MouseEvent evt) {
      scrollMouseX= -1; selectMouseX= -1;
      doc_view.postSelectedToClipboard();
    }
    private void mouseExited(MouseEvent evt) {
        scrollMouseX= -1;
    }
    
    private void mouseClicked(java.awt.event.MouseEvent event)
    {
    	if (isButtonDown(selectButton, event)) {     
	    	int clickCount = event.getClickCount();
	    	int mouseX = event.getX();
	    	int mouseY = event.getY();
	    	Html4DocumentAccess a = new Html4DocumentAccess(doc_view.getPilot());
	    	switch (clickCount)
	    	{
	    	// Double click passes 2 to setSelection and quadruple click passes 0; other counts do
	    	// nothing.
	    	case 2:
	    		a.setSelection(2 , mouseX, mouseY);
	    		break;
	     	case 4:
	    		a.setSelection(0 , mouseX, mouseY);
	    		break;
	    	default:
	    		break;
	    	}
    	}
    	
    }

    protected void processEvent(AWTEvent e) {
        // onComponentEvent can swallow the event before any default handling.
        if (!doc_view.onComponentEvent(this, e))
        	return;

        super.processEvent(e);

        switch (e.getID()) {
        case MouseEvent.MOUSE_DRAGGED:
            mouseDragged((MouseEvent)e);
            break;
        case MouseEvent.MOUSE_EXITED:
            mouseExited((MouseEvent)e);
            break;
        case MouseEvent.MOUSE_RELEASED:
            mouseReleased((MouseEvent)e);
            break;
        case MouseEvent.MOUSE_PRESSED:
            mousePressed((MouseEvent)e);
            break;
		case MouseEvent.MOUSE_CLICKED:
			mouseClicked((MouseEvent)e);
			break;
        }
    }

    private boolean childrenValidated;

    /*
     * Event listener created reflectively on Java 1.4 or later.
     */
    private Object v14FocusKeyListener;
   	private void addEventListenerReflectively() {
		try {

			String className = "ice.util.awt.jdk12.AWTEventListener";
			Constructor constr = Class.forName(className).getConstructors()[0];
			Object[] args = { this };

			v14FocusKeyListener = constr.newInstance(args);
			if (Debug.trace) Debug.trace("Custom AWTEventListener constructed.");
			
		} catch (Throwable t) {
			if (Debug.trace) Debug.trace("Problem constructing custom AWTEventListener.");
			if (Debug.ex) Debug.ex(t);
		}
	}

	public void receiveEvent(AWTEvent awtEvent) {
		// The global listener sees every event, so only those from this panel are processed.
		if (this.equals(awtEvent.getSource())) {
			processEvent(awtEvent);
		}
	}
    
	public void dispose() {
		if (v14FocusKeyListener != null) {
			disposeEventListenerReflectively();
		}
	}
	
	private void disposeEventListenerReflectively() {

		try {

			Method disposeMethod = v14FocusKeyListener.getClass().getDeclaredMethod("dispose", null);
			disposeMethod.invoke(v14FocusKeyListener, null);
			if (Debug.trace) Debug.trace("Custom AWTEventListener disposed.");
			
		} catch (Throwable t) {
			if (Debug.ex) Debug.ex(t);
		}
	}
    
}
