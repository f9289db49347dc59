package net.wimpi.modbus.net;

import net.wimpi.modbus.ModbusCoupler;
import net.wimpi.modbus.ModbusIOException;
import net.wimpi.modbus.io.ModbusTransport;
import net.wimpi.modbus.msg.ClientWriteMultipleRegistersRequest;
import net.wimpi.modbus.msg.ModbusRequest;
import net.wimpi.modbus.msg.ModbusResponse;
import net.wimpi.modbus.procimg.ProcessImage;

/**
 * Stands in for jamod 1.2's TCPConnectionHandler (which comes after it on the classpath): serves
 * the requests of one connection; in-situ register requests go with their raw bytes to the
 * listener's process image.
 */
public class TCPConnectionHandler implements Runnable {

  private TCPSlaveConnection m_Connection;
  private ModbusTransport m_Transport;
  private final ProcessImage m_Image;

  public TCPConnectionHandler(TCPSlaveConnection con) {
    // The image is read from the coupler when the handler is built, not per request.
    this(con, ModbusCoupler.getReference().getProcessImage());
  }

  public TCPConnectionHandler(TCPSlaveConnection con, ProcessImage image) {
    m_Image = image;
    setConnection(con);
  }

  public void setConnection(TCPSlaveConnection con) {
    m_Connection = con;
    m_Transport = m_Connection.getModbusTransport();
  }

  @Override
  public void run() {
    try {
      do {
        ModbusRequest request = m_Transport.readRequest();
        ModbusResponse response;
        // In-situ register requests use the listener's captured image; all other requests use the
        // coupler's current one.
        if (request instanceof ClientWriteMultipleRegistersRequest) {
          response = ((ClientWriteMultipleRegistersRequest) request).createResponse(m_Image);
        } else if (ModbusCoupler.getReference().getProcessImage() == null) {
          // Without an image, every request other than an in-situ one gets exception code 1.
          response = request.createExceptionResponse(1);
        } else {
          response = request.createResponse();
        }
        // The loop ends only when reading or writing throws ModbusIOException.
        m_Transport.writeMessage(response);
      } while (true);
    } catch (ModbusIOException ex) {
      // end of stream or broken connection
    } finally {
      // In finally, so the connection is closed on any exit, including runtime exceptions.
      m_Connection.close();
    }
  }
}
