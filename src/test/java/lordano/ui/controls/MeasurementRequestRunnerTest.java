package lordano.ui.controls;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The dynamic batch's request runner (its constructor is package-private, so the test lives here). */
public class MeasurementRequestRunnerTest {

    /** The next request, asked for while the current one is still being sent, is sent too. */
    @Test
    public void requestAskedForDuringASendIsSent() throws Exception {
        CountDownLatch sends = new CountDownLatch(2);
        MeasurementRequestRunner runner = new MeasurementRequestRunner() {
            @Override
            protected boolean executeMeasurement() {
                if (sends.getCount() == 2) sendNextRequest("next"); // the reply arrives before the send returns
                sends.countDown();
                return true;
            }
        };
        Thread thread = new Thread(runner);
        thread.start();
        boolean sent = sends.await(3, TimeUnit.SECONDS);
        runner.stopRequests();
        thread.join(2000);
        assertTrue("the second request is sent", sent);
    }
}
