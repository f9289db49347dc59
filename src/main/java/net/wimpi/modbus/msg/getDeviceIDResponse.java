/*
 * Builds and parses the answer to a Modbus read-device-identification request: a header of MEI
 * type, read code, conformity level, two zero bytes and an object count, then an id, length and
 * byte string for each property. The full constructor copies the property strings and sets the
 * data length from updateLength, which has to mirror the layout writeData produces. With read code
 * 0x04 a single object picked by the object ID is sent; otherwise every property is sent. readData
 * rebuilds the property array from the count it reads.
 */
package net.wimpi.modbus.msg;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.apache.commons.lang.ArrayUtils;

/**
 * Class implementing a <tt>GetDeviceIDResponse</tt>.
 */
public class getDeviceIDResponse extends ModbusResponse {
  /**
   * Id written before each entry in multi-object mode, indexed by the entry's position.
   */
  private static final byte[] OBJECT_ID = {0x00, 0x01, 0x02, 0x03, 0x04,
      0x05, 0x06};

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
   * Conformity Level.
   */
  private byte m_conformity = (byte) 0x52;

  private String[] m_deviceProperties;

  /**
   * Constructs a new <tt>GetDeviceIDResponse</tt> instance.
   */
  public getDeviceIDResponse() {
    setFunctionCode(43);
  }

  /**
   * Constructs a new <tt>GetDeviceIDResponse</tt> instance.
   */
  public getDeviceIDResponse(byte mei, byte devID, byte objID, String[] prop) {
    this();
    m_meiType = mei;
    m_readDeviceIDCode = devID;
    m_objectID = objID;
    // Must run before updateLength, which reads the properties and the read code.
    setDeviceProperties(prop);
    setDataLength(updateLength());
  }

  public void setDeviceProperties(String[] prop) {
    // Copies the caller's array, so later changes to it do not alter this response; a null
    // argument throws NullPointerException.
    m_deviceProperties = new String[prop.length];
    System.arraycopy(prop, 0, m_deviceProperties, 0, prop.length);
  }

  public String[] getDeviceProperties() {
    return m_deviceProperties;
  }

  private byte getNumObjects() {
    int ret = 1;

    // A one-element property array also yields 1, so it takes the single-object path as well.
    if (m_readDeviceIDCode != 0x04)
      ret = m_deviceProperties.length;

    return (byte) ret;
  }

  private String getSingleObject() {
    String ret = null;

    // Negative or too-large IDs fall back to entry 0; for example, object ID 9 with three
    // properties returns the first one.
    if (m_objectID >= 0 && m_objectID < m_deviceProperties.length)
      ret = m_deviceProperties[m_objectID];
    else
      ret = m_deviceProperties[0];

    return ret;
  }

  private int updateLength() {
    // Six header bytes, then 2 per object (id and length) plus its bytes; a single "ABC" gives 6 +
    // 2 + 3 = 11.
    int ret = 6;
    byte num = getNumObjects();

    if (num == 1) {
      String obj = getSingleObject();
      int length = obj.getBytes().length;
      length = length + 2;
      ret = ret + length;
    } else {
      for (int i = 0; i < m_deviceProperties.length; i++) {
        int length = m_deviceProperties[i].getBytes().length;
        length = length + 2;
        ret = ret + length;
      }
    }

    return ret;
  }

  @Override
  public void writeData(DataOutput dout) throws IOException {
    // write bytes to out
    dout.writeByte(m_meiType);

    dout.writeByte(m_readDeviceIDCode);
    dout.writeByte(m_conformity);

    // more follows
    dout.writeByte(0x00);
    // next object ID
    dout.writeByte(0x00);
    byte num = getNumObjects();
    dout.writeByte(num);

    if (num == 0x01) {
      dout.writeByte(m_objectID);
      String obj = getSingleObject();
      byte[] data = obj.getBytes();
      int length = data.length;
      // The length goes out as one byte, matching the unsigned byte readData reads back.
      dout.writeByte((byte) length);
      dout.write(data, 0, length);
    } else {
      for (int i = 0; i < m_deviceProperties.length; i++) {
        dout.writeByte(OBJECT_ID[i]);
        byte[] data = m_deviceProperties[i].getBytes();
        int length = data.length;
        dout.writeByte((byte) length);
        dout.write(data, 0, length);
      }
    }
  }

  private void setObject(byte[] obj, int index) {
    if (obj != null && obj.length > 0) {
      // Objects are placed in arrival order, which is the table order when their IDs are numbered
      // from zero. Empty values leave the slot null.
      m_deviceProperties[index] = new String(obj);
    }
  }

  @Override
  public void readData(DataInput din) throws IOException {
    if (!m_standardLength)
      din.readByte();// bytecount
    m_meiType = din.readByte();
    m_readDeviceIDCode = din.readByte();
    m_conformity = din.readByte();
    // more follows
    din.readByte();
    // next object id
    din.readByte();
    int numObj = din.readUnsignedByte();
    m_deviceProperties = new String[numObj];
    for (int i = 0; i < numObj; i++) {
      // The object id is discarded; entries are stored by arrival position instead.
      din.readByte();// object id
      int objLength = din.readUnsignedByte();
      byte[] value = null;
      for (int counter = 0; counter < objLength; counter++)
        value = ArrayUtils.add(value, din.readByte());
      setObject(value, i);
    }
  }
}
