/*
 * Adapts the MeasurementInterface callbacks for one calculation, identified by a name and an
 * index, to a DynamicBatchControllerIF: calculated parameters go to updateData and a nonzero
 * exception status goes to updateCalculationError. Status, channel and diagnostic callbacks do
 * nothing or return 0, and measurement results throw UnsupportedOperationException. Listeners for
 * CALCULATION_FAILED_ACTION are kept in a PropertyChangeSupport that is created on the first add.
 */
package lordano.io;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;

import lordano.core.Math.Parameter;
import lordano.ui.controls.DynamicBatchControllerIF;

public class DynamicCalculationMonitor implements MeasurementInterface {

    public final static String CALCULATION_FAILED_ACTION = "calc_failed";
    /**
     * Property ChangeSupport
     */
    private PropertyChangeSupport changeSupport;
    private String calculationName;
    private int calculationIndex;
    private DynamicBatchControllerIF controller;

    public DynamicCalculationMonitor(int index, String calculation,
            DynamicBatchControllerIF control) {
        calculationName = calculation;
        calculationIndex = index;
        controller = control;

    }

    public void setSystemStatus(byte status) {
        // not used
    }

    public void setSystemWarningStatus(byte status) {
        // not used
    }

    /**
     * A non-zero exception status is reported to the controller as a calculation error under
     * this calculation's name and index; status 0 (a plain FFT that ended well) is none.
     */
    public void setSystemExceptionStatus(byte status) {
        if (status != 0)
            controller.updateCalculationError("*************************",
                 calculationName, calculationIndex);
        
    }

    public void setNumberChannels(int channels) {
        //not implemented; 
    }

    /**
     * Any caller passing raw measurement results to this monitor gets an
     * UnsupportedOperationException.
     */
    public void addMeasurementResults(String results, double wavelength, int action) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void addCalculatedParameters(List params, double
            wavelength, int action) {
        Parameter[] formattedParams = null;
        // A null or empty list reaches the controller as a null array rather than an empty one;
        // with three parameters the array has length 3 and toArray fills it in place.
        if (params != null && !params.isEmpty()) {
            formattedParams =
                    new Parameter[params.size()];
            params.toArray(formattedParams);
        }
        controller.updateData(formattedParams, wavelength,
                calculationName, calculationIndex);
    }

    // not used
    public void addDiagnostics(int diagColor, double wavelength, int action) {
    }

    // not used
    public void actionCompleted(int action, int actionResult) {
    }

    // not used
    public void setChannel(int start) {
    }

    public int getChannel() {
        return 0;
    }

    public synchronized void removePropertyChangeListener(
            PropertyChangeListener listener) {
        // Before any listener has been added there is no support object, so removal is a no-op.
        if (listener == null || changeSupport == null) {
            return;
        }
        changeSupport.removePropertyChangeListener(CALCULATION_FAILED_ACTION, listener);
    }

    /**
     * Add property change listener
     */
    public synchronized void addPropertyChangeListener(
            PropertyChangeListener listener) {
        if (listener == null) {
            return;
        }
        if (changeSupport == null) {
            changeSupport = new PropertyChangeSupport(this);
        }
        changeSupport.addPropertyChangeListener(CALCULATION_FAILED_ACTION, listener);
    }

    protected void firePropertyChange(String property,
            int oldValue, int newValue) {
        // With no listeners registered the support object does not exist yet, and firing is
        // skipped.
        if (changeSupport == null) {
            return;
        }
        changeSupport.firePropertyChange(property, oldValue, newValue);

    }
}
