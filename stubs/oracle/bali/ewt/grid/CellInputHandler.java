// Replaces the outside class oracle.bali.ewt.grid.CellInputHandler; only the members the project
// calls are here.
package oracle.bali.ewt.grid;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * Handles input on the cells of a Grid (Grid.setDefaultInputHandler). The grid's Swing table has
 * already selected the cell for the event, and moves the selection for the keys that are not
 * consumed here; subclasses add their own handling, such as opening the clicked row.
 */
public class CellInputHandler {

    /**
     * A click on the cell at column and row (model indexes). A hook: the grid already selected the
     * row when the button went down.
     */
    public void mouseClicked(MouseEvent e, Grid grid, int column, int row) {
    }

    /**
     * A key pressed while the grid has the focus; column and row are the current cell, or -1. A
     * hook: a key not consumed here goes on to the grid's own key bindings.
     */
    public void keyPressed(KeyEvent e, Grid grid, int column, int row) {
    }
}
