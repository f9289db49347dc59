/*
 * Swing panel that lets the user mark the optical constants (N and/or K) of one layer or the
 * substrate for solving or display, by wavelength. initSolvePanel must run first: it builds the
 * controls, routes the Solve checkbox to the caller's ActionListener under SOLVE_OC, and fills
 * them through updateComponents from the shared FilmstackTableModel. processSolveSelection is the
 * entry point after a Solve toggle. It checks the text field with isInputValid, maps the combo
 * index to a material, then dispatches on the text to all, a min-max range, an a,b constraint
 * offset, reset or a single wavelength. Measured wavelengths come from the MeasSpectraTableModel
 * supplied through setMeasModel, and a run that completes fires a parameter-change event on the
 * filmstack model.
 */
package lordano.ui.dialog;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.apache.commons.lang.StringUtils;

import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.Material;
import lordano.core.Ellipsometry.ParamMaterialBase;
import lordano.core.Ellipsometry.Tabular;
import lordano.core.Ellipsometry.Wavelength;
import lordano.core.Math.Parameter;
import lordano.core.Math.VariableUtil;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.LabelListCellRenderer;
import lordano.utils.LordanoListModel;
import lordano.utils.UtilsLeo;
import lordano.utils.table.FilmstackTableModel;
import lordano.utils.table.MeasSpectraTableModel;

/**
 * Holds no filmstack data of its own: every action reads the current FilmStack from m_model at
 * call time, while the combo labels change only when updateComponents runs.
 */
public class SolvePanel extends JPanel
{
	/**
	 * Source of the FilmStack whose layers fill the combo and whose materials are modified; it
	 * also receives the change event at the end of processSolveSelection.
	 */
	protected FilmstackTableModel 	m_model;
	/**
	 * Set only through setMeasModel; getAllWavelengths dereferences it, so the all and min-max
	 * options need it assigned first.
	 */
	private MeasSpectraTableModel	m_measModel;
	/**
	 * Kept so processSolveSelection can detach and reattach this listener while it unticks the
	 * Solve box.
	 */
	protected ActionListener	m_action;
	
	/**
	 * Shows the filmstack's wavelength span, the same bounds that isWavelengthInRange checks
	 * against.
	 */
	protected JLabel 		lbl_wlRange;
	protected JCheckBox 	chb_n;
	protected JCheckBox 	chb_k;
	/**
	 * Index 0 is the topmost layer and the last index is the substrate; processSolveSelection
	 * reverses this back into a layer index.
	 */
	protected JComboBox		cb_Layer;
	protected JCheckBox 	solve_oc;
	protected JTextField 	tf_Wavelength;
	
	/**
	 * Action command of the Solve checkbox, letting the shared listener tell this event apart.
	 */
	public static final String SOLVE_OC 	= "SolveOC";
	
	public SolvePanel()
	{
		// Requests a double-buffered panel.
		super(true);
	}
	
