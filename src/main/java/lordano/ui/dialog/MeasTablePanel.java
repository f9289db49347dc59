/*
 * Shows measured spectra in a table on the first tab of a tabbed pane, and adds chart tabs after
 * it. A right-click popup on the table sends menu commands to one shared MenuActionListener, which
 * edits, adds rows, clears, pushes data to spectra, or opens a full-screen dialog or an index
 * dialog. Selecting a spectrum in the index dialog highlights that spectrum's row block through
 * the renderer and scrolls the table to it. Closing the index dialog refreshes the model and the
 * charts registered with CompareDataCntl, and can rebuild them. The enabled state of the menu
 * items, m_fullScreen and index_frame hold the state that these handlers share.
 */
package lordano.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import lt.monarch.chart.SimpleHotSpotMap;
import lt.monarch.chart.view.LabeledChart;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.ui.controls.CompareDataCntl;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.chart.PrintableChartPanel;
import lordano.utils.chart.Spectra2DChart;
import lordano.utils.chart.TFCChart2D;
import lordano.utils.config.ConfigurationManager;
import lordano.utils.config.TFPropMgr;
import lordano.utils.config.TFProperties;
import lordano.utils.parse.FileReaderUtil;
import lordano.utils.table.AbstractSpecDataModel;
import lordano.utils.table.MeasSpectraTableCellRenderer;
import lordano.utils.table.MeasSpectraTableModel;
import lordano.utils.table.SpectraDataProcessModel;

public class MeasTablePanel extends JPanel {
	
	private static Category log = Category.getInstance(MeasTablePanel.class.getName());
	/**
	 * Prefix that updateTitle adds to a non-blank title, and only when the title does not already
	 * contain it.
	 */
	public final static String MES_DATA_TITLE = "Measured Data: ";

	/**
	 * Title of the data-table tab at index 0; removeAllCharts keeps the tab with this title.
	 */
	private static String dataTableTitle = "Data Table";

	JScrollPane m_scroll;
	MeasSpectraTableModel m_model;
	MeasSpectraTableCellRenderer m_renderer;
	JTable m_table;


	JPopupMenu m_menu;

	/**
	 * Created on the first "show_index" command and reused afterwards; its content pane is
	 * replaced on each show.
	 */
	JDialog index_frame;
	/**
	 * Non-null only while the full-screen dialog is open, so a second "full_screen" command does
	 * nothing; the dialog's closing handler resets it to null.
	 */
	JFrame m_fullScreen;

	JTabbedPane m_tabPanel;

	JMenuItem mi_edit;
	JMenuItem mi_fullScreen;
	JMenuItem mi_setData;
	JMenuItem mi_clearTable;
	JMenuItem mi_showIndex;
	JMenuItem mi_addRow;

	private Color button_clr = Handler.instance().getButtonBackground();

	private Font title_fnt = Constants.title_font;


	/**
	 * Sole item of the popup on the panel's own area; it is disabled together with mi_fullScreen
	 * while the full-screen dialog is open.
	 */
	JMenuItem mi_screen;


