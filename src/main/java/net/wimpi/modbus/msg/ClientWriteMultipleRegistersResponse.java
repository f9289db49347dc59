package net.wimpi.modbus.msg;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import net.wimpi.modbus.ModbusCoupler;
import net.wimpi.modbus.procimg.ProcessImageInsituClient;

/**
 * Answer to a ClientWriteMultipleRegistersRequest: the server image's out message as it is; the
 * client stores it in its ProcessImageInsituClient as the read registers.
 */
public class ClientWriteMultipleRegistersResponse extends ModbusResponse {

  private byte[] m_data;

  public ClientWriteMultipleRegistersResponse() {
    setFunctionCode(16);
  }

  public ClientWriteMultipleRegistersResponse(byte[] data) {
    this();
    m_data = data;
    // The data length is the out message length. Null data throws NullPointerException here.
    setDataLength(data.length);
  }

  public byte[] getData() {
    return m_data;
  }

  @Override
  public void writeData(DataOutput dout) throws IOException {
    dout.write(m_data);
  }

  @Override
  public void readData(DataInput din) throws IOException {
    // As in the request, the data length is two bytes more than the body.
    m_data = new byte[getDataLength() - 2];
    din.readFully(m_data);
    ((ProcessImageInsituClient) ModbusCoupler.getReference().getProcessImage()).addReadRegisters(m_data);
  }
}
