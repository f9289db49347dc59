/*
 * Acts as a single shared controller that turns cached simulations, calculation results, measured
 * spectra, batch statistics and calibration data into chart series, grouping them into one chart
 * per parameter name. Each chart is kept in a name-keyed map. The mainWindow flag decides whether
 * charts are shown in a separate plot dialog or as tabs of the measurement table panel.
 * addCompareSpectra dispatches on the data type and passes spectra through addMappedSpectra,
 * addSpectraList and addSpectraByType down to addModelToChart, which reuses or creates the chart
 * for each key. Charts can be split and combined using the 'name1-name2' naming convention, where
 * the first part holds axis 0 series and the second part holds axis 1 series. Main-window mode
 * needs setMesPanel first, and showCalculationData needs startCompareDataCenter first, because
 * both use the panel or frame they set.
 */
package lordano.ui.controls;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JFrame;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;
import org.jdom.Element;

import lordano.core.Ellipsometry.ElliDerivConstants;
import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Math.Parameter;
import lordano.core.Math.Statistics;
import lordano.core.Math.VariableUtil;
import lordano.io.CalibrationData;
import lordano.ui.dialog.CachedCalculationsPanel;
import lordano.ui.dialog.CompareDataPanel;
import lordano.ui.dialog.CompareDataPlotDialog;
import lordano.ui.dialog.MeasTablePanel;
import lordano.utils.Cache;
import lordano.utils.CacheMgr;
import lordano.utils.Handler;
import lordano.utils.Sorter;
import lordano.utils.UtilsLeo;
import lordano.utils.chart.CalcParameterBatchChartModel;
import lordano.utils.chart.ChartProperties;
import lordano.utils.chart.SimulationChartableModel2D;
import lordano.utils.chart.Spectra2DChart;
import lordano.utils.chart.SpectraChartDataModel2D;
import lordano.utils.table.AbstractSpecDataModel;
import lordano.utils.table.CalibrationSpecDataModel;
import lordano.utils.table.SpectraDataModel;
import lordano.utils.table.SpectraDataProcessModel;

public class CompareDataCntl
{
    private static Category logger = Category.getInstance(CompareDataCntl.class.getName());
    /**
     * Type codes accepted by addCompareSpectra. The first four also index TYPE_LABEL. CALIBRATION
     * has no label entry.
     */
    public static final int SIMULATION = 0;
    public static final int CALCULATION = 1;
    public static final int MEASUREMENT = 2;
    public static final int BATCH_CALCULATION = 3;
    public static final int CALIBRATION = 9;
    public static final String[] TYPE_LABEL = {"Cached Simulations", "Cached Calculation",
        "Measured data", "Batch results"};
    /**
     * Created lazily by instance() and then shared by every caller.
     */
    private static CompareDataCntl singleton = null;
    private CompareDataPanel comparePanel;
    private CompareDataPlotDialog plotDialog;
    private JFrame frame;
    private MeasTablePanel measTablePanel;
    /**
     * Maps a chart name to its Spectra2DChart. The name is either a parameter key or a combined
     * "name1-name2" key.
     */
    private Map charts;
    /**
     * Raw data objects passed to addCompareSpectra, keyed by their display name. The MEASUREMENT
     * case replots every ElliSpectrum[] entry stored here.
     */
    private Map compareData = new HashMap(4);
    /**
     * Collects rejection texts from addSeriesIfConsistent across one operation.
     * showInconsistencyWarning empties it once the messages are shown.
     */
    private ArrayList inconsistentMessages;
    /**
     * When true, charts go to measTablePanel. When false, they go to plotDialog, which is created
     * on first need.
     */
    private boolean mainWindow;
    private CachedCalculationsPanel calculationsPanel;

    private CompareDataCntl()
    {
        charts = new HashMap(4);
        inconsistentMessages = new ArrayList();
        mainWindow = false;
    }

    /**
     * The null check and creation run under the class lock so that concurrent first calls cannot
     * build two instances. The field is read after the lock is released.
     */
    public static CompareDataCntl instance()
    {
        synchronized (CompareDataCntl.class)
        {
            if (singleton == null)
                singleton = new CompareDataCntl();
        }
        return singleton;
    }

    /**
     * Switching mode drops all charts and stored data, because the existing charts belong to the
     * other display. Passing the current value changes nothing.
     */
    public void setMainWindowVersion(boolean b)
    {
        if (mainWindow != b)
        {
            mainWindow = b;
            clearChartsData();
        }
    }

    /**
     * Unlike setMainWindowVersion, this keeps the charts and data already collected.
     */
    public void setMainWindowNoInit()
    {
        mainWindow = true;
    }

