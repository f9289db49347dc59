package net.wimpi.modbus.procimg;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Category;

/**
 * Process image for plasma monitor.
 * 
 */
public  class ProcessImagePlasmaMonitor implements ProcessImage, PropertyChangeImage, ModbusStandardIF   {
 
    // 200  - number of configured channels
    public static final String START_DATA_PROPERTY="PM_CHANNEL_ACTION";   
    /**
     * Key of the register entry that holds the channel count; it is stored in the same map as line
     * data, so a caller using channel 200 in setPlasmaLinesData overwrites it.
     */
    public static final int NUMBER_CHANNELS_ADDRESS=200;
    private static final Category m_cat = Category.getInstance("net.wimpi.modbus.procimg.ProcessImagePlasmaMonitor");
    /**
     * Keyed by the decimal string of a register offset, each entry holding the block of registers
     * for one line; getRegisterRange looks blocks up by exact offset only.
     */
    private Map<String, Register[]> m_plasmaLines = new HashMap(); //hash table holding all lines
    private DigitalOut[] channels; //holds information for each channel: to be evaluated or not
    
    /** channel state change support */
    protected java.beans.PropertyChangeSupport m_changeSupport; //property change support
    
    
    /**
     * Device ID entity
     */    
    private static final String ID[]={"Acme Sensors,Inc."/*vendor*/, 
                                      "PM"/*model*/, 
                                      "11-08-12"/*version*/, 
                                      "www.vendor.example"/*url*/, 
                                      "PlasmaMonitor"/*name*/,
                                      "PM"/*related instrument model*/,
                                      "PMUV"/*version supported*/};    
    /**
     * Constructor
     * @param channels Configured plasma monitor channels
     */
    public ProcessImagePlasmaMonitor(int channels) {
        // A count of zero or less leaves channels null, so the coil methods would then throw
        // NullPointerException.
        setNumberChannels(channels);
    } 
/**
 * is response length fixed?
 * @return 
 */
    @Override
    public boolean isStandardLengthResponse(){
        return true;
    }
    
    /**
     * Set number of hardware/software channels
     * @param num 
     */
    private void setNumberChannels(int num) {
    // The count register below is written even when num is not positive, so a caller can still
    // read the requested value at offset 200.
    if (num>0) {                    
                    //create digital outputs for all messages
                    channels = new SimpleDigitalOut[num];
                    for (int i = 0; i < num; i++) {    
                        channels[i] = new SimpleDigitalOut();
                        // Every channel starts switched off until a client writes the coil.
                        channels[i].set(false); //set to false = turn off
                    }            
                }            
        //create number of channel as a register
        Register reg[]=createRegisters(1);
        reg[0].setValue(num);
        // Stored as a one-register block, so a range read at offset 200 with any count of at least
        // 1 returns just this value.
        m_plasmaLines.put(String.valueOf(NUMBER_CHANNELS_ADDRESS), reg);
    }
    
    /**
     * Returns num registers, each starting at zero; for num 0 it returns an empty array.
     */
    private Register[] createRegisters(int num) {
       
       Register ret[] = new Register[num];
       for (int i=0; i<num; i++){
            ret[i] = new SimpleRegister(0);
       }       
       return ret;
    }
    /**
     * Updates plasma line parameters. Function is synchronized thread safe
     * @param channel Offset in the process register for the channel. Dynamic register map is implemented when whichever length is passed will be assigned
     * to the data file map.
     * @param data Data array - registers
     * @return Operation status
     */
    public synchronized boolean setPlasmaLinesData(int channel,int[] data) {
        boolean ret=true;
        try {            
            // Empty or null input is refused without touching the map, so earlier data for the
            // channel stays in place.
            if (data == null || data.length<=0) {
                ret=false;
            } else {
                //update map
                Register[] reg = m_plasmaLines.get(String.valueOf(channel));                
                // The block is reused when the length matches, so references handed out earlier
                // see the new values; a length change swaps in a new array and old references keep
                // stale values.
                if (reg == null || reg.length!=data.length) {
                    reg = createRegisters(data.length);
                    m_plasmaLines.put(String.valueOf(channel), reg);
                }                               
                for (int i=0; i < data.length; i++) {                 
                    System.out.println("Plasma lines data update: " + data[i]);
                    reg[i].setValue(data[i]);
                    System.out.println("Back from register**: " + reg[i].toString());
                    
                }
                System.out.println("******************Plasma lines data update***** END*********");
            }
        } catch (Exception ex) {
            // Any failure while writing is logged and reported as false instead of reaching the
            // caller.
            m_cat.error("Problem updating plasma lines data", ex);
            ret=false;
        }
        return ret;
    }
    
