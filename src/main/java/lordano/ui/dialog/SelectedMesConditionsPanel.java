/*
 * Swing panel that collects the conditions for a measurement run: recipe, film stack, reference
 * data file, results directory and results file name, plus two logging switches. Its buttons do no
 * work themselves; they send the action commands "set_conditions", "save_configuration",
 * "select_ref" and "select_results" to the listener given to the constructor. The public setters
 * and the two file choosers fill the fields. validateInput later reads those fields back and
 * passes the combined results file to the controller. The logging checkboxes report their state
 * straight to the controller on each click.
 */
package lordano.ui.dialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.apache.commons.lang.StringUtils;

import lordano.core.Ellipsometry.FilmStack;
import lordano.ui.controls.DynamicMeasControllerIF;
import lordano.utils.Cache;
import lordano.utils.CacheMgr;
import lordano.utils.Constants;
import lordano.utils.Handler;

public class SelectedMesConditionsPanel extends JPanel implements DynamicMeasurementConstantsIF {
	private static final long serialVersionUID = 5023599801041352990L;
	/**
	 * Only tf_resFileName stays editable; the other four fields are disabled, so they change only
	 * through this class's setters and choosers.
	 */
	JTextField tf_mesRecipe, tf_flmName, tf_refPath, tf_resDir, tf_resFileName;
	/**
	 * Despite its name, this box is ticked when reference data is used, as its label says.
	 */
	JCheckBox cb_noReference;
	ActionListener m_action;
	DynamicMeasControllerIF m_controller;
	GridBagLayout m_gbl;
	GridBagConstraints m_gbc;
	JButton btn_set;
	LogOptionsPanel log_panel;

