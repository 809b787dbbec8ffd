package net.galdaza.timedom;

/**
 * An evenly sampled series of values.
 */
public class TimeSeries {

    public float[] sample;

    /** sample interval in seconds */
    public double sampleInt;

    /**
     * All samples start at zero; sampleInt is not checked here.
     */
    public TimeSeries(double sampleInt, int numberPoints) {
        this.sampleInt = sampleInt;
        sample = new float[numberPoints];
    }

    public int sampleLength() {
        return sample.length;
    }

}
