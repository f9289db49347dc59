/*
 * Builds outgoing request frames from typed fields and reads typed values back out of the response
 * bytes. addWriteRegisters checks and encodes each field into bytes and stores them in
 * m_outputData under the field number. The second byte of field 0 becomes the request type. That
 * type drives getRequestLength, getHeader and getOutMessage, which join the header and the stored
 * fields in a fixed order, and it also decides which response fields getReadRegisters returns.
 * addReadRegisters keeps a copy of the reply, which getReadRegisters then slices at fixed byte
 * offsets until clearResponse drops it.
 */
package net.wimpi.modbus.procimg;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.wimpi.modbus.util.ModbusUtil;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Category;

/**
 * This class manages input (as viewable by slave) and output data (alterable by
 * master) for MProbe servers and clients.
 *
 */
public class ProcessImageMProbeClient extends ProcessImageInsituClient {

    // instance attributes
    private final Map m_outputData = new HashMap();
    /**
     * Second byte of the last accepted field 0; it is 0 until one is stored, and resetOutput does
     * not reset it.
     */
    private byte m_requestType;
    /**
     * Private copy of the last non-empty response; null when none has arrived or after
     * clearResponse.
     */
    private byte[] m_responseData;
    private static final Category m_cat = Category.getInstance(ProcessImageMProbeClient.class);
    /**
     * Filler byte for unused positions in fixed-length text fields.
     */
    private static final byte ASTERICK = '*';
    
    /**
     * Returns the request type taken from field 0, which selects the frame layout and which
     * response fields can be read.
     */
    public byte getLastRequestType() {
        return m_requestType;
    }

