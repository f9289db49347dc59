/*
 * Builds the preparation panel of the dynamic measurement dialog and keeps its subpanels in step
 * with the shared DynamicMeasurementCntl singleton. The constructor lays out a grid of tabbed
 * panes and panels, gives each one the same ActionHandler, and then fills the recipe list from the
 * database. Button commands reach actionPerformed, which either forwards them to the list or
 * conditions panels or changes the controller's acquisition strategy and calculation option.
 * loadConfiguration reads the controller's saved XML document back into the panels, while
 * setFilmstack and setRecipe push a new selection into both the controller and the panels.
 */
package lordano.ui.dialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.apache.commons.lang.StringUtils;
import org.jdom.Document;
import org.jdom.Element;

import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Store.DbManager;
import lordano.ui.controls.DynamicMeasurementCntl;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.config.ConfigurationManager;
import lordano.utils.table.FilmstackConstraintsFullTableModel;
import lordano.utils.table.ParamTableModel;

/**
 * The list panel is handed this panel in the constructor; setFilmstack, setRecipe and
 * getRecipesList are the DynamicMeasPrepareIF methods it implements.
 */
public class DynamicMeasPreparePanel extends JPanel implements DynamicMeasPrepareIF
{
	private static final long serialVersionUID = -214982800345908728L;
	/**to get back to owner dialog**/
	private Window m_ownerWindow;
	/**
	 * Created by the field initializer, before the constructor body runs, so the one handler
	 * already exists when it is passed to the conditions, strategy, calculation and list panels.
	 */
	private ActionHandler m_action = new ActionHandler();
	/**condition panel - first tab **/
	private SelectedMesConditionsPanel m_condPanel;
	/** list of recipes and filmstacks **/
	private DynamicMeasListsPanel m_listPanel;
	/**parameter table second tab**/
	private JTable m_paramTable;
	/**filmstack constraints model table**/
	private FilmstackConstraintsFullTableModel m_constraintsModel;
	/**Filmstack RT correction table - the third tab**/
	private FilmstackConditionsPanel m_flmConditionsPanel;
	/**sensor position panel control middle panel**/
	private PositionSensorPanel m_sensorPanel;
	/**measurement strategy page- first tab of the middle panel**/
	private MeasStrategyPanel m_strategyPanel;
	/**display option panel - third tab of middle panel**/
	private DynamicDisplayOptionsPanel m_displayOptionPanel;
	/**calculation option panel - second tab of middle panel**/
	private CalcOptionsPanel m_calcOptionsPanel;

