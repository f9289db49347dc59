/*
 * Builds a Swing panel of stop and population settings for a genetic run and writes the user's
 * entries into a shared JGAP Configuration. The constructor lays out a left grid of labels and
 * text fields, and a right column holding a natural-selector combo box and a Marquardt-Levenberg
 * group. It wires the check boxes, the combo and the button to one inner listener. Choosing a
 * combo entry replaces the configuration's selector at once through NaturalSelectorFactory, while
 * the text fields reach the configuration only when processSetting is called. Several of those
 * setters need the configuration to be a GenConfiguration, since processSetting casts it.
 */
package lordano.core.Math.Genetic;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.jgap.Configuration;
import org.jgap.NaturalSelector;

import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

public class GeneticConditionsPanel extends JPanel
{
	JTextField tf_minGen;
	JTextField tf_maxGen;
	JTextField tf_thresF;
	JTextField tf_minPop;
	JTextField tf_maxCycle;
	/**
	 * Shared with the caller and changed in place both by processSetting and by the selector
	 * listener; the constructor only stores it.
	 */
	Configuration m_conf;
	/**
	 * Display names in the order the factory's switch expects: the combo index 0..3 is passed
	 * straight to getNaturalSelector, so reordering this array changes which selector each entry
	 * builds.
	 */
	String[] NATURAL_SELECTORS = {"Best Fit", "Weighted Roullette", "Tournament", "Threshold"};
	
	JPanel m_rightPanel;
	/**
	 * Single listener for every wired control here; it tells the sources apart by their action
	 * command.
	 */
	ConditionsActionListener m_action;

