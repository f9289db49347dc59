/*
 * Lets callers set and read a spectrometer's network address and port.
 */
package lordano.spectrometer;

public interface NetworkSpectrometerINF {
	public void setIPAddtess(String ipAddress, int port);
	public String getIPAdress();
	public int getPort();
}
