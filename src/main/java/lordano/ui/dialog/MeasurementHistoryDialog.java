/*
 * Shows a window for reviewing a list of stored measurement results, with a table of rows that can
 * be ticked, a statistics table for the ticked rows, and one chart tab per displayed parameter.
 * Row i of the history table model stands for element i of the result list, and column 0 of that
 * row holds a Boolean tick. Ticking or unticking a row makes the model fire a property change, and
 * the dialog then rebuilds the statistics and the charts from the ticked rows only. When outlier
 * removal is turned on in the configuration, a statistics rebuild can also untick rows whose
 * values fall too far from the mean. Buttons along the left side export the rows or remove them
 * through the model, and each button is matched by its action command string.
 */
package lordano.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Math.Parameter;
import lordano.core.Math.ParameterStatistics;
import lordano.core.Math.Statistics;
import lordano.core.Store.DbManager;
import lordano.utils.Cache;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.chart.HistoryMeasurementResultsChartCreator;
import lordano.utils.config.ConfigurationManager;
import lordano.utils.config.MeasHistoryProperties;
import lordano.utils.config.TFPropMgr;
import lordano.utils.config.TFProperties;
import lordano.utils.parse.ExportMeasurementHistory;
import lordano.utils.parse.FileReaderUtil;
import lordano.utils.registry.Registration;
import lordano.utils.registry.RegistryManager;
import lordano.utils.table.CheckBoxRenderer;
import lordano.utils.table.ComponentTableCellRenderer;
import lordano.utils.table.HeaderTableCellRenderer;
import lordano.utils.table.MeasurementHistoryTableModel;
import lordano.utils.table.LordaNoTableCellEditor;
import lordano.utils.table.LordaNoTableCellRenderer;

public class MeasurementHistoryDialog extends JFrame {

    /**
     * Used only by the stand-alone main method to log a failure while loading data.
     */
    private static final Category logger = Category
        .getInstance(MeasurementHistoryDialog.class);

    /**
     * Shared listener for all four buttons. It must exist before ButtonsPanel is built, because
     * the panel attaches it while it is being constructed.
     */
    ActionHandler m_action;

    /**
     * Elements are cast to Cache.ResultsSet everywhere, and their order must match the rows of
     * m_model.
     */
    private List m_results;

    private JTable m_resultsTable;

    private ButtonsPanel buttonsPanel;

    private JScrollPane m_scroll;

    /**
     * Its column 0 holds each row's Boolean tick, which the code reads to decide which results
     * count in the statistics and the charts.
     */
    MeasurementHistoryTableModel m_model;

    /**
     * Holds the statistics table, not the results table. StatPanel creates it, and
     * updateStatsTable writes its values into it.
     */
    JTable tbl_ResultsTable;

    StatPanel m_statPanel;

    private JTabbedPane m_tabChartPanel;

    private JPanel m_leftPanel;

    private JPanel m_rightPanel;

    /**
     * Stays null when the first result has no displayed parameters, because createChartTabs
     * returns before creating it.
     */
    private HistoryMeasurementResultsChartCreator m_chartCreator;

    /**
     * The order of construction matters: initResultsTable creates m_model, which StatPanel reads;
     * StatPanel creates tbl_ResultsTable, which updateStatsTable writes to; and createChartTabs
     * calls updateCharts, which reads m_model again.
     */
    public MeasurementHistoryDialog(List results,String filmName)
    {
        super();
        this.setIconImage(Handler.instance().getFrameIcon());
        this.setTitle("Measurement History:"+filmName);
        m_results = results;

        m_action = this.new ActionHandler();

        JSplitPane jsp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        m_leftPanel = new JPanel(true);
        m_rightPanel = new JPanel(true);


        GridBagLayout gb = new GridBagLayout();

        m_leftPanel.setLayout(gb);
        GridBagConstraints gbc = new GridBagConstraints();
        initResultsTable();
        // The statistics panel spans three grid rows at the top. The buttons take grid row 3, and
        // the results scroll pane starts at grid row 4.
        gbc.gridheight = 3;
        gbc.gridwidth = 3;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        m_statPanel = this.new StatPanel();
        gb.setConstraints(m_statPanel, gbc);
        m_leftPanel.add(m_statPanel);

        gbc.gridy = 3;
        gbc.gridheight = 1;
        gbc.gridwidth = 3;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        buttonsPanel = this.new ButtonsPanel();
        gb.setConstraints(buttonsPanel, gbc);
        m_leftPanel.add(buttonsPanel);

        m_scroll = new JScrollPane();
        m_scroll.setBorder(Constants.getBorder(1 ,"Measurement results"));

        m_scroll.setPreferredSize(new Dimension(500, 250));
        m_scroll.setMinimumSize(new Dimension(400, 100));
        m_scroll.setViewportView(m_resultsTable);
        gbc.gridy = 4;
        gbc.gridheight = 5;
        // Only the results scroll pane gets weight, so extra space in the window goes to it and
        // both axes fill.
        gbc.weightx = 2.0;
        gbc.weighty = 1.0;

        gbc.fill = GridBagConstraints.BOTH;
        gb.setConstraints(m_scroll, gbc);
        m_leftPanel.add(m_scroll);

        // Fills in the statistics once before the window is shown. With outlier removal on, this
        // first pass can already untick rows.
        updateStatsTable();

        jsp.setLeftComponent(m_leftPanel);
        m_rightPanel.setLayout(new BorderLayout());
        createChartTabs();
        m_rightPanel.add(m_tabChartPanel);
        jsp.setRightComponent(m_rightPanel);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(jsp);
        pack();
    }

