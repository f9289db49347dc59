package lordano.utils.chart;

import lt.monarch.chart.NormalizedMatrix;

/**
 * Data of a 3D plot (ElliPlotDialog3D, Plot3DFileWriter): a matrix of Z values normalised to 0..1 over the
 * X and Y ranges, with the real ranges, titles, units and the raw values for export.
 */
public interface ElliChartable3D {
    NormalizedMatrix getMatrix();

    double[] getXRange();

    double[] getYRange();

    double[] getZRange();

    int[] getUnits();

    String getXAxisTitle();

    String getYAxisTitle();

    String getZAxisTitle();

    String getChartTitle();

    String getTabTitle();

    String getXType();

    String getYType();

    void setAbsoluteValues(boolean absolute);

    boolean isAbsolute();

    /**
     * Raw values, as opposed to the 0..1 values held by getMatrix.
     */
    double[][] getExportData();
}
