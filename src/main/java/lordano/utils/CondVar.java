package lordano.utils;

import java.util.concurrent.locks.Condition;

/**
 * Condition variable bound to a BusyFlag: the caller holds the flag, cvWait releases it while
 * blocked and takes it again before returning.
 */
public class CondVar {
    private final Condition condition;

    /**
     * Waiting and signalling must happen while the flag's lock is held, because the condition
     * belongs to that lock.
     */
    public CondVar(BusyFlag flag) {
        condition = flag.lock.newCondition();
    }

    public void cvWait() throws InterruptedException {
        condition.await();
    }

    public void cvSignal() {
        condition.signal();
    }

    public void cvBroadcast() {
        condition.signalAll();
    }
}