    /**
     * Can be called again: a second call keeps the tabbed pane and removes its old tabs. The tabs
     * are taken from the film stack of the first result alone, so results.get(0) must exist, and
     * every result is expected to list its parameters in the same order.
     */
    private void createChartTabs()
    {
        if (m_tabChartPanel == null)
            m_tabChartPanel = new JTabbedPane();
        else
            m_tabChartPanel.removeAll();
        Cache.ResultsSet res = (Cache.ResultsSet) m_results.get(0);
        FilmStack fs = res.getFilmstack();
        List displayedParameters = fs.getDisplayedParameters();
        if (displayedParameters == null || displayedParameters.isEmpty())
        {
            return;
        }
        int size = displayedParameters.size();
        // The creator is sized by the number of parameters, and chart i goes with parameter index
        // i. updateCharts depends on the same index.
        m_chartCreator = new HistoryMeasurementResultsChartCreator(size);
        for (int i = 0; i < size; i++)
        {
            Parameter param = (Parameter) displayedParameters.get(i);
            m_tabChartPanel.add(param.getName(), m_chartCreator.createChart(i, param));
        }
        updateCharts(); 
    }

    /**
     * Clears every chart and then feeds in the ticked rows one at a time. colCount is the position
     * of the row among the ticked rows, starting at 1, and the label is the row number, also
     * starting at 1. For example, if only rows 0 and 2 are ticked, the calls receive (1, "1") and
     * then (2, "3").
     */
    private void updateCharts()
    {
        if (m_chartCreator != null)
            m_chartCreator.clearModel();
        int size = m_results.size();
        int colCount = 0;
        for (int i = 0; i < size; i++)
        {
            Boolean bool = (Boolean) m_model.getValueAt(i, 0);
            if (bool.booleanValue())
            {
                colCount++;
                Cache.ResultsSet res = (Cache.ResultsSet) m_results.get(i);
                FilmStack fs = res.getFilmstack();
                List displayedParameters = fs.getDisplayedParameters();
                int paraSize = displayedParameters.size();
                for (int j = 0; j < paraSize; j++)
                {
                    Parameter param = (Parameter) displayedParameters.get(j);
                    m_chartCreator.updateChart(param, j, colCount, String.valueOf(i+1),false);
                }
            }
        }

    }

    /**
     * Builds m_model over the result list and the table that shows it, with a single row
     * selectable at a time.
     */
    private void initResultsTable()
    {
        m_model = new MeasurementHistoryTableModel(m_results);
        m_resultsTable = new JTable();
        m_resultsTable.setModel(m_model);
        m_resultsTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_resultsTable.getTableHeader().setBackground(Handler.instance().getButtonBackground());
        m_resultsTable.getTableHeader().setFont(Constants.title_font);
        m_resultsTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        final LordaNoTableCellEditor editor = new LordaNoTableCellEditor();
        LordaNoTableCellRenderer rend = new LordaNoTableCellRenderer("Tabular");
        // Column 0 of each row gets its own check-box editor and check-box renderer. Other cells
        // fall back to the default Object editor and renderer set just below.
        int rowCount = m_model.getRowCount();
        for (int i = 0; i < rowCount; i++)
        {
            JCheckBox box = new JCheckBox();
            editor.add(i, 0, new DefaultCellEditor(box));
            rend.add(i, 0, new CheckBoxRenderer());
        }
        m_resultsTable.setDefaultEditor(Object.class, editor);
        m_resultsTable.setDefaultRenderer(Object.class, rend); 
        // The statistics are rebuilt before the charts because updateStatsTable may untick outlier
        // rows through the model. Running updateCharts after it means the charts use the ticks
        // left after that pass.
        m_model.addPropertyChangeListener(new PropertyChangeListener()
        {
            @Override
            public final void propertyChange(PropertyChangeEvent evt)
            {
                String propName = evt.getPropertyName();
                if (MeasurementHistoryTableModel.SELECTION_CHANGED.equals(propName))
                {
                    updateStatsTable();
                    updateCharts();
                }
            }
        });
    }