	/**
	 * the constructor
	 * @param conf the Configuration object for genetic algorithm
	 */
	public GeneticConditionsPanel(Configuration conf)
	{
		super(true);
		m_conf = conf;
		
		GeneticConditionsPanel me = this;
		
		GridBagLayout gbl_me = new GridBagLayout();
		me.setLayout(gbl_me);
		me.setBorder(Constants.getBorder(2, ""));
		
		// Created before any control, so the addActionListener calls below receive a real
		// listener.
		me.m_action = new ConditionsActionListener();
		
		// Outer layout: the left block sits in column 0 and the right panel in column 1, and both
		// stretch with weight 1.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridwidth = gbc.gridheight = 1;
		gbc.gridx = gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = gbc.weighty = 1.0;
		{
			GridBagLayout gbl_panel = new GridBagLayout();   //panel for upper left   
			GridBagConstraints gbc2 = new GridBagConstraints();
			gbc2.gridwidth = gbc2.gridheight = 1;
			gbc2.gridx = gbc2.gridy = 0;
			gbc2.anchor = GridBagConstraints.CENTER;
			gbc2.insets = new Insets(5, 5, 5, 5);
			JPanel panel = new JPanel();
			{	
				panel.setLayout(gbl_panel);
				gbl_me.setConstraints(panel, gbc);
				me.add(panel);
				
				
				
				// Labels fill column 0, rows 0 to 3. gbc2.gridy is advanced after each add because
				// the same constraints object is reused and setConstraints stores a copy.
				JLabel lblMinEvolutionsgen = new JLabel("Min. Generations :");
				gbl_panel.setConstraints(lblMinEvolutionsgen, gbc2);
				panel.add(lblMinEvolutionsgen);
				gbc2.gridy = 1;
				
				JLabel lblMaxGenerations = new JLabel("Max. Generations :");
				gbl_panel.setConstraints(lblMaxGenerations, gbc2);
				panel.add(lblMaxGenerations);
				gbc2.gridy = 2;
				
				JLabel lblKeepFittest = new JLabel("Keep the Fittest :");
				gbl_panel.setConstraints(lblKeepFittest, gbc2);
				panel.add(lblKeepFittest);
				gbc2.gridy = 3;
				
				JLabel label_2 = new JLabel("Threshold Fittness :");
				gbl_panel.setConstraints(label_2, gbc2);
				panel.add(label_2);
				gbc2.gridy = 4;
				// The radio group takes rows 4 and 5, so tf_minPop, placed later at row 5, lines
				// up with the second button.
				gbc2.gridheight = 2;
				
				ButtonGroup bg = new ButtonGroup();
				JRadioButton rb1 = new JRadioButton("Maintain Const. Population ");
				JRadioButton rb2 = new JRadioButton("Min. Allowed Population,% :");
				bg.add(rb1);
				bg.add(rb2);
				rb2.setSelected(true);
				
				JPanel pan = new JPanel();
				pan.setLayout(new GridLayout(2, 1, 5, 5));
				pan.add(rb1);
				pan.add(rb2);
				pan.setBorder(Constants.getBorder(1, "Population conditions"));
				gbl_panel.setConstraints(pan, gbc2);
				panel.add(pan);
				// Reset so that later components using gbc2 take a single row again.
				gbc2.gridheight = 1;
				
			}
			// Column 1 holds the inputs for the labels above, row by row; row 4 stays empty
			// because the radio group spans it.
			gbc2.gridy = 0;
			gbc2.gridx = 1;
			{
				String[] toolTip = new String[1];
				toolTip[0] = "Minimum number of the evolution generations";
				// Minimum and maximum generations both default to 50, so they are equal until
				// edited.
				tf_minGen = Handler.instance().createTextField("50", 120, 25, toolTip);
				gbl_panel.setConstraints(tf_minGen, gbc2);
				panel.add(tf_minGen);
			}
			gbc2.gridx = 1;
			gbc2.gridy = 1;
			{
				String[] toolTip = new String[1];
				toolTip[0] = "Maximum number of the evolution generations";
				tf_maxGen = Handler.instance().createTextField("50", 120, 25, toolTip);
				gbl_panel.setConstraints(tf_maxGen, gbc2);
				panel.add(tf_maxGen);
			}
			gbc2.gridx = 1;
			gbc2.gridy = 2;
			{
				// Keep-the-fittest box starts checked and sends the keepfit command to the shared
				// listener.
				JCheckBox checkBox = new JCheckBox();
				checkBox.setSelected(true);
				checkBox.addActionListener(m_action);
				checkBox.setActionCommand("keepfit");
				gbl_panel.setConstraints(checkBox, gbc2);
				panel.add(checkBox);
			}
			gbc2.gridx = 1;
			gbc2.gridy = 3;
			{
				String[] toolTip = new String[1];
				toolTip[0] = "Threshold of acceptable fittness value, used as one of caluclation stop conditions";
				tf_thresF = Handler.instance().createTextField("1", 120, 25, toolTip);
				gbl_panel.setConstraints(tf_thresF, gbc2);
				panel.add(tf_thresF);
			}
			gbc2.gridx = 1;
			gbc2.gridy = 5;
			{
				String[] toolTip = new String[1];
				toolTip[0] = "Garanteed evolution population as a % of original population";
				tf_minPop = Handler.instance().createTextField("10", 120, 25, toolTip);
				gbl_panel.setConstraints(tf_minPop, gbc2);
				panel.add(tf_minPop);
			}
		}
		
		
		m_rightPanel = new JPanel();
		GridBagLayout gbl_right = new GridBagLayout();
		m_rightPanel.setLayout(gbl_right);
		gbc.gridx = 1;
		gbc.gridheight = 6;
		gbl_me.setConstraints(m_rightPanel, gbc);
		me.add(m_rightPanel);
		
		GridBagConstraints gbc2 = new GridBagConstraints();
		gbc2.gridwidth = gbc2.gridheight = 1;
		gbc2.gridx = gbc2.gridy = 0;
		gbc2.anchor = GridBagConstraints.CENTER;
		gbc2.insets = new Insets(5, 5, 5, 5);
		
		JLabel lblNaturalSelector = new JLabel("Natural Selector: ");
		gbl_right.setConstraints(lblNaturalSelector, gbc2);
		m_rightPanel.add(lblNaturalSelector);
		JComboBox combo;
		{
			String[] toolTip = new String[1];
			toolTip[0] = "Natural selector type to use after mutations";
			combo = Handler.instance().createComboBox(200, 25, toolTip);
			combo.addActionListener(m_action);
			combo.setActionCommand("selector");
			// The model is set after the listener is attached; the array order fixes each entry's
			// index.
			combo.setModel(new DefaultComboBoxModel<String>(NATURAL_SELECTORS));
			gbc2.gridy = 1;
			
			gbl_right.setConstraints(combo, gbc2);
			m_rightPanel.add(combo);
		}
		
		JPanel panel = new JPanel();
		panel.setBorder(Constants.getBorder(1, "Marquardt-Levenberg Fit"));
		gbc2.gridy = 2;
		gbc2.gridheight = 2;
		// weighty and vertical fill let the Marquardt group take the spare height of the right
		// column.
		gbc2.weighty = 1.0;
		gbc2.fill = GridBagConstraints.VERTICAL;
		
		gbl_right.setConstraints(panel, gbc2);
		m_rightPanel.add(panel);
		
		GridBagLayout gbl_panle = new GridBagLayout();
		panel.setLayout(gbl_panle);
		GridBagConstraints gbc3 = new GridBagConstraints();
		gbc3.gridwidth = 2;
		gbc3.gridheight = 1;
		gbc3.gridx = 0;
		gbc3.gridy = 0;
		gbc3.insets = new Insets(5, 5, 5, 5);
		gbc3.anchor = GridBagConstraints.WEST;
		gbc3.weightx = 1.0;
		
		{
			// Starts unchecked and sends the use_ml command.
			JCheckBox chkUseML = new JCheckBox("Use Marquardt");
			chkUseML.addActionListener(m_action);
			chkUseML.setActionCommand("use_ml");
			gbl_panle.setConstraints(chkUseML, gbc3);
			panel.add(chkUseML);
		}
		
		gbc3.gridwidth = 1;
		gbc3.gridy = 1;
		gbc3.anchor = GridBagConstraints.CENTER;
		gbc3.weightx = 0.0;
		JLabel lblMaxNumberOf = new JLabel("Max. Number of Cycles: ");
		gbl_panle.setConstraints(lblMaxNumberOf, gbc3);
		panel.add(lblMaxNumberOf);
		gbc3.gridy = 1;
		gbc3.gridx = 1;
		{
			String[] toolTip = new String[1];
			toolTip[0] = "Maximum number of times M-L is used ";
			// Defaults to 10 cycles; processSetting requires at least 1 here, unlike the
			// generation fields, which accept 0.
			tf_maxCycle = Handler.instance().createTextField("10", 100, 25, toolTip);
			gbl_panle.setConstraints(tf_maxCycle, gbc3);
			panel.add(tf_maxCycle);
		}
		{
			gbc3.gridy = 2;
			gbc3.gridx = 0;
			gbc3.gridwidth = 2;
			String[] toolTip = new String[1];
			toolTip[0] = "Set M-L minimization conditions";
			JButton but = Handler.instance().createButton("Set ML conditions", null, 200, 25, toolTip);
			but.setActionCommand("ml_conditions");
			but.addActionListener(m_action);
			gbl_panle.setConstraints(but, gbc3);
			panel.add(but);
		}
	}
	
