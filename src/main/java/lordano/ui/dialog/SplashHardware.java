/*
 * Shows a single always-on-top splash window with three progress bars, for spectrometer
 * connection, light controller connection and system configuration, plus a waiting message.
 * getInstance creates the window lazily on the application frame. setVisible(true) centres it,
 * sets the static alive flag and starts a daemon timer thread. Worker code reports progress
 * through setProgress, which posts each update to the Swing event thread. The timer hides the
 * window once all three bars read 3 or after about 60 seconds, unless something hid it first.
 */
package lordano.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.apache.log4j.Category;

import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

/** Spash Window used during the hardware configuration.
 * <p>
 * Spash Window containing three progress bars to track the spectrometer connection,
 * the light controller connection and the system configuration.
 *
 */
public class SplashHardware extends Window {
	
	private static final long serialVersionUID = -5498469131161813096L;
	
	/**
	 * Static flag written by setVisible; the timer loop stops as soon as it reads false.
	 */
	private static boolean alive = false;
    private static final Category logger = Category.getInstance(SplashHardware.class);
	private final int m_width = 380;
	private static SplashHardware instance;

	private JProgressBar m_specProgress, m_controllerProgress, m_configProgress;
	private JLabel lbl_info;
	
	public static final int SPECTROMETER = 0;
	public static final int CONTROLLER = 1;
	public static final int CONFIGURATION = 2;
	
	/**
	 * Status codes for setSpectrometerFound; UNKNOWN holds until a caller reports a status.
	 */
	public static final int SPECTROMETER_FOUND = 0;
	public static final int SPECTROMETER_NOT_FOUND = 1;
	public static final int SPECTROMETER_UNKNOWN_STATUS = -1;
	/**
	 * volatile so that a status set on one thread is seen by readers on other threads.
	 */
	private volatile int spectromerFound = SPECTROMETER_UNKNOWN_STATUS;
	
	private SplashHardware(Frame frame) {
		super(frame);
		
		setAlwaysOnTop(true);
		
		JPanel panel = new JPanel();
		panel.setBorder(Constants.getBorder(1, "Hardware Connection Progress"));
		GridBagLayout gbl = new GridBagLayout();
		panel.setLayout(gbl);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(5, 5, 5, 5);
		
		// spectrometer connection indicator
		gbc.gridx = 0; gbc.gridy = 0;
		JLabel lbl = new JLabel("Spectrometer Connection");
		gbl.setConstraints(lbl, gbc);
		panel.add(lbl);
		
		gbc.gridy = 1;
		m_specProgress = new JProgressBar();
		m_specProgress.setStringPainted(true);
		m_specProgress.setPreferredSize(new Dimension(m_width, 20));
		m_specProgress.setMinimumSize(new Dimension(m_width, 20));
		m_specProgress.setBackground(Color.WHITE);
		m_specProgress.setForeground(new Color(0xFF7200));
		// Each bar starts with a maximum of 3, the same value the timer treats as finished.
		m_specProgress.setMaximum(3);
		m_specProgress.setValue(0);
		gbl.setConstraints(m_specProgress, gbc);
		panel.add(m_specProgress);
		
		// controller connection indicator
		gbc.gridy = 2;
		lbl = new JLabel("Light Controller Connection");
		gbl.setConstraints(lbl, gbc);
		panel.add(lbl);
		
		gbc.gridy = 3;
		m_controllerProgress = new JProgressBar();
		m_controllerProgress.setStringPainted(true);
		m_controllerProgress.setPreferredSize(new Dimension(m_width, 20));
		m_controllerProgress.setMinimumSize(new Dimension(m_width, 20));
		m_controllerProgress.setBackground(Color.WHITE);
		m_controllerProgress.setForeground(new Color(0xFF7200));
		m_controllerProgress.setMaximum(3);
		m_controllerProgress.setValue(0);
		gbl.setConstraints(m_controllerProgress, gbc);
		panel.add(m_controllerProgress);

		// configuration indicator
		gbc.gridy = 4;
		lbl = new JLabel("System Configuration");
		gbl.setConstraints(lbl, gbc);
		panel.add(lbl);
		
		gbc.gridy = 5;
		m_configProgress = new JProgressBar();
		m_configProgress.setStringPainted(true);
		m_configProgress.setPreferredSize(new Dimension(m_width, 20));
		m_configProgress.setMinimumSize(new Dimension(m_width, 20));
		m_configProgress.setBackground(Color.WHITE);
		m_configProgress.setForeground(new Color(0xFF7200));
		m_configProgress.setValue(0);
		m_configProgress.setMaximum(3);
		gbl.setConstraints(m_configProgress, gbc);
		panel.add(m_configProgress);
		
		gbc.gridy = 6;
		lbl_info = new JLabel("Please wait, connecting hardware - it may take ~ 10-15 sec.");
		gbl.setConstraints(lbl_info, gbc);
		panel.add(lbl_info);
		lbl_info.setForeground(Color.red);
		
		add(panel, BorderLayout.CENTER);
		pack();
	}
	
