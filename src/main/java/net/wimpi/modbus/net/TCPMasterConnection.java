package net.wimpi.modbus.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import net.wimpi.modbus.Modbus;
import net.wimpi.modbus.io.ModbusTCPTransport;
import net.wimpi.modbus.io.ModbusTransport;

/**
 * Stands in for jamod 1.2's TCPMasterConnection (which comes after it on the classpath), with a
 * connect timeout (setConnectionTimeout, 0 blocks) beside the read timeout (setTimeout).
 */
public class TCPMasterConnection {

  private Socket m_Socket;
  private int m_Timeout = Modbus.DEFAULT_TIMEOUT;
  private int m_ConnectionTimeout = Modbus.DEFAULT_TIMEOUT;
  private boolean m_Connected;
  private InetAddress m_Address;
  private int m_Port = Modbus.DEFAULT_PORT;
  private ModbusTCPTransport m_ModbusTransport;

  public TCPMasterConnection(InetAddress adr) {
    m_Address = adr;
  }

  /**
   * Synchronized; calling it while connected does nothing.
   */
  public synchronized void connect() throws Exception {
    if (!m_Connected) {
      // A new Socket each time, since a closed socket cannot connect again.
      m_Socket = new Socket();
      // A timeout of 0 blocks until the connection is made or refused.
      m_Socket.connect(new InetSocketAddress(m_Address, m_Port), m_ConnectionTimeout);
      // The read timeout can only be applied once the socket exists, so it is set after connect.
      setTimeout(m_Timeout);
      // The transport is created once and then given the new socket on each reconnect.
      if (m_ModbusTransport == null) {
        m_ModbusTransport = new ModbusTCPTransport(m_Socket);
      } else {
        m_ModbusTransport.setSocket(m_Socket);
      }
      m_Connected = true;
    }
  }

  public void close() {
    if (m_Connected) {
      try {
        m_ModbusTransport.close();
      } catch (IOException ex) {
        // closing anyway
      }
      // Cleared even when closing the transport failed, so the next connect() opens a new socket.
      m_Connected = false;
    }
  }

  public ModbusTransport getModbusTransport() {
    return m_ModbusTransport;
  }

  public int getTimeout() {
    return m_Timeout;
  }

  public void setTimeout(int timeout) {
    m_Timeout = timeout;
    try {
      // Before connect() the value is only stored; connect() applies it.
      if (m_Socket != null) m_Socket.setSoTimeout(m_Timeout);
    } catch (IOException ex) {
      // the socket keeps its timeout
    }
  }

  /** Time connect() may take, in ms; 0 waits until the connection is made or refused. */
  public void setConnectionTimeout(int timeout) {
    m_ConnectionTimeout = timeout;
  }

  public int getPort() {
    return m_Port;
  }

  public void setPort(int port) {
    // A new port takes effect on the next connect().
    m_Port = port;
  }

  public InetAddress getAddress() {
    return m_Address;
  }

  public void setAddress(InetAddress adr) {
    m_Address = adr;
  }

  public boolean isConnected() {
    return m_Connected;
  }
}
