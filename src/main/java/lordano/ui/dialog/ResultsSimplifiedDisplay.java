package lordano.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

import org.apache.commons.lang.StringUtils;

import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Math.Parameter;
import lordano.core.Store.DbManager;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.config.ConfigurationManager;
import lordano.utils.registry.Registration;
import lordano.utils.registry.RegistryManager;

/**
 * This class is a panel that displays measured filmstack results and the system
 * calibration options.
 * 
 * It includes following panels:
 * 
 *      {@link #m_mesParamPanel} - {@link MeasuredValuePanel} - displays the last measured thickness;
 *      
 *      {@link #m_calcOptionsPanel} - {@link CalcOptionsPanel} - displays calculation options;
 *      
 *      {@link #m_baselinePanel} - {@link CalibrationPanel2} - system calibration configuration panel;
 *      
 *      {@link #m_resultsTextPanel} - {@link CalculationResultsTextPanel} - panel to display measured results 
 *      in a text format.  
 *
 */
public class ResultsSimplifiedDisplay extends JPanel
{
    /**
     * Action command the Baseline button sends to the listener given to the constructor.
     */
    public static final String BASELINE_ACTION = "baseline_action";
    private static final long serialVersionUID = 2853550458194276647L;


    /**
     * Panel for the baseline calibration and its configuration.
     */
    private CalibrationPanel2 m_baselinePanel;

    /**
     * Panel for displaying the measured results as text.
     */
    private CalculationResultsTextPanel m_resultsTextPanel;

    /**
     * Panel with the labels showing the measured thickness values.
     */
    private MeasuredValuePanel m_mesParamPanel;

    /**
     * Calculation options panel.
     */
    private CalcOptionsPanel m_calcOptionsPanel;

    private ActionListener m_action = null;

    /**
     * Always the first combo-box entry. It is also the name returned when no usable name is
     * entered or selected.
     */
    public static final String DEFAULT_CONFIG_CALIBRATION = "Default";


    /**
     * Class constructor.
     * @param l ActionListener for the baseline calibration button.
     */
    public ResultsSimplifiedDisplay(ActionListener l)
    {
        // The constraints object c is reused for every child, so insets and fill carry over unless
        // reassigned. Grid: measured values at (0,0), calculation options at (1,0), calibration at
        // (1,1), and the results text at (0,1) spanning two rows.
        super(true);
        m_action = l;

        setBorder(Constants.getBorder(2, ""));

        GridBagLayout gridbag = new GridBagLayout();
        setLayout(gridbag);

        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;

        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(5, 5, 5, 5);
        c.fill = GridBagConstraints.BOTH;

        m_mesParamPanel = new MeasuredValuePanel();
        gridbag.setConstraints(m_mesParamPanel, c);
        add(m_mesParamPanel);

        // Reset before the options panel so it occupies only row 0.
        c.gridheight = 1;
        m_calcOptionsPanel = new CalcOptionsPanel();
        c.gridx = 1;
        c.gridy = 0;
        c.anchor = GridBagConstraints.EAST;
        gridbag.setConstraints(m_calcOptionsPanel, c);
        add(m_calcOptionsPanel);

        c.gridy = 1;
        c.gridx = 1;
        m_baselinePanel = new CalibrationPanel2();
        gridbag.setConstraints(m_baselinePanel, c);
        add(m_baselinePanel);

        c.gridy = 1;
        c.gridheight = 2;
        c.gridx = 0;
        c.fill = GridBagConstraints.BOTH;
        // Only the results text panel has a nonzero weighty, so it takes all extra vertical space
        // when the panel grows.
        c.weighty = 1;
        m_resultsTextPanel = new CalculationResultsTextPanel();
        m_resultsTextPanel.setDimensionChange(250, 100);
        gridbag.setConstraints(m_resultsTextPanel, c);
        add(m_resultsTextPanel);
    }

    /**
     * Two large labels for at most two thickness values of the last measured filmstack.
     */
    final class MeasuredValuePanel extends JPanel
    {

