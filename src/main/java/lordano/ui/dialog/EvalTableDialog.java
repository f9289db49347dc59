/*
 * Shows simulation results as an editable table under a chart, with actions to cache, print and
 * save them and to reload earlier cached results. The constructor builds the layout with an empty
 * chart placeholder. setEvalData then creates the table model, its cell editors and renderers, and
 * the chart that reads from that model; setFilmstack fills the layer list, and setColor may add a
 * color tab. One ActionHandler instance receives events from the buttons, both combos and the
 * table's check boxes, and it works on the shared model, refreshing the chart after each change.
 * setEvalData must run before any action that uses m_tableModel, because the model is null until
 * then.
 */
package lordano.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.help.HelpBroker;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RepaintManager;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumnModel;

import lt.monarch.chart.SimpleHotSpotMap;
import lt.monarch.chart.view.LabeledChart;

import org.apache.log4j.Category;

import lordano.colorspaces.CIEColor;
import lordano.colorspaces.ColorPanels;
import lordano.core.Ellipsometry.FilmStack;
import lordano.utils.Cache;
import lordano.utils.CacheMgr;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.TFCSplitPane;
import lordano.utils.LordanoListModel;
import lordano.utils.UtilsLeo;
import lordano.utils.chart.PrintableChartPanel;
import lordano.utils.chart.Simulation2DChart;
import lordano.utils.config.TFPropMgr;
import lordano.utils.parse.SimulationFileWriter;
import lordano.utils.table.CheckBoxRenderer;
import lordano.utils.table.ComboBoxRenderer;
import lordano.utils.table.EvalSpectraTableModel;
import lordano.utils.table.LordaNoTableCellEditor;
import lordano.utils.table.LordaNoTableCellRenderer;

public class EvalTableDialog extends JDialog {
    /**
     * Logger for help-loading and printing failures, obtained through the log4j Category API.
     */
    private static Category logger = 
				Category.getInstance("lordano.ui.dialog.EvalTableDialog");
    private Font title_fnt = Constants.title_font;
    private EvalSpectraTableModel m_tableModel;
    private Simulation2DChart m_simulChart;
    private PrintableChartPanel m_chartPanel;
    private LabeledChart m_topChart;
    /**
     * Film stack most recently passed to setFilmstack; it is stored together with the spectra when
     * results are cached.
     */
    private FilmStack m_flm;
    /**
     * Parameter selection passed to setEvalData; it is stored together with the spectra when
     * results are cached.
     */
    private Vector m_selectParam;
    private CIEColor m_colorCalc;
    /**
     * Tabbed pane below the chart; it starts with the "Simulated data" table tab, and setColor may
     * append a "Color data" tab.
     */
    JTabbedPane tb_pane;
    private JPanel p_topLeft;
    private JPanel bp_leftSide;
    private JPanel p_basePanel;
    private JSplitPane spl_Split;
    private JButton btn_Print;
    private JScrollPane sp_Flm;
    private JComboBox cb_Cache;
    private JLabel lbl_Cache;
    private JPanel bp_Actions;
    private JButton btn_Cancel;
    /**
     * Upper half of the split pane; it stays empty until setEvalData puts the chart panel into it.
     */
    private JPanel p_PlaceHolder;
    private JTable tbl_Data;
    private JButton btn_Save;
    private JList lst_Flm;
    private JScrollPane sp_table;
    private JButton btn_Help;
    private JButton btn_Cache;
    private JComboBox cb_unitCombo;
    /**
     * The single listener shared by the buttons, cb_Cache, cb_unitCombo and the table check boxes;
     * it tells them apart by event source.
     */
    private ActionHandler m_action;

