/*
 * Builds a Swing panel for running dynamic measurements in batch mode and forwards its button
 * commands to a DynamicBatchControllerIF that holds the measurement logic. The top half of a
 * vertical split holds the start, stop and continue buttons beside a tabbed pane with one chart
 * per displayed filmstack parameter. The bottom half holds a statistics table, the export buttons,
 * a status block and a scrolling log. The controller reports progress back through the
 * DynamicBatchPanelIF methods: updateStatus, updateLog and updateTableChart. Chart and table
 * updates from updateTableChart are queued onto the event dispatch thread. The inner panel classes
 * write into the outer fields, so the constructor must build them in a fixed order.
 */
package lordano.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Math.Parameter;
import lordano.core.Math.ParameterStatistics;
import lordano.core.Store.DbManager;
import lordano.ui.controls.DynamicBatchControllerIF;
import lordano.ui.controls.DynamicMeasurementCntl;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.config.ConfigurationManager;
import lordano.utils.table.ComponentTableCellRenderer;
import lordano.utils.table.HeaderTableCellRenderer;

/*
 * Panel used for performing Dynamic Measurements in Batch Mode. 
 */
public class DynamicBatchRunPanel extends JPanel implements DynamicBatchPanelIF
{
    /**
     * Shared by the whole class, including the static main method and the ActionHandler, for error
     * and warning output.
     */
    private static Category logger =Category.getInstance( DynamicBatchRunPanel.class.getName() );
    
    /*
     * Reference to the chart creator
     */
    private DynamicBatchChartCreator m_chartCreator;
    
    /**
     * A single listener instance handles every button in the panel and tells the commands apart by
     * their action command strings. It must exist before ButtonPanel and ExportPanel are built,
     * because both register it.
     */
    private ActionHandler m_action;

    /*
     * Sub panels
     */
    private ButtonPanel m_buttonPanel;
    /**
     * Tab i holds the chart made for displayed parameter i. updateTableChart relies on the same
     * index when it calls updateSeries.
     */
    private JTabbedPane m_tabChartPanel; 
    private StatusPanel m_statusPanel;
    private StatisticsPanel m_statPanel;
    private ResultsPanel m_resultsPanel;
    private BottomPanel m_bottomPanel;

    
    /**
     * Column order matches the column indexes 0 to 4 that setTableStats writes: name, mean,
     * absolute deviation, percentage deviation and "min/max".
     */
    static final String[] columnNames =
    {
        "Parameter", "Average", "Abs. S.D.", "S.D.(%)","Min/Max"
    };
    /*
     * 
     * Reference to the controller of this panel. All the controller
     * logic will be centralized into  a controller class.
     */
    private DynamicBatchControllerIF m_controller;
    
   
    /*
     * Constructor. Builds the sub panels and registers this panel
     * with the controller.
     * 
     * @param cntl controller implementing the logic
     */
    public DynamicBatchRunPanel(DynamicBatchControllerIF cntl)
    {
        // Passing true makes the panel double buffered.
        super(true);
        m_controller = cntl;
        setBorder(Constants.getBorder(2, ""));
        
        /*
         * Create the action handler and the top Panel which holds
         * the button Panel and the tabbed chart panel
         */
        m_action = new ActionHandler();
        
        // The one-touch arrows let the user collapse either half, giving all the space to the
        // charts or to the results.
        final JSplitPane differenceSlide = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        differenceSlide.setOneTouchExpandable(true);
        setLayout(new java.awt.BorderLayout());
        add(differenceSlide);
        
        JPanel upper = new JPanel();
        GridBagLayout gbu = new GridBagLayout();
        upper.setLayout(gbu);
        
        GridBagConstraints  gbcu= new GridBagConstraints();
        
        /*
         * Button Panel, positioned in first column
         */
        m_buttonPanel = new ButtonPanel();
        // Default constraints put the button panel in the first free cell of the grid, with no
        // weight, so it keeps its preferred size.
        gbu.setConstraints(m_buttonPanel,gbcu);

        upper.add(m_buttonPanel);
        
        /*
         * Rebuild the chart tab with the displayed parameters
         */
        m_tabChartPanel = new JTabbedPane ();

        // The chart pane starts at column 1, spans three columns and two rows, and takes all the
        // extra width and height because its weights are 1.
        gbcu.gridwidth=3;
        gbcu.gridheight = 2;
        gbcu.fill = GridBagConstraints.BOTH;
        gbcu.weightx = 1;
        gbcu.weighty = 1;
        gbcu.gridx = 1;
        gbu.setConstraints(m_tabChartPanel,gbcu);
        upper.add(m_tabChartPanel);
        
        // Runs before the bottom panel exists. This works because rebuildChartTabs only touches
        // the chart pane and the controller.
        rebuildChartTabs();
        
        differenceSlide.setTopComponent(upper);
        
        /*
         * Bottom Panel containing the statistics and the results
         */
        m_bottomPanel= new BottomPanel();
        // BottomPanel's constructor assigns m_statPanel, m_statusPanel and m_resultsPanel. Those
        // fields stay null until this line has run.
        differenceSlide.setBottomComponent(m_bottomPanel);

        // Registration happens last, after every sub-panel field is assigned, because the callback
        // methods dereference those fields.
        m_controller.setReferenceGuiPanel(this);
    }


