/*
 * Turns a natural-selector index, as chosen in the conditions panel's combo box, into a JGAP
 * NaturalSelector bound to a given Configuration. Tournament and threshold selectors need extra
 * numbers, so for these the factory first blocks on a modal prompt that repeats until the entered
 * values pass range checks. Indexes outside 0..3 fall back to the best-fit selector, and any
 * exception raised while building is rethrown as a LordaNoException. The class has no fields and
 * only a private constructor, so it is used through its static method.
 */
package lordano.core.Math.Genetic;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.lang.StringUtils;
import org.jgap.Configuration;
import org.jgap.NaturalSelector;
import org.jgap.impl.BestChromosomesSelector;
import org.jgap.impl.ThresholdSelector;
import org.jgap.impl.TournamentSelector;
import org.jgap.impl.WeightedRouletteSelector;

import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.LordaNoException;
import lordano.utils.UtilsLeo;

public class NaturalSelectorFactory
{
	static
	{
		String[] NATURAL_SELECTORS = {"Best Fit", "Weighted Roullette", "Tournament", "Threshold"};
	}
	
	private NaturalSelectorFactory()
	{
		
	}
	
	/**
	 * Asks for the fraction of the population the threshold selector keeps, offering 0.1 as the
	 * default. The prompt repeats until the reply is non-blank and passes the 0.0..1.0 check, so
	 * an entry of 0.25 ends the loop and is returned, while 1.5 brings the prompt back.
	 */
	private static double thresholdValue()
	{
		double tval = 0;
		boolean accept = true;
		
		
		String mat = "0.1";
		String[] msg = {"Threshold value defines a fraction of the population", "Tha is selected after each evolution",
				"Threshold value should be between 0 and 1.0", 
				"E.g. 0.1 means that 10% of best solution is selected after each evolution"};
		while (accept)
		{
			String buffer = Handler.instance().popInputDialog(msg, mat);
			if (StringUtils.isNotBlank(buffer))
			{
				if (UtilsLeo.isValidDoubleString(buffer, 0.0, 1.0))
				{
					tval = UtilsLeo.stringToDouble(buffer);
					accept = false;
				}
			}
		}
		
		return tval;
	}
	
	/**
	 * Shows a panel for the tournament size and the selection probability, defaulting to 2 and
	 * 0.5, and returns both as doubles in ps, size first.
	 */
	private static double[] tournamentSettings()
	{
		double ps[] = {2, 0.5};
		boolean accept = true;
		
		JPanel panel = new JPanel();
		
		panel.setBorder(Constants.getBorder(2, ""));
		
		GridBagLayout gbl = new GridBagLayout();
		panel.setLayout(gbl);
		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.anchor = GridBagConstraints.EAST;
		gbc.gridx = 0;
		gbc.gridy = 0;
		{
			JLabel lab = new JLabel("Tournament size: ");
			gbl.setConstraints(lab, gbc);
			panel.add(lab);
			String[] toolTip = new String[1];
			toolTip[0] = "The tournament size - the number of filmstack realizations participating in each tournament";
			// The default size is shown as a whole number, so the integer check accepts it
			// without editing.
			JTextField tf = Handler.instance().createTextField(String.valueOf((int)ps[0]), 100, 25, toolTip);
			gbc.gridx = 1;
			gbl.setConstraints(tf, gbc);
			panel.add(tf);
		}
		gbc.gridx = 0;
		gbc.gridy = 1;
		{
			JLabel lab = new JLabel("Probability: ");
			gbl.setConstraints(lab, gbc);
			panel.add(lab);
			String[] toolTip = new String[1];
			toolTip[0] = "The probability of selecting the fitest filmstack realization ";
			JTextField tf = Handler.instance().createTextField(String.valueOf(ps[1]), 100, 25, toolTip);
			gbc.gridy = 1;
			gbc.gridx = 1;
			gbl.setConstraints(tf, gbc);
			panel.add(tf);
		}
		while (accept)
		{
			// showMessageDialog blocks until the user closes it, so the fields are read only after
			// editing.
			JOptionPane.showMessageDialog(UtilsLeo.getJFrame(), panel, "Setting Tournament Selector properties", JOptionPane.INFORMATION_MESSAGE);
			
			// getComponent(1) and getComponent(3) are the two text fields because the panel's
			// children were added as label, field, label, field; changing that order breaks these
			// lookups.
			JTextField tf = (JTextField)panel.getComponent(1);
			String buffer = tf.getText().trim();
			// The size must be a whole number of at least 1. While it fails, accept stays true and
			// the probability is not checked on that pass.
			if (StringUtils.isNotBlank(buffer) && UtilsLeo.isValidIntegerString(buffer, 1, Integer.MAX_VALUE))
			{
				accept = false;
				Handler.instance().setSpecialBorder(tf, true);
				ps[0] = UtilsLeo.stringToDouble(buffer);
			}
			else Handler.instance().setSpecialBorder(tf, false);
			tf = (JTextField)panel.getComponent(3);
			buffer = tf.getText().trim();
			// The probability is checked only after a valid size, and an invalid one sets accept
			// back to true, so the panel reappears with its entries kept. For example, size 5 with
			// probability 1.2 asks again, while 5 and 0.3 returns {5.0, 0.3}.
			if (!accept)
			{
				if (StringUtils.isNotBlank(buffer) && UtilsLeo.isValidDoubleString(buffer, 0, 1.0))
				{
					accept = false;
					Handler.instance().setSpecialBorder(tf, true);
					ps[1] = UtilsLeo.stringToDouble(buffer);
				}
				else
				{
					Handler.instance().setSpecialBorder(tf, false);
					// ask again while the probability is invalid
					accept = true;
				}
			}
		}
		
		
		
		return ps;
	}
	
	/**
	 * Creates a NaturalSelector specified by index number.
	 * In addition, may set auxiliary needed parameters, may pop up
	 * a dialog to get thes parameters
	 *  
	 * @param i the index of the Natural Selector to create/
	 * Index refers to the NATURAL_SELECTORS array 
	 * @param conf the Configuration object of the GA 
	 * @return the NaturalSelector object
	 */
	public static NaturalSelector getNaturalSelector(int i, Configuration conf)
	{
		NaturalSelector s = null;
		try
		{
			// Cases follow the NATURAL_SELECTORS order used by GeneticConditionsPanel's combo box.
			switch (i)
			{
			case 0: 
			{
				s = new BestChromosomesSelector(conf);
				break;
			}
			case 1: 
			{
				s = new WeightedRouletteSelector(conf);
				break;
			}
			case 2: 
			{
				double[] tour = tournamentSettings();
				// The size comes back as a double and is truncated here; the integer check has
				// already made it whole.
				s = new TournamentSelector(conf, (int)tour[0], tour[1]);
				break;
			}
			case 3: 
			{
				double th = thresholdValue();
				s = new ThresholdSelector(conf, th);
				break;
			}
			// Any other index, such as the -1 a JComboBox reports with nothing selected, gives the
			// best-fit selector.
			default: s = new BestChromosomesSelector(conf);
			}
		}
		catch (Exception ex)
		{
			// Any construction failure is wrapped and thrown again, so callers get a
			// LordaNoException and not a null selector.
			LordaNoException e = new LordaNoException("Following problem creating natural selector", ex.getMessage(), 
					"Operation is aborted");
			throw e;
		}
		
		return s;
	}
}
