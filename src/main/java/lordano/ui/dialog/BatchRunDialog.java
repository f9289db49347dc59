/*
 * Runs a batch of fit calculations on a background thread and shows the results in one dialog: a
 * text log for each calculated item, a parameter statistics table, a progress bar and one chart
 * tab for each displayed parameter. Showing the dialog submits a CalculationTask to the thread
 * pool. The task walks item indices from m_sequenceNum up to the control's size, asks BatchRunCntl
 * to calculate and save each item, and hands each table, status and chart refresh to the Swing
 * event thread through invokeAndWait. The Stop, Re-Start and Continue buttons share the m_stop,
 * m_running and m_sequenceNum fields with that task, so a stopped run can resume at the next index
 * or start again from zero. Chart tabs are built by ChartTabFactory into the parallel arrays
 * m_chartModel and par_axis_map, which updateChart and the task's final range step index by
 * parameter position.
 */
package lordano.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.help.HelpBroker;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import lt.monarch.chart.ChartObject;
import lt.monarch.chart.Grid;
import lt.monarch.chart.chart2D.Axis2DY;
import lt.monarch.chart.chart2D.BoxZoomer;
import lt.monarch.chart.chart2D.Chart2D;
import lt.monarch.chart.chart2D.PlaneMapper2D;
import lt.monarch.chart.chart2D.ScrollableAxis2DX;
import lt.monarch.chart.mapper.NormalizedMathRange;
import lt.monarch.chart.swing.BoundedRangeModelAdapter;
import lt.monarch.chart.swing.JChartPanel;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.core.Math.Marquardt;
import lordano.core.Math.Parameter;
import lordano.core.Math.ParameterStatistics;
import lordano.core.Math.Statistics;
import lordano.ui.controls.BatchRunCntl;
import lordano.ui.controls.CompareDataCntl;
import lordano.utils.Cache;
import lordano.utils.CacheMgr;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.OptionsCheckBoxSelection;
import lordano.utils.LordaNoException;
import lordano.utils.ThreadPool;
import lordano.utils.UtilsLeo;
import lordano.utils.chart.BatchChartDataModel;
import lordano.utils.chart.IntegerAxisMapper;
import lordano.utils.chart.ScienceSeries;
import lordano.utils.chart.TFCScrollMathAxisMapper;
import lordano.utils.config.TFPropMgr;
import lordano.utils.table.ComponentTableCellRenderer;
import lordano.utils.table.HeaderTableCellRenderer;

/**
 * Dialog shown to run batch calculations and display results
 */
