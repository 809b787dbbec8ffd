package net.galdaza.taup;

import java.io.File;

/**
 * Listener told when a TauPModelEditor has saved a velocity model file.
 */
public interface TauPModelEditorListener {

    /**
     * Called after the editor saved the given .nd velocity model file.
     */
    void tauPModelFileUpdated(File ndModelFile);

}
