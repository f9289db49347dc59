/*
 * Checks thickness computations on an oxide film over a substrate. An FFT of a normal-incidence
 * reflectance spectrum gives the thickness from its peak frequency. A spectrum generator given Psi
 * and Delta repeatabilities estimates the thickness error over a range. The sensitivity of Psi to
 * thickness is compared with a finite difference, and a parameter slope is converted from nm to
 * eV. Each stack comes from oxideOnSilicon, and CoreTestSupport.init runs once before any test.
 */
package lordano.core.Math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import lordano.core.CoreTestSupport;
import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.ElliDerivConstants;
import lordano.core.Ellipsometry.ElliPt;
import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.ElliVariable;
import lordano.core.Ellipsometry.ErrorSpectrum;
import lordano.core.Ellipsometry.Reflectance;
import lordano.core.Ellipsometry.Sensitivity;
import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.Homogen;
import lordano.core.Ellipsometry.NoDispRI;
import lordano.core.Ellipsometry.ParameterSensitivity;
import lordano.core.Ellipsometry.SpecGeneratorMgr;
import lordano.core.Ellipsometry.Wavelength;
import lordano.utils.Constants;
import lordano.utils.myVector;

/** FFT thickness estimate of a reflectance spectrum, sensitivity of Psi and error estimates of a thickness fit. */
public class ThicknessEstimateTest {

	@BeforeClass
	public static void setUp() {
		CoreTestSupport.init();
	}

	/**
	 * Ambient n 1, non-absorbing substrate n 3.88, one layer of n 1.46; thickness is in Angstrom,
	 * so 1000.0 is 100 nm.
	 */
	private static FilmStack oxideOnSilicon(double thicknessA) {
		FilmStack fs = new FilmStack(new NoDispRI(1.0, 0.0), new NoDispRI(3.88, 0.0));
		fs.addLayer(new Homogen(new NoDispRI(1.46, 0.0), thicknessA));
		return fs;
	}

	/** R(1/lambda) of a 3 um film oscillates with period 1/(2 n d): the FFT peak gives d. */
	@Test
	public void fftThicknessOfThickOxide() {
		// 30000 A is 3000 nm, the value the peak must give.
		FilmStack fs = oxideOnSilicon(30000.0);
		int n = 512;
		double[] wl = new double[n], r = new double[n];
		FilmStack.Results res = new FilmStack.Results();
		for (int i = 0; i < n; i++) {
			// 512 evenly spaced wavelengths from 400 to 1000 nm, 600/511 nm apart.
			wl[i] = 400 + i * 600.0 / (n - 1);
			fs.evaluate(res, new Wavelength(Wavelength.NM, wl[i]), new Angle(Angle.DEG, 0));
			r[i] = res.getReflectance_s();
		}
		FFT_helper helper = new FFT_helper();
		double[] data = new double[n];
		// The returned step feeds getFrequencyPoints below, which takes only its magnitude.
		double step = helper.rescaleDataForFFT(data, wl, r);
		FFT_TC fft = new FFT_TC(n);
		data = fft.forward(data);
		helper.normalize(data);
		double[] freq = fft.getFrequencyPoints(Math.abs(step));
		// The search skips bins 0 to 3, the ones nearest zero frequency.
		int peak = 4;
		for (int i = 4; i < n; i++)
			if (Math.abs(data[i]) > Math.abs(data[peak]))
				peak = i;
		// R oscillates in 1/lambda with period 1/(2 n d), so the peak frequency is 2 n d, and
		// dividing by 2 * 1.46 leaves d in nm.
		double thicknessNm = freq[peak] / (2 * 1.46);
		// The tolerance is the thickness that freq[2] corresponds to, doubled, plus 1 nm.
		assertEquals(3000.0, thicknessNm, 2 * freq[2] / (2 * 1.46) + 1);
	}

