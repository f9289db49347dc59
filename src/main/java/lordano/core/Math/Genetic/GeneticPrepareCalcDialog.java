/*
 * Assembles a modal dialog for setting up a genetic fit of a film stack. A column of Start, Stop
 * and Reset buttons sits on the left. To its right, a GeneticConditionsPanel edits the given
 * Configuration, and a grid table shows the stack's calculation parameters. The same Configuration
 * object is handed to the conditions panel, so edits made there land in the object the caller
 * passed in. Button clicks go to one inner listener keyed by action command, and setVisible packs
 * and centers the dialog before it is shown.
 */
package lordano.core.Math.Genetic;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import org.jgap.Configuration;

import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Math.Parameter;
import lordano.core.Store.DbManager;
import lordano.ui.dialog.GeneticGridTablePanel;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.config.ConfigurationManager;
import lordano.utils.table.GeneticGridTableModel;

/**
 * A class to prepare the Genetic calculation process
 *
 */
public class GeneticPrepareCalcDialog extends JDialog
{
	FilmStack m_flm;
	Configuration m_conf;
	
	GeneticConditionsPanel m_condPanel;
	GeneticGridTablePanel m_gridPanel;
	
	DialogActionListener m_action;
	
	
	public GeneticPrepareCalcDialog(FilmStack flm, Configuration conf)
	{
		super(UtilsLeo.getFrame(), true);
		m_flm = flm;
		m_conf = conf;
		setTitle("Genetic Prepare Calculation Dialog");
		
		// Must be created before ButtonPanel, whose constructor registers m_action on each button;
		// built later, the buttons would get a null listener.
		m_action = new DialogActionListener();
		
		JPanel mainPanel = new JPanel();
		this.getContentPane().add(mainPanel);
		GridBagLayout gbl = new GridBagLayout();
		mainPanel.setLayout(gbl);
		GridBagConstraints gbc = new GridBagConstraints();
		// The button column spans two rows, so it runs beside both the conditions panel and the
		// parameter grid.
		gbc.gridheight = 2;
		gbc.gridwidth = 1;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.insets = new Insets(5, 5, 5, 5);
		
		m_leftPanel = new ButtonPanel();
		gbl.setConstraints(m_leftPanel, gbc);
	    mainPanel.add(m_leftPanel);
	    
	    m_condPanel = new GeneticConditionsPanel(m_conf);
	    gbc.gridx = 1;
	    gbc.weightx = 1.0;
	    gbc.gridheight = 1;
	    gbc.gridwidth = 2;
	    gbc.gridx = 1;
	    gbc.fill = GridBagConstraints.BOTH;
	    gbl.setConstraints(m_condPanel, gbc);
	    mainPanel.add(m_condPanel);
	    
	    // The table model is filled from the film stack's calculation parameters when the dialog
	    // is built.
	    ArrayList<Parameter> params = m_flm.getCalcParameters();
	    GeneticGridTableModel mod = new GeneticGridTableModel();
	    mod.setData(params);
	    m_gridPanel = new GeneticGridTablePanel(mod);
	    // Row 1 of column 1 places the parameter grid; gbc still carries gridwidth 2 and fill BOTH
	    // from the conditions panel.
	    gbc.gridx = 1;
	    gbc.gridy = 1;
	    gbl.setConstraints(m_gridPanel, gbc);
	    mainPanel.add(m_gridPanel);
	}
	
	ButtonPanel m_leftPanel; 
	/**
	 * Inner class, so it can reach the dialog's m_action; the buttons are stacked in a 3-by-1 grid
	 * anchored to the top.
	 */
	final class ButtonPanel extends JPanel
	{
		ButtonPanel()
		{
			super();
			this.setBorder(Constants.getBorder(2, ""));
			GridBagLayout gbl = new GridBagLayout();
			this.setLayout(gbl);
			
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridheight = gbc.gridwidth = 1;
			gbc.gridx = gbc.gridy = 0;
			gbc.anchor = GridBagConstraints.NORTH;
			gbc.weighty = 1.0;
			gbc.insets = new Insets(5, 5, 5, 5);
			
			JPanel mainPan = new JPanel();
			mainPan.setLayout(new GridLayout(3, 1, 5, 5));
			gbl.setConstraints(mainPan, gbc);
			this.add(mainPan);
			{
				String[] toolTip = new String[1];
				toolTip[0] = "Generate population and start Calculation";
				JButton but = Handler.instance().createButton("Start", null, 120, 25, toolTip);
				but.addActionListener(m_action);
				but.setActionCommand("Start");
				
				mainPan.add(but);
				
				toolTip[0] = "Stop calculation";
				JButton but2 = Handler.instance().createButton("Stop", null, 120, 25, toolTip);
				but2.addActionListener(m_action);
				but2.setActionCommand("Stop");
				
				mainPan.add(but2);
				
				toolTip[0] = "Remove all the intermediate results";
				JButton but3 = Handler.instance().createButton("Reset", null, 120, 25, toolTip);
				
				but3.addActionListener(m_action);
				but3.setActionCommand("Reset");
				
				mainPan.add(but3);
				
				// A 100-pixel strut in row 1 with vertical fill takes the spare height and keeps
				// the buttons at the top.
				Component comp = Box.createVerticalStrut(100);
				gbc.gridy = 1;
				gbc.fill = GridBagConstraints.VERTICAL;
				gbl.setConstraints(comp, gbc);
				this.add(comp);
			}
		}
	}
	
	@Override
	public void setVisible(boolean b)
	{
		if (b)
		{
			UtilsLeo.centerDialog(this);
			this.pack();
			// Centering again after pack uses the packed size, so the dialog is centered at its
			// final dimensions.
			UtilsLeo.centerDialog(this);
		}

		super.setVisible(b);
	}
	
	
	
	final class DialogActionListener implements ActionListener
	{
		public final void actionPerformed(ActionEvent evt)
		{
			String cmd = evt.getActionCommand();
		}
	}
	
	
	public static void main(String[] args)
	{
		Handler.instance().setLookFeel();
		String nick = "Administrator";
		Handler.instance().setRegisted(true);
		ConfigurationManager.instance().loadUserProfile(nick);
		
		// Loads a stored film stack by name and flags its 1_Thickness parameter for calculation
		// before the dialog reads the stack's calculation parameters; the null check skips a
		// missing parameter.
		FilmStack flm = (FilmStack)DbManager.instance().getItem("Filmstack", "oxide2000");
		Parameter par = flm.getParameterByName("1_Thickness", true);
		if (par != null)
		{
			par.setCalculate(true);
		}
		// A GenConfiguration is passed because GeneticConditionsPanel casts the configuration to
		// that type.
		GenConfiguration conf = new GenConfiguration();
		
		
		
		
		GeneticPrepareCalcDialog dia = new GeneticPrepareCalcDialog(flm, conf);
		dia.setVisible(true);
	}
}
