/*
 * Shows a GeneticGridTableModel in a single-selection JTable inside a scroll pane that fills a
 * panel titled "Calculated Parameters Grid Selection"; columns 6 and 7 are drawn as check boxes,
 * and String cells go through ComponentTableCellRenderer.
 */
package lordano.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import org.apache.log4j.Category;

import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.table.CheckBoxRenderer;
import lordano.utils.table.ComponentTableCellRenderer;
import lordano.utils.table.GeneticGridTableModel;

/**
 * Panel showing the table for selecting the calculated parameters grid.
 */
public class GeneticGridTablePanel extends JPanel
{
	static
	{
		Category.getInstance (GeneticGridTablePanel.class);
	}

	private GeneticGridTableModel m_model;
	private Color				button_clr;
	private Font                title_fnt;

	public GeneticGridTablePanel(GeneticGridTableModel model)
	{
		super (true);
		// Header background and font come from the shared Handler and Constants settings.
		button_clr = Handler.instance ().getButtonBackground ();
		title_fnt = Constants.title_font;
		
        m_model = model;
		JTable table = new JTable ();
		table.setModel (m_model);
        // The model must have at least eight columns, or getColumn throws for index 6 or 7.
        table.getColumnModel ().getColumn (6).setCellRenderer (new CheckBoxRenderer ());
        table.getColumnModel ().getColumn (7).setCellRenderer (new CheckBoxRenderer ());
		table.setDefaultRenderer (String.class, new ComponentTableCellRenderer(false));
		table.getSelectionModel ().setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
		table.getTableHeader ().setBackground (button_clr);
		table.getTableHeader ().setFont (title_fnt);
		table.setRowHeight (20);

		JScrollPane scPane;
		(scPane = new JScrollPane (table))
						.setMinimumSize (new Dimension (400, 200));
		scPane.setPreferredSize (new Dimension (500, 200));
		// The scroll pane's own border is removed so only the panel's titled border shows.
		scPane.setBorder (null);
		this.setBorder (Constants.getBorder (1,
						"Calculated Parameters Grid Selection"));
		this.setLayout (new BorderLayout ());
		this.add (scPane);
	}

	public GeneticGridTableModel getModel() { return m_model; }

	
}
