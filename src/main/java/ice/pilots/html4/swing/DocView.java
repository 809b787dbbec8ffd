/*
 * Renders an HTML document inside a Swing panel and connects it to the inherited document logic.
 * init builds the component tree: the document panel, optionally wrapped in a heavyweight panel,
 * plus optional scroll bars. Scroll bars drive scrolling through adjustmentValueChanged, and
 * repaint and layout requests are turned into view coordinates and Swing calls. Form controls,
 * scrollers and embedded objects become child components of the document panel. AWT mouse, key and
 * focus events from those components are turned into DOM events for the inherited handlers.
 */
package ice.pilots.html4.swing;

import ice.debug.Debug;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DNode;
import ice.pilots.html4.DOMUIEvent;
import ice.pilots.html4.DocPaneXml;
import ice.pilots.html4.EmbeddedObject;
import ice.pilots.html4.ICEDropClient;
import ice.pilots.html4.ObjectBox;
import ice.pilots.html4.ObjectPainter;
import ice.pilots.html4.ScrollBox;
import ice.pilots.html4.ScrollHandler;
import ice.storm.ViewportLayoutManager;
import ice.util.Defs;
import ice.util.JavaVersion;
import ice.util.alg.HashArray;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.EventListener;

import javax.accessibility.AccessibleContext;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

final class DocView extends DocPaneXml implements AdjustmentListener
{
	TheFactory factory;
	PanePanel  _panePanel;
	JScrollBar vbar;
	JScrollBar hbar;
	DocPanel   docPanel;
	/**
	 * Stays null unless the system property ice.pilots.html4.swing.heavy is set; createFormControl
	 * and revalidate check it.
	 */
	BufferedHeavyweightPanel heavyPanel = null;
	private ScrollHandler scrollHandler;
	boolean    cursorChange     = true;
	private boolean scrollbarEast = true;
	/**
	 * Radio groups keyed by the radio name attribute, paired with cgs_none, which holds one extra
	 * hidden button per group; revalidate empties both.
	 */
	private final HashArray cgs      = new HashArray( );
	private final HashArray cgs_none = new HashArray( );

	int                     validateTreeNesting 	  = 0;
	/**
	 * Set when a mouse press is a popup trigger, so the next release can report that its press
	 * opened a popup.
	 */
	private boolean			isMousePressPopupTrigger = false;
	
	public static final String ACCESSIBILITY_NONE = "none";
	public static final String ACCESSIBILITY_JAVA = "java";
	public static final String ACCESSIBILITY_JAWS = "jaws";
	
    static String accessibility = "none";
    static boolean isAccessible = false;
    static int headlessLayoutWidth = 800;
    static int headlessLayoutHeight = 800;
    
    static {
        // The default is "jaws", so accessibility support is on unless the property names
        // something other than "java" or "jaws", for example "none".
        accessibility = Defs.sysProperty( "ice.pilots.html4.swing.accessible" , ACCESSIBILITY_JAWS );
        if( accessibility.equalsIgnoreCase( ACCESSIBILITY_JAVA )
        		|| accessibility.equalsIgnoreCase( ACCESSIBILITY_JAWS ) )
        {
        	isAccessible=true;
        }
        String temp = Defs.sysProperty( "ice.pilots.html4.swing.headlessWidth" , "800" );
        try{
            headlessLayoutWidth = Integer.parseInt( temp );  
            // A negative value becomes 200, and a value that does not parse keeps 800: "-5" gives
            // 200, "abc" leaves 800.
            if ( headlessLayoutWidth < 0 ) headlessLayoutWidth = 200;
        }
        catch ( NumberFormatException nfe ) {}
        temp = Defs.sysProperty( "ice.pilots.html4.swing.headlessHeight" , "800" );
        try{
            headlessLayoutHeight = Integer.parseInt( temp );  
            if ( headlessLayoutHeight < 0 ) headlessLayoutHeight = 200;
        }
        catch ( NumberFormatException nfe ) {}
    }
	
	DocView(TheFactory factory)
	{
		this.factory = factory;
	}