    public EvalTableDialog(Frame frame, boolean modal) {
        super(frame, modal);
        // A final reference to the dialog, so that the anonymous window listener can reach it.
        final EvalTableDialog dialog = this;
        setTitle("Simulation Results");
        p_basePanel = new JPanel();
        bp_leftSide = new JPanel();
        p_topLeft = new JPanel();
        bp_Actions = new JPanel();
        lbl_Cache = new JLabel();
        cb_Cache = new JComboBox<>();
        sp_Flm = new JScrollPane();
        lst_Flm = new JList<>();
        p_PlaceHolder = new JPanel();
        sp_table = new JScrollPane();
        tbl_Data = new JTable();
        cb_unitCombo = new JComboBox<>();
        m_action = new ActionHandler();
        this.addWindowListener(new WindowAdapter() {
            // Closing through the window frame hides the dialog through the overridden setVisible,
            // which saves the divider location, and then disposes it.
            @Override
			public final void windowClosing(WindowEvent event) {
                dialog.setVisible(false);
                dialog.dispose();
            }
        });
        // p_basePanel
        GridBagLayout baseLayout = new GridBagLayout();
        p_basePanel.setLayout(baseLayout);
        p_basePanel.setBorder(Constants.getBorder(2, ""));
        getContentPane().add(p_basePanel, BorderLayout.CENTER);
        // bp_leftSide
        GridBagLayout leftSideLayout = new GridBagLayout();
        bp_leftSide.setLayout(leftSideLayout);
        bp_leftSide.setBorder(Constants.getBorder(2, ""));
        // p_topLeft
        GridBagLayout topLeftLayout = new GridBagLayout();
        p_topLeft.setLayout(topLeftLayout);
        p_topLeft.setBorder(Constants.getBorder(2, ""));
        // btn_Cancel
        String[] cancelTip = {"Closes current dialog and returns", "control back to Simulation dialog"};
        // createButton2 registers m_action only when its last argument is true, so m_action must
        // already exist at this point.
        btn_Cancel = createButton2("Close", "Cancel_.gif", 106, 26, cancelTip, true);
        // GridBagLayout.setConstraints stores a copy of the constraints, so the same object can be
        // edited and reused for the next component.
        GridBagConstraints buttonConstraints  = new GridBagConstraints();
        buttonConstraints.gridx = 0;
        buttonConstraints.gridy = 0;
        buttonConstraints.insets = new Insets(10, 10, 10, 10);
        topLeftLayout.setConstraints(btn_Cancel, buttonConstraints);
        p_topLeft.add(btn_Cancel);
        // btn_Help
        String[] helpTip = {"Displays online help"};
        // Passes false so this button gets no ActionHandler; its clicks are wired to the help
        // broker at the end of the constructor.
        btn_Help = createButton2("Help", "QuestionDialog.gif",
                106, 26, helpTip, false);
        buttonConstraints.gridx = 0;
        buttonConstraints.gridy = 1;
        buttonConstraints.insets = new Insets(5, 10, 10, 10);
        buttonConstraints.anchor = GridBagConstraints.SOUTH;
        topLeftLayout.setConstraints(btn_Help, buttonConstraints);
        p_topLeft.add(btn_Help);
        // p_topLeft
        GridBagConstraints leftSideConstraints = new GridBagConstraints();
        leftSideConstraints.gridx = 0;
        leftSideConstraints.gridy = 0;
        leftSideConstraints.anchor = GridBagConstraints.NORTH;
        // This weight gives the button panel the spare vertical space in its column, with NORTH
        // keeping the buttons at the top.
        leftSideConstraints.weighty = 1.0;
        leftSideConstraints.insets = new Insets(10, 5, 10, 5);
        leftSideLayout.setConstraints(p_topLeft, leftSideConstraints);
        bp_leftSide.add(p_topLeft);
        // bp_Actions
        GridBagLayout actionLayout = new GridBagLayout();
        bp_Actions.setLayout(actionLayout);
        bp_Actions.setBorder(Constants.getBorder(1, "Actions"));
        // btn_Cache
        helpTip[0] = "Saves current data to cache";
        // Reuses the one-element helpTip array to hold the Cache tooltip text.
        btn_Cache = createButton2("Cache", "cache.gif", 106, 26, helpTip, true);
        GridBagConstraints actionConstraints = new GridBagConstraints();
        actionConstraints.gridx = 0;
        actionConstraints.gridy = 0;
        actionConstraints.insets = new Insets(20, 10, 10, 10);
        actionLayout.setConstraints(btn_Cache, actionConstraints);
        bp_Actions.add(btn_Cache);
        // btn_Print
        String[] printTip = {"Prints either Chart or data table",
                             "User is prompted to select"};
        btn_Print = createButton2("Print", "Print.gif", 106, 26, printTip, true);
        actionConstraints.gridx = 0;
        actionConstraints.gridy = 1;
        actionConstraints.insets = new Insets(5, 10, 10, 10);
        actionLayout.setConstraints(btn_Print, actionConstraints);
        bp_Actions.add(btn_Print);
        // btn_Save
        String[] saveTip = {"Saves either Chart or data table",
                            "User is prompted to select",
                            "Chart is saved as a JPEG image",
                            "Data table is saved as text document (ASCII)"};
        btn_Save = createButton2("Save", "SaveProject_.gif", 106, 26, saveTip, true);
        actionConstraints.gridx = 0;
        actionConstraints.gridy = 2;
        actionConstraints.insets = new Insets(5, 10, 10, 10);
        actionLayout.setConstraints(btn_Save, actionConstraints);
        bp_Actions.add(btn_Save);
        // lbl_Cache
        lbl_Cache.setText("Cached Results");
        lbl_Cache.setForeground(new Color(0, 51, 51));
        lbl_Cache.setHorizontalAlignment(SwingConstants.CENTER);
        lbl_Cache.setPreferredSize(new Dimension(106, 26));
        lbl_Cache.setMinimumSize(new Dimension(106, 26));
        lbl_Cache.setMaximumSize(new Dimension(106, 26));
        actionConstraints.gridx = 0;
        actionConstraints.gridy = 3;
        actionConstraints.insets = new Insets(5, 10, 5, 10);
        actionLayout.setConstraints(lbl_Cache, actionConstraints);
        bp_Actions.add(lbl_Cache);
        // cb_Cache
        cb_Cache.setPreferredSize(new Dimension(106, 26));
        cb_Cache.setMinimumSize(new Dimension(106, 26));
        cb_Cache.setMaximumSize(new Dimension(106, 26));
        // The listener is attached before populateCacheCombo runs, which detaches it while the
        // combo is being filled and then reattaches it.
        cb_Cache.addActionListener(m_action);
        actionConstraints.gridx = 0;
        actionConstraints.gridy = 4;
        actionConstraints.insets = new Insets(5, 10, 30, 10);
        actionLayout.setConstraints(cb_Cache, actionConstraints);
        bp_Actions.add(cb_Cache);
        // bp_Actions
        leftSideConstraints.gridx = 0;
        leftSideConstraints.gridy = 1;
        leftSideConstraints.ipady = 0;
        leftSideConstraints.insets = new Insets(5, 10, 5, 10);
        leftSideLayout.setConstraints(bp_Actions, leftSideConstraints);
        bp_leftSide.add(bp_Actions);
        // lst_Flm
        lst_Flm.setModel(new LordanoListModel());
        // sp_Flm
        sp_Flm.setPreferredSize(new Dimension(142, 131));
        sp_Flm.setName("null");
        sp_Flm.setMinimumSize(new Dimension(132, 131));
        sp_Flm.setViewportView(lst_Flm);
        // bp_leftSide
        leftSideConstraints.gridx = 0;
        leftSideConstraints.gridy = 2;
        leftSideConstraints.weighty = 1.0;
        // Anchors the film stack list at the bottom of the left column, below the action panel.
        leftSideConstraints.anchor = GridBagConstraints.SOUTH;
        leftSideConstraints.insets = new Insets(5, 10, 5, 10);
        leftSideLayout.setConstraints(sp_Flm, leftSideConstraints);
        bp_leftSide.add(sp_Flm);
        // p_basePanel
        GridBagConstraints baseConstraints = new GridBagConstraints();
        baseConstraints.gridx = 0;
        baseConstraints.gridy = 0;
        // The left column fills only vertically and has no horizontal weight, so extra width goes
        // to the split pane in column 1.
        baseConstraints.fill = GridBagConstraints.VERTICAL;
        baseConstraints.insets = new Insets(10, 10, 10, 5);
        baseConstraints.anchor = GridBagConstraints.WEST;
        baseLayout.setConstraints(bp_leftSide, baseConstraints);
        p_basePanel.add(bp_leftSide);
        // sp_table
        sp_table.setPreferredSize(new Dimension(400, 300));
        sp_table.setMinimumSize(new Dimension(300, 100));
        sp_table.setViewportView(tbl_Data);
        // p_PlaceHolder
        p_PlaceHolder.setPreferredSize(new Dimension(300, 300));
        p_PlaceHolder.setMinimumSize(new Dimension(300, 100));
        p_PlaceHolder.setLayout(new BorderLayout());
        // tb_pane
        tb_pane = new JTabbedPane();
        tb_pane.add("Simulated data", sp_table);
        // spl_Split
        spl_Split = TFCSplitPane.createStrippedSplitPane(JSplitPane.VERTICAL_SPLIT,
                                                         p_PlaceHolder, tb_pane);
        spl_Split.setPreferredSize(new Dimension(400, 612));
        spl_Split.setOneTouchExpandable(true);
        // spl_Split
        baseConstraints.gridx = 1;
        baseConstraints.gridy = 0;
        baseConstraints.fill = GridBagConstraints.BOTH;
        baseConstraints.insets = new Insets(10, 5, 10, 10);
        baseConstraints.anchor = GridBagConstraints.EAST;
        baseConstraints.weightx = 1.0;
        baseConstraints.weighty = 1.0;
        baseLayout.setConstraints(spl_Split, baseConstraints);
        p_basePanel.add(spl_Split);
        //
        populateCacheCombo();
        // A missing or failing help broker is only logged; the dialog still builds, and the Help
        // button then has no action.
        try {
            HelpBroker hb = TFPropMgr.instance().getHelpBroker();
            hb.enableHelpOnButton(btn_Help, "SimulationTable_help", null);
        } catch (Exception e) {
            logger.error("Problem finding and loading help", e);
        }
    }

