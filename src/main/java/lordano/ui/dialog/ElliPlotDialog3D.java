/*
 * Shows one or more 3D data sources in a tabbed frame, each tab drawn as a rotatable surface, a
 * set of 3D lines or a 2D contour map with a legend of value bands. Each call to setPlotSource
 * appends a PlotRecord, whose index matches its tab, and draws that record's first view. Menu
 * commands then go through ActionHandler to showSurfacePlot, doLineChart or showContourPlot, which
 * all work on m_record[m_selectedIndex]. Most redraws first call syncSelectedRecord, which takes
 * the index from the tab pane and reloads that record's ranges from its source. SurfaceMousePlugin
 * turns clicks on a surface into a value tooltip or a marker, and hiding the frame drops all
 * records and disposes it.
 */
package lordano.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.RepaintManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import lt.monarch.chart.AbstractChartPlugin;
import lt.monarch.chart.ChartObject;
import lt.monarch.chart.Grid;
import lt.monarch.chart.NormalizedMatrix;
import lt.monarch.chart.SimpleChartDataModel3D;
import lt.monarch.chart.View;
import lt.monarch.chart.chart2D.Axis2DX;
import lt.monarch.chart.chart2D.Axis2DY;
import lt.monarch.chart.chart2D.Chart2D;
import lt.monarch.chart.chart2D.ContourMap;
import lt.monarch.chart.chart2D.PlaneMapper2D;
import lt.monarch.chart.chart3D.Axis3D;
import lt.monarch.chart.chart3D.Axis3DX;
import lt.monarch.chart.chart3D.Axis3DY;
import lt.monarch.chart.chart3D.Axis3DZ;
import lt.monarch.chart.chart3D.Chart3D;
import lt.monarch.chart.chart3D.ChartRotator;
import lt.monarch.chart.chart3D.ConnectedSeries3D;
import lt.monarch.chart.chart3D.PlaneMapper3DX;
import lt.monarch.chart.chart3D.PlaneMapper3DY;
import lt.monarch.chart.chart3D.PlaneMapper3DZ;
import lt.monarch.chart.chart3D.Projector3D;
import lt.monarch.chart.chart3D.SurfaceSeries;
import lt.monarch.chart.chart3D.engine.Point3D;
import lt.monarch.chart.legend.Legend;
import lt.monarch.chart.legend.LegendBoxSymbol;
import lt.monarch.chart.mapper.MathAxisMapper;
import lt.monarch.chart.mapper.NormalizedMathRange;
import lt.monarch.chart.marker.Dot3DMarker;
import lt.monarch.chart.view.LabeledChart;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Category;

import lordano.core.Ellipsometry.ElliVariable;
import lordano.core.Math.Parameter;
import lordano.mapping.MappingResults;
import lordano.mapping.MappingResultsHandler;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.PlotToolTipManager;
import lordano.utils.UtilsLeo;
import lordano.utils.chart.ElliChartable3D;
import lordano.utils.chart.ElliPlotSource3D;
import lordano.utils.chart.MapPlotSource;
import lordano.utils.chart.MapResultsSource3D;
import lordano.utils.chart.PrintableChartPanel;
import lordano.utils.chart.SensPlotSource3D;
import lordano.utils.parse.Plot3DFileWriter;

public class ElliPlotDialog3D extends JFrame
{
  /**
   * View types: setPlotSource takes them as viewType, and the PlotView menu items carry them as
   * action commands so ActionHandler can match them.
   */
  public static final String CONTOUR_VIEW = "contour_map";
  public static final String LINE_VIEW = "line_plot";
  public static final String SURFACE_VIEW = "surface_plot";
  private static final Category log = Category.getInstance(ElliPlotDialog3D.class.getName());
  /**
   * Power of ten added after the surface plot's Z axis title when non-zero; doLineChart works out
   * its own local factor instead.
   */
  double m_zCoeff=0D;
  JMenuBar mbar = new JMenuBar();
  /**
   * Font given to every axis title.
   */
  private Font title_fnt = Constants.title_font;
  /**
   * Enabled by the surface and line views and disabled by the contour map, so the absolute/natural
   * switch is only offered for the 3D views.
   */
  JMenuItem abs_value, natural_value;
  JTabbedPane pane;
  /**
   * One record per tab, in tab order, because each setPlotSource call appends one record and adds
   * one tab; set to null when the frame is hidden.
   */
  private PlotRecord[] m_record;
  /**
   * Gradation count used by surface and contour redraws; changed through the Number Grades menu
   * item.
   */
  private int m_grades = 15;
  /**
   * Index of the record every rendering method works on. The change listener and
   * syncSelectedRecord keep it equal to the selected tab, and setPlotSource sets it ahead of the
   * pane so a new record can be drawn before its tab is selected.
   */
  private volatile int m_selectedIndex;

