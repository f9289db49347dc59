package lordano.ui.dialog;

import com.jgoodies.looks.HeaderStyle;
import com.jgoodies.looks.LookUtils;
import com.jgoodies.looks.plastic.PlasticTheme;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.InvocationTargetException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.help.HelpBroker;
import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.apache.log4j.Category;
import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

import lordano.core.Ellipsometry.ElliDerivConstants;
import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.Layer;
import lordano.core.Ellipsometry.LinkHelper;
import lordano.core.Ellipsometry.Material;
import lordano.core.Math.CalculationStrategy;
import lordano.core.Math.Parameter;
import lordano.core.Math.QuickFitSimulation;
import lordano.core.Store.CalcRecipeData;
import lordano.core.Store.DbManager;
import lordano.core.Store.MeasurementData;
import lordano.image.Camera.ReticleProperties;
import lordano.image.Camera.TFWebcamViewerFrame;
import lordano.image.Camera.TFWebcamViewerPanel;
import lordano.image.Camera.WebcamMenuContainer;
import lordano.image.ImageReviewDialog;
import lordano.io.AdaptersFactory;
import lordano.io.CalibrationData;
import lordano.io.CalibrationReflectance;
import lordano.io.CalibrationTransmittance;
import lordano.io.Calibrator;
import lordano.io.DataSourceServer;
import lordano.io.MesManagerGeneral;
import lordano.io.RecipeCreatorHelper;
import lordano.io.SignalChartMonitor;
import lordano.io.SignalMonitorDialog;
import lordano.io.SignalMonitorRunner;
import lordano.io.SpectrometerDiscovery;
import lordano.io.SpectrometerHdw;
import lordano.io.StatusMonitor;
import lordano.io.WizardMesRecipe;
import lordano.mapping.MappingResults;
import lordano.mapping.MappingResultsHandler;
import lordano.pse.PseBatchDialog;
import lordano.pse.PseWizardCntl;
import lordano.pse.PseWizardDialog;
import lordano.ui.controls.CompareDataCntl;
import lordano.ui.controls.DirectCalculationRunner;
import lordano.ui.controls.MaterialLayerCtrl;
import lordano.ui.controls.MeasurementLoadRunner;
import lordano.ui.controls.ServerDataHandler;
import lordano.utils.BrowserLauncher;
import lordano.utils.Cache;
import lordano.utils.CacheBackupRunnable;
import lordano.utils.CacheMgr;
import lordano.utils.Constants;
import lordano.utils.ElliSpectrumHelper;
import lordano.utils.EvaluationManager;
import lordano.utils.Handler;
import lordano.utils.MemoryMonitor;
import lordano.utils.MemoryMonitorWindow;
import lordano.utils.Project;
import lordano.utils.SelectionOptionPane;
import lordano.utils.LordaNoException;
import lordano.utils.ThreadPool;
import lordano.utils.UtilsLeo;
import lordano.utils.VerticalTabUI;
import lordano.utils.WindowProcessAnalyzer;
import lordano.utils.chart.MapResultsSource3D;
import lordano.utils.config.ChangeThemePanel;
import lordano.utils.config.ConfigurationManager;
import lordano.utils.config.LauncherConfigFactory;
import lordano.utils.config.LauncherIF;
import lordano.utils.config.MProbeSystemConfig;
import lordano.utils.config.PluginLoader;
import lordano.utils.config.TFPropMgr;
import lordano.utils.config.TFProperties;
import lordano.utils.parse.BilFileExport;
import lordano.utils.parse.CalculationDataFileReader;
import lordano.utils.parse.CalculationDataFileWriter;
import lordano.utils.parse.CalculationExportFileFFT;
import lordano.utils.parse.FileReadException;
import lordano.utils.parse.FileReaderUtil;
import lordano.utils.parse.MeasExportFileWriter;
import lordano.utils.registry.ModifyPasswordDialog;
import lordano.utils.registry.PasswordEnterDialog;
import lordano.utils.registry.Registration;
import lordano.utils.registry.RegistryManager;
import lordano.utils.table.AbstractSpecDataModel;
import lordano.utils.table.FilmstackTableModel;
import lordano.utils.table.MeasSpectraTableModel;
import lordano.utils.table.ResolutionValuesHolder;

import update.UpdateDialog;
import update.UpdateRunner;

/**
 * Acts as the drop target for measurement files: DragAndDropFile, set up in init, calls
 * processFile for each dropped file.
 */
public class TFCompanion extends TFCMainFrame implements DataFileDrop {
	private static final long serialVersionUID = -3868986456480534900L;
	/**
	 * Log4j category shared by this class and its inner listeners; most failure paths below log
	 * here before showing a message.
	 */
	private static final Category log = Category.getInstance(TFCompanion.class);

	/**
	 * Layout objects for main_panel, kept as fields because the "fullScreen" listener reuses them
	 * to add the measurement panel back with its original constraints.
	 */
	GridBagConstraints gbc;
	GridBagLayout gbl;
	JButton btn_help;
	JMenuItem mi_Help;
	JPanel main_panel;
	
	MainFilmstackPanel m_flmPanel;
	MainParameterTablePanel m_paramPanel;
	SpectraParametersCalcPanel m_fixedParamCalcPanel;
	CalcOptionsPanel m_calOptions;
	ResolutionCorrectionPanel m_resolutionPanel;
	ResultsSimplifiedDisplay m_simplifiedResults;
	JTabbedPane tb_rightPanel;
	StrategyPanel m_strategyPanel;
	CalculationStrategy m_strategy;
	
	/**
	 * Holds the measured spectra shown in the table; getSpectra returning null means no data is
	 * loaded, and most data actions check that first.
	 */
	MeasSpectraTableModel m_model;
	MeasTablePanel m_measPanel;
	/**
	 * Holds a single MesRunner once one is needed; each later run only overwrites its mode field
	 * before starting a new Thread on the same object.
	 */
	Runnable mesRunner;
	/**
	 * Created on first use inside MesRunner.run and handed to MesManagerGeneral; its alive flag is
	 * set true at the start of a run and false at the end.
	 */
	StatusMonitor m_statusMonitor;
	WaferIDPanel id_panel;
	MainActionListener action_;
	SideBarActionListener m_sideBarAction;
	private CalculationDialog m_calcDialog;
	/**
	 * The current measurement recipe as a JDOM document; filled by the load actions, the recipe
	 * wizard, prepareMeasurementRecipe and baselineAction, and set to null when the user picks
	 * "Clear recipe" after a spectrometer mismatch.
	 */
	private Document m_measRecipe;
	/**
	 * The docked camera view; m_webcamFrame below is the floating one, and
	 * updateCalculatedFilmstack writes fit results into the panel when it exists, otherwise into
	 * the frame.
	 */
	private TFWebcamViewerPanel m_webcamPanel;
	private TFWebcamViewerFrame m_webcamFrame;
	private RegistryManager m_regManager;
	/**
	 * Dialog references kept so their actions can bring an open dialog to the front; a new dialog
	 * is built only when the field is null or the old dialog is no longer displayable.
	 */
	private SimulationDialog m_simDialog;
	private BatchPrepareDialog m_batchPrepDialog;
	private ImageReviewDialog m_imageDialog;
	private MultiExperimentDialog m_multiDialog;
	/**
	 * Shows the square root of the fit's chi value; updated by updateCalculationCallBack and by
	 * the "importresults" action.
	 */
	private JLabel lbl_mse;
	private MiniProgressPanel m_progress;
	private ServerDataHandler m_serverHandler;
	private MainPropertyListener m_propertyListener;
	/**
	 * Created lazily by startBackupThread; the same runnable is reused each time a backup thread
	 * is restarted.
	 */
	private CacheBackupRunnable m_backupRunner;
	/**
	 * Set once in main on the event thread; the closing thread started by exitApplication passes
	 * it to closeResourcesAndExit.
	 */
	private static TFCompanion instance;


	/**
	 * Builds the title from the application config properties "Name" and "Name_Description" joined
	 * by a colon; no components exist until init runs, so the getters return null before then.
	 */
	public TFCompanion() {
		super();
		setTitle(Handler.instance().getApplicationConfig().getProperty("Name") + ":" +  Handler.instance().getApplicationConfig().getProperty("Name_Description"));
	}
	public MiniProgressPanel getProgress()
	{
		return m_progress;	
	}
	public MainFilmstackPanel getFilmPanel() {
		return m_flmPanel;
	}

	public FilmStack getFilmstack() {
		return m_flm;
	}

	/**
	 * Replaces the current filmstack and refreshes the three views that show it; the strategy
	 * panel is only built at feature level 2 or higher, hence the null check. init must have run
	 * first, because m_flmPanel and m_paramPanel are dereferenced without a check.
	 */
	public void setFilmstack(FilmStack stack) {
		m_flm = stack;
		m_flmPanel.setFilmstack(m_flm);
		m_paramPanel.setData(m_flm);
		if (m_strategyPanel != null)
			m_strategyPanel.setBaseFilmstack(m_flm);
	}

	public MeasTablePanel getMeasurementPanel() {
		return m_measPanel;
	}

	/**
	 * Delegates to the table model, so the result is null when nothing has been loaded or
	 * measured.
	 */
	public ElliSpectrum[] getSpectra() {
		return m_model.getSpectra();
	}

	/**
	 * Called with a finished fit: resets the comparison charts to main-window mode, draws the set
	 * under the name of its first measured spectrum with chart type code 1, refreshes the table
	 * and shows the MSE. A null set changes nothing.
	 */
	public void updateCalculationCallBack(final Cache.ResultsSet set) {
		if (set != null) {
				CompareDataCntl.instance().setMainWindowVersion(true);
				CompareDataCntl.instance().clearChartsData();
				CompareDataCntl.instance().setMesPanel(m_measPanel);
				m_measPanel.removeAllCharts();
				// Relies on the result set carrying at least one measured spectrum; an empty array
				// would throw here.
				String dataName = (set.getMeasdata()[0]
						.getName());
				CompareDataCntl.instance().addCompareSpectra(set, dataName, 1);
			if (m_model != null) 
				m_model.fireTableDataChanged();
			
			// A negative chi leaves the label with its previous text; otherwise e.g. chi 0.0004
			// gives sqrt 0.02, passed to trimDoubleToString with 3.
			if (set.getChi() >= 0) {
				lbl_mse.setText("MSE= "
						+ UtilsLeo
								.trimDoubleToString(Math.sqrt(set.getChi()), 3));
			}

		}

	}
	
	/**
	 * Replaces the loaded spectra with a new set and redraws the charts; a blank dataName falls
	 * back to the first spectrum's name.
	 */
	public void setSpectra(ElliSpectrum[] spectrums, String dataName) {
		try{
		// Any exception inside this block, including a null or empty array, is caught below; steps
		// that already ran before the failure stay applied.
		if (StringUtils.isBlank(dataName))
			dataName = spectrums[0].getName();
		m_model.setSpectra(spectrums);
		id_panel.setXMLProperties(spectrums[0].getAttributes()
				.exportXML());
		m_measPanel.updateTitle(dataName);
		CompareDataCntl.instance().setMainWindowVersion(true);
		CompareDataCntl.instance().clearChartsData();
		CompareDataCntl.instance().setMesPanel(m_measPanel);
		m_measPanel.removeAllCharts();
		CompareDataCntl.instance().addCompareSpectra(spectrums,
				spectrums[0].getName(), 2);
		if (m_fixedParamCalcPanel != null) {
			ElliSpectrum[] activeSpectra = spectrums;
			// Only when exactly two spectra are loaded and their fixed parameters compare equal is
			// the second linked to the first's fixed parameter; one spectrum or three or more are
			// passed on unlinked.
			if (activeSpectra.length == 2) {
				 if(activeSpectra[0].getFixedParameter().equals(activeSpectra[1].getFixedParameter()))
					 activeSpectra[1].linkToFixedParameter(activeSpectra[0].getFixedParameter());
			}
			m_fixedParamCalcPanel.setParameters(spectrums);

		}
		}catch (Exception e) {
			// The user gets a bug-report message; the exception itself is not passed to the log
			// call.
			log.error("Problem setting spectrum data");
			String[] message = {"Problem setting measurement spectrum data","Please check the log file", "And report to bug_report@company.example"};
			Handler.instance().popMessage(message,"Bug report", "error"); 
		}
	}

	/**
	 * Appends spectra to those already loaded instead of replacing them; unlike setSpectra it
	 * calls setMainWindowNoInit rather than clearChartsData and has no exception handling, so an
	 * empty array throws to the caller.
	 */
	public void addSpectra(ElliSpectrum[] spectrum, String dataName) {
		m_model.addSpectra(spectrum);
		id_panel.setXMLProperties(spectrum[0].getAttributes()
				.exportXML());
		// Titles accumulate with a colon, e.g. previous "waferA" plus "waferB" becomes
		// "waferA:waferB"; a blank previous title leaves just the new name.
		String previousTitle = m_measPanel.getTitle();
		if(StringUtils.isNotBlank(previousTitle))
			dataName = previousTitle + ":" + dataName;
		m_measPanel.updateTitle(dataName);
		CompareDataCntl.instance().setMesPanel(m_measPanel);
		CompareDataCntl.instance().setMainWindowNoInit();

		m_measPanel.removeAllCharts();
		CompareDataCntl.instance().addCompareSpectra(spectrum,
				spectrum[0].getName(), 2);
		// The fixed-parameter panel receives the whole model list after the append, not only the
		// new spectra.
		if (m_fixedParamCalcPanel != null) {
			m_fixedParamCalcPanel.setParameters(m_model.getSpectra());
		}

	}

	public JLabel getMseLabel() {
		return lbl_mse;
	}

	/**
	 * Chooses the options panel of the tab in front: tab 0 (Advanced View) gives m_calOptions, any
	 * other tab the simplified panel's copy. m_calOptions is null below feature level 2, so this
	 * can return null with tab 0 selected.
	 */
	public CalcOptionsPanel getCalcOptions() {
		CalcOptionsPanel result = m_simplifiedResults.getCalcPanel();
		int index = tb_rightPanel.getSelectedIndex();
		//Use if selected index is not initialized
		if (index <0)
			index =0;
		// getSelectedIndex is -1 before any tab is selected; that case is mapped to 0 so it
		// behaves like the advanced tab.
		if (index == 0)
			result = m_calOptions;
		return result;
	}

