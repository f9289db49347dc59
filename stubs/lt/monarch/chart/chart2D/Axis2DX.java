// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart.chart2D;

import lt.monarch.chart.AxisMapper;

/** The horizontal axis, below the plot area. */
public class Axis2DX extends Axis2D {
    public Axis2DX(AxisMapper mapper) {
        super(mapper, BOTTOM);
    }
}
