/*
 * Holds the constants and listener plumbing for a reflectometer-side in-situ process image. It
 * repeats the request codes and register keys of ProcessImageInsituClient and adds further command
 * codes, a four-value image status and its own message lengths. Its abstract methods mirror the
 * client's: an incoming message goes in whole through addWriteRegisters, while read registers are
 * filled by offset and served as bytes. Request events reach listeners through one lazily created
 * PropertyChangeSupport, which registers and removes each listener under ten fixed property names.
 */
package net.wimpi.modbus.procimg;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;

/**
* Base process image for in-situ reflectometer implementations.
*/
public abstract class ProcessImageInsituReflectometer implements ProcessImage {

    //--REQUEST CHANGE EVENT PROPERTY
    public final static String DATA_PROPERTY = "DATA_RECEIVED";
    /**
     * A listener is registered by name in addPropertyChangeListener. A new property constant
     * therefore delivers no events until it is also listed there and in
     * removePropertyChangeListener.
     */
    public final static String STROBE_PROPERTY = "STROBE_UPDATE";
    public final static String LAYER_ADD_PROPERTY = "LAYER_ADD";
    public final static String FILMSTACK_CHANGE_PROPERTY = "FILMSTACK_CHANGE";
    public final static String MAX_INTENSITY_PROPERTY = "MAX_INTENSITY";
    public final static String SET_INTENSITY_PROPERTY = "SET_INTENSITY";
    public final static String LOAD_CALIBRATION_PROPERTY = "LOAD_CALIRATION";

    /**
     * The string values are the event names that listeners receive. Compare them against these
     * constants rather than literals so that handlers keep working if a value is edited.
     */
    public final static String UNKNOWN_PROPERTY = "UNKNOWN_PROPERTY";
    public final static String RAW_DATA_PROPERTY = "WAW_DATA_PROPERTY";
    public final static String DATA_CALC_PROPERTY = "CALC_DATA_PROPERTY";



    //-- IN request messages codes
    public final static byte STATUS_REQUEST = 0x00;
    public final static byte MEASUREMENT_REQUEST = 0x01;
    public final static byte MEASUREMENT_DIAGNOSTIC_REQUEST = 0x02;
    public final static byte STROBE_REQUEST = 0x03;
    public final static byte LAYER_REQUEST = 0x04;
    public final static byte FILMSTACK_REQUEST = 0x05;
    public final static byte MAX_INTENSITY_REQUEST = 0x06;
    public final static byte SET_INTENSITY_REQUEST = 0x07;
    public final static byte LOAD_CALIBRATION_REQUEST = 0x08;
    /**
     * The values match those in ProcessImageInsituClient. Neither class refers to the other's
     * constants, so keep the two in step by hand.
     */
    public final static byte GET_THICKNESS_FLOAT_REQUEST = 22;
    public final static byte GET_INTTIME_MICROSEC_REQUEST = 23;


    //--REQUESTS FOR OUT MODBUS DATA
    public final static int RAW_MEAS_DATA_REQUEST = 30;
    public final static int DATA_CALC_REQUEST = 31;
    /**
     * These are written in hex: 0x32 is 50 and 0x33 is 51, so they do not clash with the decimal
     * 30 and 31 just above. 0x5A to 0x5F below are 90 to 95.
     */
    public final static byte START_MEASUREMENT = 0x32;
    public final static byte STOP_MEASUREMENT = 0x33;
    public final static byte START_DATA_CLIENT_IP = 0x5A;
    public final static byte SET_NUM_MEAS_IN_TRANSMISSION = 0x5B;
    public final static byte GET_PARAMETERS_NAMES = 0x5C;
    public final static byte UPDATE_LAYER_THICKNESS = 0x5D;
    public final static byte GET_THICKNESS_UNITS = 0x5E;
    public final static byte UPDATE_CALCULATION_PROPERTIES = 0x5F;

