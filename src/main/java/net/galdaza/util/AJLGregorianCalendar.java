package net.galdaza.util;

import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * A Gregorian calendar set to the current time in a given time zone.
 */
public class AJLGregorianCalendar extends GregorianCalendar {

    private static final long serialVersionUID = 1L;

    /**
     * No zone given, so the calendar uses the default time zone of the JVM.
     */
    public AJLGregorianCalendar() {
        super();
    }

    public AJLGregorianCalendar(TimeZone zone) {
        super(zone);
    }

}
