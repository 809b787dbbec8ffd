package ice.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Parses the dates of HTTP headers and cookies: "Wed, 09 Jun 2021 10:18:14 GMT",
 * "Wednesday, 09-Jun-21 10:18:14 GMT" and "Wed Jun  9 10:18:14 2021".
 */
public final class ParseDate {

    /**
     * "yy" parses a four-digit year as written, so "2021" stays 2021; "EEE" also accepts full day
     * names.
     */
    private static final String[] PATTERNS = {
        "EEE, dd MMM yy HH:mm:ss z",
        "EEE MMM dd HH:mm:ss yy",
    };

    private ParseDate() {
    }

    /** The date, or null when the text has none of the known forms. */
    public static Date parseDate(String s) {
        // Dashes of the cookie form become blanks, so one pattern serves both day forms.
        String text = s.trim().replace('-', ' ').replaceAll(" +", " ");
        for (int i = 0; i < PATTERNS.length; i++) {
            // A new format each call, since a SimpleDateFormat cannot be shared between threads.
            SimpleDateFormat f = new SimpleDateFormat(PATTERNS[i], Locale.US);
            // GMT also for the asctime form, which names no zone.
            f.setTimeZone(TimeZone.getTimeZone("GMT"));
            f.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date d = f.parse(text, pos);
            // The whole text must be read, so trailing text rejects the pattern.
            if (d != null && pos.getIndex() == text.length()) {
                return d;
            }
        }
        return null;
    }
}