    /**
     * Adds one record to a new Statistics object for each ticked row. The record holds a Vector
     * copy of the row's displayed parameters with its sample ID, confidence interval and chi
     * value, under the label "Meas". A null or empty result list gives back an empty Statistics.
     */
    private Statistics collectStatistics()
    {
        Statistics stats = new Statistics();
        if (m_results == null || m_results.isEmpty())
            return stats;
        int size = m_results.size();
        for (int i = 0; i < size; i++)
        {
            Boolean bool = (Boolean) m_model.getValueAt(i, 0);
            if (bool.booleanValue())
            {
                Cache.ResultsSet res = (Cache.ResultsSet) m_results.get(i);
                FilmStack fs = res.getFilmstack();
                Vector vec = new Vector();
                vec.addAll(fs.getDisplayedParameters());
                stats.addRecord(vec, "Meas", res.getSampleID(), res.getConfInt(), res.getChi());
            }
        }
        return stats;
    }

    /**
     * Returns 0 when outlier removal is turned off. Otherwise it returns the configured value
     * parsed as a double, which the caller treats as a percentage.
     */
    private static double getTolerance()
    {
        double value = 0.0;
        TFProperties props = TFPropMgr.instance().getConfig(null);
        if (Boolean.parseBoolean(props.getProperty(TFProperties.CALC_REMOVE_OUTLIERS_ENABLED,false).getValue()))
        {
            String str = props.getProperty(TFProperties.CALC_REMOVE_OUTLIERS_VALUE,false).getValue();
            value = UtilsLeo.stringToDouble(str);
        }
        return value;
    }