	/**
	 * Lays out a grid with labels in column 0 (rows 0-4), fields in column 1 and the two "..."
	 * buttons in column 2. The log panel is on row 6, the checkbox and Set button on row 7, and
	 * Save on row 8. The single m_gbc is reused for every component, so each placement must reset
	 * any gridwidth, insets or fill that an earlier one changed.
	 */
	public SelectedMesConditionsPanel(ActionListener al, DynamicMeasControllerIF controller) {
		m_action = al;
		m_controller = controller;
		this.setBorder(Constants.getBorder(1, "Selected Conditions"));
		m_gbl = new GridBagLayout();
		this.setLayout(m_gbl);
		m_gbc = new GridBagConstraints();
		m_gbc.gridheight = 1;
		m_gbc.gridwidth = 1;
		m_gbc.gridx = 0;
		m_gbc.gridy = 0;
		m_gbc.insets = new Insets(10, 5, 5, 5);
		JLabel lbl = new JLabel("Recipe Name:");
		lbl.setHorizontalAlignment(SwingConstants.RIGHT);
		m_gbl.setConstraints(lbl, m_gbc);
		this.add(lbl);

		m_gbc.gridx = 0;
		m_gbc.gridy = 1;
		m_gbc.insets = new Insets(5, 5, 5, 5);
		lbl = new JLabel("Filmstack Name:");
		lbl.setHorizontalAlignment(SwingConstants.RIGHT);
		m_gbl.setConstraints(lbl, m_gbc);
		this.add(lbl);

		m_gbc.gridx = 0;
		m_gbc.gridy = 2;
		m_gbc.insets = new Insets(5, 5, 5, 5);
		lbl = new JLabel("Reference Path:");
		lbl.setHorizontalAlignment(SwingConstants.RIGHT);
		m_gbl.setConstraints(lbl, m_gbc);
		this.add(lbl);

		m_gbc.gridx = 0;
		m_gbc.gridy = 3;
		m_gbc.insets = new Insets(5, 5, 5, 5);
		lbl = new JLabel("Results Directory:");
		lbl.setHorizontalAlignment(SwingConstants.RIGHT);
		m_gbl.setConstraints(lbl, m_gbc);
		this.add(lbl);

		m_gbc.gridx = 0;
		m_gbc.gridy = 4;
		m_gbc.insets = new Insets(5, 5, 5, 5);
		lbl = new JLabel("Results Name:");
		lbl.setHorizontalAlignment(SwingConstants.RIGHT);
		m_gbl.setConstraints(lbl, m_gbc);
		this.add(lbl);

		// Created early and disabled so the checkbox listener below can capture it; it is placed
		// in the grid further down.
		final JButton btn = Handler.instance().createButton("...", null, 30, 20, new String[] { "Select Path to the reference data file", "with results of previous measurements series" });
		btn.setEnabled(false);

		m_gbc.gridx = 0;
		m_gbc.gridy = 7;
		m_gbc.insets = new Insets(5, 5, 5, 5);
		cb_noReference = Handler.instance().createCheckBox("Use reference data", 120, 25, new String[] { "Select if there reference data", "Leave unselected if this is the first measurement" }, null, "");
		m_gbl.setConstraints(cb_noReference, m_gbc);
		this.add(cb_noReference);

		// the reference path chooser is only available when reference data is used
		cb_noReference.addActionListener(new ActionListener() {

			@Override
			public final void actionPerformed(ActionEvent e) {
				btn.setEnabled(cb_noReference.isSelected());
			}
		});
		m_gbc.gridx = 1;
		m_gbc.gridy = 0;
		m_gbc.insets = new Insets(10, 5, 5, 5);
		// The field starts with spaces only. validateInput trims the text, so an untouched field
		// still counts as blank.
		tf_mesRecipe = Handler.instance().createTextField("          ", 120, 25, new String[] { "The name of the measurement recipe", "used to perform measurement" });
		tf_mesRecipe.setEnabled(false);
		m_gbl.setConstraints(tf_mesRecipe, m_gbc);
		this.add(tf_mesRecipe);

		m_gbc.gridx = 1;
		m_gbc.gridy = 1;
		m_gbc.insets = new Insets(5, 5, 5, 5);
		tf_flmName = Handler.instance().createTextField("         ", 120, 25, new String[] { "Filmstack used during the measurement", "This filmstacks will be modified using selected reference data" });
		tf_flmName.setEnabled(false);
		m_gbl.setConstraints(tf_flmName, m_gbc);
		this.add(tf_flmName);

		m_gbc.gridx = 1;
		m_gbc.gridy = 2;
		m_gbc.insets = new Insets(5, 5, 5, 5);
		tf_refPath = Handler.instance().createTextField("          ", 120, 25, new String[] { "Path to the reference data file", "with results of previous measurements series" });
		tf_refPath.setEnabled(false);
		m_gbl.setConstraints(tf_refPath, m_gbc);
		this.add(tf_refPath);

		m_gbc.gridx = 1;
		m_gbc.gridy = 3;
		m_gbc.insets = new Insets(5, 5, 5, 5);
		tf_resDir = Handler.instance().createTextField("           ", 120, 25, new String[] { "Directory to save the results of the current measurements", "These results can be used as reference for future measurements" });
		tf_resDir.setEnabled(false);
		m_gbl.setConstraints(tf_resDir, m_gbc);
		this.add(tf_resDir);

		m_gbc.gridx = 1;
		m_gbc.gridy = 4;
		// The larger bottom inset closes off the field column on its last row.
		m_gbc.insets = new Insets(5, 5, 10, 5);
		tf_resFileName = Handler.instance().createTextField("          ", 120, 25, new String[] { "The file name to save measurement results", "File will be saved in the directory defined above" });
		m_gbl.setConstraints(tf_resFileName, m_gbc);
		this.add(tf_resFileName);

		m_gbc.gridx = 1;
		m_gbc.gridy = 7;
		m_gbc.insets = new Insets(10, 5, 5, 5);
		m_gbc.gridwidth = 1;
		btn_set = Handler.instance().createButton("Set", null, 100, 20, new String[] { "Set the conditions data", " " });
		btn_set.addActionListener(m_action);
		btn_set.setActionCommand("set_conditions");
		m_gbl.setConstraints(btn_set, m_gbc);
		this.add(btn_set);

		m_gbc.gridx = 0;
		m_gbc.gridy = 8;
		// Save spans all three columns; gridwidth is set back to 1 right after, so the browse
		// buttons take single cells.
		m_gbc.gridwidth = 3;
		final JButton save_button = Handler.instance().createButton("Save Configuration", null, 200, 25, new String[] { "Save current configuration if you want it", "Automatically loaded next time" });
		save_button.addActionListener(m_action);
		save_button.setActionCommand("save_configuration");
		m_gbl.setConstraints(save_button, m_gbc);
		this.add(save_button);

		m_gbc.gridwidth = 1;
		m_gbc.gridx = 2;
		m_gbc.gridy = 2;
		m_gbc.insets = new Insets(5, 5, 5, 5);
		btn.addActionListener(m_action);
		btn.setActionCommand("select_ref");
		m_gbl.setConstraints(btn, m_gbc);
		this.add(btn);

		m_gbc.gridx = 2;
		m_gbc.gridy = 3;
		m_gbc.insets = new Insets(5, 5, 5, 5);
		final JButton btn2 = Handler.instance().createButton("...", null, 30, 20, new String[] { "Select directory to save the results of the current measurements", "These results can be used as reference for future measurements" });
		btn2.addActionListener(m_action);
		btn2.setActionCommand("select_results");
		m_gbl.setConstraints(btn2, m_gbc);
		this.add(btn2);

		m_gbc.gridx = 0;
		m_gbc.gridy = 6;
		log_panel = new LogOptionsPanel();
		m_gbc.gridwidth = 2;
		// fill is left HORIZONTAL, so any component added after this line would stretch too.
		m_gbc.fill = GridBagConstraints.HORIZONTAL;
		m_gbl.setConstraints(log_panel, m_gbc);
		this.add(log_panel);
	}

