/*
 * Builds a panel for entering measurement resolution: a table whose model is built from the
 * caller's attribute map, plus an optional surface roughness field. The two check-box editors
 * forward clicks to the caller's listener with the action commands "Wavelength" and "Angle", so
 * the owner can tell which one was toggled. The roughness field is enabled only while its check
 * box is ticked, and getRoughness returns -1 otherwise. validateInput checks the roughness text
 * first and consults the model only if that check passes; callers reach the model itself through
 * getTableModel.
 */
package lordano.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;

import org.apache.commons.lang.StringUtils;

import lordano.core.Ellipsometry.Wavelength;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.ResolutionMes;
import lordano.utils.UtilsLeo;
import lordano.utils.table.CheckBoxRenderer;
import lordano.utils.table.ComboBoxRenderer;
import lordano.utils.table.ResolutionMesTableModel;
import lordano.utils.table.LordaNoTableCellEditor;
import lordano.utils.table.LordaNoTableCellRenderer;

public class ResolutionMesPanel extends JPanel
{
	JTable m_table;
	ResolutionMesTableModel m_model;
	/**
	 * The roughness check-box listener refers to this field before it is assigned. The listener
	 * only reads it on a click, which happens after the constructor has set it.
	 */
	JTextField tf_rough;
	
	public ResolutionMesPanel(HashMap attr, ActionListener listener)
	{
		m_model = new ResolutionMesTableModel(attr);
		ActionListener lis = listener;
		setBorder(Constants.getBorder(2,""));
		
	    // model table 
        m_table = new JTable();
        m_table.setModel(m_model);

        // cell editors
        JCheckBox chwa = new JCheckBox();
        chwa.setBorderPaintedFlat(true);
        chwa.setHorizontalAlignment(JLabel.CENTER);
        // The action commands let the shared listener tell the two check boxes apart.
        chwa.setActionCommand("Wavelength");
        chwa.addActionListener(lis);
        JCheckBox chan = new JCheckBox();
        chan.setBorderPaintedFlat(true);
        chan.setHorizontalAlignment(JLabel.CENTER);
        chan.setActionCommand("Angle");
        chan.addActionListener(lis);
        
        LordaNoTableCellEditor edit = new LordaNoTableCellEditor();
        LordaNoTableCellRenderer rend= new LordaNoTableCellRenderer("Resolution");
        
        m_table.setDefaultEditor(Object.class, edit);
        m_table.setDefaultRenderer(Object.class, rend);
        
        edit.add(0, 0, new DefaultCellEditor(chwa));
        edit.add(1, 0, new DefaultCellEditor(chan));

        // One combo box, filled from ResolutionMes.DESTRIBUTION, backs both renderers and both
        // editors registered at index 2.
        JComboBox bo = new JComboBox(ResolutionMes.DESTRIBUTION);
        rend.add(0, 0, new CheckBoxRenderer());
        rend.add(1, 0, new CheckBoxRenderer());

        rend.add(0, 2, new ComboBoxRenderer(bo));
        rend.add(1, 2, new ComboBoxRenderer(bo));
        edit.add(0, 2, new DefaultCellEditor(bo));
        edit.add(1, 2, new DefaultCellEditor(bo));
        
        // Unit choices come from Wavelength.getUnits and are registered only under the pair (0,4).
        JComboBox units = new JComboBox(Wavelength.getUnits());
        edit.add(0, 4, new DefaultCellEditor(units));
        rend.add(0, 4, new ComboBoxRenderer(units));

        // Single selection allows at most one table row to be selected at a time.
        m_table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JTableHeader header = m_table.getTableHeader();
        header.setBackground(Handler.instance().getButtonBackground());
        header.setFont(Constants.title_font);

        m_table.getColumnModel().getColumn(0).setMaxWidth(40); 
        m_table.setRowHeight(25);
        
        JScrollPane scroll = Handler.instance().createScrolledComponent(500,100,m_table,"Measurement resolution");

        // place on the panel
        GridBagLayout gridbag = new GridBagLayout();
        this.setLayout(gridbag);
        // The table spans two grid columns and two rows and, with weightx 1.0 and HORIZONTAL fill,
        // stretches across the width but not down.
        GridBagConstraints constr = new GridBagConstraints(0, 0, 2, 2, 1.0, 0.0, 
        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0);
        
        gridbag.setConstraints(scroll, constr);
        this.add(scroll);
        
		JPanel roughPanel = new JPanel();
		roughPanel.setPreferredSize(new Dimension(250,50));
		GridBagLayout rgb = new GridBagLayout();
		roughPanel.setLayout(rgb);
		GridBagConstraints rconstr = new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, 
	    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0);
	    JCheckBox rough = new JCheckBox(Handler.instance().assembleHtml(new String[]{"Surface","Roughness"}));
	    final JCheckBox fRough = rough;
		// Ticking or unticking the check box enables or disables the roughness field to match.
		rough.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ev)
			{
				tf_rough.setEnabled(fRough.isSelected());
			}
		});
	    rgb.setConstraints(rough,rconstr);
	    roughPanel.add(rough);
		tf_rough = Handler.instance().createTextField("",100,20,
		new String[]{"Surface roughess (rms) in A"});
		tf_rough.setMaximumSize(new Dimension(50,20));
	    rconstr.gridx = 1;
		rconstr.anchor = GridBagConstraints.EAST;
		rgb.setConstraints(tf_rough,rconstr);
		// The field starts disabled to match the unticked box; getRoughness and validateInput both
		// depend on this enabled state.
		tf_rough.setEnabled(false);
		roughPanel.add(tf_rough);
		JLabel lbl = new JLabel("rms("+Wavelength.Label[0]+")");
		rconstr.gridx = 2;
		roughPanel.add(lbl);
	    // The same constraints object is reused. Narrowing it to one cell at row 2 places the
	    // roughness panel under the table, in column 0, because gridx is still 0.
	    constr.gridheight = 1;
	    constr.gridwidth = 1;
	    constr.gridy = 2;
	    constr.insets = new Insets(5,5,5,5);
	    gridbag.setConstraints(roughPanel,constr);
	    this.add(roughPanel);
	    
	    // An empty 150x50 panel fills the second grid column beside the roughness panel.
	    JPanel sp = new JPanel();
	    sp.setPreferredSize(new Dimension(150,50));
	    constr.gridx = 1;
	    gridbag.setConstraints(sp,constr);
	    this.add(sp);
	}
	public ResolutionMesTableModel getTableModel()
	{
		return m_model;
	}
	public double getRoughness()
	{
		// Stays -1 while roughness is unchecked; otherwise it holds the parsed value of the
		// trimmed text.
		double rough = -1;
		if(tf_rough.isEnabled())
			rough = UtilsLeo.stringToDouble(tf_rough.getText().trim());
		return rough;
	}
	public boolean validateInput()
	{
		boolean flag = true;
		if(tf_rough.isEnabled())
		{
			String val = tf_rough.getText();
			// Blank or non-numeric text marks the field, shows a warning and returns false; the
			// model's own check is skipped in that case.
			if(StringUtils.isBlank(val) || !UtilsLeo.isDoubleString(val))
			{	
				Handler.instance().setSpecialBorder(tf_rough,false);
				String txt[] = new String[]{"Surface roughness value is invalid","Please correct the value or check off roughness"};
				Handler.instance().popMessage(txt,"Incorrect input","warning");
				flag = false;
			}
			else
				Handler.instance().setSpecialBorder(tf_rough,true);
		}
		if(flag)
			flag = m_model.validateInput();
		return(flag);
					
	}
	
	/**
	 * Previews the panel in a modal dialog, using an empty attribute map and no listener.
	 */
	public static void main(String[] args)
	{
		ResolutionMesPanel p = new ResolutionMesPanel(new HashMap(),null);
		JDialog d = new JDialog(UtilsLeo.getFrame(),true);
		d.getContentPane().setLayout(new BorderLayout());
		d.getContentPane().add(p);
		d.pack();
		UtilsLeo.centerDialog(d);
		d.setVisible(true);
	}
}
