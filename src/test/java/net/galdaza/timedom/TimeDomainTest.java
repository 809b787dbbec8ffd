/*
 * Runs three time-domain processors on synthetic series. FilterPicker7 gets 20 s of seeded noise,
 * with or without a decaying sine that starts at 5 s. PeakSlidingWindow gets three isolated
 * spikes, and FunctionGenerator writes sine and impulse samples. Each test builds its own series
 * and processor. One picker instance is reused for several apply calls, with its pick data cleared
 * in between.
 */
package net.galdaza.timedom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Random;

import org.junit.Test;

import net.galdaza.timedom.fp7.FilterPicker7;

public class TimeDomainTest {

    /** 20 s at 100 Hz of low noise, with a decaying 5 Hz sine from 5.00 s if onset is set */
    static TimeSeries series(boolean onset) {
        // The fixed seed makes the noise, and so the pick count and time, repeat from run to run.
        Random random = new Random(7);
        TimeSeries ts = new TimeSeries(0.01, 2000);
        for (int i = 0; i < ts.sampleLength(); i++) {
            double t = i * ts.sampleInt;
            double signal = onset && t >= 5.0 ? Math.exp(-(t - 5.0) / 2.) * Math.sin(2. * Math.PI * 5. * (t - 5.0)) : 0.;
            // Noise with standard deviation 0.01 is small next to the sine, whose envelope starts
            // at 1 and halves about every 1.4 s.
            ts.sample[i] = (float) (0.01 * random.nextGaussian() + signal);
        }
        return ts;
    }

    static FilterPicker7 picker() {
        // the values FilterPicker7ToolManager constructs it with
        return new FilterPicker7("en", 100., 10., 8., 5., 1., 30.);
    }

    @Test
    public void filterPickerPicksTheOnsetOnly() throws Exception {
        FilterPicker7 picker = picker();
        picker.apply(series(true));
        ArrayList<PickData> picks = picker.getPickData();
        // Only the onset may trigger. The pick must fall within 0.1 s of 5.00 s, and its polarity
        // is up because the sine first rises.
        assertEquals(1, picks.size());
        assertEquals(5.0, picks.get(0).time, 0.1);
        assertEquals("U", picks.get(0).polarity);
        assertNull(picks.get(0).name);
        // The pick list is emptied here, so the zero count after the noise-only run below reflects
        // only that run.
        picker.clearTriggerPickData();
        assertEquals(0, picker.getPickData().size());

        picker.apply(series(false));
        assertEquals(0, picker.getPickData().size());

        // the characteristic function result replaces the samples and is high after the onset
        TimeSeries ts = series(true);
        picker.setResultsType("char_func");
        assertEquals("CHAR_FUNC", picker.getResultsTypeString());
        picker.apply(ts);
        // Sample 520 lies 0.2 s after the onset. In CHAR_FUNC mode apply overwrites ts.sample with
        // the characteristic function, so the sample is compared with threshold1.
        assertEquals(true, ts.sample[520] > picker.getThreshold1());
    }

    @Test
    public void filterPickerSettings() throws Exception {
        FilterPicker7 picker = picker();
        assertNull(picker.getBandParamsString());
        picker.setBandParams("0.1,8,5;1,8,5");
        assertEquals("0.1,8,5;1,8,5", picker.getBandParamsString());
        // Before setFilterWindow is called the window reads negative infinity. checkSettings still
        // passes with band parameters alone, and setting a window then clears them.
        assertEquals(Double.NEGATIVE_INFINITY, picker.getFilterWindow(), 0.);
        picker.checkSettings();
        picker.setFilterWindow("50");
        assertNull(picker.getBandParamsString());
        picker.setDirection("BACKWARD");
        assertEquals(-1, picker.getDirection());
        // "x" cannot be parsed and "-1" is negative, so both must be rejected.
        for (String bad : new String[]{"x", "-1"}) {
            try {
                picker.setThreshold1(bad);
                fail("threshold " + bad);
            } catch (TimeDomainException expected) {
            }
        }
        try {
            picker.setResultsType("NONE");
            fail("result type");
        } catch (TimeDomainException expected) {
        }
    }

    @Test
    public void peakSlidingWindowPicksPeaksAboveThreshold() throws Exception {
        TimeSeries ts = new TimeSeries(0.01, 1000);
        ts.sample[150] = 2.f;
        ts.sample[420] = -3.f;
        ts.sample[700] = 0.5f;
        float[] before = ts.sample.clone();
        // The window is 101 samples and the threshold is 1.0. The 0.5 spike stays below it, so
        // only two picks remain. The -3 spike is reported with amplitude 3 at 420 × 0.01 = 4.2 s.
        PeakSlidingWindow peaks = new PeakSlidingWindow("en", 101, 1.);
        peaks.setMeasurementStep(1);
        peaks.apply(ts);
        ArrayList<PickData> picks = peaks.getPickData();
        assertEquals(2, picks.size());
        assertEquals(1.5, picks.get(0).time, 1.e-9);
        assertEquals(2., picks.get(0).amplitude, 0.);
        assertEquals(4.2, picks.get(1).time, 1.e-9);
        assertEquals(3., picks.get(1).amplitude, 0.);
        // Picking must leave the input samples unchanged.
        assertArrayEquals(before, ts.sample, 0.f);
        peaks.clearPickData();
        assertEquals(0, peaks.getPickData().size());
        try {
            peaks.setThreshold("-1");
            fail("negative threshold");
        } catch (TimeDomainException expected) {
        }
    }

    @Test
    public void functionGenerator() throws Exception {
        FunctionGenerator generator = new FunctionGenerator("en");
        TimeSeries ts = new TimeSeries(0.01, 200);
        generator.setType("sine");
        assertEquals(FunctionGenerator.TYPE_SINE, generator.getType());
        // With 0.01 s sampling the result must be cos(2π·i·0.01), so a parameter of 90 shifts the
        // sine by a quarter cycle.
        generator.setParams(new double[]{1., 90.});
        generator.apply(ts);
        for (int i = 0; i < ts.sampleLength(); i++) {
            assertEquals(Math.cos(2. * Math.PI * i * 0.01), ts.sample[i], 1.e-6);
        }
        generator.setType(FunctionGenerator.NAME_IMPULSE.toUpperCase());
        // An impulse of 1 at index 3, with every other sample set to zero.
        generator.setParams(new double[]{3., 1.});
        generator.apply(ts);
        for (int i = 0; i < ts.sampleLength(); i++) {
            assertEquals(i == 3 ? 1. : 0., ts.sample[i], 0.);
        }
        try {
            generator.setType("Square");
            fail("unknown type");
        } catch (TimeDomainException expected) {
        }
        try {
            // Index 200 equals the sample count, one past the last index, 199.
            generator.setParams(new double[]{200., 1.});
            generator.apply(ts);
            fail("index outside the series");
        } catch (TimeDomainException expected) {
        }
    }

}
