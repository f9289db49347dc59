// Stand-in for the spectrometer companion library's UDPDataClient: one datagram per record.
package tcp.net.client;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class UDPDataClient extends DataClient {
  private DatagramSocket socket;
  private InetAddress target;

  public UDPDataClient(String address, int port) {
    super(address, port);
  }

  @Override
  public boolean connect() {
    try {
      target = InetAddress.getByName(address);
      socket = new DatagramSocket();
      return true;
    } catch (IOException ex) {
      socket = null;
      return false;
    }
  }

  @Override
  public boolean isClientConnected() {
    return socket != null && !socket.isClosed();
  }

  @Override
  public boolean sendData(byte opCode, byte[] data) {
    if (!isClientConnected()) return false;
    byte[] rec = record(opCode, data);
    try {
      socket.send(new DatagramPacket(rec, rec.length, target, port));
      return true;
    } catch (IOException ex) {
      return false;
    }
  }
}
