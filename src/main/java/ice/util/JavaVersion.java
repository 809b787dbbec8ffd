package ice.util;

/**
 * A Java version ("1.4.2_03", "17.0.2") and the version of the running Java platform, read from
 * "java.specification.version" ("1.4", "17") and "java.version".
 */
public final class JavaVersion {

    /**
     * Read once when the class loads: "1.4" gives 4, "17" gives 17.
     */
    private static final int SPEC = parseSpec(Defs.sysProperty("java.specification.version"));

    /**
     * Set once by getVMVersion under its lock.
     */
    private static JavaVersion vmVersion;

    /** The version text as given. */
    private final String text;

    /** The numbers of the text, at least three; missing ones are 0. */
    private final int[] parts;

    private JavaVersion(String text, int[] parts) {
        this.text = text;
        this.parts = parts;
    }

    /**
     * The version of a text such as "1.4.2_03", "1.3" or "17.0.2". Parts end at '.', '_' or '-';
     * only their leading digits count ("2b05" is 2).
     *
     * @throws NumberFormatException when the text does not start with a number
     */
    public static JavaVersion getVersion(String text) {
        String s = text.trim();
        // At most eight parts are read; the rest of the text is ignored.
        int[] v = new int[8];
        int n = 0;
        int i = 0;
        int len = s.length();
        while (n < v.length && i < len) {
            int start = i;
            int value = 0;
            while (i < len && Character.isDigit(s.charAt(i))) {
                value = value * 10 + (s.charAt(i) - '0');
                i++;
            }
            // A part without digits ends the version, so "1.4.x" gives 1, 4; only a missing first
            // number throws.
            if (i == start) {
                if (n == 0) {
                    throw new NumberFormatException("Not a Java version: " + text);
                }
                break;
            }
            v[n++] = value;
            // Skips letters up to the next separator: "2b05" gives 2.
            while (i < len && ".-_".indexOf(s.charAt(i)) < 0) {
                i++;
            }
            // Steps over the separator itself.
            i++;
        }
        // Padded to three parts: "1.3" gives 1, 3, 0.
        int[] parts = new int[Math.max(n, 3)];
        System.arraycopy(v, 0, parts, 0, n);
        return new JavaVersion(s, parts);
    }

    /** The version of the running virtual machine, from "java.version". */
    public static synchronized JavaVersion getVMVersion() {
        if (vmVersion == null) {
            String s = Defs.sysProperty("java.version");
            JavaVersion v = null;
            if (s != null) {
                try {
                    v = getVersion(s);
                } catch (NumberFormatException e) {
                    v = null;
                }
            }
            if (v == null) {
                String spec = Defs.sysProperty("java.specification.version");
                // Falls back to the specification version, then to "1.4" when neither property is
                // readable.
                v = getVersion((spec != null) ? spec : "1.4");
            }
            vmVersion = v;
        }
        return vmVersion;
    }

    /** The numbers of the version, at least three: "1.4.2_03" gives 1, 4, 2, 3. */
    public int[] getParts() {
        // A copy, so callers cannot change this version.
        return parts.clone();
    }

    /** The version text. */
    public String toString() {
        return text;
    }

    /** "1.4" gives 4 and "17" gives 17; an unreadable version counts as the newest. */
    static int parseSpec(String s) {
        if (s == null) {
            // Unset or unreadable counts as the newest, so every isV check is true.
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

    /**
     * "1.4" passes the checks up to isV14orGreater; "17" passes all of them.
     */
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
