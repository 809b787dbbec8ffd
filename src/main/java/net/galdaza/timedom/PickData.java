package net.galdaza.timedom;

/**
 * A pick made by an automatic picker on a time series: its time, in seconds after the first
 * sample, with an uncertainty, a name (null if the picker gives none), the first motion ("U", "D"
 * or "?"), and an amplitude and period (negative when not measured).
 */
public class PickData {

    /** the time series the pick was made on */
    public TimeSeries timeSeries;

    public double time;

    public double uncertainty;

    public String name;

    /**
     * Stays "?" when the picker measures no first motion.
     */
    public String polarity = "?";

    public double amplitude = -1.0;

    public double period = -1.0;

    /**
     * The series is referenced, not copied.
     */
    public PickData(TimeSeries timeSeries, double time, double uncertainty, String name) {
        this.timeSeries = timeSeries;
        this.time = time;
        this.uncertainty = uncertainty;
        this.name = name;
    }

}
