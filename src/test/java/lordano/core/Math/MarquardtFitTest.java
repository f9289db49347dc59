package lordano.core.Math;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import lordano.core.CoreTestSupport;
import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.ElliFitFunc;
import lordano.core.Ellipsometry.ElliPt;
import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.Homogen;
import lordano.core.Ellipsometry.NoDispRI;
import lordano.core.Ellipsometry.Wavelength;
import lordano.utils.Constants;

/** Regression fit of a film thickness to spectra the program simulated. */
public class MarquardtFitTest {

	@BeforeClass
	public static void setUp() {
		CoreTestSupport.init();
	}

	/** Psi and Delta at 70 degrees, 400..800 nm, with a small alternating offset as measurement scatter. */
	private static List simulate(FilmStack fs) {
		List meas = new Vector();
		FilmStack.Results res = new FilmStack.Results();
		int i = 0;
		for (double lam = 400; lam <= 800; lam += 25) {
			Wavelength wl = new Wavelength(Wavelength.NM, lam);
			Angle aoi = new Angle(Angle.DEG, 70);
			fs.evaluate(res, wl, aoi);
			ElliPt psi = new ElliPt(res.getrp(), res.getrs(), ElliPt.PSI, aoi, wl);
			ElliPt del = new ElliPt(res.getrp(), res.getrs(), ElliPt.DEL, aoi, wl);
			double scatter = (i++ % 2 == 0 ? 0.02 : -0.02);
			psi.setValue(ElliPt.PSI, psi.getValue() + scatter);
			del.setValue(ElliPt.DEL, del.getValue() - scatter);
			meas.add(psi);
			meas.add(del);
		}
		return meas;
	}

	@Test
	public void fitRecoversThicknessWithConfidenceLimit() {
		FilmStack fs = new FilmStack(new NoDispRI(1.0, 0.0), new NoDispRI(3.88, 0.02));
		Homogen film = new Homogen(new NoDispRI(1.46, 0.0), 1000.0);
		fs.addLayer(film);
		List meas = simulate(fs);

		film.getThicknessParam().setValue(975.0);
		film.getThicknessParam().setCalculate(true);
		Marquardt mq = new Marquardt();
		int err = mq.fitTo(new ElliFitFunc(fs, meas));

		assertEquals(Marquardt.ERR_NONE, err);
		assertTrue(mq.convergence() > Marquardt.CONV_NONE);
		assertEquals(1000.0, film.getThickness(), 0.5);
		// 1 parameter: sqrt of the inverse Hessian times Chi_CL of the confidence level, widened by chi > 1
		double chi = Constants.Chi_CL[mq.getMarqCtrl().getConfLevel()][0];
		double expected = Math.sqrt(1.0 / mq.hessian()[0][0]) * chi * Math.max(1.0, mq.chi());
		assertTrue(mq.confLimits()[0] > 0);
		assertEquals(expected, mq.confLimits()[0], 1e-9 * expected + 1e-12);
	}

	/** The direct search starts from the thickness the fit function holds, not from zero. */
	@Test
	public void jeeveHooksStartsFromTheFunctionsParameters() {
		FilmStack fs = new FilmStack(new NoDispRI(1.0, 0.0), new NoDispRI(3.88, 0.02));
		Homogen film = new Homogen(new NoDispRI(1.46, 0.0), 1000.0);
		fs.addLayer(film);
		List meas = simulate(fs);
		film.getThicknessParam().setValue(990.0);
		film.getThicknessParam().setCalculate(true);
		new JeeveHooks().fitTo(new ElliFitFunc(fs, meas));
		assertEquals(1000.0, film.getThickness(), 0.5);
	}

	/** A parameter with no effect on the spectra (index of a layer of zero thickness) leaves a zero row. */
	@Test
	public void zeroMatrixIsReported() {
		FilmStack fs = new FilmStack(new NoDispRI(1.0, 0.0), new NoDispRI(3.88, 0.02));
		Homogen film = new Homogen(new NoDispRI(1.46, 0.0), 1000.0);
		NoDispRI nitride = new NoDispRI(2.0, 0.0);
		fs.addLayer(film);
		fs.addLayer(new Homogen(nitride, 0.0));
		List meas = simulate(fs);
		film.getThicknessParam().setValue(990.0);
		film.getThicknessParam().setCalculate(true);
		nitride.getN().setCalculate(true);
		try {
			new Marquardt().fitTo(new ElliFitFunc(fs, meas));
			fail("a singular alpha matrix must be reported");
		} catch (MarquardtZeroMatrixException e) {
			assertArrayEquals(new int[] {1, -1}, e.getZeroRows()); // -1: no further zero row
		}
	}
}