public class BatchRunDialog 
extends JDialog {

	/**
	 * Log4j category under the dialog's fully qualified class name; it takes help, calculation,
	 * update and plot-range failures, and the review selections.
	 */
	private static Category logger = 
		Category.getInstance("lordano.ui.dialog.BatchRunDialog");

	/** Reference to the calculation and display control */
	private BatchRunCntl m_control;
	
	/** Handles button events */
	private ButtonActionListener m_action;
	
	/**
	 * Shared button background taken from the Handler singleton when the dialog is constructed;
	 * every button and the table header use it.
	 */
	private Color 
	button_clr = Handler.instance().getButtonBackground();
	
	/**
	 * Fonts copied from Constants once at construction; changing the constants later does not
	 * restyle an open dialog.
	 */
	private Font
	button_fnt = Constants.buttons_font,
	list_fnt = Constants.list_font,
	title_fnt = Constants.title_font;
	
	/**
	 * Root panel placed in the content pane; its GridBagLayout is gb_main and it holds the button,
	 * text, table, status and plot panels.
	 */
	JPanel bp_main;       // Main Panel holding other components
	/**
	 * One Y axis mapper per parameter position, parallel to m_chartModel; entries stay null for
	 * parameters that are not displayed, and both updateChart and the task's final range step rely
	 * on that.
	 */
	TFCScrollMathAxisMapper par_axis_map[]; 
	
	private JButton
	btn_Cancel,
	btn_Review,
	btn_Help,
	btn_Stop,
	btn_Restart,
	btn_Continue,
	btn_Publish,
	btn_Cache,
	btn_Print,
	btn_Export;
	
	private JLabel
	lbl_Status,
	lbl_Completed;
	
	private JTextArea ta_Results;
	
	private JPanel bp_Display;
	private ButtonPanel bp_buttons;
	private StatusPanel bp_currentStatus;
	
	// Results Statics table
	private JTable tbl_ResultsTable;
	
	private JProgressBar pbar_Status;
	
	/**
	 * Chart data models indexed by parameter position; each array is recreated by createPlotTabs,
	 * and an entry is filled only when a tab was made for that parameter.
	 */
	private BatchChartDataModel[] m_chartModel;
	
	@SuppressWarnings("unused")
	private boolean continue_calc = true;
	/**
	 * Volatile because the button handlers write it on the event thread while the calculation
	 * thread reads it before each item.
	 */
	private volatile boolean m_stop = false;
	/** True from a task's start until it ends; Restart and Continue are offered only once it has ended. */
	private volatile boolean m_running = false;
	/**
	 * Index of the next item to calculate; Continue keeps it so a new task resumes there, and
	 * Re-Start resets it to 0.
	 */
	private int m_sequenceNum = 0;
	
	JTabbedPane tp_plotTabPane;
	
	// to be used if plot is zoomed
	JDialog m_zoomedPlot;
	
	// Layout of the main panel
	GridBagLayout gb_main;
	GridBagConstraints gbc_main;
	
	/**
	 * Groups the progress bar with the processed-count and completion labels; its constructor
	 * assigns the outer fields pbar_Status, lbl_Status and lbl_Completed, which the task and
	 * updateStatus later write.
	 */
	private final class StatusPanel
	extends JPanel {
		
		StatusPanel() {

			super();
			
			GridBagConstraints gc;
			
			javax.swing.border.Border border;
			
			GridBagLayout gb_Centre = new GridBagLayout();
			
			StatusPanel.this.setLayout(gb_Centre);
			
			// Create progress bar
			
			border = 
				Constants.getBorder(1, "Current Status");
			
			setBorder(border);
			
			// Its minimum and maximum are set by each CalculationTask at start, not here.
			pbar_Status = new JProgressBar();
			
			gc = new GridBagConstraints();
			
			// The bar spans both grid columns with weightx 1 and horizontal fill, so it stretches
			// across the panel; the same constraints object is then reused for the labels.
			gc.gridwidth = 2;
			gc.gridx = 0;
			gc.gridy = 0;
			gc.weightx = 1;
			gc.fill = GridBagConstraints.HORIZONTAL;
			
			gb_Centre.setConstraints(pbar_Status, gc);
			StatusPanel.this.add(pbar_Status);
			
			// Add processed status label
			
			lbl_Status = new JLabel("Not Started");
			
			// weightx 1 carries over from the bar, while fill goes back to NONE so the status
			// label keeps its natural width.
			gc.gridy = 1;
			gc.gridwidth = 1;
			gc.fill = GridBagConstraints.NONE;
			
			gb_Centre.setConstraints(lbl_Status, gc);
			StatusPanel.this.add(lbl_Status);
			
			// Add completed indicator
			
			lbl_Completed = new JLabel();
			
			lbl_Completed.setPreferredSize(new Dimension(120, 25));
			
			// The completion label goes one row lower and one column to the right of the status
			// label; its fixed preferred size keeps the layout from shifting when its text is set
			// at the end of a run.
			gc.gridy = 2;
			gc.gridx = 1;
			
			gb_Centre.setConstraints(lbl_Completed, gc);
			StatusPanel.this.add(lbl_Completed);
		}
	}

	/**
	 * Wraps the shared ta_Results text area in a titled scroll pane; ta_Results must already exist
	 * when this panel is built, which the dialog constructor ensures.
	 */
	private final class ResultsTextPanel
	extends JPanel {

		ResultsTextPanel() {

			super();
			
			ResultsTextPanel.this.setLayout(new BorderLayout());
			
			JScrollPane js_Results = new JScrollPane();
			
			// The title border is set on the viewport, not on the scroll pane.
			js_Results.setViewportBorder
			(Constants.getBorder(1, 
			"Calculation Results"));
			
			// Fill in text area
			
			js_Results.getViewport().setView(ta_Results);
			
			js_Results.setPreferredSize(new Dimension(320, 370));
			js_Results.setOpaque(true);
			
			// Inser in panel
			
			ResultsTextPanel.this.add(js_Results);
		}
	}
	
	/**
	 * Dialog subpanel that hold buttons
	 */
	private final class ButtonPanel
	extends JPanel {

		/**
		 * Builds three stacked groups: Cancel/Review/Help at the top, Stop/Re-Start/Continue in
		 * the middle and the bp_Display group (Publish, Cache, Print, Export) at the bottom. It
		 * fills fields created earlier by the dialog constructor (btn_Help, bp_Display, m_action),
		 * so that constructor must create them before this one runs.
		 */
		ButtonPanel() {
			
			super();
			
			GridBagConstraints gc;
			
			GridBagLayout gb_Layout;
			
			javax.swing.border.Border border;
			
			// One tooltip array is reassigned for each button and turned into HTML by
			// Handler.assembleHtml.
			String[] text = null;
			
			// Set Layout
			
			ButtonPanel.this.setLayout(new BorderLayout());
			
			JPanel bp_Middle = new JPanel();
			
			border = 
				Constants.getBorder(2, null);
			
			bp_Middle.setBorder(border);
			
			// Inset Cancel and Help buttons
			
			JPanel bp_CancelHelp = new JPanel();
			
			gb_Layout = new GridBagLayout();
			
			bp_CancelHelp.setLayout(gb_Layout);
			
			border = 
				Constants.getBorder(2, null);
			
			bp_CancelHelp.setBorder(border);
			
			bp_CancelHelp.setPreferredSize(new Dimension(150, 120));
			
			// A single constraints object is reused for all three groups: only gridy and insets
			// change, and gridy restarts at 0 in each new group.
			gc = new GridBagConstraints(
					0, 
					0, 
					1, 
					1, 
					0.0, 
					0.0,
					GridBagConstraints.CENTER, 
					GridBagConstraints.NONE, 
					new Insets(10, 5, 5, 5), 
					0, 
					0
			);
			
			text = new String[] {
					"Closes this dialog and returns back to PrepareBatchDialog",
					"Calculation and statistics data that was not cached is discarded"
			};
			
			btn_Cancel = new javax.swing.JButton();
			
			btn_Cancel.setText("Cancel");
			btn_Cancel.setBackground(button_clr);
			btn_Cancel.setFont(button_fnt);
			btn_Cancel.setIcon(Handler.instance().getImage("Cancel_.gif"));
			btn_Cancel.setPreferredSize(new Dimension(116, 27));
			btn_Cancel.setMaximumSize(new Dimension(116, 27));
			btn_Cancel.setMinimumSize(new Dimension(116, 27));
			
			btn_Cancel.addActionListener(m_action);
			btn_Cancel.setToolTipText(Handler.instance().assembleHtml(text));
			
			gb_Layout.setConstraints(btn_Cancel, gc);
			bp_CancelHelp.add(btn_Cancel);
			
			text = new String[] {
					"Review previously cached calculation results and statistics",
					"If automatic caching was enabled in PrepareBatchDialog",
					"Detailed fit data will be available for review",
					"Using Cache button to cache calculation data",
					"Enables review of only calculation results and statistics without fit data",
					"If both datasets are available - user is prompted to select"
			};
			
			btn_Review = new JButton();
			
			btn_Review.setText("Review");
			btn_Review.setBackground(button_clr);
			btn_Review.setFont(button_fnt);
			btn_Review.setIcon(Handler.instance().getImage("GetData.gif"));
			btn_Review.setPreferredSize(new Dimension(116, 27));
			btn_Review.setMaximumSize(new Dimension(116, 27));
			btn_Review.setMinimumSize(new Dimension(116, 27));
			
			btn_Review.addActionListener(m_action);
			btn_Review.setToolTipText(Handler.instance().assembleHtml(text));
			
			// After the first button the top inset drops from 10 to 5, so only Cancel has the
			// larger gap above it.
			gc.gridy = 1;
			gc.insets = new Insets(5, 5, 5, 5);
			
			gb_Layout.setConstraints(btn_Review, gc);
			bp_CancelHelp.add(btn_Review);
			
			// Review starts disabled; the task enables it at the end when the control's cache flag
			// is set, and the Cache handler enables it when caching succeeds.
			btn_Review.setEnabled(false);

			// Make help button
			
			btn_Help.setText("Help");
			// Help gets no m_action listener; its behaviour comes from the HelpBroker wiring in
			// enableHelpButton.
			btn_Help.setBackground(button_clr);
			btn_Help.setFont(button_fnt);
			btn_Help.setIcon(Handler.instance().getImage("QuestionDialog.gif"));
			btn_Help.setPreferredSize(new Dimension(116, 27));
			btn_Help.setMaximumSize(new Dimension(116, 27));
			btn_Help.setMinimumSize(new Dimension(116, 27));
			
			gc.gridy = 2;
			
			gb_Layout.setConstraints(btn_Help, gc);
			bp_CancelHelp.add(btn_Help);
			
			text = new String[] {"Displays detailed online help topics"};
			
			btn_Help.setToolTipText
			(Handler.instance().assembleHtml(text));
			
			// The Cancel/Review/Help group is placed in the NORTH of the button panel's
			// BorderLayout.
			ButtonPanel.this.add(bp_CancelHelp, BorderLayout.NORTH);
			
			// Insert Middle Panel
			
			gb_Layout = new GridBagLayout();
			// New GridBagLayout for the middle group; the constraints object keeps its current
			// insets of 5 on each side.
			bp_Middle.setLayout(gb_Layout);
			
			text = new String[] {"Stop calculations"};
			
			// Create Stop Button
			
			btn_Stop = new JButton();
			
			btn_Stop.setText("Stop");
			btn_Stop.setBackground(button_clr);
			btn_Stop.setFont(button_fnt);
			btn_Stop.setIcon(Handler.instance().getImage("Stop.png"));
			btn_Stop.setPreferredSize(new Dimension(116, 27));
			btn_Stop.setMaximumSize(new Dimension(116, 27));
			btn_Stop.setMinimumSize(new Dimension(116, 27));
			
			btn_Stop.addActionListener(m_action);
			
			btn_Stop.setToolTipText(Handler.instance().assembleHtml(text));
			
			// gridy goes back to 0 because this is the first row of the middle group.
			gc.gridy = 0;
			gb_Layout.setConstraints(btn_Stop, gc);
			bp_Middle.add(btn_Stop);
			
			text = new String[] {
					"Restarts calculations from the beginning",
					"All the previous calculation results and statistics",
					"are discarded. If the calculations were stopped ",
					"Continue button may be used instead to keep previously",
					"Calculated data and continue from where calculations were stopped"
			};
			
			// Create Restart button
			
			btn_Restart = new JButton();
			
			btn_Restart.setText("Re-Start");
			btn_Restart.setBackground(button_clr);
			btn_Restart.setFont(button_fnt);
			btn_Restart.setIcon(Handler.instance().getImage("GreenFlag.gif"));
			btn_Restart.setPreferredSize(new Dimension(116, 27));
			btn_Restart.setMaximumSize(new Dimension(116, 27));
			btn_Restart.setMinimumSize(new Dimension(116, 27));
			
			btn_Restart.addActionListener(m_action);
			
			btn_Restart.setToolTipText(Handler.instance().assembleHtml(text));
			// Re-Start and Continue start disabled; a stop enables them, either at once in the
			// Stop handler or in the task's finally block.
			btn_Restart.setEnabled(false);
			gc.gridy = 1;
			
			gb_Layout.setConstraints(btn_Restart, gc);
			bp_Middle.add(btn_Restart);
			
			text = new String[] {
					"Continue calculations from the point where they were stopped",
					"Previously calculated data remains available"
			};
			
			// Continue calculations button
			
			btn_Continue = new JButton();
			
			btn_Continue.setText("Continue");
			btn_Continue.setBackground(button_clr);
			btn_Continue.setFont(button_fnt);
			btn_Continue.setIcon(Handler.instance().getImage("GreenFlag.gif"));
			btn_Continue.setPreferredSize(new Dimension(116, 27));
			btn_Continue.setMaximumSize(new Dimension(116, 27));
			btn_Continue.setMinimumSize(new Dimension(116, 27));
			
			btn_Continue.addActionListener(m_action);
			
			btn_Continue.setToolTipText(Handler.instance().assembleHtml(text));
			
			btn_Continue.setEnabled(false);
			
			gc.gridy = 2;
			
			gb_Layout.setConstraints(btn_Continue, gc);
			bp_Middle.add(btn_Continue);
			
			// The middle group fills the CENTER of the button panel.
			ButtonPanel.this.add(bp_Middle, BorderLayout.CENTER);
			
			// Add Display panel
			
			gb_Layout = new GridBagLayout();
			
			// bp_Display was created in the dialog constructor, so this panel only sets its layout
			// and content.
			bp_Display.setLayout(gb_Layout);
			bp_Display.setBorder(Constants.getBorder(2, null));
			
			text = new String[] {
					"Publishes report with the result of  calculations",
					"Feature is not implemented in current version release"
			};

			btn_Publish = new JButton();
			
			btn_Publish.setText("Publish");
			btn_Publish.setBackground(button_clr);
			btn_Publish.setFont(button_fnt);
			btn_Publish.setIcon(Handler.instance().getImage("DisplayMessage.gif"));
			btn_Publish.setPreferredSize(new Dimension(116, 27));
			btn_Publish.setMaximumSize(new Dimension(116, 27));
			btn_Publish.setMinimumSize(new Dimension(116, 27));
			
			btn_Publish.addActionListener(m_action);
			btn_Publish.setToolTipText(Handler.instance().assembleHtml(text));
			
			// Publish stays disabled until a calculation task reaches its end.
			btn_Publish.setEnabled(false);
			gc.gridy = 0;
			
			gb_Layout.setConstraints(btn_Publish, gc);
			bp_Display.add(btn_Publish);
			
			text = new String[] {
					"Cache results of the calculation",
					"Results will be available during current session",
					"Cached results can also be saved with the project;",
					"To a persistent storage"
			};

			btn_Cache = new JButton();
			
			btn_Cache.setText("Cache");
			btn_Cache.setBackground(button_clr);
			btn_Cache.setFont(button_fnt);
			btn_Cache.setIcon(Handler.instance().getImage("cache.gif"));
			btn_Cache.setPreferredSize(new Dimension(116, 27));
			btn_Cache.setMaximumSize(new Dimension(116, 27));
			btn_Cache.setMinimumSize(new Dimension(116, 27));
			
			btn_Cache.addActionListener(m_action);
			btn_Cache.setToolTipText(Handler.instance().assembleHtml(text));
			
			btn_Cache.setEnabled(false);
			gc.gridy = 1;
			
			gb_Layout.setConstraints(btn_Cache, gc);
			bp_Display.add(btn_Cache);

			// Do not implemented yet
			
			text = new String[] {
					"Printing report with the result of  calculations",
					"Feature is not implemented in current version release"
			};
			
			btn_Print = new JButton();
			
			btn_Print.setText("Print");
			btn_Print.setBackground(button_clr);
			btn_Print.setFont(button_fnt);
			btn_Print.setIcon(Handler.instance().getImage("Print.gif"));
			btn_Print.setPreferredSize(new Dimension(116, 27));
			btn_Print.setMaximumSize(new Dimension(116, 27));
			btn_Print.setMinimumSize(new Dimension(116, 27));
			
			btn_Print.addActionListener(m_action);
			btn_Print.setToolTipText(Handler.instance().assembleHtml(text));

			btn_Print.setEnabled(false);
			gc.gridy = 2;
			
			gb_Layout.setConstraints(btn_Print, gc);
			bp_Display.add(btn_Print);
			
			text = new String[] {
					"Exports results of the calculation in the text file (ASCII)",
					"Both cvs (Excel compatible) format and space separated format",
					"Are available. User is prompted to select desired format and file location"
			};

			btn_Export = new JButton();
			
			btn_Export.setText("Export");
			btn_Export.setBackground(button_clr);
			btn_Export.setFont(button_fnt);
			btn_Export.setIcon(Handler.instance().getImage("Print.gif"));
			btn_Export.setPreferredSize(new Dimension(116, 27));
			btn_Export.setMaximumSize(new Dimension(116, 27));
			btn_Export.setMinimumSize(new Dimension(116, 27));
			
			btn_Export.addActionListener(m_action);
			btn_Export.setToolTipText(Handler.instance().assembleHtml(text));

			btn_Export.setEnabled(false);
			// Export is the last row, so its bottom inset is raised to 10.
			gc.gridy = 3;
			gc.insets = new Insets(5, 5, 10, 5);
			
			gb_Layout.setConstraints(btn_Export, gc);
			bp_Display.add(btn_Export);
			
			bp_Display.setPreferredSize(new Dimension(150, 170));
			bp_Display.setMaximumSize(new Dimension(150, 150));
			
			// The Publish/Cache/Print/Export group sits in the SOUTH of the button panel.
			ButtonPanel.this.add(bp_Display, BorderLayout.SOUTH);
		}
	}
	
	/**
	 * Holds the shared tbl_ResultsTable inside a titled scroll pane; the table's model is replaced
	 * here, so this panel must be built before any statistics update writes to it.
	 */
	final class StatisticsTablePanel
	extends JPanel {
	
		StatisticsTablePanel() {
			
			super();
			
			buildTable();
		}
		
		private void buildTable() {
			
			javax.swing.border.Border border;
			
			// Set layout and add border
			
			StatisticsTablePanel.this.setLayout(new BorderLayout());
			
			border = 
				Constants.getBorder(1, "Results Statistics");
			
			StatisticsTablePanel.this.setBorder(border);
			
			JScrollPane scrolltbl = new JScrollPane();
			
			// Setup results table
			
			tbl_ResultsTable.setBorder
				(Constants.getBorder(2, null));
			
			// set data model
			
			String[] names = new String[] {
				"Parameter", "Average", "Abs. S.D.", "S.D.(%)", "Min/Max"};
			
			// The initial row count is the batch size plus 5, so a run of 10 items starts with 15
			// blank rows; updateTableStatistics overwrites rows from the top and adds a row only
			// when the model has fewer rows than records.
			int rows = 5 + m_control.getSize();
			
			DefaultTableModel model = new DefaultTableModel(names, rows);
			
			// Setting the model rebuilds the column model, which is why the width and header
			// renderers are applied after this call.
			tbl_ResultsTable.setModel(model);
			
			// set preferred column width of the first column
			
			TableColumnModel cmodel;
			TableColumn col;
			
			cmodel = tbl_ResultsTable.getColumnModel();
			col = cmodel.getColumn(0);
			
			// Narrows the Parameter column compared with the other four.
			col.setPreferredWidth(25);
			
			// Set default renderer
			
			ComponentTableCellRenderer renderer = 
				new ComponentTableCellRenderer(false);
			
			// A renderer registered for String.class applies only to columns whose model class is
			// String; DefaultTableModel reports Object for every column.
			tbl_ResultsTable.setDefaultRenderer(String.class, renderer);
			
			// Set table properties
			
			tbl_ResultsTable.setBackground(Color.lightGray);
			
			// set header colors
			
			tbl_ResultsTable.getTableHeader().setBorder(
					BorderFactory.createLineBorder(Color.black, 1));
			
			tbl_ResultsTable.getTableHeader().setBackground(button_clr);
			tbl_ResultsTable.getTableHeader().setFont(title_fnt);
			tbl_ResultsTable.getTableHeader().setBorder(
					BorderFactory.createLineBorder(Color.black, 1));
			
			// set header renderer custom class to make headers bold
			
			HeaderTableCellRenderer hr = new HeaderTableCellRenderer();
			
			hr.setBorder(BorderFactory.createRaisedBevelBorder());
			
			// Each of the five header columns gets the same bevel-bordered renderer instance.
			int count = tbl_ResultsTable.getModel().getColumnCount();
			
			cmodel = tbl_ResultsTable.getColumnModel();
			
			for (int i = 0; i < count; ++i)
				cmodel.getColumn(i).setHeaderRenderer(hr);
			
			// insert into scroll pane
			scrolltbl.getViewport().setView(tbl_ResultsTable);
			
			// The scroll pane's minimum height of 140 lets the table shrink below its preferred
			// 240 when the dialog is made smaller.
			scrolltbl.setPreferredSize(new Dimension(480, 240));
			scrolltbl.setMinimumSize(new Dimension(480, 140));
			scrolltbl.setOpaque(true);
			
			// add to main panel
			StatisticsTablePanel.this.add(scrolltbl, BorderLayout.CENTER);
		}
	}
	
	/**
	 * Constructor. Makes dialog that runs batch calculation
	 * of multiple files and displays the results.
	 * @param frame requesting frame
	 * @param modal true if the dialog should be modal
	 * @param control reference to the calculation and display control
	 */
	
	public BatchRunDialog
	(final Frame frame, boolean modal, BatchRunCntl control) {
		
		// The owner frame and modality go straight to JDialog; the control must be non-null
		// because the panels built below call it.
		super(frame, modal);
		
		m_control = control;
		
		// These components are created before any inner panel because ButtonPanel,
		// ResultsTextPanel and StatisticsTablePanel use them without creating them; changing the
		// order causes a NullPointerException.
		bp_main = new JPanel();
		btn_Help = new JButton();
		bp_Display = new JPanel();
		ta_Results = new JTextArea();
		
		tbl_ResultsTable = new JTable();
		
		// The listener must exist before ButtonPanel is built, since each button registers it
		// there.
		m_action = new ButtonActionListener();
		
		// Closing the window hides and then disposes the dialog; hiding goes through the
		// overridden setVisible with false, which starts no task.
		this.addWindowListener
		(new WindowAdapter() {
			public final void windowClosing(WindowEvent e) {
				BatchRunDialog.this.setVisible(false);
				BatchRunDialog.this.dispose();
			}
		});

		// Making Layout

		gb_main = new GridBagLayout();
		// Grid used below: buttons at (0,0), results text at (1,0), plot tabs at (2,0), statistics
		// table at (0,1) spanning two columns, and status at (2,1).
		bp_main.setLayout(gb_main);
		
		bp_main.setBorder
		(Constants.getBorder(2, null));
		
		bp_buttons = new ButtonPanel();

		bp_buttons.setMinimumSize(new Dimension(150, 400));
		
		// This constraints object is changed in place for each later panel, so fill, weights and
		// anchor carry over unless they are reset.
		gbc_main = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.VERTICAL,
				new Insets(2,2,2,2), 1, 1);
		
		gb_main.setConstraints(bp_buttons, gbc_main);
		
		bp_main.add(bp_buttons);

		// Adding text results panel
		
		ResultsTextPanel results_panel = new ResultsTextPanel();
		
		results_panel.setMinimumSize(new Dimension(320, 400));
		
		// From here on fill is BOTH; weightx stays 0 until the plot pane sets it to 2, so the plot
		// column takes the extra width.
		gbc_main.gridx = 1;
		gbc_main.fill = GridBagConstraints.BOTH;
		gbc_main.weighty = 2;
		
		gb_main.setConstraints(results_panel, gbc_main);
		
		bp_main.add(results_panel);
		
		// Adding statics table
		
		StatisticsTablePanel tableModel = new StatisticsTablePanel();
		tableModel.setPreferredSize(new Dimension(480, 240));
		
		// The table spans the first two columns of row 1, under the buttons and the results text.
		gbc_main.gridx = 0;
		gbc_main.gridy = 1;
		gbc_main.gridwidth = 2;
		gbc_main.anchor = GridBagConstraints.CENTER;
		gbc_main.weighty = 1;
		
		gb_main.setConstraints(tableModel, gbc_main);

		bp_main.add(tableModel);
		
		bp_currentStatus = new StatusPanel();
		
		bp_currentStatus.setMinimumSize(new Dimension(200, 240));
		
		// gridwidth goes back to 1 so the status panel occupies only column 2 under the plot tabs.
		gbc_main.gridx = 2;
		gbc_main.gridy = 1;
		gbc_main.gridwidth = 1;
		
		gb_main.setConstraints(bp_currentStatus, gbc_main);
		
		bp_main.add(bp_currentStatus);
		
		// Create plot pane
		
		tp_plotTabPane = new JTabbedPane();
		
		
		tp_plotTabPane.setBorder
		(Constants.getBorder(1, "Results Plot"));
		
		tp_plotTabPane.setMinimumSize(new Dimension(320, 400));
		
		// The plot pane gets weightx 2 and weighty 2, so it takes extra space first when the
		// dialog grows.
		gbc_main.gridx = 2;
		gbc_main.gridy = 0;
		gbc_main.weightx = 2;
		gbc_main.weighty = 2;
		
		gb_main.setConstraints(tp_plotTabPane, gbc_main);

		bp_main.add(tp_plotTabPane);
		
		// initiate plots
		
		List parameters = m_control.getInitParameters(0);
		
		// Tabs are built from the control's initial parameters for item 0; displayStatistics and
		// Re-Start do not rebuild them, except that displayStatistics recreates them when it plots
		// cached data.
		if (m_control.isPlot())
			createPlotTabs(parameters);
		
		// add zoom on mouse
		
		if (m_control.isPlot()) {
			
			// add mouse listener for popup menu
			final JPopupMenu menu = new JPopupMenu();
			// The -1 arguments are passed to Handler.createMenuItem unchanged.
			JMenuItem mi_zoom = 
				Handler.instance().createMenuItem
				("Zoom Plot", -1, -1, "Displays the plot in a separate window");
			
			menu.add(mi_zoom);
			
			// A right-button press anywhere on the tab pane opens the single-item popup at the
			// pointer position.
			tp_plotTabPane.addMouseListener
			(new MouseAdapter() {
				public final void mousePressed(MouseEvent e) {
					if (SwingUtilities.isRightMouseButton(e))
						menu.show(tp_plotTabPane, e.getX(), e.getY());
				}			
			});
			
			// The zoom item's action listener is given this dialog.
			mi_zoom.addActionListener(new BatchRunDialogZoomActionListener(this));
		}
			
		// End adding plots	
			
		getContentPane().add(bp_main, BorderLayout.CENTER);
		
		setTitle("BatchRunDialog- Run calculations and review results");
		
		// pack() sizes the dialog from the preferred sizes set above, before help is wired.
		pack();
		
		// Help is wired last; if the broker cannot be obtained the dialog still opens and the
		// failure is only logged.
		enableHelpButton();
	}

	/**
	 * Replaces the control used by later button actions and calculation tasks; panels and tabs
	 * already built keep the sizes they took from the previous control.
	 */
	public void setControl(BatchRunCntl control) {
		m_control = control;
	}
	
	/**
	 * Sets the help button for the dialog on a help topic
	 */
	private void enableHelpButton() {

		try {
			HelpBroker hb = 
				TFPropMgr.instance().getHelpBroker();

			// The broker attaches the help topic to the button as its action; btn_Help has no
			// other listener.
			hb.enableHelpOnButton(btn_Help, "BatchRun_help", null);
			
		} catch (Exception x) {
			
			// Any exception, including a missing broker or topic, is logged and the Help button
			// then does nothing.
			logger.error("Cannot find help", x);
			
			return;
		}
	}
	
	/**
	 * Creates array of plots, each for individual parameter in the list
	 * @param params list of parameters
	 */
	private void createPlotTabs(List params) {
		
		// Array lengths match the full parameter list, not the number of tabs, so index p in
		// updateChart refers to the parameter's position in the list.
		int size = params.size();
		
		// create arrays
		
		m_chartModel = new BatchChartDataModel[size];
		
		par_axis_map = new TFCScrollMathAxisMapper[size];
		
		// create a tab maker
		
		ChartTabFactory maker = new ChartTabFactory();
		
		// delete previous tabs in the plots if any
		
		if (tp_plotTabPane.getTabCount() > 0)
			tp_plotTabPane.removeAll();
		
		// Example: with parameters [A, B, C] where only A and C are displayed, tabs A and C are
		// added, m_chartModel[1] and par_axis_map[1] stay null, and callers skip index 1.
		for (int i = 0; i < size; i++) {
			
			Parameter param = (Parameter)params.get(i);
			
			if (!param.isDisplayed()) continue;
			
			// create tab, insert into dialog, display
			
			JPanel chartPanel = maker.createChartPanel(i, param);	
			
			// The tab title is the parameter name; two parameters with the same name give two tabs
			// with the same title.
			tp_plotTabPane.addTab(param.getName(), chartPanel);
		}
	}
	
	/**
	 * Provides user ability to choose among multiple previously cached results
	 * Allows selection of either detailed fit data or
	 * calculated data with statistics
	 * 
	 * @param detailed true if detailed data exists
	 * @param batch true if batch data exists
	 * @return selected by user entry
	 */
	
	private static String chooseCachedData
	(boolean detailed, boolean batch) {

		// The branches return "Statistics" or "Detailed" when both kinds of data exist, a cached
		// STATISTICS key when only that kind exists, and null otherwise; the detailed-only case
		// returns null too, and the Review handler then takes its detailed branch.
		String[] text, options;
		
		// if only one is available, do not prompt for selection
		
		if (detailed && batch) {
			// The same prompt then continues to a key selection, which the Review handler does by
			// calling this method again with only batch set.
			text = new String[] {
					"There two sets of cached data available:",
					"Detailed fit results('Detailed') and calculated results with statistics (Statistics)",
					" 'Detailed' allow detailed analysis of the measured",
					"To calculated data fit for individual calculations",
					"'Statitics' will display calculation results of the batch run",
					"In the current Window and in the same format as recently calculated results",
					"Please notice that 'Detailed' and 'Statitics' maybe related to different datasets",
					"You will be prompted to select the data set ",
					"Please select either 'Statistics or 'Detailed'"
			};
			
			options = new String[] {"Statistics", "Detailed"};
			
			// The returned index is used directly to pick from options, so it is expected to be 0
			// or 1.
			int i = 
				Handler.instance().popOptionDialog
				(text, "Select Data Type", "info", options, options[0]);
			
			return options[i];
		}

		else if (batch) {
			
			// The keys are the STATISTICS record names in the current cache; their order in the
			// selection list is the set's iteration order.
			Cache currentCache = CacheMgr.instance().getCurrentCache();
			Set keys = currentCache.getList(Cache.STATISTICS);
			options = new String[keys.size()];
			
			// setup option list
			
			Iterator it = keys.iterator();
			int k = 0;
			
			while (it.hasNext()) {
				
				String key = (String)it.next();
				options[k++] = key;
			}
			
			text = new String[] {
					"Following is the list of cached results",
					"Please select the record you would like to review",
					"Note that selected data will be displayed in place",
					"Current data"
			};
			
			// The first key is offered as the default; an empty key set would give an empty
			// options array here.
			return Handler.instance().popInputSelectDialog
			(text, "Select cached Record", options, options[0]);
			
		} else
			return null;
	}
	
	/**
	 * Displays statistics.
	 * If several files were measured and statistics should be added for each,
	 * it display fit date only for the first set that has largest number of
	 * calculations data
	 * @param stats statistics to be displayed
	 */
	private void displayStatistics(Statistics stats) {
		
		// The records form a list of sets, each a Vector of Statistics.Record, one set for each
		// measured file group.
		Vector records = stats.getRecords();
		
		int size = records.size();
		// Holding each set's size lets one set be singled out for charts before any records are
		// shown.
		int[] sizebin = new int[size];
		
		for (int i = 0; i < size; i++) {
			Vector fig = (Vector)records.get(i);
			sizebin[i] = fig.size();
		}
		
		// The index returned by UtilsLeo.maxIntIndex for the set sizes decides which single set
		// feeds the charts; records of the other sets appear only in the text area.
		int maxIndex = UtilsLeo.maxIntIndex(sizebin);
		
		// display each record of each set;
		// chart is to be displayed only for the set with largest size
		
		for (int i = 0; i < size; i++) {
			
			// Each record is written with displayData at index i + j, so for set 1 the first
			// record is numbered 2 in the text.
			Vector fig = (Vector)records.get(i);
			int count = sizebin[i];
			
			for (int j = 0; j < count; j++) {
				
				// pull out individual record
				
				Statistics.Record record = 
					(Statistics.Record)fig.get(j);

				// display data in the window
				
				displayData(i + j, 
						record.m_chiSq, record.m_measName, record.m_param);

				// update plots if enabled
				// draw chart only for max set length
				
				if (m_control.isPlot() && i == maxIndex) {
					
					// check if initialses
					if (j == 0)	createPlotTabs(record.m_param);
					
					// Chart tabs are recreated from the chart set's first record, so m_chartModel
					// here has one slot for each parameter in that record.
					for (int p = 0; p < m_chartModel.length; p++) {
						
						// get reference to the parameter
						
						Parameter param = 
							(Parameter)record.m_param.get(p);
						
						// A chart is updated only when a chart model exists at index p, because
						// tabs are skipped for parameters that are not displayed and tab positions
						// can then differ from parameter positions.
						if (m_chartModel[p] != null)
							updateChart(param, p, j);
					}
				}
			}
		}
		
		// clear statistics table
		
		DefaultTableModel dm = (DefaultTableModel)tbl_ResultsTable.getModel();
		
		// Every row is removed so that rows left from the current run do not remain under the
		// cached statistics.
		int newsize = dm.getRowCount();
		
		// Rows are removed from the last index down so the indices of the rows still to be removed
		// do not shift.
		for (int i = newsize - 1; i >= 0; i--)
			dm.removeRow(i);
		
		// if needed-update
		
		if (m_control.isStats())
			updateTableStatistics(stats);
		
		// close and dispose plot if not needed
		
		if (!m_control.isPlot()) {
			
			if (tp_plotTabPane.getTabCount() > 0)
				tp_plotTabPane.removeAll();
		}
	}
	
	/**
	 * Reviews previously stored results
	 * @param currentCache - current cache where data was stored
	 * @param name name of the data in the cache
	 */
	private void reviewCachedResults(Cache currentCache, String name) {
	
		// The first argument, 3, selects the cache section passed to getRecord; the record read
		// from it is cast to Statistics.
		Statistics statistics = (Statistics)currentCache.getRecord
		(3, name);
		
		// reset text area
		
		ta_Results.setText("");
		
		// allow user to specifiy what to display
		
		String[] options = 
			new String[] {
			"Please review display conditions below", 
			"And correct them if desired"
		};
		
		// The check boxes start from the control's current plot and statistics flags, so
		// confirming without changes keeps them.
		boolean[] selection = 
			new boolean[]{ m_control.isPlot(), m_control.isStats() };
		
		String[] text =
			new String[]{ "Plot calculated parameters", 
			"Display parameters statistics" };
		
		// The selection dialog is shown on the application frame from UtilsLeo, not on this
		// dialog.
		OptionsCheckBoxSelection dialog = 
			new OptionsCheckBoxSelection
			(UtilsLeo.getFrame(), options, selection, text);

		dialog.setVisible(true);
		
		// The selection is read only after setVisible returns, which relies on the selection
		// dialog being modal.
		selection = dialog.getSelection();
		
		logger.info("Plotting = " + selection[0] + 
				"  Statistics= " + selection[1]);
		
		// The new flags are stored on the control, so they also apply to later calculation tasks,
		// not only to this review.
		m_control.setPlot(selection[0]);
		m_control.setStats(selection[1]);
		
		dialog.dispose();
		
		// Display results
		
		displayStatistics(statistics);
	}
	
	/**
	 * Overrides setVisible() to start calculations automatically
	 */
	public void setVisible(boolean show) {

		// center dialog
		if (!UtilsLeo.visibleWindowAlt(show, this) && show)
			UtilsLeo.centerDialog(this);
		
		// Every request to show starts a new task that continues from the current m_sequenceNum;
		// m_running is set before the request so a Stop pressed at once waits for the task to end
		// before offering Re-Start and Continue.
		if (show) {
			
			CalculationTask task = new CalculationTask();
			
			// request thread from the pool
			
			m_running = true;
			ThreadPool.instance().addRequest(task);
			
			// Export and Cache become usable as soon as a run starts, before any result exists.
			btn_Export.setEnabled(true);
			btn_Cache.setEnabled(true);
		}
		
		// The superclass call runs after the task is queued; for a modal dialog it blocks the
		// caller until the dialog is hidden.
		super.setVisible(show);
	}
	
	/**
	 * Used for calculation thread.
	 */
	private final class CalculationTask implements Runnable {

		/**
		 * Calculates items from m_sequenceNum until the end or a stop, then widens each plotted
		 * axis range and enables the result buttons. A LordaNoException from the control ends the
		 * task early without those final steps, while the finally block still clears m_running.
		 */
		public final void run() {
			
			try {
				
				// The minimum is the start index, so after Continue the progress bar covers only
				// the remaining items.
				pbar_Status.setMinimum(m_sequenceNum);
				
				// size is final so the anonymous update Runnable below can read it.
				final int size = m_control.getSize();
				pbar_Status.setMaximum(size);

				// m_stop is checked only between items, so Stop or Cancel takes effect once the
				// current calculation has finished.
				while(true) {
					
					// check for stop
					
					if (m_stop || m_sequenceNum >= size)
						break;
					
					// The control performs the fit for this index; its parameter vector is read
					// just after, so it holds this fit's values.
					Marquardt fit = m_control.calculate(m_sequenceNum);
					
					Vector par_list = m_control.getParamVector();
					
					// The text entry uses the index before it is incremented, so item 0 is listed
					// as "1.".
					displayData(m_sequenceNum, 
							fit.chiSq(), m_control.getSpecName(m_sequenceNum),
							par_list);
					
					// The increment comes before the display update, so the update sees the count
					// of items done; after the first item it is 1, which makes updateChart apply
					// its first-value range.
					m_sequenceNum++;

					// save results
					
					m_control.saveResults();		
					
					// update Display
					
					try {
						// invokeAndWait blocks this thread until the event thread has refreshed
						// table, status and charts, so the next calculation never starts while an
						// update for the previous one is pending.
						SwingUtilities. invokeAndWait
						(new Runnable() {
							
							public final void run() {
							
								// The statistics are read on the event thread after saveResults
								// has run for this item.
								Statistics stats =
									m_control.getStatistics();
								
								if (m_control.isStats())
									updateTableStatistics(stats);
								
								updateStatus(m_sequenceNum, size);
								
								if (m_control.isPlot()) {
									// The chart value for parameter p is element p of the last
									// parameter record stored under the control's filmstack name,
									// so that vector has to keep the same parameter order as the
									// tabs.
									for (int p = 0; p < m_chartModel.length; p++) {
										
										// get reference to the parameter
										
										Parameter param = 
											(Parameter)stats.getLastParameterRecord(
													m_control.getFilmstack().getName()).elementAt(p);
										
										if (m_chartModel[p] != null)
										updateChart
										(param, p, m_sequenceNum);
									}
								}
							}
						});
					} catch (InterruptedException r){
						logger.warn("Interuptted Exception dusirn update", r);
					} catch (InvocationTargetException e) {
						logger.warn("Problem during update", e);
					}
				}
				
				// If needed - adjust range of the plot
				
				if (m_control.isPlot()) {
					
					// get statistics
					
					for (int i = 0; i < m_chartModel.length; i++) {
						
						// A null mapper marks a parameter without a tab, so no range is set for
						// it.
						if (par_axis_map[i] == null)
							continue;
						
						// widen the range by 1% at the ends
						
						ParameterStatistics stats = 
							(ParameterStatistics)
							m_control.getStatistics().getFlatStatRecords().get(i);
						
						// The flat statistics record at i is taken to belong to the same parameter
						// as mapper i.
						double minValue = stats.minValue;
						double maxValue = stats.maxValue;
						double min, max;
						
						// Each bound is moved 1% away from the data: minValue 200 gives 198,
						// minValue -200 gives -202, and 0 gives -0.01, so the lowest point is
						// never on the axis edge.
						if (minValue < 0)
							min = minValue + minValue*0.01; 
						else if (minValue > 0)
							min = minValue - minValue*0.01;
						else
							min = minValue - 0.01;

						// Same rule for the top: maxValue 50 gives 50.5, -50 gives -49.5, and 0
						// gives 0.01.
						if (maxValue < 0)
							max = maxValue - maxValue*0.01; 
						else if (maxValue > 0)
							max = maxValue + maxValue*0.01;
						else
							max = maxValue + 0.01;
						
						// set values

						par_axis_map[i].setRange(min, max);
						
						// adjust range
						
						try {
							// Recomputing steps and range after setRange can fail inside the chart
							// library; the failure is logged and the loop goes on with the next
							// parameter.
							NormalizedMathRange norm = 
								(NormalizedMathRange)par_axis_map[i].getRange();
							norm.adjustSteps();
							norm.adjustRange();
						} catch (Exception x) {
							
							logger.error("Problem adjusting the plot", x);
						}
					}
				}
					
				// End tasks

				lbl_Completed.setText("Calculation Completed");
				
				// redefine enable/disable
				
				if (m_control.isCache())
					btn_Review.setEnabled(true);
					
				// These enables run only after a loop that ended without a LordaNoException,
				// whether it reached the end or was stopped.
				btn_Cache.setEnabled(true);
				btn_Export.setEnabled(true);
				btn_Publish.setEnabled(true);

			} catch (LordaNoException t) {
					// The return happens before the completion label and the result buttons are
					// updated; the finally block still runs.
					logger.error("Exception in calculation thread", t);
					return;
			} finally {
				// A stopped task offers Restart and Continue now that it no longer calculates.
				m_running = false;
				// When the loop ended because of Stop, Re-Start and Continue are enabled only
				// here, after the task has stopped calculating.
				if (m_stop) {
					btn_Restart.setEnabled(true);
					btn_Continue.setEnabled(true);
				}
			}
		}
	}
	
	// ActionListener labeled class for handling button clicks
	
	final class ButtonActionListener implements ActionListener {

		/**
		 * Dispatches on the source button; each branch returns, and Print's branch returns without
		 * doing anything.
		 */
		public final void actionPerformed(ActionEvent e) {
			
			// The cast holds because m_action is registered only on JButtons.
			JButton source = (JButton)e.getSource();
			
			// user wants to cancel results
			
			if (source == btn_Cancel) {
				
				// notify controller that user does not accept data
				
				m_stop = true;
				
				// The stop flag is set first so a running task ends after its current item, then
				// the dialog hides, the control's statistics are purged and the dialog is
				// disposed.
				setVisible(false);
				m_control.purgeStatistics();
				dispose();
				
				return;	
			}

			// review  previously cached results
			
			else if (source == btn_Review) {
				
				// prompt user to select source of the data
				
				Cache currentCache = CacheMgr.instance().getCurrentCache();
				
				// Only CALCULATION records whose name contains "batch" count as detailed data:
				// names "batch_1" and "single" give a one-element list and set detailed.
				List batchList = new ArrayList();
				
				boolean detailed = false, batch = false;
				
				if (!currentCache.isEmpty(Cache.CALCULATION)) {
					
					Set content = 
						currentCache.getList(Cache.CALCULATION);
					
					Iterator it = content.iterator();
					
					while (it.hasNext()) {
						String recName = (String)it.next();
						if (recName.indexOf("batch") != -1)
							batchList.add(recName);
					}
					
					if (!batchList.isEmpty())
						detailed = true;
				}
				
				// Any record in the STATISTICS section counts as batch data.
				if (!currentCache.isEmpty(Cache.STATISTICS))
					batch = true;
				
				// perform data selection
				
				String record = 
					chooseCachedData(detailed, batch);
				
				// When both kinds exist and the user picks "Statistics", the method is called
				// again with only batch set so the user can pick a key; picking "Detailed" fails
				// this test and the second one, and reaches the detailed branch.
				if (detailed && batch && record.equals("Statistics")) {
					
					// perform selection of the data
					
					record = chooseCachedData(false, true);
					reviewCachedResults(currentCache, record);
				}
				
				else if (batch && !detailed) {
							
					// With only statistics present, record already holds the key chosen in
					// chooseCachedData.
					reviewCachedResults(currentCache, record);
				}
				
				else if (detailed) {
					
					// display data in the compare data center
					
					CompareDataCntl cdc = CompareDataCntl.instance();
					// Detailed fit data is handed to the compare data center singleton rather than
					// shown in this dialog.
					cdc.startCompareDataCenter();
				}
				
				// display dialog telling that no data to review
				
				else {
					
					// Reached when neither section holds data, in which case chooseCachedData
					// returned null.
					String[] text =
						new String[] {
							"NO cached results are currently available",
							"To cache current calculated results please use Cache button "
					};
					
					Handler.instance().
					popMessage(text, "No Results cached", "info");
				}
				
				return;
			}
			
			else if (source == btn_Stop) {
				
				// Stop only sets a flag; the running task finishes its current calculation before
				// checking it, and offers Restart and Continue when it ends, so that a new run does
				// not calculate alongside it.
				m_stop = true;
				
				// With no task running, nothing else would enable Re-Start and Continue, so they
				// are enabled here; otherwise the task's finally block does it.
				if (!m_running) {
					btn_Restart.setEnabled(true);
					btn_Continue.setEnabled(true);
				}
				
				return;
			}
			
			else if (source == btn_Restart) {
				// Re-Start clears the stop flag, resets the index to 0 and purges the control's
				// statistics before the new thread starts.
				m_stop = false;
				m_sequenceNum = 0;
				
				m_control.purgeStatistics();
				
				// initiate thread
				
				CalculationTask task = new CalculationTask();
				
				Thread t = new Thread(task);
				// Priority 1 is Thread.MIN_PRIORITY; unlike the first run, this task uses its own
				// thread rather than the pool.
				t.setPriority(1);
				m_running = true;
				t.start();
				
				btn_Restart.setEnabled(false);
				btn_Continue.setEnabled(false);
				
				return;
			}
			
			else if (source == btn_Continue) {
				
				// Continue keeps m_sequenceNum and the statistics, so the new task starts at the
				// first item not yet calculated.
				m_stop = false;
				
				// initiate thread
				
				CalculationTask task = new CalculationTask();
				
				Thread t = new Thread(task);
				t.setPriority(1);
				m_running = true;
				t.start();
				
				btn_Restart.setEnabled(false);
				btn_Continue.setEnabled(false);

				return;
			}
			
			else if (source == btn_Publish) {
				// Publish is enabled only after a task has ended and passes straight to the
				// control.
				m_control.publishChart();
				
				return;
			}
			
			// cache calculated data
			
			else if (source == btn_Cache) {
				
				String[] text = new String[] {
					"Please give a name to this data"
				};
				
				String name = "";
				
				// The prompt repeats until the dialog returns a non-empty name; a null result
				// counts as empty and prompts again.
				while (name == null || name.equals("")) {
					
					name = Handler.instance().popInputDialog
					(text, "Cached data name", "info");
				}
				
				// Review is enabled when caching succeeds and disabled again when it fails.
				boolean success = 
					m_control.cacheResults(name);
				
				btn_Review.setEnabled(success);
				
				return;	
			}
			
			// print calculated data
			
			else if (source == btn_Print) {
				return;				
			}
			
			// export data in text format
			
			else if (source == btn_Export) {
				
				// The whole export branch runs only when Handler.checkRegMessage returns true.
				if (Handler.instance().checkRegMessage()) {
					
					String[] text = new String[] {
							"How would you like to export the data",
							"If the original data was result of mapping measurement",
							"And includes location information - it is recommend to export a map",
							"Otherwise you can export as a measurement sequence results"
					};
					
					String[] options = 
						new String[] {
							"Data Sequence", "Map"
					};
					
					// Index 0 exports the data sequence; any other returned index goes to map
					// export.
					int i = Handler.instance().popOptionDialog
					(text, "Export type", "info", options, options[0]);
					
					// Default - export data as it looks on screen
					
					if (i == 0)
						m_control.exportResults();
					
					else {
						
						// export results
						
						boolean success = 
							m_control.exportMapResults();
						
						// if success - inform user and ask to import
						
						if (success) {
							
							text = new String[] {
									"Data was exported successfully to a map text file",
									"You can import it to display a 3D map",
									"Alternatively use 'Publish' to display chart"
							};
							
							Handler.instance().popFadeWindow(text);
						} else {
							
							text = 
								new String[]
									{"There was a problem exporting map text file"};
							
							Handler.instance().
							popMessage(text, "Data Export", "warning");
						}
					}
				}
				
				return;
			}
		}
	}
	
	/**
	 * Called on the event thread from the task's update; done 3 with total 10 shows "3  of  10
	 * completed" and sets the bar to 3.
	 */
	protected void updateStatus(int done, int total) {
		
		lbl_Status.setText
			(String.valueOf(done) + "  of  " + String.valueOf(total) + "  completed");
		
		pbar_Status.setValue(done);
	}
	
	/**
	 * Builds one chart panel per parameter position and fills the outer m_chartModel and
	 * par_axis_map at that position; a factory is used for one createPlotTabs call.
	 */
	final class ChartTabFactory {
		
		/**
		 * Adds tabed plots for displaying parameters displayed
		 * @param index displays input data index
		 * @param par reference to the parameter (needed for number format)
		 * @return Reference to the created tab
		 */
		 protected final JPanel createChartPanel
		 (int index, Parameter par) {

			// The panel holds the chart in the center and a horizontal scroll bar bound to the
			// sequence axis at the bottom.
			JPanel panel = new JPanel();
			
			panel.setLayout(new BorderLayout());
			
			// create custom math axis mapper
			
			double value = par.getDisplayValueNumber();
			// The mapper is built over 0 to value + 1, and its range is then narrowed around the
			// current value: value 10 gives a range of 9.9 to 10.1.
			TFCScrollMathAxisMapper am_Y = 
				new TFCScrollMathAxisMapper(0.0, value + 1.0);
			
			// Stored before setRange so the later call can go through the shared array, and so
			// updateChart and the task find this mapper at the parameter's index.
			par_axis_map[index] = am_Y;
			
			am_Y.setVisibleRange(0.0, value + 1.0);
			// The mapper's precision comes from the parameter's unit-adjusted standard deviation.
			am_Y.setPrecision(par.getUnitAdjustedSD());
			
			double min, max;
			
			// The same 1% rule as the task's final range step: value 10 gives 9.9 to 10.1, -10
			// gives -10.1 to -9.9, 0 gives -0.01 to 0.01.
			if (value < 0)
				min = value+value*0.01; 
			else if (value > 0)
				min = value-value*0.01;
			else
				min = value-0.01;

			if (value < 0)
				max = value-value*0.01; 
			else if (value > 0)
				max = value+value*0.01;
			else
				max = value+0.01;

			par_axis_map[index].setRange(min, max);
			
			// create data model
			
			m_chartModel[index] = new BatchChartDataModel();
			
			// A new sequence mapper is made for each chart, labelled with the control's item names
			// over 0 to the batch size.
			sequenceAxis = new IntegerAxisMapper
				(m_control.getSpecNames(), 0.0, m_control.getSize());

			// set range for the plots
			
			int size = m_control.getSize();
			
			// The visible X range ends at size - 1, the index of the last item.
			sequenceAxis.setVisibleRange(0.0, size - 1.0);
			
			double step = 1.0d;
			
			// Above 4 items the step is size / 4, so 10 items give steps of 2.5; up to 4 items the
			// step stays 1.
			if (size > 4)
				step = ((double)size)/((double)4);
			
		    NormalizedMathRange range = 
		    	(NormalizedMathRange)sequenceAxis.getRange();
		    
		    range.setStep(step);

			// The data model and both series share am_Y, so range changes made through
			// par_axis_map also affect what the series draw.
			m_chartModel[index].setMapper(am_Y);
			
			ScrollableAxis2DX am_X = new ScrollableAxis2DX(sequenceAxis);
			Axis2DY am_Y2 = new Axis2DY(am_Y);
			Grid grid = new Grid(new PlaneMapper2D(), sequenceAxis, am_Y);

			// y axis title
			
			String name = par.getName();
			
			// A non-empty unit label is added in brackets, so a parameter T with unit nm gets the
			// axis title "T[nm]".
			if (!par.getUnitLabel().equals(""))
				name += "[" + par.getUnitLabel() + "]";
			
			am_Y2.setTitle(name);
			
			// With one file the X axis is named after item 0 followed by " sequence"; otherwise it
			// is "Mes file".
			String axisTitle = "Mes file";
			
			// modify title for one mes file mapping
			
			if (m_control.isOneFile())
				axisTitle = m_control.getSpecName(0) + " sequence";
			
			am_X.setTitle(axisTitle);
			am_Y2.setTitlePosition(1);
			am_X.setTitlePosition(1);

			// Two series share one data model: the first uses draw mode 1 with red candles, the
			// second draw mode 2 with a blue line.
			ScienceSeries series = new ScienceSeries
			(m_chartModel[index], sequenceAxis, am_Y);

			
			series.setCandleColor(Color.red);
			series.setDrawMode(1);
			
			ScienceSeries series2 = new ScienceSeries
			(m_chartModel[index], sequenceAxis, am_Y);
			
			series2.setDrawMode(2);
			series2.setLineColor(Color.blue);
			
			Chart2D chart = new Chart2D();
			
			ChartObject[] obs = new ChartObject[]{grid, am_X, am_Y2, series, series2};
			
			chart.setObjects(obs);
			chart.setYAxis(am_Y2);
			chart.setXAxis(am_X);
			
			JChartPanel jchart = new JChartPanel(chart);
			
			panel.add(jchart);

			// create zoomer
			
			BoxZoomer bz = new BoxZoomer(am_X, am_Y2);
			
			// The chart's own box zoomer is removed first so only the one bound to these two axes
			// handles zooming.
			chart.removeBoxZoomer();
			chart.addPlugin(bz);
			
		    // The scroll bar's model wraps the sequence axis view range, with its maximum set to
		    // 800.
		    BoundedRangeModelAdapter ba = 
		    new BoundedRangeModelAdapter(sequenceAxis.getViewRange());
		    ba.setMaximum(800);
		    
		    JScrollBar hsb = new JScrollBar(JScrollBar.HORIZONTAL);
		    hsb.setModel(ba);
			
		    panel.add("South", hsb);
		    
			return panel;
		}
		 
		 /**
		  * Overwritten on each createChartPanel call; every panel keeps its own mapper through the
		  * axis, grid and series built from it.
		  */
		 private IntegerAxisMapper sequenceAxis;
	}
	
	/**
	 * Adds the parameter to chart index and fits the Y range; index must have a chart model and
	 * mapper, which callers check through m_chartModel. With add equal to 1 the range is reset
	 * around this value; otherwise it is only widened when the value falls outside it.
	 */
	protected void updateChart(Parameter par, int index, int add) {
		
		// update chart with the value of the parameter
		
		double value = par.getDisplayValueNumber();
		
		// set top chart and adjust axis
		
		m_chartModel[index].addElement(par, "name");
		
		// The task passes the incremented count, so 1 marks the first calculated item of a run
		// from index 0.
		if (add == 1) {
			
			// if single calculation set same min/max and middle range
			
			par_axis_map[index].setRange(Math.min(value*0.99, value*1.01), Math.max(value*0.99, value*1.01));
			
		} else {
		
			// Min and max keep the bounds in order for negative values: 5 gives 4.95 to 5.05, and
			// -5 gives -5.05 to -4.95.
			NormalizedMathRange pa_axis = 
				(NormalizedMathRange)par_axis_map[index].getRange();

			// The range grows only for values outside it; steps and bounds are then recomputed for
			// every value.
			if (!pa_axis.inRange(value)) {

				pa_axis.updateRange(value);	
				par_axis_map[index].getRange();

			}
	
			pa_axis.adjustSteps();
			pa_axis.adjustRange();
		}
	}
		
	/**
	 * Writes one row per flat statistics record, overwriting existing rows from the top and adding
	 * blank rows only when the model is too short; extra rows below are left as they are.
	 */
	protected void updateTableStatistics(Statistics stats) {
		
		// pull statistics model
		
		DefaultTableModel model = 
			(DefaultTableModel)tbl_ResultsTable.getModel();
		
		// get list of records
		
		Vector fig = stats.getFlatStatRecords();
		
		// Rows are matched to records by position, so row i always shows record i.
		int size = fig.size();
		
		for (int i = 0; i < size; ++i) {
			
			// pull data and write
			
			ParameterStatistics record = 
				(ParameterStatistics)fig.elementAt(i);
			
			// New rows are filled with empty strings in every column before the values are set.
			if (model.getRowCount() <= i) {
				String[] rowData = new String[model.getColumnCount()];
				for (int k=0; k<model.getColumnCount(); k++)
					rowData[k] = "";
				model.addRow(rowData);
			}
						
			// insert values in cells
			
			model.setValueAt(record.paramName, i, 0);
			
			// The number of significant digits sets the precision for mean and min/max; both S.D.
			// columns get three more.
			int tst = record.signDigit;
			
			model.setValueAt
			(UtilsLeo.trimDoubleToString(record.mean, tst), i, 1);
			
			model.setValueAt
			(UtilsLeo.trimDoubleToString(record.std, tst + 3), i, 2);
			
			String sd = "N/A";
			
			// The relative S.D. is 100 × std / mean: mean 20 and std 0.5 give 2.5; a mean of
			// exactly 0 shows "N/A" instead of dividing by zero.
			if (record.mean != 0.0)
				sd = UtilsLeo.trimDoubleToString(100.0*record.std/record.mean, tst + 3);
			
			model.setValueAt(sd, i, 3);
					
			// Min and max share one cell as "min/max" at the mean's precision.
			String range = 
				UtilsLeo.trimDoubleToString(record.minValue, tst) 
					+ "/" + UtilsLeo.trimDoubleToString(record.maxValue, tst);
			
			model.setValueAt(range, i, 4);
		}
	}
	
	/**
	 * Appends one block to the text area: a numbered header, one "name : value+-CI" line for each
	 * displayed parameter, and the chi-square line. index is zero-based and shown plus one.
	 */
	protected void displayData
	(int index, double chiSq, String name, Vector par_list) {
		
		// fill text area if defined
		
		int size = par_list.size();
		
		String line = "";

		for (int i = 0; i < size; ++i) {
			
			// display parameter if needed
			
			Parameter temp_par = (Parameter)par_list.elementAt(i);
			
			// Hidden parameters are left out of the text, as they are left out of the tabs.
			if (!temp_par.isDisplayed())
				continue;
			
			line += temp_par.getName() + " : ";
			line += 
				temp_par.getDisplayValue() + "+-" + temp_par.getDisplayCI() + "\n";
		}
		
		// When no parameter is displayed the line stays empty and nothing, not even the header, is
		// appended.
		if (StringUtils.isNotBlank(line)) {
			
			// Index 0 and name "s1" give the header "1. Calculation Results of s1".
			line = String.valueOf(index + 1) + ". Calculation Results of " + name + "\n" + line;
			line += "ChiSq= " + chiSq + "\n\n";
			
			ta_Results.append(line);
		}
	}
}
