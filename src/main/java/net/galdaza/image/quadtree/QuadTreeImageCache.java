/*
 * Keeps recently used image tiles in one store shared by every cache instance, each instance
 * marking its entries with an id prefix in the key. Lookups scan the list in order; adding a new
 * key when 16 entries are held drops the oldest, and a key already present is left unchanged.
 */
package net.galdaza.image.quadtree;

import java.awt.image.BufferedImage;
import java.util.Vector;

public class QuadTreeImageCache {

    protected final static boolean DEBUG = false;

    protected final static int MAX_CACHE_SIZE = 16;
    /**
     * Static, so all instances together hold at most MAX_CACHE_SIZE tiles; insertion order is
     * eviction order.
     */
    protected static Vector imageCacheVector = new Vector(MAX_CACHE_SIZE);

    protected static int numActiveCaches = 0;
    protected int id = 0;

    public QuadTreeImageCache() {
        // Ids come from a counter that only grows, so each instance gets its own prefix.
        id = numActiveCaches++;
    }

    /**
     * add image to cache
     */
    public void add(int level, int col, int row, BufferedImage bufferedImage) {
        String key = getKey(level, col, row);
        for (int i = 0; i < imageCacheVector.size(); i++) {
            CachedImage cachedImage = (CachedImage) imageCacheVector.elementAt(i);
            // An existing key keeps its old image, even if the new one differs.
            if (cachedImage.key.equals(key)) {
                return;
            }
        }
        // Evicts by insertion, not by use: get does not move a hit to the end.
        if (imageCacheVector.size() >= MAX_CACHE_SIZE) {
            imageCacheVector.remove(0);
        }
        imageCacheVector.add(imageCacheVector.size(), new CachedImage(key, bufferedImage));
    }

    /**
     * get image from cache
     */
    public BufferedImage get(int level, int col, int row)
            throws net.galdaza.image.quadtree.QuadTreeImageException {

        String key = getKey(level, col, row);
        for (int i = 0; i < imageCacheVector.size(); i++) {
            CachedImage cachedImage = (CachedImage) imageCacheVector.elementAt(i);
            if (cachedImage.key.equals(key)) {
                return cachedImage.image;
            }
        }
        return null;
    }

    /**
     * get key for image
     */
    public String getKey(int level, int col, int row) {
        // Example: instance 0, level 2, column 1, row 3 gives the key 0_2_1_3.
        return "" + id + "_" + level + "_" + col + "_" + row;
    }

    /**
     * cached image tile
     */
    public class CachedImage {
        protected String key = null;
        protected BufferedImage image = null;

        public CachedImage(String key, BufferedImage bufferedImage) {
            this.key = key;
            this.image = bufferedImage;
        }
    }

}
