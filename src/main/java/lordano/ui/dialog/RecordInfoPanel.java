/*
 * Builds a form that shows and edits a DbRecord's name, owner, last-modified time and access
 * level, arranged in two rows with name and owner on the left and the modified time and access on
 * the right. loadRecord copies a record's fields into the widgets and decides whether name and
 * access may be changed, and saveRecord writes name, access and a fresh timestamp back into a
 * record. Owner and modified time are always read-only, and the owner field shows the configured
 * "name" property until a record is loaded. The combo box is filled from DbRecord.ACCESS_LABEL, so
 * its selected index is the same number as the record's m_access.
 */
package lordano.ui.dialog;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Date;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import lordano.core.Store.DbRecord;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.config.ConfigurationManager;

/**
 * editor UI for the name, owner, modification date and access level of a DbRecord.
 *
 */
 final class RecordInfoPanel  extends JPanel
{
	JTextField tf_name;
	JTextField tf_owner;
	JTextField tf_modified;
	JComboBox	cb_access;
	RecordInfoPanel() 
	{
		super(true);
		setBorder(Constants.getBorder(2, ""));
		setLayout(new GridBagLayout());
		Insets c_insets = new Insets(5, 5, 5, 5);
		
		GridBagConstraints c;
		JLabel lbl_name = new JLabel("Name");
		lbl_name.setHorizontalAlignment(SwingConstants.LEFT);
		// A single constraints object is reused and changed for every component;
		// GridBagLayout.setConstraints keeps its own copy, so later changes to c don't move
		// components already added.
		c = new GridBagConstraints(0, 0, 1, 1, 0, 0, 
			GridBagConstraints.WEST, 
			GridBagConstraints.NONE, 
			c_insets, 
			0, 0);
		((GridBagLayout)getLayout()).setConstraints(lbl_name, c);
		add(lbl_name);
		
		tf_name = Handler.instance().createTextField("",
			100,
			20,
			new String[] {"Name of selected record"});
			
		c.anchor = GridBagConstraints.CENTER;
		c.gridx = 1;
		((GridBagLayout)getLayout()).setConstraints(tf_name, c);
		add(tf_name);
		
		JLabel lbl_owner = new JLabel("Owner");
		lbl_owner.setHorizontalAlignment(SwingConstants.LEFT);
		
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 0;
		c.gridy = 1;
		((GridBagLayout)getLayout()).setConstraints(lbl_owner, c);
		add(lbl_owner);
		
		tf_owner = Handler.instance().createTextField("",
			100,
			20,
			new String[] {"Name of record creator"});
		tf_owner.setEditable(false);
			
		c.anchor = GridBagConstraints.CENTER;
		c.gridx = 1;
		c.gridy = 1;
		((GridBagLayout)getLayout()).setConstraints(tf_owner, c);
		add(tf_owner);
		
		JLabel lbl_modified = new JLabel("Last Modified");
		lbl_modified.setHorizontalAlignment(SwingConstants.LEFT);
		
		c.anchor = GridBagConstraints.WEST;
		// Columns 2 and 3 hold the second label/field pair, beside the name and owner in columns 0
		// and 1.
		c.gridx = 2;
		c.gridy = 0;
		((GridBagLayout)getLayout()).setConstraints(lbl_modified, c);
		add(lbl_modified);
		
		tf_modified = Handler.instance().createTextField("",
			100,
			20,
			new String[] {"Date the record was last modified"});
		tf_modified.setEditable(false);
			
		c.anchor = GridBagConstraints.CENTER;
		c.gridx = 3;
		c.gridy = 0;
		((GridBagLayout)getLayout()).setConstraints(tf_modified, c);
		add(tf_modified);
		
		JLabel lbl_access = new JLabel("Access");
		lbl_modified.setHorizontalAlignment(SwingConstants.LEFT);
		
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 2;
		c.gridy = 1;
		((GridBagLayout)getLayout()).setConstraints(lbl_access, c);
		add(lbl_access);
		
		cb_access = new JComboBox<>(DbRecord.ACCESS_LABEL);
		cb_access.setPreferredSize(new Dimension(100, 20));
		c.anchor = GridBagConstraints.CENTER;
		c.gridx = 3;
		c.gridy = 1;
		((GridBagLayout)getLayout()).setConstraints(cb_access, c);
		add(cb_access);

		// Default owner before any record is loaded; loadRecord replaces it with the record's own
		// owner.
		tf_owner.setText(ConfigurationManager.instance().getProperty("name"));
	}
	
	public final void loadRecord(DbRecord record)
	{
		tf_name.setText(record.m_name);
		tf_owner.setText(record.m_owner);
		tf_modified.setText(new Date(record.lastModified).toLocaleString());
		// m_access must be a valid index into ACCESS_LABEL, or this lookup throws
		// ArrayIndexOutOfBoundsException.
		cb_access.setSelectedItem(DbRecord.ACCESS_LABEL[record.m_access]);
		
		// Calling equals on user_name requires the "name" property to be non-null.
		String user_name = ConfigurationManager.instance().getProperty("name");
		
		// records with access level 1 may only be edited by their owner or by access level 0
		if(record.m_access == 1 &&
			!(user_name.equals(record.m_owner)) && 
			ConfigurationManager.instance().getAccessLevel()!=0)
		{
			tf_name.setEditable(false);
			cb_access.setEnabled(false);
		}
		else
		{
			// The panel can load one record after another, so the controls are re-enabled here;
			// otherwise a lock set for an earlier record would carry over. For example, an
			// access-1 record owned by someone else, viewed at access level 2, is locked, but the
			// next record owned by the current user unlocks again.
			tf_name.setEditable(true);
			cb_access.setEnabled(true);
		}
	}
	
	public final void saveRecord(DbRecord record)
	{
		// The owner is not written back; only the trimmed name, the current time in milliseconds
		// and the selected access index change.
		record.m_name = tf_name.getText().trim();
		record.lastModified = new Date().getTime();
		record.m_access = cb_access.getSelectedIndex();
	}
	
}
