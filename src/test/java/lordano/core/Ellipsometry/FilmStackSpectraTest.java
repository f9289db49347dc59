package lordano.core.Ellipsometry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.commons.math3.complex.Complex;
import org.junit.BeforeClass;
import org.junit.Test;

import lordano.core.CoreTestSupport;
import lordano.core.Math.DielectricTensor;
import lordano.core.Math.ElliConverter;
import lordano.core.Math.FilmstackMatrix4x4;
import lordano.core.Math.Parameter;

/** Reflectance, transmittance and ellipsometric values of film stacks against closed forms. */
public class FilmStackSpectraTest {

	private static final double SIO2 = 1.46, SI_N = 3.88, SI_K = 0.02;

	@BeforeClass
	public static void setUp() {
		CoreTestSupport.init();
		CoreTestSupport.materialDb(); // a Bruggeman mix starts from Void.mat
	}

	/** Single-film Airy formula, e^{-2i beta}, n - ik, p and s Fresnel coefficients as in the program. */
	private static Complex[] airy(Complex n0, Complex n1, Complex n2, double dNm, double lamNm, double aoiDeg) {
		Complex s = n0.multiply(Math.sin(Math.toRadians(aoiDeg)));
		Complex c0 = cos(s, n0), c1 = cos(s, n1), c2 = cos(s, n2);
		Complex rs01 = fr(n0.multiply(c0), n1.multiply(c1)), rs12 = fr(n1.multiply(c1), n2.multiply(c2));
		Complex rp01 = fr(n1.multiply(c0), n0.multiply(c1)), rp12 = fr(n2.multiply(c1), n1.multiply(c2));
		Complex e = n1.multiply(c1).multiply(new Complex(0, -4 * Math.PI * dNm / lamNm)).exp();
		return new Complex[] {film(rp01, rp12, e), film(rs01, rs12, e)};
	}

	private static Complex cos(Complex s, Complex n) {
		return Complex.ONE.subtract(s.divide(n).pow(2)).sqrt();
	}

	private static Complex fr(Complex a, Complex b) {
		return a.subtract(b).divide(a.add(b));
	}

	private static Complex film(Complex r01, Complex r12, Complex e) {
		return r01.add(r12.multiply(e)).divide(Complex.ONE.add(r01.multiply(r12).multiply(e)));
	}

	private static double psi(Complex rp, Complex rs) {
		return Math.toDegrees(Math.atan(rp.divide(rs).abs()));
	}

	private static double cosDelta(Complex rp, Complex rs) {
		Complex rho = rp.divide(rs);
		return rho.getReal() / rho.abs();
	}

	private static Complex c(VisualNumerics.math.Complex z) {
		return new Complex(z.re, z.im);
	}

	@Test
	public void oxideOnSiliconMatchesAiryFormula() {
		FilmStack fs = new FilmStack(new NoDispRI(1.0, 0.0), new NoDispRI(SI_N, SI_K));
		fs.addLayer(new Homogen(new NoDispRI(SIO2, 0.0), 1000.0)); // thickness in Angstrom
		FilmStack.Results res = new FilmStack.Results();
		for (double lam : new double[] {400, 632.8, 900}) {
			fs.evaluate(res, new Wavelength(Wavelength.NM, lam), new Angle(Angle.DEG, 70));
			// the program's k is the negative imaginary part (n - ik)
			Complex[] r = airy(Complex.ONE, new Complex(SIO2, 0), new Complex(SI_N, -SI_K), 100, lam, 70);
			assertEquals(100 * r[0].abs() * r[0].abs(), res.getReflectance_p(), 1e-6);
			assertEquals(100 * r[1].abs() * r[1].abs(), res.getReflectance_s(), 1e-6);
			assertEquals(psi(r[0], r[1]), psi(c(res.getrp()), c(res.getrs())), 1e-6);
			assertEquals(cosDelta(r[0], r[1]), cosDelta(c(res.getrp()), c(res.getrs())), 1e-6);
			ElliPt delta = new ElliPt(res.getrp(), res.getrs(), ElliPt.DEL, new Angle(Angle.DEG, 70), new Wavelength(Wavelength.NM, lam));
			assertEquals(Math.toDegrees(Math.acos(cosDelta(r[0], r[1]))), delta.getValue(), 1e-6);
		}
	}

	@Test
	public void losslessStackConservesEnergy() {
		FilmStack fs = new FilmStack(new NoDispRI(1.0, 0.0), new NoDispRI(1.52, 0.0));
		fs.addLayer(new Homogen(new NoDispRI(2.0, 0.0), 1000.0));
		FilmStack.Results res = new FilmStack.Results();
		for (double aoi : new double[] {0, 45}) {
			fs.evaluate(res, new Wavelength(Wavelength.NM, 600), new Angle(Angle.DEG, aoi));
			assertEquals(100.0, res.getReflectance_p() + res.getTransmittance_p(), 1e-9);
			assertEquals(100.0, res.getReflectance_s() + res.getTransmittance_s(), 1e-9);
		}
	}

