package ice.pilots.html4.swing;

import ice.pilots.html4.DOMEvent;

import java.awt.AWTEvent;
import java.awt.event.KeyEvent;

import javax.swing.JList;

import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;

/**
 * The list inside a FormSelectList. Its events go to the document view first; navigation keys
 * come back through handleEvent, so they move in the list instead of moving focus or scrolling
 * the document.
 */
class MyList extends JList<String> implements EventListener
{
    private final DocView docView;

    MyList(DocView docView)
    {
        this.docView = docView;
    }

    protected void processEvent(AWTEvent e)
    {
        EventListener action = null;
        int id = e.getID();
        // Only presses and releases of the navigation keys get an action. Other events are offered
        // to the document view with none.
        if (id == KeyEvent.KEY_PRESSED || id == KeyEvent.KEY_RELEASED) {
            switch (((KeyEvent) e).getKeyCode()) {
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
            }
        }
        // JList handles the event here only when onComponentEvent returns true. Navigation keys
        // carry this list as the action, so the document can hand them back through handleEvent.
        if (docView.onComponentEvent(this, e, action))
            super.processEvent(e);
    }

    /**
     * Runs JList's own processing for an event the document gave back, without offering it to
     * the document view again.
     */
    public void handleEvent(Event event)
    {
        DOMEvent de = (DOMEvent) event;
        super.processEvent((AWTEvent) de.getSystemEvent());
        // The default action is marked done after JList has handled the key.
        de.setDefaultDone();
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
        // False keeps the list out of AWT focus traversal. Moving focus is left to the document
        // view.
        return false;
    }

    public boolean isManagingFocus()
    {
        return true;
    }
}
