// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart.mapper;

import lt.monarch.chart.AbstractAxisMapper;
import lt.monarch.chart.AxisMapperRange;
import lt.monarch.chart.AxisMapperRangeListener;
import lt.monarch.chart.AxisScale;
import lt.monarch.chart.ScrollableAxisMapper;
import lt.monarch.chart.SimpleAxisMapperRange;

/**
 * A numeric axis of which a window is shown: the whole range (getRange) maps to 0..1, the view range is the
 * shown window inside 0..1, and the visible range (the protected field range) holds that window in values.
 */
public class ScrollableMathAxisMapper extends AbstractAxisMapper implements ScrollableAxisMapper {
    private final NormalizedMathRange total;
    private final SimpleAxisMapperRange view = new SimpleAxisMapperRange();
    protected NormalizedMathRange range;
    private AxisScale scale;

    public ScrollableMathAxisMapper(double min, double max) {
        total = new NormalizedMathRange(min, max);
        range = new NormalizedMathRange(min, max);
        view.addListener(new AxisMapperRangeListener() {
            public void rangeAdjusting(AxisMapperRange r) {
                fireMappingChanged();
            }

            public void rangeShifted(AxisMapperRange r) {
                viewChanged();
            }

            public void rangeChanged(AxisMapperRange r) {
                viewChanged();
            }
        });
    }

    private void viewChanged() {
        range.setRange(total.mapBack(view.getMinimum()), total.mapBack(view.getMaximum()));
        fireMappingChanged();
    }

    public MathRange getRange() {
        return total;
    }

    public MathRange getVisibleRange() {
        return range;
    }

    public AxisMapperRange getViewRange() {
        return view;
    }

    public void setRange(double min, double max) {
        total.setRange(min, max);
        viewChanged();
    }

    /** Shows min..max (clamped to the whole range). */
    public void setVisibleRange(double min, double max) {
        view.setRange(Math.max(0, total.map(min)), Math.min(1, total.map(max)));
    }

    public void setMinimumSteps(int steps) {
        range.setMinimumSteps(steps);
        range.adjustSteps();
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