	/** The 4x4 matrix stack gives the same |r|, Psi and Delta as the 2x2 stack for isotropic layers. */
	@Test
	public void anisotropicStackOfIsotropicLayersEqualsIsotropicStack() {
		Material amb = new NoDispRI(1.0, 0.0), sub = new NoDispRI(SI_N, SI_K);
		FilmStack iso = new FilmStack(amb, sub);
		AnisoFilmStack aniso = new AnisoFilmStack(amb, sub);
		iso.addLayer(new Homogen(new NoDispRI(2.0, 0.0), 500.0));
		iso.addLayer(new Homogen(new NoDispRI(SIO2, 0.0), 1000.0));
		aniso.addLayer(new AnisoHomogenLayer(new NoDispRI(2.0, 0.0), 500.0));
		aniso.addLayer(new AnisoHomogenLayer(new NoDispRI(SIO2, 0.0), 1000.0));
		FilmStack.Results res = new FilmStack.Results();
		FilmstackMatrix4x4 m = new FilmstackMatrix4x4();
		for (double aoi : new double[] {0.5, 45, 70}) {
			Wavelength wl = new Wavelength(Wavelength.NM, 550);
			iso.evaluate(res, wl, new Angle(Angle.DEG, aoi));
			aniso.evaluate(m, wl, new Angle(Angle.DEG, aoi));
			Complex rp = c(m.getValue(FilmstackMatrix4x4.Rpp)), rs = c(m.getValue(FilmstackMatrix4x4.Rss));
			assertEquals(res.getReflectance_p(), 100 * rp.abs() * rp.abs(), 1e-6);
			assertEquals(res.getReflectance_s(), 100 * rs.abs() * rs.abs(), 1e-6);
			assertEquals(psi(c(res.getrp()), c(res.getrs())), psi(rp, rs), 1e-6);
			assertEquals(cosDelta(c(res.getrp()), c(res.getrs())), cosDelta(rp, rs), 1e-6);
			assertEquals(0.0, c(m.getValue(FilmstackMatrix4x4.Rps)).abs(), 1e-12);
			// no cross reflections: the anisotropic conversions give the isotropic ones (polarizer 30 deg)
			VisualNumerics.math.Complex pp = m.getValue(FilmstackMatrix4x4.Rpp), ss = m.getValue(FilmstackMatrix4x4.Rss);
			VisualNumerics.math.Complex ps = m.getValue(FilmstackMatrix4x4.Rps), sp = m.getValue(FilmstackMatrix4x4.Rsp);
			assertArrayEquals(ElliConverter.toAlphaBetaIso(pp, ss, 30), ElliConverter.toAlphaBetaAnisotropic(pp, ps, ss, sp, 30), 1e-9);
			assertArrayEquals(ElliConverter.toRCEIso(pp, ss, 20, 30, 90), ElliConverter.toRCEAnisotropic(pp, ps, ss, sp, 20, 30, 90), 1e-9);
		}
	}

	/** A uniaxial tensor turned by 90 degrees about x trades its yy and zz values. */
	@Test
	public void tensorTurnedAboutXSwapsItsAxes() {
		DielectricTensor t = new DielectricTensor(new OptCnst[] {new OptCnst(OptCnst.RI_O, 1.7, 0), new OptCnst(OptCnst.RI_O, 1.5, 0)});
		double yy = t.getTensor(0, 0, 0)[1][1].re, zz = t.getTensor(0, 0, 0)[2][2].re;
		assertEquals(zz, t.getTensor(0, 90, 0)[1][1].re, 1e-9);
		assertEquals(yy, t.getTensor(0, 90, 0)[2][2].re, 1e-9);
	}

	/** Uniaxial film, optic axis normal to the surface: s light sees only n_o, p light also n_e. */
	@Test
	public void uniaxialFilmWithNormalOpticAxis() {
		Material amb = new NoDispRI(1.0, 0.0), sub = new NoDispRI(1.52, 0.0);
		AnisotropicMaterial uniaxial = new Cauchy(Wavelength.MICRON, 1.7, 0, 0).toAnisotropic(1);
		uniaxial.getParameter(1, 0, 1).setValue(1.5); // N0 of the extraordinary axis
		AnisoFilmStack aniso = new AnisoFilmStack(amb, sub);
		AnisoHomogenLayer layer = new AnisoHomogenLayer((Material) uniaxial, 2000.0);
		layer.setSpecialOrientation(DielectricTensor.UNIAXIAL_PERPEDICULAR);
		aniso.addLayer(layer);
		double aoi = 60, lam = 600;
		FilmstackMatrix4x4 m = new FilmstackMatrix4x4();
		aniso.evaluate(m, new Wavelength(Wavelength.NM, lam), new Angle(Angle.DEG, aoi));
		Complex rp = c(m.getValue(FilmstackMatrix4x4.Rpp)), rs = c(m.getValue(FilmstackMatrix4x4.Rss));

		Complex[] ordinary = airy(Complex.ONE, new Complex(1.7, 0), new Complex(1.52, 0), 200, lam, aoi);
		assertEquals(ordinary[1].abs(), rs.abs(), 1e-9);
		// p wave: the layer's phase uses n_o/n_e*sqrt(n_e^2 - sin^2) and its admittance n_o^2/that
		double s2 = Math.pow(Math.sin(Math.toRadians(aoi)), 2), no = 1.7, ne = 1.5;
		double kz = no / ne * Math.sqrt(ne * ne - s2), eta1 = no * no / kz;
		double eta0 = 1 / Math.cos(Math.toRadians(aoi)), eta2 = 1.52 / Math.sqrt(1 - s2 / (1.52 * 1.52));
		double beta = 2 * Math.PI * kz * 200 / lam;
		Complex r01 = new Complex((eta0 - eta1) / (eta0 + eta1)), r12 = new Complex((eta1 - eta2) / (eta1 + eta2));
		Complex rpExpected = film(r01, r12, new Complex(0, -2 * beta).exp());
		assertEquals(rpExpected.abs(), rp.abs(), 1e-9);
		assertTrue(Math.abs(rp.abs() - ordinary[0].abs()) > 1e-3);
	}

