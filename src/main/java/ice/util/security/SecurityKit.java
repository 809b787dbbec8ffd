package ice.util.security;

import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * Runs library code with the library's own permissions rather than those of its caller.
 */
public final class SecurityKit {

    private SecurityKit() {
    }

    /** Runs code privileged and returns its result. */
    public static Object doPrivileged(final BoxedCode code) {
        // Unchecked exceptions from code, ProxyException among them, pass out unchanged.
        return AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                return code.run();
            }
        });
    }
}