    /**
     * Returns number of configured channels. Implemented according to ModBus standard.
     * @return Number of configured and supported channels
     */
    public int getCoilsCount() {
        // Same value as getDigitalOutCount; both need channels to have been created.
        return channels.length;
    }
    /**
     * Returns a references to the range of coil using
     * an offset and a count of the coils to return.
     *
     * @param offset the offset for start.
     * @param count the number of requested coil.
     *
     * @return the requested range of channels as <tt>DigitalOut</tt> instances.
     * @throws IllegalAddressException
     */
    @Override
    public DigitalOut[] getDigitalOutRange(int offset, int count)throws IllegalAddressException {
        // A new array holding the channel references from offset for count entries is returned.
        if (offset < 0 || count < 0 || offset + count > channels.length) {
            throw new IllegalAddressException("Requested channels range exceeds avaialble");
        }
        DigitalOut ret[] = new DigitalOut[count];
        System.arraycopy(channels, offset, ret, 0, count);
        return ret;
    }
    /**
     * Returns a reference to the coil at specified offset.
     *
     * @param ref the offset of the coils.
     *
     * @return a <tt>DigitalOut</tt> instance.
     * @throws IllegalAddressException 
     */
    @Override
    public synchronized DigitalOut getDigitalOut(int ref) throws IllegalAddressException {        
        DigitalOut ret = null;
        // Only the upper bound is checked, so a negative ref ends in
        // ArrayIndexOutOfBoundsException rather than IllegalAddressException.
        if (ref < channels.length){
            ret = channels[ref];
        } else {
            throw new IllegalAddressException("Requested channels # = " + String.valueOf(ref) + " exceeds avaialble");
        }
        return ret;
    }
    /**
     * Returns the number of <tt>DigitalOut</tt>
     * instances managed by this process image.
     *
     * @return the number output place holders
     *         managed by this process image.
     */
    @Override
    public int getDigitalOutCount() {
        return channels.length;
    }
    /**
     * Returns a references to the range of discrete inputs using
     * an offset and a count of the discrete inputs to return.
     *
     * @param offset the offset for start.
     * @param count the number of requested discrete inputs.
     *
     * @throws IllegalAddressException 
     */
    @Override
    public DigitalIn[] getDigitalInRange(int offset, int count) throws IllegalAddressException {       
        // This image has no discrete inputs, so every access fails.
        throw new IllegalAddressException("No DigitalIN  available");
    }
    /**
     * Returns a reference to the discrete input at specified offset.
     *
     * @param ref the offset of the input.
     *
     * @return a <tt>DigitalIn</tt> instance.
     * @throws IllegalAddressException
     */
    @Override
    public DigitalIn getDigitalIn(int ref) throws IllegalAddressException {
        throw new IllegalAddressException("No DigitalIN  available");
    }
    /**
     * Returns the number of <tt>DigitalIn</tt>
     * instances managed by this process image.
     *
     * @return the number input place holders.
     */
    @Override
    public int getDigitalInCount() { return 0; }
    /**
     * Returns a references to the range of input registers using
     * an offset and a count of the input registers to return.
     *
     * @param offset the offset for start.
     * @param count the number of requested input registers.
     *
     * @throws IllegalAddressException
     */
    @Override
    public InputRegister[] getInputRegisterRange(int offset, int count) throws IllegalAddressException {       
        // This image has no input registers; only holding registers are served.
        throw new IllegalAddressException("No Input Registers available");
    }
    /**
     * Returns a reference to the input register at specified offset.
     *
     * @param ref the offset of the input register.
     *
     * @return a <tt>InputRegister</tt> instance.
     * @throws IllegalAddressException
     */    
    @Override
    public InputRegister getInputRegister(int ref) throws IllegalAddressException {       
        throw new IllegalAddressException("No Input Registers available");
    }   
    /**
     * Returns the number of <tt>InputRegister</tt>
     * instances managed by this process image.
     *
     * @return the number input register placeholders.
     */
    @Override
    public int getInputRegisterCount() {
        return 0;
    }
    /**
     * Returns a references to the range of registers using
     * an offset and a count of the registers to return.
     *
     * @param offset the offset for start.
     * @param count the number of requested registers.
     *
     * @return the registers stored at the offset, truncated to count.
     * @throws IllegalAddressException
     */
    @Override
    public Register[] getRegisterRange(int offset, int count)throws IllegalAddressException {
                
       Register [] ret=null;       
       // An empty map or a count of zero or less gives null, not an empty array.
       if (!m_plasmaLines.isEmpty() && count>0) { //validate the incoming parameter
            // Locks on the map while setPlasmaLinesData locks on this object, so the two do not
            // exclude each other.
            synchronized (m_plasmaLines) {
                //get data for the offset
                ret = m_plasmaLines.get(String.valueOf(offset));
                //ckeck the number of registers to return
                if (ret != null && count<ret.length){
                    // Example: a block of 5 registers read with count 3 returns a new 3-element
                    // array holding the same first three register objects. When count is larger
                    // than the block, the whole block is returned unshortened.
                    Register[] update = new Register[count];
                    System.arraycopy(ret, 0, update, 0, count);
                    ret = new Register[count];
                    System.arraycopy(update, 0, ret, 0, count);                
                }
            }
        }       
        return ret;        
    }
    /**
     * Returns a reference to the register at specified offset.
     *
     * @param ref the offset of the register.
     *
     * @return a <tt>ReadWriteRegister</tt> instance.
     */
    @Override
    public Register getRegister(int ref) throws IllegalAddressException {
        // Any ref without a stored register returns a new zero register that belongs to no block,
        // so writes to it are lost.
        Register ret = new SimpleRegister(0);
        if (!m_plasmaLines.isEmpty()) {
            // Single-register access indexes into the block stored at offset 0; a ref past that
            // block takes the first register of the block stored at ref, as getRegisterRange does.
            Register data[]=m_plasmaLines.get(String.valueOf(0)); //return the first register to indicate that something comes                        
            if (data!=null && ref<data.length){
                ret=data[ref];
            } else if ((data=m_plasmaLines.get(String.valueOf(ref)))!=null && data.length>0) {
                ret=data[0];
            }
        }        
        return ret;
    }
    /**
     * Returns the number of <tt>ReadWriteRegister</tt>
     * instances managed by this process image.
     *
     * @return the number of register placeholders.
     */
    @Override
    public int getRegisterCount() {
        int ret=0;
        if (!m_plasmaLines.isEmpty()) {
            // The count covers only the block at offset 0; the count register at 200 and other
            // blocks are not included.
            Register data[]=m_plasmaLines.get(String.valueOf(0)); //return the first register to indicate that something comes                        
            if (data!=null && data.length>0){
                ret=data.length;
            }
        }        
        return ret;
    }
    
