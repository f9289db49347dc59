/*
 * Non-modal progress dialog for a calculation, run on its own thread because run blocks. run shows
 * the dialog and, every 300 ms until stopMonitor is called, copies the latest function-call count,
 * iteration count and chi-square text given to updateState into labels, then hides and disposes
 * the dialog. The calculation side pushes values through updateState and setStatus; the stop
 * button itself only changes the status text, so halting comes from listeners passed to
 * addListener.
 */
package lordano.ui.dialog;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import org.apache.log4j.Category;

import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

public class CalculationMonitor implements Runnable
{

  private static Category logger = Category.getInstance(CalculationMonitor.class.getName());

  private JDialog dialog;
  private JLabel functionCallsLabel,iterationsLabel,chiSqLabel;
  JLabel statusLabel;
  private JProgressBar progressBar;
  /**
   * Null until the first updateState, so the label reads "ChiSq: null" until then.
   */
  private String chiSq;
  private JButton stopButton;
  private boolean running=true;
  private int functionCalls;
  private int iterations;
  /**
   * Polling interval of run's loop; stopMonitor takes effect only after the current sleep ends.
   */
  private int sleepMillis=300;

  public CalculationMonitor()
  {
    dialog= new JDialog(UtilsLeo.getFrame(), false);
    dialog.setTitle("Calculation Progress");
    JPanel jp=(JPanel)dialog.getContentPane();
    jp.setBorder(Constants.getBorder(2,""));
    // Six rows, one for each component added below, with 10-pixel gaps between them.
    GridLayout gridLayout=new GridLayout(6,1);
    gridLayout.setVgap(10);
    jp.setLayout(gridLayout);

    functionCallsLabel=new JLabel();
    functionCallsLabel.setPreferredSize( new Dimension(250,20));
    iterationsLabel=new JLabel();
    iterationsLabel.setPreferredSize( new Dimension(200,20));
    chiSqLabel=new JLabel();
    chiSqLabel.setPreferredSize( new Dimension(250,20));
    statusLabel=new JLabel("Calculation in progress");
    statusLabel.setPreferredSize( new Dimension(200,20));
    progressBar=new JProgressBar(JProgressBar.HORIZONTAL);
    progressBar.setPreferredSize( new Dimension(200,10));
    progressBar.setValue(0);
    progressBar.setStringPainted(true);
    progressBar.setString("");
    // Indeterminate because no fraction of completion is tracked; the value and empty string set
    // above are not changed later.
    progressBar.setIndeterminate(true);
    stopButton=Handler.instance().createButton("Stop calculation","Cancel_.gif",100,25,new String[]{"Stops calculation"});
    // This listener only changes the status text; code registered through addListener is what has
    // to halt the calculation.
    stopButton.addActionListener( new ActionListener()
    {
      public final void actionPerformed(ActionEvent ae)
      {
        statusLabel.setText("Stopping calculations.. please wait");
      }
    });



    jp.add(functionCallsLabel);
    jp.add(iterationsLabel);
    jp.add(chiSqLabel);
    jp.add(statusLabel);
    jp.add(progressBar);
    jp.add(stopButton);

    dialog.pack();
    UtilsLeo.centerDialog(dialog);
  }

  /**
   * Only stores the values; they reach the labels on run's next pass, so several calls between
   * passes show only the latest values.
   */
  public void updateState(int f,int i, String c)
  {
    functionCalls=f;
    iterations=i;
    chiSq=c;

  }

  public void setStatus(String s)
  {
    statusLabel.setText(s);
  }

  public void addListener(ActionListener al)
  {
    stopButton.addActionListener(al);
  }

  public void run()
  {
    dialog.setVisible(true);
    dialog.toFront();
    while(running)
    {
      functionCallsLabel.setText("Function Calls: "+String.valueOf(functionCalls));
      iterationsLabel.setText("Iterations: "+String.valueOf(iterations));
      chiSqLabel.setText("ChiSq: "+chiSq);
      try
      {
        Thread.sleep(sleepMillis);
      } catch (InterruptedException e)
      {
        // An interrupt is logged and the loop carries on; only stopMonitor ends it.
        logger.error("Thread interrupted-this should not happen",e);
      }
    }
    // Reached once stopMonitor has cleared running; the dialog is hidden and its resources
    // released.
    dialog.setVisible(false);
    dialog.dispose();
  }

  public void stopMonitor()
  {
    running=false;
  }

}
