package lordano.image.Camera;

import static org.junit.Assert.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.Test;

import lordano.core.CoreTestSupport;
import lordano.image.DialogWatcher;
import lordano.utils.Handler;

/** Job 4: with the webcam libraries present but no camera, the viewer says so in the program's message. */
public class CameraViewerTest {

	@Test
	public void noCameraIsReported() throws Exception {
		CoreTestSupport.init();
		Handler.instance().setHeadlessMode(false);
		DialogWatcher watcher = DialogWatcher.start();
		try {
			assertTrue(WebcamMenuContainer.hasLibraries());
			SwingUtilities.invokeAndWait(() -> {
				try {
					new TFWebcamViewerFrame().dispose();
				} catch (RuntimeException e) {
					// the viewer panel goes on after its message with no camera (see TFWebcamViewerPanel)
				}
			});
			for (int i = 0; i < 50 && watcher.seen().isEmpty(); i++)
				Thread.sleep(100);
			assertTrue(watcher.seen().toString(), watcher.seen().get(0).startsWith("No Camera: No connected camera found"));
		} finally {
			watcher.stop();
			Handler.instance().setHeadlessMode(true);
		}
	}
}
