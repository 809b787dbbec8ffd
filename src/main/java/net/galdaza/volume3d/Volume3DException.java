package net.galdaza.volume3d;

/**
 * Error in a 3D volume or slowness model calculation.
 */
public class Volume3DException extends Exception {

    /**
     * No message, so getMessage returns null.
     */
    public Volume3DException() {
        super();
    }

    public Volume3DException(String message) {
        super(message);
    }

}
