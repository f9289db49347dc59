package lordano.utils.chart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import lt.monarch.chart.ChartObject;
import lt.monarch.chart.Grid;
import lt.monarch.chart.chart2D.Axis2DX;
import lt.monarch.chart.chart2D.Axis2DY;
import lt.monarch.chart.chart2D.BoxZoomer;
import lt.monarch.chart.chart2D.Chart2D;
import lt.monarch.chart.chart2D.ConnectedSeries;
import lt.monarch.chart.chart2D.PlaneMapper2D;
import lt.monarch.chart.chart2D.ScrollableAxis2DX;
import lt.monarch.chart.legend.Legend;
import lt.monarch.chart.mapper.NormalizedMathRange;
import lt.monarch.chart.mapper.ScrollableMathAxisMapper;
import lt.monarch.chart.marker.SimpleMarkerBase;
import lt.monarch.chart.view.LabeledChart;
import lt.monarch.chart.view.ToolTipManager;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Category;

import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.table.AbstractSpecDataModel;

/**
 * Spectra chart that can handle multiple series
 */
public class Spectra2DChart
{
  public static final int LEFT = 0;
  public static final int RIGHT = 1;
  public static final int HIDDEN = 10;
  public static final int ACTIVE = 20;

  private static Category logger = Category.getInstance(Spectra2DChart.class.getName());
  public static boolean hideIfDeselected = false;

  private Axis2DX xAxis;
  private Axis2DY leftYAxis;
  private Axis2DY rightYAxis;

  /** The tfc chart object */
  private TFCChart2D chart;

  private ChartProperties properties;

  private LabeledChart labeledChart;

  private Legend legend;
  private Map hiddenLeftSeries;
  private Map leftSeries;
  private Map hiddenRightSeries;
  private Map rightSeries;
  private Map hiddenNames;
  private ScrollableMathAxisMapper xMapper;
  private ScrollableMathAxisMapper leftMapper;
  private ScrollableMathAxisMapper rightMapper;
  private ConnectedSeries[] connectedSeries;

  public Spectra2DChart(ChartProperties propIn)
  {
    chart = new TFCChart2D();
    chart.setReference(this);

    // Store properties
    this.properties = propIn;

    // Associate series names with themselves:
    properties.setNamesMap(new HashMap());

    hiddenNames = new HashMap();//initialized for series that are not to be displayed.
  }                             /* constructor() */

  public ChartProperties getChartProperties()
  {
    return properties;
  }

  /**
   * Cut the data from all series
   * @param low double
   * @param high double
   */
  public void limitXRange(double low, double high)
  {
    if (leftSeries != null && !leftSeries.isEmpty())
    {
      for (Iterator series = leftSeries.values().iterator();
                   series.hasNext(); )
      {
        SimulationChartableModel2D sModel = (SimulationChartableModel2D) series.
                                            next();
        sModel.limitXRange(low, high);

      }                         /* over all series */
    }                           /* if there is something to cut */
    if (rightSeries != null && !rightSeries.isEmpty())
    {
      for (Iterator series = rightSeries.values().iterator();
                   series.hasNext(); )
      {
        SimulationChartableModel2D sModel = (SimulationChartableModel2D) series.
                                            next();
        sModel.limitXRange(low, high);

      }                         /* over all series */
    }                           /* if there is something to cut */

  }                             /* limitXRange() */

  public void updateDataSources()
  {
    if (leftSeries != null && !leftSeries.isEmpty())
    {
      for (Iterator series = leftSeries.values().iterator();
                   series.hasNext(); )
      {
        SimulationChartableModel2D sModel = (SimulationChartableModel2D) series.
                                            next();
        sModel.fireChange();

      }                         /* over all series */
    }                           /* if there are series */
    if (rightSeries != null && !rightSeries.isEmpty())
    {
      for (Iterator series = rightSeries.values().iterator();
                   series.hasNext(); )
      {
        SimulationChartableModel2D sModel = (SimulationChartableModel2D) series.
                                            next();
        sModel.fireChange();

      }                         /* over all series */
    }                           /* if there are series */

  }                             /* updateDataSources() */

  /**
   * Get the string presentation
   * @return String[]
   */
  public String[] getXUnitsList()
  {
    String[] labels = null;
    AbstractSpecDataModel model = this.getFirstModel();
    if (model != null)
    {
      String colName = model.getXName();
      labels = UtilsLeo.getArrayField(colName, "Label");
    }
    return labels;
  }                             /* getXUnitsList() */

  /**
   * Only the first series is checked on each side. If the first left series is not a spectra
   * model, the right side is tried next.
   */
  public AbstractSpecDataModel getFirstModel()
  {
    AbstractSpecDataModel model = null;
    Object series;
    if (leftSeries != null && !leftSeries.isEmpty())
    {
      series = leftSeries.values().iterator().next();
      if (series instanceof SpectraChartDataModel2D)
      {
        model = ( (SpectraChartDataModel2D) series).getModel();

      }                         /* if it is spectra model */
    }                           /* at least one series on the left side */
    if (model == null && rightSeries != null && !rightSeries.isEmpty())
    {
      series = rightSeries.values().iterator().next();
      if (series instanceof SpectraChartDataModel2D)
      {
        model = ( (SpectraChartDataModel2D) series).getModel();

      }                         /* if it is spectra model */
    }                           /* if first right exists */
    return model;
  }                             /* getFirstModel() */

  /**
   * Return all models regardless of chartable
   * @return AbstractSpecDataModel[]
   */
  public AbstractSpecDataModel[] getModels()
  {
    AbstractSpecDataModel[] models = null;
    Object series;
    if (leftSeries != null && !leftSeries.isEmpty())
    {
      for (Iterator seriesIt = leftSeries.values().iterator(); seriesIt.hasNext(); )
      {
        if ( (series=seriesIt.next()) instanceof SpectraChartDataModel2D)
        {
          models = (AbstractSpecDataModel[])ArrayUtils.add(models, ((SpectraChartDataModel2D)series).getModel());
        }
      }                         /* over all series */

    }                           /* if there are series */
    if (rightSeries != null && !rightSeries.isEmpty())
    {
      for (Iterator seriesIt = rightSeries.values().iterator(); seriesIt.hasNext();)
      {
        if ( (series=seriesIt.next()) instanceof SpectraChartDataModel2D)
        {
          models = (AbstractSpecDataModel[])ArrayUtils.add(models, ((SpectraChartDataModel2D)series).getModel());
        }
      }                         /* over all series */
    }                           /* if there are series */

    return models;
  }                             /* getModels() */