    /**
     * Only the two maps are emptied. Charts already placed in the dialog or the panel are left in
     * place.
     */
    public void clearChartsData()
    {
        compareData.clear();
        charts.clear();
    }

    public boolean isMainWindow()
    {
        return mainWindow;
    }

    public void setMesPanel(MeasTablePanel panel)
    {
        measTablePanel = panel;
    }

    public Spectra2DChart getChart(String name)
    {
        return (Spectra2DChart)charts.get(name);
    }

    /**
     * Returns null rather than an empty array when there are no charts.
     */
    public String[] getChartNames()
    {
        String[] rarray = null;
        if (charts != null && !charts.isEmpty())
        {
            Set names = charts.keySet();
            rarray = new String[names.size()];
            names.toArray(rarray);
        }
        return rarray;
    }

    /**
     * The dialog is closed once its last chart is gone, and closing also clears the stored compare
     * data.
     */
    public void removeChart(String name)
    {
        charts.remove(name);
        if (plotDialog != null)
            plotDialog.removeChart(name);
        if (charts.isEmpty() && plotDialog != null)
            closePlotDialog();
    }

    /**
     * Asks every chart to drop the series matching the prefix. Each chart that reports true is
     * removed from its display and from the map.
     */
    public void removeSpecPlots(String prefix)
    {
        if (!charts.isEmpty())
        {
            // Names are collected first and removed after the loop, because removing from the map
            // while iterating its key set would break the iterator.
            ArrayList removed = new ArrayList();
            for (Iterator iter = charts.keySet().iterator(); iter.hasNext(); )
            {
                String chartName = (String)iter.next();
                Spectra2DChart chart = (Spectra2DChart)charts.get(chartName);
                if (chart.removeAllSpecSeries(prefix))
                {
                    if (!mainWindow)
                        plotDialog.removeChart(chartName);
                    else
                        measTablePanel.removeChartTab(chartName);
                    removed.add(chartName);
                }
            }
            if (!removed.isEmpty())
            {
                for (Iterator iter = removed.iterator(); iter.hasNext(); )
                    charts.remove(iter.next());
            }
            // An empty map after removal closes the dialog, the same as in removeChart.
            if (charts.isEmpty() && plotDialog != null)
                closePlotDialog();
        }
    }

    /**
     * Splits a combined chart at its first '-'. For example, "Psi-Delta" gives a "Psi" chart
     * holding the old axis 0 series and a "Delta" chart holding the old axis 1 series. Both new
     * charts place their series on axis 0. Returns false after warning when the name is blank, has
     * no '-', or is not a known chart.
     */
    public boolean splitCharts(String chartName)
    {
        boolean success = true;
        if (StringUtils.isBlank(chartName) || chartName.indexOf('-') == -1 ||
                                              !charts.containsKey((chartName)))
        {
            String[] message = {chartName + " does not correspond to a 'combined' chart",
                                "A 'combined' should have two parameter types (lhs and rhs)",
                                "And the name format:'name1-name2'."
                                };
            Handler.instance().popMessage(message, "Invalid chart", "warning");
            success = false;
        }
        try
        {
            if (success)
            {
                Spectra2DChart chart = (Spectra2DChart)charts.get(chartName);
                String newName0 = chartName.substring(0, chartName.indexOf('-'));
                String newName1 = chartName.substring(chartName.indexOf('-') + 1);
                Spectra2DChart newChart0 = null;
                Spectra2DChart newChart1 = null;
                SimulationChartableModel2D[] series;
                // A side with no series gets no new chart, so only one of the two names may
                // appear.
                if ((series = chart.getAllSeries(0)) != null)
                {
                    newChart0 = new Spectra2DChart(new ChartProperties());
                    charts.put(newName0, newChart0);
                    for (int i = 0; i < series.length; i++)
                        newChart0.addSeries(series[i], 0);
                    charts.put(newName0, newChart0);
                }
                if ((series = chart.getAllSeries(1)) != null)
                {
                    newChart1 = new Spectra2DChart(new ChartProperties());
                    charts.put(newName1, newChart1);
                    for (int i = 0; i < series.length; i++)
                        newChart1.addSeries(series[i], 0);
                    charts.put(newName1, newChart1);
                }
                // The combined entry is removed from the map before the display is updated, so the
                // map never holds both the old name and the new names.
                charts.remove(chartName);
                if (!mainWindow)
                {
                    if (newChart0 != null)
                        plotDialog.addChart(newName0, newChart0.createLabeledChart("Comparison Plot for "+newName0+" data"));
                    if (newChart1 != null)
                        plotDialog.addChart(newName1, newChart1.createLabeledChart("Comparison Plot for "+newName1+" data"));
                    plotDialog.removeChart(chartName);
                }
                else
                {
                    if (newChart0 != null)
                        measTablePanel.addChart(newName0, newChart0.createLabeledChart(newName0+" Plot"));
                    if (newChart1 != null)
                        measTablePanel.addChart(newName1, newChart1.createLabeledChart(newName1+" Plot"));
                    measTablePanel.removeChart(chartName);
                }
            }
        }
        catch (Exception e)
        {
            logger.error("Problem splitting combines chart in two", e);
            success = false;
        }
        return success;
    }

