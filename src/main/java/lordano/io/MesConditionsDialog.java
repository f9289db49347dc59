/*
 * Lets the user view and edit the measurement conditions of every spectrometer known to
 * MesManagerGeneral, with one tab per device. Each inner panel reads its fields from the device's
 * XML conditions element and adapter, and writes them back when asked. Pressing the button
 * suspends the chart monitor, then waits on a background thread until setSpectrometerReady(true)
 * arrives. After that the Swing thread saves every panel, resumes the monitor and clears the ready
 * flag. setMonitor must be called before the button is used, and the ready flag is the only state
 * shared between the calling thread, the waiter thread and the Swing thread.
 */
package lordano.io;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;
import org.jdom.Element;

import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.config.ConfigurationManager;

public class MesConditionsDialog
  extends JDialog
{
  /**
   * Used only when reloading the fields after a save throws.
   */
  private static final Category logger = Category.getInstance(MesConditionsDialog.class.getName());
  
  /**
   * The whole layout is built here, so the spectrometers must already be registered with
   * MesManagerGeneral when the dialog is created.
   */
  public MesConditionsDialog(Frame frame, boolean modal)
  {
    super(frame, modal);
    buildLayout();
  }
  
  private final String[] channels = { "0", "1", "2", "3", "4", "5", "6", "7" };
  /**
   * Holds one panel per spectrometer, in the same order as getSpectrometers(); it stays null when
   * there are no spectrometers.
   */
  private SpectrometerPanel[] m_dataPanels;
  /**
   * Volatile because other threads set it and the waiter thread polls it, so each write becomes
   * visible to the polling loop.
   */
  private volatile boolean m_isSpectrometerReady = false;
  private UpdatebleChartMonitor m_monitor;
  
  public void setMonitor(UpdatebleChartMonitor monitor) {
    this.m_monitor = monitor;
  }
  
  /**
   * Only raises the flag. The button handler lowers it again on the Swing thread once the
   * conditions have been saved.
   */
  public void setSpectrometerReady(boolean b)
  {
    if ((b) && (!this.m_isSpectrometerReady)) {
      this.m_isSpectrometerReady = true;
    }
  }
  
  private void buildLayout() {
    final MesConditionsDialog dialog = this;
    
    // The value 0 is DO_NOTHING_ON_CLOSE, so closing goes only through the listener below, which
    // hides and then disposes the dialog.
    dialog.setDefaultCloseOperation(0);
    dialog.addWindowListener(new WindowAdapter()
    {
      @Override
      public final void windowClosing(WindowEvent e) {
        dialog.setVisible(false);
        dialog.dispose();
      }
    });
    dialog.setTitle("Data collection conditions");
    
    final SpectrometerHdw[] spectrometers = MesManagerGeneral.instance().getSpectrometers();
    // With no spectrometers the dialog stays empty and m_dataPanels stays null; updateConditions
    // and the button handler both check for that.
    if ((spectrometers == null) || (spectrometers.length <= 0)) { return;
    }
    final JPanel mainPanel = new JPanel();
    mainPanel.setBorder(Constants.getBorder(2, ""));
    GridBagLayout gb = new GridBagLayout();
    mainPanel.setLayout(gb);
    getContentPane().add(mainPanel);
    
    // Anchor 10 is CENTER and fill 0 is NONE, so each component keeps its preferred size and is
    // centred in its cell.
    GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(5, 5, 5, 5), 0, 0);
    
    // The tabs take grid rows 0 to 2, and the button is placed below them at row 3.
    gbc.gridheight = 3;
    JTabbedPane chPanes = new JTabbedPane();
    gb.setConstraints(chPanes, gbc);
    mainPanel.add(chPanes);
    
    this.m_dataPanels = new SpectrometerPanel[spectrometers.length];
    for (int i = 0; i < spectrometers.length; i++) {
      this.m_dataPanels[i] = new SpectrometerPanel(spectrometers[i]);
      System.out.println("Initializing panel# " + i);
      System.out.println("Spectrometer: " + spectrometers[i].getName() + " Channel: " + spectrometers[i].getChannel());
      
      chPanes.addTab(spectrometers[i].getName(), this.m_dataPanels[i]);
    }
    gbc.gridy = 3;
    gbc.gridheight = 1;
    gbc.insets = new Insets(10, 5, 10, 5);
    final JButton ok = Handler.instance().createButton("Set Conditions", "cache.gif", 150, 26, new String[] { "Set measurement conditions" });
    
    ok.addActionListener(e -> {
            // The monitor is suspended before anything is saved, and it is resumed only in the
            // Swing task after all panels have been written.
            this.m_monitor.setSuspendRunner(true);
            if ((this.m_dataPanels == null) || (this.m_dataPanels.length <= 0))
              return;
            // Disabling the button keeps a second waiter thread from starting while one is still
            // waiting.
            ok.setEnabled(false);
            // The wait runs off the Swing thread so the UI stays responsive, and it can last
            // indefinitely if the ready signal never comes.
            Thread waiter = new Thread(() -> {
              pause(400);
              // wait until the spectrometer reports that it is ready
              while (!this.m_isSpectrometerReady) {
                pause(400);
              }
              // Saving reads and updates Swing components, so it is handed back to the event
              // thread.
              SwingUtilities.invokeLater(() -> {
                for (int j = 0; j < this.m_dataPanels.length; j++) {
                  SpectrometerPanel panel = this.m_dataPanels[j];
                  panel.saveConditions();
                }
                this.m_monitor.setSuspendRunner(false);
                // Clearing the flag makes the next press wait for a fresh ready signal instead of
                // passing straight through.
                this.m_isSpectrometerReady = false;
                ok.setEnabled(true);
              });
            });
            // As a daemon, a waiter still polling will not keep the JVM alive on exit.
            waiter.setDaemon(true);
            waiter.start();
          });

    gb.setConstraints(ok, gbc);
    mainPanel.add(ok);
    pack();
  }
  
  /**
   * An interrupt simply ends this sleep early; the caller's polling loop goes on checking the
   * flag.
   */
  private static void pause(int millis)
  {
    try {
      Thread.sleep(400L);
    } catch (InterruptedException ex) {
      return;
    } }
  
  @Override
  public void setVisible(boolean showing) { if (showing) {
      UtilsLeo.centerDialog(this);
    }
    super.setVisible(showing);
  }
  
  /**
   * Refreshes every tab from its spectrometer's current XML and adapter, and does nothing when no
   * panels exist.
   */
  public void updateConditions() {
    if ((this.m_dataPanels == null) || (this.m_dataPanels.length <= 0)) { return;
    }
    for (int i = 0; i < this.m_dataPanels.length; i++) {
      SpectrometerPanel panel = this.m_dataPanels[i];
      panel.loadConditions();
    }
  }
  
  final class SpectrometerPanel extends JPanel {
    private JTextField tf_intTime_;
    private JTextField tf_boxcar_;
    private JTextField tf_average_;
    private JTextField tf_channel;
    private final SpectrometerHdw spectrometer_;
    private JLabel lbl_channel;
    /**
     * The grid puts labels in column 0 and fields in column 1 for rows 0 to 3. The two checkboxes
     * span both columns in rows 4 and 5, and the sensitivity combo takes row 6 only when the
     * adapter supports it.
     */
    private JCheckBox chb_tempComp; private JCheckBox chb_Nlcorr; private JComboBox cb_sensMode; SpectrometerPanel(SpectrometerHdw spectrometer) { super(true);
      this.spectrometer_ = spectrometer;
      final SpectrometerPanel panel = this;
      setBorder(Constants.getBorder(2, ""));
      GridBagLayout gb = new GridBagLayout();
      panel.setLayout(gb);
      GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(5, 5, 5, 5), 0, 0);
      
      JLabel lbl = new JLabel("Integration time [ms]");
      lbl.setPreferredSize(new Dimension(150, 20));
      gb.setConstraints(lbl, gbc);
      panel.add(lbl);
      gbc.gridx = 1;
      panel.tf_intTime_ = Handler.instance().createTextField("", 80, 20, new String[] { "Measurement integration time in msec" });
      
      gb.setConstraints(panel.tf_intTime_, gbc);
      panel.add(panel.tf_intTime_);
      
      gbc.gridy = 1;
      gbc.gridx = 0;
      JLabel lbl_in = new JLabel("Boxcar smoothing [pixels]");
      lbl_in.setPreferredSize(new Dimension(150, 20));
      gb.setConstraints(lbl_in, gbc);
      panel.add(lbl_in);
      gbc.gridy = 1;
      gbc.gridx = 1;
      panel.tf_boxcar_ = Handler.instance().createTextField("", 80, 20, new String[] { "Boxcar smoothing of the signal" });
      
      gb.setConstraints(panel.tf_boxcar_, gbc);
      panel.add(panel.tf_boxcar_);
      
      gbc.gridy = 2;
      gbc.gridx = 0;
      JLabel lbl_av = new JLabel("Signal averaging [time]");
      lbl_av.setPreferredSize(new Dimension(150, 20));
      gb.setConstraints(lbl_av, gbc);
      panel.add(lbl_av);
      gbc.gridy = 2;
      gbc.gridx = 1;
      panel.tf_average_ = Handler.instance().createTextField("", 80, 20, new String[] { "Boxcar smoothing of the signal" });
      
      gb.setConstraints(panel.tf_average_, gbc);
      panel.add(panel.tf_average_);
      
      gbc.gridy = 3;
      gbc.gridx = 0;
      panel.lbl_channel = new JLabel("Spectrometer: ");
      panel.lbl_channel.setPreferredSize(new Dimension(150, 20));
      gb.setConstraints(panel.lbl_channel, gbc);
      panel.add(panel.lbl_channel);
      gbc.gridy = 3;
      gbc.gridx = 1;
      // This field is read-only and shows the spectrometer's name, which saveConditions writes
      // into the channel element.
      panel.tf_channel = Handler.instance().createTextField(panel.spectrometer_.getName(), 200, 20, new String[] { "Selected measurement channel" });
      
      panel.tf_channel.setEditable(false);
      gb.setConstraints(panel.tf_channel, gbc);
      panel.add(panel.tf_channel);
      
      gbc.gridy = 4;
      gbc.gridx = 0;
      // The width of 2 is also relied on by the later rows, which set it again anyway.
      gbc.gridwidth = 2;
      panel.chb_tempComp = new JCheckBox("Temp. Correction ");
      gb.setConstraints(panel.chb_tempComp, gbc);
      panel.add(panel.chb_tempComp);
      
      gbc.gridy = 5;
      gbc.gridx = 0;
      gbc.gridwidth = 2;
      panel.chb_Nlcorr = new JCheckBox("Non-Linearity Correction ");
      gb.setConstraints(panel.chb_Nlcorr, gbc);
      panel.add(panel.chb_Nlcorr);
      
      if (panel.spectrometer_.getAdapter().isSupportSensitivityMode()) {
        gbc.gridy = 6;
        gbc.gridx = 0;
        gbc.gridwidth = 2;
        panel.cb_sensMode = new JComboBox();
        gb.setConstraints(panel.cb_sensMode, gbc);
        panel.add(panel.cb_sensMode);
      }
      // Fills the fields as soon as the components exist.
      loadConditions();
    }
    
    final void loadConditions()
    {
      // With no spectrometer or no conditions element the fields are left as they are.
      if ((this.spectrometer_ == null) || (this.spectrometer_.getMesConditions() == null)) { return;
      }
      Element root = this.spectrometer_.getMesConditions();
      this.tf_intTime_.setText(root.getChildTextTrim("integration_time"));
      this.tf_boxcar_.setText(root.getChildTextTrim("boxcar_pixel_average"));
      this.tf_average_.setText(root.getChildTextTrim("number_averages"));
      
      System.out.println("Name=" + this.spectrometer_.getName() + ";Selected channel: " + this.spectrometer_.getChannel());
      
      // The checkboxes follow the adapter's current state, not the nl_correction and
      // temp_correction elements that saveConditions writes.
      this.chb_tempComp.setSelected(this.spectrometer_.getAdapter().hasDarkCurrentCorrection());
      this.chb_Nlcorr.setSelected(this.spectrometer_.getAdapter().hasNonLinearityCorrection());
      if ((this.spectrometer_.getAdapter().isSupportSensitivityMode()) && (this.cb_sensMode != null)) {
        String[] modes = this.spectrometer_.getAdapter().getAvailableModes();
        // The model is rebuilt from the adapter on each load, so the list tracks whatever modes
        // are currently available.
        DefaultComboBoxModel model = new DefaultComboBoxModel(modes);
        this.cb_sensMode.setModel(model);
        int s_ix = this.spectrometer_.getAdapter().getSensitivityMode();
        // An index outside the list, for example 3 when there are only 3 modes (indices 0 to 2),
        // leaves the combo's existing selection.
        if ((s_ix >= 0) && (s_ix < model.getSize())) {
          this.cb_sensMode.setSelectedIndex(s_ix);
        }
      }
    }
    
    /**
     * Returns true when the values were stored and reloaded, or when there is nothing to save, and
     * false on invalid input or a failed reload.
     */
    final boolean saveConditions() {
      boolean isOkey = true;
      if ((this.spectrometer_ == null) || (this.spectrometer_.getMesConditions() == null)) {
        return isOkey;
      }
      SpectrometerPanel panel = this;
      
      boolean good_intTime = true;
      boolean good_boxcar = true;
      boolean good_average = true;
      String t_ = panel.tf_intTime_.getText().trim();
      // The integration time must be non-blank and accepted by UtilsLeo.isDoubleString; each
      // field's border is set to reflect its own result.
      if ((StringUtils.isBlank(t_)) || (!UtilsLeo.isDoubleString(t_))) {
        good_intTime = false;
        Handler.instance().setSpecialBorder(panel.tf_intTime_, false);
      } else {
        Handler.instance().setSpecialBorder(panel.tf_intTime_, true);
      }
      t_ = panel.tf_boxcar_.getText().trim();
      // StringUtils.isNumeric accepts only digits, so "12" passes while "-3", "1.5" and "1,5"
      // fail. This means boxcar and averaging take only non-negative integers.
      if ((StringUtils.isBlank(t_)) || (!StringUtils.isNumeric(t_)) || (t_.contains(".")) || (t_.contains(","))) {
        good_boxcar = false;
        Handler.instance().setSpecialBorder(panel.tf_boxcar_, false);
      } else {
        Handler.instance().setSpecialBorder(panel.tf_boxcar_, true);
      }
      t_ = panel.tf_average_.getText().trim();
      if ((StringUtils.isBlank(t_)) || (!StringUtils.isNumeric(t_)) || (t_.contains(".")) || (t_.contains(","))) {
        good_average = false;
        Handler.instance().setSpecialBorder(panel.tf_average_, false);
      } else {
        Handler.instance().setSpecialBorder(panel.tf_average_, true);
      }
      
      // All three fields are checked before this message appears, so every bad field is marked at
      // once instead of only the first.
      if ((!good_intTime) || (!good_boxcar) || (!good_average)) {
        Handler.instance().popMessage(new String[] { "Some input values are invalid", "Please correct the data", "And try again" }, "Incalid Input", "warning");
        
        isOkey = false;
      }
      if (isOkey) {
        Element root = this.spectrometer_.getMesConditions();
        // These three elements are expected to exist already, while the three below are created
        // when they are missing.
        root.getChild("integration_time").setText(this.tf_intTime_.getText().trim());
        root.getChild("boxcar_pixel_average").setText(this.tf_boxcar_.getText().trim());
        root.getChild("number_averages").setText(this.tf_average_.getText().trim());
        Element cChan = root.getChild("channel");
        if (cChan == null) {
          cChan = new Element("channel");
          root.addContent(cChan);
        }
        cChan.setText(this.tf_channel.getText().trim());
        Element cNL = root.getChild("nl_correction");
        if (cNL == null) {
          cNL = new Element("nl_correction");
          root.addContent(cNL);
        }
        cNL.setText(Boolean.toString(this.chb_Nlcorr.isSelected()));
        
        Element cTmC = root.getChild("temp_correction");
        if (cTmC == null) {
          cTmC = new Element("temp_correction");
          root.addContent(cTmC);
        }
        cTmC.setText(Boolean.toString(this.chb_tempComp.isSelected()));
        // The same root element, now edited, is handed back to the spectrometer.
        this.spectrometer_.setMesConditions(root);
        
        if ((this.spectrometer_.getAdapter().isSupportSensitivityMode()) && (this.cb_sensMode != null)) {
          int s_ix = this.cb_sensMode.getSelectedIndex();
          // A selected index of -1 means nothing is selected, and in that case the adapter's mode
          // is left unchanged.
          if (s_ix >= 0) {
            this.spectrometer_.getAdapter().setSensitivityMode(s_ix);
          }
        }
        try {
          // Reloading shows the stored values in the fields and puts the checkboxes and combo back
          // in line with the adapter. Any exception during the reload is logged and makes the
          // result false.
          loadConditions();
        } catch (NumberFormatException e) {
          MesConditionsDialog.logger.error("Problem parsing mesurement condition XML", e);
          isOkey = false;
        } catch (Exception e) {
          MesConditionsDialog.logger.error("Problem parsing mesurement condition XML", e);
          isOkey = false;
        }
      }
      return isOkey;
    }
  }
  
  /**
   * Starts the dialog on its own, loading the "Admin_hw" user profile first so that spectrometers
   * are configured before the tabs are built.
   */
  public static void main(String[] args) {
    Handler.instance().setLookFeel();
    Handler.instance().configureLog();
    ConfigurationManager.instance().loadUserProfile("Admin_hw");
    MesConditionsDialog dialog = new MesConditionsDialog(UtilsLeo.getFrame(), true);
    dialog.setVisible(true);
  }
}