	/**
	 * When scrollbars is 2, or ice.pilots.html4.scrollbars is false, no scroll bars are made and
	 * scrolling goes straight to docPanel. vbar and hbar are always created together, so a null
	 * check on vbar covers both.
	 */
	protected void init(int scrollbars)
	{		
		docPanel = new DocPanel(this);

		_panePanel = new PanePanel(this);
		_panePanel.setLayout(new BorderLayout());
		_panePanel.setOpaque(true);

        boolean drawScrollbars = Defs.sysPropertyBoolean( "ice.pilots.html4.scrollbars" , true );
        if ( drawScrollbars && scrollbars!=2 ) {
    		vbar = new JScrollBar( JScrollBar.VERTICAL );
    		hbar = new JScrollBar( JScrollBar.HORIZONTAL );
        }
        
        boolean doHeavy = Defs.sysPropertyBoolean( "ice.pilots.html4.swing.heavy" );
        
		if( doHeavy )
		{
			// Form controls check heavyPanel later so that combo box popups can be shown above
			// this heavyweight container.
			heavyPanel = new BufferedHeavyweightPanel();
			heavyPanel.getContentPane().setLayout( new BorderLayout() );
			_panePanel.add(heavyPanel, BorderLayout.CENTER );
			heavyPanel.getContentPane().add(docPanel);
		}
		else
		{
			_panePanel.add(docPanel, BorderLayout.CENTER );
		}
		
		if(vbar != null)
		{
			_panePanel.add(vbar, BorderLayout.EAST);
			_panePanel.add(hbar, BorderLayout.SOUTH);

			vbar.addAdjustmentListener(this);
			hbar.addAdjustmentListener(this);

			// Wheel support is only wired up when scroll bars exist, because the listener is built
			// from both bars.
			initMouseWheelSupport();
		}
		cursorChange = Defs.sysPropertyBoolean( "ice.pilots.html4.cssCursor" , cursorChange );
	}

	private void initMouseWheelSupport() 
	{
		//first, let's ask for the class
		try
		{
			// Both lookups are made by reflection, so the class still loads when the running JVM
			// has no mouse wheel events. Any failure after the class is found is only logged.
			Class.forName("java.awt.event.MouseWheelEvent");
			// We found MouseWheelEvent, let's try to call the add listener
			// code by reflection.
			try
			{
				String className = "ice.util.swing.jdk14.SwingMouseWheelListener";
				Constructor constr = Class.forName(className).getConstructors()[0];
				Object[] args = { vbar, hbar };
				EventListener aListener = null;
				aListener = (EventListener)constr.newInstance(args);	
				// The same listener is added to the document panel and to both bars, so the wheel
				// scrolls the document wherever the pointer is.
				addMouseWheelListenerReflectively(aListener, docPanel);
				addMouseWheelListenerReflectively(aListener, vbar);
				addMouseWheelListenerReflectively(aListener, hbar);

				if(Debug.trace)
				{
					Debug.trace("MouseWheel support found and configured.");
				}
			}
			catch(Throwable t1)
			{
				if(Debug.trace)
				{
					Debug.trace("MouseWheel support found, but error occurred during configuration.");
				}
				if(Debug.ex)
				{
					Debug.ex(t1);
				}
			}
		}
		catch(ClassNotFoundException e)
		{
			if(Debug.trace)
			{
				Debug.trace("MouseWheel support not found.");
			}
		}
	}

	public void setDropClient(ICEDropClient client)
	{
		if(client != null)
		{
			docPanel.setDropClient(client);
		}
		else
		{
			throw new IllegalArgumentException("ICEDrop client may not be null");
		}
	}

	private void addMouseWheelListenerReflectively(Object listener, Object target) 
		throws Throwable 
	{
		Class targetClass = target.getClass();
		Class[] classArgs = { Class.forName("java.awt.event.MouseWheelListener") };
		Method addListenerMethod = targetClass.getMethod("addMouseWheelListener", classArgs);
		addListenerMethod.invoke(target, listener);
	}

	//
	// AdjustmentListener interface
	//
	public void adjustmentValueChanged(AdjustmentEvent e)
	{
		// Either bar moving rescrolls the panel using the current values of both bars.
		docPanel.scroll(hbar.getValue(), vbar.getValue());
	}