  /**
   * Builds the four menus and routes every menu item to one shared ActionHandler through its
   * action command. No chart exists until setPlotSource is called.
   */
  public ElliPlotDialog3D()
  {
    setTitle("PlotDialog3D");
    this.setIconImage(Handler.instance().getFrameIcon());
    getContentPane().setLayout(new BorderLayout());
    pane = new JTabbedPane();
    pane.setBorder(Constants.getBorder(2, ""));
    getContentPane().add("Center", pane);
    pane.setOpaque(true);
    JMenuItem menuItem, menuItem2, menuItem3;

    JMenu fileMenu = Handler.instance().createMenuElement("Actions", KeyEvent.VK_A);
    menuItem = Handler.instance().createMenuItem("Save", -1, -1, "Save selected plot image");
    menuItem.setActionCommand("save");
    fileMenu.add(menuItem);

    menuItem2 = Handler.instance().createMenuItem("Export", -1, -1, "Export selected plot data to text file");
    menuItem2.setActionCommand("export");
    fileMenu.add(menuItem2);

    menuItem3 = Handler.instance().createMenuItem("Print", -1, -1, "Print selected plot image");
    menuItem3.setActionCommand("print");
    fileMenu.add(menuItem3);

    JMenuItem menuItem4;
    menuItem4 = Handler.instance().createMenuItem("Close", -1, -1, "Close dialog");
    menuItem4.setActionCommand("cancel");
    fileMenu.add(menuItem4);

    JMenu helpMenu = Handler.instance().createMenuElement("PlotView", KeyEvent.VK_P);
    JMenuItem menuItem5;
    menuItem5 = Handler.instance().createMenuItem("Surface", -1, -1, "Show surface plot");
    menuItem5.setActionCommand(SURFACE_VIEW);
    helpMenu.add(menuItem5);

    JMenuItem menuItem6;
    menuItem6 = Handler.instance().createMenuItem("3D Lines", -1, -1, "Show 3D plot");
    menuItem6.setActionCommand(LINE_VIEW);
    helpMenu.add(menuItem6);

    JMenuItem menuItem7;
    menuItem7 = Handler.instance().createMenuItem("ContourMap", -1, -1, "Show contour map plot");
    menuItem7.setActionCommand(CONTOUR_VIEW);
    helpMenu.add(menuItem7);

    JMenu typeMenu = Handler.instance().createMenuElement("ValuesView", KeyEvent.VK_V);
    abs_value = Handler.instance().createMenuItem("Absolute", -1, -1, "Show plot with the absolute Z values");
    abs_value.setActionCommand("absolute_value");
    typeMenu.add(abs_value);

    natural_value = Handler.instance().createMenuItem("Natural", -1, -1, "Show plot with 'natural' - not absolute values of Z");
    natural_value.setActionCommand("natural_value");
    typeMenu.add(natural_value);

    JMenu changeViewMenu = Handler.instance().createMenuElement("ChangeView", KeyEvent.VK_C);
    JMenuItem menuItem8;
    menuItem8 = Handler.instance().createMenuItem("Number Grades", -1, -1, "Number grades for the plot");
    menuItem8.setActionCommand("number_grades");
    changeViewMenu.add(menuItem8);

    mbar.add(fileMenu);
    mbar.add(helpMenu);
    mbar.add(typeMenu);
    mbar.add(changeViewMenu);
    this.setJMenuBar(mbar);
    this.addWindowListener(new WindowCloseHandler());
    final ActionHandler actionHandler = new ActionHandler();
    menuItem.addActionListener(actionHandler);
    menuItem2.addActionListener(actionHandler);
    menuItem3.addActionListener(actionHandler);
    menuItem4.addActionListener(actionHandler);
    menuItem6.addActionListener(actionHandler);
    menuItem5.addActionListener(actionHandler);
    menuItem7.addActionListener(actionHandler);
    abs_value.addActionListener(actionHandler);
    natural_value.addActionListener(actionHandler);
    menuItem8.addActionListener(actionHandler);
    final ElliPlotDialog3D dlg = this;

    // Reacts only when the selected tab differs from m_selectedIndex. Redraw methods set
    // m_selectedIndex before calling pane.setSelectedIndex, so their own selection changes do not
    // trigger another range reload.
    pane.addChangeListener(new ChangeListener()
    {
      public final void stateChanged(ChangeEvent event)
      {
        int index;
        if ((index = dlg.pane.getSelectedIndex()) != dlg.m_selectedIndex)
        {
          dlg.m_selectedIndex = index;
          dlg.syncSelectedRecord();
        }
      }
    });
  }

  /**
   * Defaults to the surface view.
   */
  public void setPlotSource(ElliChartable3D source)
  {
    setPlotSource(source, SURFACE_VIEW);
  }

  @Override
  public void paint(Graphics g)
  {
    // Exceptions thrown while the charts paint are turned into a warning popup instead of
    // propagating out of paint.
    try
    {
      super.paint(g);
    }
    catch (Exception ex)
    {
      String[] details = new String[2];
      details[0] = "Problem rendering chart - some values or range may be invalid";
      details[1] = ex.getMessage();
      Handler.instance().popMessage(details, "Chart rendering", "warning");
    }
  }

  /**
   * Appends a record for the source, adds its tab and draws the requested view. ArrayUtils.add
   * returns a new array one element longer, creating it when m_record is still null. Only
   * SURFACE_VIEW and CONTOUR_VIEW are drawn here; any other viewType leaves the tab with an empty
   * Chart3D and a null plotType. The tab label is the source's chart title, while the chart view
   * carries the source's tab title.
   */
  public void setPlotSource(ElliChartable3D source, String viewType)
  {
    m_record = (PlotRecord[]) ArrayUtils.add(m_record, new PlotRecord(source));
    // Points rendering at the new record before its tab is selected. The pane keeps its current
    // selection until the render call selects this tab.
    m_selectedIndex = m_record.length - 1;
    String chartTitle = source.getChartTitle();
    String tabTitle = source.getTabTitle();
    String tab_Title = tabTitle;
    String title = chartTitle;
    String Type = viewType;
    PlotRecord record = m_record[m_selectedIndex];
    // record.chart stays this Chart3D for the record's whole life; the contour view builds its own
    // Chart2D and swaps only record.view.
    record.chart = new Chart3D();
    record.view = new LabeledChart(record.chart);
    record.view.setTitle(tab_Title);
    PrintableChartPanel chartPanel = new PrintableChartPanel(record.view);
    pane.addTab(title, chartPanel);

    // A NumberFormatException from rendering is replaced by one with a fixed message. One raised
    // by the PlotRecord constructor above propagates as it is.
    try
    {
      if (Type.equals(SURFACE_VIEW))
        showSurfacePlot(true, m_grades);
      else if (Type.equals(CONTOUR_VIEW))
        showContourPlot(0, true);
    }
    catch (NumberFormatException nfe)
    {
      throw new NumberFormatException("SetPlot NumberFormatException");
    }
  }

  /**
   * Returns the selected tab's source, or null when no tab is selected or no record exists at that
   * index, as after hiding has cleared m_record.
   */
  public ElliChartable3D getSource()
  {
    ElliChartable3D result = null;
    int index = pane.getSelectedIndex();
    if (index != -1)
    {
      if (m_record != null && m_record.length > index)
      {
        result = m_record[index].source;
      }
    }
    return result;
  }

