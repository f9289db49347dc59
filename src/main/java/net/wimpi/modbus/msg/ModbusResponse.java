package net.wimpi.modbus.msg;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Stands in for jamod 1.2's ModbusResponse (which comes after it on the classpath): holds the
 * standard-length flag and builds the device identification response (code 43) and, for in-situ
 * process images, the raw register response (code 16).
 */
public abstract class ModbusResponse extends ModbusMessageImpl {

  /** True when responses use the standard Modbus lengths; see ModbusRequest.setStandardLength. */
  protected static boolean m_standardLength = false;

  /**
   * Parse errors are swallowed, so callers cannot tell a failed parse from a message that changed
   * nothing.
   */
  protected void setMessage(byte[] msg) {
    try {
      readData(new DataInputStream(new ByteArrayInputStream(msg)));
    } catch (IOException ex) {
      // as jamod: a message that cannot be parsed leaves the response unchanged
    }
  }

  /**
   * Each side picks the class from its own coupler image, so client and server must both hold
   * in-situ images, or both not, for code 16 to parse.
   */
  public static ModbusResponse createModbusResponse(int functionCode) {
    switch (functionCode) {
      case 1: return new ReadCoilsResponse();
      case 2: return new ReadInputDiscretesResponse();
      case 3: return new ReadMultipleRegistersResponse();
      case 4: return new ReadInputRegistersResponse();
      case 5: return new WriteCoilResponse();
      case 6: return new WriteSingleRegisterResponse();
      case 15: return new WriteMultipleCoilsResponse();
      case 16:
        return ModbusRequest.isInsituImage() ? new ClientWriteMultipleRegistersResponse() : new WriteMultipleRegistersResponse();
      case 43: return new getDeviceIDResponse();
      // Unknown codes are read as exception responses.
      default: return new ExceptionResponse();
    }
  }
}