	/**
	 * process the configuration settings from the input fields and set the valid ones in the Configuration;
	 * invalid values are marked and reported in a message
	 * @return always true
	 */
	public boolean processSetting()
	{
		// Each field is checked on its own. A valid value is written to the configuration at once,
		// while an invalid one flags the field and adds a line to msg, so one bad field does not
		// stop the others from being applied.
		int valid = 1;
		// msg starts with two header lines. ArrayUtils.add returns a new, longer array each time,
		// so msg must be reassigned.
		String[] msg = new String[2];
		msg[0] = "Some input values in Genetic conditions panel are invalid";
		msg[1] = "Please correct these values and try again";
		
		
		String text = tf_minGen.getText().trim();
		// isBlank is tested first, so an empty field is reported instead of parsed; the integer
		// check allows 0 up to Integer.MAX_VALUE.
		if (!StringUtils.isBlank(text) && UtilsLeo.isValidIntegerString(text, 0, Integer.MAX_VALUE))
		{
			Handler.instance().setSpecialBorder(tf_minGen, true);
			((GenConfiguration)m_conf).setMinEvolutions((int)UtilsLeo.stringToDouble(text));
		}
		else
		{
			Handler.instance().setSpecialBorder(tf_minGen, false);
			msg = (String[]) ArrayUtils.add(msg, text + " is not a valid number for Minimum Evolutions");
			valid = 0;
		}
		
		String temp = tf_maxGen.getText().trim();
		if (!StringUtils.isBlank(temp) && UtilsLeo.isValidIntegerString(temp, 0,  Integer.MAX_VALUE))
		{
			Handler.instance().setSpecialBorder(tf_maxGen, true);
			((GenConfiguration)m_conf).setMaxEvolutions((int)UtilsLeo.stringToDouble(temp));
		}
		else
		{
			Handler.instance().setSpecialBorder(tf_maxGen, false);
			msg = (String[]) ArrayUtils.add(msg, temp + " is not a valid number for  Maximum Evolutions");
			valid = 0;
		}
		
		String temp2 = tf_thresF.getText().trim();
		// Threshold is read as a double from 0 to Double.MAX_VALUE and is passed on without
		// truncation.
		if (!StringUtils.isBlank(temp2) && UtilsLeo.isValidDoubleString(temp2, 0, Double.MAX_VALUE))
		{
			Handler.instance().setSpecialBorder(tf_thresF, true);
			((GenConfiguration)m_conf).setThreholdFitness(UtilsLeo.stringToDouble(temp2));
		}
		else
		{
			Handler.instance().setSpecialBorder(tf_thresF, false);
			msg = (String[]) ArrayUtils.add(msg, temp2 + " is not a valid number for  Threshold fitness");
			valid = 0;
		}
		
		String temp3 = tf_minPop.getText().trim();
		// Checked as a double in 0..100 and then truncated, so an accepted 12.7 is stored as 12
		// percent; this setter belongs to Configuration itself and needs no cast.
		if (!StringUtils.isBlank(temp3) && UtilsLeo.isValidDoubleString(temp3, 0, 100))
		{
			Handler.instance().setSpecialBorder(tf_minPop, true);
			m_conf.setMinimumPopSizePercent((int)UtilsLeo.stringToDouble(temp3));
		}
		else
		{
			Handler.instance().setSpecialBorder(tf_minPop, false);
			msg = (String[]) ArrayUtils.add(msg, temp3 + " is not a valid number for Min. population %");
			valid = 0;
		}
		
		String temp4 = tf_maxCycle.getText().trim();
		// Unlike the generation counts, the cycle count must be at least 1.
		if (!StringUtils.isBlank(temp4) && UtilsLeo.isValidIntegerString(temp4, 1, Integer.MAX_VALUE))
		{
			Handler.instance().setSpecialBorder(tf_maxCycle, true);
			((GenConfiguration)m_conf).setMaxCycles((int)UtilsLeo.stringToDouble(temp4));
		}
		else
		{
			Handler.instance().setSpecialBorder(tf_maxCycle, false);
			msg = (String[]) ArrayUtils.add(msg, temp4 + " is not a valid number for the max number of Cycles");
			valid = 0;
		}
		
		
		// One dialog lists every invalid field at once; for example, two bad fields give a
		// four-line message.
		if (valid == 0)
		{
			Handler.instance().popMessage(msg, "Problems with input values", "error");
		}
		
		return true;
	}
	
