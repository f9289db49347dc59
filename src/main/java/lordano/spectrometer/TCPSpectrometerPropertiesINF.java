package lordano.spectrometer;

/**
 * Connection type names and IP settings of a spectrometer board.
 */
public interface TCPSpectrometerPropertiesINF {

	public static final String LAN_CONNECTION = "LAN_connection";
	public static final String USB_CONNECTION = "USB_connection";

	/**
	 * return the string value of the current assigned IP address
	 * @return String[]: <BR>
	 * if <BR> 
	 * DHCP is false--> static:<ipaddress>, port(default:7), gateway<BR>
	 * DHCP is true--> dynamic:<ipaddress>, port(default:7), gateway
	 * null if getting data was unsuccessful or data was corrupted
	 */
	public String[] getCurrentIP();
	/**
	 * use DHCP to assign IP address
	 * @param enable--> true if DHCP is to be enabled
	 * @return true if successfull
	 */
	public boolean setDHCP(boolean enable);
	/**
	 * IP value to be assign to the board.
	 * @param value String[]{<ipaddress>, <port>, <gateway>}
	 */
	public boolean changeIP(String[] value);
	/**
	 * @return true if DHCP is enable.
	 * false on error
	 */
	public boolean isDHCP();
	
	/**
	 * Returns LAN_CONNECTION or USB_CONNECTION.
	 */
	public String getConnectionType();
}
