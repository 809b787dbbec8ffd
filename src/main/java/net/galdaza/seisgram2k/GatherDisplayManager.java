package net.galdaza.seisgram2k;

import java.util.Vector;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.galdaza.seisgram2k.navigator.gather.GatherNavigator;

/**
 * Keeps track of the gather the main window shows (the selected gather tab), tells its listeners
 * when that changes, and opens the gather navigator on the gather list.
 */
public class GatherDisplayManager implements ChangeListener {

    protected SeisGram2KFrame seisFrame;

    protected JTabbedPane gatherTabbedPane;

    protected Vector<GatherDisplayUpdateListener> listeners = new Vector<GatherDisplayUpdateListener>();

    protected GatherNavigator gatherNavigator = null;

    public GatherDisplayManager(SeisGram2KFrame seisFrame, JTabbedPane gatherTabbedPane) {
        this.seisFrame = seisFrame;
        this.gatherTabbedPane = gatherTabbedPane;
        // Every change of the selected tab reaches the listeners through stateChanged.
        gatherTabbedPane.addChangeListener(this);
    }

    public void addGatherDisplayUpdateListener(GatherDisplayUpdateListener listener) {
        listeners.add(listener);
    }

    /**
     * Shows the gather at the given index of the gather list.
     */
    public void centerVisibleGroupsOn(int gatherIndex) {
        // Indexes outside the gather list are ignored. Gather list elements are selected directly
        // as tab components.
        if (gatherIndex >= 0 && gatherIndex < seisFrame.getGatherListSize()) {
            gatherTabbedPane.setSelectedComponent(seisFrame.getGatherListElementAt(gatherIndex));
        }
    }

    /**
     * Opens the gather navigator, or brings it to front, with a table of the current gathers.
     */
    public GatherNavigator openGatherNavigator() {
        if (gatherNavigator == null) {
            gatherNavigator = new GatherNavigator(seisFrame, this);
        }
        // Reloaded at every opening so that a reopened navigator lists the current gathers.
        gatherNavigator.loadGatherTable(seisFrame.gatherList);
        gatherNavigator.setVisible(true);
        gatherNavigator.toFront();
        fireGatherDisplayUpdated();
        return gatherNavigator;
    }

    /**
     * Reloads the navigator's table, if it is open, after gathers were added or changed.
     */
    public void gatherListChanged() {
        if (gatherNavigator != null) {
            gatherNavigator.loadGatherTable(seisFrame.gatherList);
            fireGatherDisplayUpdated();
        }
    }

    public void gatherNavigatorClosing() {
        if (gatherNavigator != null) {
            // Taken out of the listeners before disposal so that later updates do not reach a
            // disposed window.
            listeners.remove(gatherNavigator);
            gatherNavigator.dispose();
            gatherNavigator = null;
        }
    }

    public void stateChanged(ChangeEvent e) {
        fireGatherDisplayUpdated();
    }

    protected void fireGatherDisplayUpdated() {
        int index = seisFrame.gatherList.indexOf(gatherTabbedPane.getSelectedComponent());
        // Nothing is sent when the selected tab is not in the gather list, e.g. when no tab is
        // selected.
        if (index < 0) {
            return;
        }
        // Listeners are told from a copy, so they may add or remove listeners while being
        // notified.
        for (GatherDisplayUpdateListener listener : new Vector<GatherDisplayUpdateListener>(listeners)) {
            // One gather is shown at a time, so the first and last visible gathers are the same.
            listener.gatherDisplayUpdated(index, index);
        }
    }

}
