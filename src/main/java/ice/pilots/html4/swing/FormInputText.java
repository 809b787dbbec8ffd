package ice.pilots.html4.swing;

import ice.pilots.html4.CSSAttribs;
import ice.pilots.html4.DAttr;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DInputElement;
import ice.pilots.html4.DOMEvent;
import ice.pilots.html4.ObjectBox;
import ice.pilots.html4.ObjectPainter;
import ice.util.Defs;
import ice.util.JavaVersion;

import java.awt.AWTEvent;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.Method;

import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;

/**
 * Single-line text input kept in sync with its DInputElement: edits set the element value, DOM
 * changes update the text, and maxlength is enforced afterwards.
 */
class FormInputText extends JTextField implements EventListener, ObjectPainter,
                                                  DocumentListener, CaretListener, Movable {
    private DocView docView;
    private DInputElement element;
    private ObjectBox box;
    
    private Border _originalBorder = getBorder();
    /**
     * 10000 is the limit until the element declares a positive maxlength.
     */
    int maxLength = 10000;
    private String startValue;
    private boolean drawWidgetBorder = true;
    
    FormInputText(DocView docView, DElement e) {
        this.docView = docView;
        this.element = (DInputElement) e;
        checkAttributes();
        
        int sz = e.getAttributeAsInt("size");
        if (sz <= 0) sz = 20; // Default value.
        // one extra column on top of the size attribute.
        setColumns(sz+1);
        setOpaque(true);
        // activate drop support for input elements.
        if (JavaVersion.isV14orGreater()) {
            try {
                // Loaded by reflection so the drag-and-drop handler class is only needed on 1.4 or
                // later.
                Class c = Class.forName("ice.pilots.html4.swing.dnd.jdk14.TextComponentTransferHandler");
                Method m = c.getMethod("installCustomHandler", new Class[] { JTextComponent.class });
                if (m != null) m.invoke(c, new Object[] { this });
            // quiet DnD implementation errors.
            } catch (Throwable t) {
            } 
        }
        getDocument().addDocumentListener(this);
        addCaretListener(this);
    }

    public void setPreferredSize(Dimension d) {
        super.setPreferredSize(d);
    }    
    
    private void checkAttributes() {
        setEditable(!element.getReadOnly());
        setEnabled(!element.getDisabled());
    
        int i = element.getMaxLength();
        if (i > 0) maxLength = i;
    
        String s = element.getValue();
        // Skipping equal values avoids document events that would call setValue on the element
        // again.
        if (s != null && !s.equals(getText())) {
            int caretPosition = getCaretPosition();
            setText(s);
            // Preserve caret position during DOM change. "Resetting" caret position
            // has the effect of maintaining current position during updates of cursor input value.
            try {
                // Throws when the old caret lies past the end of a shorter new value; the caret is
                // then left where setText put it.
                setCaretPosition(caretPosition);
            } catch (IllegalArgumentException iae) {
                // ignore bad caret position. occurs when the new value is shorter than
                // the previous caret position.
            }
        }
    }
    
    public void insertUpdate(DocumentEvent e) {
        textValueChanged();
    }
    public void removeUpdate(DocumentEvent e) {
        textValueChanged();
    }
    public void changedUpdate(DocumentEvent e) {
        textValueChanged();
    }
    
    public void caretUpdate(CaretEvent e) {
        // dispatch a selection to the element when text is selected.
        int caret = e.getDot();
        int selMark = e.getMark();
        // An empty selection, where dot equals mark, is not dispatched.
        if (caret != selMark) {
            int start, end;
            if (caret < selMark) {
                start = caret;
                end = selMark;
            } else {
                end = caret;
                start = selMark;
            }
            element.dispatchSelection(start, end);
        }
    }
    
    private void textValueChanged() {
        // enforce the maximum length later on the event thread, one check per event.
        docView.getPilot().getStorm().runOnEventThreadLater(new Runnable() {
            public void run() {
                updateFont();
                String s = getText();
                if (s.length() > maxLength) {
                    int cpos = getCaretPosition();
                    // Example: maxLength 5 and caret at 8 clamps the caret to 5, so it stays
                    // inside the truncated text.
                    if (cpos > maxLength) cpos = maxLength;
                    s = s.substring(0, maxLength);
                    // setText triggers removeUpdate and insertUpdate, which schedule another pass;
                    // that pass finds the text within the limit and stops.
                    setText(s);
                    setCaretPosition(cpos);
                }
            }
        }, 0);
      
        String domString = element.getValue();
        String s = getText();
        // The element receives the untruncated text first; the deferred truncation updates it
        // again through the next document events.
        if (!s.equals(domString)) element.setValue(s);
    }
    
    void updateFont() {
        if (box!=null) {
            String s = getText();
            CSSAttribs css = box.getCSSAttribs();
            // Picks a font for the current text; setFont is called only when it differs, which
            // avoids an extra relayout.
            Font f = css.getTestedFont(s);
            if (!f.equals(getFont())) setFont(f);  
        }
    }
    
    public void onElementAttrChange(DElement elem, DAttr attr) {
        checkAttributes();
    }

    public void dispose() {
        Container c = getParent();
        if (c != null) c.remove(this);
    }
    
    public void setBox(ObjectBox box) {
        this.box = box;
        docView.checkAwtTree(box, this);
    }
    public ObjectBox getBox() {
        return box;
    }
    public int getPrefWidth() {
        return getPreferredSize().width;
    }
    public int getPrefHeight() {
        return getPreferredSize().height;
    }
    public void setPainterSize(int w, int h) {
        setSize(w, h);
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
    public boolean isManagingFocus() { return true; }
    
    public void draw(Graphics g) {
    }
    
    /**
     * While the field is not showing and its border is drawn, paints a simple
     * text field (background, outline and the element's value) instead of
     * the normal Swing painting.
     * 
     * @param g
     */
    public void paintComponent(Graphics g) {
        
        // The simplified drawing is used only while the field is off screen with its border
        // enabled.
        if (isShowing() || !drawWidgetBorder) {
            super.paintComponent(g);
        }
        else {
            try {
                Dimension size = getSize();
                g.translate(1,1);
                g.setColor(UIManager.getColor("TextField.background"));
                g.fillRect(0, 0, size.width-2, size.height-2);
                g.setColor(UIManager.getColor("TextField.shadow"));
                g.drawRect(0, 0, size.width-2, size.height-2);
                g.setColor(UIManager.getColor("TextField.foreground"));
                String text = element.getValue();
                FontMetrics fontMetrics = getFontMetrics( getFont() );
                int height = fontMetrics.getDescent();
                
                // The text baseline is half the height plus the font descent.
                g.drawString(text, 2, size.height/2 + height);
            }
            // painting errors are ignored.
            catch (Exception e) {
            }
        }
    }
    
    
    public void syncDom(int x, int y, boolean visible) {
        setLocation(x, y);
        setVisible(visible);
    }
    
    protected void processEvent(AWTEvent e) {
        EventListener action = null;
        int id = e.getID();
    
        // for arrow keys, let our keybindings respond
        // as opposed to just Swing's bindings.
        if (id == KeyEvent.KEY_PRESSED || id == KeyEvent.KEY_RELEASED) {
            KeyEvent ke = (KeyEvent) e;
            int kc = ke.getKeyCode();
            // Arrow keys name this field as the DOM action, so handleEvent can pass them to Swing.
            if (kc == KeyEvent.VK_UP ||
                kc == KeyEvent.VK_DOWN ||
                kc == KeyEvent.VK_RIGHT ||
                kc == KeyEvent.VK_LEFT) 
            {
                action = this;
            }
        }
        if (docView.onComponentEvent(this, e, action)) {
            super.processEvent(e);
        }
    }
    
    protected void processFocusEvent(FocusEvent e) {
        int id = e.getID();
        if (id == FocusEvent.FOCUS_GAINED) processFocusGained(e);
        else if (id == FocusEvent.FOCUS_LOST) processFocusLost(e);
        super.processFocusEvent(e);
    }
    private void processFocusGained(FocusEvent e) {
        // Records the value at the first focus gain; a temporary focus loss keeps it, so the
        // change check compares against the value before the whole editing session.
        if (startValue == null) startValue = getText();
    }
    private void processFocusLost(FocusEvent e) {
        if (e.isTemporary()) return;
        
        String tmp = getText();
        // Fires the change event only when the text differs after a permanent focus loss.
        if (!tmp.equals(startValue))
            element.dispatchChange();
        startValue = null;
    }
    /**
     * Passes the original system event to Swing's event processing
     * and marks the DOM event's default action as done.
     */
    public void handleEvent(Event event) {
        DOMEvent de = (DOMEvent) event;
        // Calls super directly, which skips docView.onComponentEvent and so does not route the
        // event back into the DOM.
        super.processEvent((AWTEvent) de.getSystemEvent());
        de.setDefaultDone();
    }
    /**
     * Computes the column width from the character in the system property
     * "ice.pilots.html4.colWidthChar" (default "o") instead of Swing's default.
     */
    protected int getColumnWidth() {
    	String widthChar = Defs.sysProperty("ice.pilots.html4.colWidthChar", "o");
    	// The property must be exactly one character; any other length falls back to Swing's own
    	// column width.
    	if (widthChar != null && widthChar.length() == 1) {
    		FontMetrics metrics = getFontMetrics(getFont());
    		return metrics.charWidth(widthChar.charAt(0));
    	}
    	return super.getColumnWidth();
    }

    /**
     * See ObjectPainter interface javadoc for discussion. This implementation is
     * a little quirky to get around Swing/AWT hacks and HTML areas & form controls.
     *
     * If drawing the border, we save off the border during creation and restore
     * on demand. If hiding the border we simply set the value to null.
     *
     * Because of quirky-ness, Swing components may need to override this method
     * and simply set a boolean on what to do when the component is being drawn.
     */
    public void setBorderVisible(boolean aDrawBorder) {
        if (aDrawBorder == false) {
            // Unlike the radio button, this does not re-save the border, so restoring always
            // brings back the border captured at construction.
            setBorder(null);
            drawWidgetBorder = false;
        }
        else {
            setBorder(_originalBorder);
            drawWidgetBorder = true;
        }
    }
    public void setFontHints(CSSAttribs css) {
        updateFont();
    }

    public int getClientHeight() {
        Border b = getBorder();
        // Client size excludes the border insets; without a border it equals the full size.
        if (b == null) return getHeight();
        Insets i = b.getBorderInsets(this);
        return getHeight() - i.top - i.bottom;
    }
    public int getClientWidth() {
        Border b = getBorder();
        if (b == null) return getWidth();
        Insets i = b.getBorderInsets(this);
        return getWidth() - i.left - i.right;
    }
}
