package lordano.io;

import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * Receives the progress and results of measurements and calculations run for an outside client
 * (Modbus, PLC, dynamic measurement) and passes them on in the client's terms.
 */
public interface MeasurementInterface {

    /** System status: 0 ready, 1 measuring, 2 calculating, 3 exception, 4 busy. */
    void setSystemStatus(byte status);

    /** Warning: 0 none, 1 low signal, 2 high signal, 3 low memory. */
    void setSystemWarningStatus(byte status);

    /** Exception: 0 none, 5 acquisition, 6 calculation, 7 unknown, 8 request content, 10 no hardware. */
    void setSystemExceptionStatus(byte status);

    void setNumberChannels(int channels);

    /**
     * Adds one named result value for channel channelNo per call.
     */
    void addMeasurementResults(String name, double value, int channelNo);

    /** The calculated parameters and the goodness of fit of a channel (-1 for the current one). */
    void addCalculatedParameters(List parameters, double gof, int channelNo);

    void addDiagnostics(int diagnosticType, double value, int channelNo);

    /** Action 0 measurement completed, 1 calculation completed. */
    void actionCompleted(int channelNo, int action);

    void setChannel(int channel);

    int getChannel();

    void addPropertyChangeListener(PropertyChangeListener listener);
}
