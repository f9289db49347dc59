package lordano.ui.controls;

/**
 * Request runner for dynamic measurements
 */
public interface DynamicMeasurementAcquisitionIF extends Runnable {

    /**
     *  wake thread to run new task as soon as possible
     */
    public void sendNextRequest(String recipePath);
    
    /**
     *  Stop requests iterations
     */
    public void stopRequests();
    
    /**
     *  Number of measurements requests
     */
    public int getNumberRequests();
}
