// Stand-in for the spectrometer companion library's SensorImage: registers holding sensor results.
package tcp.procimg;

public interface SensorImage {
  /** Stores a value (Byte, Integer, String, byte[], double[], List of parameters) under a register. */
  void addReadRegisters(int register, Object value);

  /** The register's value as the bytes sent to the PLC, or null. */
  byte[] getReadRegisters(int register);
}
