// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart.mapper;

import lt.monarch.chart.AbstractAxisMapper;
import lt.monarch.chart.AxisScale;

/** Maps a plain numeric range onto the axis. */
public class MathAxisMapper extends AbstractAxisMapper {
    protected final NormalizedMathRange range;
    private AxisScale scale;

    public MathAxisMapper() {
        this(0, 1);
    }

    public MathAxisMapper(double min, double max) {
        range = new NormalizedMathRange(min, max);
    }

    public MathRange getRange() {
        return range;
    }

    public void setRange(double min, double max) {
        range.setRange(min, max);
        fireMappingChanged();
    }

    public void updateRange(double value) {
        if (!range.inRange(value)) {
            range.updateRange(value);
            fireMappingChanged();
        }
    }

    public void setMinimumSteps(int steps) {
        range.setMinimumSteps(steps);
        range.adjustSteps();
        fireMappingChanged();
    }

    /** Tells the charts that the range was changed directly. */
    public void updateMapping() {
        fireMappingChanged();
    }

    public double map(Object value) {
        return range.map(((Number) value).doubleValue());
    }

    public Object mapBack(double position) {
        return Double.valueOf(range.mapBack(position));
    }

    public AxisScale getScale() {
        if (scale == null) scale = new MathAxisScale(range);
        return scale;
    }

    public String formatKey(Object key) {
        return key instanceof Number ? range.format(((Number) key).doubleValue()) : super.formatKey(key);
    }
}