  /**
   *
   * @param firstTime boolean
   */
  private void showSurfacePlot(boolean firstTime, int grades)
  {
    // firstTime marks the call from setPlotSource, where the record is new and its tab may not be
    // selected yet, so the pane must not be read. Later calls resync from the selected tab and
    // reload the ranges first.
    if (!firstTime)
      syncSelectedRecord();
    PlotRecord record = m_record[m_selectedIndex];
    MathAxisMapper zMapper;
    MathAxisMapper xMapper = new MathAxisMapper(record.xRange[0], record.xRange[1]);
    MathAxisMapper yMapper = new MathAxisMapper(record.yRange[0], record.yRange[1]);
    //adjust the steps of the X Y axis ranges
    NormalizedMathRange xMathRangeView = (NormalizedMathRange) xMapper.getRange();
    NormalizedMathRange yMathRangeView = (NormalizedMathRange) yMapper.getRange();

    // Each of X and Y asks for at least ten steps and lets its range adjust the step size; the Z
    // range is used as built.
    xMathRangeView.setMinimumSteps(10);
    xMathRangeView.adjustSteps();

    yMathRangeView.setMinimumSteps(10);
    yMathRangeView.adjustSteps();

    zMapper = new MathAxisMapper(record.zRange[0], record.zRange[1]);
    Axis3D xAxis = new Axis3DX(xMapper);
    Axis3D yAxis = new Axis3DY(yMapper);
    Axis3D zAxis = new Axis3DZ(zMapper); //Z axis

    xAxis.setTitle(record.xTitle);
    xAxis.style.setFont("title", title_fnt);
    yAxis.setTitle(record.yTitle);
    yAxis.style.setFont("title", title_fnt);
    // With m_zCoeff at 3.0 the Z title becomes the record's title followed by ' *10^3'; the Z
    // values themselves are not scaled here.
    String zAxisTitle = record.zTitle;
    if (m_zCoeff !=0D)
      zAxisTitle += " *10^" + (int)m_zCoeff;
    zAxis.setTitle(zAxisTitle);
    zAxis.style.setFont("title", title_fnt);

    // Each grid lies in one coordinate plane at 0.0 and is spanned by the other two axes' mappers.
    Grid xGrid = new Grid(new PlaneMapper3DX(0.0), yMapper, zMapper);
    Grid yGrid = new Grid(new PlaneMapper3DY(0.0), xMapper, zMapper);
    Grid zGrid = new Grid(new PlaneMapper3DZ(0.0), xMapper, yMapper); //Z Grid

    NormalizedMatrix normMatrix = record.source.getMatrix();

    // On the first render the plugins are created and plotType is set at once. Setting it here
    // keeps the contour branch below from replacing the panel setPlotSource has just added.
    if (firstTime)
    {
      record.plotType = SURFACE_VIEW;
      record.rotator = new ChartRotator();
      record.surfacePlugin = new SurfaceMousePlugin();
    }
    SurfaceSeries surface = new SurfaceSeries(normMatrix);
    // A grades of zero falls back to 15 here, not to m_grades.
    if (grades == 0)
      grades = 15;
    surface.setFillPalette(ContourMap.createDefaultPalette(grades));
    // On redraws the previous rotator is deactivated, detached and replaced. A failure while
    // removing it is only logged, and the new rotator is still made.
    if (!(firstTime))
    {
      try
      {
        if (record.rotator != null)
        {
          record.rotator.deactivate();
          record.chart.removePlugin(record.rotator);
        }
      }
      catch (Exception e)
      {
        log.warn("Nothing to deactivate");
      }
      record.rotator = new ChartRotator();
    }

    record.chart.reset();

    record.chart.setAxis(xAxis, yAxis, zAxis);
    record.chart.setObjects(new ChartObject[]
                            {xGrid, yGrid, zGrid, xAxis, yAxis, zAxis,
                            surface});

    // The mouse plugin is kept across redraws but given the new SurfaceSeries, so clicks map onto
    // the surface that is now shown.
    if (record.surfacePlugin == null)
      record.surfacePlugin = new SurfaceMousePlugin();
    record.chart.addPlugin(record.surfacePlugin);
    record.surfacePlugin.surface = surface;

    if (record.rotator == null)
      record.rotator = new ChartRotator();
    record.chart.addPlugin(record.rotator);

    // After a contour map the tab holds a panel around a Chart2D. A new view around the record's
    // Chart3D is therefore built and put into the selected tab.
    if (record.plotType != null && record.plotType.equals(CONTOUR_VIEW))
    {
      record.view = new LabeledChart(record.chart);
      PrintableChartPanel chartPanel = new PrintableChartPanel(record.view);
      pane.setComponentAt(pane.getSelectedIndex(), chartPanel);
    }
    record.plotType = SURFACE_VIEW;
    pane.setSelectedIndex(m_selectedIndex);
  }

  /**
   * Takes the record index from the tab pane and reloads that record's ranges from its source,
   * which also undoes any Z scaling doLineChart applied. A tab must be selected: with none, the
   * index is -1 and the array access throws.
   */
  private void syncSelectedRecord()
  {
    m_selectedIndex = pane.getSelectedIndex();
    m_record[m_selectedIndex].refreshRanges();
  }

