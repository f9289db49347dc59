/*
 * Builds a wizard page where the user picks calculation conditions (estimate type, parameter type,
 * number of trials, confidence level, repeatability type) and gives a repeatability constraint to
 * each calculated parameter listed from the controller's list model. The constructor lays out the
 * widgets and attaches one shared ControlListener to the combo boxes, the Set Parameter button and
 * the popup menu item. It then calls initData, which fills the combo models and hands them to the
 * controller. Each user action is routed by its source in ControlListener.actionPerformed and
 * written into the CalcConditions or ResultsConditions objects obtained from the PseWizardCntl
 * singleton, which is the state every handler shares. Choosing aggregate n & k mode goes through
 * applyParamTypeSelection. That method scans a cloned film stack, may open the film stack editor,
 * and asks for a constraint for each aggregated parameter before telling the controller to refresh
 * the film stack parameters.
 */
package lordano.pse;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.Material;
import lordano.core.Ellipsometry.ParamMaterialBase;
import lordano.core.Math.Parameter;
import lordano.core.Math.VariableUtil;
import lordano.ui.dialog.FilmstackEditorDialog;
import lordano.utils.Constants;
import lordano.utils.FilmstackListModel;
import lordano.utils.Handler;
import lordano.utils.LabelListCellRenderer;
import lordano.utils.UtilsLeo;

/**
 * Apart from its widgets, the only state this panel keeps is m_tempFilm; every setting is written
 * straight to the controller's condition objects when the matching widget fires.
 */
public class Wizard_ConditionsPanel extends JPanel {
    /**
     * Log4j category, written to only when the repeatability type changes in the listener.
     */
    private static Category logger = Category.getInstance(Wizard_ConditionsPanel.class.getName());
    /**
     * Style values are read once when the panel is created. Color and Font objects are immutable,
     * so a later change to the shared button background or fonts does not reach a panel that
     * already exists.
     */
    private Color button_clr = Handler.instance().getButtonBackground();
    private Font button_fnt = Constants.buttons_font;
    private String icons_dir = Constants.icons_directory;
    private Font title_fnt = Constants.title_font;
    private Font list_fnt = Constants.list_font;
    /**
     * Controller singleton fetched once at construction. It supplies the list model, the
     * CalcConditions and ResultsConditions objects and the film stack that every handler reads and
     * writes.
     */
    private PseWizardCntl m_control = PseWizardCntl.instance();
    /**
     * Working copy of the controller's film stack. It is cloned lazily the first time a parameter
     * type is applied, and later replaced by whatever film stack the editor dialog returns, so the
     * editor is never handed the controller's own film stack.
     */
    private FilmStack m_tempFilm;
    private JComboBox cb_numTrials;
    private JPanel bp_bottomPanel;
    private JLabel lbl_numTrials;
    private JPanel p_repeatability;
    private JScrollPane sp_calcParameters;
    private JLabel lbl_calcParameters;
    private JPanel p_calcParameters;
    private JList lst_calcParameters;
    private JLabel lbl_repeatability;
    private JTextField tf_repeatability;
    private JLabel lbl_repeatType;
    private JComboBox cb_repeatType;
    private JComboBox cb_paramType;
    private JLabel lbl_paramType;
    private JPanel p_confLevel;
    private JLabel lbl_estimateType;
    private JPanel bp_topPanel;
    private JPanel p_paramType;
    private JLabel lbl_confLevel;
    private JComboBox cb_estimateType;
    private JComboBox cb_confLevel;
    private JPanel p_estimateType;
    private JPanel p_numTrials;
    private JButton btn_setParameter;
    /**
     * Right-click popup over the parameter list; its single item is enabled only when the clicked
     * parameter already has a condition recorded in the result conditions.
     */
    private JPopupMenu m_menu;
    private JMenuItem m_unsetItem;

    /**
     * One listener instance serves every combo box, the Set Parameter button and the Unset menu
     * item, and tells them apart by comparing the event source.
     */
    ControlListener m_action;