    /**
     * Works in two passes. First it may untick outliers using statistics taken from the current
     * ticks. Then it gathers the statistics again from the ticks that are left and writes them
     * into the statistics table, one row for each parameter record.
     */
    private void updateStatsTable()
    {
        final Statistics st = collectStatistics();
        // Converts the percentage to a ratio. For example, a setting of 5 gives 0.05.
        double tolerance = getTolerance() / 100.0;
        // Deselect rows whose values deviate from the mean by more than the tolerance
        if(getTolerance()>0.0)
        {
            if (m_results != null && !m_results.isEmpty())
            {
                // Flat record i is matched to displayed parameter i of each result, so the order
                // of records and the order of parameters must agree.
                Vector statRecords = st.getFlatStatRecords();
                int size = statRecords.size();
                int resSize = m_results.size();
                for (int i = 0; i < size; i++)
                {
                    ParameterStatistics pst = (ParameterStatistics) statRecords.elementAt(i);
                    // Parameters whose mean is zero are skipped, because their relative deviation
                    // would mean dividing by zero.
                    if (pst.mean == 0.0)
                        continue;
                    for (int k = 0; k < resSize; k++)
                    {
                        // The tick is read again for every parameter, so a row already unticked by
                        // an earlier parameter is not checked again. The mean stays the one from
                        // the first pass while this loop runs.
                        Boolean bool = (Boolean) m_model.getValueAt(k, 0);
                        if (bool.booleanValue())
                        {
                            Cache.ResultsSet res = (Cache.ResultsSet) m_results.get(k);
                            FilmStack fs = res.getFilmstack();
                            List parameters = fs.getDisplayedParameters();
                            Parameter param = (Parameter) parameters.get(i);
                            double value = param.getValueNumberWithUnit();
                            // Relative deviation from the mean. For example, with mean 100 and
                            // value 106 the ratio is 0.06, which is above a tolerance of 0.05, so
                            // the row is unticked.
                            double ratio = Math.abs((pst.mean - value) / pst.mean);
                            if (ratio > tolerance)
                            {
                                m_model.updateRowUse(false, k);
                            }

                        }
                    }
                }
            }
        }
        // Gathered again so the table shows only the rows that are still ticked after outlier
        // removal.
        Statistics statsFinal = collectStatistics();
      
        DefaultTableModel statsModel = (DefaultTableModel) tbl_ResultsTable.getModel();
        Vector statRecords = statsFinal.getFlatStatRecords();
        int size = statRecords.size();
        for (int i = 0; i < size; i++)
        {
            ParameterStatistics pst = (ParameterStatistics) statRecords.elementAt(i);
            // When there are more records than table rows, a row of empty strings is added first
            // so that setValueAt stays inside the table.
            if (statsModel.getRowCount() <= i)
            {
                String[] str = new String[statsModel.getColumnCount()];
                for (int j = 0; j < statsModel.getColumnCount(); j++)
                {
                    str[j] = "";
                }
                statsModel.addRow(str);
            }
            statsModel.setValueAt(pst.paramName, i, 0);
            // signDigit sets how many digits the mean, the minimum, the maximum and the median are
            // trimmed to. The two deviation columns get three more digits.
            int sign = pst.signDigit;
            statsModel.setValueAt(UtilsLeo.trimDoubleToString(pst.mean, sign), i, 1);
            statsModel.setValueAt(UtilsLeo.trimDoubleToString(pst.std, sign + 3), i, 2);
            if (pst.mean == 0.0)
            {
                statsModel.setValueAt("N/A", i, 3);
            }
            else
            {
                // Relative standard deviation as a percentage. For example, std 0.5 with mean 100
                // gives 0.5.
                double sdv = 100 * pst.std / pst.mean;
                statsModel.setValueAt(UtilsLeo.trimDoubleToString(sdv, sign + 3), i, 3);
            }
            // Minimum and maximum share column 4 as one text joined by a slash.
            String val = UtilsLeo.trimDoubleToString(pst.minValue, sign);
            val += "/" + UtilsLeo.trimDoubleToString(pst.maxValue, sign);
            statsModel.setValueAt(val, i, 4);
            statsModel.setValueAt(UtilsLeo.trimDoubleToString(pst.median, sign), i, 5);

        }
    }

    /**
     * When UtilsLeo.visibleWindowAlt returns false and the window is being shown, a window smaller
     * than 200 wide or 150 high is resized, and then the window is centred before the normal show.
     */
    @Override
    public void setVisible(boolean b)
    {
        if (!UtilsLeo.visibleWindowAlt(b, this) && b)
        {
            Dimension dim = getSize();
            if (dim.getHeight() < 150 || dim.getWidth() < 200)
                UtilsLeo.sizeDialog(this);
            UtilsLeo.centerDialog(this);
        }
        super.setVisible(b);
    }

    /**
     * Stand-alone harness that builds twenty synthetic results from one stored film stack and one
     * measurement file, then opens the dialog. It stops early if the registration check fails, but
     * it only prints a message and carries on when the registry itself is null.
     */
    public static void main(String[] args)
    {
        Handler.instance().configureLog();
        Handler.instance().setLookFeel();
        ConfigurationManager.instance().loadUserProfile("Administrator");
        Handler.instance().setRegisted(true);
        RegistryManager registryManager = RegistryManager.instance();
        boolean isValid = registryManager.checkRegistration();
        if (!isValid)
            return;
        Registration reg = registryManager.getRegistry();
        if (reg == null)
            System.out.println("Registration was not found");
        Handler.instance().setRegistry(reg);
        FilmStack fs = (FilmStack) DbManager.instance().getItem("Filmstack", "Polymer_on_SS");
        String dirname = "E:\\TFProbe\\Development\\results";
        List results = new ArrayList(2);
        // The fixed seed makes every run produce the same noise.
        Random rand = new Random(1234);
        try
        {
            File measFileName = Handler.instance().getFile(dirname, "PolymerOfSteels1_1_measurement.csv", null);
 
            FileReaderUtil fru = new FileReaderUtil();

            Vector v = fru.readMesFileGeneral(measFileName);
            ElliSpectrum[]  ellispectrum = (ElliSpectrum[]) v.get(0);
            // Each pass adds Gaussian noise with a relative standard deviation of 1.5 percent to
            // every displayed parameter of the same film stack. For example, a value of 100
            // becomes 100 plus 1.5 times a standard normal draw. The pass then wraps that stack in
            // a new result set.
            for (int i = 0; i < 20; i++)
            {
                // Fluctuate parameters
                List paramsList = fs.getDisplayedParameters();
                Iterator iter = paramsList.iterator();
                while (iter.hasNext())
                {
                    Parameter param = (Parameter) iter.next();
                    double value = param.getValue();
                    double newValue = value + value * 0.015 * rand.nextGaussian();
                    param.setValue(newValue);
                }
                Cache.ResultsSet res = new Cache.ResultsSet(ellispectrum, null, fs, null, null, 0.0);
                // Sample IDs run from 4#FS to 23#FS across the twenty passes.
                res.setSampleID(String.valueOf(i+4)+"#FS");
                res.setParameters(fs.getDisplayedParameters());
                res.setOperator("Tester");
                results.add(res);
            }

            MeasurementHistoryDialog mhd = new MeasurementHistoryDialog(results,"Test");
            mhd.setVisible(true);
        }
        catch (Exception e)
        {
            logger.error("Problem loading data", e);
        }

    }

