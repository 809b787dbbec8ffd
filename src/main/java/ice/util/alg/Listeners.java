package ice.util.alg;

/**
 * Listener lists kept as immutable arrays: null is the empty list, and add and remove return a
 * new list, so a list being walked is never changed under the walker.
 */
public final class Listeners {

    private Listeners() {
    }

    /** The list with l appended; a listener already present is not added twice. */
    public static Object add(Object list, Object l) {
        // The list must be null or an array made by add or remove.
        Object[] old = (Object[]) list;
        int n = old == null ? 0 : old.length;
        for (int i = 0; i < n; i++) {
            // Identity, not equals, decides whether a listener is already present.
            if (old[i] == l) {
                return list;
            }
        }
        Object[] result = new Object[n + 1];
        if (n != 0) {
            System.arraycopy(old, 0, result, 0, n);
        }
        result[n] = l;
        return result;
    }

    /** The list without l, null when it becomes empty. */
    public static Object remove(Object list, Object l) {
        Object[] old = (Object[]) list;
        if (old == null) {
            return null;
        }
        for (int i = 0; i < old.length; i++) {
            if (old[i] == l) {
                if (old.length == 1) {
                    return null;
                }
                Object[] result = new Object[old.length - 1];
                System.arraycopy(old, 0, result, 0, i);
                // Removing b from a, b, c copies a, then c into its place.
                System.arraycopy(old, i + 1, result, i, result.length - i);
                return result;
            }
        }
        // A listener that is absent leaves the same list.
        return list;
    }

    /** The listener at index, or null past the end. */
    public static Object get(Object list, int index) {
        Object[] a = (Object[]) list;
        // An index past the end gives null.
        return (a != null && index < a.length) ? a[index] : null;
    }
}
