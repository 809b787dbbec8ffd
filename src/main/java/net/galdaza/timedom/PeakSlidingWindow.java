package net.galdaza.timedom;

import java.util.ArrayList;

/**
 * Picks peaks of a time series: a window slides over the series, and its centre sample is picked
 * when it exceeds a threshold and no other sample of the window is as large in absolute value.
 */
public class PeakSlidingWindow {

    /** window width in samples */
    protected int windowWidth;

    /** step between successive windows in samples */
    protected int measurementStep = 1;

    /** smallest absolute value picked (exclusive) */
    public double threshold;

    /** picks of all series applied since the last clearPickData() */
    protected ArrayList<PickData> pickData = new ArrayList<PickData>();

    /**
     * Values are not checked here; apply runs checkSettings first.
     */
    public PeakSlidingWindow(String localeName, int windowWidth, double threshold) {
        TimeDomainText.setLocale(localeName);
        this.windowWidth = windowWidth;
        this.threshold = threshold;
    }

    /**
     * @exception TimeDomainException width below one sample
     */
    public void setWindowWidth(int windowWidth) throws TimeDomainException {
        if (windowWidth < 1) {
            throw new TimeDomainException(TimeDomainText.invalid_peakwin_width_value + ": " + windowWidth);
        }
        this.windowWidth = windowWidth;
    }

    /**
     * @exception TimeDomainException step below one sample
     */
    public void setMeasurementStep(int measurementStep) throws TimeDomainException {
        if (measurementStep < 1) {
            throw new TimeDomainException(TimeDomainText.invalid_peakwin_measurement_step_value + ": "
                    + measurementStep);
        }
        this.measurementStep = measurementStep;
    }

    /**
     * @exception TimeDomainException not a number or negative
     */
    public void setThreshold(String valueString) throws TimeDomainException {
        double value;
        try {
            value = Double.parseDouble(valueString.trim());
        } catch (Exception e) {
            throw new TimeDomainException(TimeDomainText.invalid_threshold_value + ": " + valueString);
        }
        // Written as !(value >= 0) so NaN is rejected along with negatives.
        if (!(value >= 0.)) {
            throw new TimeDomainException(TimeDomainText.invalid_threshold_value + ": " + valueString);
        }
        threshold = value;
    }

    /**
     * @exception TimeDomainException a setting out of range
     */
    public void checkSettings() throws TimeDomainException {
        if (windowWidth < 1) {
            throw new TimeDomainException(TimeDomainText.invalid_peakwin_width_value + ": " + windowWidth);
        }
        if (measurementStep < 1) {
            throw new TimeDomainException(TimeDomainText.invalid_peakwin_measurement_step_value + ": "
                    + measurementStep);
        }
        if (!(threshold >= 0.)) {
            throw new TimeDomainException(TimeDomainText.invalid_threshold_value + ": " + threshold);
        }
    }

    /** prefix of the pick names, to which the caller appends the pick index */
    public String getPickPrefix() {
        return "PK";
    }

    public ArrayList<PickData> getPickData() {
        return pickData;
    }

    public void clearPickData() {
        pickData.clear();
    }

    /**
     * Adds the peaks of the series to the picks; the samples are not changed.
     * @exception TimeDomainException a setting out of range
     */
    public void apply(TimeSeries ts) throws TimeDomainException {
        checkSettings();
        float[] sample = ts.sample;
        int n = sample.length;
        // the window is centred on the sample measured, which is picked when it is the largest
        // absolute value of its window
        int halfWidth = windowWidth / 2;
        // With windowWidth / 2, an even width acts as the next odd one: width 4 gives half-width
        // 2, a window of 5 samples. A step above 1 measures only every step-th sample, from sample
        // 0.
        for (int center = 0; center < n; center += measurementStep) {
            double value = Math.abs(sample[center]);
            // Values must be strictly above the threshold.
            if (value <= threshold) {
                continue;
            }
            int i = Math.max(0, center - halfWidth);
            // Stops at the first other sample of the window, clipped to the series, whose absolute
            // value is at least the centre's; two equal peaks in one window are thus never picked.
            while (i <= Math.min(n - 1, center + halfWidth) && (Math.abs(sample[i]) < value || i == center)) {
                i++;
            }
            // The scan ran past the window's end, so no other sample reached the centre's value.
            if (i > Math.min(n - 1, center + halfWidth)) {
                // E.g. centre 50, sampleInt 0.01 s: time 0.5 s with uncertainty 0.005 s.
                PickData pd = new PickData(ts, center * ts.sampleInt, ts.sampleInt / 2., null);
                // The absolute value, so the sign of the peak is not kept.
                pd.amplitude = value;
                pickData.add(pd);
            }
        }
    }

}
