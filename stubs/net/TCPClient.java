// Stand-in for the spectrometer companion library's TCPClient (network spectrometer or FPGA board).
// The simulated device answers at any address that resolves; nothing is sent over the network.
package net;

import java.net.InetAddress;

public class TCPClient extends SpectrometerClient implements Reconnectable {
  private final String host;
  private final int port;

  public TCPClient(String host, int port) {
    this.host = host;
    this.port = port;
  }

  @Override
  protected int getConnectionType() {
    return 0;
  }

  @Override
  public boolean connect() {
    try {
      InetAddress.getByName(host);
      connected = true;
    } catch (Exception ex) {
      connected = false;
    }
    return connected;
  }

  @Override
  public boolean reconnect() {
    disconnect();
    return connect();
  }

  public String getHost() {
    return host;
  }

  public int getPort() {
    return port;
  }
}
