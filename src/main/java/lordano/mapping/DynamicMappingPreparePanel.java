/*
 * A Swing panel for preparing a dynamic mapping run: the user fills in measurement conditions and
 * a calculation strategy, and the valid values are passed to the DynamicMappingCntl singleton. The
 * constructor builds a CompositePanel, and building it fills in the condition, strategy,
 * parameter-table and constraints fields, so the other methods can only run after construction.
 * The Set button, the "..." button and the strategy panel all report to one shared ActionHandler.
 * That handler checks the fields in a fixed order and fires a SET_CONDITIONS_ACTION property
 * change when every check passes. setFilmstack gives the stack to the controller and refreshes
 * both tables.
 */
package lordano.mapping;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Math.CalculationStrategy;
import lordano.ui.dialog.CommonBatchComponentsFactory;
import lordano.ui.dialog.FilmstackConstraintsTablePanel;
import lordano.ui.dialog.StrategyPanel;
import lordano.utils.Cache;
import lordano.utils.CacheMgr;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.LordaNoException;
import lordano.utils.UtilsLeo;
import lordano.utils.config.ConfigurationManager;
import lordano.utils.table.FilmstackConstraintsFullTableModel;
import lordano.utils.table.ParamTableModel;

/**
 * Top-level panel whose only child is a MappingPanel wrapping the composite of condition tabs and
 * filmstack tables.
 */
public class DynamicMappingPreparePanel extends JPanel {


	/**
	 * Action command of the Set button; it is also the only property name that listeners
	 * registered here receive.
	 */
	public final static String SET_CONDITIONS_ACTION = "set_conditions";
	public final static String SELECT_RESULTS_ACTION = "select_results";

	/**
	 * One handler shared by the Set button, the "..." button and the strategy panel, which sorts
	 * their events by action command.
	 */
	private ActionHandler m_action;
	private ConditionsPanel m_condPanel;
	private CompositePanel m_compositePanel;


	MappingPanel m_mappingPanel;

	private StrategyPanel m_strategyPanel;

	private JTable m_paramTable;



	/**
	 * Starts with no filmstack and is filled only when setFilmstack calls updateTable.
	 */
	private FilmstackConstraintsFullTableModel m_constraintsModel;

	/**
	 * Created lazily by the first addPropertyChangeListener call; while it is null, firing an
	 * event does nothing.
	 */
	private PropertyChangeSupport changeSupport;

	private static Category log4j = Category.getInstance(DynamicMappingPreparePanel.class.getName());



	/**
	 * Edit panel
	 */
	public DynamicMappingPreparePanel() {
		super(true);
		setLayout(new BorderLayout());
		// The handler must exist before CompositePanel is built, because ConditionsPanel and
		// StrategyPanel register it while they are being constructed.
		m_action = new ActionHandler();
		setBorder(Constants.getBorder(2, ""));
		// Building this panel assigns m_condPanel, m_strategyPanel, m_paramTable and
		// m_constraintsModel as side effects.
		m_compositePanel = new CompositePanel();
		m_mappingPanel = new MappingPanel(m_compositePanel, "Measurement Conditions");
		add(m_mappingPanel);

	}


	/**
	 * Set name of mapping recipe to the panel
	 * @param recipeName
	 */
	public void setMappingRecipeName(String recipeName) {
		// The field is disabled, so this setter is the only way the mapping recipe name reaches
		// it.
		m_condPanel.tf_mapRecipe.setText(recipeName);
	}

	/**
	 * Set name of measurement recipe to the panel
	 * @param recipeName
	 */
	public void setMeasurementRecipeName(String recipeName) {
		m_condPanel.tf_mesRecipe.setText(recipeName);
	}




