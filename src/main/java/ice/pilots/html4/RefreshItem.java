package ice.pilots.html4;

import ice.storm.ContentLoader;
import ice.storm.StormBase;

/**
 * The reload of a meta refresh: once its delay has passed, the document's viewport loads the
 * given location, unless it shows other content by then. A refresh without delay is a redirect
 * and leaves the history as it is.
 */
class RefreshItem extends DocAction {

    private final String location;
    private final int delay;

    /** @param delay milliseconds the document is shown before the reload */
    RefreshItem(DDocument doc, String location, int delay) {
        super(doc);
        this.location = location;
        this.delay = delay;
    }

    protected void doit(DDocument doc) {
        ThePilot pilot = doc.getPilot();
        StormBase storm = pilot.getStorm();
        ContentLoader cl = storm.getContentLoaderFactory().createContentLoader(location, null);
        cl.setReferer(doc.getBaseUrl());
        if (delay == 0) {
            // Only a zero delay counts as a redirect. Any positive delay loads the location as a
            // normal navigation.
            cl.setRedirected(true);
        }
        storm.renderViewportContent(cl, pilot.getPilotViewport());
    }
}
