// Stand-in for the spectrometer companion library's TCPDataClient: records over a TCP connection.
package tcp.net.client;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

public class TCPDataClient extends DataClient {
  private Socket socket;
  private OutputStream out;

  public TCPDataClient(String address, int port) {
    super(address, port);
  }

  @Override
  public boolean connect() {
    try {
      socket = new Socket(address, port);
      out = socket.getOutputStream();
      return true;
    } catch (IOException ex) {
      socket = null;
      return false;
    }
  }

  @Override
  public boolean isClientConnected() {
    return socket != null && socket.isConnected() && !socket.isClosed();
  }

  @Override
  public synchronized boolean sendData(byte opCode, byte[] data) {
    if (!isClientConnected()) return false;
    try {
      out.write(record(opCode, data));
      out.flush();
      return true;
    } catch (IOException ex) {
      return false;
    }
  }
}
