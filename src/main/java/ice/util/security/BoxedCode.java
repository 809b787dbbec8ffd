package ice.util.security;

/**
 * A piece of code with its arguments, to be run later, such as with privileges.
 */
public interface BoxedCode {

    /**
     * SecurityKit.doPrivileged returns this result. A checked exception has to be wrapped in
     * ProxyException.
     */
    Object run();
}
