package ice.storm;

import java.awt.Container;

/**
 * The older callback of a StormBase, which also answers the dialogs of scripts.
 */
public interface StormCallback {

    void init(StormBase base);

    Container createTopLevelContainer(Viewport vp);

    /**
     * Frees what createTopLevelContainer made for vp.
     */
    void disposeTopLevelContainer(Viewport vp);

    void message(Viewport vp, String msg);

    boolean confirm(Viewport vp, String msg);

    String prompt(Viewport vp, String msg, String defVal);
}
