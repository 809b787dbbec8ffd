package ice.pilots.applet;

import ice.storm.ContentLoader;
import ice.storm.Pilot;
import ice.storm.Viewport;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Panel;
import java.io.IOException;
import java.util.Vector;

/**
 * Pilot for Java applets ("application/java"): the viewport an APPLET or OBJECT element embeds.
 * The loader's parameters are the element's attributes and PARAM children. An AppletViewer loads
 * the applet class, puts the applet in this pilot's panel and runs init and start on its own
 * thread; a class that can't be loaded shows an ErrorComponent there instead.
 */
public class ThePilot extends Pilot {

	/**
	 * Static, so one setting applies to the applets of every pilot.
	 */
	private static AudioClipCallback audioClipCallback;

	AppletViewer viewer;

	private Container appletPanel;

	/**
	 * The callback that supplies the applets' audio clips, null for the JDK's own.
	 */
	public static AudioClipCallback getAudioClipCallback() {
		return audioClipCallback;
	}

	public static void setAudioClipCallback(AudioClipCallback c) {
		audioClipCallback = c;
	}

	/**
	 * The panel the applet goes in. Its preferred size is the width and height the element gives
	 * its viewport, so the page lays out the applet's box before the applet is there.
	 */
	public Component createComponent() {
		appletPanel = new Panel(new BorderLayout()) {
			public Dimension getPreferredSize() {
				Dimension d = super.getPreferredSize();
				int w = getSizeProperty("width");
				int h = getSizeProperty("height");
				// A negative size means the property is missing or is not a number; the panel's
				// own preferred size is used for that side.
				return new Dimension(w < 0 ? d.width : w, h < 0 ? d.height : h);
			}
		};
		return appletPanel;
	}

	/** The width or height property of the viewport in pixels, or -1. */
	private int getSizeProperty(String name) {
		// Before the pilot has a viewport there are no properties, and the result is -1.
		Object o = getPilotViewport() == null ? null : getViewportProperty(name);
		if (o instanceof String) {
			String s = ((String) o).trim();
			// A trailing "px" is dropped, so "120px" reads as 120; "50%" or other units fail to
			// parse and give -1.
			if (s.endsWith("px"))
				s = s.substring(0, s.length() - 2);
			try {
				return Integer.parseInt(s);
			} catch (NumberFormatException ex) {
			}
		}
		return -1;
	}

	public void clear(String contentType) {
		stopApplet();
	}

	/**
	 * Loads the applet and queues its start; init and start run on the viewer's thread.
	 */
	public void parse(ContentLoader cl) throws IOException {
		// Nothing can be loaded before createComponent has made the panel.
		if (appletPanel == null)
			return;
		AppletViewer v = AppletViewer.create();
		if (v == null)
			return;
		viewer = v;
		v.init(this, appletPanel);
		v.loadApplet(cl);
		// An error component added by the load is laid out now.
		appletPanel.validate();
		v.doStart();
	}

	/**
	 * Stops, destroys and disposes the applet, on the viewer's thread.
	 */
	private void stopApplet() {
		AppletViewer v = viewer;
		if (v != null) {
			// Cleared before doStop, so a later clear or dispose finds no viewer and does not stop
			// the same applet twice.
			viewer = null;
			v.doStop();
		}
	}

	public void dispose() {
		stopApplet();
		super.dispose();
	}

	/** The applet, once created, or null. */
	public Applet getApplet() {
		AppletViewer v = viewer;
		return v == null ? null : v.getAppletComponent();
	}

	/** Adds the applet pilots of all viewports of the storm to buffer. */
	public void getAllPilotInstances(Vector buffer) {
		Vector views = new Vector();
		getStorm().getAllViewports(views);
		for (int i = 0; i < views.size(); i++) {
			Pilot p = ((Viewport) views.elementAt(i)).getPilot();
			if (p instanceof ThePilot) {
				buffer.addElement(p);
			}
		}
	}
}
