package net.galdaza.timedom.fp7;

import java.util.ArrayList;

import net.galdaza.timedom.PickData;
import net.galdaza.timedom.TimeDomainException;
import net.galdaza.timedom.TimeDomainText;
import net.galdaza.timedom.TimeSeries;

/**
 * Multi-band filter picker. The series is band-pass filtered by simple recursive first-order
 * filters into bands of period T = 2^n * sampleInt up to the filter window (or into the bands
 * given by setBandParams). In each band a characteristic function compares the envelope of the
 * filtered signal with its long-term mean and standard deviation, taken over
 * longTermWindowFactor * T; the summary characteristic function is the largest over the bands. A
 * trigger starts when it exceeds threshold1, and becomes a pick when its mean over the following
 * tUpEvent seconds (at least tUpEventMin sample intervals) exceeds threshold2. The pick time is
 * taken back to where the characteristic function of the triggering band started rising.
 */
public class FilterPicker7 {

    /** result types, as accepted by setResultsType */
    public static final String[] RESULT_NAMES = {"PICKS", "CHAR_FUNC", "TRIGGERS", "BANDS", "FILTER_WAVEFORM"};
    /**
     * Each value must equal the index of its name in RESULT_NAMES, since setResultsType stores
     * that index and getResultsTypeString reads it.
     */
    public static final int RESULT_PICKS = 0;
    public static final int RESULT_CHAR_FUNC = 1;
    public static final int RESULT_TRIGGERS = 2;
    public static final int RESULT_BANDS = 3;
    public static final int RESULT_FILTER_WAVEFORM = 4;

    /** longest band period in seconds; NEGATIVE_INFINITY when the bands of setBandParams are used */
    protected double filterWindow;
    protected double longTermWindowFactor;
    protected double threshold1;
    protected double threshold2;
    /** confirmation time in seconds */
    protected double tUpEvent;
    /** minimum confirmation time in sample intervals */
    protected double tUpEventMin;
    /** {period, threshold1, threshold2} per band, or null */
    protected double[][] bandParams = null;
    /**
     * 1 forward, -1 backward; set only by setDirection.
     */
    protected int direction = 1;
    protected int resultsType = RESULT_PICKS;
    protected ArrayList<PickData> pickData = new ArrayList<PickData>();

    /**
     * Values are not checked here; apply runs checkSettings first.
     */
    public FilterPicker7(String localeName, double filterWindow, double longTermWindowFactor,
            double threshold1, double threshold2, double tUpEvent, double tUpEventMin) {
        TimeDomainText.setLocale(localeName);
        this.filterWindow = filterWindow;
        this.longTermWindowFactor = longTermWindowFactor;
        this.threshold1 = threshold1;
        this.threshold2 = threshold2;
        this.tUpEvent = tUpEvent;
        this.tUpEventMin = tUpEventMin;
    }

    public double getFilterWindow() {
        return filterWindow;
    }

    public double getLongTermWindowFactor() {
        return longTermWindowFactor;
    }

    public double getThreshold1() {
        return threshold1;
    }

    public double getThreshold2() {
        return threshold2;
    }

    public double getTUpEvent() {
        return tUpEvent;
    }

    public double getTUpEventMin() {
        return tUpEventMin;
    }

    /** returns 1 for forward, -1 for backward */
    public int getDirection() {
        return direction;
    }

    public int getResultsType() {
        return resultsType;
    }

    public String getResultsTypeString() {
        return RESULT_NAMES[resultsType];
    }

    public ArrayList<PickData> getPickData() {
        return pickData;
    }

    public void clearTriggerPickData() {
        pickData.clear();
    }

    /**
     * A null string throws inside the try and is reported with the message like any unparsable
     * text.
     */
    protected static double parse(String valueString, String message) throws TimeDomainException {
        try {
            return Double.parseDouble(valueString.trim());
        } catch (Exception e) {
            throw new TimeDomainException(message + ": " + valueString);
        }
    }