	/**
	 * Builds the whole window; main calls it once, on the event thread, before setVisible. The
	 * listener objects are created before the panels that register them, and createMenuBar runs
	 * before the toolbar because it creates action_, which createToolbarButton attaches to every
	 * button; built later, the buttons would get no listener.
	 */
	protected void init() {
		m_propertyListener = new MainPropertyListener();
		// Closing the window does nothing by itself; WindowCloseListener asks through
		// exitApplication, so Cancel keeps the window open.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowCloseListener());
		setIconImage(Handler.instance().getFrameIcon());
		// main panel initialization
		gbl = new GridBagLayout();
		// The content pane holds main_panel in the centre and the toolbar in the north; main_panel
		// uses the grid bag layout gbl.
		getContentPane().setLayout(new BorderLayout(2, 2));
		
		main_panel = new JPanel();
		main_panel.setLayout(gbl);

		gbc = new GridBagConstraints();

		// Created before createMenuBar and the side panel because both the side panel and the
		// strategy and simplified panels report to it.
		m_sideBarAction = new SideBarActionListener();
		createMenuBar();

		log.debug("Menu bar initialized...");

		// Side panel sits in column 0 and spans both rows, beside the filmstack panel (row 0) and
		// the measurement panel (row 1).
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 2;

		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.anchor = GridBagConstraints.CENTER;

		// m_spm reports list double-clicks as "record_doubleclicked" to MainPropertyListener,
		// which loads the record by list type.
		m_spm = new SidePanelMain(m_sideBarAction, 0);
		m_spm.addPropertyChangeListener(m_propertyListener);
		gbl.setConstraints(m_spm, gbc);
		main_panel.add(m_spm);

		log.debug("Preparing filmstack panel");
		// Filmstack panel: column 1, row 0, stretching horizontally (weightx 1) and anchored to
		// the top.
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;

		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.NORTH;
		m_flmPanel = new MainFilmstackPanel();
		log.debug("Filmstack panel before  Listener");
		// layerAction receives clicks on the panel's layer and substrate buttons and opens the
		// matching editor.
		m_flmPanel.addListener(new layerAction());
		log.debug("Filmstack Listener added");
		// Parameter edits, filmstack structure changes and ambient clicks are all routed to the
		// single MainPropertyListener, which branches on the property name.
		m_flmPanel.addPropertyChangeListener(
				FilmstackTableModel.PARAMETER_CHANGE_PROPERTY,
				m_propertyListener);
		m_flmPanel.addPropertyChangeListener(
				FilmstackTableModel.FILMSTACK_CHANGE_PROPERTY,
				m_propertyListener);
		m_flmPanel.addPropertyChangeListener("ambient_change",
				m_propertyListener);
		log.debug("Properties listeners added");
		gbl.setConstraints(m_flmPanel, gbc);

		main_panel.add(m_flmPanel);
		log.debug("Filmstack panel completed");
		// Right panel
		gbc.gridx = 2;
		
		// Tabs are placed on the left with a vertical tab UI; tab order matters, because
		// getCalcOptions, getCalibrationName and loadMesRecipeAction treat index 0 as Advanced
		// View and index 1 as Simplified View.
		tb_rightPanel = new JTabbedPane(JTabbedPane.LEFT);
		tb_rightPanel.setFont(Constants.title_font);
		tb_rightPanel.setUI(new VerticalTabUI());

		JPanel rightPanel = new JPanel();
		// Fixed preferred size so the right column does not grow with its tables when the frame is
		// packed.
		rightPanel.setPreferredSize(new Dimension(300, 300));
		GridBagLayout rightGbl = new GridBagLayout();
		rightPanel.setLayout(rightGbl);
		m_paramPanel = new MainParameterTablePanel(true);
		m_paramPanel.setDimensionChange(300, 120);

		// One constraints object for the right panel: row 0 holds the parameter table and row 1,
		// set below, the tab pane; both fill and take extra space.
		GridBagConstraints locgbc = new GridBagConstraints(0, 0, 1, 1, 0.0,
				0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0);

		locgbc.weighty = 1;
		locgbc.weightx = 1;
		rightGbl.setConstraints(m_paramPanel, locgbc);

		rightPanel.add(m_paramPanel);
		// When the parameter table signals a change, the current filmstack is pushed back into the
		// filmstack panel, the table and the strategy panel so they stay consistent.
		m_paramPanel.addPropertyChangeListener("param_changed",
				new PropertyChangeListener() {
					public final void propertyChange(PropertyChangeEvent e) {
						m_flmPanel.setFilmstack(m_flm);
						m_paramPanel.setData(m_flm);
						if (m_strategyPanel != null)
							m_strategyPanel.setBaseFilmstack(m_flm);
					}
				});

		log.debug("preparing Tab panel...line 418");
		// Inner tab pane of the advanced view; "Wafer ID" is always added, the other tabs only at
		// feature level 2 or higher.
		JTabbedPane tab_panel = new JTabbedPane();
		locgbc.gridy = 1;
		locgbc.fill = GridBagConstraints.BOTH;
		rightGbl.setConstraints(tab_panel, locgbc);

		rightPanel.add(tab_panel);

		id_panel = new WaferIDPanel();
		tab_panel.addTab("Wafer ID", id_panel);

		// Below feature level 2 the fixed-parameter, options, strategy and resolution fields stay
		// null, which is why later code checks them for null before use.
		if (ConfigurationManager.instance().getFeatureLevel() >= 2) {

			m_fixedParamCalcPanel = new SpectraParametersCalcPanel();
			tab_panel.addTab("Calculation Conditions", m_fixedParamCalcPanel);
			// The parameter table then shows the fixed parameters of spectrum set 0; the offset
			// event below shows set 1 instead.
			m_fixedParamCalcPanel.addPropertyChangeListener(
					"fixed_parameter_changed", new PropertyChangeListener() {
						public final void propertyChange(PropertyChangeEvent e) {
							m_paramPanel.setData(m_fixedParamCalcPanel
									.getParameters(0));
						}
					});

			m_fixedParamCalcPanel.addPropertyChangeListener(
					"offset_parameter_changed", new PropertyChangeListener() {
						public final void propertyChange(PropertyChangeEvent e) {
							m_paramPanel.setData(m_fixedParamCalcPanel
									.getParameters(1));
						}
					});

			m_calOptions = new CalcOptionsPanel();
			tab_panel.addTab("Calculation Options", m_calOptions);

			// Strategy type is fixed at 2 here; the panel reports to the side-bar listener, which
			// handles "update_strategy" and "disable_strategy".
			m_strategyPanel = new StrategyPanel();
			m_strategyPanel
					.setStrategyType(2);
			// m_flm is usually still null here, because main applies the startup filmstack only
			// after init returns.
			if (m_flm != null)
				m_strategyPanel.setBaseFilmstack(m_flm);
			m_strategyPanel.addActionListener(m_sideBarAction);
			// The strategy panel is wrapped in a 400 by 150 scrolled component before becoming a
			// tab.
			Component scrolledPane = Handler.instance()
					.createScrolledComponent(400, 150, m_strategyPanel, "");
			tab_panel.addTab("Calculation Strategy", scrolledPane);

			m_resolutionPanel = new ResolutionCorrectionPanel();
			tab_panel.addTab("Resolution Correction", m_resolutionPanel);

		}
		log.debug("Configuration Manager completed...");
		// keep the simplified view calculation options in sync with the advanced view
		if (m_calOptions != null)
		m_calOptions.addPropertyChangeListener(new PropertyChangeListener() {
			// Copies a change of calculation type, or of the Diff_type setting with its level,
			// into the simplified panel. Firing is switched off around the setters so the
			// simplified panel does not raise its own event, which would trigger the mirror
			// listener below and bounce changes back and forth.
			public final void propertyChange(PropertyChangeEvent evt) {
				String evName = evt.getPropertyName();
				if (CalcOptionsPanel.ML_FITTING.equals(evName)
						|| CalcOptionsPanel.FFT.equals(evName)
						|| CalcOptionsPanel.FFT_ML.equals(evName)) {
					m_simplifiedResults.getCalcPanel().setFireEnabled(false);
					m_simplifiedResults.getCalcPanel().setCalcOption(evName);
					m_simplifiedResults.getCalcPanel().setFireEnabled(true);
				}else if("Diff_type".equals(evName)){
					m_simplifiedResults.getCalcPanel().setFireEnabled(false);
					m_simplifiedResults.getCalcPanel().setDiff(m_calOptions.isDiff());
					m_simplifiedResults.getCalcPanel().setLevel(String.valueOf(m_calOptions.getLevel()));
					m_simplifiedResults.getCalcPanel().setFireEnabled(true);
				}

			}
		});

		// Advanced View is added first (index 0), Simplified View second (index 1); the simplified
		// view is then selected, so startup uses its calculation options and calibration name.
		tb_rightPanel.addTab("Advanced View", rightPanel);
		m_simplifiedResults = new ResultsSimplifiedDisplay(m_sideBarAction);
		tb_rightPanel.addTab("Simplified View", m_simplifiedResults);
		tb_rightPanel.setSelectedIndex(1);
		if (m_calOptions != null)
		m_simplifiedResults.getCalcPanel().addPropertyChangeListener(
				new PropertyChangeListener() {
					// Mirror of the listener above: simplified-panel changes are copied to the
					// advanced panel with its firing suppressed the same way. It is registered
					// only when the advanced panel exists.
					public final void propertyChange(PropertyChangeEvent evt) {
						String evName = evt.getPropertyName();
						if (CalcOptionsPanel.ML_FITTING.equals(evName)
								|| CalcOptionsPanel.FFT.equals(evName)
								|| CalcOptionsPanel.FFT_ML.equals(evName)){
							m_calOptions.setFireEnabled(false);
							m_calOptions.setCalcOption(evName);
							m_calOptions.setFireEnabled(true);
						}else if("Diff_type".equals(evName)){
							m_calOptions.setFireEnabled(false);
							m_calOptions.setDiff(m_simplifiedResults.getCalcPanel().isDiff());
							m_calOptions.setLevel(String.valueOf(m_simplifiedResults.getCalcPanel().getLevel()));
							m_calOptions.setFireEnabled(true);
						}
					}
				});
		// REMAINDER makes the right tab pane the last cell of row 0.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1;
		gbl.setConstraints(tb_rightPanel, gbc);
		main_panel.add(tb_rightPanel);

		// measurements panel
		gbc.gridx = 1;
		// Measurement panel: row 1 under the filmstack and right panels, spanning columns 1 and 2
		// and the remaining height; weighty 1 gives it the extra vertical space.
		gbc.gridy = 1;
		gbc.gridwidth = 2;
		gbc.gridheight = GridBagConstraints.REMAINDER;
		gbc.weighty = 1;
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.BOTH;

		// The same model is given to the measurement table here and to the filmstack panel further
		// down, so both see the same spectra.
		m_model = new MeasSpectraTableModel();
		m_measPanel = new MeasTablePanel(m_model);
		// On "fullScreen" the panel is added back to main_panel and the layout revalidated. Every
		// field of the shared gbc is reset first, because earlier placements left other values in
		// it.
		m_measPanel.addPropertyChangeListener(new PropertyChangeListener() {
			public final void propertyChange(PropertyChangeEvent e) {
				if (e.getPropertyName().equals("fullScreen")) {
					gbc.gridx = 1;
					gbc.gridy = 1;
					gbc.gridwidth = 2;
					gbc.gridheight = GridBagConstraints.REMAINDER;
					gbc.weighty = 1;
					gbc.weightx = 1;
					gbl.setConstraints(m_measPanel, gbc);
					main_panel.add(m_measPanel);
					main_panel.validate();

				}
			}
		});

		gbl.setConstraints(m_measPanel, gbc);

		main_panel.add(m_measPanel);

		// Gives the filmstack panel access to the loaded spectra through the shared model.
		m_flmPanel.setMeasSpectraModel(m_model);
		getContentPane().add(main_panel, BorderLayout.CENTER);
		// Add toolbar
		JToolBar tool_bar = new JToolBar();
		// Every toolbar button is made by createToolbarButton, so they all share action_, and
		// MainActionListener dispatches on the action command set on each button.
		tool_bar.setName("TFCompanion ToolBar");
		tool_bar.setFloatable(false);
		tool_bar.putClientProperty("jgoodies.headerStyle", HeaderStyle.BOTH);
		tool_bar.putClientProperty("JToolBar.isRollover", Boolean.TRUE);
		/* Create a button for save project */
		JButton save_proj_btn = createToolbarButton("SaveProject_.gif",
				"Save Project");
		save_proj_btn.setActionCommand("saveproject");
		tool_bar.add(save_proj_btn);
		tool_bar.addSeparator(new Dimension(4, 4));
		/* create a button to load project */
		JButton load_proj_btn = createToolbarButton("OpenProject_.gif",
				"Open Project");
		load_proj_btn.setActionCommand("loadproject");
		tool_bar.add(load_proj_btn);

		tool_bar.addSeparator();
		/* Create button to load filmstack */
		JButton load_btn = createToolbarButton("ChooseFile_.gif",
				"Load Filmstack");
		load_btn.setActionCommand("loadfilmstack");
		tool_bar.add(load_btn);
		tool_bar.addSeparator(new Dimension(4, 4));
		/* Create caching button */
		JButton cache_flm_btn = createToolbarButton("cache.gif",
				"Cache Filmstack");
		cache_flm_btn.setActionCommand("cachefilmstack");
		tool_bar.add(cache_flm_btn);

		tool_bar.addSeparator(new Dimension(4, 4));
		/* Create button to rename filmstack */
		JButton rename_btn = createToolbarButton("Rename.gif",
				"Rename Filmstack");
		rename_btn.setActionCommand("renamefilmstack");
		tool_bar.add(rename_btn);

		tool_bar.addSeparator();
		/* Create button to import data */
		JButton import_btn = createToolbarButton("meas.gif",
				"Load Measurement File");
		import_btn.setActionCommand("importdata");
		tool_bar.add(import_btn);

		tool_bar.addSeparator();

		/* Create button to edit layers */
		JButton edit_flm_btn = createToolbarButton("Project_.gif",
				"Filmstack Editor");
		edit_flm_btn.setActionCommand("editfilmstack");
		tool_bar.add(edit_flm_btn);

		tool_bar.addSeparator(new Dimension(4, 4));
		/* Create button to add New Layer */
		JButton add_layer_btn = createToolbarButton("2down.gif", "Add Layer");
		add_layer_btn.setActionCommand("addlayer");
		tool_bar.add(add_layer_btn);

		tool_bar.addSeparator(new Dimension(4, 4));
		/* Create button to remove Layer */
		JButton remove_layer_btn = createToolbarButton("2up.gif",
				"Remove Layer");
		remove_layer_btn.setActionCommand("removelayer");
		tool_bar.add(remove_layer_btn);

		tool_bar.addSeparator(new Dimension(4, 4));
		/* Create button to insert New Layer */
		JButton insert_layer_btn = createToolbarButton("Insert.gif",
				"Insert Layer");
		insert_layer_btn.setActionCommand("insertlayer");
		tool_bar.add(insert_layer_btn);

		tool_bar.addSeparator();
		/* Create button to start optimization calculations */
		JButton optimize_btn = createToolbarButton("drum.gif", "Calculate");
		optimize_btn.setActionCommand("calculate");
		tool_bar.add(optimize_btn);
		// Calculate is greyed out at feature level 0 or below; Error Estimation below level 2.
		if (ConfigurationManager.instance().getFeatureLevel() <= 0)
			optimize_btn.setEnabled(false);

		tool_bar.addSeparator(new Dimension(4, 4));
		/* Create button for simulate data */
		JButton simulate_btn = createToolbarButton("smiley.gif", "Simulate");
		simulate_btn.setActionCommand("simulate");
		tool_bar.add(simulate_btn);

		tool_bar.addSeparator();
		/* Create button for error(measurement) analysis */
		JButton meas_err_btn = createToolbarButton("meas_err.gif",
				"Error Estimation");
		meas_err_btn.setActionCommand("estimate");
		tool_bar.add(meas_err_btn);
		if (ConfigurationManager.instance().getFeatureLevel() < 2)
			meas_err_btn.setEnabled(false);

		tool_bar.addSeparator();
		JButton review_btn = createToolbarButton("check_list.gif",
				"Compare Simulation Results");
		review_btn.setActionCommand("reviewsimulations");
		tool_bar.add(review_btn);

		tool_bar.addSeparator(new Dimension(4, 4));
		/* Create button for material library */
		JButton materials_btn = createToolbarButton("GetData.gif",
				"Material Library");
		materials_btn.setActionCommand("materialslibrary");
		tool_bar.add(materials_btn);

		tool_bar.addSeparator(new Dimension(4, 4));

		JButton history_btn = createToolbarButton("ViewHistory_.gif",
				"Filmstack History");
		history_btn.setActionCommand("filmstackhistory");
		tool_bar.add(history_btn);

		tool_bar.addSeparator();
		/* Create Help button */
		btn_help = createToolbarButton("question_.gif", "Help");
		tool_bar.add(btn_help);
		// add MSE
		tool_bar.add(Box.createHorizontalGlue());
		// Starts as blank spaces, giving the red MSE label a width before any fit has run.
		lbl_mse = new JLabel("                 ");
		lbl_mse.setForeground(Color.RED);
		tool_bar.add(lbl_mse);

		// Glue on both sides of the label keeps it between the left-hand buttons and the Exit
		// button at the right.
		tool_bar.add(Box.createHorizontalGlue());
		/* Create exit button */
		JButton exit_btn = createToolbarButton("exit.gif", "Exit");
		exit_btn.setActionCommand("exit");
		tool_bar.add(exit_btn);

		getContentPane().add(tool_bar, BorderLayout.NORTH);
		// add drag and drop for files
		DragAndDropFile dragAndDropFile = new DragAndDropFile(this);
		dragAndDropFile.addDropTarget(m_measPanel);
		dragAndDropFile.addDropTarget(m_measPanel.getTable());
		// The frame is packed before help is wired; a failure to get the help broker is only
		// logged and the window still works.
		pack();
		log.debug("TFCompanion: init()- completed");
		try {
			HelpBroker helpBroker = TFPropMgr.instance().getHelpBroker();
			helpBroker.enableHelpOnButton(btn_help, "Introduction_help", null);
		} catch (Exception ex) {
			log.error("ActivateHelp problem", ex);
		}
	}

	/**
	 * Builds the menu bar from MenuCreator, with every menu reporting to action_, followed by a
	 * progress bar at the right end.
	 */
	private void createMenuBar() {
		/* Creating menubar */

		action_ = new MainActionListener();
		// Created here, before any toolbar button, because createToolbarButton attaches this
		// listener.
		JMenuBar menu_bar = new JMenuBar();
		JMenu[] menus = MenuCreator.getInstance().getMenu(action_);
		for (int i = 0; i < menus.length; i++)
			menu_bar.add(menus[i]);
		menu_bar.putClientProperty("jgoodies.headerStyle",
				HeaderStyle.BOTH);
		menu_bar.putClientProperty("Plastic.is3D", Boolean.FALSE);
		setJMenuBar(menu_bar);
		
		// The glue pushes the progress panel to the right edge of the menu bar.
		menu_bar.add(Box.createHorizontalGlue());
		// progress
		m_progress = new MiniProgressPanel();
		// Minimum, preferred and maximum are all 200 by 10, so the progress bar keeps one size
		// whatever the menu bar width.
		m_progress.setPreferredSize(new Dimension(200, 10));
		m_progress.setMaximumSize(new Dimension(200, 10));
		m_progress.setMinimumSize(new Dimension(200, 10));
		menu_bar.add(m_progress);
	}

	// Create a toolbar button
	private JButton createToolbarButton(String imageName, String text) {
		// The icon is looked up by file name through Handler; the 18 by 18 maximum keeps buttons
		// small inside the toolbar, and every button reports to action_.
		JButton button = new JButton(Handler.instance().getImage(imageName));
		button.setFocusPainted(false);
		button.setContentAreaFilled(true);
		button.setMaximumSize(new Dimension(18, 18));
		button.setToolTipText(text);
		button.setRolloverEnabled(true);
		button.setMargin(Constants.TOOLBAR_BUTTON_MARGIN);
		button.addActionListener(action_);
		return button;
	}
	
	// Centers and sizes main window on the screen when first shown
	public void setVisible(boolean visible) {
		// visibleWindowAlt reports whether it already placed the window; when it did not and the
		// window is being shown, the frame is sized and centred with arguments 50 and 10 before
		// the real setVisible.
		boolean centered = UtilsLeo.visibleWindowAlt(visible, this);
		if (!centered && visible)
			UtilsLeo.sizeAndCenterFrame(this, 50, 10);
		super.setVisible(visible);
		
	}
	
	/**
	 * Returns 0 on success; else the store's code (-3: a read-only store refused it, with its own
	 * message) or -1. The commit and the record update run only after a successful save.
	 */
	private int saveFilmstack(FilmStack flm) {
		// The wait cursor is restored after the try and catch, so it is reset both on success and
		// on a caught exception.
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		int result = -1;
		try {
		// The save, the commit and the record refresh are chained on a zero result; a non-zero
		// save code is returned as it is without a commit.
		result = DbManager.instance().saveItem("Filmstack", flm.getName(),
				flm, flm.getComment());
		if (result == 0)
			result = DbManager.instance().commit("Filmstack");
		
		// update Filmstack ID in filmstack.
		if (result == 0)
		m_flmPanel.getRecord(DbManager.instance().getRecord(
				"Filmstack", flm.getName()));
		
		} catch (Exception ex) {
			log.error("Problem saving filmstack", ex);
			result = -1;
		}
		this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		return result;
	}

	/**
	 * Drop callback; -1 is the same file type value that loadFileFromDialog passes when no type
	 * filter is chosen.
	 */
	@Override
	public void processFile(File file) {
		loadMeasurementFile(file, -1);
		
	}
	
	/**
	 * Starts loading a measurement file on a new thread so the window stays responsive; the runner
	 * gets this window and the progress panel so it can report back.
	 */
	private void loadMeasurementFile(File file,int fileType) {
		// The file's folder is stored in the current cache under "mes_dir", which
		// loadFileFromDialog reads as the starting folder next time.
		CacheMgr.instance().getCurrentCache().addCacheRecord(Cache.DIRECTORY, "mes_dir", file.getParent());
		
		// The progress maximum is set to 2 before the loader starts.
		m_progress.setMax(2);
		MeasurementLoadRunner runner = new MeasurementLoadRunner(this, m_progress, file, fileType);
		Thread mesLoad = new Thread(runner);
		mesLoad.setName("Data Loader thread");
        mesLoad.start();
	}

	
	/**
	 * Treats a non-null data model at index 14 of the measurement panel as FFT results being
	 * present.
	 */
	private boolean hasFftData() {
		boolean isFftData = false;
		AbstractSpecDataModel dataModel = m_measPanel
		.getModel(14);
		if (dataModel != null)
			isFftData = true;
		return (isFftData);
	}
	
	/**
	 * Writes the cached calculation results that match the first spectrum to a file. The cache key
	 * is the string stored as attribute 6 of that spectrum; the writer's boolean result picks a
	 * fade message or a warning plus a log entry.
	 */
	private static void saveCalculationData(ElliSpectrum spectrum[]){
		Cache cache = CacheMgr.instance().getCurrentCache();
		Cache.ResultsSet calcResults = (Cache.ResultsSet) cache.getRecord(Cache.CALCULATION,(String) spectrum[0].getAttributes().getValue(6));
		CalculationDataFileWriter dataWriter = new CalculationDataFileWriter(
				calcResults);
		boolean result = dataWriter.writeData();
		String[] message = new String[1];
		if (result) {
			message[0] = "All Calculation data is saved successfully";
			Handler.instance().popFadeWindow(message);
		} else {
			message[0] = "There was a problem saving data- check the log";
			Handler.instance().popMessage(message, "Data NOT Saved",
					"warning");
			log.warn("Calculation data was not saved");
		}
	}

	/**
	 * Exports the results of the last calculation: FFT results when the measurement panel has
	 * them, otherwise the cached results for the current spectra, with an extra choice for spectra
	 * whose ID is "bil". Every exception ends in a warning naming the cause.
	 */
	public void exportResults() {
		try {
			Cache cache = CacheMgr.instance().getCurrentCache();
			
			ElliSpectrum[] spectrums = m_model.getSpectra();
			// Refuses when there is no FFT model and either no spectra are loaded or no cached
			// calculation exists for the first spectrum's key; the null check comes first so a
			// missing spectra array is not dereferenced. With FFT data present it proceeds even
			// without spectra.
			if ((spectrums == null || 
					(cache.getRecord(Cache.CALCULATION,
							(String) spectrums[0].getAttributes().getValue(
									6)) == null)) &&
							hasFftData() == false)
	     	 {
				String message[] = new String[2];
				message[0] = "No Calculated results that corresponding to current measured data is available";
				message[1] = "Please do calculations first or re-load the measured data that was used in calculations ";
				Handler.instance()
						.popMessage(message, "No data", "warning");
				return;
			}
			// Stops without a message of its own when the registration check in Handler returns
			// false.
			if(!Handler.instance().checkRegMessage())
				return;

			// Check if FFT data is available
			if (hasFftData()) { // save FFT results
				AbstractSpecDataModel dataModel = m_measPanel
						.getModel(14);
				String[] message = new String[1];
				if (dataModel == null) {
					message[0] = "FFT results data was not found";
					Handler.instance().popMessage(message, "Data NOT found",
							"warning");
				} else {
					CalculationExportFileFFT dataWriter = new CalculationExportFileFFT(
							dataModel, m_flm);
					boolean result = dataWriter.writeData();
					if (result) {
						message[0] = "All Calculation data is saved successfully";
						Handler.instance().popFadeWindow(message);
					} else {
						message[0] = "There was a problem saving data- check the log";
						Handler.instance()
								.popMessage(message, "Data NOT Saved",
										"warning");
						log.warn("Calculation data was not saved");
					}

				}
			} else {// save normal measurement
				// Spectra with the ID "bil" offer two ways to save: updating the original file
				// from the cached model data, or a separate text file through saveCalculationData.
				if(spectrums[0].getID().equals("bil")){
					String[] message = {"Would like to update original BIL measurement file",
						"With calculated data. No calculated parameters will be saved,","But you will be able import dataset back in the BIL software",
									"Alternatively, you can save data and calculated parameters in a","Separate text file"};
					String[] options = {"Update BIL file","New File"};
					int result = Handler.instance().popOptionDialog(message, "BIL Data Save Options","info",options, options[0]);
					// The first option updates the original file; any other answer goes straight
					// to the separate file below.
					if( result == 0){
							boolean exportResult = false;
							Cache.ResultsSet calcResults = (Cache.ResultsSet) cache.getRecord(Cache.CALCULATION,(String) spectrums[0].getAttributes().getValue(6));
							exportResult = BilFileExport.ExportBilFile(calcResults.getModelData());
							// If updating the original file fails, the user may still save a
							// separate file; choosing anything but Save ends the export without
							// saving.
							if(!exportResult){
								String option2[] = {"Save","Cancel"};
								message = new String[3];
								message[0]="Unable to update original BIL data";
								message[1]="Would you like to save to a separate data file?";
								result = Handler.instance().popOptionDialog(message, "Save option","warning",option2, option2[0]);
								if( result == 0){
									saveCalculationData(spectrums);
								}else{//save not allowed
									return;
								}
							}
					}else{
						saveCalculationData(spectrums);
					}
				}else
					saveCalculationData(spectrums);
			}
		} catch (Exception ex) {
			// The exception's message becomes the second line of the warning, between the fixed
			// heading and the "not saved" line.
			log.error("Problem during results export", ex);
			String[] message = new String[3];
			message[0] = "There was a following problem during data export";
			message[1] = ex.getMessage();
			message[2] = "Results were not saved";
			Handler.instance().popMessage(message,
					"Problem with data export", "warning");
		}

	}
	
