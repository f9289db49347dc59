/*
 * Tests the dynamic-measurement path in three stages: spectra flowing from a spectrometer runner
 * and a signal monitor, then a calculation controller fitting a buffered spectrum and reporting
 * it. Each test runs the worker under test on its own thread and hands results back through a
 * bounded blocking queue, so the test thread waits with a timeout instead of sleeping. The
 * calculation tests share the helpers below: oxideStack builds a one-layer sample, reflectance
 * simulates its spectrum, and calculate buffers that spectrum and starts a controller whose
 * receiver is a proxy feeding the queue.
 */
package lordano.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.Homogen;
import lordano.core.Ellipsometry.NoDispRI;
import lordano.core.Ellipsometry.Wavelength;
import lordano.core.Math.Parameter;
import lordano.ui.controls.DynamicBatchControllerIF;
import lordano.ui.dialog.CalcOptionsPanel;

/** Job 3: the signal monitor and the dynamic measurement with its calculations. */
public class DynamicMeasurementTest {

    /**
     * Runs once for the class, so the program folder, hardware description and stores are set up
     * before any spectrometer or recipe is used.
     */
    @BeforeClass
    public static void setUp() {
        IoTestSupport.init();
    }

    @Test
    public void measurementRunnerAndSignalMonitorPublishSpectra() throws Exception {
        SpectrometerHdw[] spectrometers = MesManagerGeneral.instance().getSpectrometers();
        // The first spectrometer comes from the hardware description that IoTestSupport.init
        // copies into the init folder.
        assertEquals("LAN", spectrometers[0].getName());

        BlockingQueue<float[]> published = new ArrayBlockingQueue<>(100);
        // The last argument selects channel 0; isSuspended returning false keeps the runner
        // publishing.
        SpectrometerMeasurementRunner runner = new SpectrometerMeasurementRunner(SpectrometerHdw.MEASURE_RAW, new DataConsumerIF() {
            @Override
            public void publish(float[] data, int channel) {
                // Stores a copy, so the checked values do not depend on whether the runner reuses
                // its array after publishing.
                published.offer(data.clone());
            }

            @Override
            public boolean isSuspended() {
                return false;
            }
        }, 0);
        Thread t = new Thread(runner);
        t.start();
        // poll returns null if nothing arrives within 20 s, so a silent runner fails the test
        // rather than hanging it.
        float[] spectrum = published.poll(20, TimeUnit.SECONDS);
        // The runner is stopped before join, so the join waits for the loop to end rather than for
        // the 5 s timeout.
        runner.stopMeasurement();
        t.join(5000);
        assertEquals(1024, spectrum.length);
        // Raw counts mid-spectrum are expected to exceed those at the first pixel.
        assertTrue(spectrum[512] > spectrum[0]);

        SignalMonitorDialog dialog = new SignalMonitorDialog(null, false, spectrometers);
        dialog.pack();
        SignalMonitorRunner monitor = new SignalMonitorRunner(dialog);
        // Keeps the dialog's own chart so the wrapper below can delegate to it; the dialog still
        // draws, and the test also sees each signal.
        final ChartMonitorIF chart = monitor.models[0];
        BlockingQueue<float[]> shown = new ArrayBlockingQueue<>(100);
        monitor.models[0] = new ChartMonitorIF() {
            @Override
            public void updateSignal(float[] signal) {
                chart.updateSignal(signal);
                shown.offer(signal.clone());
            }

            @Override
            public void updateXRange(double[] range) {
                chart.updateXRange(range);
            }
        };
        Thread m = new Thread(monitor);
        m.start();
        assertNotNull(shown.poll(20, TimeUnit.SECONDS));
        // stopRunner, then a join of up to 10 s, then isTerminated checks that the monitor thread
        // really finished.
        monitor.stopRunner();
        m.join(10000);
        assertTrue(monitor.isTerminated());
    }

    @Test
    public void calculationControllerCalculatesBufferedMeasurement() throws Exception {
        // the sample: 520 nm of oxide; the fit starts from 500 nm
        FilmStack stack = oxideStack(520.0);
        // 60 points from 450 nm in 5 nm steps, so 450 to 745 nm, simulated at 520 nm before the
        // thickness is reset to 500 nm as the fit's start.
        ElliSpectrum[] measured = reflectance(stack, 450, 5, 60);
        ((Homogen) stack.getLayer(0)).getThicknessParam().setValue(500.0);
        BlockingQueue<Parameter[]> results = new ArrayBlockingQueue<>(4);
        CalculationController controller = calculate(stack, measured, CalcOptionsPanel.ML_FITTING, results);
        // the outcome of the calculation reaches the dynamic measurement's controller
        Parameter[] outcome = results.poll(60, TimeUnit.SECONDS);
        controller.stopThread();
        assertNotNull(outcome);
        // the fit, not an error report: the one calculated parameter is the oxide thickness, back at 520 nm
        assertEquals(1, outcome.length);
        assertEquals("1_Thickness", outcome[0].getName());
        assertEquals(520.0, outcome[0].getValue(), 0.5);
        assertEquals(1, controller.getNumCalculations());
        // A queue length of 0 shows the controller took the single buffered measurement.
        assertEquals(0, MeasurementBuffer.getInstance().getQueueLength());
    }

