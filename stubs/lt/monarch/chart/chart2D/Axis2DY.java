// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart.chart2D;

import lt.monarch.chart.AxisMapper;

/** A vertical axis, left of the plot area unless the chart sets it as its right axis. */
public class Axis2DY extends Axis2D {
    public Axis2DY(AxisMapper mapper) {
        super(mapper, LEFT);
    }
}
