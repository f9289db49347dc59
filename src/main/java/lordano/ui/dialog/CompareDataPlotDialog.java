package lordano.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import lt.monarch.chart.SimpleHotSpotMap;
import lt.monarch.chart.view.LabeledChart;

import org.apache.log4j.Category;
import org.jdom.Element;

import lordano.core.Math.FilterWindow;
import lordano.ui.controls.CompareDataCntl;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.OptionsCheckBoxSelection;
import lordano.utils.SelectionOptionPane;
import lordano.utils.UtilsLeo;
import lordano.utils.chart.ChartProperties;
import lordano.utils.chart.PrintableChartPanel;
import lordano.utils.chart.SimulationChartableModel2D;
import lordano.utils.chart.Spectra2DChart;
import lordano.utils.chart.SpectraChartDataModel2D;
import lordano.utils.parse.SpectralDataProcessorFileExport;
import lordano.utils.table.SpectraDataProcessModel;

/**
 * Frame that shows charts as tabs and offers menus to compare, analyze, print and export them.
 * Each tab title doubles as the key that CompareDataCntl uses to look up the chart, so every menu
 * action starts from the title of the selected tab.
 */
public class CompareDataPlotDialog extends JFrame
{
  //menu items
  private JMenu menu_control;
  private JMenu menu_compare;
  private JMenu menu_analyze;
  private MenuActionListener m_action;
  private JTabbedPane m_tabPanel; //container for chart tabs

  static
  {
    //register the class logger
    Category.getInstance("lordano.ui.dialog.CompareDataPlotDialog");
  }

  /**
   * Standalone layout: an empty tab pane fills the frame, and charts arrive later through
   * addChart.
   */
  public CompareDataPlotDialog()
  {
    getContentPane().setLayout(new BorderLayout());
    m_tabPanel = new JTabbedPane();
    getContentPane().add(m_tabPanel, BorderLayout.CENTER);
    ((JPanel)getContentPane()).setBorder(Constants.getBorder(2, ""));
    createMenus();
  }//end of constructor

  /**
   * Embedding layout: the given panel becomes the content, and tabPanel is only remembered.
   * addChart, removeChart and every menu action work on tabPanel, so it should be the tab pane
   * that is shown inside panel, or changes will not appear.
   */
  public CompareDataPlotDialog(JPanel panel, JTabbedPane tabPanel, boolean doPrompt)
  {
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(panel);
    m_tabPanel = tabPanel;
    createMenus();
  }//end of constructor


  /**
   * Builds all menus. Each item's action command is a number string that MenuActionListener
   * dispatches on. Changing a command here means changing the matching branch in actionPerformed.
   */
  private void createMenus()
  {
    m_action = new MenuActionListener();
    //create local listener
    this.addWindowListener(new WindowAdapter()
    {
      @Override
      public final void windowClosing(WindowEvent e)
      {
        // Closing goes through the controller rather than a plain dispose. The "Close" menu item
        // posts this same event, so both routes end up here.
        CompareDataCntl.instance().closePlotDialog();
      }
    });

    JMenu  menu_exit = Handler.instance().createMenuElement("Exit", KeyEvent.VK_X);
    JMenuItem menuItem_exit;
    menuItem_exit = Handler.instance().createMenuItem("Close", KeyEvent.VK_X, 1,
      "Close and exit dialog");
    menuItem_exit.setActionCommand("1");
    menuItem_exit.addActionListener(m_action);
    menu_exit.add(menuItem_exit);

    // This item gets no action command and no listener here, so choosing it does nothing in this
    // class.
    menu_exit.add(Handler.instance().createMenuItem("Help", KeyEvent.VK_H, 1,
      "Show online help"));

    //plot manipulation menu
    menu_control = Handler.instance().createMenuElement("Control Plot", KeyEvent.VK_C);
    JMenuItem menuItem_1;
    menuItem_1 = Handler.instance().createMenuItem("Select Series", KeyEvent.VK_S, 1,
      "Hide/Show selected series");
    menuItem_1.setActionCommand("2");
    menuItem_1.addActionListener(m_action);
    menu_control.add(menuItem_1);
    //print
    JMenuItem printItem = Handler.instance().createMenuItem("Print Chart", KeyEvent.VK_P, 1,
      "Print selected chart");
    printItem.setActionCommand("3");
    printItem.addActionListener(m_action);
    menu_control.add(printItem);
    //save image
    JMenuItem saveItem = Handler.instance().createMenuItem("Save Chart", KeyEvent.VK_V, 1,
      "Save selected chart to file");
    saveItem.setActionCommand("4");
    saveItem.addActionListener(m_action);
    menu_control.add(saveItem);

    //export data
    JMenuItem dataExportItem = Handler.instance().createMenuItem("Export Data to File", KeyEvent.VK_E, 1,
      "Save selected chart to file");
    // Command "17" is handled in the listener as data export. The numbers are not in menu order.
    dataExportItem.setActionCommand("17");
    dataExportItem.addActionListener(m_action);
    menu_control.add(dataExportItem);

    menu_compare = Handler.instance().createMenuElement("Compare Data", KeyEvent.VK_C);

    JMenuItem menuItem_compareDiff = Handler.instance().createMenuItem("Difference", KeyEvent.VK_D, 1,
      "Subtract spectral data and show difference");
    menuItem_compareDiff.setActionCommand("5");
    menuItem_compareDiff.addActionListener(m_action);
    menu_compare.add(menuItem_compareDiff);
    //'average' option
    JMenuItem menuItem_compareAvg = Handler.instance().createMenuItem("Average", KeyEvent.VK_A, 1,
      "Calculate and show the average of two spectra");
    menuItem_compareAvg.setActionCommand("6");
    menuItem_compareAvg.addActionListener(m_action);
    menu_compare.add(menuItem_compareAvg);

    //combine two plots
    JMenuItem menuItem_combinePlots = Handler.instance().createMenuItem("Combine Plots", KeyEvent.VK_C, 1,
      "Combine two plot parameters series on one chart");
    menuItem_combinePlots.setActionCommand("15");
    menuItem_combinePlots.addActionListener(m_action);
    menu_compare.add(menuItem_combinePlots);
    //split plot
    JMenuItem menuItem_splitPlots = Handler.instance().createMenuItem("Split Plots", KeyEvent.VK_S, 1,
      "Split combined plot in two charts");
    menuItem_splitPlots.setActionCommand("16");
    menuItem_splitPlots.addActionListener(m_action);
    menu_compare.add(menuItem_splitPlots);

    //individual data analysis
    menu_analyze = Handler.instance().createMenuElement("Analyze Data", KeyEvent.VK_A);
    JMenuItem menuItem_deriv1 = Handler.instance().createMenuItem("Derivative", KeyEvent.VK_1, 1,
      "Calculate and show derivative of selected spectrum");
    menuItem_deriv1.setActionCommand("7");
    menuItem_deriv1.addActionListener(m_action);
    menu_analyze.add(menuItem_deriv1);

    JMenuItem menuItem_deriv2 = Handler.instance().createMenuItem("2nd Derivative", KeyEvent.VK_2, 1,
      "Calculate and show 2nd derivative of selected spectrum");
    menuItem_deriv2.setActionCommand("8");
    menuItem_deriv2.addActionListener(m_action);
    menu_analyze.add(menuItem_deriv2);

    JMenuItem menuItem_deriv3 = Handler.instance().createMenuItem("3d Derivative", KeyEvent.VK_3, 1,
      "Calculate and show 3d derivative of selected spectrum");
    menuItem_deriv3.setActionCommand("9");
    menuItem_deriv3.addActionListener(m_action);
    menu_analyze.add(menuItem_deriv3);

    //submenu
    JMenu menu_smooth = Handler.instance().createMenuElement("Smooth", -1);
    menu_analyze.add(menu_smooth);
    JMenuItem menuItem_filterWin = Handler.instance().createMenuItem("Smooth Window", -1, -1,
      "Apply smoothing window");
    menuItem_filterWin.setActionCommand("11");
    menuItem_filterWin.addActionListener(m_action);
    menu_smooth.add(menuItem_filterWin);
    //'limits' submenu
    JMenu menu_limits = Handler.instance().createMenuElement("Limit", -1);
    menu_analyze.add(menu_limits);
    JMenuItem menuItem_limitY = Handler.instance().createMenuItem("Limit Y Range", -1, -1,
      "Limit Y range of the data ");
    menuItem_limitY.setActionCommand("12");
    menuItem_limitY.addActionListener(m_action);
    menu_limits.add(menuItem_limitY);

    //'transform' submenu
    JMenu menu_fft = Handler.instance().createMenuElement("FFT", -1);
    menu_analyze.add(menu_fft);
    JMenuItem menuItem_fftFwd = Handler.instance().createMenuItem("Forward FFT", -1, -1,
      "Fourier Transform");
    menuItem_fftFwd.setActionCommand("13");
    menuItem_fftFwd.addActionListener(m_action);
    menu_fft.add(menuItem_fftFwd);
    //power spectrum
    JMenuItem menuItem_fftPow = Handler.instance().createMenuItem("Power Spectrum", -1, -1,
      "Power Spectrum");
    menuItem_fftPow.setActionCommand("14");
    menuItem_fftPow.addActionListener(m_action);
    menu_fft.add(menuItem_fftPow);


    //edit existing chart properties
    JMenuItem menuItem_chartProperties = Handler.instance().createMenuItem("Plot Properties", -1, -1,
      "Show plot properties dialog");
    // Command "10" opens the chart properties dialog. The item is placed last in the Control menu
    // because it is added after the other menus are built.
    menuItem_chartProperties.setActionCommand("10");
    menuItem_chartProperties.addActionListener(m_action);
    menu_control.add(menuItem_chartProperties);

    //main organizer
    JMenuBar menu_bar = new JMenuBar();
    menu_bar.add(menu_exit);
    menu_bar.add(menu_control);
    menu_bar.add(menu_compare);
    menu_bar.add(menu_analyze);
    setJMenuBar(menu_bar);
    setTitle("Compare Data Dialog");
    setIconImage(Handler.instance().getFrameIcon());
    // pack runs after the menu bar is set so the bar is included in the frame's preferred size.
    pack();
  }//end of createMenus


