package ice.storm;

import ice.util.JavaVersion;
import ice.util.alg.ResourceOwner;
import ice.util.alg.Session;
import ice.util.net.URLResolver;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The images of one session, shared by url between the documents that show them. Each getImage
 * counts a use that release gives back; images no document uses any more stay cached until
 * flushImages drops them.
 */
public final class ImageCache implements ResourceOwner {

    /**
     * A private key object, so only this class reaches the cache's entry in the session.
     */
    private static final Object ENTRY_KEY = new Object();

    /** Entry by url. */
    private final Hashtable byUrl = new Hashtable();
    /** Entry by image. */
    private final Hashtable byImage = new Hashtable();

    private static final class Entry {
        final String url;
        final Image image;
        int uses;

        Entry(String url, Image image) {
            this.url = url;
            this.image = image;
        }
    }

    private ImageCache() {
    }

    /** The cache of the session, made on first use. */
    public static ImageCache get(Session session) {
        // The common case reads the entry without making a new cache.
        ImageCache cache = (ImageCache) session.getEntry(ENTRY_KEY);
        if (cache == null) {
            // The cache initEntry returns is the one used, not necessarily the object just made.
            cache = (ImageCache) session.initEntry(ENTRY_KEY, new ImageCache());
        }
        return cache;
    }

    public Toolkit getAwtToolkit() {
        return Toolkit.getDefaultToolkit();
    }

    /**
     * The image at url, shared with the other users of that url; it loads when it is first
     * prepared or drawn. Null when url is not a valid URL.
     */
    public synchronized Image getImage(String url) {
        // One entry sits in both maps: by url, so users of a url share it, and by image, so
        // release and stopLoading find it.
        Entry e = (Entry) byUrl.get(url);
        if (e == null) {
            URL u = URLResolver.newURL(url);
            if (u == null) {
                return null;
            }
            // createImage does not load yet; loading starts when the image is first prepared or
            // drawn.
            Image image = getAwtToolkit().createImage(u);
            if (image == null) {
                return null;
            }
            e = new Entry(url, image);
            byUrl.put(url, e);
            byImage.put(image, e);
        }
        // A new entry starts at 0, so the first getImage leaves it at 1.
        e.uses++;
        return e.image;
    }

    /** Gives back one use of an image that getImage returned. */
    public synchronized void release(Image image) {
        Entry e = (Entry) byImage.get(image);
        // Releasing an unknown image, or one released more often than taken, does nothing, so uses
        // never goes below 0.
        if (e != null && e.uses > 0) {
            e.uses--;
        }
    }

    /**
     * Stops an image that is still loading. It is dropped from the cache, so the next getImage of
     * its url starts a fresh load instead of sharing the cut one.
     */
    public synchronized void stopLoading(Image image) {
        Entry e = (Entry) byImage.get(image);
        // Any of these flags means the load has finished, failed or been cut off; only an image
        // still loading is stopped.
        int done = ImageObserver.ALLBITS | ImageObserver.FRAMEBITS | ImageObserver.ERROR
            | ImageObserver.ABORT;
        // checkImage with -1 sizes and no observer only reads the status; it does not start a
        // load.
        if (e != null && (getAwtToolkit().checkImage(image, -1, -1, null) & done) == 0) {
            // Dropped whatever its uses count: holders keep their reference, but the next getImage
            // of the url makes a new image.
            remove(e);
            image.flush();
        }
    }

    /**
     * Frees the image data of the cached images: with all, of every image, else only of those no
     * document uses; the freed images leave the cache.
     */
    public synchronized void flushImages(boolean all) {
        // Entries are copied out first, so remove does not change byImage while it is being
        // enumerated.
        Entry[] entries = new Entry[byImage.size()];
        int n = 0;
        for (Enumeration en = byImage.elements(); en.hasMoreElements();) {
            entries[n++] = (Entry) en.nextElement();
        }
        for (int i = 0; i < n; i++) {
            Entry e = entries[i];
            // With all false, images still in use stay cached.
            if (all || e.uses == 0) {
                remove(e);
                e.image.flush();
            }
        }
    }

    /**
     * Called when an animated image has shown a frame. Before Java 1.4 the toolkit kept animating
     * every animated image that was ever loaded, so the unused ones are flushed to stop them.
     */
    public void checkForAnimatedImagesBug() {
        // From Java 1.4 on this does nothing.
        if (!JavaVersion.isV14orGreater()) {
            flushImages(false);
        }
    }

    /** The session ends: every image is freed. */
    public void disposeResources() {
        // Images still in use are freed too.
        flushImages(true);
    }

    /**
     * Both maps lose the entry together; one left in either map would keep handing out or counting
     * a flushed image.
     */
    private void remove(Entry e) {
        byUrl.remove(e.url);
        byImage.remove(e.image);
    }
}
