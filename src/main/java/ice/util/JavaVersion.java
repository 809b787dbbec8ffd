package ice.util;

/**
 * Version of the running Java platform, read from "java.specification.version" ("1.4", "17").
 */
public final class JavaVersion {

    private static final int SPEC = parseSpec(Defs.sysProperty("java.specification.version"));

    private JavaVersion() {
    }

    /** "1.4" gives 4 and "17" gives 17; an unreadable version counts as the newest. */
    static int parseSpec(String s) {
        if (s == null) {
            return Integer.MAX_VALUE;
        }
        if (s.startsWith("1.")) {
            s = s.substring(2);
        }
        int end = 0;
        while (end < s.length() && Character.isDigit(s.charAt(end))) {
            end++;
        }
        return end == 0 ? Integer.MAX_VALUE : Integer.parseInt(s.substring(0, end));
    }

    public static boolean isV12orGreater() {
        return SPEC >= 2;
    }

    public static boolean isV13orGreater() {
        return SPEC >= 3;
    }

    public static boolean isV14orGreater() {
        return SPEC >= 4;
    }

    public static boolean isV15orGreater() {
        return SPEC >= 5;
    }
}
