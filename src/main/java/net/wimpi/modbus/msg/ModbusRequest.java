package net.wimpi.modbus.msg;

import net.wimpi.modbus.ModbusCoupler;
import net.wimpi.modbus.procimg.ProcessImage;
import net.wimpi.modbus.procimg.ProcessImageInsituClient;
import net.wimpi.modbus.procimg.ProcessImageInsituReflectometer;

/**
 * Stands in for jamod 1.2's ModbusRequest (which comes after it on the classpath): adds the
 * framing switch setStandardLength and builds the device identification request (code 43) and,
 * for in-situ process images, the raw register request (code 16).
 */
public abstract class ModbusRequest extends ModbusMessageImpl {

  public abstract ModbusResponse createResponse();

  /**
   * Headless (serial) framing has no transaction, protocol or unit ids to copy.
   */
  public ModbusResponse createExceptionResponse(int code) {
    ExceptionResponse response = new ExceptionResponse(getFunctionCode(), code);
    if (!isHeadless()) {
      response.setTransactionID(getTransactionID());
      response.setProtocolID(getProtocolID());
      response.setUnitID(getUnitID());
    } else {
      response.setHeadless();
    }
    return response;
  }

  /**
   * Sets whether responses use the standard Modbus lengths (true) or carry an extra byte count
   * (false, the default); shared by all messages.
   */
  public static void setStandardLength(boolean standard) {
    // This is a static flag, so it changes the framing of every message in the process. It must be
    // set before messages are exchanged.
    ModbusResponse.m_standardLength = standard;
  }

  /**
   * Checked on each call against the coupler's current image, so replacing the image changes which
   * code 16 class is built.
   */
  static boolean isInsituImage() {
    ProcessImage image = ModbusCoupler.getReference().getProcessImage();
    return image instanceof ProcessImageInsituReflectometer || image instanceof ProcessImageInsituClient;
  }

  public static ModbusRequest createModbusRequest(int functionCode) {
    switch (functionCode) {
      case 1: return new ReadCoilsRequest();
      case 2: return new ReadInputDiscretesRequest();
      case 3: return new ReadMultipleRegistersRequest();
      case 4: return new ReadInputRegistersRequest();
      case 5: return new WriteCoilRequest();
      case 6: return new WriteSingleRegisterRequest();
      case 15: return new WriteMultipleCoilsRequest();
      case 16:
        // This must match the choice in ModbusResponse.createModbusResponse, or a side parses a
        // code 16 message with the wrong class.
        return isInsituImage() ? new ClientWriteMultipleRegistersRequest() : new WriteMultipleRegistersRequest();
      case 43: return new getDeviceIDRequest();
      // Unknown codes still yield a request, which answers with an illegal-function exception.
      default: return new IllegalFunctionRequest(functionCode);
    }
  }
}