  private void showContourPlot(int grades, boolean isNewTab)
  {
    // A grades of zero means use m_grades.
    if (grades == 0)
      grades = m_grades;
    // For a new tab the record was just added and the pane may still show another tab. In that
    // case m_selectedIndex is trusted and no resync is done.
    if (isNewTab)
    {
      m_record[m_selectedIndex].plotType = CONTOUR_VIEW;
      int index = m_selectedIndex;
    }
    else
      syncSelectedRecord();
    NormalizedMatrix normMatrix = m_record[m_selectedIndex].source.getMatrix();
    int xResolution = normMatrix.resolutionX;
    int yResolution = normMatrix.resolutionY;
    MathAxisMapper xMapper = new MathAxisMapper();
    MathAxisMapper yMapper = new MathAxisMapper();
    yMapper.setRange(m_record[m_selectedIndex].yRange[0], m_record[m_selectedIndex].yRange[1]);
    xMapper.setRange(m_record[m_selectedIndex].xRange[0], m_record[m_selectedIndex].xRange[1]);
    //adjust the steps of the X Y axis ranges
    NormalizedMathRange xMathRangeView = (NormalizedMathRange) xMapper.getRange();
    NormalizedMathRange yMathRangeView = (NormalizedMathRange) yMapper.getRange();

    xMathRangeView.setMinimumSteps(10);
    xMathRangeView.adjustSteps();

    yMathRangeView.setMinimumSteps(10);
    yMathRangeView.adjustSteps();

    Axis2DX xAxis = new Axis2DX(xMapper);
    Axis2DY yAxis = new Axis2DY(yMapper);

    xAxis.setTitle(m_record[m_selectedIndex].xTitle);
    xAxis.style.setFont("title", title_fnt);
    yAxis.setTitle(m_record[m_selectedIndex].yTitle);
    yAxis.style.setFont("title", title_fnt);
    yAxis.setTitlePosition(1);
    // The contour map is drawn from the normalized matrix on a fresh Chart2D; record.chart keeps
    // its Chart3D for later surface or line views.
    ContourMap contourMap = new ContourMap(new PlaneMapper2D(), normMatrix);
    contourMap.setContourCount(grades);
    Chart2D chart = new Chart2D();
    chart.reset();
    chart.setObjects(new ChartObject[]
                     {contourMap, xAxis, yAxis});
    chart.setYAxis(yAxis);
    chart.setXAxis(xAxis);
    m_record[m_selectedIndex].view = new LabeledChart(chart);
    // Builds one legend entry per grade by splitting the Z range into equal bands. For zRange [0,
    // 30] and 15 grades, del is 2, so entry 0 spans 0 to 2 and entry 14 spans 28 to 30. The colors
    // come from the default palette for the same count.
    Legend.Entry[] gradesTitle = new Legend.Entry[grades];
    double del = Math.abs(m_record[m_selectedIndex].zRange[1] - m_record[m_selectedIndex].zRange[0]) / (double) grades;
    LegendBoxSymbol square;
    Color[] col = ContourMap.createDefaultPalette(grades);
    String title;
    for (int i = 0; i < grades; i++)
    {
      title = UtilsLeo.trimDoubleToString(m_record[m_selectedIndex].zRange[0] + (double) i * del, 3) + "-" +
              UtilsLeo.trimDoubleToString(m_record[m_selectedIndex].zRange[0] + (double) (i + 1) * del, 3);
      square = new LegendBoxSymbol(col[i]);
      gradesTitle[i] = new Legend.Entry(title, square);
    }

    Legend legendTitle = new Legend();
    legendTitle.addEntries(gradesTitle);
    legendTitle.setMaxColumns(5);
    legendTitle.style.setFont(Constants.buttons_font);
    m_record[m_selectedIndex].view.setBottomView(legendTitle);

    PrintableChartPanel chartPanel = new PrintableChartPanel(m_record[m_selectedIndex].view);
    // A new tab is the last one, since setPlotSource has just appended it; otherwise the selected
    // tab's panel is replaced.
    int index = pane.getSelectedIndex();
    if (isNewTab)
      index = pane.getTabCount() - 1;
    pane.setComponentAt(index, chartPanel);
    m_record[m_selectedIndex].plotType = CONTOUR_VIEW;
    // m_selectedIndex is updated before the pane is selected, so the change listener sees no
    // difference and skips a resync.
    m_selectedIndex = index;
    pane.setSelectedIndex(m_selectedIndex);
  }

