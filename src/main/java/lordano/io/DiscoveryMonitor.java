/*
 * Shows a borderless status window for a discovery sequence with three steps: a spectrometer
 * search, a configuration registration and a final done state. Callers report each step through
 * setUpdate, which puts a check or cancel icon and new text on that step's label. setUpdateStatus
 * writes a free status line, and setUpdateProgress moves a bar that runs from 0 to 3. The inner
 * StatusPanel owns the labels and the bar, and the outer window reaches into its fields directly.
 * The demo in main drives the steps in order and raises the progress by one after each.
 */
package lordano.io;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;

import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

public class DiscoveryMonitor extends JWindow {
    
    /**
     * Message types for setUpdate; only the first three select a label, so STATUS_INFO or any
     * other value leaves the panel as it was, and the status line is set through setUpdateStatus
     * instead.
     */
    public static final int SPECTROMETER_INFO = 0;
    public static final int REGISTER_INFO = 1;
    public static final int DONE_INFO = 2;
    public static final int STATUS_INFO = 3;
    
    private StatusPanel m_panel;
    
    /**
     * Packing after the panel is added sizes the window to the labels' preferred widths, which the
     * trailing spaces in their placeholder text widen.
     */
    public DiscoveryMonitor() {
        getContentPane().setLayout(new BorderLayout(10, 10));
        m_panel = new StatusPanel();
        getContentPane().add(m_panel);
        pack();
    }
    
    public void setVisible(boolean visible) {
        // Centering runs only when showing and before the window appears, so hiding it never moves
        // it.
        if (visible) {
            UtilsLeo.centerDialog(this);
        }
        super.setVisible(visible);
    }
    
    /**
     * When ready is true the icon is check.gif and the text is the caller's message, prefixed for
     * the spectrometer step; when false the message is ignored and a fixed failure text is shown.
     * For example setUpdate(SPECTROMETER_INFO, "USB2000[0]", true) shows "Spectrometer found:
     * USB2000[0]".
     */
    public void setUpdate(int message_type, String message, boolean ready) {
        if (message_type == SPECTROMETER_INFO) {
            if (ready) {
                m_panel.lbl_spectrometer.setIcon(
                        Handler.instance().getImage("check.gif"));
                m_panel.lbl_spectrometer.setText("Spectrometer found: " + message);
            } else {
                m_panel.lbl_spectrometer.
                        setIcon(Handler.instance().getImage("Cancel_.gif"));
                m_panel.lbl_spectrometer.setText("Spectrometer is not found");
            }
        } else if (message_type == REGISTER_INFO) {
            if (ready) {
                m_panel.lbl_Registration.setIcon(
                        Handler.instance().getImage("check.gif"));
                m_panel.lbl_Registration.setText(message);
                
            } else {
                m_panel.lbl_Registration.setIcon(
                        Handler.instance().getImage("Cancel_.gif"));
                m_panel.lbl_Registration.setText("Problem setting configuration");
            }
        } else if (message_type == DONE_INFO) {
            if (ready) {
                m_panel.lbl_done.setIcon(Handler.instance().getImage("check.gif"));
                m_panel.lbl_done.setText(message);
            } else {
                m_panel.lbl_done.setIcon(Handler.instance().getImage("Cancel_.gif"));
                m_panel.lbl_done.setText("Problem with spectrometer");
            }
        }
    }
    
    public void setUpdateStatus(String status) {
        m_panel.lbl_info.setText(status);
    }
    
    /**
     * The bar's maximum is 3, one unit per step, so values 1 to 3 mark the steps done; the painted
     * string is blank, so no percentage is drawn.
     */
    public void setUpdateProgress(int progress) {
        m_panel.m_bar.setValue(progress);
    }
    
    final class StatusPanel extends JPanel {
        
        JProgressBar m_bar;
        
        JLabel lbl_spectrometer;
        
        JLabel lbl_Registration;
        
        JLabel lbl_done;
        
        JLabel lbl_info;
        
        StatusPanel() {
            super(true);
            GridBagLayout gb = new GridBagLayout();
            setLayout(gb);
            GridBagConstraints gc = new GridBagConstraints();
            // One constraint object is reused for every row: only gridy changes between labels,
            // and the bar row later gets a wider bottom inset.
            gc.insets = new Insets(5, 10, 5, 10);
            gc.fill = GridBagConstraints.BOTH;
            lbl_spectrometer = new JLabel(
                    "  Spectrometer search...               ");            
            gb.setConstraints(lbl_spectrometer, gc);
            add(lbl_spectrometer);
            
            gc.gridy = 1;
            lbl_Registration = new JLabel(
                    "  Configuration registration               ");
            gb.setConstraints(lbl_Registration, gc);
            add(lbl_Registration);
            
            gc.gridy = 2;
            lbl_done = new JLabel("Status                          ");
            gb.setConstraints(lbl_done, gc);
            add(lbl_done);
            
            gc.gridy = 3;
            lbl_info = new JLabel("      current status                       ");
            gb.setConstraints(lbl_info, gc);
            add(lbl_info);
            
            // add progress bar
            gc.gridy = 4;
            gc.insets = new Insets(5, 10, 10, 10);
            m_bar = new JProgressBar(JProgressBar.HORIZONTAL);
            // A height of 5 keeps the bar a thin strip under the labels.
            m_bar.setPreferredSize(new Dimension(200, 5));
            m_bar.setValue(0);
            m_bar.setMaximum(3);
            m_bar.setStringPainted(true);
            m_bar.setString("                 ");
            m_bar.setIndeterminate(false);
            gb.setConstraints(m_bar, gc);
            add(m_bar);
        }
    }
    
    public static void main(String args[]) {
        Handler.instance().configureLog();
        Handler.instance().setLookFeel();
        final DiscoveryMonitor monitor = new DiscoveryMonitor();
        monitor.setVisible(true);
        try {
            monitor.setUpdateStatus("Searching OO spectrometers");
            Thread.sleep(500);
            monitor.setUpdate(SPECTROMETER_INFO, "USB2000[0]", true);
            monitor.setUpdateProgress(1);
            monitor.setUpdateStatus("Matching configuration");
            Thread.sleep(500);
            monitor.setUpdate(REGISTER_INFO, "Configuration registered", true);
            monitor.setUpdateProgress(2);
            monitor.setUpdateStatus("Saving configuration info");
            Thread.sleep(500);
            monitor.setUpdate(DONE_INFO, "Spectrometer ready", true);
            monitor.setUpdateProgress(3);
        } catch (Exception ex) {
        }
        System.exit(0);
    }
}