    /**
     * Moves the series of chart name2 onto the right-hand axis (1) of chart name1, then renames
     * the result to "name1-name2". Names that already contain '-' are refused, since they are
     * already combined. If either name is missing from the map, nothing happens and true is still
     * returned.
     */
    public boolean combineCharts(String name1, String name2)
    {
        boolean success = true;
        if (name1.indexOf('-') != -1 || name2.indexOf('-') != -1)
        {
            String[] mes = {"One of selected charts seems to have two types of the parameters",
                    "No additional parameters types (plot series) can be added",
                    "Please try to split the combined chart and try again"};
            success = false;
            Handler.instance().popMessage(mes, "Cannot combine charts", "warning");
        }
        if (success && charts.containsKey(name1) && charts.containsKey(name2))
        {
            Spectra2DChart chart1 = (Spectra2DChart)charts.get(name1);
            Spectra2DChart chart2 = (Spectra2DChart)charts.get(name2);
            if (chart2.isEmpty(2))
            {
                String[] message = {"Chart " + name2 + " is empty", "There are no plots to add"};
                Handler.instance().popMessage(message, "Nothing to add", "warning");
                success = false;
            }
            if (success)
            {
                // If chart1 already has axis 1 series, the user chooses whether to clear them
                // first. Option 0 removes them; any other answer keeps them.
                if (!chart1.isEmpty(1))
                {
                    String[] mes = {"Plot series from the chart(lhs): "+name2,
                            "Will added to chart (rhs): "+name1,
                            "However, there are already plot series at chart: "+name1,
                            "This can cause scaling problems",
                            "Do you want to remove RHS series before combining charts?"};
                    String[] choices = {"Remove RHS before combining", "Do not remove"};
                    int choice;
                    if ((choice = Handler.instance().popOptionDialog(mes, "Merge option",
                            "info", choices, choices[0])) == 0)
                    {
                        chart1.removeAllSeries(1);
                    }
                }
            }

            if (success)
            {
                SimulationChartableModel2D[] series;
                // Takes chart2's axis 0 series, or its axis 1 series when axis 0 has none.
                if ((series = chart2.getAllSeries(0)) == null)
                {
                    series = chart2.getAllSeries(1);
                }
                for (int i = 0; i < series.length; i++)
                {
                    String[] message = new String[1];
                    // Each series is checked against chart1 on axis 1. Each rejection leaves one
                    // message in message[0].
                    boolean b = chart1.addSeriesIfConsistent(series[i], 1, message);
                    if (!b)
                    {
                        inconsistentMessages.add(message[0]);
                    }
                }

                // The charts are renamed only when no series was rejected. Otherwise both names
                // stay in the map and the collected messages are shown.
                if (inconsistentMessages.isEmpty())
                {
                    charts.remove(name2);
                    // For example, combining "Psi" with "Delta" stores chart1 under "Psi-Delta"
                    // and drops both "Psi" and "Delta".
                    String combinedName = name1+"-"+name2;
                    charts.put(name1+"-"+name2, chart1);
                    charts.remove(name1);
                    if (!mainWindow)
                    {
                        plotDialog.removeChart(name1);
                        plotDialog.removeChart(name2);
                        plotDialog.addChart(combinedName, chart1.createLabeledChart("Comparison Plot for "+combinedName+" data"));
                    }
                    else
                    {
                        measTablePanel.removeChart(name1);
                        measTablePanel.removeChart(name2);
                        measTablePanel.addChart(combinedName, chart1.createLabeledChart(combinedName+" Plot"));
                    }
                }
                else
                    showInconsistencyWarning();
            }
        }
        return success;
    }