        private static final long serialVersionUID = 5860173194361071037L;
        JLabel lbl_paramName1;
        JLabel lbl_paramName2;
        private JLabel[] labels = null;

        /**
         * Constructor for the MeasuredValuePanel.
         */
        MeasuredValuePanel()
        {
            super(true);
            MeasuredValuePanel me = this;

            me.setBorder(Constants.getTitledBorder("Measured Value", Constants.title_font));


            GridBagLayout gridbag = new GridBagLayout();

            me.setLayout(gridbag);

            GridBagConstraints c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 0;
            c.insets = new Insets(5, 5, 5, 5);
            Font font = new Font("SansSerif", Font.PLAIN, 40); // TODO get this font from Constants?
            
            // The label starts as blank spaces so it has visible content before the first
            // measurement. The preferred size then fixes its extent.
            lbl_paramName1 = new JLabel("              ");

            lbl_paramName1.setPreferredSize(new Dimension(250, 50));
            lbl_paramName1.setFont(font);
            lbl_paramName1.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
            gridbag.setConstraints(lbl_paramName1,c);
            me.add(lbl_paramName1);

            c.gridy = 1;

            lbl_paramName2 = new JLabel("              ");

            lbl_paramName2.setPreferredSize(new Dimension(250, 50));
            gridbag.setConstraints(lbl_paramName2, c);
            lbl_paramName2.setFont(font);
            lbl_paramName2.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
            me.add(lbl_paramName2);

            // showThicknessValues indexes the labels through this array.
            labels = new JLabel[2];
            labels[0] = lbl_paramName1;
            labels[1] = lbl_paramName2;
        }