	/**
	 * The filmstack panel performs the insertion; m_flm is then read back from the panel so both
	 * refer to the edited stack.
	 */
	private void insertMaterial(Material material, boolean after) {
		m_flmPanel.insertLayer(material, after);
		m_flm = m_flmPanel.getFilmstack();
	}

	/**
	 * Takes a fitted filmstack as the new current one, applies the parameter offsets to it,
	 * refreshes every view that shows it and, when configured, writes the thickness result onto
	 * the camera view.
	 */
	public void updateCalculatedFilmstack(FilmStack model) {
		 m_flm = model;
		// Backward offset update: has to be before setData
		Element offsets = m_paramPanel.getOffsets();
		// Each "parameter" child of the offsets element has "name" and "offset" texts; a matching
		// parameter gets the offset subtracted from its displayed value, e.g. a displayed 105 with
		// offset 5 becomes 100 in the parameter's default unit. An offset of 0 or an unknown name
		// changes nothing.
		List param_offsets =  offsets.getChildren("parameter");
		try {
			// The try wraps the whole loop: the first offset that fails to parse ends it, offsets
			// before it remain applied, later ones are skipped and the user is warned.
			if (param_offsets.isEmpty() == false) {
				Iterator param_iter = param_offsets.iterator();
				while (param_iter.hasNext()) {
					Element param_offset = (Element) param_iter.next();
					String nameStr = param_offset.getChildTextTrim("name");
					Parameter locParam = m_flm.getParameterByName(nameStr, true);
					if (locParam != null) {
						double current = locParam.getDisplayValueNumber();
						double offset = UtilsLeo.stringToDouble(param_offset.getChildTextTrim("offset"));
						if (offset != 0)
							locParam.updateValue(current - offset, locParam.getDafaultUnit());
					}
				}

			}
		} catch (Exception ex) {
			String[] msg = { "There was a problem with one of parameter offset",
					"It was not recognized as a number ",
					"Invalid offset was ignored",
					"Please correct the offset values" };
			Handler.instance().popMessage(msg, "Parameters Offset invalid",
					"warning");
		}

		// Set Filmstack
		m_flmPanel.setFilmstack(m_flm);
		// The offsets element read at the start is set back on the table after setData, so the
		// offsets survive the table refresh.
		m_paramPanel.setData(m_flm);
		m_paramPanel.setOffsets(offsets);
		m_simplifiedResults.setData(m_flm);
		// update optional webcam panel with new results if needed
		if ((m_webcamPanel != null || m_webcamFrame != null)
				&& (ReticleProperties.getInstance().isResultDisplayed())) {
			// The thickness string goes to the docked panel when there is one, otherwise to the
			// floating frame, and only when the reticle settings ask for results to be displayed.
			String result = m_flm.getDisplayThicknessString();
			if (m_webcamPanel != null)
				m_webcamPanel.setMeasurementResult(result);
			else if (m_webcamFrame != null) {
				m_webcamFrame.getViewPanel().setMeasurementResult(result);
			}

		}

	}

	// Returns 0 when the recipe is ready for measurement, 1 when aborted, 2 when calibration is needed first
	private int prepareMeasurementRecipe() {
		// Finds a recipe in this order: the window's own field, the manager's current recipe, then
		// one the manager creates. Only when all three give null is the user asked to load, build
		// or choose a default recipe.
		int result = 0;
		if (m_measRecipe == null)
			m_measRecipe = MesManagerGeneral.instance().getMeasurementRecipe();
		if (m_measRecipe == null)
			m_measRecipe = MesManagerGeneral.instance().createMeasurementRecipe();
		if (m_measRecipe == null) {

			String[] message = { "NO measurement recipe is selected - cannot measure",
					"Please select one of the following actions:",
					"'Load recipe' - to select and load recipe",
					"'Create Recipe' - starts Recipe Wizard to build new recipe",
					"'Default Reflectance' - use default reflectance recipe",
					"'Default Transmittance' - use default transmittance recipe",
					"'Cancel' - aborts action" };
			String[] options = { "Load recipe", "Create Recipe",
					"Default Reflectance", "Default Transmittance", "Cancel" };
			// Option 2 (Default Reflectance) is preselected. Load and Create set m_measRecipe
			// through their own dialogs; the defaults use the R or T label; Cancel (index 4) gives
			// 1.
			int response = Handler.instance().popOptionDialog(message,
					"No Measurement recipe", "warning", options,
					options[2]);
			if (response == 4)
				result = 1; // cancel
			else if (response == 0) {
				loadMesRecipeAction(null);

			} else if (response == 1) {
				showRecipeWizard();
			} else if (response == 2 || response ==3) {
				String measDefault = null;
				if( response == 2)
					measDefault = ElliDerivConstants.R_LBL;
				else
					measDefault = ElliDerivConstants.T_LBL;
				try {
					m_measRecipe = MesManagerGeneral.instance().createDefaultMesRecipe(measDefault);
				} catch (LordaNoException e) {
					log.error("Problem creating default recipe", e);
					Handler.instance().popMessage(e.getMessageDescription(),
							"Default recipe problem", "error");
					result = 1;
				}
			}

			// Whatever was chosen, a recipe that is still null, e.g. a load dialog dismissed or a
			// default that could not be created, gives result 1.
			if (m_measRecipe == null)
				result = 1;
		}

		if (result == 0) {
			String[] corrections = new String[3];
			// The consistency check fills the three-entry corrections array with the text shown to
			// the user and returns 0 when the recipe is ready, 1 when it needs fixing, 2 when it
			// needs calibration, 3 for both, or 4 for a spectrometer mismatch.
			int resultCode = MesManagerGeneral.instance()
					.checkRecipeConsistent(m_measRecipe, corrections, this.getCalibrationName());
			boolean abort = false;
			if (resultCode != 0) {
				String[] options = new String[2];
				switch(resultCode){
				case 1:
					options[0]="Fix recipe";
					options[1]="Cancel";
					break;
				case 2:
					options[0]="Calibrate Now";
					options[1]="Cancel";
					break;
				case 3:
					options[0]="Fix & Calibrate Now";
					options[1]="Cancel";
					break;
				// A mismatch shows its own dialog and skips the correction dialog below; "Clear
				// recipe" also clears the manager's calibration and recipe and drops m_measRecipe,
				// so the next call starts the recipe search again.
				case 4: {
					// Mismatch between spectrometer channels and recipe
					abort = true;
					String[] messageUp = {
							"Mismatch between spectrometer and recipe",
							"Please check spectrometer channel configuration and recipe ranges",
							"You can select 'Clear recipe' and start measurement again to create",
							"To create a new recipe matching spectrometer configuration",
							"Measurement is aborted" };
					options[0] = "Clear recipe";
					options[1] = "Close";
					int clear_response = Handler.instance().popOptionDialog(
							messageUp,
							"Spectrometer and recipe mismatch",
							"error", options, options[0]);
					if (clear_response == 0) {
						MesManagerGeneral.instance().clearCalibrationAndRecipe();
						m_measRecipe = null;
					}
					break;
				}
				default:
					break;
				}
				// The corrections text is shown with the two options chosen above; option 1
				// (Cancel) gives 1 and any other answer goes on to fix or calibrate.
				if(abort == false){
					int response_correct = Handler.instance().popOptionDialog(corrections, "Need correction", 
							"warning", options,options[0]);
						if (response_correct == 1)
							result = 1;
						else { 
							// The fix branch runs only for code 1; codes 2 and 3 go to the
							// calibration branch below.
							if(resultCode == 1){
								Element recipeSpec = m_measRecipe.getRootElement().getChild(
								"measurement").getChild("spec");
								// fixSpectrumRange works on the recipe's "spec" element and
								// returns whether the fix succeeded; on failure the user is told
								// and the result becomes 1.
								boolean exact = RecipeCreatorHelper.fixSpectrumRange(recipeSpec);
								if (exact == true) {
									SpecDefinitionPanel specPanel = new SpecDefinitionPanel();
									specPanel.setProperties(recipeSpec);
									boolean complete = false;
									String[] buttons = { "Update & Save", "Update Only", "Cancel" };
									// Loops until the user cancels or the edited spectrum passes
									// validateInput; invalid input re-shows the same panel.
									while (result == 0 && !complete) {
										int specResponse = Handler.instance()
												.popOptionDialog(specPanel,
														"Corrected spectrum recipe",
														"info", buttons, buttons[0]);
										if (specResponse == 2) // Cancel
											result = 1;
										else {
											// A valid spectrum replaces the old "spec" element and
											// the whole recipe is checked again by a recursive
											// call, whose result becomes this one; the recursion
											// may show its own dialogs.
											complete = specPanel.validateInput();
											if (complete) {
												Element newSpec = specPanel
														.getProperties();
												// copy to recipe doc;
												m_measRecipe
														.getRootElement()
														.getChild(
																"measurement")
														.removeChild(
																"spec");
												m_measRecipe
														.getRootElement()
														.getChild(
																"measurement")
														.addContent(newSpec);
												// recheck
												result = prepareMeasurementRecipe();
												// "Update & Save" also stores the corrected recipe;
												// "Update Only" keeps the change in memory.
												if (specResponse == 0) 
													RecipeCreatorHelper.saveRecipe(m_measRecipe, "Updated recipe");						
												}
										}

									}
								} else {
									String[] message = {
											"Fixing recipe failed - there was a problem",
											"Please check log for details" };
									Handler.instance()
											.popMessage(
													message,
													"Problem fixing recipe",
													"warning");
									result = 1;
								}
							}
							// Calibration branch for codes 2 and 3: it ends with result 2 when a
							// matching calibration recipe is ready, or 1 when none can be made.
							if(resultCode == 2 ||
									resultCode == 3){
								// calibrate
								Document calRecipe = MesManagerGeneral.instance().getCalibrationRecipe();
								boolean matching = false;
								if(calRecipe != null)
									matching = RecipeCreatorHelper.specsEqual(m_measRecipe, calRecipe);
							
								if(matching)
									result = 2;
								else{
									// 1. create stand in
									Element cal_el_old =  m_measRecipe.getRootElement().detach();
									Element cal_el = (Element) cal_el_old.clone();
									m_measRecipe.setRootElement(cal_el_old);
									// 2. Find matching calibration film
									String calibrationFilm =  MesManagerGeneral.instance().getDefaultCalibrationSample();
									if(StringUtils.isEmpty(calibrationFilm))
										calibrationFilm = "Si_bare";
									boolean filmExist = false;
									// 3. create calibration doc from measurement
									while(filmExist == false){
									// A non-zero result means no calibration recipe could be built
									// for the film. When a calibration file is configured its path
									// is reported as missing and the loop ends with 1; otherwise
									// the user picks a filmstack from the store and a blank choice
									// ends with 1.
									int result_cal = RecipeCreatorHelper.createMatchCalibRecipe(null, cal_el,
												calibrationFilm);
										if(result_cal != 0){ // use UI selection
											String path = null;
											if(noCalibrationFileConfigured() == false){
												path = getCalibrationFilePath();
												String[] msg = new String[3];
												msg[0] = "Calibration file " + path + " was NOT found";
												msg[1] = "Please check and update file path in configuration";
												msg[2] = "Select Configure-Configure Software and update Measurement Configuration";
											    Handler.instance().popMessage(msg, "Calibration file is Missing", "warning");
											    result = 1;
											    break;
												
											}else{
												String msg[] = new String[3];
												msg[0]="Calibration filmstack " + calibrationFilm + " was NOT found";
												msg[1] = "Please select the filmstack to use in calibration";
												msg[2] = "Typically Si substrate is used for Reflectance calibration";
												String[] filmstacks = DbManager.instance().getItems("Filmstack", null);
												calibrationFilm = Handler.instance().popInputSelectDialog(msg, "Select Filmstack",
															filmstacks, filmstacks[0]);
												if(StringUtils.isNotBlank(calibrationFilm) == false){
													result = 1;
													break;
												}
												filmExist = true;
												result = 2;	
											}
										}else{
											filmExist = true;
											result = 2;	
										}
									}
								// The copied element becomes a new document registered as the
								// calibration recipe under the current calibration name;
								// runMeasurement then starts a run in mode 4.
								if(result == 2){
									Document calibrationRecipe = RecipeCreatorHelper.createDocument(cal_el);
									MesManagerGeneral.instance().setCalibrationRecipe(calibrationRecipe, getCalibrationName());
								}
																					
								}
							}
							}
						}
			}
		}
		return result;
	}
	
	/**
	 * @return calibration name selected in the simplified view, or null
	 */
	private String getCalibrationName(){
		
		String calibrationName = null;
		
		// Only the simplified view (tab 1) offers a calibration name; with the advanced view in
		// front the name is null.
		if(1 == tb_rightPanel.getSelectedIndex()){
			calibrationName = m_simplifiedResults.getCalibrationName();
		}
		
		return calibrationName;
	}

	/**
	 * True when the configuration has no "recipe_configuration" element or that element has no
	 * "Calib_file" child; an empty Calib_file element still counts as configured.
	 */
	private static boolean noCalibrationFileConfigured() {
		boolean notFound = true;

		Element recConfig = TFPropMgr.instance()
				.getConfig(null).getElement("recipe_configuration");
		if (recConfig != null) {
			Element cal_file = recConfig.getChild("Calib_file");
			notFound = cal_file == null;
		}

		return notFound;
	}
	

	/**
	 * Returns the trimmed text of the configured Calib_file element, or null when the element or
	 * its parent is absent.
	 */
	private static String getCalibrationFilePath() {
		String fileName = null;
		Element recConfig = TFPropMgr.instance()
				.getConfig(null).getElement("recipe_configuration");
		if (recConfig != null) {
			Element cal_file = recConfig.getChild("Calib_file");
			if (cal_file != null)
				fileName = cal_file.getTextTrim();
		}

		return fileName;

	}

	/**
	 * Loads a stored calculation recipe: its filmstack becomes current and its offsets go to the
	 * parameter table. Returns null on success, otherwise the lines for the caller's "Action
	 * aborted" warning.
	 */
	private String[] loadCalcRecipe(String selectedName) {
		String[] messages = null;
		try {

			// A blank name, a missing record and an exception each give a different message; only
			// the exception is logged.
			if (StringUtils.isNotBlank(selectedName)) {
				CalcRecipeData recipe = (CalcRecipeData) DbManager
						.instance().getItem("Calc_recipe", 
								selectedName);
				if(recipe != null){
					m_flm = recipe.getFilmstack();
					m_flmPanel.setFilmstack(m_flm);
					m_paramPanel.setData(m_flm);
					Element offsets = recipe.getOffsetsData();
					m_paramPanel.setOffsets(offsets);			
			} else {
				messages = new String[1];
				messages[0] = "Problem loading calculation recipe";
			}
			} else {
				messages = new String[1];
				messages[0] = "Selected record is empty or invalid";
			}
		} catch (Exception ex) {
			log.error("Problem loading calculation recipe", ex);
			messages = new String[2];
			messages[0] = "Problem loading calculation recipe";
			messages[1] = ex.getMessage();
		}
		return messages;
	}

	/**
	 * Loads a measurement recipe by name, or through a selection dialog when the name is blank,
	 * then applies its filmstack, its calculation conditions and the table title.
	 */
	protected void loadMesRecipeAction(String selectedName) {
		// The blank-name path lets the user pick from the stored "Measurement_recipe" items; its
		// name is then read from the recipe's "name" child for the title.
		if (StringUtils.isBlank(selectedName)) {
			LoadDialog lgDialog = new LoadDialog(UtilsLeo.getFrame(), true);
			lgDialog.initList("Measurement_recipe", null);

			lgDialog.setVisible(true);
			// A dialog still displayable after modal setVisible returns is taken as a confirmed
			// choice, the pattern used by every LoadDialog in this class.
			if (lgDialog.isDisplayable()) {

				// The chosen element replaces m_measRecipe even when it is null, which drops the
				// previous recipe.
				m_measRecipe = (Document) lgDialog.getSelectedElement();
				if(m_measRecipe != null)
					selectedName = m_measRecipe.getRootElement().getChildTextTrim("name");
			}
		}else{
			try {   
				m_measRecipe = RecipeCreatorHelper.loadRecipe(selectedName);
			} catch (LordaNoException e) {
				log.error("Problem loading or parsing measurement recipe", e);
				Handler.instance().popMessage(e.getMessageDescription(),
						"Problem loading measurement recipe", "error");
				return;
			}

		}
		if (m_measRecipe != null) {
			try {
				// A recipe with a filmstack replaces m_flm after updateFilmstack has applied the
				// recipe's values; an invalid filmstack or a failed update ends the method before
				// the calculation conditions and the title are applied.
				if(RecipeCreatorHelper.hasFilmstackAttached(m_measRecipe)){
					FilmStack newFlm = RecipeCreatorHelper
					.getFilmstack(m_measRecipe);
					if (newFlm == null)
					{
						String[] message = { "Filmstack defined in selected recipe: " + selectedName + " is invalid",
								"Please check the recipe and verify the filmstack" };
						Handler.instance().popMessage(message,
								"Problem loading filmstack", "warning");
						return;
					}
					else {
							m_flm = newFlm;
						try {
							RecipeCreatorHelper.updateFilmstack(m_flm, m_measRecipe);
						} catch (LordaNoException e) {
							log.error("Setting filmstack parameters", e);
							Handler.instance().popMessage(e.getMessageDescription(),
									"Filmstack update problem", "warning");
							return;
						}
					}
					
				}
					// Reached with or without an attached filmstack, so a recipe without one
					// re-pushes the current stack.
					m_flmPanel.setFilmstack(m_flm);
					m_paramPanel.setData(m_flm);
				
			} catch (Exception ex) {
				log.error("Problem parsing measurement recipe", ex);
				String[] message = {"Problem parsing measurement recipe","The problem appears to be related to the filmstack", 
						"Please check thye log file for details"};
				Handler.instance().popMessage(message, "Problem parsing Recipe","error");
				return;
			}
			// Optional "Calculation_Conditions" go to the options panel of the tab in front,
			// mapped as in getCalcOptions; a failure there only logs a warning.
			Element calc_el = m_measRecipe.getRootElement().getChild(
					"Calculation_Conditions");
			if (calc_el != null) {
				try {
					int index = tb_rightPanel.getSelectedIndex();
					//Use if selected index is not initialized
					if (index <0)
						index =0;
					if (index == 0)
						m_calOptions.setCalcProperties(calc_el);
					else {
						m_simplifiedResults.getCalcPanel().setCalcProperties(calc_el);
					}

				} catch (Exception ex) {
					log.warn("Problem parsing calculation conditions in measurement recipe:"
							+ selectedName, ex);
				}
			}
				// Title becomes "Mes. Recipe:: " plus the name; a recipe without a name child
				// shows "null".
				m_measPanel.updateTitle("Mes. Recipe:: " + selectedName);

		}
	}