    /**
     * Places one series into the chart called name. If no chart has that name, the series goes
     * into a combined chart that has name as one of its parts, and only if that also fails is a
     * new chart made. Used for batch parameter series.
     */
    private void addSeriesToNamedChart(SimulationChartableModel2D xydata, String name, int type)
    {
        if (charts.containsKey(name))
        {
            Spectra2DChart chart = (Spectra2DChart)charts.get(name);
            String[] message = new String[1];
            boolean b = chart.addSeriesIfConsistent(xydata, 0, message);
            if (!b)
                inconsistentMessages.add(message[0]);
        }
        else
        {
            String key = name;
            String existingKey = null;
            // look for a combined chart "first-second" where one part equals the name
            for (Iterator iter = charts.keySet().iterator(); iter.hasNext(); )
            {
                String nextKey = (String)iter.next();
                int idx;
                if ((idx = nextKey.indexOf('-')) != -1 &&
                                                    StringUtils.indexOf(nextKey, key) != -1)
                {
                    if (key.equals(nextKey.substring(0, idx)) ||
                        key.equals(nextKey.substring(idx+1)))
                    {
                        existingKey = nextKey;
                        break;
                    }
                }
            }
            if (existingKey != null)
            {
                Spectra2DChart chart = (Spectra2DChart)charts.get(existingKey);
                String[] message = new String[1];
                // A name matching the first part goes on axis 0 and a name matching the second
                // part goes on axis 1. For example, "Delta" in "Psi-Delta" goes on axis 1.
                boolean b = chart.addSeriesIfConsistent(xydata, existingKey.startsWith(key) ?
                                                        0 : 1, message);
                if (!b)
                    inconsistentMessages.add(message[0]);
            }
            else
            {
                Spectra2DChart newChart = new Spectra2DChart(new ChartProperties());
                charts.put(key, newChart);
                newChart.addSeries(xydata, 0);
                // In dialog mode the dialog is created on the first new chart, so addChart below
                // always has a target.
                if (plotDialog == null && !mainWindow)
                {
                    createPlotDialog();
                }
                if (!mainWindow)
                {
                    plotDialog.addChart(key, newChart.createLabeledChart("Comparison Plot for "+key+" data"));
                }
                else
                {
                    measTablePanel.addChart(key, newChart.createLabeledChart(key+" Plot"));
                }
            }
        }
    }

    /**
     * The key is the model's parameter name, prefixed with "Sensitivity to " for sensitivity
     * models; for example, "Psi" becomes "Sensitivity to Psi". Models with an existing key are
     * added to that chart after a consistency check. A key containing "Thickness_PSD" always gets
     * a fresh chart that replaces the map entry.
     */
    private void addModelToChart(AbstractSpecDataModel model, int axis)
    {
        String key = model.getParamName();
        if (model.isSensitivity())
            key = "Sensitivity to " + key;
        SpectraChartDataModel2D datamodel = new SpectraChartDataModel2D(model);
        boolean isThicknessPsd = StringUtils.contains(key, "Thickness_PSD");
        if (charts.containsKey(key) && !isThicknessPsd)
        {
            Spectra2DChart chart = (Spectra2DChart)charts.get(key);
            String[] message = new String[1];
            boolean b = chart.addSeriesIfConsistent(datamodel, axis, message);
            if (!b)
                inconsistentMessages.add(message[0]);
        }
        else
        {
            Spectra2DChart newChart = new Spectra2DChart(new ChartProperties());
            boolean replace = false;
            // In main-window mode the old Thickness_PSD tab must be removed before the replacement
            // is added under the same key.
            if (charts.containsKey(key) && isThicknessPsd)
                replace = true;
            charts.put(key, newChart);
            newChart.addSeries(datamodel, axis);
            if (plotDialog == null && !mainWindow)
            {
                createPlotDialog();
            }
            if (!mainWindow)
                plotDialog.addChart(key, newChart.createLabeledChart("Comparison Plot for "+key+" data"));
            else
            {
                if (replace)
                    measTablePanel.removeChartTab(key);
                measTablePanel.addChart(key, newChart.createLabeledChart(key+" Plot"));
            }
        }
    }

