/*
 * Builds a Swing panel with three bordered sub-panels side by side: a single-recipe or
 * multiple-recipe radio pair, an acquisition-strategy radio group, and two interpolation combo
 * boxes. The radio buttons report clicks to the supplied ActionListener under their action
 * commands, while the interpolation-count combo box sends its selected index straight to the
 * controller. setInputFieldVisible adds or removes a label, text field and "Set value" button in
 * the acquisition sub-panel; that button sends a validated integer to the controller.
 * selectStrategyButton and setAcquisitionStrategy both pick a strategy button by its index in
 * ACQUISITION_STRATEGY, and only setAcquisitionStrategy also notifies the listener.
 */
package lordano.ui.dialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import lordano.core.Ellipsometry.FilmStack;
import lordano.ui.controls.DynamicBatchCntl;
import lordano.ui.controls.DynamicMeasControllerIF;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

/**
 * The panel that controls the strategy operations.
 */
public class MeasStrategyPanel extends JPanel implements DynamicMeasurementConstantsIF {

    private static final long serialVersionUID = -2239789406681428747L;

    /**
     * The action listener.
     */
    ActionListener m_action;

    /**
     * The controller.
     */
    DynamicMeasControllerIF m_controller;

    /**
     * The owner window.
     */
    Window m_owner;

    /**
     * The constructor creates these three fields, and setInputFieldVisible reuses them to add its
     * row to the same panel, so gbc_aq keeps whatever gridx, gridy and gridwidth were last set on
     * it.
     */
    JPanel p_aqu;
    GridBagLayout gbl_aq;
    GridBagConstraints gbc_aq;

    /**
     * The three input-row widgets are created together and set back to null together, so a null
     * tf_input means the row is not shown.
     */
    JLabel lbl_input = null;
    JTextField tf_input = null;
    JButton btn_setInput = null;