    /*
     * Rebuild the tabbed pane showing the  set of sub-panels
     * that contain charts for each of the parameters that 
     * are displayed within the batch mode panel. The filmstack 
     * association defines which set of parameter will be displayed
     * in the panel.
     */
    private void rebuildChartTabs()
    {
        // With zero displayed parameters the method returns at once. The existing tabs and chart
        // creator are left as they were, which includes a null creator if no rebuild has succeeded
        // yet.
        int numParam = m_controller.getNumDisplayedParam();
   
        if (numParam == 0)
            return;
        
        try
        {
            // Old tabs are removed before anything can fail. If the parameter list is shorter than
            // numParam, the IndexOutOfBounds exception is caught below and the pane keeps only the
            // tabs added up to that point.
            m_tabChartPanel.removeAll();

            // A new creator replaces the old one on every rebuild, so series data from earlier
            // runs is not carried into the new charts.
            m_chartCreator = new DynamicBatchChartCreator(numParam,m_controller);
            ArrayList  params = m_controller.getFilmstack().getDisplayedParameters();
            /*
             * Set the chart to display only the parameters that are displayed
             * in the current filmstack.
             */
            for (int i=0; i<numParam;i++)
            {
                Parameter param = (Parameter) params.get(i);
                // The tab title is the parameter name. The loop index i is passed as the chart's
                // slot, so later updates must use the same order as getDisplayedParameters.
                m_tabChartPanel.add(param.getName(), m_chartCreator.createPanel(i,param));
            }    
        }
        catch (Exception e)
        {
            logger.error("Exception when Setting chart panel", e);
        }
    }
    

    /*
     * Implementation of the updatePanelData method as required
     * by the batch panel IF 
     * (non-Javadoc)
     * @see lordano.ui.dialog.DynamicBatchPanelIF#updatePanelData()
     */
    @Override
    public void updatePanelData()
    {
        // Resets the whole display: it rebuilds the charts, empties the log text and replaces the
        // statistics table model with blank rows for the current parameter count.
        rebuildChartTabs();
    
        m_resultsPanel.ta_results.setText("");
        m_statPanel.refresh();
        m_statPanel.refresh();
    }


    /*
     * Used to update the status panel for the number
     * of measurement and number of failed
     * (non-Javadoc)
     * @see lordano.ui.dialog.DynamicBatchPanelIF#updateStatus(int, int)
     */
    @Override
    public void updateStatus(int numMeas, int numFailed)
    {
        // Indexes 0 and 1 select the total and failed labels in StatusPanel.setStatusValue.
        m_statusPanel.setStatusValue(0, String.valueOf(numMeas));
        m_statusPanel.setStatusValue(1, String.valueOf(numFailed));
    }


    /**
     * Used to update the log area with new message
     */
    @Override
    public void updateLog(String message) {
        final DynamicBatchRunPanel d = this;
        final String message1 = message;
    	// The message is appended exactly as given. Any line break has to be part of the message
    	// itself.
    	m_resultsPanel.ta_results.append(message1);
    	JScrollBar s1 = d.m_resultsPanel.sp_results.getVerticalScrollBar();
    	// Moving the vertical bar to its maximum keeps the newest text in view, and resetting the
    	// horizontal bar to its minimum shows the start of long lines.
    	s1.setValue(s1.getMaximum());
        JScrollBar s2 = d.m_resultsPanel.sp_results.getHorizontalScrollBar();
        s2.setValue(s2.getMinimum());
    }