	/** 1 mm glass slab, incoherent: R = 2R1/(1+R1), T = (1-R1)/(1+R1) at normal incidence. */
	@Test
	public void incoherentSlabAddsIntensities() {
		FilmStack fs = new FilmStack(new NoDispRI(1.0, 0.0), new NoDispRI(1.0, 0.0));
		Homogen slab = new Homogen(new NoDispRI(1.5, 0.0), 1.0e7);
		slab.setInCoherent(true);
		fs.addLayer(slab);
		assertEquals(0, IncoherentFilmstack.getIncoherentLayerIndex(fs));
		FilmStack.Results res = new FilmStack.Results();
		fs.evaluate(res, new Wavelength(Wavelength.NM, 500), new Angle(Angle.DEG, 0));
		double r1 = 0.04;
		assertEquals(100 * 2 * r1 / (1 + r1), res.getReflectance_s(), 1e-6);
		assertEquals(100 * 2 * r1 / (1 + r1), res.getReflectance_p(), 1e-6);
		assertEquals(100 * (1 - r1) / (1 + r1), res.getTransmittance_s(), 1e-6);
	}

	/** 4 grades of a 1.46 / 2.0 Bruggeman mix, the 2.0 share running linearly from 0 to end percent. */
	private static GradedLayer graded(double thickness, double end) {
		Brugg2 mix = new Brugg2();
		mix.setConstituent(0, new NoDispRI(SIO2, 0.0));
		mix.setConstituent(1, new NoDispRI(2.0, 0.0));
		Parameter[] comp = { new Parameter("c0", 0.0), new Parameter("c1", end) };
		return new GradedLayer(mix, 4, new LinearProfile(new Parameter("Thickness", thickness), comp), thickness);
	}

	private static VisualNumerics.math.Complex rp(Layer layer) {
		FilmStack fs = new FilmStack(new NoDispRI(1.0, 0.0), new NoDispRI(SI_N, SI_K));
		fs.addLayer(layer);
		FilmStack.Results res = new FilmStack.Results();
		fs.evaluate(res, new Wavelength(Wavelength.NM, 600), new Angle(Angle.DEG, 70));
		return res.getrp();
	}

	/** A graded layer's clone made thinner leaves the original at its thickness, and its profile then spans the clone's own thickness. */
	@Test
	public void gradedLayerCloneTakesItsOwnThickness() throws Exception {
		GradedLayer layer = graded(1000.0, 100.0), clone = (GradedLayer) layer.clone();
		clone.setThickness(500.0);
		assertEquals(1000.0, layer.getThickness(), 0.0);
		rp(clone);
		clone.getProfile().getParameters()[1].setValue(80.0);
		VisualNumerics.math.Complex expected = rp(graded(500.0, 80.0)), actual = rp(clone);
		assertEquals(expected.re, actual.re, 1e-12);
		assertEquals(expected.im, actual.im, 1e-12);
	}

	/** Original and clone of a graded layer given the same new profile value, one after the other, both take it. */
	@Test
	public void gradedLayerCloneSeesItsProfileChange() throws Exception {
		GradedLayer layer = graded(1000.0, 100.0);
		rp(layer);
		GradedLayer clone = (GradedLayer) layer.clone();
		layer.getProfile().getParameters()[1].setValue(80.0);
		rp(layer);
		clone.getProfile().getParameters()[1].setValue(80.0);
		VisualNumerics.math.Complex expected = rp(graded(1000.0, 80.0)), actual = rp(clone);
		assertEquals(expected.re, actual.re, 1e-12);
		assertEquals(expected.im, actual.im, 1e-12);
	}

	/** A graded layer made thinner (1000 to 500 A) with a profile value changed at the same time lays the profile over the new thickness. */
	@Test
	public void gradedLayerThicknessAndProfileChangedTogether() {
		GradedLayer layer = graded(1000.0, 100.0);
		rp(layer);
		layer.setThickness(500.0);
		layer.getProfile().getParameters()[1].setValue(80.0);
		VisualNumerics.math.Complex expected = rp(graded(500.0, 80.0)), actual = rp(layer);
		assertEquals(expected.re, actual.re, 1e-12);
		assertEquals(expected.im, actual.im, 1e-12);
	}
}
