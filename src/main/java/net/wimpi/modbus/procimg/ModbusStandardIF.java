/*
 * Contract for reporting the response-length mode and the device identifier strings.
 */
package net.wimpi.modbus.procimg;

public interface ModbusStandardIF {
    public boolean isStandardLengthResponse ();
    public String[] getDeviceId();
}
