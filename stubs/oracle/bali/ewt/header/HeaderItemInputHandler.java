// Replaces the outside interface oracle.bali.ewt.header.HeaderItemInputHandler; only the members
// the project implements are here.
package oracle.bali.ewt.header;

import java.awt.event.MouseEvent;

/**
 * Handles the mouse on the items of a Header (Header.setItemInputHandler). The item is the model
 * index of the column under the pointer.
 */
public interface HeaderItemInputHandler {

    void mouseClicked(MouseEvent e, Header header, int item);

    void mousePressed(MouseEvent e, Header header, int item);

    void mouseReleased(MouseEvent e, Header header, int item);

    /** The pointer came onto the item. */
    void mouseEntered(MouseEvent e, Header header, int item);

    /** The pointer left the item. */
    void mouseExited(MouseEvent e, Header header, int item);

    void mouseMoved(MouseEvent e, Header header, int item);

    void mouseDragged(MouseEvent e, Header header, int item);
}
