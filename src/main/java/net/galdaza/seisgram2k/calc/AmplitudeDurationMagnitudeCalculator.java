package net.galdaza.seisgram2k.calc;

import java.util.ArrayList;

import net.galdaza.geog.GeogConstants;
import net.galdaza.geog.GeographicDescriptiveStatistics;
import net.galdaza.seisgram2k.GatherPanel;
import net.galdaza.seisgram2k.SeisGram2KFrame;
import net.galdaza.seisgram2k.SeisPick;
import net.galdaza.seisgram2k.Seismogram;
import net.galdaza.util.NumberFormat;

/**
 * Duration and magnitudes from the P waves of each seismogram of the active gather that has a P
 * pick, the samples taken as ground velocity v in m/s, after the mean of the NOISE_WINDOW seconds
 * before the pick is taken from them.
 * <p>
 * Duration T: from the P pick to the end of the last sample where the 1 s running mean of v^2 is
 * above NOISE_FACTOR times the mean of v^2 before the pick (or to the trace end). Over T, with u
 * the displacement (the integral of v from the pick), r the distance in m, rho = 3400 kg/m^3,
 * alpha = 7900 m/s, Fp = 0.52 and Mw(x) = (log10(4 pi rho alpha^3 r x / Fp) - 9.1) / 1.5:
 * <ul>
 * <li>Mwp (Tsuboi et al., 1995) = Mw(max |integral u dt|)</li>
 * <li>MwpDC: Mwp after the drift correction u(t) - u(T) t / T, which brings u back to zero at the
 * end of the duration</li>
 * <li>Mda = Mw(Vmax T^2 / (2 pi)), Vmax the peak |v|: a pulse of duration T and peak velocity Vmax
 * has a peak displacement near Vmax T / (2 pi), and an integral of it near that times T</li>
 * <li>Med: Mda with Vmax replaced by sqrt(2 E / T), E the integral of v^2 (the peak of a sine
 * with the same energy)</li>
 * <li>mb = log10(A / Tp) + Q(delta): A the peak |u| in micrometres in the MB_WINDOW seconds after
 * the pick, Tp twice the length of the half cycle around it; Q(delta) = 5.9 + 0.0125 (delta - 20),
 * a straight line through the Gutenberg-Richter correction for 20 to 100 degrees (delta is held
 * in that range)</li>
 * </ul>
 * Each station value is written and becomes a pick, named after the magnitude ("Dur" for the
 * duration), at the P time, with amplitude the value and coda duration T; with average the
 * percentile of the station values is written too.
 */
public class AmplitudeDurationMagnitudeCalculator implements Calculator {

    public static final double DEFAULT_MAG_PERCENTILE = 50.0;
    public static final String DEFAULT_P_ID_STRING = "P";

    /** calculation types */
    protected static final int ENERGY_DURATION = 0;
    protected static final int AMPLITUDE = 1;
    protected static final int DURATION = 2;

    /** magnitude types of AMPLITUDE */
    protected static final int MDA = 1;
    protected static final int MWPDC = 2;
    protected static final int MWP = 3;
    protected static final int MB = 4;

    protected static final double RHO = 3400.0;
    protected static final double ALPHA = 7900.0;
    protected static final double FP = 0.52;
    /** seconds */
    protected static final double NOISE_WINDOW = 10.0;
    protected static final double SMOOTH_WINDOW = 1.0;
    protected static final double MB_WINDOW = 5.0;
    protected static final double NOISE_FACTOR = 4.0;

    protected int average;
    protected int type;
    protected SeisGram2KFrame seisFrame;
    protected int magnitudeType;
    protected double percentile;
    protected String pIdString;

    /**
     * @param average 1 to write the station average too, 0 for the stations only
     * @param type 0 energy-duration magnitude, 2 duration
     */
    public AmplitudeDurationMagnitudeCalculator(int average, int type, SeisGram2KFrame seisFrame) {
        this(average, type, seisFrame, MDA, DEFAULT_MAG_PERCENTILE, DEFAULT_P_ID_STRING);
    }

