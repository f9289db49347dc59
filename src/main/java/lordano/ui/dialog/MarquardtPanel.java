/*
 * Builds a form of eight text fields and one combo box holding the settings of a Marquardt fit
 * (lambda start, scale, maximum and forward-to-center value, plus four stop conditions and a
 * confidence level), and moves those values between the screen, a MarqControl object and the XML
 * configuration. populateFields fills the fields from a MarqControl, or from a default one when
 * given null. validateInput marks each field and reports whether all eight parse. fillControl
 * copies the text back into a MarqControl, and saveToConfig writes it into the configuration tree.
 * Neither fillControl nor saveToConfig checks the text, so callers run validateInput first and act
 * on its result.
 */
package lordano.ui.dialog;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.lang.StringUtils;
import org.jdom.Element;

import lordano.core.Math.MarqControl;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.config.TFPropMgr;

/**
 * "Marquardt"-Panel
 *
 */
final class MarquardtPanel extends javax.swing.JPanel {
	private static final long serialVersionUID = -5117260543970038239L;
	
	/*============*
	 * Attributes*
	 *============*/
	private javax.swing.JTextField tf_startAlpha;
	/**
	 * The fields hold only raw text; a numeric value exists only once fillControl parses it, and
	 * saveToConfig stores the text itself.
	 */
	private javax.swing.JTextField tf_scale;
	private javax.swing.JTextField tf_maxAlpha;
	private javax.swing.JTextField tf_forwardToCenter;
	private javax.swing.JTextField tf_maxIter;
	private javax.swing.JTextField tf_numDigit;
	private javax.swing.JTextField tf_gradient;
	private javax.swing.JTextField tf_resSum;
	/**
	 * Only the selected position in this box is stored or handed on, never its label. Both writers
	 * replace "no selection" (-1) with 1.
	 */
	private javax.swing.JComboBox cb_confLevel;

	
	/*==============*
	 * Constructor *
	 *==============*/
	public MarquardtPanel(){
		// Passing true makes the panel double-buffered. The panel lays out two titled sub-panels
		// side by side in row 0, with the confidence-level panel under them spanning both columns.
		super(true);
		
		setBorder(Constants.getBorder (2,""));
		
		GridBagLayout 		    gbLayout = new GridBagLayout();
		GridBagConstraints     gbConstrs = null;
		
		
		/* LAYOUT */
		this.setLayout(gbLayout);

			// Marquardt
			gbConstrs = new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets (10/*top*/, 10/*left*/, 5/*bottom*/, 5/*right*/), 0, 0); // insets (top, left, bottom, right)
		// The constraints created just above are reused for all three sub-panels and are later
		// switched to fill BOTH before the first one is placed.
		JPanel p_marquardt = new JPanel (true);
				GridBagLayout 			gbL_marquardt = new GridBagLayout();
				GridBagConstraints 	gbC_marquardt = null;
			p_marquardt.setLayout(gbL_marquardt);
			p_marquardt.setBorder(Constants.getBorder(1,"Marquardt Param"));
				
