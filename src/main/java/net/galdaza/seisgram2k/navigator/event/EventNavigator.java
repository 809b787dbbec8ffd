package net.galdaza.seisgram2k.navigator.event;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import edu.sc.seis.seisFile.fdsnws.quakeml.Event;
import net.galdaza.seisgram2k.SeisGram2KFrame;
import net.galdaza.seisgramutils.SeisGramText;
import net.galdaza.swing.SortableTableListSelectionModel;

/**
 * Window listing events in a table sorted by a click on a column header; a subclass decides what
 * a double click on an event does.
 */
public abstract class EventNavigator extends JFrame implements MouseListener, PropertyChangeListener {

    protected SeisGram2KFrame seisFrame;

    /** panel above the table for the subclass's controls */
    protected JPanel menuPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

    protected JCheckBox checkBoxApplyToAllGathers = null;

    protected JTable eventTable = null;

    protected EventTableSorter sorter = null;

    protected JScrollPane tableScrollPane = null;

    /**
     * The subclass's controls go in menuPanel at the top. Closing the window disposes it.
     */
    public EventNavigator(SeisGram2KFrame seisFrame) {
        super(SeisGramText.EVENT_NAVIGATOR);
        this.seisFrame = seisFrame;
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(menuPanel, BorderLayout.NORTH);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    /**
     * Shows the events of the model in the table; returns their number.
     */
    public int displayEventTable(EventTableModel tableModel) {
        // The old table is removed so a new model replaces it instead of adding a second one to
        // CENTER.
        if (tableScrollPane != null) {
            getContentPane().remove(tableScrollPane);
        }
        sorter = new EventTableSorter(tableModel);
        eventTable = new JTable(sorter);
        sorter.addMouseListenerToHeaderInTable(eventTable);
        // The selection model works through the sorter, so selected rows follow the sort order.
        eventTable.setSelectionModel(new SortableTableListSelectionModel(sorter));
        eventTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        eventTable.addMouseListener(this);
        tableScrollPane = new JScrollPane(eventTable);
        getContentPane().add(tableScrollPane, BorderLayout.CENTER);
        pack();
        return (tableModel.getRowCount());
    }

    /**
     * Returns the event of the selected row, null if none is selected.
     */
    public Event getSelectedEvent() {
        int row = eventTable == null ? -1 : eventTable.getSelectedRow();
        // row is a row of the sorted view; the sorter maps it to its event. No table or no
        // selection gives null.
        return (row < 0 ? null : sorter.getEventFor(row));
    }

    /**
     * Empty, so a subclass overrides only the mouse events it needs.
     */
    public void mouseClicked(MouseEvent event) {
    }

    public void mousePressed(MouseEvent event) {
    }

    public void mouseReleased(MouseEvent event) {
    }

    public void mouseEntered(MouseEvent event) {
    }

    public void mouseExited(MouseEvent event) {
    }

}
