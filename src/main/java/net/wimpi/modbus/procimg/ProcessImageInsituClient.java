/*
 * Collects the constants a client-side in-situ process image works with: request codes, register
 * keys held in both int and decimal-string form, status, warning and exception codes, and message
 * lengths. Concrete subclasses provide the register storage through the abstract methods. Outgoing
 * values are stored by offset, while an incoming message is passed in whole as a byte array and
 * then read back by offset. Every ProcessImage accessor implemented here answers null or zero, so
 * register data moves only through the abstract methods.
 */
package net.wimpi.modbus.procimg;

import java.io.IOException;

/**
* Base process image for in-situ client implementations.
*/
public abstract class ProcessImageInsituClient implements ProcessImage {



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
     * These two codes are written in decimal: 22 and 23 are 0x16 and 0x17, well above the 0x00 to
     * 0x08 run of codes before them.
     */
    public final static byte GET_THICKNESS_FLOAT_REQUEST = 22;
    public final static byte GET_INTTIME_MICROSEC_REQUEST = 23;


    //--REQUESTS FOR OUT MODBUS DATA
    public final static int RAW_MEAS_DATA_REQUEST = 30;
    /**
     * These are declared as int, not byte. Both values are below 128, so a code read as a signed
     * byte still compares equal to them after widening to int.
     */
    public final static int DATA_CALC_REQUEST = 31;

    //-- INPUT REGISTERT MODBUS DATA KEYS
    public final static int REQUEST_TYPE_DATA = 0;
    /**
     * Each String key is the decimal text of the int beside it, for example 10 with "10". Change
     * both together, or a lookup using one form will miss entries stored under the other.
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
     * The output keys start at 10, so the values 10 to 13 also appear among the input keys above
     * (ADD_REMOVE_LAYER_ACTION to LOAD_CALIBRATION_ACTION). A number only has meaning together
     * with the group it came from.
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
    /**
     * Status keys begin at 100, which keeps them clear of the 0 to 24 used by the input and output
     * key groups.
     */
    public final static String WAFER_ID_KEY = "100";
    public final static int LOGGING_FLAG = 101;
    public final static String LOGGING_FLAG_KEY = "101";
    public final static int THICKNESS_ERROR_CHANNEL_ONE = 102;
    public final static int THICKNESS_ERROR_CHANNEL_TWO = 103;
    public final static int MAX_INTENSITY_CHANNEL_ONE = 104;


    //-- STATUS IMAGE CODES
    public final static byte IDLE_IMAGE_STATUS = 0x00;
    public final static byte REQUEST_WRITTEN_IMAGE_STATUS = 0x01;
    public final static byte RESPONSE_READY_IMAGE_STATUS = 0x02;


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
     * Exception codes begin at 0x05, one above BUSY_STATUS, so apart from NO_EXCEPTION they never
     * share a value with a system usage or warning code.
     */
    public final static byte DATA_ACQUISITION_EXCEPTION   = 0x05;
    public final static byte CALCULATION_EXCEPTION        = 0x06;
    public final static byte UNKNOWN_EXCEPTION            = 0x07;
    public final static byte REQUEST_CONTENT_EXCEPTION    = 0x08;
    public final static byte FEATURE_NOT_SUPPORTED_EXCEPTION    = 0x09;
    public final static byte HARDWARE_NOT_RESPONDING_EXCEPTION    = 0x0a;


    //--in message lengths
    public final static byte STATUS_REQUEST_LENGTH = 0x02;
    /**
     * 19*4 is 76, which fits a signed byte (at most 127). A product above 127 would not compile
     * into a byte constant without a cast.
     */
    public final static byte MEAS_REQUEST_LENGTH   = 19*4;
    public final static byte STROBE_REQUEST_LENGTH = 0x05;
    public final static int LAYER_REQUEST_LENGTH = 44;
    public final static int FILMSTACK_REQUEST_LENGTH  = 42;

    //-- CONSTANTS FOR RESPONSES
    
    public final static int EXCEPTION_RESPONSE_LENGTH = 0x04*4;
    /**
     * These are written as multiples of 4: 4*4 is 16 bytes, 10*4 is 40 and 12*4 is 48.
     */
    public final static int STATUS_RESPONSE_LENGTH = 4*4;
    public final static int MEAS_RESPONSE_LENGTH = 10*4;
    public final static int MEAS_DIAG_RESPONSE_LENGTH = 12*4;
    public final static int MAX_INTENSITY_REQUEST_LENGTH = 0x02;

    public final static int SET_INTENSITY_REQUEST_LENGTH = 0x03;

    public final static int LOAD_CALIBRATION_REQUEST_LENGTH = 22;

    //-- ABSTRACT METHOD to allow access to protocol

    public abstract void addWriteRegisters(int offset,Object value) throws IOException;
    
    /**
     * This is the read-back side of addWriteRegisters. The offset is the only link between the two
     * calls, and the value given as an Object there comes back here as bytes.
     */
    public abstract byte[] getWriteRegisters(int offset);

    /**
     * Reads take a whole incoming message at once. getReadRegisters and getReadRegistersString
     * then look values up by offset, the first as bytes and the second as an Object.
     */
    public abstract void addReadRegisters(byte [] msg);

    public abstract Object getReadRegistersString(int offset);

    public abstract byte[] getReadRegisters(int offset);

    public abstract void resetOutput();

    public abstract int getDataLength();

    public abstract byte[] getOutMessage();

	public abstract byte[] getInMessage();

    public abstract boolean clearResponse();


    //==========================================
    //--Dummy implementations to comply with ProcessImage INTERFACE
    @Override
    public DigitalOut[] getDigitalOutRange(int offset, int count) throws IllegalAddressException {
        // These range and lookup overrides return null rather than an empty array or an object, so
        // any caller must check for null before using the result.
        return null;
    }

    @Override
    public DigitalOut getDigitalOut(int ref) throws IllegalAddressException {
        return null;
    }

    @Override
    public int getDigitalOutCount() {
        // The counts report zero, which matches the null results of the accessors beside them.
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
        // Coil reads give null and a count of zero, the same as the interface accessors above.
        return null;
    }

    public int getCoilsCount() {
        return 0;
    }

    /**
     * The coil values passed in are dropped without being stored or checked.
     */
    public void writeCoils(int ref, boolean[] coils) {
    }
}