	/**constructor**/
	public DynamicMeasPreparePanel(boolean isRemoteControl)
	{
		// The true argument asks JPanel for double buffering.
		super(true);
		// The remote flag is stored on the shared controller before any child panel is built from
		// that controller.
		DynamicMeasurementCntl.getInstance().setRemote(isRemoteControl);
		//create the main layout
		GridBagLayout gridbag = new GridBagLayout();
		this.setLayout(gridbag);
		this.setBorder(Constants.getBorder(2, ""));
		//place the three vertical panels
		GridBagConstraints c = null;		
		// One constraints object is reused for every cell; this works because
		// GridBagLayout.setConstraints stores a copy, so later edits to c do not move components
		// that were already added.
		c = new GridBagConstraints();
		// The recipe tab fills column 0 across rows 0 and 1, next to the two stacked tab panes in
		// column 1.
		c.gridheight = 2;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(10, 5, 5, 5);
		c.fill = GridBagConstraints.BOTH;
		m_recipeTab = new JTabbedPane(); 
		m_condPanel = new SelectedMesConditionsPanel(m_action, DynamicMeasurementCntl.getInstance());
		m_recipeTab.add("Batch Conditions", m_condPanel);
		gridbag.setConstraints(m_recipeTab, c);
		add(m_recipeTab);
		
		JTabbedPane pane = new JTabbedPane(); //param and auxiliary info tabs
		// Column 1, row 0 holds the parameter tabs; gridheight goes back to 1, while fill BOTH and
		// gridwidth 1 carry over from the first cell.
		c.gridx = 1;
		c.gridy = 0;
		c.gridheight = 1;
		c.insets = new Insets(10, 5, 5, 5);
		m_paramTable = new JTable();
		JScrollPane scrollPane = CommonBatchComponentsFactory.getParametersTable(m_paramTable,
				 250, 100, new String[]{"Selected Calculated parameters of the filmstack"});
		pane.add("Calculated/Displayed Parameters", scrollPane);
		// The constraints model starts without a filmstack and is filled by updateTable when one
		// is chosen or loaded.
		m_constraintsModel = new FilmstackConstraintsFullTableModel(null);
		FilmstackConstraintsTablePanel constraintPane = new FilmstackConstraintsTablePanel(m_constraintsModel);
		pane.add("Parameters Constraints", constraintPane );
		//make this panel scroll
		m_flmConditionsPanel = new FilmstackConditionsPanel();
		JComponent rtConditionsPane = Handler.instance().createScrolledComponent(250, 100, m_flmConditionsPanel, "");
		pane.add("R/T Correction", rtConditionsPane );
		gridbag.setConstraints(pane, c);
		add(pane);
		// Column 1, row 1 holds the strategy, calculation and display option tabs, under the
		// parameter tabs.
		c.gridx = 1;
		c.gridy = 1;
		c.gridheight = 1;
		c.insets = new Insets(5, 5, 5, 5);
	//strategy tab panel
		JTabbedPane sensorTabPane = new JTabbedPane();
		gridbag.setConstraints(sensorTabPane, c);
		
		add(sensorTabPane);
		m_strategyPanel = new MeasStrategyPanel(m_action, 
				DynamicMeasurementCntl.getInstance(), m_ownerWindow);
		sensorTabPane.addTab("Measurement strategy", m_strategyPanel);
		
		
		m_calcOptionsPanel = new CalcOptionsPanel(m_action);
		sensorTabPane.addTab("Calculation options", m_calcOptionsPanel);
		
		m_displayOptionPanel = new DynamicDisplayOptionsPanel(
				DynamicMeasurementCntl.getInstance());
		sensorTabPane.addTab("Display options", m_displayOptionPanel);
		
		// Row 2 holds the recipe and filmstack lists in column 0 and the sensor position panel in
		// column 1, each one row high.
		c.gridx = 0;
		c.gridy = 2;
		c.insets = new Insets(5, 5, 5, 5);
		m_listPanel = new DynamicMeasListsPanel(m_action, 
				DynamicMeasurementCntl.getInstance(), this);
		gridbag.setConstraints(m_listPanel, c);
		add(m_listPanel);
		
		c.gridx = 1;
		c.gridy = 2;   
		c.insets = new Insets(5, 5, 5, 5);
		m_sensorPanel = new PositionSensorPanel();
		gridbag.setConstraints(m_sensorPanel, c);
		add(m_sensorPanel);
		// This must come last, because getRecipesList writes into m_listPanel, which only exists
		// from this point on.
		getRecipesList();
	}
	//set the owner window
	public void setOwnerWindow(Window owner)
	{
		m_ownerWindow = owner;
	}
	public void loadConfiguration()
	{
		// If the controller returns no document, the panels keep their defaults.
		Document doc = DynamicMeasurementCntl.getInstance().loadConfiguration();
		if(doc == null) return;
		Element rootElement = doc.getRootElement();
///////////1. Set the result log
		String res = rootElement.getChildTextTrim("LOG");
		// Boolean.valueOf gives true only for the text "true" in any case, so a missing or other
		// LOG value turns the log off.
		m_condPanel.setResultsLog(Boolean.valueOf(res));
		res = rootElement.getChildTextTrim("MES_LOG");
		m_condPanel.setMesLog(Boolean.valueOf(res));
		res = rootElement.getChildTextTrim("RESULTS_FILE");
		// A blank or missing path leaves the current results file unchanged.
		if(StringUtils.isNotBlank(res))
		{
			m_condPanel.setResultsFile(new File(res));
		}
		res = rootElement.getChildTextTrim("CALC_OPTION");
		// The stored text is passed as is; it is expected to be one of the CalcOptionsPanel option
		// commands that actionPerformed also accepts.
		m_calcOptionsPanel.setCalcOption(res);
		res = rootElement.getChildTextTrim("RECIPE_STRATEGY");
		int strategy = Integer.parseInt(res);
		res = rootElement.getChildTextTrim("ACQUSITION_STRATEGY");
		// Integer.parseInt throws NumberFormatException for missing or non-numeric text, which
		// stops the load before the recipe and filmstack are applied.
		strategy = Integer.parseInt(res);
		// The three branches use the same labels and flags as the matching actionPerformed
		// commands, and they also select the strategy button so the UI shows the loaded choice.
		// Any other number configures nothing.
		if(strategy == 0)
		{
			configureAcquisition(0, "Maximum Number Points: ",
					new String[]{"Maximum number of measurement points:", 
							"The process is stop when this number of", "Measurements are completed"}, true);
			m_strategyPanel.selectStrategyButton(0);
		}
		else if(strategy == 1)
		{
			configureAcquisition(1, "Maximum time interval(s): ",
					new String[]{"A time interval between two", "sequential measurements"
					}, true);
			m_strategyPanel.selectStrategyButton(1);
			
		}
		else if(strategy == 2)
		{
			configureAcquisition(2, "", 
					new String[]{"Perform sequential measurements", "As dast as possible - without time interval"
					}, false);
			m_strategyPanel.selectStrategyButton(2);
		}
		// Only strategies 0 and 1 show an input field, so only they read ACQUSITION_VALUE; for
		// example, strategy 1 with the value 30 sets a 30 second interval.
		if((strategy == 0) ||
			(strategy == 1))
		{
			Element rs = rootElement.getChild("ACQUSITION_VALUE");
			int num = Integer.parseInt(rs.getTextTrim());
			m_strategyPanel.setAcquisitionValue(num);
		}
		String rname = rootElement.getChildTextTrim("RECIPE_NAME");
		m_condPanel.setRecipe(rname);
		// A missing FILMSTACK element ends the load after the recipe has been set.
		Element  filmstack = rootElement.getChild("FILMSTACK");
		if(filmstack == null) return;
		String fname = filmstack.getTextTrim();
		if(StringUtils.isNotBlank(fname))
		{
			// The filmstack is looked up by name among the database's "Filmstack" items; if no
			// item is found, the panels keep what they showed before.
			FilmStack ss = (FilmStack)DbManager.instance().getItem("Filmstack", fname);
			if(ss != null)
			{
				// These steps repeat setFilmstack's panel updates, but the controller is not given
				// the filmstack on this path.
				m_condPanel.setFilmstack(ss);;
				m_constraintsModel.updateTable(ss);
				((ParamTableModel)m_paramTable.getModel()).clear();
				ArrayList params = ss.getCalcParameters();
				if(params != null && ! params.isEmpty())
					((ParamTableModel)m_paramTable.getModel()).setParameters(params);
				m_flmConditionsPanel.setFilmstack(ss);
			}
		}	
	}
	/**SetFilmstack**/
	@Override
	public void setFilmstack(FilmStack filmstack)
	{
		// The filmstack must not be null, because getCalcParameters is called on it below.
		m_condPanel.setFilmstack(filmstack);
		DynamicMeasurementCntl.getInstance().setFilmstack(filmstack);
		m_constraintsModel.updateTable(filmstack);
		((ParamTableModel)m_paramTable.getModel()).clear();
		ArrayList params = filmstack.getCalcParameters();
		if(params != null && ! params.isEmpty())
			((ParamTableModel)m_paramTable.getModel()).setParameters(params);
		m_flmConditionsPanel.setFilmstack(filmstack);
	}
	/**SetRecipe**/
	@Override
	public void setRecipe(String recipeName)
	{
		// The controller is updated before the conditions panel shows the new name.
		DynamicMeasurementCntl.getInstance().setMesRecipe(recipeName);
		m_condPanel.setRecipe(recipeName);
	}
	/**Get the measuremnt recipes from the database **/
	@Override
	public void getRecipesList()
	{
		// A null or empty result leaves the list panel unchanged.
		String[] lists = DbManager.instance().getItems("Measurement_recipe", null);
		if(lists == null || lists.length <= 0) return;
		m_listPanel.addRecipes(lists);
	}
	/**ActionHandler for commands **/
	final class ActionHandler implements ActionListener
    {
        private DynamicMeasPreparePanel panel;
        