    /**
     * Builds derived series from named series of a chart. Process 4 or 5 combines the first two
     * named series into one model, placed on axis 1. Process 11 applies a Y-range limit from the
     * Element condition to each model. Any other code builds one derived model per name on axis 0.
     * Returns the last model created, or null when only process 11 ran.
     */
    public SpectraDataProcessModel processPlotData(String[] pnames, Spectra2DChart chart, int process, Object cond)
    {
        SpectraDataProcessModel data = null;
        AbstractSpecDataModel[] models = {null, null};
        // processes 4 and 5 combine two series into one
        if (process == 4 || process == 5)
        {
            // Each name must be a series of this chart backed by a SpectraChartDataModel2D, or the
            // cast fails.
            AbstractSpecDataModel model1 = ((SpectraChartDataModel2D)chart.getSeries(pnames[0])).getModel();
            AbstractSpecDataModel model2 = ((SpectraChartDataModel2D)chart.getSeries(pnames[1])).getModel();
            data = new SpectraDataProcessModel(model1, model2, process);
            data.setProcessCondition(cond);
            addModelToChart(data, 1);
        }
        else
        {
            for (int i = 0; i < pnames.length; i++)
            {
                AbstractSpecDataModel model = ((SpectraChartDataModel2D)chart.getSeries(pnames[i])).getModel();
                if (process == 11)
                {
                    if (model.limitYRange((Element)cond))
                        ((SpectraChartDataModel2D)chart.getSeries(pnames[0])).fireChange();
                }
                else if (process == 10)
                {
                    data = new SpectraDataProcessModel(model, null, process);
                    data.setProcessCondition(cond);
                    addModelToChart(data, 0);
                }
                else
                {
                    data = new SpectraDataProcessModel(model, null, process);
                    data.setProcessCondition(cond);
                    addModelToChart(data, 0);
                }
            }
            // The source chart is refreshed only in the per-series branch. The combining branch
            // relies on addModelToChart to show its result.
            chart.updateChart();
        }
        return data;
    }
    
    /**
     * True when the parameters call for group "0" spectra, either through the polarization label
     * or through any reflectance or ellipsometry parameter.
     */
    private static boolean hasSpecParameters(Collection params)
    {
        boolean rvalue = false;
        if (params.contains(ElliDerivConstants.POLARIZATION_LBL))
            rvalue = true;
        else if (ElliDerivConstants.specHasMatchedParameters(params, ElliDerivConstants.REFLECTANCE_AND_ELLIPSOMETRY))
            rvalue = true;
        return rvalue;
    }
    
    /**
     * True when any transmission parameter is present, which selects group "2" spectra.
     */
    private static boolean hasTypeTwoParameters(Collection params)
    {
        boolean rvalue = false;
        if (ElliDerivConstants.specHasMatchedParameters(params, ElliDerivConstants.TRANSMISSION))
            rvalue = true;
        return rvalue;
    }
    
    /**
     * Adds one SpectraDataModel per matching parameter of a spectrum, with the group chosen by
     * type. Type 0 covers polarization and reflectance/ellipsometry, type 1 only NR, type 2
     * transmission, and type 3 absorption. The axis argument goes into the model, while the chart
     * side is always 0. Any other type adds nothing.
     */
    private void addSpectraByType(ElliSpectrum spectrum, int unit, int digit, boolean isSen, int axis, String name,
                                        Collection params, int type)
    {
        SpectraDataModel data;
        String paramName;
        switch(type)
        {
            case 0:
            {
                for (Iterator iter = params.iterator(); iter.hasNext(); )
                {
                    paramName = (String)iter.next();
                    if (paramName.equals(ElliDerivConstants.POLARIZATION_LBL) ||
                        ElliDerivConstants.parameterOfType(paramName, ElliDerivConstants.REFLECTANCE_AND_ELLIPSOMETRY))
                    {
                        data = new SpectraDataModel(spectrum, paramName, unit, digit, isSen, axis, name);
                        data.setSpecName(paramName);
                        addModelToChart(data, 0);
                    }                
                }
                break;
            }
            case 1:
            {
                if (params.contains(ElliDerivConstants.NR_LBL))
                {
                    data = new SpectraDataModel(spectrum, ElliDerivConstants.NR_LBL, unit, digit, isSen, axis, name);
                    data.setSpecName(ElliDerivConstants.NR_LBL);
                    addModelToChart(data, 0);
                }
                break;
            }
            case 2:
            {
                for (Iterator iter = params.iterator(); iter.hasNext(); )
                {
                    paramName = (String)iter.next();
                    if (ElliDerivConstants.parameterOfType(paramName, ElliDerivConstants.TRANSMISSION))
                    {
                        // The NT parameter is taken only from a spectrum whose value type is NT,
                        // and the other transmission parameters only from non-NT spectra, so each
                        // spectrum feeds just its own kind.
                        if (paramName.equals(ElliDerivConstants.NT_LBL) &&
                            spectrum.m_valueType.equals(ElliDerivConstants.NT_LBL))
                        {
                            data = new SpectraDataModel(spectrum, paramName, unit, digit, isSen, axis, name);
                            data.setSpecName(paramName);
                            addModelToChart(data, 0);
                        }
                        else if (!paramName.equals(ElliDerivConstants.NT_LBL) &&
                                 !spectrum.m_valueType.equals(ElliDerivConstants.NT_LBL))
                        {
                            data = new SpectraDataModel(spectrum, paramName, unit, digit, isSen, axis, name);
                            data.setSpecName(paramName);
                            addModelToChart(data, 0);
                        }
                    }                
                }
                break;
            }
            case 3:
            {
                for (Iterator iter = params.iterator(); iter.hasNext(); )
                {
                    paramName = (String)iter.next();
                    if (ElliDerivConstants.parameterOfType(paramName, ElliDerivConstants.ABSORPTION))
                    {
                        // Each absorption label is paired with its own value type, and AP or A
                        // both need an AP spectrum. In this group the series is named after the
                        // data name rather than the parameter.
                        if (paramName.equals(ElliDerivConstants.NA_LBL) &&
                            spectrum.m_valueType.equals(ElliDerivConstants.NA_LBL))
                        {
                            data = new SpectraDataModel(spectrum, paramName, unit, digit, isSen, axis, name);
                            data.setSpecName(name);
                            addModelToChart(data, 0);
                        }
                        else if ((paramName.equals(ElliDerivConstants.AP_LBL) || paramName.equals(ElliDerivConstants.A_LBL)) &&
                                  spectrum.m_valueType.equals(ElliDerivConstants.AP_LBL))
                        {
                            data = new SpectraDataModel(spectrum, paramName, unit, digit, isSen, axis, name);
                            data.setSpecName(name);
                            addModelToChart(data, 0);
                        }
                        else if (paramName.equals(ElliDerivConstants.AS_LBL) &&
                                 spectrum.m_valueType.equals(ElliDerivConstants.AS_LBL))
                        {
                            data = new SpectraDataModel(spectrum, paramName, unit, digit, isSen, axis, name);
                            data.setSpecName(name);
                            addModelToChart(data, 0);
                        }
                    }                
                }
                break;
            }
        }
    }
    
