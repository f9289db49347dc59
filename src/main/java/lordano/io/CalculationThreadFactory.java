package lordano.io;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Threads of the calculation pool: numbered daemon threads below normal priority, so that
 * measuring and serving requests go first.
 */
public class CalculationThreadFactory implements ThreadFactory {
    private final AtomicInteger count = new AtomicInteger();

    @Override
    public Thread newThread(Runnable r) {
        // The counter is incremented before use, so names start at Calculation-1 and stay unique
        // across threads.
        Thread t = new Thread(r, "Calculation-" + count.incrementAndGet());
        t.setDaemon(true);
        t.setPriority(Thread.NORM_PRIORITY - 1);
        return t;
    }
}
