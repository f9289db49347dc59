/*
 * Stoppable result-writer task that reports processed and rejected counts.
 */
package lordano.io;

// writes measurement results
//
public interface PLCWriter extends Runnable {
	
	void setDelay(int delay);
	void stopRunner();
	boolean isAlive();
	long getCount();
	long getRejectedCount();

}