    protected static double positive(double value, String message) throws TimeDomainException {
        // !(value > 0) rejects NaN as well as zero and negatives.
        if (!(value > 0.) || Double.isInfinite(value)) {
            throw new TimeDomainException(message + ": " + value);
        }
        return value;
    }

    protected static double notNegative(double value, String message) throws TimeDomainException {
        if (!(value >= 0.) || Double.isInfinite(value)) {
            throw new TimeDomainException(message + ": " + value);
        }
        return value;
    }

    public void setFilterWindow(String valueString) throws TimeDomainException {
        setFilterWindow(parse(valueString, TimeDomainText.invalid_filter_window));
    }

    /**
     * Sets the longest band period in seconds, which replaces any band parameters;
     * Double.NEGATIVE_INFINITY keeps the bands of setBandParams instead.
     */
    public void setFilterWindow(double value) throws TimeDomainException {
        // NEGATIVE_INFINITY is the marker for "use bandParams", so it bypasses the positive check.
        if (value != Double.NEGATIVE_INFINITY) {
            positive(value, TimeDomainText.invalid_filter_window);
            // A real window replaces the bands, so only one of the two band sources is ever
            // active.
            bandParams = null;
        }
        filterWindow = value;
    }

    public void setLongTermWindowFactor(String valueString) throws TimeDomainException {
        String msg = TimeDomainText.invalid_long_term_window_factor;
        longTermWindowFactor = positive(parse(valueString, msg), msg);
    }

    public void setThreshold1(String valueString) throws TimeDomainException {
        String msg = TimeDomainText.invalid_threshold1;
        threshold1 = positive(parse(valueString, msg), msg);
    }

    public void setThreshold2(String valueString) throws TimeDomainException {
        String msg = TimeDomainText.invalid_threshold2;
        threshold2 = positive(parse(valueString, msg), msg);
    }

    public void setTUpEvent(String valueString) throws TimeDomainException {
        String msg = TimeDomainText.invalid_tupevent;
        tUpEvent = notNegative(parse(valueString, msg), msg);
    }

    public void setTUpEventMin(String valueString) throws TimeDomainException {
        String msg = TimeDomainText.invalid_tupeventmin;
        tUpEventMin = notNegative(parse(valueString, msg), msg);
    }

    /**
     * Sets the bands as "period,threshold1,threshold2;..." (periods in seconds), e.g.
     * "0.1,8,5;1,8,5", and marks the filter window unused; null or "" clears them.
     */
    public void setBandParams(String paramString) throws TimeDomainException {
        if (paramString == null || paramString.trim().length() == 0) {
            bandParams = null;
            return;
        }
        String msg = TimeDomainText.invalid_band_params;
        // split drops trailing empty strings, so "0.1,8,5;" is accepted, while an empty band
        // between two ';' fails the count check.
        String[] bands = paramString.trim().split(";");
        double[][] params = new double[bands.length][];
        for (int n = 0; n < bands.length; n++) {
            String[] values = bands[n].split(",");
            if (values.length != 3) {
                throw new TimeDomainException(msg + ": " + paramString);
            }
            params[n] = new double[3];
            for (int k = 0; k < 3; k++) {
                // Zero or negative periods are rejected here; periods under two samples are only
                // dropped in apply, where sampleInt is known.
                params[n][k] = positive(parse(values[k], msg + ": " + paramString), msg + ": " + paramString);
            }
        }
        // Assigned only after every band parsed, so a rejected string keeps the previous bands.
        bandParams = params;
        filterWindow = Double.NEGATIVE_INFINITY;
    }

    /** returns the band parameters in the form read by setBandParams, or null when none */
    public String getBandParamsString() {
        if (bandParams == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int n = 0; n < bandParams.length; n++) {
            for (int k = 0; k < 3; k++) {
                double v = bandParams[n][k];
                // Whole values are written without ".0" (8.0 as "8"), so setBandParams reads the
                // string back to the same values.
                sb.append(v == Math.rint(v) && Math.abs(v) < 1.e15 ? String.valueOf((long) v) : String.valueOf(v));
                sb.append(k < 2 ? "," : (n < bandParams.length - 1 ? ";" : ""));
            }
        }
        return sb.toString();
    }