    /**
     * For each spectrum, the unit and significant digits come from the second name returned by
     * checkVariableName for its type. A spectrum with a non-blank name different from name has
     * that name appended with '_'.
     */
    private void addSpectraList(ArrayList spectra, String name, int type, int axis)
    {
        for (Iterator iter = spectra.iterator(); iter.hasNext(); )
        {
            ElliSpectrum spectrum = (ElliSpectrum)iter.next();
            Vector params = spectrum.getSelectParam();
            String[] paramNames = VariableUtil.checkVariableName(spectrum.m_type);
            int unit = VariableUtil.getDefaultVarUnit(paramNames[1]);
            int digit = UtilsLeo.getSignDigit(paramNames[1], unit);
            if (StringUtils.isNotBlank(spectrum.getName()) && !spectrum.getName().equals(name))
                name = name + "_" + spectrum.getName();
            addSpectraByType(spectrum, unit, digit, spectrum.isSensitivity, axis, name, params, type);
        }
    }
    
    /**
     * The map comes from Sorter.mapSpecData, whose keys "0" to "3" hold lists for the four groups
     * of addSpectraByType. Each list is read only when params ask for its group.
     */
    private void addMappedSpectra(Map map, ArrayList params, String name, int axis)
    {
        if (hasSpecParameters(params))
        {
            ArrayList spectra = (ArrayList)map.get("0");
            addSpectraList(spectra, name, 0, axis);
        }
        if (params.contains(ElliDerivConstants.NR_LBL))
        {
            ArrayList spectra = (ArrayList)map.get("1");
            addSpectraList(spectra, name, 1, axis);
        }
        if (hasTypeTwoParameters(params))
        {
            ArrayList spectra = (ArrayList)map.get("2");
            addSpectraList(spectra, name, 2, axis);
        }
        if (ElliDerivConstants.specHasMatchedParameters(params, ElliDerivConstants.ABSORPTION))
        {
            ArrayList spectra = (ArrayList)map.get("3");
            addSpectraList(spectra, name, 3, axis);
        }
    }

    /**
     * Puts three fixed header lines before the collected details; two messages, for example, give
     * a five-line warning. Clearing afterwards means the next operation reports only its own
     * problems.
     */
    private void showInconsistencyWarning()
    {
        if (inconsistentMessages.isEmpty())
            return;
        int len = inconsistentMessages.size();
        String[] messages = new String[len+3];
        messages[0] = "Some of the spectra was inconsistent with the displayed data";
        messages[1] = "And could not be added to the charts. Please correct and try again";
        messages[2] = "Following are the details of the problem";
        String[] details = new String[len];
        inconsistentMessages.toArray(details);
        System.arraycopy(details, 0, messages, 3, len);
        Handler.instance().popMessage(messages, "Data inconsistency", "warning");
        inconsistentMessages.clear();
    }

