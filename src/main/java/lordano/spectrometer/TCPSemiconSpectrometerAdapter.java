/*
 * Connects a spectrometer adapter over TCP. connect builds a TCPClient for the given address and
 * port, records both, and then runs the inherited initSpectrometers. The no-argument constructor
 * makes no connection until setIPAddtess is called, and port reads 7 until then.
 */
package lordano.spectrometer;

import net.Reconnectable;
import net.TCPClient;

import lordano.utils.Handler;

public class TCPSemiconSpectrometerAdapter extends SemiconSpectrometerAdapter implements Reconnectable, NetworkSpectrometerINF{

	private int port = 7;
	private String ipAddress;

	public TCPSemiconSpectrometerAdapter(String ipAddress, int port){
		connect(ipAddress, port);
	}

	public TCPSemiconSpectrometerAdapter(){
	}

	public void setIPAddtess(String ipAddress, final int port){
		connect(ipAddress, port);
	}

	private void connect(String ipAddress, final int port) {
		m_client = new TCPClient(ipAddress, port);
	      this.ipAddress = ipAddress;
	      this.port = port;
	      initSpectrometers();
	}

	public String getIPAdress(){
		return ipAddress;
	}

	public int getPort(){
		return port;
	}


	@Override
	public String getConnectionType() {
		return TCPSpectrometerPropertiesINF.LAN_CONNECTION;
	}

	public static void main(String[] args){
		Handler.instance().configureLog();
		TCPSemiconSpectrometerAdapter sp = new TCPSemiconSpectrometerAdapter();
		sp.setIPAddtess("192.168.1.88", 7);
	}

	@Override
	public boolean reconnect() {
		// Uses the client made by the latest connect; before any connect, the result depends on
		// what the superclass holds in m_client.
		return ((Reconnectable)m_client).reconnect();
	}
}