	/**
	 * Must be called once before any other method, since it creates every component that
	 * updateComponents and processSolveSelection read.
	 */
	public void initSolvePanel(ActionListener l, FilmstackTableModel model)
	{
		m_action 			= l;
		m_model 			= model;
		SolvePanel oc_panel = this;
		
		oc_panel.setBorder(Constants.getBorder(1, "Solve For"));
		GridBagLayout gb = new GridBagLayout();
		oc_panel.setLayout(gb);
		GridBagConstraints c;
		// Anchor 10 is GridBagConstraints.CENTER and fill 0 is NONE; this one object is reused for
		// every component, which works because setConstraints stores a copy.
		c 		    = new GridBagConstraints(0,0,1,1,0,0,10,0, new Insets(5, 5, 5, 5), 0,0);
		
		chb_n		= new JCheckBox("N");
		chb_n.setPreferredSize(new Dimension(50, 20));
		gb.setConstraints(chb_n, c);
        oc_panel.add(chb_n);
        
		c.gridx		= 0;
		c.gridy		= 1;
		chb_k		= new JCheckBox("K");
		chb_k.setPreferredSize(new Dimension(50, 20));
		gb.setConstraints(chb_k, c);
        oc_panel.add(chb_k);
        
		// Column 0 holds the N/K boxes, column 1 the wavelength entry and range label, and column
		// 2 the layer selector and the Solve box.
		c.gridx = 1;
		c.gridy = 0;
		JLabel wavelength_lbl = new JLabel("Wavelength,nm");
		wavelength_lbl.setPreferredSize(new Dimension(120, 20));
		gb.setConstraints(wavelength_lbl, c);
        oc_panel.add(wavelength_lbl);
        
		c.gridx = 1;
		c.gridy = 1;
		// The tooltip lists the same five input forms that isInputValid accepts.
		String[] toolTip = { "Use the following input options:",
							 "To calculate optical constant at specific wavelength: Wavelength in nm ",
							 "To calculate all optical constants: all",
							 "To calculate optical constants in specified range: min-max",
							 "To reset currently calculated optical constants: reset",
							 "To set constraints to calculated optical constants: -a,b",
							 "Canstraints are calculated as [value-a, value+b]"
		};
		
		tf_Wavelength  		= Handler.instance().createTextField("", 100, 20, toolTip);
		gb.setConstraints(tf_Wavelength, c);
        oc_panel.add(tf_Wavelength);
        
        c.gridx = 1;
        c.gridy = 2;
        lbl_wlRange = new JLabel();
        lbl_wlRange.setPreferredSize(new Dimension(120, 20));
        gb.setConstraints(lbl_wlRange, c);
        oc_panel.add(lbl_wlRange);
        
        //// Layer
        c.gridx = 2;
        c.gridy = 0;
		JLabel layer_lbl 	= new JLabel("Layer");
		layer_lbl.setPreferredSize(new Dimension(100, 20));
		gb.setConstraints(layer_lbl, c);
        oc_panel.add(layer_lbl);
                
        // Layers combo
		c.gridx = 2;
		c.gridy = 1;
		cb_Layer 			= new JComboBox();
		cb_Layer.setPreferredSize(new Dimension(120, 20));
		gb.setConstraints(cb_Layer, c);
        oc_panel.add(cb_Layer);
                
		c.gridx = 2;
		c.gridy = 2;
		String[] text = { "Set selected optical parameter", "for calculation or display" };
		solve_oc = new JCheckBox("Solve");
		solve_oc.setPreferredSize(new Dimension(100, 20));
		solve_oc.setToolTipText(Handler.instance().assembleHtml(text));
		solve_oc.setActionCommand(SolvePanel.SOLVE_OC);
		// Only this checkbox reports to m_action; toggling it is what starts a solve request.
		solve_oc.addActionListener(m_action);
		gb.setConstraints(solve_oc, c);
        oc_panel.add(solve_oc);
		// Fills the range label and layer list from the current filmstack.
		updateComponents();		
	}
	
	/**
	 * Package-private; the owner must supply the measurement model before all or range input is
	 * processed.
	 */
	final void setMeasModel(MeasSpectraTableModel model)
	{
		m_measModel = model;
	}
	
	/**
	 * Rebuilds the range label and layer combo from the filmstack and unticks N, K and Solve, so
	 * any previous selection is dropped on every refresh.
	 */
	public void updateComponents()
	{
		String str;
		FilmStack filmStack = m_model.getFilmstack();
		
		// tf_Wavelength is created together with lbl_wlRange, so it serves as the check that the
		// label exists.
		if(tf_Wavelength != null){
			str = "[ " + filmStack.getMinWavelength().getDisplayValue(1) + 
				  " - "+ filmStack.getMaxWavelength().getDisplayValue(1) + " ]";
			str += " nm";
			lbl_wlRange.setText(str);
		}
		
		int numLayers 	= filmStack.getNumLayers();
		// One extra slot for the substrate, which is always last.
		String[] labels = new String[numLayers+1];
		String name;
		
		// Walks the layers from the top down: with 3 layers the labels become Layer:3 (from
		// getLayer(2)), Layer:2, Layer:1, then Substrate at index 3.
		for ( int ind = numLayers; ind > 0 ; ind--){
		    name            = filmStack.getLayer(ind - 1).getMaterial().getName();   
		    labels[numLayers - ind] = "Layer:" + String.valueOf(ind)+ "("+name+")";
		}
		labels[numLayers] = "Substrate"; // substrate
		
		cb_Layer.setModel(new DefaultComboBoxModel(labels));
		chb_k.setSelected(false);
		chb_n.setSelected(false);
		solve_oc.setSelected(false);
	}
	
