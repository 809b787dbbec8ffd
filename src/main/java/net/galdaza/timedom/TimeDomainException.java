package net.galdaza.timedom;

/**
 * An invalid setting or series met by a time-domain process.
 */
public class TimeDomainException extends Exception {

    /**
     * The message comes from TimeDomainText, already in the current language.
     */
    public TimeDomainException(String message) {
        super(message);
    }

}