    public Wizard_ConditionsPanel() {
        bp_topPanel = new JPanel();
        p_estimateType = new JPanel();
        lbl_estimateType = new JLabel();
        cb_estimateType = new JComboBox();
        p_paramType = new JPanel();
        lbl_paramType = new JLabel();
        cb_paramType = new JComboBox();
        p_numTrials = new JPanel();
        lbl_numTrials = new JLabel();
        cb_numTrials = new JComboBox();

        bp_bottomPanel = new JPanel();
        p_calcParameters = new JPanel();
        lbl_calcParameters = new JLabel();
        sp_calcParameters = new JScrollPane();
        lst_calcParameters = new JList();
        p_repeatability = new JPanel();
        lbl_repeatability = new JLabel();
        tf_repeatability = new JTextField();
        p_confLevel = new JPanel();
        lbl_confLevel = new JLabel();
        cb_confLevel = new JComboBox();
        btn_setParameter = new JButton();
        lbl_repeatType = new JLabel("Repeatability Type");
        cb_repeatType = new JComboBox();
        // Created before any widget is wired, because every addActionListener call below passes
        // this same instance.
        m_action = new ControlListener();
        m_menu = new JPopupMenu();
        m_unsetItem = new JMenuItem();

        m_unsetItem.setBackground(button_clr);
        m_unsetItem.setFont(button_fnt);
        m_unsetItem.setText("Unset Parameter");
        m_unsetItem.setMaximumSize(new java.awt.Dimension(130, 20));
        m_unsetItem.setMinimumSize(new java.awt.Dimension(130, 20));
        m_unsetItem.setPreferredSize(new java.awt.Dimension(130, 20));
        m_unsetItem.addActionListener(m_action);
        m_menu.add(m_unsetItem);


        // The panel stacks two titled sections: the top one in row 0 holds the three condition
        // columns, and the bottom one in row 1 holds the parameter list, the repeatability entry
        // and the all-parameter settings.
        setLayout(new GridBagLayout());
        setBorder(new TitledBorder(null, "Calculation Conditions and Specification", TitledBorder.CENTER, TitledBorder.ABOVE_TOP));
        setMinimumSize(new Dimension(600, 300));
        setPreferredSize(new Dimension(750, 400));
        bp_topPanel.setLayout(new GridBagLayout());

        bp_topPanel.setBorder(new TitledBorder("Calculation Conditions"));

        bp_topPanel.setMinimumSize(new Dimension(700, 180));
        bp_topPanel.setPreferredSize(new Dimension(750, 180));
        p_estimateType.setLayout(new GridBagLayout());

        p_estimateType.setMinimumSize(new Dimension(150, 120));
        p_estimateType.setPreferredSize(new Dimension(150, 120));
        lbl_estimateType.setHorizontalAlignment(SwingConstants.CENTER);
        lbl_estimateType.setText("EstimateType");
        lbl_estimateType.setMinimumSize(new Dimension(120, 20));
        lbl_estimateType.setPreferredSize(new Dimension(120, 20));
        // Each column panel is a two-row GridBag with the label in row 0 (weighty 1) and the combo
        // in row 1 (weighty 3). Extra height therefore goes mostly to the combo row, while the
        // NORTH anchor keeps both widgets near the top.
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = GridBagConstraints.NORTH;
        gridBagConstraints1.weighty = 1.0;
        gridBagConstraints1.insets = new Insets(10, 20, 5, 20);
        p_estimateType.add(lbl_estimateType, gridBagConstraints1);

        cb_estimateType.setMaximumSize(new Dimension(120, 26));
        cb_estimateType.setMinimumSize(new Dimension(120, 26));
        cb_estimateType.setPreferredSize(new Dimension(120, 26));
        cb_estimateType.addActionListener(m_action);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = GridBagConstraints.NORTH;
        gridBagConstraints1.weighty = 3.0;
        gridBagConstraints1.insets = new Insets(5, 10, 50, 10);
        p_estimateType.add(cb_estimateType, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.ipady = -5;
        gridBagConstraints1.anchor = GridBagConstraints.NORTH;
        gridBagConstraints1.insets = new Insets(20, 30, 20, 30);
        // The estimate-type column sits at gridx 2, parameter type at 1 and trials at 0. The top
        // row therefore reads trials, parameter type, estimate type from left to right, in the
        // reverse of the order the columns are built.
        bp_topPanel.add(p_estimateType, gridBagConstraints1);

        p_paramType.setLayout(new GridBagLayout());

        p_paramType.setMinimumSize(new Dimension(150, 120));
        p_paramType.setPreferredSize(new Dimension(150, 120));
        lbl_paramType.setHorizontalAlignment(SwingConstants.CENTER);
        lbl_paramType.setText("Parameter Type");
        lbl_paramType.setMinimumSize(new Dimension(120, 20));
        lbl_paramType.setPreferredSize(new Dimension(120, 20));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = GridBagConstraints.NORTH;
        gridBagConstraints1.weighty = 1.0;
        gridBagConstraints1.insets = new Insets(10, 20, 5, 20);
        p_paramType.add(lbl_paramType, gridBagConstraints1);

        cb_paramType.setMaximumSize(new Dimension(120, 26));
        cb_paramType.setMinimumSize(new Dimension(120, 26));
        cb_paramType.setPreferredSize(new Dimension(120, 26));
        cb_paramType.addActionListener(m_action);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = GridBagConstraints.NORTH;
        gridBagConstraints1.weighty = 3.0;
        gridBagConstraints1.insets = new Insets(5, 10, 50, 10);
        p_paramType.add(cb_paramType, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.ipady = -5;
        gridBagConstraints1.insets = new Insets(20, 30, 20, 30);
        bp_topPanel.add(p_paramType, gridBagConstraints1);

        p_numTrials.setLayout(new GridBagLayout());

        p_numTrials.setMaximumSize(new Dimension(150, 120));
        p_numTrials.setMinimumSize(new Dimension(150, 120));
        p_numTrials.setPreferredSize(new Dimension(150, 120));
        lbl_numTrials.setHorizontalAlignment(SwingConstants.CENTER);
        lbl_numTrials.setText("Number of Trials");
        lbl_numTrials.setMinimumSize(new Dimension(120, 20));
        lbl_numTrials.setPreferredSize(new Dimension(120, 20));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = GridBagConstraints.NORTH;
        gridBagConstraints1.weighty = 1.0;
        gridBagConstraints1.insets = new Insets(10, 20, 5, 20);
        p_numTrials.add(lbl_numTrials, gridBagConstraints1);

        // Editable so that a count other than the listed 5, 10, 15 and 20 can be typed in. The
        // listener parses the text with Integer.parseInt: for example "12" is accepted, while
        // "12.5" shows an error and leaves the previous count in CalcConditions.
        cb_numTrials.setEditable(true);
        cb_numTrials.setMaximumSize(new Dimension(120, 26));
        cb_numTrials.setMinimumSize(new Dimension(120, 26));
        cb_numTrials.setPreferredSize(new Dimension(120, 26));
        cb_numTrials.addActionListener(m_action);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = GridBagConstraints.NORTH;
        // The trials column gives its combo row weight 5 and a smaller bottom inset than the other
        // two columns, so its combo sits slightly lower.
        gridBagConstraints1.weighty = 5.0;
        gridBagConstraints1.insets = new Insets(5, 10, 40, 10);
        p_numTrials.add(cb_numTrials, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.ipady = -5;
        gridBagConstraints1.insets = new Insets(20, 30, 20, 30);
        bp_topPanel.add(p_numTrials, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        // Spans the full width in row 0 with fill BOTH; the bottom panel at row 1 uses the same
        // weights, so the two sections share extra height equally.
        gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
        gridBagConstraints1.weighty = 1.0;
        gridBagConstraints1.weightx = 2.0;
        add(bp_topPanel, gridBagConstraints1);

        bp_bottomPanel.setLayout(new GridBagLayout());

        bp_bottomPanel.setBorder(new TitledBorder("Parameters Specification"));
        bp_bottomPanel.setMinimumSize(new Dimension(700, 200));
        bp_bottomPanel.setPreferredSize(new Dimension(750, 200));
        p_calcParameters.setLayout(new GridBagLayout());

        p_calcParameters.setMinimumSize(new Dimension(140, 140));
        p_calcParameters.setPreferredSize(new Dimension(140, 160));
        lbl_calcParameters.setHorizontalAlignment(SwingConstants.CENTER);
        lbl_calcParameters.setText("Calculated Parameters");
        lbl_calcParameters.setMaximumSize(new Dimension(140, 16));
        lbl_calcParameters.setMinimumSize(new Dimension(140, 20));
        lbl_calcParameters.setPreferredSize(new Dimension(140, 20));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
        p_calcParameters.add(lbl_calcParameters, gridBagConstraints1);

        sp_calcParameters.setMinimumSize(new Dimension(120, 100));
        sp_calcParameters.setPreferredSize(new Dimension(120, 100));
        // The list uses the controller's list model rather than a copy, so its rows are whatever
        // the controller puts there. The handlers below cast that model to FilmstackListModel to
        // get the Parameter behind a row.
        lst_calcParameters.setModel(m_control.getCalcListModel());
        lst_calcParameters.setCellRenderer(new LabelListCellRenderer());
        // An ordinary left click produces both a press and a click, and each calls
        // loadRepeatability. That method only reads the conditions and fills the text field.
        lst_calcParameters.addMouseListener(new MouseAdapter() {
            public final void mouseClicked(MouseEvent me) {
                loadRepeatability();
            }

            public final void mousePressed(MouseEvent me) {
                // Equality with BUTTON3_MASK means only a plain right press opens the popup; a
                // right press with Shift or Ctrl held has extra modifier bits and falls to the
                // else branch instead.
                if (me.getModifiers() == InputEvent.BUTTON3_MASK) {
                    int num;
                    // The popup acts on the currently selected row, not on the row under the
                    // pointer; with nothing selected (index -1) no menu is shown.
                    if ((num = lst_calcParameters.getSelectedIndex()) != -1) {
                        FilmstackListModel model = (FilmstackListModel) lst_calcParameters.getModel();
                        Parameter param = model.getParameter(num);

                        String paramName = param.getName();
                        // Enabling the Unset item only for names already held by the result
                        // conditions means its handler is reached only for a parameter that has
                        // been set.
                        if (m_control.getResultConditions().hasParameter(paramName))
                            m_unsetItem.setEnabled(true);
                        else
                            m_unsetItem.setEnabled(false);
                        // Coordinates come from the mouse event, which is relative to the list, so
                        // the menu opens at the pointer.
                        m_menu.show(lst_calcParameters, me.getX(), me.getY());
                    }
                } else
                    loadRepeatability();
            }
        });

        sp_calcParameters.setViewportView(lst_calcParameters);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
        p_calcParameters.add(sp_calcParameters, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        // gridheight REMAINDER lets each of the three bottom columns take the whole height of the
        // bottom section.
        gridBagConstraints1.gridheight = GridBagConstraints.REMAINDER;
        gridBagConstraints1.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints1.insets = new Insets(20, 10, 20, 10);
        bp_bottomPanel.add(p_calcParameters, gridBagConstraints1);

        p_repeatability.setLayout(new GridBagLayout());

        p_repeatability.setMinimumSize(new Dimension(200, 140));
        p_repeatability.setPreferredSize(new Dimension(200, 160));
        lbl_repeatability.setHorizontalAlignment(SwingConstants.CENTER);
        lbl_repeatability.setText("Repeatability Spec, %");
        lbl_repeatability.setMinimumSize(new Dimension(150, 20));
        lbl_repeatability.setPreferredSize(new Dimension(150, 20));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.insets = new Insets(10, 10, 0, 10);
        gridBagConstraints1.anchor = GridBagConstraints.NORTH;
        gridBagConstraints1.weighty = 1.0;
        p_repeatability.add(lbl_repeatability, gridBagConstraints1);

        // Free text that holds the repeatability value for the selected parameter. It is parsed as
        // a double only when Set Parameter is pressed, and loadRepeatability fills it from a
        // stored constraint.
        tf_repeatability.setMaximumSize(new Dimension(90, 20));
        tf_repeatability.setMinimumSize(new Dimension(90, 20));
        tf_repeatability.setPreferredSize(new Dimension(90, 20));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.insets = new Insets(10, 10, 10, 0);
        gridBagConstraints1.anchor = GridBagConstraints.NORTH;
        gridBagConstraints1.weighty = 10.0;
        p_repeatability.add(tf_repeatability, gridBagConstraints1);

        btn_setParameter.setText("Set Parameter");
        btn_setParameter.setBackground(button_clr);
        btn_setParameter.setFont(button_fnt);
        // The button icon is loaded through Handler by file name.
        btn_setParameter.setIcon(Handler.instance().getImage("cache.gif"));

        btn_setParameter.setMaximumSize(new Dimension(140, 26));
        btn_setParameter.setMinimumSize(new Dimension(140, 26));
        btn_setParameter.setPreferredSize(new Dimension(140, 26));
        btn_setParameter.addActionListener(m_action);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.anchor = GridBagConstraints.SOUTH;
        gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
        p_repeatability.add(btn_setParameter, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.gridheight = GridBagConstraints.REMAINDER;
        gridBagConstraints1.insets = new Insets(20, 10, 20, 10);
        bp_bottomPanel.add(p_repeatability, gridBagConstraints1);

        p_confLevel.setLayout(new GridBagLayout());

        p_confLevel.setMinimumSize(new Dimension(150, 140));
        p_confLevel.setPreferredSize(new Dimension(150, 160));
        // Confidence level and repeatability type apply to all parameters at once, unlike the
        // per-parameter value at the left; they form two side-by-side label-over-combo columns
        // inside this box.
        p_confLevel.setBorder(new TitledBorder("All Parameters Conditions"));
        lbl_confLevel.setHorizontalAlignment(SwingConstants.CENTER);
        lbl_confLevel.setText("Confidence Level");
        lbl_confLevel.setMinimumSize(new Dimension(120, 20));
        lbl_confLevel.setPreferredSize(new Dimension(120, 20));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.insets = new Insets(10, 10, 0, 10);
        gridBagConstraints1.anchor = GridBagConstraints.NORTH;
        gridBagConstraints1.weighty = 1.0;
        p_confLevel.add(lbl_confLevel, gridBagConstraints1);

        cb_confLevel.setMaximumSize(new Dimension(120, 26));
        cb_confLevel.setMinimumSize(new Dimension(120, 26));
        cb_confLevel.setPreferredSize(new Dimension(120, 26));
        cb_confLevel.addActionListener(m_action);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.insets = new Insets(10, 10, 0, 10);
        gridBagConstraints1.anchor = GridBagConstraints.NORTH;
        gridBagConstraints1.weighty = 10.0;
        p_confLevel.add(cb_confLevel, gridBagConstraints1);


        lbl_repeatType.setHorizontalAlignment(SwingConstants.CENTER);
        lbl_repeatType.setMinimumSize(new Dimension(150, 20));
        lbl_repeatType.setPreferredSize(new Dimension(150, 20));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.insets = new Insets(10, 10, 0, 10);
        gridBagConstraints1.anchor = GridBagConstraints.NORTH;
        gridBagConstraints1.weighty = 1.0;
        p_confLevel.add(lbl_repeatType, gridBagConstraints1);

        cb_repeatType.setMinimumSize(new Dimension(120, 26));
        cb_repeatType.setPreferredSize(new Dimension(120, 26));
        cb_repeatType.setMaximumSize(new Dimension(120, 26));
        cb_repeatType.addActionListener(m_action);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.insets = new Insets(10, 10, 0, 10);
        gridBagConstraints1.anchor = GridBagConstraints.NORTH;
        gridBagConstraints1.weighty = 10.0;
        p_confLevel.add(cb_repeatType, gridBagConstraints1);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.gridheight = GridBagConstraints.REMAINDER;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new Insets(20, 10, 20, 10);
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.weightx = 1.0;
        // weightx 1 with fill BOTH makes this box take any extra width in the bottom section,
        // while the list and repeatability columns keep their preferred widths.
        bp_bottomPanel.add(p_confLevel, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints1.gridheight = GridBagConstraints.REMAINDER;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new Insets(10, 5, 5, 5);
        gridBagConstraints1.weighty = 1.0;
        gridBagConstraints1.weightx = 2.0;
        add(bp_bottomPanel, gridBagConstraints1);

        // initData runs last so that the listeners are already attached; some selections it makes
        // fire action events that write initial values to the controller.
        initData();
    }

    /**
     * Public so it can be called again. Each call replaces all five combo models and resets the
     * trials and estimate-type selections, which pushes those defaults to the controller again
     * through the listener.
     */
    public void initData() {
        DefaultComboBoxModel[] models = new DefaultComboBoxModel[5];
        models[0] = new DefaultComboBoxModel(Constants.Chi_CL_Label);
        // Only the model is set here; the chosen confidence index reaches the controller when this
        // combo fires or when Set Parameter is pressed.
        cb_confLevel.setModel(models[0]);

        // The listener is detached while the model is replaced, so nothing fired during the swap
        // can run applyParamTypeSelection and its dialogs.
        cb_paramType.removeActionListener(m_action);
        // Index 0 means direct and index 1 means aggregate n & k; applyParamTypeSelection branches
        // on exactly these two indexes.
        models[1] = new DefaultComboBoxModel(new String[]{"Direct", "Aggregate n & k"});
        cb_paramType.setModel(models[1]);
        cb_paramType.addActionListener(m_action);

        models[2] = new DefaultComboBoxModel(new String[]{"5", "10", "15", "20"});
        cb_numTrials.setModel(models[2]);
        // setSelectedIndex fires an action event through the attached listener, so the
        // controller's trial count becomes Integer.parseInt("10") = 10 at start-up.
        cb_numTrials.setSelectedIndex(1);

        m_control.getCalcConditions();

        // The order of CalcConditions.EstTypeLabel matters, because the listener turns a selected
        // index i into estimate type 10 * (i + 1).
        models[3] = new DefaultComboBoxModel(CalcConditions.EstTypeLabel);
        cb_estimateType.setModel(models[3]);

        cb_repeatType.removeActionListener(m_action);
        // The listener reads index 0 of ResultsConditions.label as non-absolute and index 1 as
        // absolute repeatability.
        models[4] = new DefaultComboBoxModel(ResultsConditions.label);
        cb_repeatType.setModel(models[4]);
        cb_repeatType.addActionListener(m_action);
        // JComboBox fires an action event even when index 0 is already selected, so the listener
        // sends estimate type 10 * (1 + 0) = 10 to the controller here.
        cb_estimateType.setSelectedIndex(0);
        // The array order handed to the controller is confidence level, parameter type, trials,
        // estimate type, repeatability type.
        m_control.setComboModels(models);
    }

    /**
     * Runs when the parameter-type combo fires and switches the result conditions between direct
     * and aggregate n & k mode, showing each outcome in a message dialog. While no calculated
     * parameter has been set yet, it only warns and leaves the mode as it was. Every early return
     * leaves the combo showing the user's choice.
     */
    private void applyParamTypeSelection() {
        int idx = cb_paramType.getSelectedIndex();
        if (m_tempFilm == null) {  //first time only
            // Because the clone is kept, later calls work on this copy, including edits returned
            // by the editor dialog, instead of rereading the controller's film stack.
            try {
                m_tempFilm = (FilmStack) m_control.getFilmstack().clone();
            } catch (java.lang.CloneNotSupportedException ex) {
            }
        }
        String[] txt = new String[3];
        ResultsConditions results = m_control.getResultConditions();
        // With no result conditions from the controller, the method returns without any message.
        if (results == null) return;
        Set calcParams = results.getCalcParamNames();
        // This check comes before any mode switch, so at least one parameter must first be set
        // through Set Parameter before the mode can change.
        if (calcParams == null || calcParams.isEmpty()) {
            txt[0] = "No Calculated parameters with Constraints are set";
            txt[1] = "Please set the parameters (below on this page)";
            txt[2] = "And repeat your selection";
            Handler.instance().popMessage(txt, "No Parameters Selected", "warning");
            return;
        }
        // When the conditions are already direct, nothing changes and only a confirmation is
        // shown. Otherwise they are converted back from aggregate form and the controller
        // refreshes the film stack parameters.
        if (idx == 0) {//Direct Parameter
            if (!results.isAggregate()) {
                txt[0] = "Direct parameter calculation is currently enabled";
                txt[1] = "No further change is necessary";
                txt[2] = "";
                Handler.instance().popMessage(txt, "Setting is confirmed", "info");
                return;
            } else {
                results.convertFromAggregate();
                m_control.updateFilmstackParameters();
                txt[0] = "Direct parameter calculation is enabled";
                txt[1] = "";
                txt[2] = "";
                Handler.instance().popMessage(txt, "Setting is confirmed", "info");
                return;
            }
        } else if (idx == 1) { //Aggregate N,K Parameter
            // Aggregate mode that is already active is only confirmed; otherwise the film stack
            // must first show that aggregation can apply.
            if (results.isAggregate()) {
                txt[0] = "Aggregate parameter calculation is currently enabled";
                txt[1] = "No further change is necessary";
                txt[2] = "";
                Handler.instance().popMessage(txt, "Setting is confirmed", "info");
                return;
            } else {
                //check if at least one calc parameter exist in film!
                boolean exist = false;
                // The scan covers layer indexes 0 to getNumLayers() - 1 and stops at the first
                // layer whose material is a ParamMaterialBase with calculated parameters; the
                // substrate is not part of this scan.
                int num = m_tempFilm.getNumLayers();
                for (int i = 0; i < num; i++) {
                    Material mat = m_tempFilm.getLayer(i).getMaterial();
                    if (mat instanceof ParamMaterialBase) {
                        ParamMaterialBase pm = (ParamMaterialBase) mat;
                        if (pm.hasCalcParameters()) {
                            exist = true;
                            break;
                        }
                    }
                }
                if (exist) {
                    // selectAggregatedParameters returns true when it recorded no aggregated
                    // parameter, so true here leads to the offer to open the film stack editor.
                    if (selectAggregatedParameters(results, m_tempFilm)) {
                        txt[0] = "NO aggregated N,K parameters";
                        txt[1] = "Are currently selected in  FilmStack.";
                        txt[2] = "Would you like select them now?";
                        // idx is reused for the dialog answer; the combo index is no longer needed
                        // at this point.
                        idx = Handler.instance().popConfirmDialog(txt, "Parameters Selection Prompt", "YES_NO", JOptionPane.QUESTION_MESSAGE);
                        if (idx == JOptionPane.YES_OPTION) {
                            // The editor is shown on the working copy, and its film stack is read
                            // back once setVisible returns. That stack replaces m_tempFilm, and
                            // the method calls itself to retry the whole aggregate switch with the
                            // edited copy. Answering yes each time while still selecting no
                            // aggregated parameter brings back the prompt and the editor again.
                            FilmstackEditorDialog dlg = new FilmstackEditorDialog(new Frame(), true);
                            dlg.setFilmStack(m_tempFilm);
                            dlg.setVisible(true);
                            FilmStack film = dlg.getFilmstack();
                            dlg.dispose();
                            m_tempFilm = film;
                            applyParamTypeSelection();
                        }
                    }
                } else {
                    // With no layer material carrying calculated parameters, the mode stays as it
                    // was and only a warning is shown.
                    txt[0] = "N&K Aggregation cannot be used in this Filmstack";
                    txt[1] = "Please check online help for details";
                    txt[2] = "The setting will be ignored";
                    Handler.instance().popMessage(txt, "Setting ignored", "warning");
                }
            }
        }
    }

    /**
     * Scans the film's displayed parameters for names containing "@". Each one is mapped to the
     * substrate or to a layer by the text before its first "_". For each match whose material has
     * calculated parameters, the user is asked for a constraint, which is recorded as an aggregate
     * parameter. Returns true when nothing was recorded, whether there were no displayed
     * parameters or no match, and the caller reads this as a prompt to select parameters. Returns
     * false after the controller has refreshed the film stack parameters.
     */
    private boolean selectAggregatedParameters(ResultsConditions results, FilmStack film) {
        results.getCalcParamNames();
        ArrayList displayed = film.getDisplayedParameters();
        String[] txt = new String[4];
        if (displayed.isEmpty()) {
            txt[0] = "NO N&K aggregated parameters";
            txt[1] = "Are currenly selected for display";
            txt[2] = "In the filmstack " + film.getName();
            txt[3] = "You now will be prompted to select these parameters";
            Handler.instance().popMessage(txt, "Aggregated parameters NOT selected", "info");
            return true;
        }
        ArrayList aggr = new ArrayList();
        Iterator iter = displayed.iterator();
        while (iter.hasNext()) {
            Parameter par = (Parameter) iter.next();
            String name = par.getName();
            // Only names containing "@" are treated as aggregated n & k parameters; all others are
            // passed over.
            if (name.indexOf("@") == -1) continue;
            // the prefix before "_" is either "substrate" or a 1-based layer number
            String lnum = name.substring(0, name.indexOf("_"));
            // The match ignores case, so "Substrate" and "SUBSTRATE" both select the substrate
            // material.
            if (lnum.equalsIgnoreCase("substrate")) {
                Material mat = film.getSubstrate();
                if (mat instanceof ParamMaterialBase) {
                    ParamMaterialBase pm = (ParamMaterialBase) mat;
                    if (pm.hasCalcParameters()) {
                        promptAggregateConstraint(results, pm, par);
                        aggr.add(name);
                    }
                }
                // continue skips the layer lookup, which would otherwise try to parse "substrate"
                // as a layer number.
                continue;
            }
            try {
                // Turns the 1-based prefix into a layer index: a prefix of "2" gives nlayer 2 and
                // reads layer 1.
                int nlayer = Integer.parseInt(lnum);
                Material mat = film.getLayer(nlayer - 1).getMaterial();
                if (mat instanceof ParamMaterialBase) {
                    ParamMaterialBase pm = (ParamMaterialBase) mat;
                    if (pm.hasCalcParameters()) {
                        promptAggregateConstraint(results, pm, par);
                        aggr.add(name);
                    }
                }
            } catch (NumberFormatException e) {
                continue;
            }
        }
        // Matches were found but none belonged to a material with calculated parameters, so the
        // same prompt as for an empty display list is shown.
        if (aggr.isEmpty()) {
            txt[0] = "NO N&K aggregated parameters";
            txt[1] = "Are currenly selected for display";
            txt[2] = "In the filmstack " + film.getName();
            txt[3] = "You now will be prompted to select these parameters";
            Handler.instance().popMessage(txt, "Aggregated parameters NOT selected", "info");
            return true;
        }
        // The refresh is requested only when at least one aggregate parameter was recorded.
        m_control.updateFilmstackParameters();
        return false;
    }

    /**
     * Switches the conditions to aggregate form when needed, then records par under its own name
     * together with the names of every calculated parameter of its material, the parameter's
     * current value and a constraint. It is called once per matching displayed parameter, so each
     * one gets its own input dialog.
     */
    private static void promptAggregateConstraint(ResultsConditions res, ParamMaterialBase pm, Parameter par) {
        // The conversion happens before the first add, so aggregate entries are always added to
        // conditions that have already been asked to switch to aggregate form.
        if (!res.isAggregate()) {
            res.convertToAggregate();
        }
        // These names form the group that the aggregate entry stands for.
        String[] names = VariableUtil.getParametersNames(pm.getCalcParameters());
        String val;
        String[] txt = new String[3];
        txt[0] = "Please input the  constraint for the parameter:";
        txt[1] = par.getName();
        // A null result from the input dialog is read as cancel, and the constraint falls back to
        // 1.0 with a warning. Text that is not a number also falls back to 1.0 with a warning.
        if ((val = Handler.instance().popInputDialog(txt, "Input constraint value", "info")) != null) {
            double value;
            try {
                value = UtilsLeo.stringToDouble(val);
            } catch (NumberFormatException ex) {
                txt[0] = "Constraint value is NOT recognized as a valid number";
                txt[1] = "The default constraint=1.0 is set";
                Handler.instance().popMessage(txt, "Default constraint set", "warning");
                value = 1.0;
            }
            // Argument order is aggregate name, grouped parameter names, current parameter value,
            // constraint; for example, an input of "0.5" stores a constraint of 0.5.
            res.addAggregateCalcParameter(par.getName(), names, par.getValue(), value);
        } else { //set default constrain and notify
            txt[0] = "NO constraint was defined";
            txt[1] = "The default constraint=1.0 is set";
            res.addAggregateCalcParameter(par.getName(), names, par.getValue(), 1.0);
            Handler.instance().popMessage(txt, "Default constraint set", "warning");
        }

    }

    /**
     * Called from the list's mouse handler. With no row selected it shows an error. Otherwise it
     * enables Set Parameter and, when the result conditions already contain the selected
     * parameter, fills the field with its stored constraint formatted by the shared helper. A
     * parameter without a stored constraint leaves whatever text the field already held.
     */
    private void loadRepeatability() {
        int num;
        if ((num = lst_calcParameters.getSelectedIndex()) < 0) {
            String[] txt = new String[2];
            txt[0] = "Please first select the Parameter";
            txt[1] = "And set Repeatability";
            Handler.instance().popMessage(txt, "Parameter NOT selected", "error");
            return;
        }
        btn_setParameter.setEnabled(true);
        FilmstackListModel model = (FilmstackListModel) lst_calcParameters.getModel();
        Parameter param = model.getParameter(num);
        ResultsConditions res = m_control.getResultConditions();
        if (res.containsParameter(param.getName())) {
            double cc = res.getConstraintValue(param.getName());
            tf_repeatability.setText(UtilsLeo.trimDoubleToString(cc, 2));
        }
    }

    /**
     * Single action listener for the panel. It compares the event source with each widget in turn
     * and writes the change into the controller's CalcConditions or ResultsConditions. Parse
     * errors show a message and return before anything further is stored.
     */
    final class ControlListener implements ActionListener {
        private Wizard_ConditionsPanel owner;

        ControlListener() {
            // Holds the enclosing panel so the handler can reach its private widgets and
            // controller.
            owner = Wizard_ConditionsPanel.this;
        }

        public final void actionPerformed(ActionEvent e) {
            double val;
            Object src = e.getSource();
            // Set Parameter checks the selection, then the trials, then the repeatability, and
            // stops at the first failure. The trial count is written before the repeatability is
            // parsed, so a bad repeatability still leaves the new count stored.
            if (src == owner.btn_setParameter) {
                int num;
                if ((num = owner.lst_calcParameters.getSelectedIndex()) < 0) {

                    String[] txt = new String[2];
                    txt[0] = "Please first select the Parameter";
                    txt[1] = "And set Repeatability";
                    Handler.instance().popMessage(txt, "Parameter NOT selected", "error");
                    return;
                }
                CalcConditions cnd = owner.m_control.getCalcConditions();
                // The trials combo is read and parsed again here, so Set Parameter stores the
                // value shown now even if that combo's own event was rejected earlier.
                String s = (String) owner.cb_numTrials.getSelectedItem();
                int t;
                try {
                    t = Integer.parseInt(s);
                } catch (NumberFormatException ex) {
                    String[] txt = new String[3];
                    txt[0] = "Number of Trials you entered";
                    txt[1] = "Is not recognized as a proper Integer number";
                    txt[2] = "Please correct and try again";
                    Handler.instance().popMessage(txt, "Number of Trial Incorrect input", "error");
                    return;
                }
                cnd.setTrials(t);
                try {
                    // The repeatability text is parsed by the shared helper; for example "5"
                    // becomes 5.0, the percent value named by the label.
                    val = UtilsLeo.stringToDouble(owner.tf_repeatability.getText());
                } catch (NumberFormatException ex) {
                    String[] txt = new String[3];
                    txt[0] = "Repetability input is NOT recognized";
                    txt[1] = "As a valid number";
                    txt[2] = "Please correct and try again";
                    Handler.instance().popMessage(txt, "NOT valid repeatability input", "error");
                    return;
                }
                FilmstackListModel model = (FilmstackListModel) owner.lst_calcParameters.getModel();
                Parameter param = model.getParameter(num);
                System.out.println("Selected Parameter= " + param.getName());
                ResultsConditions res = owner.m_control.getResultConditions();
                // In direct mode the parameter is added with its repeatability as the constraint.
                // In aggregate mode it becomes a group of one, whose member list holds only its
                // own name, with its current value and the same constraint.
                if (!res.isAggregate())
                    res.addCalcParameter(param, val);
                else {
                    String[] pN = new String[1];
                    pN[0] = param.getName();
                    res.addAggregateCalcParameter(param.getName(), pN, param.getValue(), val);
                }
                // The confidence index is stored together with every parameter set, so the combo's
                // current choice is in place even if the combo never fired.
                cnd.setConfidenceIndex(owner.cb_confLevel.getSelectedIndex());
                // The controller refreshes the film stack parameters after each change to the
                // result conditions.
                owner.m_control.updateFilmstackParameters();
            } else if (src == owner.cb_confLevel) {
                CalcConditions cnd = owner.m_control.getCalcConditions();
                // The index is stored, not the label, so the order of Constants.Chi_CL_Label
                // defines what each stored index means.
                cnd.setConfidenceIndex(owner.cb_confLevel.getSelectedIndex());
            } else if (src == owner.cb_numTrials) {
                String s = (String) owner.cb_numTrials.getSelectedItem();
                int t;
                try {
                    // For example "15" stores 15 trials; text such as "ten" shows an error and
                    // keeps the previous count.
                    t = Integer.parseInt(s);
                } catch (NumberFormatException ex) {
                    String[] txt = new String[3];
                    txt[0] = "Number of Trials you entered";
                    txt[1] = "Is not recognized as a proper Integer number";
                    txt[2] = "Please correct and try again";
                    Handler.instance().popMessage(txt, "Number of Trial Incorrect input", "error");
                    return;
                }
                CalcConditions cnd = owner.m_control.getCalcConditions();
                cnd.setTrials(t);
            } else if (src == owner.cb_paramType) {
                owner.applyParamTypeSelection();
            } else if (src == owner.m_unsetItem) {
                // The index comes from the current selection; the popup is only shown when a row
                // is selected, and this item is enabled only when that parameter is set.
                int num = owner.lst_calcParameters.getSelectedIndex();
                FilmstackListModel model = (FilmstackListModel) owner.lst_calcParameters.getModel();
                Parameter param = model.getParameter(num);
                ResultsConditions res = owner.m_control.getResultConditions();
                String name = param.getName();
                // Removal is by name, and the controller then refreshes the film stack parameters
                // to reflect it.
                res.removeCalcParameter(name);
                owner.m_control.updateFilmstackParameters();
            } else if (src == owner.cb_repeatType) {
                int num = owner.cb_repeatType.getSelectedIndex();
                logger.info("Selected index= " + num);
                ResultsConditions res = owner.m_control.getResultConditions();
                // The conversion runs only when the current form differs from the chosen one, so
                // picking the same entry again changes nothing.
                if (num == 0 && res.isAbsolute()) {
                    res.convertFromAbsolute();
                    logger.info("Convert From Absolute");
                } else if (num == 1 && !res.isAbsolute()) {
                    res.convertToAbsolute();
                    logger.info("Convert to absolute");
                }
            } else if (src == owner.cb_estimateType) {
                // The estimate type code is 10 times the 1-based index: index 0 gives 10, 1 gives
                // 20 and 2 gives 30.
                owner.m_control.getCalcConditions().setEstimateType(10 * (1 + owner.cb_estimateType.getSelectedIndex()));
            }
        }
    }
}