  public boolean isChartConsistent(Spectra2DChart aChart)
  {
    boolean ret = false;
    AbstractSpecDataModel refModel = aChart.getFirstModel();
    AbstractSpecDataModel check = this.getFirstModel();
    if (refModel != null && check != null)
    {
      ret = refModel.isConsistent(check);

    }
    return ret;
  }                             /* isChartConsistent() */

  public int getXUnit()
  {
    int ret = -1;
    AbstractSpecDataModel model = this.getFirstModel();
    if (model != null)
    {
      ret = model.getUnit();
    }
    return ret;
  }                             /* getXUnit() */

  /**
   * The side is only checked when its first series is a spectra model. Every series on that side
   * is then cast, so a mixed side throws ClassCastException.
   */
  public void setUnit(int unit)
  {
    Object series;
    if (leftSeries != null && !leftSeries.isEmpty())
    {
      series = leftSeries.values().iterator().next();
      if (series instanceof SpectraChartDataModel2D)
      {
        for (Iterator allSeries = leftSeries.values().iterator();
                     allSeries.hasNext(); )
        {
          SpectraChartDataModel2D chartModel = (SpectraChartDataModel2D)
              allSeries.next();
          chartModel.getModel().setUnit(unit);

        }                       /* over all series */
      }                         /* if it is spectra model */
    }                           /* at least one series on the left side */
    if (rightSeries != null && !rightSeries.isEmpty())
    {
      series = rightSeries.values().iterator().next();
      if (series instanceof SpectraChartDataModel2D)
      {
        for (Iterator allSeries = rightSeries.values().iterator();
                     allSeries.hasNext(); )
        {
          SpectraChartDataModel2D chartModel = (SpectraChartDataModel2D)
              allSeries.next();
          chartModel.getModel().setUnit(unit);

        }                       /* over all series */
      }                         /* if it is spectra model */
    }                           /* if first right exists */

    this.properties.setProperty("X axis label", this.getAxisLabel("X"));
    this.updateChart();

  }                             /* setUnit() */

  public void reverseXOrder()
  {

  }

  /**
   * Add series to the chart if x unit is consistent
   * @param series SimulationChartableModel2D
   * @param side int
   * @return boolean
   */
  public boolean addSeriesIfConsistent(SimulationChartableModel2D series,
                                       int side, String[] msg)
  {
    boolean isConsistent = true;
    if ( series instanceof SpectraChartDataModel2D && (this.leftSeries != null || this.rightSeries != null) )
    {
      SpectraChartDataModel2D refSeries;
      if (this.leftSeries != null && !this.leftSeries.isEmpty())
      {
        refSeries = (SpectraChartDataModel2D) this.leftSeries.values().
            iterator().next();
        isConsistent = refSeries.getModel().
                       canMatchConsistent(
            ( (SpectraChartDataModel2D) series).getModel());
        if (!isConsistent)
        {
          msg[0] = ((SpectraChartDataModel2D)series).getModel().getShortSignature() +
          		   "-->" + refSeries.getModel().getShortSignature();
        }
      }                         /* at left exist */
      else if (this.rightSeries != null && !this.rightSeries.isEmpty())
      {
        refSeries = (SpectraChartDataModel2D) this.rightSeries.values().
            iterator().next();
        isConsistent = refSeries.getModel().
                       canMatchConsistent(
            ( (SpectraChartDataModel2D) series).getModel());
        if (!isConsistent)
        {
          msg[0] = ((SpectraChartDataModel2D)series).getModel().getShortSignature() +
          		   "-->" + refSeries.getModel().getShortSignature();
        }
      }                         /* at right exists */
    }                           /* if there is at least of series */
    if (isConsistent)
    {
      this.addSeries(series, side);

    }                           /* if consistent */
    return isConsistent;

  }                             /* addSeriesIfConsistent() */

  public void addSeries(SimulationChartableModel2D series, int side)
  {
    // Add to the list of series:
    if (side == 0)
    {
      if (this.leftSeries == null)
      {
        this.leftSeries = new LinkedHashMap();
      }                         /* no series */
      this.leftSeries.put(series.getSeriesName(), series);
    }                           /* left side */
    else
    {
      if (this.rightSeries == null)
      {
        this.rightSeries = new LinkedHashMap();
      }                         /* no series */
      this.rightSeries.put(series.getSeriesName(), series);
      // Only the right label is refreshed on add. The X and left labels are set in
      // createLabeledChart and setUnit.
      this.properties.setProperty("YR axis label", this.getAxisLabel("YR"));

    }                           /* right side */

    // Update the properties:
    properties.getNamesMap().put(series.getSeriesName(),
                                 series.getSeriesName());

    // Update the chart if tfc chart exists
    if (this.labeledChart != null)
    {
      this.updateChart();

    } /* if chart exists */
  }                             /* addSeries() */

  public SimulationChartableModel2D getSeries(String name)
  {
    SimulationChartableModel2D series = null;
    // Find the original
    String sName = (String) properties.getNamesMap().get(name);
    // See where is this series
    if (this.leftSeries != null && !this.leftSeries.isEmpty())
    {
      series = (SimulationChartableModel2D) leftSeries.get(sName);
    }                           /* if the left map is available */
    if (series==null && this.rightSeries != null && !this.rightSeries.isEmpty())
    {
      series = (SimulationChartableModel2D) this.rightSeries.get(sName);

    }                           /* right map if available */
    return series;

  }                             /* getSeries() */

  /**
   * Returns the active series in insertion order, followed by the hidden ones in HashMap order.
   * Returns null when both are empty.
   */
  public SimulationChartableModel2D[] getAllSeries(int side)
  {
    SimulationChartableModel2D[] series = null;
    Map mapToCheck;
    Map hiddenMap;
    if (side == 0)
    {
      mapToCheck = this.leftSeries;
      hiddenMap = this.hiddenLeftSeries;
    }
    else
    {
      mapToCheck = this.rightSeries;
      hiddenMap = this.hiddenRightSeries;
    }
    // See where are these series
    if (mapToCheck != null && !mapToCheck.isEmpty())
    {
      // Find the original
      int nSeries = mapToCheck.size();
      series = new SimulationChartableModel2D[nSeries];
      int i = 0;
      for (Iterator seriesIt = mapToCheck.values().iterator(); seriesIt.hasNext(); )
      {
        series[i] = (SimulationChartableModel2D)seriesIt.next();
        i++;
      }                         /* over all names */
    }                           /* if the left map is available */
    if (hiddenMap != null && !hiddenMap.isEmpty())
    {
      for (Iterator seriesIt = hiddenMap.values().iterator(); seriesIt.hasNext(); )
      {
        series = (SimulationChartableModel2D[])ArrayUtils.add(series,
            seriesIt.next());
      }                         /* over all series */
    }                           /* if hidden is available */
    return series;

  }                             /* getAllSeries() */

