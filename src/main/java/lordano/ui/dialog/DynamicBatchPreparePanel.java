/*
 * Prepares a dynamic batch run by collecting the filmstack, measurement recipes, batch conditions,
 * acquisition strategy and data-client settings, and pushing each choice into the DynamicBatchCntl
 * singleton. Action commands from the child panels arrive at one shared PanelActionListener, which
 * dispatches on the command string. Recipe names come from the local database or, in remote mode,
 * from a TCP client request whose reply returns through receiveData. Switching to multiple recipes
 * adds a second recipe tab holding a MultiRecipePanel, whose list is later copied into the
 * controller.
 */
package lordano.ui.dialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Category;

import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Store.DbManager;
import lordano.io.ClientDataHandler;
import lordano.io.DataReceptor;
import lordano.io.DataSourceClient;
import lordano.io.TCPByteMessage;
import lordano.ui.controls.DynamicBatchCntl;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.LordanoListModel;
import lordano.utils.UtilsLeo;
import lordano.utils.config.ConfigurationManager;
import lordano.utils.table.FilmstackConstraintsFullTableModel;
import lordano.utils.table.ParamTableModel;

public class DynamicBatchPreparePanel extends JPanel implements DataReceptor,
DynamicMeasPrepareIF{

	private static org.apache.log4j.Category logger =
		org.apache.log4j.Category.getInstance("lordano.ui.dialog. DynamicBatchPreparePanel");

	private static final long serialVersionUID = -2158950676116895811L;
	private PanelActionListener m_action;
	private AngleOfIncidencePanel m_condPanel;
	private DynamicMeasListsPanel m_listPanel;
	private JTable m_paramTable;
	private FilmstackConstraintsFullTableModel m_constraintsModel;
	private DataClientConfigPanel m_clientConfig;
	private JTabbedPane m_tab;
	private JTabbedPane m_recipeTab;
	private MultiRecipePanel m_multiRecPanel;
	private PositionSensorPanel m_sensorPanel;
	private MeasStrategyPanel m_strategyPanel;
	private Window m_ownerWindow;


	/**
	 * The remote flag is stored in the controller before any child panel is built, because
	 * setRecipe and getRecipesList read it from there.
	 */
	public DynamicBatchPreparePanel(boolean isRemote) {
		super(true);
		DynamicBatchCntl.getInstance().setRemote(isRemote);
		m_action = new PanelActionListener();
		GridBagLayout g = new GridBagLayout();
		setLayout(g);
		setBorder(Constants.getBorder(2, ""));
		GridBagConstraints c = new GridBagConstraints();	

		// Column 0 holds the recipe tabs across rows 0 and 1; column 1 holds the parameter tabs in
		// row 0 and the strategy panel in row 1; row 2 holds the lists panel and the client/sensor
		// tabs. The one constraints object is reused, so fill BOTH and gridwidth 1 carry through
		// to every component.
		c.gridheight = 2;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(10, 5, 5, 5);
		c.fill =  GridBagConstraints.BOTH;

		m_recipeTab = new JTabbedPane();
		m_condPanel = new AngleOfIncidencePanel(m_action, DynamicBatchCntl.getInstance());
		m_recipeTab.add("Batch Conditions", m_condPanel);
		g.setConstraints(m_recipeTab, c);
		this.add(m_recipeTab);

		//Second group
		JTabbedPane tabPan = new JTabbedPane();
		c.gridx = 1;
		c.gridy = 0;
		c.gridheight = 1;
		c.insets = new Insets(10, 5, 5, 5);


		m_paramTable = new JTable();
		String[] info = new String[1];
		info[0]="Selected Calculated parameters of the filmstack";
		tabPan.add("Calculated/Displayed Parameters",
				CommonBatchComponentsFactory.getParametersTable(m_paramTable, 250, 100, info));
		m_constraintsModel  =new FilmstackConstraintsFullTableModel(null);
		FilmstackConstraintsTablePanel constraintsTablePan =
			new FilmstackConstraintsTablePanel(m_constraintsModel);
		tabPan.add("Parameters Constraints", constraintsTablePan);
		g.setConstraints(tabPan, c);
		this.add(tabPan);

		c.gridx = 1;
		c.gridy = 1;
		c.gridheight = 1;
		c.insets = new Insets(5, 5, 5, 5);
		m_strategyPanel = new MeasStrategyPanel(m_action, DynamicBatchCntl.getInstance(), m_ownerWindow);
		g.setConstraints(m_strategyPanel, c);
		this.add(m_strategyPanel);
		
		c.gridx = 0;
		c.gridy = 2;
		c.insets = new Insets(5, 5, 5, 5);
		m_listPanel = new DynamicMeasListsPanel(m_action, DynamicBatchCntl.getInstance(), this);
		g.setConstraints(m_listPanel, c);
		this.add(m_listPanel);
		
		c.gridx = 1;
		c.gridy = 2;
		c.insets = new Insets(5, 5, 5, 5);
		m_clientConfig = new DataClientConfigPanel();
		m_clientConfig.setTarget(3, false);
		m_sensorPanel = new PositionSensorPanel();		
		m_tab = new JTabbedPane();
		m_tab.add("TCP Client ", m_clientConfig);
		m_tab.add("Position Sensor", m_sensorPanel);
		g.setConstraints(m_tab, c);
		this.add(m_tab);		
		
	}
	
	/**
	 * @param ownerWindow the ownerWindow to set
	 */
	public void setOwnerWindow(Window ownerWindow) {
		m_ownerWindow = ownerWindow;
	}

	
	/**
	 * Second recipe tab used in multiple-recipe mode: its "Set recipes" button sends "recipe_list"
	 * to the shared listener, and its list collects recipe names added by setRecipe.
	 */
	final class MultiRecipePanel extends JPanel {
		private LordanoListModel s_listModel;		
		
		MultiRecipePanel() {
			super(true);
			setBorder(Constants.getBorder(2, ""));
			GridBagLayout g = new GridBagLayout();
			setLayout(g);
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.insets = new Insets(10, 10, 10, 10);
			String[] info = new String[2];
			info[0]="Sets all recipes in the list";
			info[1]="Current recipes, if any, are overwritten";
			JButton b = Handler.instance().createButton("Set recipes",
					"ArrowOn.gif", 120, 25, info);
			b.setActionCommand("recipe_list");
			b.addActionListener(outerPanel().m_action);
			g.setConstraints(b, gbc);
			this.add(b);
			JList sList = new JList();
			JScrollPane listPane = Handler.instance().createList(120, 200, sList, "Recipes");
			s_listModel = new LordanoListModel();
			sList.setModel(s_listModel);
			gbc.gridy = 1;
			gbc.gridheight = 3;
			gbc.weighty = 1.;
			gbc.weightx = 1.;
			gbc.fill = GridBagConstraints.BOTH;
			g.setConstraints(listPane, gbc);
			this.add(listPane);
			
		}
		
		final void addRecipe(String recipe) {
			s_listModel.addElement(recipe);
		}
		
		/**
		 * Copies the list in order into an array and hands it to the controller, replacing any
		 * earlier list; returns false, leaving the controller untouched, when the list is empty.
		 */
		final boolean applyRecipesList() {
			boolean isOK = false;
			int sz = s_listModel.getSize();
			String[] recipes = null;
			if(sz >0) {
				for(int i=0; i<sz; i++) {
					recipes = (String[])ArrayUtils.add(recipes, (String)s_listModel.get(i));
				}
				if((recipes!=null) && (recipes.length >0)) {
					DynamicBatchCntl.getInstance().setRecipesList(recipes);
					isOK = true;
				}
			}
			return isOK;
		}
		
		private DynamicBatchPreparePanel outerPanel() {
			return DynamicBatchPreparePanel.this;
		}
	}
	
		/**
		 * Tab count guards keep this idempotent: the multi-recipe tab is added only when just the
		 * conditions tab exists and removed only when both exist, so repeated toggles never
		 * duplicate or remove the wrong tab.
		 */
		final void setMultipleRecipes(boolean active) {
			boolean cond1, cond2;
			if(active) {
				cond1 = m_recipeTab.getTabCount() == 1;
				if(cond1) {
					m_multiRecPanel = new MultiRecipePanel();
					m_recipeTab.add("MultipleRecipes", m_multiRecPanel);
				}
			}
			else  {
				cond1 = m_recipeTab.getTabCount() == 2;
				if(cond1) {
					m_recipeTab.remove(1);
					// Cleared so that the "recipe_list" command shows its warning instead of using
					// an old list.
					m_multiRecPanel = null;
				}
			}
		}

	


	/**
	 * 
	 * @see lordano.io.DataReceptor#receiveData(java.lang.Object, java.lang.String)
	 */
	public void receiveData(Object dataUnit, String msgType) {
		// Only TCPByteMessage units are handled and others are ignored; the content must be a
		// String[] of recipe names, otherwise the message is only logged as an error.
		if((dataUnit!=null) && (dataUnit instanceof TCPByteMessage)) {
			logger.info("Message: "+msgType+" is received");
			Object con = ((TCPByteMessage)dataUnit).getMessageContent();
			if((con instanceof String[]))
				m_listPanel.addRecipes((String[])con);
			else
				logger.error("Received "+msgType+" message is of incorrect type");					
		}
	}


	/**
	 * Registers this panel with the client handler so that replies are passed to receiveData.
	 */
	public void setReceptorListener() {
		ClientDataHandler.getInstance().setReceptor(this);
		
	}
	
	/**
	 * @param film
	 */
	public void setFilmstack(FilmStack film) {
		// The filmstack goes to the controller and the constraints table, and the parameter table
		// is cleared before refilling, so a filmstack with no calculated parameters leaves it
		// empty rather than showing the previous filmstack's parameters.
		m_condPanel.tf_flmName.setText(film.getName());
		DynamicBatchCntl.getInstance().setFilmstack(film);	
		m_constraintsModel.updateTable(film);
		((ParamTableModel)m_paramTable.getModel()).clear();
		ArrayList alist = film.getCalcParameters();
		if((alist!=null)&& (!alist.isEmpty())) {
			((ParamTableModel)m_paramTable.getModel()).setParameters(alist);
		}	
	}
	


	/**
	 * @param recipeName
	 */
	public void setRecipe(String recipeName) {
		String recipe;
		boolean isRemote = DynamicBatchCntl.getInstance().isRemote();
		// Locally the name is looked up in the database and the stored recipe is passed to the
		// controller. Remotely the name itself is passed, or with recipe strategy 1 it is appended
		// to the multi-recipe list, which needs the tab created by the "multiple_recipe" command.
		if(!isRemote) {
			recipe = (String) DbManager.instance().getItem("Measurement_recipe",
				recipeName);
			DynamicBatchCntl.getInstance().setMesRecipe(recipe );
		}
		else {
			if(DynamicBatchCntl.getInstance().getRecipeStrategy() == 0)
				DynamicBatchCntl.getInstance().setMesRecipe(recipeName);
			else {
				m_multiRecPanel.addRecipe(recipeName);
				m_recipeTab.setSelectedIndex(1);				
			}				
		}	
		// The text field shows the name in every case, even when the recipe only went into the
		// multi-recipe list.
		m_condPanel.tf_mesRecipe.setText(recipeName); 		
	}


	public void getRecipesList() {
		boolean isLocal = !DynamicBatchCntl.getInstance().isRemote();
		if(isLocal) {
			String[] recipes = DbManager.instance().getItems("Measurement_recipe", null);
			if((recipes!=null)&&(recipes.length >0))
				m_listPanel.addRecipes(recipes);
		}
		else {
			// Without a live connection the user is warned and no request is sent.
			if(!DataSourceClient.instance().isAlive()) {
				String[] msg = new String[3];
				msg[0] = "Client is not currently connected to the host";
				msg[1] = "Please use the 'Client Config' panel to start the client";
				msg[2] = "before sending the request";
				Handler.instance().popMessage(msg, "Client is not conencted", "warning");
				return;
			}
			
			// The receptor is registered before the request goes out so that the reply can reach
			// receiveData.
			setReceptorListener();
			ClientDataHandler.getInstance().sendClientRequest(0, "");	
			logger.info("Send request to client");
		}
	}

	/**
	 * Single handler for the action commands of this panel and its children; a command matching no
	 * branch does nothing.
	 */
	final class PanelActionListener implements ActionListener {
		private DynamicBatchPreparePanel panel;
		
		PanelActionListener() {
			panel = DynamicBatchPreparePanel.this;
		}

		
		public final void actionPerformed(ActionEvent e) {
			String com = e.getActionCommand();
			// Recipe, filmstack and condition commands are forwarded to the lists and conditions
			// panels.
			if(com.equals("get_recipes"))			
				panel.m_listPanel.loadRecipesList();
			else if(com.equals("show_film"))
				panel.m_listPanel.editSelectedFilmstack();
			else if(com.equals("set_film")) 				
				panel.m_listPanel.selectFilmstack();
			else if(com.equals("set_recipe")) 					
				panel.m_listPanel.selectRecipe();
			else if(com.equals("set_conditions")) 					
				panel.m_condPanel.validateInput();
			else if(com.equals("select_ref")) 					
				panel.m_condPanel.selectReferencePath();
			else if(com.equals("select_results")) 					
				panel.m_condPanel.setResultsDirectory();
			else if(com.equals(DynamicMeasurementConstantsIF.ACQUISITION_STRATEGY[0])) {
				DynamicBatchCntl.getInstance().setAcqusitionStrategy(0);
				String[] info = new String[3];
				info[0]="Maximum number of measurement points:";
				info[1]="The process is stop when this number of";
				info[2]="Measurements are completed";
				panel.m_strategyPanel.setInputFieldVisible("Maximum Number Points: ",
						true, info);
			}
			else if(com.equals(DynamicMeasurementConstantsIF.ACQUISITION_STRATEGY[1])) {
				DynamicBatchCntl.getInstance().setAcqusitionStrategy(1);
				String[] info = new String[2];
				info[0]="A time interval between two";
				info[1]="sequential measurements";
				panel.m_strategyPanel.setInputFieldVisible("Maximum time interval(s): ",
						true, info);
			}
			else if(com.equals(DynamicMeasurementConstantsIF.ACQUISITION_STRATEGY[2])) {
				DynamicBatchCntl.getInstance().setAcqusitionStrategy(2);
				panel.m_strategyPanel.setInputFieldVisible("",false, null);
			}
			else if(com.equals("single_recipe")) {
				// Recipe strategy 0 means single and 1 means multiple; setRecipe reads it to
				// decide where a remote recipe name goes.
				DynamicBatchCntl.getInstance().setRecipeStrategy(0);
				panel.setMultipleRecipes(false);
			}
			else if(com.equals("multiple_recipe")) {
				DynamicBatchCntl.getInstance().setRecipeStrategy(1);
				panel.setMultipleRecipes(true);
			}	
			else if(com.equals("recipe_list")) {
				// Short-circuit: without a multi-recipe tab, applyRecipesList is never called and
				// the warning is shown directly.
				if((panel.m_multiRecPanel==null) ||
					!panel.m_multiRecPanel.applyRecipesList()){
					String[] info = new String[2];
					info[0] ="There was a problem setting recipes list";
					info[1] = "Action was aborted";
					Handler.instance().popMessage(info, "Recipe list problem", "warning");
				}
	
			}

		}


	}
	
	/**
	 * Standalone run: shows the panel in remote mode inside a modal dialog owned by
	 * UtilsLeo.getFrame().
	 */
	public static void main (String args[]) {
		Handler.instance().configureLog();
		Handler.instance().setLookFeel();
		ConfigurationManager.instance().loadUserProfile("Administrator");
		DynamicBatchPreparePanel panel = new DynamicBatchPreparePanel(true);
		JDialog dialog = new JDialog(UtilsLeo.getFrame(), true);
		dialog.getContentPane().add(panel);
		panel.setOwnerWindow(dialog);
		dialog.pack();
		UtilsLeo.centerDialog(dialog);
		dialog.setVisible(true);
	}

}
