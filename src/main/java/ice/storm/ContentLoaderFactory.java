package ice.storm;

import java.io.InputStream;
import java.net.URL;

/**
 * Makes the content loaders a StormBase loads with.
 */
public interface ContentLoaderFactory {

    /** A loader for a location; a null content type is asked of the connection. */
    ContentLoader createContentLoader(String location, String contentType);

    /** A loader reading given content, shown as if it came from documentBase (may be null). */
    ContentLoader createContentLoader(URL documentBase, InputStream in, String contentType);
}
