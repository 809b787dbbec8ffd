package ice.pilots.applet;

import java.applet.AudioClip;
import java.net.URL;

/**
 * Supplies the audio clips applets ask for. Set on ThePilot, it replaces the JDK's own clips.
 */
public interface AudioClipCallback {

	/**
	 * Returns the clip to hand to an applet that asks for url.
	 */
	AudioClip getAudioClip(URL url);
}
