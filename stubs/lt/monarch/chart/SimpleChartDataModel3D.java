// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart;

import java.util.ArrayList;
import java.util.List;

/** A list of (x, y, z) points. */
public class SimpleChartDataModel3D extends AbstractChartDataModel {
    private final List<Object[]> points = new ArrayList<Object[]>();

    public synchronized void add(Object x, Object y, Object z) {
        points.add(new Object[] {x, y, z});
        fireModelChanged();
    }

    public synchronized int getValueCount() {
        return points.size();
    }

    public synchronized Object getXValueAt(int i) {
        return points.get(i)[0];
    }

    public synchronized Object getYValueAt(int i) {
        return points.get(i)[1];
    }

    public synchronized Object getZValueAt(int i) {
        return points.get(i)[2];
    }
}