	/**
	 * Inclusive bounds check against the filmstack's current minimum and maximum wavelength; zero
	 * and negative values always fail, which also rejects the -1 placeholder used in isInputValid.
	 */
	private boolean isWavelengthInRange(double wavelength)
	{
		return (wavelength > 0.0 && 
				wavelength >= m_model.getFilmstack().getMinWavelength().getValue(1) &&
		        wavelength <= m_model.getFilmstack().getMaxWavelength().getValue(1));
	}
	
	/**
	 * Concatenates the wavelengths of every measured spectrum, so a wavelength shared by several
	 * spectra appears more than once. When no spectra are loaded it warns the user and returns
	 * null, and every caller stops on null.
	 */
	protected List getAllWavelengths()
	{
		ElliSpectrum[] spectra = m_measModel.getSpectra();
		
		if (spectra == null){
			String[] msgs = { "NO measurement data is available", "Please load measured data and try again"};
	        Handler.instance().popMessage(msgs, "NO measured data", "warning");
			return null;
		}
		
		List wavelengths 	= new ArrayList();
		
		for(int ind = 0; ind < spectra.length; ind++){
			wavelengths.addAll(spectra[ind].getAllWavelengths());
		}
		
		return wavelengths;
	}
	
	/**
	 * Checks the text field and sets its border from the result. Forms are tried in order: blank,
	 * the all/reset keywords, anything with a comma, anything with a dash, then a single number.
	 * The comma test comes first so that a constraint such as -0.1,0.2 is not read as a dash
	 * range.
	 */
	protected boolean isInputValid()
	{
		boolean validInput 	= true;
	
		String inputText 	= tf_Wavelength.getText().trim();
		
		if (StringUtils.isBlank(inputText)){ 
			Handler.instance().setSpecialBorder(tf_Wavelength, false);
			return false;
		}
		
		if (inputText.equalsIgnoreCase("all") ||
			inputText.equalsIgnoreCase("reset")){
			Handler.instance().setSpecialBorder(tf_Wavelength, true);
			return true;	
		}
		
		int index 	= inputText.indexOf(',');

		// Offsets for a constraint window: the lower one must be zero or negative and the upper
		// one zero or positive, so the window always contains the current value. Too few parts or
		// unparsable numbers land in the catch.
		if (index != -1){ // it should be a,b format
			try{
				String[] strNums = StringUtils.split(inputText, ',');
				validInput = (UtilsLeo.stringToDouble(strNums[0]) <= 0.0 &&
						  	  UtilsLeo.stringToDouble(strNums[1]) >= 0.0);
			}
			catch(Exception exc){
				validInput = false;
			}
			Handler.instance().setSpecialBorder(tf_Wavelength, validInput);
			return validInput;
		}
		else{
			index 		= inputText.indexOf('-');
			// StringUtils.split drops empty tokens, so 400-700 yields two numbers, and both must
			// lie in the filmstack range.
			if (index != -1){ // it should be min-max format
				try{
					String[] strNums = StringUtils.split(inputText, '-');
					validInput = (isWavelengthInRange(UtilsLeo.stringToDouble(strNums[0])) &&
							      isWavelengthInRange(UtilsLeo.stringToDouble(strNums[1])));
					Handler.instance().setSpecialBorder(tf_Wavelength, validInput);
				}
				catch(Exception exc){
					validInput = false;
				}
				Handler.instance().setSpecialBorder(tf_Wavelength, validInput);
			}else{
				// The -1 stays if parsing fails, and the range check rejects it anyway.
				double value 	= -1;
				try{
					value  		= UtilsLeo.stringToDouble(inputText);
				}
				catch(NumberFormatException exc){
					validInput  = false;
				}
				
				if (isWavelengthInRange(value) && validInput == true)
					Handler.instance().setSpecialBorder(tf_Wavelength, true);
				else{
					Handler.instance().setSpecialBorder(tf_Wavelength, false);
					validInput = false;
				}
			}
		}
		return validInput;
	}
	