    /**
     * Panel holding the statistics table. Building it sets the outer tbl_ResultsTable field, which
     * updateStatsTable needs, so this panel must be created before the first statistics update.
     */
    final class StatPanel extends JPanel
    {

        StatPanel()
        {
            super();
            buildStatsTable();
        }

        private void buildStatsTable()
        {
            this.setLayout(new BorderLayout());
            this.setBorder(Constants.getBorder(1 ,"Results Statistics"));
            JScrollPane scroll = new JScrollPane();

            tbl_ResultsTable = new JTable();
            tbl_ResultsTable.setBorder(Constants.getBorder(2,null));
            String[] columnNames = {"Parameter", "Average", "Abs. S.D.", "S.D.(%)", "Min/Max", "Median"};

            // The statistics table has six fixed columns. Its starting row count is the history
            // model's column count minus four, and updateStatsTable adds rows if that is too few.
            tbl_ResultsTable.setModel(new DefaultTableModel(columnNames, m_model.getColumnCount() - 4));
            tbl_ResultsTable.getColumnModel().getColumn(0).setPreferredWidth(25);
            tbl_ResultsTable.setDefaultRenderer(String.class, new ComponentTableCellRenderer(false));
            tbl_ResultsTable.setBackground(Color.lightGray);
            tbl_ResultsTable.getTableHeader().setBorder(BorderFactory.createLineBorder(Color.black, 1));
            tbl_ResultsTable.getTableHeader().setBackground(Handler.instance().getButtonBackground());
            tbl_ResultsTable.getTableHeader().setFont(Constants.title_font);
            tbl_ResultsTable.getTableHeader().setBorder(BorderFactory.createLineBorder(Color.black, 1));

            // A single raised-bevel header renderer instance is shared by all six columns.
            HeaderTableCellRenderer headerRenderer = new HeaderTableCellRenderer();
            Border raisedBorder = BorderFactory.createRaisedBevelBorder();
            headerRenderer.setBorder(raisedBorder);

            int colSize = tbl_ResultsTable.getModel().getColumnCount();
            TableColumnModel TCM = tbl_ResultsTable.getColumnModel();

            for (int i = 0; i < colSize; i++)
            {
                TableColumn TC = TCM.getColumn(i);
                TC.setHeaderRenderer(headerRenderer);
            }

            scroll.getViewport().setView(tbl_ResultsTable);
            scroll.setMinimumSize(new Dimension(480, 100));
            scroll.setOpaque(true);
            this.add(scroll, BorderLayout.CENTER);
        }
    }


    /**
     * Dispatches on the action command strings that ButtonsPanel sets. Each string must match its
     * button exactly, including the spelling "cleasrAll".
     */
    final class ActionHandler implements ActionListener
    {
        private MeasurementHistoryDialog owner = MeasurementHistoryDialog.this;

