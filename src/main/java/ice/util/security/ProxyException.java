package ice.util.security;

/**
 * Carries a checked exception out of code that may only throw unchecked ones, such as a
 * BoxedCode run with privileges; the catcher takes the original back with getTarget.
 */
public class ProxyException extends RuntimeException {

    private final Exception target;

    public ProxyException(Exception target) {
        // The target is also the cause, so stack traces show it.
        super(target);
        this.target = target;
    }

    /** The exception that was carried. */
    public Exception getTarget() {
        return target;
    }
}
