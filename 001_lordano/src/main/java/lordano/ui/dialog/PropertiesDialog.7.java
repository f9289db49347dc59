package lordano.ui.dialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.List;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Category;
import org.jdom.Element;
import lordano.ui.controls.PropertiesCntl;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.LordanoListModel;
import lordano.utils.config.TFProperties;

public class PropertiesDialog extends JDialog
{
	
	 private PropertiesCntl m_control;
   private GlobalAction g_action;
   
   private Category m_cat = Category.getInstance("lordano.ui.dialog.PropertiesDialog");
	 
   private JButton btn_SaveAll;
   private JButton btn_CancelAll;
   private JButton btn_CloseAll;
   private JButton btn_HelpAll;

   private JComboBox cb_fixedValue;
   private JTextField tf_fixedValue;
   private JLabel lbl_fixedUnit;
	 private JComboBox cb_specVar;
	 private JTextField tf_minValue;
   private JComboBox cp_paramType;
   private JButton btn_addSpec;
   private JButton btn_updateSpec;
   private JButton btn_removeSpec;
   private JButton btn_create;
   private JButton btn_mesTemplateSave;
   private JButton btn_mesTemplateCancel;
   private JMenuItem mi_template;
   private JButton btn_specCreate;
  
   private JButton btn_matTemplateSave;
   private JButton btn_matTemplateCancel;
   private JButton btn_createWlTemplate;
   private JRadioButton rb_fixedWl;
   private JRadioButton rb_wlRange;
   private JButton btn_addWl;
   private JButton btn_removeWl;
   private JButton btn_addSelectedWl;
   private JButton btn_removeSelectedWl;
   private JCheckBox chb_allWavelengths;
   private JButton btn_matTemplateUpdate;
   private JButton btn_sourceSave;
	 private JButton btn_preload;
   private JButton btn_preloadDef;
	 private JButton btn_matSource;
   private JButton btn_matDef;
	 private JButton btn_flmSource;
   private JButton btn_flmDefault;
	 private JButton btn_mesSource;
   private JButton btn_mesDef;
	 private JButton btn_simulSave;
   private JButton btn_Cancel;
   private JComboBox cb_simFixedParam;
   private JButton btn_simParamAdd;
   private JButton btn_simParamRemove;
   private JCheckBox chb_simWl;
   private JButton btn_simTemCreate;
   private JButton btn_simTemSave;
   private JButton btn_simTemDelete;
	 private JList lst_simTemList;	
   private JButton btn_calcSave;
   private JComboBox cb_calcSelect;
	 private JTextField tf_calcIter;
   private JTextField tf_calcFit;
	 private JCheckBox chb_calcDisplayModel;
   private JCheckBox chb_calcDisplayInterval;

	// delete simulation template
	static void btn_simTemDeleteActionPerformed(PropertiesDialog dialog, ActionEvent evt)
	{
		  // Selected value and index are read before anything changes, because the list model
		  // entry is removed last by index; a null selection gives index -1 and
		  // removeElementAt(-1) then fails.
		  final String selected =(String) dialog.lst_simTemList.getSelectedValue();
		  dialog.m_cat.debug("btn_simTemDeleteActionPerformed: selected = " + selected);
		  final TFProperties props =  dialog.m_control.getProperties(); 
		  final int selectedIdx = dialog.lst_simTemList.getSelectedIndex();
		  // A saved template is assumed when the configured template count reaches past the
		  // selected index; for example with 3 saved children, indices 0 to 2 go to the
		  // configuration and index 3 or higher is treated as an unsaved template.
		  List children = props.getContentElement("simulation_templates:").getChildren("template");
		  if (!children.isEmpty() && children.size() >= (selectedIdx + 1))
		  {
		    // The configured element is matched by its "name" attribute against the selected text,
		    // not by position, so a list whose names differ from the stored names leaves the
		    // configuration unchanged.
		    props.removeNamedElement("simulation_templates:","template","name",selected);		  
		  }
		  else // check if template has not been saved yet
		  {
		    // Unsaved simulation templates live in local cache 50 keyed by template name; removing
		    // a missing key leaves the cache unchanged.
		    final HashMap simCache = dialog.m_control.getLocalCache(50);
			  simCache.remove(selected);
		  } // end of else	  
		  // remove element from the list model
		  final LordanoListModel model = (LordanoListModel)dialog.lst_simTemList.getModel();
		  // Runs in both branches, so the list entry disappears even if neither the configuration
		  // nor the cache held the name.
		  model.removeElementAt(selectedIdx);
	}

