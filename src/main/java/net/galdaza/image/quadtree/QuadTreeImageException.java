/*
 * Signals quadtree image failures: a bad header, an invalid level, or a region outside the image.
 */
package net.galdaza.image.quadtree;

import net.galdaza.image.ImageException;

public class QuadTreeImageException extends ImageException {

    public QuadTreeImageException() {
        super();
    }
    public QuadTreeImageException(String message) {
        super(message);
    }

}
