package ice.util;

/**
 * Shared constants and guarded access to system properties: a property that cannot be read
 * because of a security manager counts as unset.
 */
public final class Defs {

    public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];

    private Defs() {
    }

    /** Throws for an argument a method cannot take. */
    public static void badArg() {
        throw new IllegalArgumentException();
    }

    /** The system property, or null when unset or unreadable. */
    public static String sysProperty(String name) {
        try {
            return System.getProperty(name);
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String property(String name) {
        return sysProperty(name);
    }

    /** True only when the property is "true", ignoring case. */
    public static boolean booleanProperty(String name) {
        return booleanProperty(name, false);
    }

    public static boolean booleanProperty(String name, boolean defaultValue) {
        String s = sysProperty(name);
        return s == null ? defaultValue : s.equalsIgnoreCase("true");
    }

    /** Sets a system property; returns false when that is not allowed. */
    public static boolean setSystemProperty(String name, String value) {
        try {
            System.setProperty(name, value);
            return true;
        } catch (SecurityException e) {
            return false;
        }
    }

    /** The class of the given name, or null when it cannot be loaded. */
    public static Class getClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        } catch (LinkageError e) {
            return null;
        }
    }
}
