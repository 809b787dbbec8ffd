package ice.storm;

import ice.util.security.ProxyException;

/**
 * The environment a scripter gives to dynamic objects: conversions between script values and
 * Java values. A missing argument converts as a script's undefined value would.
 * <p>
 * This class is the plain environment, in which script values are Java values: numbers are
 * Numbers, booleans Booleans, strings Strings, undefined is {@link #UNDEFINED}, and a method read
 * as a property is a {@link Method} that calls back into its object. A scripter with its own
 * value types overrides the conversions and wrappers.
 */
public class DynEnv {

    /** The undefined value: missing arguments and the result of methods without one. */
    public static final Object UNDEFINED = new Object() {
        public String toString() {
            return "undefined";
        }
    };

    /**
     * Null in the environment made without a scripter.
     */
    private final Scripter scripter;

    /** An environment of no scripter, for Java callers. */
    public DynEnv() {
        this(null);
    }

    public DynEnv(Scripter scripter) {
        this.scripter = scripter;
    }

    /** The scripter whose script is running, or null for Java callers. */
    public Scripter getScripter() {
        return scripter;
    }

    // ------------------------------------------------------------------
    // script values to Java values
    // ------------------------------------------------------------------

    public String toStr(Object value) {
        if (value == null) {
            return "null";
        } else if (value instanceof String) {
            return (String) value;
        } else if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            // Below 1e15 the cast to long is exact, so whole values print without a fraction; -0.0
            // gives "0". Larger whole values fall through, 1e20 giving "1.0E20".
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) {
                return Long.toString((long) d); // 3.0 reads "3", as in scripts
            }
            // NaN fails the whole-number test and infinities are kept out of it, so both reach the
            // script names here.
            if (Double.isNaN(d)) {
                return "NaN";
            }
            if (Double.isInfinite(d)) {
                return (d > 0) ? "Infinity" : "-Infinity";
            }
        }
        return String.valueOf(value);
    }

    public int toInt(Object value) {
        double d = toNumber(value);
        if (Double.isNaN(d) || Double.isInfinite(d)) {
            return 0;
        }
        // The cast goes through long so large values keep their low 32 bits: 4294967297.0 gives 1.
        // Fractions go toward zero, -2.7 giving -2.
        return (int) (long) d;
    }

    public short toShort(Object value) {
        // Keeps the low 16 bits: 65537 gives 1.
        return (short) toInt(value);
    }

    public long toLong(Object value) {
        // Whole-number types are read without a double, so longs past 2^53 keep every digit.
        if (value instanceof Long || value instanceof Integer || value instanceof Short
            || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        double d = toNumber(value);
        if (Double.isNaN(d) || Double.isInfinite(d)) {
            return 0;
        }
        return (long) d;
    }

    public boolean toBoolean(Object value) {
        // As in scripts, null, undefined, 0, NaN and "" are false; any other object is true, even
        // the strings "false" and "0".
        if (value == null || value == UNDEFINED) {
            return false;
        } else if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        } else if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            return d != 0 && !Double.isNaN(d);
        } else if (value instanceof String) {
            return ((String) value).length() > 0;
        }
        return true;
    }

    /** The Java object a script value stands for: undefined gives null. */
    public Object toNative(Object value) {
        return (value == UNDEFINED) ? null : value;
    }

    /**
     * The value as a whole number when it is one (a number without fraction, in the range of
     * int), else -1.
     */
    public long toPossibleInt(Object value) {
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            // NaN fails the equality and infinities fail the bounds, so both give -1.
            if (d == Math.rint(d) && d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE) {
                return (long) d;
            }
        }
        return -1;
    }

    /**
     * The value as an index: a non-negative whole number, or a string of decimal digits; else -1.
     */
    public int nativeIndexTest(Object value) {
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            // Negatives, fractions, NaN and values past Integer.MAX_VALUE give -1; 3.0 gives 3.
            if (d == Math.rint(d) && d >= 0 && d <= Integer.MAX_VALUE) {
                return (int) d;
            }
        } else if (value instanceof String) {
            String s = (String) value;
            int len = s.length();
            // At most 9 digits, so the value always fits an int (999999999 at most). Signs and
            // spaces give -1; leading zeros are read, "007" giving 7.
            if (len == 0 || len > 9) {
                return -1;
            }
            int index = 0;
            for (int i = 0; i < len; i++) {
                char c = s.charAt(i);
                if (c < '0' || c > '9') {
                    return -1;
                }
                index = index * 10 + (c - '0');
            }
            return index;
        }
        return -1;
    }

    /** The argument as the script gave it, without conversion; null when missing. */
    public Object getRawObject(Object[] args, int i) {
        // Unlike arg, a missing argument gives null here, not UNDEFINED.
        return (args != null && i >= 0 && i < args.length) ? args[i] : null;
    }

    /** The arguments as strings joined, as document.write(a, b) writes them. */
    public String fuseArgsToString(Object[] args) {
        if (args == null || args.length == 0) {
            return "";
        } else if (args.length == 1) {
            return toStr(args[0]);
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < args.length; i++) {
            sb.append(toStr(args[i]));
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------
    // Java values to script values
    // ------------------------------------------------------------------

    public Object wrapInt(int value) {
        return Integer.valueOf(value);
    }

    public Object wrapLong(long value) {
        return Long.valueOf(value);
    }

    public Object wrapBoolean(boolean value) {
        // The shared Boolean constants, so no new object is made for each result.
        return value ? Boolean.TRUE : Boolean.FALSE;
    }

    /** The script value of a method without a result. */
    public Object wrapVoid() {
        return UNDEFINED;
    }

    /** The method name of obj as a value that can be called later. */
    public Object wrapMethod(DynamicObject obj, String name) {
        return new Method(obj, name, this);
    }

    /**
     * The value of an event handler attribute of node as the script sees it. The plain
     * environment has no functions, so the value (the handler's code) stays as it is.
     */
    public Object wrapEventHandler(DynamicObject node, Object value) {
        return value;
    }

    /** An exception to throw to the script for one thrown by Java code. */
    public RuntimeException wrapException(Exception ex) {
        // Checked exceptions are wrapped so the script side only ever gets an unchecked exception.
        if (ex instanceof RuntimeException) {
            return (RuntimeException) ex;
        }
        return new ProxyException(ex);
    }

    // ------------------------------------------------------------------
    // arguments
    // ------------------------------------------------------------------

    public String toStr(Object[] args, int i) {
        return toStr(arg(args, i));
    }

    public int toInt(Object[] args, int i) {
        return toInt(arg(args, i));
    }

    public short toShort(Object[] args, int i) {
        return toShort(arg(args, i));
    }

    public boolean toBoolean(Object[] args, int i) {
        return toBoolean(arg(args, i));
    }

    public Object toNative(Object[] args, int i) {
        return toNative(arg(args, i));
    }

    private static Object arg(Object[] args, int i) {
        // Null args or an index out of range give UNDEFINED, so toStr gives "undefined", toInt 0
        // and toBoolean false.
        return (args != null && i >= 0 && i < args.length) ? args[i] : UNDEFINED;
    }

    /** The number a value converts to, NaN when it is none. */
    private static double toNumber(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        } else if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue() ? 1 : 0;
        } else if (value == null) {
            // Null converts to 0, but UNDEFINED and other objects fall through to NaN.
            return 0;
        } else if (value instanceof String) {
            String s = ((String) value).trim();
            // A string of only spaces is 0.
            if (s.length() == 0) {
                return 0;
            }
            try {
                // Digits after 0x are read as hexadecimal: "0x1F" gives 31. A sign before 0x, or a
                // value past Long.MAX_VALUE, fails to NaN.
                if (s.startsWith("0x") || s.startsWith("0X")) {
                    return Long.parseLong(s.substring(2), 16);
                }
                // Double.parseDouble also takes "1e3", "Infinity" and a trailing d or f.
                return Double.parseDouble(s);
            } catch (NumberFormatException e) {
                return Double.NaN;
            }
        }
        return Double.NaN;
    }

    /**
     * A method of a dynamic object read as a value, as in "f = document.write"; calling it runs
     * the method on its object.
     */
    public static final class Method {

        private final DynamicObject target;
        private final String name;
        private final DynEnv env;

        Method(DynamicObject target, String name, DynEnv env) {
            this.target = target;
            this.name = name;
            this.env = env;
        }

        public DynamicObject getTarget() {
            return target;
        }

        public String getName() {
            return name;
        }

        /** Runs the method with the arguments; the result is a script value of the environment. */
        public Object invoke(Object[] args) {
            // Null arguments become an empty array, so the target never receives null args.
            return target.execDynamicMethod(name, (args != null) ? args : new Object[0], env);
        }

        public boolean equals(Object o) {
            if (!(o instanceof Method)) {
                return false;
            }
            Method m = (Method) o;
            // Same object by identity and same name, so two reads of document.write are equal.
            return m.target == target && m.name.equals(name);
        }

        public int hashCode() {
            // Uses the identity hash of the target to agree with the identity test in equals.
            return System.identityHashCode(target) ^ name.hashCode();
        }

        public String toString() {
            return "function " + name + "() { [native code] }";
        }
    }
}
