package ice.pilots.applet.jdk12;

import ice.pilots.applet.AppletViewer;

import java.util.Iterator;

/**
 * The AppletViewer that AppletViewer.create makes. It adds AppletContext.getStreamKeys, the keys
 * of the streams set by setStream.
 */
public class AppletViewer_jdk12 extends AppletViewer {

	public Iterator getStreamKeys() {
		// The keys come in the order of the map getStreams returns.
		return getStreams().keySet().iterator();
	}
}