  /**
   * Get all names or get all hidden names
   * @param status int
   */
  public String[] getSeriesNames(int status)
  {
    String[] names = null;
    if (status==Spectra2DChart.ACTIVE)
    {
      // Check properties names:
      if (!properties.getNamesMap().isEmpty())
      {
        Set namesSet = properties.getNamesMap().keySet();
        names = new String[namesSet.size()];
        namesSet.toArray(names);
      }                         /* if there is at least one name */
    } /* for active series names */
    else
    {
      if (!this.hiddenNames.isEmpty())
      {
        Set namesSet = this.hiddenNames.keySet();
        names = new String[namesSet.size()];
        namesSet.toArray(names);
      }                         /* if there is at least one name */
    } /* for hidden series names */

    return names;
  }                             /* getSeriesNames() */

  public void hideSeries(String[] hideNames)
  {
    String[] hidden;
    // First check left side if available
    if (this.leftSeries != null && this.hiddenLeftSeries == null)
    {
      this.hiddenLeftSeries = new HashMap();
    }                           /* if left hidden map available */
    if (this.rightSeries != null && this.hiddenRightSeries == null)
    {
      this.hiddenRightSeries = new HashMap();
    }                           /* if right hidden map available */
    // See which names is on the left:
    if (this.leftSeries != null && !this.leftSeries.isEmpty())
    {
      hidden = this.switchSeriesNames(hideNames, Spectra2DChart.HIDDEN, LEFT);
        // Map the series:
        if (hidden != null)
        {
          // Move rows:
          Spectra2DChart.moveSeries(this.leftSeries, this.hiddenLeftSeries,
                                    hidden);

        } /* if there are names to process */
    } /* for the left side series */
    if (this.rightSeries != null && !this.rightSeries.isEmpty())
    {
      hidden = this.switchSeriesNames(hideNames, Spectra2DChart.HIDDEN, RIGHT);
      // Map the series:
      if (hidden != null)
      {
        // Move rows:
        Spectra2DChart.moveSeries(this.rightSeries, this.hiddenRightSeries,
                                  hidden);

      } /* if there are names to process */
    } /* for the right side series */

    // Update the chart:
    this.updateChart();

  }                             /* hideSeries() */

  /**
   * Check if there are any series in the chart
   * @return boolean true if no series, otherwise false
   */
  public boolean isEmpty(int side)
  {
    boolean empty=true;
    switch (side)
    {
      case LEFT:
      {
        if (this.leftSeries!=null && !this.leftSeries.isEmpty())
        {
          empty = false;
        }/* if exist and is not empty */
        if (this.hiddenLeftSeries!=null && !this.hiddenLeftSeries.isEmpty())
        {
          empty = false;
        }/* if exist and is not empty */
        break;
      }/* for left side */
      case RIGHT:
      {
        if (this.rightSeries!=null && !this.rightSeries.isEmpty())
        {
          empty = false;
        }/* if exist and is not empty */
        if (this.hiddenRightSeries!=null && !this.hiddenRightSeries.isEmpty())
        {
          empty = false;
        }/* if exist and is not empty */
        break;
      }/* for right side */
      // For any side other than LEFT or RIGHT, both sides are checked, including the hidden
      // series.
      default:
      {
        if (this.leftSeries!=null && !this.leftSeries.isEmpty())
        {
          empty = false;
        }/* if exist and is not empty */
        else if (this.hiddenLeftSeries!=null && !this.hiddenLeftSeries.isEmpty())
        {
          empty = false;
        }/* if exist and is not empty */
        else if (this.rightSeries!=null && !this.rightSeries.isEmpty())
        {
          empty = false;
        }/* if exist and is not empty */
        else if (this.hiddenRightSeries!=null && !this.hiddenRightSeries.isEmpty())
        {
          empty = false;
        }/* if exist and is not empty */
      }/* for both sides */
    }
    return empty;
  }/* isEmpty() */


  /**
   * Remove all series per given side
   * @param side int
   * @return boolean
   */
  public boolean removeAllSeries(int side)
  {
    boolean failed=false;
    Map mapToCheck;
    Map hiddenMap;

    if (side==0)
    {
      mapToCheck = this.leftSeries;
      hiddenMap = this.hiddenLeftSeries;
    }/* for left side */
    else
    {
      mapToCheck = this.rightSeries;
      hiddenMap = this.hiddenRightSeries;
    }/* for right side */

    try
    {
      // First check the active series
      if (mapToCheck!=null && !mapToCheck.isEmpty())
      {
        // Find names to remove:
        String key;
        String orig;
        // Removal goes through the iterator, which keeps the iteration valid. namesMap entries are
        // found by value because the series key is the mapped value.
        for (Iterator keys=mapToCheck.keySet().iterator(); keys.hasNext(); )
        {
          key = (String)keys.next();
          // Remove the map
          keys.remove();
          // Also from the properties
          orig = Spectra2DChart.findKeyByValue(this.properties.getNamesMap(), key);
          if (orig != null)
          {
            this.properties.getNamesMap().remove(orig);
          }
        }/* for all series names */
      }/* if there are series names */
      // Then check the hidden:
      if (hiddenMap!=null && !hiddenMap.isEmpty())
      {
        // Find names to remove
        String key;
        String orig;
        for (Iterator keys=hiddenMap.keySet().iterator(); keys.hasNext(); )
        {
          key = (String)keys.next();
          // Remove the map
          keys.remove();
          // Also from the properties
          orig = Spectra2DChart.findKeyByValue(this.hiddenNames, key);
          if (orig != null)
          {
            this.hiddenNames.remove(orig);
          }
        }/* for all series ids */
      }/* if there are series names */
    }
    catch(Exception e)
    {
      logger.error("Problem removing series from the chart", e);
      failed = true;
    }
    // Any exception stops the removal part way through. Entries already removed stay removed, and
    // false is returned.
    return !failed;
  }/* removeAllSeries() */


