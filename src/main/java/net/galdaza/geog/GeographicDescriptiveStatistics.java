package net.galdaza.geog;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Values measured at places, such as station magnitudes, with their percentiles. The weighted
 * percentiles count clustered stations less: each value weighs 1 / (number of values, itself
 * included, whose positions are within WEIGHT_DISTANCE degrees of its position); a value without
 * a position weighs 1.
 */
public class GeographicDescriptiveStatistics {

    /** degrees: values closer than this share their weight */
    protected static final double WEIGHT_DISTANCE = 1.0;

    protected ArrayList<Double> values = new ArrayList<Double>();

    protected ArrayList<Position> positions = new ArrayList<Position>();

    protected GeographicDescriptiveStatistics() {
    }

    public static GeographicDescriptiveStatistics newInstance() {
        return new GeographicDescriptiveStatistics();
    }

    /**
     * Adds a value measured at a position, which may be null.
     */
    public void addValue(double value, Position position) {
        values.add(value);
        // Values and positions share an index, so getPosition(i) belongs to getElement(i).
        positions.add(position);
    }

    public int getN() {
        return values.size();
    }

    public double getElement(int index) {
        return values.get(index);
    }

    public Position getPosition(int index) {
        return positions.get(index);
    }

    /**
     * Returns the p-th percentile (p from 0 to 100) of the values, interpolated linearly between
     * the sorted values, the k-th of n (from 0) being at percentile 100 k / (n - 1); NaN if there
     * are no values.
     */
    public double getPercentile(double p) {
        double[] weight = new double[values.size()];
        // Equal weights make the places evenly spaced, matching 100 k / (n - 1).
        Arrays.fill(weight, 1.0);
        return weightedPercentile(p, weight);
    }

    public double getPercentile(int p) {
        return getPercentile((double) p);
    }

    /**
     * Returns the p-th percentile (p from 0 to 100) of the values weighted by the closeness of
     * their stations (see the class comment); the same as getPercentile when no two positions are
     * within WEIGHT_DISTANCE degrees. NaN if there are no values.
     */
    public double getPercentileDistributionWeighted(int p) {
        int n = values.size();
        double[] weight = new double[n];
        for (int i = 0; i < n; i++) {
            int count = 1;
            for (int j = 0; j < n; j++) {
                // Example: three stations, two of them within 1 degree of each other, weigh 1/2,
                // 1/2 and 1. A value counts itself, so count starts at 1.
                if (j != i && positions.get(i) != null && positions.get(j) != null
                        && SphericalTrig.distAz(positions.get(i), positions.get(j)).distance <= WEIGHT_DISTANCE) {
                    count++;
                }
            }
            weight[i] = 1.0 / count;
        }
        return weightedPercentile(p, weight);
    }

    /**
     * Sorts the values and places the k-th at (C_k - w_k / 2 - w_first / 2) / (W - w_first / 2 -
     * w_last / 2), with C_k the sum of the weights up to and including it and W their total, so
     * the smallest is at 0, the largest at 1 and equal weights give evenly spaced values; the
     * percentile is interpolated linearly between these places.
     */
    protected double weightedPercentile(double p, double[] weight) {
        int n = values.size();
        if (n == 0) {
            return Double.NaN;
        }
        Integer[] order = new Integer[n];
        for (int i = 0; i < n; i++) {
            order[i] = i;
        }
        // Sorting indices rather than values keeps each weight paired with its value.
        Arrays.sort(order, (a, b) -> Double.compare(values.get(a), values.get(b)));
        // A single value would make span zero, so it is returned for any p.
        if (n == 1) {
            return values.get(order[0]);
        }
        double total = 0.0;
        for (int i = 0; i < n; i++) {
            total += weight[i];
        }
        double first = weight[order[0]] / 2.0;
        double span = total - first - weight[order[n - 1]] / 2.0;
        // A p outside 0 to 100 is clamped to the nearer end.
        double fraction = Math.max(0.0, Math.min(100.0, p)) / 100.0;
        double cumulative = 0.0;
        double placeLast = 0.0;
        for (int k = 0; k < n; k++) {
            double w = weight[order[k]];
            cumulative += w;
            // Example: values 10, 20, 30 with weight 1 each give total 3, first 0.5, span 2 and
            // places 0, 0.5, 1; the 25th percentile is 10 + 10 * 0.25 / 0.5 = 15.
            double place = (cumulative - w / 2.0 - first) / span;
            if (fraction <= place || k == n - 1) {
                // Equal places would divide by zero, so the value itself is returned.
                if (k == 0 || place <= placeLast) {
                    return values.get(order[k]);
                }
                double previous = values.get(order[k - 1]);
                return previous + (values.get(order[k]) - previous) * (fraction - placeLast) / (place - placeLast);
            }
            placeLast = place;
        }
        return values.get(order[n - 1]);
    }

}