	/**
	 * Creates the window on the first call, using the frame from UtilsLeo.getJFrame, and returns
	 * that same instance on every later call.
	 */
	public static SplashHardware getInstance() {
		if (instance == null) {
			instance = new SplashHardware(UtilsLeo.getJFrame());
		}
		return instance;
	}
	
	public static boolean isAlive() { return alive; }
	
	public void setSpectrometerFound(int status) {
		spectromerFound = status;
		// Only FOUND and NOT_FOUND change the bar colour, to green or red; any other value is
		// stored and the colour is left unchanged.
		if (status == SPECTROMETER_FOUND) {
			m_specProgress.setForeground(Color.GREEN);
		} else if (status == SPECTROMETER_NOT_FOUND) {
			m_specProgress.setForeground(Color.RED);
		}
	}
	public int getSpectrometerStatus() { return spectromerFound; }
    
    public void setVisible(boolean value) {
    	if (value) {
    		UtilsLeo.centerDialog(this);  // center every time it is shown
	        alive = true;
    		// Each show starts a new timer thread; as a daemon thread it does not keep the JVM
    		// running.
    		final SplashTimer st = new SplashTimer();
    		Thread t = new Thread(st, "Splash Timer thread");
    		t.setDaemon(true);
			t.start();
    	} else {
	        alive = false;
    	}
    	super.setVisible(value);
    }
	
	public void setProgress(final int progressType, final String text, final int value, final Color color)
	{
	    // Posting through invokeLater lets worker threads call this method; an unknown
	    // progressType is ignored and a null colour keeps the current one.
	    SwingUtilities.invokeLater(new Runnable() {
	        public void run() {
	    		switch (progressType) {
	    		case SPECTROMETER: 
	    			m_specProgress.setValue(value);
	    			m_specProgress.setString(text);
	    			if (color != null) m_specProgress.setForeground(color);
	    			break;
	    		case CONTROLLER: 
	    			m_controllerProgress.setValue(value);
	    			m_controllerProgress.setString(text);
	    			if (color != null) m_controllerProgress.setForeground(color);
	    			break;
	    		case CONFIGURATION: 
	    			m_configProgress.setValue(value);
	    			m_configProgress.setString(text);
	    			if (color != null) m_configProgress.setForeground(color);
	    			break;
	    		default: break;
	    		}
	        }
	    });
	}
	
	/**
	 * Runs on the caller's thread, unlike setProgress, and the timer's completion test still
	 * compares with the literal 3 rather than this maximum.
	 */
	public void setMaximumSpec(int max)
	{
		m_specProgress.setMaximum(max);
	}
	
	public void setMaximumController(int max)
	{
		m_controllerProgress.setMaximum(max);
	}

	final class SplashTimer implements Runnable {
		private SplashHardware splash;
		
		SplashTimer() {
			super();
			splash = SplashHardware.this;
		}
		public final void run() {
			final long start = System.currentTimeMillis();
			int ellapsedMilis = 0;
			boolean timeoutExpired = false;   // set once all three progress bars reach 3
			try {
				// Polls every 500 ms and ends when the window is hidden, when 60000 ms have passed
				// since start, or when all three bars read 3; with no progress at all, the loop
				// exits after about 120 sleeps.
				while (alive && ellapsedMilis < 60000 && !timeoutExpired) {
					Thread.sleep(500);
					ellapsedMilis = (int)(System.currentTimeMillis() - start);
					if (splash.m_specProgress.getValue() == 3 && splash.m_controllerProgress.getValue() == 3 && splash.m_configProgress.getValue() == 3)
					{
						timeoutExpired = true;
					}
				}
			} catch (Exception ex) {
				// Reached if the sleep is interrupted or a bar read throws; the finally block
				// still runs.
				logger.error("This should never happen", ex);
			} finally {
				// Hides the window only if nothing else has already done so; hiding sets alive to
				// false.
				if (alive) SplashHardware.getInstance().setVisible(false);
			}
		}
	}
	
	// Test method
	public static void main(String[] args) {
		Handler.instance().configureLog();
		Handler.instance().setLookFeel();
		SplashHardware sp = SplashHardware.getInstance();
		sp.setVisible(true);
		// Sets the spectrometer bar to 1 of 3 with a status text; since no bar reaches 3, the
		// timer hides the window after 60 seconds.
		SplashHardware.getInstance().setProgress(SplashHardware.SPECTROMETER, "Looking for spectrometer", 1, null);
	}

}