  /**
   * Remove all series of given spectra
   * @param seriesToCheck Map
   * @param specName String
   */
  private void removeSeriesOfSpec(Map seriesToCheck, String specName)
  {
    // Check all available series:
    ArrayList names = new ArrayList();
    SimulationChartableModel2D series;
    // Keys are gathered before removal, so the map is not modified while it is being iterated.
    // Every series must return a non-null spec name.
    for (Object key : seriesToCheck.keySet())
    {
      series = (SimulationChartableModel2D)seriesToCheck.get(key);
      if (series.getSpecName().equals(specName))
      {
        names.add(key);
      }
    }
    // There are relevant series:
    if (!names.isEmpty())
    {
      String legacyId;
      String name;
      for (Object nKey : names)
      {
        // To remove:
        seriesToCheck.remove( (String) nKey);
        // From the list of names:
        legacyId = Spectra2DChart.findKeyByValue(this.properties.getNamesMap(),
                                                 (String) nKey);
        if (legacyId != null)
        {
          this.properties.getNamesMap().remove(legacyId);
        }
        // From the hidden list of names:
        name = Spectra2DChart.findKeyByValue(this.hiddenNames,
                                             (String) nKey);
        if (name != null)
        {
          this.hiddenNames.remove(name);
        }
      }
    }
  } /* removeSeriesOfSpec() */

  /**
   * Find the key per higher map value
   * @param zeMap Map
   * @param key String
   * @return String
   */
  private static String findKeyByValue(Map zeMap, String key)
  {
    String search = null;
    String chkKey;
    for (Iterator keyIt = zeMap.keySet().iterator(); keyIt.hasNext(); )
    {
      chkKey = (String) keyIt.next();
      if ( ( (String) zeMap.get(chkKey)) != null &&
          ( (String) zeMap.get(chkKey)).equals(key))
      {
        search = chkKey;
        break;
      }
    }
    return search;
  }                             /* findKeyByValue() */

/**
 * Remove all series produced by given spectra
 * @param specName String
 * @return boolean
 */
  public boolean removeAllSpecSeries(String specName)
  {
    boolean ret = true;
    if (this.leftSeries!=null && !this.leftSeries.isEmpty())
    {
      this.removeSeriesOfSpec(this.leftSeries, specName);
    }
    if (this.rightSeries!=null && !this.rightSeries.isEmpty())
    {
      this.removeSeriesOfSpec(this.rightSeries, specName);
    }
    if (this.hiddenLeftSeries!=null && !this.hiddenLeftSeries.isEmpty())
    {
      this.removeSeriesOfSpec(this.hiddenLeftSeries, specName);
    }
    if (this.hiddenRightSeries!=null && !this.hiddenRightSeries.isEmpty())
    {
      this.removeSeriesOfSpec(this.hiddenRightSeries, specName);
    }
    // Update the chart
    if ( (this.leftSeries!=null && !this.leftSeries.isEmpty()) ||
         (this.rightSeries!=null && !this.rightSeries.isEmpty()))
    {
      ret = false;
      this.updateChart();
    }/* if there are still series */
    return ret;
  }/* removeAllSpecSeries() */

  public void activateSeries(String[] activeNames)
  {
    String[] actives;
    // First check left side if available
    if (this.leftSeries != null && this.hiddenLeftSeries != null)
    {
      actives = this.switchSeriesNames(activeNames, Spectra2DChart.ACTIVE, LEFT);
        if (actives != null)
        {
          // Move rows:
          Spectra2DChart.moveSeries(this.hiddenLeftSeries, this.leftSeries,
                                    actives);
        } /* if there are names to process */
    } /* for the left side series */
    if (this.rightSeries != null && this.hiddenRightSeries != null)
    {
      actives = this.switchSeriesNames(activeNames, Spectra2DChart.ACTIVE, RIGHT);
        if (actives != null)
        {
          // Move rows:
          Spectra2DChart.moveSeries(this.hiddenRightSeries, this.rightSeries,
                                    actives);
        } /* if there are names to process */
    } /* if right side series */

    // Update the chart:
    this.updateChart();

  }                             /* activateSeries() */

  /**
   * Move the chart series
   * @param src Map
   * @param dst Map
   * @param activeNames String[]
   */
  private static void moveSeries(Map src, Map dst, String[] activeNames)
  {
    String name;
    ArrayList removeNames = new ArrayList();
    // Go over all names:
    for (int i = 0; i < activeNames.length; i++)
    {
      for (Iterator nKeyIte = src.keySet().iterator(); nKeyIte.hasNext(); )
      {
        name = (String) nKeyIte.next();
        // Check if valid name
        if (activeNames[i].equals(name))
        {
          dst.put(name, src.get(name));
          removeNames.add(name);
        } /* if correct name */
      } /* over all row keys */
    } /* over all given names */

    // Now remove:
    if (!removeNames.isEmpty())
    {
      for (Object delKey : removeNames)
      {
        src.remove(delKey);
      }
    }
  } /* moveSeries() */

