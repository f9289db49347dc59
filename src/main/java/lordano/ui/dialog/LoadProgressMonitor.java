/*
 * Shows a small non-modal progress window that is refreshed by polling. A worker reports progress
 * through updateState, and run copies the latest message and step into the labels and bar every
 * 400 ms. run loops until stopMonitor clears the running flag, so it must execute on its own
 * thread; when the loop ends, the window is hidden and disposed. isAlive reports whether
 * stopMonitor has been called yet.
 */
package lordano.ui.dialog;

import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import org.apache.log4j.Category;

import lordano.utils.UtilsLeo;

public class LoadProgressMonitor implements Runnable
{
    private static Category logger = Category.getInstance("lordano.ui.dialog.LoadProgressMonitor");

    private JDialog progressDialog;
    private JLabel messageLabel;
    private JLabel stepLabel;
    private JProgressBar progressBar;

    private String statusText;
    private int currentStep = 0;
    private int totalSteps;
    private boolean running;
    private int updateDelay;


    /**
     * steps becomes the progress bar maximum; with 6 steps, a report of step 3 shows the bar half
     * full.
     */
    public LoadProgressMonitor(int steps)
    {
        totalSteps = steps;

        running = true;
        updateDelay = 400;

        progressDialog = new JDialog(UtilsLeo.getFrame(), false);
        progressDialog.setTitle("Data Loading Progress");

        JPanel progressPanel = (JPanel)progressDialog.getContentPane();
        // Four rows for three components leave an empty row below the bar.
        GridLayout layout = new GridLayout(4, 1);
        layout.setVgap(10);
        progressPanel.setLayout(layout);

        messageLabel = new JLabel("Starting loading...");
        messageLabel.setPreferredSize(new Dimension(250, 20));

        stepLabel = new JLabel("Step 0 of "+String.valueOf(totalSteps));
        stepLabel.setPreferredSize(new Dimension(200, 20));

        progressBar = new JProgressBar(JProgressBar.HORIZONTAL);
        progressBar.setPreferredSize(new Dimension(200, 20));

        progressBar.setValue(0);
        progressBar.setStringPainted(true);
        progressBar.setString("");
        progressBar.setMinimum(0);
        progressBar.setMaximum(totalSteps);

        progressPanel.add(messageLabel);
        progressPanel.add(stepLabel);
        progressPanel.add(progressBar);

        progressDialog.pack();

        UtilsLeo.centerDialog(progressDialog);
    }


    /**
     * Only stores the values. They appear on screen at the next poll in run, up to 400 ms later.
     */
    public void updateState(String msg, int step)
    {
        statusText = msg;
        currentStep = step;
    }


    public boolean isAlive()
    {
        return running;
    }


    public void run()
    {
        progressDialog.setVisible(true);
        progressDialog.toFront();

        while (running)
        {
            messageLabel.setText(statusText);
            stepLabel.setText("Performing step "+String.valueOf(currentStep)+
                                                          " of "+String.valueOf(totalSteps));
            progressBar.setValue(currentStep);
            try
            {
                Thread.sleep(updateDelay);
            }
            catch (InterruptedException e)
            {
                // An interrupt is logged and the loop continues; only stopMonitor ends it.
                logger.error("Thread interrupted-this should not happen", e);
            }
        }
        progressDialog.setVisible(false);
        progressDialog.dispose();
    }


    public void stopMonitor()
    {
        running = false;
    }
}
