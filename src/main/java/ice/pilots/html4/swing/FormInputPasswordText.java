package ice.pilots.html4.swing;

import ice.pilots.html4.CSSAttribs;
import ice.pilots.html4.DAttr;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DInputElement;
import ice.pilots.html4.DOMEvent;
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
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.JPasswordField;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;

/** Swing password field for painting & acting on password input elements.
 */
class FormInputPasswordText extends JPasswordField
    implements org.w3c.dom.events.EventListener, ObjectPainter, DocumentListener, Movable
{
    /**
     * Password field for HTML password inputs; edits are copied to the element value, maxLength is
     * enforced, and a change event fires on focus loss if the text differs from its value at focus
     * gain.
     */
    private DocView docView;
    private DInputElement element;
    private ObjectBox box;
    private Border _originalBorder;
    
    /** Maximum text length, taken from the maxLength attribute when present.
     */
    int maxLength = 10000;
    
    // the value of this field when it acquires focus
    private String startValue;
    private boolean drawWidgetBorder = true;

    FormInputPasswordText(DocView docView, DElement e)
    {
        super();
        _originalBorder = getBorder();
        this.docView = docView;
        element = (DInputElement) e;
        int sz = e.getAttributeAsInt("size");
        // A size attribute below zero is read as no size given; one extra column is added to the
        // size.
        if (sz < 0) sz = 20; // a sane default, if none explicitly specified
        setColumns(sz+1);
        setOpaque(true);
        checkAttributes();

        getDocument().addDocumentListener(this);
    }

    private void checkAttributes()
    {
        setEditable(!element.getReadOnly());
        setEnabled(!element.getDisabled());

        int i = element.getMaxLength();
        // A maxLength of zero or less keeps the previous limit.
        if (i > 0)
            maxLength = i;

        // propagate any DOM/script value changes to the Swing text component
        String s = element.getValue();
        // Only differing values are written, so the document listener does not loop back through
        // setText.
        if (s != null && !s.equals(getText()))
	{
            int caretPosition = getCaretPosition();
            setText(s);
            // ensure same caret position
	    try {
                // Restores the caret after setText; a shorter new value may make the old position
                // invalid, which is ignored.
                setCaretPosition(caretPosition);
	    } catch (IllegalArgumentException iae) {
	        // old caret position no longer valid; keep the default
	    }
	}
    }

    // we need the border to draw even if the component is not visible...
    public void paintComponent(Graphics g) {
        // Off screen with a border wanted, a plain box with seven fixed asterisks is drawn, so the
        // real text length is not shown.
        if ((isShowing() == false) && (drawWidgetBorder == true)) {
            try {
                Dimension size = getSize();
                g.translate(1,1);
                
                Color textBg = UIManager.getColor("TextField.background");
                g.setColor(textBg);
                g.fillRect(0, 0, size.width-2, size.height-2);

                Color darkColor = UIManager.getColor("TextField.shadow");
                g.setColor(darkColor);
                g.drawRect( 0, 0, size.width-2, size.height-2 );

                Color textFg = UIManager.getColor("TextField.foreground");
                g.setColor(textFg);

                String text = "*******";
                final FontMetrics fontMetrics = getFontMetrics(getFont());
                int height = fontMetrics.getDescent();
                g.drawString(text, 2, (size.height/2+height));
            }
            catch(Exception e){ }
        }
        else
        {
            super.paintComponent(g);
		
        }
    }

    public void insertUpdate(DocumentEvent e) { textValueChanged(); }

    public void removeUpdate(DocumentEvent e) { textValueChanged(); }

    public void changedUpdate(DocumentEvent e) { textValueChanged(); }

    /** Sets the tested CSS font for the current text, only if it differs from the current font.
     */
    void updateFont()
    {
        if (box != null)
        {
	    String s = getText();
            CSSAttribs css = box.getCSSAttribs();
            Font f = css.getTestedFont(s);

            if (!f.equals(getFont()))
            {
                setFont(f);
            }
        }
    }

    /** called to report text content changes to componentry, which are then
     *  reflected back in the dom via value in element.
     */
    private void textValueChanged()
    {
	// Truncation is deferred to the event thread, because the document cannot be changed from
	// inside its own listener.
	Runnable doLater = new Runnable(){
	    public void run(){
		String s = getText();
		updateFont();
		
		if (s.length() > maxLength) {
		    int cpos = getCaretPosition();
		    // Caret is clamped so it stays inside the truncated text.
		    if (cpos > maxLength) cpos = maxLength;
		    s = s.substring(0,maxLength);
		    setText(s);
		    setCaretPosition(cpos);
		}
	    }
	};
	docView.getPilot().getStorm().runOnEventThreadLater(doLater,0L);
	// Runs before the deferred truncation, so the element can briefly hold text longer than
	// maxLength until the setText from the Runnable fires this listener again.
	element.setValue(getText());
    }

    
    public void onElementAttrChange(DElement elem, DAttr newAttr)
    {
        checkAttributes();
    }

    public void dispose()
    {
        Container c = getParent();
        if (c != null)
	{
            c.remove(this);
	}
    }

    public void setBox(ObjectBox box)
    {
        this.box = box;
        docView.checkAwtTree(box, this);
    }

    public ObjectBox getBox() { return(box); }

    public int getPrefWidth()
    {
        return getPreferredSize().width;
    }

    public int getPrefHeight() {
        return getPreferredSize().height;
    }

    public void setPainterSize(int w, int h) { setSize(w,h); }

    public boolean getFocusTraversalKeysEnabled() {
        return false;  
    }
    public boolean isFocusable()
    {
        return true;
    }

    public boolean isFocusTraversable()
    {
        return false;
    }

    public boolean isManagingFocus()
    {
        return true;
    }

    public void draw(Graphics g)
    {
    }

    public void syncDom(int x, int y, boolean visible)
    {
        setLocation(x,y);
        setVisible(visible);
    }


    /** Special processing for arrow keys -- allow an action-go-up, etc, to reach the browser ui
     *  when user hits up/down arrow in a text field selector.
     */
    protected void processEvent(AWTEvent e)
    {
        EventListener action = null;
        int id = e.getID();
        if (id == KeyEvent.KEY_PRESSED || id == KeyEvent.KEY_RELEASED)
	{
            KeyEvent ke = (KeyEvent)e;
            int kc = ke.getKeyCode();
            // Arrow keys pass this field as the action, so the document view can route them back
            // through handleEvent.
            if (kc == KeyEvent.VK_UP || kc == KeyEvent.VK_DOWN
               ||kc == KeyEvent.VK_RIGHT || kc == KeyEvent.VK_LEFT)
	    {
                action = this;
            }
        }
        if (docView.onComponentEvent(this, e, action)) {
            super.processEvent(e);
        }
    }


    /** Dispatches focus gained / lost events to the matching handlers. */
    protected void processFocusEvent(FocusEvent e)
    {
        int id = e.getID();
	if (id == FocusEvent.FOCUS_GAINED){
            processFocusGained(e);
        }
	else if (id == FocusEvent.FOCUS_LOST){
            processFocusLost(e);
        }
        super.processFocusEvent(e);
    }
    
    /** Remember the value of this text field when it gains focus */
    private void processFocusGained(FocusEvent e)
    {
        // Only the first gain sets the value, so a temporary loss and regain keeps the original
        // start value.
        if (startValue == null)
	{
            startValue = getText();
        }
    }

    /** If the value has changed from the start value, then fire a
     *  value-change event */
    private void processFocusLost(FocusEvent e)
    {
        // Temporary losses, such as to another window, fire no change event and keep startValue.
        if (e.isTemporary()) return;

        String tmp = getText();
	
        if (!tmp.equals(startValue))
	{
            element.dispatchChange();
        }
        startValue = null;
    }


    public void handleEvent(org.w3c.dom.events.Event evt)
    {
        DOMEvent de = (DOMEvent)evt;
        // Replays the original key event through Swing, skipping this class's processEvent so the
        // document view is not asked again.
        super.processEvent((AWTEvent)de.getSystemEvent());
	de.setDefaultDone();
    }


    protected int getColumnWidth()
    {
        // Column width comes from one configurable character, default "o"; any value not exactly
        // one character falls back to Swing's width.
        String widthChar
            = ice.util.Defs.sysProperty("ice.pilots.html4.colWidthChar", "o");
        if ((widthChar != null) && (widthChar.length() == 1))
	{
            FontMetrics metrics = getFontMetrics(getFont());
            return metrics.charWidth(widthChar.charAt(0));
        }
	else
	{
            return super.getColumnWidth();
        }
    }

    public void setBorderVisible(boolean aDrawBorder) {
        if (aDrawBorder== false) {
            _originalBorder = getBorder();
            setBorder(null);
            drawWidgetBorder = false;
        }
        else {
            setBorder(_originalBorder);
            drawWidgetBorder = true;
        }
    }
    
    public void setFontHints(CSSAttribs css) { updateFont(); }
    
    /**
     * Height from font size plus insets, not from the laid-out size.
     */
    public int getClientHeight() {
        Insets i = getInsets();
        return getFont().getSize() + i.top + i.bottom;
    }

    public int getClientWidth() {
        Border b = getBorder();
        if (b == null)
            return getWidth();
        Insets i = b.getBorderInsets(this);
        return getWidth() - i.left - i.right;
    }

}
