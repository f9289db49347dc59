/*
 * Simulates Psi and Delta maps of a single oxide layer with one thickness per column and registers
 * them with the ImageReviewCntl singleton. The test then drives the calculation setup panel
 * through its popup-menu commands on the event thread, presses the start button, and polls until
 * the first result tab holds the thickness image. The first test maps the whole image. The second
 * maps an ROI starting at column 1, where the result pixel x-1 must match source column x. The
 * singleton is killed before and after each test so neither sees the other's maps or calculations.
 */
package lordano.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ij.process.FloatProcessor;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.Test;

import lordano.core.CoreTestSupport;
import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.ElliPt;
import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.Homogen;
import lordano.core.Ellipsometry.NoDispRI;
import lordano.core.Ellipsometry.Wavelength;

/**
 * Job 2: Psi and Delta images of an oxide on silicon with a thickness gradient are set up in the
 * "Calculation Setup" tab and calculated pixel by pixel in the "Calculation Run" tab; the thickness
 * map found is the one the images were made from, also in the row after a pixel whose Delta is
 * above 180 degrees.
 */
public class ImageCalcTest {
	/**
	 * The simulation and the image attributes share this angle and wavelength, so the measured
	 * points match the model the fit evaluates.
	 */
	private static final Angle AOI = new Angle(Angle.DEG, 70);
	private static final Wavelength WL = new Wavelength(Wavelength.NM, 632.8);

	/**
	 * The ambient is index 1.0 and the substrate 3.88 + 0.02i, with one 1.46 layer of the given
	 * thickness. The name "oxide" must match the film stack selected later in the setup lists.
	 */
	private static FilmStack oxide(double thicknessA) {
		FilmStack fs = new FilmStack(new NoDispRI(1.0, 0.0), new NoDispRI(3.88, 0.02));
		fs.setName("oxide");
		fs.addLayer(new Homogen(new NoDispRI(1.46, 0.0), thicknessA));
		return fs;
	}

	/** Psi and Delta maps, 4 x 2 pixels, of the oxide with the given thickness in each column. */
	private static ImagePlusEigen[] psiDeltaMaps(double[] thickness) {
		// Each column holds one thickness, and both rows of a column get identical values.
		FloatProcessor psi = new FloatProcessor(4, 2), delta = new FloatProcessor(4, 2);
		FilmStack.Results res = new FilmStack.Results();
		for (int x = 0; x < 4; x++) {
			oxide(thickness[x]).evaluate(res, WL, AOI);
			// rho = rp/rs gives Psi = atan|rho| in degrees. atan2 returns an angle in (-180, 180],
			// and adding 360 then taking the remainder maps it into [0, 360): for example, -103
			// becomes 257.
			VisualNumerics.math.Complex rho = VisualNumerics.math.Complex.divide(res.getrp(), res.getrs());
			for (int y = 0; y < 2; y++) {
				psi.setf(x, y, (float) Math.toDegrees(Math.atan(VisualNumerics.math.Complex.abs(rho))));
				delta.setf(x, y, (float) ((Math.toDegrees(Math.atan2(rho.im, rho.re)) + 360) % 360)); // 257 at 1450 A
			}
		}
		// Index 0 is Psi and index 1 is Delta. Each map's parameter label comes from ElliPt.Label,
		// so the calculation can tell the two apart.
		final ImagePlusEigen[] maps = {new ImagePlusEigen("psi", psi), new ImagePlusEigen("delta", delta)};
		for (int i = 0; i < 2; i++) {
			ImageDataAttributes att = new ImageDataAttributes();
			att.setParamName(ElliPt.Label[i == 0 ? ElliPt.PSI : ElliPt.DEL]);
			att.setAngle(AOI);
			att.setWavelength(WL);
			maps[i].setAttributes(att);
		}
		return maps;
	}

