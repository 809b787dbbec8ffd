package oracle.help.htmlBrowser;

import java.util.EventListener;

/**
 * Listens to help protocol links (alink:, popup:, topicid:, custom:) that a browser hands on
 * instead of following them.
 */
public interface ProtocolListener extends EventListener {

    /**
     * A help protocol link was followed; the event id tells which protocol.
     */
    public void protocolReceived(ProtocolEvent event);
}
