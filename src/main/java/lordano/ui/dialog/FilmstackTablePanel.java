/*
 * Lays out a two-row grid: a scrolled table over the given FilmstackTableModel on top, and below
 * it a tabbed pane with a SolvePanel under "Solve For" and a FilmstackConstraintsTablePanel under
 * "Constraints". The constraints model is built from the same filmstack, and property listeners
 * keep the views in step. A filmstack change refreshes the solve panel and reloads the constraints
 * table. A parameter change from either model is re-fired by this panel under the same property
 * name. SolveActionListener sends the "SolveOC" command to whichever SolvePanel is current, so a
 * panel swapped in by changeSolvePanel receives it too.
 */
package lordano.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Store.DbManager;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.table.FilmstackConstraintsTableModel;
import lordano.utils.table.FilmstackTableCellRenderer;
import lordano.utils.table.FilmstackTableModel;
import lordano.utils.table.MeasSpectraTableModel;

/**
 * Panel showing the filmstack details table together with the "Solve For" and "Constraints" tabs.
 */
public class FilmstackTablePanel
					extends JPanel
{

	private static final long	serialVersionUID	= 206501771551779011L;

	private static org.apache.log4j.Category	log	= Category.getInstance (FilmstackTablePanel.class);

	/**
	 * Model shared by the details table, the solve panel and the listeners below; every filmstack
	 * refresh reads its current filmstack.
	 */
	protected FilmstackTableModel				m_model;
	/**
	 * Built from m_model's filmstack and refreshed through updateTable whenever the filmstack or a
	 * parameter changes.
	 */
	protected FilmstackConstraintsTableModel	m_constraintsModel;
	protected JTable							m_table;
	/**
	 * Current Solve For panel, replaced by changeSolvePanel; the listeners read this field when an
	 * event arrives, so they reach the panel that is current at that moment.
	 */
	protected SolvePanel						sPanel;
	
    protected JTabbedPane tb_panelFlm;

	private ActionListener						m_action;
	private GridBagLayout						m_gbl;
	private GridBagConstraints					m_gbc;

	// *******************************************************************
	public FilmstackTablePanel (final FilmstackTableModel model)
	{
		super (true);

		m_model = model;
		
		m_table = new JTable ();
		m_table.setModel (m_model);

        m_action = new SolveActionListener ();
        JCheckBox cb;
        (cb = new JCheckBox ()).setBorderPaintedFlat (true);
        cb.setHorizontalAlignment (SwingConstants.CENTER);
        // Column 6 is edited with a centered, flat-bordered check box, so the model must have at
        // least seven columns or getColumn throws.
        m_table.getColumnModel ().getColumn (6).setCellEditor (new DefaultCellEditor (cb));
        
		m_table.setDefaultRenderer (Object.class, new FilmstackTableCellRenderer ());
		m_table.getSelectionModel ().setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
		m_table.getTableHeader ().setBackground (Handler.instance ().getButtonBackground ());
		m_table.getTableHeader ().setFont (Constants.title_font);
		m_table.setRowHeight (20);
		m_table.setPreferredScrollableViewportSize (new Dimension (500, 100));
		m_table.setMinimumSize (new Dimension (500, 100));

		JScrollPane scPane = Handler.instance ().createScrolledComponent (500, 130, m_table,
						"Filmstack Details");
		
		m_gbl = new GridBagLayout ();
		this.setLayout (m_gbl);
        // Row 0 spans two columns with weight 1.0 both ways and fills both directions, so the
        // table grows with the panel.
        m_gbc = new GridBagConstraints (0, 0, 2, 1, 1.0, 1.0,
                GridBagConstraints.CENTER,
                GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0);
        m_gbl.setConstraints(scPane, m_gbc);
        this.add(scPane);
		
		// *******************************************************************

        tb_panelFlm = new JTabbedPane(JTabbedPane.BOTTOM);
        // The same constraints object is reused with only gridy changed;
        // GridBagLayout.setConstraints keeps its own copy, so the scroll pane stays in row 0.
        m_gbc.gridy = 1;
        m_gbl.setConstraints(tb_panelFlm, m_gbc);
        this.add(tb_panelFlm);
        
        sPanel = new SolvePanel();
        // The solve panel gets the shared action listener and the model, so its buttons are routed
        // through SolveActionListener.
        sPanel.initSolvePanel(m_action, m_model);
        tb_panelFlm.addTab("Solve For", sPanel);
        
        m_constraintsModel = new FilmstackConstraintsTableModel(m_model.getFilmstack());
        FilmstackConstraintsTablePanel flmConstr = new FilmstackConstraintsTablePanel(m_constraintsModel);
        
        tb_panelFlm.addTab("Constraints", flmConstr);
        // Opens on the Solve For tab.
        tb_panelFlm.setSelectedIndex(0);

        m_model.addPropertyChangeListener (FilmstackTableModel.FILMSTACK_CHANGE_PROPERTY, new PropertyChangeListener ()
        {
            public final void propertyChange (PropertyChangeEvent arg0)
            {
                // When the filmstack is replaced, the solve panel refreshes its components and the
                // constraints table is reloaded from the new filmstack.
                sPanel.updateComponents();
                m_constraintsModel.updateTable(m_model.getFilmstack());
            }
        });
        
        m_model.addPropertyChangeListener (FilmstackTableModel.PARAMETER_CHANGE_PROPERTY, new PropertyChangeListener ()
        {
            public final void propertyChange (PropertyChangeEvent arg0)
            {
                m_constraintsModel.updateTable(m_model.getFilmstack());
                // Old and new values differ ("0" to "1") because firePropertyChange sends nothing
                // when they are equal; listeners of this panel only learn that some parameter
                // changed.
                firePropertyChange (FilmstackTableModel.PARAMETER_CHANGE_PROPERTY, "0", "1");
            }
        });

        m_constraintsModel.addPropertyChangeListener (FilmstackTableModel.PARAMETER_CHANGE_PROPERTY, new PropertyChangeListener ()
        {
            public final void propertyChange (PropertyChangeEvent arg0)
            {
                // Forwards edits made in the constraints table to this panel's listeners under the
                // same property name.
                firePropertyChange (FilmstackTableModel.PARAMETER_CHANGE_PROPERTY, "0", "1");
            }
        });
        
	}

    public void changeSolvePanel(SolvePanel solvePanel)
    {
        // A null panel is ignored and the current tab is kept.
        if (solvePanel != null)
        {
            sPanel = solvePanel;
            sPanel.initSolvePanel (m_action, m_model);
            // Replaces tab 0 in place and revalidates, so the new panel is laid out at once.
            tb_panelFlm.setComponentAt(0, sPanel);
            tb_panelFlm.validate();
        }
    }
    
	public FilmstackTableModel getTableModel ()
	{
		return m_model;
	}
	
    public void setMeasurementModel(MeasSpectraTableModel measModel)
    {
        // Goes to whichever solve panel is current, so a panel installed later by changeSolvePanel
        // needs this call again to get the measurement model.
        sPanel.setMeasModel(measModel);
    }
    

    // *******************************************************************************
    // Aux actions functions
    // *******************************************************************************
    final class SolveActionListener
                      implements ActionListener
    {
        private FilmstackTablePanel owner;

        SolveActionListener ()
        {
            super();
            owner = FilmstackTablePanel.this;
        }

        public final void actionPerformed (ActionEvent arg0)
        {
            // The event source is cast to AbstractButton to read its action command; commands
            // other than "SolveOC" are ignored.
            String cmd = ((AbstractButton) arg0.getSource ()).getActionCommand ();
            
            if (cmd.equals("SolveOC"))
                owner.sPanel.processSolveSelection();
            
       
        }
    }
    
	// Static methods -------------------------------------------------------
	public static void main (String[] args)
	{
		Handler.instance ().configureLog ();
		Handler.instance ().setLookFeel ();

		// Standalone check: loads the filmstack stored under "nit1100" and builds the panel around
		// it; the model is created whether or not the load succeeded.
		FilmStack filmstack = (FilmStack)DbManager.instance().getItem ("Filmstack", "nit1100");
		if ( filmstack == null )
		    log.info( "Filmstack was NOT loaded" );
		else
            log.info( "Filmstack IS loaded" );
        
		FilmstackTableModel model = new FilmstackTableModel (filmstack);

		FilmstackTablePanel panel = new FilmstackTablePanel (model);

		// The dialog is modal, so setVisible blocks until it is closed.
		JDialog dialog = new JDialog (UtilsLeo.getFrame (), true);
		dialog.getContentPane ().setLayout (new BorderLayout ());
		dialog.getContentPane ().add (panel);
		dialog.pack ();
		UtilsLeo.centerDialog (dialog);
		dialog.setVisible (true);
	}

}