    /**
     * Keeps the color calculator and, when it is not null, appends a "Color data" tab built from
     * it. Every non-null call adds another tab, and null only clears the field.
     */
    public void setColor(CIEColor colorCalc) {
        m_colorCalc = colorCalc;
        if (m_colorCalc != null) {
            ColorPanels colorPanel = new ColorPanels(m_colorCalc);
            tb_pane.add("Color data", colorPanel);
        }
    }

    /**
     * initializes cache list in the Combo
     * Method is called from the constructor
     */
    private void populateCacheCombo() {
        // Lists the names of cached simulation results in the current cache. An empty set leaves
        // the combo empty, and items appear in the set's iteration order.
        Cache cache = CacheMgr.instance().getCurrentCache();
        Set list = cache.getList(Cache.SIMULATION);
        if (list.isEmpty()) return;
        // Adding the first item to an empty combo selects it and fires an action event. Removing
        // the listener keeps that from loading a cached result while the combo is being filled.
        cb_Cache.removeActionListener(m_action);
        Iterator iter = list.iterator();
        while (iter.hasNext())
                cb_Cache.addItem((String)iter.next());
        cb_Cache.addActionListener(m_action);
    }

    /**
     * sets filmstack
     * @param filmstack
     **/
    public void setFilmstack(FilmStack filmstack) {
        // The filmstack is both kept for caching and shown in the layer list.
        m_flm = filmstack;
        // The list model is always a LordanoListModel, as set in the constructor, so this cast
        // holds.
        LordanoListModel model = (LordanoListModel)lst_Flm.getModel();
        model.initFilmstackSettings(filmstack);
    }

