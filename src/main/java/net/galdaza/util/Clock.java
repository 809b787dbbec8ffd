package net.galdaza.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * A source of the current time, which real-time displays measure their latencies against.
 */
public abstract class Clock {

    /**
     * Returns the current time in milliseconds after 1970-01-01T00:00:00 UTC.
     */
    public abstract long getTime();

    /**
     * Returns the current time as "yyyy/MM/dd HH:mm:ss" UTC.
     */
    public String getTimeUTCString() {
        // SimpleDateFormat is not thread-safe, so a new one per call keeps concurrent calls apart;
        // its zone makes the text UTC whatever the default zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(getTime()));
    }

}
