package net.wimpi.modbus.msg;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import net.wimpi.modbus.ModbusCoupler;
import net.wimpi.modbus.procimg.ModbusStandardIF;
import net.wimpi.modbus.procimg.ProcessImage;

import org.apache.log4j.Category;

/**
 * Class implementing a <tt>getDeviceIDRequest</tt>.
 */
public class getDeviceIDRequest extends ModbusRequest {

  private static final Category m_cat =
      Category.getInstance("net.wimpi.modbus.msg.getDeviceIDRequest");

  /**
   * MEI Type.
   */
  private byte m_meiType;

  /**
   * Read Device ID Code.
   */
  private byte m_readDeviceIDCode;

  /**
   * Object ID.
   */
  private byte m_objectID;

  /**
   * Constructs a new <tt>getDeviceIDRequest</tt> instance.
   */
  public getDeviceIDRequest() {
    // Function code 43 carries the MEI transport; the body is three bytes: MEI type, read device
    // ID code and object ID.
    setFunctionCode(43);
    setDataLength(3);
  }

  /**
   * Constructs a new <tt>getDeviceIDRequest</tt> instance with a given ID code and object ID.
   * 
   * @param devID the read device ID code.
   * @param objID the object ID.
   */
  public getDeviceIDRequest(byte devID, byte objID) {
    this();
    m_readDeviceIDCode = devID;
    m_objectID = objID;
  }

  @Override
  public ModbusResponse createResponse() {
    ModbusResponse response = null;
    ProcessImage procimg = ModbusCoupler.getReference().getProcessImage();
    // Only MEI type 0x0E is answered, and only when the process image supplies device ID strings;
    // anything else gets exception code 3.
    if (m_meiType == (byte) 0x0E && procimg instanceof ModbusStandardIF) {
      String[] deviceID = ((ModbusStandardIF) procimg).getDeviceId();
      response =
          new getDeviceIDResponse(m_meiType, m_readDeviceIDCode, m_objectID,
              deviceID);
    } else {
      response = new ExceptionResponse(43, 3);
    }

    return response;
  }

  /**
   * The MEI type is always sent as 0x0E, whatever m_meiType holds, since this side only builds
   * device ID requests.
   */
  @Override
  public void writeData(DataOutput dout) throws IOException {
    // write bytes to out

    // MEI Type
    dout.writeByte(0x0E);

    // read device ID code and object ID
    dout.writeByte(m_readDeviceIDCode);
    dout.writeByte(m_objectID);
  }

  @Override
  public void readData(DataInput din) throws IOException {
    // read bytes from in
    m_meiType = din.readByte();
    // Each field is logged right after it is read, so a short frame shows how far parsing got
    // before the read failed.
    m_cat.info("MEI TYPE= " + m_meiType);
    m_readDeviceIDCode = din.readByte();
    m_cat.info("DEVICE_ID_CODE= " + m_readDeviceIDCode);
    m_objectID = din.readByte();
    m_cat.info("OBJECT_ID_CODE= " + m_objectID);
  }
}