	/**
	 * Returns false, after telling the user an upgrade is needed, when the configuration does not
	 * permit the material's type.
	 */
	protected boolean isMaterialAllowed(Material material) {

		if (ConfigurationManager.instance()
				.isPermittedMaterialType(material) == false) {
			String[] message = {
					"Material type - " + material.getMaterialType(),
					"Is not supported in this version of the program",
					"You need to upgrade to Advanced version",
					"To use this material type" };

			Handler.instance().popMessage(message, "Version needs upgrade",
					"warning");
			return false;
		}
		return true;

	}
	/**
	 * true starts the cache backup on a daemon thread at minimum priority unless the runner
	 * reports itself alive; false asks a live runner to stop. The same runner object is reused for
	 * every restart.
	 */
	public void startBackupThread(boolean flag) {
		if(flag){
			if(m_backupRunner == null)
				m_backupRunner = new CacheBackupRunnable();
		if(m_backupRunner.isAlive() == false){
			Thread backupThread = new Thread(m_backupRunner);
			backupThread.setDaemon(true);
			backupThread.setPriority(Thread.MIN_PRIORITY);
			backupThread.start();
		}
	}else{
		if(m_backupRunner != null && m_backupRunner.isAlive())
			m_backupRunner.killThread();
	}
	}
	public CacheBackupRunnable getBackupThread(){
		return m_backupRunner;
	}
	// Main entry point
	public static void main(String[] args) throws Exception {
		// Logging, the look and feel and session data are set up before any window exists, so the
		// splash and every message dialog already use them.
		Handler.instance().configureLog();
		Handler.instance().setLookFeel();
		Handler.instance().loadSessionData((false));
		// The splash is shown on the event thread while the checks below keep running on the main
		// thread.
		final SplashScreen splash = new SplashScreen(new Frame());
		SwingUtilities.invokeLater(new Runnable() {
			public final void run() {
				splash.setVisible(true);
			}
		});
		// The TFCMain object supplies the startup filmstack, the startup measurement recipe and
		// doStart later in this method.
		TFCMain main = new TFCMain();
		splash.setText("Checking java version");
		splash.setMaximum(5);
		// On Linux the splash is moved behind before each modal message so it does not cover the
		// dialog, and brought forward again afterwards.
		boolean linuxOS = SystemUtils.IS_OS_LINUX;
		//Check if correct Java version is used
		boolean validJavaVersion = main.isJavaVersionValid();
		if (validJavaVersion == false) {
			if (linuxOS)
				splash.toBack();
			String[] message = {
					"The Java version that is used to start this application: "
							+ SystemUtils.JAVA_VERSION,
					"Is NOT supported - software may not function properly",
					"Please update java version to 1.6 or higher ()",
					"Software will now exit" };
			Handler.instance().popMessage(message, "Old Java version",
					"error");
			System.exit(0);
		}
		splash.setValue(1);

		// enter password step
		RegistryManager regManager = RegistryManager.instance();
		splash.setText("Checking registration... it may take few seconds");
		
		boolean evaluation = false;
		// A found registration marks the copy as registered; then the password and subscription
		// checks run, and a subscription mismatch downgrades the copy to evaluation mode.
		boolean registered = regManager.checkRegistration();
		if (registered) {
			Registration registry = regManager.getRegistry();
			evaluation = registry.isEvaluation();
			Handler.instance().setRegisted(true);
			Handler.instance().setRegistry(registry);
			splash.setText("Registration is found...");
			splash.setValue(2);
			// The password dialog is modal; it still being displayable without authentication
			// means it was dismissed, and the program exits.
			if(registry.isPasswordEnabled()){
				PasswordEnterDialog passDialog = new PasswordEnterDialog(UtilsLeo.getFrame(), true, regManager);
				passDialog.setVisible(true);
			
				splash.setText("Waiting for password...");
				if (passDialog.isDisplayable() && !passDialog.isAuthenticated()) {
					if (linuxOS)
						splash.toBack();
					String[] message = {
							"This software is password protected",
							"If you forgotten the Password, please try 'Recover password'",
							"The program will exit now. Try Again" };
					Handler.instance().popMessage(message,
							"Password Dialog Dismissed", "error");
					passDialog.dispose();
					System.exit(0);
				} 

			}
			splash.setText("Checking subscription...");
			splash.setValue(3);
			// A subscription that does not match this version clears the registered flag and
			// forces evaluation mode; otherwise the registry's own evaluation flag is used.
			if(regManager.isVersionMatchSubscription() == false){
				if (linuxOS)
					splash.toBack();
				String[] message = {
						"We are sorry - there is a problem",
						"Maintainance subscription is missing or does not match",
						"The currently used software version - please contact Acme Optics",
						"Temporarily, software will work in Evaluation mode" };
				Handler.instance().popMessage(message,
						"Subscription problem", "warning");
				if (linuxOS)
					splash.toFront();
				
					Handler.instance().setRegisted(false);
					Handler.instance().setEvaluation(true);	
			}else{
				Handler.instance().setEvaluation(evaluation);
			}
			

		} else {// evaluation copy   
			// Without a registration the copy runs in evaluation mode after a warning.
			log.info("This is evaluation copy: show a message");
			Handler.instance().setRegisted(false);
			Handler.instance().setEvaluation(true);
			if (linuxOS)
				splash.toBack();
			String[] message = { "This Copy of TFCompanion is NOT Registered",
					"Program will Work in Evaluation Mode",
					"Please Note that Evaluation is time limited",
					"Also Saving and Printing of the Results/Data",
					"Is disabled. After you Purchase TFCompanion",
					"You be Able Register and Receive a License Key",
					"That will Unlock Full Functionality",
					"For Info Please Contact sales@company.example" };
			Handler.instance().popMessage(message, "Copy is NOT Registered",
					"warning");
		
			if (linuxOS)
				splash.toFront();
		}
		
		// Registered copies skip the evaluation key check and proceed; in evaluation mode an
		// invalid key makes entered false and the program exits at the end of main.
		boolean entered = true;
		
		if (Handler.instance().isEvaluation()) {
			splash.setValue(3);
			splash.setText("Checking evaluation key...");
			EvaluationManager em = new EvaluationManager();
			entered = em.checkIfValid();
		}
		if (entered) {
			log.info("Entering TFCompanion");
			
			splash.setText("Waiting for application login..."); 
			LoginDialog loginDialog = new LoginDialog();

			if (linuxOS)
				splash.toBack();
			// A failed or cancelled login ends the program.
			boolean loggedIn = loginDialog.login();
			if (loggedIn)
				log.info("Login successfully");
			else {
				log.info("Problem Logging");
				if (linuxOS)
					splash.toBack();
				String[] message = { "Login was canceled or failed",
						"Application will be aborted" };
				Handler.instance()
						.popMessage(message, "Failed Login",
								"warning");
				System.exit(0);
			}
			if (linuxOS)
				splash.toFront();

			// Check if must update launcher
			splash.setText("Checking configuration..."); 
			// If the launcher configuration was changed, the user may exit at once (option 0) or
			// continue with the old settings until the next start.
			LauncherIF launcherConfig = LauncherConfigFactory.getLauncherConfig(true);
			boolean updated = launcherConfig.runProcessing();
			if (updated) {
				String[] message = {
						"Your application configuration was updated",
						"You need to restart the application for changes to take effect",
						"If you choose to continue without restart- it will be updated the next time you start application",
						"Software may not be able to communicate with spectrometer and/or other hardware before restart" };
				String[] options = {"Exit Application","Continue"};
				int result = Handler.instance().popOptionDialog(message, "Configuration Update",
						"warning", options, options[0]);
				if(result == 0)
					System.exit(0);
			}
			
			splash.setText("Loading application...");
			splash.setValue(4);
			
			// doStart on TFCMain runs before the window is built.
			main.doStart();
			splash.setText("Opening main window...");
			splash.setValue(5);
			try{
			    // invokeAndWait builds, initialises and shows the window on the event thread and
			    // blocks the main thread until that is done, so instance is set before the lines
			    // below use it. A failure there ends the program.
			    SwingUtilities.invokeAndWait(new Runnable() {
				      public void run() {
				    	  instance = new TFCompanion(); 
				    	  
				  		 instance.m_regManager = regManager;
				  		instance.init();
							instance.setVisible(true);
				      }
				    });
			  }catch (InvocationTargetException ex) {
				  log.error("Problem opening main window", ex);
			      String[] messages = {ex.getMessage(),"Application will exit now"};
			      Handler.instance().popMessage(messages,"Problem opening main window",
																			"error");
				   System.exit(0);
			 }		
			 // The startup filmstack from TFCMain is applied only after init, because setFilmstack
			 // needs the panels init creates.
			 instance.setFilmstack(main.getFilmstack());
			//set default project items
			try {
				splash.setText("Loading default project data...");
				int  progressCount = 0;
				// A stored project named "DEFAULT" supplies default info merged into the current
				// cache; any failure is only logged.
				if(DbManager.instance().containsItem("Project", "DEFAULT")){
					Project defaultProject =  (Project) DbManager.instance().getItem("Project", "DEFAULT");
					if(defaultProject != null){
						CacheMgr.instance().getCurrentCache().updateDefaultInfo(defaultProject.getCache());
						progressCount++;
					}
				}
				splash.setText("Loading default project data... successful");
			}
					catch (Exception e) {
						log.warn("Problem loading default project data", e);
					}
					
			//memory monitor in separate thread
			Thread monitorThread = new MemoryMonitor(60000, regManager);
			// The memory monitor runs as a daemon at minimum priority, so it never keeps the
			// program alive.
			monitorThread.setDaemon(true);
			monitorThread.setPriority(Thread.MIN_PRIORITY);
			monitorThread.start();
			
			splash.setVisible(false);
			splash.dispose();
			// A final copy of the registry manager so the pool task below can use it.
			final RegistryManager manager = regManager;
			//check subscription
			if(Handler.instance().isRegisted())
			{
				// The reminder runs in the thread pool after a two second sleep, so it appears
				// after the main window is up.
				log.info("Checking subscription reminder");
				ThreadPool.instance().addRequest(new Runnable() {
					public final void run(){
						try{
							Thread.sleep(2000);
	    					manager.needSubscriptionReminder();
						}catch (Exception e) {
							log.error("Problem displaying reminder dialog", e);
						}
					}
				});
    			}
    			// The update check is queued as a background check with the current registration
    			// and evaluation state; failures are only logged.
    			try {
    				log.info("Checking updates");
    				UpdateRunner updateRunner = new UpdateRunner();
					updateRunner.setRegistrationStatus(Handler.instance().isRegisted(),Handler.instance().isEvaluation());
					updateRunner.setBackgroundCheck();
					ThreadPool.instance().addRequest(updateRunner);
				} catch (Exception e) {
					log.error("Problem searching for update", e);
				}
				// For hardware-integrated installs: when none of the adapter library sets 0, 1, 4,
				// 5 and 7 are present, the spectrometer configuration is checked instead of
				// searching; otherwise, when configuration property 700 is true, a hardware splash
				// appears and a spectrometer discovery task is queued.
				if (Handler.instance().isHardwareIntegrated()) {
					log.info("Is hardware configuration - checking connected hardware");
					if (AdaptersFactory.hasAdapterLibraries(0) == false &&
							AdaptersFactory.hasAdapterLibraries(1) ==false &&
							AdaptersFactory.hasAdapterLibraries(4)== false &&
							AdaptersFactory.hasAdapterLibraries(5)== false &&
							AdaptersFactory.hasAdapterLibraries(7)== false) {
						Handler.instance().checkSpectrometerConfiguration(0);
					}else  
						if(TFPropMgr.instance().getConfig(null).getProperty(700, false).isBooleanTrue()){
					  final SplashHardware splashHardware = SplashHardware.getInstance();
					  SwingUtilities.invokeLater(new Runnable() {
					      public final void run() {
					    	  splashHardware.setVisible(true);
							      }
					  });
				    SpectrometerDiscovery sdr = new SpectrometerDiscovery();
				    ThreadPool.instance().addRequest(sdr);
					splashHardware.setProgress(0, "Looking for spectrometer", 1, null);
				}
					// The recipe named by TFCMain is loaded into the window as if chosen by the
					// user.
					String recipeName = main.getMeasurementRecipe();
					if(recipeName != null){
						instance.loadMesRecipeAction(recipeName);
					}
					
				    System.out.println("Ready: checking if need to run process test");
					//Check if there are zombie processes left
						if(SystemUtils.IS_OS_WINDOWS && (	Handler.instance().isHardwareIntegrated() 
								|| "StellarNet".equals(Handler.instance().getApplicationConfig().getProperty("Company")))){
							// On Windows, for hardware installs or when the Company property
							// matches the fixed name, a separate thread checks for leftover
							// processes.
							Thread wpaThread = new Thread(new WindowProcessAnalyzer(),"Check zombie processes");
								wpaThread.start();
								log.info("Running process test");
							}
					log.info("Checking plugins");
					
					// The hardware splash is updated only when it is showing; each step checks
					// SplashHardware.isAlive.
					if(SplashHardware.isAlive())
						SplashHardware.getInstance().setProgress(1, "Looking for controller", 1, null);
					// System configuration may select a recipe; it is loaded only when no recipe
					// has been loaded yet. The hardware splash is hidden in finally whether
					// configuration succeeds or fails.
					try{
						MProbeSystemConfig systemProperties = MProbeSystemConfig.getInstance();
						boolean isProcessed = systemProperties.processSystemConfiguration();
						if(isProcessed){
						String recipe = MProbeSystemConfig.getInstance().getSelectedRecipe();
						if(StringUtils.isNotBlank(recipe) && (instance.m_measRecipe == null)){
							instance.loadMesRecipeAction(recipe);
						}
						if(SplashHardware.isAlive())
							SplashHardware.getInstance().setProgress(2, "Configuration is completed", 3, Color.GREEN);
						}
					}catch (Exception e) {
						log.warn("Problem while configuring system", e);
						if(SplashHardware.isAlive()){
							SplashHardware.getInstance().setProgress(2, "Configuration failed", 3, null);}
					}finally{
						if(SplashHardware.isAlive()){
							SplashHardware.getInstance().setVisible(false);
						}
					}
				
					// The cache backup starts last, after all startup loading.
					instance.startBackupThread(true);
				
				}
			}else System.exit(0);	
	}
		

	/**
	 * Loads a stored filmstack through setFilmstack, so the strategy panel is updated too; returns
	 * null on success or the lines of a warning.
	 */
	private String[] loadFilmstack(String selectedName) {
		String[] messages = null;
		try {

			if (StringUtils.isNotBlank(selectedName)) {
				FilmStack filmItem = (FilmStack) DbManager
						.instance().getItem("Filmstack", selectedName);
				if (filmItem != null) {
					this.setFilmstack(filmItem);
				} else {
					messages = new String[1];
					messages[0] = "Problem loading filmstack: "
							+ selectedName;
				}
			} else {
				messages = new String[1];
				messages[0] = "Selected record is empty or invalid";
			}
		} catch (Exception ex) {
			messages = new String[2];
			messages[0] = "Problem loading filmstack: "
					+ selectedName;
			messages[1] = ex.getMessage();
			log.error("Problem loading filmstack", ex);
		}
		return messages;
	}

	/**
	 * Adds (after true) or inserts (after false) a stored material as a layer; a material the
	 * configuration forbids is skipped with null returned, since the user has already seen the
	 * upgrade message.
	 */
	private String[] loadMaterial(String selectedName, boolean after) {
		String[] messages = null;
		try {

			if (StringUtils.isNotBlank(selectedName)) {
				Material material = (Material)DbManager
						.instance().getItem("Material",
								selectedName);
				if (isMaterialAllowed(material) )
					insertMaterial(material, after);

			} else {
				messages = new String[1];
				messages[0] = "Selected record is empty or invalid";
			}
		} catch (Exception ex) {
			log.error("Problem loading material", ex);
			messages = new String[2];
			messages[0] = "Problem loading material";
			messages[1] = ex.getMessage();
		}
		return messages;
	}


	/**
	 * Loads a stored project: its cache becomes the current cache, its filmstack, when present,
	 * goes to the filmstack panel, and the title shows the project name. It does not merge the
	 * DEFAULT project info, unlike the menu's "loadproject".
	 */
	private String[] loadProject(String selectedName) {
		String[] messages = null;
		try {

			if (StringUtils.isNotBlank(selectedName)) {
				Project projItem = (Project) DbManager
						.instance().getItem("Project",
								selectedName);
				if (projItem != null) {
					m_project = projItem;
					//set current cache
					CacheMgr.instance().setCache(m_project.getCache());
					FilmStack proj_flm = m_project.getFilmStack();
					if (proj_flm != null) {
						m_flm = proj_flm;
						m_flmPanel.setFilmstack(m_flm);
					}
					this.setTitle("TFCompanion::" + m_project.getName());
				} else {
					messages = new String[2];
					messages[0] = "Problem loading project";
					messages[1] = "Or project is empty";
				}
			} else {
				messages = new String[1];
				messages[0] = "Selected record is empty or invalid";
			}
		} catch (Exception ex) {
			log.error("Problem loading project", ex);
			messages = new String[2];
			messages[0] = "Problem loading project";
			messages[1] = ex.getMessage();
		}
		return messages;
	}

	/**
	 * Loads a stored measurement and, when spectra are already loaded, lets the user replace them,
	 * add to them or merge with them; then names unnamed spectra, updates the title and redraws
	 * the charts.
	 */
	private String[] loadMeasurement(String selectedName) {
		String[] messages = null;
		try {

			if (StringUtils.isNotBlank(selectedName)) {
				MeasurementData meas = (MeasurementData) DbManager
						.instance()
						.getItem("Measurement", selectedName);
				// The stored data list keeps the spectra array as its first element.
				List dataList = meas.getData();
				
				ElliSpectrum[] spectrums = (ElliSpectrum[]) dataList.get(0);
				
				// check if current spectra and new spectra mergable
				int mergeOrAdd = 0; // 0 -new , 1-add
				// With nothing loaded, mergeOrAdd stays 0 and the stored spectra simply replace
				// the empty model.
				if (m_model.getSpectra() != null) {
					ElliSpectrum[] newSpectra = spectrums;
					ElliSpectrum[] currentSpectra = m_model.getSpectra();
					boolean mergable = false;
					if (newSpectra != null && currentSpectra != null
							&& currentSpectra.length > 0) {
						// The labelled break stops both loops at the first current spectrum that
						// can merge with any new one; that alone decides whether "Merge Spectra"
						// is offered.
						label: {
							for (int i = 0; i < newSpectra.length; i++) {
								for (int j = 0; j < currentSpectra.length; j++) {
									if (currentSpectra[j]
											.canBeMerged(newSpectra[i])) {
										mergable = true;
										break label;
									}

								}

							}

						}
					}

					if (mergable == false) {
						String[] message = {
								"There is already measured data loaded:",
								"Would you like to add to existing data",
								"Overwrite with the new data" };
						String[] options = { "New Data", "Add Data" };
						int response = Handler.instance().popOptionDialog(
								message, "Data loading option", "info",
								options, options[0]);
						// Only "Add Data" (1) appends; "New Data" or any other answer replaces.
						if (response == 1)
							mergeOrAdd = 1;
						else
							mergeOrAdd = 0;
					} else {
						String[] message = {
								"There is already measured data loaded:",
								"Would you like to add to existing data,",
								"Merge with existing spectra or",
								"Overwrite with the new data" };
						String[] options = { "New Data", "Add Data",
								"Merge Spectra" };
						int response = Handler.instance().popOptionDialog(
								message, "Data loading option", "info",
								options, options[0]);
						if (response == 0)
							mergeOrAdd = 0;
						else if (response == 1)
							mergeOrAdd = 1;
						else if (response == 2) {
							// Merging ends with mergeOrAdd 0, so the merged array below replaces
							// the model content instead of being appended.
							mergeOrAdd = 0;
							newSpectra = spectrums;
							currentSpectra = m_model.getSpectra();
							if (newSpectra != null && newSpectra.length > 0
									&& currentSpectra != null
									&& currentSpectra.length > 0) {
								for (int i = 0; i < newSpectra.length; i++) {
									// currentSpectra can grow through ArrayUtils.add after the
									// inner loop; a new spectrum is appended once, only when it
									// merged with none of the current spectra.
									boolean merged = false;
									// Every current spectrum that can merge with the new one is
									// replaced by the merged result. E.g. current [A, B] and new
									// [C] mergeable with B give [A, B+C]; a further new D that
									// merges with nothing gives [A, B+C, D].
									for (int j = currentSpectra.length - 1; j >= 0; j--) {
										if (currentSpectra[j]
												.canBeMerged(newSpectra[i])) {
											ElliSpectrum mergedSpectrum = ElliSpectrumHelper
													.mergeSpectra(
															currentSpectra[j],
															newSpectra[i], null);
											if (mergedSpectrum != null) {
												currentSpectra[j] = mergedSpectrum;
												merged = true;
											}
										}
									}
									if (!merged)
										currentSpectra = (ElliSpectrum[]) ArrayUtils
												.add(currentSpectra,
														newSpectra[i]);
								}

							}
							// The merged array, not the stored one, is what gets displayed and
							// charted below.
							spectrums = currentSpectra;

						}

					}

				}
				
				String title = selectedName;
				
				//Set name in case it is missing
				for(int i=0; i<spectrums.length;i++){
					// Spectra with a blank name or the default name "Spectrum" are named after the
					// record: the first gets the record name, later ones e.g. "run_1", "run_2" for
					// a record "run".
					if(StringUtils.isBlank(spectrums[i].getName()) || spectrums[i].getName().equals("Spectrum")){
						String specName = (i==0)?selectedName:selectedName + "_" + String.valueOf( i );
						spectrums[i].setName(specName);
					}
				}
				// Adding keeps the old charts' initialisation and extends the title with a colon;
				// replacing clears the chart data and returns charts to main-window mode.
				if (mergeOrAdd != 0) {
					m_model.addSpectra(spectrums);
					String previousTitle = m_measPanel.getTitle();
					if(StringUtils.isNotBlank(previousTitle))
						title = previousTitle + ":" + title;
					CompareDataCntl.instance().setMainWindowNoInit();
				} else {
					m_model.setSpectra(spectrums);
					CompareDataCntl.instance().clearChartsData();
					CompareDataCntl.instance().setMainWindowVersion(true);
				}
				if( title == null)
					title = "Unknown";
					m_measPanel.updateTitle(title);
				CompareDataCntl.instance().setMesPanel(m_measPanel);
				m_measPanel.removeAllCharts();
				CompareDataCntl.instance().addCompareSpectra(spectrums,
						selectedName, 2);
				// The wafer ID panel shows the info stored with the measurement, not the
				// attributes of the spectra.
				id_panel.setXMLProperties(meas.getInfo());

			} else {
				messages = new String[1];
				messages[0] = "Selected record is empty or invalid";
			}
		} catch (Exception ex) {
			log.error("Problem loading measurement", ex);
			messages = new String[2];
			messages[0] = "Problem loading measurement";
			messages[1] = ex.getMessage();
		}
		return messages;
	}