    /**
     * @param average 1 to write the station average too, 0 for the stations only
     * @param type 0 energy-duration magnitude, 1 the magnitude of magnitudeType, 2 duration
     * @param magnitudeType 1 Mda, 2 MwpDC, 3 Mwp, 4 mb
     * @param percentile percentile (0 to 100) of the station values given as average
     * @param pIdString phases of the P picks, separated by commas
     */
    public AmplitudeDurationMagnitudeCalculator(int average, int type, SeisGram2KFrame seisFrame, int magnitudeType,
            double percentile, String pIdString) {
        this.average = average;
        this.type = type;
        this.seisFrame = seisFrame;
        this.magnitudeType = magnitudeType;
        this.percentile = percentile;
        this.pIdString = pIdString;
    }

    /**
     * Returns the name of the value calculated.
     */
    protected String getName() {
        // Any type other than ENERGY_DURATION and DURATION falls through to magnitudeType, and an
        // unknown magnitudeType is named Mda, matching the last branch of calculate.
        if (type == ENERGY_DURATION) {
            return "Med";
        } else if (type == DURATION) {
            return "Dur";
        } else if (magnitudeType == MWPDC) {
            return "MwpDC";
        } else if (magnitudeType == MWP) {
            return "Mwp";
        } else if (magnitudeType == MB) {
            return "mb";
        }
        return "Mda";
    }

