package ice.util.alg;

/**
 * A variable with one value per thread, used as a stack: push sets a new value and returns the
 * previous one, which restore puts back.
 */
public final class ThreadVar {

    private final ThreadLocal value = new ThreadLocal();

    private ThreadVar() {
    }

    public static ThreadVar create() {
        return new ThreadVar();
    }

    public Object get() {
        return value.get();
    }

    /**
     * Restore the returned value afterwards, so that nested pushes unwind in order.
     */
    public Object push(Object newValue) {
        Object old = value.get();
        value.set(newValue);
        return old;
    }

    /**
     * A null old value removes the thread's slot rather than storing null. get gives null either
     * way, and nothing is kept for the thread.
     */
    public void restore(Object oldValue) {
        if (oldValue == null) {
            value.remove();
        } else {
            value.set(oldValue);
        }
    }
}
