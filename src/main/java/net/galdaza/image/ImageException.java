package net.galdaza.image;

/**
 * Error in reading or processing an image.
 */
public class ImageException extends Exception {

    /**
     * A checked exception, so callers must catch it or declare it.
     */
    public ImageException() {
        super();
    }

    public ImageException(String message) {
        super(message);
    }

}
