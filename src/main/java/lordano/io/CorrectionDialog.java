/*
 * Shows a modal-capable dialog that lists every spectrometer from MesManagerGeneral, notes which
 * ones need explicit background correction, and keeps the last such one as the target. Its O.K.
 * button runs measureBackground on a worker thread. That method suspends the signal monitor's
 * runner, waits until setSpectrometerReady(true) arrives, captures a background with dark-current
 * correction off, and stores it as the adapter's reference. It then restores correction and
 * resumes the monitor. setMonitor must be called before O.K. is pressed, because measureBackground
 * uses the monitor without a null check.
 */
package lordano.io;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Category;

import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.config.ConfigurationManager;

/**
 * This dialog allow control of background correction
 */
public class CorrectionDialog extends JDialog{
      /**
     * Set by the signal monitor when the spectrometer is ready.
     * The measureBackground method waits for it and resets it
     * after the measured data was obtained and set.
     * (Obviously it should be thread safe...)
     */
    private volatile boolean m_isSpectrometerReady = false;
    /**
     * Supplies the runner suspend/resume calls, and its isDisplayable state ends the ready wait;
     * it is assigned only through setMonitor.
     */
    private SignalMonitorDialog m_monitor;
    /**
     * Stays null when no spectrometer needs correction, which later disables the O.K. button in
     * MessagePanel.
     */
    private SpectrometerHdw m_spectrometer; //--- here we assign the spectrometer that we will correct: the last one that requires correction
    private static final Category LEO_Log =
       Category.getInstance("lordano.io.CorrectionDialog");



      /**
       * The content is built before pack() so the packed size fits the message label and the
       * buttons.
       */
      public CorrectionDialog(Frame frame, boolean modal){
        super( frame, modal );
        buildContent();
        pack();
      }

