package lordano.pse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

import cern.jet.random.Normal;
import cern.jet.random.engine.MersenneTwister;
import lordano.core.CoreTestSupport;
import lordano.core.Ellipsometry.ElliPt;
import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.Homogen;
import lordano.core.Ellipsometry.NoDispRI;
import lordano.core.Math.Parameter;
import lordano.core.Math.Variable;

/**
 * Job 6: the PSE wizard and batch dialogs open on a film stack; a reflectance spectrum with a
 * repeatability set in the repeatability editor gives the thickness errors of the film over a
 * range of thicknesses.
 */
public class PseTest {

	@Test
	public void errorsOfOxideThicknessFromSyntheticSpectra() throws Exception {
		CoreTestSupport.init();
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
		SpecDefinition spec = new SpecDefinition();
		spec.addSpec("R", wavelengths, angle, new int[]{ElliPt.R_TOT}, new Repeatability[]{repeat});
		spec.addDistributionToSpec("R", new Normal(0, 1, new MersenneTwister(7)));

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
			assertTrue("thickness error " + error, !Double.isNaN(error) && Math.abs(error) < 5.0);
		}
	}
}
