/*
 * Wraps a resolution table in a bordered, scrolled panel and lets callers read the table model's
 * state. The constructor installs the custom editor and renderer as the defaults for Object-typed
 * columns and registers a check-box editor under two index pairs. It then places the scroll pane
 * with a GridBagLayout. hasActiveResolution and getResolutionValues read straight from the model,
 * so they return whatever the table currently holds.
 */
package lordano.ui.dialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;

import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.table.ResolutionCorrectionTableModel;
import lordano.utils.table.ResolutionValuesHolder;
import lordano.utils.table.LordaNoTableCellEditor;
import lordano.utils.table.LordaNoTableCellRenderer;

public class ResolutionCorrectionPanel extends JPanel 
{
	private static final long serialVersionUID = 2764075320079620249L;
	
	JTable m_table;
	ResolutionCorrectionTableModel m_model = new ResolutionCorrectionTableModel();;

	public ResolutionCorrectionPanel() 
	{
		// Passing true asks JPanel for double buffering.
		super(true);

		setBorder(Constants.getBorder(2,""));
		
	    // model table 
        m_table = new JTable();
        m_table.setModel(m_model);

        // cell editors
        JCheckBox chwa = new JCheckBox();
        chwa.setBorderPaintedFlat(true);
        chwa.setHorizontalAlignment(JLabel.CENTER);
        JCheckBox chan = new JCheckBox();
        chan.setBorderPaintedFlat(true);
        chan.setHorizontalAlignment(JLabel.CENTER);
        
        LordaNoTableCellEditor edit = new LordaNoTableCellEditor();
        LordaNoTableCellRenderer rend= new LordaNoTableCellRenderer("Resolution");
        
        // JTable looks up default editors and renderers by column class, walking up superclasses.
        // Registering them for Object covers every column without a more specific default.
        m_table.setDefaultEditor(Object.class, edit);
        m_table.setDefaultRenderer(Object.class, rend);
        
        // The custom editor holds per-position editors; a check-box editor is registered here
        // under the index pairs (0,0) and (1,0).
        edit.add(0, 0, new DefaultCellEditor(chwa));
        edit.add(1, 0, new DefaultCellEditor(chan));
        
        JTableHeader header = m_table.getTableHeader();
        header.setBackground(Handler.instance().getButtonBackground());
        header.setFont(Constants.title_font);

        // Caps the first column at 40 pixels so it stays narrow.
        m_table.getColumnModel().getColumn(0).setMaxWidth(40);
        m_table.setRowHeight(25);

        JScrollPane scroll = Handler.instance().createScrolledComponent(500, 200, m_table, 
        "Measurement resolution");

        // place on the panel
        GridBagLayout gridbag = new GridBagLayout();
        this.setLayout(gridbag);
        GridBagConstraints constr = new GridBagConstraints();
        constr.fill     		    = GridBagConstraints.BOTH;
        constr.insets               = new Insets(2,2,2,2);
        constr.anchor               = GridBagConstraints.CENTER;
                
        gridbag.setConstraints(scroll, constr);
        this.add(scroll);
        
	}
	public boolean hasActiveResolution()
	{
		return(m_model.hasActiveResolution());
	}
	/**
	 * Returns a two-element array whose entries come from the model for indices 0 and 1, in that
	 * order.
	 */
	public ResolutionValuesHolder[] getResolutionValues()
	{
		ResolutionValuesHolder hol[];
		hol = new ResolutionValuesHolder[2];
		hol[0] = m_model.getResolutionValues(0);
		hol[1] = m_model.getResolutionValues(1);
		return(hol);
	}
 
}
