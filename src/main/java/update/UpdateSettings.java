/*
 * Holds the update preferences that are serialized to disk: check frequency, direct or proxy
 * access, proxy host and port, and the date of the last check. A new instance has direct access,
 * the period set to never, port 1050, an empty host and no last check.
 */
package update;

import java.io.Serializable;
import java.util.Date;

import lordano.utils.Handler;

public class UpdateSettings
 	implements Serializable{

 	/**
 	 * A fixed serialVersionUID lets settings files written earlier still deserialize after
 	 * compatible class changes.
 	 */
 	private static final long serialVersionUID = -6100785467610172785L;
	/**
	 * The period codes index UPDATE_OPTIONS; for example EVERY_WEEK is 2, which labels "Every
	 * week".
	 */
	public static final int EVERY_STARTUP = 0;
	public static final int EVERY_DAY	= 1;
	public static final int EVERY_WEEK	= 2;
	public static final int EVERY_2WEEKS = 3;
	public static final int EVERY_MONTH	= 4;
	public static final int EVERY_NEVER = 5;
	
	public static final String[] UPDATE_OPTIONS = {"Every startup", "Every day", "Every week", "Every two weeks", "Every month","Never"};
	// Default port to install update
	public static final int DEFAULT_PORT = 1050;
	public UpdateSettings() {
		m_directAccess = true;
		m_checkPeriod = EVERY_NEVER;
		m_port = DEFAULT_PORT;
		m_host = "";
		m_lastCheck = null;
	}
		
	public void setPeriod(int ch){
		// An out-of-range code, such as 6, leaves the period unchanged and only shows a warning.
		if(ch<0||ch>EVERY_NEVER){
			String[] msg = { 
					"Selected update frequency is invalid",
					"Please report internal error",
					"Frequncy index= "+ch};
			Handler.instance().popMessage(msg, "Problem setting frequency", "warning");
		}else m_checkPeriod = ch;
	}
	public int getPeriod(){ return m_checkPeriod;}
	public void setAccess(boolean m){ m_directAccess = m;}
	public boolean isDirect(){ return m_directAccess;}
	public void setHost(String h){ 
		// An empty host is ignored and keeps direct access; any other host switches to proxy
		// access.
		if (h.equals("")) return;
		m_host = h;
		setAccess(false);
	}
	public String getHost(){ return m_host;}
	public void setPort(int p){ m_port = p; }
	public int getPort(){ return m_port;}
	public void setLastCheck(Date dt){ m_lastCheck = dt; }
	public Date getLastCheck(){ return m_lastCheck;}
	
	private int m_checkPeriod;		// Period of automated updates
	private boolean m_directAccess;	// DirectAccess or through the Proxy
	private String m_host;		// Host name/IP of the Proxy
	private int m_port;				// Port for the Proxy connection
	private Date m_lastCheck;		// Date when Update last time checked

} //end of UpdateSettings class
