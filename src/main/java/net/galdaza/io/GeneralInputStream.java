package net.galdaza.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Opens an input stream on a name that may be a URL, a local file, a name relative to a document
 * base, or a resource on the class path.
 */
public class GeneralInputStream {

    /**
     * Opens the named stream: as an absolute URL, then as a local file, then relative to the
     * document base, and last, if tryResource is set, as a class path resource.
     */
    public static InputStream openStream(URL documentBase, String name, boolean tryResource) throws IOException {
        IOException firstException = null;
        try {
            // A name that is not a URL passes on silently; a valid URL that fails to open is
            // remembered.
            return new URL(name).openStream();
        } catch (MalformedURLException e) {
        } catch (IOException e) {
            firstException = e;
        }
        File file = new File(name);
        // Only plain files count; a directory of that name falls through.
        if (file.isFile()) {
            return new FileInputStream(file);
        }
        if (documentBase != null) {
            try {
                return new URL(documentBase, name).openStream();
            } catch (IOException e) {
                // The first failure is the one reported if no later attempt succeeds.
                if (firstException == null)
                    firstException = e;
            }
        }
        if (tryResource) {
            // Class loader resource names take no leading slash.
            String resourceName = name.startsWith("/") ? name.substring(1) : name;
            InputStream is = GeneralInputStream.class.getClassLoader().getResourceAsStream(resourceName);
            // null means there is no such resource, so fall through to the error.
            if (is != null)
                return is;
        }
        if (firstException != null)
            throw firstException;
        throw new IOException("cannot open: " + name);
    }

}