  /**
   * Draws one connected 3D line per X row of the matrix, each line running along Y, with a legend
   * naming each line's X value. It replaces the contents of the selected record's Chart3D.
   */
  public void doLineChart()
  {
    syncSelectedRecord();
    NormalizedMatrix normMatrix = m_record[m_selectedIndex].source.getMatrix();
    int xResolution = normMatrix.resolutionX;
    int yResolution = normMatrix.resolutionY;
    ConnectedSeries3D[] xLineSeries = new ConnectedSeries3D[xResolution];
    MathAxisMapper zMapper = new MathAxisMapper();
    MathAxisMapper yMapper = new MathAxisMapper();
    MathAxisMapper xMapper = new MathAxisMapper();
    Legend.Entry[] xEntries = new Legend.Entry[xResolution];
    // Rescales Z when its upper bound is far from 1. The exponent is floor(log10|zmax|), and
    // beyond ±2 both bounds are divided by 10 raised to the exponent moved two steps toward zero.
    // For zmax 45000 the exponent is 4, so the bounds are divided by 100 and the title gets '
    // *10^2'. For zmax 0.00012 the exponent is -4, so the bounds are multiplied by 100. The change
    // is made in the record's zRange and lasts until the next syncSelectedRecord.
    double shou = UtilsLeo.log10(Math.abs(m_record[m_selectedIndex].zRange[1]));
    double zAxisCoeff = 0;
    shou = Math.floor(shou);
    if (Math.abs(shou)>2)
    {
      if(shou>0)
        zAxisCoeff = shou - 2;
      else
        zAxisCoeff = shou + 2;
      m_record[m_selectedIndex].zRange[1] =
          m_record[m_selectedIndex].zRange[1] / Math.pow(10., zAxisCoeff);
      m_record[m_selectedIndex].zRange[0] =
          m_record[m_selectedIndex].zRange[0] / Math.pow(10., zAxisCoeff);
    }
    yMapper.setRange(m_record[m_selectedIndex].yRange[0], m_record[m_selectedIndex].yRange[1]);
    xMapper.setRange(m_record[m_selectedIndex].xRange[0], m_record[m_selectedIndex].xRange[1]);
    zMapper.setRange(m_record[m_selectedIndex].zRange[0], m_record[m_selectedIndex].zRange[1]);
    // Only the Z mapper gets a ten-step minimum here; X and Y keep their default steps.
    zMapper.setMinimumSteps(10);
    Axis3D xAxis = new Axis3DX(xMapper);
    Axis3D yAxis = new Axis3DY(yMapper);
    Axis3D zAxis = new Axis3DZ(zMapper);

    xAxis.setTitle(m_record[m_selectedIndex].xTitle);
    xAxis.style.setFont("title", title_fnt);
    yAxis.setTitle(m_record[m_selectedIndex].yTitle);
    yAxis.style.setFont("title", title_fnt);
    String zAxisTitle = m_record[m_selectedIndex].zTitle;
    if (zAxisCoeff !=0D)
      zAxisTitle += " *10^" + (int)zAxisCoeff;
    zAxis.setTitle(zAxisTitle);
    zAxis.style.setFont("title", title_fnt);

    Grid xGrid = new Grid(new PlaneMapper3DX(0.0), yMapper, zMapper);
    Grid yGrid = new Grid(new PlaneMapper3DY(0.0), xMapper, zMapper);
    Grid zGrid = new Grid(new PlaneMapper3DZ(0.0), xMapper, yMapper);

    // Spacing between matrix rows and columns in data units. A range [0, 10] with resolution 6
    // gives a step of 2 and points at 0, 2, and so on up to 10.
    double yStep = (m_record[m_selectedIndex].yRange[1] - m_record[m_selectedIndex].yRange[0]) / (double) (yResolution -
        1);
    double xStep = (m_record[m_selectedIndex].xRange[1] - m_record[m_selectedIndex].xRange[0]) / (double) (xResolution -
        1);

    SimpleChartDataModel3D xLineModel;
    double xVal, yVal, zVal;
    String title;
    // One palette color per line, so each X row gets its own color.
    Color[] colors = ContourMap.createDefaultPalette(xResolution);
    for (int i = 0; i < xResolution; i++)
    {
      xVal = m_record[m_selectedIndex].xRange[0] + i * xStep;
      xLineModel = new SimpleChartDataModel3D();
      for (int j = 0; j < yResolution; j++)
      {
        yVal = m_record[m_selectedIndex].yRange[0] + j * yStep;
        // Matrix values are fractions of the Z range: 0.5 over [100, 300] gives 200. Because
        // zRange may have been rescaled above, the points land in the same units as the Z axis.
        zVal = (normMatrix.z[i][j]) * (m_record[m_selectedIndex].zRange[1] - m_record[m_selectedIndex].zRange[0]) +
               m_record[m_selectedIndex].zRange[0];
        xLineModel.add(new Double(xVal), new Double(yVal), new Double(zVal));
      }
      xLineSeries[i] = new ConnectedSeries3D(xLineModel, xMapper, yMapper, zMapper);
      xLineSeries[i].setLineColor(colors[i]);
      title = m_record[m_selectedIndex].xType;
      title = UtilsLeo.trimWithSignDigit(title, m_record[m_selectedIndex].xUnit, xVal);
      // Legend text is '@' followed by the X type and value as formatted by
      // UtilsLeo.trimWithSignDigit.
      xEntries[i] = new Legend.Entry(new String("@" + title), xLineSeries[i].createLegendSymbol());
    }

    m_record[m_selectedIndex].chart.reset();
    m_record[m_selectedIndex].chart.setAxis(xAxis, yAxis, zAxis);
    // The first six slots hold the three axes and three grids; the line series fill slot 6 onward,
    // in X order.
    ChartObject[] objects = new ChartObject[6 + xResolution];
    objects[0] = xAxis;
    objects[1] = yAxis;
    objects[2] = zAxis;
    objects[3] = xGrid;
    objects[4] = yGrid;
    objects[5] = zGrid;
    for (int i = 6; i < (xResolution + 6); i++)
    {
      objects[i] = xLineSeries[i - 6];
    }
    m_record[m_selectedIndex].chart.setObjects(objects);

    Legend legend = new Legend();
    legend.addEntries(xEntries);
    legend.setMaxColumns(2);
    legend.style.setFont(Constants.buttons_font);
    // After a contour map the tab shows a Chart2D, so a new view around the record's Chart3D is
    // built with the legend on the right. Otherwise the existing view gets the legend and is
    // repainted.
    if (m_record[m_selectedIndex].plotType.equals(CONTOUR_VIEW))
    {
      m_record[m_selectedIndex].view = new LabeledChart(m_record[m_selectedIndex].chart);
      m_record[m_selectedIndex].view.setRightView(legend,100);
      PrintableChartPanel chartPanel = new PrintableChartPanel(m_record[m_selectedIndex].view);
      chartPanel.setBackground(Color.lightGray);
      pane.setComponentAt(pane.getSelectedIndex(), chartPanel);
    }
    else
    {
      m_record[m_selectedIndex].view.setRightView(legend, 100);
      this.repaint();
    }
    // plotType becomes 'line', which matches none of the view constants, so the menu handlers
    // treat it as neither surface nor contour.
    m_record[m_selectedIndex].plotType = "line";
    pane.setSelectedIndex(m_selectedIndex);
  }

  public void setVisible(boolean visible)
  {
    // Packs and centers the frame only when UtilsLeo.visibleWindowAlt returns false for a show
    // request.
    if (!UtilsLeo.visibleWindowAlt(visible, this))
    {
      if (visible)
      {
        this.pack();
        UtilsLeo.sizeCenterDialog(this, 10, 20);
      }
    }
    // Selection always returns to the first tab, which needs at least one tab in the pane.
    // m_selectedIndex is set first, so the change listener does not resync.
    m_selectedIndex=0;
    pane.setSelectedIndex(m_selectedIndex);
    super.setVisible(visible);
    // Hiding is treated as closing: the records are dropped and the frame is disposed.
    if (!visible)
    {
      this.m_record = null;
      this.dispose();
      Runtime.getRuntime().gc();
    }
  }

  /**
   * Redraws the selected record as a surface. It first removes the first Legend among the view's
   * subviews, which a line chart leaves on the shared LabeledChart.
   */
  final void resetSurfacePlot(int grades)
  {
    syncSelectedRecord();
    Enumeration views = m_record[m_selectedIndex].view.getViews();
    while (views.hasMoreElements())
    {
      View v;
      if ((v = (View) views.nextElement()) instanceof Legend)
      {
        m_record[m_selectedIndex].view.removeView(v);
        break;
      }
    }
    showSurfacePlot(false, grades);
  }


  /**
   * Manual test entry. After configuring logging and the look and feel, it asks for a mapping
   * results file and opens two surface tabs, one for each of the first two parameters. Nothing
   * opens when the file chooser returns null.
   */
  public static void main(String[] args)
  {
    Handler.instance().configureLog();
    Handler.instance().setLookFeel();
    File f = Handler.instance().getFile("d:\\clients\\customer\\measurement",
                                        "Select map results file",
                                        null);
    if (f != null)
    {
      MappingResults mappingResults = MappingResultsHandler.loadMappingResults(f);
      ElliPlotDialog3D frame = new ElliPlotDialog3D();
      Parameter[] params = mappingResults.getDataPoint(0).getParam();

      frame.setPlotSource(new MapResultsSource3D(mappingResults, 0,
                                                 params[0].getName() + " Map Test"), ElliPlotDialog3D.SURFACE_VIEW);
      frame.setPlotSource(new MapResultsSource3D(mappingResults, 1,
                                                 params[1].getName() + " Map Test"), ElliPlotDialog3D.SURFACE_VIEW);
      frame.setVisible(true);
    }
  }

