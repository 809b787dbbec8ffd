package net.galdaza.seisgram2k;

/**
 * Told which gathers the main window shows after each change of display.
 */
public interface GatherDisplayUpdateListener {

    /**
     * firstVisible and lastVisible are indexes in the gather list of the first and last gather
     * shown.
     */
    public void gatherDisplayUpdated(int firstVisible, int lastVisible);

}
