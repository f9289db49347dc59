/*
 * Checks the live signal chart model: one signal update is stored per wavelength, fires one change
 * event and widens the Y mapper to take the new peak. A second test checks that after a longer
 * wavelength list is set, a signal of the new length fills every point.
 */
package lordano.utils.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import lordano.core.CoreTestSupport;

/** Job 5: the live signal model grows its Y axis and tells its listeners as spectra arrive. */
public class SignalMonitorChartDataModelTest {

    @Before
    public void setUp() {
        CoreTestSupport.init();
    }

    @Test
    public void arrivingSignalUpdatesModelAndAxis() {
        SignalMonitorChartDataModel model = new SignalMonitorChartDataModel(new double[] {400, 500, 600, 700});
        TFCScrollMathAxisMapper xMapper = new TFCScrollMathAxisMapper(400, 700);
        TFCScrollMathAxisMapper yMapper = new TFCScrollMathAxisMapper(0.0, 1.0);
        model.setXAxisMapper(xMapper);
        model.setYAxisMapper(yMapper);
        // The counter is a one-element array so that the listener lambda can increment it.
        final int[] changes = {0};
        model.addListener(e -> changes[0]++);

        // The four intensities line up with the four wavelengths 400 to 700 nm.
        model.updateSignal(new float[] {100f, 2500f, 1800f, 300f});

        assertEquals(1, changes[0]);
        assertEquals(2500.0, ((Number) model.getYValueAt(1)).doubleValue(), 0);
        // The Y mapper started at 0..1, so the 2500 peak can only be shown if the update widened
        // it.
        assertTrue("y axis grew to the new maximum", yMapper.getVisibleRange().getMaximum() >= 2500.0);
    }

    @Test
    public void longerWavelengthRangeTakesSignalOfNewLength() {
        SignalMonitorChartDataModel model = new SignalMonitorChartDataModel(new double[] {400, 500});
        model.setXAxisMapper(new TFCScrollMathAxisMapper(400, 500));
        model.setYAxisMapper(new TFCScrollMathAxisMapper(0.0, 1.0));

        // The X range is updated first; the four-value signal then fits the four wavelengths, not
        // the original two.
        model.updateXRange(new double[] {400, 500, 600, 700});
        model.updateSignal(new float[] {100f, 2500f, 1800f, 300f});

        assertEquals(4, model.getValueCount());
        assertEquals(300.0, ((Number) model.getYValueAt(3)).doubleValue(), 0);
    }
}
