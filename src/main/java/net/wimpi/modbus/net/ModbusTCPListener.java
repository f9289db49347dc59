package net.wimpi.modbus.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

import net.wimpi.modbus.Modbus;
import net.wimpi.modbus.ModbusCoupler;
import net.wimpi.modbus.procimg.ProcessImage;
import net.wimpi.modbus.util.ThreadPool;

/**
 * Stands in for jamod 1.2's ModbusTCPListener (which comes after it on the classpath): tells the
 * port and address it listens on, and hands each connection the process image set in the
 * ModbusCoupler when it started. It listens on the address given by setAddress, or else on the
 * local host address, as jamod's does.
 */
public class ModbusTCPListener implements Runnable {

  private ServerSocket m_ServerSocket;
  private final ThreadPool m_ThreadPool;
  private Thread m_Listener;
  private int m_Port = Modbus.DEFAULT_PORT;
  /**
   * The backlog passed to ServerSocket, the number of pending connections the system queues.
   */
  private final int m_FloodProtection = 5;
  /**
   * Volatile because stop() writes it from another thread while run() reads it.
   */
  private volatile boolean m_Listening;
  private InetAddress m_Address;
  private ProcessImage m_Image;

  public ModbusTCPListener(int poolsize) {
    m_ThreadPool = new ThreadPool(poolsize);
    try {
      // If the local host name cannot be resolved, it listens on loopback.
      m_Address = InetAddress.getLocalHost();
    } catch (UnknownHostException ex) {
      m_Address = InetAddress.getLoopbackAddress();
    }
  }

  public ModbusTCPListener(int poolsize, InetAddress addr) {
    m_ThreadPool = new ThreadPool(poolsize);
    m_Address = addr;
  }

  public void setPort(int port) {
    m_Port = port;
  }

  /** The port listened on (the one chosen by the system once started with port 0). */
  public int getPort() {
    // Before start this is the configured port; after start it is the port actually bound.
    return m_ServerSocket != null ? m_ServerSocket.getLocalPort() : m_Port;
  }

  public void setAddress(InetAddress addr) {
    m_Address = addr;
  }

  public InetAddress getHostAddress() {
    return m_ServerSocket != null ? m_ServerSocket.getInetAddress() : m_Address;
  }

  /** Opens the server socket and starts accepting in its own thread. */
  public void start() {
    // The image is captured once, so connections accepted later keep using it even if the
    // coupler's image changes.
    m_Image = ModbusCoupler.getReference().getProcessImage();
    try {
      m_ServerSocket = new ServerSocket(m_Port, m_FloodProtection, m_Address);
    } catch (IOException ex) {
      // A bind failure is not thrown; callers learn of it only through isListening().
      m_Listening = false;
      return;
    }
    m_Listening = true;
    m_Listener = new Thread(this, "Modbus TCP listener");
    // A daemon thread, so the listener does not keep the JVM alive.
    m_Listener.setDaemon(true);
    m_Listener.start();
  }

  public void stop() {
    // The flag is cleared before the socket is closed, so the exception from accept() ends the
    // loop as a stop.
    m_Listening = false;
    try {
      if (m_ServerSocket != null) m_ServerSocket.close();
      // Waits at most one second for the listener thread to end.
      if (m_Listener != null) m_Listener.join(1000);
    } catch (Exception ex) {
      // already closed
    }
  }

  @Override
  public void run() {
    try {
      while (m_Listening) {
        Socket incoming = m_ServerSocket.accept();
        // stop() may have run while accept() blocked; a connection accepted then is closed, not
        // served.
        if (m_Listening) {
          m_ThreadPool.execute(new TCPConnectionHandler(new TCPSlaveConnection(incoming), m_Image));
        } else {
          incoming.close();
        }
      }
    } catch (IOException ex) {
      // socket closed by stop() or failed: no longer listening
    }
    // Any exit from the loop, including an accept failure, leaves the listener reported as not
    // listening.
    m_Listening = false;
  }

  public boolean isListening() {
    return m_Listening;
  }
}
