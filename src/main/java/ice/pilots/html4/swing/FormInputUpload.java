package ice.pilots.html4.swing;

import ice.pilots.html4.CSSAttribs;
import ice.pilots.html4.DAttr;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DInputElement;
import ice.pilots.html4.DOMEvent;
import ice.pilots.html4.ObjectBox;
import ice.pilots.html4.ObjectPainter;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;

/**
 * Swing control for a file input: a text field holding the file path, which is the element value,
 * and a button that picks the file with a JFileChooser.
 */
class FormInputUpload extends JPanel
    implements ObjectPainter, Movable, DocumentListener, ActionListener
{
    private DocView docView;
    private DInputElement element;
    private ObjectBox box;
    private final JTextField field;
    private final JButton browse;
    private Border _originalBorder;
    /** The path at focus gain, compared on a permanent focus loss to send a change event. */
    private String startValue;

    FormInputUpload(DocView docView, DElement e)
    {
        super(new BorderLayout(2, 0));
        this.docView = docView;
        element = (DInputElement) e;
        setOpaque(false);
        int sz = e.getAttributeAsInt("size");
        // A size of zero or less falls back to the default column count.
        if (sz <= 0)
            sz = DInputElement.DEFAULT_SIZE;
        field = new Field(sz);
        // The field's own border is kept, so setBorderVisible can restore it after hiding it.
        _originalBorder = field.getBorder();
        browse = new Browse();
        add(field, BorderLayout.CENTER);
        add(browse, BorderLayout.EAST);
        checkAttributes();
        // The listener is added after checkAttributes has set the first text, so the initial value
        // is not written back to the element.
        field.getDocument().addDocumentListener(this);
        browse.addActionListener(this);
    }

    private void checkAttributes()
    {
        boolean enabled = !element.getDisabled();
        field.setEnabled(enabled);
        browse.setEnabled(enabled);
        field.setEditable(!element.getReadOnly());
        String s = element.getValue();
        // A null value shows as an empty path.
        if (s == null)
            s = "";
        // equal text is not set again, so no document event goes back to the element
        if (!s.equals(field.getText()))
            field.setText(s);
    }

    //--- DocumentListener: every edit of the path is written to the element ---//

    public void insertUpdate(DocumentEvent e)
    {
        pathChanged();
    }

    public void removeUpdate(DocumentEvent e)
    {
        pathChanged();
    }

    public void changedUpdate(DocumentEvent e)
    {
        pathChanged();
    }

    private void pathChanged()
    {
        String s = field.getText();
        // An equal path is not written again, so a setText from checkAttributes that echoes the
        // element's value stops here.
        if (!s.equals(element.getValue()))
            element.setValue(s);
    }

    /**
     * The browse button opens a file chooser at the current path. A chosen file becomes the path
     * and sends a change event.
     */
    public void actionPerformed(ActionEvent e)
    {
        JFileChooser chooser = new JFileChooser();
        String path = field.getText();
        // An empty path leaves the chooser at its default directory.
        if (path.length() > 0)
            chooser.setSelectedFile(new File(path));
        // Cancel or a dialog error leaves both the path and the element unchanged.
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
            return;
        File file = chooser.getSelectedFile();
        if (file == null)
            return;
        String chosen = file.getPath();
        // Choosing the file that is already shown sends no change event.
        if (!chosen.equals(field.getText())) {
            field.setText(chosen);
            element.dispatchChange();
            // the change is sent, so a later focus loss compares against the chosen path
            if (startValue != null)
                startValue = chosen;
        }
    }

    public void onElementAttrChange(DElement elem, DAttr attr)
    {
        checkAttributes();
    }

    /**
     * An object can be disposed off and never used again.
     * It will remove itself from any parent container.
     */
    public void dispose()
    {
        Container c = getParent();
        if (c != null)
            c.remove(this);
    }

    /**
     * Focus given to the control goes to its text field.
     */
    public void requestFocus()
    {
        field.requestFocus();
    }

    /**
     * Colours set on the control apply to the path field; the button keeps the look and feel.
     */
    public void setBackground(Color c)
    {
        super.setBackground(c);
        // The superclass constructor can set colours before field is assigned, hence the null
        // check.
        if (field != null)
            field.setBackground(c);
    }

    public void setForeground(Color c)
    {
        super.setForeground(c);
        if (field != null)
            field.setForeground(c);
    }

    //----- ObjectPainter ------//

    public void setBox(ObjectBox box)
    {
        this.box = box;
        docView.checkAwtTree(box, this);
    }

    public ObjectBox getBox()
    {
        return box;
    }

    public int getPrefWidth()
    {
        return getPreferredSize().width;
    }

    public int getPrefHeight()
    {
        return getPreferredSize().height;
    }

    public void setPainterSize(int w, int h)
    {
        setSize(w, h);
    }

    /** The control paints itself. */
    public void draw(Graphics g)
    {
    }

    /**
     * Lays out the field and button before showing, since a new size leaves the panel invalid.
     */
    public void syncDom(int x, int y, boolean visible)
    {
        setLocation(x, y);
        if (!isValid())
            validate();
        setVisible(visible);
    }

    /**
     * Hides or restores the path field's border.
     */
    public void setBorderVisible(boolean aDrawBorder)
    {
        field.setBorder(aDrawBorder ? _originalBorder : null);
    }

    /**
     * The field and button take the font tested against the path.
     */
    public void setFontHints(CSSAttribs css)
    {
        Font f = css.getTestedFont(field.getText());
        // Only a different font is set; invalidate then makes the next syncDom lay out the field
        // and button again.
        if (f != null && !f.equals(field.getFont())) {
            field.setFont(f);
            browse.setFont(f);
            invalidate();
        }
    }

    public int getClientHeight()
    {
        return getHeight();
    }

    public int getClientWidth()
    {
        return getWidth();
    }

    /**
     * The path's value is recorded on the first focus gain; a change is dispatched only on a
     * permanent focus loss with a different path.
     */
    private void fieldFocusEvent(FocusEvent e)
    {
        if (e.getID() == FocusEvent.FOCUS_GAINED) {
            // Only the first gain records the path, so focus returning after a temporary loss
            // still compares against the original value.
            if (startValue == null)
                startValue = field.getText();
        }
        else if (e.getID() == FocusEvent.FOCUS_LOST && !e.isTemporary()) {
            if (!field.getText().equals(startValue))
                element.dispatchChange();
            // Cleared, so the next focus gain records the path afresh.
            startValue = null;
        }
    }

    /**
     * The path field. Its events go to the document view first; arrow keys come back through
     * handleEvent so they move the caret.
     */
    private class Field extends JTextField implements EventListener
    {
        Field(int columns)
        {
            super(columns);
        }

        protected void processEvent(AWTEvent e)
        {
            EventListener action = null;
            int id = e.getID();
            if (id == KeyEvent.KEY_PRESSED || id == KeyEvent.KEY_RELEASED) {
                int kc = ((KeyEvent) e).getKeyCode();
                // Arrow keys pass this field as the action, so the document view can hand them
                // back through handleEvent to move the caret.
                if (kc == KeyEvent.VK_UP || kc == KeyEvent.VK_DOWN
                    || kc == KeyEvent.VK_LEFT || kc == KeyEvent.VK_RIGHT)
                    action = this;
            }
            // The field processes the event itself only when the document view returns true.
            if (docView.onComponentEvent(this, e, action))
                super.processEvent(e);
        }

        protected void processFocusEvent(FocusEvent e)
        {
            // startValue is updated before the field's own focus handling runs.
            fieldFocusEvent(e);
            super.processFocusEvent(e);
        }

        public void handleEvent(Event event)
        {
            DOMEvent de = (DOMEvent) event;
            // super.processEvent bypasses this class's override, so the event is not sent to the
            // document view a second time.
            super.processEvent((AWTEvent) de.getSystemEvent());
            de.setDefaultDone();
        }

        /**
         * With traversal keys disabled, tab keys arrive as key events and go to the document view,
         * which moves the focus itself.
         */
        public boolean getFocusTraversalKeysEnabled()
        {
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
    }

    /**
     * The browse button; its events go to the document view first.
     */
    private class Browse extends JButton
    {
        Browse()
        {
            super("Browse...");
        }

        protected void processEvent(AWTEvent e)
        {
            // The button handles the event only when the document view returns true.
            if (docView.onComponentEvent(this, e))
                super.processEvent(e);
        }

        public boolean getFocusTraversalKeysEnabled()
        {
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
    }
}