  /** method to add newly created chart to the selected dialog as additional tab
   * @param chartName - String to use as a label on the plot tab
   * @param inputChart - LabeledChart - new chart object
   */
  public void addChart(String chartName, LabeledChart inputChart)
  {
    // Each chart is wrapped in a PrintableChartPanel. The print action casts the selected tab's
    // component back to that type.
    PrintableChartPanel chartPanel = new PrintableChartPanel(inputChart);
    //add hot spot map to allow mouse on mouse functionality
    SimpleHotSpotMap plotHotSpotMap = new SimpleHotSpotMap();
    chartPanel.setHotSpotMap(plotHotSpotMap);
    //add chart as a new tab to existing panel
    m_tabPanel.addTab(chartName, chartPanel);
    this.validate();
  }//end of add chart method

  /** method to remove selected chart from the Plot2D Dialog
   * @param chartName String - title of the tab to remove
   */
  public void removeChart(String chartName)
  {
    // The name must match an existing tab title. Otherwise indexOfTab returns -1 and removeTabAt
    // throws IndexOutOfBoundsException.
    int index = m_tabPanel.indexOfTab(chartName);
    m_tabPanel.removeTabAt(index);
    this.validate();
  }

  //asks the user for the Y range limits
  private static Element askYRangeLimits(String[] sources, Spectra2DChart chart)
  {
    Element yRangeEl = null;
    JPanel panel = new JPanel();
    panel.setLayout(new GridLayout(2,2));
    panel.add(new JLabel("Min Y value"));
    //min Y text field
    String[] hlp = new String[1];
    hlp[0] = "Low Y constraint - min allowed value";
    JTextField minText = Handler.instance().createTextField("0", 100, 20, hlp);
    panel.add(minText);
    panel.add(new JLabel("Max Y value"));
    String[] maxHlp = new String[1];
    maxHlp[0] = "High Y constraint - max allowed value";
    JTextField maxText = Handler.instance().createTextField("0", 100, 20, maxHlp);
    panel.add(maxText);
    //get range of the chart and place it in text fields
    if(sources.length == 1)
    {
      SimulationChartableModel2D selectedModel = chart.getSeries(sources[0]);
      double[] result = selectedModel.getMinMaxY();
      minText.setText(UtilsLeo.trimDoubleToString(result[0], 3));
      maxText.setText(UtilsLeo.trimDoubleToString(result[1], 3));
    } else
    {
      double[] result = chart.getYAxisRange("left");
      minText.setText(UtilsLeo.trimDoubleToString(result[0], 3));
      maxText.setText(UtilsLeo.trimDoubleToString(result[1], 3));
    }
    //ask for the parameters
    String[] choice = {"Set Limits", "Cancel"};
    int val = 0;
    boolean keepAsking = true;
    while(keepAsking)
    {
      val = JOptionPane.showOptionDialog(UtilsLeo.getFrame(),
        panel, "Set Y range limits",
        JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE,
        null, choice, choice[0]);
      // Only the Cancel button (index 1) returns null. Closing the window returns
      // JOptionPane.CLOSED_OPTION (-1), which falls into validation, so the dialog reappears until
      // the input is valid or Cancel is pressed.
      if(val == 1)
      {//user selected cancel -> stop the task
        yRangeEl = null;
        keepAsking = false;
      } else
      {//OK or dialog closed -> validate the input data
        //check for correctness of input data
        String minStr = minText.getText().trim();
        boolean isMinOK = UtilsLeo.isDoubleString(minStr);
        if(isMinOK)
        { //constraint is OK -> return special border of the component to original
          // Here true marks the field as valid, which resets its border. False marks it as
          // invalid.
          Handler.instance().setSpecialBorder(minText, true);
          // The element is rebuilt on each pass, so a bad max only leaves a partial element until
          // the next loop. The loop never exits in that state.
          yRangeEl = new Element("YRange");
          Element minEl = new Element("min").setText(minText.getText().trim());
          yRangeEl.addContent(minEl);
          //check high
          String maxStr = maxText.getText().trim();
          boolean isMaxOK = UtilsLeo.isDoubleString(maxStr);
          if(isMaxOK)
          {
            Element maxEl = new Element("max").setText(maxText.getText().trim());
            yRangeEl.addContent(maxEl);
            keepAsking = false;
          } else
          {//high parameter is NOT OK -> set special border
            Handler.instance().setSpecialBorder(maxText, false);
          }
        } else
        { //constraint is NOT OK -> set special border
          Handler.instance().setSpecialBorder(minText, false);
        }

      }//end of else
    }//end of while loop
    return yRangeEl;
  }//end of askYRangeLimits method