    /*
     * Add the measured parameters to the different tabs of the plotting
     * and update the statistics table. The update runs on the event
     * dispatch thread.
     * (non-Javadoc)
     * @see lordano.ui.dialog.DynamicBatchPanelIF#updateTableChart(ParameterStatistics[], Parameter[], int, String, double)
     */
    @Override
    public void updateTableChart(
            final ParameterStatistics[] statTable,
            final Parameter[]     parameters, 
            final int              measIndex,
            final String           dateTime,
            final double           frequency)
    {
       
    	
    	// The position label is set at once on the calling thread, even when parameters is null.
    	// The chart and table updates are queued separately.
    	m_statusPanel.setStatusValue(2, String.valueOf(dateTime));
    	
        if (parameters != null)
        {
            // Only the exact option string "NOUPDATE" gives false. Any other value, including
            // null, gives true, because equals is called on the literal.
            final boolean keep = 
                (! "NOUPDATE".equals(m_controller.getChartUpdateOption()));
            
            // The arguments are final so the anonymous Runnable can capture them. The charts and
            // the table are only touched inside it.
            final Runnable outOfThreadRun = new Runnable()
                {
                    @Override
                    public final void run()
                        {
            	if (parameters != null)
            	{
                    // Parameter i goes to chart slot i, which matches the tab order set up in
                    // rebuildChartTabs. measIndex and dateTime give the new point's position and
                    // label.
                    for (int i=0; i<parameters.length; i++)
                        m_chartCreator.updateSeries(parameters[i], i, measIndex, dateTime, keep);
            	}
                       
                //update the table with the statistics
                m_statPanel.setTableStats(statTable);  
       	
                        }
            };    
             
            // invokeLater queues the update on the event dispatch thread and returns without
            // waiting, so several calls are applied in the order they were posted.
            SwingUtilities.invokeLater(outOfThreadRun);    
        }
        
    }

 

    @Override
    public void ClearData()
    {
        // Clearing data means exactly the same reset that updatePanelData does.
        updatePanelData();		
    } 


    /**
     * Keeps a reference to the enclosing panel so each command can reach the controller and the
     * reset logic. Any command string that is not listed below does nothing.
     */
    final class ActionHandler implements ActionListener
    {
        private DynamicBatchRunPanel outerPanel;
        
        ActionHandler()
        {
            outerPanel = DynamicBatchRunPanel.this;
        }
        
        @Override
        public final void actionPerformed(ActionEvent ae)
        {
            // The strings come from setActionCommand calls in ButtonPanel and ExportPanel:
            // "start", "stop", "continue", "export" and "load".
            String cmd = ae.getActionCommand();
            
            /*
             *  Stop the measurement requests
             */
            if (cmd.equals("stop"))
            {
                // The request goes straight to the controller. The panel shows no confirmation.
                outerPanel.m_controller.stopMeasurementsRequests();
            }
            else if (cmd.equals("start"))
            {
                // Start wipes the charts, the log and the statistics before the controller begins,
                // unlike continue, which keeps the accumulated data.
                outerPanel.updatePanelData();
                
                if (! outerPanel.m_controller.startMeasurement())
                {
                    logger.warn("Problem starting  measurement requests");
                    // Headless mode is switched off on the shared Handler before the warning
                    // window is requested.
                    Handler.instance().setHeadlessMode(false);
                    String msg[] =
                    {
                        "There was a problem starting measurement requests",
                        "Please check the log for details"
                    };
                    
                    Handler.instance().popMessage(msg,"Problem starting requests","warning");        
                    
                    // The early return ends handling after the warning. No state is rolled back.
                    return;
                }                        
            }
            else if (cmd.equals("continue"))   
            {
                // Continue does not reset the display, so new points are added to the existing
                // series and table.
                if (! outerPanel.m_controller.continueMeasurement())
                {
                    logger.warn("Problem re-starting the measurements requests");
                    Handler.instance().setHeadlessMode(false);
                    String msg[] =
                    {
                        "There was a problem re-starting the measurement",
                        "Please check the log for details"
                    };
                    
                    Handler.instance().popMessage(msg,"Problem to continue measurements","warning");        
                    
                    return;
                }                                    
            }
            else if (cmd.equals("export"))   
            {
                // Failure shows a three-line warning. Success shows a fade window instead of a
                // modal message.
                if (! outerPanel.m_controller.exportMeasurementData())
                {
                    Handler.instance().setHeadlessMode(false);
                    String msg[] =
                    {
                        "There was a problem exporting the data",
                        "The dataset maybe empty or corrupted",
                        "PLease check the log foe details"
                    };
                    
                    Handler.instance().popMessage(msg,"Problem exporting data","warning");        
                    
                    return;
                }                                    
                else
                {
                    String []msg = 
                    {
                        "Data was exported successfully"
                    };
                    Handler.instance().popFadeWindow(msg);
                }
            }            
        }
    };