	/**
	 * Starts the chooser in the cached "calc_results_dir" directory, or USER_DIR when that record
	 * is blank. Only an existing regular file is accepted. Its path goes both to the field and to
	 * the controller. The results directory is filled from the file's parent only while that field
	 * is blank; for example, picking /data/run1.ref fills it with /data only if nothing was set
	 * before.
	 */
	public void selectReferencePath() {
		File file;
		String path = (String) CacheMgr.instance().getCurrentCache().getRecord(Cache.DIRECTORY, "calc_results_dir");
		if (StringUtils.isBlank(path))
			path = Constants.USER_DIR;
		if ((file = Handler.instance().getFile(path, "Select Reference Data", "ref")) != null && file.exists() && !file.isDirectory()) {
			path = file.getPath();
			tf_refPath.setText(path);
			m_controller.setLoadReferencePath(path);
			if (StringUtils.isBlank(tf_resDir.getText())) {
				path = file.getParent();
				tf_resDir.setText(path);
			}
		}
	}

	/**
	 * Splits a file into directory and name, e.g. /data/out.res gives /data and out.res. If the
	 * parent directory does not exist, both fields keep their old text.
	 */
	public void setResultsFile(File f) {
		if (f != null && f.getParentFile().exists()) {
			tf_resDir.setText(f.getParent());
			tf_resFileName.setText(f.getName());
		}
	}

	/**
	 * setSelected does not fire an ActionEvent, so the controller's setMesLog is not called from
	 * here. This only syncs the display.
	 */
	public void setMesLog(boolean status) {
		log_panel.chb_meas.setSelected(status);

	}

	/**
	 * Like setMesLog, this changes only the checkbox; the controller is not told.
	 */
	public void setResultsLog(boolean status) {
		log_panel.chb_results.setSelected(status);
	}

