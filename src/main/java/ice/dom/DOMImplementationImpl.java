package ice.dom;

import ice.pilots.html4.DOM;
import ice.storm.StormBase;

/**
 * The DOM implementation handed out through JAXP. It must be made the implementation of a
 * storm's session with setInstance before it is used.
 */
public class DOMImplementationImpl extends DOM {

    public DOMImplementationImpl() {
    }

    /**
     * Makes dom the DOM implementation of the storm's session, so documents made with it share
     * that session's names and caches.
     */
    public static void setInstance(StormBase storm, DOM dom) {
        // Any DOM may be passed here, not only an instance of this class.
        DOM.setInstance(storm, dom);
    }
}