	/**
	 * Clicks every menu item whose action command matches. If no item matches, nothing happens,
	 * and only the later assertions notice.
	 */
	private static void click(JPopupMenu menu, String command) {
		for (java.awt.Component c : menu.getComponents())
			if (c instanceof JMenuItem && command.equals(((JMenuItem) c).getActionCommand()))
				((JMenuItem) c).doClick();
	}

	@Test
	public void thicknessMapFromPsiDeltaImages() throws Exception {
		CoreTestSupport.init();
		ImageReviewTest.store(lordano.core.Store.DbManager.FILMSTACK);
		ImageReviewCntl.kill();
		// The 1450 Å column gives a Delta above 180 degrees.
		double[] thickness = {400, 500, 600, 1450};
		final ImagePlusEigen[] maps = psiDeltaMaps(thickness);
		// The 550 Å start value lies inside the 400 to 600 Å range of the columns that are
		// checked. Setting the thickness to calculate makes it the fitted parameter.
		final FilmStack model = oxide(550);
		((Homogen) model.getLayer(0)).getThicknessParam().setCalculate(true);

		final ImageCalcPrepPanel[] prep = new ImageCalcPrepPanel[1];
		final TabPanelCalcProgress[] run = new TabPanelCalcProgress[1];
		// Builds and drives the Swing components on the event thread. invokeAndWait returns only
		// after the lambda has finished, so the assertions below see the completed setup.
		SwingUtilities.invokeAndWait(() -> {
			prep[0] = new ImageCalcPrepPanel();
			prep[0].setFilmStack(model);
			run[0] = new TabPanelCalcProgress();
			ImageReviewCntl.instance().registerMapMeasurement("psi", maps[0]);
			ImageReviewCntl.instance().registerMapMeasurement("delta", maps[1]);
			ImageCalcPrepPanel.ListPanel lists = prep[0].m_topPanel;
			lists.s_dataMapList.setSelectedValue("psi", false);
			// Creates a set from psi and adds delta to it. Tree row 1 is selected again before
			// each command that acts on the tree selection.
			click(lists.m_mapPopup, "map_create_set");
			lists.s_calcTree.setSelectionRow(1);
			lists.s_dataMapList.setSelectedValue("delta", false);
			click(lists.m_mapPopup, "map_add_set");
			lists.s_calcTree.setSelectionRow(1);
			click(lists.m_calcPopup, "calc_select");
			// Mapping the ROI to the film stack adds an "ROI-->oxide" entry to the ROI list, and
			// that entry is the one activated.
			lists.s_roiList.setSelectedValue(ImagePlusEigen.ALL_MAP, false);
			lists.s_flmList.setSelectedValue("oxide", false);
			click(lists.m_flmPopup, "flm_map");
			lists.s_roiList.setSelectedValue(ImagePlusEigen.ALL_MAP + "-->oxide", false);
			click(lists.m_roiPopup, "roi_activate");
		});
		assertEquals("psi_calc", ImageReviewCntl.instance().getSelectedCalculation());
		assertEquals(ImagePlusEigen.ALL_MAP, ImageReviewCntl.instance().getActiveRoiNames("psi_calc")[0]);

		// The start button is found by its action command among all buttons nested in the progress
		// panel.
		SwingUtilities.invokeAndWait(() -> {
			AbstractButton start = null;
			for (AbstractButton b : buttons(run[0]))
				if ("start_calc".equals(b.getActionCommand()))
					start = b;
			start.doClick();
		});
		// waitFor polls the supplier until it returns a non-null value, which here is the image in
		// the first result tab.
		ImagePlusEigen result = ImageReviewTest.waitFor(() -> run[0].m_tabPane.getTabCount() > 0
				? (ImagePlusEigen) ((TabPanelImaging) run[0].m_tabPane.getComponentAt(0)).getMainImagePanel().getImagePlus() : null);
		for (int x = 0; x < 3; x++) {
			double expected = ((Homogen) oxide(thickness[x]).getLayer(0)).getThicknessParam().getValue();
			// The tolerance is relative, for example 0.5 Å at 500 Å.
			for (int y = 0; y < 2; y++)
				assertEquals("pixel " + x + "," + y, expected, result.getProcessor().getPixelValue(x, y), expected * 1e-3);
		}
		assertTrue(run[0].m_tabPane.getTitleAt(0).contains("Thickness"));
		ImageReviewCntl.kill();
	}