	/**
	 * Passes no extension filter and accepts either a directory or a file; for a file, its parent
	 * directory is used.
	 */
	public void setResultsDirectory() {
		File file;
		String path = (String) CacheMgr.instance().getCurrentCache().getRecord(Cache.DIRECTORY, "calc_results_dir");
		if (StringUtils.isBlank(path))
			path = Constants.USER_DIR;
		if ((file = Handler.instance().getFile(path, "Select results Directory", null)) != null && file.exists()) {
			path = file.isDirectory() ? file.getPath() : file.getParent();
			tf_resDir.setText(path);
		}
	}

	/**
	 * A null stack leaves the previous name in place.
	 */
	public void setFilmstack(FilmStack stack) {
		if (stack != null) {
			tf_flmName.setText(stack.getName());
		}
	}

	/**
	 * A blank or null recipe leaves the previous text unchanged.
	 */
	public void setRecipe(String s) {
		if (StringUtils.isNotBlank(s)) {
			tf_mesRecipe.setText(s);
		}
	}

	// checks the fields one after another, marking the first invalid one and stopping there
	boolean validateInput() {
		boolean status = StringUtils.isNotBlank(tf_mesRecipe.getText().trim());
		Handler.instance().setSpecialBorder(tf_mesRecipe, status);
		if (status) {
			status = StringUtils.isNotBlank(tf_flmName.getText().trim());
			Handler.instance().setSpecialBorder(tf_flmName, status);
			if (status) {
				// Because && binds tighter than ||, this is true when reference data is not used,
				// or when it is used and a path is set.
				status = StringUtils.isNotBlank(tf_refPath.getText().trim()) && cb_noReference.isSelected() || !cb_noReference.isSelected();
				Handler.instance().setSpecialBorder(tf_refPath, status);
				if (status) {
					status = StringUtils.isNotBlank(tf_resDir.getText().trim());
					Handler.instance().setSpecialBorder(tf_resDir, status);
					if (status) {
						status = StringUtils.isNotBlank(tf_resFileName.getText().trim());
						Handler.instance().setSpecialBorder(tf_resFileName, status);
						if (status) {
							// Only reached once every field is filled. The controller's boolean
							// answer decides the outcome, and that answer redraws the name field's
							// border.
							File f = new File(tf_resDir.getText().trim(), tf_resFileName.getText().trim());
							status = m_controller.setResultsSaveFile(f);
							Handler.instance().setSpecialBorder(tf_resFileName, status);
						}
					}
				}
			}
		}
		// The same warning appears whatever field failed; the marked border shows which one.
		if (!status)
			Handler.instance().popMessage(new String[] { "Some of the input values are invalid", "Please correct them and try again" }, "Input data problems", "warning");
		return status;
	}
	

	/**
	 * Non-static inner class, so its listeners can reach the outer m_controller.
	 */
	final class LogOptionsPanel extends JPanel {
		JCheckBox chb_results, chb_meas;

		LogOptionsPanel() {
			// Passing true makes the panel double-buffered.
			super(true);
			// Local alias that lets the anonymous listeners below reach this panel's checkboxes.
			final LogOptionsPanel panel = this;
			this.setBorder(Constants.getBorder(1, "Log options"));
			this.setLayout(new GridLayout(1, 2, 5, 5));
			chb_meas = Handler.instance().createCheckBox("Log measurement", 120, 20, new String[] { "Save raw measurement data", "At each point" }, null, "");
			chb_meas.addActionListener(new ActionListener() {

				@Override
				public final void actionPerformed(ActionEvent e) {
					// Each click sends the box's current state, so the controller follows the
					// user's last toggle.
					m_controller.setMesLog(panel.chb_meas.isSelected());
				}
			});
			this.add(chb_meas);
			chb_results = Handler.instance().createCheckBox("Log results", 100, 20, new String[] { "Save results", "At each point" }, null, "");
			chb_results.addActionListener(new ActionListener() {

				@Override
				public final void actionPerformed(ActionEvent e) {
					// The results box reports through setLog, not through a results-specific
					// method.
					m_controller.setLog(panel.chb_results.isSelected());
				}
			});
			this.add(chb_results);
		}
	}
}
