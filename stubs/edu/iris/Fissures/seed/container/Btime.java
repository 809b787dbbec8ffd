/*
 * Small replacement for the outside library class edu.iris.Fissures.seed.container.Btime, which no
 * registry serves; only the members the project calls.
 */
package edu.iris.Fissures.seed.container;

import edu.iris.Fissures.seed.exception.SeedException;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * A SEED BTIME: year, day of year, hour, minute, second and ten-thousandths of a second, UTC.
 */
public class Btime {

    protected int year;
    protected int jday;
    protected int hour;
    protected int min;
    protected int sec;
    protected int tenthMilli;

    public Btime(int year, int jday, int hour, int min, int sec, int tenthMilli) {
        this.year = year;
        this.jday = jday;
        this.hour = hour;
        this.min = min;
        this.sec = sec;
        this.tenthMilli = tenthMilli;
    }

    /**
     * Decodes the 10 bytes of a SEED BTIME: year (2 bytes), day of year (2), hour, minute, second,
     * an unused byte, ten-thousandths of a second (2). Big-endian; little-endian (VAX) order is
     * recognized when the big-endian year is out of 1900-2500.
     */
    public Btime(byte[] bytes) throws SeedException {
        this(bytes, 0);
    }

    public Btime(byte[] bytes, int offset) throws SeedException {
        if (bytes == null || bytes.length < offset + 10) {
            throw new SeedException("BTIME needs 10 bytes");
        }
        int yearBig = ((bytes[offset] & 0xff) << 8) | (bytes[offset + 1] & 0xff);
        boolean swap = yearBig < 1900 || yearBig > 2500;
        year = u16(bytes, offset, swap);
        jday = u16(bytes, offset + 2, swap);
        hour = bytes[offset + 4] & 0xff;
        min = bytes[offset + 5] & 0xff;
        sec = bytes[offset + 6] & 0xff;
        tenthMilli = u16(bytes, offset + 8, swap);
    }

    private static int u16(byte[] b, int i, boolean swap) {
        return swap ? (((b[i + 1] & 0xff) << 8) | (b[i] & 0xff)) : (((b[i] & 0xff) << 8) | (b[i + 1] & 0xff));
    }

    public int getYear() {
        return year;
    }

    public int getDayOfYear() {
        return jday;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return min;
    }

    public int getSecond() {
        return sec;
    }

    public int getTenthMill() {
        return tenthMilli;
    }

    /** Milliseconds after 1970-01-01T00:00:00 UTC. */
    public long getEpochMillis() {
        GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        cal.clear();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.DAY_OF_YEAR, jday);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, min);
        cal.set(Calendar.SECOND, sec);
        return cal.getTimeInMillis() + tenthMilli / 10;
    }

    /** "yyyy,ddd,hh:mm:ss.ffff" */
    public String toString() {
        return String.format("%04d,%03d,%02d:%02d:%02d.%04d", year, jday, hour, min, sec, tenthMilli);
    }

}