	/**
	 * Used by the reset option. Among calculated parameters whose names contain @, it clears
	 * calculate and display for all of them when both boxes are ticked, otherwise only for the N@
	 * or the K@ ones. It returns true if any @ parameter exists, even when none matched the ticked
	 * boxes; false makes the caller skip the change event.
	 */
	private boolean clearSolveFlags(Material mat)
	{
		boolean done = false;
		ArrayList calcOC = mat.getCalcParameters();
		
		if (calcOC == null || calcOC.isEmpty())
			return false;

		Parameter param;
		Iterator i 		 	= calcOC.iterator();
		
		while (i.hasNext()){
			param 			= (Parameter)i.next();
			if (param.getName().indexOf('@') != -1){
				if ((chb_n.isSelected() && chb_k.isSelected()) ||
					(chb_n.isSelected() && param.getName().indexOf("N@") != -1) ||
					(chb_k.isSelected() && param.getName().indexOf("K@") != -1)){
							param.setCalculate(false);
							param.setDisplayed(false);
				}
				done = true;
			}
		}
		return done;
	}
	
	/**
	 * Applies an a,b offset pair to every calculated @ parameter: with value 1.5 and input
	 * -0.1,0.2 the constraints become [1.4, 1.7]. The value is read with unit 3, and
	 * convertConstraints runs after both bounds are set. Parsing is not guarded here because
	 * isInputValid has already checked the format.
	 */
	private static boolean setConstraintRange(Material mat, String inputData)
	{
		boolean done 	= false;
		ArrayList calcOC= mat.getCalcParameters();

		if (calcOC == null || calcOC.isEmpty())
			return false;
		
		String[] valStrs 		= StringUtils.split(inputData, ',');
		double[] constraints 	= new double[2];
		constraints[0] 			= UtilsLeo.stringToDouble(valStrs[0]);
		constraints[1] 			= UtilsLeo.stringToDouble(valStrs[1]);

		Parameter param;
		double value;
		Iterator i = calcOC.iterator();
			
		while (i.hasNext()){
			param 		= (Parameter)i.next();
			if (param.getName().indexOf('@') != -1){
				value 	= param.getValueForUnit(3);
				param.setConstraintMin(value + constraints[0]);
				param.setConstraintMax(value + constraints[1]);
				param.convertConstraints();
				done 	= true;
			}
		}
		
		return done;
	}
	
	/*
	 * return false if no solves has been applied
	 */
	private boolean solveWavelengthRange(Material substrate, String inputData)
	{
		// Only Tabular materials hold per-wavelength points. Each measured wavelength inside the
		// typed range and inside the material's own range either gets a new N/K point or reuses
		// the existing one; wavelengths outside either range are skipped.
		boolean done = true;
		if (substrate instanceof Tabular){
			List wavelengths 	= getAllWavelengths();
			if (wavelengths == null)
				return false;
			
			Iterator i			= null;
			
			Wavelength min_wl, max_wl;
			try{
				String[] valStrs 		= StringUtils.split(inputData, '-');
				// Both bounds are taken in nanometres. A missing upper part or a bad number is
				// reported and stops the update before any point changes.
				min_wl 					= new Wavelength(Wavelength.NM, UtilsLeo.stringToDouble(valStrs[0].trim()));
				max_wl 					= new Wavelength(Wavelength.NM, UtilsLeo.stringToDouble(valStrs[1].trim()));	
			}
			catch (Exception er){
				String[] msgs = { "Invalid range data: " + inputData, "Wavelengths should be in NM units",
					  	          "In the foillowing format: min-max", "Please correct the input and try again" };
				Handler.instance().popMessage(msgs, "Invalid wavelength range", "warning");
				return false;
			}
			
			i 					= wavelengths.iterator();
			
			while (i.hasNext()){
				Wavelength wl 		= (Wavelength)i.next();
				// Inclusive at both ends: with input 400-700, the 400 and 700 nm points are both
				// included.
				if (wl.lessThanEqual(max_wl) && min_wl.lessThanEqual(wl)){
					
					if ( !((Tabular)substrate).inRange(wl))
						continue;
					
					Parameter[] 	optical_const;
				
					// Index 0 of the pair is N and index 1 is K, both for a newly added point and
					// when an existing one is read.
					if (!((Tabular)substrate).hasWavelength(wl))
						optical_const =((Tabular)substrate).addWavelength(wl);
					else{
					 	optical_const    = new Parameter[2];
					 	int index		 = ((Tabular)substrate).getWavelengthIndex(wl);
				 		optical_const[0] =  ((Tabular)substrate).getParameter(index, 0);
				 		optical_const[1] =  ((Tabular)substrate).getParameter(index, 1);
					}			

					// When solving, only the ticked constants are calculated and shown, with fixed
					// -100 to 100 constraints; when Solve is unticked, both constants are hidden
					// and fixed whatever the boxes say.
					if (solve_oc.isSelected()){
						optical_const[0].setCalculate(chb_n.isSelected());
						optical_const[1].setCalculate(chb_k.isSelected());					
						optical_const[0].setDisplayed(chb_n.isSelected());
						optical_const[1].setDisplayed(chb_k.isSelected());
						optical_const[0].setConstraintMin(-100.0);	// use default constraints						
						optical_const[1].setConstraintMin(-100.0);
						optical_const[0].setConstraintMax(100.0);					
						optical_const[1].setConstraintMax(100.0);
					}else{
						optical_const[0].setCalculate(false);
						optical_const[1].setCalculate(false);					
						optical_const[0].setDisplayed(false);
						optical_const[1].setDisplayed(false);
					}
				}
			} // end of while
		}else{
			String[] msgs = { "Wavelength Range option can be used only to Tabular material", 			      
					  		  "Material: "+substrate.getName()+" is "+substrate.getMaterialType() +" type",
					  		  "You can use specific wavelength to calculate n,k"} ; 
			Handler.instance().popMessage(msgs, "Wavelength Range can NOT be applied", "warning");
			done = false;
		}
		return done;
	}
	