    /**
     * Stacks the three run-control buttons in a nested grid and puts a stretchable filler under
     * them.
     */
    final class ButtonPanel extends JPanel
    {
        JButton btn_start;
        JButton btn_stop;
        JButton btn_continue;

        
        ButtonPanel()
        {
            super(true);
            setBorder(Constants.getBorder(2, ""));

            GridBagLayout gbm = new GridBagLayout();
            setLayout(gbm);
            GridBagConstraints  gbcm= new GridBagConstraints();

            // The outer constraints span three rows for the button block. The filler added later
            // reuses the same constraints object.
            gbcm.gridheight =3;
            
            /*
             * Create the middle panel for start buttons
             */
            JPanel buttons = new JPanel();
            GridBagLayout gbm2 = new GridBagLayout();
            buttons.setLayout(gbm2);
            
            GridBagConstraints  gbcm2= new GridBagConstraints();
            gbcm2.gridx=0;gbcm2.gridy=0;
            // The first button gets a top inset of 10 and the following ones 5, which sets it
            // apart from the panel border.
            gbcm2.insets = new Insets(10,5,5,5);

            String start_b[] = 
            {
                    "Starts the measurement/calculation process",
                    "All the measurement conditions need to be set before starting the process"
            };
            
            
            // The width 120 and height 25, plus the two tooltip lines, are passed to the Handler's
            // button factory.
            btn_start = Handler.instance().createButton("Start",
                    "ArrowOn.gif", 
                    120, 25, 
                    start_b);
            
            
            // Each action command string must match a branch in ActionHandler.actionPerformed, or
            // the click has no effect.
            btn_start.setActionCommand("start");
            btn_start.addActionListener(m_action);
             
            gbm2.setConstraints(btn_start, gbcm2);
            buttons.add(btn_start);

            // Each button moves one row down in the nested grid: start at 0, stop at 1, continue
            // at 2.
            gbcm2.gridy=1;
            gbcm2.insets = new Insets(5,5,5,5);

            String stop_b[] =
            {
                "Stop the measurement/calculation process",
                "After the current measurement is completed"
            };
            
            
            btn_stop = Handler.instance().createButton("Stop",
                    "Cancel_.gif", 
                    120, 25,
                    stop_b);
                    
            btn_stop.setActionCommand("stop");
            btn_stop.addActionListener(m_action);
             
            gbm2.setConstraints(btn_stop, gbcm2);
            buttons.add(btn_stop);
            
            gbcm2.gridy=2;
            gbcm2.insets = new Insets(5,5,5,5);
            String continue_b[] = 
            {
                    "Continue measurement starting from the point",
                    "where they were stopped"
            };
            
            btn_continue = Handler.instance().createButton("Continue",
                    "ArrowOn.gif", 
                    120, 25, 
                    continue_b);
            
            btn_continue.setActionCommand("continue");
            btn_continue.addActionListener(m_action);

            gbm2.setConstraints(btn_continue, gbcm2);
            buttons.add(btn_continue);
            
            gbm.setConstraints(buttons,gbcm);
            add(buttons);
            
            /*
             * Add a vertical filler below the buttons
             */
            
            gbcm.gridy=1;
            // The filler's weighty of 1 and vertical fill absorb extra height, so the buttons stay
            // packed at the top.
            gbcm.gridheight=2;
            gbcm.weighty=1;
            gbcm.fill = GridBagConstraints.VERTICAL;
            Component filler = Box.createVerticalStrut(100);
            gbm.setConstraints(filler, gbcm);
            add(filler);
            
            
        }
    }

    /**
     * Shows one row of statistics per displayed parameter in the five columns named by
     * columnNames.
     */
    final class StatisticsPanel extends JPanel
    {
        JTable tbl_ResultsTable;

