// Stand-in for the commercial JClass Chart library (jclass.chart), written from the project's calls only; draws with Java2D.
package jclass.chart;

import java.util.EventObject;

/** Sent to pick listeners with the point nearest to the mouse (null when the chart has none). */
public class JCPickEvent extends EventObject {
    private final JCDataIndex result;

    public JCPickEvent(Object source, JCDataIndex result) {
        super(source);
        this.result = result;
    }

    public JCDataIndex getPickResult() {
        return result;
    }
}