    /**
     * Adds a PropertyChangeListener to the listener list.
     * The listener is registered for the channel action property.
     *
     * @param listener the PropertyChangeListener to be added
     */
    public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
        // Null listeners are ignored, and the support object is only created once the first
        // listener arrives.
        if (listener == null) {
          return;
        }
        if (m_changeSupport == null) {
          m_changeSupport = new PropertyChangeSupport(this);
        }
        // Listeners are tied to START_DATA_PROPERTY alone.
        m_changeSupport.addPropertyChangeListener(START_DATA_PROPERTY, listener);
    }
 
    /**
         * Removes a PropertyChangeListener from the channel action property.
     *
     * @param listener the PropertyChangeListener to be removed
     */
    public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
        // Nothing has to be removed if no listener was ever added.
        if (listener == null || m_changeSupport==null) {
          return;
        }
        m_changeSupport.removePropertyChangeListener(START_DATA_PROPERTY, listener);
    }
 
    /**
     * Fires a PropertyChangeEvent
     *
     */
    @Override
    public void firePropertyChange(String propertyName, boolean oldVal, boolean newVal) {
        // With no listeners registered, firing does nothing.
        if (m_changeSupport == null) return;
        // The given property name is dropped and every event goes out under START_DATA_PROPERTY;
        // equal old and new values fire no event.
        m_changeSupport.firePropertyChange(START_DATA_PROPERTY, oldVal,  newVal);
    }     

    @Override
    public String[] getDeviceId() {
        // The shared static array is returned itself, so callers that change it change it for
        // everyone.
        return ID;
    }

    /**
     * Does nothing; the stored data and channel states survive a reset.
     */
    @Override
    public void resetImage(boolean fully) {
    }
}
