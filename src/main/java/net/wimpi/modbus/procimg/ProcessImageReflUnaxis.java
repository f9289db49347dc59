package net.wimpi.modbus.procimg;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.wimpi.modbus.util.ModbusUtil;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

/**
 * Process image for in-situ reflectometer.
 * 
 */

public class ProcessImageReflUnaxis extends ProcessImageInsituReflectometer{
    
        /**
         * Each request's decoded fields go into m_inputData and the computed results into
         * m_outputData, both keyed by decimal offset strings.
         */
        private static final Category m_cat = Category.getInstance(ProcessImageReflUnaxis.class);
    
    private final Map m_inputData;  //Holds input data
    private final Map m_outputData;  //Holds output data
    /**
     * 1 while a request is being processed, 2 once output is ready, 3 after the reply is built;
     * hasOutputReady checks for 2 or more.
     */
    private byte m_status;  //Operation status represented as bytes 0x01,0x02,0x03, etc. 
    private byte m_requestType=0;    
    /**
     * ASCII '*', treated as padding and removed from text fields.
     */
    private static final byte ASTERICK = 42;
    private byte[] m_rawInput;
        
    /**
     * Constructor
     */
    public ProcessImageReflUnaxis() {
        super();
        m_inputData = new HashMap();
        m_outputData = new HashMap();
        m_status=0;
    }
    /**
     * Returns the bytes in the window with every '*' removed, so an all-padding field becomes "".
     * The window must fit inside src, or ArrayIndexOutOfBoundsException follows.
     */
    private String extractString(byte[] src, int startIndex, int length) {
    
       byte[] ret = null;
       
       for (int i=startIndex; i < startIndex+length; i++){
           if (src[i]!=ASTERICK) {
               // Grows the array one byte at a time; ArrayUtils.add creates a new array when ret
               // is null.
               ret = ArrayUtils.add(ret, src[i]);
           }
       }
       // Decoded with the platform's default charset.
       return (ret==null ? "" : new String(ret));
}
        @Override
    public void addWriteRegisters(byte[] data) throws IOException {
        
            // Any failure, including a request too short for its fields, is rethrown as an
            // IOException carrying only the message.
            try {
                //data contains all the data, start from register 0, requestType byte is the very first one, tells how recive
                m_cat.debug("Request length="+data.length);
                // Byte 0 is not read; the request code is in byte 1 and fields start at byte 2.
                m_cat.debug(ModbusUtil.toByteString(data, 0, data.length));

                //Request is represented as bytes
                m_requestType = data[1];
                m_cat.debug("Request code:" + String.valueOf(m_requestType));
                boolean isMeas = false;
                boolean isStatus = (m_requestType==0); //status register read case - ModBus request

                if (isStatus) {
                    m_cat.debug("Requst type: STATUS REQUEST");
                }
                switch (m_requestType) {
                    case (1):
                    case (2):
                        
                        m_status = 1; //we are busy
                        //This data includes input data required in order to calculate output.
                        //Since we reusing input register for output registers, move the data                
                        if (!m_inputData.isEmpty()) {
                            // A measurement request replaces all previous input fields, including
                            // strobe, layer and file entries.
                            m_inputData.clear();
                        }
                        //keep the request type
                        m_inputData.put("0", m_requestType); 
                        isMeas=true; //default case
                        boolean isMeasDiag = false;
                        if (m_requestType==2) {
                            isMeasDiag = true;
                            isMeas=false; //no raw data
                            m_cat.debug("Request type:Measurement Diagnoistic request");
                        } else {
                            m_cat.debug("Request type:measurement request");
                        }
                        //The request contains requestType as byte and then the following 9 registers
                        int pos=2;
                        //RegisterCount In	40	Registers holding name in ASCII format
                        String waferId =extractString(data, pos, 40); pos+=40;
                        // A blank or all-'*' name is replaced with a default so the name is never
                        // empty downstream.
                        if (StringUtils.isBlank(waferId)) { //replace empty name with WaferID
                            waferId="WaferID";
                        }
                        m_cat.debug("WaferID= " + waferId);
                        m_inputData.put("100", waferId);                        
                        //Logging_Enable	U0	0/1 for logging, received as a full register
                        boolean log = (data[pos+1]==1); pos++; pos++;
                        m_inputData.put("101", log);
                        //RegisterCount In	10	Registers holding name in ASCII format
                        String recipe_name_1 = extractString(data,pos,10); pos+=10;
                        m_inputData.put("1", recipe_name_1);
                        //	Layer 1 Expect Thickness (32 bit)
                        int expectThick_1 = ModbusUtil.registersToInt(data,pos); pos+=4;
                        m_inputData.put("2", expectThick_1);
                        //	IntegrationTime In Unsigned word (16 bit) Layer 1 Integration Time	Value in ms.
                        short intTime_1 = ModbusUtil.registerToShort(data, pos); pos++; pos++;
                        m_inputData.put("3", intTime_1);
                        //RegisterCount In	10	Registers holding name in ASCII format
                        String recipe_name_2 = extractString(data,pos,10); pos+=10;
                        m_inputData.put("4", recipe_name_2);
                        //	Layer 2 Expect Thickness (32 bit)
                        int expectThick_2 = ModbusUtil.registersToInt(data,pos); pos+=4;
                        m_inputData.put("5", expectThick_2);
                        //	IntegrationTime In Unsigned word (16 bit) Layer 2 Integration Time	Value in ms.
                        short intTime_2 = ModbusUtil.registerToShort(data,pos); pos++; pos++;
                        m_inputData.put("6", intTime_2);
                        
                        //notify container about start
                        firePropertyChange("DATA_RECEIVED", false, true); 
                        
                        break;
                    case (3):
                        m_cat.debug("Request type:Strobe");
                         // Enable and channel come from byte 2, and the delay is read from the
                         // register starting at byte 3.
                         pos=2;
                         //	Func 1:Enable (U0 (8 bits)),Channel (U8 (8 bits)
                         m_inputData.put("7",data[pos]); pos++;
                        //	Channel dwell (U8 (8 bits)),Integration time (U8 (8 bits))
                        short delay = ModbusUtil.registerToShort(data,pos);
                        m_inputData.put("8",delay);
                        //notify container about start
                        firePropertyChange("STROBE_UPDATE", false, true);
                        break;
                    case (4):
                        m_cat.debug("Request type:Layer request");
                        pos=2;
                        //Layer name, 40 bytes
                        String matName = extractString(data,pos,40); pos+=40;
                        m_inputData.put("9",matName);
                        //Layer activate U0 (8 bits), U8 (8 bits)
                        byte[] act = new byte[2];
                        // These fixed indexes equal pos after the 40-byte name starting at byte 2.
                        act[0]=data[42];
                        act[1]=data[43];
                        m_inputData.put("10",act);
                        //notify container about start
                        firePropertyChange("LAYER_ADD", false, true);
                        break;
                    case (5):
                        m_cat.debug("Request type:Filmstack request");
                        pos=2;
                        //Filmstack name, 40 bytes
                        String flmName = extractString(data,pos,40); pos+=40;
                        m_inputData.put("11",flmName);
                        //notify container about start
                        firePropertyChange("FILMSTACK_CHANGE", false, true);
                        break;
                        
                        case (6): //check maximum intensity
                            m_cat.debug("Request type:MAX_INTENSITY request");
                            //Array with one element requestType 
                            m_inputData.put("0", m_requestType); 

                            //notify container about start
                            firePropertyChange("MAX_INTENSITY", false, true); 
                            break;
                        //set the intensity of the integration time
                        case (7):
                            m_cat.debug("Request type:SET_INTENSITY_REQUEST");
                            //The request contains requestType as byte and then the following register
                            pos=2;
                            //The request data
                            m_inputData.put("12", data[pos]); 

                            firePropertyChange("SET_INTENSITY", false, true); 
                            break;      
                    case (8):
                        m_cat.debug("Request type:LOAD_CALIRATION_REQUEST");
                        //The request contains requestType as byte and then the following 10 registers
                        pos=2;
                        //Character 20 8 bits Filename
                        String fileName = extractString(data,pos,20); pos+=10;
                        m_inputData.put("13",fileName);
                        //notify container about start
                        firePropertyChange("LOAD_CALIRATION", false, true);
                        break;

                    case (22):
                    case (23):
                        // Handled without notifying listeners: the error code is cleared and
                        // output is flagged ready right away.
                        m_inputData.put("0", m_requestType);
                        //No data in this request
                        addReadRegisters(13, (byte) 0);//no errors
                        //mark output as ready
                        setStatus((byte) 2); 
                        break;

                    case (30): //raw data request
                        m_cat.debug("Request RAW_MEAS_DATA_REQUESTY");
                        //Array with one element requestType 
                        m_inputData.put("0", m_requestType); 
                        //notify container about start
                        firePropertyChange("WAW_DATA_PROPERTY", false, true); 
                        break;

                    case (31): //incoming data request
                         m_cat.debug("Request DATA_CALC_REQUEST");
                        //Array with one element requestType 
                        m_inputData.put("0", m_requestType); 
                        //the data should be an array of floats
                        float mesDats[]=new float[(data.length-2)/4];
                        //The request contains requestType as byte and then 4-byte float registers
                        pos=2; int count=0;
                        while (pos < data.length-3) { //validation                            
                            mesDats[count]=ModbusUtil.registersToFloat(data,pos); pos+=4;
                            count++;
                        }
                        m_inputData.put(String.valueOf(31), mesDats);
                        firePropertyChange("CALC_DATA_PROPERTY", false, true); 
                        break;

                    default:
                        //Anything else is unknown request 
                        m_rawInput = new byte[data.length-1]; 
                        System.arraycopy(data, 1, m_rawInput, 0, data.length-1); 
                        firePropertyChange("UNKNOWN_PROPERTY", false, true); 
                        m_cat.debug("Request type: UNKNOWN");                       
                        break;
                }
            } catch (Throwable th) {
                String message="Write registers problem: " + th.getMessage();
                throw new IOException(message);
            }
    }
    /**
      * Reads write registers
      * @param offset Offset of the given request parameter
      * @return Read write register
      */
     @Override
    public Object getWriteRegisters(int offset) {
         Object obj=null;    
         switch (offset){                 
             // Returns byte 0 when no request is stored, so callers read it as the status request.
             case 0: //defaults to 0 when no request is stored
                 obj= m_inputData.get("0");  
                 if (obj==null) {
                     obj=(byte) 0;
                 }
                 break;
             case 1:
                 obj= m_inputData.get("1");             
                 break;
             case 2:
                 obj= m_inputData.get("2");             
                 break;
             case 3:
                 obj= m_inputData.get("3");             
                 break;
             case 4:
                 obj= m_inputData.get("4");             
                 break;
             case 5:
                 obj= m_inputData.get("5");          
                 break;
             case 6:
                 obj= m_inputData.get("6");             
                 break;
             case 7:
                 obj= m_inputData.get("7");             
                 break;
             case 8:
                 obj= m_inputData.get("8");             
                 break;
             case 9:
                 obj= m_inputData.get("9");             
                 break;
             case 10:
                 obj= m_inputData.get("10");             
                 break;
             case 11:
                 obj= m_inputData.get("11");             
                 break;
             case 12:
                 obj = m_inputData.get("12");
                 break;
             case (13):
                     String name = (String) m_inputData.get("13");
                 // A blank file name counts as none and gives null.
                 if (name==null || StringUtils.isBlank(name) || StringUtils.isEmpty(name)) {
                     obj = null;
                 } else {
                     obj=name;
                 }
                 break;
             case (31):
                 obj= m_inputData.get(String.valueOf(31));
                 break;
             case (100):
                 obj= m_inputData.get("100");
                 break;
             case (101):
                 obj= m_inputData.get("101");
                 break;
             default:
                 break;
         }
         return obj;
    }
    /**
     * Add data to read register
     * @param offset Offset of the data
     * @param data Data object to add
     */
    @Override
    public void addReadRegisters(int offset, Object data) {
        m_outputData.put(String.valueOf(offset), data);
    }
    private byte[] getEmptyRegister(int num) {
    
        byte[] temp=new byte[num];
        Arrays.fill(temp, (byte) 0x00);
        return temp;
    }
    /**
     * Returns array of bytes representing read register
     * @param offset
     * @return Read registers as array of bytes
     */
    @Override
    public byte[] getReadRegisters(int offset) {
        byte[] ret=null;   
        Integer temp=null;
        switch (offset) {                    
            
            case (20):
                //2 bytes
                temp=(Integer)m_outputData.get(String.valueOf(20));
                // Only the low 16 bits of the stored Integer are sent.
                ret=(temp!=null ? ModbusUtil.unsignedShortToRegister(temp.shortValue()) : getEmptyRegister(2));
                break;
            case (19):
                //2 bytes
                temp=(Integer)m_outputData.get(String.valueOf(19));
                ret=(temp!=null ? ModbusUtil.unsignedShortToRegister(temp.shortValue()) : getEmptyRegister(2));
                break;
            case (18):
                //2 bytes
                temp=(Integer)m_outputData.get(String.valueOf(18));
                ret=(temp!=null ? ModbusUtil.unsignedShortToRegister(temp.shortValue()) : getEmptyRegister(2));
                break;
            case (17):
                //4 bytes
                ret=(byte[])m_outputData.get(String.valueOf(17));
                if (ret==null) {
                    ret=getEmptyRegister(4);
                }
                break;
            case (16):
                temp=(Integer)m_outputData.get(String.valueOf(16));
                ret=(temp!=null ? ModbusUtil.intToRegisters(temp) : getEmptyRegister(4));
                break;
            case (15):
                //4 bytes
                ret=(byte[])m_outputData.get(String.valueOf(15));
                if (ret==null) {
                    ret=getEmptyRegister(4);
                }
                break;
            case (14):
                temp=(Integer)m_outputData.get(String.valueOf(14));
                ret=(temp!=null ? ModbusUtil.intToRegisters(temp) : getEmptyRegister(4));
                break;
            case (24):
                temp=(Integer)m_outputData.get(String.valueOf(24));
                ret=(temp!=null ? ModbusUtil.intToRegisters(temp) : getEmptyRegister(4));
                break;
            case (23):
                //float, 4 bytes
                Float tval=(Float)m_outputData.get(String.valueOf(23));
                ret=(tval!=null ? ModbusUtil.floatToRegisters(tval) : getEmptyRegister(4));
                break;
            case (22):
                //float, 4 bytes
                tval=(Float)m_outputData.get(String.valueOf(22));
                ret=(tval!=null ? ModbusUtil.floatToRegisters(tval) : getEmptyRegister(4));
                break;
            case (21):
                //2 bytes
                temp=(Integer)m_outputData.get(String.valueOf(21));
                ret=(temp!=null ? ModbusUtil.unsignedShortToRegister(temp.shortValue()) : getEmptyRegister(2));
                break;
            case (13):
                //Errors byte
                Byte code=(Byte)m_outputData.get(String.valueOf(13));
                // Single-byte values go out as a two-byte register whose high byte is zero.
                ret=new byte[2];
                ret[0]=0; //high always equals to 0
                ret[1]=(code==null ? (byte) 0 : (byte) code);
                break;
            case (12):
                //1 byte value
                Byte chann=(Byte)m_outputData.get(String.valueOf(12));
                ret=new byte[2]; 
                ret[0]=0; //high always equals to 0
                ret[1]=(chann==null ? (byte) 0 : (byte) chann);
                break;
            case (11):
                //1 byte value
                chann=(Byte)m_outputData.get(String.valueOf(11));
                ret=new byte[2]; //requires 2 bytes
                ret[0]=0; //high always equals to 0
                ret[1]=(chann==null ? (byte) 0 : (byte) chann);
                break;
            case (10):
                //Layer name, padded or cut to 10 bytes; '0' characters when missing
                String layer=(String)m_outputData.get(String.valueOf(10));
                if (layer!=null) {
                    // Encoded with the platform default charset; the result is cut or zero-padded
                    // to 10 bytes, and a missing name becomes ten '0' characters.
                    ret=layer.getBytes();
                } else {
                    ret=new byte[10];
                    Arrays.fill(ret, (byte) '0');
                }
                if (ret.length!=10) {
                    byte[] tem = new byte[10];
                    System.arraycopy(ret, 0, tem, 0, (ret.length>10 ? 10: ret.length));
                    ret= tem;
                }
                break;
            case (30): //raw data
                ret=(byte[])m_outputData.get(String.valueOf(30));
                break;
            case (102):
                //4 bytes
                ret=(byte[])m_outputData.get(String.valueOf(102));
                if (ret==null) {
                    ret=getEmptyRegister(4);
                }
                break;
            case (103):
                //4 bytes
                ret=(byte[])m_outputData.get(String.valueOf(103));
                if (ret==null) {
                    ret=getEmptyRegister(4);
                }
                break;
            case (104):
                //Intensity value 2 bytes
                temp=(Integer)m_outputData.get(String.valueOf(104));
                ret=(temp!=null ? ModbusUtil.unsignedShortToRegister(temp) : getEmptyRegister(2));
                break;
            default:
                // Other offsets return the stored byte array as it is, or null.
                ret = (byte[]) m_outputData.get(String.valueOf(offset));
        }
        return ret;
    }
    /**
     * Returns outgoinf messages to send to the client
     * @return  Outgoing data message as byte array
     */
    @Override
    public byte [] getOutMessage(boolean isStatus) {
        // Must be computed before the switch below writes past the 16-byte header, since the
        // buffer is sized from this value.
        int length=getDataLength(isStatus);
        byte[] ret = new byte[length];  
        
        int pos=0;
        //Layer name 10 bytes
        System.arraycopy(getReadRegisters(10), 0, ret, pos, 10); pos+=10;
        //Integration time 2 bytes
        System.arraycopy(getReadRegisters(11), 0, ret, pos, 2); pos++; pos++;
        //Filmstack activate 2 bytes
        System.arraycopy(getReadRegisters(12), 0, ret, pos, 2); pos++; pos++;
        //Current channel 2 bytes
        System.arraycopy(getReadRegisters(13), 0, ret, pos, 2); pos++; pos++;

        if (!isStatus) {
            switch (m_requestType){
                case (1):
                case (2):
                    //Thickness U 4 bytes channel1 - 32 bit 
                    System.arraycopy(getReadRegisters(14), 0, ret, pos, 4); pos+=4;   
                    //Residual 1 4 bytes
                    System.arraycopy(getReadRegisters(102), 0, ret, pos, 4); pos+=4;    
                    //Thickness U 4 bytes channel - 32 bit 
                    System.arraycopy(getReadRegisters(15), 0, ret, pos, 4); pos+=4;                    
                    //Residual 2 4 bytes
                    System.arraycopy(getReadRegisters(16), 0, ret, pos, 4); pos+=4;    
                    //Residual 3 4 bytes
                    System.arraycopy(getReadRegisters(103), 0, ret, pos, 4); pos+=4; 
                    //Processing time 4 bytes
                    System.arraycopy(getReadRegisters(17), 0, ret, pos, 4); pos+=4;    
                    //Here goes advanced diagnostics data
                    if (m_requestType==2) {
                        //Error result U 2 bytes layer 1 
                        System.arraycopy(getReadRegisters(18), 0, ret, pos, 2); pos+=2; 
                        //Error result U 2 bytes layer 2
                        System.arraycopy(getReadRegisters(19), 0, ret, pos, 2); pos+=2; 
                        //Error result U 2 bytes layer 1+2
                        System.arraycopy(getReadRegisters(20), 0, ret, pos, 2); pos+=2; 
                        //				P (S) U 2 bytes Processing status
                        System.arraycopy(getReadRegisters(21), 0, ret, pos, 2); pos+=2; 
                    }
                    break;
                case(6): //maximum intensity check
                    //Set Intensity 2 bytes
                    System.arraycopy(getReadRegisters(104), 0, ret, pos, 2); pos+=2; //registers to integer
                    break;

                case (22):                
                    byte[] value = getReadRegisters(22);
                    System.arraycopy(value, 0, ret, pos, 4);
                    break;

                case (23):                
                    System.arraycopy(getReadRegisters(24), 0, ret, pos, 4); //unsigned integer
                    break;

                case (30): //raw data request
                    byte[] data=getReadRegisters(m_requestType);
                    if (data!=null) {
                        // Fits because getDataLength gave 16 plus this same array's length.
                        System.arraycopy(data, 0, ret, pos, data.length);
                    }
                    break;

                case (31): //incoming data request
                    //Observation value 4 bytes
                    System.arraycopy(getReadRegisters(14), 0, ret, pos, 4); pos+=4;   
                    //Residual 1 4 bytes
                    System.arraycopy(getReadRegisters(102), 0, ret, pos, 4); pos+=4;    
                    //Error result 4 bytes
                    System.arraycopy(getReadRegisters(15), 0, ret, pos, 4); pos+=4;  
                    break;

                // One length byte is written first, then the data; a data length over 255 does not
                // fit in that byte. A missing entry throws NullPointerException here, although
                // getDataLength allows for it.
                default: //length byte followed by the stored data
                    byte[] data1=getReadRegisters(m_requestType);
                    int data_length=data1.length;
                    ret[pos]=(byte) data_length; pos++;
                    System.arraycopy(data1, 0, ret, pos, data1.length); 
                    	   
             }
        }
        //mark ready
        m_status=3;
        return ret;
    }
    /**
     * Returns true when output data in ready
     * @return Status
     */
    @Override
    public boolean hasOutputReady() {
        return (m_status>=2);
    }
    /**
     * Returnes status
     * @return Status
     */
    @Override
    public synchronized byte getStatus() {
        return m_status;
    }
    @Override
    public synchronized void setStatus(byte status) {
        this.m_status=status;
    }
       /**
     * Reset output for all registers except register 10
     */
    @Override
    public void resetOutput() {
        if (!m_outputData.isEmpty()) {
            Iterator it=m_outputData.keySet().iterator();
            while (it.hasNext()) {
                // The layer name at offset 10 survives a reset, so the header keeps showing the
                // last layer.
                if (!((String)it.next()).equals(String.valueOf(10))) {
                    it.remove();
                }
            }
        }
    }
    /**
     * Return data length
     * @param isStatus If true status is returned only
     * @return Length of data to return
     */
    @Override
    public int getDataLength(boolean isStatus) {
        int ret=16;
        // A status request always gets the 16-byte header alone.
        if (isStatus || m_requestType==0) {
            ret = 16; //for status request is always 16
            return ret;
        }
        switch (m_requestType) {
             case(1):
                // 16 header bytes plus six 4-byte values; code 2 adds four 2-byte diagnostics,
                // giving 48.
                ret = 40;
                break;
            case(2): 
                ret = 48;
                break;
            case(3): //strobe data                   
                ret=19;
                break;
            case(4): //Register data
                ret=58;
                break;
            case(5):  //Filmstack data
                ret=56;
                break;
            case(6): //maximum intensity check
                ret=18;
                break;
            case(7): //set intensity
                ret=17;
                break;
            case(22):
            case(23):
                ret=20;
                break;
            case (30): //raw data request
                byte[] data=getReadRegisters(m_requestType);
                if(data!=null) {
                    // If no raw data is stored, the length falls back to the 16-byte header.
                    ret = data.length+16;
                }
                break;
            case (31): //incoming data request
               //16 header bytes plus 24 data bytes
                ret = 40;
                break;            
            default:
                byte[] data1=getReadRegisters(m_requestType);
                if (data1!=null) {
                    // Header plus one length byte plus the stored data, matching the default case
                    // in getOutMessage.
                    ret = data1.length+1+16;
                }
        }
        return ret;
    }
    /**
      * Resets buffer and changes status
      * @param fully If true the output data is cleared as well
      */
     @Override
    public void resetImage(boolean fully) {
        if (fully) {
            resetOutput();
        }
        //zero as default
        addReadRegisters(11, (byte) 0);
        setStatus((byte) 0);
    }
    /**
     * Raw input network message
     * @return 
     */
    @Override
    public byte [] getRawInputMessage() {
        
        return this.m_rawInput;
    }
}