	/**
	 * Show the filmstack and load its parameters and constraints
	 * @param stack
	 */
	public void setFilmstack(FilmStack stack) {
		// A null stack leaves the display, the tables and the controller unchanged.
		if(stack == null)
			return;
		m_condPanel.tf_flmName.setText(stack.getName());

		DynamicMappingCntl.getInstance().setFilmstack(stack);
		m_constraintsModel.updateTable(stack);
		((ParamTableModel)m_paramTable.getModel()).clear();

		// The table was cleared just before, so a null or empty list leaves it empty instead of
		// showing the previous stack's parameters.
		ArrayList parameters = stack.getDisplayedAndCalculatedParameters();
		if ((parameters != null) && !parameters.isEmpty())
			((ParamTableModel)m_paramTable.getModel()).setParameters(parameters);

		// Guards the strategy panel with a null check before passing it the new base filmstack.
		if(m_strategyPanel != null)
			m_strategyPanel.setBaseFilmstack(stack);


	}



	/**
	 * Add property change support to the panel
	 * @param propName
	 * @param oldValue
	 * @param newValue
	 */
	@Override
	public void firePropertyChange(String propName, boolean oldValue, boolean newValue)
	{
		// Overrides only the boolean overload. With no listener added there is no support object,
		// so nothing is fired.
		if(changeSupport == null)
			return;
		changeSupport.firePropertyChange(propName, oldValue, newValue);
	}



	/**
	 * Remove property change listener
	 * @param listener
	 */
	@Override
	public synchronized void removePropertyChangeListener(PropertyChangeListener listener)
	{
		// Listeners are only ever registered under SET_CONDITIONS_ACTION, so removal uses that
		// same property name.
		if(listener != null && changeSupport != null)
		{
			changeSupport.removePropertyChangeListener(SET_CONDITIONS_ACTION, listener);
			return;
		}
		else
			return;
	}


	/**
	 * Add property change listener
	 * @param listener
	 */
	@Override
	public synchronized void addPropertyChangeListener(PropertyChangeListener listener)
	{
		if(listener == null)
			return;
		if(changeSupport == null)
			changeSupport = new PropertyChangeSupport(this);

		// Registering under a fixed property name means the listener hears only the conditions
		// event, not the component's general Swing property changes.
		changeSupport.addPropertyChangeListener(SET_CONDITIONS_ACTION, listener);
	}






	/**
	 * Lays out the condition/strategy tabs in rows 0 and 1 and the filmstack table tabs in row 2,
	 * all in one column.
	 */
	final class CompositePanel extends JPanel
	{

		CompositePanel() {
			super(true);
			GridBagLayout l = new GridBagLayout();
			setLayout(l);
			setBorder(Constants.getBorder(2, ""));

			GridBagConstraints gc = new GridBagConstraints();
			// A height of two rows with fill BOTH and weights of 1 lets the upper tabs absorb the
			// extra space.
			gc.gridheight = 2;
			gc.gridwidth = 1;
			gc.gridx = 0;
			gc.gridy = 0;

			gc.weightx = 1;
			gc.weighty = 1;
			gc.insets = new Insets(5, 5, 5, 5);
			gc.fill = GridBagConstraints.BOTH;

			m_condPanel = new ConditionsPanel();


			JTabbedPane tp = new JTabbedPane();
			tp.setTabPlacement(JTabbedPane.BOTTOM);
			tp.addTab("Measurement Conditions", m_condPanel);
			m_strategyPanel = new StrategyPanel();
			// The strategy panel sends "disable_strategy" and "update_strategy" commands to the
			// shared handler.
			m_strategyPanel.addActionListener(m_action);
			tp.addTab("Calculation Strategy", m_strategyPanel);
			l.setConstraints(tp, gc);
			add(tp);


			JTabbedPane inner_constraintPanel = new JTabbedPane();
			gc.gridx = 0;
			gc.gridy = 2;

			// The constraints object is reused, so weightx and weighty stay at 1 from above; only
			// height and fill change for the table tabs.
			gc.gridheight = 1;
			gc.fill = GridBagConstraints.HORIZONTAL;
			gc.insets = new Insets(5, 5, 5, 5);
			m_paramTable = new JTable();
			String[] tb1Desc = new String[]{"Selected Calculated parameters of the filmstack"};
			inner_constraintPanel.add("Calculated/Displayed Parameters", CommonBatchComponentsFactory.getParametersTable(m_paramTable, 250, 80, tb1Desc));

			m_constraintsModel = new FilmstackConstraintsFullTableModel(null);
			inner_constraintPanel.add("Parameters Constraints", new FilmstackConstraintsTablePanel(m_constraintsModel));


			l.setConstraints(inner_constraintPanel, gc);
			add(inner_constraintPanel);
		}
	}




