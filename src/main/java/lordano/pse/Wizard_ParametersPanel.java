/*
 * Builds the wizard step where the user picks filmstack parameters to vary and gives each one a
 * range. The upper area shows the current filmstack list, which uses the model the controller
 * hands out. Beside it are Add/Remove buttons and a variable-parameter list backed by a
 * FilmstackListModel that is built over the controller's filmstack and registered back with the
 * controller. The bottom area holds name, min, max, point-count fields and a unit label, filled by
 * clicking the variable list. Double-click or Add opens a layer or substrate editor, and
 * Set/Remove add or drop a Variable in the controller's result conditions. All shared state lives
 * in the PseWizardCntl singleton, and every edit ends with updateFilmstackParameters.
 */
package lordano.pse;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Math.Parameter;
import lordano.core.Math.Variable;
import lordano.ui.dialog.LayerCreator;
import lordano.ui.dialog.MaterialCreator;
import lordano.utils.Constants;
import lordano.utils.FilmstackListModel;
import lordano.utils.Handler;
import lordano.utils.LabelListCellRenderer;
import lordano.utils.UtilsLeo;

/**
 * <p>Title: Wizard_ParametersPanel.java</p>
 * <p>Description: selection of filmstack's parameters variation</p>
 * The subpanel including
 *    1) current filmstack
 *    2) variable parameters
 *    3) setup of parameter's variation
 */

public class Wizard_ParametersPanel extends JPanel {
	/**
	 * Used only for the debug trace in editSelectedFilmstackItem.
	 */
	private static Category logger =
		Category.getInstance("lordano.pse.Wizard_ParametersPanel");

	// frequently used common object
	private Color button_clr = Handler.instance().getButtonBackground();
	/**
	 * Font shared by the three buttons; the title and list fonts below are loaded but not applied
	 * anywhere in this panel.
	 */
	private Font button_fnt = Constants.buttons_font;
	private String icons_dir = Constants.icons_directory;
	private Font title_fnt = Constants.title_font;
	private Font list_fnt = Constants.list_font;
	/**
	 * Singleton controller that owns the filmstack, its list model and the result conditions;
	 * every read and write in this panel goes through it.
	 */
	private PseWizardCntl m_control = PseWizardCntl.instance();

	/**
	 * Left column of the upper panel: a title label over the scrollable filmstack list.
	 */
	private JPanel p_currentFilmstack;
	private JTextField tf_bottomMax;
	private JScrollPane sp_variableParameters;
	private JTextField tf_bottomMin;
	private JLabel lbl_bottomMin;
	private JLabel lbl_bottomUnit;
	/**
	 * Bottom panel holding the setting fields for one selected variable parameter.
	 */
	private JPanel p_paramBottomPanel;
	private JButton btn_bottomParameter;
	private JPanel p_paramUpperPanel;
	private JLabel lbl_bottomMax;
	private JButton btn_add;
	private JPanel p_paramButtons;
	private JScrollPane sp_currentFilmstack;
	private JTextField tf_bottomParameter;
	private JLabel lbl_currentFilmstack;
	private JPanel p_variableParameters;
	/**
	 * List of parameters that can be varied; its entries are rendered as JLabels and its model is
	 * a FilmstackListModel.
	 */
	private JList lst_variableParameters;
	private JLabel lbl_bottomParameter;
	private JLabel lbl_variableParameters;
	private JLabel lbl_bottomNumPts;
	private JButton btn_remove;
	/**
	 * List of filmstack items; the last entry is the substrate and the entries above it are layers
	 * in reverse index order.
	 */
	private JList lst_currentFilmstack;
	private JTextField tf_bottomNumPts;