    /**
     * Builds the whole results view for one evaluation: table model, unit combo, check box
     * columns, column widths and the chart bound to the same model. Each call replaces the model,
     * the editors, the renderers and the chart panel, then packs the dialog.
     */
    public void setEvalData(HashMap spectr, Vector selectParam, int unit,
                            int digit, boolean sensitivity, double eV) {
        m_selectParam = selectParam;
        m_tableModel = new EvalSpectraTableModel(spectr, selectParam, unit, digit, eV);
        m_tableModel.setSensitivity(sensitivity);
        tbl_Data.setModel(m_tableModel);
        tbl_Data.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tbl_Data.getTableHeader().setBackground(Handler.instance().getButtonBackground());
        tbl_Data.getTableHeader().setFont(title_fnt);
        // Fetched after setModel, so the column model holds the new model's columns.
        TableColumnModel colModel = tbl_Data.getColumnModel();
        colModel.getColumn(0).setMaxWidth(30);
        // need to set UNIT combo cell editor, renderer
        LordaNoTableCellEditor celleditor = new LordaNoTableCellEditor();
        LordaNoTableCellRenderer cellrenderer = new LordaNoTableCellRenderer("Tabular");
        populateUnitCombo(m_tableModel.getVariableName());
        cb_unitCombo.setFont(title_fnt);
        // The unit combo is registered at position (0, 1) of the composite editor and renderer,
        // which are installed below as the table's defaults for Object.class.
        celleditor.add(0, 1, new DefaultCellEditor(cb_unitCombo));
        cellrenderer.add(0, 1, new ComboBoxRenderer(cb_unitCombo));
        // set CheckBox cell editor, renderer for each output parameter
        int colCount = m_tableModel.getColumnCount();
        // Columns before the offset are the fixed ones, and each column from the offset onward is
        // one output parameter that gets its own check box.
        int offset = m_tableModel.getColumnOffset();
        if (colCount > offset) {
            JCheckBox[] cbox = new JCheckBox[colCount-offset]; // allocate check boxes
            for (int i=0; i<cbox.length; i++) {
                cbox[i] = new JCheckBox();
                // Each check box also reports to m_action, so checking or unchecking a parameter
                // refreshes the chart through the JCheckBox branch of ActionHandler.
                cbox[i].addActionListener(m_action);
                celleditor.add(0, offset+i, new DefaultCellEditor(cbox[i]));
                cellrenderer.add(0, offset+i, new CheckBoxRenderer());
            }
        }
        tbl_Data.setDefaultEditor(Object.class, celleditor);
        tbl_Data.setDefaultRenderer(Object.class, cellrenderer);
        int colNum;
        // When there are more than 8 columns, auto-resize is turned off so that each column keeps
        // at least 50 pixels and the table scrolls horizontally. With 10 columns, for example,
        // columns 1 through 9 need 450 pixels or more.
        if ((colNum = m_tableModel.getColumnCount()) > 8)
            tbl_Data.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Starts at 1 because column 0 was limited to 30 pixels above.
        for (int i = 1; i < colNum; i++) {
            colModel.getColumn(i).setMinWidth(50);
            colModel.getColumn(i).setPreferredWidth(50);
        }
        // set chart associated to table
        m_simulChart = new Simulation2DChart(m_tableModel);
        m_topChart = m_simulChart.createLabeledChart("Simulation Results");
        m_chartPanel = new PrintableChartPanel(m_topChart);
        m_chartPanel.setHotSpotMap(new SimpleHotSpotMap());
        m_chartPanel.setPreferredSize(new Dimension(300, 400));
        // removeAll drops any chart left by an earlier call before the new panel is added.
        p_PlaceHolder.removeAll();
        p_PlaceHolder.add(m_chartPanel, BorderLayout.CENTER);
        pack();
    }

