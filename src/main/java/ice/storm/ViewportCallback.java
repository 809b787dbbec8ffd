package ice.storm;

import java.awt.Container;

/**
 * Callbacks from a StormBase to its environment about viewports: it makes and disposes the
 * top-level containers that viewports live in and hears every viewport message.
 */
public interface ViewportCallback {

    /**
     * Receives the StormBase whose viewports this callback then serves.
     */
    void init(StormBase base);

    /** The container a new top-level viewport is shown in. */
    Container createTopLevelContainer(Viewport vp);

    /**
     * Disposes the container that createTopLevelContainer made for vp.
     */
    void disposeTopLevelContainer(Viewport vp);

    /** A message about a viewport, such as "contentLoading" with "begin", "end" or "error". */
    void processViewportMessage(Viewport vp, String messageName, Object sharedData,
                                Object processAnswer);
}