	/**
	 * Returns early, without firing the change event, on invalid input, when no constant is
	 * ticked, or when a helper reports that nothing was applied.
	 */
	public void processSolveSelection()
	{	
		boolean proceed = true;
		if (!isInputValid()){	
			String[] msgs = { "Wavelength value is invalid", "Please correct and try again" };
			Handler.instance().popMessage(msgs, "Input invalid", "warning");
			proceed = false;
		}
		else if (!(chb_n.isSelected() || chb_k.isSelected())){
			String[] msgs = { "No optical parameter is selected", "Please selected either N or K" };
			Handler.instance().popMessage(msgs, "Missing data", "warning");
			proceed = false;
		}
		// The box is unticked with m_action detached, so this change made by the code does not
		// reach the listener as another solve request.
		if (proceed == false){
			solve_oc.removeActionListener(m_action);
			solve_oc.setSelected(false);
			solve_oc.addActionListener(m_action);
			return;	
		}
		int selectedLayerIndex = cb_Layer.getSelectedIndex();
		FilmStack filmStack = m_model.getFilmstack();
	
		int numLayers = filmStack.getNumLayers();
		Material substrate;
		// The last combo index is the substrate; any other index i maps back to layer numLayers -
		// i - 1, so index 1 with 3 layers gives getLayer(1), labelled Layer:2.
		if (selectedLayerIndex == numLayers)
			substrate = filmStack.getSubstrate();
		else
			substrate = filmStack.getLayer(numLayers - selectedLayerIndex - 1).getMaterial();
		
		/*
		 * process solve flag
		 */

		String inputText 	= tf_Wavelength.getText().trim();
		if (inputText.equalsIgnoreCase("all")){
			if (!(substrate instanceof Tabular)){
				String[] msgs = { "Keyword ALL can be used only to Tabular material", 			      
						  		  "Material: "+substrate.getName()+" is "+substrate.getMaterialType() +" type",
						  		  "You can use specific wavelength to calculate n,k"} ; 
				Handler.instance().popMessage(msgs, "ALL can NOT be applied", "warning");
				return;
			}		
			// all uses every measured wavelength within the material's range, with the same
			// per-point flag update as solveWavelengthRange but no typed-range filter; duplicates
			// from several spectra just reapply the same flags.
			List wavelengths 	= getAllWavelengths();

			if (wavelengths == null)
				return;
			
			Wavelength wl;
			Iterator i 			= wavelengths.iterator();
			while (i.hasNext()){
				wl 				= (Wavelength)i.next();
				if ( !((Tabular)substrate).inRange(wl))
					continue;
							
				Parameter[] 	optical_const;
				
				if (!((Tabular)substrate).hasWavelength(wl))
					optical_const =((Tabular)substrate).addWavelength(wl);
				else{
					int index		 = ((Tabular)substrate).getWavelengthIndex(wl);
					optical_const    = new Parameter[2]; 			
					optical_const[0] =  ((Tabular)substrate).getParameter(index, 0);
					optical_const[1] =  ((Tabular)substrate).getParameter(index, 1);
				}			

				if (solve_oc.isSelected()){
					optical_const[0].setCalculate(chb_n.isSelected());
					optical_const[1].setCalculate(chb_k.isSelected());					
					optical_const[0].setDisplayed(chb_n.isSelected());
					optical_const[1].setDisplayed(chb_k.isSelected());
					optical_const[0].setConstraintMin(-100.0);	// use default constraints						
					optical_const[1].setConstraintMin(-100.0);
					optical_const[0].setConstraintMax(100.0);					
					optical_const[1].setConstraintMax(100.0);
				}else{
					optical_const[0].setCalculate(false);
					optical_const[1].setCalculate(false);					
					optical_const[0].setDisplayed(false);
					optical_const[1].setDisplayed(false);
				}
			} // end of while()
			
			// Only when solving, removeNoCalcPoints runs on the Tabular material and
			// scaleWavelengthRange on the filmstack, after every point has been flagged.
			if (solve_oc.isSelected()){
				((Tabular)substrate).removeNoCalcPoints();
				filmStack.scaleWavelengthRange();
			}
		}
	
		/*
		 * process bounds
		 */
		else{
			// Same dispatch order as isInputValid: comma before dash, so negative constraint
			// offsets are not mistaken for a range.
			int index 			= inputText.indexOf(',');
			
			if (index != -1){ // it should be a,b format
				if (!setConstraintRange(substrate, inputText))
					return;
			}
			else{ // it should be min-max format
				index 			= inputText.indexOf('-');
				if (index != -1){
					if (!solveWavelengthRange(substrate, inputText))
						return;
				}else if (inputText.equalsIgnoreCase("reset")){
					if (!clearSolveFlags(substrate))
						return;
				}else{
					// Parsed without a guard because isInputValid already accepted the text as a
					// single in-range number.
					Wavelength wl 	= new Wavelength(Wavelength.NM, UtilsLeo.stringToDouble(inputText));
															
					if (substrate instanceof Tabular){
						Parameter[] 	optical_const 	= null;
							
						// addWavelength returns the new N/K pair; when the point already exists,
						// optical_const stays null and the existing pair is looked up instead.
						if (!((Tabular)substrate).hasWavelength(wl))
							optical_const 	= ((Tabular)substrate).addWavelength(wl);
						
						if (optical_const == null){
							optical_const    = new Parameter[2];
							int wl_index     = ((Tabular)substrate).getWavelengthIndex(wl);
							optical_const[0] = ((Tabular)substrate).getParameter(wl_index, 0);
							optical_const[1] = ((Tabular)substrate).getParameter(wl_index, 1);  	
						}
					
						if (solve_oc.isSelected()){
							optical_const[0].setCalculate(chb_n.isSelected());
							optical_const[1].setCalculate(chb_k.isSelected());
							optical_const[0].setDisplayed(chb_n.isSelected());
							optical_const[1].setDisplayed(chb_k.isSelected());
							optical_const[0].setConstraintMin(-100.0);	// use default constraints						
							optical_const[1].setConstraintMin(-100.0);
							optical_const[0].setConstraintMax(100.0);					
							optical_const[1].setConstraintMax(100.0);
						}else{
							optical_const[0].setCalculate(false);
							optical_const[1].setCalculate(false);	
							optical_const[0].setDisplayed(false);
							optical_const[1].setDisplayed(false);
						}
					}else{
						// Every non-Tabular material is cast to ParamMaterialBase. The wavelength
						// becomes the display names N@ and K@ followed by its angstrom value;
						// Solve adds the matching names and opens the parameter dialog, while
						// unticked Solve removes them.
						String[] toDisplay = new String[2];
						
						toDisplay[0]  =  "N@" + wl.getDisplayValue(Wavelength.ANGSTROM);
						toDisplay[1]  =  "K@" + wl.getDisplayValue(Wavelength.ANGSTROM);
						
						if (chb_n.isSelected() && chb_k.isSelected())
					 	{
							if (solve_oc.isSelected()){							
								setParametricOC(toDisplay, 2, (ParamMaterialBase)substrate);							
							}else{
								((ParamMaterialBase)substrate).removeDisplayedOC(toDisplay[0]);
								((ParamMaterialBase)substrate).removeDisplayedOC(toDisplay[1]);
					 		}	 				 		
					 	}
						else if (chb_n.isSelected())
						{
							if (solve_oc.isSelected()){
								setParametricOC(toDisplay, 0, (ParamMaterialBase)substrate);
							}
							else
								((ParamMaterialBase)substrate).removeDisplayedOC(toDisplay[0]);
						}
						else if (chb_k.isSelected())
						{
							if (solve_oc.isSelected())
								setParametricOC(toDisplay, 1, (ParamMaterialBase)substrate);
							else
								((ParamMaterialBase)substrate).removeDisplayedOC(toDisplay[1]);
						}
					}	
					
				}
			}
		}
		// Reached only when no branch returned early, telling the filmstack model's listeners that
		// parameters changed.
		m_model.firePropertyChange(FilmstackTableModel.PARAMETER_CHANGE_PROPERTY, "0", "1");
	}
	