	/**
	 * the class to manage the user input actions
	 */
	final class ConditionsActionListener implements ActionListener
	{
		/**
		 * Bound to the enclosing panel, so the handler reads its current m_conf.
		 */
		private GeneticConditionsPanel m_outer = GeneticConditionsPanel.this;
		public final void actionPerformed(ActionEvent evt)
		{
			String cmd = evt.getActionCommand();
			try
            {
				if (cmd.equals("selector"))
				{
					// The combo index maps directly onto NaturalSelectorFactory's cases, so index
					// 2 builds a TournamentSelector after prompting for its size and probability.
					int i = ((JComboBox)evt.getSource()).getSelectedIndex();
					// The list JGAP runs before the genetic operators is cleared first, so the new
					// selector replaces the old one instead of joining it.
					m_outer.m_conf.getNaturalSelectors(true).clear();
					NaturalSelector selector = NaturalSelectorFactory.getNaturalSelector(i, m_outer.m_conf);
					m_outer.m_conf.addNaturalSelector(selector, true);
				}
            }
            catch (final Exception ex)
            {
                // failures while changing the selector are ignored
            }
		}
	}
	
	
	//test cell ================= /
	public static void main(String[] args)
	{
		// Shows the panel in a modal dialog with no configuration, which the constructor only
		// stores.
		JDialog dia = new JDialog(UtilsLeo.getFrame(), true);
		GeneticConditionsPanel panel = new GeneticConditionsPanel(null);
		dia.getContentPane().add(panel);
		dia.pack();
		UtilsLeo.centerDialog(dia);
		dia.setVisible(true);
	}
}
