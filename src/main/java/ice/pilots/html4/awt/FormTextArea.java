/*
 * An AWT text area that mirrors a DTextAreaElement in both directions. The constructor sizes it
 * from the element's rows and cols attributes and loads the element's value. Every edit is written
 * back through textValueChanged, and attribute changes come in through onElementAttrChange, which
 * calls checkAttributes. processEvent sends each AWT event through docView first, and it tracks
 * the text between focus gain and a permanent focus loss so that it can fire a DOM change event.
 * Once setBox has supplied the layout box, checkAttributes can request reflows, and updateFont and
 * getPreferredSize read the box's CSS font.
 */
package ice.pilots.html4.awt;

import ice.pilots.html4.CSSAttribs;
import ice.pilots.html4.DAttr;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DOMEvent;
import ice.pilots.html4.DTextAreaElement;
import ice.pilots.html4.ObjectBox;
import ice.pilots.html4.ObjectPainter;
import ice.util.Defs;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.IllegalComponentStateException;
import java.awt.TextArea;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;

class FormTextArea extends TextArea implements EventListener,
                                               ObjectPainter,
                                               TextListener,
                                               Movable {

    private DocView docView;
    private DTextAreaElement text;
    private ObjectBox box;
    /**
     * Holds the text captured at the first focus gain, and is reset to null after a permanent
     * focus loss.
     */
    private String startValue;

    FormTextArea(DocView docView, DElement e) {
	super(null,0,0,TextArea.SCROLLBARS_VERTICAL_ONLY);
	this.docView = docView;
	e.addEventListener("blur",this,false);
	text = (DTextAreaElement) e;
	// A negative attribute value falls back to 3 rows or 20 columns, and one is added to each, so
	// rows="5" gives 6 rows.
	int rows = e.getAttributeAsInt("rows");
	int cols = e.getAttributeAsInt("cols");
	if (rows < 0)
	    rows = 3;
	if (cols < 0)
	    cols = 20;
	setRows(rows+1);  // Docs say to specify an extra row or
	setColumns(cols+1); // the scrollbar will obscure text(?)
	String tmp = text.getValue();
	if (tmp != null)
	    setText(tmp);
	// At this point box is still null, so only the editable, enabled and value settings apply and
	// the resize block is skipped.
	checkAttributes(text);
	addTextListener(this);
	enableEvents(AWTEvent.FOCUS_EVENT_MASK |
		     AWTEvent.KEY_EVENT_MASK |
		     AWTEvent.MOUSE_EVENT_MASK);
    }

    private void checkAttributes(DElement element) {
	setEditable(! text.getReadOnly());
	setEnabled(! text.getDisabled());
	String s = text.getValue();
	// The text is replaced only when the DOM value differs, so the caret jumps to the end only
	// when the value really changed.
	if (s != null  &&  ! s.equals(getText())) {
	    setText(s);
	    // The exception from setting the caret is ignored, so the update still goes ahead.
	    try { setCaretPosition(s.length()); } catch (IllegalComponentStateException ex) {}
	}
	if (box != null) {
	    int rows = element.getAttributeAsInt("rows");
	    int cols = element.getAttributeAsInt("cols");
	    if (rows < 0)
		rows = 3;
	    if (cols < 0)
		cols = 20;
	    // The stored sizes include the extra row and column, so cols="30" with getColumns() of 31
	    // causes no reflow.
	    if (cols + 1 != getColumns()  ||  rows + 1 != getRows()) {
		// inline elements in the same line cause the rest to reflow
		setColumns(cols + 1);  // Docs say to specify an extra row or col
		setRows(rows + 1);     // or the scrollbar will obscure text(?)
		invalidate();
		box.invalidate();
		box.reqReflow();
	    }
	}
    }

    public void textValueChanged(TextEvent e) {
	// Each text change is copied at once into the element's value, which keeps the DOM in step
	// with typing.
	text.setValue(getText());
    }

    public void onElementAttrChange(DElement elem, DAttr attr) {
	checkAttributes(elem);
    }

    public void dispose() {
        Container c = getParent();
        if (c != null)
            c.remove(this);
    }

    public void setBorderVisible(boolean aDrawBorder) {
    }

    public void setFontHints(CSSAttribs css) {
	updateFont();
    }

    public void setBox(ObjectBox box) {
	this.box = box;
        docView.checkAwtTree(box, this);
    }

    public ObjectBox getBox() { return box; }

    public int getClientHeight() { 
	return getSize ().height; 
    }

    public int getClientWidth() { 
	// The width of docView's vertical scrollbar is subtracted from this component's own width.
	return getSize ().width - docView.vbar.getSize ().width; 
    }

    public int getPrefWidth() {
	return getPreferredSize().width;
    }

    public int getPrefHeight() {
	return getPreferredSize().height;
    }

    public void setPainterSize(int w, int h) {
	setSize(w,h);
    }

    /**
     * Returning false keeps Tab out of AWT focus traversal, so it reaches processEvent, where it
     * is consumed.
     */
    public boolean getFocusTraversalKeysEnabled() {
	return false;
    }

    public boolean isFocusable() {
	return true;
    }

    public boolean isFocusTraversable() {
	return false;
    }

    public void draw(Graphics g) {
	// Only draw a placeholder outline while the component itself is hidden.
	if (this.isVisible())
	    return;
	g.setColor(java.awt.Color.lightGray);
	g.drawRect(0,0,getSize().width-1,getSize().height-1);
    }
    public void syncDom(int x, int y, boolean visible) {
	setLocation(x,y);
	setVisible(visible); 
    }

    void updateFont() {
	if (box != null) {
	    CSSAttribs css = box.getCSSAttribs();
	    Font f = css.getFont();
	    // The new font is set only when it differs from the CSS font, with the component removed
	    // and re-added around the change, and the caret position is saved and restored.
	    if (! f.equals(super.getFont())) {
		int currentCaretPosition = getCaretPosition();
		Container parent = getParent();
		parent.remove(this);
		super.setFont(f);
		parent.add(this);
		try {
		    setCaretPosition(currentCaretPosition);
		} catch (IllegalComponentStateException ex) {}
	    }
	}
    }

    protected void processEvent(AWTEvent e) {
	EventListener action = null;
	int id = e.getID();
	// For arrow keys, action is set to this so docView receives this component as the listener,
	// and Ctrl+A selects all text and is consumed.
	if (id == KeyEvent.KEY_PRESSED  ||  id == KeyEvent.KEY_RELEASED) {
	    KeyEvent ke = (KeyEvent) e;
	    int kc = ke.getKeyCode();
	    if (kc == KeyEvent.VK_UP  ||  kc == KeyEvent.VK_DOWN  ||  kc == KeyEvent.VK_RIGHT  ||  kc == KeyEvent.VK_LEFT)
		action = this;
	    else if (kc == KeyEvent.VK_TAB)
		ke.consume();
	    else if (kc == KeyEvent.VK_A  &&  id == KeyEvent.KEY_PRESSED  && ke.isControlDown()){
		selectAll();
		ke.consume();
	    }
	}
        // Default TextArea handling and the focus tracking run only when docView accepts the
        // event.
        if (docView.onComponentEvent(this, e, action)) {
            super.processEvent(e);
	    if (id == FocusEvent.FOCUS_GAINED) {
		if (startValue == null)
		    startValue = getText();
	    } else if (id == FocusEvent.FOCUS_LOST) {
		FocusEvent fe = (FocusEvent) e;
		// Temporary focus losses keep startValue, so a change is dispatched only once, on
		// permanent loss, by comparing with the text from the first focus gain.
		if (! fe.isTemporary()) {
		    String tmp = getText();
		    if (! tmp.equals(startValue))
			text.dispatchChange();
		    startValue = null;
		}
	    }
        }
    }

    public void handleEvent(Event event) {
	DOMEvent de = (DOMEvent) event;
	// For type id 22, the selection is cleared and the method returns without forwarding the
	// system event.
	if (de.getTypeId() == 22) {
	    // clear any selection left in the text area
	    select(0,0);
	    return;
	}
        // Otherwise the original AWT event goes to TextArea's own processing, which skips this
        // class's docView routing, and the DOM default action is marked done.
        super.processEvent((AWTEvent) de.getSystemEvent());
	de.setDefaultDone();
    }

    public Dimension getPreferredSize() {
	// When this property is exactly one character, the width becomes the column count times that
	// character's width in the box font, for example 21 columns times 8 pixels gives 168; the
	// height always comes from TextArea.
	String widthChar = Defs.sysProperty("ice.pilots.html4.colWidthChar");
	Dimension dim = super.getPreferredSize();
	if (widthChar != null  &&  widthChar.length() == 1) {
	    // width is the column count times the width of the configured character
	    synchronized (getTreeLock()) {
		FontMetrics metrics = getFontMetrics(box.getCSSAttribs().getFont());
		return new Dimension(getColumns() * metrics.charWidth(widthChar.charAt(0)), dim.height);
	    }
	} else {
	    return dim;
	}
    }
}
