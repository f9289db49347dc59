/*
 * Shows a frame warning that queued spectra will be discarded if the calculation is stopped, with
 * a bar for the remaining work and a Stop button. Once submitted as a Runnable, run shows the
 * frame and polls once a second until updateSize brings the remaining count to 0 or stopMonitor
 * clears alive, then hides it. setListener hooks the stop action, sending both a button press and
 * closing the window to the same listener with the stop command.
 */
package lordano.io;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import org.apache.log4j.Category;

import lordano.utils.Handler;
import lordano.utils.ThreadPool;
import lordano.utils.UtilsLeo;

public class DynamicCalcTerminationMonitor implements Runnable {

    private JFrame frame;
    private JProgressBar progressBar;
    private JButton stopButton;
    public boolean alive = true;
    static {
        Category.getInstance("lordano.io.DynamicCalcTerminationMonitor");
    }
    private int progress;

    /**
     * The starting size seeds progress, so a nonzero value keeps run polling until updateSize
     * reports 0, while a size of 0 ends run after its first one-second sleep.
     */
    public DynamicCalcTerminationMonitor(int progressSize) {
        progress = progressSize;
        buildFrame();
    }

    public static String stopCommand = "stop";

    private void buildFrame() {
        frame = UtilsLeo.getJFrame();
        String[] msg;
        frame.setTitle("Calculation Termination");
        Container ct = frame.getContentPane();
        JPanel panel = (JPanel) ct;
        GridBagLayout gb = new GridBagLayout();
        panel.setLayout(gb);
        GridBagConstraints gc = new GridBagConstraints();
        gc.fill = GridBagConstraints.BOTH;
        msg = new String[]{"Calculation queue still has several spectra",
            "to process. If you stop the calculation -",
            "unprocessed spectra will be DISCARDED"};
        JLabel label = new JLabel(Handler.instance().assembleHtml(msg));
        label.setPreferredSize(new Dimension(250, 50));
        gc.gridx = 0;
        gc.gridy = 0;
        // The label spans rows 0 and 1, which is why the bar goes on row 2 and the button on row
        // 3.
        gc.gridheight = 2;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gb.setConstraints(label, gc);
        panel.add(label);
        progressBar = new JProgressBar(JProgressBar.HORIZONTAL);
        progressBar.setPreferredSize(new Dimension(250, 25));
        progressBar.setValue(0);
        progressBar.setStringPainted(true);
        progressBar.setString("");
        gc.gridy = 2;
        gc.gridheight = 1;
        gb.setConstraints(progressBar, gc);
        panel.add(progressBar);

        msg = new String[]{"Stop the calculations",
            "Discard all the measuremements",
            "Currently in the calculation queue"};

        stopButton = Handler.instance().createButton("Stop", null,
                120, 20, msg);
        stopButton.setActionCommand(stopCommand);
        gc.gridy = 3;
        gb.setConstraints(stopButton, gc);
        panel.add(stopButton);
        frame.pack();
        UtilsLeo.centerDialog(frame);
    }

    /**
     * Updates progress bar with the remaining calculation size
     *
     * @param calcSize
     */
    public synchronized void updateSize(int calcSize) {
        progress = calcSize;
        progressBar.setValue(progress);
    }

    public void setListener(ActionListener listener) {
        if (stopButton != null) {
            stopButton.addActionListener(listener);
            // Closing the window is turned into the same kind of event a Stop press gives, with
            // stopCommand as its command, so the listener handles both the same way.
            frame.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent we) {
                    listener.actionPerformed(new ActionEvent(stopButton,
                            1, stopCommand));
                }
            });
        }
    }

    public void run() {
        frame.setVisible(true);
        frame.toFront();
        while (alive) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ie) {
                // do nothing
            }
            // The check runs after each sleep, so the frame can stay up for about a second after
            // the count reaches 0 or stopMonitor is called.
            if (progress == 0) {
                alive = false;
            }
        }
        frame.setVisible(false);
    }

    public void stopMonitor() {
        alive = false;
    }

    public static void main(String[] args) {
        Handler.instance().configureLog();
        Handler.instance().setLookFeel();

        // Nothing calls updateSize here, so the monitor keeps polling with a count of 10 until the
        // process ends.
        DynamicCalcTerminationMonitor monitor = new DynamicCalcTerminationMonitor(10);
        ThreadPool.instance().addRequest(monitor);
    }
}
