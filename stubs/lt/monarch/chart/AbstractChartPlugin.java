// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart;

import java.awt.Graphics;

/** Mouse or overlay add-on of a chart: activated once the chart sits in a panel, painted after the chart. */
public abstract class AbstractChartPlugin {
    Chart chart;

    public Chart chart() {
        return chart;
    }

    public void activate() {
    }

    public void deactivate() {
    }

    public void paint(Graphics g) {
    }
}
