package ice.storm;

import java.util.Locale;

/**
 * The locale of the browser's own texts; the default locale until one is set.
 */
public final class StormLocaleUtils {

    private static Locale locale;

    private StormLocaleUtils() {
    }

    /**
     * The default is read on each call, so its changes are seen until a locale is set.
     */
    public static synchronized Locale getLocale() {
        return locale != null ? locale : Locale.getDefault();
    }

    /**
     * Null goes back to the default locale.
     */
    public static synchronized void setLocale(Locale l) {
        locale = l;
    }
}
