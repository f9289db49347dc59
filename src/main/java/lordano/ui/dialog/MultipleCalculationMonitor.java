package lordano.ui.dialog;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import org.apache.log4j.Category;

import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

/**
 * class for controlling dialog to show progress of multiple calculations. It shows progress bar,
 * stop button and status label. The monitor itself is meant to be run in a separate thread.
 *
 */
public class MultipleCalculationMonitor implements Runnable{
	private static final Category logger = Category.getInstance(MultipleCalculationMonitor.class.getName());

	private JDialog dialog;
	private JProgressBar progressBar;
	private JButton stopButton;
	JLabel statusLabel;

	/**
	 * Written by stopProgressMonitor from the event thread and read in the loop of run on the
	 * monitor thread; it is volatile, so the loop sees the change.
	 */
	private volatile boolean running;
	private volatile boolean stopRequested;
	private int pollInterval = 300;  // in ms
	private int progress = 0;

	/**
	 * main constructor
	 * 
	 * @param title title of the dialog
	 */
	public MultipleCalculationMonitor (String title) {				
		//get the dialog ready
		dialog = new JDialog(UtilsLeo.getFrame(), title, false);
		// Kept for the anonymous listener, where "this" would be the listener and not the monitor.
		final MultipleCalculationMonitor monitor = this;
		JPanel dlgPanel = new JPanel();
		dialog.getContentPane().add(dlgPanel);		
		GridBagLayout gbl = new GridBagLayout();
		dlgPanel.setLayout(gbl);		
		GridBagConstraints gbc = new GridBagConstraints(0, 0, 3, 1, 1.0, 0.0, 
				GridBagConstraints.CENTER, GridBagConstraints.NONE, 
				new Insets(5,5,5,5),
				0,0);			
		progressBar = new JProgressBar();
		progressBar.setMinimum(0);		
		progressBar.setValue(0);
		progressBar.setStringPainted(true);
		progressBar.setPreferredSize(new Dimension(300,15));
		gbl.setConstraints(progressBar, gbc);
		dlgPanel.add(progressBar);

		// The spaces give the label a starting width so the packed dialog leaves room for the
		// status text.
		statusLabel = new JLabel("                    ");		
		gbc.gridy = 1;		
		gbl.setConstraints(statusLabel, gbc);
		dlgPanel.add(statusLabel);

		String[] tooltips = new String[] {"Stop the calculation"};
		// A listener added later with addActionListener also runs on this button, so callers can
		// stop their calculation when stop is pressed.
		stopButton = Handler.instance().createButton("Stop Calculation", "cancel.gif", 150, 20, tooltips);
		gbc.gridy = 2;
		gbc.gridwidth = 1;
		gbc.gridx = 1;
		gbl.setConstraints(stopButton, gbc);
		dlgPanel.add(stopButton);
		stopButton.addActionListener(new java.awt.event.ActionListener() {
			public final void actionPerformed(java.awt.event.ActionEvent e) {
				monitor.statusLabel.setText("Stopping Calculation...");
				try
				{					
					// This sleep runs on the event thread, so the dialog stops responding for two
					// seconds before the monitor is stopped.
					Thread.sleep(2000);
					monitor.stopProgressMonitor();
				}
				catch (Exception ex)
				{
				}
			}
		});		
		dialog.pack();
	}		
	private void setDialogVisible(boolean toVisible) {
		if (toVisible) UtilsLeo.centerDialog( dialog );
		dialog.setVisible(toVisible);
	}
	
	/**
	 * set maximum value for progress bar
	 * @param maximum
	 */
	public void setMaximum(int maximum) {
		progressBar.setMaximum(maximum);
	}
	
	/**
	 * update progress bar with the current progress
	 * 
	 * @param progress
	 */
	public void updateProgress( int progress ) {		
		// The value is stored so the polling loop in run can apply it again on each cycle.
		this.progress = progress;
		progressBar.setValue(progress);
	}

	/**
	 * add listener to the Stop button
	 * @param listener
	 */
	public void addActionListener(java.awt.event.ActionListener listener) {
		stopButton.addActionListener(listener);
	}
	
	/**
	 * starts monitoring (show dialog, refreshes the progress bar until
	 * the monitor is stopped, then hides and disposes the dialog)
	 */
	public void run() {
		setDialogVisible( true );
		// A stopProgressMonitor call made before run starts is kept in stopRequested, so the
		// loop still stops.
		running = true;
		statusLabel.setText("Calculating...");
		while (running && !stopRequested) {
			// The bar is refreshed every pollInterval ms, 300 by default, until running turns
			// false; the dialog is then hidden and disposed, so one monitor can run only once.
			progressBar.setValue(progress);
			try {
				Thread.sleep( pollInterval );
			} catch( InterruptedException e ) {}			
		} 
		setDialogVisible( false );
		dialog.dispose();		
	} 

	/**
	 * stop the progress monitor
	 */
	public void stopProgressMonitor() {
		stopRequested = true;
		running = false;
	} 

}
