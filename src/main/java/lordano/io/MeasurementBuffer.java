package lordano.io;

import java.util.concurrent.LinkedBlockingQueue;

import lordano.core.Ellipsometry.ElliSpectrum;

/**
 * Measurements waiting for calculation, first in, first out: the measurement runner adds them and
 * the calculation controller takes them.
 */
public final class MeasurementBuffer {
    private static MeasurementBuffer instance;
    /**
     * The queue is unbounded and thread-safe, so adding never blocks and the methods need no lock.
     */
    private final LinkedBlockingQueue<ElliSpectrum[]> queue = new LinkedBlockingQueue<>();

    private MeasurementBuffer() {
    }

    public static synchronized MeasurementBuffer getInstance() {
        if (instance == null) {
            instance = new MeasurementBuffer();
        }
        return instance;
    }

    /** Starts a new, empty buffer. */
    public static synchronized void InitBuffer() {
        // References taken earlier keep the old queue and whatever it still holds.
        instance = new MeasurementBuffer();
    }

    public void addMeasurement(ElliSpectrum[] measurement) {
        // The queue rejects null, so a null measurement throws NullPointerException.
        queue.add(measurement);
    }

    /** The oldest measurement, or null when none waits. */
    public ElliSpectrum[] getMeasurement() {
        // Does not wait for a measurement to arrive.
        return queue.poll();
    }

    public int getQueueLength() {
        return queue.size();
    }

    public void clearQueue() {
        queue.clear();
    }
}