    //-- INPUT REGISTERT MODBUS DATA KEYS
    public final static int REQUEST_TYPE_DATA = 0;
    /**
     * As in the client class, each String key is the decimal text of its int partner.
     */
    public final static String REQUEST_TYPE_DATA_KEY = "0";
    public final static int RECIPE_NAME_FIRST_CHANNEL = 1;
    public final static String RECIPE_NAME_FIRST_CHANNEL_KEY = "1";
    public final static int EXPECTED_THICKNESS_FIRST_CHANNEL = 2;
    public final static String EXPECTED_THICKNESS_FIRST_CHANNEL_KEY = "2";
    public final static int INTEGRATION_TIME_FIRST_CHANNEL = 3;
    public final static String INTEGRATION_TIME_FIRST_CHANNEL_KEY = "3";
    public final static int RECIPE_NAME_SECOND_CHANNEL = 4;
    public final static String RECIPE_NAME_SECOND_CHANNEL_KEY = "4";
    public final static int EXPECTED_THICKNESS_SECOND_CHANNEL = 5;
    public final static String EXPECTED_THICKNESS_SECOND_CHANNEL_KEY = "5";
    public final static int INTEGRATION_TIME_SECOND_CHANNEL = 6;
    public final static String INTEGRATION_TIME_SECOND_CHANNEL_KEY = "6";
    public final static int START_STOP_STROBE_ACTION = 7;
    public final static String START_STOP_STROBE_ACTION_KEY = "7";
    public final static int STROBE_DELAY = 8;
    public final static String STROBE_DELAY_KEY = "8";
    public final static int ADD_REMOVE_LAYER_NAME = 9;
    public final static String ADD_REMOVE_LAYER_NAME_KEY = "9";
    public final static int ADD_REMOVE_LAYER_ACTION = 10;
    public final static String ADD_REMOVE_LAYER_ACTION_KEY = "10";
    public final static int FILMSTACK_NAME_ACTION = 11;
    public final static String FILMSTACK_NAME_KEY = "11";
    public final static int SET_INTENSITY_ACTION = 12;
    public final static String SET_INTENSITY_KEY = "12";
    public final static int LOAD_CALIBRATION_ACTION = 13;
    public final static String LOAD_CALIBRATION_KEY = "13";

    //--OUTPUT REGISTERT MODBUS DATA KEYS
    public final static int SOFTWARE_VERSION_DATA = 10;
    /**
     * Values 10 to 13 also appear among the input keys above, so a number has meaning only within
     * its group.
     */
    public final static int SYSTEM_STATUS_DATA = 11;
    public final static int WARNING_STATUS_DATA = 12;
    public final static int EXCEPTION_STATUS_DATA = 13;
    public final static int MEASURED_DATA_CHANNEL_ONE = 14;
    public final static int GOF_DATA_CHANNEL_ONE = 15;
    public final static int MEASURED_DATA_CHANNEL_TWO = 16;
    public final static int GOF_DATA_CHANNEL_TWO = 17;
    public final static int INTEGRATION_DATA_CHANNEL_ONE = 18;
    public final static int SIGNAL_LEVEL_CHANNEL_ONE = 19;
    public final static int INTEGRATION_DATA_CHANNEL_SECOND = 20;
    public final static int SIGNAL_LEVEL_CHANNEL_SECOND = 21;
    public final static int THICKNESS_ONE_FLOAT = 22;
    public final static int THICKNESS_TWO_FLOAT = 23;
    public final static int INTTIME_MICROSEC = 24;

    //-- STATUS REGISTERS MODBUS DATA KEYS
    public final static int WAFER_ID = 100;
    public final static String WAFER_ID_KEY = "100";
    public final static int LOGGING_FLAG = 101;
    public final static String LOGGING_FLAG_KEY = "101";
    public final static int THICKNESS_ERROR_CHANNEL_ONE = 102;
    public final static int THICKNESS_ERROR_CHANNEL_TWO = 103;
    public final static int MAX_INTENSITY_CHANNEL_ONE = 104;


    //-- STATUS IMAGE CODES
    public final static byte IDLE_IMAGE_STATUS = 0x00;
    /**
     * The value 1 is REQUEST_READ here but REQUEST_WRITTEN in the client class, and the value 3
     * exists only on this side.
     */
    public final static byte REQUEST_READ_IMAGE_STATUS = 0x01;
    public final static byte RESPONSE_READY_IMAGE_STATUS = 0x02;
    public final static byte RESPONSE_WRITTEN_IMAGE_STATUS = 0x03;


    //--SYSTEM USAGE CODES
    public final static byte READY_STATUS                 = 0x00;
    public final static byte MEASUREMENT_STATUS           = 0x01;
    public final static byte CALCULATION_STATUS           = 0x02;
    public final static byte EXCEPTION_STATUS             = 0x03;
    public final static byte BUSY_STATUS                  = 0x04;

