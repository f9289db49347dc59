/*
 * Displays one cached calculation result: the film stack on the left, its parameter table on the
 * right, and below them the MSE and a read-only comments area. setData pushes a Cache.ResultsSet
 * into both panels and the MSE label. Clicks on the film stack panel's buttons reach
 * CalculationActionListener. That listener opens a modal MaterialCreator for the substrate, or a
 * modal LayerCreator for the matching layer.
 */
package lordano.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Store.DbManager;
import lordano.utils.Cache;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.config.ConfigurationManager;

/**
 * Is a dialog like calculation panel to present results from the cache together
 * with the meta data belonging to the calculation. 
 */
public class CachedCalculationsPanel extends JPanel {

	MainFilmstackPanel m_flmPanel;
	MainParameterTablePanel m_prmPanel;
	
	JLabel lbl_Mse;
	JTextArea ta_comment;
	
	CalculationActionListener m_action;

	/** Create a new CachedCalculationsPanel object.	   	     */
	public CachedCalculationsPanel() {
		m_action = new CalculationActionListener();
		
		GridBagLayout bag = new GridBagLayout();
		this.setLayout(bag);
		// One constraints object with fill BOTH and 2-pixel insets is reused for every cell; only
		// gridx and gridy change between components.
		GridBagConstraints g = new GridBagConstraints(0,0, 1,1,0.0,0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
				new Insets(2,2,2,2), 0,0);
		
		m_flmPanel = new MainFilmstackPanel();
		m_prmPanel = new MainParameterTablePanel(true);
		
		bag.setConstraints(m_flmPanel, g);
		this.add(m_flmPanel);
		g.gridx = 1;
		bag.setConstraints(m_prmPanel, g);
		this.add(m_prmPanel);
		
		JPanel p = new JPanel();
		p.setBorder(Constants.getBorder(1, "MSE"));
		lbl_Mse = new JLabel();
		lbl_Mse.setPreferredSize(new Dimension(100,20));
		p.setLayout(new BorderLayout(5,5));
		p.add(lbl_Mse, BorderLayout.CENTER);
		g.gridx = 0;
		g.gridy = 1;
		bag.setConstraints(p, g);
		this.add(p);

		ta_comment = new JTextArea();
		ta_comment.setEditable(false);
		JScrollPane sp = Handler.instance().createScrolledComponent(300,80,ta_comment,"Comments");
		g.gridx = 1;
		g.gridy = 1;
		g.fill = GridBagConstraints.BOTH;
		bag.setConstraints(sp, g);
		this.add(sp);
		
		// The film stack panel's layer and substrate buttons report their clicks to m_action.
		m_flmPanel.addListener(m_action);
	}

	//------------- public methods ------------------------
	
	/**
	 * @param rs the cached results set to present
	 */
	public void setData(Cache.ResultsSet rs) {
		// rs must not be null; its film stack feeds both display panels.
		FilmStack fs = rs.getFilmstack();
		this.m_flmPanel.setCachedFilmstack(fs);
		this.m_prmPanel.setData(fs);
		
		// The MSE is shown as the square root of chi, for example chi 0.0004 gives 0.02, formatted
		// with 3 passed as the digit count.
		lbl_Mse.setText(UtilsLeo.trimDoubleToString(Math.sqrt(rs.getChi()),3));
	}
	
	//------------- private classes ------------------------
	/**
	 * Is the inner class to handle all action events
	 */
	final class CalculationActionListener implements ActionListener {
		
		private CachedCalculationsPanel panel;
		CalculationActionListener() { panel = CachedCalculationsPanel.this; }
		
		/* (non-Javadoc)
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		@Override
		public final void actionPerformed(ActionEvent e) {
			// Every event source must be a JButton, otherwise this cast throws ClassCastException.
			JButton b = (JButton)e.getSource();
			String text = b.getText();
			// Any button whose text begins with "Substrate" opens the material editor on the
			// stack's substrate, and handling stops there.
			if (text.startsWith("Substrate")) {
				MaterialCreator dialog = 
					new MaterialCreator(UtilsLeo.getFrame(), true);
				dialog.setMaterial(panel.m_flmPanel.getFilmstack().getSubstrate());
				dialog.setVisible(true);
				return;
			}

			// The matchLayer result is 1-based, so 1 maps to getLayer(0); a result of 0 or less
			// opens nothing.
			int index = panel.m_flmPanel.matchLayer(b);
			if (index > 0) {
				LayerCreator dialog = 
					new LayerCreator(UtilsLeo.getFrame(), true);
				dialog.setLayer(panel.m_flmPanel.getFilmstack().getLayer(index-1));
				dialog.setVisible(true);
			}
		}
	};

	public static void main(String[] args) {
		Handler. instance().configureLog();
		Handler.instance().setLookFeel();
		
		//--- first init the user profile
		ConfigurationManager.instance().loadUserProfile("Administrator");
		
		// Modal dialog owned by the application frame, used only to show the panel in this test.
		JDialog dialog = new JDialog(UtilsLeo.getFrame(), true);
		dialog.getContentPane().setLayout(new BorderLayout());
		CachedCalculationsPanel panel = new CachedCalculationsPanel();
		dialog.getContentPane().add(panel);

		// The film stack is loaded by name from DbManager and pushed into the panels directly,
		// bypassing setData because no ResultsSet exists here; the MSE label gets fixed text.
		FilmStack fs = (FilmStack) DbManager.instance().getItem("Filmstack", "nit1100");
		panel.m_flmPanel.setCachedFilmstack(fs);
		panel.m_prmPanel.setData(fs);
		panel.lbl_Mse.setText("1.2345");
		dialog.pack();
		UtilsLeo.centerDialog(dialog);
		dialog.setVisible(true);
	}
}