    /** "FORWARD" or "BACKWARD", case ignored */
    public void setDirection(String name) throws TimeDomainException {
        // A null name matches neither and throws.
        if ("FORWARD".equalsIgnoreCase(name == null ? null : name.trim())) {
            direction = 1;
        } else if ("BACKWARD".equalsIgnoreCase(name == null ? null : name.trim())) {
            direction = -1;
        } else {
            throw new TimeDomainException(TimeDomainText.invalid_direction + ": " + name);
        }
    }

    /** one of RESULT_NAMES, case ignored */
    public void setResultsType(String name) throws TimeDomainException {
        for (int i = 0; name != null && i < RESULT_NAMES.length; i++) {
            if (RESULT_NAMES[i].equalsIgnoreCase(name.trim())) {
                resultsType = i;
                return;
            }
        }
        throw new TimeDomainException(TimeDomainText.invalid_results_type + ": " + name);
    }

    public void checkSettings() throws TimeDomainException {
        // The marker with no bands leaves no band source.
        if (filterWindow == Double.NEGATIVE_INFINITY) {
            if (bandParams == null) {
                throw new TimeDomainException(TimeDomainText.invalid_filter_window + ": " + filterWindow);
            }
        } else {
            positive(filterWindow, TimeDomainText.invalid_filter_window);
        }
        positive(longTermWindowFactor, TimeDomainText.invalid_long_term_window_factor);
        positive(threshold1, TimeDomainText.invalid_threshold1);
        positive(threshold2, TimeDomainText.invalid_threshold2);
        notNegative(tUpEvent, TimeDomainText.invalid_tupevent);
        notNegative(tUpEventMin, TimeDomainText.invalid_tupeventmin);
    }

    /**
     * Filters one band of period T and writes its characteristic function and filtered signal.
     * The band-pass is a first-order high-pass followed by two first-order low-passes, all with
     * the time constant T / 2 pi. The envelope is that of the filtered signal and its scaled
     * derivative. Envelope values far above the long-term statistics (CF over the outlier level)
     * do not feed them, except after a whole long-term window, so an event does not hide itself.
     * The characteristic function is zero over the first two periods, while the statistics settle.
     */
    protected void filterBand(double[] x, double dt, double period, double outlier, float[] cf, float[] y) {
        int n = x.length;
        // Time constant T / 2 pi puts the corner frequency at 1/T. E.g. T 1 s, dt 0.01 s: rc about
        // 0.159, aHigh about 0.941, aLow about 0.059.
        double rc = period / (2. * Math.PI);
        double aHigh = rc / (rc + dt);
        double aLow = dt / (rc + dt);
        // E.g. factor 10, T 1 s, dt 0.01 s: 1000 samples; never below 1.
        double nLong = Math.max(1., longTermWindowFactor * period / dt);
        // E.g. T 1 s, dt 0.01 s: the first 200 samples have a zero characteristic function.
        int nWarm = (int) Math.ceil(2. * period / dt);
        // xPrev starts at x[0], so a nonzero first value is not taken as a step.
        double high = 0., low1 = 0., low2 = 0., xPrev = x[0], yPrev = 0.;
        double mean = 0., var = 0.;
        long count = 0, excluded = 0;
        for (int i = 0; i < n; i++) {
            high = aHigh * (high + x[i] - xPrev);
            xPrev = x[i];
            low1 += aLow * (high - low1);
            low2 += aLow * (low1 - low2);
            // Scaled by rc so that a sine at the band period has a derivative of the same
            // amplitude as itself, which keeps the envelope nearly constant over a cycle.
            double deriv = rc * (low2 - yPrev) / dt;
            yPrev = low2;
            double envelope = Math.sqrt(low2 * low2 + deriv * deriv);
            double value = 0.;
            // var > 0 avoids dividing by zero while the envelope has been constant. The value uses
            // statistics from before this sample.
            if (i >= nWarm && var > 0.) {
                value = (envelope - mean) / Math.sqrt(var);
            }
            // Counts consecutive samples above the outlier level; any sample at or below it resets
            // the count.
            excluded = value <= outlier ? 0 : excluded + 1;
            // Once outliers last longer than one long-term window they feed the statistics again,
            // so a lasting level change becomes the new background.
            if (excluded == 0 || excluded > nLong) {
                count++;
                // Weight 1/count gives a plain running mean at first; from count = nLong on it
                // stays 1/nLong, an exponential mean (e.g. 0.001 for nLong 1000).
                double c = Math.max(1. / count, 1. / nLong);
                double d = envelope - mean;
                mean += c * d;
                // Running variance with the same weight, updated with the deviation from the mean
                // before this step.
                var = (1. - c) * (var + c * d * d);
            }
            cf[i] = (float) value;
            y[i] = (float) low2;
        }
    }

