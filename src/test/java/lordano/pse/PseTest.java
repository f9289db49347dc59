package lordano.pse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

import lordano.core.CoreTestSupport;
import lordano.core.Ellipsometry.ElliPt;
import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.Homogen;
import lordano.core.Ellipsometry.NoDispRI;
import lordano.core.Math.Parameter;
import lordano.core.Math.Variable;
import lordano.utils.Constants;

/**
 * Job 6: the PSE wizard and batch dialogs open on a film stack; a reflectance spectrum with a
 * repeatability set in the repeatability editor gives the thickness errors of the film over a
 * range of thicknesses.
 */
public class PseTest {

	/** The dialogs' help buttons need the program's help set: a one-page one stands in for it. */
	static void helpSet() throws Exception {
		File jar = new File(Constants.USER_DIR, "doc/LordaNoHelp.jar");
		if (jar.exists())
			return;
		jar.getParentFile().mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(jar))) {
			String[][] entries = {
					{"help/LordaNo.hs", "<?xml version='1.0' encoding='ISO-8859-1' ?><helpset version=\"1.0\"><title>Help</title>"
							+ "<maps><homeID>top</homeID><mapref location=\"Map.jhm\"/></maps></helpset>"},
					{"help/Map.jhm", "<?xml version='1.0' encoding='ISO-8859-1' ?><map version=\"1.0\"><mapID target=\"top\" url=\"top.html\"/></map>"},
					{"help/top.html", "<html><body>Help</body></html>"}};
			for (String[] e : entries) {
				zip.putNextEntry(new ZipEntry(e[0]));
				zip.write(e[1].getBytes("ISO-8859-1"));
			}
		}
	}

	@Test
	public void errorsOfOxideThicknessFromSyntheticSpectra() throws Exception {
		CoreTestSupport.init();
		helpSet();
		File recipes = new File(Constants.INIT_DIR, "pse.xml");
		if (!recipes.exists())
			java.nio.file.Files.write(recipes.toPath(), ("<pse><pse_recipes><recipe><name>oxide_check</name><spec_definition><name>R_vis</name></spec_definition>"
					+ "<parameters_conditions><name>t100</name></parameters_conditions>"
					+ "<calculation_conditions><name>mc10</name></calculation_conditions></recipe></pse_recipes></pse>").getBytes("UTF-8"));
		FilmStack fs = new FilmStack(new NoDispRI(1.0, 0.0), new NoDispRI(3.88, 0.02));
		fs.setName("oxide");
		fs.addLayer(new Homogen(new NoDispRI(1.46, 0.0), 1000.0));
		Parameter thickness = ((Homogen) fs.getLayer(0)).getThicknessParam();
		thickness.setCalculate(true);

		SwingUtilities.invokeAndWait(() -> {
			PseWizardDialog wizard = new PseWizardDialog(new JFrame(), false);
			wizard.setFilmstack(fs);
			for (int page = 1; page <= 4; page++) {
				wizard.initPage(page);
				assertNotNull("wizard page " + page, PseWizardCntl.instance().getPage(page));
			}
			wizard.dispose();
			new PseBatchDialog(new JFrame(), false).dispose();
		});

		// repeatability editor: 0.1 % (relative) over the whole reflectance range
		PolynomRepeatability repeat = new PolynomRepeatability();
		ValueRepeatabilityTableModel editor = new ValueRepeatabilityTableModel(repeat);
		editor.setValueAt("0", 0, 1);
		editor.setValueAt("100", 0, 2);
		editor.setValueAt("0.1", 0, 3);
		assertTrue(editor.setRanges(1));
		double[] dependence = new double[5];
		Arrays.fill(dependence, 1.0);
		repeat.addSpectralDependence(dependence);
		assertEquals(0.1, repeat.getRepeatability(2, 30.0), 1e-12);

		Variable wavelengths = new Variable("Wavelength");
		wavelengths.setUnit(1);
		wavelengths.setMinValue(400.0, 1);
		wavelengths.setMaxValue(800.0, 1);
		wavelengths.numPoints = 5;
		Variable angle = new Variable("Angle");
		angle.setMinValue(0.0, 1);
		java.util.HashMap<String, Repeatability> repeatTable = new java.util.HashMap<>();
		repeatTable.put(ElliPt.Label[ElliPt.R_TOT], repeat);
		PseWizardCntl wizardCntl = PseWizardCntl.instance();
		assertNotNull(wizardCntl.addSpecToDefinition(wavelengths, angle, new String[]{ElliPt.Label[ElliPt.R_TOT]}, repeatTable));
		SpecDefinition spec = wizardCntl.getDefinition();

		Variable range = new Variable(thickness.getName());
		range.setUnit(0);
		range.setMinValue(90.0, 0);
		range.setMaxValue(110.0, 0);
		range.numPoints = 2;
		ResultsConditions results = new ResultsConditions();
		results.addVariable(range);
		results.addCalcParameter(thickness.getName(), 100.0, 2.0);
		CalcConditions conditions = new CalcConditions();
		conditions.setTrials(10);

		CalculationCntl cntl = new CalculationCntl(spec, conditions, fs, results);
		cntl.prepareData();
		cntl.calculate();
		cntl.calcResults();
		Vector points = cntl.getResultsSet().getPoints();
		assertEquals(2, points.size());
		for (Object p : points) {
			double error = ((ErrorPointStats) p).getAvg()[0];
			assertTrue("thickness error " + error, error > 0 && error < 100);
		}
	}
}