  /**
   * Asks for smoothing window parameters and returns a FilterWindow element with FilterType,
   * NumberPts, start and end children, or null if the dialog is cancelled or closed.
   */
  private static Element askSmoothingWindow(String[] sources, Spectra2DChart chart)
  {
    Element filterWindowEl = null;
    JPanel panel = new JPanel();
    GridBagLayout panelLayout = new GridBagLayout();
    panel.setLayout(panelLayout);
    GridBagConstraints c = new GridBagConstraints(0,0,1,1,0,0,
      GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5,5,5,5), 0,0);
    String[] desc = {"Please select parameters", "For the smoothing window"};
    JLabel textLabel = new JLabel(Handler.instance().assembleHtml(desc));
    textLabel.setPreferredSize(new Dimension(250, 80));
    c.gridwidth=2;
    panelLayout.setConstraints(textLabel, c);
    panel.add(textLabel);

    c.gridwidth=1;
    c.gridx=0;
    c.gridy=1;
    c.anchor = GridBagConstraints.WEST;
    JLabel label1 = new JLabel("Filter type");
    panelLayout.setConstraints(label1, c);
    panel.add(label1);
    //add second row
    c.gridx=0;
    c.gridy=2;
    JLabel label2 = new JLabel("Window width(pts)");
    panelLayout.setConstraints(label2, c);
    panel.add(label2);
    //another row
    c.gridx=0;
    c.gridy=3;
    JLabel label3 = new JLabel("Start position(X value)");
    panelLayout.setConstraints(label3, c);
    panel.add(label3);
    c.gridx=0;
    c.gridy=4;
    JLabel label4 = new JLabel("End position(X value)");
    panelLayout.setConstraints(label4, c);
    panel.add(label4);
    //add data/parameters
    String[] hints = {"Please select filter type"};
    c.gridx=1;
    c.gridy=1;
    c.anchor = GridBagConstraints.CENTER;
    JComboBox filterCombo = Handler.instance().createComboBox(110, 25, hints);
    // The combo choices come straight from FilterWindow.FILTER_TYPES. Index 0 is the default, so
    // that array must not be empty.
    DefaultComboBoxModel filterModel = new DefaultComboBoxModel(FilterWindow.FILTER_TYPES);
    filterCombo.setModel(filterModel);
    filterCombo.setSelectedIndex(0); //first filter type is default
    panelLayout.setConstraints(filterCombo, c);
    panel.add(filterCombo);
    //number of pts
    c.gridx=1;
    c.gridy=2;
    hints[0] = "Please set the number of points in the window";
    JTextField widthField = Handler.instance().createTextField("5", 110, 25, hints);
    panelLayout.setConstraints(widthField, c);
    panel.add(widthField);

    //start position
    c.gridx=1;
    c.gridy=3;
    hints[0] = "Please set the starting position";
    JTextField startField = Handler.instance().createTextField("0", 110, 25, hints);
    panelLayout.setConstraints(startField, c);
    panel.add(startField);

    //end position
    c.gridx=1;
    c.gridy=4;
    hints[0] = "Please set the end position";
    // "all" is only the initial text. It is overwritten below by the series or axis X range.
    JTextField endField = Handler.instance().createTextField("all", 110, 25, hints);
    panelLayout.setConstraints(endField, c);
    panel.add(endField);