        StatisticsPanel()
        {
            super(true);
            setLayout(new BorderLayout());
            setBorder(Constants.getBorder(1, "Results Statistics"));

            tbl_ResultsTable = new JTable();
            
            tbl_ResultsTable.setBorder(Constants.getBorder(2, null));
            
            // The model and renderers are installed here and again on every refresh, so the row
            // count follows the controller's current parameter count.
            configureTable();

            JScrollPane scroll = Handler.instance().createScrolledComponent(400,250,
                    tbl_ResultsTable, "");

            add(scroll,BorderLayout.CENTER);            
        }
        
        private void configureTable()
        {
            // A new DefaultTableModel with getNumDisplayedParam rows of null cells replaces the
            // old one, discarding earlier statistics.
            tbl_ResultsTable.setModel(new DefaultTableModel(
                    columnNames, m_controller.getNumDisplayedParam()));  
            
            // Only the name column gets a preferred width. The other columns keep the table's
            // default sizing.
            tbl_ResultsTable.getColumnModel().getColumn(0).setPreferredWidth(25);
            tbl_ResultsTable.setDefaultRenderer(String.class, 
                    new ComponentTableCellRenderer(false));
            
            tbl_ResultsTable.getTableHeader().setBorder(Constants.getBorder(2, ""));
            tbl_ResultsTable.getTableHeader().setBackground(Handler.instance().getButtonBackground());
            tbl_ResultsTable.getTableHeader().setFont(Constants.title_font);

            // Header renderer with a raised bevel border
            HeaderTableCellRenderer rendererFromHeader = new HeaderTableCellRenderer();
            // One renderer instance with a raised bevel border is shared by every column header.
            rendererFromHeader.setBorder(BorderFactory.createRaisedBevelBorder());
            
            int columnCount = tbl_ResultsTable.getModel().getColumnCount();
            TableColumnModel tableColumnModel =tbl_ResultsTable.getColumnModel() ;
            // The loop runs over all columns of the newly installed model, which is why it has to
            // run after setModel.
            for (int i=0 ; i<columnCount ; i++)
            {
                TableColumn tblCol =  tableColumnModel.getColumn(i);
                tblCol.setHeaderRenderer(rendererFromHeader);
            }
            
        }


        /**
         * Rebuilds the table from scratch through configureTable.
         */
        final void refresh()
        {
            configureTable();
        }
        
        /**
         * Fills row i from stats[i]. A null or empty array leaves the table untouched.
         */
        final void setTableStats(ParameterStatistics[] stats)
        {
             if (stats == null || stats.length == 0)
                return;
                
             DefaultTableModel tableModel = (DefaultTableModel) tbl_ResultsTable.getModel();
        
             for (int i=0; i<stats.length; i++)
             {
                 // When stats has more entries than the table has rows, a row of empty strings is
                 // added first. Extra rows are never removed.
                 if (tableModel.getRowCount() <= i)
                 {
                     String emptyRow[] = new String[tableModel.getColumnCount()];
                     for(int j=0; j< tableModel.getColumnCount(); j++)
                         emptyRow[j]="";
                         
                    tableModel.addRow(emptyRow);
                }
                
                // Set the Parameter Name
                tableModel.setValueAt(stats[i].paramName,i, 0 );
            
                // The significant-digit count from the statistics sets the precision argument
                // given to trimDoubleToString. Means and min/max get signDigit+2, deviations get
                // signDigit+4, so for signDigit 3 the values are 5 and 7.
                int sign = stats[i].signDigit;
                
                    
                // set the mean value results
                tableModel.setValueAt
                    (UtilsLeo.trimDoubleToString(stats[i].mean, sign+2), i, 1);
        
                // Set the std dev results, as abs 
                tableModel.setValueAt
                    (UtilsLeo.trimDoubleToString(stats[i].std, sign+4), i, 2);
        
                // A zero mean shows "N/A" instead of dividing by zero. Otherwise the percentage is
                // std*100/mean: for std 0.5 and mean 20 it is 2.5. A negative mean gives a
                // negative percentage.
                if (stats[i].mean == 0.0)
                  tableModel.setValueAt("N/A", i, 3);
                else
                    // Set the std deviation results, as %
                    tableModel.setValueAt
                        (UtilsLeo.trimDoubleToString((stats[i].std*100)/stats[i].mean, sign+4), i, 3);
        
                // Set the min/max results
                tableModel.setValueAt
                    (UtilsLeo.trimDoubleToString(stats[i].minValue,sign+2)+
                     "/"+UtilsLeo.trimDoubleToString(stats[i].maxValue, sign+2), i,4);
             } 
        }
    }


