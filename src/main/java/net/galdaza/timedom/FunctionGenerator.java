package net.galdaza.timedom;

import java.util.Random;

/**
 * Fills a time series with a synthetic function: an impulse, a sine, an exponential decay or
 * gaussian noise, set by a type and two parameters.
 */
public class FunctionGenerator {

    public static final int TYPE_IMPULSE = 0;
    public static final int TYPE_SINE = 1;
    public static final int TYPE_EXP_DECAY = 2;
    public static final int TYPE_GAUSSIAN_NOISE = 3;

    /** menu labels and command tokens, in the order of the types */
    public static final String NAME_IMPULSE = "Impulse";
    public static final String NAME_SINE = "Sine";
    public static final String NAME_EXP_DECAY = "ExpDecay";
    public static final String NAME_GAUSSIAN_NOISE = "GaussianNoise";

    /**
     * Must stay in the order of the TYPE_ values, because setType stores the index found here as
     * the type.
     */
    protected static final String[] NAMES = {NAME_IMPULSE, NAME_SINE, NAME_EXP_DECAY, NAME_GAUSSIAN_NOISE};

    public int type = TYPE_IMPULSE;

    /**
     * impulse: sample index, amplitude; sine: frequency (Hz), phase (degrees); exp decay: start
     * index, decay constant (1/s); gaussian noise: start index, standard deviation
     */
    public double[] params = {0., 1.};

    public FunctionGenerator(String localeName) {
        TimeDomainText.setLocale(localeName);
    }

    public int getType() {
        return type;
    }

    /**
     * Sets the type from its name, case ignored.
     * @exception TimeDomainException unknown name
     */
    public void setType(String name) throws TimeDomainException {
        // A null name skips the loop and ends in the exception.
        for (int i = 0; name != null && i < NAMES.length; i++) {
            if (NAMES[i].equalsIgnoreCase(name.trim())) {
                type = i;
                return;
            }
        }
        throw new TimeDomainException(TimeDomainText.invalid_function_type + ": " + name);
    }

    public void setParams(double[] params) {
        // The array itself is kept, so later changes to it by the caller change the function.
        this.params = params;
    }

    /**
     * Overwrites the samples of the series with the function.
     * @exception TimeDomainException missing parameters or a sample index outside the series
     */
    public void apply(TimeSeries ts) throws TimeDomainException {
        // Checked before any sample is written, so a rejected call leaves the series unchanged.
        if (params == null || params.length < 2 || Double.isNaN(params[0]) || Double.isNaN(params[1])) {
            throw new TimeDomainException(TimeDomainText.invalid_function_params);
        }
        float[] sample = ts.sample;
        int n = sample.length;
        double dt = ts.sampleInt;
        if (type == TYPE_SINE) {
            // E.g. 2 Hz, sampleInt 0.01 s: sample 25 is sin(pi + phase).
            double omega = 2. * Math.PI * params[0];
            double phase = Math.toRadians(params[1]);
            for (int i = 0; i < n; i++) {
                sample[i] = (float) Math.sin(omega * i * dt + phase);
            }
            return;
        }
        double p0 = params[0];
        // Accepts [-0.5, n - 0.5) so the rounded index is 0..n-1; with n = 100, 99.49 gives 99 and
        // 99.5, which would round to 100, is rejected.
        if (p0 < -0.5 || p0 >= n - 0.5 || Double.isInfinite(p0)) {
            throw new TimeDomainException(TimeDomainText.invalid_sample_index + ": " + p0);
        }
        int index = (int) Math.round(p0);
        if (type == TYPE_IMPULSE) {
            java.util.Arrays.fill(sample, 0.f);
            sample[index] = (float) params[1];
        } else if (type == TYPE_EXP_DECAY) {
            for (int i = 0; i < n; i++) {
                // Value 1 at the start index. E.g. decay 2 /s, sampleInt 0.01 s: 100 samples later
                // it is exp(-2), about 0.135.
                sample[i] = i < index ? 0.f : (float) Math.exp(-params[1] * (i - index) * dt);
            }
        } else if (type == TYPE_GAUSSIAN_NOISE) {
            // Not seeded, so each call gives different noise.
            Random random = new Random();
            for (int i = 0; i < n; i++) {
                sample[i] = i < index ? 0.f : (float) (params[1] * random.nextGaussian());
            }
        } else {
            throw new TimeDomainException(TimeDomainText.invalid_function_type + ": " + type);
        }
    }

}
