/*
 * Builds a wizard panel where the user defines one measured spectrum: a scanned variable
 * (wavelength or angle) with a range and point count, a fixed variable with a single value, and a
 * list of measured parameters, each with an assigned error. jbInit lays out and wires the widgets.
 * initData then takes the configuration and the shared PseWizardCntl and picks the initial scan
 * mode, and the constructor hands a MeasListAction to that controller. Set Error turns the field
 * values into m_var and m_fixVar and stores the dialog's Repeatability in m_error under the
 * parameter's label text. Add Spectrum checks that every listed parameter has an entry, passes all
 * three to the controller, then drops them. MeasListAction reverses this, loading a stored
 * spectrum set back into the fields and map, or erasing it.
 */
package lordano.pse;

import VisualNumerics.math.Statistics;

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
import java.util.HashMap;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import lordano.core.Ellipsometry.ElliPt;
import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.Wavelength;
import lordano.core.Math.Variable;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.LabelListCellRenderer;
import lordano.utils.LordanoListModel;
import lordano.utils.UtilsLeo;
import lordano.utils.config.TFPropMgr;
import lordano.utils.config.TFProperties;

public class Wizard_MeasDataPanel
  extends JPanel
{
	private Color button_clr = Handler.instance().getButtonBackground();
	private Font button_fnt = Constants.buttons_font;
	private String icons_dir = Constants.icons_directory;
	private Font title_fnt = Constants.title_font;
	private Font list_fnt = Constants.list_font;	
	private TFProperties m_prop;
	private PseWizardCntl m_control;
	/**
	 * Scanned variable built by Set Error or loaded by MeasListAction; Add Spectrum passes it on
	 * and then resets it to null.
	 */
	private Variable m_var;
	/**
	 * Fixed variable, always a one-point range whose min and max are the same value; set and reset
	 * together with m_var.
	 */
	private Variable m_fixVar;
	/**
	 * Maps a measured parameter's label text to its Repeatability. It stays null until the first
	 * accepted Set Error dialog or a loaded spectrum set, and every reader checks for null first.
	 */
	private HashMap m_error;
	
	/**
	 * While true, the two combo listeners skip their coupling step, so MeasListAction can set both
	 * combos to stored values without one listener moving the other combo.
	 */
	private boolean m_decouple = false;
	
  //Construct the panel
  public Wizard_MeasDataPanel()
  {	
	  super();
      // jbInit must run first because initData fills the list model that jbInit installs and
      // changes the combos it fills. The listeners registered there read m_prop and m_control,
      // which only initData assigns.
      jbInit();
      // After initData, m_control holds the shared controller, which the following call needs.
      initData();
      
      /* Set Action Class */
      m_control.setActionClass(new MeasListAction());      
  }

  /**
   * Loads the configuration and the controller and fills the available-parameter list. It then
   * selects the starting scan mode, and those combo changes run the listeners, which fill the unit
   * combos and the default field values.
   */
  public void initData()
  {
  	m_prop = TFPropMgr.instance().getConfig(null);
	  // m_prop and m_control are assigned before the select calls below, because changing a combo
	  // selection notifies its listeners, and they read both fields.
	  m_control = PseWizardCntl.instance();
	  FilmStack fs = m_control.getFilmstack();
	  LordanoListModel tmpModel = (LordanoListModel)lst_availableParams.getModel();
	  // The available list holds the plain ElliPt.Label strings, which the Add handler casts to
	  // String.
	  tmpModel.addFreshArray(ElliPt.Label);
	  // Add stays disabled until the available list is pressed, and Remove until the first Add.
	  btn_add.setEnabled(false);
		btn_remove.setEnabled(false);
    /* 
     * Property 48 chooses the scanned quantity: "1" scans the wavelength
     * at a fixed angle, otherwise the angle is scanned at a fixed wavelength
    */
    String decoupled = m_prop.getProperty(TFProperties.DEFAULT_FIXED_VARIABLE, false).getValue();
    // Trace for "1": selectAngle(false) moves the fixed combo to Angle, and its listener loads the
    // default angle. selectWavelength(true) then sets the scanned combo to Wavelength, and its
    // listener loads the filmstack wavelength range. The fixed index is already 1, so coupling
    // changes nothing.
    if (decoupled.equals("1"))
    {
    	selectAngle(false);
    	selectWavelength(true);
    }
    else
    {
    	selectWavelength(false);
    	selectAngle(true);
    }
  }
  //Component initialization
  private void jbInit()
  {
	TitledBorder titledBorder1 = new TitledBorder(null,"Setting Measured Data",TitledBorder.CENTER,TitledBorder.TOP);
	LineBorder lineBorder1 = new LineBorder(new Color(0, 0, 0));
	LineBorder lineBorder2 = new LineBorder(new Color(0, 0, 0));
	this.setLayout(new GridBagLayout());
	this.setBorder(titledBorder1);
	this.setMinimumSize(new Dimension(600, 300));
	this.setPreferredSize(new Dimension(750, 400));
	// The top panel is a grid in which rows 0 and 1 hold the scanned variable's label and field
	// pairs and rows 2 and 3 hold the fixed variable's. The columns run from variable choice
	// through values to units.
	bp_topPanel.setLayout(new GridBagLayout());
	bp_topPanel.setBorder(lineBorder1);
	bp_topPanel.setMinimumSize(new Dimension(750, 170));
	bp_topPanel.setPreferredSize(new Dimension(750, 170));
	lbl_Variable.setHorizontalAlignment(SwingConstants.CENTER);
	lbl_Variable.setText("Variable");
	lbl_Variable.setMaximumSize(new Dimension(120, 20));
	lbl_Variable.setMinimumSize(new Dimension(120, 20));
	lbl_Variable.setPreferredSize(new Dimension(120, 20));
	GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
	gridBagConstraints1.gridx = 0;
	gridBagConstraints1.gridy = 0;
	// 15 is GridBagConstraints.SOUTH and 11, used for the fields, is NORTH, so each label sits
	// directly above its field.
	gridBagConstraints1.anchor=15;	
	gridBagConstraints1.insets = new Insets(10, 20, 5, 5);
	bp_topPanel.add(lbl_Variable, gridBagConstraints1);
	cb_Variable.setMaximumSize(new Dimension(120, 25));
	cb_Variable.setMinimumSize(new Dimension(120, 25));
	cb_Variable.setPreferredSize(new Dimension(120, 25));
	// Items are added before the listener is registered, so adding them cannot run the listener
	// before initData assigns m_control and m_prop.
	cb_Variable.addItem("Wavelength");
	cb_Variable.addItem("Angle");
	cb_Variable.addActionListener(new ActionListener()
	{
		// Refills the scanned unit combo and default range for the chosen quantity. It then keeps
		// the fixed combo on the other quantity.
		public void actionPerformed(ActionEvent e)
		{
			String selected = (String)cb_Variable.getSelectedItem();
			cb_variableUnit.removeAllItems();
			
			// The unit combo is emptied and refilled from the "Label" array looked up for the
			// chosen name, so the unit list always matches the quantity.
			String [] items = UtilsLeo.getArrayField(selected, "Label");
			for(int i = 0; i < items.length; i++)
				cb_variableUnit.addItem(items[i]); 
				
			if(selected.equals("Wavelength"))
				{
				FilmStack fs = m_control.getFilmstack();
				// The filmstack range is read with unit index 1, and the unit combo below is set
				// to index 1 too, so the shown numbers and the shown unit agree. The digit count
				// comes from Wavelength.NM.
				tf_min.setText(UtilsLeo.trimDoubleToString(fs.getMinWavelength().getValue(1),Wavelength.getSignDigit(Wavelength.NM)));
				tf_max.setText(UtilsLeo.trimDoubleToString(fs.getMaxWavelength().getValue(1),Wavelength.getSignDigit(Wavelength.NM)));
				tf_pts.setText(m_prop.getProperty(TFProperties.DEFAULT_NUM_POINTS_WL, false).getValue());
				// Index 1 assumes the unit list has at least two entries; setSelectedIndex rejects
				// an index out of range.
				cb_variableUnit.setSelectedIndex(1);
				// Coupling example: choosing Wavelength while the fixed combo is also Wavelength
				// (index 0) moves the fixed combo to Angle. Its listener then loads the default
				// angle, and it changes nothing back, because the scanned index is 0, not 1.
				if (!m_decouple)
					if (cb_fixedVariable.getSelectedIndex()==0)
						selectAngle(false);
					}			
			else 
				{
    			FilmStack fs = m_control.getFilmstack();
    			// Angle limits and point count come from configuration properties, not from the
    			// filmstack.
    			tf_min.setText(m_prop.getProperty(TFProperties.DEFAULT_MIN_ANGLE, false).getValue());
    			tf_max.setText(m_prop.getProperty(TFProperties.DEFAULT_MAX_ANGLE, false).getValue());
				tf_pts.setText(m_prop.getProperty(TFProperties.DEFAULT_NUM_POINTS_ANGLE, false).getValue());
				cb_variableUnit.setSelectedIndex(1);
				// This mirrors the wavelength branch: if the fixed combo also shows Angle, it is
				// moved to Wavelength.
				if (!m_decouple)
					if (cb_fixedVariable.getSelectedIndex()==1)
						selectWavelength(false);				
				}				
		}
	}
	);
	GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
	gridBagConstraints2.gridx = 0;
	gridBagConstraints2.gridy = 1;
	gridBagConstraints2.anchor=11;
	gridBagConstraints2.insets = new Insets(0, 20, 5, 5);
	bp_topPanel.add(cb_Variable, gridBagConstraints2);
	lbl_fixedVariable.setHorizontalAlignment(SwingConstants.CENTER);
	lbl_fixedVariable.setText("Fixed Variable");
	lbl_fixedVariable.setMaximumSize(new Dimension(120, 20));
	lbl_fixedVariable.setMinimumSize(new Dimension(120, 20));
	lbl_fixedVariable.setPreferredSize(new Dimension(120, 20));
	GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
	gridBagConstraints3.gridx = 0;
	gridBagConstraints3.gridy = 2;
	gridBagConstraints3.insets = new Insets(10, 20, 5, 5);
	bp_topPanel.add(lbl_fixedVariable, gridBagConstraints3);
	cb_fixedVariable.setMaximumSize(new Dimension(120, 25));
	cb_fixedVariable.setMinimumSize(new Dimension(120, 25));
	cb_fixedVariable.setPreferredSize(new Dimension(120, 25));
	cb_fixedVariable.addItem("Wavelength");
	cb_fixedVariable.addItem("Angle");
	cb_fixedVariable.addActionListener(new ActionListener()
	{
		// Refills the fixed unit combo and loads the configured default value for the chosen
		// quantity. Unless decoupled, it then moves the scanned combo off that quantity.
		public void actionPerformed(ActionEvent e)
		{
			String selected = (String)cb_fixedVariable.getSelectedItem();
			cb_fixedUnit.removeAllItems();
			
			String [] items = UtilsLeo.getArrayField(selected, "Label");
			for(int i = 0; i < items.length; i++)
				cb_fixedUnit.addItem(items[i]); 
				
			 if(selected.equals("Wavelength"))
			 	{		 		
					// The fixed value field is reset to the configured default wavelength on every
					// change to this combo, which discards any typed value.
					tf_fixedValue.setText(m_prop.getProperty(TFProperties.DEFAULT_WL, false).getValue());
					cb_fixedUnit.setSelectedIndex(1);
					// If the scanned combo also shows Wavelength, selectAngle(true) moves it to
					// Angle, and its listener reloads the angle range defaults.
					if (!m_decouple)
						if (cb_Variable.getSelectedIndex()==0)
							selectAngle(true);
			 }
			else 
				{
					// The configured default angle replaces the field text, and unit index 1 is
					// selected, as in the wavelength branch.
					tf_fixedValue.setText(m_prop.getProperty(TFProperties.DEFAULT_ANGLE, false).getValue());
					cb_fixedUnit.setSelectedIndex(1);
					// If the scanned combo shows Angle too, it is switched to Wavelength, which
					// reloads the filmstack wavelength range.
					if (!m_decouple)
						if (cb_Variable.getSelectedIndex()==1)
							selectWavelength(true);
				}		
		}
	}
	);
	GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
	gridBagConstraints4.gridx = 0;
	gridBagConstraints4.gridy = 3;
	gridBagConstraints4.anchor=11;
	gridBagConstraints4.insets = new Insets(0, 20, 50, 5);
	bp_topPanel.add(cb_fixedVariable, gridBagConstraints4);
	lbl_min.setHorizontalAlignment(SwingConstants.CENTER);
	lbl_min.setText("Min. Value");
	lbl_min.setMaximumSize(new Dimension(90, 20));
	lbl_min.setMinimumSize(new Dimension(90, 20));
	lbl_min.setPreferredSize(new Dimension(90, 20));
	GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
	gridBagConstraints5.gridx = 1;
	gridBagConstraints5.gridy = 0;
	gridBagConstraints5.anchor=15;
	gridBagConstraints5.insets = new Insets(10, 30, 5, 10);
	bp_topPanel.add(lbl_min, gridBagConstraints5);
	tf_min.setMaximumSize(new Dimension(100, 25));
	tf_min.setMinimumSize(new Dimension(90, 25));
	tf_min.setPreferredSize(new Dimension(90, 25));
	GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
	gridBagConstraints6.gridx = 1;
	gridBagConstraints6.gridy = 1;
	gridBagConstraints6.anchor=11;
	gridBagConstraints6.insets = new Insets(0, 30, 5, 10);
	bp_topPanel.add(tf_min, gridBagConstraints6);
	lbl_fixedValue.setHorizontalAlignment(SwingConstants.CENTER);
	lbl_fixedValue.setText("Value");
	lbl_fixedValue.setMaximumSize(new Dimension(90, 20));
	lbl_fixedValue.setMinimumSize(new Dimension(90, 20));
	lbl_fixedValue.setPreferredSize(new Dimension(90, 20));
	GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
	gridBagConstraints7.gridx = 1;
	gridBagConstraints7.gridy = 2;
	gridBagConstraints7.insets = new Insets(10, 30, 5, 10);
	bp_topPanel.add(lbl_fixedValue, gridBagConstraints7);
	tf_fixedValue.setMaximumSize(new Dimension(100, 25));
	tf_fixedValue.setMinimumSize(new Dimension(90, 25));
	tf_fixedValue.setPreferredSize(new Dimension(90, 25));
	GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
	gridBagConstraints8.gridx = 1;
	gridBagConstraints8.gridy = 3;
	gridBagConstraints8.anchor=11;
	gridBagConstraints8.insets = new Insets(0, 30, 50, 10);
	bp_topPanel.add(tf_fixedValue, gridBagConstraints8);
	lbl_max.setHorizontalAlignment(SwingConstants.CENTER);
	lbl_max.setText("Max. Value");
	lbl_max.setMaximumSize(new Dimension(90, 20));
	lbl_max.setMinimumSize(new Dimension(90, 20));
	lbl_max.setPreferredSize(new Dimension(90, 20));
	GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
	gridBagConstraints9.gridx = 2;
	gridBagConstraints9.gridy = 0;
	gridBagConstraints9.anchor=15;
	gridBagConstraints9.insets = new Insets(10, 20, 5, 10);
	bp_topPanel.add(lbl_max, gridBagConstraints9);
	tf_max.setMaximumSize(new Dimension(100, 25));
	tf_max.setMinimumSize(new Dimension(90, 25));
	tf_max.setPreferredSize(new Dimension(90, 25));
	GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
	gridBagConstraints10.gridx = 2;
	gridBagConstraints10.gridy = 1;
	gridBagConstraints10.anchor=11;
	gridBagConstraints10.insets = new Insets(0, 20, 5, 10);
	bp_topPanel.add(tf_max, gridBagConstraints10);
	lbl_fixedUnit.setHorizontalAlignment(SwingConstants.CENTER);
	lbl_fixedUnit.setText("Unit");
	lbl_fixedUnit.setMaximumSize(new Dimension(90, 20));
	lbl_fixedUnit.setMinimumSize(new Dimension(90, 20));
	lbl_fixedUnit.setPreferredSize(new Dimension(90, 20));
	GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
	gridBagConstraints11.gridx = 2;
	gridBagConstraints11.gridy = 2;
	gridBagConstraints11.insets = new Insets(10, 20, 5, 10);
	bp_topPanel.add(lbl_fixedUnit, gridBagConstraints11);
	cb_fixedUnit.setMaximumSize(new Dimension(100, 25));
	cb_fixedUnit.setMinimumSize(new Dimension(100, 25));
	cb_fixedUnit.setPreferredSize(new Dimension(100, 25));
	GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
	gridBagConstraints12.gridx = 2;
	gridBagConstraints12.gridy = 3;
	gridBagConstraints12.anchor=11;
	gridBagConstraints12.insets = new Insets(0, 20, 50, 10);
	bp_topPanel.add(cb_fixedUnit, gridBagConstraints12);
	lbl_pts.setHorizontalAlignment(SwingConstants.CENTER);
	lbl_pts.setText("Num. Points");
	lbl_pts.setMaximumSize(new Dimension(90, 20));
	lbl_pts.setMinimumSize(new Dimension(90, 20));
	lbl_pts.setPreferredSize(new Dimension(90, 20));
	GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
	gridBagConstraints13.gridx = 3;
	gridBagConstraints13.gridy = 0;
	gridBagConstraints13.ipadx = -10;
	gridBagConstraints13.anchor=15;
	gridBagConstraints13.insets = new Insets(10, 20, 5, 10);
	bp_topPanel.add(lbl_pts, gridBagConstraints13);
	tf_pts.setMaximumSize(new Dimension(100, 25));
	tf_pts.setMinimumSize(new Dimension(90, 25));
	tf_pts.setPreferredSize(new Dimension(90, 25));
	GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
	gridBagConstraints14.gridx = 3;
	gridBagConstraints14.gridy = 1;
	gridBagConstraints14.anchor=11;
	gridBagConstraints14.insets = new Insets(0, 30, 10, 10);
	bp_topPanel.add(tf_pts, gridBagConstraints14);
	lbl_variableUnit.setHorizontalAlignment(SwingConstants.CENTER);
	lbl_variableUnit.setText("Unit");
	lbl_variableUnit.setMaximumSize(new Dimension(90, 20));
	lbl_variableUnit.setMinimumSize(new Dimension(90, 20));
	lbl_variableUnit.setPreferredSize(new Dimension(90, 20));
	GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
	gridBagConstraints15.gridx = 4;
	gridBagConstraints15.gridy = 0;
	gridBagConstraints15.anchor=15;
	gridBagConstraints15.insets = new Insets(10, 20, 5, 100);
	bp_topPanel.add(lbl_variableUnit, gridBagConstraints15);
	cb_variableUnit.setMaximumSize(new Dimension(100, 25));
	cb_variableUnit.setMinimumSize(new Dimension(100, 25));
	cb_variableUnit.setPreferredSize(new Dimension(100, 25));
	GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
	gridBagConstraints16.gridx = 4;
	gridBagConstraints16.gridy = 1;
	gridBagConstraints16.anchor=11;
	gridBagConstraints16.insets = new Insets(0, 20, 10, 100);
	bp_topPanel.add(cb_variableUnit, gridBagConstraints16);
	GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
	gridBagConstraints17.gridx = 0;
	gridBagConstraints17.gridy = 0;
	// The top panel spans every column and, with both weights at 1.0, shares the extra space with
	// the bottom panel added below it.
	gridBagConstraints17.gridwidth = GridBagConstraints.REMAINDER;
	gridBagConstraints17.fill = GridBagConstraints.BOTH;
	gridBagConstraints17.ipady = 20;
	gridBagConstraints17.insets = new Insets(10, 10, 0, 10);
	gridBagConstraints17.weightx = 1.0;
	gridBagConstraints17.weighty = 1.0;
	this.add(bp_topPanel, gridBagConstraints17);
	// The bottom panel's columns, in order of gridx, are the available list (0), the Add/Remove
	// buttons (1), the measured list (2) and the error and spectrum controls (3).
	bp_bottomPanel.setLayout(new GridBagLayout());
	bp_bottomPanel.setBorder(lineBorder2);
	bp_bottomPanel.setMinimumSize(new Dimension(750, 190));
	bp_bottomPanel.setPreferredSize(new Dimension(750, 190));
	p_availableParams.setLayout(new GridBagLayout());
	p_availableParams.setMinimumSize(new Dimension(150, 150));
	p_availableParams.setName("null");
	p_availableParams.setPreferredSize(new Dimension(150, 180));
	lbl_availableParams.setHorizontalAlignment(SwingConstants.CENTER);
	lbl_availableParams.setText("Available Parameters ");
	lbl_availableParams.setMaximumSize(new Dimension(125, 20));
	lbl_availableParams.setMinimumSize(new Dimension(125, 20));
	lbl_availableParams.setPreferredSize(new Dimension(125, 20));
	GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
	gridBagConstraints18.gridx = 0;
	gridBagConstraints18.gridy = 0;
	gridBagConstraints18.fill = GridBagConstraints.VERTICAL;
	gridBagConstraints18.insets = new Insets(10, 10, 5, 10);
	gridBagConstraints18.anchor=15;
	p_availableParams.add(lbl_availableParams, gridBagConstraints18);
	sp_availableParams.setMaximumSize(new Dimension(120, 32767));
	sp_availableParams.setMinimumSize(new Dimension(120, 120));
	sp_availableParams.setPreferredSize(new Dimension(120, 145));
	// This model must be installed here because initData casts the list's model to
	// LordanoListModel and fills it.
	LordanoListModel tmpAvail = new LordanoListModel();
	lst_availableParams.setModel(tmpAvail);
	// Any press enables Add, even one that selects nothing; the Add handler returns early when
	// there is no selection.
	lst_availableParams.addMouseListener(new MouseAdapter(){
		public void mousePressed(MouseEvent e){
			btn_add.setEnabled(true);
		}
	});
	sp_availableParams.setViewportView(lst_availableParams);
	GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
	gridBagConstraints19.gridx = 0;
	gridBagConstraints19.gridy = 1;
	gridBagConstraints19.gridheight = GridBagConstraints.REMAINDER;
	gridBagConstraints19.insets = new Insets(0, 5, 0, 5);
	gridBagConstraints19.anchor=11;
	gridBagConstraints19.weighty = 1.0;
	p_availableParams.add(sp_availableParams, gridBagConstraints19);
	GridBagConstraints gridBagConstraints20 = new GridBagConstraints();
	gridBagConstraints20.gridx = 0;
	gridBagConstraints20.gridy = 0;
	gridBagConstraints20.gridheight = GridBagConstraints.REMAINDER;
	gridBagConstraints20.fill = GridBagConstraints.VERTICAL;
	gridBagConstraints20.weighty = 1.0;
	gridBagConstraints20.insets = new Insets(10, 50, 10, 5);
	bp_bottomPanel.add(p_availableParams, gridBagConstraints20);
	p_measuredParams.setLayout(new GridBagLayout());
	p_measuredParams.setMaximumSize(new Dimension(150, 32767));
	p_measuredParams.setMinimumSize(new Dimension(150, 150));
	p_measuredParams.setPreferredSize(new Dimension(150, 185));
	lbl_measuredParams.setHorizontalAlignment(SwingConstants.CENTER);
	lbl_measuredParams.setText("Measured Parameters ");
	lbl_measuredParams.setMaximumSize(new Dimension(125, 20));
	lbl_measuredParams.setMinimumSize(new Dimension(125, 20));
	lbl_measuredParams.setPreferredSize(new Dimension(125, 20));
	GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
	gridBagConstraints21.gridx = 0;
	gridBagConstraints21.gridy = 0;
	gridBagConstraints21.ipadx = 10;
	gridBagConstraints21.anchor=15;
	gridBagConstraints21.insets = new Insets(5, 5, 5, 5);
	p_measuredParams.add(lbl_measuredParams, gridBagConstraints21);
	sp_measuredParams.setMaximumSize(new Dimension(120, 32767));
	sp_measuredParams.setMinimumSize(new Dimension(120, 120));
	sp_measuredParams.setPreferredSize(new Dimension(120, 145));
	// The measured list stores JLabel objects rather than strings so that Set Error can attach a
	// check icon. LabelListCellRenderer is installed to draw them, and every handler reads the
	// label text as the key.
	LordanoListModel measTemp = new LordanoListModel();
	lst_measuredParams.setModel(measTemp);
	lst_measuredParams.setCellRenderer(new LabelListCellRenderer());
	// Pressing an entry shows the average error of its stored Repeatability. Nothing changes if
	// there is no selection, no map or no entry for that name.
	lst_measuredParams.addMouseListener(new MouseAdapter(){
		public void mousePressed(MouseEvent e){
			Object temp = lst_measuredParams.getSelectedValue();
			if(temp == null) return;
			
			String key = ((JLabel)temp).getText();
			if(key == null) return;
			
			if(m_error == null)	return;
			Object repObj = m_error.get(key);
						
			if(repObj == null) return;
			
			Repeatability rep = (Repeatability)repObj;
			double [] testPoints = rep.getSpectralDependence();
			
			// The average over getSpectralDependence is passed to trimDoubleToString with argument
			// 4 before it is shown.
			double avg = Statistics.average(testPoints);
			tf_measError.setText(UtilsLeo.trimDoubleToString(avg,4));
		}
	});
	sp_measuredParams.setViewportView(lst_measuredParams);
	GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
	gridBagConstraints22.gridx = 0;
	gridBagConstraints22.gridy = 1;
	gridBagConstraints22.gridheight = GridBagConstraints.REMAINDER;
	gridBagConstraints22.fill = GridBagConstraints.VERTICAL;
	gridBagConstraints22.insets = new Insets(5, 5, 5, 5);
	gridBagConstraints22.anchor=11;
	gridBagConstraints22.weighty = 1.0;
	p_measuredParams.add(sp_measuredParams, gridBagConstraints22);
	GridBagConstraints gridBagConstraints23 = new GridBagConstraints();
	gridBagConstraints23.gridx = 2;
	gridBagConstraints23.gridy = 0;
	gridBagConstraints23.gridheight = GridBagConstraints.REMAINDER;
	gridBagConstraints23.fill = GridBagConstraints.VERTICAL;
	gridBagConstraints23.weighty = 1.0;
	gridBagConstraints23.insets = new Insets(10, 20, 10, 5);
	bp_bottomPanel.add(p_measuredParams, gridBagConstraints23);
	bp_buttonPanel.setLayout(new GridBagLayout());
	bp_buttonPanel.setMaximumSize(new Dimension(150, 32767));
	bp_buttonPanel.setMinimumSize(new Dimension(150, 150));
	bp_buttonPanel.setPreferredSize(new Dimension(150, 185));
	btn_add.setText("Add >>");
	btn_add.setMaximumSize(new Dimension(120, 26));
	btn_add.setMinimumSize(new Dimension(120, 26));
	btn_add.setPreferredSize(new Dimension(120, 26));
	btn_add.setBackground(button_clr);
	btn_add.setFont(button_fnt);
	btn_add.addActionListener(new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			// Available entries are the ElliPt.Label strings, so the cast to String holds. A
			// missing selection returns without change.
			String selected = (String)lst_availableParams.getSelectedValue();
			if(selected == null) return;

			DefaultListModel model = (DefaultListModel) lst_measuredParams.getModel();
			boolean listed = false;
			// Each measured entry is compared by its text with the selected name. For example,
			// adding a name that is already listed leaves the list size unchanged, yet Remove is
			// still enabled.
			for(int i = 0; i < model.getSize(); i++){
				Object item = model.getElementAt(i);
				String text = (item instanceof JLabel) ? ((JLabel)item).getText() : String.valueOf(item);
				if(selected.equals(text)) listed = true;
			}
			if(!listed){
				// A new JLabel carries no icon, so a re-added parameter shows no check mark even
				// when m_error still holds its entry.
				JLabel lbl = new JLabel(selected);
				model.addElement(lbl);
			}
			btn_remove.setEnabled(true);
		}
	});
	GridBagConstraints gridBagConstraints24 = new GridBagConstraints();
	gridBagConstraints24.gridx = 0;
	gridBagConstraints24.gridy = 1;
	gridBagConstraints24.insets = new Insets(20, 5, 5, 10);
	bp_buttonPanel.add(btn_add, gridBagConstraints24);
	btn_remove.setText("<< Remove");
	btn_remove.setMaximumSize(new Dimension(120, 26));
	btn_remove.setMinimumSize(new Dimension(120, 26));
	btn_remove.setPreferredSize(new Dimension(120, 26));
	btn_remove.setBackground(button_clr);
	btn_remove.setFont(button_fnt);
	btn_remove.addActionListener(new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			// Only the list entry is removed; any m_error entry under that name stays. Re-adding
			// the name therefore shows the old average error, and Add Spectrum accepts it without
			// a new Set Error.
			Object temp = lst_measuredParams.getSelectedValue();
			if(temp == null) return;

			DefaultListModel model = (DefaultListModel)lst_measuredParams.getModel();
			model.removeElement(temp);
		}
	});
		
	GridBagConstraints gridBagConstraints25 = new GridBagConstraints();
	gridBagConstraints25.gridx = 0;
	gridBagConstraints25.gridy = 2;
	gridBagConstraints25.insets = new Insets(5, 5, 40, 10);
	bp_buttonPanel.add(btn_remove, gridBagConstraints25);
	GridBagConstraints gridBagConstraints26 = new GridBagConstraints();
	gridBagConstraints26.gridx = 1;
	gridBagConstraints26.gridy = 0;
	gridBagConstraints26.gridheight = GridBagConstraints.REMAINDER;
	gridBagConstraints26.fill = GridBagConstraints.VERTICAL;
	gridBagConstraints26.insets = new Insets(10, 20, 10, 5);
	bp_bottomPanel.add(bp_buttonPanel, gridBagConstraints26);
	bp_bottomRight.setLayout(new GridBagLayout());
	bp_bottomRight.setMaximumSize(new Dimension(150, 32767));
	bp_bottomRight.setMinimumSize(new Dimension(150, 150));
	bp_bottomRight.setPreferredSize(new Dimension(150, 185));
	btn_addSpec.setText("Add Spectrum");
	btn_addSpec.setMaximumSize(new Dimension(120, 26));
	btn_addSpec.setMinimumSize(new Dimension(120, 26));
	btn_addSpec.setPreferredSize(new Dimension(120, 26));
	btn_addSpec.setBackground(button_clr);
	btn_addSpec.setFont(button_fnt);
	btn_addSpec.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent e){
			// Validation runs in two stages: an empty list stops with one message, and then the
			// first parameter without an m_error entry stops with a message naming it.
			LordanoListModel listModel = (LordanoListModel)lst_measuredParams.getModel();
			int numParams = listModel.size();
			if(numParams == 0){
				String [] opt = new String[4];
				opt[0] = "NO PARAMETERS Selected";
				opt[1] = "Please selected Measured Parameters,";
				opt[2] = "Assign measurement errors";
				opt[3] = "Before adding Spectrum";
				Handler.instance().popMessage(opt,
					"NO PARAMETERS SELECTED", 
					"error");
					return;
				}
			for(int i = 0; i < numParams; i++)
			{
				JLabel selectedLabel = (JLabel)listModel.get(i);
				String measKey = selectedLabel.getText();
				// When m_error is null, every parameter counts as having no error, so the first
				// one in the list triggers the message.
				Object obj = (m_error == null) ? null : m_error.get(measKey);
				if(obj == null){
					String [] opt = new String[4];
					opt[0] = "ERRORS ARE NOT ASSIGNED";
					opt[1] = "Please assign measurement errors";
					opt[2] = "To following parameter: " + measKey;
					opt[3] = "Before adding Spectrum";
					Handler.instance().popMessage(opt,
						"ERRORS ARE NOT ASSIGNED", 
						"error");
					return;
				}				
			}
			
			String [] measParams = new String[numParams];
			// copyLabelsIntoString fills the array from the label texts in list order; it is sized
			// to the list count above.
			listModel.copyLabelsIntoString(measParams);
			
			// m_var and m_fixVar are those built by the last accepted Set Error or loaded from a
			// spectrum set. If neither has happened since the last Add Spectrum, they are null
			// here.
			m_control.addSpecToDefinition(m_var, m_fixVar, measParams, m_error);
						
			//clean up
			m_var = null;
			m_fixVar = null;
			m_error = null;
		}
	});
	GridBagConstraints gridBagConstraints27 = new GridBagConstraints();
	gridBagConstraints27.gridx = 0;
	gridBagConstraints27.gridy = 3;
	gridBagConstraints27.anchor=15;
	gridBagConstraints27.insets = new Insets(10, 10, 10, 20);
	bp_bottomRight.add(btn_addSpec, gridBagConstraints27);
	// The average error field is display only, written by the measured list's mouse handler and by
	// Set Error.
	tf_measError.setEnabled(false);	
	tf_measError.setMaximumSize(new Dimension(90, 20));
	tf_measError.setMinimumSize(new Dimension(90, 20));
	tf_measError.setPreferredSize(new Dimension(90, 20));
	GridBagConstraints gridBagConstraints28 = new GridBagConstraints();
	gridBagConstraints28.gridx = 0;
	gridBagConstraints28.gridy = 2;
	gridBagConstraints28.anchor=11;
	gridBagConstraints28.insets = new Insets(5, 40, 5, 40);
	bp_bottomRight.add(tf_measError, gridBagConstraints28);
	lbl_measError.setHorizontalAlignment(SwingConstants.CENTER);
	lbl_measError.setText("Average Error");
	lbl_measError.setMaximumSize(new Dimension(120, 16));
	lbl_measError.setMinimumSize(new Dimension(120, 16));
	lbl_measError.setPreferredSize(new Dimension(120, 16));
	GridBagConstraints gridBagConstraints29 = new GridBagConstraints();
	gridBagConstraints29.gridx = 0;
	gridBagConstraints29.gridy = 1;
	gridBagConstraints29.anchor=15;
	gridBagConstraints29.insets = new Insets(5, 10, 0, 10);
	bp_bottomRight.add(lbl_measError, gridBagConstraints29);
	btn_error.setText("Set Error");
	btn_error.setMaximumSize(new Dimension(120, 26));
	btn_error.setMinimumSize(new Dimension(120, 26));
	btn_error.setPreferredSize(new Dimension(120, 26));
	btn_error.setBackground(button_clr);
	btn_error.setFont(button_fnt);
	btn_error.addActionListener(new ActionListener()
	{
		
// Builds the scanned and fixed variables from the fields and opens the error table for the
// selected parameter. If the dialog is still displayable afterwards, its Repeatability is stored
// under the parameter's name.
public void actionPerformed(ActionEvent e)
		{
			
			// getSelectedIndex returns -1 with no selection, which shows the message and returns
			// before any field is read.
			int selIdx = lst_measuredParams.getSelectedIndex();			
			if(selIdx == -1)
			{
				String [] opt = new String[3];
				opt[0] = "Measured Parameter is NOT SELECTED";
				opt[1] = "Please select measured Parameter";
				opt[2] = "Before assigning errors";
				Handler.instance().popMessage(opt,
					"Parameter NOT  selected", 
					"error");
					return;
			}
			
				
			JLabel selectedLabel = (JLabel)lst_measuredParams.getSelectedValue();
			String measKey = selectedLabel.getText();
			
			double min = 0;
			double max = 0;
			int numPoints = 0;
			try
			{		
				// Any field that fails to parse makes the handler return silently, with no message
				// and no dialog.
				min=UtilsLeo.stringToDouble(tf_min.getText());
				max=UtilsLeo.stringToDouble(tf_max.getText());
				numPoints = Integer.parseInt(tf_pts.getText());
			}
			catch(NumberFormatException nfe)
			{ 
				return;
			}
			
			//Variable
			m_var = new Variable((String)cb_Variable.getSelectedItem());
			m_var.numPoints = numPoints;
			int Unit = cb_variableUnit.getSelectedIndex();
			m_var.setMinValue(min, Unit);
			m_var.setMaxValue(max, Unit);
			
			//Fixed Variable
			m_fixVar = new Variable((String)cb_fixedVariable.getSelectedItem());
			double UnitVal = 0;
			try
			{		
				UnitVal=UtilsLeo.stringToDouble(tf_fixedValue.getText());
			}
			catch(NumberFormatException nfe)
			{ 
				return;
			}
			int UnUnit = cb_fixedUnit.getSelectedIndex();
			// The fixed variable is a one-point range. For example, a fixed value of 70 gives min
			// 70, max 70 and numPoints 1.
			m_fixVar.setMinValue(UnitVal, UnUnit);
			m_fixVar.setMaxValue(UnitVal, UnUnit);
			m_fixVar.numPoints = 1;
						
			// The parameter's name is turned into the numeric ID that the error table model takes.
			int measID = UtilsLeo.getUnitMatch("ElliPt", measKey);			
			/* Object Instances */
			ErrorInputTable errorTable = 
			new ErrorInputTable(UtilsLeo.getFrame(),true);
								
			// The model is built from the variables just created, so the error table works over
			// the currently entered scan range and fixed value.
			ErrorInputTableModel errorModel = new ErrorInputTableModel( m_var, m_fixVar, measID);
			
			Repeatability rep = null;
			
			// An existing entry is reused. If its ranges list is non-empty, the model is put into
			// coefficient mode and the table into type 1. With no entry, a new
			// PolynomRepeatability is used. An entry with empty ranges is reused in the default
			// mode.
			if(m_error != null)
				rep = (Repeatability)m_error.get(measKey);
			if(rep != null)
			{
				if(!rep.getRangesArray().isEmpty())
				{	
					errorModel.setCoefficient(true);
					errorTable.setType(1);
				}
			}
			else
			{	
				rep = new PolynomRepeatability();									
			}
			errorModel.setError(rep);
			
			errorTable.setModel(errorModel);
			errorTable.setRepeatability(rep);
			UtilsLeo.centerDialog(errorTable);
			errorTable.show();
			
			// The result is kept only if the dialog is still displayable when show returns, that
			// is, hidden rather than disposed; otherwise m_error and the list are left unchanged.
			if(errorTable.isDisplayable()){
								
				if(m_error == null)	m_error=new HashMap();
						
				/* Get Repeatability */
				rep = errorModel.getRepeatability();
				
				//Show Average error in a text field
				double [] testPoints = rep.getSpectralDependence();
				double avg = Statistics.average(testPoints);
				tf_measError.setText(UtilsLeo.trimDoubleToString(avg,4));
				
				/* Add generated error to error's table */	
				m_error.put(
					((JLabel)lst_measuredParams.getSelectedValue()).getText(), 
					rep);
					
				((JLabel)lst_measuredParams.getSelectedValue()).setIcon(Handler.instance().getImage("check.gif"));
			}
		}
	}
	);
	GridBagConstraints gridBagConstraints30 = new GridBagConstraints();
	gridBagConstraints30.gridx = 0;
	gridBagConstraints30.gridy = 0;
	gridBagConstraints30.insets = new Insets(30, 5, 5, 20);
	bp_bottomRight.add(btn_error, gridBagConstraints30);
	GridBagConstraints gridBagConstraints31 = new GridBagConstraints();
	gridBagConstraints31.gridx = 3;
	gridBagConstraints31.gridy = 0;
	gridBagConstraints31.gridheight = GridBagConstraints.REMAINDER;
	gridBagConstraints31.fill = GridBagConstraints.HORIZONTAL;
	gridBagConstraints31.insets = new Insets(10, 30, 10, 20);
	gridBagConstraints31.weighty = 1.0;
	bp_bottomPanel.add(bp_bottomRight, gridBagConstraints31);
	GridBagConstraints gridBagConstraints32 = new GridBagConstraints();
	gridBagConstraints32.gridx = 0;
	gridBagConstraints32.gridy = 1;
	gridBagConstraints32.gridwidth = GridBagConstraints.REMAINDER;
	gridBagConstraints32.gridheight = GridBagConstraints.REMAINDER;
	gridBagConstraints32.fill = GridBagConstraints.BOTH;
	gridBagConstraints32.insets = new Insets(10, 10, 22, 10);
	gridBagConstraints32.weightx = 1.0;
	gridBagConstraints32.weighty = 1.0;
	this.add(bp_bottomPanel, gridBagConstraints32);
	
  }
  
  /**
   * Despite its name, a true fixed argument sets the scanned combo to index 0 (Wavelength), and
   * false sets the fixed combo to index 0. Either change runs that combo's listener.
   */
  private void selectWavelength(boolean fixed)
  {
  	if (fixed)
  		cb_Variable.setSelectedIndex(0);
  	else
  		cb_fixedVariable.setSelectedIndex(0);
  	return;
  }
  
  /**
   * Same pattern with index 1 (Angle): true sets the scanned combo and false sets the fixed combo.
   */
  private void selectAngle(boolean fixed)
  {
  	if (fixed)
  		cb_Variable.setSelectedIndex(1);
  	else
  		cb_fixedVariable.setSelectedIndex(1);
  	return;
  }
  
  
  /**
  * Top Panel 
  */
  private JPanel bp_topPanel = new JPanel();
  /**
   * Index 0 is Wavelength and index 1 is Angle, matching the order in which jbInit adds the items;
   * selectWavelength and selectAngle depend on this order.
   */
  private JComboBox cb_Variable = new JComboBox();
  private JLabel lbl_Variable = new JLabel();
  private JLabel lbl_fixedVariable = new JLabel();
  private JComboBox cb_fixedVariable = new JComboBox();
  private JTextField tf_min = new JTextField();
  private JTextField tf_max = new JTextField();
  /**
   * Parsed with Integer.parseInt by Set Error, so only a whole number passes.
   */
  private JTextField tf_pts = new JTextField();
  private JComboBox cb_variableUnit = new JComboBox();
  private JTextField tf_fixedValue = new JTextField();
  private JComboBox cb_fixedUnit = new JComboBox();
  private JLabel lbl_min = new JLabel();
  private JLabel lbl_max = new JLabel();
  private JLabel lbl_pts = new JLabel();
  private JLabel lbl_variableUnit = new JLabel();
  private JLabel lbl_fixedValue = new JLabel();
  private JLabel lbl_fixedUnit = new JLabel();
  
  /**
  * Bottom Panel
  */
  private JPanel bp_bottomPanel = new JPanel();
  //Left Side
  private JPanel p_availableParams = new JPanel();
  private JLabel lbl_availableParams = new JLabel();
  private JScrollPane sp_availableParams = new JScrollPane();
  private JList lst_availableParams = new JList();
  //Middle
  private JPanel bp_buttonPanel = new JPanel();
  private JButton btn_add = new JButton();
  private JButton btn_remove = new JButton();
  private JPanel p_measuredParams = new JPanel();
  private JLabel lbl_measuredParams = new JLabel();
  private JScrollPane sp_measuredParams = new JScrollPane();
  private JList lst_measuredParams = new JList();
  //Right Side
  private JPanel bp_bottomRight = new JPanel();
  private JButton btn_addSpec = new JButton();
  private JTextField tf_measError = new JTextField();
  private JLabel lbl_measError = new JLabel();
  private JButton btn_error = new JButton();

  
  /**
   * Serves as both a mouse handler that loads a stored spectrum set into the panel and an action
   * handler that erases the set last pressed.
   */
  public class MeasListAction extends MouseAdapter implements ActionListener
  {
  	private Wizard_MeasDataPanel owner;
  	/**
  	 * selectedName and sourceList are remembered from the last press, so actionPerformed acts on
  	 * whatever entry was pressed most recently.
  	 */
  	private String selectedName = null;
  	private JList sourceList = null;
  	
  	public MeasListAction()
  	{
  		super();
  		owner = Wizard_MeasDataPanel.this;
  	}
  	/* Invoked when mouse button has been pressed while source
   	* JList controls are active.
   	*/
  	public void mousePressed(MouseEvent evt)
  	{
  		sourceList = (JList)evt.getSource();
  		// The source list is expected to hold String names of spectrum sets; a press with no
  		// selection returns at once.
  		selectedName = (String)sourceList.getSelectedValue();
  		
  		if(selectedName == null)
  		return;
			
  		int action = evt.getModifiers();
  		// The modifiers must equal BUTTON3_MASK exactly, so a right-click while a modifier key is
  		// held takes the load path instead. The popup path does not load anything, but
  		// selectedName stays set for a later actionPerformed.
  		if(action == MouseEvent.BUTTON3_MASK)
  		{
  			int x = 100;
  			int y = 15;
  			// The popup is placed at a fixed offset of (100, 15) inside the list, not at the mouse
  			// position.
  			owner.m_control.getMeasPopup().show(sourceList, x, y);
  			return;
  		}
  		
  		SpecDefinition def = owner.m_control.getDefinition();
  		SpecDefinition.SpecSet specSet = def.getSpecSet(selectedName);
  		
  		owner.m_var = specSet.getVariable();
  		owner.m_fixVar = specSet.getFixedVariable();
  		
			int [] measID = specSet.getMeasList();
			Repeatability []	errors = specSet.getSDVector();
			
			// reverseMeasParam turns the stored measurement IDs back into names. Position i of
			// collection is paired with errors[i] when the map is rebuilt below.
			String [] collection = owner.m_control.reverseMeasParam(measID);
			
			/* Set the flag to be true */
			m_decouple = true;

			// Set Variable Fields
			if(owner.m_var.getName().equals("Wavelength"))
  		{
  			// With m_decouple set, the listeners only load units and defaults. Both combos are set
  			// explicitly, which for a wavelength scan gives scanned index 0 and fixed index 1.
  			owner.selectWavelength(true);
  			owner.selectAngle(false);
  			}
  		else
  		{
  			owner.selectWavelength(false);
  			owner.selectAngle(true);
  		}
  			
			// The field values are written after the combo changes because each combo listener
			// writes default text into these same fields; done earlier, these values would be
			// overwritten.
			owner.tf_fixedValue.setText(
				UtilsLeo.trimDoubleToString(owner.m_fixVar.getMinValue(), 
				owner.m_fixVar.getSignDigit()));
  			// Unit indices are set after the listeners have refilled the unit combos, so the index
  			// refers to the current unit list.
  			owner.cb_fixedUnit.setSelectedIndex(
  				owner.m_fixVar.getUnit());

  			owner.tf_min.setText(
  				UtilsLeo.trimDoubleToString(owner.m_var.getMinValue(), 
  				owner.m_var.getSignDigit()));
  			owner.tf_max.setText(
  				UtilsLeo.trimDoubleToString(owner.m_var.getMaxValue(),
					owner.m_var.getSignDigit()));
					
  			owner.tf_pts.setText(String.valueOf(owner.m_var.numPoints));
  			owner.cb_variableUnit.setSelectedIndex(
  				owner.m_var.getUnit());
			
			// Set measured Parameters
  			LordanoListModel tmp = 
  			(LordanoListModel)owner.lst_measuredParams.getModel();
  		
  			// The stored parameter names are added to the measured list through addLabelArray.
  			tmp.addLabelArray(collection);
			
			// Update error's table
			if(m_error != null)
				m_error.clear();
			else
				m_error = new HashMap();
			// The map is emptied and then filled from the stored set, so it holds only this set's
			// errors. The loop requires errors to have at least as many entries as collection.
			for(int i = 0; i < collection.length; i++)
				m_error.put(collection[i], errors[i]);			
						
			/* UnSet the flag */
			m_decouple = false;
  	}
  	
  	// Intention - Erase the Spec Set
  	public void actionPerformed(ActionEvent evt)
  	{
  		/* Nothing Selected? Exit as soon as possible */  		
  		if(selectedName == null)
  		return;
					
  		// The set is removed from the controller's definition first, then its name is removed from
  		// the list that was pressed.
  		SpecDefinition def = owner.m_control.getDefinition();
  		def.removeSpec(selectedName);
  		
  		DefaultListModel dmodel =
  			(DefaultListModel)sourceList.getModel();
  		dmodel.removeElement(selectedName);

			dmodel = 
				(DefaultListModel)owner.lst_measuredParams.getModel();
			// An empty measured list returns early; otherwise every listed name is also dropped
			// from m_error.
			int size = dmodel.getSize();
				
			if(size == 0)
			return;
			
			// Clean Up Error Map
			for(int i = 0; i < size; i++)
			{
				// Entries may be JLabel objects or plain strings, so each is turned into its text
				// key before removal. Afterwards the measured list is cleared.
				Object tmp = dmodel.getElementAt(i);
				String key = null;
				if(tmp instanceof JLabel)
					key = ((JLabel)tmp).getText();
				else
					key = (String)tmp;
			
				if(owner.m_error != null)
					owner.m_error.remove(key);
			}
			
			// Clean measured parameters model
			dmodel.clear();
  	}
  }
}