	// Calculation template save
	static void btn_calcSaveActionPerformed(PropertiesDialog dialog, ActionEvent evt)
	{
	  	try 
	  	{
				dialog.m_cat.debug("Calculation template is being saved");
			  TFProperties props = dialog.m_control.getProperties();
			  final Element calcElem = props.getCalculationElement();
			  final Element calculation = new Element("calculation");
			  // The available algorithms are cloned because a JDOM element can have only one
			  // parent; adding the configured child directly would fail while it is still attached
			  // to calcElem.
			  final Element algos = (Element)calcElem.getChild("available_algorithms").clone();
			  calculation.addContent(algos);
			  final Element algorithm = new Element("algorithm");
			  algorithm.addContent((String)dialog.cb_calcSelect.getSelectedItem());
			  calculation.addContent(algorithm);
			  final Element iters = new Element("max_iterations");
			  // Iteration count and fit error are stored as the raw field text with no number
			  // check, so an empty or non-numeric entry is saved as is.
			  iters.addContent(dialog.tf_calcIter.getText());
			  calculation.addContent(iters);
			  final Element fitError = new Element("min_fit_error");
			  fitError.addContent(dialog.tf_calcFit.getText());
			  calculation.addContent(fitError);
			  final Element presentation = new Element("presentation");
			  final Element calcPlot = new Element("calc_mes_plot");
			  // Checkbox states become the strings "true" or "false".
			  final String displayModel = String.valueOf(dialog.chb_calcDisplayModel.isSelected());
			  calcPlot.addContent(displayModel);
			  presentation.addContent(calcPlot);
			  final Element confInterval = new Element("conf_interval");
			  final String calcInterval = String.valueOf(dialog.chb_calcDisplayInterval.isSelected());
			  confInterval.addContent(calcInterval);
			  presentation.addContent(confInterval);
			  calculation.addContent(presentation);
			  // replace configured element with the new one
			  props.removeNamedElement(null,calcElem);
			  props.addElement(null, calculation);
	  	}
	  	catch(Exception ex){dialog.m_cat.error("Saving Calculation Template",ex);}
	}


/**
 * Inner listener that forwards item changes of the parameter type control to the static handler of
 * the enclosing dialog.
 */
final class ParamTypeListener implements ItemListener
{
	private PropertiesDialog owner;
	/**
	 * Captures the enclosing dialog once so the handler gets it as an explicit argument.
	 */
	ParamTypeListener(){ owner = PropertiesDialog.this;}
	@Override
	public final void itemStateChanged(ItemEvent evt) {        
			PropertiesDialog.paramTypeItemStateChanged(owner, evt);
	}

}// end of ParamTypeListener

/**
 * Panel with the fixed variable type and its value
 */
final class FixedVarPanel extends JPanel
{
	/**
	 * Lays out the fixed variable selector on rows 0 to 3; cb_fixedValue and tf_fixedValue must
	 * already exist before this panel is built, while lbl_fixedUnit is created here.
	 */
	FixedVarPanel()
	{
		super(true);
		final GridBagLayout gbLayout = new GridBagLayout();
		setLayout(gbLayout);
		setBorder(new TitledBorder(LineBorder.createGrayLineBorder(),   
				                          "Fixed Variable ", TitledBorder.DEFAULT_JUSTIFICATION,
																	TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.PLAIN, 11),Color.black));
		
