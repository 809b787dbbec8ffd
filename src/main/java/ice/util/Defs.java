package ice.util;

/**
 * Shared constants and guarded access to system properties: a property that cannot be read
 * because of a security manager counts as unset.
 */
public final class Defs {

    public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];

    /** The lock to give a HashArray that needs no synchronization. */
    public static final Object NO_SYNCHRONIZATION = null;

    private Defs() {
    }

    /** Throws for an argument a method cannot take. */
    public static void badArg() {
        // No message is given.
        throw new IllegalArgumentException();
    }

    /** The system property, or null when unset or unreadable. */
    public static String sysProperty(String name) {
        try {
            // Only a SecurityException is caught; a null or empty name still throws.
            return System.getProperty(name);
        } catch (SecurityException e) {
            return null;
        }
    }

    /** The system property, or defaultValue when unset or unreadable. */
    public static String sysProperty(String name, String defaultValue) {
        String s = sysProperty(name);
        return (s == null) ? defaultValue : s;
    }

    /**
     * Same as sysProperty.
     */
    public static String property(String name) {
        return sysProperty(name);
    }

    public static String property(String name, String defaultValue) {
        return sysProperty(name, defaultValue);
    }

    /** True only when the property is "true", ignoring case. */
    public static boolean sysPropertyBoolean(String name) {
        // Goes to booleanProperty, which does not trim: " true" gives false here but true from
        // sysPropertyBoolean(name, false).
        return booleanProperty(name, false);
    }

    /** The property as "true" or "false" (any case); defaultValue when unset or anything else. */
    public static boolean sysPropertyBoolean(String name, boolean defaultValue) {
        String s = sysProperty(name);
        if (s != null) {
            // Trimmed, so " TRUE " counts as true.
            s = s.trim();
            if (s.equalsIgnoreCase("true")) {
                return true;
            } else if (s.equalsIgnoreCase("false")) {
                return false;
            }
        }
        // Values such as "yes" or "1" give defaultValue.
        return defaultValue;
    }

    /** The property as a decimal integer; defaultValue when unset or not a number. */
    public static int sysPropertyInt(String name, int defaultValue) {
        String s = sysProperty(name);
        if (s != null) {
            try {
                // Trimmed, so " 42 " gives 42; "0x10" gives defaultValue.
                return Integer.parseInt(s.trim());
            } catch (NumberFormatException e) {
                // falls through to the default
            }
        }
        return defaultValue;
    }

    /**
     * Same as sysPropertyInt.
     */
    public static int intProperty(String name, int defaultValue) {
        return sysPropertyInt(name, defaultValue);
    }

    /** True only when the property is "true", ignoring case. */
    public static boolean booleanProperty(String name) {
        return booleanProperty(name, false);
    }

    public static boolean booleanProperty(String name, boolean defaultValue) {
        String s = sysProperty(name);
        // Not trimmed, and any set value other than "true" gives false, even when defaultValue is
        // true.
        return s == null ? defaultValue : s.equalsIgnoreCase("true");
    }

    /** Sets a system property; returns false when that is not allowed. */
    public static boolean setSystemProperty(String name, String value) {
        try {
            // Only a SecurityException is caught; a null name or value still throws.
            System.setProperty(name, value);
            return true;
        } catch (SecurityException e) {
            return false;
        }
    }

    /** The class of the given name, or null when it cannot be loaded. */
    public static Class getClass(String name) {
        try {
            // forName also initializes the class; a failing static initializer throws a
            // LinkageError, which also gives null.
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        } catch (LinkageError e) {
            return null;
        }
    }

    /**
     * A new instance of the named class made with its no-argument constructor, or null when the
     * class is missing or cannot be instantiated.
     */
    public static Object newClassInstance(String className) {
        Class c = getClass(className);
        if (c == null) {
            return null;
        }
        try {
            java.lang.reflect.Constructor ctor = c.getDeclaredConstructor();
            // Lets a class with a private no-argument constructor be made too.
            ctor.setAccessible(true);
            return ctor.newInstance();
        } catch (Exception e) {
            return null;
        } catch (LinkageError e) {
            return null;
        }
    }
}