  /**
   * Find row keys that need to be modified
   * @param inNames String[]
   * @param actOrDact int
   * @param side int
   * @return String[] list of keys to modify
   */
  private String[] switchSeriesNames(String[] inNames, int actOrDact, int side)
  {
    String[] outNames = null;
    // String that will be used for row keys
    ArrayList elements = new ArrayList();
    if (actOrDact == Spectra2DChart.HIDDEN)
    { // There is something to make hidden
      // Choose a map
      Map mapToCheck;
      if (side==0)
      {
        mapToCheck = this.leftSeries;
      }
      else
      {
        mapToCheck = this.rightSeries;
      }

      // Check all active series names:
      String tableKey;
      for (int i = 0; i < inNames.length; i++)
      {
        for (Iterator keyIt = properties.getNamesMap().keySet().iterator();
                     keyIt.hasNext(); )
        {
          tableKey = (String) keyIt.next();
          if (mapToCheck.containsKey(tableKey))
          {
            if (tableKey.equals(inNames[i]))
            {
              // Add tableKey element
              elements.add(properties.getNamesMap().get(inNames[i]));
            } /* is key names equal given active name */
          } /* is this key among rows */
        } /* two choices for loop for all names */
      } /* for all names */
      if (!elements.isEmpty())
      {
        outNames = new String[elements.size()];
        elements.toArray(outNames);
        // This loop runs over all given names, but only names on this side are moved, so a
        // second call for the other side still finds its own names.
        for (int j = 0; j < inNames.length; j++)
        {
          tableKey = !mapToCheck.containsKey(inNames[j]) ? null :
              (String) properties.getNamesMap().remove(inNames[j]);
          if (tableKey != null)
          {
            this.hiddenNames.put(inNames[j], tableKey);
          } /* if there is such name in the hidden list */
        } /* for all given names */
      } /* if there is something to modify */
    } /* if deactivating series */
    else
    {
      // Choose a map
      Map mapToCheck;
      if (side==0)
      {
        mapToCheck = this.hiddenLeftSeries;
      }
      else
      {
        mapToCheck = this.hiddenRightSeries;
      }

      // Check all hidden series names:
      String tableKey;
      for (int i = 0; i < inNames.length; i++)
      {
        for (Iterator nameIt = this.hiddenNames.keySet().iterator();
                     nameIt.hasNext(); )
        {
          tableKey = (String) nameIt.next();
          if (mapToCheck.containsKey(tableKey))
          {
            if (tableKey.equals(inNames[i]))
            {
              elements.add(this.hiddenNames.get(inNames[i]));
            } /* if names are equal */
          } /* if there is such a series */
        } /* over all hidden names to check */
      } /* for all active name that were used */
      if (!elements.isEmpty())
      {
        outNames = new String[elements.size()];
        elements.toArray(outNames);

        // Now remove names
        for (int j = 0; j < inNames.length; j++)
        {
          tableKey = !mapToCheck.containsKey(inNames[j]) ? null :
              (String) this.hiddenNames.remove(inNames[j]);
          if (tableKey != null)
          {
            properties.getNamesMap().put(inNames[j], tableKey);
          } /* if the matching key was found */
        } /* for all names to remove */
      } /* if there are keys to remove */
    } /* else made active */
    return outNames;
  } /* switchSeriesNames() */

  /**
   * Widens one end of range[0..1] by 1%. It uses 1% of the span when the ends differ, 1% of the
   * end value when they are equal, and 0.01 when that end is zero or within Constants.MIN of it.
   * Example: {2, 12} becomes {1.9, 12} with whichEnd 0, then {1.9, 12.101} with whichEnd 1. The
   * range array is modified in place.
   */
  private static void padRange(double[] range, int whichEnd)
  {
    if (whichEnd == 0)
    {  // Starting point
        if (range[1] != range[0] && range[0] != 0 &&
            Math.abs(range[0]) > Math.abs(Constants.MIN))
        {
          range[0] -= 0.01 * (range[1] - range[0]);
        }
        else if (range[0] != 0 && Math.abs(range[0]) > Math.abs(Constants.MIN))
        {
          range[0] -= 0.01 * range[0];
        }
        else
        {
          range[0] -= 0.01;
        }

      }/* if starting point of the range */
      else
      { // Ending point
        if (range[1] != range[0] && range[1] != 0 &&
            Math.abs(range[1]) > Math.abs(Constants.MIN))
        {
          range[1] += 0.01 * (range[1] - range[0]);
        }
        else if (range[1] != 0 && Math.abs(range[1]) > Math.abs(Constants.MIN))
        {
          range[1] += 0.01 * range[1];
        }
        else
        {
          range[1] += 0.01;
        }

      }                         /* if ending point of the range */

      // Keep the smaller value first
      if (range[0] > range[1])
      {
        double temp = range[0];
        range[0] = range[1];
        range[1] = temp;
      }

  }                             /* padRange() */

  /**
   * The first series is padded twice: once when it seeds the range and again after the loop. Later
   * series only widen the range and are padded once, at the end. On an empty map the final
   * padRange call throws NullPointerException on the null range.
   */
  private double[] computeRange(String type, Map seriesMap)
  {
    double[] range = null;
    boolean isX=false;
    if (type.equals("x"))
    {
      isX = true;
    }/* if computing X range */
    double[] locRange;
    for (Iterator series = seriesMap.values().iterator(); series.hasNext(); )
    {
      SimulationChartableModel2D sModel = (SimulationChartableModel2D) series.
          next();
      // Check first series:
      if (range == null)
      {
        // Set the range:
        if (isX)
        {
          range = sModel.getMinMaxX();
        }
        else
        {
          range = sModel.getMinMaxY();
        }
        // Makes the range bigger:
        Spectra2DChart.padRange(range, 0);
        Spectra2DChart.padRange(range, 1);

      }
      else
      { // Go over the rest of the series and compare the range:
        if (isX)
        {
          locRange = sModel.getMinMaxX();
        }
        else
        {
          locRange = sModel.getMinMaxY();
        }
        if (locRange[0] < range[0])
        {
          range[0] = locRange[0];
        }
        if (locRange[1] > range[1])
        {
          range[1] = locRange[1];
        }
      }
    } /* over all series in the given map */
    // Update the range
    Spectra2DChart.padRange(range, 0);
    Spectra2DChart.padRange(range, 1);
    return range;
  } /* computeRange() */

  public double[] getXAxisRange()
  {
    double[] range = null;
    // First check the range of the left side
    if (this.leftSeries != null && !this.leftSeries.isEmpty())
    {
      range = this.computeRange("x", this.leftSeries);
    } /* check at left series */
    // At the same time check the rightSeries:
    if (this.rightSeries != null && !this.rightSeries.isEmpty())
    {
      if (range != null)
      {
        double[] newRange = this.computeRange("x", this.rightSeries);
        if (newRange[0] < range[0])
        {
          range[0] = newRange[0];
        }
        if (newRange[1] > range[1])
        {
          range[1] = newRange[1];
        }
      } /* if there is already some series */
      else
      {
        range = this.computeRange("x", this.rightSeries);

      } /* else compute */
    } /* this side has at least one series */
    // Returns null when neither side has series; buildChart then dereferences range[0], which
    // throws and is caught by the generic Exception handler there.
    return range;
  } /* getXAxisRange() */

  /**
   * Find the range of Y axis for the selected side
   * @param side String
   * @return double[]
   */
  public double[] getYAxisRange(String side)
  {
    double[] range = null;
    // Any side other than "left", and a left request while the left side is empty, returns the
    // right-side range. Returns null if there are no right series.
    if (side.equals("left") && this.leftSeries!=null && !this.leftSeries.isEmpty())
    {
      range = this.computeRange("y", this.leftSeries);
    }/* if left side range */
    else if (this.rightSeries!=null && !this.rightSeries.isEmpty())
    {
      range = this.computeRange("y", this.rightSeries);
    }/* otherwise right side range */
    return range;
  }/* getYAxisRange() */