    /** A plain FFT that ends well reports its thickness once, and no error that would start a second calculation. */
    @Test
    public void plainFftReportsResultWithoutError() throws Exception {
        FilmStack stack = oxideStack(3000.0);
        BlockingQueue<Parameter[]> results = new ArrayBlockingQueue<>(4);
        // 400 points at 1 nm steps, 400 to 799 nm, for a 3000 nm film: many interference fringes
        // for the FFT to resolve.
        CalculationController controller = calculate(stack, reflectance(stack, 400, 1, 400), CalcOptionsPanel.FFT, results);
        Parameter[] outcome = results.poll(60, TimeUnit.SECONDS);
        // A short second wait catches a late error report; on a clean run poll returns null.
        Parameter[] error = results.poll(2, TimeUnit.SECONDS);
        controller.stopThread();
        assertNotNull(outcome);
        assertTrue("a result, not an error report", outcome.length > 0);
        assertNull("no error after the result", error);
    }

    private static FilmStack oxideStack(double thickness) {
        // Ambient index 1.0 over a substrate of n 3.88, k 0.02; the oxide layer goes between them.
        FilmStack stack = new FilmStack(new NoDispRI(1.0, 0.0), new NoDispRI(3.88, 0.02));
        Homogen oxide = new Homogen(new NoDispRI(1.46, 0.0), thickness);
        stack.addLayer(oxide);
        // Only the thickness is marked for calculation, which is why a fit returns exactly one
        // parameter.
        oxide.getThicknessParam().setCalculate(true);
        oxide.getThicknessParam().setDisplayed(true);
        return stack;
    }

    /** The reflectance of the stack from start in steps, as the spectrometer of the default recipe measures it. */
    private static ElliSpectrum[] reflectance(FilmStack sample, double start, double step, int n) throws Exception {
        MesRecipeParser recipe = new MesRecipeParser();
        recipe.createDefaultRecipe(MesManagerGeneral.instance().getSpectrometers(), "Reflectance");
        double[] wl = new double[n];
        double[] r = new double[n];
        for (int i = 0; i < n; i++) {
            wl[i] = start + step * i;
            FilmStack.Results res = new FilmStack.Results();
            sample.evaluate(res, new Wavelength(1, wl[i]), new Angle(1, 0.0));
            // At angle 0 the p and s reflectances are averaged into a single unpolarized value per
            // wavelength.
            r[i] = (res.getReflectance_p() + res.getReflectance_s()) / 2.0;
        }
        ElliSpectrum[] measured = {new ElliSpectrum()};
        measured[0].setMeasurementToSpec(wl, r, recipe.getElement(0));
        return measured;
    }

    /** Starts the calculation controller of the dynamic measurement on the measurement; its controller's calls land in results. */
    private CalculationController calculate(FilmStack stack, ElliSpectrum[] measured, String option,
            BlockingQueue<Parameter[]> results) {
        // the controller of the dynamic measurement receives the results
        DynamicBatchControllerIF receiver = (DynamicBatchControllerIF) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {DynamicBatchControllerIF.class}, (proxy, method, args) -> {
                    // offer does not block: with capacity 4, any further reports are dropped
                    // rather than stalling the controller thread.
                    if (method.getName().equals("updateData")) results.offer((Parameter[]) args[0]);
                    // An empty array marks an error, so tests tell it apart from a result by its
                    // length.
                    if (method.getName().equals("updateCalculationError")) results.offer(new Parameter[0]);
                    return null;
                });
        DynamicCalculationMonitor monitor = new DynamicCalculationMonitor(1, "oxide", receiver);
        // Re-initialises the shared buffer so each test starts with only its own measurement
        // queued.
        MeasurementBuffer.InitBuffer();
        MeasurementBuffer.getInstance().addMeasurement(measured);
        CalculationController controller = new CalculationController();
        // Data must be set before the thread starts, since run works on the stack, monitor and
        // option given here.
        controller.setData(stack, monitor, option, 0, false);
        new Thread(controller).start();
        return controller;
    }
}
