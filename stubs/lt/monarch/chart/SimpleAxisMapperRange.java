// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A view range starting as the whole range 0..1. */
public class SimpleAxisMapperRange implements AxisMapperRange {
    private double min = 0, max = 1;
    private boolean adjusting;
    private final List<AxisMapperRangeListener> listeners = new CopyOnWriteArrayList<AxisMapperRangeListener>();

    public void addListener(AxisMapperRangeListener l) {
        listeners.add(l);
    }

    public double getMinimum() {
        return min;
    }

    public double getMaximum() {
        return max;
    }

    public boolean isAdjusting() {
        return adjusting;
    }

    public void setAdjusting(boolean value) {
        boolean ended = adjusting && !value;
        adjusting = value;
        if (ended) for (AxisMapperRangeListener l : listeners) l.rangeChanged(this);
    }

    public void setRange(double newMin, double newMax) {
        if (newMin == min && newMax == max) return;
        boolean shifted = Math.abs((newMax - newMin) - (max - min)) < 1e-12;
        min = newMin;
        max = newMax;
        for (AxisMapperRangeListener l : listeners) {
            if (shifted) l.rangeShifted(this);
            else l.rangeChanged(this);
            if (adjusting) l.rangeAdjusting(this);
        }
    }
}