		// Starts two columns wide so the label and combobox span both columns of the value row
		// below.
		final GridBagConstraints c = new GridBagConstraints(0,0,2,1,0.0,0.0,
				                                                GridBagConstraints.CENTER,
				                                                GridBagConstraints.NONE,
				                                                new Insets(5,5,5,5),0,0);
    // create label
		final JLabel lb_fixedVarType = new JLabel("Variable Type");
		lb_fixedVarType.setForeground(Color.black);
		lb_fixedVarType.setHorizontalAlignment(SwingConstants.CENTER);
		lb_fixedVarType.setPreferredSize(new Dimension(130,20));
		gbLayout.setConstraints(lb_fixedVarType,c);
		add(lb_fixedVarType); 
		// create combobox
		cb_fixedValue.addActionListener(g_action);
		cb_fixedValue.setPreferredSize(new Dimension(160,26));
		c.gridy = 1;
		c.insets = new Insets(5,20,5,20);
		gbLayout.setConstraints(cb_fixedValue,c);
		add(cb_fixedValue);
		// create label for text
		final JLabel lbl_Fixed_Value = new JLabel("Value");
		lbl_Fixed_Value.setForeground(Color.black);
		lbl_Fixed_Value.setHorizontalAlignment(SwingConstants.CENTER);
		lbl_Fixed_Value.setPreferredSize(new Dimension(70,17));
		// From here cells are one column wide, so the value label and text field share column 0
		// with the unit label in column 1.
		c.gridy = 2; c.gridwidth = 1;
		gbLayout.setConstraints(lbl_Fixed_Value,c);
		add(lbl_Fixed_Value);
		tf_fixedValue.setPreferredSize(new Dimension(90,21));
		tf_fixedValue.setMinimumSize(new Dimension(90,21));
		c.gridy = 3; c.gridwidth = 1;
		c.insets = new Insets(5,20,5,5);
		gbLayout.setConstraints(tf_fixedValue,c);
		add(tf_fixedValue);
		lbl_fixedUnit = new JLabel("unit");
		lbl_fixedUnit.setForeground(Color.black);
		lbl_fixedUnit.setBackground(Color.lightGray);
		lbl_fixedUnit.setPreferredSize(new Dimension(50,17));
		// gridx moves to 1 only for the unit, putting it beside the text field on row 3.
		c.gridy = 3;c.gridx = 1; c.gridwidth = 1;
		c.insets = new Insets(5,5,5,20);
		gbLayout.setConstraints(lbl_fixedUnit,c);
		add(lbl_fixedUnit);
	} 
	
} // end of FixedVarPanel

/**
 * Creates panel with the SaveAll, CancelAll, Close and Help buttons
 */
