// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart.chart2D;

import lt.monarch.chart.ScrollableAxisMapper;

/** A horizontal axis over a scrollable mapper: it shows the mapper's current window. */
public class ScrollableAxis2DX extends Axis2DX {
    public ScrollableAxis2DX(ScrollableAxisMapper mapper) {
        super(mapper);
    }
}
