package lordano.image.Camera;

import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import org.junit.Test;

import com.github.sarxos.webcam.Webcam;
import com.github.sarxos.webcam.WebcamDevice;
import com.github.sarxos.webcam.WebcamDriver;

import lordano.core.CoreTestSupport;
import lordano.ui.dialog.Gui;
import lordano.utils.Handler;

/**
 * Job 4: with the webcam libraries present but no camera, the viewer says so in the program's
 * message. The library's own driver needs a native grabber that not every platform has, so the
 * driver here is one that finds no device, as with no camera attached.
 */
public class CameraViewerTest {

	/**
	 * A driver that lists no devices, so the library sees no camera at all.
	 */
	static final class NoCameraDriver implements WebcamDriver {
		public List<WebcamDevice> getDevices() {
			return Collections.emptyList();
		}

		public boolean isThreadSafe() {
			return true;
		}
	}

	@Test
	public void noCameraIsReported() throws Exception {
		CoreTestSupport.init();
		// Turned off so the viewer shows its message. It is turned back on in finally because the
		// other tests run headless.
		Handler.instance().setHeadlessMode(false);
		Webcam.setDriver(new NoCameraDriver());
		AtomicBoolean done = new AtomicBoolean();
		try {
			assertTrue(WebcamMenuContainer.hasLibraries());
			// The frame is built on the event thread, while this thread waits for the message and
			// answers it.
			SwingUtilities.invokeLater(() -> {
				try {
					new TFWebcamViewerFrame().dispose();
				} catch (RuntimeException e) {
					// the viewer panel goes on after its message with no camera (see TFWebcamViewerPanel)
				}
				done.set(true);
			});
			String message = Gui.answer("No Camera", "OK");
			assertTrue(message, message.startsWith("[No connected camera found"));
			Gui.waitFor("the viewer", done::get);
		} finally {
			Handler.instance().setHeadlessMode(true);
			// Restores the library's own driver for later tests.
			Webcam.resetDriver();
		}
	}
}
