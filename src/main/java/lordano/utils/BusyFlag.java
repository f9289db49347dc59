package lordano.utils;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Reentrant lock taken with getBusyFlag and given back with freeBusyFlag; CondVar waits on it.
 */
public class BusyFlag {
    final ReentrantLock lock = new ReentrantLock();

    /** Blocks until this thread owns the flag (again, if it already does). */
    public void getBusyFlag() {
        lock.lock();
    }

    /** Gives back one hold of the flag; only the owning thread may call it. */
    public void freeBusyFlag() {
        // A call from a thread that holds no hold is ignored rather than throwing
        // IllegalMonitorStateException.
        if (lock.isHeldByCurrentThread()) lock.unlock();
    }
}