final class ButtonPanel extends JPanel
{
	/**
	 * Stacks the four global buttons in one column, rows 0 to 3, followed by a stretching strut.
	 */
	ButtonPanel()
	{
		super(true);
		final GridBagLayout gbLayout = new GridBagLayout();
		setLayout(gbLayout);
		setBorder(Constants.getBorder(2,""));
		// instantiate constraints
		final GridBagConstraints c = new GridBagConstraints();
		
		final String[] toolText = {"Save all the changes to a configuration file",
			                         "Without this action the changes will be available",
			                         "only during current session"};
		// SaveAll, CancelAll and Close register g_action, so g_action must exist before this panel
		// is built.
		btn_SaveAll = Handler.instance().createFullButton("SaveAll","cache.gif",120,25,toolText,g_action,"");
		c.insets = new Insets(10,5,5,5);
		gbLayout.setConstraints(btn_SaveAll,c);
		add(btn_SaveAll);
		
		final String[] toolText2 = {"Cancel all the changes to a configuration ",
			                          "-all changes will be rolled-back",
			                          ""};
		// Later buttons reuse the same constraints object, so the insets set for SaveAll also
		// apply to them.
		btn_CancelAll = Handler.instance().createFullButton("CancelAll","Cancel_.gif",120,27,toolText2,g_action,"");
		c.gridy = 1;
		gbLayout.setConstraints(btn_CancelAll,c);
		add(btn_CancelAll);
		
		final String[] toolText3 = {"Close the dialog and retunr to the previous screen","",""};
		btn_CloseAll = Handler.instance().createFullButton("Close",null,120,27,toolText3,g_action,"");
		c.gridy = 2;
		gbLayout.setConstraints(btn_CloseAll,c);
		add(btn_CloseAll);
		
		final String[] toolText4 = {"Software configuration help set","",""};
		// Help is created without g_action, so GlobalAction never sees its clicks.
		btn_HelpAll = Handler.instance().createButton("Help","QuestionDialog.gif",120,27,toolText4);
		c.gridy = 3;
		gbLayout.setConstraints(btn_HelpAll,c);
		add(btn_HelpAll);
		
		// add a tall strut below the buttons
		Component strut3 = Box.createVerticalStrut(300);
		c.gridy = 4; c.gridheight = 4;
		c.weightx = 2.0;
		c.fill = GridBagConstraints.VERTICAL;
		gbLayout.setConstraints(strut3,c);
		add(strut3);
	}

} // end of ButtonPanel 

/**
 * Single listener shared by all dialog controls; it routes each event by comparing the source
 * reference against each field.
 */
