/*
 * Starts the acquisition server on a free local port in a background thread, connects the data
 * client to it, and has the dynamic batch controller fit what arrives against a stack with one
 * oxide layer whose thickness is to be calculated. Each fit that reaches the panel's table update
 * goes into a queue, so the test can wait for one and check the thickness. A second test hands a
 * fit straight to the Modbus controller and reads it back from the same kind of queue.
 */
package lordano.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.Homogen;
import lordano.core.Ellipsometry.NoDispRI;
import lordano.core.Math.Parameter;
import lordano.core.Math.ParameterStatistics;
import lordano.ui.controls.DynamicBatchCntl;
import lordano.ui.dialog.DynamicBatchPanelIF;

/** The dynamic batch: its data client asks the acquisition server for measurements and fits each one. */
public class DynamicBatchTest {

    @Test
    public void batchFitsEachMeasurementOfTheAcquisitionServer() throws Exception {
        IoTestSupport.init();
        int port = IoTestSupport.freePort();
        // main is run on its own thread because the test goes on to connect and measure; its
        // IOException is rethrown unchecked because a Runnable cannot throw it.
        Thread server = new Thread(() -> {
            try {
                tcp.horiba.HoribaAcquisitionServer.main(new String[] {String.valueOf(port), "1000"});
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        });
        // A daemon thread does not keep the JVM running after the tests finish.
        server.setDaemon(true);
        server.start();

        FilmStack stack = new FilmStack(new NoDispRI(1.0, 0.0), new NoDispRI(3.881, 0.0194));
        Homogen oxide = new Homogen(new NoDispRI(1.46, 0.0), 1000.0);
        stack.addLayer(oxide);
        // Only a thickness marked to calculate and to display is expected to come back in the fit
        // as "1_Thickness".
        oxide.getThicknessParam().setCalculate(true);
        oxide.getThicknessParam().setDisplayed(true);
        // offer on this four-slot queue drops any further fits instead of blocking the batch
        // thread.
        BlockingQueue<Parameter[]> fits = new ArrayBlockingQueue<>(4);
        DynamicBatchCntl batch = DynamicBatchCntl.getInstance();
        batch.setReferenceGuiPanel(panel(fits));
        batch.setFilmstack(stack);
        batch.setAcqusitionStrategy(0);
        batch.setAcqusitionStrategyValue(2);
        DataSourceClient client = DataSourceClient.instance();
        // Up to 50 tries 100 ms apart, stopping once the client is alive, because the server
        // thread may not be listening yet.
        for (int i = 0; i < 50 && !client.isAlive(); i++) {
            try {
                client.setHost("127.0.0.1");
                client.setPort(port);
                client.startClient();
            } catch (java.net.ConnectException e) {
                Thread.sleep(100); // the server is not listening yet
            }
        }
        try {
            assertTrue(batch.startMeasurement());
            // Waits up to 60 s for the first fit to reach the panel.
            Parameter[] fit = fits.poll(60, TimeUnit.SECONDS);
            assertNotNull("a fitted measurement", fit);
            assertEquals("1_Thickness", fit[0].getName());
            // The fit must land within 5 of the 1000 the layer was built with.
            assertEquals(1000.0, fit[0].getValue(), 5.0);
        } finally {
            // The client is stopped even when an assertion fails, so later tests can use the same
            // client.
            client.stopClient();
        }
    }

    /** The Modbus controller can be created and shows each fit of its displayed parameters on its panel. */
    @Test
    public void modbusControllerShowsEachFit() {
        BlockingQueue<Parameter[]> fits = new ArrayBlockingQueue<>(4);
        DynamicMeasurementModbusController controller = new DynamicMeasurementModbusController();
        controller.setReferenceGuiPanel(panel(fits));
        assertTrue(controller.startMeasurement());
        Parameter thickness = new Parameter("1_Thickness", 1000.0);
        thickness.setDisplayed(true);
        controller.updateData(new Parameter[] {thickness}, 0.5, "0", 1);
        // poll does not wait, so the fit must reach the panel while updateData runs on this
        // thread.
        assertEquals(thickness, fits.poll()[0]);
    }

    /** A batch panel that passes the parameters of each shown fit to the queue. */
    private static DynamicBatchPanelIF panel(BlockingQueue<Parameter[]> fits) {
        return new DynamicBatchPanelIF() {
            public void updatePanelData() {}
            public void updateStatus(int i, int all) {}
            public void updateLog(String entry) {}
            public void updateTableChart(ParameterStatistics[] stats, Parameter[] parameters, int num, String sName, double gof) {
                // Table updates without parameters are ignored; the other panel callbacks do
                // nothing.
                if (parameters != null) fits.offer(parameters);
            }
            public void ClearData() {}
        };
    }
}
