/*
 * Abstract document pane of the HTML viewport that joins AWT input, painting, selection and
 * drag-and-drop to a CSSLayout and its pilot. bind must run first, since almost every method
 * dereferences _pilot or _cssLayout; it also points the layout's docPane back at this pane. AWT
 * key events pass through processAwtKeyEvent, which can be vetoed by a key callback and is mapped
 * to a numbered DOM UI event. uiEvent then copies modifiers and buttons into that event,
 * dispatches it to the layout, and turns its cancelled or done flags into the return value.
 * Subclasses supply the actual component, form controls, scrollers and embedded containers.
 */
package ice.pilots.html4;

import ice.debug.Debug;
import ice.storm.DocPane;
import ice.storm.Viewport;
import ice.util.Defs;
import ice.util.Emulation;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import org.w3c.dom.events.EventListener;

/**
 * DocPane for the Html viewport.
 * Subclasses supply the actual pane component.
 */
public abstract class DocPaneXml
    extends                 DocPane
    implements              ICEDropClient
{
    //============================================================
    //                      Member Fields
    //============================================================

    private                 ThePilot _pilot;

    private                 CSSLayout _cssLayout;

    private                 boolean _ieEmulation;

    /**
     * Document id of the viewport captured by bind and do_clear; checkDocumentId compares it with
     * the current id to notice that the document was replaced.
     */
    private                 int _documentId;

	/**
	 * Hyperlink found by the last isGestureListeningEnabled call. getDragPayload returns it in
	 * preference to the selection, and docClearSelection resets it.
	 */
	private 				String cachedHyperlinkValue;

	private 				KeyEventCallback keyEventCallback;

	private 				ScrollPositionChangeCallback scrollPositionCallback;


    /**
     * Read once per instance from a system property, defaulting to true.
     */
    public boolean enableTextSelection =
        Defs.booleanProperty("ice.pilots.html4.enableTextSelection", true);

    /**
     * When the property is set, bind registers this pane as its own drop client; the default is
     * false.
     */
    private boolean installDefaultDropClient =
        Defs.booleanProperty("ice.pilots.html4.useDefaultDropClient", false);

    final void bind(ThePilot pilot, CSSLayout cssLayout)
    {
        _pilot = pilot;

        _cssLayout = cssLayout;

        // Evaluated once at bind time, so a later change of emulation mode does not affect this
        // pane.
        _ieEmulation =
            Emulation.getEmulationMode().startsWith("ie");

        _documentId =
            pilot.getPilotViewport().getDocumentId();

        // Back-reference used by the layout and by embedded objects to reach this pane.
        _cssLayout.docPane = this;

        if (installDefaultDropClient){
            setDropClient(this);
        }
    }

    final void do_clear()
    {
        Viewport viewport = _pilot.getPilotViewport();

        // With no viewport nothing is reset, not even the cursor. Otherwise the stored id is
        // refreshed so checkDocumentId matches the new document.
        if (viewport != null){
            _documentId =
                viewport.getDocumentId();

            setCursor(Cursor.DEFAULT_CURSOR);
            reqClear();
        }
    }

    @Override
    public void revalidate(int x, int y, int w, int h)
    {
        FramesetData fd = _pilot.framesetData;

        // A frameset lays out its frames itself; a plain document sets the pane bounds directly.
        // Either way the no-argument revalidate follows.
        if (fd != null){
            fd.layout(x, y, w, h);
        } else {
            setPaneBounds(x,y,w,h);
        }

        revalidate();

    }

    protected abstract void setPaneBounds(int x, int y, int w, int h);

    protected abstract void revalidate();

    protected abstract void init(int id);

    protected abstract Component getPaneComponent();

    abstract public Color getSelectionColor();

    abstract public Color getSelectionBackground();

    public void postSelectedToClipboard()
    {
        _cssLayout.postSelectedToClipboard();
    }

    protected abstract ObjectPainter createFormControl(DElement element);

    protected abstract ObjectPainter createScroller();

    protected abstract Container createEmbeddedContainer(EmbeddedObject embedded, Component component);

    protected abstract Component createFramesDividerComponent();

    protected abstract void checkAwtTree(ObjectBox box, Component component);

    //============================================================
    //                      Key Events
    //============================================================

    private                 boolean keyPressedCancelled = false;

    /**
     * Returns false when the key callback vetoes the event. Returns true when IE emulation
     * suppresses it after a cancelled key press. Otherwise it returns uiEvent's result.
     */
    protected final boolean processAwtKeyEvent(Component c, KeyEvent awtEvent, EventListener action)
    {
        // A custom key callback can veto the default handling.
		if (keyEventCallback != null && !doCustomKeyAction(awtEvent)) {
    		return false;
		}

        int awt_id = awtEvent.getID();

        int dom_id;
        // Pressed maps to DOM type 9, released to 10, and every other id, in practice typed, to 8.
        // The cancelled flag is reset on each press.
        if (awt_id == KeyEvent.KEY_PRESSED){
            keyPressedCancelled = false;
            dom_id = 9;
        }
        else if (awt_id == KeyEvent.KEY_RELEASED) {
            dom_id = 10;
            // Under IE emulation, once a key press was cancelled, the following release and typed
            // events are dropped without dispatch.
            if (keyPressedCancelled && is_msie_event_emulation()){
                return true;
            }
        }
        else {
            dom_id = 8;
            if (keyPressedCancelled && is_msie_event_emulation()){
                return true;
            }
        }

        DOMUIEvent addEvent = null;

        int awt_code = awtEvent.getKeyCode();

        // KEYCODE
        int dom_code;

        // CHARCODE
        int dom_char;

        // AWT typed events carry no key code, so the character doubles as the key code. Typing 'a'
        // sets both to 97.
        if (awt_id == KeyEvent.KEY_TYPED){
            dom_char =
                awtEvent.getKeyChar();
            dom_code =
                dom_char;
        } else {
            dom_code =
                awt_code;
            dom_char =
                awtEvent.getKeyChar();
        }

        // IE emulation maps some key codes to IE values; F1 also
        // fires the help event.
        if (is_msie_event_emulation()){
            switch(awt_code){
                case KeyEvent.VK_ENTER:{
                    dom_code = 13;
                    break;
                }
                case KeyEvent.VK_DELETE:{
                    dom_code = 46;
                    break;
                }
                case KeyEvent.VK_MINUS: {
                    dom_code = 189;
                    break;
                }
                case KeyEvent.VK_INSERT:{
                    dom_code = 45;
                    break;
                }
                case KeyEvent.VK_F1:{
                    if (awt_code == KeyEvent.VK_F1){
                        addEvent = createDomUIEvent(23);
                    }
                }
            }
        }

        DOMUIEvent uie = createDomUIEvent(dom_id);

        uie.setKeyCode(dom_code);

        uie.setCharCode(dom_char);

        boolean result =
            uiEvent(uie, awtEvent, action);

        // Remembered so the matching release and typed events can be dropped under IE emulation.
        if (awt_id == KeyEvent.KEY_PRESSED && uie.isDefaultCancelled()) {
            keyPressedCancelled = true;
        }

        // The extra F1 event is sent after the key event, and only when the key event's default
        // action was not cancelled.
        if (!uie.isDefaultCancelled() && addEvent != null){
            _cssLayout.handleEvent(addEvent);
        }

        return result;
    }

	/**
	 * Returns the callback's verdict for pressed, released or typed events; any other id is
	 * allowed.
	 */
	private boolean doCustomKeyAction(KeyEvent keyEvent) {
		boolean allowDefaultAction = true;

		switch(keyEvent.getID()) {
			case KeyEvent.KEY_PRESSED: 
				allowDefaultAction = keyEventCallback.onKeyPressed(keyEvent);
				break;
			case KeyEvent.KEY_RELEASED: 
				allowDefaultAction = keyEventCallback.onKeyReleased(keyEvent);
				break;
			case KeyEvent.KEY_TYPED: 
				allowDefaultAction = keyEventCallback.onKeyTyped(keyEvent);
				break;
		}
		return allowDefaultAction;
	}

	final void setKeyEventCallback(KeyEventCallback keyEventCallback) {
		this.keyEventCallback = keyEventCallback;
	}

	public void setScrollPositionChangeCallback(ScrollPositionChangeCallback scrollPositionCallback) {
		this.scrollPositionCallback = scrollPositionCallback;
	}

	public ScrollPositionChangeCallback getScrollPositionChangeCallback(
	) {
		return scrollPositionCallback;
	}

    //============================================================
    //                      uiEvent
    //============================================================

    public final boolean uiEvent(DOMUIEvent uie, InputEvent awtEvent, EventListener action)
    {
        // Copies the action, the AWT event, modifier keys and mouse buttons into the DOM event
        // before the layout handles it.
        if (action != null){
            uie.setAction(action);
        }

        uie.setSystemEvent(awtEvent);

        uie.setAltKey(awtEvent.isAltDown());

        uie.setCtrlKey(awtEvent.isControlDown());

        uie.setShiftKey(awtEvent.isShiftDown());

        uie.setMetaKey(awtEvent.isMetaDown());

        uie.setModifiers(awtEvent.getModifiers());

        int m = awtEvent.getModifiers();

        // Buttons form a bit sum where button 1 is 1, button 3 is 2 and button 2 is 4. For
        // example, buttons 1 and 3 held together give 3.
        short buttons = 0;

        if ((m & InputEvent.BUTTON1_MASK) != 0){
            if ((m & InputEvent.BUTTON2_MASK) != 0){
                if ((m & InputEvent.BUTTON3_MASK) != 0){
                    buttons = 7; // 4 + 2 + 1
                }
                else {
                    buttons = 5; // 4 + 1
                }
            }
            else if ((m & InputEvent.BUTTON3_MASK) != 0) {
                buttons = 3; // 2 + 1
            }
            else {
                buttons = 1;
            }
        }
        else if ((m & InputEvent.BUTTON2_MASK) != 0){
            if ((m & InputEvent.BUTTON3_MASK) != 0){
                buttons = 6; // 4 + 2
            }
            else {
                buttons = 4;
            }
        }
        else if ((m & InputEvent.BUTTON3_MASK) != 0) {
            buttons = 2;
        }

        uie.setMouseButtons(buttons);

        Component source =
            awtEvent.getComponent();

        // Lets handlers know which painted object, such as a form control, produced the event.
        if ((source instanceof ObjectPainter)){
            uie.setObjectPainter((ObjectPainter) source);
        }

        // +++++++ Send The Event +++++++

        _cssLayout.handleEvent(uie);

        // After dispatch a type 8 event writes its char code back into the AWT event, so a handler
        // that changes charCode changes the delivered character.
        switch(uie.typeId){
            case 8:{
                KeyEvent keyEvent = (KeyEvent) awtEvent;
                keyEvent.setKeyChar((char) (int) uie.getCharCode());
                break;
            }
        }

        // A cancelled default consumes the AWT event and returns false. Otherwise the result is
        // true unless the default was already done.
        if (uie.isDefaultCancelled()){
            awtEvent.consume();
            return false;
        }
        else {
            return ! uie.isDefaultDone();
        }
    }

    abstract protected void onNodeSelectCall(DNode node);

    abstract protected void onNodeBlurEvent(DOMUIEvent event, DNode node);

    abstract protected void onNodeFocusEvent(DOMUIEvent event, DNode node);

    //============================================================
    //                      DropClient
    //============================================================

    public void packageDropped(String payload)
    {
        String url = payload;

        // Fragment and file: payloads are resolved against the document URL. Rendering happens
        // only when the result starts with http: or file:, stopping any load in this viewport
        // first.
        if (url.startsWith("#") || url.startsWith("file:")){
            url = _pilot.getDDocument().resolveUrl(url);
        }

        if (url.startsWith("http:") || url.startsWith("file:")){
            String name = _pilot.getPilotViewport().getName();
            _pilot.getStorm().stopLoading(name);
            _pilot.getStorm().renderContent(payload,"text/html",name);
        }
    }

    public boolean isGestureListeningEnabled(int xPos, int yPos)
    {
        // A hyperlink under the point takes priority and is cached for getDragPayload; otherwise a
        // gesture is accepted only inside the selection.
        cachedHyperlinkValue = _cssLayout.getHyperlinkAt(xPos, yPos, getScrollX(), getScrollY());
			
		if (cachedHyperlinkValue != null){
			return true;
		}

        return _cssLayout.isInSelection(xPos, yPos, getScrollX(), getScrollY());
    }

    public String getDragPayload()
    {
		if (cachedHyperlinkValue != null) {
			return cachedHyperlinkValue;
		}

        return _cssLayout.getSelectedText();
    }

    abstract public void setDropClient(ICEDropClient drop);

    //============================================================
    //                      CallbackUtilities
    //============================================================

    public boolean docIsSelectionActive()
    {
        return _cssLayout.isSelection();
    }

    /**
     * True only when a document exists and the viewport's document id still equals the one
     * captured at bind or the last clear.
     */
    public final boolean checkDocumentId()
    {
        Viewport viewport =
            _pilot.getPilotViewport();

        if (_pilot.getDocument() == null) {
            return false;
        }
        else if (viewport != null && _documentId == viewport.getDocumentId()) {
            return true;
        }
        else {
           return false;
        }
    }

    //============================================================
    //                      MiscUtilities
    //============================================================

    public boolean is_msie_event_emulation()
    {
        return _ieEmulation;
    }

    //============================================================
    //      Controller
    //============================================================

    public final ThePilot getPilot()
    {
        return _pilot;
    }

    public final boolean isPilotDisposed()
    {
        return _pilot.isDisposed();
    }

    //============================================================
    //              CSSLayout Dispatch
    //============================================================

    @Override
    public final int getDocWidth()
    {
        return _cssLayout.getWidth();
    }

    @Override
    public final int getDocHeight()
    {
        return _cssLayout.getHeight();
    }

    public final int getBodyWidth()
    {
        // Uses the first child of the top box when isBodyBox accepts it; otherwise the full
        // document size is returned.
        CSSBox bodyBox = _cssLayout.topBox.getFirstChild();

        if (isBodyBox(bodyBox)) {
            return bodyBox.width;
        }
        else {
            return getDocWidth();
        }
    }

    public final int getBodyHeight()
    {
        CSSBox bodyBox = _cssLayout.topBox.getFirstChild();

        if (isBodyBox(bodyBox)) {
            return bodyBox.height;
        }
        else {
            return getDocHeight();
        }
    }

    private boolean isBodyBox(CSSBox box)
    {
        // Accepts only a BlockBox whose DOM node has name id 13; a null box is rejected before its
        // node is read.
        if (box != null
            && box instanceof BlockBox
            && box.getDomNode().getNameId() == 13) {
            return true;
        } else {
            return false;
        }
    }

    public final void docLayout(int viewportWidth, int viewportHeight)
    {
        // Runtime failures in layout are caught and reported only when Debug.ex is set, so the
        // caller carries on.
        try {
            _cssLayout.layout(viewportWidth, viewportHeight);
        }
        catch(RuntimeException ex){
             if (Debug.ex) Debug.ex(ex);
        }
    }

    public final void docPostLayout()
    {
        _cssLayout.postLayout();
    }

    public final void docClearSelection()
    {
        _cssLayout.clearSelection();
		// Also drops the cached hyperlink so a later drag does not reuse a stale link.
		cachedHyperlinkValue = null;
    }

	// After a scroll the layout no longer scrolls to the focused element.
    public final void docScrollChanged(int x, int y)
    {
	    _cssLayout.setScrollToFocus(false);
    }

    public final void docMarkDocument(int xPos, int yPos)
    {
        _cssLayout.markDocument(xPos, yPos, getScrollX(), getScrollY());
    }

    public final void docSetSelection(int x1, int y1, int x2, int y2)
    {
        int sx = getScrollX();
        int sy = getScrollY();
        _cssLayout.setSelection(x1, y1, x2, y2, sx, sy);
    }

    public void docHighlightRange(int startPosition, int endPosition)
    {
        _cssLayout.defineHighlight(startPosition, endPosition);
    }

    public void docClearHighlights()
    {
        _cssLayout.clearHighlights();
    }

    public final boolean docContainsFixedBoxes()
    {
        return _cssLayout.containsFixedBoxes();
    }

    public final void docPaint(Graphics g)
    {
        _cssLayout.paint(g);
    }

    public final void docPaintFixed(Graphics g)
    {
        _cssLayout.paintFixed(g);
    }

    //============================================================
    //              DocPaneObjectPainterDispatch
    //============================================================

    public final DOMUIEvent createDomUIEvent(int id)
    {
        // The cast requires that id creates a DOMUIEvent in the document.
        return (DOMUIEvent) _pilot.getDDocument().createDOMEvent(id);
    }

    public final ObjectPainter getNodePainter(DNode node)
    {
        return _pilot.getView().getNodePainter(node);
    }

    protected final void notifyFocusGain()
    {
        // Gaining focus first marks this viewport active, then tells the focus manager its frame
        // is focused.
        _pilot.viewportBecameActive();

        _cssLayout.getFocusManager().setFrameFocused(true);
    }

    protected final void notifyFocusLost()
    {
        _cssLayout.getFocusManager().setFrameFocused(false);
    }


}
