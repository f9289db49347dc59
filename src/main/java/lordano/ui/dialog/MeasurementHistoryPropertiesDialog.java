/*
 * Builds a Swing panel that edits four measurement history settings held by the
 * MeasHistoryProperties singleton: export directory, a no-prompt flag, a clear-after-export flag
 * and the data file type. The constructor lays out the controls on a GridBagLayout and then loads
 * their current values from the properties. displayPropertiesPanel shows the panel in an option
 * dialog and, only when Save is chosen, writes the control values back and persists them. The
 * Browse button only fills the directory field and saves nothing itself.
 */
package lordano.ui.dialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.config.MeasHistoryProperties;

public class MeasurementHistoryPropertiesDialog extends JPanel {

  private static final Category logger = Category.getInstance( MeasurementHistoryPropertiesDialog.class );

	JTextField tf_directory;
	JCheckBox ch_prompt;
	JCheckBox ch_clear;

	  JComboBox cb_types;

	  /**
	   * The combo offers these in this order; the constructor matches only index 0 by name, so any
	   * stored type other than "tab" selects index 1.
	   */
	  private static String [] dataFileTypes = {"tab","csv"};

	
	  /**
	   * Constructor creates the panel with measurement history options.
	   * 
	   */
	public MeasurementHistoryPropertiesDialog(){

		// Passing true asks JPanel for double buffering.
		super(true);

		setBorder(Constants.getBorder(2,"Measurement History Properties"));
		GridBagLayout gridbag = new GridBagLayout();
		setLayout(gridbag);

		GridBagConstraints cc = new GridBagConstraints();
		// One constraints object is reused for every component, so gridx and gridy must be set
		// before each setConstraints call; the first label keeps the default relative position.
		cc.insets = new Insets(5, 5, 5, 5);

		JLabel lb_name = new JLabel("Select Export Directory");
		gridbag.setConstraints(lb_name, cc);
		add(lb_name);

        cc.gridx = 0;
        cc.gridy = 1;
        // This tooltip array is rewritten in place before each later control is created.
        String[] tt = new String[2];
		tt[0] = "Select default directory to save";
		tt[1] = "measurement results";

        tf_directory=Handler.instance().createTextField("",200, 25, tt);
        gridbag.setConstraints(tf_directory, cc);
        add(tf_directory);
        
        cc.gridx = 1;
        cc.gridy = 1;
        JButton btn_browse = Handler.instance().createButton("","Browse_.gif", 100,25, tt);
        gridbag.setConstraints(btn_browse,cc);
        add(btn_browse);

        btn_browse.addActionListener(new ActionListener(){
            public final void actionPerformed(ActionEvent e){
    			// The chooser starts at the saved directory, not at the text currently in the
    			// field; a null or empty property falls back to Constants.USER_DIR.
    			String curDir = MeasHistoryProperties.getInstance().getProperty(MeasHistoryProperties.DIRECTORY_PROPERTY);
    			if (StringUtils.isEmpty(curDir)){
    				curDir = Constants.USER_DIR;
    			}
                File file = Handler.instance().getFile(curDir,"Selecting Measurements directory", "");
                // A null result leaves the field text unchanged.
                if (file != null){
                	String old = file.getPath();
                		tf_directory.setText(old);
                }
            }
        });
        
        cc.gridx = 0;
        cc.gridy = 2;
        tt[0] = "Check the box to bypass directory";
        tt[1] = "selection prompt";
        ch_prompt = Handler.instance().createCheckBox("No directory prompt", 150, 25, tt, null, null);
        gridbag.setConstraints(ch_prompt, cc);
        add(ch_prompt);

        cc.gridx = 0;
        cc.gridy = 3;
        tt[0] = "Check the box to enable";
        tt[1] = "clearing of the results after export operation";
        ch_clear = Handler.instance().createCheckBox("Clear data after Export", 150, 25, tt, null, null);
        gridbag.setConstraints(ch_clear, cc);
        add(ch_clear);
    
        cc.gridx = 1;
        cc.gridy = 4;
        tt[0] = "Select the type of the file";
        tt[1] = "to export results";
        cb_types = Handler.instance().createComboBox(100, 25, tt);
        cb_types.setModel(new DefaultComboBoxModel(dataFileTypes));
        gridbag.setConstraints(cb_types, cc);
        add(cb_types);

		// The label is added after the combo but sits to its left, in column 0 of the same row 4.
		cc.gridx = 0;
		cc.gridy = 4;
        JLabel lbl_ft = new JLabel("Select Data File type");
        gridbag.setConstraints(lbl_ft, cc);
        add(lbl_ft);

        String curDir = MeasHistoryProperties.getInstance().getProperty(MeasHistoryProperties.DIRECTORY_PROPERTY);
        if (StringUtils.isEmpty(curDir)){
        	curDir = Constants.USER_DIR;
        }
      
        tf_directory.setText(curDir);
        
        // Boolean.valueOf is true only for "true" in any letter case, so a missing or unrecognised
        // property leaves the box unchecked.
        ch_prompt.setSelected((Boolean.valueOf(MeasHistoryProperties.getInstance().getProperty(MeasHistoryProperties.DIRECTORY_NOPROMPT_PROPERTY))).booleanValue());

        ch_clear.setSelected((Boolean.valueOf(MeasHistoryProperties.getInstance().getProperty(MeasHistoryProperties.CLEAR_DATA_PROPERTY))).booleanValue());

        String ft = MeasHistoryProperties.getInstance().getProperty(MeasHistoryProperties.DATAFILE_TYPE_PROPERTY);
        // For example, a stored "TAB" selects index 0, while "csv", "xml" or null all select index
        // 1.
        if ( dataFileTypes[0].equalsIgnoreCase(ft))
        	cb_types.setSelectedIndex(0);
        else
        	cb_types.setSelectedIndex(1);


       
	}


	  public  void displayPropertiesPanel() {
		    int ret;
		    String opt[] = new String[2];
		    opt[0] = "Save";
		    opt[1] = "Close";
		    ret = Handler.instance().popOptionDialog(this,
		    		                                 "Measurement History setting",
		    		                                 "info",
		                                              opt,
		                                              opt[0]
		                                              );
		    // Only a return of 0, matching opt[0] "Save", writes anything; any other result leaves
		    // the stored properties untouched.
		    if (ret==0){  // Save the information
		    	String dir=tf_directory.getText().trim();
		    	// A blank directory keeps the previously stored one, whereas both flags below are
		    	// always overwritten.
		    	if (StringUtils.isNotBlank(dir)){
		    		MeasHistoryProperties.getInstance().setProperty(MeasHistoryProperties.DIRECTORY_PROPERTY, dir);
		    	}
	    		MeasHistoryProperties.getInstance().setProperty(MeasHistoryProperties.DIRECTORY_NOPROMPT_PROPERTY,Boolean.toString(ch_prompt.isSelected()));
	    		MeasHistoryProperties.getInstance().setProperty(MeasHistoryProperties.CLEAR_DATA_PROPERTY,Boolean.toString(ch_clear.isSelected()));

	    		// The cast assumes the combo holds only the strings from dataFileTypes.
	    		String t = (String)cb_types.getSelectedItem();
	    		if (t != null){
	    			MeasHistoryProperties.getInstance().setProperty(MeasHistoryProperties.DATAFILE_TYPE_PROPERTY,t);
	    		}

	    		// If saving fails the error is only logged, and the values set above stay in the
	    		// in-memory properties.
	    		try {
					MeasHistoryProperties.getInstance().saveProperties();
				} catch (Exception e) {
			          logger.error( "Problem saving History properties",e );

				}
		    }

	    }


}