  /**
   * Window close handler
   */
  final class WindowCloseHandler extends WindowAdapter
  {
    private ElliPlotDialog3D owner;

    WindowCloseHandler()
    {
      this.owner = ElliPlotDialog3D.this;
    }

    /**
     * Handles only closing events whose source is this frame. They go through setVisible(false),
     * which also disposes the frame and drops its records.
     */
    public final void windowClosing(WindowEvent event)
    {
      Object o;
      if ((o = event.getSource()) == owner)
      {
        this.owner.setVisible(false);
      }
    }
  }

  /**
   * PlotDialog3D menu actions handler
   */
  final class ActionHandler implements ActionListener
  {
    /**
     * Dispatches on the menu item's action command; line_plot, contour_map and surface_plot are
     * the view constants. Print, save and export run only when
     * Handler.instance().checkRegMessage() returns true.
     */
    public final void actionPerformed(ActionEvent event)
    {
      String command;
      if ((command = ((AbstractButton) event.getSource()).getActionCommand()).equals("print"))
      {
        if (!Handler.instance().checkRegMessage())
        {
          return;
        }
        // Page setup and printing run on a new thread after the print dialog is accepted, so the
        // event thread is not held while they run. The selected tab's component is printed, and
        // every tab this class builds holds a PrintableChartPanel.
        final PrinterJob printerJob = PrinterJob.getPrinterJob();
        printerJob.setJobName("3DChart Printing ");
        if (printerJob.printDialog())
        {
          new Thread(
              new Runnable()
          {
            private ActionHandler handler;
            private PrinterJob job;

            {
              handler = ActionHandler.this;
              job = printerJob;
            }

            /**
             * When an object implementing interface <code>Runnable</code> is used
             * to create a thread, starting the thread causes the object's
             * <code>run</code> method to be called in that separately executing
             * thread.
             * <p/>
             * The general contract of the method <code>run</code> is that it may
             * take any action whatsoever.
             *
             * @see Thread#run()
             */
            public final void run()
            {
              ElliPlotDialog3D d = handler.getDialog();
              PrinterJob job = this.job;
              ElliPlotDialog3D dlg = d;
              try
              {
                PageFormat pf = job.pageDialog(job.defaultPage());
                job.setPrintable((PrintableChartPanel) dlg.pane.getSelectedComponent(), pf);
                job.print();
              }
              catch (PrinterException e)
              {
                e.printStackTrace();
              }

              // Turns double buffering back on for the dialog's repaint manager once printing
              // ends, whether or not it failed.
              RepaintManager.currentManager(dlg).setDoubleBufferingEnabled(true);
            }
          }
          ).start();
        }
      }
      else if (command.equals("cancel"))
      {
        final ElliPlotDialog3D d = ElliPlotDialog3D.this;

        d.setVisible(false);
      }
      else if (command.equals("save"))
      {
        ElliPlotDialog3D dlg = ElliPlotDialog3D.this;
        if (Handler.instance().checkRegMessage())
        {
          JComponent component = (JComponent) dlg.pane.getSelectedComponent();
          Handler.instance().saveImage(component);
        }
      }
      else if (command.equals("export"))
      {
        ElliPlotDialog3D dlg = ElliPlotDialog3D.this;
        if (Handler.instance().checkRegMessage())
        {
          ElliChartable3D source;
          // A null source means no tab is selected or its record is gone, and that case gets its
          // own warning.
          if ((source = dlg.getSource()) != null)
          {
            Plot3DFileWriter writer;
            // A false result from writeData shows a warning that points to the log, and the
            // command stops before the success notice.
            if (!(writer = new Plot3DFileWriter()).writeData(source))
            {
              String[] messages = new String[2];
              messages[0] = "Problem exporting data";
              messages[1] = "Please check log file for details";
              Handler.instance().popMessage(messages, "Problem with data export", "warning");
              return;
            }
            String[] message = new String[1];
            message[0] = "Data was exported successfully";
            Handler.instance().popFadeWindow(message);
          }
          else
          {
            String[] messages = new String[1];
            messages[0] = "No chart selected for export";
            Handler.instance().popMessage(messages, "Problem with data export", "warning");
          }
        }
      }
      else if (command.equals("line_plot"))
      {
        doLineChart();
        ElliPlotDialog3D.this.abs_value.setEnabled(true);
        ElliPlotDialog3D.this.natural_value.setEnabled(true);

      }
      else if (command.equals(SURFACE_VIEW))
      {
        resetSurfacePlot(m_grades);
        ElliPlotDialog3D.this.abs_value.setEnabled(true);
        ElliPlotDialog3D.this.natural_value.setEnabled(true);

      }
      else if (command.equals(CONTOUR_VIEW))
      {
        showContourPlot(0, false);
        // The absolute/natural switch is disabled while a contour map is shown and enabled again
        // by the surface and line views.
        ElliPlotDialog3D.this.abs_value.setEnabled(false);
        ElliPlotDialog3D.this.natural_value.setEnabled(false);
      }
      else if (command.equals("absolute_value"))
      {
        // The source is changed and redrawn only when its flag actually flips. The redraw goes to
        // the surface when that is the current view, and to the line chart in any other case.
        if (!m_record[m_selectedIndex].source.isAbsolute())
        {
          m_record[m_selectedIndex].source.setAbsoluteValues(true);
          if (m_record[m_selectedIndex].plotType.equals(SURFACE_VIEW))
            resetSurfacePlot(m_grades);
          else doLineChart();
        }
      }
      else if (command.equals("natural_value"))
      {
        if (m_record[m_selectedIndex].source.isAbsolute())
        {
          m_record[m_selectedIndex].source.setAbsoluteValues(false);
          if (m_record[m_selectedIndex].plotType.equals(SURFACE_VIEW))
            resetSurfacePlot(m_grades);
          else doLineChart();
        }
      }
      else if (command.equals("number_grades"))
      {
        String[] message = new String[1];
        message[0] = "Please input the number of gradations";
        // A null result ends the command. Any integer is accepted and stored as m_grades. Only a
        // contour or surface view is redrawn at once; after a line chart, the new count waits for
        // the next surface or contour render. Zero reaches showSurfacePlot as 15.
        String result = Handler.instance().popInputDialog(message, "Number of Grades", "info");
        if (result == null)
          return;
        int grades;
        try
        {
          grades = Integer.parseInt(result);
        }
        catch (NumberFormatException nfe)
        {
          log.error("Invalid Input number", nfe);
          return;
        }
        m_grades = grades;
        if (m_record[m_selectedIndex].plotType.equals(CONTOUR_VIEW))
          showContourPlot(grades, false);
        else if (m_record[m_selectedIndex].plotType.equals(SURFACE_VIEW))
          showSurfacePlot(false, grades);
      }
    }

