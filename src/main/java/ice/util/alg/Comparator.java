package ice.util.alg;

/**
 * Equality and hashing of keys for hashed tables.
 */
public interface Comparator {

    /**
     * Keys equal here must get equal hashCode results.
     */
    boolean equals(Object a, Object b);

    int hashCode(Object key);
}
