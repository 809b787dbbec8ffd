/*
 * Small replacement for the outside library class edu.iris.Fissures.seed.exception.SeedException,
 * which no registry serves; only the members the project calls.
 */
package edu.iris.Fissures.seed.exception;

/** A SEED structure could not be read or a field asked for does not exist. */
public class SeedException extends Exception {

    private static final long serialVersionUID = 1L;

    public SeedException(String message) {
        super(message);
    }

    public SeedException(String message, Throwable cause) {
        super(message, cause);
    }

}
