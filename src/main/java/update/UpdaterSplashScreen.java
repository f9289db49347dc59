/*
 * Draws an undecorated window that holds a splash image, a status line and a thin progress bar,
 * and centers it on the screen. setValue and setText post their changes to the Swing event thread
 * through invokeLater, so callers running on a worker thread still have the change applied there.
 * setMaximum, unlike those two, changes the bar directly on the caller's thread.
 */
package update;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import lordano.utils.Handler;

/**
* Implements SplashScreen used by the TF Update utility
*/
@SuppressWarnings("serial")
public class UpdaterSplashScreen extends Window {
	/**
	 * Status text shown under the image; updated through setText.
	 */
	JLabel lbl_progress;
	JProgressBar m_progressBar;

	public UpdaterSplashScreen(Frame fr_parent) {
		super(fr_parent);
		setBackground(Color.lightGray);
		// define components
		JPanel pnl_splash = new JPanel();
		GridBagLayout gb = new GridBagLayout();
		pnl_splash.setLayout(gb);
		// Defaults for the image row: it fills its cell and takes all the extra space.
		GridBagConstraints gbc = new GridBagConstraints();
		// Set defaults
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.insets = new Insets(0,0,0,0);
		gbc.ipadx=0;
		gbc.ipady=0;
		// Component Image 
		ImageIcon img = Handler.instance().getImage("Installer_splash.jpg");
		JLabel lblImage = new JLabel(img);
		gb.setConstraints(lblImage, gbc);
		pnl_splash.add(lblImage);
		// Status label
		lbl_progress = new JLabel();
		// The label and bar use the image's width, so the three rows line up.
		int imageWidth = img.getImage().getWidth(null); 
		lbl_progress.setPreferredSize(new Dimension(imageWidth,20));
		lbl_progress.setMinimumSize(new Dimension(imageWidth,20));
		lbl_progress.setForeground(Color.black);
		gbc.gridy = 1;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gb.setConstraints(lbl_progress, gbc);
		pnl_splash.add(lbl_progress);
		// Add progress bar
		m_progressBar = new JProgressBar();
		// A height of 4 pixels draws the bar as a thin strip under the status line.
		m_progressBar.setPreferredSize(new Dimension(imageWidth,4));
		m_progressBar.setBackground(Color.WHITE);
		m_progressBar.setForeground(new Color(0xff7200));
		m_progressBar.setValue(0);
		gbc.gridy = 2;
		gbc.weighty = 1.0;
		gb.setConstraints(m_progressBar, gbc);
		pnl_splash.add(m_progressBar);		
		// add panel to Splash
		add(pnl_splash, BorderLayout.CENTER);
		
		// pack must run first so that getSize returns the real window size used for centering.
		pack();
		// center the splash screen
		Toolkit tk = getToolkit();
		Dimension screenSize = tk.getScreenSize();
		Dimension windowSize = getSize();
		// For a 1920x1080 screen and a 400x300 window, the location is (760, 390).
		setLocation (screenSize.width/2-windowSize.width/2, screenSize.height/2-windowSize.height/2);
	}
	
	public void setMaximum(int eps){
		m_progressBar.setMaximum(eps);
	}
	public void setValue(final int value){
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				m_progressBar.setValue(value);
			}
		});
	}
	public void setText(final String msg){ 
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				lbl_progress.setText(msg);
			}
		});
	}
	
	/**
	 * Shows the splash on its own after setting the look and feel; nothing here hides it again.
	 */
	public static void main(String[] args) {
		Handler.instance().setLookFeel();
		UpdaterSplashScreen splashScreen = new UpdaterSplashScreen(new Frame());
		splashScreen.setVisible(true);
	}
}
