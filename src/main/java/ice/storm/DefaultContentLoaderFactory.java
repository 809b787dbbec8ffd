/*
 * Implements ContentLoaderFactory by passing each request's arguments straight to the matching
 * ContentLoader constructor, with no other setup.
 */
package ice.storm;

import java.io.InputStream;
import java.net.URL;

/**
 * Makes plain ContentLoaders.
 */
public class DefaultContentLoaderFactory implements ContentLoaderFactory {

    public ContentLoader createContentLoader(String location, String contentType) {
        return new ContentLoader(location, contentType);
    }

    /**
     * Each call makes a new loader; none is kept or reused.
     */
    public ContentLoader createContentLoader(URL documentBase, InputStream in, String contentType) {
        return new ContentLoader(documentBase, in, contentType);
    }
}
