/*
 * Puts a Swing push button on screen for an HTML input element and keeps the button's label,
 * enabled state and font in step with that element. The label comes from the element's value, and
 * the layout box supplies CSS font and background-image hints. Painting depends on two flags.
 * `borderDrawingEnabled` is set by `setBorderVisible`. `paintBordersOurselves` is set by
 * `setBackground` and chooses between Swing's look-and-feel border and a hand-drawn 3D rectangle.
 * When the button is not showing, its border and label are drawn directly.
 */
package ice.pilots.html4.swing;

import ice.pilots.html4.CSSAttribs;
import ice.pilots.html4.DAttr;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DInputElement;
import ice.pilots.html4.ObjectBox;
import ice.pilots.html4.ObjectPainter;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.UIManager;
import javax.swing.border.Border;

 class FormInputButton extends JButton implements ObjectPainter, Movable {
    private DocView docView;
    private Border _originalBorder;
    private boolean paintBordersOurselves;
    private DInputElement element;
    private ObjectBox box;
    private boolean borderDrawingEnabled = true;

    FormInputButton(DocView docView, DElement e, String type) {
        super(type);

        // Keep the look-and-feel border so it can be restored after `setBorderVisible(false)` or a
        // non-default background has replaced it.
        _originalBorder = getBorder();
        paintBordersOurselves = false;

        this.docView = docView;
        element = (DInputElement) e;

        String v = element.getValue();
        // An element with no value takes the button type as its label, and that label is written
        // back so the element and the button agree.
        if (v != null)
            setText(v);
        else {
            setText(type);
            element.setValue(type);
        }
        checkAttributes();
        validateTree();
    }

    public void paintComponent(Graphics g) {
        if (isShowing()) {
            if (borderDrawingEnabled) {
                // With a non-default background, Swing's content fill is off, so the face is
                // filled here and drawn raised, or sunken while the model is armed.
                if (paintBordersOurselves) 
                {
                    g.setColor(getBackground());
                    g.fillRect(1, 1, getWidth()-2, getHeight()-2);
                    g.draw3DRect(1, 1, getWidth()-2, getHeight()-2, !model.isArmed());
                }
            }
            else {
                // just erase the background colors
                g.setColor(getBackground());
                g.fillRect(0, 0, getWidth(), getHeight());
            }
            // now always allow swing to paint the text...
            super.paintComponent(g);
        }
        else {
            // not on screen: paint border and label by hand
            paintButtonOurselves(g);
        }
    }

    /**
     * Used when the button is not showing. The label is centred by hand: with width 81 and text
     * width 40, x = (81+1-40)/2 = 21; with height 21 and descent 4, the baseline y = (21+1)/2 + 4
     * = 15.
     */
    private void paintButtonOurselves(Graphics g) {
        try {
            String text = element.getValue();
            FontMetrics fontMetrics = getFontMetrics(getFont());
            int height = fontMetrics.getDescent();
            int width = fontMetrics.stringWidth(text);

            if (borderDrawingEnabled) {
                g.setColor(this.getBackground());
                g.fillRect(1, 1, getWidth()-2, getHeight()-2);
                g.draw3DRect(1, 1, getWidth()-2, getHeight()-2, !model.isArmed());
            }
            else {
                g.setColor(this.getBackground());
                g.fillRect(0, 0, getWidth(), getHeight());
            }

            Color c = getForeground();
            // A disabled button draws its label in the look-and-feel default button foreground
            // instead of its own colour.
            if (!isEnabled())
                c = UIManager.getColor("Button.foreground");
            g.setColor(c);
            g.drawString(text, (getWidth()+1-width)/2, (getHeight()+1)/2 + height);
        }
        catch(Exception e) {
            // painting failures are ignored
        }
    }

    private void checkAttributes() {
        setEnabled(!element.getDisabled());
    }

    public void onElementAttrChange (DElement elem, DAttr attr)
    {
        // pick up label changes from the element value
        String s = element.getValue();
        // A changed value means a new label, so the font is re-tested and the box must be
        // invalidated and reflowed to fit the new size. Otherwise only the disabled state is
        // re-read.
        if ( s != null && !s.equals(getText()) ) {
            updateFont();
            setText(s);
            box.invalidate();
            box.reqReflow();
        } else {
            checkAttributes();
        }
    }

    /** Sets the tested CSS font for the current text, only if it differs from the current font.
     */
    private void updateFont() {
        // Without a layout box there are no CSS attributes, so the font is left unchanged.
        if (box != null) {
            String s = this.getText();
            CSSAttribs css = box.getCSSAttribs();
            Font f = css.getTestedFont(s);

            if (!f.equals(getFont()))
                setFont(f);
        }
    }

    public void dispose() {
        Container c = getParent();
        if (c != null)
            c.remove(this);
    }

    public void setBox(ObjectBox box) {
        this.box = box;
        if (box != null) {
            CSSAttribs css = box.getCSSAttribs();
            Image image = css.getBackgroundImage();
            // A CSS background image becomes the button icon, and the label is centred
            // horizontally over it.
            if (image != null) {
                ImageIcon ii=new ImageIcon(image);
                setIcon(ii);       
            }

            setHorizontalTextPosition(CENTER);
        }
        // Called even when `box` is null, so `docView` sees the detach as well.
        docView.checkAwtTree(box, this);
    }

    public ObjectBox getBox() { return box; }

    public int getPrefWidth() { return getPreferredSize().width; }

    public int getPrefHeight() { return getPreferredSize().height; }

    public void setPainterSize(int w, int h) { setSize(w,h); }

    /**
     * The button can take focus but is left out of focus traversal, and it handles no traversal
     * keys itself.
     */
    public boolean getFocusTraversalKeysEnabled() {
        return false;  
    }

    public boolean isFocusable() {
        return true; 
    }

    public boolean isFocusTraversable() {
        return(false);
    }

    public boolean isManagingFocus() {
        return(true);
    }

    public void draw(Graphics g) { }

    public void syncDom(int x, int y, boolean visible) {
        setLocation(x,y);
        setVisible(visible);
    }

    protected void processEvent(AWTEvent e) {
        // Swing handles the event only if `docView` lets it through. Otherwise the event stops
        // here.
        if (docView.onComponentEvent(this, e)) {
            super.processEvent(e);
        }
    }
    
    public void setBorderVisible(boolean aDrawBorder) {
        if (aDrawBorder== false) {
            setBorder(null);
            setContentAreaFilled(false);
            borderDrawingEnabled = false;
        }
        else {
            // A hand-painted border is already drawn in `paintComponent`, so the look-and-feel
            // border is restored only when Swing does the painting.
            if (paintBordersOurselves == false) {
                // restore to the LAF defaults
                setBorder(_originalBorder);
                setContentAreaFilled(true);
            }
            borderDrawingEnabled = true;
        }
    }

    public void setBackground(Color bg) {
	super.setBackground(bg);
        // Only the exact look-and-feel default colour returns painting to Swing. Any other colour
        // switches to the hand-drawn face, with Swing's content fill turned off so it does not
        // cover the chosen colour.
        if (bg.equals(UIManager.getColor("Button.background"))) {
            // let swing paint this default-colored button...
            paintBordersOurselves = false;
            if (borderDrawingEnabled) {
                // restore to the LAF defaults
                setBorder(_originalBorder);
                setContentAreaFilled(true);
            }
        }
        else {
            paintBordersOurselves = true;
            setContentAreaFilled(false);
        }
    }
    
    public void setFontHints(CSSAttribs css) { updateFont(); }
    
    public int getClientHeight() {
        Insets i = getInsets();
        // Font point size plus the vertical insets: for example, a 12-point font with insets of 5
        // above and 5 below gives 22.
        return getFont().getSize() + i.top + i.bottom;
    }

    public int getClientWidth() {
        Border b = getBorder();
        // With no border, the whole width counts as client area.
        if (b == null)
            return getWidth();
        Insets i = b.getBorderInsets(this);
        return getWidth() - i.left - i.right;
    }
}