    /**
     * Stores the data of the given field type in the output data. String
     * fields are padded with asterisks up to their fixed length, numeric
     * fields are converted to registers.
     *
     * @param type the field type
     * @param data the field value
     * @throws IOException if the data is null or has the wrong type or size.
     */
    public void addWriteRegisters(int type, final Object data)
            throws IOException {
        // Checks that fail set this message and break out of the switch; the single throw after
        // the switch reports it.
        String message = null;
        if (data == null) {
            throw new IOException(getClass().getName() + ":addWriteRegisters write data == null");
        }
        switch (type) {
            case 0: {
                // Field 0 must be exactly two bytes; any other length is rejected before the
                // request type is read from it.
                if (!(data instanceof byte[])||((byte[])data).length!=2) {
                    message = "RequestType should be byte[]";
                    break;
                } else {
                    m_outputData.put("0",data );
                    m_requestType= ((byte[])data)[1];
                }
                break;
            }
            case 1: {
                if (!(data instanceof String)) {
                    message = "Receipe name should be a String";
                } else {
                    // getBytes uses the platform default charset, so the 10-byte limit applies to
                    // encoded bytes, not characters; for example, "ABC" is stored as ABC followed
                    // by seven asterisks.
                    byte[] id =((String)data).getBytes();
                    if(id.length>10)
                    {
                        message="Receipe name is longer than 10 bytes";
                        break;
                    }
                    byte[] padding=createFillRegister(10);
                    System.arraycopy(id, 0, padding, 0, id.length);
                    // Store data
                    m_outputData.put("1", padding);
                }
                break;
            }
            case 2: {
                if (!(data instanceof int[])) {
                    message = "Expectred thickness should be int[]";
                } else {
                    // Only element 0 is encoded; an empty array throws
                    // ArrayIndexOutOfBoundsException here rather than setting a message.
                    byte[] db = ModbusUtil.intToRegisters(((int[]) data)[0]);
                    // Store unsigned integers
                    m_outputData.put("2", db);
                }
                break;
            }
            case 3: {
                if (!(data instanceof short[])) {
                    message = "Integration time should be short[]";
                } else {
                    // Only the first short is used and stored as one register.
                    byte [] db=ModbusUtil.shortToRegister(((short[])data)[0]);
                    m_outputData.put("3", db);
                }
                break;
            }
            case 4: {
                if (!(data instanceof String)) {
                    message = "Receipe name should be a String";
                } else {
                    // An empty name ends up as ten asterisks either way: this branch fills
                    // directly, and the else branch copies zero bytes over the filler.
                    if(data=="") {
                      byte [] padding=createFillRegister(10);
                      // Store data
                      m_outputData.put("4", padding);  
                        
                    } 
                else if(data instanceof String)   {
                    byte[] id =((String)data).getBytes();
                    if(id.length>10)
                    {
                        message="Receipe name is longer than 10 bytes";
                        break;
                    }
                    byte[] padding=createFillRegister(10);
                    System.arraycopy(id, 0, padding, 0, id.length);
                    // Store data
                    m_outputData.put("4", padding);
                }
                }
                break;
            }
            case 5: {
                if (!(data instanceof int[])) {
                    message = "Expectred thickness should be int[]";
                } else {
                    byte[] db = ModbusUtil.intToRegisters(((int[]) data)[0]);
                    // Store unsigned integers
                    m_outputData.put("5", db);
                }
                break;
            }
            case 6: {
                if (!(data instanceof short[])) {
                    message = "Integration time should be short[]";
                } else {
                    byte [] db=ModbusUtil.shortToRegister(((short[])data)[0]);
                    m_outputData.put("6", db);
                }
                break;
            }
            case 7: {
                // The byte[] is stored as given, with no length check and no copy.
                if (!(data instanceof byte[])) {
                    message = "Strobe action should be byte[] type";
                } else {
                    
                   m_outputData.put("7", data); 

                }
                break;
            }
            case 8: {
                if (!(data instanceof short[])) {
                    message = "Strobe delay should be short[] type";
                } else {
                    byte [] db=ModbusUtil.shortToRegister(((short[])data)[0]);
                    m_outputData.put("8", db);
                }
                break;
            }
            case 9: {

                if (!(data instanceof String)) {
                    message = "Material name should be a String";
                } else {
                    byte[] id =((String)data).getBytes();
                    // Same padding scheme as the recipe name but 40 bytes wide; a 41-byte encoded
                    // name is rejected.
                    if(id.length>40)
                    {
                        message="Material nameis longer than 40 bytes";
                        break;
                    }
                    byte[] padding=createFillRegister(40);
                    System.arraycopy(id, 0, padding, 0, id.length);
                    // Store data
                    m_outputData.put("9", padding);
                }
                break;
            }
            case 10: {
                // Stored without a type check; getWriteRegisters casts it to byte[], so anything
                // else fails with ClassCastException when the frame is built.
                m_outputData.put("10", data);
                break;
            }
            case 11: {

                if (!(data instanceof String)) {
                    message = "Filmstack name should be a String";
                } else {
                    byte[] id =((String)data).getBytes();
                    if(id.length>40)
                    {
                        message="Filmstack name is longer than 40 bytes";
                        break;
                    }
                    byte[] padding=createFillRegister(40);
                    System.arraycopy(id, 0, padding, 0, id.length);
                    // Store data
                    m_outputData.put("11", padding);
                }
                break;
            }
            case 12: {
                // Any other type is dropped silently: no message is set, so no exception is
                // thrown.
                if (data instanceof byte[]) {
                    m_outputData.put("12", data);
                }
                break;
            }
            case 13: {

                if (!(data instanceof String)) {
                    message = "Filmstack name should be a String";
                } else {
                    byte[] id =((String)data).getBytes();
                    // Limit and filler width here are 20 bytes.
                    if(id.length>20)
                    {
                        message="Filmstack name is longer than 40 bytes";
                        break;
                    }
                    byte[] padding=createFillRegister(20);
                    System.arraycopy(id, 0, padding, 0, id.length);
                    // Store data
                    m_outputData.put("13", padding);
                }
                break;
            }
            case 22:
            case 23:
            // These request types carry only field 0, so any data given here is discarded.
            case 30: {
                // Nothing should go here
                break;
            }
            case 31: {
                // Stored as given; getRequestLength and getOutMessage append its full length after
                // field 0.
                m_outputData.put(String.valueOf(type), data);
                break;
            }
            case 100: {

                if (!(data instanceof String)) {
                    message = "WaferID should be a String";
                } else {
                    byte[] id =((String)data).getBytes();
                    if(id.length>40)
                    {
                        message="WaferID is longer than 40 bytes";
                        break;
                    }
                    byte[] padding=createFillRegister(40);
                    System.arraycopy(id, 0, padding, 0, id.length);
                    // Store data
                    m_outputData.put("100", padding);
                }
                break;
            }
            case 101: {

                if (!(data instanceof byte[])) {
                    message = "Logging_Flag should be a byte[]";
                } else {
                    //Logging flags
                    m_outputData.put("101", data);
                }
                break;
            }
            default: {
                 
                   // Unknown field numbers are stored under the Integer key, so only
                   // getWriteRegisters' default branch finds them again.
                   m_outputData.put(type, data);
                    
                    break;
            }

        }
        // The exception is thrown only after the switch; a rejected field leaves any earlier value
        // for that field in place.
        if (message != null) {
            throw new IOException(getClass().getName() + ":addWriteRegisters " + message);
        }
    }

