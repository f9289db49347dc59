/*
 * Checks two axis mappers: the scrolling mapper's visible range is clamped to its full range and
 * only widens for values outside it, and the integer mapper labels whole positions only.
 */
package lordano.utils.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import lt.monarch.chart.AxisScale;

/** Rules of the project's axis mappers: clamping, growth, integer labels. */
public class ScrollMapperTest {

    @Test
    public void visibleRangeIsClampedAndGrowsOnlyForValuesOutside() {
        TFCScrollMathAxisMapper mapper = new TFCScrollMathAxisMapper(0, 10);
        // The request -5..50 is clamped to the full range 0..10, and the view range is reported as
        // the fraction 0..1 of that range.
        mapper.setVisibleRange(-5, 50);
        assertEquals(0.0, mapper.getViewRange().getMinimum(), 0);
        assertEquals(1.0, mapper.getViewRange().getMaximum(), 0);
        // 7 lies inside 0..10, so the maximum stays 10; 40 lies outside, so the range grows to 40
        // and the visible range follows it.
        mapper.updateRange(7);
        assertEquals(10.0, mapper.getRange().getMaximum(), 0);
        mapper.updateRange(40);
        assertEquals(40.0, mapper.getRange().getMaximum(), 0);
        assertEquals(40.0, mapper.getVisibleRange().getMaximum(), 1e-9);
    }

    @Test
    public void integerAxisLabelsOnlyWholePositions() {
        IntegerAxisMapper mapper = new IntegerAxisMapper(new String[] {"run1", "run2", "run3"}, 0, 2);
        AxisScale scale = mapper.getScale();
        StringBuilder labels = new StringBuilder();
        // Labels are joined with spaces, and the unlabelled ticks add empty strings whose extra
        // spaces the comparison collapses.
        for (int i = 0; i < scale.getCount(); i++) labels.append(scale.getLabelAt(i)).append(' ');
        // ticks between the whole positions carry no label
        assertEquals("run1 run2 run3", labels.toString().trim().replaceAll(" +", " "));
        // More than three ticks for three labels shows that ticks between the whole positions
        // exist but carry no label.
        assertTrue(scale.getCount() > 3);
    }
}