public class GlobalAction implements ActionListener
{
	private PropertiesDialog owner;
	public GlobalAction(){ owner = PropertiesDialog.this;}
	@Override
	public void  actionPerformed(ActionEvent evt)
	{
		// Comparison is by identity, so a control replaced after registration no longer matches
		// and its events are ignored.
		final Object src = evt.getSource();
		// handle template menu item clicked
		if (src == mi_template)
		{
			PropertiesDialog.mi_templateActionPerformed(owner, evt);
		}
		// handle save the properties
	  else if (src == btn_SaveAll) PropertiesDialog.btn_SaveAllActionPerformed(owner, evt);
		// cancel changes made to properties
		else if(src == btn_CancelAll) {PropertiesDialog.btn_CancelAllActionPerformed(owner, evt);}
		// close the dialog
	  else if(src == btn_CloseAll) {PropertiesDialog.btn_CloseAllActionPerformed(owner, evt);}
		// fixed value combobox
	  else if(src == cb_fixedValue) { PropertiesDialog.cb_fixedValueActionPerformed(owner, evt);}
	  else if(src == btn_addSpec) { PropertiesDialog.btn_addSpecActionPerformed(owner, evt);}
	  else if(src == btn_updateSpec) {PropertiesDialog.btn_updateSpecActionPerformed(owner, evt);}
	  else if (src == btn_removeSpec) { PropertiesDialog.btn_removeSpecActionPerformed(owner, evt);}
	  else if(src == btn_specCreate) { PropertiesDialog.btn_specCreateActionPerformed(owner, evt);}
	  // handle mesurand type change  
	  else if(src == cb_specVar) {PropertiesDialog.cb_specVarActionPerformed(owner, evt);}
	  // no action for the min value text field
	  else if(src == tf_minValue) { }
	  // parameter type changed
	  else if(src == cp_paramType) { PropertiesDialog.cp_paramTypeActionPerformed(owner, evt);}
	  // save measurand template
	  else if (src == btn_mesTemplateSave) { PropertiesDialog.btn_mesTemplateSaveActionPerformed(owner, evt);}
	  else if(src == btn_mesTemplateCancel) { PropertiesDialog.btn_mesTemplateCancelActionPerformed(owner, evt);}
	  else if (src == btn_create) { PropertiesDialog.btn_createActionPerformed(owner, evt);}
	  // save template for the material tab
	  else if (src == btn_matTemplateSave) {PropertiesDialog.btn_matTemplateSaveActionPerformed(owner, evt);}
	  else if (src == btn_matTemplateCancel) {PropertiesDialog.btn_matTemplateCancelActionPerformed(owner, evt);}
	  // create wavelength templates
	  else if (src == btn_createWlTemplate) { PropertiesDialog.btn_createWlTemplateActionPerformed(owner, evt);}
      // material update
	  else if(src == btn_matTemplateUpdate) {PropertiesDialog.btn_matTemplateUpdateActionPerformed(owner, evt);}
      // fixed or range wavelength
	  else if(src == rb_fixedWl) {PropertiesDialog.rb_fixedWlActionPerformed(owner, evt);}
	  else if(src == rb_wlRange) { PropertiesDialog.rb_wlRangeActionPerformed(owner, evt);}
	  // add or remove wavelengths
	  else if(src == btn_addWl) { PropertiesDialog.btn_addWlActionPerformed(owner, evt);}
	  else if(src == btn_removeWl) { PropertiesDialog.btn_removeWlActionPerformed(owner, evt);}
	  else if(src == btn_addSelectedWl){ PropertiesDialog.btn_addSelectedWlActionPerformed(owner, evt);}
	  else if(src == btn_removeSelectedWl) {PropertiesDialog.btn_removeSelectedWlActionPerformed(owner, evt);}
	  else if(src == chb_allWavelengths) { }
	  else if(src == btn_sourceSave) { PropertiesDialog.btn_sourceSaveActionPerformed(owner, evt);}
	  else if(src == btn_preload) { PropertiesDialog.btn_preloadActionPerformed(owner, evt);}
	  else if(src == btn_preloadDef) { PropertiesDialog.btn_preloadDefActionPerformed(owner, evt);}
	  // material, flm and mes sources, simulation and calculation
	  else if(src == btn_matSource) { PropertiesDialog.btn_matSourceActionPerformed(owner, evt);}
	  else if(src == btn_matDef) {PropertiesDialog.btn_matDefActionPerformed(owner, evt);}
	  else if (src == btn_flmSource) { PropertiesDialog.btn_flmSourceActionPerformed(owner, evt);}
	  else if(src == btn_flmDefault) { PropertiesDialog.btn_flmDefaultActionPerformed(owner, evt);}
	  else if(src == btn_mesSource) { PropertiesDialog.btn_mesSourceActionPerformed(owner, evt);}
	  else if(src == btn_mesDef) { PropertiesDialog.btn_mesDefActionPerformed(owner, evt);}
	  else if(src == btn_simulSave) { PropertiesDialog.btn_simSaveActionPerformed(owner, evt);}
	  else if(src == btn_Cancel) { }
	  else if(src == cb_simFixedParam) { PropertiesDialog.cb_simFixedParamActionPerformed(owner, evt);}
	  else if (src == btn_simParamAdd) { PropertiesDialog.btn_simParamAddActionPerformed(owner, evt);}
	  else if(src == btn_simParamRemove) { PropertiesDialog.btn_simParamRemoveActionPerformed(owner, evt);}
	  else if(src == chb_simWl) { PropertiesDialog.chb_simWlActionPerformed(owner, evt);}
	  else if(src == btn_simTemCreate) { PropertiesDialog.btn_simTemCreateActionPerformed(owner, evt);}
	  // save Simulation template
	  else if(src == btn_simTemSave) { PropertiesDialog.btn_simTemSaveActionPerformed(owner, evt);}
	  // delete simulation template
	  else if (src == btn_simTemDelete) { PropertiesDialog.btn_simTemDeleteActionPerformed(owner, evt);}
	  // Calculation template save
	  else if(src == btn_calcSave) { PropertiesDialog.btn_calcSaveActionPerformed(owner, evt);}
   }// end of actionPerformed()
}// end of GlobalAction
}
