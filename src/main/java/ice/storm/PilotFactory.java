package ice.storm;

import java.util.Enumeration;

/**
 * Chooses and makes the pilot that shows a content type.
 */
public interface PilotFactory extends ScripterFactory {

    /** A new pilot for the loader's content type, or null. */
    Pilot createPilot(ContentLoader loader);

    /** A new pilot for the content type, or null. */
    Pilot createPilot(String contentType);

    /** All PilotInfos. */
    Enumeration getAllPilotInfos();

    /** Whether an existing pilot can show the content type, so it can be kept. */
    boolean isContentTypeSupported(Pilot pilot, ContentLoader loader, String contentType);
}