    /**
     * Populate cb_unitCombo with proper units
     * @param varName
     */
    private void populateUnitCombo(String varName) {
        // get names stored in xml properties for unit combo
        String[] unitLabels;
        // Names starting with "OptCnst" read their labels from the "Label_Combo_Unit" field, and
        // all other names read them from "Label".
        if (varName.startsWith("OptCnst")) {
            int ndx = varName.indexOf(",");
            unitLabels = UtilsLeo.getArrayField(varName.substring(0, ndx), "Label_Combo_Unit");
        } else unitLabels = UtilsLeo.getArrayField(varName.substring(0, varName.indexOf(",")), "Label");
        // The listener is detached while items are cleared, added and selected, so this refill
        // does not call updateVarUnit or redraw the chart.
        cb_unitCombo.removeActionListener(m_action);
        cb_unitCombo.removeAllItems();
        for (int i=0; i<unitLabels.length; i++)
            cb_unitCombo.addItem(unitLabels[i]);
        int ndx = UtilsLeo.containString(unitLabels, varName.substring(varName.indexOf(",")+1));
        cb_unitCombo.setSelectedIndex(ndx);
        cb_unitCombo.addActionListener(m_action);
    }

    private JButton createButton2(String label, String imageFile, int width, int height,
                                  final String[] tip, boolean act) {
        // The button is always created at 106 by 26 pixels. act decides whether the shared
        // ActionHandler is attached.
        JButton button = Handler.instance().createButton(label, imageFile, 106, 26, tip);
        if (act) button.addActionListener(m_action);
        return button;
    }

    @Override
    public void setVisible(boolean flag) {
        // The UtilsLeo result decides, on opening, between restoring the saved divider location
        // and centering the dialog.
        final boolean alt_pos = UtilsLeo.visibleWindowAlt(flag, this);
        if (flag) { // opening dialog
            if (alt_pos) {
                // record type 11 is for caching location
                String className = getClass().getName();
                // On this path the DIALOG_SIZES record for this class must already hold a
                // "divider_loc" Integer, or the cast and unboxing fail.
                HashMap cacheRecord = (HashMap)CacheMgr.instance().getCurrentCache().
                        getRecord(Cache.DIALOG_SIZES, className);
                int loc = ((Integer)cacheRecord.get("divider_loc")).intValue();
                spl_Split.setDividerLocation(loc);
            } else UtilsLeo.centerDialog(this);
        } else {
            // record type 11 is for caching location
            String className = getClass().getName();
            // On hiding, the current divider location is written into the same class-keyed record,
            // so the next opening can restore it.
            HashMap cacheRecord = (HashMap)CacheMgr.instance().getCurrentCache().
                    getRecord(Cache.DIALOG_SIZES, className);
            cacheRecord.put("divider_loc", new Integer(spl_Split.getDividerLocation()));
        }
        // Called after the divider work, both when opening and when hiding.
        super.setVisible(flag);
    }