	/**
	 * Shows the recipe wizard and takes its recipe as the current one, even when the wizard gives
	 * back null, then refreshes side-bar list 3 and releases the wizard in Handler.
	 */
	private void showRecipeWizard() {

		WizardMesRecipe wizard = new WizardMesRecipe();
		wizard.getRecipeWizard().showDialog("Recipe Wizard");
		m_measRecipe = wizard.getRecipe();
		m_spm.refresh(3);
		Handler.instance().releaseWizard();
	}

	/**
	 * Handles menu and toolbar events by comparing the action command string; commands it does not
	 * know are passed to MenuCreator's plugin execution at the end.
	 */
	final class MainActionListener implements ActionListener {
		private TFCompanion owner;

		MainActionListener() {
			super();
			owner = TFCompanion.this;
		}

		/**
		 * The event source is cast to AbstractButton, so only buttons and menu items can raise
		 * these commands.
		 */
		public final void actionPerformed(ActionEvent evt) {
			Object src = evt.getSource();
			String actionCommand = ((AbstractButton) src)
					.getActionCommand();

			// A project chosen from the dialog replaces the current cache and, when it has one,
			// the filmstack; then info from a stored DEFAULT project is merged into the new
			// current cache.
			if (actionCommand.equals("loadproject")) {

				LoadDialog lgDialog = new LoadDialog(owner, true);

				lgDialog.initList("Project", null);
				lgDialog.setVisible(true);
				if (lgDialog.isDisplayable()) {

					Project proj = (Project) lgDialog.getSelectedElement();
					if (proj != null) {
						m_project = proj;
						//set current cache
						CacheMgr.instance().setCache(m_project.getCache());
						FilmStack proj_flm = m_project.getFilmStack();
						if (proj_flm != null) {
							m_flm = proj_flm;
							m_flmPanel.setFilmstack(m_flm);
							if (m_strategyPanel != null)
								m_strategyPanel.setBaseFilmstack(m_flm);
						}
						owner.setTitle("TFCompanion::"
								+ owner.m_project.getName());
						//update cache from default
						Project defaultProject = null;
						if(DbManager.instance().containsItem("Project", "DEFAULT")){
							defaultProject =  (Project) DbManager.instance().getItem("Project", "DEFAULT");
							if(defaultProject != null && defaultProject.getCache() != null)
								CacheMgr.instance().getCurrentCache().updateDefaultInfo(defaultProject.getCache());
						}
					}
					lgDialog.dispose();
				}
			}
			else if (actionCommand.equals("saveproject")) {
				owner.saveProject_Action();
			}
			else if (actionCommand.equals("save_calc_recipe")) {

				// Saves the current filmstack and parameter offsets together as a calculation
				// recipe under a name taken from the save dialog.
				try {
					Element offsets = m_paramPanel.getOffsets();
					CalcRecipeData recipeData = new CalcRecipeData(m_flm,offsets);

					SaveOptionsDialog saveDialog = new SaveOptionsDialog(
							owner, true);
					saveDialog.setDialogType(3);
					String oldName = recipeData.getName();
					saveDialog.setOldName(oldName);
					saveDialog.setNewName(oldName);
					saveDialog.setVisible(true);

					if (saveDialog.isDisplayable()) {

						String newName = saveDialog.getNewName();
						String comment = saveDialog.getComment();

						// An empty name stops the save with a warning; the dialog is not disposed
						// on that path.
						if (newName.equals("")) {
							String[] message = { "Cannot Complete Save",
									"Please Enter Calculation Recipe Name" };
							Handler.instance().popMessage(message,
									"Save Recipe Problem", "warning");
							return;
						}
						

							recipeData.setName(newName);
							recipeData.setComment(comment);

						// With the "Rename" flag the old record is removed first, so the recipe is
						// stored only under the new name.
						if (saveDialog.getFlag() != null
								&& saveDialog.getFlag().equals("Rename")) {
							if (DbManager.instance().containsItem(
									"Calc_recipe", oldName))
								DbManager.instance().removeItem(
										"Calc_recipe", oldName);
						}

							// The commit runs only after a successful save; code -3 is not
							// reported again, matching saveFilmstack's rule that the read-only
							// store reports its own refusal.
							int result = DbManager.instance().saveItem(
									"Calc_recipe", recipeData.getName(),
									recipeData, recipeData.getComment());
							if (result == 0)
								result = DbManager.instance().commit(
									"Calc_recipe");
							if (result != 0 && result != -3) {
								String[] message = { "There was a problem saving calculation recipe",
										"Please check the log for details" };
								Handler.instance().popMessage(message,
										"Save Recipe Problem", "error");
							}
						
						saveDialog.dispose();
						
						m_spm.refresh(8); // Refresh list
					}

				} catch (Exception ex) {
					log.error("Problem saving calculation recipe", ex);
					String[] message = { "There was a problem saving calculation recipe",
							"Please check the log for details" };
					Handler.instance().popMessage(message,
							"Save Recipe Problem", "error");
				}

			}
			else if (actionCommand.equals("loadfilmstack")) {

				// Puts a filmstack picked from the store in place of the current one; nothing
				// changes if the dialog is cancelled or returns null.
				LoadDialog loadDialog = new LoadDialog(owner, true);
				loadDialog.initList("Filmstack", null);
				loadDialog.setVisible(true);
				if (loadDialog.isDisplayable()) {
					FilmStack filmItem =  (FilmStack) loadDialog.getSelectedElement();
					if (filmItem != null) {
						owner.m_flm = filmItem;
						owner.m_flmPanel.setFilmstack(owner.m_flm);
						if (owner.m_strategyPanel != null)
							owner.m_strategyPanel.setBaseFilmstack(owner.m_flm);

					}
					loadDialog.dispose();
				}
			}

			else if (actionCommand.equals("savefilmstack")) {
				// Saves the current filmstack after the user confirms name and comment; a stack
				// without a name is offered under "test".
				if (m_flm != null) {

					String oldName = m_flm.getName();
					if(oldName==null) oldName = "test";
					m_flm.setComment(m_flmPanel.getFilmstackComment());

					SaveOptionsDialog saveDialog = new SaveOptionsDialog(
							owner, true);
					saveDialog
							.setDialogType(2);
					saveDialog.setComment(m_flm.getComment());
					saveDialog.setOldName(oldName);
					saveDialog.setNewName(oldName);
					saveDialog.setVisible(true);
					// A dismissed dialog ends the save before anything is changed.
					if (!saveDialog.isDisplayable()){
						return;
					}

					String newName = saveDialog.getNewName();
					String comment = saveDialog.getComment();

					if (newName.equals("")) {
						String[] message = { "Cannot Complete Save",
								"Please Enter FilmStack Name" };
						Handler.instance().popMessage(message,
								"Save FilmStack Problem", "warning");
						return;
					}
					int result = 0;

						m_flm.setName(newName);
						// The name field in the filmstack panel is written directly so it shows
						// the saved name at once.
						m_flmPanel.m_flmIdPanel.m_idPanel.tf_name.setText(newName);
						m_flm.setComment(comment);
						
						// Rename removes the old record and saves under the new name without
						// asking; a plain save asks before overwriting a stored filmstack of the
						// same name.
						if (saveDialog.getFlag() != null
								&& saveDialog.getFlag().equals("Rename")) {
							if (DbManager.instance().containsItem(
									"Filmstack", oldName)) {
								DbManager.instance().removeItem(
										"Filmstack", oldName);
							}
							result = saveFilmstack(m_flm);

						} else {
							if (DbManager.instance().containsItem(
									"Filmstack", newName) ){
								String[] message = {
										"Store Already has Filmstack "
												+ newName,
										"Do You want To Overwrite" };
								int dialog_result = Handler.instance()
										.popConfirmDialog(message,
												"Saving FilmStack Warning",
												"YES_NO", 2);
								if (dialog_result == 0) {
								result = saveFilmstack(m_flm);
							}
							} else {								
								result = saveFilmstack(m_flm);
							}
						}
						// Success shows a fade message and refreshes side-bar list 0; a failure
						// other than -3 returns before the refresh.
						if (result == 0) { // save OK
							String[] messages = { "Filmstack was saved successfully" };
							Handler.instance().popFadeWindow(messages);
						} else if (result != -3) { // a refusal of the read-only store was told already
							String[] message = {
									"There was a problem saving filmtack",
									"Please check the log- TFCompanion.log-for details",
									"If the problem persiste please contact Acme Optics,Inc." };
							Handler.instance().popMessage(message,
									"Problem Saving Filmstack",
									"error");
							return;
						}
				
					m_spm.refresh(0); // Refresh list
				}
			} else if (actionCommand.equals("cachefilmstack")) {
				// Stores a copy point of the current filmstack in the cache history, which
				// "filmstackhistory" lets the user restore.
				CacheMgr.instance().getCurrentCache().addFilmstackToHistory(
						m_flm);

			} else if (actionCommand.equals("renamefilmstack")) {
				// Renames only the in-memory filmstack; nothing is written to the store.
				String[] message = { "Current Filmstack Name:",
						m_flm.getName(), "Please Input the New Name" };
				String newName = Handler.instance().popInputDialog(message,
						"Filmstack Renaming", "info");
				if (newName != null && !newName.equals(""))
					m_flm.setName(newName);
			}  else if (actionCommand.equals("importdata")) {
				// When the data server is running and holds data the user chooses the source;
				// otherwise the file dialog opens directly.
				if(DataSourceServer.instance().isAlive() && DataSourceServer.instance().hasData()){
					String[] message = {"There is measured data available on the Data Server",
								"You can load the data from the File system or Data Server",
								"Please select the data source you would like to use:"};
					
					String[] option = {"FileSystem","DataServer"};
					String source = option[1];
					int result = Handler.instance().popOptionDialog(message, "Data Source selection",
								"info", option, source);
					// Any answer other than "DataServer" uses the file system.
					if(result != 1){
						loadFileFromDialog(owner);
					}else if(DataSourceServer.instance().isAlive() && DataSourceServer.instance().hasData()){
						String[] sampleNames = DataSourceServer.instance().getNamesArray();
						message = new String[3];
						message[0] = "Please select the data";
						message[1] = "From the records available on the server";
						message[2] = "Selected data will be loaded from the server";
						String selectedName = Handler.instance().popInputSelectDialog(message, 
								"Data server records selection", sampleNames, sampleNames[0]);
						if(selectedName != null){
							// The chosen name's index in the server list fetches the raw bytes,
							// which are loaded on a new thread from memory under the server's file
							// name.
							int index =  UtilsLeo.containString(sampleNames, selectedName);  
							if(index != -1){
								Object data = DataSourceServer.instance().getData(index);
								if(data != null){
									ByteArrayInputStream stream = new ByteArrayInputStream((byte [])data);
									 String fileName = DataSourceServer.instance().peekName(index);
									 m_progress.setMax(2);
							MeasurementLoadRunner runner = new MeasurementLoadRunner(owner, m_progress, stream, fileName);
							 Thread mesLoad = new Thread(runner);
							 mesLoad.setName("Data Loader thread");
					        mesLoad.start();
								}
							}
						}
						
					}
					
				}else{
					loadFileFromDialog(owner);
				}
				
			}else if (actionCommand.equals("exportdata")) {
				// Exports the loaded spectra as comma text (option 0), tabbed text (1, the
				// writer's default token) or XML (2); option 3 and other answers do nothing.
				ElliSpectrum[] spectrums = m_model.getSpectra();
				if(spectrums == null ){
					String[] message = { "NO data found- connot export",
							"Operation is aborted", null };

					Handler.instance().popMessage(message, "NO export data",
							"warning");
					return;
				}
				String[] options = {" Text(CVS format)", "Text (tabbed)",
						"XML format","Cancel"};
				String[] message = { "Please select export format" };
				int result = Handler.instance().popOptionDialog(message,
						"Export format", "info", options, options[0]);
				if (result == 2) {
					// The XML document holds a leading comment and a "Data_Spectrum" root with one
					// exported child per spectrum, written indented with newlines.
					Document doc = new Document();
					Element root = new Element("Data_Spectrum");
					doc.addContent(new Comment(
							"This is XML document contains measured data information"));
					doc.setRootElement(root);
					for (int i = 0; i < spectrums.length; i++) {
						root.addContent(spectrums[i].exportXML());
					}
					File file = Handler.instance().saveFile(null,
							"Select Location to Save", "measurement.xml");
					try {
						if (file != null) {
							XMLOutputter output = new XMLOutputter();
							output.setNewlines(true);
							output.setIndent(true);
							FileWriter fWriter = new FileWriter(file);
							output.output(doc, fWriter);
							fWriter.close();
							String[] fmessage = { "Measurement data ",
									"Was exported and saved successfully in",
									file.getPath() };
							Handler.instance().popFadeWindow(fmessage);
						}
					} catch (Exception ex) {
						log.error("Problem exporting measurement", ex);
						String[] messages = {
								"There was a problem exporting selected measurement",
								"Please check the log file for details" };
						Handler.instance().popMessage(messages,
								"Problem exporting measurement",
								"warning");
						return;
					}

				} else if (result == 0 || result == 1) {
					// The comma variant only changes the writer's token to ",  ".
					MeasExportFileWriter mefWriter = new MeasExportFileWriter();
					if (result == 0)
						mefWriter.setToken(",  ");
					boolean writeStatus = mefWriter.writeSpectra(spectrums);

					if (writeStatus) {
						String[] smessage = { "Measurement data was exported successfully" };
						Handler.instance().popFadeWindow(smessage);
					} else {
						String[] fmessage = {
								"There was a problem exporting measurement data",
								"Export operation was aborted" };
						Handler.instance().popMessage(fmessage,
								"Data Export Problem", "warning");
					}
				}
			}
			else if (actionCommand.equals("savedata")) {
				// Saves the loaded spectra to the store as a measurement, or for pseudo optical
				// constants optionally as a material.
				ElliSpectrum[] spectrums = m_model.getSpectra();
				if(spectrums == null){
					String[] message = { "No measurement data is available",
							"Save operation can not be completed" };
					Handler.instance().popMessage(message, "No Measured data",
							"warning");
					return;
				}
				// Pseudo optical constants offer three choices: save as material (0), continue as
				// a measurement (1) or cancel (2).
				if(spectrums[0].isPseudoNK()){
					String[] message = { "This spectrum containts Pseudo- Optical constants",
							"Would you like to save it as a material", "Or continue saving it as a measurement ? "};
					String[] options = { "SaveAs Material", "Continue SaveAs a Measurement", "Cancel" };
					int response = Handler.instance().popOptionDialog(message, "Select Saving type Options", 
							"info", options, options[0]);
					if (response == 0) {
						SaveMesAsMaterial panel = new SaveMesAsMaterial(owner.id_panel.getID(), owner.id_panel.getComment() );
						boolean completed = false;
						options = new String[] { "Save", "Cancel" };
						// The material panel is shown again until its input is valid or the user
						// picks anything but Save.
						while (completed == false) {
							response = Handler.instance().popOptionDialog(panel, "Saving As Material Options", "info", options, options[0]);
						if (response != 0)
							break;
						if(response == 0){
							if(!panel.isValidInput()){
								Handler.instance().popMessage(panel.getMessage(), "Input Problem", "error");
								continue;
							}else{
								completed = true;
							}
						}
						if (response == 0 && completed == true) { // save to DB
							// A material built from the first spectrum is optionally saved and
							// committed to the store, and optionally made the only layer of a new
							// filmstack with the stored "Void.mat" material.
							Material locMaterial = spectrums[0].createMaterial();
							String errorMsg[] = null;
							boolean saved = true;
							if(locMaterial != null){
								locMaterial.setName(panel.getName());
								locMaterial.setComment(panel.getComment());
								// Problems from saving or creating the material are collected into
								// one warning shown after both steps.
								if (panel.isSavedDB()) { 
									int result = DbManager.instance().saveItem("Material",
											locMaterial.getName(),
											locMaterial, panel.getComment());
									if (result != 0)
										saved = false;
									else
										result = DbManager.instance().commit("Material");
									if (result != 0 ) {
										saved = false;
									} else {
										String[] messages = { "Material: "
												+ locMaterial.getName(),
												"Is saved successfully" };
										Handler.instance().popFadeWindow(messages);
									}
									if(saved == false){
										errorMsg = (String[]) ArrayUtils.add(errorMsg,
												" Problem saving Material: " + locMaterial.getName());
										errorMsg = (String[]) ArrayUtils.add(errorMsg,
												" Please check log for details");
									}
								}
								if (panel.isSetFlm()) {
									Material voidMaterial = (Material) DbManager
											.instance().getItem(
													"Material",
													"Void.mat");
									m_flm = new FilmStack(voidMaterial, locMaterial);
									setFilmstack(m_flm);
								}
							}else{
								errorMsg = (String[]) ArrayUtils.add(errorMsg,
										" Problem creating Material from measured spectrum");
								errorMsg = (String[]) ArrayUtils.add(errorMsg,
										" Please check log for details");
							}
							if(errorMsg!=null){
								Handler.instance().popMessage(errorMsg, "Problem with Measurement as Material", "warning");
							}
						}
						
					}
						// The material path ends here in every case; only "Continue SaveAs a
						// Measurement" falls through to the measurement save.
						return;
					}else if (response == 2) // Cancel
						return;
				}
				// The wafer ID panel must validate first, because its ID is the record key and its
				// XML the stored info.
				if (!id_panel.validateInput()) {
					String[] message = {
							"Measurement ID info is missing",
							"Please review and correct data in MeasurementID panel",
							"And try saving again" };
					Handler.instance().popMessage(message,
							"Measurement ID missing", "warning");
					return;
				}
				// The spectra array is stored as the first element of the data list, the layout
				// loadMeasurement reads back.
				String id_str = id_panel.getXMLProperties();
				ArrayList dataList = new ArrayList();
				dataList.add(spectrums);
				MeasurementData measData = new MeasurementData(dataList, id_str);
				
				// The commit runs only after a successful save; success refreshes side-bar list 4.
				int result = DbManager.instance()
						.saveItem("Measurement", id_panel.getID(), measData,
								id_panel.getComment());
				if (result == 0) {
					result = DbManager.instance().commit("Measurement");
				}
				if(result == 0){
					String[] messages = { "Measurement was saved successfully" };
					Handler.instance().popFadeWindow(messages);
					m_spm.refresh(4);
				}else{
					String[] messages = { "There was a problem during saving the measurement",
							"Saving operation was aborted",
							"Please check log for details" };
					Handler.instance().popMessage(messages,
							"Problem saving measurement",
							"warning");
					return;
					
				}
				
			}
			else if (actionCommand.equals("exportresults")) {

				exportResults();

			} else if(actionCommand.equals("importresults")){
				// Reads calculation results from a file into a new record of the current cache and
				// shows its measured spectra, filmstack, MSE and comparison charts; a blank record
				// name means nothing was read.
				CalculationDataFileReader dataReader = new CalculationDataFileReader();
				try {
				String newCalcName = dataReader.readData();
				if(StringUtils.isNotBlank(newCalcName)){
					Cache cache =  CacheMgr.instance().getCurrentCache();
					Cache.ResultsSet calcResults = (Cache.ResultsSet) cache.getRecord(Cache.CALCULATION, newCalcName);
					ElliSpectrum spectrum[] = calcResults.getMeasdata();
					String mesName = spectrum[0].getName();
					m_model.setSpectra(spectrum);
					m_paramPanel.setData(calcResults.getFilmstack());
					setFilmstack(calcResults.getFilmstack());
					lbl_mse.setText("MSE= "
							+ UtilsLeo
									.trimDoubleToString(Math.sqrt(calcResults.getChi()), 3));
					// Add data series to Comparison charts handler
					CompareDataCntl.instance().setMainWindowVersion(true);
					CompareDataCntl.instance().clearChartsData();
					CompareDataCntl.instance().setMesPanel(m_measPanel);
					m_measPanel.removeAllCharts();
					CompareDataCntl.instance().addCompareSpectra(calcResults, mesName, 1);
				}
			} catch (FileReadException e) {
				log.error("Problem reading calculation results data", e);
				String[] message = e.getMessageDescription();
				// The reader's own message lines follow one heading line, e.g. two reader lines
				// give a three-line message.
				String[] dmessage = new String[1 + message.length];
				dmessage[0] = "There was a problem reading calculation data results";
				System.arraycopy(message, 0, dmessage, 1, message.length);
				Handler.instance().popMessage(dmessage,
						"Problem reading calculation data", "error");
			} catch (Throwable e) {
				// Any other Throwable, including errors, is caught so the event thread survives
				// and the user sees its message.
				log.error("Problem reading and dispaying calculation results", e);
				String[] message = new String[2];
				message[0] = "There was a problem reading calculation results data";
				message[1] = e.getMessage();
				
				Handler.instance().popMessage(message,"Problem reeading the message", "error");
			}
			}else if(actionCommand.equals("import_map")){
				// The file dialog starts in the folder cached as "calc_results_dir".
				Cache cache = CacheMgr.instance().getCurrentCache();
				String resultsLastDir = (String) cache.getRecord(Cache.DIRECTORY,"calc_results_dir");
				File mapFile = Handler.instance().getFile(resultsLastDir, "Select mapping results file", null);
				if(mapFile != null){
				try {
					MappingResults mappingData = MappingResultsHandler.loadMappingResults(mapFile);
					// One contour-map source is added for each parameter, named after the
					// parameters of the first data point; an empty or null result gives an error
					// message instead.
					if(mappingData != null && !mappingData.isEmpty()){
						int nParameters = mappingData.getNumParameters();
					if(nParameters >0){
						ElliPlotDialog3D mapDialog = new ElliPlotDialog3D();
						for(int i=0; i< nParameters; i++){
							String paramName = mappingData.getDataPoint(0).getParam()[i].getName();
							MapResultsSource3D sData = new MapResultsSource3D(mappingData, i, "Mapping Resutls for " + paramName );
							mapDialog.setPlotSource(sData, "contour_map");
						}
						mapDialog.setVisible(true);
					}
					}else{
						String[] message = {"Results file appears to be empty or invalid",
								"Please check the data and try again"};
						Handler.instance().popMessage(message,"Problem importing map results", "error");
					}
				} catch (LordaNoException e) {
					log.error("Problem importing map results" , e);
					Handler.instance().popMessage(e.getMessageDescription(),"Problme importing map results", "warning");
					return;
				
				} catch (Exception e) {
					log.error("Problem importing map results" , e);
					String[] message = {"There was a problem importing map results file:", e.getMessage(),
							"Please check the data file and try again" };
					Handler.instance().popMessage(message,"Problem importing map results", "error");
				}
				}
				
			}
			else if (actionCommand.equals("exit")) {
				// Closing from the Exit command goes through the same confirmation as closing the
				// window.
				exitApplication(owner);
			} else if (actionCommand.equals("editfilmstack")) {
				
				// The editor gets the current filmstack, and on confirmation its result replaces
				// m_flm in the filmstack panel; the parameter table is not refreshed here.
				if (m_flm != null) {


					FilmstackEditorDialog editorDiakog = new FilmstackEditorDialog(owner, true);
					editorDiakog.setFilmStack(m_flm);
					
					editorDiakog.setVisible(true);
					
					if (editorDiakog.isDisplayable()) {		
						m_flm = editorDiakog.getFilmstack();
						m_flmPanel.setFilmstack(m_flm);
						editorDiakog.dispose();
					}

				}

			} else if (actionCommand.equals("addlayer")) {
				// Add and insert share the material dialog; true places the new layer after the
				// others, false inserts it.
				addOrInsertLayer(this.owner, true);

			} else if (actionCommand.equals("removelayer")) {
				// The panel removes the layer; m_flm is re-read so it matches the panel.
				m_flmPanel.removeLayer();
				m_flm = m_flmPanel.getFilmstack();

			} else if (actionCommand.equals("insertlayer")) {
				addOrInsertLayer(this.owner, false);
			} else if (actionCommand.equals("calculate")) {
				// The calculation dialog is kept and reused; each time it gets the current
				// filmstack and spectra, does a dry run under the wait cursor and is then shown.
				ElliSpectrum[] check_spectrum = m_model.getSpectra();
				if (check_spectrum == null) {
					String[] message = { "No Data -- Cannot Start Optimization",
							"Please Load Measured data" };
					Handler.instance().popMessage(message, "",
							"warning");
					return;
				}

					// A failure in setData is only logged; the dry run and display below still
					// happen.
					try {
						if(m_calcDialog == null )
							m_calcDialog = new CalculationDialog();
						m_calcDialog.setData(m_flm, check_spectrum);
					} catch (LordaNoException e) {
						log.error("Problem starting Calculation Dialog", e);
					}
					
					// The default cursor is restored on both the success and the exception path.
					try {
						owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						m_calcDialog.dryRun();
						owner.setCursor(Cursor.getDefaultCursor());
					} catch (Exception e) {
						owner.setCursor(Cursor.getDefaultCursor());
						log.error("Exception preparing Calculation", e);
					}

					m_calcDialog.setTFHandler(owner);
					m_calcDialog.setVisible(true);
				
			} else if (actionCommand.equals("simulate")) {

				openSimulationDialog(owner);

			} else if (actionCommand.equals("estimate")) {
				// A new error estimation dialog is built for each request, using the current
				// filmstack.
				ErrorEstDialog err_dialog = new ErrorEstDialog(owner);
				
				err_dialog.setFilmStack(m_flm);
				err_dialog.setVisible(true);
				


			} else if (actionCommand.equals("reviewrecipe")) {
				// The recipe dialog shows the current filmstack; the recipe list (3) is refreshed
				// after the modal dialog closes.
				RecipeDialog recipeDialog = new RecipeDialog(owner, true);

				recipeDialog.m_flmPanel.setFilmstack(m_flm );

				recipeDialog.setVisible(true);
				m_spm.refresh(3);
				m_spm.refresh(3);
			} else if (actionCommand.equals("createrecipe")) {
				showRecipeWizard();
				m_spm.refresh(3);
			} else if (actionCommand.equals("loadrecipe")) {
				loadMesRecipeAction(null);
				
			} else if (actionCommand.equals("calibration_reflectance")
					|| actionCommand.equals("calibration_transmittance")) {
				// Both calibration commands go to runCalibration, which picks reflectance or
				// transmittance from the command.
				runCalibration(owner, actionCommand);
			} else if (actionCommand.equals("clear_calibration")) {
				// Clearing stored calibration data only reports failure; success is silent.
				if (MesManagerGeneral.instance()
						.clearCalibration() == false) {
					String[] message = {
							"There was a problem removing calibration data",
							"Please check log for details" };
					Handler.instance().popMessage(message,
							"Problem removing data", "warning");
					return;
				}
			}
			else if (actionCommand.equals("scope")) {
				 // With at least one spectrometer, a non-modal signal monitor opens and its runner
				 // is queued on the thread pool; with none, nothing happens.
				 SpectrometerHdw hdws[] = MesManagerGeneral.instance().getSpectrometers();
					if(hdws != null && hdws.length>0){
						SignalMonitorDialog signalDialog = new SignalMonitorDialog(UtilsLeo.getFrame(),false,hdws);
						signalDialog.setVisible(true);
						SignalMonitorRunner signalRunner = new SignalMonitorRunner(signalDialog);
							ThreadPool.instance().addRequest(signalRunner);
	
					}
			} else if (actionCommand.equals("measure")) {
				runMeasurement(owner);
				
			} else if (actionCommand.equals("batch")) {
				// Batch, image and multi-experiment dialogs are created only when absent or no
				// longer displayable; otherwise the open one comes to the front.
				if (m_batchPrepDialog == null
						|| !m_batchPrepDialog.isDisplayable()) {
					m_batchPrepDialog = new BatchPrepareDialog();
					m_batchPrepDialog.setVisible(true);

				} else
					m_batchPrepDialog.toFront();
			}else if (actionCommand.equals("image_calc")) {
				if (m_imageDialog == null
						|| !m_imageDialog.isDisplayable()) {
					m_imageDialog = new ImageReviewDialog();
					m_imageDialog.setFilmstack(m_flm);
					m_imageDialog.setTFCReference(owner);
					m_imageDialog.show();
				} else
					m_imageDialog.toFront();
			}else if (actionCommand.equals("multi_calc")) {
				if (m_multiDialog == null
						|| !m_multiDialog.isDisplayable()) {
					m_multiDialog = new MultiExperimentDialog();
					m_multiDialog.setVisible(true);
				} else
					m_multiDialog.toFront();
			}

			else if (actionCommand.equals("reviewsimulations")) {
				CompareDataCntl.instance().startCompareDataCenter();
				
			} else if (actionCommand.equals("meas_history")) { // browse measurements cached in this session
				Cache cache =  CacheMgr.instance().getCurrentCache();
				Set titles = cache.getList(Cache.MEAS_CALCULATION);
				if (titles == null || titles.isEmpty()) {// no data found
					String[] message = {
							"No cached measurement results are found",
							"Only the measurements that were done ",
							"during current session, are available",
							"Please perform the measurement first" };
					Handler.instance().popMessage(message,
							"No measurement results", "warning");
					return;
				}
				// With one cached group it is taken directly; with several the user picks one, and
				// a null answer ends the action.
				String titleStr = null;
				if (titles.size() > 1) {
					String[] options = null;
					for (Iterator iter = titles.iterator(); iter.hasNext();)
						options = (String[]) ArrayUtils.add(options,
								iter.next());

					String[] promptMessage = { "Please select the measurement set",
							"Measurements are grouped by Filmstack name" };
					titleStr = Handler.instance().popInputSelectDialog(
							promptMessage, "Select measurement group", options,
							options[0]);
				} else {
					titleStr = (String) (titles.iterator().next());
				}
				if (titleStr != null) {
					List measChanges = (List) cache.getRecord(Cache.MEAS_CALCULATION,
							titleStr);
					MeasurementHistoryDialog mehd = new MeasurementHistoryDialog(
							measChanges, titleStr);
					mehd.setVisible(true);
				}

			} else if (actionCommand.equals("configuresoftware")) {
				// The settings dialog is modal and disposed once it closes.
				PropertiesDialog pdialog = new PropertiesDialog(owner, true);
				pdialog.setVisible(true);
				if (pdialog != null)
					pdialog.dispose();

			} else if (actionCommand.equals("configurehardware")) {
				HdwConfigPanel.displayFrame();

			} else if (actionCommand.equals("data_server")) {
				// The server configuration dialog is modal; afterwards a data handler is
				// registered with the server only once, on the first use after the server has no
				// window registered.
				DataServerConfigDialog dialog = new DataServerConfigDialog();
				dialog.setVisible(true);
				if (dialog.isDisplayable()) {

					dialog.dispose();
				}
				// add server handler
				if (DataSourceServer.instance().isTFCRegistered() == false) {
					m_serverHandler = new ServerDataHandler(owner);
					if (DataSourceServer.instance().isAlive()) {
						String[] messages = {
								"Data Server is started  and registered successfully",
								"On port: "
										+ String.valueOf(DataSourceServer
												.instance().getPort()) };
						Handler.instance().popMessage(messages,
								"Server started", "info");
					}
					DataSourceServer.instance().registerTFC();
				}

			} else if (actionCommand.equals("materialslibrary")) {

				// The material library dialog is opened non-modally relative to this code; nothing
				// is read back from it.
				LibraryDialog lib_dialog = new LibraryDialog(owner);
				lib_dialog.setVisible(true);

			} else if (actionCommand.equals("materialseditor")) {

				MaterialCreator crt_dialog = new MaterialCreator(
						owner, true);

				// Materials are listed sorted by name; the chosen one opens in the material editor
				// only if its type is permitted.
				String[] material_list = DbManager.instance().getItems("Material", null);
				Arrays.sort(material_list);
				String msgStG[] = new String[1];
				msgStG[0] = "Please select the Material";

				String selectedMaterial = (String) SelectionOptionPane
						.showSingleDialog("Material Target", msgStG,
								material_list);
				if (selectedMaterial != null) {
					Material selected = (Material) DbManager
							.instance().getItem("Material",
									selectedMaterial);
					if (owner.isMaterialAllowed(selected)) {
						crt_dialog.setMaterial(selected);
						crt_dialog.setVisible(true);

						if (crt_dialog.isDisplayable())
							crt_dialog.dispose();
					}
				}
			}  else if (actionCommand.equals("filmstackhistory")) {

				// Restores a filmstack from the cache history: the clone() of the selected stack,
				// not the cached object itself, becomes current and is shown in both panels.
				CachedFilmstackDialog cache_dialog = new CachedFilmstackDialog(
						owner);
				
				cache_dialog.setVisible(true);
				if(cache_dialog.isDisplayable()){
					try {
						owner.m_flm = (FilmStack) cache_dialog.getSelectedFilmstack().clone();
					} catch (CloneNotSupportedException e) {
							log.error("This should never happen", e);				}
					owner.m_flmPanel.setFilmstack(owner.m_flm);
					m_paramPanel.setData(owner.m_flm);
				}

			} else if(actionCommand.equals("back_data")){
				// Loads a cache backup file chosen in a panel; an empty name or a failed load
				// shows a warning, success shows a toaster message.
				String[] options = { "Load", "Cancel" };
				CacheBackupPanel panel =  new CacheBackupPanel(owner);
				int result = Handler.instance().popOptionDialog(panel,"Cached Data Files","info",options, Integer.valueOf(1));
				if(result == 0){
					String cacheName = panel.getSelectedName();
					if(StringUtils.isNotEmpty(cacheName)){
						boolean complete = CacheMgr.instance().loadBackupCache(cacheName);
						if(complete){
							Handler.instance().showToaster("Cache" +cacheName + " is Loaded");
						}else{
							String[] message = {"Problem loading cache: " + cacheName, "Please check the log for detials"};
							Handler.instance().popMessage(message, "Problem loading cache", "warning");
						}
					}else{
						String[] message = {"No chace file was selected", "Please try again and select the file"};
						Handler.instance().popMessage(message, "Problem loading cache", "warning");
					}
				}
			} else if (actionCommand.equals("psewizard")) {
				// The PSE wizard starts at page 1 with the current filmstack; the batch variant
				// below passes the filmstack to the PSE controller instead.
				PseWizardDialog pseDialog = new PseWizardDialog(owner, true);
				pseDialog.setFilmstack(m_flm);
				pseDialog.initPage(1);
				UtilsLeo.centerDialog(pseDialog);

				pseDialog.setVisible(true);
			}

			// for batch PSE

			else if (actionCommand.equals("psebatch")) {

				PseWizardCntl.instance().setFilmstack(m_flm);
				PseBatchDialog batchDialog = new PseBatchDialog(owner, true);
				UtilsLeo.centerDialog(batchDialog);
				batchDialog.setVisible(true);

			} else if (actionCommand.equals("lf_theme")) {
				// Installs the chosen look and theme and then refreshes the component trees of the
				// main panels and of the enclosing window so existing components repaint with it.
				try {
					ChangeThemePanel panel = new ChangeThemePanel();
					String[] options = {"O.K. Change", "Cancel"};
					int result = Handler.instance().popOptionDialog(
							panel, "Change L&F", "info", options, Integer.valueOf(1));
					if (result == 0) {
						LookAndFeel lf = panel.getLF();
						PlasticTheme theme = panel.getTheme();
						if (lf != null) {
							LookUtils.setLookAndTheme(lf, theme);
							// update all components
							Handler.instance().updateTheme();
							SwingUtilities.updateComponentTreeUI(m_flmPanel);
							SwingUtilities.updateComponentTreeUI(m_measPanel);
							m_spm.updateUI();
							SwingUtilities.updateComponentTreeUI(id_panel);
							// find the top level window
							Window window = null;

							// Walks up the parent chain to the first Window; when owner is itself
							// a Window the loop stops at once.
							for (Container p = owner; p != null; p = p
									.getParent()) {
								if (p instanceof Window) {
									window = (Window) p;
									break;
								}
							}
							SwingUtilities.updateComponentTreeUI(window);
						}
					}

				} catch (Exception ex) {
					log.error("Problem listing or installing L&F themes"
							, ex);
					String[] message = { "There was a problem installing new theme",
							"Please check log file for details" };
					Handler.instance().popMessage(message,
							"Problem installing theme", "warning");
				}
			} else if (actionCommand.equals("puchase")) {

				// Browser commands each open a fixed URL from BrowserLauncher on a background
				// thread through openUrl.
				openUrl(owner, BrowserLauncher.purchaseURL);

			} else if (actionCommand.equals("download")) {

				openUrl(owner, BrowserLauncher.downloadURL);

			} else if (actionCommand.equals("tutorials")) {

				openUrl(owner, BrowserLauncher.tutorialURL);

			} else if (actionCommand.equals("guide")) {
				openUrl(owner, BrowserLauncher.userGuideURL);

			} else if (actionCommand.equals("about")) {
				// The about dialog is modal and disposed right after it closes.
				AboutTFDialog about_dialog = new AboutTFDialog(owner,
						true);

				about_dialog.setVisible(true);
				about_dialog.dispose();
			} else if (actionCommand.equals("memory_monitor")) {
				// The memory window runs on its own minimum-priority thread; a failure to start it
				// is only logged.
				MemoryMonitorWindow monitor =  new MemoryMonitorWindow();
			  try {
				  Thread thread = new Thread(monitor,"Memory Window Monitor");
				  thread.setPriority(Thread.MIN_PRIORITY);
		        thread.start();
			  }catch (Exception e) {
				  log.error("Problem starting memory monitor window",e);
			}
				
			} else if (actionCommand.equals("checkupdate")) {
				// Unlike the startup check, this update check is not silent, so results reach the
				// user.
				UpdateRunner updateRunner = new UpdateRunner();
				updateRunner.setSilent(false);
				updateRunner.setRegistrationStatus(Handler.instance().isRegisted(),Handler.instance().isEvaluation());
				Thread updateThread = new Thread(updateRunner);
				log.info("Start Update");
					updateThread.start();

			} else if (actionCommand.equals("connect_camera")) {
				// Without the camera libraries no camera is opened; otherwise the reticle settings
				// choose a floating frame or a panel docked in the filmstack panel.
				if (!WebcamMenuContainer.hasLibraries()) {
					String[] message = { "Some libraries are missing",
							"Cannot connect to camera" };
					Handler.instance().popMessage(message, "Camera problem",
							"warning");
					return;
				}
				if (!ReticleProperties.getInstance().isDocked()) {
					m_webcamFrame = new TFWebcamViewerFrame();
					m_webcamFrame.setVisible(true);
					m_webcamFrame.getViewPanel().startImagePanel();

				} else {
					m_webcamPanel = new TFWebcamViewerPanel();
					m_flmPanel.addCameraPanel(m_webcamPanel);
					m_webcamPanel.startImagePanel();
					// When the docked camera view changes size, the whole window is packed again.
					m_webcamPanel.addPropertyChangeListener("webcam_changed",
							new PropertyChangeListener() {
								public final void propertyChange(PropertyChangeEvent evt) {
									log.info("webcam changed- packing TFCompanion");
									owner.pack();
								}
							});
				}

			} else if (actionCommand.equals("setupdate")) {
				// Update settings are saved only once the modal dialog is no longer visible.
				UpdateDialog updateDialog = new UpdateDialog(UtilsLeo.getJFrame(), true);
				updateDialog.envokeSettingsSetup();
				updateDialog.setVisible(true);
				if ( !updateDialog.isVisible()){
					updateDialog.saveSettings();
					updateDialog.dispose();
				}
			} else if (actionCommand.equals("register")) {
				RegistrationDialog regDialog = new RegistrationDialog(owner, true);
				regDialog.setVisible(true);

			} else if (actionCommand.equals("registration_password")) {
				ModifyPasswordDialog mDialog = new ModifyPasswordDialog(owner, true);
				mDialog.setRegistration(owner.m_regManager);
				mDialog.setVisible(true);

			} else if (actionCommand.equals("activate_hdw_key")) {
				// A successful hardware key activation asks for a restart; failure is silent here.
				if (owner.m_regManager.activateHdwKey()) {
					String[] message = { "Activation was successful",
							"Please close and restart the application",
							"For changes to take effect" };
					Handler.instance().popMessage(message, "Activation completed",
							   "info");

				}

			} else if (actionCommand.equals("update_subscription")) {
				// After a successful subscription update the stored start date is read back; a
				// null date is reported as a read-back problem.
				if (owner.m_regManager.updateSubscription()) {
					Date subscriptionDate = owner.m_regManager
							.getSubscriptionDate();
					if (subscriptionDate == null) {
						String[] message = {
								"Problem reading back substription information",
								"Please try to restart the program",
								"If the problem persist- please contact Acme Optics" };
						Handler.instance().popMessage(message,
								"Read back problem", "warning");
						return;
					} else {
						String[] message = {
								"Subscription is updated successfully",
								"Annual subscription starting date is",
								DateFormat.getDateInstance().format(
										subscriptionDate) };
						
						Handler.instance().popMessage(message, "Update completed", "info");
					}

				} else { // subscription NOT updated
					String[] message = { "Subsription update failed",
							"Please fix the problem indicated in the messages",
							"And try again",
							"If the problem persist- please contact Acme Optics" };
					Handler.instance().popMessage(message, "Update failed", "error");
				}

			} else if (actionCommand.equals("upgrade_license")) {
				// Hardware license upgrade runs only after the user confirms; the result is
				// reported either way.
				String[] message = {
						"You have selected the Hardware key license upgrade option",
						"In order complete upgrade - you need to have:",
						"1. Hardware key installed ",
						"2. Software License key provided by Acme Optics",
						"Do you want to proceed ?" };
				String[] options = { "Upgrade License", "Cancel" };
				int result = Handler.instance().popOptionDialog(message,
						"License Upgrade", "info", options, options[0]);
				if (result == 0) { // upgrade option
					boolean upgraded = RegistryManager.instance()
							.upgradeHdwLicense();
					if (upgraded) {
						String[] smessage = { "Upgrade is successfully completed",
								"Please restart the software" };
						Handler.instance().popMessage(smessage, "Upgrade completed", "info");
					} else {
						String[] fmessage = { "There was problem during upgrade",
								"Please check the Hardware key installed",
								"And the license file is located in init directory" };
						Handler.instance().popMessage(fmessage, "Upgrade failed", "warning");
					}
				}

			} else if (actionCommand.equals("useradmin")) {

				UserAdminDialog admDialog = new UserAdminDialog(UtilsLeo.getFrame());
				admDialog.setVisible(true);
			} else if (actionCommand.equals("launcher")) {
				try {
					// Runs the launcher configuration update on demand and reports whether it
					// changed; a null configuration counts as not updated.
					LauncherIF launcherConfig = LauncherConfigFactory.getLauncherConfig(false);
					boolean updated = false;
					if (launcherConfig != null)
						updated = launcherConfig.runProcessing();
					if (updated) {
						String[] message = { "Launch configuration was updated successfully",
										"Please restart the application for changes to take effect",
										"Original configuration file is saved with *.org or *.org_1 extension",
										"If you have problems starting application please revert back to original" };
						Handler.instance().popMessage(message, "Update completed", "info");
					} else {
						String[] message = { "There was a problem updating launcher configuration file",
								"Please check log file for details and contact Acme Optics,Inc.",
								"To report this problem" };
						Handler.instance().popMessage(message, "Problem updating Launcher", "warning");
					}
				} catch (Exception e) {
					log.error("Problem updating launcher",e);				
				}

			} else if (actionCommand.equals("load_plugin")) {
				// The file dialog is filtered by "plg"; a cancelled dialog returns without a
				// message.
				File pluginLoader = Handler.instance().getFile(Constants.USER_DIR, "Please select plugin file", "plg");
				try{
					if(pluginLoader == null) return;
					PluginLoader loader = new PluginLoader();
				
					if(loader.importPlugin(pluginLoader)){
						String[] message = { "Plugin was loaded successfully", "Please restart TFCompanion for changes to take effect"};
						Handler.instance().popMessage(message, "Plugin loaded", "info");
					}else{
						String[] message = { "Plugin was NOT loaded", "Please check the log for details"};
						Handler.instance().popMessage(message, "Plugin NOT loaded", "warning");
					}
				}catch(Exception e){
					log.error("Problem loading plugin", e);
				}
			} else
				MenuCreator.getInstance().executePlugin(actionCommand);
		}

	
	}

