package lordano.io;

import java.util.Arrays;

/**
 * Removes spikes from a signal: a point that differs from the median of the window around it by
 * more than the threshold (relative to that median) is replaced by the median. Settings come from
 * MeasurementFilterLoader.
 */
public class MeasurementFilter {
    private final boolean active;
    private final int halfWindow;
    private final double threshold;

    public MeasurementFilter() {
        MeasurementFilterLoader settings = new MeasurementFilterLoader();
        active = Boolean.parseBoolean(settings.getProperty("filter_active").trim());
        // A window_size of 5 gives 2 points on each side, and 0, 1 or 2 still give 1.
        halfWindow = Math.max(1, Integer.parseInt(settings.getProperty("window_size").trim()) / 2);
        threshold = Double.parseDouble(settings.getProperty("threshold").trim());
    }

    public boolean isFilterActive() {
        return active;
    }

    /** Filters in place; returns the indices of the points replaced. */
    public int[] filterSpikes(double[] data) {
        // Medians come from this unmodified copy, so a replaced point does not shift the windows
        // of later points.
        double[] copy = data.clone();
        int[] spikes = new int[data.length];
        int n = 0;
        for (int i = 0; i < data.length; i++) {
            double[] w = Arrays.copyOfRange(copy, Math.max(0, i - halfWindow), Math.min(data.length, i + halfWindow + 1));
            Arrays.sort(w);
            // Windows cut short at the ends can have an even length, and the upper middle value is
            // then used.
            double median = w[w.length / 2];
            // The limit scales with the median: with threshold 0.2 and median 100, a value of 125
            // is replaced but 115 is not. With median 0, any nonzero value counts.
            if (Math.abs(copy[i] - median) > threshold * Math.abs(median)) {
                data[i] = median;
                spikes[n++] = i;
            }
        }
        return Arrays.copyOf(spikes, n);
    }

    /** Filters in place; returns the indices of the points replaced. */
    public int[] filterSpikes(float[] data) {
        double[] d = new double[data.length];
        for (int i = 0; i < d.length; i++) {
            d[i] = data[i];
        }
        int[] spikes = filterSpikes(d);
        for (int i : spikes) {
            data[i] = (float) d[i];
        }
        return spikes;
    }
}