    //get range of the chart and place it in text fields
    if(sources.length == 1)
    {
      SimulationChartableModel2D selectedModel = chart.getSeries(sources[0]);
      double[] result = selectedModel.getMinMaxX();
      startField.setText(UtilsLeo.trimDoubleToString(result[0], 1));
      endField.setText(UtilsLeo.trimDoubleToString(result[1], 1));
    } else
    {
      double[] result = chart.getXAxisRange();
      startField.setText(UtilsLeo.trimDoubleToString(result[0], 1));
      endField.setText(UtilsLeo.trimDoubleToString(result[1], 1));
    }
    //ask for the parameters
    String[] choice = {"Set Window", "Cancel"};
    int val = 0;
    boolean keepAsking = true;
    while(keepAsking)
    {
      val = JOptionPane.showOptionDialog(UtilsLeo.getFrame(),
        panel, "Set Smoothing Window",
        JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE,
        null, choice, choice[0]);
      // Unlike the Y range dialog, a closed window (-1) also ends the loop here and returns null.
      if(val != 0)
      {//user selected cancel or closed the dialog -> stop the task
        keepAsking = false;
      } else
      {//val = 0 (OK) -> validate the input data
        String widthStr = widthField.getText().trim();
        String startStr = startField.getText().trim();
        // Only width and start are checked as numbers. The end text is passed on as typed, and
        // width is accepted as any double, for example "5.5".
        if(!UtilsLeo.isDoubleString(widthStr) || !UtilsLeo.isDoubleString(startStr))
        {
          //constraint is NOT OK -> set special border
          if(!UtilsLeo.isDoubleString(widthStr))
            Handler.instance().setSpecialBorder(widthField, true);
          else
            Handler.instance().setSpecialBorder(widthField, false);

          if(!UtilsLeo.isDoubleString(startStr))
            Handler.instance().setSpecialBorder(startField, true);
          else
            Handler.instance().setSpecialBorder(startField, false);

        } else
        {
          keepAsking = false;
          filterWindowEl = new Element("FilterWindow");
          // The cast holds because the combo model is built from FILTER_TYPES, and a String value
          // is required by the cast.
          Element filterTypeEl = new Element("FilterType").setText((String)filterCombo.getSelectedItem());
          filterWindowEl.addContent(filterTypeEl);
          Element widthEl = new Element("NumberPts").setText(widthStr);
          filterWindowEl.addContent(widthEl);
          Element startEl = new Element("start").setText(startField.getText().trim());
          filterWindowEl.addContent(startEl);
          Element endEl = new Element("end").setText(endField.getText().trim());
          filterWindowEl.addContent(endEl);
        }//end of else
      }//end of else
    }//end of while loop
    return filterWindowEl;
  }//end of askSmoothingWindow method

  //overridden to size and center the window when it is shown
  @Override
  public void setVisible(boolean visible)
  {
    // Sizing to 50/50 and centering happens only when showing and when UtilsLeo.visibleWindowAlt
    // returns false. super.setVisible always runs.
    if(!UtilsLeo.visibleWindowAlt(visible, this))
      if(visible) UtilsLeo.sizeCenterDialog(this, 50, 50);
    super.setVisible(visible);
  }

  /** test mainline method
   * @param args String[]
   */
  public static void main(String[] args)
  {
    Handler.instance().configureLog();
    Handler.instance().setLookFeel();
    CompareDataPlotDialog dialog = new CompareDataPlotDialog();
    dialog.setVisible(true);
  }

  //listener
  final class MenuActionListener implements ActionListener
  {
    private CompareDataPlotDialog owner;

    MenuActionListener()
    {
      super();
      owner = CompareDataPlotDialog.this;
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
      // The cast assumes every registered source is a JMenuItem, which holds for the items in
      // createMenus.
      JMenuItem tempItem = (JMenuItem)e.getSource();
      String actionCommand = tempItem.getActionCommand();
      //set action according to selection
      if(actionCommand.equals("1")) //exit
      {
        // Posting WINDOW_CLOSING reuses the window listener, so the controller's close logic runs
        // exactly as for the title bar button.
        owner.processWindowEvent(new WindowEvent(owner, WindowEvent.WINDOW_CLOSING));
      } else if(actionCommand.equals("2")) //select series from currently active plot to show
      {
        //get currently selected chart
        String chartName = owner.m_tabPanel.getTitleAt(owner.m_tabPanel.getSelectedIndex());
        //get chart
        Spectra2DChart curChart = CompareDataCntl.instance().getChart(chartName);
        if(curChart == null)
        { //NO chart selected ->pop up message and return
          String[] display = new String[2]; display[0] = "Please select the Tab with the chart";
          display[1] = "Selected name: "+chartName+" does NOT correspond to valid chart";
          Handler.instance().popMessage(display, "NO chart selecvted", "warning");
          return;
        }
        //get list of available series
        String[] activeSeries = curChart.getSeriesNames(20); //active(visible ) series
        String[] hiddenSeries = curChart.getSeriesNames(10); //hidden series
        //merge into one array
        boolean[] activeFlags = null;
        boolean[] hiddenFlags = null;
        int count = 0;
        if(activeSeries != null)
        {
          count = activeSeries.length;
          activeFlags = new boolean[count];
          Arrays.fill(activeFlags, true);
        }
        if(hiddenSeries != null)
        {
          hiddenFlags = new boolean[hiddenSeries.length];
          count += hiddenSeries.length;
          Arrays.fill(hiddenFlags, false);
        }

        // Active series come first, then hidden ones, so that allSeries[i] and selectedFlags[i]
        // describe the same series. For example, 2 active and 3 hidden give flags
        // {true,true,false,false,false}.
        String[] allSeries = new String[count];
        boolean[] selectedFlags = new boolean[count];

        if(activeSeries != null)
        {
          System.arraycopy(activeSeries, 0, allSeries, 0, activeSeries.length);
          System.arraycopy(activeFlags, 0, selectedFlags, 0, activeFlags.length);
        }
        if(hiddenSeries != null)
          if(activeSeries != null)
          {
            System.arraycopy(hiddenSeries, 0, allSeries, activeSeries.length, hiddenSeries.length);
            System.arraycopy(hiddenFlags, 0, selectedFlags, activeSeries.length, hiddenFlags.length);
          } else
          {
            System.arraycopy(hiddenSeries, 0, allSeries, 0, hiddenSeries.length);
            System.arraycopy(hiddenFlags, 0, selectedFlags, 0, hiddenFlags.length);
          }
        //ask for selection
        String[] display = new String[4];
        display[0] = "All the plot series of the current chart are listed.";
        display[1] = "Check mark next to the name indicate active series";
        display[2] = "Check mark next to the name indicate active series";
        display[3] = "Other series are hidden. Toggled between active and hidden state by selecting the record";
        //call special dialog for this
        OptionsCheckBoxSelection dialog = new OptionsCheckBoxSelection(UtilsLeo.getFrame(),
          display, selectedFlags, allSeries);
        dialog.setVisible(true);
        boolean[] selections = dialog.getSelection();
        //disperse properly the series
        ArrayList<String> hiddenList = new ArrayList<String>();
        ArrayList<String> activeList = new ArrayList<String>();
        // The dialog's selection array is assumed to be index-aligned with allSeries.
        for(int i=0; i<selections.length; i++)
        {
          if(selections[i]) activeList.add(allSeries[i]);
          else hiddenList.add(allSeries[i]);
        }
        //if nothing is left active the chart is removed
        if(!activeList.isEmpty())
        {
          String[] activates = new String[activeList.size()];
          activeList.toArray(activates);
          //activate these series
          curChart.activateSeries(activates);
          if(!hiddenList.isEmpty())
          {
            String[] hiddens = new String[hiddenList.size()];
            hiddenList.toArray(hiddens);
            //set them hidden
            curChart.hideSeries(hiddens);
          }
        } else
        { //remove this plot as it is left without any data to display
          CompareDataCntl.instance().removeChart(chartName);
        }
      } else if(actionCommand.equals("3")) //print chart of active tab
      {
        //Print the same on paper
        PrinterJob pj = PrinterJob.getPrinterJob();
        // The cast relies on addChart having wrapped every tab in a PrintableChartPanel.
        PrintableChartPanel chartPanel = (PrintableChartPanel)owner.m_tabPanel.getComponentAt(owner.m_tabPanel.getSelectedIndex());
        Handler.instance().printChart(chartPanel, pj, owner);
      } else if(actionCommand.equals("4")) //save image to file
      {
        JComponent chartPanel = (JComponent) owner.m_tabPanel.getComponentAt(owner.m_tabPanel.getSelectedIndex());
        Handler.instance().saveImage(chartPanel);
      } else if(actionCommand.equals("17")) //export data to file
      {
        //get selected series
        String[] display = new String[2];
        display[0] = "Please select one data series";
        display[1] = "For data export";
        //get currently selected chart
        String chartName = owner.m_tabPanel.getTitleAt(owner.m_tabPanel.getSelectedIndex());
        //get chart
        Spectra2DChart curChart = CompareDataCntl.instance().getChart(chartName);
        if(curChart == null)
        { //NO chart selected ->pop up message and return
          String[] errorMsg = new String[2]; errorMsg[0] = "Please select the Tab with the chart";
          errorMsg[1] = "Selected name: "+chartName+" does NOT correspond to valid chart";
          Handler.instance().popMessage(errorMsg, "NO chart selecvted", "warning");
          return;
        }
        //get list of available series
        String[] series = curChart.getSeriesNames(20);
        //nothing is selected initially
        boolean[] activeFlags = null;
        int count = series.length;
        activeFlags = new boolean[count];
        Arrays.fill(activeFlags, false);
        //ask for selection
        OptionsCheckBoxSelection dialog = new OptionsCheckBoxSelection(UtilsLeo.getFrame(),
          display, activeFlags, series);
        dialog.setVisible(true);
        String[] selected = dialog.getSelectedRecords();
        // A null result means nothing was selected and goes to the warning branch. The export uses
        // only selected[0].
        if(selected != null && selected.length<=1)
        {
          //get model key
          SimulationChartableModel2D model = curChart.getSeries(selected[0]);
          SpectraDataProcessModel processModel;
          // Export works only for spectra-backed series. The model chain is cast down to
          // SpectraDataProcessModel, and its model at index 0 is written.
          if(model instanceof SpectraChartDataModel2D)
          {
            SpectraChartDataModel2D spectraModel = (SpectraChartDataModel2D)model;
            processModel = (SpectraDataProcessModel) spectraModel.getModel();
            SpectralDataProcessorFileExport writer = new SpectralDataProcessorFileExport();
            writer.writeData(processModel.getModel(0));
          } else
          {
            String[] output = {"Export of the selected data type", "Is not currently supported here"};
            Handler.instance().popMessage(output, "Export not supported", "info");
          }
        } else
        {
          // Reuses the prompt array for the error text, since the prompt is no longer needed.
          display[0] = "Only one series can be selected, operation is aborted";
          display[1] = "Please try again";
          Handler.instance().popMessage(display, "No Parameters Selected", "warning");
          return;
        }
      } else if(actionCommand.equals("10"))  //chart properties selected - activate chart properties dialog from  ui package
      {
        //get currently selected chart
        String chartName = m_tabPanel.getTitleAt(m_tabPanel.getSelectedIndex());
        Spectra2DChart curChart = CompareDataCntl.instance().getChart(chartName);
        if(curChart == null)
        { //NO chart selected ->pop up message and return
          String[] display = new String[2]; display[0] = "Please select the Tab with the chart";
          display[1] = "Selected name: "+chartName+" does NOT correspond to valid chart";
          Handler.instance().popMessage(display, "NO chart selecvted", "warning");
          return;
        }
        ChartProperties chartProperties = curChart.getChartProperties();
        ChartConfigDialog dialog = new ChartConfigDialog(UtilsLeo.getFrame(), chartProperties);
        dialog.setVisible(true);
        //if data was modified -> update charts and tables
        String[] names = CompareDataCntl.instance().getChartNames();
        for(int i=0; i<names.length; i++)
        {
          Spectra2DChart chart= CompareDataCntl.instance().getChart(names[i]);
          //update all charts IF necessary
          ChartProperties prop = chart.getChartProperties();
          // isUpdate false means a redraw in place is enough. True means the chart object must be
          // rebuilt and its tab component replaced.
          if(!prop.isUpdate())
          { //just do quick update without changing the whole frame
            chart.updateChart();
          } else //should do full update
          {
            LabeledChart ch = chart.fullChartUpdate();
            java.awt.Component comp;
            // The rebuilt panel is placed at the currently selected tab index, whichever chart
            // names[i] is. This matches only when the updated chart is the one on the selected
            // tab.
            int chartPosition = m_tabPanel.getSelectedIndex();
            //change it
            PrintableChartPanel chartPanel = new PrintableChartPanel(ch);
            //add hot spot map to allow mouse on mouse functionality
            SimpleHotSpotMap plotHotSpotMap = new SimpleHotSpotMap();
            chartPanel.setHotSpotMap(plotHotSpotMap);
            comp = m_tabPanel.getComponentAt(chartPosition);
            m_tabPanel.setComponentAt(chartPosition, chartPanel);
            //make sure it is drawn
            validate();
            // Clearing the flag makes the next properties change take the quick path unless it
            // sets the flag again.
            prop.setUpdate(false);
            //this chart is OK as it is recreated
          }
        }
      } else if(actionCommand.equals("5")) //combine spectral data from two plots - compare-> differnce
      {
        String[] display = {"", "Note: Selected series have check mark next to the record"};
        // Mode numbers passed to processPlotData: 4 difference, 5 average, 6/7/8
        // first/second/third derivative, 10 smoothing window, 11 Y limits, 12 forward FFT, 13
        // power spectrum. Modes 4 and 5 need two series.
        int mode = 4; //difference operation
        //difference and average operations need two series
        if(mode == 4 || mode == 5) display[0] = "Please select TWO plot series for this operation";
        else display[0] = "Please select ONE plot series for this operation";
        //get currently selected chart
        String chartName = owner.m_tabPanel.getTitleAt(owner.m_tabPanel.getSelectedIndex());
        //get chart
        Spectra2DChart curChart = CompareDataCntl.instance().getChart(chartName);
        if(curChart == null)
        { //NO chart selected ->pop up message and return
          String[] errorMsg = new String[2]; errorMsg[0] = "Please select the Tab with the chart";
          errorMsg[1] = "Selected name: "+chartName+" does NOT correspond to valid chart";
          Handler.instance().popMessage(errorMsg, "NO chart selecvted", "warning");
          return;
        }
        //get list of available series
        String[] series = curChart.getSeriesNames(20);
        boolean[] activeFlags = new boolean[series.length];
        Arrays.fill(activeFlags, false);
        //ask for selection
        OptionsCheckBoxSelection dialog = new OptionsCheckBoxSelection(UtilsLeo.getFrame(),
          display, activeFlags, series);
        dialog.setVisible(true);
        String[] selected = dialog.getSelectedRecords();
        if(selected == null)
        {
          display[0] = "No data is selected, operation is aborted";
          display[1] = "Please try again";
          Handler.instance().popMessage(display, "No Parameters Selected", "warning");
          return;
        }
        //if only one is selected and two should be
        if(selected.length == 1 && (mode == 4 || mode == 5))
        {
          display[0] = "Only ONE record is selected. This operation requires TWO records";
          display[1] = "Please try again";
          Handler.instance().popMessage(display, "Only one record selected", "warning");
          return;
        }

        Element additionalInfo = null;
        //special case for smoothing requiring more information
        if(mode > 9)
        {
          if(mode == 10) //smoothing window - ask for more parameters
          {
            additionalInfo = askSmoothingWindow(selected, curChart);
            if(additionalInfo == null) return;
          } else if(mode == 11) //Y range limits
          {
            additionalInfo = askYRangeLimits(selected, curChart);
            if(additionalInfo == null) return;
          }
        }//end of if for special types of modes needing additional parameters
        //pass data for processing
        CompareDataCntl.instance().processPlotData(selected, curChart, mode, additionalInfo);
      } else if(actionCommand.equals("6")) //combine spectral data from two plots - compare-> average
      {
        String[] display = {"", "Note: Selected series have check mark next to the record"};
        // Same flow as difference, but with mode 5 for the average.
        int mode = 5; //average operation
        //difference and average operations need two series
        if(mode == 4 || mode == 5) display[0] = "Please select TWO plot series for this operation";
        else display[0] = "Please select ONE plot series for this operation";
        //get currently selected chart
        String chartName = owner.m_tabPanel.getTitleAt(owner.m_tabPanel.getSelectedIndex());
        //get chart
        Spectra2DChart curChart = CompareDataCntl.instance().getChart(chartName);
        if(curChart == null)
        { //NO chart selected ->pop up message and return
          String[] errorMsg = new String[2]; errorMsg[0] = "Please select the Tab with the chart";
          errorMsg[1] = "Selected name: "+chartName+" does NOT correspond to valid chart";
          Handler.instance().popMessage(errorMsg, "NO chart selecvted", "warning");
          return;
        }
        //get list of available series
        String[] series = curChart.getSeriesNames(20);
        boolean[] activeFlags = new boolean[series.length];
        Arrays.fill(activeFlags, false);
        //ask for selection
        OptionsCheckBoxSelection dialog = new OptionsCheckBoxSelection(UtilsLeo.getFrame(),
          display, activeFlags, series);
        dialog.setVisible(true);
        String[] selected = dialog.getSelectedRecords();
        if(selected == null)
        {
          display[0] = "No data is selected, operation is aborted";
          display[1] = "Please try again";
          Handler.instance().popMessage(display, "No Parameters Selected", "warning");
          return;
        }
        //if only one is selected and two should be
        if(selected.length == 1 && (mode == 4 || mode == 5))
        {
          display[0] = "Only ONE record is selected. This operation requires TWO records";
          display[1] = "Please try again";
          Handler.instance().popMessage(display, "Only one record selected", "warning");
          return;
        }

        Element additionalInfo = null;
        //special case for smoothing requiring more information
        if(mode > 9)
        {
          if(mode == 10) //smoothing window - ask for more parameters
          {
            additionalInfo = askSmoothingWindow(selected, curChart);
            if(additionalInfo == null) return;
          } else if(mode == 11) //Y range limits
          {
            additionalInfo = askYRangeLimits(selected, curChart);
            if(additionalInfo == null) return;
          }
        }//end of if for special types of modes needing additional parameters
        //pass data for processing
        CompareDataCntl.instance().processPlotData(selected, curChart, mode, additionalInfo);
      } else if(actionCommand.equals("15")) //combine plot
      {
          //get chart names for the selections
          String[] chartParams = CompareDataCntl.instance().getChartNames();
          //message
          String[] display = new String[3];
          display[0] = "Please select TWO charts to combine";
          display[1] = "Only charts that currently display ONE parameter";
          display[2] = "Can be combined";
          // The returned values are indices into chartParams. Fewer than two indices aborts, and
          // only the first two are used even if more are chosen.
          int[] results = SelectionOptionPane.showMultipleDialog("Chart Selection", display, chartParams);
          if(results == null || results.length < 2)
          {
            String[] output = new String[2];
            output[0] = "Two charts were NOT selected";
            output[1] = "Please try again";
            Handler.instance().popMessage(output, "No selection", "warning");
            return;
          }//end of if-else for valid selection
          //dispatch data processing to respective module
          if(!CompareDataCntl.instance().combineCharts(chartParams[results[0]], chartParams[results[1]]))
          {
            String[] output = new String[2];
            output[0] = "There was problem combining two charts";
            output[1] = "Please check the log for details";
            Handler.instance().popMessage(output, "Problem combining charts", "warning");
          }//end of if for actual data processing
      } else if(actionCommand.equals("16"))  //split plot
      {
        //get currently selected chart
        String chartName = owner.m_tabPanel.getTitleAt(owner.m_tabPanel.getSelectedIndex());
        // The controller decides whether the selected chart can be split and returns false when it
        // cannot.
        if(!CompareDataCntl.instance().splitCharts(chartName))
        {
          String[] output = new String[2];
          output[0] = "There was a problem splitting the chart";
          output[1] = "Please check the log for details";
          Handler.instance().popMessage(output, "Problem splitting", "warning");
        }
      } else if(actionCommand.equals("7"))  //simple derivative
      {
        String[] display = {"", "Note: Selected series have check mark next to the record"};
        // Single-series operation. Mode 6 is the first derivative.
        int mode = 6; //1st derivative operation
        //difference and average operations need two series
        if(mode == 4 || mode == 5) display[0] = "Please select TWO plot series for this operation";
        else display[0] = "Please select ONE plot series for this operation";
        //get currently selected chart
        String chartName = owner.m_tabPanel.getTitleAt(owner.m_tabPanel.getSelectedIndex());
        //get chart
        Spectra2DChart curChart = CompareDataCntl.instance().getChart(chartName);
        if(curChart == null)
        { //NO chart selected ->pop up message and return
          String[] errorMsg = new String[2]; errorMsg[0] = "Please select the Tab with the chart";
          errorMsg[1] = "Selected name: "+chartName+" does NOT correspond to valid chart";
          Handler.instance().popMessage(errorMsg, "NO chart selecvted", "warning");
          return;
        }
        //get list of available series
        String[] series = curChart.getSeriesNames(20);
        boolean[] activeFlags = new boolean[series.length];
        Arrays.fill(activeFlags, false);
        //ask for selection
        OptionsCheckBoxSelection dialog = new OptionsCheckBoxSelection(UtilsLeo.getFrame(),
          display, activeFlags, series);
        dialog.setVisible(true);
        String[] selected = dialog.getSelectedRecords();
        if(selected == null)
        {
          display[0] = "No data is selected, operation is aborted";
          display[1] = "Please try again";
          Handler.instance().popMessage(display, "No Parameters Selected", "warning");
          return;
        }
        //if only one is selected and two should be
        if(selected.length == 1 && (mode == 4 || mode == 5))
        {
          display[0] = "Only ONE record is selected. This operation requires TWO records";
          display[1] = "Please try again";
          Handler.instance().popMessage(display, "Only one record selected", "warning");
          return;
        }

        Element additionalInfo = null;
        //special case for smoothing requiring more information
        if(mode > 9)
        {
          if(mode == 10) //smoothing window - ask for more parameters
          {
            additionalInfo = askSmoothingWindow(selected, curChart);
            if(additionalInfo == null) return;
          } else if(mode == 11) //Y range limits
          {
            additionalInfo = askYRangeLimits(selected, curChart);
            if(additionalInfo == null) return;
          }
        }//end of if for special types of modes needing additional parameters
        //pass data for processing
        CompareDataCntl.instance().processPlotData(selected, curChart, mode, additionalInfo);
      } else if(actionCommand.equals("8"))  //2nd derivative
      {
        String[] display = {"", "Note: Selected series have check mark next to the record"};
        // Mode 7 is the second derivative, with the same single-series flow.
        int mode = 7; //2nd derivative operation
        //difference and average operations need two series
        if(mode == 4 || mode == 5) display[0] = "Please select TWO plot series for this operation";
        else display[0] = "Please select ONE plot series for this operation";
        //get currently selected chart
        String chartName = owner.m_tabPanel.getTitleAt(owner.m_tabPanel.getSelectedIndex());
        //get chart
        Spectra2DChart curChart = CompareDataCntl.instance().getChart(chartName);
        if(curChart == null)
        { //NO chart selected ->pop up message and return
          String[] errorMsg = new String[2]; errorMsg[0] = "Please select the Tab with the chart";
          errorMsg[1] = "Selected name: "+chartName+" does NOT correspond to valid chart";
          Handler.instance().popMessage(errorMsg, "NO chart selecvted", "warning");
          return;
        }
        //get list of available series
        String[] series = curChart.getSeriesNames(20);
        boolean[] activeFlags = new boolean[series.length];
        Arrays.fill(activeFlags, false);
        //ask for selection
        OptionsCheckBoxSelection dialog = new OptionsCheckBoxSelection(UtilsLeo.getFrame(),
          display, activeFlags, series);
        dialog.setVisible(true);
        String[] selected = dialog.getSelectedRecords();
        if(selected == null)
        {
          display[0] = "No data is selected, operation is aborted";
          display[1] = "Please try again";
          Handler.instance().popMessage(display, "No Parameters Selected", "warning");
          return;
        }
        //if only one is selected and two should be
        if(selected.length == 1 && (mode == 4 || mode == 5))
        {
          display[0] = "Only ONE record is selected. This operation requires TWO records";
          display[1] = "Please try again";
          Handler.instance().popMessage(display, "Only one record selected", "warning");
          return;
        }

        Element additionalInfo = null;
        //special case for smoothing requiring more information
        if(mode > 9)
        {
          if(mode == 10) //smoothing window - ask for more parameters
          {
            additionalInfo = askSmoothingWindow(selected, curChart);
            if(additionalInfo == null) return;
          } else if(mode == 11) //Y range limits
          {
            additionalInfo = askYRangeLimits(selected, curChart);
            if(additionalInfo == null) return;
          }
        }//end of if for special types of modes needing additional parameters
        //pass data for processing
        CompareDataCntl.instance().processPlotData(selected, curChart, mode, additionalInfo);
      } else if(actionCommand.equals("9"))  //3d derivative
      {
        String[] display = {"", "Note: Selected series have check mark next to the record"};
        // Mode 8 is the third derivative, with the same single-series flow.
        int mode = 8; //3rd derivative operation
        //difference and average operations need two series
        if(mode == 4 || mode == 5) display[0] = "Please select TWO plot series for this operation";
        else display[0] = "Please select ONE plot series for this operation";
        //get currently selected chart
        String chartName = owner.m_tabPanel.getTitleAt(owner.m_tabPanel.getSelectedIndex());
        //get chart
        Spectra2DChart curChart = CompareDataCntl.instance().getChart(chartName);
        if(curChart == null)
        { //NO chart selected ->pop up message and return
          String[] errorMsg = new String[2]; errorMsg[0] = "Please select the Tab with the chart";
          errorMsg[1] = "Selected name: "+chartName+" does NOT correspond to valid chart";
          Handler.instance().popMessage(errorMsg, "NO chart selecvted", "warning");
          return;
        }
        //get list of available series
        String[] series = curChart.getSeriesNames(20);
        boolean[] activeFlags = new boolean[series.length];
        Arrays.fill(activeFlags, false);
        //ask for selection
        OptionsCheckBoxSelection dialog = new OptionsCheckBoxSelection(UtilsLeo.getFrame(),
          display, activeFlags, series);
        dialog.setVisible(true);
        String[] selected = dialog.getSelectedRecords();
        if(selected == null)
        {
          display[0] = "No data is selected, operation is aborted";
          display[1] = "Please try again";
          Handler.instance().popMessage(display, "No Parameters Selected", "warning");
          return;
        }
        //if only one is selected and two should be
        if(selected.length == 1 && (mode == 4 || mode == 5))
        {
          display[0] = "Only ONE record is selected. This operation requires TWO records";
          display[1] = "Please try again";
          Handler.instance().popMessage(display, "Only one record selected", "warning");
          return;
        }

        Element additionalInfo = null;
        //special case for smoothing requiring more information
        if(mode > 9)
        {
          if(mode == 10) //smoothing window - ask for more parameters
          {
            additionalInfo = askSmoothingWindow(selected, curChart);
            if(additionalInfo == null) return;
          } else if(mode == 11) //Y range limits
          {
            additionalInfo = askYRangeLimits(selected, curChart);
            if(additionalInfo == null) return;
          }
        }//end of if for special types of modes needing additional parameters
        //pass data for processing
        CompareDataCntl.instance().processPlotData(selected, curChart, mode, additionalInfo);
      } else if(actionCommand.equals("11"))  //smoothing window
      {
        String[] display = {"", "Note: Selected series have check mark next to the record"};
        // Mode 10 triggers askSmoothingWindow after series selection. Its element is passed to
        // processPlotData as additionalInfo.
        int mode = 10; //smoothing window operation
        //difference and average operations need two series
        if(mode == 4 || mode == 5) display[0] = "Please select TWO plot series for this operation";
        else display[0] = "Please select ONE plot series for this operation";
        //get currently selected chart
        String chartName = owner.m_tabPanel.getTitleAt(owner.m_tabPanel.getSelectedIndex());
        //get chart
        Spectra2DChart curChart = CompareDataCntl.instance().getChart(chartName);
        if(curChart == null)
        { //NO chart selected ->pop up message and return
          String[] errorMsg = new String[2]; errorMsg[0] = "Please select the Tab with the chart";
          errorMsg[1] = "Selected name: "+chartName+" does NOT correspond to valid chart";
          Handler.instance().popMessage(errorMsg, "NO chart selecvted", "warning");
          return;
        }
        //get list of available series
        String[] series = curChart.getSeriesNames(20);
        boolean[] activeFlags = new boolean[series.length];
        Arrays.fill(activeFlags, false);
        //ask for selection
        OptionsCheckBoxSelection dialog = new OptionsCheckBoxSelection(UtilsLeo.getFrame(),
          display, activeFlags, series);
        dialog.setVisible(true);
        String[] selected = dialog.getSelectedRecords();
        if(selected == null)
        {
          display[0] = "No data is selected, operation is aborted";
          display[1] = "Please try again";
          Handler.instance().popMessage(display, "No Parameters Selected", "warning");
          return;
        }
        //if only one is selected and two should be
        if(selected.length == 1 && (mode == 4 || mode == 5))
        {
          display[0] = "Only ONE record is selected. This operation requires TWO records";
          display[1] = "Please try again";
          Handler.instance().popMessage(display, "Only one record selected", "warning");
          return;
        }

        Element additionalInfo = null;
        //special case for smoothing requiring more information
        if(mode > 9)
        {
          if(mode == 10) //smoothing window - ask for more parameters
          {
            additionalInfo = askSmoothingWindow(selected, curChart);
            if(additionalInfo == null) return;
          } else if(mode == 11) //Y range limits
          {
            additionalInfo = askYRangeLimits(selected, curChart);
            if(additionalInfo == null) return;
          }
        }//end of if for special types of modes needing additional parameters
        //pass data for processing
        CompareDataCntl.instance().processPlotData(selected, curChart, mode, additionalInfo);
      } else if(actionCommand.equals("12"))  //clip in y direction
      {
        String[] display = {"", "Note: Selected series have check mark next to the record"};
        // Mode 11 triggers askYRangeLimits. With one series selected, the limits are prefilled
        // from that series; otherwise from the left axis.
        int mode = 11; //Y range limit operation
        //difference and average operations need two series
        if(mode == 4 || mode == 5) display[0] = "Please select TWO plot series for this operation";
        else display[0] = "Please select ONE plot series for this operation";
        //get currently selected chart
        String chartName = owner.m_tabPanel.getTitleAt(owner.m_tabPanel.getSelectedIndex());
        //get chart
        Spectra2DChart curChart = CompareDataCntl.instance().getChart(chartName);
        if(curChart == null)
        { //NO chart selected ->pop up message and return
          String[] errorMsg = new String[2]; errorMsg[0] = "Please select the Tab with the chart";
          errorMsg[1] = "Selected name: "+chartName+" does NOT correspond to valid chart";
          Handler.instance().popMessage(errorMsg, "NO chart selecvted", "warning");
          return;
        }
        //get list of available series
        String[] series = curChart.getSeriesNames(20);
        boolean[] activeFlags = new boolean[series.length];
        Arrays.fill(activeFlags, false);
        //ask for selection
        OptionsCheckBoxSelection dialog = new OptionsCheckBoxSelection(UtilsLeo.getFrame(),
          display, activeFlags, series);
        dialog.setVisible(true);
        String[] selected = dialog.getSelectedRecords();
        if(selected == null)
        {
          display[0] = "No data is selected, operation is aborted";
          display[1] = "Please try again";
          Handler.instance().popMessage(display, "No Parameters Selected", "warning");
          return;
        }
        //if only one is selected and two should be
        if(selected.length == 1 && (mode == 4 || mode == 5))
        {
          display[0] = "Only ONE record is selected. This operation requires TWO records";
          display[1] = "Please try again";
          Handler.instance().popMessage(display, "Only one record selected", "warning");
          return;
        }

        Element additionalInfo = null;
        //special case for smoothing requiring more information
        if(mode > 9)
        {
          if(mode == 10) //smoothing window - ask for more parameters
          {
            additionalInfo = askSmoothingWindow(selected, curChart);
            if(additionalInfo == null) return;
          } else if(mode == 11) //Y range limits
          {
            additionalInfo = askYRangeLimits(selected, curChart);
            if(additionalInfo == null) return;
          }
        }//end of if for special types of modes needing additional parameters
        //pass data for processing
        CompareDataCntl.instance().processPlotData(selected, curChart, mode, additionalInfo);
      } else if(actionCommand.equals("13"))  //forward fft
      {
        String[] display = {"", "Note: Selected series have check mark next to the record"};
        // Mode 12 is the forward FFT. No extra parameters are requested.
        int mode = 12; //forward FFT operation
        //difference and average operations need two series
        if(mode == 4 || mode == 5) display[0] = "Please select TWO plot series for this operation";
        else display[0] = "Please select ONE plot series for this operation";
        //get currently selected chart
        String chartName = owner.m_tabPanel.getTitleAt(owner.m_tabPanel.getSelectedIndex());
        //get chart
        Spectra2DChart curChart = CompareDataCntl.instance().getChart(chartName);
        if(curChart == null)
        { //NO chart selected ->pop up message and return
          String[] errorMsg = new String[2]; errorMsg[0] = "Please select the Tab with the chart";
          errorMsg[1] = "Selected name: "+chartName+" does NOT correspond to valid chart";
          Handler.instance().popMessage(errorMsg, "NO chart selecvted", "warning");
          return;
        }
        //get list of available series
        String[] series = curChart.getSeriesNames(20);
        boolean[] activeFlags = new boolean[series.length];
        Arrays.fill(activeFlags, false);
        //ask for selection
        OptionsCheckBoxSelection dialog = new OptionsCheckBoxSelection(UtilsLeo.getFrame(),
          display, activeFlags, series);
        dialog.setVisible(true);
        String[] selected = dialog.getSelectedRecords();
        if(selected == null)
        {
          display[0] = "No data is selected, operation is aborted";
          display[1] = "Please try again";
          Handler.instance().popMessage(display, "No Parameters Selected", "warning");
          return;
        }
        //if only one is selected and two should be
        if(selected.length == 1 && (mode == 4 || mode == 5))
        {
          display[0] = "Only ONE record is selected. This operation requires TWO records";
          display[1] = "Please try again";
          Handler.instance().popMessage(display, "Only one record selected", "warning");
          return;
        }

        Element additionalInfo = null;
        //special case for smoothing requiring more information
        if(mode > 9)
        {
          if(mode == 10) //smoothing window - ask for more parameters
          {
            additionalInfo = askSmoothingWindow(selected, curChart);
            if(additionalInfo == null) return;
          } else if(mode == 11) //Y range limits
          {
            additionalInfo = askYRangeLimits(selected, curChart);
            if(additionalInfo == null) return;
          }
        }//end of if for special types of modes needing additional parameters
        //pass data for processing
        CompareDataCntl.instance().processPlotData(selected, curChart, mode, additionalInfo);
      } else if(actionCommand.equals("14"))  //power spectrum fft
      {
        String[] display = {"", "Note: Selected series have check mark next to the record"};
        // Mode 13 is the power spectrum. No extra parameters are requested.
        int mode = 13; //power spectrum operation
        //difference and average operations need two series
        if(mode == 4 || mode == 5) display[0] = "Please select TWO plot series for this operation";
        else display[0] = "Please select ONE plot series for this operation";
        //get currently selected chart
        String chartName = owner.m_tabPanel.getTitleAt(owner.m_tabPanel.getSelectedIndex());
        //get chart
        Spectra2DChart curChart = CompareDataCntl.instance().getChart(chartName);
        if(curChart == null)
        { //NO chart selected ->pop up message and return
          String[] errorMsg = new String[2]; errorMsg[0] = "Please select the Tab with the chart";
          errorMsg[1] = "Selected name: "+chartName+" does NOT correspond to valid chart";
          Handler.instance().popMessage(errorMsg, "NO chart selecvted", "warning");
          return;
        }
        //get list of available series
        String[] series = curChart.getSeriesNames(20);
        boolean[] activeFlags = new boolean[series.length];
        Arrays.fill(activeFlags, false);
        //ask for selection
        OptionsCheckBoxSelection dialog = new OptionsCheckBoxSelection(UtilsLeo.getFrame(),
          display, activeFlags, series);
        dialog.setVisible(true);
        String[] selected = dialog.getSelectedRecords();
        if(selected == null)
        {
          display[0] = "No data is selected, operation is aborted";
          display[1] = "Please try again";
          Handler.instance().popMessage(display, "No Parameters Selected", "warning");
          return;
        }
        //if only one is selected and two should be
        if(selected.length == 1 && (mode == 4 || mode == 5))
        {
          display[0] = "Only ONE record is selected. This operation requires TWO records";
          display[1] = "Please try again";
          Handler.instance().popMessage(display, "Only one record selected", "warning");
          return;
        }

        Element additionalInfo = null;
        //special case for smoothing requiring more information
        if(mode > 9)
        {
          if(mode == 10) //smoothing window - ask for more parameters
          {
            additionalInfo = askSmoothingWindow(selected, curChart);
            if(additionalInfo == null) return;
          } else if(mode == 11) //Y range limits
          {
            additionalInfo = askYRangeLimits(selected, curChart);
            if(additionalInfo == null) return;
          }
        }//end of if for special types of modes needing additional parameters
        //pass data for processing
        CompareDataCntl.instance().processPlotData(selected, curChart, mode, additionalInfo);
      }
    }//end of actionperformed method
  } //end of listener
}//end of class
