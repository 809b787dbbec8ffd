package ice.debug;

/**
 * Debug output of the browser library. The switches are read once from the system properties
 * "ice.debug.trace", "ice.debug.ex", "ice.debug.extra" and "ice.debug.all"; "ice.debug.all" turns
 * on every one of them.
 */
public final class Debug {

    /**
     * Declared first: static fields are set in textual order, and the switches below read it.
     */
    public static final boolean all = flag("ice.debug.all");
    /** Trace messages. */
    public static final boolean trace = all || flag("ice.debug.trace");
    /** Stack traces of caught exceptions. */
    public static final boolean ex = all || flag("ice.debug.ex");
    /** Extra checks and debugging aids, such as capturing input. */
    public static final boolean extra = all || flag("ice.debug.extra");

    private Debug() {
    }

    /**
     * Boolean.getBoolean is true only for the value "true", in any case; a missing property gives
     * false.
     */
    private static boolean flag(String name) {
        try {
            return Boolean.getBoolean(name);
        } catch (SecurityException e) {
            return false;
        }
    }

    /**
     * Reports a broken internal rule with the stack of the caller. It does not throw, so the
     * caller goes on.
     */
    public static void bug() {
        new Throwable("BUG").printStackTrace();
    }

    /** Prints the stack trace of a caught exception when exception output is on. */
    public static void ex(Throwable t) {
        if (ex) {
            t.printStackTrace();
        }
    }

    /** Prints a message at once, whatever the switches. */
    public static void p(String s) {
        System.err.println(s);
    }

    /** Prints a trace message after the class and method that call it. */
    public static void trace(String s) {
        if (trace) {
            // Frame 0 is this method, so frame 1 is its caller.
            StackTraceElement c = new Throwable().getStackTrace()[1];
            System.err.println(c.getClassName() + '.' + c.getMethodName() + ": " + s);
        }
    }

    /** Prints a trace message as it is. */
    public static void traceAsIs(String s) {
        if (trace) {
            System.err.println(s);
        }
    }

    /** Prints a trace message with the current stack. */
    public static void traceStack(String s) {
        if (trace) {
            new Throwable(s).printStackTrace();
        }
    }
}
