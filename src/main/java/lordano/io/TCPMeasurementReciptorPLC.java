/*
 * Publishes measurement status and calculated results into register tags of the shared
 * MprobeInlineImage sensor image and tells listeners when a measurement finishes. Status bytes and
 * calculated parameters go to fixed register numbers, while the channel count, raw results and
 * diagnostics are accepted and ignored. Completion events pass through a PropertyChangeSupport
 * created by the first listener added, so firing before then does nothing.
 */
package lordano.io;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;

import tcp.procimg.MprobeInlineImage;
import tcp.procimg.SensorImage;

public class TCPMeasurementReciptorPLC implements MeasurementInterface {

    private SensorImage sensorImage = MprobeInlineImage.getInstance();
    private PropertyChangeSupport propertyChangeSupport;

    public TCPMeasurementReciptorPLC() {

    }

    @Override
    public void setSystemStatus(byte status) {
        // System status goes to register 11, warnings to 12 and exceptions to 3.
        sensorImage.addReadRegisters(11, new Byte(status));
    }

    @Override
    public void setSystemWarningStatus(byte status) {
        sensorImage.addReadRegisters(12, new Byte(status));
    }

    @Override
    public void setSystemExceptionStatus(byte status) {
        sensorImage.addReadRegisters(3, new Byte(status));
    }

    @Override
    public void setNumberChannels(int nCh){
    }
    
    @Override
    public void addMeasurementResults(String propertyName, final double data, int channelIdx) {
    }

    @Override
    public void addCalculatedParameters(List key, final double data, int channelIndex) {
        // The key list goes to register 14, and the value goes to register 20 wrapped as a
        // one-element array.
        sensorImage.addReadRegisters(14, key);//Tag iR14
        double temp_cal[]={data};
        sensorImage.addReadRegisters(20, temp_cal);//Tag iR20
    }

    @Override
    public void addDiagnostics(final int property, final double result, final int indx) {

    }

    @Override
    public void actionCompleted(int property, int actionId) {
        //actionId 0= measurement completed
        //actionId 1=Calculation completed
        if(actionId==0){
            // PropertyChangeSupport skips an int change whose old and new values are equal, so a
            // property of 0 fires no event; actionId values other than 0 and 1 fire nothing.
            firePropertyChange("measurement_done", 0, property);
        }
        else if(actionId==1){
            firePropertyChange("calculation_done", 0, property);
        }
    }
    
    private int channel;

    @Override
    public void setChannel(int channel) {
        this.channel = channel;
    }

    @Override
    public int getChannel() {
        return channel;
    }

    protected void firePropertyChange(String propertyName, int oldValue, int newValue) {
        // Does nothing until the first listener creates the support object.
        if (propertyChangeSupport == null) {
            return;
        }
        propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }

    public synchronized void removePropertyChangeListener(
            PropertyChangeListener listener) {
        if (listener == null || propertyChangeSupport == null) {
            return;
        }
        propertyChangeSupport.removePropertyChangeListener("measurement_done", listener);
    }

    @Override
    public void addPropertyChangeListener(
            PropertyChangeListener listener) {
        if (listener == null) {
            return;
        }
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new PropertyChangeSupport(this);
        }
        // Listeners are held under the measurement_done name only, so calculation_done events
        // reach none of the listeners added here.
        propertyChangeSupport.addPropertyChangeListener("measurement_done", listener);
    }

}