    @Override
    public void calculate() throws CalculatorException {
        String name = getName();
        GatherPanel gather = seisFrame.getActiveGather();
        if (gather == null) {
            throw new CalculatorException(name + ": " + CalculatorText.no_active_gather);
        }
        ArrayList<String> phases = new ArrayList<String>();
        // Entries are trimmed and blank ones dropped, so "P, P0," looks for "P" and "P0" only.
        for (String phase : pIdString.split(",")) {
            if (phase.trim().length() > 0) {
                phases.add(phase.trim());
            }
        }
        GeographicDescriptiveStatistics stats = GeographicDescriptiveStatistics.newInstance();
        int countP = 0;
        for (int i = 0; i < gather.seismograms.length; i++) {
            Seismogram seismogram = gather.seismograms[i];
            SeisPick pPick = TauCCalculator.findPick(seisFrame, seismogram, phases.toArray(new String[0]));
            if (pPick == null) {
                continue;
            }
            countP++;
            String channel = name + ": " + seismogram.channel.staName + " " + seismogram.channel.chanName;
            // Only the duration needs no distance; every magnitude uses gcarc.
            if (type != DURATION && Double.isNaN(seismogram.gcarc)) {
                seisFrame.writeMessage(channel + " " + CalculatorText.skipped + ": " + CalculatorText.unknown_distance);
                continue;
            }
            float[] sample = seismogram.timeSeries.sample;
            double dt = seismogram.timeSeries.sampleInt;
            // Nearest sample to the pick, e.g. a pick 12.34 s after the trace start with dt 0.01 s
            // gives iP 1234.
            int iP = (int) Math.round((pPick.dateTimeToTime(gather) - TauCCalculator.startTime(gather, seismogram)) / dt);
            // Clamped at the trace start, so the noise window can be shorter than NOISE_WINDOW but
            // not empty unless iP is 0.
            int iNoise = Math.max(0, iP - (int) Math.round(NOISE_WINDOW / dt));
            // At least two samples from the pick on are required, so v always has two or more
            // values.
            if (iP < 0 || iP >= sample.length - 1) {
                seisFrame.writeMessage(channel + " " + CalculatorText.skipped + ": " + CalculatorText.window_outside_trace);
                continue;
            }
            // Catches iP 0, where mean and meanSquare would divide by zero.
            if (iNoise >= iP) {
                seisFrame.writeMessage(channel + " " + CalculatorText.skipped + ": " + CalculatorText.no_noise_window);
                continue;
            }
            double mean = TauCCalculator.mean(sample, iNoise, iP);
            double noise = TauCCalculator.meanSquare(sample, iNoise, iP, mean);
            // v[0] is the pick sample; every index below counts from the pick.
            double[] v = new double[sample.length - iP];
            for (int k = 0; k < v.length; k++) {
                v[k] = sample[iP + k] - mean;
            }
            // The threshold is a mean square, so a factor of 4 is twice the noise rms in
            // amplitude.
            int n = durationLength(v, dt, NOISE_FACTOR * noise);
            // Fewer than two samples leave nothing to integrate, and the drift correction divides
            // by n - 1.
            if (n < 2) {
                seisFrame.writeMessage(channel + " " + CalculatorText.skipped + ": " + CalculatorText.low_signal_to_noise);
                continue;
            }
            // For example, n 3000 at dt 0.01 s gives T 30 s.
            double duration = n * dt;
            double r = seismogram.gcarc * GeogConstants.DEG2KM * 1000.0;
            double value;
            double period = -1.0;
            if (type == DURATION) {
                value = duration;
            } else if (type == ENERGY_DURATION) {
                double energy = 0.0;
                for (int k = 0; k < n; k++) {
                    energy += v[k] * v[k] * dt;
                }
                // A sine of peak A over T has energy A^2 T / 2, so sqrt(2 E / T) is the peak of a
                // sine with the same energy.
                value = momentMagnitude(r, Math.sqrt(2.0 * energy / duration) * duration * duration / (2.0 * Math.PI));
            } else if (magnitudeType == MB) {
                // The mb window is not limited to n; at dt 0.01 s it holds 501 samples (5 s, both
                // ends included), fewer if the trace ends first.
                double[] u = integrate(v, Math.min(v.length, (int) Math.round(MB_WINDOW / dt) + 1), dt);
                int kPeak = 0;
                for (int k = 0; k < u.length; k++) {
                    if (Math.abs(u[k]) > Math.abs(u[kPeak])) {
                        kPeak = k;
                    }
                }
                int kBefore = kPeak;
                // Walks out to the samples next to the sign changes; if the peak is zero nothing
                // moves and the log below gives -Infinity.
                while (kBefore > 0 && u[kBefore - 1] * u[kPeak] > 0.0) {
                    kBefore--;
                }
                int kAfter = kPeak;
                while (kAfter < u.length - 1 && u[kAfter + 1] * u[kPeak] > 0.0) {
                    kAfter++;
                }
                // For example, a half cycle from k 100 to 149 at dt 0.01 s is 50 samples, so the
                // period is 1.0 s.
                period = 2.0 * (kAfter - kBefore + 1) * dt;
                double delta = Math.max(20.0, Math.min(100.0, seismogram.gcarc));
                // The factor 1.0e6 turns metres into micrometres.
                value = Math.log10(Math.abs(u[kPeak]) * 1.0e6 / period) + 5.9 + 0.0125 * (delta - 20.0);
            } else if (magnitudeType == MWP || magnitudeType == MWPDC) {
                double[] u = integrate(v, n, dt);
                if (magnitudeType == MWPDC) {
                    for (int k = 0; k < n; k++) {
                        // u[n - 1] * k is a double before the division, so there is no integer
                        // division; u[n - 1] is changed only on the last pass, so earlier passes
                        // read its uncorrected value.
                        u[k] -= u[n - 1] * k / (n - 1);
                    }
                }
                double[] uIntegral = integrate(u, n, dt);
                double max = 0.0;
                for (int k = 0; k < n; k++) {
                    max = Math.max(max, Math.abs(uIntegral[k]));
                }
                value = momentMagnitude(r, max);
            } else {
                double peak = 0.0;
                for (int k = 0; k < n; k++) {
                    peak = Math.max(peak, Math.abs(v[k]));
                }
                value = momentMagnitude(r, peak * duration * duration / (2.0 * Math.PI));
            }
            // A zero amplitude or a zero distance makes log10 return -Infinity; such channels are
            // skipped, not written.
            if (Double.isNaN(value) || Double.isInfinite(value)) {
                seisFrame.writeMessage(channel + " " + CalculatorText.skipped + ": " + CalculatorText.low_signal_to_noise);
                continue;
            }
            String line = channel + " " + NumberFormat.decimalString(seismogram.gcarc, 1) + " deg, T "
                    + NumberFormat.decimalString(duration, 1) + " s" + (n == v.length ? " (" + CalculatorText.trace_end + ")" : "");
            seisFrame.writeMessage(line + (type == DURATION ? "" : ", " + name + " " + NumberFormat.decimalString(value, 2)));
            SeisPick pick = TauCCalculator.addPick(seisFrame, gather, i, pPick, name, value);
            pick.codaDuration = duration;
            // -1 for every value but mb, which has a period.
            pick.period = period;
            stats.addValue(value, seismogram.channel.staPosition);
        }
        // Checked first, so a gather without P picks reports that rather than "no usable channel".
        if (countP == 0) {
            throw new CalculatorException(name + ": " + CalculatorText.no_p_pick_found + ": " + pIdString);
        }
        // Picks already added stay sorted even when no channel was usable.
        seisFrame.getPickList().sort();
        if (stats.getN() == 0) {
            throw new CalculatorException(name + ": " + CalculatorText.no_channel_usable);
        }
        if (average == 1) {
            seisFrame.writeMessage(name + ": " + CalculatorText.average + " (" + percentile + " %) "
                    + NumberFormat.decimalString(stats.getPercentile(percentile), 2) + " (n=" + stats.getN() + ")");
        }
    }