    //--WARNING CODES
    public final static byte NO_WARNING       = 0x00;
    public final static byte LOW_SIGNAL       = 0x01;
    public final static byte HIGH_SIGNAL      = 0x02;
    public final static byte LOW_MEMORY       = 0x03;

    //--EXCEPTION CODES
    public final static byte NO_EXCEPTION                  = 0x00;
    /**
     * These codes start above BUSY_STATUS (0x04), so apart from NO_EXCEPTION they never share a
     * value with a usage or warning code.
     */
    public final static byte DATA_ACQUISITION_EXCEPTION   = 0x05;
    public final static byte CALCULATION_EXCEPTION        = 0x06;
    public final static byte UNKNOWN_EXCEPTION            = 0x07;
    public final static byte REQUEST_CONTENT_EXCEPTION    = 0x08;
    public final static byte FEATURE_NOT_SUPPORTED_EXCEPTION    = 0x09;
    public final static byte HARDWARE_NOT_RESPONDING_EXCEPTION    = 0x0a;


    //-- MESSAGE LENGTHS

    public final static int EXCEPTION_RESPONSE_LENGTH = 0x04*4;
    /**
     * These are plain byte counts. STATUS_REQUEST_LENGTH (4*4 = 16) equals the client's
     * STATUS_RESPONSE_LENGTH, and the 40 and 48 below equal its MEAS_RESPONSE_LENGTH and
     * MEAS_DIAG_RESPONSE_LENGTH.
     */
    public final static int STATUS_REQUEST_LENGTH = 4*4;
    public final static int STROBE_REQUEST_LENGTH = 19;
    public final static int MEAS_REQUEST_LENGTH = 40;
    public final static int MEAS_DIAG_REQUEST_LENGTH = 48;
    public final static int LAYER_REQUEST_LENGTH = 58;
    public final static int FILMSTACK_REQUEST_LENGTH  = 56;
    public final static int MAX_INTENSITY_REQUEST_LENGTH = 18;
    public final static int SET_INTENSITY_REQUEST_LENGTH = 17;
    public final static int LOAD_CALIBRATION_REQUEST_LENGTH = 36;



    //-- ABSTRACT METHOD to allow access to protocol

    public abstract void addWriteRegisters(byte [] msg) throws IOException;

    /**
     * This is the reverse of the client class: writes arrive as one whole message, and each stored
     * value is read back by offset as an Object.
     */
    public abstract Object getWriteRegisters(int offset);

    /**
     * Read values are stored by offset as Objects, and getReadRegisters hands out bytes for the
     * same offset.
     */
    public abstract void addReadRegisters(int offset,Object value);

    public abstract byte[] getReadRegisters(int offset);

    public abstract boolean hasOutputReady();

    /**
     * Status passes through as a single byte, the same type as the image status codes declared
     * above.
     */
    public abstract byte getStatus();

    public abstract void setStatus(byte status);

    public abstract void resetOutput();

    public abstract int getDataLength(boolean isMeasMsg);

    public abstract byte[] getOutMessage(boolean isRaw);

	public abstract byte[] getRawInputMessage();

    //==========================================
    //--Dummy implementations to comply with ProcessImage INTERFACE
    @Override
    public DigitalOut[] getDigitalOutRange(int offset, int count) throws IllegalAddressException {
        // These overrides return null instead of an empty array or an object, so callers must
        // check for null first.
        return null;
    }

    @Override
    public DigitalOut getDigitalOut(int ref) throws IllegalAddressException {
        return null;
    }

    @Override
    public int getDigitalOutCount() {
        // The counts are zero, in line with the null accessors.
        return 0;
    }

    @Override
    public DigitalIn[] getDigitalInRange(int offset, int count) throws IllegalAddressException {
        return null;
    }

    @Override
    public DigitalIn getDigitalIn(int ref) throws IllegalAddressException {
        return null;
    }

    @Override
    public int getDigitalInCount() {
        return 0;
    }


    @Override
    public InputRegister[] getInputRegisterRange(int offset, int count) throws IllegalAddressException {
        return null;
    }

    @Override
    public InputRegister getInputRegister(int ref) throws IllegalAddressException {
        return null;
    }

    @Override
    public int getInputRegisterCount() {
        return 0;
    }

    @Override
    public Register[] getRegisterRange(int offset, int count) throws IllegalAddressException {
        return null;
    }

    @Override
    public Register getRegister(int ref) throws IllegalAddressException {
        return null;
    }

    @Override
    public int getRegisterCount() {
        return 0;
    }

    //--Dummy coil access

