// Stand-in for the spectrometer companion library's MasterListenerTCP: the PLC command server.
// A request is the command code (1 byte), the payload length (2 bytes) and the payload; it goes to
// MprobeInlineImage, and once the image's status is 2 the answer is sent: code, error code
// (register 13), length (2 bytes) and the bytes the image holds under the code.
package tcp.net;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tcp.procimg.MprobeInlineImage;

public class MasterListenerTCP implements Runnable {
  /** Longest wait for the image to answer a command. */
  private static final long ANSWER_WAIT_MS = 30000;

  private final ExecutorService pool;
  private final InetAddress address;
  private int port = ConstantsTCP.DEFAULT_PORT;
  private ServerSocket serverSocket;
  private volatile boolean listening;

  public MasterListenerTCP(int poolSize, InetAddress address) {
    this.pool = Executors.newFixedThreadPool(poolSize, r -> {
      Thread t = new Thread(r, "PLC connection");
      t.setDaemon(true);
      return t;
    });
    this.address = address;
  }

  public void setPort(int port) {
    this.port = port;
  }

  public int getPort() {
    return serverSocket != null ? serverSocket.getLocalPort() : port;
  }

  public boolean isListening() {
    return listening;
  }

  public void start() throws IOException {
    serverSocket = new ServerSocket(port, 5, address);
    listening = true;
    // not a daemon: the server's process keeps running while it listens
    new Thread(this, "PLC listener").start();
  }

  public void stop() {
    listening = false;
    try {
      if (serverSocket != null) serverSocket.close();
    } catch (IOException ex) {
      // closed already
    }
  }

  @Override
  public void run() {
    try {
      while (listening) {
        Socket socket = serverSocket.accept();
        pool.execute(() -> serve(socket));
      }
    } catch (IOException ex) {
      // closed by stop()
    }
    listening = false;
  }

  private void serve(Socket socket) {
    try (Socket s = socket;
        DataInputStream in = new DataInputStream(s.getInputStream());
        DataOutputStream out = new DataOutputStream(s.getOutputStream())) {
      while (true) {
        int code = in.readUnsignedByte();
        byte[] raw = new byte[1 + in.readUnsignedShort()];
        raw[0] = (byte) code;
        in.readFully(raw, 1, raw.length - 1);
        MprobeInlineImage image = MprobeInlineImage.getInstance();
        byte[] answer;
        byte error;
        synchronized (MasterListenerTCP.class) {
          image.setStatus((byte) 0);
          try {
            image.addWriteRegisters(raw);
            long end = System.currentTimeMillis() + ANSWER_WAIT_MS;
            while (image.getStatus() != 2 && System.currentTimeMillis() < end) {
              Thread.sleep(10);
            }
            answer = image.getReadRegisters(code);
            byte[] err = image.getReadRegisters(13);
            error = err != null && err.length > 0 ? err[err.length - 1] : 0;
          } catch (IOException ex) {
            answer = null;
            error = 8;
          }
        }
        if (answer == null) answer = new byte[0];
        out.writeByte(code);
        out.writeByte(error);
        out.writeShort(answer.length);
        out.write(answer);
        out.flush();
      }
    } catch (IOException | InterruptedException ex) {
      // connection closed
    }
  }
}
