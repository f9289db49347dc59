// Stand-in for the spectrometer companion library's MprobeInlineImage: the process image between
// the PLC (commands in, answers out) and the measurement (results queued for the PLC writers).
// A command is its code byte followed by its payload; after decoding it, the image fires
// "DATA_RECEIVED" and the handler answers by setting read registers and status 2.
package tcp.procimg;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MprobeInlineImage implements SensorImage {
  private static final MprobeInlineImage instance = new MprobeInlineImage();

  private final PropertyChangeSupport support = new PropertyChangeSupport(this);
  private final Map<Integer, Object> writeRegisters = new HashMap<>();
  private final Map<Integer, Object> readRegisters = new HashMap<>();
  private final ArrayDeque<Map<Integer, byte[]>> results = new ArrayDeque<>();
  private Map<Integer, byte[]> pending;
  private Map<Integer, byte[]> current;
  private volatile byte status;
  private int requestLength;
  private boolean master;
  private int dataOutputType;

  public static MprobeInlineImage getInstance() {
    return instance;
  }

  public void setMaster(boolean master) {
    this.master = master;
  }

  /** 50 analog (DAC) output, 51 TCP, other values UDP. */
  public void setDataOutputType(int type) {
    dataOutputType = type;
  }

  public void setRequestLength(int length) {
    requestLength = length;
  }

  public byte getStatus() {
    return status;
  }

  public void setStatus(byte status) {
    this.status = status;
  }

  public void addPropertyChangeListener(PropertyChangeListener l) {
    support.addPropertyChangeListener(l);
  }

  /** Reads a command of the length set by setRequestLength. */
  public void addWriteRegisters(DataInputStream in) throws IOException {
    byte[] raw = new byte[requestLength];
    in.readFully(raw);
    addWriteRegisters(raw);
  }

  /** Decodes a command (code byte, payload) into the write registers and announces it. */
  public void addWriteRegisters(byte[] raw) throws IOException {
    if (raw == null || raw.length == 0) {
      throw new IOException("Empty command");
    }
    int code = raw[0] & 0xff;
    byte[] p = Arrays.copyOfRange(raw, 1, raw.length);
    Object value;
    try {
      value = decode(code, p);
    } catch (RuntimeException ex) {
      throw new IOException("Malformed command " + code + ": " + ex.getMessage());
    }
    synchronized (this) {
      writeRegisters.put(0, code);
      writeRegisters.put(code, value);
      status = 1;
    }
    support.firePropertyChange("DATA_RECEIVED", false, true);
  }

  private Object decode(int code, byte[] p) {
    switch (code) {
      case 50:
        return new MeasurementRequestData(p.length >= 2 ? ((p[0] & 0xff) << 8) | (p[1] & 0xff) : 0);
      case 51: case 55: case 58: case 120:
        return p.length > 0 ? Byte.valueOf(p[0]) : null;
      case 57: {
        MeasurementScale scale = writeRegisters.get(57) instanceof MeasurementScale
            ? (MeasurementScale) writeRegisters.get(57) : new MeasurementScale();
        ByteBuffer b = ByteBuffer.wrap(p);
        byte channel = b.get();
        scale.setRange(channel, b.getInt(), b.getInt());
        return scale;
      }
      case 71: case 90:
        return new String(p, 1, p[0] & 0xff, StandardCharsets.UTF_8);
      case 93: {
        int n = p[0] & 0xff;
        String name = new String(p, 1, n - 5, StandardCharsets.UTF_8);
        float value = ByteBuffer.wrap(p, n - 4, 4).getFloat();
        return new String[] {name, String.valueOf(value), String.valueOf(p[n])};
      }
      case 95:
        return new String(p, StandardCharsets.UTF_8);
      default:
        return p.length > 0 ? p : null;
    }
  }

  public synchronized Object getWriteRegisters(int register) {
    return writeRegisters.get(register);
  }

  /**
   * Results (14, the calculated parameters, then 20, the fit error) form one queued entry; other
   * registers hold the answers to commands.
   */
  @Override
  public synchronized void addReadRegisters(int register, Object value) {
    if (register == 14) {
      pending = new HashMap<>();
      pending.put(14, encode(value));
    } else if (register == 20 && pending != null) {
      pending.put(20, encode(value));
      results.add(pending);
      pending = null;
    } else {
      readRegisters.put(register, value);
    }
  }

  /** Reading register 14 takes the next queued result; 20 then belongs to that result. */
  @Override
  public synchronized byte[] getReadRegisters(int register) {
    if (register == 14) {
      current = results.poll();
      return current != null ? current.get(14) : null;
    }
    if (register == 20 && current != null) {
      return current.get(20);
    }
    Object value = readRegisters.get(register);
    return value == null ? null : encode(value);
  }

  public synchronized boolean hasOutputReady() {
    return !results.isEmpty();
  }

  public synchronized int getQueueSize() {
    return results.size();
  }

  public synchronized void clearQueue() {
    results.clear();
    pending = null;
  }

  /**
   * Bytes of a register value: Byte one byte, Short two, Integer and Float four, double[] four per
   * value (float), a List of parameters two per value (unsigned, rounded), String UTF-8.
   */
  private static byte[] encode(Object v) {
    if (v instanceof byte[]) return (byte[]) v;
    if (v instanceof Byte) return new byte[] {(Byte) v};
    if (v instanceof Short) return ByteBuffer.allocate(2).putShort((Short) v).array();
    if (v instanceof Integer) return ByteBuffer.allocate(4).putInt((Integer) v).array();
    if (v instanceof Float) return ByteBuffer.allocate(4).putFloat((Float) v).array();
    if (v instanceof String) return ((String) v).getBytes(StandardCharsets.UTF_8);
    if (v instanceof double[]) {
      double[] d = (double[]) v;
      ByteBuffer b = ByteBuffer.allocate(4 * d.length);
      for (double x : d) b.putFloat((float) x);
      return b.array();
    }
    if (v instanceof List) {
      List<?> list = (List<?>) v;
      ByteBuffer b = ByteBuffer.allocate(2 * list.size());
      for (Object o : list) b.putShort((short) Math.max(0, Math.min(0xFFFF, Math.round(valueOf(o)))));
      return b.array();
    }
    return String.valueOf(v).getBytes(StandardCharsets.UTF_8);
  }

  private static double valueOf(Object o) {
    if (o instanceof Number) return ((Number) o).doubleValue();
    try {
      return ((Number) o.getClass().getMethod("getValue").invoke(o)).doubleValue();
    } catch (ReflectiveOperationException ex) {
      return 0;
    }
  }
}