  /**
   * Adjust axis digits depending on the range
   * @param diff double
   * @param digits int
   * @param ticks int
   */
  private static int adjustDigits(double diff, int digits, int ticks)
  {
    int newDigits = digits;
    int desDigits;
    double diffStore = Math.abs(UtilsLeo.log10(diff));
    desDigits = (int)Math.ceil(diffStore) + (int)Math.rint(ticks/10);
    // Check if needs more digits !!!
    if (digits < desDigits)
    {
      newDigits = desDigits;
    }/* if need more digits */
    return newDigits;

  }/* adjustDigits() */
  /**
   * Find the label (name and unit) of the axis
   * Some series might not have, is taken from the top series
   * @param axis String
   * @return String
   */
  public String getAxisLabel(String axis)
  {
    String label = "";
    // Axis names other than "X" and "YL" fall through to the right-side label. The right label
    // also comes from getLabelYL of the first right series.
    if (axis.equals("X"))
    {
      if (this.leftSeries!=null && !this.leftSeries.isEmpty())
      {
        label = ((SimulationChartableModel2D)this.leftSeries.values().iterator().next()).getLabelX();
      }/* if left side available */
      else if (this.rightSeries!=null && !this.rightSeries.isEmpty())
      {
        label = ((SimulationChartableModel2D)this.rightSeries.values().iterator().next()).getLabelX();
      }/* if right available */
    }
    else if (axis.equals("YL"))
    {
      // Check if the proposed axis is on the left side:
      if (this.leftSeries!=null && !this.leftSeries.isEmpty())
      {
        label = ((SimulationChartableModel2D)this.leftSeries.values().iterator().next()).getLabelYL();
      }/* if left side available */
    }
    else
    {
      if (this.rightSeries!=null && !this.rightSeries.isEmpty())
      {
        label = ((SimulationChartableModel2D)this.rightSeries.values().iterator().next()).getLabelYL();
      }/* if right available */
    }
    return label;
  }/* getAxisLabel() */

  /**
   * Types 0, 1 and 2 read their color properties. Other types, or a missing color, give black.
   */
  private Color getSpecColor(int specType)
  {
    Color color=Color.BLACK;
    switch(specType)
    {
      case 0://Simulation
      {
        color = (Color)this.properties.getProperty("Simulation_color", null);
        break;
      }
      case 1://Calculation
      {
        color = (Color)this.properties.getProperty("Calculation_color", null);
        break;
      }
      case 2://Measurement
      {
        color = (Color)this.properties.getProperty("Measurement_color", null);
        break;
      }
      default:
      {
        break;
      }
    }/* select the color for the given spectra type */
    if (color==null)
    {
      color=Color.BLACK;
    }/* if color is not available */
    return color;
  }/* getSpecColor() */

  private void rebuildSeries()
  {
    boolean leftAvailable=false;
    boolean rightAvailable=false;
    if (this.leftSeries!=null && !this.leftSeries.isEmpty())
    {
      leftAvailable = true;
    }
    if (this.rightSeries!=null && !this.rightSeries.isEmpty())
    {
      rightAvailable=true;
    }
    // The array is rebuilt from scratch, and num indexes only the series actually added. Skipped
    // deselected series still advance the marker ring, so each series keeps the same marker
    // whether or not others are hidden.
    this.connectedSeries = new ConnectedSeries[0];//reset
    int num=0;
    SimulationChartableModel2D series;
    SeriesRing ring = new SeriesRing();
    if (leftAvailable)
    {
      for (Iterator sIt = this.leftSeries.values().iterator(); sIt.hasNext(); )
      {
        series = (SimulationChartableModel2D)sIt.next();
        if (!series.isDataSelected() && Spectra2DChart.hideIfDeselected)
        {
          ring.nextMarker();//just go to the next one
          continue;
        }/* if deselected and chart hides not selected */
        this.connectedSeries = (ConnectedSeries[])ArrayUtils.add(
            this.connectedSeries, new ConnectedSeries(series,
            											  this.xAxis,
            											  this.leftYAxis));
        // Set the name:
        this.connectedSeries[num].setName(Spectra2DChart.findKeyByValue(
            this.properties.getNamesMap(), series.getSeriesName()));
        // Add series properties if not yet available
        if (!this.properties.hasSeries(this.connectedSeries[num].getName()))
        {
          this.properties.setSeriesProperty(this.connectedSeries[num].getName(),
                                            "Series name",
                                            this.connectedSeries[num].getName());
        } // if series is not yet in the properties
        Color color;
        BasicStroke stroke;
        // Overwrite_color must be present as a Boolean. Unboxing a missing value throws
        // NullPointerException, as does a missing color_coded_lineweight.
        if ((Boolean)this.properties.getProperty("Overwrite_color", null))
        {
          color = this.getSpecColor(series.getSpecType());
          // Find also line width
          int width = ((Integer)this.properties.getProperty("color_coded_lineweight", null)).intValue();
          stroke = new BasicStroke(width);
        }/* for coloring series depending on it spes type */
        else
        {// Decide series colors:
          color = (Color) properties.getSeriesProperty(
              this.connectedSeries[num].getName(), "Series color");
          stroke = (BasicStroke) properties.getSeriesProperty(
              this.connectedSeries[num].getName(), "Line type");
        }

        SimpleMarkerBase marker = ring.nextMarker();
        if (!series.isDataSelected())
        {
          Color disabledColor = Handler.instance().getDisabledColor();
          marker.setFillColor(disabledColor);
          marker.setOutlineColor(disabledColor);
        }/* if there is some data unselected */
        this.connectedSeries[num].setLineColor(color);
        this.connectedSeries[num].setStroke(stroke);
        this.connectedSeries[num].showMarkers(marker);
        num++;
      }/* over all left series */
    }/* if left series is available */
    if (rightAvailable)
    {
      for (Iterator sIt = this.rightSeries.values().iterator(); sIt.hasNext(); )
      {
        series = (SimulationChartableModel2D)sIt.next();
        if (!series.isDataSelected() && Spectra2DChart.hideIfDeselected)
        {
          ring.nextMarker();//just go to the next one
          continue;
        }/* if deselected and chart hides not selected */
        this.connectedSeries = (ConnectedSeries[])ArrayUtils.add(this.connectedSeries,
            new ConnectedSeries(series, this.xAxis, this.rightYAxis));
        // Set the name:
        this.connectedSeries[num].setName(Spectra2DChart.findKeyByValue(
            this.properties.getNamesMap(), series.getSeriesName()));
        // Add series properties if not yet available
        if (!this.properties.hasSeries(this.connectedSeries[num].getName()))
        {
          this.properties.setSeriesProperty(this.connectedSeries[num].getName(),
                                            "Series name",
                                            this.connectedSeries[num].getName());
        } // if series is not yet in the properties
        Color color;
        BasicStroke stroke;
        if ((Boolean)this.properties.getProperty("Overwrite_color", null))
        {
          color = this.getSpecColor(series.getSpecType());
            // Find also line width
          int width = ((Integer)this.properties.getProperty("color_coded_lineweight", null)).intValue();
          stroke = new BasicStroke(width);
        }/* for coloring series depending on it spes type */
        else
        {// Decide series colors:
          color = (Color) properties.getSeriesProperty(
              this.connectedSeries[num].getName(), "Series color");
          //# Set line type
          stroke = (BasicStroke) properties.getSeriesProperty(
              this.connectedSeries[num].getName(), "Line type");
        }


        SimpleMarkerBase marker = ring.nextMarker();
        if (!series.isDataSelected())
        {
          Color disabledColor = Handler.instance().getDisabledColor();
          marker.setFillColor(disabledColor);
          marker.setOutlineColor(disabledColor);
        }/* if there is some data unselected */
        this.connectedSeries[num].setStroke(stroke);
        this.connectedSeries[num].setLineColor(color);
        this.connectedSeries[num].showMarkers(marker);
        num++;
      }/* over all right series */
    }/* if right series is available */
  }/* rebuildSeries() */

