/*
 * A single Swing panel where the user enters a strobe frequency in Hz or a period/delay in µs,
 * picks continuous or single strobe mode, and sends the settings to a spectrometer adapter. The
 * constructor builds the controls, creates the mode panel kept in a static field, and looks up the
 * first OmniOOAdapter that supports continuous strobe. getDisplayPanel and displayDialog put the
 * mode panel and the lamp panel together. One LampActionListener handles every command: "change"
 * converts the field between units, "set" validates the value and sends it, and "SINGLE"/"CONT"
 * lock or unlock the unit choice. The static modePanel exists only after getInstance has first
 * built the panel, so isSingleStrobeSelected depends on that.
 */
package lordano.io;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

/**
 *
 * This panel controls flash lamp strobing.
 * <p/>
 * User supplies strobe frequency or delay and presses Set. A frequency in Hz
 * is converted into a period (microseconds) and sent to the flash lamp trigger
 * generator.<br>
 * Two strobing modes are supported<b/>
 * - single strobe<b/>
 * - continuous strobe<b/>
 *
 */
public class FlashLampControlOrig extends JPanel {

    private static final Category logger = Category.getInstance(
            FlashLampControlOrig.class);
    /**
     * Created lazily by getInstance; every static helper goes through this one panel.
     */
    private static FlashLampControlOrig instance;
    private JTextField tf_frequency;
    /**
     * Index 0 is Hz and index 1 is µs. It is package-visible so the inner listener can read and
     * change it.
     */
    JComboBox cb_units;
    private JCheckBox chb_enable;
    private LampActionListener m_action;
    /**
     * Set by connectLampAdapter. If no suitable adapter is found it stays null, and Set then shows
     * the connection warning.
     */
    private AdapterIO m_adapter;
    JLabel lbl_frequency;
    /**
     * Static; assigned by the constructor and read by isSingleStrobeSelected and getDisplayPanel.
     */
    private static StrobeModePanel modePanel;

    /* constructor */
    private FlashLampControlOrig() {
        super();
        // Created first, because the combo box, the Set button and the mode panel's radio buttons
        // all register this listener.
        m_action = new LampActionListener();
        setBorder(Constants.getBorder(1, "Flash Lamp Control"));
        GridBagLayout gridbag = new GridBagLayout();
        setLayout(gridbag);
        GridBagConstraints gc = new GridBagConstraints();

        lbl_frequency = new JLabel("Strob Frequency ");
        gc.insets = new Insets(10, 5, 5, 5);
        gc.gridx = 0;
        gc.gridy = 0;
        gridbag.setConstraints(lbl_frequency, gc);
        this.add(lbl_frequency);
        String tooltip[] = new String[1];
        tooltip[0] = "The lamp flashes frequncy";

        tf_frequency = Handler.instance().createTextField("", 100, 25, tooltip);
        gc.gridx = 1;
        gridbag.setConstraints(tf_frequency, gc);
        this.add(tf_frequency);

        tooltip = new String[2];
        tooltip[0] = "Defines frequancy in Hz units";
        tooltip[1] = "or time between strobes";
        cb_units = Handler.instance().createComboBox(50, 25, tooltip);
        String items[] = {"Hz", "\u03BCs"};
        DefaultComboBoxModel dbm = new DefaultComboBoxModel<>(items);
        cb_units.setModel(dbm);
        // µs is selected before the listener is added, so no "change" event fires during
        // construction.
        cb_units.setSelectedIndex(1);
        cb_units.addActionListener(m_action);
        cb_units.setActionCommand("change");
        gc.gridx = 2;
        gridbag.setConstraints(cb_units, gc);
        this.add(cb_units);

        chb_enable = new JCheckBox("Enable Lamp");
        gc.gridx = 0;
        gc.gridy = 1;

        gridbag.setConstraints(chb_enable, gc);
        this.add(chb_enable);

        // Reuses the two-element tooltip array made for the combo box.
        tooltip[0] = "Sent lamp information to controller";
        tooltip[1] = "For immediate action";
        JButton button = Handler.instance().createFullButton("Set", null, 100, 25, tooltip, m_action, "set");
        gc.gridx = 1;
        gc.gridwidth = 1;
        gc.gridy = 2;
        gridbag.setConstraints(button, gc);
        this.add(button);

        // Must come after m_action exists, since the mode panel's radio buttons register the
        // owner's listener.
        modePanel = new StrobeModePanel();

        // The adapter is looked up only here, so hardware connected later is not picked up by this
        // instance.
        this.connectLampAdapter();

    }

    /**
     *
     * @return lamp controller instance
     */
    public static FlashLampControlOrig getInstance() {
        if (instance == null) {
            instance = new FlashLampControlOrig();
        }
        return instance;
    }

