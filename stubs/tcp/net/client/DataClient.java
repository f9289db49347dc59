// Stand-in for the spectrometer companion library's DataClient: sends result records to a data
// server; a record is the op code (1 byte), the length (2 bytes) and the data.
package tcp.net.client;

public abstract class DataClient {
  protected final String address;
  protected final int port;

  protected DataClient(String address, int port) {
    this.address = address;
    this.port = port;
  }

  public abstract boolean connect();

  public abstract boolean isClientConnected();

  public abstract boolean sendData(byte opCode, byte[] data);

  protected static byte[] record(byte opCode, byte[] data) {
    byte[] rec = new byte[data.length + 3];
    rec[0] = opCode;
    rec[1] = (byte) (data.length >> 8);
    rec[2] = (byte) data.length;
    System.arraycopy(data, 0, rec, 3, data.length);
    return rec;
  }
}