	/**
	 * Creates every component first so the anonymous listeners can refer to any field, then lays
	 * out the upper and bottom panels, and calls initData last.
	 */
	public Wizard_ParametersPanel() {
		p_paramUpperPanel = new JPanel();
		p_currentFilmstack = new JPanel();
		lbl_currentFilmstack = new JLabel();
		sp_currentFilmstack = new JScrollPane();
		lst_currentFilmstack = new JList();
		p_paramButtons = new JPanel();
		btn_add = new JButton();
		btn_remove = new JButton();
		p_variableParameters = new JPanel();
		lbl_variableParameters = new JLabel();
		sp_variableParameters = new JScrollPane();
		lst_variableParameters = new JList();
		p_paramBottomPanel = new JPanel();
		lbl_bottomParameter = new JLabel();
		lbl_bottomMin = new JLabel();
		lbl_bottomMax = new JLabel();
		lbl_bottomNumPts = new JLabel();
		tf_bottomParameter = new JTextField();
		tf_bottomMin = new JTextField();
		tf_bottomMax = new JTextField();
		tf_bottomNumPts = new JTextField();
		lbl_bottomUnit = new JLabel();
		btn_bottomParameter = new JButton();
		// The outer panel stacks the upper and bottom panels in one GridBagLayout column.
		setLayout(new GridBagLayout());
		setBorder(
				new TitledBorder(
						null,
						"Selection and Setting of Parameters",
						TitledBorder.CENTER, TitledBorder.TOP));
		// Minimum 600x300 matches the minimum widths of the upper and bottom panels plus their
		// insets.
		setMinimumSize(new Dimension(600, 300));
		setPreferredSize(new Dimension(750, 400));
        //#######################################
        //### Upper Panel Start
        p_paramUpperPanel.setLayout(new GridBagLayout());
        // The upper panel lays out three columns: filmstack list at gridx 0, buttons at gridx 1,
        // variable parameters at gridx 2.
        p_paramUpperPanel.setBorder(new TitledBorder("Parameters Selection"));
        p_paramUpperPanel.setMinimumSize(new Dimension(600, 240));
        p_paramUpperPanel.setPreferredSize(new Dimension(740, 240));
        p_currentFilmstack.setLayout(new GridBagLayout());
        p_currentFilmstack.setMinimumSize(new Dimension(160, 160));
        p_currentFilmstack.setPreferredSize(new Dimension(160, 180));

        //------------------
        lbl_currentFilmstack.setHorizontalAlignment(SwingConstants.CENTER);
        lbl_currentFilmstack.setText("Current Filmstack");
        lbl_currentFilmstack.setMaximumSize(new Dimension(130, 20));
        lbl_currentFilmstack.setMinimumSize(new Dimension(130, 20));
        lbl_currentFilmstack.setPreferredSize(new Dimension(130, 20));
        // One constraints variable is reused for every placement; most placements give it a fresh
        // GridBagConstraints so settings do not carry over.
        GridBagConstraints gridBagConstraints;
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 10, 5, 10);
        p_currentFilmstack.add(lbl_currentFilmstack, gridBagConstraints);

        //---------------------------------
        sp_currentFilmstack.setMinimumSize(new Dimension(120, 120));
        sp_currentFilmstack.setPreferredSize(new Dimension(120, 145));
        // The model comes from the controller rather than being created here, so the list shows
        // whatever the controller keeps in it.
        lst_currentFilmstack.setModel(m_control.getFilmstackListModel());

        // A double click opens the editor for the clicked item, the same action the Add button
        // triggers.
        lst_currentFilmstack.addMouseListener(new MouseAdapter() {
                                      public final void mouseClicked(MouseEvent evt) {
                                         if (evt.getClickCount() == 2) {
                                             editSelectedFilmstackItem();
                                           }
                                         }

                                     // Pressing anywhere in the list enables Add; nothing in this
                                     // panel disables it again.
                                     public final void mousePressed(MouseEvent evt){
                                         btn_add.setEnabled(true);
                                         }
                                         });