    /**
     * Lets the print Runnable reach the dialog from inside its anonymous class.
     */
    final ElliPlotDialog3D getDialog()
    {
      return ElliPlotDialog3D.this;
    }
  }


  /**
   * Surface chart mouse event handler
   */
  final class SurfaceMousePlugin extends AbstractChartPlugin implements MouseListener
  {
    /**
     * Shows and hides the value tooltip over the tab pane.
     */
    private PlotToolTipManager tipManager;
    /**
     * Series the clicks are mapped onto; showSurfacePlot replaces it on each surface render.
     */
    SurfaceSeries surface;
    private ElliPlotDialog3D owner;

    public SurfaceMousePlugin()
    {
      this.owner = ElliPlotDialog3D.this;
      tipManager = new PlotToolTipManager(owner.pane);
    }

    /**
     * Activate the plugin.
     */
    public final void activate()
    {
      // Registers this plugin as a mouse listener on the chart's container. deactivate removes it
      // and prints a note if the removal throws.
      chart().container().addMouseListener(this);
    }

    /**
     * Deactivate the plugin.
     */
    public final void deactivate()
    {
      try
      {
        chart().container().removeMouseListener(this);
      }
      catch (Exception ex)
      {
        System.out.println("Nothing to remove");
      }
    }

    /**
     * Invoced when the mouse button has been clicked (pressed and released)
     * on a component. <p>
     */
    public final void mouseClicked(MouseEvent event)
    {
    }

    /**
     * Invoced when the mouse enters a component. <p>
     */
    public final void mouseEntered(MouseEvent event)
    {
    }

    /**
     * Invoced when the mouse exits a component. <p>
     */
    public final void mouseExited(MouseEvent event)
    {
      event.consume();
    }

    /**
     * Invoced when a mouse button has been pressed on a component. <p>
     */
    public final void mousePressed(MouseEvent event)
    {
      // No lookup is attempted while the selected tab shows a contour map.
      int index = owner.pane.getSelectedIndex();
      if (owner.m_record[index].plotType.equals(CONTOUR_VIEW))
      {
        System.out.println("Contour map - skip");
        return;
      }
      int modifiers = event.getModifiers();
      Graphics g;
      Dot3DMarker marker;
      Point3D point;
      Projector3D projector;
      // Returns silently when there is no 3D projector or the click does not map onto the surface,
      // including when either call throws.
      try
      {
        if ((projector = (Projector3D) chart().projector()) == null)
          return;
        if ((point = surface.mapToSurfacePoint(event.getPoint())) == null)
          return;
      }
      catch (Exception ex)
      {
        return;
      }
      // Modifiers are compared for equality, so a click with a key held down matches neither
      // branch. A right click draws a dot marker at the surface point straight onto the
      // container's update graphics.
      if (modifiers == event.BUTTON3_MASK)
      {
        marker = new Dot3DMarker();
        g = chart().container().getUpdateGraphics();
        marker.setLocation(chart().projector(), point);
        marker.prepare(g);
        marker.draw(g);
        marker.reset();
      }
      else if (modifiers == event.BUTTON1_MASK)
      {
        // A left click turns the point's normalized coordinates into data values as min + fraction
        // * (max - min). With xRange [0, 20] and point.a 0.25, the X value is 5. The tooltip then
        // lists X, Y and Z with their titles.
        PlotRecord record = owner.m_record[owner.m_selectedIndex];
        double value1 = record.xRange[0] +
                        point.a * (record.xRange[1] -
                                                     record.xRange[0]);

        double value2 = record.yRange[0] +
                        point.b * (record.yRange[1] -
                                                     record.yRange[0]);

        double value3 = record.zRange[0] +
                        point.c * (record.zRange[1] -
                                                     record.zRange[0]);
        String xValue = record.xType;
        String yValue = owner.m_record[owner.m_selectedIndex].yType;
        String title = record.zType;
        xValue = UtilsLeo.trimWithSignDigit(xValue, record.xUnit, value1);
        yValue = UtilsLeo.trimWithSignDigit(yValue, record.yUnit, value2);
        // Z is formatted with its unit only when the record's zType is 'ElliAngle'; any other type
        // is printed with two decimals.
        if (title.equals("ElliAngle"))
          title = UtilsLeo.trimWithSignDigit(record.zType, record.zUnit, value3);
        else title =
            UtilsLeo.trimDoubleToString(value3, 2);
        String xs = record.xTitle + " = " + xValue + "; \n" +
                    owner.m_record[owner.m_selectedIndex].yTitle + " = " + yValue +
                    "; \n" +
                    record.zTitle + " = " + title + ";";
        tipManager.showTipWindow(event.getPoint(),
                                 new String("<html><pre>" + xs + "</pre></html>"));
      }
    }

    /**
     * Invoced when a mouse button has been released on a component.
     */
    public final void mouseReleased(MouseEvent event)
    {
      // Only a left-button release hides the tooltip, matching the left press that showed it.
      int modifiers;
      if ((modifiers = event.getModifiers()) == event.BUTTON1_MASK)
        tipManager.hideTipWindow();
    }
  }

  /**
   * Holds everything one tab needs: its source, and the Chart3D with its rotator and mouse plugin.
   * It also keeps the view placed in the tab; the axis titles, units and types; the X, Y and Z
   * ranges read from the source; and plotType, naming the view shown.
   */
  final class PlotRecord implements Cloneable
  {
    public Chart3D chart;
    public ChartRotator rotator;
    public LabeledChart view;
    public SurfaceMousePlugin surfacePlugin;
    public String xType;
    public String yType;
    public String zType;
    public ElliChartable3D source;
    public double[] xRange;
    public double[] yRange;
    public double[] zRange;
    public int xUnit;
    public int yUnit;
    public int zUnit;
    public String xTitle;
    public String yTitle;
    public String zTitle;
    /**
     * SURFACE_VIEW, CONTOUR_VIEW or 'line', or null when setPlotSource was given another view
     * type.
     */
    public String plotType;
    private ElliPlotDialog3D owner;