        @Override
        public final void actionPerformed(ActionEvent e)
        {
            String a_command = e.getActionCommand();

            // Export works on the whole history model. If it fails, a warning is shown and the
            // method returns before the optional clearing step, so no data is removed after a
            // failed export.
            if ("export".equals(a_command))
            {
                ExportMeasurementHistory exportMH = new ExportMeasurementHistory(owner.m_model);
                boolean exported = exportMH.exportData();
                if (!exported)
                {
                    String message[] = {"There was a problem exporting", "Measurement History to file",
                                        "Please try again or check log file"};
                    Handler.instance().popMessage(message, "Problem exporting", "warning");
                    return;
                }
                else
                {
                    String[] message = {"Measurement history is exported successfully"};
                    Handler.instance().popFadeWindow(message);
                }
                // Only after a successful export, and only when the history properties say so, are
                // all rows cleared.
                if (Boolean.parseBoolean(MeasHistoryProperties.getInstance().getProperty(MeasHistoryProperties.CLEAR_DATA_PROPERTY)))
                {
                    if (owner.m_model.getRowCount() > 0)
                    {
                        owner.m_model.clearAllData();
                    }
                }

            }
            else if ("clear".equals(a_command)) //CLearButton
            {
                // Removes only the selected rows. If none are selected, it shows a warning and
                // changes nothing.
                if (owner.m_model.hasSelectedRows())
                {
                    owner.m_model.clearSelectedData();
                }
                else
                {
                    String message[] = {"No data records/rows are selected", "Please select the data you want to remove",
                                        "And try again"};
                    Handler.instance().popMessage(message, "No data selected", "warning");
                    return;
                }
            }
            else if ("cleasrAll".equals(a_command))
            {
                if (owner.m_model.getRowCount() > 0)
                {
                    owner.m_model.clearAllData();
                }
            }
            else if ("set_properties".equals(a_command))
            {
                MeasurementHistoryPropertiesDialog pd = new MeasurementHistoryPropertiesDialog();
                pd.displayPropertiesPanel();
            }

        }
    }


    /**
     * Lays out the four action buttons in one grid row, at columns 0 to 3. Each button gets its
     * own command string and the outer dialog's shared listener.
     */
    final class ButtonsPanel extends JPanel
    {
        ButtonsPanel()
        {
            super(true);
            ButtonsPanel owner = this;
            GridBagLayout gb = new GridBagLayout();
            this.setLayout(gb);
            GridBagConstraints gbc = new GridBagConstraints();
            // The same two-element tooltip array is filled with new text before each button is
            // created.
            String[] comments = {"Export select data to a file", "Either tab or csv file cna be selected"};
            JButton export = Handler.instance().createButton("Export", null, 125, 40, comments);
            export.setBackground(Color.green);
            export.setActionCommand("export");
            export.addActionListener(owner.getOuter().m_action);
            gbc.gridx = 0;
            gbc.gridy = 0;
            // The first button has a wider left inset and the last button has a wider right inset,
            // so the row keeps some margin from the panel edges.
            gbc.insets = new Insets(5, 10, 5, 5);

            owner.add(export);
            gb.setConstraints(export, gbc);

            comments[0] = "Remove selected records from the cache";
            comments[1] = "This action is irreversible";
            JButton clear = Handler.instance().createButton("Clear Selected", null, 125, 25, comments);
            clear.setActionCommand("clear");
            clear.addActionListener(owner.getOuter().m_action);
            gbc.insets = new Insets(5, 5, 5, 5);

            gbc.gridx = 1;
            gbc.gridy = 0;
            owner.add(clear);
            gb.setConstraints(clear, gbc);

            comments[0] = "Clear all data";
            comments[1] = "";
            JButton clearAll = Handler.instance().createButton("Clear All", null, 125, 25, comments);
            clearAll.setActionCommand("cleasrAll");
            clearAll.addActionListener(owner.getOuter().m_action);
            gbc.insets = new Insets(5, 5, 5, 5);

            gbc.gridx = 2;
            gbc.gridy = 0;
            owner.add(clearAll);
            gb.setConstraints(clearAll, gbc);

            comments[0] = "Configure Properties";
            comments[1] = "";
            JButton prop = Handler.instance().createButton("", "table16.gif", 50, 25, comments);
            prop.setActionCommand("set_properties");
            prop.addActionListener(owner.getOuter().m_action);
            gbc.insets = new Insets(5, 5, 5, 10);

            gbc.gridx = 3;
            gbc.gridy = 0;
            owner.add(prop);
            gb.setConstraints(prop, gbc);
        }

        /**
         * Gives the buttons access to the enclosing dialog's m_action. That field must be set
         * before this panel is constructed.
         */
        MeasurementHistoryDialog getOuter()
        {
            return MeasurementHistoryDialog.this;
        }

    }
}
