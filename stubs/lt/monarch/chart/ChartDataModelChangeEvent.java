// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart;

import java.util.EventObject;

/** Sent by a model to its listeners when its data changed. */
public class ChartDataModelChangeEvent extends EventObject {
    public ChartDataModelChangeEvent(Object source) {
        super(source);
    }
}
