package lordano.mapping;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JPanel;

import org.apache.commons.lang.StringUtils;
import org.jdom.Element;

import lordano.ui.dialog.SidePanelMain;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.config.ConfigurationManager;


/**
 * Includes a mapping panel as well as enclosing dialog (and buttons, etc.)
 */
public class MappingDialog extends JDialog {

	ButtonActionListener m_action;
	

    // main components
	SidePanelMain	m_sidePanel;
	MappingPanel	m_mappingPanel;
	
 
//---------------------------------------------------------------------------
/**
 * MappingDialog constructor.
 */
public MappingDialog() {
  	// Modal, owned by the application frame, so input to the other windows is blocked until this
  	// dialog closes.
  	super(UtilsLeo.getFrame(), true);
 	
  	this.setTitle("Mapping Dialog");
  	 	
  	// Container of this window
  	JPanel content = new JPanel();
  	this.getContentPane().setLayout(new BorderLayout());
  	this.getContentPane().add(content);

   	// Object to deal with all of the GUI interactions.
  	m_action = new ButtonActionListener();
  
  	GridBagLayout    gbc  = new GridBagLayout();
  	GridBagConstraints gbcon = new GridBagConstraints();

	int top_border = 0;

  	gbcon.gridheight = 1;
  	gbcon.gridwidth = 1;
  	gbcon.gridx = 0;
  	gbcon.gridy = 0;
  	// With top_border at zero, every cell gets a 5 pixel inset on all sides.
  	gbcon.insets = new Insets(top_border + 5, 5, 5, 5);
  	gbcon.anchor = GridBagConstraints.CENTER;
  	gbcon.weighty = 1.0f;
  	gbcon.fill = GridBagConstraints.BOTH;
  	content.setLayout(gbc);
  
  	m_sidePanel = new SidePanelMain(m_action, 5);
  	gbc.setConstraints(m_sidePanel, gbcon);
  	content.add(m_sidePanel);
  	
  	// Same constraints object, so the mapping panel keeps the insets, fill and weighty set above
  	// and only moves to column 1, two cells wide and two high.
  	gbcon.gridx = 1;
  	gbcon.gridwidth = 2;
  	gbcon.gridheight = 2;

    m_mappingPanel = new MappingPanel();
  	gbc.setConstraints(m_mappingPanel, gbcon);
  	content.add(m_mappingPanel);
  	
	// Sizes the dialog to the preferred size of the side panel and mapping panel, which must
	// already be added at this point.
	this.pack();

}/* eom */
//---------------------------------------------------------------------------
public boolean setMappingRecipe(String record_name) {
	boolean rc = false;
	
	// A blank or null name skips the load and leaves rc false, so the user still gets the failure
	// popup.
	if (StringUtils.isNotBlank(record_name)) rc = m_mappingPanel.loadMappingRecipe(record_name);
	if (!rc) {
		String [] msg = {"Mapping recipe: "+record_name, "Failed to load", "Please check the log for details"};
		Handler.instance().popMessage(msg, "Loading failed", "warning");
	}
	
	return rc;
}
//---------------------------------------------------------------------------
/**
 * Shows or hides the dialog, centering it when it is shown and the
 * alternate visibility handling did not already take care of it.
 */
@Override
public void setVisible(boolean visible) {

	// Centring happens only when visibleWindowAlt returns false; super.setVisible runs either way.
	if (!UtilsLeo.visibleWindowAlt(visible, this)) {
	  	
		// a genuine request 	
		if (visible) {
	  		// Centre the dialog
	  		UtilsLeo.centerDialog(this);
		}
	}
	// call the standard set showing method, a show or a hide.
	super.setVisible(visible);
}/* eom */
//---------------------------------------------------------------------------
/**
 * Innerclass ButtonActionListener.
 * Handles all of the GUI interactions.
 */
final class ButtonActionListener implements ActionListener {
    	
	/**
	 * Fixes the enclosing dialog so the handler reaches its panels without qualifying every
	 * access.
	 */
	private MappingDialog dialog = MappingDialog.this;

	ButtonActionListener() {}
	//---------------------------------------------------------------------------
  	@Override
  	public final void actionPerformed(ActionEvent e) {
						
	    // This is the first contact point with all the actions performed on the 
	  	// different bitmaps.
	  	String actionCommand = e.getActionCommand();

		// Save the mapping recipe 
	  	if (actionCommand.equals("save")) {
	  	
	  		boolean refresh_panel = false;
	  		MappingPanel routine_panel = dialog.m_mappingPanel;
	  		MappingGridPanel mapping_left = routine_panel.m_left;
	  	
			// Nothing is stored unless the record tab holds a valid name; otherwise only a warning
			// is shown.
			boolean valid_record = mapping_left. rec_id_panel.validateInput();
			if (valid_record) {
	 			 			
				// Sort out stage scan data
				Element stage_properties = routine_panel.getStageProperties();
		 		// Stage properties go to the controller before saving, so the stored recipe
		 		// includes the current stage and resting position.
		 		MappingConditionsCntl.getInstance().setStageProperties(stage_properties);
		
		    	// Save the record with comment
				boolean rc = MappingConditionsCntl.getInstance().saveMappingRecipe(
						mapping_left.rec_id_panel.getRecordName(),
						mapping_left.rec_id_panel.getRecordComment());
				
				String [] msg = new String [2];
				if (rc) {
					msg[0] = "Mapping recipe: "+routine_panel.m_left.rec_id_panel.getRecordName();
					msg[1] = "Is saved successfully";
								
					Handler.instance().popFadeWindow(msg);
					
					refresh_panel = true;
								
				}else {
					msg[0] = "Mapping recipe: "+routine_panel.m_left.rec_id_panel.getRecordName();
					msg[1] = "Was NOT saved - please check for details";
					Handler.instance().popMessage(msg, "Recipe save failed", "warning");
				}
			
			}else {
				String [] msg = new String [2];
				msg[0] = "Please check the record tab";
				msg[1] = "And set a valid recipe name, etc.";
				Handler.instance().popMessage(msg, "Invalid name", "warning");				
			}
			
			// The side panel is refreshed only after a successful save, so a failed save leaves
			// its list as it was.
			if (refresh_panel) dialog.m_sidePanel.refresh(9);	
	  	}
	  	// Close the dialog window
	  	else if (actionCommand.equals("close")){

	    	// Hides first, then releases native resources; setVisible(false) runs the override
	    	// above before dispose.
	    	dialog.setVisible(false); 
	  		dialog.dispose(); 
	  	}
	  	else if (actionCommand.equals("load_mapping_recipe")){

			String record_name = dialog.m_sidePanel.getLatestRecord();			 		
	 		// The load result is not used here; on failure setMappingRecipe already shows the
	 		// warning.
	 		dialog.setMappingRecipe(record_name);
	  	}

  	}/* eom */
}/* eoc */
//---------------------------------------------------------------------------

//---------------------------------------------------------------------------
/**
 * Startup routine
 */
public static void main (String[] argv) {
 
	Handler.instance().configureLog();
	Handler.instance().setLookFeel();
    // Standalone start-up loads the Administrator profile before the dialog is built, since the
    // panels may read configuration.
    ConfigurationManager.instance().loadUserProfile("Administrator");
	Handler.instance().setRegisted(true);

	MappingDialog frame = new MappingDialog();

	frame.setVisible(true);

	} /* eom */
//---------------------------------------------------------------------------
}/* eoc */
//---------------------------------------------------------------------------