        ActionHandler()
        {
            // Holds the enclosing panel so the handler can reach its private subpanels.
            panel = DynamicMeasPreparePanel.this;
        }
        @Override
        public final void actionPerformed(ActionEvent event)
        {
            // The command is compared against each known command in turn, and the first match
            // returns. Unknown commands do nothing.
            String command2 = event.getActionCommand();
            if(command2.equals(DynamicMeasurementConstantsIF.GET_RECIPES_ACTION))
            {
                panel.m_listPanel.loadRecipesList();
                return;
            }
            if(command2.equals(DynamicMeasurementConstantsIF.SHOW_FILMSTACK))
            {
                panel.m_listPanel.editSelectedFilmstack();
                return;
            }
            if(command2.equals(DynamicMeasurementConstantsIF.SET_FILMSTACK))
            {
                panel.m_listPanel.selectFilmstack();
                return;
            }
            if(command2.equals(DynamicMeasurementConstantsIF.SET_RECIPE))
            {
                panel.m_listPanel.selectRecipe();
                return;
            }
            if(command2.equals(DynamicMeasurementConstantsIF.SHOW_RECIPE))
            {
                panel.m_listPanel.reviewSelectedRecipe();
                return;
            }
            if(command2.equals(DynamicMeasurementConstantsIF.SET_CONDITIONS_ACTION))
            {
                panel.m_condPanel.validateInput();
                return;
            }
            if(command2.equals(DynamicMeasurementConstantsIF.SELECT_REFERENCE_ACTION))
            {
                panel.m_condPanel.selectReferencePath();
                return;
            }
            if (command2.equals(DynamicMeasurementConstantsIF.SELECT_RESULTS_ACTION))
            {
                panel.m_condPanel.setResultsDirectory();
                return;
            }
            if (command2.equals(DynamicMeasurementConstantsIF.ACQUISITION_STRATEGY[0]))
            {
                // These strategy branches set the controller and the input field. Unlike
                // loadConfiguration, they do not reselect the strategy button.
                panel.configureAcquisition(0,
                        "Maximum Number Points: ", new String[] {
                                "Maximum number of measurement points:", "The process is stop when this number of",
                        "Measurements are completed"}, true);
                return;
            }
            if (command2.equals(DynamicMeasurementConstantsIF.ACQUISITION_STRATEGY[1]))
            {
            	panel.configureAcquisition(1,
                        "Maximum time interval(s): ", new String[] {
                                "A time interval between two", "sequential measurements"}, true);
                return;
            }
            if (command2.equals(DynamicMeasurementConstantsIF.ACQUISITION_STRATEGY[2]))
            {
            	panel.configureAcquisition(2, 
            			"", new String[] {
                                "Perform sequential measurements", "As dast as possible - without time interval"}, false);
                return;
            }
            // The command string itself is the calculation option stored on the controller.
            if (command2.equals(CalcOptionsPanel.FFT) || command2.equals(CalcOptionsPanel.FFT_ML) ||
            		command2.equals(CalcOptionsPanel.ML_FITTING))
            {
            	DynamicMeasurementCntl.getInstance().setCalculationOption(command2);
            	return;
            }
            if (command2.equals(DynamicMeasurementConstantsIF.SAVE_CONFIGURATION))
            {
            	// On success a fading notice is shown; on failure a warning dialog points to the
            	// log.
            	boolean ok = DynamicMeasurementCntl.getInstance().saveConfiguration();
            	if(ok)
            	{
            		Handler.instance().popFadeWindow(
            				new String[]{"Current configuration was saved successfully",
            						"It will be loaded next time you start Dynamic measurement"});
            	}
            	else 
            	{
            		Handler.instance().popMessage(
            				new String[]{"There was a problem saving confugration", "Please check the log for details"},
    						"Prolbme saving configuration", 
    						"warning");
            	}
            }
            
        }
    }
//////PRIVATE METHODS/////////////
	/**Configure the acquisition condistions**/
	private void configureAcquisition(int strategy, String valueLabel, String[] infoLabel, boolean visible)
	{
		// Sets the strategy on the controller first, then shows or hides the value field with its
		// label and help lines. Strategy 2 passes an empty label and hides the field.
		DynamicMeasurementCntl.getInstance().setAcqusitionStrategy(strategy);
		m_strategyPanel.setInputFieldVisible(valueLabel, visible, infoLabel);
		
	}
	public void setSensorSimulationMode(boolean simulated, int axis)
	{
		// The call passes straight to the sensor position panel.
		m_sensorPanel.setSimulatedMode(simulated, axis);
	}
	/////PRIVATE variables
	private JTabbedPane m_recipeTab;
    
    //testing
	public static void main(String[] args)
	{
		// This test entry loads the Administrator profile, shows the panel in a modal dialog on
		// the shared frame, and sets that dialog as owner after construction.
		Handler.instance().configureLog();
		Handler.instance().setLookFeel();
		ConfigurationManager.instance().loadUserProfile("Administrator");
		
		DynamicMeasPreparePanel d = new DynamicMeasPreparePanel(false);
		JDialog dialog = new JDialog(UtilsLeo.getFrame(), true);
       
        // create view
        dialog.getContentPane().add(d);
        d.setOwnerWindow(dialog);
        dialog.pack();
        UtilsLeo.centerDialog(dialog);
        dialog.setVisible(true);
	}
}