	/** An ROI whose top-left corner is (1,0): pixel (1,1) is fitted with its own Psi and Delta, not its neighbour's. */
	@Test
	public void thicknessMapOfRoiRightOfTopRow() throws Exception {
		CoreTestSupport.init();
		ImageReviewTest.store(lordano.core.Store.DbManager.FILMSTACK);
		ImageReviewCntl.kill();
		double[] thickness = {400, 500, 600, 1450};
		final ImagePlusEigen[] maps = psiDeltaMaps(thickness);
		ImageReviewCntl.instance().registerMapMeasurement("psi", maps[0]);
		ImageReviewCntl.instance().registerMapMeasurement("delta", maps[1]);
		// Covers columns 1 to 3 in both rows, so the result image is 3 pixels wide.
		maps[0].setRoi(new ij.gui.Roi(1, 0, 3, 2));
		// Registers the selection as a named ROI, and that name is read back on the next line.
		assertTrue(new RoiManagerEigen(maps[0]).addRoiFromImage());
		final String roi = maps[0].getRegisteredROINames()[0];
		final FilmStack model = oxide(550);
		((Homogen) model.getLayer(0)).getThicknessParam().setCalculate(true);

		final TabPanelCalcProgress[] run = new TabPanelCalcProgress[1];
		SwingUtilities.invokeAndWait(() -> {
			ImageCalcPrepPanel prep = new ImageCalcPrepPanel();
			prep.setFilmStack(model);
			run[0] = new TabPanelCalcProgress();
			ImageCalcPrepPanel.ListPanel lists = prep.m_topPanel;
			lists.s_dataMapList.setSelectedValue("psi", false);
			click(lists.m_mapPopup, "map_create_set");
			lists.s_calcTree.setSelectionRow(1);
			lists.s_dataMapList.setSelectedValue("delta", false);
			click(lists.m_mapPopup, "map_add_set");
			lists.s_calcTree.setSelectionRow(1);
			click(lists.m_calcPopup, "calc_select");
			lists.s_roiList.setSelectedValue(roi, false);
			lists.s_flmList.setSelectedValue("oxide", false);
			click(lists.m_flmPopup, "flm_map");
			lists.s_roiList.setSelectedValue(roi + "-->oxide", false);
			click(lists.m_roiPopup, "roi_activate");
			for (AbstractButton b : buttons(run[0]))
				if ("start_calc".equals(b.getActionCommand()))
					b.doClick();
		});
		ImagePlusEigen result = ImageReviewTest.waitFor(() -> run[0].m_tabPane.getTabCount() > 0
				? (ImagePlusEigen) ((TabPanelImaging) run[0].m_tabPane.getComponentAt(0)).getMainImagePanel().getImagePlus() : null);
		assertEquals(3, result.getWidth());
		// The ROI starts at column 1, so source column x appears at result pixel x-1.
		for (int x = 1; x < 3; x++) {
			double expected = ((Homogen) oxide(thickness[x]).getLayer(0)).getThicknessParam().getValue();
			for (int y = 0; y < 2; y++)
				assertEquals("pixel " + x + "," + y, expected, result.getProcessor().getPixelValue(x - 1, y), expected * 1e-3);
		}
		ImageReviewCntl.kill();
	}

	/**
	 * Collects buttons depth-first. An AbstractButton is itself a Container, so its children are
	 * searched too.
	 */
	static java.util.List<AbstractButton> buttons(java.awt.Container c) {
		java.util.List<AbstractButton> list = new java.util.ArrayList<>();
		for (java.awt.Component child : c.getComponents()) {
			if (child instanceof AbstractButton)
				list.add((AbstractButton) child);
			if (child instanceof java.awt.Container)
				list.addAll(buttons((java.awt.Container) child));
		}
		return list;
	}
}