      private void buildContent(){
        // Closing is handled by the listener below, which hides and then disposes the dialog, so
        // the window close button behaves like Cancel.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        this.addWindowListener( new WindowAdapter(){
            public final void windowClosing( WindowEvent e ){
               setVisible( false );
        dispose();
            }
        });

         // content panel
        getContentPane().setLayout( new BorderLayout() );
        setTitle("Background Correction");
        String message[],data[];
         SpectrometerHdw [] spectrometer =
           MesManagerGeneral.instance().getSpectrometers();

         // A null or empty spectrometer array falls to the else branch, which gives a three-line
         // "not found" message instead of the listing.
         if(spectrometer != null && spectrometer.length > 0){
           // data starts null and grows by one entry per spectrometer through ArrayUtils.add,
           // which creates the array on the first call.
           data = null;
           for(int i = 0; i < spectrometer.length; i++){
               String name = spectrometer[i].getName() + "";
                if(spectrometer[i].getAdapter().isBackCorrectionRequired()){
                   name += "--> requires correction";
                   //--- assign the detected spectrometer
                   m_spectrometer = spectrometer[i];
                }
                else{
                  name += "-->  correction NOT needed";
                }
               // Every spectrometer is listed, whether or not it needs correction, so data.length
               // always equals spectrometer.length here.
               data = (String[])ArrayUtils.add(data,name);
            }
            if(m_spectrometer == null){
              // Five header lines come before the spectrometer names, so two spectrometers give a
              // seven-line message with the names at indexes 5 and 6.
              message = new String[data.length + 5];
              message[0] =  "NO BACKGROUND CORRECTION REQUIRED";
            }
            else{
              message = new String[data.length + 5];
              message[0] =  "ONE SPECTROMETER WILL BE CORRECTED (see below)";
            }
            message[1] =  "Most UV Vis spectrometer have build-in";
            message[2] =  "Dark current /background correction";
            message[3] =  "Only IR and some other spectrometers  require";
            message[4] =  "Explicit background correction";

            // Copies the per-spectrometer lines into slots 5 onward, right after the four
            // explanatory header lines and the status line.
            System.arraycopy(data, 0, message, 5, data.length);
         }
         else{
            message = new String[3];
            message[0] = "NO connected spectrometer were found";
            message[1] = "Please close this dialog, check connection";
            message[2] = "And try again";
         }
        // The panel is created after the loop, so it sees the final value of m_spectrometer when
        // it decides whether to enable O.K.
        MessagePanel messagePanel = new MessagePanel(message );
        getContentPane().add( messagePanel );
      }

      /**
       * Inner class which hold the message and actual controls
       */
      final class MessagePanel extends JPanel{
        String message_[];
        MessagePanel(String message[]){
          super();
          message_ = message;
          GridBagLayout gl = new GridBagLayout();
          this.setLayout( gl );
          GridBagConstraints gbc = new GridBagConstraints();
          // The message label spans two columns at the top; the two buttons below sit in row 2 at
          // columns 0 and 1.
          gbc.gridwidth = 2;
          gbc.gridheight = 2;
          gbc.gridx = 0;
          gbc.gridy = 0;
          gbc.weightx = 1.0d;
          gbc.fill = GridBagConstraints.HORIZONTAL;
          JLabel lbMessage = new JLabel(  );
          lbMessage.setText(
            Handler.instance().assembleHtml( message_) );
          gl.setConstraints(lbMessage, gbc);
          this.add( lbMessage );

          gbc.gridwidth = 1;
          gbc.gridheight = 1;
          gbc.gridx = 0;
          gbc.gridy = 2;
          gbc.weightx = 0;
          gbc.fill = GridBagConstraints.NONE;
          // The same tooltip array is refilled further down for the Cancel button.
          String tooltip[] = new String [] {"Take background measurement and", "Enable background correction"};
          JButton bCorrect =
            Handler.instance().createButton("O.K.", "ArrowOn.gif",
            120, 25, tooltip);
          gl.setConstraints(bCorrect, gbc);
          this.add( bCorrect );
          // The O.K. button gets no action listener when there is no target, so measureBackground
          // cannot run with a null spectrometer.
          if(getDialog().m_spectrometer == null){
            bCorrect.setEnabled(false);
          }
          else{
            bCorrect.addActionListener(new ActionListener() {
               private MessagePanel messagePanel;
               {
                 messagePanel = MessagePanel.this;
               }
             public final void actionPerformed(ActionEvent e) {
                // measureBackground blocks in a sleep loop until the monitor reports ready, so it
                // runs on its own thread and the GUI keeps repainting while it waits.
                bCorrect.setEnabled(false);
                new Thread(() -> {
                boolean isSuccess = messagePanel.getDialogInstance().measureBackground();
                // The result is handed back to the event dispatch thread, because hiding the
                // panel, showing the fade window and disposing the dialog are Swing calls.
                SwingUtilities.invokeLater(() -> {
                messagePanel.setVisible(false);
                String msg[] = new String[2];
                msg[0] =  "Background correction";
                if(isSuccess){
                   msg[1] = "was set successfully";
                }
                else{
                   msg[1] = "Failed";
                }
                Handler.instance().popFadeWindow(
                    msg);
                // The dialog is disposed whether the correction succeeded or failed; only the
                // popup text differs.
                messagePanel.getDialogInstance().dispose();
                });
                }).start();
              }
           });
          }
          gbc.gridx = 1;
          tooltip[0] = "Close window";
          tooltip[1] = "without action";
          JButton bClose = Handler.instance().createButton("Cancel","Cancel_.gif", 120, 25, tooltip );
          bClose.addActionListener( new ActionListener(){
                private MessagePanel messagePanel;
                {
                  messagePanel = MessagePanel.this;
                }
              public final void actionPerformed(ActionEvent ae) {
                  messagePanel.setVisible( false );
                  messagePanel.getDialogInstance().dispose();
              }
          });

          gl.setConstraints(bClose, gbc);
          this.add( bClose );

        }
        /**
         * getDialog and getDialogInstance both return the same enclosing dialog.
         */
        private CorrectionDialog getDialog(){
          return CorrectionDialog.this;
        }
        final CorrectionDialog getDialogInstance(){
          return CorrectionDialog.this;
        }
      }
      
      public void setMonitor(SignalMonitorDialog monitor){
        m_monitor = monitor;
      }

      /**
       * Flag the availability of spectrometer
       */
      public void setSpectrometerReady(boolean flag){
        // A call with false is ignored, so the flag can only be raised here; it is cleared only at
        // the end of measureBackground.
        if(flag == true && m_isSpectrometerReady == false){
         m_isSpectrometerReady = true;
        }
      }

      /**
       * Centers the dialog only when it is being shown, then defers to JDialog for the actual
       * visibility change.
       */
      public void setVisible(boolean flag){
        if(flag){
           UtilsLeo.centerDialog(this);
           }
        super.setVisible(flag);
      }

      /**
       * Helper method to put here the actual work of collectinbg background data
       * Based on the spectromter discovered
       */
      private boolean measureBackground(){
         boolean isSuccess = false;
         // The runner stays suspended through the capture below and is resumed only after the
         // reference is stored.
         m_monitor.setSuspendRunner(true);
         // Polls every 100 ms until setSpectrometerReady(true) comes, or until the monitor is
         // closed, since its runner then stops and never signals.
         while(m_isSpectrometerReady == false && m_monitor.isDisplayable()){
           try{
             Thread.currentThread().sleep(100); //--- waiting for flag to be changed by the monitor runner: this is co-op process
           }catch(Exception ex){
             //--- intetionally ignored
           }
         }
         AdapterIO adapter = m_spectrometer.getAdapter();
         adapter.setDarkCurrentCorrection(false);
         //--- capture background
         float [] currentData = m_spectrometer.measure(2);
         // A null capture leaves the previous background reference unchanged and makes the method
         // return false.
         if(currentData !=null){
            // Widens the float samples to double element by element, because
            // setBackgroundReference takes a double array.
            double [] curr = new double[currentData.length];
            for(int i =0; i < currentData.length; i++){
              curr[i] = (double)currentData[i];
            }
            adapter.setBackgroundReference(curr);
            isSuccess = true;
         }
         
        adapter.setDarkCurrentCorrection(true);
        m_monitor.setSuspendRunner(false);
        // Clearing the flag makes the next call wait for a fresh ready signal from the monitor.
        m_isSpectrometerReady = false;
        return isSuccess;
      }

     /**
      * Standalone launch: configures logging and look-and-feel, loads a user profile, then shows a
      * centered modal dialog with no monitor set.
      */
     public static void main(String[] args){
        Handler.instance().configureLog();
        Handler.instance().setLookFeel();
        ConfigurationManager.instance().loadUserProfile("Admin_hw");
        CorrectionDialog cd = new CorrectionDialog(UtilsLeo.getFrame(), true);
        cd.setVisible( true );
     }
}