    /**
     * Picks the series; the picks are added to getPickData(). For result types other than PICKS
     * the samples are replaced by the summary characteristic function, the trigger state (0/1),
     * the index of the band of largest characteristic function (0 for the shortest period), or
     * the filtered signal of that band. A confirmed trigger lasts until the characteristic
     * function has stayed under both thresholds for the confirmation time.
     */
    public void apply(TimeSeries ts) throws TimeDomainException {
        checkSettings();
        int n = ts.sample.length;
        double dt = ts.sampleInt;
        // Checked before filtering, since filterBand reads x[0]. Settings errors are reported
        // first.
        if (n == 0) {
            throw new TimeDomainException(TimeDomainText.empty_time_series);
        }
        if (!(dt > 0.) || Double.isInfinite(dt)) {
            throw new TimeDomainException(TimeDomainText.invalid_sample_interval + ": " + dt);
        }
        // bands: {period, threshold1, threshold2}, periods of at least two samples
        ArrayList<double[]> bands = new ArrayList<double[]>();
        if (bandParams != null) {
            for (double[] band : bandParams) {
                // Bands shorter than two samples are dropped, which may leave none.
                if (band[0] >= 2. * dt) {
                    bands.add(band);
                }
            }
        } else {
            // Periods double from two samples: dt 0.01 s, window 0.3 s gives 0.02, 0.04, 0.08,
            // 0.16 s. The 1e-9 margin keeps a window equal to a doubled period despite rounding.
            for (double period = 2. * dt; period <= filterWindow * (1. + 1.e-9); period *= 2.) {
                bands.add(new double[]{period, threshold1, threshold2});
            }
        }
        int nBands = bands.size();
        if (nBands == 0) {
            throw new TimeDomainException(TimeDomainText.no_filter_bands + ": " + dt);
        }
        double[] x = new double[n];
        for (int i = 0; i < n; i++) {
            // A backward run reverses the samples and uses the same forward code; indices are
            // mapped back when picks and results are written.
            x[i] = ts.sample[direction > 0 ? i : n - 1 - i];
        }
        // summary characteristic function, its band and that band's filtered signal
        float[] cfSum = new float[n];
        int[] bandIndex = new int[n];
        float[] waveform = new float[n];
        float[] cf = new float[n];
        float[] y = new float[n];
        for (int b = 0; b < nBands; b++) {
            // The outlier level of a band is the smaller of its two thresholds.
            filterBand(x, dt, bands.get(b)[0], Math.min(bands.get(b)[1], bands.get(b)[2]), cf, y);
            for (int i = 0; i < n; i++) {
                // Band 0 seeds every sample; on a tie the earlier band is kept.
                if (b == 0 || cf[i] > cfSum[i]) {
                    cfSum[i] = cf[i];
                    bandIndex[i] = b;
                    waveform[i] = y[i];
                }
            }
        }
        // triggers and picks
        float[] trigger = new float[n];
        // E.g. tUpEvent 0.5 s, dt 0.01 s gives 50; tUpEventMin 20 still gives 50; never below 1.
        int nUp = (int) Math.max(1L, Math.max(Math.round(tUpEvent / dt), Math.round(tUpEventMin)));
        int lastEnd = 0;
        int cfBand = -1;
        int i = 0;
        while (i < n) {
            int b = bandIndex[i];
            double[] band = bands.get(b);
            // Compared with threshold1 of the band that holds the summary value at this sample.
            if (cfSum[i] <= band[1]) {
                i++;
                continue;
            }
            int start = i;
            double sum = 0.;
            // Near the end fewer than nUp samples are summed but the mean still divides by nUp, so
            // a late trigger confirms less easily.
            for (int k = start; k < Math.min(n, start + nUp); k++) {
                sum += cfSum[k];
            }
            boolean confirmed = sum / nUp > band[2];
            if (confirmed) {
                // cf and y still hold the last band filtered, so the triggering band is filtered
                // again, and kept while later picks come from the same band.
                if (cfBand != b) {
                    filterBand(x, dt, band[0], Math.min(band[1], band[2]), cf, y);
                    cfBand = b;
                }
                // back to where the band's characteristic function started rising
                int p = start;
                // Never goes back past lastEnd, the end of the previous trigger, so a pick cannot
                // fall inside the previous event.
                while (p > lastEnd && cf[p - 1] < cf[p]) {
                    p--;
                }
                // first motion: largest move of the filtered signal from the pick to the trigger,
                // or over a quarter period
                int end = Math.min(n - 1, Math.max(start, p + Math.max(2, (int) Math.round(band[0] / 4. / dt))));
                double move = 0.;
                // end is at least 2 samples or a quarter period after the pick, and not before the
                // trigger, clipped to the series; e.g. T 1 s, dt 0.01 s gives 25 samples.
                for (int k = p + 1; k <= end; k++) {
                    if (Math.abs(y[k] - y[p]) > Math.abs(move)) {
                        move = y[k] - y[p];
                    }
                }
                // Maps a backward index back to the original series.
                int index = direction > 0 ? p : n - 1 - p;
                // Time in seconds from the first sample; uncertainty half the band period.
                PickData pd = new PickData(ts, index * dt, band[0] / 2., null);
                pd.polarity = move > 0. ? "U" : (move < 0. ? "D" : "?");
                pickData.add(pd);
            }
            // an unconfirmed trigger lasts while the characteristic function is over threshold1; an
            // event until it has stayed under both thresholds for the confirmation time
            double rearm = confirmed ? Math.min(band[1], band[2]) : band[1];
            int quiet = 0;
            // i always advances at least once, since the trigger sample is above threshold1 and
            // quiet starts at 0, so the outer loop ends. The thresholds stay those of the starting
            // band for the whole trigger.
            while (i < n && (confirmed ? quiet < nUp : cfSum[i] > rearm)) {
                quiet = cfSum[i] > rearm ? 0 : quiet + 1;
                trigger[i] = 1.f;
                i++;
            }
            // Where the next pick's backward search must stop.
            lastEnd = i;
        }
        // For PICKS the samples are left unchanged.
        if (resultsType == RESULT_PICKS) {
            return;
        }
        for (int k = 0; k < n; k++) {
            // Writes back in original order for a backward run.
            int j = direction > 0 ? k : n - 1 - k;
            if (resultsType == RESULT_CHAR_FUNC) {
                ts.sample[j] = cfSum[k];
            } else if (resultsType == RESULT_TRIGGERS) {
                ts.sample[j] = trigger[k];
            } else if (resultsType == RESULT_BANDS) {
                ts.sample[j] = bandIndex[k];
            } else {
                ts.sample[j] = waveform[k];
            }
        }
    }

}
