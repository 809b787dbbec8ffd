package net.galdaza.net;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Opens a connection on a name that may be an absolute URL, a local file or a name relative to a
 * document base.
 */
public class GeneralURLConnection {

    /**
     * Returns a connection, not connected yet, to the named URL or file, or null if the name is
     * not a URL or names a local file that does not exist.
     */
    public static URLConnection openURLConnection(URL documentBase, String name) {
        URL url = null;
        try {
            // A name is tried as a URL first, and only a name that is no valid URL is taken as a
            // file path.
            url = new URL(name);
        } catch (MalformedURLException e) {
            try {
                File file = new File(name);
                // An absolute path, or any name when there is no document base, is a local file;
                // otherwise the name resolves against the base.
                if (file.isAbsolute() || documentBase == null) {
                    url = file.toURI().toURL();
                } else {
                    url = new URL(documentBase, name);
                }
            } catch (MalformedURLException e2) {
                return null;
            }
        }
        // Only file URLs are checked for existence here; other protocols fail later, when
        // connected.
        if (url.getProtocol().equals("file") && !toFile(url).exists()) {
            return null;
        }
        try {
            return url.openConnection();
        } catch (IOException e) {
            return null;
        }
    }

    public static File toFile(URL url) {
        try {
            // File(URI) throws IllegalArgumentException for a URI it cannot map to a file, and
            // toURI fails on characters a URI forbids; the raw URL path is the fallback then.
            return new File(url.toURI());
        } catch (URISyntaxException e) {
            return new File(url.getPath());
        } catch (IllegalArgumentException e) {
            return new File(url.getPath());
        }
    }

}