	public MeasTablePanel(MeasSpectraTableModel model) {
		super(true);
		
		this.m_model = model;

		final MeasTablePanel panel = this;
		// UPDATE events from the model re-enable "Edit Table", which the "edit" and "add_row"
		// commands disable.
		m_model.addTableModelListener(new TableModelListener() {
			public final void tableChanged(TableModelEvent e) {
				log.info("Table event return Type= " + e.getType());
				if (e.getType() == TableModelEvent.UPDATE) {
					panel.mi_edit.setEnabled(true);
				}
		}
	});

	m_table = new JTable();
	m_table.setModel(m_model);

	String[] availParams = ConfigurationManager.instance().getAvailableParameters();

	// setSelectedIndex(0) requires at least one available parameter; JComboBox throws
	// IllegalArgumentException on an empty list.
	JComboBox comboBox = new JComboBox(availParams);
	comboBox.setSelectedIndex(0);
	comboBox.setFont(title_fnt);
	// The model must have at least eight columns: column 4 gets the parameter combo box, column 1
	// the check box, and columns 0 to 7 width caps below; getColumn throws otherwise.
	TableColumn column = m_table.getColumnModel().getColumn(4);
	DefaultCellEditor cellEditor = new DefaultCellEditor(comboBox);
	column.setCellEditor(cellEditor);

	JCheckBox checkBox = new JCheckBox();
	checkBox.setBorderPaintedFlat(true);
	checkBox.setHorizontalAlignment(SwingConstants.CENTER);
	column = m_table.getColumnModel().getColumn(1);
	cellEditor = new DefaultCellEditor(checkBox);
	column.setCellEditor(cellEditor);

	// Registered for Object, so it draws every column whose class resolves to Object, and it reads
	// the model to decide what to draw.
	m_renderer = new MeasSpectraTableCellRenderer();
	m_renderer.setTableModel(m_model);
	m_table.setDefaultRenderer(Object.class, m_renderer);

	m_table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

	m_table.getTableHeader().setBackground(button_clr);
	m_table.getTableHeader().setFont(title_fnt);

	TableColumnModel col_model = m_table.getColumnModel();
	col_model.getColumn(0).setMaxWidth(50);
	col_model.getColumn(1).setMaxWidth(50);
	col_model.getColumn(2).setMaxWidth(200);
	col_model.getColumn(3).setMaxWidth(200);
	col_model.getColumn(4).setMaxWidth(200);
	col_model.getColumn(5).setMaxWidth(150);
	col_model.getColumn(6).setMaxWidth(150);
	col_model.getColumn(7).setMaxWidth(100);

	m_table.setRowHeight(20);

	// A right-click opens the table popup slightly offset from the pointer. Any other press on a
	// non-editable table only shows a message pointing to the popup menu.
	m_table.addMouseListener(new MouseAdapter() {
		public final void mousePressed(MouseEvent e) {
			if (SwingUtilities.isRightMouseButton(e)) {
				m_menu.show(m_table, e.getX() + 5, e.getY() + 10);
			} else {
				if (!m_model.isTableEditable()) {
					String[] message = new String[4];
					message[0] = "Table cannot be edited - Please right-click the mouse";
					message[1] = "And select an option from the popup menu";
					message[2] = "Please Use 'Show Index' to review ";
					message[3] = "And edit (limit, set weight/s.d., etc.) spectra";
					Handler.instance().popMessage(message, "Table data review and editing", "info");
				}
			}
		}
	});

	m_scroll = new JScrollPane(m_table);
	m_scroll.setMinimumSize(new Dimension(400, 200));
	m_scroll.setPreferredSize(new Dimension(500, 200));
	m_scroll.setBorder(null);

	setBorder(Constants.getBorder(1, "Measured Data"));
	setLayout(new BorderLayout());

	m_tabPanel = new JTabbedPane();
	m_tabPanel.addTab(dataTableTitle, m_scroll);
	add(m_tabPanel);

	// One listener serves all menu items and dispatches on the action command, so mi_fullScreen
	// and mi_screen share "full_screen".
	ActionListener listener = new MenuActionListener();
	m_menu = new JPopupMenu();
	mi_edit = Handler.instance().createMenuItem("Edit Table", -1, -1, "Enable table edititng");
	mi_edit.setActionCommand("edit");
	mi_edit.addActionListener(listener);
	mi_edit.setIcon(Handler.instance().getImage("EditTable.gif"));
	mi_edit.setEnabled(true);
	m_menu.add(mi_edit);
	mi_fullScreen = Handler.instance().createMenuItem("Full screen", -1, -1, "Zoom to full screen");
	mi_fullScreen.setActionCommand("full_screen");
	mi_fullScreen.addActionListener(listener);
	mi_fullScreen.setEnabled(true);
	m_menu.add(mi_fullScreen);
	mi_setData = Handler.instance().createMenuItem("Set Data", -1, -1, "Set manually entered data");
	mi_setData.setActionCommand("set_data");
	mi_setData.setIcon(Handler.instance().getImage("cache.gif"));
	mi_setData.addActionListener(listener);
	mi_setData.setEnabled(true);
	m_menu.add(mi_setData);
	mi_addRow = Handler.instance().createMenuItem("Add Row", -1, -1, "Add new row to table");
	mi_addRow.setActionCommand("add_row");
	mi_addRow.setIcon(Handler.instance().getImage("EditVar.gif"));
	mi_addRow.addActionListener(listener);
	mi_addRow.setEnabled(true);
	m_menu.add(mi_addRow);
	mi_clearTable = Handler.instance().createMenuItem("Clear", -1, -1, "Remove data from table");
	mi_clearTable.setActionCommand("clear");
	mi_clearTable.setIcon(Handler.instance().getImage("recycle16.gif"));
	mi_clearTable.addActionListener(listener);
	mi_clearTable.setEnabled(true);
	m_menu.add(mi_clearTable);
	String check_toll_tip = "Show index of spectra";
	mi_showIndex = Handler.instance().createMenuItem("Show index", -1, -1, check_toll_tip);
	mi_showIndex.setActionCommand("show_index");
	mi_showIndex.setIcon(Handler.instance().getImage("check_list.gif"));
	mi_showIndex.addActionListener(listener);
	mi_showIndex.setEnabled(true);
	m_menu.add(mi_showIndex);


	// Separate popup for clicks on the panel outside the table; it offers only full screen.
	final JPopupMenu menu = new JPopupMenu();
	mi_screen = Handler.instance().createMenuItem("Full screen", -1, -1, check_toll_tip);
	mi_screen.setActionCommand("full_screen");
	mi_screen.addActionListener(listener);
	mi_screen.setEnabled(true);
	menu.add(mi_screen);

	addMouseListener(new MouseAdapter() {
		public final void mousePressed(MouseEvent e) {
			if (SwingUtilities.isRightMouseButton(e)) {
				menu.show(panel, e.getX() + 10, e.getY() + 10);
			}
		}
	});

}

/**
 * A non-blank title gets the prefix, so "sample.dat" becomes "Measured Data: sample.dat", while a
 * title that already contains it is left alone. Blank or null titles are set unchanged. The cast
 * requires the border set in the constructor to be a TitledBorder.
 */
public void updateTitle(String title) {
	if (StringUtils.isNotBlank(title)) {
		if (title.indexOf(MES_DATA_TITLE) == -1) {
			title = MES_DATA_TITLE + title;
		}
	}
	TitledBorder tb = (TitledBorder) getBorder();
	tb.setTitle(title);
	this.updateUI();
	validate();
}

public String getTitle() {
	TitledBorder tb = (TitledBorder) getBorder();
	return tb.getTitle();
}

public void addChart(String name, LabeledChart chart) {
	addChartPanel(name, new PrintableChartPanel(chart));
}

/**
 * A null panel is ignored. Otherwise the panel gets a fresh hot-spot map, and its new tab is
 * appended and selected.
 */
public void addChartPanel(String name, PrintableChartPanel chartPanel) {
	if (chartPanel != null) {
		SimpleHotSpotMap hotSpotMap = new SimpleHotSpotMap();
		chartPanel.setHotSpotMap(hotSpotMap);
		m_tabPanel.addTab(name, chartPanel);
		m_tabPanel.setSelectedComponent(chartPanel);
		validate();
	}
}

/**
 * Skips tab 0, the data table, and for each chart tab checks the first model of every TFCChart2D
 * view for a matching spectrum type. The break leaves only the view loop, so later tabs are still
 * scanned and the last matching tab wins. Returns null when there are no chart tabs or no match.
 * Each chart panel's view must be a LabeledChart.
 */
public AbstractSpecDataModel getModel(int specType) {
	AbstractSpecDataModel sdm = null;
	int tabCount = m_tabPanel.getTabCount();
	if (tabCount > 1) {
		for (int i = 1; i < tabCount; i++) {
			Component chartPanel = m_tabPanel.getComponentAt(i);
			if (chartPanel instanceof PrintableChartPanel) {
				LabeledChart lchart = (LabeledChart) ((PrintableChartPanel) chartPanel).getView();
				Enumeration views = lchart.getViews();
				while (views.hasMoreElements()) {
					Object view = views.nextElement();
					if (view instanceof TFCChart2D) {
						Spectra2DChart chart = ((TFCChart2D) view).getReference();
						AbstractSpecDataModel model = chart.getFirstModel();
						if (model instanceof SpectraDataProcessModel) {
							if (((SpectraDataProcessModel) model).getSpecType() == specType) {
								sdm = model;
								break;
							}
						}
					}
				}
			}
		}
	}
	return sdm;
}

/**
 * The title must exist: indexOfTab returns -1 for an unknown title and removeTabAt(-1) throws.
 * With duplicate titles, only the first tab is removed. The chart is also unregistered from
 * CompareDataCntl.
 */
public void removeChart(String title) {
	m_tabPanel.removeTabAt(m_tabPanel.indexOfTab(title));
	CompareDataCntl.instance().removeChart(title);
	validate();
}

/**
 * Removes only the tab and leaves the chart registered with CompareDataCntl.
 */
public void removeChartTab(String title) {
	m_tabPanel.removeTabAt(m_tabPanel.indexOfTab(title));
}

/**
 * Walks from the last tab down, so a removal never shifts a tab that has not been visited yet.
 */
public void removeAllCharts() {
	int tabCount = m_tabPanel.getTabCount();
	for (int i = tabCount - 1; i >= 0; i--) {
		String title = m_tabPanel.getTitleAt(i);
		if (title.equals(dataTableTitle)) {
			continue;
		}
		removeChart(title);
	}
	// A second pass over the registered charts removes any tab still showing one of their names
	// and unregisters each chart, including charts whose tab was already gone.
	String[] chartNames = CompareDataCntl.instance().getChartNames();
	if (chartNames != null && chartNames.length > 0) {
		for (int i = 0; i < chartNames.length; i++) {
			int idx = m_tabPanel.indexOfTab(chartNames[i]);
			if (idx >= 0) {
				m_tabPanel.removeTabAt(idx);
			}
			CompareDataCntl.instance().removeChart(chartNames[i]);
		}
	}
	validate();
}

final void pushDataToSpec() {
	log.info("m_model.setDataToSpec() is called");
	m_model.setDataToSpec();
}

/**
 * Each command is tested in a separate if, and each item sets one distinct command, so one branch
 * runs per event.
 */
final class MenuActionListener implements ActionListener {