	/** Error estimate of the thickness from Psi/Delta with given repeatabilities, as the error estimator runs it. */
	@Test
	public void thicknessErrorEstimate() {
		FilmStack fs = oxideOnSilicon(1000.0);
		fs.getLayer(0).getThicknessParam().setCalculate(true);
		SpecGeneratorMgr gen = new SpecGeneratorMgr(fs);
		Variable wl = new Variable("Wavelength");
		wl.setUnit(Wavelength.NM);
		wl.setMinValue(400, Wavelength.NM);
		wl.setMaxValue(800, Wavelength.NM);
		// 17 points from 400 to 800 nm, 25 nm apart.
		wl.numPoints = 17;
		gen.setVariable(wl);
		gen.setFixedVariable(1, 70.0, Angle.DEG);
		gen.setParamList(new String[] {"Psi", "Delta"});
		gen.addSpec();
		// Repeatabilities are strings keyed by the measured quantity, one map for the one spectrum
		// added above.
		Hashtable errors = new Hashtable();
		errors.put("Psi", "0.05");
		errors.put("Delta", "0.1");
		myVector errorMaps = new myVector(1);
		errorMaps.addElement(errors);
		gen.setErrors(errorMaps);

		// The first created parameter is the thickness marked for calculation; its name serves as
		// the variable ID so that estimateErrors steps that parameter.
		String name = ((Parameter) gen.createParameters().get(0)).getName();
		Variable thickness = new Variable(name);
		thickness.setID(name);
		thickness.setMinValue(1000.0, 0);
		thickness.setMaxValue(2000.0, 0);
		// Two points, 1000 and 2000 A, so the error spectrum has points 0 and 1.
		thickness.numPoints = 2;
		gen.estimateErrors(thickness);
		ErrorSpectrum es = gen.getErrSpectrum();
		for (int point = 0; point < 2; point++) {
			double err = es.getError(0, point, ErrorSpectrum.Absolute); // parameter 0 at this point
			// The bound is loose: only a positive error below 20 passes.
			assertTrue("error " + err, err > 0 && err < 20.0);
		}
	}

	private static ElliSpectrum psiDelta(FilmStack fs, double[] wl) {
		ElliSpectrum spec = new ElliSpectrum();
		spec.setValueType(ElliDerivConstants.ELLIPS_LBL);
		FilmStack.Results res = new FilmStack.Results();
		for (double lam : wl) {
			Wavelength w = new Wavelength(Wavelength.NM, lam);
			fs.evaluate(res, w, new Angle(Angle.DEG, 70));
			// rp goes in as Reflectance 0 and rs as Reflectance 1.
			spec.addPoint(w, new ElliVariable(new Reflectance(0, res.getrp()), new Reflectance(1, res.getrs())));
		}
		return spec;
	}

	/** Sensitivity of Psi to the thickness: the spectra at d and d + DIFF give dPsi/dd. */
	@Test
	public void psiSensitivityToThickness() {
		double[] wl = {450, 600, 750};
		double step = Constants.DIFF;
		// The two spectra differ only by a thickness step of Constants.DIFF, which calcSens turns
		// into a derivative.
		ElliSpectrum a = psiDelta(oxideOnSilicon(1000.0), wl), b = psiDelta(oxideOnSilicon(1000.0 + step), wl);
		Variable thickness = new Variable("Thickness");
		thickness.setUnit(0); // Angstrom
		Vector params = new Vector();
		params.add(ElliDerivConstants.PSI_LBL);
		ElliSpectrum sens = new Sensitivity().calcSens(a, b, thickness, params);
		assertEquals(wl.length, sens.getSize());
		FilmStack.Results res = new FilmStack.Results();
		for (int i = 0; i < wl.length; i++) {
			double[] psi = new double[2];
			for (int k = 0; k < 2; k++) {
				Wavelength w = new Wavelength(Wavelength.NM, wl[i]);
				// The reference slope uses its own 0.01 A step, so the comparison below allows a
				// relative error of 1e-3.
				oxideOnSilicon(1000.0 + k * 0.01).evaluate(res, w, new Angle(Angle.DEG, 70));
				psi[k] = new ElliPt(res.getrp(), res.getrs(), ElliPt.PSI, new Angle(Angle.DEG, 70), w).getValue();
			}
			double expected = (psi[1] - psi[0]) / 0.01;
			double dPsi = sens.getValueObject(i).getValue(ElliDerivConstants.Psi).getValue2();
			assertEquals(expected, dPsi, 1e-3 * Math.abs(expected) + 1e-6);
		}
	}

	/** The slope of a parameter against wavelength, switched from nm to eV, is given per eV. */
	@Test
	public void parameterSlopeInNewUnit() {
		Parameter before = new Parameter("X", 1.0), after = new Parameter("X", 2.0);
		before.setUnit(Wavelength.NM);
		Wavelength from = new Wavelength(Wavelength.NM, 500), to = new Wavelength(Wavelength.NM, 600);
		ParameterSensitivity slope = new ParameterSensitivity(before, after, from, to);
		slope.setValue(Wavelength.EV, 0);
		// The expected slope is (2 - 1) divided by the eV difference from 500 to 600 nm; that
		// difference is negative, since the photon energy falls as the wavelength grows.
		assertEquals(1.0 / (to.getValue(Wavelength.EV) - from.getValue(Wavelength.EV)), slope.getValue(0).getValue2(), 1e-9);
	}
}
