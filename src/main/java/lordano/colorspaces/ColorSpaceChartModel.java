/*
 * Exposes one Chromaticity as a two-dimensional chart data model, with one point per wavelength
 * sample whose x and y come from the chromaticity's x and y arrays at the same index. The axis
 * ranges are computed again from those arrays on every call.
 */
package lordano.colorspaces;

import lt.monarch.chart.AbstractChartDataModel;
import lt.monarch.chart.ChartDataModel2D;
import lt.monarch.chart.ChartDataModelAnnotations;

import lordano.utils.UtilsLeo;

public class ColorSpaceChartModel
    extends AbstractChartDataModel
    implements Cloneable,ChartDataModel2D,ChartDataModelAnnotations
{

    private Chromaticity chromaticity;

    public ColorSpaceChartModel(Chromaticity chromaticity)
    {
        this.chromaticity = chromaticity;
    }

    /**
     * The wavelength count sets the point count, so indexes passed to the other getters must be
     * below it, and the x and y arrays must be at least that long.
     */
    public int getValueCount()
    {
        return chromaticity.getWavelengths().length;
    }

    public Object getXValueAt(int index)
    {
        return new Double(chromaticity.getX()[index]);
    }

    public Object getYValueAt(int index)
    {
        return new Double(chromaticity.getY()[index]);
    }

    public String getDescriptionAt(int index)
    {
        String str = UtilsLeo.trimDoubleToString(chromaticity.getWavelengths()[index],1);
        return null;
    }

    public String getLabelAt(int index)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The range comes straight from UtilsLeo.findMinMax over the x array, in whatever layout that
     * helper returns.
     */
    public double[] getMinMaxX()
    {
        double[] minmax;
        minmax = UtilsLeo.findMinMax(chromaticity.getX());
        return minmax;
    }

    public double[] getMinMaxY()
    {
        double[] minmax;
        minmax = UtilsLeo.findMinMax(chromaticity.getY());
        return minmax;
    }

}
