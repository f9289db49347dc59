package net.wimpi.modbus.msg;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import net.wimpi.modbus.ModbusCoupler;
import net.wimpi.modbus.procimg.ProcessImage;
import net.wimpi.modbus.procimg.ProcessImageInsituClient;
import net.wimpi.modbus.procimg.ProcessImageInsituReflectometer;

/**
 * Write-multiple-registers request (code 16) of the in-situ protocol. The client sends the out
 * message its ProcessImageInsituClient builds (eight zero bytes and a length, then the request
 * type and fields; a heartbeat is the two type bytes alone). The server hands the request bytes
 * to its ProcessImageInsituReflectometer, waits until the image has its output ready and answers
 * with the image's out message, or with its status registers when the request has no output.
 */
public class ClientWriteMultipleRegistersRequest extends ModbusRequest {

  /** Longest time the server waits for the image's output before it answers with the status. */
  static final long OUTPUT_WAIT_MS = 30000;

  private byte[] m_body;

  public ClientWriteMultipleRegistersRequest() {
    setFunctionCode(16);
  }

  /** The data length follows the image's out message when the request is written. */
  @Override
  public void writeTo(DataOutput dout) throws IOException {
    // The out message is read at write time, so each send carries the client image's current
    // fields. The cast fails with ClassCastException unless the coupler holds a
    // ProcessImageInsituClient.
    m_body = ((ProcessImageInsituClient) ModbusCoupler.getReference().getProcessImage()).getOutMessage();
    if (m_body == null) {
      throw new IOException("No request data in the client process image");
    }
    // The length must be set before super.writeTo, which writes it in the header.
    setDataLength(m_body.length);
    super.writeTo(dout);
  }

  @Override
  public void writeData(DataOutput dout) throws IOException {
    dout.write(m_body);
  }

  @Override
  public void readData(DataInput din) throws IOException {
    // The data length counts two bytes that are not part of the body, so the body is two bytes
    // shorter.
    m_body = new byte[getDataLength() - 2];
    din.readFully(m_body);
  }

  /** The request fields without the length header. */
  byte[] getRequestData() {
    int rest = m_body.length - 8;
    if (m_body.length <= 2) {
      return m_body; // heartbeat
    }
    // The client writes a one-byte length for values up to 255 and two bytes above that. A
    // one-byte length L leaves rest = L + 1, at most 256, and a two-byte one leaves at least 258.
    // For example, a body of 85 bytes gives rest 77, so one length byte and 76 field bytes from
    // offset 9.
    int lengthBytes = rest <= 0xFF + 2 ? 1 : 2;
    byte[] ret = new byte[rest - lengthBytes];
    System.arraycopy(m_body, 8 + lengthBytes, ret, 0, ret.length);
    return ret;
  }

  @Override
  public ModbusResponse createResponse() {
    return createResponse(ModbusCoupler.getReference().getProcessImage());
  }

  /**
   * Passes the request to the image and answers with its output, or with the status alone for a
   * status request or when no output is ready in time.
   */
  public ModbusResponse createResponse(ProcessImage procimg) {
    if (!(procimg instanceof ProcessImageInsituReflectometer)) {
      return createExceptionResponse(1);
    }
    ProcessImageInsituReflectometer image = (ProcessImageInsituReflectometer) procimg;
    byte[] data = getRequestData();
    // A request type of zero, or data too short to hold one, is a status request. Such a request
    // is answered at once, without waiting.
    boolean status = data.length < 2 || data[1] == 0;
    try {
      if (!status) {
        // The image goes back to idle before the new request is added, so output from the last
        // request is not taken as ready.
        image.resetImage(false);
      }
      image.addWriteRegisters(data);
      long end = System.currentTimeMillis() + OUTPUT_WAIT_MS;
      // Polls every 10 ms, for at most OUTPUT_WAIT_MS, until the image reports output.
      while (!status && !image.hasOutputReady() && System.currentTimeMillis() < end) {
        Thread.sleep(10);
      }
    } catch (IOException ex) {
      return createExceptionResponse(3);
    } catch (InterruptedException ex) {
      // The interrupt flag is restored and the request is still answered with what the image
      // holds.
      Thread.currentThread().interrupt();
    }
    byte[] out;
    try {
      out = image.getOutMessage(status || !image.hasOutputReady());
    } catch (RuntimeException ex) {
      // the image holds no output of its own for this request: the status registers answer it
      out = image.getOutMessage(true);
    }
    ClientWriteMultipleRegistersResponse response = new ClientWriteMultipleRegistersResponse(out);
    // The ids of the request are copied so the client can match the response to it.
    response.setTransactionID(getTransactionID());
    response.setProtocolID(getProtocolID());
    response.setUnitID(getUnitID());
    return response;
  }
}