	/**
	 * Handles commands from the side bar, the strategy panel and the simplified results view. Load
	 * commands use the record last selected in the side bar, and any message lines returned by a
	 * load helper are shown once at the end as "Action aborted".
	 */
	final class SideBarActionListener implements ActionListener {
		private TFCompanion owner;

		SideBarActionListener() {
			super();
			owner = TFCompanion.this;
		}

		public final void actionPerformed(ActionEvent evt) {
			String actionCommand = ((AbstractButton) evt.getSource())
					.getActionCommand();
			// Stays null unless a load helper reports a problem.
			String[] messages = null;
			if (actionCommand.equals("add_layer")) {
				// Material commands share loadMaterial: true appends after the existing layers,
				// false inserts.
				String name = m_spm.getLatestRecord();
				messages = owner.loadMaterial(name, true);

			} else if (actionCommand.equals("insert_layer")) {
				String name = m_spm.getLatestRecord();
				messages = owner.loadMaterial(name, false);
			} else if (actionCommand.equals("flm_load")) {
				String name = m_spm.getLatestRecord();
				messages = owner.loadFilmstack(name);
			} else if (actionCommand.equals("proj_load")) {
				String name = m_spm.getLatestRecord();
				messages = owner.loadProject(name);
			} else if (actionCommand.equals("calculate_direct")
					|| actionCommand.equals("calculate_direct")) {
				// A side-bar calculation is a plain fit, so calculateDirect gets false and no
				// wafer ID or operator is passed.
				calculateDirect(owner, false);
			} else if (actionCommand.equals("simulate")) {
				openSimulationDialog(owner);
			} else if (actionCommand.equals("estimate")) {
				ErrorEstDialog err_dialog = new ErrorEstDialog(owner);
				err_dialog.setFilmStack(m_flm);
				err_dialog.setVisible(true);
			} else if (actionCommand.equals("simulate_fit")) {
				// Runs a quick simulation against the loaded spectra with the current filmstack.
				simulateFit(owner);
			} else if (actionCommand.equals("measure")) {
				runMeasurement(owner);
			} else if (actionCommand.equals("recipe_load")) {
				String name = m_spm.getLatestRecord();
				loadMesRecipeAction(name);
			} else if (actionCommand.equals("recipe_review")) {
				// The stored measurement recipe is retrieved as an XML string; the dialog opens
				// only when that string parses, otherwise an error is shown.
				RecipeDialog recipeDialog = new RecipeDialog(
						UtilsLeo.getFrame(), true);

				String name = m_spm.getLatestRecord();
				if (name != null) {
					String measRecipe = (String) DbManager
							.instance()
							.getItem("Measurement_recipe", name);
					log.info("Retrieved measurement recipe: " + measRecipe);

					boolean valid = recipeDialog.setXMLProperties(measRecipe);

					if (valid == false) {
						String[] message = {
								"Problem loading and setting selected measurement recipe",
								"Please review log file for details" };
						Handler.instance().popMessage(message,
								"Problem with measurement recipe",
								"error");
					} else
						recipeDialog.setVisible(true);

				} // if correct record selected
			}// recipe review end
			else if (actionCommand.equals("mes_load")) {
				String name = m_spm.getLatestRecord();
				messages = owner.loadMeasurement(name);

			}
			else if (actionCommand.equals("load_calc_recipe")) {
				String name = m_spm.getLatestRecord();
				messages = owner.loadCalcRecipe(name);

			}
			else if (actionCommand.equals("update_strategy")) {

				// A strategy the panel cannot build clears m_strategy and shows the panel's
				// message, so later fits run without a strategy.
				if (m_strategyPanel != null)
					try {
						m_strategy = m_strategyPanel.getStrategy();
					} catch (LordaNoException e) {
						m_strategy = null;
						Handler.instance().popMessage(
								e.getMessageDescription(),
								"Problem setting strategy", "warning");
					}
			} else if (actionCommand.equals("disable_strategy")) {
				// Unselecting the toggle clears the strategy; selecting it again restores nothing
				// until the next "update_strategy".
				if (!((AbstractButton) evt.getSource()).isSelected())
					m_strategy = null;

			}
			else if("baseline_action".equals(actionCommand)){
				baselineAction(owner);
			}
			// One shared warning for every load helper that returned messages.
			if(messages != null)
				Handler.instance().popMessage(messages, "Action aborted", "warning");
		}
	}