        // Wrapping the list in the scroll pane gives it scrolling when the filmstack has more
        // items than fit in 145 pixels.
        sp_currentFilmstack.setViewportView(lst_currentFilmstack);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(0, 10, 5, 10);
        p_currentFilmstack.add(sp_currentFilmstack, gridBagConstraints);

        // Places the filmstack column at the left of the upper panel, stretched vertically and
        // anchored east toward the buttons.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.insets = new Insets(5, 10, 5, 5);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        p_paramUpperPanel.add(p_currentFilmstack, gridBagConstraints);
        //-------------------------------------------------
        // parameters' Buttons
        //-------------------------------------------------
        p_paramButtons.setLayout(new GridBagLayout());
        p_paramButtons.setMinimumSize(new Dimension(160, 160));
        p_paramButtons.setPreferredSize(new Dimension(160, 180));
        btn_add.setText("Add>>");
        // Add starts disabled and becomes usable only after the user presses on the filmstack
        // list.
        btn_add.setEnabled(false);
        btn_add.setBackground(button_clr);
        btn_add.setFont(button_fnt);
        btn_add.setMaximumSize(new Dimension(110, 26));
        btn_add.setMinimumSize(new Dimension(110, 26));
        btn_add.setPreferredSize(new Dimension(110, 26));
        
        // Add opens the layer or substrate editor for the selected filmstack item; with no
        // selection editSelectedFilmstackItem returns at once.
        btn_add.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
            	editSelectedFilmstackItem();
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // The 40-pixel top inset pushes Add down to line up roughly with the lists beside it.
        gridBagConstraints.insets = new Insets(40, 50, 5, 40);
        p_paramButtons.add(btn_add, gridBagConstraints);