    /**
     * Returns the number of samples from the pick to the last one where the SMOOTH_WINDOW running
     * mean of v^2 is above the threshold, plus one; 0 if there is none.
     */
    protected static int durationLength(double[] v, double dt, double threshold) {
        // Half the smoothing window in samples: at dt 0.01 s half is 50 and the window 101
        // samples; for dt above 2 s half is 0 and each sample stands alone.
        int half = (int) Math.round(SMOOTH_WINDOW / dt / 2.0);
        // cumulative[k] is the sum of the first k squares, so any window mean costs one
        // subtraction.
        double[] cumulative = new double[v.length + 1];
        for (int k = 0; k < v.length; k++) {
            cumulative[k + 1] = cumulative[k] + v[k] * v[k];
        }
        // Scanning back from the end makes the first hit the last sample above the threshold.
        for (int k = v.length - 1; k >= 0; k--) {
            int first = Math.max(0, k - half);
            // Windows are cut at both ends of v, and the mean divides by the samples actually in
            // them.
            int end = Math.min(v.length, k + half + 1);
            if ((cumulative[end] - cumulative[first]) / (end - first) > threshold) {
                return k + 1;
            }
        }
        return 0;
    }

    /**
     * Returns the running integral (trapezoids) of the first n values, zero at the first.
     */
    protected static double[] integrate(double[] x, int n, double dt) {
        // n must not exceed x.length; n 1 gives a single zero and n 0 an empty array.
        double[] integral = new double[n];
        for (int k = 1; k < n; k++) {
            integral[k] = integral[k - 1] + (x[k - 1] + x[k]) / 2.0 * dt;
        }
        return integral;
    }

    /**
     * Returns Mw for the moment 4 pi rho alpha^3 r x / Fp (N m) of a P displacement integral x (m
     * s) at distance r (m).
     */
    protected static double momentMagnitude(double r, double x) {
        // r or x of zero gives a moment of zero and a magnitude of -Infinity.
        double moment = 4.0 * Math.PI * RHO * ALPHA * ALPHA * ALPHA * r * x / FP;
        return (Math.log10(moment) - 9.1) / 1.5;
    }

}