	/**
	 * Reacts to property events from the side panel and the filmstack panel by branching on the
	 * property name.
	 */
	final class MainPropertyListener implements PropertyChangeListener {

		private TFCompanion owner;

		MainPropertyListener() {
			super();
			owner = TFCompanion.this;
		}

		public final void propertyChange(PropertyChangeEvent evt) {
			// A double-clicked side-bar record is loaded according to the type of list it came
			// from; a blank type or name does nothing.
			if (evt.getPropertyName().equals("record_doubleclicked")) {
				String selectedName = m_spm.getLatestRecord();
				String type = m_spm.getListType();
				String[] messages = null;

				if (StringUtils.isNotBlank(type)
						&& StringUtils.isNotBlank(selectedName)) {
					if (type.equals("Filmstack")) {
						messages = owner.loadFilmstack(selectedName);
					} else if (type.equals("Measurement_recipe")) {
						owner.loadMesRecipeAction(selectedName);

					} else if (type.equals("Project")) {
						messages = owner.loadProject(selectedName);
					} else if (type.equals("Material")) {

						// A material record asks whether to add at the end (0) or insert (1);
						// Cancel or closing does nothing.
						String[] options = { "Add Layer", "Insert Layer",
								"Cancel" };
						String[] message = { "Please choose the action to perform",
								"With selected material" };
						int result = Handler.instance().popOptionDialog(message,
								"Material Action", "info", options, options[0]);
						if (result == 0) { // add to the end
							messages = owner.loadMaterial(selectedName, true);
						} else if (result == 1) { // add in the middle
							messages = owner.loadMaterial(selectedName, false);
						}
						// nothing is done if "Cancel" pressed

					} else if (type.equals("Calc_recipe")) {
						messages = loadCalcRecipe(selectedName);

					} else if (type.equals("Measurement")) {
						messages = loadMeasurement(selectedName);
					}
					if (messages != null) {
						Handler.instance().popMessage(messages,
								"Action aborted", "warning");
					}
				} // Valid selection

			}

			else if (evt.getPropertyName().equals(
					FilmstackTableModel.PARAMETER_CHANGE_PROPERTY)) {
				// refreshFilmstack() updates all calculation parameters and bounds
				m_flm.refreshFilmstack();
				// After the filmstack refresh, the table and the strategy panel get the updated
				// stack.
				m_paramPanel.setData(m_flm);
				// Update strategy panel
				if (m_strategyPanel != null)
					m_strategyPanel.setBaseFilmstack(m_flm);
			} else if (evt.getPropertyName().equals(
					"fixed_parameter_changed")) {
				m_paramPanel
						.setData(m_fixedParamCalcPanel.getParameters(0));
			} else if (evt.getPropertyName().equals(
					"offset_parameter_changed")) {
				m_paramPanel
						.setData(m_fixedParamCalcPanel.getParameters(1));
			} else if (evt.getPropertyName().equals("ambient_change")) {
				// 20000 is the code changeLayerOrSubstrate uses for the ambient medium.
				changeLayerOrSubstrate(owner, 20000);
				// Update strategy panel
				if (m_strategyPanel != null)
					m_strategyPanel.setBaseFilmstack(m_flm);

			}
			else if (evt.getPropertyName().equals(
					FilmstackTableModel.FILMSTACK_CHANGE_PROPERTY)) {
				// A structural change only refreshes the table and the strategy panel; the
				// filmstack panel is the source of the event.
				m_paramPanel.setData(m_flm);
				// Update strategy panel
				if (m_strategyPanel != null)
					m_strategyPanel.setBaseFilmstack(m_flm);
			}
		}

	}

	/**
	 * Opens the editor for the clicked filmstack button: a button whose text starts with
	 * "Substrate" edits the substrate, any other is matched to a layer number.
	 */
	public class layerAction implements ActionListener {
		private TFCompanion owner;

		public layerAction() {
			super();
			owner = TFCompanion.this;
		}

		public void actionPerformed(ActionEvent e) {
			JButton b = (JButton) e.getSource();
			// The text check comes first, so a substrate button is never matched as a layer.
			if (b.getText().startsWith("Substrate")) {
				log.info("this is substrate");
				changeLayerOrSubstrate(owner, -1);
				return;
			}
			// The matched number is passed on as layer_n, which changeLayerOrSubstrate turns into
			// index layer_n - 1; a negative match does nothing.
			int i = m_flmPanel.matchLayer(b);
			if (i >= 0)
				changeLayerOrSubstrate(owner, i);
		}

	}

	// Runs calibration and/or measurement in a background thread
	final class MesRunner implements Runnable {
		/**
		 * Status text per mode: 0 calibration, 1 measurement, 2 calculation, 3 measurement and
		 * calculation, 4 calibration before measuring.
		 */
		private String[] operationNames;
		/**
		 * Package-visible so runMeasurement and baselineAction can reset it before starting a new
		 * thread on the same runner.
		 */
		int mode;
		private TFCompanion owner;

		MesRunner(int mode) {
			owner = TFCompanion.this;
			operationNames = new String[]{"Calibration", "Measurement", "Calculation", "Measurement and Calculation",
					"Calibrate and Measure"};
			this.mode = mode;
		}

		/**
		 * Starts the status monitor thread, runs the measurement branch (modes 1 and 3) or the
		 * calibration branch (modes 0 and 4), and clears the monitor's alive flag at the end; the
		 * measurement branch acts only for modes 1 and 3.
		 */
		public final void run() {
			// The status monitor is created on the first run and then shared with
			// MesManagerGeneral for all later runs.
			if (owner.m_statusMonitor == null) {
				owner.m_statusMonitor = new StatusMonitor();
				MesManagerGeneral.instance().setStatusMonitor(owner.m_statusMonitor);
			}
			owner.m_statusMonitor.alive = true;
			owner.m_statusMonitor.state = operationNames[mode] + " started...";
			Thread monitorThread = new Thread(owner.m_statusMonitor);
			monitorThread.setName("mes_monitor");
			monitorThread.start();
			if (mode != 0 && mode != 4) {
				if (mode == 1 || mode == 3) {
					try {
						boolean measured = true;
						ElliSpectrum[] spectrums = null;
						try {
							// The signal monitor is suspended while measuring and resumed in
							// finally, even when measuring throws.
							Handler.instance().suspendSignalMonitor(true);
							spectrums = MesManagerGeneral.instance().measureData(null);
							// Null, empty or zero-size results count as a failed measurement; that
							// path only logs exceptions and shows no message.
							if (spectrums == null || spectrums.length == 0 || spectrums[0].getSize() == 0) {
								measured = false;
							}
						} catch (Exception e) {
							measured = false;
							log.error("Problem during measurement", e);
						} finally {
							Handler.instance().suspendSignalMonitor(false);
						}
						if (measured) {
							// Several measured spectra are combined by mergeSpectraSmooth before
							// display.
							if (spectrums.length > 1) {
								spectrums = ElliSpectrumHelper.mergeSpectraSmooth(spectrums);
							}
							owner.m_model.setSpectra(spectrums);
							CompareDataCntl.instance().setMainWindowVersion(true);
							CompareDataCntl.instance().setMesPanel(owner.m_measPanel);
							owner.m_measPanel.removeAllCharts();
							CompareDataCntl.instance().addCompareSpectra(spectrums, "measurement", 2);
							// A fit follows when the mode asks for calculation or the manager's
							// recipe requires it; calculateDirect gets true so the wafer ID and
							// operator are passed on.
							if (mode == 3 || RecipeCreatorHelper.requireCalculation(MesManagerGeneral.instance()
									.getMeasurementRecipe())) {
								owner.m_statusMonitor.state = "Fitting data...";
								calculateDirect(owner, true);
							}
						}
					} catch (Throwable e) {
						// Throwable is caught so the run always reaches the line that clears the
						// monitor's alive flag.
						log.error("Problem during measurement", e);
					}
				}
			} else {
				// During calibration a live signal chart replaces the measurement charts; finally
				// removes it and detaches it from the manager whether calibration succeeded or
				// not.
				SignalChartMonitor chartMonitor = new SignalChartMonitor(MesManagerGeneral.instance().getWavelengths());
				boolean calibrated;
				try {
					Handler.instance().suspendSignalMonitor(true);
					owner.m_measPanel.removeAllCharts();
					CompareDataCntl.instance().setMainWindowVersion(true);
					CompareDataCntl.instance().setMesPanel(owner.m_measPanel);
					owner.m_measPanel.addChartPanel("Signal Monitor", chartMonitor.getChartPanel());
					MesManagerGeneral.instance().setChartMonitor(chartMonitor);
					calibrated = MesManagerGeneral.instance().doCalibration(null);
				} catch (Exception e) {
					calibrated = false;
					log.error("Problem during calibration", e);
				} finally {
					owner.m_measPanel.removeAllCharts();
					MesManagerGeneral.instance().setChartMonitor(null);
					Handler.instance().suspendSignalMonitor(false);
				}
				// A failed calibration gets a warning; a successful one shows the calibration data
				// and refreshes the simplified view's calibration list.
				if (!calibrated) {
					String[] message = { "Problem was encounted during calibration",
							"Calibration was aborted",
							"Please check log file for details" };
					Handler.instance().popMessage(message, "Calibration aborted", "warning");
				} else {
					String measuredParameter = MesManagerGeneral.instance().getMeasuredParameter();
					if (StringUtils.isNotBlank(measuredParameter)) {
						// Measured parameters R, Rp and Rs (case ignored) show reflectance
						// calibration data; any other non-blank parameter shows transmittance
						// data.
						if (!measuredParameter.equalsIgnoreCase(ElliDerivConstants.R_LBL)
								&& !measuredParameter.equalsIgnoreCase(ElliDerivConstants.RP_LBL)
								&& !measuredParameter.equalsIgnoreCase(ElliDerivConstants.RS_LBL)) {
							runCalibration(owner, "calibration_transmittance");
						} else {
							runCalibration(owner, "calibration_reflectance");
						}
						owner.m_simplifiedResults.updateCalibrationsList();
					}
					// Mode 4 tells the user that the sample can now be measured at the same
					// distance as the calibration.
					if (calibrated && mode == 4) {
						String[] message = { "Calibration is completed",
								"You can now place the measurement sample",
								"and select Measure button in the main screen",
								"Please note that the distance to sample surface",
								"Should be the same as during the calibration" };
						Handler.instance().popMessage(message, "Calibration completed", "info");
					}
				}
			}
			// Setting alive false lets the status monitor thread finish.
			owner.m_statusMonitor.alive = false;
		}
	}

	/**
	 * Sends the window's close request to exitApplication instead of closing directly, since the
	 * frame is set to do nothing on close.
	 */
	final class WindowCloseListener extends WindowAdapter {
		private TFCompanion owner;

		WindowCloseListener() {
			super();
			owner = TFCompanion.this;
		}

