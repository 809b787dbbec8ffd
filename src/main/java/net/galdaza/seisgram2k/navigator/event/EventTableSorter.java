/*
 * Maps rows of the sorted event table back to rows of the underlying EventTableModel through the
 * inherited indexes array. Callers can then read a named column or the stored Event for whichever
 * row the user sees, and each row lookup calls checkModel before reading indexes.
 */
package net.galdaza.seisgram2k.navigator.event;

import edu.sc.seis.seisFile.fdsnws.quakeml.Event;

import net.galdaza.swing.TableSorter;

public class EventTableSorter extends TableSorter {

    public EventTableSorter(EventTableModel model) {
        super(model);
    }

    public Object getValueAt(int row, String name) {
        checkModel();
        return ((EventTableModel) model).getValueAt(indexes[row], name);
    }

    public int getEventIndexFor(int row) {
        checkModel();
        return (indexes[row]);
    }

    public int getRowFor(int gatherIndex) {
        checkModel();
        for (int i : indexes) {
            // i is the row
            if (indexes[i] == gatherIndex) {
                return (i);
            }
        }
        return (-1);
    }

    public Event getEventFor(int row) {

        EventTableModel tableModel = ((EventTableModel) getModel());

        if (tableModel.eventIndex < 0) {
            return (null);
        }
        // The Event sits in the extra trailing slot of the model row, at eventIndex, which is why
        // a negative eventIndex returns null above.
        return (Event) (tableModel.data[getEventIndexFor(row)][tableModel.eventIndex]);

    }
}