    /**
     * Returns a new array of the given size filled with asterisks, which the text cases overwrite
     * from the start.
     */
    private byte[] createFillRegister(int size)
    {
        byte[] ret= new byte[size];
        Arrays.fill(ret, ASTERICK);
        return ret;
    }

    /**
     * Returns the stored array itself, not a copy, or null when the field was never set or the map
     * is empty.
     */
    public synchronized byte[] getWriteRegisters(int type) {
        byte[] ret = null;
        if (m_outputData != null && !m_outputData.isEmpty()) {
            switch (type) {
            case 0:
                ret = (byte[]) m_outputData.get("0");
                break;
            case 1:
                ret = (byte[]) m_outputData.get("1");
                break;
            case 2:
                ret = (byte[]) m_outputData.get("2");
                break;
            case 3:
                ret = (byte[]) m_outputData.get("3");
                break;
            case 4:
                ret = (byte[]) m_outputData.get("4");
                break;
            case 5:
                ret = (byte[]) m_outputData.get("5");
                break;
            case 6:
                ret = (byte[]) m_outputData.get("6");
                break;
            case 7:
                ret = (byte[]) m_outputData.get("7");
                break; 
            case 8:
                ret = (byte[]) m_outputData.get("8");
                break;
            case 9:
                ret = (byte[]) m_outputData.get("9");
                break;
            case 10:
                ret = (byte[]) m_outputData.get("10");
                break;
            case 11:
                ret = (byte[]) m_outputData.get("11");
                break;
            case 12:
                ret = (byte[]) m_outputData.get("12");
                break;
            case 13:
                ret = (byte[]) m_outputData.get("13");
                break;
            case 31:
                // Same key as addWriteRegisters uses for field 31: the String "31".
                ret = (byte[]) m_outputData.get(String.valueOf(type));
                break;
            case 100:
                ret = (byte[]) m_outputData.get("100");
                break;
            case 101:
                ret = (byte[]) m_outputData.get("101");
                break;
            default: {
                // Boxed Integer key, matching the default branch of addWriteRegisters.
                ret =(byte[]) m_outputData.get(type);
                break; 
            }
            }
        }
        return ret;
    }

    /**
     * Stores a copy of the <tt>byte[]</tt> received as response from the
     * slave. Null or empty data is ignored.
     *
     * @param data the response data to be stored.
     */
    public synchronized void addReadRegisters(byte[] data) {
        // Any exception while copying or logging is swallowed, so callers never see a failure from
        // here.
        try {
            if (data != null && data.length > 0) {
                m_responseData = new byte[data.length];
                System.arraycopy(data, 0, m_responseData, 0, data.length);
                
                m_cat.debug("Response body received and processed by MOdbusClient:");
                // The bytes are formatted only to log them; the stored copy is what the read
                // methods use.
                String dataString =ModbusUtil.toByteString(data);
                m_cat.debug(dataString);                 
             
            }
        } catch (Exception ignore) {
        }

    }

    /**
     * Decodes the selected slice with the platform default charset; returns null when the field is
     * absent or empty.
     */
    public Object getReadRegistersString(int type) {
        String ret = null;
        byte[] data = getReadRegisters(type);
        if (data != null && data.length > 0) {
            ret = new String(data);
        }
        return ret;
    }