	/**
	 * For right-to-left documents the vertical bar moves to the west side. scrollbarEast records
	 * its side so the component is only removed and re-added when the side actually changes. The
	 * horizontal bar stays south.
	 */
	public void updateScrollbars(boolean isRTL)
	{
		if(vbar == null) { return; }

		if(isRTL)
		{
			if(scrollbarEast)
			{
				_panePanel.remove(vbar);
				_panePanel.add(vbar, BorderLayout.WEST);
				scrollbarEast = false;
			}
		}
		else
		{
			if( ! scrollbarEast)
			{
				_panePanel.remove(vbar);
				_panePanel.add(vbar, BorderLayout.EAST);
				scrollbarEast = true;
			}
		}
	}
    /**
     * Set true by reqClear after the scroll position is reset to the origin.
     */
    boolean pendingScrollUpdate;
	public int getScrollX() { return docPanel.getScrollX(); }
	public int getScrollY() { return docPanel.getScrollY(); }

	public int getPaneWidth() { return docPanel.getSize().width; }
	public int getPaneHeight() { return docPanel.getSize().height; }

	/**
	 * With scroll bars, setting their values moves the view through adjustmentValueChanged.
	 * Without them, docPanel scrolls directly. In both cases the request first goes through the
	 * inherited getScrollX(int) and getScrollY(int).
	 */
	public void setScrollPosition(int x, int y)
	{
		if(vbar != null)
		{
			hbar.setValue(getScrollX(x));
			vbar.setValue(getScrollY(y));
		}
		else
		{
			docPanel.scroll(getScrollX(x), getScrollY(y));
		}
	}

	public void setPaneBounds(int x, int y, int w, int h)
	{
		_panePanel.setBounds(x, y, w, h);
	}

	public void revalidate()
	{
		// Emptying the group maps here means radio controls created after this call start new
		// groups.
		cgs     .clear();
		cgs_none.clear();

		// Headless case: if neither the panel nor any ancestor is showing and both pane sizes are
		// zero or less, the document is laid out at the configured headless size and the Swing
		// validate and repaint steps are skipped. If either size is positive, normal validation
		// runs.
		if ( !docPanel.isShowing() ) { // headless support
            Container c = docPanel.getParent();
            boolean parentIsShowing = false;
            while ( c != null ) {
                if ( c.isShowing() ) {
                    parentIsShowing = true;
                    break;
                }
                c = c.getParent();
            }
            if ( getPaneHeight() <= 0 && getPaneWidth() <= 0 && !parentIsShowing ) {
    		    docPanel.doLayout( headlessLayoutWidth, headlessLayoutHeight );
    		    return;
            }
        }
        
        
		// The panels are invalidated before _panePanel.validate so that the layout is actually
		// redone, and not skipped as already valid.
		docPanel.invalidate();

		if(heavyPanel != null)
		{
			heavyPanel.invalidate();
		}

		_panePanel.validate();

		docPanel.repaint();
		if(heavyPanel != null)
		{
			heavyPanel.repaint();
		}
		_panePanel.repaint();
	}

	public void reqRepaint()
	{
		docPanel.repaint();
	}

	public void reqRepaint(int x, int y, int w, int h)
	{
		// Document coordinates become view coordinates. The area is then clipped to the visible
		// pane. For example, with scrollY 100, y=80 and h=50 give y=-20, clipped to y=0 and h=30.
		// In a 400-high pane, y=390 and h=30 clip to h=10.
		x -= getScrollX();
		y -= getScrollY();
		if(x < 0) 
		{
			if(x + w <= 0) 
			{
				return;
			}
			else
			{
				w += x;
				x = 0;
			}
		}
		if(y < 0) 
		{
			if(y + h <= 0) 
			{
				return;
			}
			else
			{
				h += y;
				y = 0;
			}
		}
		int visibleWidth  = getPaneWidth ();
		int visibleHeight = getPaneHeight();
		if(x >= visibleWidth || y >= visibleHeight)
		{
		    return;
		}
		// clip to the visible pane area
		if(x + w >  visibleWidth ) { w = visibleWidth  - x; }
		if(y + h >  visibleHeight) { h = visibleHeight - y; }
		if(w > 0 && h > 0)
		{
			docPanel.repaint(x, y, w, h);
		}
	}

	public void reqClear()
	{
		// clear doc panel
		docPanel.removeAll();
		docPanel.setScrollPosition(0, 0);
		docPanel.nsy = docPanel.nsx = 0;
		pendingScrollUpdate = true;
	}