        btn_remove.setText("<< Remove");
        // Remove stays disabled until a click selects an entry in the variable-parameter list.
        btn_remove.setEnabled(false);
        btn_remove.setBackground(button_clr);
        btn_remove.setFont(button_fnt);
        btn_remove.setMaximumSize(new Dimension(110, 26));
        btn_remove.setMinimumSize(new Dimension(110, 26));
        btn_remove.setPreferredSize(new Dimension(110, 26));
        btn_remove.addActionListener(new ActionListener() {public final void actionPerformed(ActionEvent evt) {
                                    // Undoes a Set: the variable is removed from the result
                                    // conditions by name and its list parameter is marked as not
                                    // displayed. The controller then refreshes, and the bottom
                                    // fields are cleared.
                                    int varIndex = lst_variableParameters.getSelectedIndex();
                                    // With no selection the click does nothing.
                                    if (varIndex < 0) return;
                                   // The name comes from the rendered JLabel's text; removal
                                   // matches only if that text equals the param.getName() value
                                   // the Set button stored.
                                   String varName =((JLabel) lst_variableParameters.getSelectedValue()).getText();
                                   m_control.getResultConditions().removeVariable(varName);
                                   FilmstackListModel model = (FilmstackListModel) lst_variableParameters.getModel();
                                   // The model index equals the list selection index, so this
                                   // flags the same parameter whose label was just read.
                                   model.getParameter(varIndex).setDisplayed(false);
                                   // Refresh runs after both the removal and the display flag
                                   // change, so it sees the final state.
                                   m_control.updateFilmstackParameters();
                                   // Clearing all bottom fields keeps the removed variable's
                                   // values from lingering for the next selection.
                                   tf_bottomParameter.setText("");
                                   tf_bottomMin.setText("");
                                   lbl_bottomUnit.setText("");
                                   tf_bottomMax.setText("");
                                   tf_bottomNumPts.setText("");
                                   }

                                        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(20, 50, 54, 40);
        p_paramButtons.add(btn_remove, gridBagConstraints);

        // Buttons sit in the middle column, gridx 1, between the two lists.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.insets = new Insets(2, 30, 5, 5);
        p_paramUpperPanel.add(p_paramButtons, gridBagConstraints);
        //-----------------------------------------------------
        // Variable Parameteres List...

        //#######################################
        p_variableParameters.setLayout(new GridBagLayout());
        p_variableParameters.setMinimumSize(new Dimension(160, 160));
        p_variableParameters.setPreferredSize(new Dimension(160, 180));
        lbl_variableParameters.setHorizontalAlignment(SwingConstants.CENTER);
        lbl_variableParameters.setText("Variable Parameters");
        lbl_variableParameters.setMaximumSize(new Dimension(130, 20));
        lbl_variableParameters.setMinimumSize(new Dimension(130, 20));
        lbl_variableParameters.setPreferredSize(new Dimension(130, 20));
        // This block reuses the constraints object from the buttons placement and only resets
        // gridx, gridy, gridheight and insets, so fill stays VERTICAL.
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.insets = new Insets(5, 10, 5, 10);
        p_variableParameters.add(lbl_variableParameters, gridBagConstraints);

        //---------------------------------
        sp_variableParameters.setMinimumSize(new Dimension(120, 120));
        sp_variableParameters.setPreferredSize(new Dimension(120, 145));
        sp_variableParameters.setMaximumSize(new Dimension(120, 145));
        // The variable list model wraps the controller's filmstack; result conditions are attached
        // before it is handed to the controller, so the shared instance already has them.
        FilmstackListModel fslm = new FilmstackListModel(m_control.getFilmstack(), 2);
        lst_variableParameters.setModel(fslm);
        fslm.setResultConditions(m_control.getResultConditions());
        m_control.setDisplayListModel(fslm);
        // Renders entries as JLabels, which is why the listeners cast getSelectedValue() to
        // JLabel.
        lst_variableParameters.setCellRenderer(new LabelListCellRenderer());

        // A click loads the selected parameter into the bottom fields. If a Variable for it
        // exists, its stored min, max, point count and unit are shown. Otherwise only the current
        // value goes into Min with the unit label, and Max and Num. Points keep their earlier
        // text.
        lst_variableParameters.addMouseListener(new MouseAdapter() {
                          public final void mouseClicked(MouseEvent evt) {
                                   int varIndex = lst_variableParameters.getSelectedIndex();
                                    // A click on empty space with no selection leaves everything
                                    // unchanged.
                                    if (varIndex < 0) return;
                                    // Any click that has a selection enables Remove, even if that
                                    // parameter has no stored Variable yet.
                                    btn_remove.setEnabled(true);
                                    Parameter param = ((FilmstackListModel) lst_variableParameters.getModel()).getParameter(varIndex);
                                    // Lookup by parameter name; null means no range has been set
                                    // for it yet.
                                    Variable var = m_control.getResultConditions().getVariable( param.getName());
                                    tf_bottomParameter.setText(param.getName());
                                    if (var == null) {
                                       tf_bottomMin.setText(String.valueOf(param.getSignValueWithUnit()));
                                       lbl_bottomUnit.setText(param.getUnitLabel());
                                       return;
                                       }

                                   // show the stored range and unit of the variable
                                   tf_bottomMin.setText(var.getMinSignValue());
                                   tf_bottomMax.setText(var.getMaxSignValue());
                                   // numPoints is an int field, converted to text for display.
                                   tf_bottomNumPts.setText(String.valueOf(var.numPoints));
                                   lbl_bottomUnit.setText(var.getLabel());
                                                        }
                                                        });

        sp_variableParameters.setViewportView(lst_variableParameters);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        // gridheight 0 is GridBagConstraints.REMAINDER, so the scroll pane is the last cell of its
        // column.
        gridBagConstraints.gridheight = 0;
        gridBagConstraints.insets = new Insets(0, 10, 5, 10);
        p_variableParameters.add(sp_variableParameters, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        // Variable parameters take the right column, gridx 2, anchored west toward the buttons.
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.insets = new Insets(5, 25, 5, 10);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        p_paramUpperPanel.add(p_variableParameters, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // gridwidth 0 (REMAINDER) makes the upper panel span the whole row. Weighty 3.0 against
        // the bottom panel's 1.0 splits extra height 3:1. For example, 100 spare pixels give 75 to
        // the upper panel and 25 to the bottom.
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 3.0;
        add(p_paramUpperPanel, gridBagConstraints);
        //#######################################
        //### Upper Panel End
        //#######################################
        p_paramBottomPanel.setLayout(new GridBagLayout());
        p_paramBottomPanel.setBorder(
                new TitledBorder("Setting Of Filmstack's Variable Parameter"));
        // Bottom layout: headers in row 0, fields in row 1 at columns 0-3, the unit label in
        // column 4 of row 1, and the Set button in row 2.
        p_paramBottomPanel.setMinimumSize(new Dimension(600, 180));
        p_paramBottomPanel.setPreferredSize(new Dimension(750, 180));
        lbl_bottomParameter.setHorizontalAlignment(SwingConstants.CENTER);
        lbl_bottomParameter.setText("Parameter");
        lbl_bottomParameter.setMaximumSize(new Dimension(90, 20));
        lbl_bottomParameter.setMinimumSize(new Dimension(90, 20));
        lbl_bottomParameter.setPreferredSize(new Dimension(90, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(10, 50, 0, 0);
        p_paramBottomPanel.add(lbl_bottomParameter, gridBagConstraints);
        lbl_bottomMin.setHorizontalAlignment(SwingConstants.CENTER);
        lbl_bottomMin.setText("Min. Value");
        lbl_bottomMin.setMaximumSize(new Dimension(90, 20));
        lbl_bottomMin.setMinimumSize(new Dimension(90, 20));
        lbl_bottomMin.setPreferredSize(new Dimension(90, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(10, 60, 5, 5);
        p_paramBottomPanel.add(lbl_bottomMin, gridBagConstraints);
        lbl_bottomMax.setHorizontalAlignment(SwingConstants.CENTER);
        lbl_bottomMax.setText("Max. Value");
        lbl_bottomMax.setMaximumSize(new Dimension(90, 20));
        lbl_bottomMax.setMinimumSize(new Dimension(90, 20));
        lbl_bottomMax.setPreferredSize(new Dimension(90, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(10, 40, 5, 5);
        p_paramBottomPanel.add(lbl_bottomMax, gridBagConstraints);
        lbl_bottomNumPts.setHorizontalAlignment(SwingConstants.CENTER);
        lbl_bottomNumPts.setText("Num. Points");
        lbl_bottomNumPts.setMaximumSize(new Dimension(90, 20));
        lbl_bottomNumPts.setMinimumSize(new Dimension(90, 20));
        lbl_bottomNumPts.setPreferredSize(new Dimension(90, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(10, 40, 5, 5);
        p_paramBottomPanel.add(lbl_bottomNumPts, gridBagConstraints);
        tf_bottomParameter.setMaximumSize(new Dimension(120, 20));
        tf_bottomParameter.setMinimumSize(new Dimension(120, 20));
        tf_bottomParameter.setPreferredSize(new Dimension(120, 20));
        // Read-only: the name is filled from the list click, and Set reads the list selection, not
        // this field.
        tf_bottomParameter.setEditable(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(10, 50, 20, 10);
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        p_paramBottomPanel.add(tf_bottomParameter, gridBagConstraints);
        tf_bottomMin.setMaximumSize(new Dimension(90, 20));
        tf_bottomMin.setMinimumSize(new Dimension(90, 20));
        tf_bottomMin.setPreferredSize(new Dimension(90, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(10, 60, 20, 5);
        p_paramBottomPanel.add(tf_bottomMin, gridBagConstraints);
        tf_bottomMax.setMaximumSize(new Dimension(90, 20));
        tf_bottomMax.setMinimumSize(new Dimension(90, 20));
        tf_bottomMax.setPreferredSize(new Dimension(90, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(10, 40, 20, 5);
        p_paramBottomPanel.add(tf_bottomMax, gridBagConstraints);
        tf_bottomNumPts.setMaximumSize(new Dimension(90, 20));
        tf_bottomNumPts.setMinimumSize(new Dimension(90, 20));
        tf_bottomNumPts.setPreferredSize(new Dimension(90, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(10, 40, 20, 5);
        p_paramBottomPanel.add(tf_bottomNumPts, gridBagConstraints);
        lbl_bottomUnit.setHorizontalAlignment(SwingConstants.CENTER);
        // "Unit" is only placeholder text; a click replaces it with the parameter's unit label and
        // Remove clears it.
        lbl_bottomUnit.setText("Unit");
        lbl_bottomUnit.setMaximumSize(new Dimension(90, 20));
        lbl_bottomUnit.setMinimumSize(new Dimension(90, 20));
        lbl_bottomUnit.setPreferredSize(new Dimension(90, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 5, 20, 10);
        p_paramBottomPanel.add(lbl_bottomUnit, gridBagConstraints);
        btn_bottomParameter.setText("Set Parameter");
        btn_bottomParameter.setBackground(button_clr);
        btn_bottomParameter.setFont(button_fnt);
        // The button icon is loaded through Handler by file name.
        btn_bottomParameter.setIcon (Handler.instance().getImage("cache.gif"));

        btn_bottomParameter.setMaximumSize(new Dimension(140, 26));
        btn_bottomParameter.setMinimumSize(new Dimension(140, 26));
        btn_bottomParameter.setPreferredSize(new Dimension(140, 26));
        // Builds a fresh Variable from the bottom fields and adds it to the result conditions.
        // Missing selection or unparsable input shows an error popup and adds nothing.
        btn_bottomParameter.addActionListener(new ActionListener() {public final void actionPerformed(ActionEvent e) {
                          int varIndex = lst_variableParameters.getSelectedIndex();
                          if (varIndex < 0) {
                               Handler.instance().popMessage(
                                    new String[] {
                                         "Please select variable parameter",
                                        "You would like to set",
                                        "And repeat parameter " +
                                        " setting again"},
                                         "Parameter NOT selected", "error");
                                        return;
                                     }
                             // The parameter comes from the list selection, so editing
                             // tf_bottomParameter could not change which parameter is set.
                             Parameter param = ((FilmstackListModel) lst_variableParameters.getModel()).getParameter(varIndex);
                             String name = param.getName();
                             double min, max;
                            Variable var = new Variable(name);
                            try {
                                // Min and max are read in the parameter's own unit, given by
                                // unitKey below.
                                min = UtilsLeo.stringToDouble(tf_bottomMin.getText());
                                max = UtilsLeo.stringToDouble(tf_bottomMax.getText());
                                // Integer.parseInt throws NumberFormatException on empty text or
                                // text like "10.5", which the catch below turns into the error
                                // popup.
                                var.numPoints = Integer.parseInt(tf_bottomNumPts.getText());
                                int unitKey = param.getUnit();
                                int index;
                                // The assignment inside the condition keeps index from the test
                                // that matched. For "K@Si", the N@ search gives -1, so index comes
                                // from the K@ search, which gives 0. For "N@Si", the first test
                                // matches with index 0 and the second is skipped.
                                if (((index = name.indexOf("N@")) != -1) || ((index = name.indexOf("K@")) != -1)) {
									// look up the counterpart parameter (N <-> K) of the same layer
									String sameName = new String(name);
									StringBuffer sbuf = new StringBuffer(sameName);
									// Selects the swap direction: an N@ name maps to its K@
									// partner and otherwise K@ maps to N@. For example, "K@Si"
									// becomes "N@Si" by replacing characters 0-2.
									if (sameName.indexOf("N@") != -1) {
										sameName = sbuf.replace(index, index + 2, "K@").toString();
									}else {
										sameName = sbuf.replace(index, index + 2, "N@").toString();
									}
								// The counterpart's current value is passed to both setters along
								// with the entered bound and the unit key.
								Parameter param2 = m_control.getFilmstack().getParameterByName(sameName, true);
								var.setMinValue(min, param2.getValue(), unitKey);
								var.setMaxValue(max, param2.getValue(), unitKey);
                                } else {
									// Names without N@ or K@ need only the bound and the unit key.
									var.setMinValue(min, unitKey);
									var.setMaxValue(max, unitKey);
                                }
                             } catch (NumberFormatException e1) {
                                  // Any NumberFormatException from the parsing or the setters
                                  // above ends the action here, before addVariable runs.
                                  Handler.instance().popMessage(
                                       new String[] {
                                            "Some value you entered are invalid",
                                            "Please correct and try again"},
                                            "Some values are NOT valid",
                                            "error");
                                            return;
                                }
                                // Reached only when every field parsed, so a partly filled
                                // Variable is never added; the controller refresh follows.
                                m_control.getResultConditions().addVariable(var);
                                m_control.updateFilmstackParameters();

                                }});

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        gridBagConstraints.insets = new Insets(10, 50, 10, 10);
        p_paramBottomPanel.add(btn_bottomParameter, gridBagConstraints);

        // The bottom panel takes the remaining width and height (both REMAINDER) and gets a
        // weighty of 1.0 against the upper panel's 3.0.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.gridheight = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(p_paramBottomPanel, gridBagConstraints);
		// Runs after every component exists and is placed; its body is empty.
		initData();
	}

	/**
	 * Hook for initializing the panel's data; currently does nothing.
	 */
	public void initData() {
	}
	
	//================================================================
	/**
	 * Opens the editor for the selected filmstack item
	 * (the last list entry is the substrate, the others are layers).
	 */
	private void editSelectedFilmstackItem() {
	    // Edits the selected filmstack item in a dialog and writes the result back into the
	    // controller's filmstack.
	    int itemIndex;
		// -1 means nothing is selected, so there is nothing to edit.
		if ( ( itemIndex = lst_currentFilmstack.getSelectedIndex()) == -1)
		   return;
		// The list's model must be a DefaultListModel for this cast; maxIndex is the index of the
		// last entry, the substrate.
		int maxIndex = ((DefaultListModel) lst_currentFilmstack.getModel()).getSize() - 1;
		FilmStack filmstack = m_control.getFilmstack();
		if ( itemIndex == maxIndex ) { // substrate
		    // Substrate branch: the editor starts with the current substrate, and the material
		    // read back once setVisible returns becomes the new substrate.
		    MaterialCreator materialCreator = new MaterialCreator( new JFrame(), true);
		    materialCreator.setMaterial(filmstack.getSubstrate());
			materialCreator.setVisible(true);
		    filmstack.setSubstrate (materialCreator.getMaterial());
		} else {
			// Logs the layer index computed the same way as the mapping below, before itemIndex is
			// overwritten.
			logger.debug("size= " + maxIndex + " selected index= " + itemIndex + "layer # " + (maxIndex - (itemIndex+1)));
			LayerCreator layerCreator = new LayerCreator( new JFrame(), true);
		    // The list shows layers in reverse order above the substrate. With 4 entries, maxIndex
		    // is 3, so list index 0 maps to layer 3-(0+1)=2 and list index 2 maps to layer 0.
		    itemIndex = maxIndex - (itemIndex + 1);
		    layerCreator.setLayer(filmstack.getLayer(itemIndex));
			layerCreator.setVisible(true);
			// The edited layer replaces the one at the same layer index.
			filmstack.changeLayer(itemIndex, layerCreator.getLayer());
		}

		// Refreshes the controller's parameter data after either branch, so both lists follow the
		// changed filmstack.
		m_control.updateFilmstackParameters();
		return;

	}
}