    /**
     * Reads m_responseData at fixed offsets; the fixed-width cases do not check its length, so a
     * reply shorter than the slice makes arraycopy throw IndexOutOfBoundsException.
     */
    public byte[] getReadRegisters(int type) {
        byte[] ret = null;
        if (m_responseData != null) {
            switch (type) {
            case 10: {
                ret = new byte[10];
                // Bytes 0 to 9 of the response.
                System.arraycopy(m_responseData, 0, ret, 0, 10);

                break;
            }
            case 11: {
                //Status
                ret = new byte[2];
                int pos=10;
                System.arraycopy(m_responseData, pos, ret, 0, 2);

                break;
            }
            case 12: {
                //Error Code
                ret = new byte[2];
                int pos=12;
                System.arraycopy(m_responseData, pos, ret, 0, 2);
                break;
            }
            case 13: {
                ret = new byte[2];
                int pos=14;
                System.arraycopy(m_responseData, pos, ret, 0, 2);

                break;
            }
            case 14: {
                //Thickness
                if(m_requestType!=0)
                {
                    ret = new byte[4];
                    int pos=16;
                    System.arraycopy(m_responseData, pos, ret, 0, 4);

                }
                break;
            }
            case 15: {
                //Thickness_GoF
                if(m_requestType!=0)
                {
                    ret = new byte[4];
                    int pos=24;
                    System.arraycopy(m_responseData, pos, ret, 0, 4);

                }
                break;
            }
            case 16: {
                //Thickness_MSE
                if(m_requestType!=0)
                {
                    ret = new byte[4];
                    int pos=28;
                    System.arraycopy(m_responseData, pos, ret, 0, 4);

                }
                break;
            }
            case 17: {
                if(m_requestType!=0)
                {
                    ret = new byte[4];
                    int pos=36;
                    System.arraycopy(m_responseData, pos, ret, 0, 4);

                }
                break;
            }
            case 18: {
                //Fit Status
                if(m_requestType==2)
                {

                    ret = new byte[2];
                    int pos=40;
                    System.arraycopy(m_responseData, pos, ret, 0, 2);

                }
                break;
            }
            case 19: {
                //Optical Cam Temperature
                if(m_requestType==2)
                {

                    ret = new byte[2];
                    int pos=42;
                    System.arraycopy(m_responseData, pos, ret, 0, 2);

                }
            break;
            }
            case 20: {
                //Optical Spec Temperature
                if(m_requestType==2)
                {

                    ret = new byte[2];
                    int pos=44;
                    System.arraycopy(m_responseData, pos, ret, 0, 2);

                }
            break;
            }
            case 21: {
                //Optical Lamp Temperature
                if(m_requestType==2)
                {

                    ret = new byte[2];
                    int pos=46;
                    System.arraycopy(m_responseData, pos, ret, 0, 2);

                }

            break;
            }
            case 22:
            case 23: {
                // These types read bytes 16 to 19 whatever the request type is.
                ret = new byte[4];
                int pos=16;
                System.arraycopy(m_responseData, pos, ret, 0, 4);
                break;
            }

            case 30: {

                // Spectrum: length register at offset 16, data follows it
                int pos=16;
                // The two-byte length register at offsets 16 and 17 must be present before it is
                // read.
                if(m_responseData.length < pos+2)
                    break;
                int length= ModbusUtil.registerToUnsignedShort(m_responseData, pos); 

                // Rejects a zero length or one longer than the bytes after the register; for a
                // 30-byte reply at most 12 bytes fit, so a length of 10 returns bytes 18 to 27.
                if(length<=0 || length > m_responseData.length - (pos+2))
                    break;


                    ret=new byte[length];
                    System.arraycopy(m_responseData, pos+2, ret, 0, length);

                break;
            }    
    case 102: {
        //Mean Square Error
        if(m_requestType!=0)
        {
            // Overlaps the thickness slice at 16 to 19 and reads bytes 20 to 23.
            ret = new byte[4];
            int pos=20;
            System.arraycopy(m_responseData, pos, ret, 0, 4);
        }

        break;
    }

    case 103: {
        //Quality Index
        if(m_requestType!=0)
        {
            ret = new byte[4];
            int pos=32;
            System.arraycopy(m_responseData, pos, ret, 0, 4);
        }

        break;
    }
    case 104: {
        //CTR Command byte
        ret = new byte[2];
        int pos=16;
        System.arraycopy(m_responseData, pos, ret, 0, 2);

        break;
    }
            default: {

                // Other types read a one-byte length at offset 16 and return that many bytes from
                // offset 17.
                int pos=16;
                if(m_responseData.length < pos+1)
                    break;
                // The byte is signed, so counts above 127 become negative and are rejected by the
                // next check.
                int length= m_responseData[16]; 
                if(length < 0 || length > m_responseData.length - (pos+1))
                    break;
                ret = new byte[length];

                System.arraycopy(m_responseData, pos+1, ret, 0, length);
        
                break;
            }

            }
        }
        return ret;
    }

