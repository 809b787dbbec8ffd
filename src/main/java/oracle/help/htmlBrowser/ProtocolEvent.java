package oracle.help.htmlBrowser;

import java.awt.AWTEvent;

/**
 * A help protocol link followed in a browser: the id tells the protocol and the link id is the
 * text after the protocol's colon (for "topicid:intro" it is "intro").
 */
public class ProtocolEvent extends AWTEvent {

    /** "alink:" link: the link id names an associative link. */
    public static final int ALINK = AWTEvent.RESERVED_ID_MAX + 1;
    /** "popup:" link: the link id names a topic to show in a popup window. */
    public static final int POPUP = AWTEvent.RESERVED_ID_MAX + 2;
    /** "topicid:" link: the link id names a topic. */
    public static final int TOPICID = AWTEvent.RESERVED_ID_MAX + 3;
    /** "custom:" link: the link id is "protocol:data" for a registered custom protocol handler. */
    public static final int CUSTOM = AWTEvent.RESERVED_ID_MAX + 4;

    /**
     * @param target the name of the window type to show the topic in, or null for the default
     */
    public ProtocolEvent(Object source, int id, String linkID, String target) {
        // The id is ALINK, POPUP, TOPICID or CUSTOM. These lie above RESERVED_ID_MAX, clear of
        // AWT's own ids, but they equal URLEvent's ids, so an id only has meaning together with
        // its event class.
        super(source, id);
        _linkID = linkID;
        _target = target;
    }

    /**
     * Get the text of the link after the protocol's colon.
     */
    public String getLinkID() {
        return _linkID;
    }

    /**
     * Get the name of the window type to show the topic in, or null for the default.
     */
    public String getTarget() {
        return _target;
    }

    private String _linkID;
    private String _target;
}
