// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart;

import java.awt.Graphics2D;

/** A part of a chart (grid, axis, series) that paints itself through the chart's projector. */
public interface ChartObject {
    void setChart(Chart chart);

    void draw(Graphics2D g);
}
