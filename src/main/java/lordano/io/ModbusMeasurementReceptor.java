/*
 * Writes measurement results, calculated fit parameters, diagnostics and status bytes into read
 * registers of the shared Modbus process image, and reports completed actions to property-change
 * listeners. The process image is fetched once from the ModbusCoupler singleton in the
 * constructor, so the coupler must already hold a ProcessImageInsituReflectometer when an instance
 * is built. addCalculatedParameters sends each parameter through addMeasurementResults, which
 * picks a register from the result name and the channel. The round-robin counter and
 * numberChannels decide when status byte 2 is set.
 */
package lordano.io;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Iterator;
import java.util.List;

import net.wimpi.modbus.ModbusCoupler;
import net.wimpi.modbus.procimg.ProcessImageInsituReflectometer;
import net.wimpi.modbus.procimg.ProcessImageReflUnaxis;
import net.wimpi.modbus.util.ModbusUtil;

import lordano.core.Ellipsometry.Thickness;
import lordano.core.Math.Parameter;

/**
 *
 * Class ModbusMeasurementReceptor - Made to save data on to the input registers of the Modbus process image
 * 
 */
public class ModbusMeasurementReceptor implements MeasurementInterface {

    private ProcessImageInsituReflectometer processImage;
    private PropertyChangeSupport changeSupport;
    /**
     * Fallback channel for addDiagnostics and actionCompleted when a caller passes zero or a
     * negative channel; starts at 1.
     */
    private int channel;  
    /**
     * Round-robin counter for calls that carry no channel; it climbs to numberChannels and is then
     * reset to 0.
     */
    private int calculationCount;
    private int numberChannels;
    
    public ModbusMeasurementReceptor() {
        channel = 1;
        // The cast throws ClassCastException if the coupler holds a process image of another type.
        processImage = (ProcessImageInsituReflectometer)ModbusCoupler.getReference().getProcessImage();
        calculationCount = 0;
        numberChannels = 1;
    }
    
    @Override
    public void setNumberChannels(int numberOfChannels) {
        numberChannels = numberOfChannels;
    }

    @Override
    public void setSystemStatus(byte status) {
        processImage.addReadRegisters(11, status);
    }
    
    @Override
    public void setSystemWarningStatus(byte status) {
        processImage.addReadRegisters(12, status);
    }
    
    @Override
    public void setSystemExceptionStatus(byte status) {
        processImage.addReadRegisters(13, status);
        processImage.setStatus((byte) 2);
    }
    
    @Override
    public void addMeasurementResults(String name, double value, int channelNo) {        
        // Results are written only for a ProcessImageReflUnaxis image; for any other image this
        // method writes nothing.
        if (processImage instanceof ProcessImageReflUnaxis) {
            // The _error suffix is tested first, so a name such as Thickness_error goes to an
            // error register and not to a thickness one. Every channel other than 1 uses the
            // second-channel register.
            if (name.endsWith("_error")) {
                if (channelNo == 1)
                    processImage.addReadRegisters(102, ModbusUtil.getScientificBytes(value));
                else
                    processImage.addReadRegisters(103, ModbusUtil.getScientificBytes(value));
            }                
            else if (name.contains("Thickness")) {
                // The integer register gets the value truncated toward zero (1234.7 becomes 1234),
                // while the float register gets the value converted from angstroms to the default
                // thickness unit.
                int tfcThickness = (int)value;
                float constantThickness = (float)new Thickness(Thickness.ANGSTROM, value).getValue(Thickness.defaultUnit());
                if (channelNo == 1) {
                    processImage.addReadRegisters(14, tfcThickness);
                    processImage.addReadRegisters(22, constantThickness);
                } else  {
                    processImage.addReadRegisters(16, tfcThickness);
                    processImage.addReadRegisters(23, constantThickness);   
                }                
            }                
            else if (name.contains("gof")) {
                if (channelNo == 1)
                   processImage.addReadRegisters(15, ModbusUtil.getScientificBytes(value));
                else
                    processImage.addReadRegisters(17, ModbusUtil.getScientificBytes(value)); 
            }
        }
    }
    
