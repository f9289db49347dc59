/*
 * Maps numeric axis values to chart coordinates through a visible window that can be scrolled
 * inside a larger total range. The window is held in an AxisMapperRange in normalized 0..1 units
 * relative to the total range. The inner RangeListener converts those units back into values and
 * stores them in the visible range, then fires a mapping change. map and mapBack work on the
 * visible range, so scrolling changes where every value lands. The TFMathAxisScale is created
 * lazily, cleared whenever the ranges are rebuilt, and then recreated with the current precision
 * and log flag.
 */
package lordano.utils.chart;

import lt.monarch.chart.AbstractAxisMapper;
import lt.monarch.chart.AxisMapperRange;
import lt.monarch.chart.AxisMapperRangeListener;
import lt.monarch.chart.AxisScale;
import lt.monarch.chart.ScrollableAxisMapper;
import lt.monarch.chart.SimpleAxisMapperRange;
import lt.monarch.chart.mapper.MathRange;
import lt.monarch.chart.mapper.NormalizedMathRange;

import lordano.utils.UtilsLeo;

public  class TFCScrollMathAxisMapper
    extends AbstractAxisMapper
    implements ScrollableAxisMapper {
    /**
     * Full data span; its map and mapBack convert between values and the normalized units used by
     * mapperRange.
     */
    protected final NormalizedMathRange totalRange;

    /**
     * Visible window in normalized units of totalRange, shared with any scroll control that
     * listens to it.
     */
    protected final AxisMapperRange mapperRange;

    /**
     * Visible value range derived from mapperRange; used for mapping and for the scale's ticks.
     */
    protected final NormalizedMathRange range;

    /**
     * Cached scale; null means getScale builds a new one on its next call.
     */
    private AxisScale scale;
	private int precision = 3;
	private boolean logScale;
	private final AxisMapperRangeListener rangeListener;


    class RangeListener
        implements AxisMapperRangeListener {
    	private TFCScrollMathAxisMapper mapper;

    	RangeListener(){
    		super();
    		mapper = TFCScrollMathAxisMapper.this;
    	}
    	
        /**
         * Fires on every adjusting step, unlike the other two callbacks, which wait until
         * adjusting ends.
         */
        public final void rangeAdjusting(AxisMapperRange range) {
            TFCScrollMathAxisMapper.notifyMappingChanged(mapper);
        }

        public final void rangeShifted(AxisMapperRange range) {
            // Only the new normalized minimum is read and turned back into a value here.
            double min = mapper.totalRange.mapBack(range.getMinimum());
            mapper.range.setRangeMinimum(min);
            if (!range.isAdjusting()) {
                TFCScrollMathAxisMapper.notifyMappingChanged(mapper);
            }
        }

        public final void rangeChanged(AxisMapperRange range) {
            double min = mapper.totalRange.mapBack(range.getMinimum());
            double max = mapper.totalRange.mapBack(range.getMaximum());
            mapper.range.setRange(min, max);
            // Step sizes are recomputed after each new min and max so the ticks match the new
            // window.
            mapper.adjustRange(mapper.range);
            if (!range.isAdjusting()) {
                TFCScrollMathAxisMapper.notifyMappingChanged(mapper);
            }
        }
    }

    public void setLogScale(boolean val){
    	logScale = val;
    	((TFMathAxisScale) getScale()).setLogScale(logScale);
    }
    
    public void setPrecision(int val){
    	precision = val;
    	((TFMathAxisScale) getScale()).setPrecision(precision);
    }
    
    /**
     * With log scale the key is an exponent, so a key of 2 is shown as 100 before trimming to
     * precision.
     */
    public String formatKey(Object key) {
        double value = ((Number)key).doubleValue();
        if(logScale)value = Math.pow(10.0,((Number)key).doubleValue());
    	return UtilsLeo.trimDoubleToString(value,precision);
    }

    public void setMinimumSteps(int minimumSteps) {
        range.setMinimumSteps(minimumSteps);
    }

    protected AxisScale createScale() {
        TFMathAxisScale scale = new TFMathAxisScale(range);
        scale.setLogScale(logScale);
        scale.setPrecision(precision);
        return scale;
    }

    /**
     * Resets the window to the whole new span, then rebuilds the visible range directly from the
     * given bounds.
     */
    public void setRange(double minValue, double maxValue) {
        totalRange.setRange(minValue, maxValue);
        setVisibleRange(totalRange.getMinimum(), totalRange.getMaximum());
        range.setRange(minValue, maxValue);
        adjustRange(range);
        scale = null;
        fireMappingChanged();
    }

    public MathRange getRange() {
        return totalRange;
    }

    public void setVisibleRange(double minValue, double maxValue) {
        // Clamping keeps the window inside the total range: a value that maps below 0 or above 1
        // is held at that bound.
        final double min = Math.max(0, totalRange.map(minValue));
        final double max = Math.min(1, totalRange.map(maxValue));
        mapperRange.setRange(min, max);
    }

    public MathRange getVisibleRange() {
        return range;
    }

    public AxisMapperRange getViewRange() {
        return mapperRange;
    }

    public AxisScale getScale() {
        if (scale == null) {
            scale = createScale();
        }
        return scale;
    }

    /**
     * Does nothing for a value already inside the total range; otherwise it grows the total range,
     * resets the window to full span and reads the visible bounds back from mapperRange.
     */
    public void updateRange(double value) {
        if (!totalRange.inRange(value)) {
            totalRange.updateRange(value);
            setVisibleRange(totalRange.getMinimum(), totalRange.getMaximum());
            double min = totalRange.mapBack(mapperRange.getMinimum());
            double max = totalRange.mapBack(mapperRange.getMaximum());
            range.setRange(min, max);
            adjustRange(range);
            scale = null;
            fireMappingChanged();
        }
    }

    protected void adjustRange(NormalizedMathRange range) {
        range.adjustSteps();
    }

    /**
     * Maps against the visible range, not the total one; a key that is not a Number throws
     * ClassCastException.
     */
    public double map(Object value) {
        return range.map(((Number)value).doubleValue());
    }

    public Object mapBack(double value) {
        return new Double(range.mapBack(value));
    }

    /**
     * Lets RangeListener fire the change event for the mapper it belongs to.
     */
    static void notifyMappingChanged(TFCScrollMathAxisMapper mapper) {
        mapper.fireMappingChanged();
    }

    public TFCScrollMathAxisMapper(double minValue, double maxValue) {
        this(minValue, maxValue, new SimpleAxisMapperRange());
    }

    public TFCScrollMathAxisMapper(double minValue, double maxValue,
                                AxisMapperRange mapperRange) {
        this(new NormalizedMathRange(minValue, maxValue), mapperRange);
    }

    /**
     * The listener must exist before it is registered, and range must be set before getScale,
     * because createScale reads it.
     */
    private TFCScrollMathAxisMapper(NormalizedMathRange totalRange, AxisMapperRange mapperRange) {
    	rangeListener = new TFCScrollMathAxisMapper.RangeListener();
        this.totalRange = totalRange;
        this.mapperRange = mapperRange;
        mapperRange.addListener(rangeListener);
        double min = totalRange.mapBack(mapperRange.getMinimum());
        double max = totalRange.mapBack(mapperRange.getMaximum());
        range = new NormalizedMathRange(min, max);
        range.adjustSteps();
        ((TFMathAxisScale)getScale()).setPrecision(precision);
        // Set after the scale is built; createScale has already read the field's default false.
        logScale = false;
    }
}