    /**
     * A positive field value v becomes 1e6/v truncated to int, e.g. 50 gives 20000. The same
     * formula turns Hz into µs and µs into Hz. When showinHz is true, the converted value, rounded
     * to 0 decimals, is written back to the field. Blank, non-numeric or non-positive input
     * returns 0.
     */
    private int readStrobeDelay(boolean showinHz) {
        String frequency = tf_frequency.getText();
        int delay = 0;
        if (StringUtils.isNotBlank(frequency) && UtilsLeo.isDoubleString(frequency.trim())) {
            double val = UtilsLeo.stringToDouble(frequency.trim());
            if (val > 0) {
                double convert = 1.0e6 / val;
                delay = (int) convert;
                if (showinHz) {
                    tf_frequency.setText(UtilsLeo.trimDoubleToString(convert, 0));
                }
            }
        }
        return delay;
    }

    /*
     * tries to find one of connected spectrometers with supporting lamps
     * assume that there will be only one
     */
    private boolean connectLampAdapter() {
        // Takes the first spectrometer whose adapter is an OmniOOAdapter reporting continuous
        // strobe support and returns true. It returns false if there is none. Any exception shows
        // a warning popup and returns false.
        boolean status = false;
        try {
            SpectrometerHdw m_hdw[] = MesManagerGeneral.instance().getSpectrometers();
            if (m_hdw != null && m_hdw.length > 0) {
                for (int i = 0; i < m_hdw.length; i++) {
                    if ((m_hdw[i].getAdapter() instanceof OmniOOAdapter) && (((OmniOOAdapter) m_hdw[i].getAdapter()).isContinuosStrobeSupported())) {
                        this.m_adapter = m_hdw[i].getAdapter();
                        status = true;
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            status = false;
            String text[] = {"Lamp Controller is not connected", "Please check that USB is connected"};
            Handler.instance().popMessage(text, "No Hardware", "warning");
        }
        return status;
    }

    /**
     * True only when the selected button's command is "SINGLE". The group has a selection because
     * the continuous button is selected at construction.
     */
    private static boolean isSingleStrobeSelected() {
        boolean setSingle = false;
        String cmd;
        if (StringUtils.isNotEmpty((cmd = modePanel.bg.getSelection().getActionCommand())) && "SINGLE".equals(cmd)) {
            setSingle = true;
        }
        return setSingle;
    }

    /*
     * public method for external usage
     */
    public static JPanel getDisplayPanel() {
        // getInstance runs before modePanel is read, so the mode panel exists. Each call builds a
        // new wrapper, and Swing moves the same two components into it, because a component has
        // only one parent.
        JPanel panel = new JPanel();
        FlashLampControlOrig lamp = FlashLampControlOrig.getInstance();
        StrobeModePanel mode = FlashLampControlOrig.modePanel;
        GridBagLayout grid = new GridBagLayout();
        panel.setLayout(grid);
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.insets = new Insets(3, 3, 3, 3);
        grid.setConstraints(mode, gc);
        panel.add(mode);

        gc.gridy = 1;
        grid.setConstraints(lamp, gc);
        panel.add(lamp);
        return panel;
    }

    public static void displayDialog() {
        // The dialog is modal, so setVisible blocks until it is closed.
        JDialog dialog = new JDialog(UtilsLeo.getFrame(), true);
        dialog.setTitle("Flash Lamp Control");
        JPanel panel = FlashLampControlOrig.getDisplayPanel();
        dialog.getContentPane().add(panel);
        dialog.pack();
        UtilsLeo.centerDialog(dialog);
        dialog.setVisible(true);
    }

    /**
     * shows the lamp control dialog standalone
     */
    public static void main(String[] arg) {
        // Logging and look-and-feel are set up before any component is built.
        Handler.instance().configureLog();
        Handler.instance().setLookFeel();
        FlashLampControlOrig.displayDialog();

    }

    /**
     * Toggles single/continuous strobing
     */
    final class StrobeModePanel extends JPanel {

        /**
         * Groups the two radio buttons with commands "CONT" and "SINGLE"; isSingleStrobeSelected
         * reads it.
         */
        ButtonGroup bg;

        StrobeModePanel() {
            super(true);
            this.setBorder(Constants.getBorder(2, ""));
            GridBagLayout grid = new GridBagLayout();
            GridBagConstraints gc = new GridBagConstraints();
            setLayout(grid);
            bg = new ButtonGroup();
            JRadioButton rb = new JRadioButton("Continuous strobe");
            bg.add(rb);
            rb.setSelected(true);
            // getOwner returns the enclosing panel, whose listener both buttons share.
            rb.addActionListener(this.getOwner().m_action);
            rb.setActionCommand("CONT");
            gc.gridx = 0;
            gc.gridy = 0;
            gc.insets = new Insets(5, 5, 5, 5);
            grid.setConstraints(rb, gc);
            this.add(rb);

            JRadioButton rbSingle = new JRadioButton("Single strobe");
            bg.add(rbSingle);
            rbSingle.setSelected(false);
            rbSingle.addActionListener(this.getOwner().m_action);
            rbSingle.setActionCommand("SINGLE");
            gc.gridx = 1;
            gc.gridy = 0;
            gc.insets = new Insets(5, 5, 5, 5);
            grid.setConstraints(rbSingle, gc);
            this.add(rbSingle);

            String tooltip[] = new String[3];
            tooltip[0] = "Select Continuous strobe";
            tooltip[1] = "Triggered with specified frequency";
            tooltip[2] = "Independent of spectrometer inetgration period";
            rb.setToolTipText(Handler.instance().assembleHtml(tooltip));
            tooltip[0] = "Select Single strobe";
            tooltip[1] = "Triggered during each integration period";
            tooltip[2] = "At a specified delay relative to start of integration";
            rbSingle.setToolTipText(Handler.instance().assembleHtml(tooltip));
        }

        private FlashLampControlOrig getOwner() {
            return FlashLampControlOrig.this;
        }
    }

    /*inner class*/
    final class LampActionListener implements ActionListener {

        private FlashLampControlOrig owner;

        LampActionListener() {
            owner = FlashLampControlOrig.this;
        }

        @Override
        public final void actionPerformed(ActionEvent e) {
            String cmd = e.getActionCommand();
            // Fired when the user picks a unit. readStrobeDelay(true) rewrites the field in the
            // new unit, so 100 Hz becomes 10000 µs and back again.
            if (cmd.equals("change")) {
                owner.cb_units.getSelectedIndex();
                owner.readStrobeDelay(true);
                return;
            } else if ("set".equals(cmd)) {
                if (owner.m_adapter != null) {
                    try {
                        boolean isValid = false;
                        int delay = 1;
                        String val = owner.tf_frequency.getText();
                        // The value is parsed and truncated to int and must be above 0. Continuous
                        // with Hz needs 1 to 199, continuous with µs needs more than 500, and
                        // single strobe needs 1 to 1,999,999 µs. For example, "150.7" in Hz gives
                        // 150 and is valid.
                        if (StringUtils.isNotBlank(val) && UtilsLeo.isDoubleString(val.trim())
                                && (delay = (int) UtilsLeo.stringToDouble(val.trim())) > 0) {
                            if (!isSingleStrobeSelected()) {
                                if (owner.cb_units.getSelectedIndex() == 0) {
                                    if (delay > 0 && delay < 200) {
                                        isValid = true;
                                    }
                                } else {
                                    if (delay > 500) {
                                        isValid = true;
                                    }
                                }
                            } else {
                                if (delay > 0 && delay < 2_000_000) {
                                    isValid = true;
                                }
                            }
                        }
                        // The field's border shows validity whether the check passed or failed.
                        Handler.instance().setSpecialBorder(owner.tf_frequency, isValid);
                        if (isValid) {
                            // A Hz value is converted to a µs period without touching the field,
                            // e.g. 150 Hz gives 6666 µs. A µs value is re-read directly.
                            if (owner.cb_units.getSelectedIndex() == 0) {
                                delay = owner.readStrobeDelay(false);
                            } else {
                                delay = (int) UtilsLeo.stringToDouble(owner.tf_frequency.getText()); //assumes that already verified
                            }
                            // If the delay is not positive, only the lamp enable state is sent.
                            // Single mode sets the single-strobe delay with a second argument of
                            // 10 and sets the strobe delay to 0. Continuous mode sets the strobe
                            // delay to the period and calls setSingleStrobeDelay with 0 as its
                            // second argument.
                            if (delay > 0) {
                                if (isSingleStrobeSelected()) {
                                    ((OmniOOAdapter) owner.m_adapter).setSingleStrobeDelay(delay, 10);
                                    ((OmniOOAdapter) owner.m_adapter).setStrobeDelay(0);
                                } else {
                                    ((OmniOOAdapter) owner.m_adapter).setStrobeDelay(delay);
                                    ((OmniOOAdapter) owner.m_adapter).setSingleStrobeDelay(delay, 0);
                                }
                            }
                            ((OmniOOAdapter) owner.m_adapter).setLampEnabled(owner.chb_enable.isSelected());
                        } else {
                            String text[] = {"Invalid input", "Please correct he frequency value", "Operation is aborted"};
                            Handler.instance().popMessage(text, "Invalid Input", "warning");
                        }
                    } catch (Exception ex) {
                        // Adapter exceptions are only logged; the user sees no popup.
                        logger.error("Problem setting lamp parameters", ex);
                    }
                } else {
                    String text[] = {"Lmap controller is not connected", "Please check that USB cable is connected", "Operation is aborted"};
                    Handler.instance().popMessage(text, "Connection problem", "warning");
                }
            } else if (cmd.equals("SINGLE")) {
                // Single strobe takes a time delay, so µs is forced. Switching from Hz fires
                // "change", which first converts the field value to µs; the unit box is then
                // disabled.
                if (owner.cb_units.getSelectedIndex() != 1) {
                    owner.cb_units.setSelectedIndex(1);
                }
                owner.cb_units.setEnabled(false);
                owner.lbl_frequency.setText("Strobe delay");
            } else if (cmd.equals("CONT")) {
                // Restores the frequency label and re-enables the unit choice without changing the
                // field value.
                owner.lbl_frequency.setText("Strobe Frequency ");
                owner.cb_units.setEnabled(true);
            }
        }
    }
}