    /**
     * Stores the data under name before plotting, which the MEASUREMENT case relies on, and then
     * converts it to chart series according to type. Any collected inconsistency messages are
     * shown once at the end.
     */
    public void addCompareSpectra(Object data, String name, int type)
    {
        compareData.put(name, data);
        switch (type)
        {
            case SIMULATION:
            {
                Cache.SpectraSet dset = (Cache.SpectraSet)data;
                HashMap map = dset.getSpectra();
                Collection params = ElliDerivConstants.convertParameters(dset.getSelected());
                ElliSpectrum spectrum;
                // In a simulation set, keys "0" and "1" hold a single spectrum each, while "2" and
                // "3" hold arrays whose null entries are skipped.
                if (hasSpecParameters(params) && (spectrum = (ElliSpectrum)map.get("0")) != null)
                {
                    addSpectraByType(spectrum, dset.getUnit(), dset.getDigit(), dset.isSensitivity(), 0,
                                     name, params, 0);
                }
                if (params.contains(ElliDerivConstants.NR_LBL) && 
                    (spectrum = (ElliSpectrum)map.get("1")) != null)
                {
                    addSpectraByType(spectrum, dset.getUnit(), dset.getDigit(), dset.isSensitivity(), 0,
                                     name, params, 1);
                }
                if (hasTypeTwoParameters(params))
                {
                    ElliSpectrum[] spectra = (ElliSpectrum[])map.get("2");
                    for (int i = 0; i < spectra.length; i++)
                    {
                        if (spectra[i] != null)
                        {
                            addSpectraByType(spectra[i], dset.getUnit(), dset.getDigit(), dset.isSensitivity(), 0,
                                             name, params, 2);
                        }
                    }
                }
                if (ElliDerivConstants.specHasMatchedParameters(params, ElliDerivConstants.ABSORPTION))
                {
                    ElliSpectrum[] spectra = (ElliSpectrum[])map.get("3");
                    for (int i = 0; i < spectra.length; i++)
                    {
                        if (spectra[i] != null)
                        {
                            addSpectraByType(spectra[i], dset.getUnit(), dset.getDigit(), dset.isSensitivity(), 0,
                                             name, params, 3);
                        }
                    }
                }
                break;
            }
            case CALCULATION:
            {
                ElliSpectrum[] sarray = ((Cache.ResultsSet)data).getMeasdata();
                ArrayList params = new ArrayList();
                // Measured spectra are passed with axis 2 and calculated spectra with axis 1. A
                // fresh parameter list is used for each call to mapSpecData.
                addMappedSpectra(Sorter.mapSpecData(sarray, params), params, name, 2);
                sarray = ((Cache.ResultsSet)data).getCalculatedSpectra();
                params = new ArrayList();
                addMappedSpectra(Sorter.mapSpecData(sarray, params) , params, name, 1);
                break;
            }
            case MEASUREMENT:
            {
                ArrayList rarray = new ArrayList();
                // With more than one stored entry, every stored ElliSpectrum[] is replotted under
                // its own name, and one parameter list is shared by all of those calls.
                if (compareData.size() > 1)
                {
                    for (Iterator iter = compareData.keySet().iterator(); iter.hasNext();)
                    {
                        name = (String)iter.next();
                        data = compareData.get(name);
                        if (data instanceof ElliSpectrum[])
                            addMappedSpectra(Sorter.mapSpecData((ElliSpectrum[])data, rarray), rarray, name, 2);
                    }
                }
                else
                    addMappedSpectra(Sorter.mapSpecData((ElliSpectrum[])data, rarray) , rarray, name, 2);
                break;
            }
            case BATCH_CALCULATION:
            {
                Statistics stat = (Statistics)data;
                Vector sets = stat.getRecords();
                // An empty record list returns at once, skipping the warning step at the end.
                if (sets.isEmpty()) return;
                Vector set = null;
                // With several measurement/film-stack sets, the user picks one by a
                // "measName_flmName" label. Cancelling returns without plotting.
                if (sets.size() > 1)
                {
                    String[] choices = new String[sets.size()];
                    for (int i = 0; i < choices.length; i++)
                    {
                        Statistics.Record record = (Statistics.Record)(((Vector)sets.get(i)).get(0));
                        choices[i] = record.m_measName+'_'+record.m_flmName;
                    }
                    String[] mes = {"There are several measurements/filmstacks associated with the record",
                                    "Please select one measurement"};
                    String choice;
                    if ((choice = Handler.instance().popInputSelectDialog(mes, "Measurement sequence selection",
                        choices, choices[0])) == null)
                        return;
                    // The position returned for the chosen label indexes sets, which works because
                    // choices was filled in the same order as sets.
                    set = (Vector)sets.get(UtilsLeo.containString(choices, choice));
                }
                else
                    set = (Vector)sets.get(0);
                
                if (set != null)
                {
                    // The parameters of the set's first record decide the charts: one chart per
                    // parameter name, each fed a batch model for column i.
                    Vector params = ((Statistics.Record)set.get(0)).m_param;
                    int size = params.size();
                    for (int i = 0; i < size; i++)
                    {
                        Parameter param = (Parameter)params.get(i);
                        String pname = param.getName(); 
                        addSeriesToNamedChart(new CalcParameterBatchChartModel(set, i, name), pname, CompareDataCntl.SIMULATION);
                    }
                }
                break;
            }
            case CALIBRATION:
            {
                CalibrationData cdata = (CalibrationData)data;
                Iterator iterator = cdata.getListIterator();
                // Each calibration list yields two models: one labelled "Counts" on axis 1, and
                // one labelled with name on axis 0.
                while (iterator.hasNext())
                {
                    List data1 = (List)iterator.next();
                    AbstractSpecDataModel model = new CalibrationSpecDataModel(data1, "Counts");
                    model.setSpecName(model.getShortSignature());
                    data = new CalibrationSpecDataModel(data1, name);
                    ((CalibrationSpecDataModel)data).setSpecName(((CalibrationSpecDataModel)data).getShortSignature());
                    addModelToChart(((AbstractSpecDataModel)data), 0);
                    addModelToChart(model, 1);
                }
                break;
            }
        }
        if (!inconsistentMessages.isEmpty())
            showInconsistencyWarning();
    }

