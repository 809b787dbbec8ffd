package net.galdaza.seisgram2k.calc;

import java.util.Arrays;

import net.galdaza.seisgram2k.GatherPanel;
import net.galdaza.seisgram2k.SeisGram2KFrame;
import net.galdaza.seisgram2k.SeisPick;
import net.galdaza.seisgram2k.Seismogram;
import net.galdaza.util.NumberFormat;
import net.galdaza.util.TimeInstant;

/**
 * The period parameter tau-c of the first seconds of P on each seismogram of the active gather,
 * the samples taken as ground velocity v:
 * <pre>
 * tau_c = 2 pi sqrt( integral u^2 dt / integral v^2 dt )
 * </pre>
 * over WINDOW seconds from the P pick, u being the displacement, the integral of v from the pick,
 * after the mean of the NOISE_WINDOW seconds before the pick is taken from v. A channel is skipped
 * if its largest |v| in the window is above maxV (clipped) or if the rms of v in the window is
 * less than epsilon times that of the noise. Each value is written, with the average, and becomes
 * a pick of the calculator's name at the P time with amplitude tau-c.
 */
public class TauCCalculator implements Calculator {

    /** seconds of P used, and of noise before it */
    protected static final double WINDOW = 3.0;
    protected static final double NOISE_WINDOW = 5.0;

    protected String name;
    protected double epsilon;
    protected double maxV;
    protected SeisGram2KFrame seisFrame;

    /** phase of the P pick: the part of the name after "Tauc_", e.g. "P0"; "P" if that is empty */
    protected String pickName;

    /**
     * @param name name of the picks made, "Tauc_" followed by the phase of the P picks used
     * @param epsilon lowest signal to noise ratio
     * @param maxV highest |v| of an unclipped channel
     */
    public TauCCalculator(String name, double epsilon, double maxV, SeisGram2KFrame seisFrame) {
        this.name = name;
        this.epsilon = epsilon;
        this.maxV = maxV;
        this.seisFrame = seisFrame;
        int ndx = name.indexOf('_');
        // "Tauc_P0" gives "P0"; a name with no '_' or ending in '_' gives "P".
        pickName = ndx >= 0 && ndx < name.length() - 1 ? name.substring(ndx + 1) : "P";
    }

