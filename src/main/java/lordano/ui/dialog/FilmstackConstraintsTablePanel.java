/*
 * Wraps a supplied constraints table model in a single-selection table, with checkbox editing for
 * Boolean columns and a right-click path for setting min/max bounds on every parameter of one
 * type. A right click asks the model for its type names and lets the user pick one. It then shows
 * ConstraintInputPanel in an option dialog, repeating the dialog until the input validates or the
 * user cancels, and passes the parsed bounds to the model. Ordinary cell edits go through the
 * table straight to the model.
 */
package lordano.ui.dialog;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;

import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.table.FilmstackConstraintsTableModel;
import lordano.utils.table.FilmstackTableCellRenderer;

public class FilmstackConstraintsTablePanel  extends JPanel
{

	FilmstackConstraintsTableModel m_model;
	JTable m_table;
	
	public FilmstackConstraintsTablePanel(FilmstackConstraintsTableModel model) {
		super(true);		
		m_model = model;
		m_table = new JTable();
		m_table.setModel(m_model);
		/* Cell renderer */
		m_table.setDefaultRenderer(Object.class, new FilmstackTableCellRenderer());
		m_table.setDefaultRenderer(Boolean.class, new FilmstackTableCellRenderer());
		
		m_table.getSelectionModel().setSelectionMode(
				ListSelectionModel.SINGLE_SELECTION);
		m_table.getTableHeader().setBackground(Handler.instance().getButtonBackground());
		m_table.getTableHeader().setFont(Constants.title_font);
		// Keeps the first column at least 40 pixels wide.
		m_table.getColumnModel().getColumn(0).setMinWidth(40);
		m_table.setRowHeight(20);
		

		JCheckBox checkbox = new JCheckBox();
		checkbox.setBorderPaintedFlat(true);
		checkbox.setHorizontalAlignment(JCheckBox.CENTER);
		DefaultCellEditor boolChecBox= new DefaultCellEditor(checkbox);
		// Assign the editor that will edit all of the Booleans in the column
		m_table.setDefaultEditor(Boolean.class, boolChecBox);
		
		
		
		JScrollPane scroll = Handler.instance().createScrolledComponent(300, 130, m_table,
				"Material Parameters Constraints");
		this.setLayout(new BorderLayout());
		this.add(scroll);
		
		
		m_table.addMouseListener(new MouseAdapter() {			
			@Override
			public void mousePressed(MouseEvent e) {
				// Only the right button opens the constraint dialogs; other clicks are left to the
				// table's normal handling.
				if(SwingUtilities.isRightMouseButton(e))
				{
					System.out.println("FilmstackConstraintsTablePanel: Mouse pressed - ready to display");
					String[] linkParamNames = m_model.getParameterTypesNames();
					// A model with no parameter types ends the handling here without any dialog.
					if(linkParamNames==null)
						return;
					System.out.println("Names found:"+linkParamNames.length);
					
					String[] message = {
							"Please select the parameter type",
							"To set the constraint"
					};
					
					// The first type name is offered as the default choice; a null result skips
					// the constraint dialog.
					String parName = Handler.instance().popInputSelectDialog(message, "Parameter Type Selection", linkParamNames, linkParamNames[0]);
					System.out.println("Selected parameter name= "+parName);
					if(parName != null)
					{
						ConstraintInputPanel ip = new ConstraintInputPanel(parName);
						//validate now
						/* Prompt the user for option */
						String[] options = {"Set Constarints","Cancel"};
						// The same input panel is shown again after an invalid confirm, so the
						// typed text and the error borders stay in place; only a valid confirm or
						// a cancel leaves the loop.
						boolean ok=false;						
						while (!ok) {							
							int res = Handler.instance().popOptionDialog(ip,"Constraints setting",
									"info", options, options[0]);
							if(res==0) //confirm
							{
								if(ip.validateInput()){
									ok = true;
									// Bounds are set only after validateInput has passed, so both
									// fields are known to hold parseable numbers.
									m_model.setConstrantsForType(parName, ip.getMinValue(), ip.getMaxValue());
								}
							}else if(res==1) //cancel
								break;
						}
					}
				}
			}
		});
		
		String[] messages = {
				"To edit -> Double click on the cell",
				"To set a parameter Group Constraint -> right mouse click"
		};
		// The tooltip explains both ways to edit: double click for a cell, right click for a
		// type-wide constraint.
		m_table.setToolTipText(Handler.instance().assembleHtml(messages));
	}
	
	
	public FilmstackConstraintsTableModel getModel() {
		return m_model;
	}
	
