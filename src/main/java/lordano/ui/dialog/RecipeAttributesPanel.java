/*
 * Builds the attributes section of a recipe editor: a target-hardware combo, a
 * Measurement/Calibration choice, and one of two option panels that are swapped into the same grid
 * cell below them. getProperties and setProperties write and read the selections as a JDOM
 * "attributes" element. getDefaultProperties builds the same shape from the connected hardware,
 * with no panel needed. Choosing a hardware entry pushes its calibrated wavelength range into the
 * SpecDefinitionPanel passed to the constructor. m_isCalibConfigUI records which option panel is
 * attached, and the single m_gbc is mutated between adds, so its fields must be set before each
 * setConstraints call.
 */
package lordano.ui.dialog;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;
import org.jdom.Element;

import lordano.io.ConnectedSpectrometersInfo;
import lordano.io.RecipeConstantsIF;
import lordano.io.RecipeCreatorHelper;
import lordano.ui.controls.HdwConfigCntl;
import lordano.utils.Constants;

public class RecipeAttributesPanel extends JPanel implements RecipeConstantsIF {

    private static final Category logger = Category.getInstance(RecipeAttributesPanel.class.getName());

	private static final long serialVersionUID = 786635724444265667L;

    private JRadioButton rb_calibration;
    private JRadioButton rb_measurement;
    private ButtonGroup m_typeGroup;
    private ButtonGroup m_calibGroup;
    private ButtonGroup m_mesGroup;
    /**
     * Fired by every showAdvancedPanel call, with old value false and new value true, after this
     * panel has re-validated its own layout.
     */
    public static final String VALIDATE_PROPERTY = "validate_layout";

    /**
     * Action commands of the two type buttons; getDefaultProperties also compares its recipeType
     * against IS_MEASUREMENT.
     */
    public static final String IS_MEASUREMENT = "measurement_recipe";
    public static final String IS_CALIBRATION = "calibration_recipe";
    private JPanel m_advancedCalibPanel;
    private JPanel m_advancedMeasPanel;
	private JComboBox cb_hardware;
	private String[] ELLIPSOMETRY_HDW = {"TFProbe_SE100", "TFProbe_SE200", "TFProbe_SE300"};
	private String[] REFLECTANCE_HDW = {"TFProbe_SP200", "TFProbe_SP300"};
   private SpecDefinitionPanel m_specDefPanel;

    /**
     * Creates a new instance of RecipeAttributesPanel
     */
    public RecipeAttributesPanel(SpecDefinitionPanel specDefPanel) {
        super(true);
        final RecipeAttributesPanel self = this;
        m_specDefPanel = specDefPanel;
        
        self.setBorder(Constants.getBorder(1, "Attributes"));
        self.m_gbl = new GridBagLayout();
        self.setLayout(self.m_gbl);
        // Later steps change only gridy, gridwidth and fill. Rows therefore run 0 label, 1 combo,
        // 2 type panel and 3 option panel, each two columns wide.
        self.m_gbc = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                            new Insets(5, 5, 5, 5), 0, 0);

        self.m_gbc.gridwidth = 2;

        JLabel hardwareLabel = new JLabel("Target Hardware");

        self.m_gbl.setConstraints(hardwareLabel, self.m_gbc);
        self.add(hardwareLabel);
        self.cb_hardware = new JComboBox();
        self.cb_hardware.setModel(new DefaultComboBoxModel());
        self.cb_hardware.setPreferredSize(new Dimension(150, 25));
        self.cb_hardware.setMinimumSize(new Dimension(150, 25));
        self.m_gbc.gridy = 1;
        self.m_gbc.fill = GridBagConstraints.HORIZONTAL;
        self.m_gbl.setConstraints(self.cb_hardware, self.m_gbc);
        self.add(self.cb_hardware);

        self.rb_calibration = new JRadioButton("Calibration");
        self.rb_measurement = new JRadioButton("Measurement");
        self.rb_measurement.setActionCommand(IS_MEASUREMENT);
        self.rb_calibration.setActionCommand(IS_CALIBRATION);
        self.m_typeGroup = new ButtonGroup();
        self.m_typeGroup.add(self.rb_calibration);
        self.m_typeGroup.add(self.rb_measurement);

        JPanel typePanel = new JPanel();