	/**
	 * Intentionally empty; doesAutoRepaint reports false to match.
	 */
	public void setAutoRepaint(boolean b)
	{
	}

	public boolean doesAutoRepaint()
	{
		return false;
	}

	/**
	 * Does nothing when ice.pilots.html4.cssCursor is false. Calls made off the event dispatch
	 * thread are posted to it with invokeLater.
	 */
	public void setCursor(final int type)
	{
		if ( cursorChange ) {
			final Cursor c = Cursor.getPredefinedCursor(type);
			if( SwingUtilities.isEventDispatchThread() ) {
				docPanel.setCursor(c);
			} else {
				Runnable doWorkRunnable = new Runnable()
				{
				    public void run()
				    {
						docPanel.setCursor(c);
				    }
				};
	
				SwingUtilities.invokeLater(doWorkRunnable);
			}
		}
	}
	public Color getSelectionColor(){
		// UIManager returns null when the current look and feel has no such key, so callers can
		// receive null.
		return (Color)UIManager.get("TextPane.selectionForeground");
	}

	public Color getSelectionBackground(){
		return (Color)UIManager.get("TextPane.selectionBackground");
		
	}
	
	public Image createImage(int w, int h)
	{
		return _panePanel.createImage(w, h);
	}

	protected Component getPaneComponent() { return _panePanel; }

	/**
	 * Builds the Swing control for input, textarea and select elements. A missing input type means
	 * a text field. Any other tag or input type yields null. Each control class is cast to
	 * ObjectPainter, so each must implement it.
	 */
	protected ObjectPainter createFormControl(DElement e)
	{
		Component c = null;
		String tagName = e.getTagName();

		if(tagName.equalsIgnoreCase("input"))
		{
			String t = e.getAttribute("type");

			if(t == null || t.equalsIgnoreCase("text"))
			{
				c = new FormInputText(this, e);
			}
			else if(t.equalsIgnoreCase("password"))
			{
				c = new FormInputPasswordText(this, e);
			}
			else if(t.equalsIgnoreCase("button"))
			{
				c = new FormInputButton(this, e, "button");
			}
			else if(t.equalsIgnoreCase("submit"))
			{
				c = new FormInputButton(this, e, "submit");
			}
			else if(t.equalsIgnoreCase("reset"))
			{
				c = new FormInputButton(this, e, "reset");
			}
			else if(t.equalsIgnoreCase("checkbox"))
			{
				c = new FormInputCheckbox(this, e);
			}
			else if(t.equalsIgnoreCase("file"))
			{	
				c = new FormInputUpload(this, e);
			}
			else if(t.equalsIgnoreCase("radio"))
			{
				// Radios that share a name share one ButtonGroup, which also contains a hidden
				// button, kept in cgs_none and passed to every radio of the group. A radio with no
				// name gets null for both.
				JRadioButton cg_none = null;
				ButtonGroup cg = null;
				
				String name = e.getAttribute("name");
				if(name != null)
				{
					cg_none = (JRadioButton)cgs_none.get(name);
					cg = (ButtonGroup)cgs.get(name);
					if(cg == null)
					{
						cg = new ButtonGroup();	

						cg_none = new JRadioButton();
						cg.add(cg_none);

						cgs     .put(name, cg     );
						cgs_none.put(name, cg_none);
					}
				}
				c = new FormInputRadio(this, e, cg_none, cg);
			}
		}
		else if(tagName.equalsIgnoreCase("textarea"))
		{
			c = new FormTextArea(this, e);
		}
		else if(tagName.equalsIgnoreCase("select"))
		{	
			// A size of 1 or less produces a drop-down combo box; larger sizes produce a list
			// showing that many rows.
			int sz = e.getAttributeAsInt("size");
			if(sz <= 1)
			{
				if(JavaVersion.isV14orGreater())
				{
					c = new FormSelectChoice(this, e);
				}
				else
				{
					c = new FormSelectChoicePre14(this, e);
				}
				if(heavyPanel != null)
				{
					((JComboBox)c).setLightWeightPopupEnabled(false);
				}
			}
			else
			{	
				c = new FormSelectList(this, e, sz);
			}
		}
		if (c != null) {
			// Controls are added to docPanel hidden.
			c.setVisible(false);
			docPanel.add(c);
			if(isAccessible) {
				setComponentAccessibleName(e,c);
				// although as swing component form control is in the final tree, but other dom nodes 
				// are simple objects, so we must define fake accessibleParent, to enable
				// jaws hierarchical navigation
				c.getAccessibleContext().setAccessibleParent(docPanel);
			}
		}
		
		return (ObjectPainter)c;
	}
	
