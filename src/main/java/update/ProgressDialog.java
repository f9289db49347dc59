/*
 * Shows a non-modal progress window whose bar and status label are refreshed by a polling loop run
 * on its own thread. Worker code calls setProgress and setStatus, which only write volatile
 * fields, and run copies those fields into the bar and label every 200 ms. The loop ends when stop
 * is called or the progress reaches the maximum, and the dialog is then hidden and disposed.
 * Cancel handling is attached through addCancelListener.
 */
package update;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

final class ProgressDialog implements Runnable {

	private JDialog dialog;
	private JProgressBar progressBar;
	private JButton cancelButton;
	/**
	 * Written by stop and by the loop itself, and read by run on another thread, hence volatile.
	 */
	private volatile boolean running;
	private volatile int progressValue;
	private int maxValue;
	private String title;
	private String message;
	private volatile String statusText;
	private JLabel statusLabel;


	ProgressDialog(String title, String message, int maxValue){

		this.title = title;
		this.message = message;

		running = true;
		progressValue = 0;
		statusText = new String("");
		// The bar's range and the loop's end point both come from this value, so a progress of 4
		// or more ends run.
		this.maxValue = 4;

		// Define panel
		JPanel fPanel = new JPanel();
		fPanel.setBorder(Constants.getBorder(2, ""));
		
		GridBagLayout gb = new GridBagLayout();
		fPanel.setLayout(gb);
		// Row 0, spanning three columns, centered, with no fill and 5-pixel insets; the same
		// object is reused for each row by bumping gridy.
		GridBagConstraints gc = new GridBagConstraints(
								0,0,3,1,0,0,
								GridBagConstraints.CENTER, GridBagConstraints.NONE,
								new Insets(5,5,5,5),0,0);
		JLabel lbl = new JLabel(this.title);
		gb.setConstraints(lbl, gc);
		fPanel.add(lbl);

		gc.gridy++;
		lbl = new JLabel(this.message);
		gb.setConstraints(lbl, gc);
		fPanel.add(lbl);

		// add status text
		gc.gridy++;
		gc.weightx = 1;
		statusLabel = new JLabel("");
		statusLabel.setPreferredSize(new Dimension(350,25));
		statusLabel.setMinimumSize(new Dimension(350,25));
		gb.setConstraints(statusLabel, gc);
		fPanel.add(statusLabel);

		gc.gridy++;

		progressBar = new JProgressBar(JProgressBar.HORIZONTAL,0,this.maxValue);
		progressBar.setStringPainted(true);// Paint progress bar with the percentage
		
		gb.setConstraints(progressBar, gc);
		fPanel.add(progressBar);

		gc.gridy++;
		// The cancel button takes only column 1, the middle of the three columns, so it sits
		// centered under the bar.
		gc.gridwidth = 1;
		gc.gridx = 1;
		gc.weightx = 1;
		String[] desc;

		desc = new String[1];
		desc[0] = "Stops the " + this.title;
		cancelButton = Handler.instance().createButton(
				"Cancel", "Cancel_.gif",120,20, desc);
		
		gb.setConstraints(cancelButton, gc);
		fPanel.add(cancelButton);

		// init panel and dialog
		dialog = new JDialog(UtilsLeo.getFrame(), false);
		dialog.setTitle("Progress Dialog");
		dialog.getContentPane().add(fPanel);
		dialog.pack();
		UtilsLeo.centerDialog(dialog);
	}

	public final void setProgress(int progress){
		progressValue = progress;
	}

	public final void setStatus(String status){
		statusText = status;
	}

	public final void stop(){
		this.running = false;
	}

	public final void addCancelListener(ActionListener l){
		cancelButton.addActionListener(l);
	}

	public final void close(){
		// The isDisplayable check skips a second dispose when run has already closed the dialog.
		if(dialog != null && dialog.isDisplayable()){
			dialog.setVisible(false);
			dialog.dispose();
		}
	}

	public final void run(){
		dialog.setVisible(true);
		dialog.toFront();

		// start loop
		while(running){

			//set the progress bar value
			progressBar.setValue(progressValue);
			statusLabel.setText(statusText);
			statusLabel.validate();
			if(progressValue >= maxValue){
				running = false;
			}

			try{
				// Any interruption is swallowed, so the loop ends only through running.
				Thread.currentThread().sleep(200);
			}catch(Exception e){}
		}

		dialog.setVisible(false);
		dialog.dispose();

	}
}
// end of ProgressDialog class