    /**
     * Copies units, types, titles and ranges from the source, then derives zType from zUnit and
     * remaps zUnit. Types '1', '2' and '3' give unit 20, and 'ElliAngle' gives 0. Types ending in
     * 'Cos' or 'Tan' become 'ElliAngle' with unit 2 or 3. A Z range that is not numeric raises
     * NumberFormatException out of the constructor.
     */
    PlotRecord(ElliChartable3D source)
    {
      this.owner = ElliPlotDialog3D.this;

      this.source = source;

      int[] units = this.source.getUnits();
      this.xUnit = units[0];
      this.yUnit = units[1];
      this.zUnit = units[2];

      this.yType = this.source.getYType();
      this.xType = this.source.getXType();

      this.xTitle = this.source.getXAxisTitle();
      this.yTitle = this.source.getYAxisTitle();
      this.zTitle = this.source.getZAxisTitle();

      updateRanges();
      this.zType = ElliVariable.getVariableType(zUnit);
      if (zType.equals("1") || zType.equals("2") || zType.equals("3"))
        zUnit = 20;
      else if (zType.equals("ElliAngle"))
        zUnit = 0;
      else if (zType.endsWith("Cos"))
      {
        zType = "ElliAngle";
        zUnit = 2;
      }
      else if (zType.endsWith("Tan"))
      {
        zUnit = 3;
        zType = "ElliAngle";
      }
    }

    /**
     * Copies the source's current ranges into the record's arrays. Each array is allocated only
     * once, so later calls overwrite it in place.
     */
    private void updateRanges()
    {
      double xmin;
      double xmax;
      double ymin;
      double ymax;
      double zmin;
      double zmax;

      if (this.xRange == null)
        this.xRange = new double[2];
      // X and Y are read outside the try, so their exceptions propagate unchanged.
      double[] sourceXRange = this.source.getXRange();
      xmin = sourceXRange[0];
      xmax = sourceXRange[1];
      this.xRange[0] = xmin;
      this.xRange[1] = xmax;

      double[] sourceYRange = this.source.getYRange();
      if (this.yRange == null)
        this.yRange = new double[2];
      ymin = sourceYRange[0];
      ymax = sourceYRange[1];
      this.yRange[0] = ymin;
      this.yRange[1] = ymax;
      // A NumberFormatException from the Z range is reported in an error popup and rethrown with
      // the message 'ZAxis Error'.
      try
      {
        if (this.zRange == null)
          this.zRange = new double[2];
        double[] sourceZRange = this.source.getZRange();
        zmin = sourceZRange[0];
        zmax = sourceZRange[1];
        this.zRange[0] = zmin;
        this.zRange[1] = zmax;
      }
      catch (NumberFormatException e)
      {
        String[] message = new String[2];
        // While the constructor is still running, this record is not yet in m_record, so the
        // message reads this record's own Z title, which is set before the ranges are loaded.
        message[0] = "Selected Parameter (" + this.zTitle +
                     ") Values (Z-Axis) are NOT numbers";
        message[1] = "Please Check the Range of Variables and Repeat Plotting";
        Handler.instance().popMessage(message, "3D Plot Error", "error");
        throw new NumberFormatException("ZAxis Error");
      }

    }

    /**
     * Public entry that syncSelectedRecord uses to reload the ranges.
     */
    public final void refreshRanges()
    {
      updateRanges();
    }

    /**
     * Copies the three range arrays and clones the source according to its concrete type; a source
     * that is none of the first three types is cast to SensPlotSource3D. If the source's clone
     * fails, the trace is printed and the copy keeps the original source. The chart, view, rotator
     * and plugin are shared with the original.
     */
    public final Object clone() throws CloneNotSupportedException
    {
      PlotRecord clone;
      (clone = (PlotRecord) super.clone()).zRange = this.zRange.clone();
      clone.xRange = this.xRange.clone();
      clone.yRange = this.yRange.clone();
      try
      {
        if (source instanceof ElliPlotSource3D)
          clone.source = (ElliPlotSource3D) ((ElliPlotSource3D) source).clone();
        else if (source instanceof MapPlotSource)
          clone.source = (MapPlotSource) ((MapPlotSource) source).clone();
        else if (source instanceof MapResultsSource3D)
          clone.source = (MapResultsSource3D) ((MapResultsSource3D) source).clone();
        else clone.source =
            (SensPlotSource3D) ((SensPlotSource3D) source).clone();
      }
      catch (CloneNotSupportedException e)
      {
        e.printStackTrace();
      }
      clone.chart = this.chart;
      return clone;
    }

    /**
     * @return String
     */
    public final String toString()
    {
      // Lists the class name, chart, ranges, units and titles, separated by Constants.SEPARATOR,
      // with a doubled separator between groups.
      final StringBuffer buff = new StringBuffer();
      buff.append(this.getClass().getName());
      buff.append(Constants.SEPARATOR);
      buff.append(chart.toString());
      buff.append(Constants.SEPARATOR);
      buff.append("Xminmax= " + xRange[0] + "," + xRange[1]);
      buff.append(Constants.SEPARATOR);
      buff.append("Yminmax= " + yRange[0] + "," + yRange[1]);
      buff.append(Constants.SEPARATOR);
      buff.append("Zminmax= " + zRange[0] + "," + zRange[1]);
      buff.append(Constants.SEPARATOR);
      buff.append(Constants.SEPARATOR);
      buff.append("Xunit= " + xUnit);
      buff.append(Constants.SEPARATOR);
      buff.append("Yunit= " + yUnit);
      buff.append(Constants.SEPARATOR);
      buff.append("Zunit= " + zUnit);
      buff.append(Constants.SEPARATOR);
      buff.append(Constants.SEPARATOR);
      buff.append("XTitle= " + xTitle);
      buff.append(Constants.SEPARATOR);
      buff.append("YTitle= " + yTitle);
      buff.append(Constants.SEPARATOR);
      buff.append("ZTitle== " + zTitle);
      buff.append(Constants.SEPARATOR);
      return buff.toString();
    }
  }

}