	private void setComponentAccessibleName(DElement e, Component c) {
		// The accessible name comes from the element's name, and is left unset when either the
		// name or the accessible context is null.
		String elementName = e.getName();
		AccessibleContext ctxt;
		ctxt = c.getAccessibleContext();
		if(ctxt != null && elementName != null)
		{
			if(elementName != null) {
				ctxt.setAccessibleName(elementName);
			}

		}
	}
	
	protected ObjectPainter createScroller()
	{
		Scroller s = new Scroller(this);
		docPanel.add(s);
		return s;
	}
	
 
	
	protected Container createEmbeddedContainer(EmbeddedObject obj, Component child)
	{
		// The container starts at the object's preferred size. After it is added, its parent,
		// docPanel, is revalidated so that the new child is laid out.
		Container c = new EmbeddedObjectContainer(obj);
		c.setLayout(new ViewportLayoutManager(obj));
		c.setSize(obj.getPrefWidth(), obj.getPrefHeight());
		c.add(child);
		docPanel.add(c);
		((JComponent)c.getParent()).revalidate();
		return c;
	}

	protected Component createFramesDividerComponent()
	{
		JPanel p = new JPanel();
		p.setBackground(new Color(200, 200, 200));
		return p;
	}

	/**
	 * Puts component c under the right parent. Outside any scroll box it must be a direct child of
	 * docPanel. Inside a scroll box it goes into the view of that box's Scroller, and nothing
	 * happens if the box's painter is not a Scroller or if obox is null.
	 */
	protected void checkAwtTree(ObjectBox obox, Component c)
	{
		if(obox == null)
		{
			return;
		}
		ScrollBox sbox = obox.getAncestorScrollBox();
		if(sbox == null)
		{
			if(docPanel != c.getParent())
			{
				docPanel.add(c);
			}
		}
		else
		{
			ObjectBox sobox = sbox.getObjectBox();
			ObjectPainter sop = sobox.getObjectPainter();
			if(sop instanceof Scroller)
			{
				Scroller scroller = (Scroller)sop;
				scroller.getView().add(c);
			}
		}
	}
	
	/**
	 * Only press, release, move, drag, enter and exit produce a DOM event; drag reports the same
	 * type id as move. Clicks and any other ids return null.
	 */
	private DOMUIEvent _translateMouseEvent(MouseEvent e)
	{
		DOMUIEvent retval = null;
		int x = _translateX(e);
		int y = _translateY(e);
		int id = -1;

		// map AWT mouse event ids to DOM UI event type ids
		switch(e.getID()) {
			case MouseEvent.MOUSE_PRESSED:   id = 3;     break;
			case MouseEvent.MOUSE_RELEASED:  id = 4;     break;
			case MouseEvent.MOUSE_MOVED:     id = 6;     break;
			case MouseEvent.MOUSE_DRAGGED:   id = 6;     break;
			case MouseEvent.MOUSE_ENTERED:   id = 5;     break;
			case MouseEvent.MOUSE_EXITED:    id = 7;     break;
		}
		if(id >= 0)
		{
			retval = createDomUIEvent(id);
			boolean isPopupTrigger = e.isPopupTrigger();
			if (isPopupTrigger)
				retval.setPopupTrigger( isPopupTrigger );
			retval.setMousePressPopupTrigger( isMousePressPopupTrigger );
			// A release clears the flag raised by its popup-trigger press, so only that one
			// release is reported as following a popup press.
			if ( id == 4 && isMousePressPopupTrigger )
				isMousePressPopupTrigger = false;
			else if ( id == 3 && isPopupTrigger )
				isMousePressPopupTrigger = true;
			retval.setClientCoords (x, y, docPanel.getScrollX(), docPanel.getScrollY() );
			// Screen coordinates are only set while the source is showing; any exception from that
			// lookup is ignored.
			try {
				Component    c = e.getComponent();
				if   ( c.isShowing() ) {
					Point p = c.getLocationOnScreen();
					retval.setScreenCoords( p.x + e.getX(), p.y + e.getY() );
				}
			}
			catch ( Exception ex ) {}
		}
		return retval;
	}

