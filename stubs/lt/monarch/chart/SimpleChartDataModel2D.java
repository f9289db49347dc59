// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart;

import java.util.ArrayList;
import java.util.List;

/** A list of (x, y) points. */
public class SimpleChartDataModel2D extends AbstractChartDataModel implements ChartDataModel2D {
    private final List<Object[]> points = new ArrayList<Object[]>();

    public synchronized void add(Object x, Object y) {
        points.add(new Object[] {x, y});
        fireModelChanged();
    }

    public synchronized void removeAll() {
        points.clear();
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
}