     /**
      * Clears the stored fields but leaves the request type, so later length calls still use the
      * old type.
      */
     public synchronized void resetOutput() {
        if (m_outputData != null && !m_outputData.isEmpty()) {
            m_outputData.clear();
        }
    }
    
    /**
     * Returns the payload length for the header: fixed per request type, or 2 plus the size of the
     * type's own stored field.
     */
    public int getRequestLength()
    {
        int ret=2;
        switch(m_requestType)
        {
            case 0:
                //Heartbeat
                ret=2;
                break;
            case 1:
            case 2:
                ret=76;
                break;
            case 3:
                ret=5;
                break;
            case 4:
                ret=44;
                break;
            case 5:
                ret=42;
                break;
            case 6:
                ret=2;
                break;
            case 7:
                 ret=3;
                 break;
            case 8:
                ret=22;
                break;
            case 22:
            case 23:
                ret=2;
                break;
            case 30:
                ret=2;
                break;
            case 31: {
               // Assumes field 31 is stored; if it is missing, data is null and the length read
               // throws NullPointerException.
               byte []data= getWriteRegisters(m_requestType);
               ret=2+data.length;
               break;
            }
           default:
               // Unknown request types use the field stored under the same number, and fall back
               // to 2 when there is none.
               byte []data= getWriteRegisters(m_requestType);
               if(data==null)
               {
                 ret=2;
                 break;
               }
               ret=2+data.length;

        }        
        m_cat.debug("Request:" +m_requestType +" length: " + ret);

        return ret;
    }

    /**
     * Fixed request length per code; -1 means the code has no fixed length.
     */
    private int determinePLCRequestLength(int code) {
        int ret=-1;
        
        switch(code)
        {
            case 50:
                ret=2;
                break;
            case 51:
            case 55:
            case 58:
                ret=1;
                break;
            case 52:
            case 53:
            case 54:
            case 56:
            case 60:
            case 72:
            case 92:
            case 94:
            case 121:
                ret=0;
                break;
            case 57:
                ret=9;
                break;
            case 73:
                ret=3;
                break;
            case 120: {   // Request Heart Beat
                ret = 1;
                break;
            }
        }
        return ret;
    }
    
    
    public int getRequestLengthPLC(int type){
        
        int ret;
        ret = determinePLCRequestLength(type);
        
        // Codes with no fixed length use the size of the stored field with the same number; if
        // none is stored, the result stays -1.
        if(ret == -1){
            byte o[] = getWriteRegisters(type);
            if(o != null){
              ret = o.length;
            }
        }
                
        return ret;
    }

     /**
      * Fixed response length per code, or -1 for codes not listed.
      */
     public static int determinePLCResponseLength(int code) {
        int ret=-1;
        switch(code)
        {
            case 50:
            case 51:
            case 52:
            case 53:
            case 55:
            case 57:
            case 71:
            case 73:
            case 90:
            case 93:
                ret=1;
                break;
            case 54:
                ret=1;
                break;
            case 56:
                ret=2;
                break;
            case 58:
                ret=9;
                break;
            case 60:
                ret=6;
                break;
            case 94:
                ret=1;
                break;
        }
        return ret;
    }


    /**
     * Header: four zero registers (8 bytes), then the request length. Lengths up to 255 take one
     * byte and larger ones take two. For example, a length of 76 adds the single byte 76, giving a
     * 9-byte header.
     */
    private byte[] getHeader() {
      byte[] ret=null;
      // With a null first argument addAll returns a copy of the second, which starts the header.
      ret= ArrayUtils.addAll(ret, ModbusUtil.shortToRegister((short)0));
      ret= ArrayUtils.addAll(ret, ModbusUtil.shortToRegister((short)0));
      ret= ArrayUtils.addAll(ret, ModbusUtil.shortToRegister((short)0));
      ret= ArrayUtils.addAll(ret, ModbusUtil.shortToRegister((short)0));

        int length=getRequestLength();
        if(length<=0xFF)
        {
            ret= ArrayUtils.add(ret, (byte)length);
        }
        else
        {
            // Lengths above 255 take a two-byte register instead of one byte, so the header grows
            // to 10 bytes.
            ret=ArrayUtils.addAll(ret, ModbusUtil.unsignedShortToRegister(length));
        }

        return ret;
    }