			// Start Alpha
			gbC_marquardt = new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10/*top*/,10/*left*/,5/*bottom*/,5/*right*/), 0, 0);
			// Each row puts a label in column 0 and its field in column 1. The label has a left
			// inset of 10 and the field a right inset of 10, which gives a 10-pixel outer margin
			// and a 5+5 gap between them.
			JLabel lb_startAlpha = createLabel("Start Lambda",120,20);
			gbL_marquardt.setConstraints(lb_startAlpha,gbC_marquardt);
			p_marquardt.add(lb_startAlpha);
				
			// The field is created 100x25, and its describing text is passed as a one-element
			// array. The field is kept as a member because validateInput, saveToConfig,
			// populateFields and fillControl all read or write it later.
			tf_startAlpha 		 = Handler.instance().createTextField("", 100, 25, new String[] {"Starting value of the Marquardt lambda parameter"});
			// Reusing one constraints object is sound because GridBagLayout.setConstraints stores
			// a copy. Changing gridx here does not move the label placed above.
			gbC_marquardt.gridx = 1;
			gbC_marquardt.insets= new Insets(10/*top*/,5/*left*/,5/*bottom*/,10/*right*/);
			gbL_marquardt.setConstraints(tf_startAlpha, gbC_marquardt);
		  		  p_marquardt.add(tf_startAlpha);
			  
			// Scale
		 	JLabel lb_scale = createLabel("Lambda Scale",120,20);
		 	// From here on each pair changes only gridy and the left/right insets. All other
		 	// constraint values carry over from the object built for row 0.
		 	gbC_marquardt.gridx = 0;
		 	gbC_marquardt.gridy = 1;
		 	gbC_marquardt.insets= new Insets(5/*top*/,10/*left*/,5/*bottom*/,5/*right*/);
		 	gbL_marquardt.setConstraints(lb_scale, gbC_marquardt);
		 	p_marquardt.add(lb_scale);
				
		 	// The scale field sits in row 1, column 1, directly beside its label.
		 	tf_scale = Handler.instance().createTextField("", 100, 25, new String[] {"Scaling of the Marquardt lambda parameter"});
		 	gbC_marquardt.gridx = 1;
		 	gbC_marquardt.gridy = 1;
		 	gbC_marquardt.insets= new Insets(5/*top*/,5/*left*/,5/*bottom*/,10/*right*/);
		 	gbL_marquardt.setConstraints(tf_scale, gbC_marquardt);
		 	p_marquardt.add(tf_scale);
				
		 	// Max alpha
		 	JLabel lb_maxAlpha = createLabel("Max Lambda ",120,20);
		 	gbC_marquardt.gridx = 0;
		 	gbC_marquardt.gridy = 2;
		 	gbC_marquardt.insets= new Insets(5/*top*/,10/*left*/,5/*bottom*/,5/*right*/);
		 	gbL_marquardt.setConstraints(lb_maxAlpha, gbC_marquardt);
		 	p_marquardt.add(lb_maxAlpha);
				
			tf_maxAlpha = Handler.instance().createTextField("", 100, 25, new String[] {"Maximum allowed value of the lambda parameter"});
			gbC_marquardt.gridx = 1;
			gbC_marquardt.gridy = 2;
			gbC_marquardt.insets= new Insets(5/*top*/,5/*left*/,5/*bottom*/,10/*right*/);
			gbL_marquardt.setConstraints(tf_maxAlpha, gbC_marquardt);
			p_marquardt.add(tf_maxAlpha);
				
			// Forward to center
	    	JLabel lb_forwardToCenter = createLabel("ForwardToCenter",120,20);
	    	gbC_marquardt.gridx = 0;
	    	gbC_marquardt.gridy = 3;
	    	gbC_marquardt.insets= new Insets(5/*top*/,10/*left*/,5/*bottom*/,5/*right*/);
	    	gbL_marquardt.setConstraints(lb_forwardToCenter, gbC_marquardt);
	    	p_marquardt.add(lb_forwardToCenter);
				
	    	// Like the three lambda fields above it, this field must hold a decimal number to pass
	    	// validateInput.
	    	tf_forwardToCenter = Handler.instance().createTextField("", 100, 25, new String[] {"Forward to center marquardt condition"});
	    	gbC_marquardt.gridx = 1;
	    	gbC_marquardt.gridy = 3;
	    	gbC_marquardt.insets= new Insets(5/*top*/,5/*left*/,5/*bottom*/,10/*right*/);
	    	gbL_marquardt.setConstraints(tf_forwardToCenter, gbC_marquardt);
	    	p_marquardt.add(tf_forwardToCenter);
			
			// StopConditions
	    	JPanel p_StopConditions = new JPanel (true);
    		// The stop-condition sub-panel has its own layout and constraints, following the same
    		// two-column, four-row pattern as the Marquardt sub-panel.
    		GridBagLayout 		 	gbL_stopConditions = new GridBagLayout();
    		GridBagConstraints 	gbC_stopConditions = null;
	    	p_StopConditions.setLayout(gbL_stopConditions);
			p_StopConditions.setBorder(Constants.getBorder(1,"Stop Conditions"));
				
			// Max. Iterations
			JLabel lb_maxIter = createLabel("Max. Iterations ",120,20);
			// A fresh constraints object starts this sub-panel at row 0, column 0, with a top
			// inset of 10 for the first row only.
			gbC_stopConditions 			 = new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10/*top*/,10/*left*/,5/*bottom*/,5/*right*/), 0, 0);
			gbL_stopConditions.setConstraints(lb_maxIter,gbC_stopConditions);
		  	p_StopConditions.add(lb_maxIter);
				
			// This field and the digits field below are the two that validateInput checks as
			// integers.
			tf_maxIter = Handler.instance().createTextField("", 100, 25, new String[] {"Maximum allowed number of iterations"});
			gbC_stopConditions.gridx = 1;
			gbC_stopConditions.gridy = 0;
			gbC_stopConditions.insets= new Insets(10/*top*/,5/*left*/,5/*bottom*/,10/*right*/);
			gbL_stopConditions.setConstraints(tf_maxIter,gbC_stopConditions);
			p_StopConditions.add(tf_maxIter);
			
			// Number of digits
		   	JLabel lb_numDigit = createLabel("Num. Digits ",120,20);
		   	gbC_stopConditions.gridx = 0;
		   	gbC_stopConditions.gridy = 1;
		   	gbC_stopConditions.insets= new Insets(5/*top*/,10/*left*/,5/*bottom*/,5/*right*/);
		   	gbL_stopConditions.setConstraints(lb_numDigit, gbC_stopConditions);
		   	p_StopConditions.add(lb_numDigit);
				
		   	tf_numDigit = Handler.instance().createTextField("", 100, 25, new String[] {"Number of significant digits in the result"});
		   	gbC_stopConditions.gridx = 1;
		   	gbC_stopConditions.gridy = 1;
		   	gbC_stopConditions.insets= new Insets(5/*top*/,5/*left*/,5/*bottom*/,10/*right*/);
		   	gbL_stopConditions.setConstraints(tf_numDigit,gbC_stopConditions);
		   	p_StopConditions.add(tf_numDigit);
				
			// Gradient
	   		JLabel lb_gradient = createLabel("Gradient",120,20);
	   		gbC_stopConditions.gridx = 0;
	   		gbC_stopConditions.gridy = 2;
	   		gbC_stopConditions.insets= new Insets(5/*top*/,10/*left*/,5/*bottom*/,5/*right*/);
	   		gbL_stopConditions.setConstraints(lb_gradient, gbC_stopConditions);
	   		p_StopConditions.add(lb_gradient);
				
	   		// Like the residual-sum field, this field is filled by populateFields through a
	   		// trimming formatter rather than plain String.valueOf.
	   		tf_gradient = Handler.instance().createTextField("", 100, 25, new String[] {"Maximum allowed gradient value"});
	   		gbC_stopConditions.gridx = 1;
	   		gbC_stopConditions.gridy = 2;
	   		gbC_stopConditions.insets= new Insets(5/*top*/,5/*left*/,5/*bottom*/,10/*right*/);
	   		gbL_stopConditions.setConstraints(tf_gradient, gbC_stopConditions);
	   		p_StopConditions.add(tf_gradient);
			
	   		// ResidualSum
	   		JLabel lb_resSum = createLabel("Residual Sum",120,20);
	   		gbC_stopConditions.gridx = 0;
	   		gbC_stopConditions.gridy = 3;
	   		gbC_stopConditions.insets= new Insets(5/*top*/,10/*left*/,5/*bottom*/,5/*right*/);
	   		gbL_stopConditions.setConstraints(lb_resSum, gbC_stopConditions);
	   		p_StopConditions.add(lb_resSum);
				
	   		tf_resSum = Handler.instance().createTextField("", 100, 25, new String[] {"Minimum residual sum"});
	   		gbC_stopConditions.gridx = 1;
	   		gbC_stopConditions.gridy = 3;
	   		gbC_stopConditions.insets= new Insets(5/*top*/,5/*left*/,5/*bottom*/,10/*right*/);
	   		gbL_stopConditions.setConstraints(tf_resSum, gbC_stopConditions);
	   		p_StopConditions.add(tf_resSum);
		  			
	   			// Outmost-Panel
		 	gbConstrs.gridx = 0;
		 	gbConstrs.gridy = 0;
		 	gbConstrs.insets= new Insets(10/*top*/,10/*left*/,10/*bottom*/,5/*right*/);
		 	gbConstrs.fill  = GridBagConstraints.BOTH;
		 	gbLayout.setConstraints(p_marquardt, gbConstrs);
		 	this.add(p_marquardt);
				
		 	// gridy stays 0 and fill stays BOTH from the step above, so the stop-condition panel
		 	// lands to the right in the same row.
		 	gbConstrs.gridx = 1;
		 	gbConstrs.insets= new Insets(10/*top*/,5/*left*/,10/*bottom*/,10/*right*/);
		 	gbLayout.setConstraints(p_StopConditions,gbConstrs);
		 	this.add(p_StopConditions);


			// Confidence interval level panel
		 		JPanel p_confInt = new JPanel (true);
		 		// This sub-panel is built with a default GridBagConstraints and explicit grid
		 		// coordinates instead of the full constructor used above.
		 		p_confInt.setBorder(Constants.getBorder(2,""));
		 		GridBagLayout 		 	gb_layoutConf = new GridBagLayout();
		 		GridBagConstraints 	gb_constrsConf = new GridBagConstraints();
		 		p_confInt.setLayout(gb_layoutConf);
		 		
		 		// These two assignments only restate the GridBagConstraints defaults.
		 		gb_constrsConf.gridheight = 1;
		 		gb_constrsConf.gridwidth  = 1;
		
		 		    // label 
		 		gb_constrsConf.gridx = 0;
		 		gb_constrsConf.gridy = 0;
		 		gb_constrsConf.insets = new Insets(10, 10, 10, 5);
		 		JLabel f_lbl5 = new JLabel("Confidence Interval level: ");
		 		gb_layoutConf.setConstraints(f_lbl5, gb_constrsConf);
		 		p_confInt.add(f_lbl5);
		 		
		 			// Chi confidence level
		 		cb_confLevel = Handler.instance().createComboBox(200, 25, new String[]{"Defines a level of the confidence interval", "Used to display calculation results"});
					// The model is the Chi_CL_Label array, so a stored index means a position in
					// that array. Reordering the array changes what saved indexes mean.
					cb_confLevel.setModel(new javax.swing.DefaultComboBoxModel(Constants.Chi_CL_Label));
					gb_constrsConf.gridx = 1;
					gb_constrsConf.gridy = 0;
					gb_constrsConf.insets = new Insets(10, 5, 10, 10);
					gb_layoutConf.setConstraints(cb_confLevel, gb_constrsConf);
					p_confInt.add(cb_confLevel);
		 			
			// gridwidth 2 lets the confidence panel span both columns. The fill BOTH set earlier
			// also stretches it across the full width.
			gbConstrs.gridx = 0;
			gbConstrs.gridwidth = 2;
			gbConstrs.gridy = 1;
			gbConstrs.insets= new Insets(5/*top*/,10/*left*/,10/*bottom*/,10/*right*/);
			gbLayout.setConstraints (p_confInt, gbConstrs);
			this.add (p_confInt);

			
	}
	
	/**
	 * All eight fields are checked in turn, with no early return, so every bad field gets its
	 * border marked, not just the first one. Six fields must parse as double; the iteration and
	 * digit fields must parse as integer. The combo box is not checked. Example: a field holding "
	 * " trims to "", fails isNotBlank, is marked false, and the result becomes false.
	 */
	public final boolean validateInput(){
		// The result starts true and only ever moves to false, so it is true only when every field
		// passed.
		boolean b_outcome = true;
		
		// Each condition below assigns the trimmed text here first, then passes the same string to
		// the blank and number tests.
		String s_input = null;
		
			// Start Alpha 
		if (StringUtils.isNotBlank(s_input=tf_startAlpha.getText().trim()) && UtilsLeo.isDoubleString(s_input)) {
			// Passing true marks the field as valid, and the else branch passes false. Every field
			// is set either way, so a border left from an earlier failed check is reset once the
			// text is corrected.
			Handler.instance().setSpecialBorder (tf_startAlpha, true);
		}else{
			Handler.instance().setSpecialBorder (tf_startAlpha, false);
			b_outcome = false;
		}
		
			// Scale 
		if (StringUtils.isNotBlank(s_input=tf_scale.getText().trim()) && UtilsLeo.isDoubleString(s_input)) {
			Handler.instance().setSpecialBorder (tf_scale, true);
		}else{
			Handler.instance().setSpecialBorder (tf_scale, false);
			b_outcome = false;
		}
		
			// Max alpha
		if (StringUtils.isNotBlank(s_input=tf_maxAlpha.getText().trim()) && UtilsLeo.isDoubleString(s_input)) {
			Handler.instance().setSpecialBorder (tf_maxAlpha, true);
		}else{
			Handler.instance().setSpecialBorder (tf_maxAlpha, false);
			b_outcome = false;
		}
		
			// Forward to center
		if (StringUtils.isNotBlank(s_input=tf_forwardToCenter.getText().trim()) && UtilsLeo.isDoubleString(s_input)) {
			Handler.instance().setSpecialBorder (tf_forwardToCenter, true);
		}else{
			Handler.instance().setSpecialBorder (tf_forwardToCenter, false);
			b_outcome = false;
		}
		
			// Max iterations
		if (StringUtils.isNotBlank(s_input=tf_maxIter.getText().trim()) && UtilsLeo.isIntegerString(s_input)) {
			Handler.instance().setSpecialBorder (tf_maxIter, true);
		}else{
			Handler.instance().setSpecialBorder (tf_maxIter, false);
			b_outcome = false;
		}
		
			// Number of digits
		if (StringUtils.isNotBlank(s_input=tf_numDigit.getText().trim()) && UtilsLeo.isIntegerString(s_input)) {
			Handler.instance().setSpecialBorder (tf_numDigit, true);
		}else{
			Handler.instance().setSpecialBorder (tf_numDigit, false);
			b_outcome = false;
		}
		
			// Gradient
		if (StringUtils.isNotBlank(s_input=tf_gradient.getText().trim()) && UtilsLeo.isDoubleString(s_input)) {
			Handler.instance().setSpecialBorder (tf_gradient, true);
		}else{
			Handler.instance().setSpecialBorder (tf_gradient, false);
			b_outcome = false;
		}
		
			// Residual Sum
		if (StringUtils.isNotBlank(s_input=tf_resSum.getText().trim()) && UtilsLeo.isDoubleString(s_input)) {
			Handler.instance().setSpecialBorder (tf_resSum, true);
		}else{
			Handler.instance().setSpecialBorder (tf_resSum, false);
			b_outcome = false;
		}
		
		return b_outcome;
	}


	/**
	 * Writes the current field texts into the "Marquardt_parameters" child of the configuration's
	 * calculation element, creating the child when absent. The text is stored as typed (trimmed),
	 * with no validation here, so call validateInput first. Returns that same element, attached
	 * when the configuration has a calculation element.
	 */
	public final Element saveToConfig(){
		// e_marq is the element returned. e_param stays null when the configuration has no
		// calculation element.
		Element e_marq = null;
		Element e_param = null;
		// When true, the element was just created, so every child below is appended without
		// looking for an existing one first.
		boolean ifNew = false;
		int i_sel;
		
		
		// Calculation element of the configuration
		e_param = TFPropMgr.instance().getConfig(null).getCalculationElement ();
		
		// With no calculation element the lookup is skipped, and a new element is built that is
		// returned but never attached to the configuration.
		if ( e_param != null){
				e_marq = (e_param.getChild("Marquardt_parameters"));
		}
		
		// Create new configuration entries, if the given "e_marq" is null
		if (e_marq==null){
			ifNew = true;
			e_marq = new Element("Marquardt_parameters");
			if (e_param != null){
				e_param.addContent(e_marq);
			}
		}
		
		// Start Lambda
		if (ifNew == false && e_marq.getChild ("start_lambda")!=null){
			e_marq.getChild ("start_lambda").setText(tf_startAlpha.getText().trim());
		}else{
			e_marq.addContent(new Element("start_lambda").setText(tf_startAlpha.getText().trim()));
		}
		
		// Lambda Scale 
		if (ifNew == false && e_marq.getChild ("scale_lambda")!=null){
			e_marq.getChild ("scale_lambda").setText(tf_scale.getText().trim());
		}else{
			e_marq.addContent(new Element("scale_lambda").setText(tf_scale.getText().trim()));
		}
		
		// Max Lambda 
		if (ifNew == false && e_marq.getChild ("max_lambda")!=null){
			e_marq.getChild ("max_lambda").setText(tf_maxAlpha.getText().trim());
		}else{
			e_marq.addContent(new Element("max_lambda").setText(tf_maxAlpha.getText().trim()));
		}
		
		// Forward to central 
		if (ifNew == false && e_marq.getChild ("forward_to_center")!=null){
			e_marq.getChild ("forward_to_center").setText(tf_forwardToCenter.getText().trim());
		}else{
			e_marq.addContent(new Element("forward_to_center").setText(tf_forwardToCenter.getText().trim()));
		}
		
		// Max interation
		if (ifNew == false && e_marq.getChild ("max_interation")!=null){
			e_marq.getChild ("max_interation").setText(tf_maxIter.getText().trim());
		}else{
			e_marq.addContent(new Element("max_interation").setText(tf_maxIter.getText().trim()));
		}
		
		// Number of sign. digits
		if (ifNew == false && e_marq.getChild ("num_sign_digits")!=null){
			e_marq.getChild ("num_sign_digits").setText(tf_numDigit.getText().trim());
		}else{
			e_marq.addContent(new Element("num_sign_digits").setText(tf_numDigit.getText().trim()));
		}
		
		// Gradient
		if (ifNew == false && e_marq.getChild ("max_gradient")!=null){
			e_marq.getChild ("max_gradient").setText(tf_gradient.getText().trim());
		}else{
			e_marq.addContent(new Element("max_gradient").setText(tf_gradient.getText().trim()));
		}
		
		// Residual Sum
		if (ifNew == false && e_marq.getChild ("residual_sum")!=null){
			e_marq.getChild ("residual_sum").setText(tf_resSum.getText().trim());
		}else{
			e_marq.addContent(new Element("residual_sum").setText(tf_resSum.getText().trim()));
		}
		
			// Confidence level combobox index
		if ( (i_sel=cb_confLevel.getSelectedIndex()) == -1) {
			i_sel = 1;
		}
		if (ifNew == false && e_marq.getChild ("confidence_level_index")!=null){
			e_marq.getChild ("confidence_level_index").setText(String.valueOf(i_sel));
		}else{
			e_marq.addContent(new Element("confidence_level_index").setText(String.valueOf(i_sel)));
		}
		
		// Return
		return e_marq;
	}

	
	/**
	 * With a null argument, a freshly built MarqControl supplies its own values. All eight fields
	 * and the combo box are overwritten, whatever was typed before.
	 */
	public final void populateFields (MarqControl control){
		if (control == null){
			control = new MarqControl(); // Default values returned
		}
		
		// Plain String.valueOf is used for doubles, so a value such as 0.001 appears as "0.001"
		// and very small or large values appear in exponent form, like "1.0E-4".
		tf_startAlpha.setText (String.valueOf(control.getLambdaStart()));
		tf_maxAlpha.setText (String.valueOf(control.getLambdaMax()));
		tf_scale.setText (String.valueOf(control.getLambdaScale()));
		tf_forwardToCenter.setText (String.valueOf(control.getForwardToCentral()));
		tf_maxIter.setText(String.valueOf(control.getMaxFuncCalls()));
		tf_numDigit.setText (String.valueOf(control.getConvNSig()));
		// The gradient and residual-sum values go through trimSmallDoubleToString with 2 instead
		// of String.valueOf.
		tf_gradient.setText (UtilsLeo.trimSmallDoubleToString(control.getConvGrad(),2));
		tf_resSum.setText (UtilsLeo.trimSmallDoubleToString(control.getConvSumSq(),2));
		// JComboBox.setSelectedIndex throws IllegalArgumentException for an index below -1 or not
		// less than the item count, so the stored level must fit the Chi_CL_Label array.
		cb_confLevel.setSelectedIndex (control.getConfLevel ());
	}
	
	
	/**
	 * The control is used directly, so it must not be null. The text is parsed without checks, so
	 * validateInput should have returned true first. The fields are written in place and nothing
	 * is returned.
	 */
	public final void fillControl(MarqControl control){
		int i_level;
		
		control.setLambdaStart(UtilsLeo.stringToDouble(tf_startAlpha.getText().trim()));
		control.setLambdaMax(UtilsLeo.stringToDouble(tf_maxAlpha.getText().trim()));
		control.setLambdaScale(UtilsLeo.stringToDouble(tf_scale.getText().trim()));
		control.setForwardToCentral(UtilsLeo.stringToDouble(tf_forwardToCenter.getText().trim()));
		// The iteration count is parsed as a double and then cast, so "50" becomes 50.0 and then
		// 50. A decimal part is cut off toward zero, and values beyond the int range clamp to
		// Integer.MAX_VALUE or MIN_VALUE.
		control.setMaxFuncCalls((int)UtilsLeo.stringToDouble(tf_maxIter.getText().trim()));
		// The digit count is parsed the same way as the iteration count, through a double and an
		// int cast.
		control.SetConvNSig((int)UtilsLeo.stringToDouble(tf_numDigit.getText().trim()));
		control.SetConvGrad(UtilsLeo.stringToDouble(tf_gradient.getText().trim()));
		control.SetConvSumSq(UtilsLeo.stringToDouble(tf_resSum.getText().trim()));
		
			// Combobox selected index
		if ( (i_level = cb_confLevel.getSelectedIndex()) == -1) {
			i_level = 1;
		}
		control.setConfLevel(i_level);
		
	}
	
	
	// The size arguments are ignored; every label gets 120x20
	private static javax.swing.JLabel createLabel(String text,int x,int y){
		JLabel lb_label = new JLabel (text);
	 		// A fixed preferred size gives every label the same width, so the field column lines
	 		// up within each sub-panel.
	 		lb_label.setPreferredSize(new Dimension (120,20));
	 		
		return lb_label;
	 }
}