  private void updateChartObjects()
  {
    boolean leftExists=false;
    boolean rightExists=false;
    if (this.leftSeries!=null && !this.leftSeries.isEmpty())
    {
      leftExists=true;
    }/* if left side series exist */
    if (this.rightSeries!=null && !this.rightSeries.isEmpty())
    {
      rightExists=true;
    }/* if right side series exist */

    //# selector as a zoomin/zoomout object:
    BoxZoomer boxZoomer = null;
    if (leftExists)
    {
      boxZoomer = new BoxZoomer(this.xAxis, this.leftYAxis);
    } /* if there is at least one left side series */
    // Only one zoomer exists per chart. It uses the left Y axis when there is one, otherwise the
    // right one. With no series at all, no zoomer is added.
    if (!leftExists && rightExists)
    {
      boxZoomer = new BoxZoomer(this.xAxis, this.rightYAxis);

    } /* if there are only right side series */

    // Replace the previous box zoomer, note!!! There is only one box zoomer per chart
    this.chart.removeBoxZoomer();
    if (boxZoomer != null) this.chart.addPlugin(boxZoomer);

    // Add the grid
    Grid grid=null;
    if ( ((Boolean) properties.getProperty(
                                         "Show Grid", new Boolean(true))).
        booleanValue())
    {
        // Create the grid:
      grid = new Grid(new PlaneMapper2D(),
          this.xMapper,
          this.leftMapper);

      // Set the grid Color
      grid.setGridColor( (Color) properties.getProperty("Grid Color", Color.black));
      // Set the depth
      grid.setXGridDepth( ( (Integer) properties.getProperty("Grid depth(X)",
          new Integer(1))).intValue());
      grid.setYGridDepth( ( (Integer) properties.getProperty("Grid depth(Y)",
          new Integer(1))).intValue());
    } /* if grid is to be shown in */


    // All object creation over
    int objNum = 3;
    // Check if there are left and right yAxis
    if (leftExists && rightExists)
    {
      objNum++;
    }

    // Add objects to the chart:
    ChartObject[] objects = new ChartObject[objNum +
        this.connectedSeries.length];
    int objCount = 0;
    //# Add grid
    if (grid != null)
    {
      objects[0] = grid;
      objCount = 1;
    } /* if the grid is to be built */

    objects[objCount] = this.xAxis;
    objCount++;
    if (leftExists)
    {
      objects[objCount] = this.leftYAxis;
      this.chart.setLeftYAxis(this.leftYAxis);
      objCount++;
    }
    if (rightExists)
    {
      objects[objCount] = this.rightYAxis;
      objCount++;
      this.chart.setRightYAxis(this.rightYAxis);
    }

    //#Add all series
    for (int i=0; i<connectedSeries.length; i++)
    {
      objects[objCount] = this.connectedSeries[i];
      objCount++;
    } /* iterating through series of data */

    // Add objects to chart
    this.chart.setObjects(objects);
    this.chart.setXAxis(this.xAxis);
//  Add plugins:
    this.chart.addPlugin(new MarkerSelector());
    this.chart.addPlugin(new ToolTipManager());


  }/* updateChartObjects() */