        typePanel.setBorder(Constants.getBorder(1, "Recipe type"));
        typePanel.setLayout(new GridLayout(1, 2, 5, 5));
        typePanel.add(self.rb_measurement);
        typePanel.add(self.rb_calibration);
        // These listeners run only on user action or doClick. setSelected fires no action event,
        // so the constructor and setProperties swap the panel themselves.
        self.rb_calibration.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent actionevent) {
                JRadioButton rButton = (JRadioButton) actionevent.getSource();

                if (rButton.isSelected()) {
                    self.showAdvancedPanel(false);
                }
            }
        });
        self.rb_measurement.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent actionevent) {
                JRadioButton rButton = (JRadioButton) actionevent.getSource();

                if (rButton.isSelected()) {
                    self.showAdvancedPanel(true);
                }
            }
        });
        self.m_gbc.gridy = 2;
        self.m_gbc.gridwidth = 2;
        self.m_gbl.setConstraints(typePanel, self.m_gbc);
        self.add(typePanel);

        // advanced calibration
        final RecipeAttributesPanel panel = self;
        JPanel advCalibPanel = new JPanel();

        advCalibPanel.setLayout(new GridLayout(3, 1, 5, 5));
        advCalibPanel.setBorder(Constants.getBorder(1, "Advanced Calibration"));
        panel.m_calibGroup = new ButtonGroup();

        JRadioButton standardButton = new JRadioButton("Standard two-step \n calibration");

        // Selected before it joins the group, so the group adopts it and getSelection is non-null
        // from the start; meascalc_no below works the same way.
        standardButton.setSelected(true);
        standardButton.setActionCommand("standard");

        JRadioButton stepOneButton = new JRadioButton("Step One (reference sample)");

        stepOneButton.setActionCommand("first_step");

        JRadioButton stepTwoButton = new JRadioButton("Step Two (dark signal)");

        stepTwoButton.setActionCommand("second_step");
        panel.m_calibGroup.add(standardButton);
        panel.m_calibGroup.add(stepOneButton);
        panel.m_calibGroup.add(stepTwoButton);
        advCalibPanel.add(standardButton);
        advCalibPanel.add(stepOneButton);
        advCalibPanel.add(stepTwoButton);
        self.m_advancedCalibPanel = advCalibPanel;

        // advanced measurement
        final RecipeAttributesPanel panel_ = self;
        JPanel advMesPanel = new JPanel();

        advMesPanel.setLayout(new GridLayout(3, 1, 5, 5));
        advMesPanel.setBorder(Constants.getBorder(1, "Advanced Measurement"));
        panel_.m_mesGroup = new ButtonGroup();

        JRadioButton meascalc_no = new JRadioButton("Measure & calculate \n (NO filmstack attached)");

        meascalc_no.setSelected(true);
        meascalc_no.setActionCommand("measure_calc_no_filmstack");

        JRadioButton meascalc_film = new JRadioButton("Measure & calculate \n (filmstack attached)");

        meascalc_film.setActionCommand("measure_calc_filmstack");

        JRadioButton meas = new JRadioButton("Measure ONLY \n (NO calculation)");

        meas.setActionCommand("measure_no_filmstack");
        panel_.m_mesGroup.add(meascalc_no);
        panel_.m_mesGroup.add(meascalc_film);
        panel_.m_mesGroup.add(meas);
        advMesPanel.add(meascalc_no);
        advMesPanel.add(meascalc_film);
        advMesPanel.add(meas);
        self.m_advancedMeasPanel = advMesPanel;
        self.populateHardwareList();

        // force the switch from the calibration panel to the measurement panel
        self.m_isCalibConfigUI = true;
        self.showAdvancedPanel(true);
        self.m_isCalibConfigUI = false;
        // Set directly because no listener runs for this call; the measurement panel is already in
        // place.
        self.rb_measurement.setSelected(true);
    }

    /**
     * Swaps only when the requested panel differs from the one the flag says is attached. Repeated
     * calls with the same argument just re-validate and fire VALIDATE_PROPERTY. Both panels use
     * the row-3 cell set up here, so one is removed before the other is added.
     */
    private void showAdvancedPanel(boolean showMeas) {
        this.m_gbc.gridwidth = 2;
        this.m_gbc.gridheight = 2;
        this.m_gbc.gridy = 3;
        this.m_gbc.gridx = 0;

        if (showMeas) {
            if (this.m_isCalibConfigUI) {
                this.remove(this.m_advancedCalibPanel);
                this.m_advancedCalibPanel.setVisible(false);
                this.m_gbl.setConstraints(this.m_advancedMeasPanel, this.m_gbc);
                this.add(this.m_advancedMeasPanel);
                this.m_advancedMeasPanel.setVisible(true);

                this.m_isCalibConfigUI = false;
            }
        } else {
            if (!this.m_isCalibConfigUI) {
                this.remove(this.m_advancedMeasPanel);
                this.m_advancedMeasPanel.setVisible(false);
                this.m_gbl.setConstraints(this.m_advancedCalibPanel, this.m_gbc);
                this.add(this.m_advancedCalibPanel);
                this.m_advancedCalibPanel.setVisible(true);
                this.m_isCalibConfigUI = true;
            }
        }

        this.validate();
        firePropertyChange(VALIDATE_PROPERTY, false, true);
    }

    /**
     * Fills the combo with "any" first, then each name from RecipeCreatorHelper; a null or empty
     * list leaves only "any". The listener is registered after filling, so it does not run for
     * these initial entries.
     */
    private void populateHardwareList() {

        String[] hdwList = RecipeCreatorHelper.getHdwList();
        final DefaultComboBoxModel model = (DefaultComboBoxModel) this.cb_hardware.getModel();
        
        model.addElement("any");
        if ((hdwList != null) && (hdwList.length > 0)) {
            for (int i = 0; i < hdwList.length; i++) {
                model.addElement(hdwList[i]);
            }

        }
        
		this.cb_hardware.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String selectedHwd = (String)model.getSelectedItem();
				// Skips the lookup when there is no SpecDefinitionPanel, or when the entry is
				// blank or "any" in any letter case. A failed lookup is logged and the
				// spectrometer range stays as it was.
				if (m_specDefPanel != null && StringUtils.isNotBlank(selectedHwd) && !selectedHwd.equalsIgnoreCase("any")) {
					try {
						// Get calibration wavelength range
						double[] cal_lambda_range = RecipeCreatorHelper.getCalibrationWavelengthRange(selectedHwd);
						if (cal_lambda_range != null) {
							// Rounds both ends inward to whole units in the returned array, so
							// 380.4 to 1049.7 becomes 381.0 to 1049.0 and never exceeds the
							// calibrated range.
							cal_lambda_range[0] = Math.ceil(cal_lambda_range[0]);
							cal_lambda_range[1] = Math.floor(cal_lambda_range[1]);

							m_specDefPanel.setSpectrometerRange(cal_lambda_range);
						}
					} catch (Exception ee) {
						logger.error("Problem getting calibrated wavelength range of selected hardware from XML", ee);
					}
				}
			}
		});
    }

    /**
     * Static, so it works without a panel. The hardware name is the NAME of channel 0 of the
     * connected spectrometers, or "any" when none are reported. recipeType must be non-null. Any
     * value other than IS_MEASUREMENT gets the calibration default, which has advanced_calibration
     * but no calibration element; setProperties still treats that as calibration because
     * advanced_calibration is present.
     */
    public static Element getDefaultProperties(String recipeType) {
        Element defaultProperties = new Element("attributes");
        ConnectedSpectrometersInfo connectedHard = (ConnectedSpectrometersInfo) HdwConfigCntl.getInstance().getProperty(
                                                       "reflectometers", "", 13);

        String hardchoice = "any";

        if ((connectedHard != null) && (connectedHard.getNumberChannels() != 0)) {
            hardchoice = connectedHard.getProperty(ConnectedSpectrometersInfo.NAME, 0);
            System.out.println("Connected hardware - " + hardchoice);
        } else {
            System.out.println("Connected hardware - not found");
        }

        defaultProperties.addContent(new Element("hardware").setText(hardchoice));

        if (recipeType.equals(RecipeAttributesPanel.IS_MEASUREMENT)) {
            defaultProperties.addContent(new Element("measurement").setText("measure_calc_no_filmstack"));
        } else {
            defaultProperties.addContent(new Element("advanced_calibration").setText("standard"));
        }

        return defaultProperties;
    }

    /**
     * Hardware falls back to "any" for a null or empty selection. A measurement recipe adds the
     * selected measurement command. A calibration recipe adds calibration "true" plus its command,
     * so Calibration with Step Two gives advanced_calibration "second_step".
     */
    public Element getProperties() {

        Element pr = new Element("attributes");
        String hardchoice = (String) this.cb_hardware.getSelectedItem();

        if ((hardchoice == null) || hardchoice.equals("")) {
            hardchoice = "any";
        }

        pr.addContent(new Element("hardware").setText(hardchoice));

        if (this.rb_measurement.isSelected()) {
            String actionComm = this.m_mesGroup.getSelection().getActionCommand();

            pr.addContent(new Element("measurement").setText(actionComm));
        } else {
            String actionComm = this.m_calibGroup.getSelection().getActionCommand();

            if (!StringUtils.isNotBlank(actionComm)) {
                return pr;
            }

            pr.addContent(new Element("calibration").setText("true"));
            pr.addContent(new Element("advanced_calibration").setText(actionComm));
        }

        return pr;
    }

    public boolean isCalibrationRecipe() {
        return this.rb_calibration.isSelected();
    }

    /**
     * Reads the measurement group whatever the recipe type, so a calibration recipe still reports
     * the last measurement choice.
     */
    public boolean isFilmstackAttached() {
        String actionComm = this.m_mesGroup.getSelection().getActionCommand();

        return actionComm.equals("measure_calc_filmstack");
    }

    /**
     * buttonGroupType 0 searches m_calibGroup and any other value searches m_mesGroup. The first
     * button whose command equals the argument is selected; with no match the selection is left
     * unchanged.
     */
    private void selectActionCommand(String actionCommand, int buttonGroupType) {

        // 0-m_calibGroup,1-m_mesGroup
        Enumeration enum1;

        if (buttonGroupType == 0) {
            enum1 = this.m_calibGroup.getElements();
        } else {
            enum1 = this.m_mesGroup.getElements();
        }

        while (enum1.hasMoreElements()) {
            JRadioButton b = (JRadioButton) enum1.nextElement();
            String actionCom = b.getActionCommand();

            if (actionCom.equals(actionCommand)) {
                b.setSelected(true);

                return;
            }
        }
    }

    /**
     * A hardware name not in the list leaves the current selection, because the combo is not
     * editable. The calibration flag parses its text as a Boolean, so "TRUE" counts and any other
     * text does not.
     */
    public void setProperties(Element properties) {
        this.cb_hardware.setSelectedItem(properties.getChildTextTrim("hardware"));

        Element cal = properties.getChild("calibration");
        boolean isCalibration = ((cal != null) && new Boolean(cal.getText()).booleanValue());

        // When neither element is present, rb_measurement is reselected and
        // showAdvancedPanel(true) swaps the panel.
        if (isCalibration || (properties.getChild("advanced_calibration") != null)) {
            Element advancedCalibration = properties.getChild("advanced_calibration");

            this.rb_calibration.setSelected(true);
            this.showAdvancedPanel(false);
            if (advancedCalibration != null) {
                selectActionCommand(advancedCalibration.getTextTrim(), 0);
            }
        } else {
            this.rb_measurement.setSelected(true);
            this.showAdvancedPanel(true);
        }

        // no_filmstack is checked before measurement and wins when both are present. "true"
        // selects measure-only, and any other text selects measure with film stack attached. The
        // measurement group is updated even for a calibration recipe.
        if (properties.getChild("no_filmstack") != null) {
            Element noFilm   = properties.getChild("no_filmstack");
            boolean no_film_sate = (new Boolean(noFilm.getTextTrim())).booleanValue();

            if (no_film_sate == true)            //no film
            {
                selectActionCommand("measure_no_filmstack", 1);
            } else                //film attached
            {
                selectActionCommand("measure_calc_filmstack", 1);
            }
        } else if (properties.getChild("measurement") != null) {
            selectActionCommand(properties.getChildTextTrim("measurement"), 1);
        }
    }

    /**
     * True while m_advancedCalibPanel is the attached option panel; only showAdvancedPanel and the
     * constructor change it.
     */
    private boolean m_isCalibConfigUI;
    private GridBagConstraints m_gbc;
    private GridBagLayout m_gbl;
}
