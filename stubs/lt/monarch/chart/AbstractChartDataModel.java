// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Model base: keeps listeners (the series drawing it) and tells them of changes. */
public abstract class AbstractChartDataModel {
    private List<ChartDataModelListener> listeners = new CopyOnWriteArrayList<ChartDataModelListener>();

    public void addListener(ChartDataModelListener l) {
        if (!listeners.contains(l)) listeners.add(l);
    }

    public void removeListener(ChartDataModelListener l) {
        listeners.remove(l);
    }

    public void fireModelChanged() {
        ChartDataModelChangeEvent e = new ChartDataModelChangeEvent(this);
        for (ChartDataModelListener l : listeners) l.modelChanged(e);
    }
}
