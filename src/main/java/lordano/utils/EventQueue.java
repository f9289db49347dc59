/*
 * Bounded blocking FIFO for handing objects between threads over a 32-slot ring. postEvent writes
 * at writeIndex and getNextEvent reads at readIndex. Each waits on this object's monitor while the
 * ring is full or empty, and wakes all waiters after every change.
 */
package lordano.utils;

// Event queue manager (uses circular queue of size 32)
public class EventQueue {
    private int readIndex;
    private int writeIndex;
    private Object[] events = new Object[32];

    public EventQueue() {
        clear();
    }

    public synchronized void clear() {
        readIndex = writeIndex = 0;
        for(int k = 0; k < 32; k++)
            events[k] = null;
    }

    private static final int nextIndex(int idx) {
        idx++;
        return (idx >= 32) ? 0 : idx;
    }

    public synchronized void postEvent(Object event) throws InterruptedException {

        int newIndex = nextIndex(writeIndex);

        // The ring counts as full when advancing the write index would reach the read index, so
        // one slot always stays unused and at most 31 events are held.
        while(newIndex == readIndex) {
            // Full queue
            wait();
        }

        events[writeIndex] = event;
        writeIndex = newIndex;
        notifyAll();
    }

    public synchronized Object getNextEvent() throws InterruptedException {

        while(readIndex == writeIndex) {
            // Empty queue
            wait();
        }

        Object ret = events[readIndex];
        events[readIndex] = null;
        readIndex = nextIndex(readIndex);
        notifyAll();
        return ret;
    }

    public synchronized boolean isEmpty() {
        return (readIndex == writeIndex) ? true: false;
    }

}// class EventQueue
