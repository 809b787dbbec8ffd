package net.galdaza.seisgram2k;

/**
 * An error of the seismogram viewer.
 */
public class SeisGram2KException extends Exception {

    /**
     * Only a message is kept, with no cause.
     */
    public SeisGram2KException(String message) {
        super(message);
    }

}