    /**
     * Two-column grid of captions and values for total measurements, failed measurements and
     * current position.
     */
    final class StatusPanel extends JPanel
    {
        JLabel lbl_numMeas;
        JLabel lbl_failed;
        JLabel lbl_position;

        StatusPanel()
        {
            super(true);
            setBorder(Constants.getBorder(1, "Status"));

            GridBagLayout gbmSt = new GridBagLayout();
            setLayout(gbmSt);
            GridBagConstraints  gbcmSt= new GridBagConstraints();

            // The first row gets a top inset of 10 and the last row a bottom inset of 10, framing
            // the three rows inside the titled border.
            gbcmSt.insets = new Insets(10,5,5,5);

            JLabel lbl_1 = new JLabel("Total measurements: ");
            lbl_1.setHorizontalAlignment(SwingConstants.RIGHT);
            gbmSt.setConstraints(lbl_1, gbcmSt);

            add(lbl_1);

            gbcmSt.gridx=1;

            // The placeholder of spaces gives the value label some width before the first update.
            lbl_numMeas = new JLabel("     ");
            gbmSt.setConstraints(lbl_numMeas, gbcmSt);
            add(lbl_numMeas);

            gbcmSt.gridx=0;gbcmSt.gridy=1;
            gbcmSt.insets = new Insets(5,5,5,5);
            JLabel lbl_2 = new JLabel("Failed measurements: ");
            lbl_2.setHorizontalAlignment(SwingConstants.RIGHT);
            gbmSt.setConstraints(lbl_2, gbcmSt);
            add(lbl_2);
            gbcmSt.gridx=1;gbcmSt.gridy=1;
            lbl_failed = new JLabel("     ");
            gbmSt.setConstraints(lbl_failed, gbcmSt);
            add(lbl_failed);

            gbcmSt.gridx=0;gbcmSt.gridy=2;
            gbcmSt.insets = new Insets(5,5,10,5);
            
            JLabel lbl_3 = new JLabel("Current position: ");
            lbl_3.setHorizontalAlignment(SwingConstants.RIGHT);
            gbmSt.setConstraints(lbl_3, gbcmSt);
            add(lbl_3);
            gbcmSt.gridx=1;gbcmSt.gridy=2;
            lbl_position = new JLabel("     ");
            gbmSt.setConstraints(lbl_position, gbcmSt);
            add(lbl_position);
        }
        
        /**
         * Index 0 sets the total count, 1 the failed count and 2 the position text. Any other
         * index is ignored.
         */
        final void setStatusValue(int index, String value)
        {
            switch (index)
            {
            case 0:lbl_numMeas.setText(value);break;
            case 1:lbl_failed.setText(value);break;
            case 2:lbl_position.setText(value);break;

            default: break;
            }
        }
    }

    /**
     * Holds the log text area that updateLog appends to and scrolls.
     */
    final class ResultsPanel extends JPanel
    {
        JTextArea ta_results; 
        JScrollPane sp_results;
        
        ResultsPanel()
        {
            super(true);
            setLayout(new BorderLayout());
            setBorder(Constants.getBorder(1, "Measurement results log"));

            ta_results = new JTextArea();
               
            // The Handler wraps the text area in a scroll pane with a 300 by 200 size. updateLog
            // reads this pane's scroll bars.
            sp_results = Handler.instance().createScrolledComponent(300, 200, ta_results, "");
            String units[] =
            {
                "Results of  measurement/calculation",
                "Updated in real-time"
            };
            // The two tooltip lines are combined into one HTML tooltip and set on the scroll pane,
            // not on the text area.
            sp_results.setToolTipText(Handler.instance().assembleHtml(units));
               
            sp_results.setOpaque(true);
            add(sp_results,BorderLayout.CENTER);
        }
    }