	/**
	 * A form grid with labels in column 0, inputs in column 1 and the directory "..." button in
	 * column 2 beside the results directory field.
	 */
	final class ConditionsPanel extends JPanel
	{


		/**
		 * Package-private so that the ActionHandler and the outer setters can read and write them
		 * directly.
		 */
		JTextField tf_mapRecipe, tf_mesRecipe, tf_flmName, tf_resDir, tf_resFileName, tf_aoi,tf_sampleID;
		JTextArea ta_comment;
		ConditionsPanel() {
			super(true);
			setBorder(Constants.getBorder(1, "Selected Conditions"));
			GridBagLayout l = new GridBagLayout();
			setLayout(l);

			GridBagConstraints gc = new GridBagConstraints();
			gc.gridheight = 1;
			gc.gridwidth = 1;
			gc.gridx = 0;
			gc.gridy = 0;

			gc.insets = new Insets(10, 5, 5, 5);
			JLabel l1 = new JLabel("Mapping Recipe:");
			l1.setHorizontalAlignment(SwingConstants.RIGHT);
			l.setConstraints(l1, gc);
			add(l1);

			gc.gridx = 0;
			gc.gridy = 1;
			gc.insets = new Insets(5, 5, 5, 5);
			JLabel l11 = new JLabel("Measurement recipe:");
			l11.setHorizontalAlignment(SwingConstants.RIGHT);
			l.setConstraints(l11, gc);
			add(l11);


			gc.gridx = 0;
			gc.gridy = 2;
			gc.insets = new Insets(5, 5, 5, 5);
			JLabel l2 = new JLabel("Filmstack Name:");
			l2.setHorizontalAlignment(SwingConstants.RIGHT);
			l.setConstraints(l2, gc);
			add(l2);

			gc.gridx = 0;
			gc.gridy = 3;
			gc.insets = new Insets(5, 5, 5, 5);
			JLabel l3 = new JLabel("Results Directory:");
			l3.setHorizontalAlignment(SwingConstants.RIGHT);
			l.setConstraints(l3, gc);
			add(l3);

			gc.gridx = 0;
			gc.gridy = 4;
			gc.insets = new Insets(5, 5, 5, 5);
			JLabel l4 = new JLabel("Results Name:");
			l4.setHorizontalAlignment(SwingConstants.RIGHT);
			l.setConstraints(l4, gc);
			add(l4);

			gc.gridx = 0;
			gc.gridy = 5;
			gc.insets = new Insets(5, 5, 10, 5);
			JLabel l5 = new JLabel("Angle of Incidence (deg):");
			l5.setHorizontalAlignment(SwingConstants.RIGHT);
			l.setConstraints(l5, gc);
			add(l5);


			// Row 6 is left for the two logging check boxes, so the Sample ID label goes in row 7.
			gc.gridx = 0;
			gc.gridy = 7;
			gc.insets = new Insets(5, 5, 10, 5);
			JLabel l7 = new JLabel("Sample ID");
			l7.setHorizontalAlignment(SwingConstants.RIGHT);
			l.setConstraints(l7, gc);
			add(l7);


			String[] tbDesc1 = new String[]{"The name of the measurement recipe",
					"used to perform measurement"};
			gc.gridx = 1;
			gc.gridy = 0;
			gc.insets = new Insets(10, 5, 5, 5);
			// The placeholder is only blanks, which trim to empty, so Set fails until
			// setMappingRecipeName supplies a name.
			tf_mapRecipe = Handler.instance().createTextField("          ", 120, 25, tbDesc1);
			tf_mapRecipe.setEnabled(false);
			l.setConstraints(tf_mapRecipe, gc);
			add(tf_mapRecipe);

			gc.gridx = 1;
			gc.gridy = 1;
			gc.insets = new Insets(5, 5, 5, 5);
			String[] tbDesc9 = new String[]{"Measurement recipe used for measurement",
					"Recipe defines control parameters: the range, number of averages, time, etc."};
			tf_mesRecipe = Handler.instance().createTextField("         ", 120, 25, tbDesc9);
			tf_mesRecipe.setEnabled(false);
			l.setConstraints(tf_mesRecipe, gc);
			add(tf_mesRecipe);



			gc.gridx = 1;
			gc.gridy = 2;
			gc.insets = new Insets(5, 5, 5, 5);
			String[] tbDesc2 = new String[]{"Filmstack used during the measurement",
					"This filmstacks will be modified using selected reference data"};
			tf_flmName = Handler.instance().createTextField("         ", 120, 25, tbDesc2);
			tf_flmName.setEnabled(false);
			l.setConstraints(tf_flmName, gc);
			add(tf_flmName);

			gc.gridx = 1;
			gc.gridy = 3;
			gc.insets = new Insets(5, 5, 5, 5);
			String[] tbDesc3 = new String[]{"Directory to save the results of the current measurements",
					"These results can be used as reference for future measurements"};
			// Disabled, so the results directory can only be filled through the "..." button's
			// chooser.
			tf_resDir = Handler.instance().createTextField("           ", 120, 25, tbDesc3);
			tf_resDir.setEnabled(false);
			l.setConstraints(tf_resDir, gc);
			add(tf_resDir);

			gc.gridx = 1;
			gc.gridy = 4;
			gc.insets = new Insets(5, 5, 10, 5);
			String[] tbDesc4 = new String[]{"The file name to save measurement results",
					"File will be saved in the directory defined above"};
			tf_resFileName = Handler.instance().createTextField("          ", 120, 25, tbDesc4);
			l.setConstraints(tf_resFileName, gc);
			add(tf_resFileName);



			gc.gridx = 1;
			gc.gridy = 5;
			gc.insets = new Insets(5, 5, 10, 5);
			String[] tbDesc5 = new String[]{"The actual angle of incidence value",
					"That is used in the measurement"};
			// The default trims to "0.0", which already passes the 0 to 90 degree check.
			tf_aoi = Handler.instance().createTextField("   0.0       ", 120, 25, tbDesc5);
			l.setConstraints(tf_aoi, gc);
			add(tf_aoi);

			gc.gridx = 0;
			gc.gridy = 6;
			gc.gridwidth = 1;

			JCheckBox cb_log = new JCheckBox("Save results(each point)");
			// The instance initializer copies the effectively-final local box into a field. Each
			// click sends the current checked state, so the controller hears nothing until the box
			// is first toggled.
			cb_log.addActionListener(new ActionListener() {
				private JCheckBox checkBox;
				{
					checkBox = cb_log;
				}
				@Override
				public final void actionPerformed(ActionEvent e) {
					DynamicMappingCntl.getInstance().setLog(checkBox.isSelected());
				}
			});
			l.setConstraints(cb_log, gc);
			add(cb_log);

			gc.gridx = 1;
			gc.gridy = 6;
			gc.gridwidth = 1;

			JCheckBox cb_logMes = new JCheckBox("Save raw data(each point)");
			cb_logMes.addActionListener(new ActionListener() {
				private JCheckBox checkBox;
				{
					checkBox = cb_logMes;
				}
				@Override
				public final void actionPerformed(ActionEvent e) {
					DynamicMappingCntl.getInstance().setMesLog(checkBox.isSelected());
				}
			});
			l.setConstraints(cb_logMes, gc);
			add(cb_logMes);


			gc.gridwidth = 1;
			gc.gridx = 1;
			gc.gridy = 7;
			gc.insets = new Insets(5, 5, 10, 5);
			String[] tbDesc7 = new String[]{"The ID of the sample",
					"That is used in the measurement"};
			// The default text "ID" is passed to the controller as the wafer ID unless the user
			// changes it.
			tf_sampleID = Handler.instance().createTextField("ID", 120, 25, tbDesc7);
			l.setConstraints(tf_sampleID, gc);
			add(tf_sampleID);



			gc.gridx = 0;
			gc.gridy = 8;
			gc.gridwidth = 2;
			gc.fill = GridBagConstraints.BOTH;
			gc.weightx = 1;
			gc.insets = new Insets(5, 5, 10, 5);
			String[] tbDesc6 = new String[]{"The comment related to this",
					"Sample  measurement"};
			ta_comment = new JTextArea();
			JScrollPane sp_comment = Handler.instance().createScrolledComponent(250, 50, ta_comment, "Measurement Comment:");
			l.setConstraints(sp_comment, gc);
			add(sp_comment);



			gc.gridx = 1;
			gc.gridy = 9;
			gc.gridwidth = 1;
			gc.insets = new Insets(10, 5, 5, 5);
			String[] tbDesc8 = new String[]{"Set the conditions data",
					" "};
			JButton b_ok = Handler.instance().createButton("Set", null, 100, 20, tbDesc8);
			b_ok.addActionListener(m_action);
			// The command is read when the event fires, so setting it after the listener is added
			// is harmless.
			b_ok.setActionCommand(SET_CONDITIONS_ACTION);
			l.setConstraints(b_ok, gc);
			add(b_ok);


			gc.gridx = 2;
			gc.gridy = 3;
			gc.insets = new Insets(5, 5, 5, 5);
			String[] tbDesc31 = new String[]{"Select directory to save the results of the current measurements",
					"These results can be used as reference for future measurements"};
			JButton b_dir = Handler.instance().createButton("...", null, 30, 20, tbDesc31);
			b_dir.addActionListener(m_action);
			b_dir.setActionCommand(SELECT_RESULTS_ACTION);
			l.setConstraints(b_dir, gc);
			add(b_dir);
		}

	}


