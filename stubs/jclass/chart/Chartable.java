// Stand-in for the commercial JClass Chart library (jclass.chart), written from the project's calls only; draws with Java2D.
package jclass.chart;

import java.util.Vector;

/**
 * Data handed to a chart data view. Interpretation 0: row 0 holds the X values shared by all series and
 * series i is row i+1; otherwise each series has its own pair of rows, X in row 2i and Y in row 2i+1.
 */
public interface Chartable {
    int getDataInterpretation();

    int getNumRows();

    Object getDataItem(int row, int column);

    Vector getRow(int row);

    String[] getPointLabels();

    String getSeriesName(int series);

    String getSeriesLabel(int series);

    String getName();
}