    /**
     * Builds the lower split half and assigns three of the outer panel fields as it goes.
     */
    final class BottomPanel extends JPanel
    {
        BottomPanel()
        {
            super(true);

            GridBagLayout gbmBP = new GridBagLayout();
            setLayout(gbmBP);
            GridBagConstraints  gbcmBP= new GridBagConstraints();
            
            // These fill and weight values are reused by every child below, so all four areas grow
            // with the window.
            gbcmBP.fill = GridBagConstraints.BOTH;
            gbcmBP.weightx =1;
            gbcmBP.weighty =1;

            // m_statPanel is created here, and configureTable reads the controller's parameter
            // count at that moment.
            m_statPanel = new StatisticsPanel();
            gbmBP.setConstraints(m_statPanel,gbcmBP);
            add(m_statPanel);

            // Statistics, export and status are stacked at rows 0, 1 and 2 of the first column.
            gbcmBP.gridy=1;

            ExportPanel export = new ExportPanel();
            export.setMaximumSize(new Dimension(300,50));
            gbmBP.setConstraints(export,gbcmBP);
            add(export);
           
            gbcmBP.gridy=2;

            m_statusPanel = new StatusPanel();
            gbmBP.setConstraints(m_statusPanel,gbcmBP);
            add(m_statusPanel);

            // The results log sits in column 1, spanning all three rows beside the left column.
            gbcmBP.gridx=1;gbcmBP.gridy=0;
            gbcmBP.gridheight=3;

            m_resultsPanel = new ResultsPanel();
            gbmBP.setConstraints(m_resultsPanel,gbcmBP);
            add(m_resultsPanel);

        }
    }

    /**
     * Holds the export button, which is wired to the "export" command, and an import button that
     * is created disabled.
     */
    final class ExportPanel extends JPanel
    {
        ExportPanel()
        {
            super(true);
            setBorder(Constants.getBorder(2, null));
            
            GridBagLayout gbFile = new GridBagLayout();
            setLayout(gbFile);
            GridBagConstraints  gbcFile= new GridBagConstraints();
            // The right inset of 20 leaves a wider gap after each button than before it.
            gbcFile.insets = new Insets(5,10,5,20);

            String b_export[] =
            {
                "Export Results to a text file"
            };
            
            JButton btn_export =
                Handler.instance().createButton
                    ("Export Results", "cache.gif", 150, 25, b_export);

            btn_export.setActionCommand("export");
            btn_export.addActionListener(m_action);
            gbFile.setConstraints(btn_export, gbcFile);
            add(btn_export);

            gbcFile.gridx=1;
            
            String b_import[] = 
            {
                "Import previosly measured data"
            };
            
            JButton btn_import =
                Handler.instance().createButton
                    ("Import Results", "GetData.gif", 150, 25, b_import);
            // The import button has the "load" command and the shared listener, but it is created
            // disabled.
            btn_import.setEnabled(false);

            btn_import.setActionCommand("load");
            btn_import.addActionListener(m_action);
            gbFile.setConstraints(btn_import, gbcFile);
            add(btn_import);

        }
    }
   
    /**
     * Main function to run the Dynamic Method Batch Panel
     * 
     * @param argv for now we don't use any input parameters 
     */
    public static void main(String []argv)
    {
        // Logging and look and feel are set up before any component is created.
        Handler.instance().configureLog();
        Handler.instance().setLookFeel();
        
        /*
         * Load the filmstack
         */
        ConfigurationManager.instance().loadUserProfile("Administrator");
        
        // The filmstack is fetched by type and name from the database manager. A null result ends
        // main after logging an error.
        FilmStack stack = (FilmStack) DbManager.instance().getItem("Filmstack", "CIGS_CdS");
        if (stack == null)
        {
            logger.error("Filmstack is not found");
            return;
        }
        
        DynamicMeasurementCntl cntl = DynamicMeasurementCntl.getInstance();
        // The filmstack must be set before the panel is built, because the constructor's
        // rebuildChartTabs reads the displayed parameters from it through the controller.
        cntl.setFilmstack(stack);
        
        /*
         * Put the batch run panel in a modal dialog for testing.
         * It needs to have the parent Frame from main UI
         */
        DynamicBatchRunPanel dmp = new DynamicBatchRunPanel(cntl);
        
        // Because the dialog is modal, setVisible blocks main until the dialog is closed.
        JDialog dlg = new JDialog(UtilsLeo.getFrame(), true);
        dlg.getContentPane().add(dmp);
        dlg.pack();
        UtilsLeo.centerDialog(dlg);
        dlg.setVisible(true);
    }
}