	/**
	 * Adds any missing N@/K@ display name, then shows a modal list of the material's parameters in
	 * which the user picks the model parameters to calculate directly; the @ entries are listed
	 * but cannot be toggled.
	 */
	protected void setParametricOC( final String[] toDisplay, int option, ParamMaterialBase material )
	{
		// option 2 means both N and K, otherwise it is the index into toDisplay
		if (option == 2)
		{
			if (!material.hasDisplayedOC(toDisplay[0]))
				material.addDisplayedOC(toDisplay[0]);
			if (!material.hasDisplayedOC(toDisplay[1]))
				material.addDisplayedOC(toDisplay[1]);
		}
		else if (!material.hasDisplayedOC(toDisplay[option]))
			material.addDisplayedOC(toDisplay[option]);

		final JList list = new JList();
		final LordanoListModel model = new LordanoListModel();
		list.setModel(model);
		list.setCellRenderer(new LabelListCellRenderer());

		// Labels and toggle positions both come from this one parameter list, so list index ind
		// must match the same parameter in parameterNames.
		List parameters = Collections.list(material.parameters());
		List parameterNames = VariableUtil.getParametersNamesList(parameters);
		model.addLabelList(parameterNames);
				
		Iterator i = parameters.iterator();
		Parameter param;
		// Pre-selects the non-@ parameters already marked for calculation, so the dialog opens
		// showing the current state.
		for (int ind = 0; i.hasNext(); ind++){
			param = (Parameter)i.next();
			if (param.getName().indexOf("@") == -1)
				if (param.isCalculate())
					model.toggleLabelState(ind);
		}
		JScrollPane pane = Handler.instance().createScrolledComponent(150, 100, list, "Parameters");
		
		// A press toggles the selected entry unless its name contains @, which keeps display-only
		// constants out of the selection.
		list.addMouseListener(new javax.swing.event.MouseInputAdapter (){
			@Override
			public final void mousePressed(MouseEvent e)
			{
				String selectedRecord = ((JLabel)list.getSelectedValue()).getText();
				if (selectedRecord.indexOf("@") == -1)
					model.toggleLabelState(list.getSelectedIndex());
			}
		});
		
		String[] toolTip = { "Optical constants for this material","Can be only displayed - NOT DIRECTLY calculated",
				 "Please select the model parameters for DIRECT calculation" };

		JPanel panel = new JPanel(true);
		panel.setLayout(new GridLayout(2,1));
		JLabel lbl = new JLabel();
		lbl.setPreferredSize(new Dimension(200, 50));
		lbl.setText(Handler.instance().assembleHtml(toolTip));
		panel.add(lbl);
		panel.add(pane);
		String[] btns = { "Select", "Cancel" };
		// showOptionDialog returns the index of the pressed button, so Select gives 0, equal to
		// YES_OPTION; Cancel or closing the dialog leaves every calculate flag as it was.
		int r = javax.swing.JOptionPane.showOptionDialog(UtilsLeo.getFrame(),
				panel, "Parameters Selection", javax.swing.JOptionPane.OK_CANCEL_OPTION,
				javax.swing.JOptionPane.INFORMATION_MESSAGE, null, btns, btns[0]);

		if (r == javax.swing.JOptionPane.YES_OPTION) {
			int numParameters = parameterNames.size();
			// Each listed parameter's calculate flag is overwritten with its selection state,
			// found by name through getRecord.
			for (int ind = 0; ind < numParameters; ind++) {
				Parameter ps = material.getParameterByName(model.getRecord(ind));
				ps.setCalculate(model.isRecordSelected(ind));
			}
		}
	}
	
}