    /**
     * The strategy panel constructor.
     *
     * @param action The action listener.
     * @param controller The controller.
     * @param owner The owner window.
     */
    public MeasStrategyPanel(ActionListener action, DynamicMeasControllerIF controller, Window owner) {
        // Passing true asks JPanel for double buffering.
        super(true);
        m_action = action;
        m_controller = controller;
        m_owner = owner;
        this.setBorder(Constants.getBorder(1, "Strategy Panel"));
        GridBagLayout gbl_contr = new GridBagLayout();
        this.setLayout(gbl_contr);

        // One constraints object serves all three sub-panels, and only gridx changes between them
        // (0, 1, 2), so they share one row with equal horizontal weight and 5-pixel insets.
        GridBagConstraints gbc_dynamic = new GridBagConstraints();
        gbc_dynamic.fill = GridBagConstraints.BOTH;
        gbc_dynamic.insets = new Insets(5, 5, 5, 5);
        gbc_dynamic.weightx = 1;

        // measurement - one or multi recipe
        JPanel p_measType = new JPanel();
        p_measType.setBorder(Constants.getBorder(1, "Process Type"));
        p_measType.setLayout(new GridLayout(2, 1, 10, 10));
        // The group makes the two recipe choices mutually exclusive; one-recipe starts selected.
        ButtonGroup bg_dynem = new ButtonGroup();
        JRadioButton rb_oneRecipe;
        String tip_oneRecipe[] = new String[2];
        tip_oneRecipe[0] = "The measurement that uses single recipe";
        rb_oneRecipe = new JRadioButton("One recipe measurement ");
        rb_oneRecipe.setSelected(true);
        // The listener tells the two recipe choices apart by these action commands.
        rb_oneRecipe.setActionCommand("single_recipe");
        rb_oneRecipe.setToolTipText(Handler.instance().assembleHtml(tip_oneRecipe));
        rb_oneRecipe.addActionListener(m_action);
        p_measType.add(rb_oneRecipe);
        bg_dynem.add(rb_oneRecipe);

        JRadioButton rb_multRecipe;
        String tip_multRecipe[] = new String[2];
        tip_multRecipe[0] = "The measurement that uses multiple recipe";
        tip_multRecipe[1] = "This recipe is typically used for simulation";
        rb_multRecipe = new JRadioButton("Multiple recipe measurement ");
        rb_multRecipe.setActionCommand("multiple_recipe");
        rb_multRecipe.addActionListener(m_action);
        rb_multRecipe.setToolTipText(Handler.instance().assembleHtml(tip_multRecipe));
        p_measType.add(rb_multRecipe);
        bg_dynem.add(rb_multRecipe);
        gbl_contr.setConstraints(p_measType, gbc_dynamic);
        this.add(p_measType, gbc_dynamic);
        // The acquisition sub-panel goes in column 1 of the outer grid.
        gbc_dynamic.gridx = 1;
        // acquisition strategy panel
        p_aqu = new JPanel();
        p_aqu.setBorder(Constants.getBorder(1, "Acquisition"));
        gbl_aq = new GridBagLayout();
        p_aqu.setLayout(gbl_aq);
        gbc_aq = new GridBagConstraints();
        // A width of 3 lets the button column span the label, field and button cells (gridx 0 to
        // 2) that setInputFieldVisible adds later in row 1.
        gbc_aq.gridwidth = 3;
        gbc_aq.insets = new Insets(5, 5, 5, 10);
        JPanel panel_acquisition = new JPanel();
        panel_acquisition.setLayout(new GridLayout(3, 1, 10, 10));
        // The group is declared further down the class and assigned here, so both selection
        // methods can enumerate the three buttons in the order they are added below.
        m_acqStrategyBG = new ButtonGroup();
        JRadioButton jrBtnTotalNumPoints, jrBtnTimeIntervalBetweMeasurement, jrBtnSequentialMeasurements;

        // One array is overwritten for each button, and each tooltip is built right after its two
        // lines are filled.
        String tips[] = new String[2];
        tips[0] = "Defines the measurement by total number points";
        tips[1] = "Measurement stops when the number is reached";
        jrBtnTotalNumPoints = new JRadioButton("Total Number Points");
        // Button order matches ACQUISITION_STRATEGY indices 0, 1 and 2, and the selection methods
        // find a button by comparing its command with these entries.
        jrBtnTotalNumPoints.setActionCommand(ACQUISITION_STRATEGY[0]);
        jrBtnTotalNumPoints.setToolTipText(Handler.instance().assembleHtml(tips));
        panel_acquisition.add(jrBtnTotalNumPoints);
        m_acqStrategyBG.add(jrBtnTotalNumPoints);

        tips[0] = "Defines the time interval between two measurement";
        tips[1] = "Time interval in seconds between end of one measurement and start of the next one";
        jrBtnTimeIntervalBetweMeasurement = new JRadioButton("Time Interval Between Measurements");
        jrBtnTimeIntervalBetweMeasurement.setActionCommand(ACQUISITION_STRATEGY[1]);
        jrBtnTimeIntervalBetweMeasurement.setToolTipText(Handler.instance().assembleHtml(tips));
        panel_acquisition.add(jrBtnTimeIntervalBetweMeasurement);
        m_acqStrategyBG.add(jrBtnTimeIntervalBetweMeasurement);

        tips[0] = "Defines sequential measurement strategy";
        tips[1] = " As soon as one measurement is completed  - another is started without interval";
        jrBtnSequentialMeasurements = new JRadioButton("Sequential Measurements");
        jrBtnSequentialMeasurements.setActionCommand(ACQUISITION_STRATEGY[2]);
        jrBtnSequentialMeasurements.setToolTipText(Handler.instance().assembleHtml(tips));
        panel_acquisition.add(jrBtnSequentialMeasurements);
        // setSelected fires no ActionEvent, so the listener is not told that sequential
        // measurement is the default.
        jrBtnSequentialMeasurements.setSelected(true);
        m_acqStrategyBG.add(jrBtnSequentialMeasurements);
        gbl_aq.setConstraints(panel_acquisition, gbc_aq);
        p_aqu.add(panel_acquisition);

        // Each strategy click reaches the shared listener carrying that button's action command.
        jrBtnTotalNumPoints.addActionListener(m_action);
        jrBtnTimeIntervalBetweMeasurement.addActionListener(m_action);
        jrBtnSequentialMeasurements.addActionListener(m_action);

        gbl_contr.setConstraints(p_aqu, gbc_dynamic);
        // Adding without constraints works because setConstraints above has already stored a copy
        // for p_aqu, taken while gridx was 1.
        this.add(p_aqu);
        // interpolation
        JPanel p_interpol = new JPanel();
        p_interpol.setBorder(Constants.getBorder(1, "Interpolation strategy"));
        p_interpol.setLayout(new GridLayout(2, 1, 10, 20));
        String strategy_Tip[] = new String[2];
        strategy_Tip[0] = "Number of points used to determine/interpolate";
        strategy_Tip[1] = "Reference data values from the previous measurement";
        // The box is final so the anonymous listener can read its selection.
        final JComboBox cmbx_interstrat = Handler.instance().createComboBox(200, 25, strategy_Tip);
        cmbx_interstrat.setModel(new DefaultComboBoxModel<String>(DynamicBatchCntl.INTERPOLATION_STRATEGIES));
        // This first selection happens before the listener is attached, so it does not reach the
        // controller.
        cmbx_interstrat.setSelectedIndex(0);
        p_interpol.add(cmbx_interstrat);
        cmbx_interstrat.addActionListener(new ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                // The controller gets the index rather than the text, so the order of
                // INTERPOLATION_STRATEGIES defines what each index means.
                m_controller.setInterpolStrategy(cmbx_interstrat.getSelectedIndex());
            }
        });

        strategy_Tip[0] = "A type of interpolation used to determine";
        strategy_Tip[1] = "Reference data values from the previous measurement";
        // This box has one fixed entry, is disabled and has no listener, so it only displays the
        // interpolation type.
        final JComboBox cmbx_InterPoint = Handler.instance().createComboBox(200, 25, strategy_Tip);
        String[] points = { "Linear Interpolation" };
        cmbx_InterPoint.setModel(new DefaultComboBoxModel<String>(points));
        cmbx_InterPoint.setEnabled(false);
        p_interpol.add(cmbx_InterPoint);
        // The interpolation sub-panel goes in column 2.
        gbc_dynamic.gridx = 2;
        gbl_contr.setConstraints(p_interpol, gbc_dynamic);
        this.add(p_interpol);
    }

    /**
     * Selects the acquisition strategy button without firing its action.
     *
     * @param i_actionIndex The index in the action list.
     */
    final void selectStrategyButton(int i_actionIndex) {
        // go through button groups
        Enumeration<AbstractButton> enum_buttons = m_acqStrategyBG.getElements();
        AbstractButton l_btn;
        String strat = null;
        // Buttons are visited in the order they were added, and the loop stops at the first whose
        // command equals the requested entry; for example, index 1 selects "Time Interval Between
        // Measurements".
        while (enum_buttons.hasMoreElements()) {
            l_btn = enum_buttons.nextElement();
            strat = l_btn.getActionCommand();
            if (strat.equals(ACQUISITION_STRATEGY[i_actionIndex])) {
                // ButtonGroup.setSelected changes only the selection model and fires no action,
                // unlike setAcquisitionStrategy.
                m_acqStrategyBG.setSelected(l_btn.getModel(), true);
                break;
            }
        }
    }

    /**
     * Makes visible the input field for input.
     *
     * @param s_label The input field label.
     * @param b_isVisible If the input field is visible flag.
     * @param s_Tip The input field tip.
     */
    final void setInputFieldVisible(String s_label, boolean b_isVisible, String[] s_Tip) {
        // When the row already exists, only its label and tooltip are updated, so repeated calls
        // never add a second row.
        if (b_isVisible) {
            if (tf_input != null) {
                lbl_input.setText(s_label);
                tf_input.setToolTipText(Handler.instance().assembleHtml(s_Tip));
            } else {
                // The row goes at gridy 1, below the button column, one cell per widget; these
                // changes stay in the shared gbc_aq.
                gbc_aq.gridwidth = 1;
                gbc_aq.gridy = 1;
                gbc_aq.gridx = 0;
                lbl_input = new JLabel(s_label);
                gbl_aq.setConstraints(lbl_input, gbc_aq);
                p_aqu.add(lbl_input);
                tf_input = Handler.instance().createTextField("", 100, 20, s_Tip);
                gbc_aq.gridx = 1;
                gbl_aq.setConstraints(tf_input, gbc_aq);
                p_aqu.add(tf_input);
                String[] tip = new String[1];
                tip[0] = "Set input value";
                btn_setInput = Handler.instance().createButton("Set value", null, 100, 20, tip);
                btn_setInput.addActionListener(new ActionListener() {

                    public final void actionPerformed(ActionEvent e) {
                        // Surrounding spaces are trimmed before the integer check, so " 42 "
                        // passes and is converted through stringToDouble and cast, sending 42 to
                        // the controller; text that fails the check shows a warning and the
                        // controller is not called.
                        String value = tf_input.getText().trim();
                        if (UtilsLeo.isIntegerString(value)) {
                            m_controller.setAcqusitionStrategyValue((int) UtilsLeo.stringToDouble(value));
                        } else {
                            String s_msg[] = new String[2];
                            s_msg[0] = value + " is not a valid number";
                            s_msg[1] = "Please input a valid integer number and try again";
                            Handler.instance().popMessage(s_msg, "Input problem", "warning");
                        }
                    }
                });
                gbc_aq.gridx = 2;
                gbl_aq.setConstraints(btn_setInput, gbc_aq);
                p_aqu.add(btn_setInput);
                // A displayable owner is packed so the window grows to fit the new row; otherwise
                // only the sub-panel is laid out again and redrawn.
                if (m_owner != null && m_owner.isDisplayable()) {
                    m_owner.pack();
                } else {
                    p_aqu.validate();
                    p_aqu.updateUI();
                }
            }

        } else {
            // Widgets are removed only when the row exists; the fields are then nulled so the next
            // visible call builds the row afresh.
            if (lbl_input != null) {
                p_aqu.remove(lbl_input);
                p_aqu.remove(tf_input);
                p_aqu.remove(btn_setInput);
                p_aqu.validate();
                p_aqu.updateUI();
            }
            tf_input = null;
            lbl_input = null;
            btn_setInput = null;
        }
    }

    /**
     * Created in the constructor; holds the three acquisition strategy buttons.
     */
    ButtonGroup m_acqStrategyBG;

    /**
     * Sets the acquisition strategy.
     *
     * @param i The index in the predefined action array.
     */
    public void setAcquisitionStrategy(int i) {
        // Unlike selectStrategyButton, the loop keeps going after a match.
        Enumeration<?> enum_buttons = m_acqStrategyBG.getElements();
        Object l_btn;
        while (enum_buttons.hasMoreElements()) {
            l_btn = enum_buttons.nextElement();
            // The instanceof test already rejects null, and it admits only radio buttons before
            // the cast.
            if (l_btn != null && l_btn instanceof JRadioButton) {
                String strat = ((JRadioButton) l_btn).getActionCommand();
                if (strat.equals(ACQUISITION_STRATEGY[i])) {
                    m_acqStrategyBG.setSelected(((JRadioButton) l_btn).getModel(), true);
                    // A synthetic event that carries the button as source and the strategy command
                    // lets the listener react as if the user had clicked that button.
                    ActionEvent l_event = new ActionEvent(l_btn, 0, ACQUISITION_STRATEGY[i]);
                    m_action.actionPerformed(l_event);
                }
            }
        }
    }

    /**
     * Sets the acquisition value.
     *
     * @param i The acquisition value as integer.
     */
    public void setAcquisitionValue(int i) {
        // The input row must already exist, which requires an earlier setInputFieldVisible call
        // with true; the value is shown as plain decimal text.
        tf_input.setText(String.valueOf(i));
    }

    /**
     * Not supported.
     *
     * @param fs The film stack.
     */
    public void setFilmstack(FilmStack fs) {
        // Every call throws, so callers must not rely on this panel to accept a film stack.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Not supported.
     *
     * @param recipe The recipe.
     */
    public void setRecipe(String recipe) {
        // Every call throws; this panel does not take a recipe.
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