	/**
	 * Used to input the constraints
	 */
	final class ConstraintInputPanel extends JPanel{
		private JTextField tf_min;
		private JTextField tf_max;
		String paramName;
		/**
		 * Places the explanatory label across a 2x2 area at the top, then puts the Min and Max
		 * labels in column 0 and their text fields in column 1 on rows 2 and 3.
		 */
		ConstraintInputPanel(String parName)
		{
			paramName = parName;
			GridBagLayout gridbag = new GridBagLayout();
			this.setLayout(gridbag);
			GridBagConstraints gbc = new GridBagConstraints();
			String[] messages = {
					"Please enter the constraints for parameter type "+paramName,
					"The constraints will applied to all calculated parameters of this type"
			};
			JLabel text = new JLabel(Handler.instance().assembleHtml(messages));
			int top = 5;
			int left = 10;
			int bottom = 5;
			int right = 5;
			// Right-hand cells get 5 extra pixels of right padding.
			Insets ins_right = new Insets(top, right, bottom, right + 5);
			Insets ins_left = new Insets(top, left, bottom, right);
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.gridheight = 2;
			gbc.gridwidth = 2;
			gbc.insets = new Insets(top+5, left, bottom, right+5);
			gridbag.setConstraints(text, gbc);
			add(text);
			JLabel tmp = new JLabel("Min.Constraint");
			gbc.gridx = 0;
			gbc.gridy = 2;
			gbc.gridheight = 1;
			gbc.gridwidth = 1;
			gbc.insets = ins_left;
			gridbag.setConstraints(tmp, gbc);
			add(tmp);
			tmp = new JLabel("Max.Constraint");
			gbc.gridx = 0;
			gbc.gridy = 3;
			gridbag.setConstraints(tmp, gbc);
			add(tmp);													
			
			String[] tip = {"Please input min constraint value"};			
			tf_min = Handler.instance().createTextField("", 100, 25, tip);
			gbc.gridx = 1;
			gbc.gridy = 2;
			gbc.insets = ins_right;
			gridbag.setConstraints(tf_min, gbc);
			add(tf_min);
			tip[0] = "Please input max constraint value";		
			tf_max = Handler.instance().createTextField("", 100, 25, tip);
			gbc.gridx = 1;
			gbc.gridy = 3;
			gridbag.setConstraints(tf_max, gbc);
			add(tf_max);
					
		}
		
		/**
		 * Min is checked first; if it is blank or not a number, the method returns false without
		 * checking Max, whose border keeps its previous state. Max is then checked the same way,
		 * and the result for Max decides the return value.
		 */
		final boolean validateInput() {
			boolean flag = false;
			String text = tf_min.getText().trim();
			if (StringUtils.isNotBlank(text) && UtilsLeo.isDoubleString(text)) {
				flag = true;
			}
			Handler.instance().setSpecialBorder(tf_min, flag);
			if (!flag) {				
				return flag;//not valid
			}
			text = tf_max.getText().trim();
			if (StringUtils.isNotBlank(text) && UtilsLeo.isDoubleString(text)) {
				flag = true;
			}else
				flag = false;
			Handler.instance().setSpecialBorder(tf_max, flag);
			
			return flag;
		}
		
		/**
		 * Meaningful only after validateInput has returned true; both getters parse the trimmed
		 * field text again on each call.
		 */
		final double getMinValue() {			
			return UtilsLeo.stringToDouble(tf_min.getText().trim());
		}
		
		final double getMaxValue() {			
			return UtilsLeo.stringToDouble(tf_max.getText().trim());
		}
		
	}
	
}
