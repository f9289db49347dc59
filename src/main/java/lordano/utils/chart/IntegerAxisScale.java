/*
 * Axis scale that prints the stored labels, rather than numbers, at whole-number marks and leaves
 * fractional marks blank. IntegerAxisMapper replaces the label array through updateData whenever
 * the array changes.
 */
package lordano.utils.chart;

import lt.monarch.chart.AxisScale;
import lt.monarch.chart.mapper.MathAxisScale;
import lt.monarch.chart.mapper.NormalizedMathRange;

/**
 * Implementation of a <code>AxisScale</code>.
 */
public class IntegerAxisScale extends MathAxisScale {

    private String[] labels;

    /**
     * Constructor.
     *
     * @param range the axis range
     */
    public IntegerAxisScale(NormalizedMathRange range, String[] labels) {
        super(range);
        this.labels = labels;
    }

    public void updateData(String[] array){
        this.labels = array;
        // After new labels arrive, the range and then the steps are recomputed so the marks match
        // the new label count.
        this.range.adjustRange();
        this.range.adjustSteps();


    }

    public String getLabelAt(int index) {
        // Example: with first mark 0 and step 1, index 3 gives x = 3 and returns labels[3], or ""
        // when there are only three labels.
        double x = range.getFirstMark() + (range.getStep() * index);
        if (isWhole(x)) {
            int number = (int) Math.round(x);
            if(number < labels.length)
                return labels[number];
            else
                return "";
        } else {
            return "";
        }
    }

    protected String formatKey(double k) {
        if (isWhole(k)) {
            return String.valueOf(Math.round(k));
        } else {
            return "";
        }
    }

    /**
     * Null means the axis has no sub-scale.
     */
    public AxisScale getSubScale() {
        return null;
    }

    private static boolean isWhole(double x) {
        if (Math.rint(x) == x) {
            return true;
        }
        return false;
    }
}
