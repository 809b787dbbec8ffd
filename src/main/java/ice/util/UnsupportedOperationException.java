package ice.util;

/**
 * Thrown for an operation that the object it is asked of does not support.
 */
public class UnsupportedOperationException extends RuntimeException {

    /**
     * Shares its simple name with java.lang's class; the import decides which one is meant.
     */
    public UnsupportedOperationException(String message) {
        super(message);
    }
}