   /**
    * Returns null when no field is stored; otherwise the header followed by field 0 and the fields
    * of the current request type.
    */
   public byte[] getOutMessage() {
       byte[] ret=null;
        if (m_outputData != null && !m_outputData.isEmpty()) {

            // The header is built first, so getRequestLength runs even for a heartbeat and throws
            // here for type 31 without field 31.
            ret=ArrayUtils.addAll(ret, getHeader());
            switch(m_requestType)
            {
                case 0:
                    //Heartbeat message
                    ret = new byte[2];
                    ret[0] = 0;
                    ret[1] = 0;
                    break;
                case 1:
                case 2:
                    // Field order is fixed: 0, 100, 101, then 1 to 6. addAll skips a null
                    // argument, so an unset field is left out rather than reported.
                    ret=ArrayUtils.addAll(ret, getWriteRegisters(0));
                    ret=ArrayUtils.addAll(ret, getWriteRegisters(100));
                    ret=ArrayUtils.addAll(ret, getWriteRegisters(101));
                    ret=ArrayUtils.addAll(ret, getWriteRegisters(1));
                    ret=ArrayUtils.addAll(ret, getWriteRegisters (2));
                    ret=ArrayUtils.addAll(ret, getWriteRegisters(3));
                    ret=ArrayUtils.addAll(ret, getWriteRegisters(4));
                    ret=ArrayUtils.addAll(ret, getWriteRegisters(5));
                    ret=ArrayUtils.addAll(ret, getWriteRegisters(6));
                    break;
                case 3:
                    ret=ArrayUtils.addAll(ret, getWriteRegisters(0));

                    ret=ArrayUtils.addAll(ret, getWriteRegisters(7));
                    ret=ArrayUtils.addAll(ret, getWriteRegisters(8));
                    break;
                case 4:
                    ret=ArrayUtils.addAll(ret, getWriteRegisters(0));
                    ret=ArrayUtils.addAll(ret, getWriteRegisters(9));
                    ret=ArrayUtils.addAll(ret, getWriteRegisters(10));
                    break;
                case 5:
                    ret=ArrayUtils.addAll(ret, getWriteRegisters(0));
                    ret=ArrayUtils.addAll(ret, getWriteRegisters(11));
                    break;
                case 6:
                    ret=ArrayUtils.addAll(ret, getWriteRegisters(0));
                    break;
                case 7:
                    ret=ArrayUtils.addAll(ret, getWriteRegisters(0));

                    ret=ArrayUtils.addAll(ret, getWriteRegisters(12));
                    break;
                case 8:
                    ret=ArrayUtils.addAll(ret, getWriteRegisters(0));

                    ret=ArrayUtils.addAll(ret, getWriteRegisters(13));
                    break;
                case 22:
                case 23:
                    ret=ArrayUtils.addAll(ret, getWriteRegisters(0));
                    break;
                case 30:
                    ret=ArrayUtils.addAll(ret, getWriteRegisters(0));
                    break;
                case 31:
                    ret=ArrayUtils.addAll(ret, getWriteRegisters(0));
                    ret=ArrayUtils.addAll(ret, getWriteRegisters(31));
                    break;
                default:
                    ret=ArrayUtils.addAll(ret, getWriteRegisters(0));
                    // Unknown types append the field stored under the request type's own number,
                    // if any.
                    byte[]data=getWriteRegisters(m_requestType);
                    if(data!=null)
                    {
                        ret=ArrayUtils.addAll(ret, data);
                    }

            }
        }
        
        return ret;
    }

    /**
     * Returns the internal response array, not a copy, so callers' writes change what
     * getReadRegisters sees.
     */
    public byte[] getInMessage() {
       return m_responseData;
    }

    /**
     * Zero when no response is held.
     */
    public int getDataLength() {
        return m_responseData!=null?m_responseData.length:0;
    }

    /**
     * Reports whether a response was present, then drops it so later reads return null.
     */
    public synchronized boolean clearResponse() {
        boolean ret=m_responseData!=null;
        m_responseData=null;
        return ret;
    }

    /**
     * Always throws UnsupportedOperationException, whatever the flag.
     */
    public void resetImage(boolean fully) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    


}