		public final void windowClosing(WindowEvent evt) {
			log.info("Window closing event");
			exitApplication(owner);

		}
	}

	/**
	 * Asks whether to exit, save and exit, or cancel; for any answer but the third option,
	 * closeResourcesAndExit runs on a separate thread with that answer and the static instance.
	 */
	private static void exitApplication(final TFCompanion owner) {
		String[] msgStr = { "Do you really want to close application?",
				"Would you like to Save changes to the project", null };
		String[] options = {"Exit","Save and Exit", "Cancel"};
		int result = Handler.instance().popOptionDialog(msgStr, "Exit warning",
				"warning", options, options[0]);
		if (result != 2) {
				Runnable o = new Runnable() {
					public final void run() {
						owner.closeResourcesAndExit(result, instance);
					}
				};
				// Closing happens off the event thread, so the window can still repaint while
				// resources shut down.
				Thread closeThred = new Thread(o,"Closing thread");
				closeThred.start();		
		}
	}

	/**
	 * Opens a file dialog for a measurement file and loads the choice on a background thread.
	 */
	private static void  loadFileFromDialog(TFCompanion owner){
		 int fileFilter = -1;
		 File mesFile = null;
		 String lastMesDir  = (String) CacheMgr.instance().getCurrentCache().getRecord(Cache.DIRECTORY,"mes_dir");

		 // With no cached "mes_dir", the dialog starts in the user directory plus the configured
		 // measurement source folder.
		 if(lastMesDir == null){
			 TFProperties props = TFPropMgr.instance().getConfig(null);
			 lastMesDir = Constants.USER_DIR + File.separator + props.getProperty(TFProperties.MEASUREMENT_SOURCE_URL, false).getValue(); 
		 }
		 String dialogTitle;
		 // fileFilter is fixed at -1, so the generic "Load Measurement File" title is used and no
		 // type name is looked up.
		 if(fileFilter < 0)
		 	dialogTitle =  "Load Measurement File";
		 else
			 dialogTitle =  "Load " + FileReaderUtil.FileType[fileFilter] +   " Mes File";
		 if( (mesFile = Handler.instance().getFile(lastMesDir, dialogTitle, null)) != null)
		 	owner.loadMeasurementFile(mesFile, fileFilter);
	}

	/**
	 * Simulates the fit of the current filmstack against the loaded spectra and draws it in the
	 * comparison charts; with no spectra the user is warned.
	 */
	private static void simulateFit(TFCompanion owner) {
		ElliSpectrum[] locMeasSpec;
		if ((locMeasSpec = owner.m_model.getSpectra()) == null) {
			String[] message = { "No measured data is available",
					"Please load the data and try again" };
			Handler.instance().popMessage(message, "No measured data",
					"warning");
			return;
		}
		QuickFitSimulation fitSimulation = new QuickFitSimulation(
				locMeasSpec, owner.m_flm);
		// Active resolution settings are passed on: entry 0 is the wavelength range and point
		// count, entry 1 the angle range and point count, each only when active.
		if(owner.m_resolutionPanel != null && owner.m_resolutionPanel.hasActiveResolution()){
			ResolutionValuesHolder resolutionValues[] = owner.m_resolutionPanel.getResolutionValues();
			if(resolutionValues[0].isActive())
				fitSimulation.setWavelengthResolutionRange(
						resolutionValues[0].getRange(), resolutionValues[0].getPoints());
				if(resolutionValues[1].isActive())
					fitSimulation.setAngleRange(resolutionValues[1].getRange(), resolutionValues[1].getPoints());
		}
			
		// The simulation runs on the calling thread, the event thread for side-bar actions.
		Cache.ResultsSet fitResults = fitSimulation.simulateData();
		// Add data series to Comparison charts handler
		CompareDataCntl.instance().setMainWindowVersion(true);
		CompareDataCntl.instance().clearChartsData();
		CompareDataCntl.instance().setMesPanel(owner.m_measPanel);
		owner.m_measPanel.removeAllCharts();

		CompareDataCntl.instance().addCompareSpectra(fitResults,
				locMeasSpec[0].getName(), 1);
	}

	
	/**
	 * Adds (after true) or inserts a material picked from the material list as a new layer.
	 */
	private static void addOrInsertLayer(TFCompanion owner,
			boolean after) {
		LoadDialog mat_drag = new LoadDialog(owner, true);

			mat_drag.initList("Material", null);

		mat_drag.setVisible(true);
		if (mat_drag.isDisplayable()) {
			// The dialog's choice goes to insertMaterial, which keeps m_flm and the panel in step.
			owner.insertMaterial((Material) mat_drag.getSelectedElement(), after);
			mat_drag.dispose();
		}
	}
	
	// layer_n: -1 edits the substrate, 20000 the ambient, otherwise the layer at index layer_n - 1
	private static void changeLayerOrSubstrate(final TFCompanion owner,
			int layer_n) {
		// Substrate and ambient use the material editor; on confirmation the new material is set,
		// the wavelength range rescaled and the panel refreshed.
		if (layer_n == -1) {
			MaterialCreator creator = new MaterialCreator(owner, true);
			creator.setMaterial(owner.m_flm.getSubstrate());
			creator.setVisible(true);
			if (creator.isDisplayable()) {
				owner.m_flm.setSubstrate(creator.getMaterial());
				owner.m_flm.scaleWavelengthRange();
				owner.m_flmPanel.setFilmstack(owner.m_flm);
				creator.dispose();
			}
		} else if (layer_n == 20000) {
			MaterialCreator creator = new MaterialCreator(owner, true);
			creator.setMaterial(owner.m_flm.getAmbient());
			creator.setVisible(true);
			if (creator.isDisplayable()) {
				owner.m_flm.setAmbient(creator.getMaterial());
				owner.m_flm.scaleWavelengthRange();
				owner.m_flmPanel.setFilmstack(owner.m_flm);
				creator.dispose();
			}
		} else {
			// A layer number n edits index n - 1, e.g. layer button 2 edits layer index 1.
			final int layerIndex = layer_n - 1;
			final LayerCreator layerCreator = new LayerCreator(owner, true);
			// While the layer editor is open, an "order_search_changed" event applies the edited
			// layer at once, keeping the original layer's master and linked flags, and refreshes
			// order search for a linked layer.
			layerCreator.addPropertyChangeListener(new PropertyChangeListener() {
				public final void propertyChange(PropertyChangeEvent evt) {
					if ("order_search_changed".equals(evt.getPropertyName()) && layerCreator != null) {
						Layer layer = owner.m_flm.getLayer(layerIndex);
						Layer editedLayer = layerCreator.getLayer();
						boolean master = layer.isMaster();
						boolean linked = layer.isLinked();
						editedLayer.setMaster(master);
						editedLayer.setLinked(linked);
						owner.m_flm.changeLayer(layerIndex, editedLayer);
						owner.m_flm.scaleWavelengthRange();
						owner.m_flmPanel.setFilmstack(owner.m_flm);
						if (editedLayer.isLinked())
							owner.m_flmPanel.updateOrderSearch(layerIndex);
					}
				}
			});
			// The editor starts from the current layer at that index.
			layerCreator.setLayer(owner.m_flm.getLayer(layerIndex));
			layerCreator.setVisible(true);
			if (layerCreator.isDisplayable()) {
				// On confirmation LinkHelper first tries to apply the layer with its links
				// restored; only when that returns false is the layer replaced directly.
				boolean restoreLinks = LinkHelper.restoreLinks(owner.m_flm, layerCreator.getLayer(), layer_n - 1);
				if (!restoreLinks)
					owner.m_flm.changeLayer(layer_n - 1, layerCreator.getLayer());
				owner.m_flm.scaleWavelengthRange();
				owner.m_flmPanel.setFilmstack(owner.m_flm);
				layerCreator.dispose();
			}
		}
		// Runs after any branch, confirmed or cancelled: the material-layer control is shut down
		// and the parameter table refreshed.
		MaterialLayerCtrl.kill();
		owner.m_paramPanel.setData(owner.m_flm);
	}
	
	/**
	 * Keeps one simulation dialog: a new one with the current filmstack when absent or no longer
	 * displayable, otherwise the open one comes to the front.
	 */
	private static void openSimulationDialog(TFCompanion owner) {

		if (owner.m_simDialog == null || !owner.m_simDialog.isDisplayable()) {

			owner.m_simDialog = new SimulationDialog();
			owner.m_simDialog.setFilmStack(owner.m_flm);
			owner.m_simDialog.setVisible(true);
		} else
			owner.m_simDialog.toFront();

	}

	/**
	 * Shows reflectance or transmittance calibration data in the comparison charts, chosen by the
	 * command; other commands do nothing.
	 */
	private static void runCalibration(TFCompanion owner, String actionCommand) {
			Calibrator cal_reflectance = null;
			String message = null;
			if(actionCommand.equals("calibration_reflectance")){
				cal_reflectance = new CalibrationReflectance(true, owner.getCalibrationName());
				message = ElliDerivConstants.R_LBL;
			}
			else if(actionCommand.equals("calibration_transmittance")){
				cal_reflectance = new CalibrationTransmittance(true, owner.getCalibrationName());
				message = ElliDerivConstants.T_LBL;
			}
			// Existing charts are removed whenever a calibrator was made, but new ones are drawn
			// only for non-empty data, labelled R or T and with chart type 9.
			if (cal_reflectance != null) {
				CalibrationData cal = cal_reflectance.getCalibrationData();
				owner.m_measPanel.removeAllCharts();
				if (cal != null && !cal.isEmpty()) {

					// Add data series to Comparison charts handler
					CompareDataCntl.instance()
							.setMainWindowVersion(true);
					CompareDataCntl.instance().setMesPanel(
							owner.m_measPanel);
					CompareDataCntl.instance()
							.addCompareSpectra(cal, message, 9);
				}
			}

	}
	
	/**
	 * Starts a direct fit on a new thread after checking that spectra are loaded and that
	 * something is to be fitted; calibration true marks it as part of a measurement and passes the
	 * wafer ID and operator.
	 */
	private static void  calculateDirect(TFCompanion owner,boolean calibration){
		ElliSpectrum[] locMeasSpec = owner.m_model.getSpectra();

		if (locMeasSpec == null) {
			String[] message = { "No Data -- Cannot Start Calculation",
					"Please Load Measured data" };
			Handler.instance().popMessage(message, "NO Data", 
					"warning");
			return;
		}
		// A filmstack without fit parameters is still accepted when any spectrum has a calculation
		// parameter or a variable offset parameter.
		if (owner.m_flm.hasCalcParameters() == false) {
			boolean offsetExists = false;
			for (int i = 0; i < locMeasSpec.length; i++)
				if (locMeasSpec[i].hasCalculationParameter()
						|| locMeasSpec[i].hasVariableOffsetParameter()) {
					offsetExists = true;
					break;
				}
			if (!offsetExists) {
				String[] message = {
						"No Calculation Parameters Selected",
						"Please Select Parameters and try again" };
				Handler.instance().popMessage(message,
						"No calculation parameters ", "warning");
				return;
			}
		}
		// Setup failures in the block are logged only; the thread is started last, so a failure
		// means no calculation runs.
		try{
			DirectCalculationRunner calDialog = new DirectCalculationRunner(owner, false,true);
		
		calDialog.setMeasurement(calibration);
		if(calibration){
			calDialog.setWaferID(owner.id_panel.getID() );
			calDialog.setOperator((owner.id_panel.getOperator()));
		}
		// The strategy is applied only when one was set through the strategy panel.
		if (owner.m_strategy != null)
			calDialog.setStrategy(owner.m_strategy);
		//If there is selection for calculation options
		String calcOption = CalcOptionsPanel.ML_FITTING;
		// Without an options panel the fit is a plain ML fit with level 0.004; a non-ML choice
		// also passes the level and the diff flag.
		double fftLevel = 0.004;
		if (owner.getCalcOptions() != null) {
			calcOption = owner.getCalcOptions().getCalculationOption();
			fftLevel = owner.getCalcOptions().getLevel();
		}
		if (!calcOption.equals(CalcOptionsPanel.ML_FITTING)) {
			calDialog.setCalculationOption(calcOption);
			calDialog.setFFTLevel(fftLevel);
			calDialog.setDiff(owner.getCalcOptions().isDiff());
		}
		
		// Check for resolution parameters
		if(owner.m_resolutionPanel != null && owner.m_resolutionPanel.hasActiveResolution()){
			// Resolution corrections follow the same rule as simulateFit: entry 0 for wavelength,
			// entry 1 for angle of incidence, each only when active.
			ResolutionValuesHolder resolutionValues[] = owner.m_resolutionPanel.getResolutionValues();
			if(resolutionValues[0].isActive())
				calDialog.setWavelengthCorrection(resolutionValues[0].getRange(), resolutionValues[0].getPoints());
			if(resolutionValues[1].isActive())
				calDialog.setAOICorrection(resolutionValues[1].getRange(), resolutionValues[1].getPoints());
		}

		// The runner works on its own thread so the window stays responsive during the fit.
		Thread rThread = new Thread(calDialog, "direct_calc_thread");
		rThread.start();
		}catch (Exception e) {
			log.error("Problem in direct calculation thread", e);
		}
	}
	
	/**
	 * Prepares the measurement recipe and starts the matching MesRunner mode on a new thread: 0
	 * for a calibration recipe, 1 or 3 for a measurement, 4 when calibration must come first;
	 * result 1 only shows an error.
	 */
	private static void runMeasurement(TFCompanion owner) {
		// May show several dialogs; see prepareMeasurementRecipe for its 0, 1 and 2 results.
		int prepareOK = owner.prepareMeasurementRecipe();
		if (prepareOK == 0) { // Recipe is ready
			boolean proceed = true;
			// A recipe naming a filmstack different from the current one asks for confirmation;
			// any answer but the first stops the run.
			if (owner.m_measRecipe != null && RecipeCreatorHelper.hasFilmstackAttached(owner.m_measRecipe)) {
				String expectedFilmstack = owner.m_measRecipe.getRootElement().getChild("filmstack")
						.getChildTextTrim("name");
				if (!expectedFilmstack.equals(owner.m_flmPanel.getFilmstack().getName())) {
					String[] message = {
							"Current filmstack: " + owner.m_flmPanel.getFilmstack().getName(),
							"Does NOT match the filmstack defined in the recipe:",
							"Expected filmstack is: " + expectedFilmstack,
							"Do you want to proceed?" };
					if (Handler.instance().popConfirmDialog(message, "Filmstack mismatch", "YES_NO", 2) != 0)
						proceed = false;
				}
			}
			if (proceed) {
				// A recipe that is itself a calibration recipe is registered as such and run in
				// mode 0, skipping the measurement setup.
				if (RecipeCreatorHelper.isCalibrationRecipe(owner.m_measRecipe.getRootElement())) {
					if (owner.mesRunner == null)
						owner.mesRunner = owner.new MesRunner(0);
					else
						((MesRunner) owner.mesRunner).mode = 0;
					MesManagerGeneral.instance().setCalibrationRecipe(owner.m_measRecipe, owner.getCalibrationName());
					Thread thread = new Thread(owner.mesRunner);
					thread.setName("calibration");
					thread.start();
					return;
				}
				// Mode 3 adds a fit after measuring when the recipe requires calculation,
				// otherwise mode 1 only measures.
				int mode = 1;
				MesManagerGeneral.instance().setMeasurementRecipe(owner.m_measRecipe, owner.getCalibrationName());
				if (RecipeCreatorHelper.requireCalculation(owner.m_measRecipe))
					mode = 3;
				if (owner.mesRunner == null)
					owner.mesRunner = owner.new MesRunner(mode);
				else
					((MesRunner) owner.mesRunner).mode = mode;
				Thread thread = new Thread(owner.mesRunner);
				thread.setName("measurement");
				thread.start();
			}
		} else if (prepareOK == 1) {
			String[] message = { "Measurement process was aborted",
					"Please fix the problem and try again" };
			Handler.instance().popMessage(message, "Problem preparing measurement", "error");
		} else if (prepareOK == 2) { // calibrate before measuring
			// The measurement recipe is registered before calibrating in mode 4, so the manager
			// has it once calibration is done.
			MesManagerGeneral.instance().setMeasurementRecipe(owner.m_measRecipe, owner.getCalibrationName());
			if (owner.mesRunner == null)
				owner.mesRunner = owner.new MesRunner(4);
			else
				((MesRunner) owner.mesRunner).mode = 4;
			Thread thread = new Thread(owner.mesRunner);
			thread.setName("calibration");
			thread.start();
		}
	}


	/**
	 * Starts a baseline calibration for the current recipe, building a matching calibration recipe
	 * when needed; does nothing while the signal monitor is active.
	 */
	private static void baselineAction(final TFCompanion owner){
		if (Handler.instance().isSignalMonitoActive())
			return;
		boolean ready = false;
		// The recipe is found the same way as in prepareMeasurementRecipe, but without the dialog
		// when none is found.
		if (owner.m_measRecipe == null)
			owner.m_measRecipe = MesManagerGeneral.instance().getMeasurementRecipe();
		if (owner.m_measRecipe == null)
			owner.m_measRecipe = MesManagerGeneral.instance().createMeasurementRecipe();
		if (owner.m_measRecipe != null) {
			// For a measurement recipe a calibration recipe is built from a copy, as in
			// prepareMeasurementRecipe, falling back to "Si_bare" when no default calibration
			// sample is set.
			if (!RecipeCreatorHelper.isCalibrationRecipe(owner.m_measRecipe.getRootElement())) {
				// build a calibration recipe matching the measurement recipe
				Element cal_el_old = owner.m_measRecipe.getRootElement().detach();
				Element cal_el = (Element) cal_el_old.clone();
				owner.m_measRecipe.setRootElement(cal_el_old);
				String calibrationFilm = MesManagerGeneral.instance().getDefaultCalibrationSample();
				if (StringUtils.isEmpty(calibrationFilm))
					calibrationFilm = "Si_bare";
				// When building fails, the message depends on the configuration: without a
				// calibration file the calibration filmstack is reported missing, otherwise the
				// file path.
				if (RecipeCreatorHelper.createMatchCalibRecipe(null, cal_el, calibrationFilm) != 0) {
					if (noCalibrationFileConfigured()) {
						String[] message = { "Calibration filmstack " + calibrationFilm + " was NOT found",
								"Please select the filmstack to use in calibration",
								"Typically Si substrate is used for Reflectance calibration",
								"Select Configure-Configure Software",
								" and update Filmstack in the  Measurement Configuration" };
						Handler.instance().popMessage(message, "Calibration filmstack -NOT found", "warning");
						ready = false;
					} else {
						String path = getCalibrationFilePath();
						String[] message = { "Calibration file " + path + " was NOT found",
								"Please check and update file path in configuration",
								"Select Configure-Configure Software and update Measurement Configuration" };
						Handler.instance().popMessage(message, "Calibration file is Missing", "warning");
						ready = false;
					}
				} else {
					// The copy becomes a new document registered as the calibration recipe, and
					// the run may start.
					Document calibrationRecipe = RecipeCreatorHelper.createDocument(cal_el);
					MesManagerGeneral.instance().setCalibrationRecipe(calibrationRecipe, owner.getCalibrationName());
					ready = true;
				}
			} else {
				// A recipe that is already a calibration recipe is registered directly.
				MesManagerGeneral.instance().setCalibrationRecipe(owner.m_measRecipe, owner.getCalibrationName());
				ready = true;
			}
		} else {
			String[] message = { "No Measurement recipe selected",
					"Please select and load Measurement recipe",
					"That you would like to use",
					"And try again" };
			Handler.instance().popMessage(message, "No  Measurement recipe", "warning");
		}
		// Calibration runs in mode 0 on the shared runner.
		if (ready) {
			if (owner.mesRunner == null)
				owner.mesRunner = owner.new MesRunner(0);
			else
				((MesRunner) owner.mesRunner).mode = 0;
			Thread measureThread = new Thread(owner.mesRunner);
			measureThread.setName("calibration");
			measureThread.start();
		}
	}
	/**
	 * Sets the URL on BrowserLauncher and opens it on a new thread; failures are only logged.
	 */
	private static void openUrl(TFCompanion owner, String url) {
		
		// The URL is set through a static setter, so the new browser object opens whatever URL was
		// set last.
		BrowserLauncher browser =new BrowserLauncher();
		try{
			BrowserLauncher.setURL(url);
			
			Thread thread = new Thread(browser, "BrowserOpener");
			thread.start();

		 }catch (Exception e) {
			 log.error("Problem launching browser", e);
		}
	}

}