	/**
	 * Handles every action command used by this panel. It reads the form through the enclosing
	 * instance at event time, because it is created before the form exists.
	 */
	final class ActionHandler implements ActionListener
	{
		private DynamicMappingPreparePanel owner;
		ActionHandler() {
			owner = DynamicMappingPreparePanel.this;
		}


		@Override
		public final void actionPerformed(ActionEvent e) {
			String command = e.getActionCommand();

			if(command.equals(SET_CONDITIONS_ACTION))
			{
				ConditionsPanel panel = owner.m_condPanel;
				//validate the recipe
				boolean valid = StringUtils.isNotBlank(panel.tf_mapRecipe.getText().trim());
				Handler.instance().setSpecialBorder(panel.tf_mapRecipe, valid);
				// The trimmed mapping recipe name is stored in the controller even when blank,
				// before the validity result is acted on.
				DynamicMappingCntl.getInstance().setMapRecipeName(panel.tf_mapRecipe.getText().trim());
				// The checks run in this order: mapping recipe, filmstack name, results directory,
				// file name, controller acceptance of the file, then the angle. The first failure
				// stops the chain, and later fields keep their earlier borders. The measurement
				// recipe is not checked.
				if(valid)
				{
					valid = StringUtils.isNotBlank(panel.tf_flmName.getText().trim());
					Handler.instance().setSpecialBorder(panel.tf_flmName, valid);
					if(valid)
					{
						//validate the results directory
						valid = StringUtils.isNotBlank(panel.tf_resDir.getText().trim());
						Handler.instance().setSpecialBorder(panel.tf_resDir, valid);
						if(valid)
						{
							valid = StringUtils.isNotBlank(panel.tf_resFileName.getText().trim());

							Handler.instance().setSpecialBorder(panel.tf_resFileName, valid);
							if(valid)
							{
								// Joins the directory and file name; for example, "/data" and
								// "run1.txt" give /data/run1.txt.
								File resFile = new File(panel.tf_resDir.getText().trim(), panel.tf_resFileName.getText().trim());
								valid = DynamicMappingCntl.getInstance().setResultsFile(resFile);
								// Re-marks the file name field with the controller's verdict,
								// replacing the earlier non-blank result.
								Handler.instance().setSpecialBorder(panel.tf_resFileName, valid);

							}
							if(valid)
							{
								String aoi = panel.tf_aoi.getText().trim();
								// The angle must parse as a double in the range 0 inclusive to 90
								// exclusive; for example, "45" passes while "90" and "-1" fail.
								// The short-circuit means the string is only converted after it is
								// known to be numeric.
								valid = StringUtils.isNotBlank(aoi)
								&& UtilsLeo.isDoubleString(aoi)
								&& UtilsLeo.stringToDouble(aoi) >=0.0
								&& UtilsLeo.stringToDouble(aoi) < 90.0;
								Handler.instance().setSpecialBorder(panel.tf_aoi, valid);
								if(valid)
								{
									DynamicMappingCntl.getInstance().setAngle(UtilsLeo.stringToDouble(aoi));

									String comment = panel.ta_comment.getText();
									// A blank comment is not sent, so the controller keeps any
									// comment it already had.
									if (StringUtils.isNotBlank(comment)) {
										DynamicMappingCntl.getInstance().setComments(comment);
									}
								}
								// Runs whenever the results file was accepted, even if the angle
								// failed, and passes the untrimmed text.
								DynamicMappingCntl.getInstance().setWaferID(panel.tf_sampleID.getText());

							}
						}
					}
				}
				// A failure at any step produces this single generic warning.
				if(!valid)
				{
					String probDesc[] = new String[]{"Some of the input values are invalid",
							"Please correct them and try again"};
					Handler.instance().popMessage(probDesc, "Input data problems", "warning");
				}
				if(valid)
				{
					// Old and new values differ, so PropertyChangeSupport delivers the event,
					// since it skips events whose old and new values are equal.
					owner.firePropertyChange(SET_CONDITIONS_ACTION, false, true);
					System.out.println("Property change " + SET_CONDITIONS_ACTION + " was fired");
				}

			}
			else if(command.equals(SELECT_RESULTS_ACTION))
			{
				ConditionsPanel panel = owner.m_condPanel;
				// The chooser starts at the cached results directory, or at USER_DIR when the
				// cache has no value for it.
				String tmpDir = (String)CacheMgr.instance().getCurrentCache().getRecord(Cache.DIRECTORY, "calc_results_dir");
				if(StringUtils.isBlank(tmpDir))
					tmpDir = Constants.USER_DIR;

				File selectedFile = Handler.instance().getFile(tmpDir, "Select results Directory", null);
				if(selectedFile != null && selectedFile.exists())
				{
					// If a plain file is picked, its parent is used; for example, choosing
					// /data/a.txt fills in /data.
					String path = selectedFile.isDirectory() ? selectedFile.getPath() : selectedFile.getParent();
					panel.tf_resDir.setText(path);
				}

			}
			else if(command.equals("disable_strategy"))
			{
				// Unchecking clears the controller's strategy. Checking does nothing here, because
				// a strategy is only set on "update_strategy".
				if(!( (AbstractButton)e.getSource()).isSelected())
					DynamicMappingCntl.getInstance().setStrategy(null);

			}
			else if(command.equals("update_strategy"))
			{
				CalculationStrategy strategy;
				try
				{
					// If building the strategy throws, the controller keeps its previous strategy
					// and the user sees the exception's description.
					strategy = owner.m_strategyPanel.getStrategy();
					DynamicMappingCntl.getInstance().setStrategy(strategy);
				}
				catch(LordaNoException ex)
				{
					Handler.instance().popMessage(ex.getMessageDescription(), "Problem building strategy", "warning");
				}
			}
		}
	}





	/**
	 * Standalone launcher: it sets up logging, look-and-feel and a user profile before building
	 * the panel. It then shows the panel in a modal dialog, so setVisible blocks until the dialog
	 * closes.
	 */
	public static void main(String args[]) {

		Handler.instance().configureLog();
		Handler.instance().setLookFeel();
		ConfigurationManager.instance().loadUserProfile("Administrator");
		DynamicMappingPreparePanel p = new DynamicMappingPreparePanel();
		JDialog d = new JDialog(UtilsLeo.getFrame(), true);
		d.getContentPane().add(p);

		d.pack();
		UtilsLeo.centerDialog(d);
		d.setVisible(true);
	}



}
