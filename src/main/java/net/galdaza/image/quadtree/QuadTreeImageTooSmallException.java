/*
 * Signals that a requested composite would be under 16 pixels in both width and height.
 */
package net.galdaza.image.quadtree;

public class QuadTreeImageTooSmallException extends QuadTreeImageException {

    public QuadTreeImageTooSmallException() {
        super();
    }
    public QuadTreeImageTooSmallException(String message) {
        super(message);
    }

}