    public boolean[] getCoilsRange(int offset, int count) {
        // Coil reads give null, and the count is zero.
        return null;
    }

    public int getCoilsCount() {
        return 0;
    }

    /**
     * The coil values passed in are ignored.
     */
    public void writeCoils(int ref, boolean[] coils) {
    }



    //==============================================
    // Property Change Notification

    /**
     * Notifies the registered listeners of request property changes.
     */
    protected PropertyChangeSupport m_changeSupport;

    /**
     * Registers the listener for all request properties.
     *
     * @param setter the listener to register; ignored when null
     */
    public synchronized void addPropertyChangeListener(
            PropertyChangeListener setter) {
        // A null listener is dropped before m_changeSupport is created. If only nulls are ever
        // passed, the field stays null and firePropertyChange does nothing.
        if (setter == null) {
            return;
        }
        // The support object is created on the first registration. Because the method is
        // synchronized, two threads making a first call together cannot each create a support
        // object and lose the other's listener.
        if (m_changeSupport == null) {

            m_changeSupport = new PropertyChangeSupport(this);
        }
        // Registering by name, instead of once for all properties, means the listener hears only
        // these ten names. An event fired under any other name does not reach it.
        m_changeSupport.addPropertyChangeListener(DATA_PROPERTY, setter);
        m_changeSupport.addPropertyChangeListener(STROBE_PROPERTY, setter);
        m_changeSupport.addPropertyChangeListener(LAYER_ADD_PROPERTY, setter);
        m_changeSupport.addPropertyChangeListener(FILMSTACK_CHANGE_PROPERTY, setter);
        m_changeSupport.addPropertyChangeListener(MAX_INTENSITY_PROPERTY, setter);
        m_changeSupport.addPropertyChangeListener(SET_INTENSITY_PROPERTY, setter);
        m_changeSupport.addPropertyChangeListener(LOAD_CALIBRATION_PROPERTY, setter);
        m_changeSupport.addPropertyChangeListener(UNKNOWN_PROPERTY, setter);
        m_changeSupport.addPropertyChangeListener(RAW_DATA_PROPERTY, setter);
        m_changeSupport.addPropertyChangeListener(DATA_CALC_PROPERTY, setter);
    }

    /**
     * Remove the PropertyChangeListener
     *
     * @param setter the listener to remove; ignored when null
     */
    public synchronized void removePropertyChangeListener(
            PropertyChangeListener setter) {
        // There is nothing to remove before any listener has been added, because the support
        // object is only created in addPropertyChangeListener.
        if (setter == null || m_changeSupport == null) {
            return;
        }
        // This list must hold the same names as addPropertyChangeListener. A name left out here
        // keeps the listener attached for that property after removal.
        m_changeSupport.removePropertyChangeListener(DATA_PROPERTY, setter);
        m_changeSupport.removePropertyChangeListener(STROBE_PROPERTY, setter);
        m_changeSupport.removePropertyChangeListener(LAYER_ADD_PROPERTY, setter);
        m_changeSupport.removePropertyChangeListener(FILMSTACK_CHANGE_PROPERTY, setter);
        m_changeSupport.removePropertyChangeListener(MAX_INTENSITY_PROPERTY, setter);
        m_changeSupport.removePropertyChangeListener(SET_INTENSITY_PROPERTY, setter);
        m_changeSupport.removePropertyChangeListener(LOAD_CALIBRATION_PROPERTY, setter);
        m_changeSupport.removePropertyChangeListener(UNKNOWN_PROPERTY, setter);
        m_changeSupport.removePropertyChangeListener(RAW_DATA_PROPERTY, setter);
        m_changeSupport.removePropertyChangeListener(DATA_CALC_PROPERTY, setter);
    }

    /**
     * Notifies the registered listeners, if any, of a property change.
     *
     * @param property the property name
     * @param oldValue the old value
     * @param newValue the new value
     */
    protected void firePropertyChange(String property, boolean oldValue, boolean newValue) {
        // The field is read once into a local so that the null check and the fire call use the
        // same reference. This method is not synchronized.
        PropertyChangeSupport changeSupport = m_changeSupport;
        if (changeSupport == null) {
            return;
        }
        // PropertyChangeSupport sends no event when the old and new values are equal. For example,
        // (DATA_PROPERTY, false, true) notifies listeners, while (DATA_PROPERTY, true, true)
        // notifies none.
        changeSupport.firePropertyChange(property, oldValue, newValue);
    }
}