	private MeasTablePanel panel;

	MenuActionListener() {
		panel = MeasTablePanel.this;
	}

	public final void actionPerformed(ActionEvent e) {
		final MeasTablePanel owner = panel;
		String command = ((AbstractButton) e.getSource()).getActionCommand();
		// Edit mode stays until an UPDATE event from the model re-enables this item.
		if (command.equals("edit")) {
			owner.m_model.setEditable(true);
			owner.mi_edit.setEnabled(false);
			owner.mi_fullScreen.setEnabled(true);
			owner.mi_setData.setEnabled(true);
		}
		if (command.equals("full_screen")) {
			if (owner.m_fullScreen == null) {
				owner.mi_fullScreen.setEnabled(false);
				owner.mi_screen.setEnabled(false);

				// The dialog is handed the tabbed pane itself. Closing it disposes it, clears
				// m_fullScreen, re-enables both full-screen items and fires "fullScreen" from 0 to
				// 1; the values differ, so listeners are notified.
				owner.m_fullScreen = new CompareDataPlotDialog(owner, owner.m_tabPanel, false);
				owner.m_fullScreen.addWindowListener(new WindowAdapter() {
					public final void windowClosing(WindowEvent e) {
						owner.m_fullScreen.setVisible(false);
						owner.m_fullScreen.dispose();
						owner.m_fullScreen = null;
						owner.mi_fullScreen.setEnabled(true);
						owner.mi_screen.setEnabled(true);
						owner.firePropertyChange("fullScreen", 0, 1);
					}
				});
				owner.m_fullScreen.setVisible(true);
			}
		}
		if (command.equals("set_data")) {
			owner.pushDataToSpec();
		}
		if (command.equals("add_row")) {
			owner.m_model.addRow();
			owner.mi_edit.setEnabled(false);
		}
		// Only a confirm result of 0 clears the model and drops the renderer's highlight; any
		// other answer leaves the data untouched.
		if (command.equals("clear")) {
			String[] message = new String[3];
			message[0] = "Selected Action will Delete";
			message[1] = "Completely All the Data in the Table";
			message[2] = "Do you want to proceed?";
			int ok = Handler.instance().popConfirmDialog(message, "Deleting Data", "YES_NO", JOptionPane.WARNING_MESSAGE);
			if (ok == 0) {
				owner.m_model.clear();
				owner.m_renderer.removeHilight();
			}
		}
		if (command.equals("show_index")) {
			// With no spectra, the index dialog is not built and a warning is shown instead.
			final ElliSpectrum[] spec = owner.m_model.getSpectra();
			if (spec != null) {
				final MeasSpecIndexPanel index_panel = new MeasSpecIndexPanel(Spectra2DChart.hideIfDeselected);
				index_panel.setSpectra(spec);
				index_panel.addListenerToList(new ListSelectionListener() {
					public final void valueChanged(ListSelectionEvent e) {
						int sel_ind = ((JList) e.getSource()).getSelectedIndex();
						// range holds the first and last table rows of the selected spectrum. The
						// table scrolls to the last row first, so the whole block tends to come
						// into view.
						int[] range = owner.m_model.getRowRange(sel_ind);
						owner.m_renderer.setHilightRows(range[0], range[1]);
						owner.m_table.scrollRectToVisible(owner.m_table.getCellRect(range[1], 0, true));
						// scroll back to the first row of the block if it lies above the current scroll position
						Double value = (double) owner.m_scroll.getVerticalScrollBar().getValue();
						// Example: a block starting at row 30 of 120 rows gives percent 25 by
						// integer division; if the scrollbar value exceeds 25, the table scrolls
						// back to row 30.
						int percent = (100 * range[0] / owner.m_model.getRowCount());
						if ((double) percent < value) {
							owner.m_table.scrollRectToVisible(owner.m_table.getCellRect(range[0], 0, true));
						}
						owner.m_table.repaint();
					}
				});
				// The closing listener is attached only once. Because the content pane is replaced
				// before each show, the listener reads whichever index panel was shown last.
				if (owner.index_frame == null) {
					owner.index_frame = new JDialog(UtilsLeo.getFrame(), "Measured Data Index", false);
					UtilsLeo.centerDialog(owner.index_frame);
					owner.index_frame.addWindowListener(new WindowAdapter() {
						public final void windowClosing(WindowEvent e) {
							owner.index_frame.setVisible(false);
							// On close, the panel's flags decide the follow-up: refresh the table,
							// store the hide policy, refresh every registered chart, or rebuild
							// the compare charts.
							MeasSpecIndexPanel dialog_panel = (MeasSpecIndexPanel) owner.index_frame.getContentPane();
							if (dialog_panel.hasUpdate()) {
								MeasSpectraTableModel model = ((MeasSpectraTableModel) owner.m_table.getModel());
								model.fireTableDataChanged();
							}
							Spectra2DChart.hideIfDeselected = dialog_panel.hasHidePolicy();
							if (dialog_panel.isChartUpdated()) {
								String[] chartNames = CompareDataCntl.instance().getChartNames();
								if (chartNames != null && chartNames.length > 0) {
									for (int i = 0; i < chartNames.length; i++) {
										Spectra2DChart chart = CompareDataCntl.instance().getChart(chartNames[i]);
										chart.updateDataSources();
										chart.updateChart();
									}
								}
							}
							// Transformed spectra invalidate every chart, so all charts are
							// removed and one compare set is added under the first spectrum's
							// name.
							if (dialog_panel.isTransformed()) {
								owner.removeAllCharts();
								ElliSpectrum[] cur_spec = owner.m_model.getSpectra();
								if (cur_spec != null && cur_spec.length > 0) {
									CompareDataCntl.instance().addCompareSpectra(cur_spec, cur_spec[0].getName(), 2);
								}
							}
							owner.index_frame.dispose();
							// Passing -1, -1 clears the highlight that the list selection set.
							owner.m_renderer.setHilightRows(-1, -1);
							owner.m_table.repaint();
						}
					});
				}
				owner.index_frame.setContentPane(index_panel);
				owner.index_frame.pack();
				owner.index_frame.setVisible(true);
			} else {
				String[] message = new String[3];
				message[0] = "No Data is available to show the index";
				message[1] = "Please load or input data in the table";
				message[2] = "And try again";
				Handler.instance().popMessage(message, "No Data Available", "warning");
			}
		}
	}
}

/**
 * Standalone harness: shows the panel in a dialog, then asks for a measurement file starting from
 * the configured path under USER_DIR. If the chooser returns no file it stops; otherwise it loads
 * the spectra into the model.
 */
public static void main(String[] args) {
	Handler.instance().configureLog();

	final JDialog frame = new JDialog(new Frame());
	UtilsLeo.sizeDialog(frame);
	UtilsLeo.centerDialog(frame);
	frame.getContentPane().setLayout(new BorderLayout());

	MeasSpectraTableModel model = new MeasSpectraTableModel();
	MeasTablePanel panel = new MeasTablePanel(model);
	frame.getContentPane().add(panel);

	frame.setVisible(true);

	TFProperties properties = TFPropMgr.instance().getConfig(null);
	String file_path = properties.getProperty(TFProperties.MEASUREMENT_SOURCE_URL, false).getValue();
	file_path = Constants.USER_DIR + File.separator + file_path;
	File file = Handler.instance().getFile(file_path, "Test Load", null);

	if (file == null) {
		return;
	}
	String folder_name = file.getName();
	FileReaderUtil reader = new FileReaderUtil();
	// The cast requires readMeasurement to return an ElliSpectrum array for this file.
	ElliSpectrum[] spec = (ElliSpectrum[]) reader.readMeasurement(file);
	model.setSpectra(spec);
}

/**
 * Exposes the table built in the constructor, whose model is the one passed in.
 */
public JTable getTable() {
	return m_table;
}

}
