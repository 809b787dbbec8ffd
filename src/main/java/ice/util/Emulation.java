package ice.util;

/**
 * Which browser the library presents itself as, chosen by the system property
 * "ice.browser.emulation" ("mozilla" by default, "ie" for the other family).
 */
public final class Emulation {

    private Emulation() {
    }

    public static String getEmulationMode() {
        String mode = Defs.sysProperty("ice.browser.emulation");
        // Any text other than unset is used lower-cased, so "IE" gives "ie".
        return mode == null ? "mozilla" : mode.toLowerCase();
    }

    /** The User-Agent text sent with requests, matching the emulation mode. */
    public static String getEmulatedUserAgent() {
        String os = Defs.sysProperty("os.name");
        // Every mode beginning with "ie" gets this form; all others get the mozilla form.
        if (getEmulationMode().startsWith("ie")) {
            return "Mozilla/4.0 (compatible; MSIE 6.0; " + os + ")";
        }
        return "Mozilla/5.0 (" + os + "; Java " + Defs.sysProperty("java.version") + ")";
    }
}
