package ice.pilots.applet;

import java.net.URL;

/**
 * An event in the queue of an AppletViewer's handler thread. Events are chained through next.
 */
class AppletEvent {

	int id;

	AppletEvent next;

	URL url;

	String targetFrame;

	/**
	 * An event that carries only its id; url and targetFrame stay null.
	 */
	AppletEvent(int id) {
		this.id = id;
	}

	/**
	 * An event that shows the document at url in the target frame.
	 */
	AppletEvent(int id, URL url, String targetFrame) {
		this.id = id;
		this.url = url;
		this.targetFrame = targetFrame;
	}
}