    /**
     * Only the stored raw data is dropped; charts already built remain.
     */
    public void removeCompareSpectra(String name)
    {
        compareData.remove(name);
    }

    private void createPlotDialog()
    {
        plotDialog = new CompareDataPlotDialog();
        plotDialog.setVisible(true);
    }

    public void plotToFront()
    {
        if (plotDialog != null && plotDialog.isDisplayable())
            plotDialog.toFront();
    }

    /**
     * Hides and disposes the dialog, clears the compare panel's selections and empties both maps,
     * so the next add starts a new dialog from scratch. The main frame is then brought forward if
     * it still exists.
     */
    public void closePlotDialog()
    {
        if (plotDialog == null)
            return;
        plotDialog.setVisible(false);
        if (comparePanel != null)
            comparePanel.removeAllSelected();
        plotDialog.dispose();
        plotDialog = null;
        charts.clear();
        compareData.clear();
        if (frame != null && frame.isDisplayable())
            frame.toFront();
    }

    /**
     * Forces dialog mode, which clears any main-window charts, and builds the frame with the
     * compare panel in its centre.
     */
    public void startCompareDataCenter()
    {
        setMainWindowVersion(false);
        frame = UtilsLeo.getJFrame();
        frame.setTitle("Compare Data Center");
        frame.getContentPane().setLayout(new BorderLayout());
        comparePanel = new CompareDataPanel();
        frame.getContentPane().add(comparePanel, BorderLayout.CENTER);
        frame.pack();
        UtilsLeo.centerDialog(frame);
        frame.setVisible(true);
    }

    /**
     * Adds the calculations panel to the bottom of the frame the first time, then fills it with
     * the calculation record recID from the current cache. A null recID only makes sure the panel
     * exists. The frame must already have been created by startCompareDataCenter.
     */
    public void showCalculationData(String recID)
    {
        if (calculationsPanel == null)
        {
            calculationsPanel = new CachedCalculationsPanel();
            frame.getContentPane().add(calculationsPanel, java.awt.BorderLayout.SOUTH);
            frame.pack();
            UtilsLeo.centerDialog(frame);
        }
        if (recID != null)
        {
            Cache.ResultsSet rset = (Cache.ResultsSet)CacheMgr.instance().getCurrentCache()
                                            .getRecord(Cache.CALCULATION, recID);
            calculationsPanel.setData(rset);
        }
    }

    /**
     * Resets the field so that a later showCalculationData builds and adds a new panel.
     */
    public void removeCalculationPanel()
    {
        if (calculationsPanel != null)
        {
            frame.getContentPane().remove(calculationsPanel);
            frame.pack();
            UtilsLeo.centerDialog(frame);
            calculationsPanel = null;
        }
    }
        
    /**
     * The frame reference is kept, so a later close call finds it again but only hides it.
     */
    public void closeCompareDataCenter()
    {
        if (frame != null)
        {
            frame.setVisible(false);
            if (frame.isDisplayable())
                frame.dispose();
        }
    }

    /**
     * Standalone entry point that sets up logging and the look and feel, then opens the compare
     * window.
     */
    public static void main(String[] args)
    {
        Handler.instance().configureLog();
        Handler.instance().setLookFeel();
        CompareDataCntl.instance().startCompareDataCenter();
    }
}