  private Chart2D buildChart()
  {
    try
    {
      // Find the X range of all series
      double[] range = this.getXAxisRange();
      // Create a mapper for generating coordinate ranges:
      this.xMapper = new ScrollableMathAxisMapper(range[0], range[1]);
      this.xMapper.getViewRange().setRange(0.0, 1.0);

      // Set properties to the axis
      int newVal = ( (Integer) this.properties.getProperty("X axis ticks(min)",
          new Integer(10))).intValue();
      NormalizedMathRange nRange = (NormalizedMathRange)this.xMapper.getVisibleRange();
      nRange.setMinimumSteps(newVal);
      newVal = ( (Integer) this.properties.getProperty("X Axis (.)digits",
          new Integer(1))).intValue();

      nRange.setPrecisionPlaces(newVal);
      ( (NormalizedMathRange)this.xMapper.getVisibleRange()).adjustSteps();

      // Build the X axis:
      this.xAxis = new ScrollableAxis2DX(this.xMapper);
      this.xAxis.setTitle( (String) this.properties.getProperty("X axis label", "X title"));
      this.xAxis.setTitlePosition( ( (Integer) properties.getProperty(
          "Label position (X)",
          new Integer(1))).intValue());
      if (this.leftSeries != null && !this.leftSeries.isEmpty())
      {
        range = this.getYAxisRange("left");
        this.leftMapper = new ScrollableMathAxisMapper(range[0], range[1]);
        this.leftMapper.getViewRange().setRange(0.0, 1.0);

        int ticks = ( (Integer) this.properties.getProperty(
            "YL axis ticks(min)", new Integer(10))).intValue();
        nRange = ( (NormalizedMathRange)this.leftMapper.getVisibleRange());
        nRange.setMinimumSteps(ticks);
        newVal = ( (Integer) this.properties.getProperty("YL Axis (.)digits", new Integer(1))).intValue();
        nRange.adjustSteps();
        // Adjust the number of digits if needed:
        if (range[1]-range[0]<1)
        {
          newVal = Spectra2DChart.adjustDigits(range[1]-range[0], newVal, ticks);
        }

        // Adjust displayed digits
        nRange.setPrecisionPlaces(newVal);
        this.leftYAxis = new Axis2DY(this.leftMapper);

        // Add properties to the axis
        this.leftYAxis.setTitle( (String) this.properties.getProperty(
            "YL axis label", "Y axis title"));
        this.leftYAxis.setTitlePosition( ( (Integer) this.properties.getProperty(
            "Label position (Y)", new Integer(1))).intValue());
      } /* if there are any series on the left side */


      // Create the right y axis
      if (this.rightSeries != null && !this.rightSeries.isEmpty())
      {
        range = this.getYAxisRange("right");
        this.rightMapper = new ScrollableMathAxisMapper(range[0], range[1]);
        this.rightMapper.getViewRange().setRange(0.0, 1.0);
        int ticks = ( (Integer) this.properties.getProperty(
            "YR axis ticks(min)", new Integer(10))).intValue();
        nRange = ( (NormalizedMathRange)this.rightMapper.getVisibleRange());
        nRange.setMinimumSteps(ticks);
        newVal = ( (Integer) this.properties.getProperty("YR Axis (.)digits", new Integer(1))).intValue();
        nRange.adjustSteps();
        // Adjust the number of digits if needed:
        if (range[1]-range[0]<1)
        {
          newVal = Spectra2DChart.adjustDigits(range[1]-range[0], newVal, ticks);
        }
        nRange.setPrecisionPlaces(newVal);


        this.rightYAxis = new Axis2DY(this.rightMapper);

        this.rightYAxis.setTitle( (String) this.properties.getProperty(
            "YR axis label", "YR axis title"));
        this.rightYAxis.setTitlePosition( ( (Integer) this.properties.getProperty(
            "Label position (Y)", new Integer(1))).intValue());

      }            /* if there is at least one series */
    }
    catch(IllegalStateException e)
    {
    	logger.error("Problem setting Axis ranges", e);
    	String[] msg = new String[2];
    	msg[0] = "Problem adjusting Chart Axis range";
    	msg[1] = "Please report this problem to bug_report@support.example";
    	Handler.instance().popMessage(msg, "Axis range problem","error");
    }
    catch(Exception e)
    {
    	logger.error("Problem setting Axis range", e);
    	String[] msg = new String[2];
    	msg[0] = "Problem setting Chart Axis range";
    	msg[1] = "Please report this problem to bug_report@support.example";
    	Handler.instance().popMessage(msg, "Axis range problem","error");
    }

    // Re-create chart series
    this.rebuildSeries();

      // Update the graphics:
    this.updateChartObjects();

    return this.chart;
  }                             /* buildChart() */

  public LabeledChart createLabeledChart(String title)
  {
    properties.setProperty("Plot title", title);
    this.properties.setProperty("X axis label", this.getAxisLabel("X"));
    this.properties.setProperty("YL axis label", this.getAxisLabel("YL"));
    this.properties.setProperty("YR axis label", this.getAxisLabel("YR"));

    this.fullChartUpdate();


    return this.labeledChart;
  }

  public LabeledChart fullChartUpdate()
  {
    buildChart();
//# Creating labeled chart and adding the legend:
    labeledChart = new LabeledChart(this.chart);

    String plotTitle = (String) properties.getProperty("Plot title", "Title");
    labeledChart.setTitle(plotTitle);

    if ( ( (Boolean) properties.getProperty("Show Legend", new Boolean(true))).
        booleanValue())
    { // Build a legend:
      this.legend = new Legend(this.chart);
      // Set properties
      this.legend.setMaxColumns( ( (Integer) this.properties.getProperty(
          "Maximum columns", new Integer(4))).intValue());
      int legOverlap = ( (Integer) this.properties.getProperty(
          "Legend view overlap", new Integer(0))).intValue();
      // The overlap is clamped to the range 0–100.
      if (legOverlap < 0)
      {
        legOverlap = 0;
      }
      if (legOverlap > 100)
      {
        legOverlap = 100;
      }

      // Calculate the position of the legend
      String position = (String) this.properties.getProperty(
          "Legend position", new Integer(0));
      if (position.equals(ChartProperties.LEGEND[0]))
      {
        this.labeledChart.setBottomView(this.legend, legOverlap);
      }
      else if (position.equals(ChartProperties.LEGEND[1]))
      {
        this.labeledChart.setTopView(this.legend, legOverlap);
      }
      else if (position.equals(ChartProperties.LEGEND[2]))
      {
        this.labeledChart.setLeftView(this.legend, legOverlap);
      }
      else if (position.equals(ChartProperties.LEGEND[3]))
      {
        this.labeledChart.setRightView(this.legend, legOverlap);
      }

    } /* if to build a legend */

    return this.labeledChart;
  }                             /* void fullChartUpdate()  */

  /**
   * Requires labeledChart to exist, which means createLabeledChart or fullChartUpdate has already
   * run. setUnit, hideSeries and activateSeries call this without checking.
   */
  public void updateChart()
  {
    buildChart();
    String plotTitle = (String) properties.getProperty("Plot title", "Plot");
    labeledChart.setTitle(plotTitle);

    // Check if we need to build a legend:
    if ( !( (Boolean) properties.getProperty("Show Legend", new Boolean(true))).
        booleanValue() && this.legend != null)
    { // Remove view
      this.labeledChart.removeView(this.legend);
    } /* if legend not needed */
    else if (this.legend != null)
    {
      this.legend.removeAllEntries();
      this.legend.addEntries(this.chart.createLegendEntries());
      this.legend.setMaxColumns( ( (Integer) properties.getProperty(
          "Maximum columns", new Integer(5))).intValue());
    } /* for updating the legend */
    this.labeledChart.repaint();

  } /* updateChart */

}                               /* class Spectra2DChart */
