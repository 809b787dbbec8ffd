package ice.pilots.html4.swing;

import ice.pilots.html4.DOMEvent;
import ice.pilots.html4.DTextAreaElement;
import ice.util.Defs;

import java.awt.AWTEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.JTextArea;

import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;

/**
 * The text area inside a FormTextArea. Its events go to the document view first; navigation keys
 * and shortcut keys come back through handleEvent, so they edit the text instead of moving focus,
 * scrolling or selecting in the document. A permanent focus loss with changed text sends the
 * element's change event. Lines wrap at words unless the element's wrap attribute is "off".
 */
class MyTextArea extends JTextArea implements EventListener
{
    private final DocView docView;
    private final DTextAreaElement text;
    /** The text at focus gain, compared on a permanent focus loss. */
    private String startValue;

    MyTextArea(int rows, int cols, DocView docView, DTextAreaElement text)
    {
        super(rows, cols);
        this.docView = docView;
        this.text = text;
        // A missing wrap attribute or any value but "off" wraps at word boundaries.
        boolean wrap = !"off".equalsIgnoreCase(text.getAttribute("wrap"));
        setLineWrap(wrap);
        setWrapStyleWord(wrap);
    }

    protected void processEvent(AWTEvent e)
    {
        EventListener action = null;
        int id = e.getID();
        if (id == KeyEvent.KEY_PRESSED || id == KeyEvent.KEY_RELEASED) {
            KeyEvent ke = (KeyEvent) e;
            switch (ke.getKeyCode()) {
            case KeyEvent.VK_UP:
            case KeyEvent.VK_DOWN:
            case KeyEvent.VK_LEFT:
            case KeyEvent.VK_RIGHT:
            case KeyEvent.VK_PAGE_UP:
            case KeyEvent.VK_PAGE_DOWN:
            case KeyEvent.VK_HOME:
            case KeyEvent.VK_END:
                action = this;
                break;
            // Tab gets no action, so it is never handed back to the text area.
            case KeyEvent.VK_TAB:
                // tab moves focus in the document
                break;
            default:
                // Ctrl or Meta with any other key is handed back, so shortcuts such as copy, paste
                // and select all act on the text.
                if (ke.isControlDown() || ke.isMetaDown())
                    action = this;
            }
        }
        if (docView.onComponentEvent(this, e, action))
            super.processEvent(e);
    }

    /**
     * Runs JTextArea's own processing for an event the document gave back, without offering it to
     * the document view again.
     */
    public void handleEvent(Event event)
    {
        DOMEvent de = (DOMEvent) event;
        super.processEvent((AWTEvent) de.getSystemEvent());
        de.setDefaultDone();
    }

    /**
     * The text is recorded on the first focus gain; a temporary loss keeps it.
     */
    protected void processFocusEvent(FocusEvent e)
    {
        if (e.getID() == FocusEvent.FOCUS_GAINED) {
            // Only a gain with nothing recorded stores the text. A gain after a temporary loss
            // must not replace the value from before the edit.
            if (startValue == null)
                startValue = getText();
        }
        else if (e.getID() == FocusEvent.FOCUS_LOST && !e.isTemporary()) {
            // A null startValue never equals the text, so a permanent loss with no gain recorded
            // also dispatches the change.
            if (!getText().equals(startValue))
                text.dispatchChange();
            // Cleared so that the next focus gain records the text afresh.
            startValue = null;
        }
        super.processFocusEvent(e);
    }

    /**
     * Columns are as wide as the character in the system property
     * "ice.pilots.html4.colWidthChar" (default "o"), as for text inputs.
     */
    protected int getColumnWidth()
    {
        String widthChar = Defs.sysProperty("ice.pilots.html4.colWidthChar");
        if (widthChar == null)
            widthChar = "o";
        // An empty or multi-character property falls back to JTextArea's own column width.
        if (widthChar.length() == 1)
            return getFontMetrics(getFont()).charWidth(widthChar.charAt(0));
        return super.getColumnWidth();
    }

    /**
     * Focusable, while tab keys stay with the document view.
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
