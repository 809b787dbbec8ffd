package net.galdaza.util;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * An instant of time in UTC, held as milliseconds since 1970-01-01T00:00:00 (with a fraction of a
 * millisecond). Months are 1 to 12.
 */
public class TimeInstant {

    protected static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    protected double millisecondTime;

    protected GregorianCalendar calendar = null;

    /**
     * Creates the instant the given number of milliseconds after 1970-01-01T00:00:00 UTC.
     */
    public TimeInstant(double millisecondTime) {
        this.millisecondTime = millisecondTime;
    }

    /**
     * Creates the instant of a UTC date and time; month is 1 to 12, seconds may have a fraction.
     */
    public TimeInstant(int year, int month, int date, int hours, int minutes, double seconds) {
        GregorianCalendar cal = new GregorianCalendar(UTC);
        // Without clear, set() would keep the milliseconds of the current time.
        cal.clear();
        // Seconds are set to 0 here and added as milliseconds below so their fraction survives:
        // 12.345 s adds 12345.0 ms.
        cal.set(year, month - 1, date, hours, minutes, 0);
        millisecondTime = cal.getTimeInMillis() + seconds * 1000.0;
    }

    /**
     * Creates an instant from "year,month,date,hours,minutes,seconds" fields separated by the
     * given delimiters; trailing fields may be left out.
     */
    public static TimeInstant create(String timeString, String delimiters) {
        String[] fields = StringExt.parse(timeString, delimiters);
        // Missing fields default to 1970-01-01 00:00, so "2020,5" gives 2020/05/01 00:00:00. A
        // non-numeric field throws NumberFormatException.
        int[] values = new int[] { 1970, 1, 1, 0, 0 };
        for (int i = 0; i < values.length && i < fields.length; i++) {
            values[i] = Integer.parseInt(fields[i].trim());
        }
        double seconds = fields.length > 5 ? Double.parseDouble(fields[5].trim()) : 0.0;
        return new TimeInstant(values[0], values[1], values[2], values[3], values[4], seconds);
    }

    /**
     * Returns the instant the given number of seconds later.
     */
    public TimeInstant add(double seconds) {
        return new TimeInstant(millisecondTime + seconds * 1000.0);
    }

    public double getMillisecondTime() {
        return millisecondTime;
    }

    protected GregorianCalendar getCalendar() {
        if (calendar == null) {
            calendar = new GregorianCalendar(UTC);
            // floor, not a cast, puts instants before 1970 with a fraction in the right
            // millisecond: -0.5 gives -1, not 0. The calendar is cached, so millisecondTime must
            // not change afterwards.
            calendar.setTimeInMillis((long) Math.floor(millisecondTime));
        }
        return calendar;
    }

    public int getYear() {
        return getCalendar().get(Calendar.YEAR);
    }

    public int getMonth() {
        return getCalendar().get(Calendar.MONTH) + 1;
    }

    public int getDate() {
        return getCalendar().get(Calendar.DAY_OF_MONTH);
    }

    public int getHours() {
        return getCalendar().get(Calendar.HOUR_OF_DAY);
    }

    public int getMinutes() {
        return getCalendar().get(Calendar.MINUTE);
    }

    /**
     * Returns the seconds of the minute, with their fraction.
     */
    public double getSeconds() {
        // floor keeps the result in [0, 60) before 1970, where % would give a negative remainder:
        // -1500 ms gives 58.5 s.
        double millisOfMinute = millisecondTime - 60000.0 * Math.floor(millisecondTime / 60000.0);
        return millisOfMinute / 1000.0;
    }

    /**
     * Returns "year,month,date,hours,minutes,seconds" with whole seconds and the given delimiter.
     */
    public String toDelimitedStringIntSec(String delimiter) {
        // The cast truncates, so 59.9 s shows as 59, in the same minute the calendar reports.
        return getYear() + delimiter + twoDigits(getMonth()) + delimiter + twoDigits(getDate()) + delimiter
                + twoDigits(getHours()) + delimiter + twoDigits(getMinutes()) + delimiter + twoDigits((int) getSeconds());
    }

    protected static String twoDigits(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    public String toString() {
        // Locale.US keeps '.' as the decimal separator; width 6 with 3 decimals gives "05.250" for
        // 5.25 s.
        String sec = String.format(Locale.US, "%06.3f", getSeconds());
        return getYear() + "/" + twoDigits(getMonth()) + "/" + twoDigits(getDate()) + " " + twoDigits(getHours()) + ":"
                + twoDigits(getMinutes()) + ":" + sec;
    }

}
