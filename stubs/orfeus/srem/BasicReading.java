package orfeus.srem;

/**
 * Stand-in for the outside class of the same name: one phase reading of a station, as a reading
 * list hands it on. Only the members the project reads are here.
 */
public class BasicReading {

    /** phase name, e.g. "P" */
    public String phase;

    /** time of the reading, in milliseconds after 1970-01-01T00:00:00 UTC */
    public double time;

    /** amplitude, Double.MAX_VALUE when the reading has none */
    public double amplitude = Double.MAX_VALUE;

    /** period of the amplitude in seconds, negative when not known */
    public double period = -1.0;

    public BasicReading(String phase, double time) {
        this.phase = phase;
        this.time = time;
    }

}