    /**
     * May have multiple threads calling the addCalculatedParameter method
     * thread must lock and only do this one task at a time
     * 
     */
    @Override
    public synchronized void addCalculatedParameters(List parameters, double gof, int channelNo) {
        
        // A null or empty list writes nothing and leaves the round-robin counter unchanged.
        if (parameters != null && !parameters.isEmpty()) {
            
            // With two channels, successive calls without a channel get 1, then 2 (which resets
            // the counter to 0), then 1 again.
            if (channelNo <= 0) {
                //we need to increase by one until we reach the max number of channels
                channelNo = ++calculationCount;
                if (calculationCount == numberChannels)
                    calculationCount = 0;
            }
            
            Parameter par;
            Iterator iter = parameters.iterator();
            while (iter.hasNext()) {
                par = (Parameter)iter.next();
                addMeasurementResults(par.getName(), par.getValue(), channelNo);
                // The confidence limit is stored under the parameter name plus _error, so
                // addMeasurementResults sends it to the error register.
                addMeasurementResults(par.getName() + "_error", par.getConfLimit(), channelNo);
            }
            addMeasurementResults("gof", gof, channelNo);         
            
            //once we have reached the max calculation channel count the server ready status is set
            if (channelNo == numberChannels)
                processImage.setStatus((byte) 2);            
        }
    }
    
    @Override
    public void addDiagnostics(int diagType, double value, int channelNo) {
        if (channelNo <= 0)
            channelNo = channel;
        // Diagnostic types other than 100 and 110, and channels other than 1 and 2, write nothing.
        switch (diagType) {
            case 100:
                if (channelNo == 1) {
                    processImage.addReadRegisters(18, (int)value);
                    // The value is scaled by 1000 and truncated, so 2.5 writes 2 in the register
                    // above and 2500 here.
                    processImage.addReadRegisters(24, (int)(value * 1000));
                }
                else if (channelNo == 2)
                    processImage.addReadRegisters(20, (int)value);
            break;
            
            case 110:
                if (channelNo == 1)
                   processImage.addReadRegisters(19, (int)value);                    
                else if (channelNo == 2)
                    processImage.addReadRegisters(21, (int)value);
            break;
            
            default:
            break;
        }
    }

    @Override
    public void actionCompleted(int channelNo, int action) {
        // PropertyChangeSupport skips an event whose old and new values are equal, so a channel of
        // 0 after this fallback fires nothing. A calculation_done event reaches only listeners
        // registered under that name, and addPropertyChangeListener registers under
        // measurement_done.
        if (channelNo <= 0) 
            channelNo = this.channel;
        //action 0 is a measurement, 1 is a calculation
        if (action == 0)
            firePropertyChange("measurement_done", 0, channelNo);
        else if (action == 1)
            firePropertyChange("calculation_done", 0, channelNo);
    }
    
    @Override
    public void setChannel(int channel) {
        this.channel = channel;
    }

    @Override
    public int getChannel() {
        return channel;
    }

    protected void firePropertyChange(String propertyName, int oldValue, int newValue) {
        // The support object exists only after the first listener is added, so any event fired
        // before then is dropped.
        if (changeSupport == null) {
          return;
        }
        changeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }
    
    public synchronized void removePropertyChangeListener(PropertyChangeListener l) {
        if (l == null || changeSupport == null)
            return;
        // Removes only the registration under measurement_done, which is the name
        // addPropertyChangeListener uses.
        changeSupport.removePropertyChangeListener("measurement_done", l);
    }

    @Override
    public synchronized void addPropertyChangeListener(PropertyChangeListener l) {
        if (l == null)
            return;
        if (changeSupport == null)
            changeSupport = new PropertyChangeSupport(this);
        changeSupport.addPropertyChangeListener("measurement_done", l);
     }

}
