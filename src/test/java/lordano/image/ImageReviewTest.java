/*
 * Drives the image review end to end: a generated grey PNG is loaded through the review dialog,
 * then the histogram, the line profile, a mouse-drawn ROI, etching, the scale bar, duplication and
 * PNG export are each checked on that one image object. Smaller tests cover the ROI manager's
 * open, save and combine actions, copying a selection, reading a TIFF from a stream, mouse
 * tracking on a picture and the image calculator. Swing work runs on the event thread through
 * invokeAndWait, and results that arrive later are picked up by polling with waitFor. Tests that
 * use the shared review controller call ImageReviewCntl.kill() before and after.
 */
package lordano.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ij.gui.Line;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

import lordano.core.CoreTestSupport;
import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.NoDispRI;
import lordano.ui.dialog.Gui;

/** Job 1: a PNG is opened in the image review and measured, marked and exported. */
public class ImageReviewTest {

	/**
	 * Polls the callable up to 300 times with a 100 ms pause between tries, so for about 30
	 * seconds plus the time of the calls. It returns the first result that is neither null nor
	 * Boolean.FALSE, so a check may answer "not yet" with either value. An exception thrown by the
	 * callable is not caught and ends the wait at once.
	 */
	static <T> T waitFor(java.util.concurrent.Callable<T> c) throws Exception {
		for (int i = 0; i < 300; i++) {
			T t = c.call();
			if (t != null && !Boolean.FALSE.equals(t))
				return t;
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}

	/** An empty store of the given type (e.g. the filmstack library the calculation setup lists). */
	public static void store(String type) {
		// The db folder is made before the store is looked up or created in it; mkdirs returns
		// false without error when the folder already exists.
		new File(lordano.utils.Constants.USER_DIR, "db").mkdirs();
		// Creating the store only when it is absent lets every test call this helper, whatever an
		// earlier test already created.
		if (!lordano.core.Store.DbManager.instance().isStoreExist(type, null))
			lordano.core.Store.DbManager.instance().createDB(type, null);
	}

	@Test
	public void openAdjustThresholdMeasureAndExport() throws Exception {
		File dir = CoreTestSupport.init();
		// The filmstack store is created before the review dialog is built, so the dialog finds it
		// when it starts.
		store(lordano.core.Store.DbManager.FILMSTACK);
		ImageReviewCntl.kill();
		File out = new File(dir, "exported.png");
		// Deleting a leftover export means the read of out at the end can only see the file this
		// run saved.
		out.delete();
		// The answerer is given the export file and the "Scale Bar Properties"/"Update" pair, and
		// it stays open until the export has been checked.
		AutoCloseable user = Gui.answerer(out, new String[][] {{"Scale Bar Properties", "Update"}});
		// Each pixel is set to 4 * x, so values run from 0 at x = 0 to 252 at x = 63 and stay
		// within one unsigned byte; every row is the same.
		BufferedImage bi = new BufferedImage(64, 48, BufferedImage.TYPE_BYTE_GRAY);
		for (int y = 0; y < 48; y++)
			for (int x = 0; x < 64; x++)
				bi.getRaster().setSample(x, y, 0, 4 * x);
		File png = new File(dir, "wafer.png");
		ImageIO.write(bi, "png", png);

		// A one-element array lets the lambda on the event thread hand the dialog back, since a
		// captured local must be effectively final.
		final ImageReviewDialog[] dialog = new ImageReviewDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			dialog[0] = new ImageReviewDialog();
			FilmStack flm = new FilmStack(new NoDispRI(1.0, 0.0), new NoDispRI(3.88, 0.02));
			flm.setName("oxide");
			dialog[0].setFilmstack(flm);
			dialog[0].setVisible(true);
			dialog[0].processFile(png);
		});
		// The image is taken from the controller, not from the dialog, which checks that
		// processFile registered it there; 8 bits follows from TYPE_BYTE_GRAY.
		final ImagePlusEigen img = waitFor(() -> ImageReviewCntl.instance().getCurrentImage());
		assertEquals(64, img.getWidth());
		assertEquals(8, img.getBitDepth());

