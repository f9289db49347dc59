package lordano.colorspaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import lordano.core.CoreTestSupport;
import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.Homogen;
import lordano.core.Ellipsometry.NoDispRI;
import lordano.core.Ellipsometry.Wavelength;

/** Colour of reflectance spectra with the shipped CIE tables (init/ColorConstants). */
public class AdvancedColorTest {

	private static CIEObserver observer;
	private static CIEIlluminant d65;

	@BeforeClass
	public static void setUp() {
		CoreTestSupport.init();
		observer = CIEConstants.getObserver("Photopic_observer");
		d65 = CIEConstants.getIlluminant("Illuminant_D65");
	}

	/**
	 * Grid of 41 points, 380 to 780 nm in 10 nm steps. The interpolation in oxideOnSiliconColour
	 * assumes this start and step.
	 */
	private static double[] grid() {
		double[] wl = new double[41];
		for (int i = 0; i < wl.length; i++)
			wl[i] = 380 + 10 * i;
		return wl;
	}

	/** A flat 50 % reflector: white point of D65, CIELAB L* = 116*0.5^(1/3) - 16, a* = b* = 0. */
	@Test
	public void greyReflector() throws Exception {
		double[] wl = grid(), r = new double[wl.length];
		java.util.Arrays.fill(r, 50.0);
		CIEColor grey = AdvancedColor.computeReflectiveChromaticity(wl, r, observer, d65);
		// With a flat reflector the reference white is the D65 white point at Y = 100, whatever
		// the reflectance.
		assertEquals(95.047, grey.getXReference(), 0.01);
		assertEquals(100.0, grey.getYReference(), 1e-9);
		assertEquals(108.883, grey.getZReference(), 0.01);
		assertEquals(50.0, grey.getY(), 1e-9);
		xyYColor xyY = new xyYColor(grey);
		assertEquals(0.3127, xyY.getLittleX(), 1e-4);
		CIELAB lab = new CIELAB(grey);
		assertEquals(116 * Math.cbrt(0.5) - 16, lab.getLStar(), 1e-9);
		assertEquals(0.0, lab.get_aStar(), 1e-9);
		assertEquals(0.0, lab.get_bStar(), 1e-9);
	}

	/** The sample colour swatch of a flat 50 % reflector is a mid grey, not a dim or a full white. */
	@Test
	public void greyReflectorDisplayColour() throws Exception {
		double[] wl = grid(), r = new double[wl.length];
		java.util.Arrays.fill(r, 50.0);
		java.awt.Color c = AdvancedColor.computeReflectiveChromaticity(wl, r, observer, d65).getDisplayColor(-1);
		assertEquals(128, c.getRed(), 1);
		assertEquals(128, c.getGreen(), 1);
		assertEquals(128, c.getBlue(), 1);
	}

	/** Spectra are put on the observer's grid by linear interpolation; each point lies on its own segment. */
	@Test
	public void linearSplineOntoAnotherGrid() {
		// Linear interpolation gives 0.5, 2.5 and 6.5. The squares 0.25, 2.25 and 6.25 would show
		// a curved interpolant, because each point is checked against its own segment.
		double[] y = NumericalMethods.linearSpline(new double[] {0, 1, 2, 3, 4}, new double[] {0, 1, 4, 9, 16}, new double[] {0.5, 1.5, 2.5});
		org.junit.Assert.assertArrayEquals(new double[] {0.5, 2.5, 6.5}, y, 1e-12);
	}

	/** A 100 nm oxide on silicon: XYZ weigh the computed spectrum with D65 and the 2 degree observer. */
	@Test
	public void oxideOnSiliconColour() throws Exception {
		// The layer thickness is in Angstrom, so 1000.0 is the 100 nm of the test name.
		FilmStack fs = new FilmStack(new NoDispRI(1.0, 0.0), new NoDispRI(3.88, 0.02));
		fs.addLayer(new Homogen(new NoDispRI(1.46, 0.0), 1000.0));
		double[] wl = grid(), r = new double[wl.length];
		FilmStack.Results res = new FilmStack.Results();
		for (int i = 0; i < wl.length; i++) {
			// At normal incidence s and p reflectance coincide, so s alone stands for the
			// spectrum.
			fs.evaluate(res, new Wavelength(Wavelength.NM, wl[i]), new Angle(Angle.DEG, 0));
			r[i] = res.getReflectance_s();
		}
		CIEColor c = AdvancedColor.computeReflectiveChromaticity(wl, r, observer, d65);

		double[] owl = observer.getWavelengths(), y = observer.getYBar(), s = d65.getValues();
		double num = 0, den = 0;
		for (int i = 0; i < owl.length; i++) {
			// This is the segment index for owl[i]: for example, 555 nm gives j = 17, the 550 to
			// 560 nm segment. It is clamped to wl.length - 2 so that 780 nm uses the last segment
			// and r[j + 1] stays in range.
			int j = Math.min((int) ((owl[i] - 380) / 10), wl.length - 2);
			double ri = r[j] + (r[j + 1] - r[j]) * (owl[i] - wl[j]) / 10;
			num += ri * s[i] * y[i];
			den += s[i] * y[i];
		}
		assertEquals(num / den, c.getY(), 1e-6);
		xyYColor xyY = new xyYColor(c);
		assertEquals(c.getX() / (c.getX() + c.getY() + c.getZ()), xyY.getLittleX(), 1e-12);
		CIELAB lab = new CIELAB(c);
		assertEquals(116 * Math.cbrt(c.getY() / 100) - 16, lab.getLStar(), 1e-9);
		assertTrue("a 100 nm oxide on silicon looks brownish-violet, b* < 0: " + lab, lab.get_bStar() < 0);
	}
}