    @Override
    public void calculate() throws CalculatorException {
        GatherPanel gather = seisFrame.getActiveGather();
        if (gather == null) {
            throw new CalculatorException(name + ": " + CalculatorText.no_active_gather);
        }
        // Used only in the message; the search below tries pickName and then "P".
        String phases = pickName.equals("P") ? "P" : pickName + ",P";
        double sum = 0.0;
        int count = 0;
        int countP = 0;
        for (int i = 0; i < gather.seismograms.length; i++) {
            Seismogram seismogram = gather.seismograms[i];
            SeisPick pPick = findPick(seisFrame, seismogram, new String[] { pickName });
            if (pPick == null) {
                // A seismogram without a pickName pick falls back to its earliest "P" pick.
                pPick = findPick(seisFrame, seismogram, new String[] { "P" });
            }
            if (pPick == null) {
                continue;
            }
            countP++;
            String channel = seismogram.channel.staName + " " + seismogram.channel.chanName;
            float[] v = seismogram.timeSeries.sample;
            double dt = seismogram.timeSeries.sampleInt;
            int iP = (int) Math.round((pPick.dateTimeToTime(gather) - startTime(gather, seismogram)) / dt);
            // iEnd is exclusive; WINDOW 3 s at dt 0.01 s spans 300 samples.
            int iEnd = iP + (int) Math.round(WINDOW / dt);
            int iNoise = Math.max(0, iP - (int) Math.round(NOISE_WINDOW / dt));
            // The whole window must fit, unlike the magnitude calculator, which stops at the trace
            // end.
            if (iP < 0 || iEnd > v.length) {
                seisFrame.writeMessage(name + ": " + channel + " " + CalculatorText.skipped + ": " + CalculatorText.window_outside_trace);
                continue;
            }
            // Happens only for iP 0, where the noise mean would divide by zero.
            if (iNoise >= iP) {
                seisFrame.writeMessage(name + ": " + channel + " " + CalculatorText.skipped + ": " + CalculatorText.no_noise_window);
                continue;
            }
            double mean = mean(v, iNoise, iP);
            // An rms, not a mean square, so epsilon is an amplitude ratio.
            double noise = Math.sqrt(meanSquare(v, iNoise, iP, mean));
            double u = 0.0;
            double sumU2 = 0.0;
            double sumV2 = 0.0;
            double peak = 0.0;
            double vLast = 0.0;
            for (int j = iP; j < iEnd; j++) {
                double vj = v[j] - mean;
                // Trapezoid rule, with u zero at the pick sample.
                u += (j == iP ? 0.0 : (vj + vLast) / 2.0 * dt);
                sumU2 += u * u * dt;
                sumV2 += vj * vj * dt;
                peak = Math.max(peak, Math.abs(vj));
                vLast = vj;
            }
            // sumV2 already holds dt, so dividing by the window's seconds gives the rms of v.
            double signal = Math.sqrt(sumV2 / (dt * (iEnd - iP)));
            // The clip test comes first, so a clipped channel is reported as clipped even with a
            // low signal.
            if (peak > maxV) {
                seisFrame.writeMessage(name + ": " + channel + " " + CalculatorText.skipped + ": " + CalculatorText.clipped
                        + " (|v| " + NumberFormat.decimalString(peak, 1) + " > " + maxV + ")");
                continue;
            }
            // sumV2 <= 0 also keeps the division below finite; with zero noise the ratio in the
            // message is not a finite number.
            if (sumV2 <= 0.0 || signal < epsilon * noise) {
                seisFrame.writeMessage(name + ": " + channel + " " + CalculatorText.skipped + ": " + CalculatorText.low_signal_to_noise
                        + " (" + NumberFormat.decimalString(signal / noise, 1) + " < " + epsilon + ")");
                continue;
            }
            // A sine of period 2 s gives tau-c near 2 s, since its displacement amplitude is the
            // velocity amplitude times 2 / (2 pi).
            double tauC = 2.0 * Math.PI * Math.sqrt(sumU2 / sumV2);
            seisFrame.writeMessage(name + ": " + channel + " " + pPick.name + " " + NumberFormat.decimalString(tauC, 2) + " s");
            addPick(seisFrame, gather, i, pPick, name, tauC);
            sum += tauC;
            count++;
        }
        if (countP == 0) {
            throw new CalculatorException(name + ": " + CalculatorText.no_p_pick_found + ": " + phases);
        }
        seisFrame.getPickList().sort();
        if (count == 0) {
            throw new CalculatorException(name + ": " + CalculatorText.no_channel_usable);
        }
        seisFrame.writeMessage(name + ": " + CalculatorText.average + " " + NumberFormat.decimalString(sum / count, 2) + " s (n="
                + count + ")");
    }

    /**
     * Returns the earliest pick, not deleted, of one of the phases on the seismogram; null if none.
     */
    static SeisPick findPick(SeisGram2KFrame seisFrame, Seismogram seismogram, String[] phases) {
        SeisPick found = null;
        for (SeisPick pick : seisFrame.getPickList()) {
            // Status 2 counts as deleted; on equal times the pick found first in the list is kept.
            if (pick.getStatus() != 2 && Arrays.asList(phases).contains(pick.name) && pick.isOn(seismogram)
                    && (found == null || pick.getTimeInstant().getMillisecondTime() < found.getTimeInstant().getMillisecondTime())) {
                found = pick;
            }
        }
        return found;
    }

    /**
     * Adds, in place of an identical one, a pick of the name at the P pick's time on a seismogram
     * of the gather, with the amplitude given.
     */
    static SeisPick addPick(SeisGram2KFrame seisFrame, GatherPanel gather, int index, SeisPick pPick, String name, double amplitude) {
        SeisPick pick = new SeisPick(seisFrame, name);
        pick.setStaInst(gather, index);
        pick.setTime(pPick.getTimeInstant());
        pick.amplitude = amplitude;
        seisFrame.getPickList().addElementCheckExists(pick, true, false, false);
        return pick;
    }

    /**
     * Returns the time of the first sample of a seismogram in the gather's time.
     */
    static double startTime(GatherPanel gather, Seismogram seismogram) {
        return gather.timeInstantToRefTime(seismogram.getRefTimeInstant());
    }

    /**
     * Over [first, end); end must exceed first, or the result is NaN.
     */
    static double mean(float[] x, int first, int end) {
        double sum = 0.0;
        for (int j = first; j < end; j++) {
            sum += x[j];
        }
        return sum / (end - first);
    }

    /**
     * Same range rule as mean; the mean is passed in so the noise is measured about it.
     */
    static double meanSquare(float[] x, int first, int end, double mean) {
        double sum = 0.0;
        for (int j = first; j < end; j++) {
            sum += (x[j] - mean) * (x[j] - mean);
        }
        return sum / (end - first);
    }

}