		SwingUtilities.invokeAndWait(() -> TaskFramesRegistry.activateFrame(TFCTaskFrame.HISTOGRAM_FRAME, img));
		Frame histogram = TaskFramesRegistry.getFrame(TFCTaskFrame.HISTOGRAM_FRAME);
		waitFor(() -> {
			// Component 1 of the histogram frame is read as its statistics label; 3072 is 64 × 48,
			// the whole image, because no selection is set yet.
			JLabel stats = (JLabel) histogram.getComponent(1);
			return stats.getText() != null && stats.getText().contains("Count: 3072");
		});

		// closed, and opened again after the selection changed
		SwingUtilities.invokeAndWait(() -> histogram.dispatchEvent(new WindowEvent(histogram, WindowEvent.WINDOW_CLOSING)));
		// A line along row 10 from x = 0 to x = 63, so it spans the full width of the image.
		img.setRoi(new Line(0, 10, 63, 10));
		Thread.sleep(1000);
		SwingUtilities.invokeAndWait(() -> TaskFramesRegistry.activateFrame(TFCTaskFrame.HISTOGRAM_FRAME, img));
		waitFor(() -> {
			// Returns null rather than false while no LiveHistogram is showing; waitFor retries on
			// either.
			for (Frame f : Frame.getFrames())
				if (f instanceof LiveHistogram && f.isShowing())
					return true;
			return null;
		});
		DynamicProfiler profiler = new DynamicProfiler();
		// setup must accept the image with its line selection before the profiler, a Runnable, is
		// run once on the event thread.
		assertTrue(profiler.setup(img));
		SwingUtilities.invokeAndWait(profiler);
		Frame profile = waitFor(() -> {
			for (Frame f : Frame.getFrames())
				if (f.isShowing() && f.getTitle().startsWith("Dynamic Profile"))
					return f;
			return null;
		});
		// The profile window is expected to draw its plot as an icon on a label.
		assertNotNull(Gui.find(profile, JLabel.class, null).getIcon());

		// a rectangle drawn with the mouse on the image's canvas, in place of the line
		java.awt.Component canvas = img.getPanel().getCanvas();
		SwingUtilities.invokeAndWait(() -> {
			// The line selection is removed first so the mouse gesture starts a new selection
			// instead of acting on the old one.
			img.killRoi();
			// Press at (5,5), drag through (10,10) to (15,15), release at (15,15): a rectangle
			// from 5 to 15 on both axes, so bounds (5, 5, 10, 10).
			int[][] path = { { java.awt.event.MouseEvent.MOUSE_PRESSED, 5 }, { java.awt.event.MouseEvent.MOUSE_DRAGGED, 10 },
					{ java.awt.event.MouseEvent.MOUSE_DRAGGED, 15 }, { java.awt.event.MouseEvent.MOUSE_RELEASED, 15 } };
			for (int[] e : path)
				canvas.dispatchEvent(new java.awt.event.MouseEvent(canvas, e[0], System.currentTimeMillis(),
						java.awt.event.InputEvent.BUTTON1_DOWN_MASK, e[1], e[1], 1, false, java.awt.event.MouseEvent.BUTTON1));
		});
		assertEquals(new java.awt.Rectangle(5, 5, 10, 10), img.getRoi().getBounds());
		RoiManagerEigen manager = new RoiManagerEigen(img);
		// The drawn selection is registered as one named ROI.
		assertTrue(manager.addRoiFromImage());
		assertEquals(1, img.getRegisteredROINames().length);
		// The pixel at (5,5) holds 4 * 5 = 20 from the gradient; etching must change it.
		int before = img.getProcessor().getPixel(5, 5);
		assertTrue(manager.etchRois());
		assertTrue(img.getProcessor().getPixel(5, 5) != before);