    /**
     * Opens the dialog on its own, with no evaluation data and with a throwaway frame as owner.
     */
    public static void main(String[] args) {
        EvalTableDialog dialog = new EvalTableDialog(new JFrame(), true);
        dialog.setVisible(true);
    }

    /**
     * Class for writing HTML table to HTML Preview Dialog.
     */
    final class HtmlTableWriter {

        public HtmlTableWriter() {
            super();
        }

        /**
         * Builds the heading table with column names and units
         *
         * @return java.lang.String
         */
        private String buildHeader() {
            Vector outParams = m_tableModel.getOutParamNames();
            StringWriter strWriter = new StringWriter();
            PrintWriter htmlWriter = new PrintWriter(strWriter);
            // HEADING
            htmlWriter.print("<TABLE BORDER=1 cellpadding=\"10%\"><TR>");
            htmlWriter.print("<TH> </TH>");
            htmlWriter.print("<TH>" + m_tableModel.getColumnName(1) + "</TH>");
            if (m_tableModel.getColumnOffset() == 3)
                htmlWriter.print("<TH>" + m_tableModel.getColumnName(2) + "</TH>");
            for (Iterator iterator = outParams.iterator(); iterator.hasNext();)
                htmlWriter.print("<TH>" + (String)iterator.next() + "</TH>");
            htmlWriter.println("</TR>");
            // UNITS
            htmlWriter.print("<TR>");
            htmlWriter.print(
                "<TD align=center WIDTH=\"30\"> " + " " + "</TD>");
            htmlWriter.print("<TD align=center WIDTH=\"150\">"
                + (String)cb_unitCombo.getSelectedItem()
                + "</TD>");
            if (m_tableModel.getColumnOffset() == 3)
                htmlWriter.print("<TD align=center WIDTH=\"150\"> " + " " + "</TD>");
            int size = outParams.size();
            for (int i = 0; i < size; i++) {
                htmlWriter.print("<TD align=center WIDTH=\"150\">  " + "</TD>");
            }
            htmlWriter.println("</TR>");
            htmlWriter.print("</TABLE>");
            return strWriter.toString();
        }

        /**
         * Returns all pages of HTML table
         *
         * @return java.lang.String[]
         */
        public final String[] buildPages() {
            int rows = m_tableModel.getRowCount();
            int colOffset = m_tableModel.getColumnOffset();
            Vector outParams = m_tableModel.getOutParamNames();
            int arraySize = outParams.size();
            // Maps each printed column to a model column: the fixed columns keep their indexes,
            // and each output parameter is found by name with matchNameToColumn.
            int[] columns = new int[colOffset + arraySize];
            for (int i = 0; i < colOffset; i++)
                columns[i] = i;
            for (int i = 0; i < arraySize; i++) {
                String name = (String)outParams.get(i);
                columns[i + colOffset] = m_tableModel.matchNameToColumn(name);
            }
            int[] viewCols = columns;
            int colCount = viewCols.length;
            // 22 rows per page
            int pages = (int) Math.ceil(rows / 22.0);
            // Slot 0 holds the header, and the final slot, pages + 1, holds the rows left after
            // the last break. For 50 rows, pages is 3 and the array has 5 slots.
            String[] results = new String[pages + 2]; // header + last chunk
            StringWriter strWriter = new StringWriter();
            PrintWriter htmlWriter = new PrintWriter(strWriter);
            results[0] = buildHeader();
            htmlWriter.print("<TABLE BORDER=1 cellpadding=\"10%\" >");
            double br;
            // Row 0 is skipped, so only rows 1 and up reach the HTML pages.
            for (int i = 1; i < rows; i++) {
                // Breaks when i is a multiple of 22. For i = 22, br is exactly 1.0, so the rows
                // written so far close into results[1]; i = 44 does the same for results[2].
                // Constants.DIFF serves as the tolerance for the floating-point test.
                if ((br = i / 22.0) - Math.floor(br) <= Constants.DIFF) {
                    htmlWriter.println("</TABLE>");
                    results[(int)br] = strWriter.toString();
                    htmlWriter.close();
                    // Each new chunk gets a fresh writer, so later rows do not add to strings
                    // already stored.
                    strWriter = new StringWriter();
                    htmlWriter = new PrintWriter(strWriter);
                    htmlWriter.print("<TABLE BORDER=2 cellpadding=\"10%\">");
                }
                for (int j = 0; j < colCount; j++) {
                    if (j == 0) {
                        htmlWriter.print(
                            "<TR><TD align=center WIDTH=\"30\">"
                                + (String)m_tableModel.getValueAt(i, viewCols[j])
                                + "</TD>");
                    } else {
                        htmlWriter.print(
                            "<TD align=center WIDTH=\"150\">"
                                + (String)m_tableModel.getValueAt(i, viewCols[j])
                                + "</TD>");
                    }
                }
                htmlWriter.print("</TR>");
            }
            htmlWriter.println("</TABLE>");
            htmlWriter.close();
            results[pages + 1] = strWriter.toString();
            return results;
        }

    }

