/*
 * Shows a non-modal progress dialog for a measurement and animates it from its own thread. The
 * owner builds the monitor, calls setListener to receive stop and close actions, then runs it.
 * While alive is true, run repaints the state and signal labels at a pace tied to the integration
 * time, driven by the public state field and the stateAnimating and signalAnimating flags.
 * stopMonitor ends the loop, after which the dialog shows a done message and is disposed.
 */
package lordano.io;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

public class StatusMonitor implements Runnable
{

   private static final Category log = Category.getInstance("lordano.io.StatusMonitor");

   private JDialog               dialog;

   JLabel                        spectrometerLabel;

   private JLabel                signalLabel;

   private JLabel                stateLabel;

   private JLabel                integrationTimeLabel;

   private JLabel                averagesLabel;

   private JProgressBar          progressBar;

   /**
    * Shown after "Signal: " on each refresh; it reads N/A until another class in the package
    * assigns it.
    */
   String                        signalText = "N/A";

   /**
    * Gets " ." appended on each animation tick, so it keeps growing while stateAnimating stays
    * true.
    */
   public String                 state;

   /**
    * While either flag is true, run stays in its inner loop and does not check alive, so both
    * flags must be cleared for stopMonitor to take effect.
    */
   boolean                       stateAnimating;

   boolean                       signalAnimating;

   private JButton               stopButton;

   public boolean                alive;

   /**
    * In milliseconds; it also sets the animation tick length.
    */
   private double                integrationTime = 20d;

   private int                   averages        = 1;

   /**
    * These action commands let the shared listener tell the Stop button apart from closing the
    * window; both fields are public and mutable.
    */
   public static String          stopCommand     = "stop";

   public static String          closeCommand    = "close";


   /**
    * Lays out seven rows, namely five labels, the indeterminate progress bar and the Stop button,
    * to fill the 7 by 1 grid. The dialog is only shown by run or main.
    */
   public StatusMonitor()
   {
      stateAnimating = false;
      signalAnimating = false;
      dialog = new JDialog(UtilsLeo.getFrame(), false);
      JPanel mainPanel = (JPanel) dialog.getContentPane();
      mainPanel.setLayout(new GridLayout(7, 1));
      ((GridLayout) mainPanel.getLayout()).setVgap(10);
      spectrometerLabel = new JLabel("Spectrometer");
      spectrometerLabel.setPreferredSize(new Dimension(120, 20));
      stateLabel = new JLabel("State");
      stateLabel.setPreferredSize(new Dimension(120, 20));
      signalLabel = new JLabel("Signal");
      signalLabel.setPreferredSize(new Dimension(120, 20));
      integrationTimeLabel = new JLabel("Integration time:");
      integrationTimeLabel.setPreferredSize(new Dimension(120, 20));
      averagesLabel = new JLabel("Averages:");
      averagesLabel.setPreferredSize(new Dimension(120, 20));

      progressBar = new JProgressBar(SwingConstants.HORIZONTAL);
      progressBar.setPreferredSize(new Dimension(200, 5));
      progressBar.setValue(0);
      progressBar.setStringPainted(true);
      progressBar.setString("");
      progressBar.setIndeterminate(true);
      mainPanel.add(spectrometerLabel);
      mainPanel.add(stateLabel);
      mainPanel.add(signalLabel);
      mainPanel.add(integrationTimeLabel);
      mainPanel.add(averagesLabel);

      mainPanel.add(progressBar);

      String[] strs = new String[] { "Stop the measurement procedure",
                                    "It may take a bit of time to stop the measurement",
                                    "depending on the integration time set in spectrometer and driver type.",
                                    "Note. If the program is not responding, you may need to physically ",
                                    "disconnect the spectrometer, close and restart the program" };
      stopButton = Handler.instance().createButton("Stop", null, 120, 20, strs);
      mainPanel.add(stopButton);
      stopButton.setActionCommand(stopCommand);
      dialog.pack();
      UtilsLeo.centerDialog(dialog);
      this.alive = true;

   }

   /**
    * Registers the listener on the Stop button and turns window closing into a synthetic
    * ActionEvent carrying closeCommand, so one listener handles both. It does nothing when there
    * is no button.
    */
   public void setListener(final ActionListener listener)
   {
      if (stopButton != null)
      {
         stopButton.addActionListener(listener);
         dialog.addWindowListener(new WindowAdapter()
         {
            @Override
            public final void windowClosing(WindowEvent event)
            {
               listener.actionPerformed(new ActionEvent(stopButton, 1,
                                                        StatusMonitor.closeCommand));
            }
         });
      }
   }

   public void setSpecrometerName(String spectrometerName)
   {
      if (StringUtils.isNotBlank(spectrometerName))
         this.spectrometerLabel.setText(spectrometerName);
   }

   public void stopMonitor()
   {

      this.alive = false;
   }

   public void setIntegrationTime(double integrationTime)
   {
      this.integrationTime = integrationTime;
   }

   public void setAverages(int averages)
   {
      this.averages = averages;
   }

   /**
    * An integration time of 20.0 is shown as "Integration time: 20.0 msec".
    */
   private void refreshLabels()
   {
      this.signalLabel.setText("Signal: " + signalText);
      this.stateLabel.setText("State: " + state);
      this.integrationTimeLabel.setText("Integration time: " + String.valueOf(integrationTime)
                                        + " msec");
      this.averagesLabel.setText("Averages: " + String.valueOf(averages));
   }

   /**
    * Each outer pass copies state to its label and sleeps 50 ms. The tick follows the integration
    * time: above 100 ms it is capped at 100 ms, from just above 1 ms up to 100 ms it equals the
    * time truncated to int (20.0 gives 20 ms), and at 1 ms or less there is no sleep. Interrupts
    * are ignored.
    */
   @Override
   public void run()
   {
      dialog.setVisible(true);
      dialog.toFront();
      while (alive)
      {
         stateLabel.setText(state);
         try
         {
            Thread.sleep(50);
         }
         catch (InterruptedException ex)
         {
            // NOP
         }
         while (stateAnimating)
         {
            // With 20 ms ticks, the state gains up to about 50 " ." pairs per second.
            state += " .";
            refreshLabels();
            try
            {
               // waits depending on integration time
               if (integrationTime > 100d)
                  Thread.sleep(100);
               else if (integrationTime > 1d)
                  Thread.sleep((int) integrationTime);
            }
            catch (InterruptedException ex)
            {
               // NOP
            }

         }
         while (signalAnimating)
         {
            refreshLabels();
            try
            {
               // waits depending on integration time
               if (integrationTime > 100d)
                  Thread.sleep(100);
               else if (integrationTime > 1d)
                  Thread.sleep((int) integrationTime);
            }
            catch (InterruptedException ex)
            {
               // NOP
            }
         }
      }
      // Reached only after alive becomes false; the dialog is hidden and disposed right after the
      // done text is set.
      stateLabel.setText(state + " ... done");
      dialog.setVisible(false);
      dialog.dispose();

   }

   /**
    * Shows the dialog without calling run, so no animation happens and the labels keep their
    * initial text.
    */
   public static void main(String[] args)
   {
      Handler.instance().configureLog();
      Handler.instance().setLookFeel();
      StatusMonitor monitor = new StatusMonitor();
      monitor.dialog.setVisible(true);

   }

}
