package oracle.help.htmlBrowser;

import java.awt.Component;
import java.util.EventObject;

/**
 * A request from a browser for a popup menu, at a point of the component that invoked it (as
 * JPopupMenu.show takes them).
 */
public class PopupEvent extends EventObject {

    /**
     * x and y are in the invoker's coordinates, which need not be the source's.
     */
    public PopupEvent(Object source, Component invoker, int x, int y) {
        super(source);
        _invoker = invoker;
        _x = x;
        _y = y;
    }

    /**
     * Get the component in whose coordinates the menu is placed.
     */
    public Component getInvoker() {
        return _invoker;
    }

    public int getX() {
        return _x;
    }

    public int getY() {
        return _y;
    }

    private Component _invoker;
    private int _x;
    private int _y;
}