        /**
         * Show values for the first two thickness parameters.
         * @param _fs the filmstack from which to take the parameters.
         */
        public final void showThicknessValues(FilmStack _fs)
        {
            // _fs must not be null. Both labels are cleared first, so a filmstack with fewer than
            // two thickness parameters leaves no stale value.
            MeasuredValuePanel me = this;
            me.labels[0].setText("");
            me.labels[1].setText("");

            if (_fs.hasDisplayParameters()) {
                List<Parameter> thickList = _fs.getDisplayedParameters();

                // Counts down from 1. The first thickness parameter goes to labels[1] (lower
                // label), the second to labels[0]. The index >= 0 test ignores any further
                // thickness parameters.
                int index = 1;

                if (thickList != null) {
                    if (!thickList.isEmpty()) {
                        for (Parameter param : thickList) {

                            // Place the first two thickness values into the two labels,
                            // starting from the second label.
                            if (param.getName().contains("Thickness") && index >= 0) {

                                Parameter p = param;
                                String value = p.getDisplayValue();

                                String units = null;
                                // check units are set. If yes concatenate them with value
                                if (StringUtils.isNotBlank((units = p.getUnitLabel())) && StringUtils.isNotEmpty(units)) {
                                    value += units;
                                }


                                me.labels[index].setText(value);

                                // Green or red only when a limit is enabled. Otherwise the label
                                // is black.
                                if (p.isLimitEnabled()) {

                                    if (p.isThicknessInRange()) {
                                        me.labels[index].setForeground(Color.GREEN);
                                    } else {
                                        me.labels[index].setForeground(Color.RED);
                                    }

                                } else {
                                    me.labels[index].setForeground(Color.BLACK);
                                }
                                --index;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Panel for selecting and setting the system calibration configuration.
     */
    final class CalibrationPanel2 extends JPanel
    {
        private static final long serialVersionUID = -98911431405972318L;
        /**
         * Lists "Default" followed by the names stored under "Calibration".
         */
        JComboBox cb_measConfig;
        DefaultComboBoxModel model_;
        JTextField tf_config;
      
        JCheckBox chb_config;
        JButton btn_baseline;

        CalibrationPanel2() 
        {
            super(true);
            CalibrationPanel2 me = this;
            me.setBorder(Constants.getTitledBorder("Calibration", Constants.title_font));            
            GridBagLayout gridbag = new GridBagLayout();
            me.setLayout(gridbag);

            GridBagConstraints c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 0;
            c.insets = new Insets(5, 5, 5, 5);

            // The same array is reused for later tooltips. The second array has three entries, so
            // overwriting indices 0 to 2 stays in bounds. The check box and the text field end up
            // sharing one array instance.
            String[] hint = {"Calibrate the systen", "Using one of the calibration samples",
                    "You will be prompted to confirm",
                    "Calibration sample and system configuration"};

            btn_baseline = Handler.instance().createFullButton("Baseline", "ArrowOn.gif", 120, 40, hint,ResultsSimplifiedDisplay.this.m_action,BASELINE_ACTION);
            gridbag.setConstraints(btn_baseline, c);
            me.add(btn_baseline);
            c.gridx = 1;

            hint = new String[]{"A list of measurement configuration", "With existing calibration",
                    " 'Default' is always a current configuration"};

            cb_measConfig = Handler.instance().createComboBox(120, 40, hint);
            model_ = new DefaultComboBoxModel();
            cb_measConfig.setModel(model_);
            // "Default" is added before loadCalibrations, so it is always index 0 and selected
            // initially.
            model_.addElement(DEFAULT_CONFIG_CALIBRATION);
            cb_measConfig.setSelectedIndex(0);
            gridbag.setConstraints(cb_measConfig, c);
            me.add(cb_measConfig);

            c.gridx = 0;
            c.gridy = 1;

            hint[0] = "Create new calibration configuration";
            hint[1] = "This calibration will be added to the database";
            hint[2] = "After you complete Baseline action";

            chb_config = Handler.instance().createCheckBox("New Configuration", 120, 20, hint, null, null);
            gridbag.setConstraints(chb_config, c);
            me.add(chb_config);
            c.gridx = 1;
            c.gridy = 1;

            tf_config = Handler.instance().createTextField("MyConfig", 120, 20, hint);
            gridbag.setConstraints(tf_config, c);
            // Starts disabled. The check box listener enables it only while "New Configuration" is
            // ticked.
            tf_config.setEnabled(false);
            me.add(tf_config);
            chb_config.addActionListener(new ActionListener() 
            {
                private CalibrationPanel2 owner;

                {
                    owner = me;
                }

                @Override
                public final void actionPerformed(ActionEvent event) 
                {
                    owner.tf_config.setEnabled(owner.chb_config.isSelected());
                }
            });
            // Without integrated hardware, the calibration controls are disabled. The text field
            // stays disabled because its check box cannot be ticked.
            loadCalibrations();
            CalibrationPanel2 current1 = me;
            if(!Handler.instance().isHardwareIntegrated())
            {
                current1.cb_measConfig.setEnabled(false);
                current1.chb_config.setEnabled(false);
                current1.btn_baseline.setEnabled(false);
            }
        }

        /**
         * Query name info from database for calibration configurations. Method is called upon instantiating this 
         * class, and upon updates and registered calibrations via {@link #updateCalibrationsList()}.
         */
        private void loadCalibrations() {
            // Appends only and never clears. Callers reloading the list must empty the model and
            // re-add "Default" first, as updateCalibrationsList does.
            if (DbManager.instance().isStoreExist("Calibration", null)) {

                String[] storedConfigs = DbManager.instance().getItems("Calibration", null);
                if (storedConfigs != null ) {
                    if (storedConfigs.length > 0) {
                        for (int n = 0; n < storedConfigs.length; ++n) {
                            model_.addElement(storedConfigs[n]);
                        }
                    }
                }
            }
        }

    }

    /** 
     * Returns the string that is either the new name entered in {@link #tf_config  the text field} 
     * if the new configuration name CheckBox {@link #chb_config} is checked, otherwise the current selection
     * of the {@link #cb_measConfig  drop down combo box}. All of these are in the {@link #m_baselinePanel}.
     */
    public String getCalibrationName() {

        // Result when the check box is ticked but the field is blank, or when nothing is selected
        // in the combo box.
        String name = DEFAULT_CONFIG_CALIBRATION;

        // If we a creating a new configuration of a name not known to the app, we need to
        // extract the name set in the config text field; if not, we will use the 
        // selection of the combo box;
        if (m_baselinePanel.chb_config.isSelected()) {
            // we shall check the name that user entered;
            String name_;
            // if new config name is OK and valid, return it;
            if (StringUtils.isNotBlank((name_ = m_baselinePanel.tf_config.getText().trim())) && StringUtils.isNotEmpty(name_)) {
                // Trimmed, so "  MyConfig " gives "MyConfig".
                name = name_;
            }
            else
                name = DEFAULT_CONFIG_CALIBRATION;

        } else if (m_baselinePanel.cb_measConfig.getSelectedIndex() != -1) {
            // The combo box is not editable here, so every item is a String from the model.
            name = (String) m_baselinePanel.cb_measConfig.getSelectedItem();
        }

        return name;
    }
    
    
    /** @return the calcOptionsPanel to test it */
    public CalcOptionsPanel getCalcPanel() {
        return m_calcOptionsPanel;
    }
    
    /**
     * @param _fs the filmstack to display
     */
    public void setData(FilmStack _fs) {

        // _fs is handed to both panels. showThicknessValues requires it to be non-null.
        m_mesParamPanel.showThicknessValues(_fs);
        m_resultsTextPanel.setData(_fs);
    }

    /**
     * If the calibration name field is active, update the list of calibrations with the 
     * newly registered calibration. Otherwise do nothing.
     */
    public void updateCalibrationsList() {

        // Acts only when a new name was being entered, i.e. the check box is ticked and the field
        // is non-blank.
        if (m_baselinePanel.chb_config.isSelected()) {
            if (StringUtils.isNotBlank(m_baselinePanel.tf_config.getText().trim())) {
                // Rebuilds the model so a calibration stored since the last load appears, with
                // "Default" kept first.
                m_baselinePanel.model_.removeAllElements();
                m_baselinePanel.model_.addElement(DEFAULT_CONFIG_CALIBRATION);
                m_baselinePanel.loadCalibrations();

                String newConfiguration = m_baselinePanel.tf_config.getText().trim();

                // The new name is found only if it is now in the store. The check box is then
                // unticked, so getCalibrationName returns the combo selection rather than the text
                // field.
                if (m_baselinePanel.model_.getIndexOf(newConfiguration) >= 0) {
                    // we should select new configuration;
                    m_baselinePanel.model_.setSelectedItem(newConfiguration);
                    m_baselinePanel.chb_config.setSelected(false);
                } else {
                    m_baselinePanel.model_.setSelectedItem(DEFAULT_CONFIG_CALIBRATION);
                }
            }
        }
    }

    /**
     * Stand-alone launcher: shows this panel in a dialog with a filmstack loaded from the store,
     * if one exists.
     */
    public static void main(String[] args)
    {
        // Look and feel is set again after registration is configured, at line 435.
        Handler.instance().configureLog();
      
        Handler.instance().setLookFeel();
        
        
        JDialog dialog = new JDialog(UtilsLeo.getJFrame());
        ResultsSimplifiedDisplay res = new ResultsSimplifiedDisplay(null);
        
        
        RegistryManager manager = RegistryManager.instance();
        Registration reg = manager.getRegistry();
        Handler.instance().setRegisted(true);
        Handler.instance().setRegistry(reg);
        Handler.instance().setLookFeel();
        
        ConfigurationManager.instance().loadUserProfile("Admin_hw");

        DbManager.instance().isStoreValid("Filmstack", null);
        
        // The panel is shown empty if no filmstack with this name is stored.
        FilmStack filmstack = (FilmStack) DbManager.instance().getItem("Filmstack", "aSi_SnOF_glass");
        if (null != filmstack) {
            res.setData(filmstack);            
        }
        
        dialog.getContentPane().setLayout(new BorderLayout());
        dialog.getContentPane().add(res);
        dialog.pack();
        UtilsLeo.centerDialog(dialog);
        dialog.setVisible(true);
    }
    
}