    /**
     * Dispatches each event by source. Every branch except Cancel ends with a return, and Cancel
     * matches no other source anyway.
     */
    final class ActionHandler implements ActionListener {
        @Override
        public final void actionPerformed(ActionEvent event) {
            Object obj = event.getSource();
            if (obj == btn_Cancel) {
                // setVisible(false) saves the divider location before dispose releases the window.
                setVisible(false);
                dispose();
            }
            if (obj == btn_Save) {
                // Saving and printing both go ahead only when Handler.instance().checkRegMessage()
                // returns true.
                if (Handler.instance().checkRegMessage()) {
                    String[] msg = {"Please select what to save:",
                                    "Table data in ASCII format to file",
                                    "or Plot as JPEG image to file"};
                    String[] items = {"Table", "Plot", "ScreenShot"};
                    String selected = Handler.instance().popInputSelectDialog(msg, "Select Object", items, "Table");
                    if (selected == null) return; // cancel pressed
                    // At this time 'selected' should have 'Table', 'Plot' or 'ScreenShot'
                    if (selected.equals("Table")) {
                        // "Table" writes the model's spectra through SimulationFileWriter, using
                        // the current output parameters and the selected unit index. A false
                        // result shows an error and stops before the success notice.
                        SimulationFileWriter fileWriter =
                                new SimulationFileWriter(m_tableModel.getSpectra(), m_tableModel.isSensitivity());
                        boolean isSavedProperly =
                                fileWriter.writeData(m_tableModel.getOutParamNames(), cb_unitCombo.getSelectedIndex());
                        String[] message = new String[2];
                        if (!isSavedProperly) {
                            message[0] = "Problem saving data";
                            message[1] = "Please check log for details";
                            Handler.instance().popMessage(message, "Data NOT Saved", "error");
                            return;
                        }
                        message[0] = "Data is saved successfully";
                        Handler.instance().popFadeWindow(message);
                    } else if (selected.equals("Plot")) Handler.instance().saveImage(m_chartPanel);
                    else Handler.instance().saveImage(EvalTableDialog.this);
                }
                return;
            }
            if (obj == btn_Print) {
                if (Handler.instance().checkRegMessage()) {
                    String[] msg = {"Please select what to print:",
                                    "Table data in HTML format",
                                    "or Plot image"};
                    String[] items = {"Table", "Plot"};
                    String selected = Handler.instance().popInputSelectDialog(msg, "Select Printing Object", items, "Table");
                    if (selected == null) return; // cancel pressed
                    // At this time 'selected' should have 'Table' or 'Plot'
                    if (selected.equals("Table")) {
                        // A wait cursor is shown while the HTML pages are built and the preview is
                        // opened; the default cursor comes back after setVisible returns.
                        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        final Frame frame = new Frame();
                        frame.setIconImage(Handler.instance().getFrameIcon());
                        HtmlPreviewDialog prevDlg = new HtmlPreviewDialog(frame);
                        prevDlg.setTableTitle("Evaluation Results");
                        prevDlg.setTableText(new HtmlTableWriter().buildPages());
                        prevDlg.setVisible(true);
                        setCursor(Cursor.getDefaultCursor());
                    } else if (selected.equals("Plot")) {
                        final PrinterJob printerJob = PrinterJob.getPrinterJob();
                        printerJob.setJobName("Chart Printing ");
                        final EvalTableDialog owner = EvalTableDialog.this;
                        // The print dialog runs on the calling thread. The page dialog and the
                        // print job run on a new thread, and that thread turns double buffering
                        // back on for this dialog whether or not printing threw.
                        if (printerJob.printDialog()) { // show printing dialog
                            Runnable runner = new Runnable() {
                                @Override
                                public final void run() {
                                    try {
                                        // get user input
                                        PageFormat pf = printerJob.pageDialog(printerJob.defaultPage());
                                        // The chart panel itself is the Printable, printed with
                                        // the page format the user chose.
                                        printerJob.setPrintable(m_chartPanel, pf);
                                        printerJob.print();
                                    } catch (PrinterException e) {
                                        logger.error("Printing problem", e);
                                    }
                                    RepaintManager repaintManager = RepaintManager.currentManager(owner);
                                    repaintManager.setDoubleBufferingEnabled(true);
                                }
                            };
                            Thread pt = new Thread(runner);
                            pt.start();
                        }
                    }
                }
                return;
            }
            if (obj == btn_Cache) {
                Cache cache = CacheMgr.instance().getCurrentCache();
                HashMap sptr = m_tableModel.getSpectra();
                String prmntr = null;
                final String[] message = new String[1];
                message[0] = "Please Give a Name to Cached Data";
                // A null answer means the prompt was cancelled, and nothing is cached.
                prmntr = Handler.instance().popInputDialog(message, "Name Request", "info");
                if (prmntr == null) // CANCEL pressed
                    return;
                // An empty name becomes "Results#" plus the current count of cached simulations;
                // with 3 already cached, the name is "Results#3".
                if (prmntr.equals("")) {
                    int i = cache.getSize(Cache.SIMULATION);
                    prmntr = "Results#" + i;
                }
                // Stores the spectra together with the film stack, unit index, parameter
                // selection, digit count, variable name and sensitivity flag, so that selecting
                // the entry later rebuilds the same view. The name is not checked against existing
                // entries here.
                cache.addSpectra(sptr, m_flm, cb_unitCombo.getSelectedIndex(),
                                 m_selectParam, prmntr, m_tableModel.getSignDigit(),
                                 m_tableModel.getVariableName(), m_tableModel.isSensitivity());
                // The listener is detached so that adding the first entry to an empty combo, which
                // selects it, does not reload that entry straight away.
                cb_Cache.removeActionListener(m_action);
                cb_Cache.addItem(prmntr);
                cb_Cache.addActionListener(m_action);
                return;
            }
            if (obj == cb_Cache) {
                String name = (String)cb_Cache.getSelectedItem();
                Cache cache = CacheMgr.instance().getCurrentCache();
                // The record is looked up by the selected name; when nothing is found, the event
                // is ignored.
                Cache.SpectraSet set = (Cache.SpectraSet)cache.getRecord(Cache.SIMULATION, name);
                if (set == null) return;
                // The model is reset first so that the unit combo, the sensitivity flag and the
                // chart all match the restored data; the layer list is updated last from the
                // stored film stack.
                m_tableModel.resetData(set.getSpectra(), set.getSelected(), set.getUnit(), set.getDigit());
                populateUnitCombo(set.getVarName());
                m_tableModel.setSensitivity(set.isSensitivity());
                m_simulChart.updateChart(true);
                setFilmstack(set.getFilmstack());
                return;
            }
            //this is the changing of the UNITS combo box
            if (obj == cb_unitCombo) {
                int indx = cb_unitCombo.getSelectedIndex();
                // An index of -1 means nothing is selected, so no unit update is made.
                if (indx == -1) return;
                m_tableModel.updateVarUnit(indx);
                m_simulChart.updateChart(false);
                return;
            }
            //to repaint and add col into param
            if (obj instanceof JCheckBox) {
                JCheckBox cbox = (JCheckBox)obj;
                // When an uncheck leaves no output parameters, restoreLastCheck puts the last
                // check back, a warning is shown and the chart is not redrawn. At least one
                // parameter always stays displayed.
                if (!cbox.isSelected()) {
                    if (m_tableModel.getOutParamNames().size() == 0) {
                        String[] message = new String[3];
                        message[0] = "Cannot uncheck this parameter";
                        message[1] = "At least one parameter has to be displayed";
                        message[2] = "Check another parameter and try again";
                        Handler.instance().popMessage(message, "Last Parameter", "warning");
                        m_tableModel.restoreLastCheck();
                        return;
                    }
                }
                m_simulChart.updateChart(true);
            }
        }
    }
}