		// Both RGB snapshots are taken with no selection, and the loop counts every pixel that
		// differs between them.
		img.killRoi();
		int[] pixels = (int[]) img.getProcessor().convertToRGB().getPixels();
		new ScaleBar(img).processScale();
		int[] withBar = (int[]) img.getProcessor().convertToRGB().getPixels();
		int changed = 0;
		for (int i = 0; i < pixels.length; i++)
			if (pixels[i] != withBar[i])
				changed++;
		assertTrue("scale bar drawn", changed > 0);
		// a copy (the image's Duplicate) keeps the image's properties
		assertNotNull(new ImageDuplicator().duplicate(img).getProperty(ImagePlusEigen.SCALE_BAR));

		ImageFileSaver saver = new ImageFileSaver();
		saver.setTarget(img);
		// The && short-circuits, so prepareFile runs only after isValid accepts "png".
		assertTrue(saver.isValid("png") && saver.prepareFile("png"));
		assertTrue(saver.saveImage());
		// A height of 48 shows the file written to out is this image.
		assertEquals(48, ImageIO.read(out).getHeight());

		// The answerer is closed first; the frames, the profile window and the dialog are then
		// disposed on the event thread.
		user.close();
		SwingUtilities.invokeAndWait(() -> {
			TaskFramesRegistry.removeAndStopAll();
			profile.dispose();
			dialog[0].dispose();
		});
		ImageReviewCntl.kill();
	}

	/**
	 * Writes a 3 × 3 rectangle at (1,1) as spot.roi, replacing any earlier file of that name;
	 * try-with-resources closes the stream.
	 */
	private static File roiFile() throws Exception {
		File file = new File(CoreTestSupport.init(), "spot.roi");
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
			new ij.io.RoiEncoder(out).write(new ij.gui.Roi(1, 1, 3, 3));
		}
		return file;
	}

	/** An ROI file opened twice on an image with no selection is registered twice, the second time under a new name. */
	@Test
	public void roiOpenedTwiceKeepsBothUnderUniqueNames() throws Exception {
		File file = roiFile();
		ImagePlusEigen img = new ImagePlusEigen("grey", new ij.process.FloatProcessor(8, 8));
		RoiManagerEigen manager = new RoiManagerEigen(img);
		// The answerer is given the ROI file and no dialog/button pairs.
		AutoCloseable user = Gui.answerer(file, new String[0][]);
		manager.open();
		manager.open();
		user.close();
		assertEquals(2, img.getRegisteredROINames().length);
	}

	/** A copy of an image keeps its selection, also when the image has no registered ROI. */
	@Test
	public void copyKeepsTheSelection() {
		ImagePlusEigen img = new ImagePlusEigen("grey", new ij.process.FloatProcessor(8, 8));
		img.setRoi(new ij.gui.Roi(1, 1, 3, 3));
		// The copy made by createImagePlusEigen must report the same bounds as the selection set
		// on the source.
		assertEquals(new java.awt.Rectangle(1, 1, 3, 3), img.createImagePlusEigen().getRoi().getBounds());
	}

	/** A TIFF read from a stream (as from a zip archive) opens with its pixels. */
	@Test
	public void tiffOpensFromAStream() throws Exception {
		// Pixel (5,0) is set to 77 so the read-back can tell real pixel data from an empty image.
		ij.process.ByteProcessor bp = new ij.process.ByteProcessor(8, 6);
		bp.set(5, 0, 77);
		File tif = new File(CoreTestSupport.init(), "stream.tif");
		assertTrue(new ij.io.FileSaver(new ij.ImagePlus("t", bp)).saveAsTiff(tif.getPath()));
		// TiffReader is given a buffered stream and the file name, with no path to open by itself.
		ImagePlusEigen img = new TiffReader(new java.io.BufferedInputStream(new java.io.FileInputStream(tif)), "stream.tif").getImage();
		assertEquals(77, img.getProcessor().get(5, 0));
	}

	/**
	 * An ROI saved to a file of its own name keeps its name; saving into a folder that does not exist reports failure,
	 * and under another file name keeps the old name.
	 */
	@Test
	public void roiSavedUnderItsOwnNameKeepsItAndAFailedSaveIsReported() throws Exception {
		File file = roiFile();
		ImagePlusEigen img = new ImagePlusEigen("grey", new ij.process.FloatProcessor(8, 8));
		RoiManagerEigen manager = new RoiManagerEigen(img);
		AutoCloseable user = Gui.answerer(file, new String[0][]);
		manager.open();
		// Saving to spot.roi, the file the ROI came from, must succeed and leave the name "spot".
		assertTrue(manager.saveRoi());
		user.close();
		assertEquals("spot", img.getRegisteredROINames()[0]);
		user = Gui.answerer(new File(file.getParentFile(), "missing/spot.roi"), new String[0][]);
		// The folder "missing" is not created by this test, so the save is expected to fail.
		assertFalse(manager.saveRoi());
		user.close();
		user = Gui.answerer(new File(file.getParentFile(), "missing/cells.roi"), new String[0][]);
		assertFalse(manager.saveRoi());
		user.close();
		assertEquals("spot", img.getRegisteredROINames()[0]);
		// The name is checked in the manager's list model as well as in the image's registry.
		assertEquals("spot", ((lordano.utils.LordanoListModel) manager.m_list.getModel()).getRecord(0));
	}

	/** Combining a composite ROI with a rectangle selects their union and leaves the registered composite as it was. */
	@Test
	public void combineLeavesTheRegisteredRoisAsTheyWere() throws Exception {
		ImagePlusEigen img = new ImagePlusEigen("grey", new ij.process.FloatProcessor(20, 20));
		RoiManagerEigen manager = new RoiManagerEigen(img);
		// a is wrapped in a ShapeRoi so it is a composite; b is a plain rectangle.
		img.registerROI("a", new ij.gui.ShapeRoi(new ij.gui.Roi(1, 1, 3, 3)));
		img.registerROI("b", new ij.gui.Roi(10, 10, 4, 4));
		assertEquals("a", ((lordano.utils.LordanoListModel) manager.m_list.getModel()).getRecord(0));
		javax.swing.JButton combine = new javax.swing.JButton();
		combine.setActionCommand("combine_roi");
		manager.m_action.actionPerformed(new java.awt.event.ActionEvent(combine, 0, "combine_roi"));
		// The union runs from 1 to 14 on both axes (a covers 1 to 4, b covers 10 to 14), so its
		// bounds are (1, 1, 13, 13).
		assertEquals(new java.awt.Rectangle(1, 1, 13, 13), img.getRoi().getBounds());
		assertEquals(new java.awt.Rectangle(1, 1, 3, 3), img.getRoi("a").getBounds());
		assertEquals(new java.awt.Rectangle(10, 10, 4, 4), img.getRoi("b").getBounds());
	}

	/** The ROI manager's own main shows its dialog. */
	@Test
	public void roiManagerMainShowsItsDialog() throws Exception {
		CoreTestSupport.init();
		// main runs on its own thread so the test thread stays free to poll for the window.
		new Thread(() -> RoiManagerEigen.main(new String[0])).start();
		java.awt.Window dialog = waitFor(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w.isShowing() && Gui.find(w, RoiManagerEigen.class, null) != null)
					return w;
			return null;
		});
		SwingUtilities.invokeAndWait(() -> dialog.dispose());
	}

	/** A mouse move over a picture shows the position in the picture info panel's tracking field. */
	@Test
	public void pictureTrackingFieldShowsTheMousePosition() throws Exception {
		lordano.image.picture.SimplePicture picture = new lordano.image.picture.SimplePicture("pic", new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB));
		lordano.image.picture.PictureInfoPanel info = new lordano.image.picture.PictureInfoPanel(picture);
		java.awt.Component canvas = picture.getImagePanel().getCanvas();
		// The move is at x = 7, y = 3; the field is expected to read "[ 3 , 7 ]", with the y value
		// first.
		SwingUtilities.invokeAndWait(() -> canvas.dispatchEvent(new java.awt.event.MouseEvent(canvas, java.awt.event.MouseEvent.MOUSE_MOVED,
				System.currentTimeMillis(), 0, 7, 3, 0, false)));
		assertEquals("[ 3 , 7 ]", info.getTrackTextField().getText());
	}

	/** Image math "Subtract: i2 = (i1-i2) x k1 + k2" on grey images gives image 1 minus image 2. */
	@Test
	public void imageMathSubtractsSecondImageFromFirst() throws Exception {
		CoreTestSupport.init();
		store(lordano.core.Store.DbManager.FILMSTACK);
		ImageReviewCntl.kill();
		// Two 4 × 4 float images filled with 5 and with 2.
		final ij.process.FloatProcessor five = new ij.process.FloatProcessor(4, 4), two = new ij.process.FloatProcessor(4, 4);
		five.set(5);
		two.set(2);
		final ImageReviewDialog[] dialog = new ImageReviewDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			dialog[0] = new ImageReviewDialog();
			dialog[0].setVisible(true);
			// Both images are added to the controller by name on the event thread, so the
			// calculator can offer them in its lists.
			ImageReviewCntl.instance().addGenericImagePanel(new ImagePlusEigen("five", five).getImagePanel(), "five", "");
			ImageReviewCntl.instance().addGenericImagePanel(new ImagePlusEigen("two", two).getImagePanel(), "two", "");
		});
		// The calculator is started on a separate thread; its window is found by its "Perform
		// Operation" button.
		new Thread(new ImageCalculatorPlus()).start();
		final java.awt.Window math = waitFor(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w.isShowing() && Gui.find(w, javax.swing.AbstractButton.class, "Perform Operation") != null)
					return w;
			return null;
		});
		SwingUtilities.invokeAndWait(() -> {
			java.util.List<javax.swing.JComboBox> boxes = new java.util.ArrayList<>();
			for (java.awt.Component c : ((javax.swing.JDialog) math).getContentPane().getComponents())
				collectBoxes(c, boxes);
			// The boxes are in depth-first component order: the first two pick images 1 and 2, the
			// third the operation.
			boxes.get(0).setSelectedItem("five");
			boxes.get(1).setSelectedItem("two");
			boxes.get(2).setSelectedIndex(2); // Subtract
		});
		Gui.press(math, "Perform Operation");
		// The result is found by the "Processed_" prefix of its name among all images the
		// controller holds.
		ImagePlusEigen result = waitFor(() -> {
			String[] names = ImageReviewCntl.instance().getAllImageNames();
			for (int i = 0; names != null && i < names.length; i++)
				if (names[i].startsWith("Processed_"))
					return ImageReviewCntl.instance().getImage(names[i]);
			return null;
		});
		// 5 − 2 = 3 at every pixel, with the constants as the dialog leaves them.
		assertEquals(3.0, result.getProcessor().getPixelValue(1, 1), 1e-6);
		SwingUtilities.invokeAndWait(() -> dialog[0].dispose());
		ImageReviewCntl.kill();
	}

	/**
	 * Depth-first search of the component tree; a combo box is added without searching its own
	 * children, so each box is counted once.
	 */
	private static void collectBoxes(java.awt.Component c, java.util.List<javax.swing.JComboBox> boxes) {
		if (c instanceof javax.swing.JComboBox)
			boxes.add((javax.swing.JComboBox) c);
		else if (c instanceof java.awt.Container)
			for (java.awt.Component child : ((java.awt.Container) c).getComponents())
				collectBoxes(child, boxes);
	}
}
