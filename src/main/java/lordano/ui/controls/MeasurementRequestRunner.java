package lordano.ui.controls;

import org.apache.log4j.Category;

import lordano.io.ClientDataHandler;

/**
 * In case of a delayed response request, a separate thread should be looking
 * for a request completion in order not to block systems main thread.
 */
public class MeasurementRequestRunner implements DynamicMeasurementAcquisitionIF {

  private final static Category logger = Category.getInstance("lordano.ui.controls.MeasurementRequestRunner");

  /** indicates a request pending */
  private volatile boolean requestPending = false;

  /** number of requests sent */
  protected volatile int s_numberRequests = 0;

  /** recipe of the current request */
  protected String currentRecipe = null;

  /** loop control flag, cleared by stopRequests() */
  protected boolean keepRunning = true;

  /**
   * Package-private: instances are created only inside this package.
   */
  MeasurementRequestRunner() {
  }

  public int getNumberRequests() {
    return s_numberRequests;
  }

  /**
   * The run loop sees this within one 500 ms poll, or after the current measurement finishes.
   */
  public void stopRequests() {
    keepRunning = false;
  }

  public synchronized void sendNextRequest(String process) {

    this.currentRecipe = process;
    requestPending = true;

  }

  public void run() {

    // Set before the loop so the first measurement runs as soon as the thread starts.
    requestPending = true;

    while (keepRunning) {
      try {
        // Polls every 500 ms rather than waiting on a monitor.
        while (!requestPending) {
          if (!keepRunning) {
            return;
          }
          Thread.sleep(500);
        }
        // Cleared before the send, so a sendNextRequest arriving during executeMeasurement is kept.
        requestPending = false;
        executeMeasurement();
      } catch (Throwable t) {
        // Errors are logged and the loop goes on, so one failed request does not stop the thread.
        logger.error("Problem during measurement request run", t);
      }
    }

  }

  protected boolean executeMeasurement() {

    // Replies go to the DynamicBatchCntl singleton, set again before every request.
    ClientDataHandler.getInstance().setReceptor(DynamicBatchCntl.getInstance());
    ClientDataHandler.getInstance().sendClientRequest(1, currentRecipe);
    s_numberRequests++;

    return true;

  }

}