	/**
	 * Converts the event x to docPanel coordinates by adding the x offsets of the source and its
	 * ancestors below docPanel. A click at 3 in a control placed at 50 gives 53.
	 */
	private int _translateX(MouseEvent e)
	{
		int add = 0;
		Component tmp = e.getComponent();
		while(tmp != null && tmp != docPanel) 
		{
			Point ltmp = tmp.getLocation();
			add += ltmp.x;
			tmp = tmp.getParent();
		}
		return e.getX() + add;
	}

	private int _translateY(MouseEvent e)
	{
		int add = 0;
		Component tmp = e.getComponent();
		while(tmp != null && tmp != docPanel) 
		{
			Point ltmp = tmp.getLocation();
			add += ltmp.y;
			tmp = tmp.getParent();
		}
		return e.getY() + add;
	}

	final boolean onComponentEvent(Component source, AWTEvent event)
	{
		return this.onComponentEvent(source, event, null);
	}


	/**
	 * Returns false without dispatching when checkDocumentId fails. Mouse and key events return
	 * their handler's result. Focus events notify the inherited handlers, and every other event
	 * returns true.
	 */
	boolean onComponentEvent(Component source, AWTEvent event, org.w3c.dom.events.EventListener action)
	{
		if( ! checkDocumentId())
		{
			return false;
		}
		//
		int id = event.getID();

		if(MouseEvent.MOUSE_FIRST <= id && id <= MouseEvent.MOUSE_LAST)
		{
			return onComponentMouseEvent(source, (MouseEvent)event, action);
		}
		else if(KeyEvent.KEY_FIRST <= id && id <= KeyEvent.KEY_LAST)
		{
			return processAwtKeyEvent(source, (KeyEvent)event, action);
		}
		else if (FocusEvent.FOCUS_GAINED == id) {
			this.notifyFocusGain();
		}else if (FocusEvent.FOCUS_LOST == id) {
			this.notifyFocusLost();
		}

		return true;
	}

	protected boolean onComponentMouseEvent(Component c, MouseEvent e, org.w3c.dom.events.EventListener action)
	{
		// Stays true when the event does not map to a DOM event.
		boolean retval = true;
		{
			DOMUIEvent uie = this._translateMouseEvent(e);
			if(uie != null)
			{
				uie.getTypeId ();
				uie.getPosX ();
				uie.getPosY ();
				retval = uiEvent(uie, e, action);
			}
		}
		return retval;
	}
	protected void onNodeSelectCall(DNode node){
		ObjectPainter painter = getNodePainter(node);
		if (painter instanceof Component){
			Component c = (Component) painter;
			// A scroll pane is unwrapped to its view, so that text areas inside one can have all
			// their text selected.
			if (c instanceof JScrollPane)
				c = ((JScrollPane)c).getViewport().getView();
			if (c instanceof JTextComponent)
				((JTextComponent) c).selectAll();
		}
	}
	/**
	 * When focus is leaving to no related node, focus moves to the control's parent so that it
	 * does not stay on the control.
	 */
	protected void onNodeBlurEvent(DOMUIEvent event, DNode node) {
		ObjectPainter painter = getNodePainter(node);
		if (painter instanceof Component){
			Component c = (Component) painter;
			//we won't do this on control's focus move to other element
			if ( event.getRelatedTarget() == null )
				c.getParent().requestFocus();
		}
	}
	protected void onNodeFocusEvent(DOMUIEvent event, DNode node) {
		ObjectPainter painter = getNodePainter(node);
		if (painter instanceof Component) {
			Component c = (Component) painter;
			// Focus goes to the inner view of a scroll pane, not to the pane itself.
			if (c instanceof JScrollPane)
				c = ((JScrollPane)c).getViewport().getView();
			c.requestFocus();			
		}
	}

	public void reqFocus()
	{
		docPanel.requestFocus();
	}

}
