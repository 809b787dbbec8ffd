package ice.util.alg;

/**
 * Compares keys by identity and hashes them with the system identity hash.
 */
public final class SysComparator implements Comparator {

    /**
     * The only instance, because the constructor is private.
     */
    public static final SysComparator instance = new SysComparator();

    private SysComparator() {
    }

    public boolean equals(Object a, Object b) {
        // Identity, not equals(), so two equal but distinct keys stay separate.
        return a == b;
    }

    public int hashCode(Object key) {
        return System.identityHashCode(key);
    }
}
