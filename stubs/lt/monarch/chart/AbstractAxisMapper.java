// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Mapper base: tells the chart objects drawn with it when the mapping changes. */
public abstract class AbstractAxisMapper implements AxisMapper {
    private final List<Runnable> listeners = new CopyOnWriteArrayList<Runnable>();

    public void addMappingListener(Runnable r) {
        if (!listeners.contains(r)) listeners.add(r);
    }

    public void removeMappingListener(Runnable r) {
        listeners.remove(r);
    }

    protected void fireMappingChanged() {
        for (Runnable r : listeners) r.run();
    }

    /** Text of a value, e.g. for tool tips: numbers with six significant digits. */
    public String formatKey(Object key) {
        if (key instanceof Number) {
            double v = ((Number) key).doubleValue();
            if (Double.isNaN(v) || Double.isInfinite(v)) return String.valueOf(v);
            return new BigDecimal(v).round(new MathContext(6)).stripTrailingZeros().toPlainString();
        }
        return String.valueOf(key);
    }
}
