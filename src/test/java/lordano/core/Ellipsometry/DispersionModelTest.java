package lordano.core.Ellipsometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import VisualNumerics.math.Complex;
import lordano.core.CoreTestSupport;

/** n, k of the dispersion models the program creates through ParamMaterialFactory, and of mixtures. */
public class DispersionModelTest {

	private static final Wavelength WL = new Wavelength(Wavelength.NM, 500);

	@BeforeClass
	public static void setUp() {
		CoreTestSupport.init();
		CoreTestSupport.materialDb(); // Bruggeman and Maxwell-Garnett start from Void.mat / Si.mat
	}

	private static ParamMaterialBase model(int type) {
		return ParamMaterialFactory.instance().getMaterial(type, 0);
	}

	@Test
	public void cauchyIndex() {
		ParamMaterialBase cauchy = model(ParamMaterialFactory.CAUCHY);
		cauchy.getParameterByName("N0").setValue(1.45);
		cauchy.getParameterByName("N2").setValue(4000.0);
		cauchy.getParameterByName("N4").setValue(1.0e8);
		OptCnst oc = cauchy.calOC(WL);
		assertEquals(1.45 + 4000.0 / 500 / 500 + 1.0e8 / Math.pow(500, 4), oc.getValue1(OptCnst.RI_O), 1e-12);
		assertEquals(0.0, oc.getValue2(OptCnst.RI_O), 0.0);
	}

	@Test
	public void sellmeierIndex() {
		Sellmeier s = (Sellmeier) model(ParamMaterialFactory.SELLMEIER);
		double l2 = 0.5 * 0.5, n2 = 1; // wavelength in micron
		for (int i = 0; i < s.getNumOsc(); i++)
			n2 += s.getParameter(Sellmeier.A, i).getValue() * l2 / (l2 - s.getParameter(Sellmeier.L, i).getValue());
		assertEquals(Math.sqrt(n2), s.calOC(WL).getValue1(OptCnst.RI_O), 1e-12);
	}

	/** Anisotropic Sellmeier given one more oscillator than it has: the new one counts in every axis, row 0 as in plain Sellmeier. */
	@Test
	public void sellmeierAnisotropicMoreOscillators() {
		SellmeierAnisotropic s = new SellmeierAnisotropic(1);
		s.setNumOsc(s.getNumOsc() + 1);
		double l2 = 0.5 * 0.5, n2 = 1; // wavelength in micron
		for (int i = 0; i < s.getNumOsc(); i++)
			n2 += s.getParameter(Sellmeier.A, i, 0).getValue() * l2 / (l2 - s.getParameter(Sellmeier.L, i, 0).getValue());
		assertEquals(Math.sqrt(n2), s.calcAnisOC(WL)[0].getValue1(OptCnst.RI_O), 1e-12);
		assertEquals(8 * 2, s.getNumParameters());
	}

	/** A Cauchy with absorption made uniaxial keeps its n, k on the ordinary axis and takes a k of its own on the extraordinary one. */
	@Test
	public void cauchyKToUniaxial() {
		CauchyK ck = (CauchyK) model(ParamMaterialFactory.CAUCHYK);
		ck.getParameter(CauchyK.N0, 0).setValue(1.5);
		ck.getParameter(CauchyK.K0, 0).setValue(0.1);
		CauchyKAnisotropic uni = (CauchyKAnisotropic) ck.toAnisotropic(1);
		uni.getParameter(CauchyKAnisotropic.K0, 0, 1).setValue(0.2);
		OptCnst[] oc = uni.calcAnisOC(WL);
		assertEquals(2, oc.length);
		assertEquals(ck.calOC(WL).getValue1(OptCnst.RI_O), oc[0].getValue1(OptCnst.RI_O), 1e-12);
		assertEquals(ck.calOC(WL).getValue2(OptCnst.RI_O), oc[0].getValue2(OptCnst.RI_O), 1e-12);
		assertEquals(0.2, Math.abs(oc[1].getValue2(OptCnst.RI_O)), 1e-12);
	}

	/** CauchyK uniaxial built from coefficient arrays: each axis takes its N0 and K0. */
	@Test
	public void cauchyKAnisotropicFromArrays() {
		double[] z = { 0, 0 };
		CauchyKAnisotropic uni = new CauchyKAnisotropic(1, 1, new double[] { 1.5, 1.7 }, z, z,
				new double[] { 0.1, 0.2 }, z, z);
		OptCnst[] oc = uni.calcAnisOC(WL);
		assertEquals(1.5, oc[0].getValue1(OptCnst.RI_O), 1e-12);
		assertEquals(1.7, oc[1].getValue1(OptCnst.RI_O), 1e-12);
		assertEquals(0.2, Math.abs(oc[1].getValue2(OptCnst.RI_O)), 1e-12);
	}

	/** Tauc-Lorentz: no absorption below the gap, absorption above it. */
	@Test
	public void taucLorentzGap() {
		TaucLorentz tl = (TaucLorentz) model(ParamMaterialFactory.TL);
		double eg = tl.getParameter(0).getValue();
		OptCnst below = tl.calOC(new Wavelength(Wavelength.EV, eg * 0.8));
		OptCnst above = tl.calOC(new Wavelength(Wavelength.EV, eg * 1.5));
		assertEquals(0.0, below.getValue2(OptCnst.RI_O), 1e-12);
		assertTrue(below.getValue1(OptCnst.RI_O) > 1.0);
		assertTrue(Math.abs(above.getValue2(OptCnst.RI_O)) > 1e-3);
	}

	private static Complex eps(Material m) {
		return m.calOC(WL).getValue(OptCnst.DC_O);
	}

	/** Bruggeman: sum of f_i (e_i - e)/(e_i + 2e) vanishes. */
	@Test
	public void bruggemanMixture() {
		EMABase ema = (EMABase) model(ParamMaterialFactory.EMA2);
		ema.setConstituent(0, new NoDispRI(1.46, 0.0));
		ema.setConstituent(1, new NoDispRI(3.88, 0.02));
		ema.setFv(0, 30.0);
		Complex e = eps(ema), e0 = eps(ema.getConstituent(0)), e1 = eps(ema.getConstituent(1));
		Complex sum = Complex.add(term(0.3, e0, e), term(0.7, e1, e));
		assertEquals(0.0, Complex.abs(sum), 1e-9);
	}

	/** A two-phase Bruggeman mix asked again at the same fraction and wavelength after a constituent is replaced, or its n changed, gives the new mix. */
	@Test
	public void bruggemanSeesChangedConstituent() {
		EMABase ema = (EMABase) model(ParamMaterialFactory.EMA2), fresh = (EMABase) model(ParamMaterialFactory.EMA2);
		ema.setConstituent(0, new NoDispRI(1.46, 0.0));
		ema.setConstituent(1, new NoDispRI(3.88, 0.02));
		ema.setFv(0, 30.0);
		eps(ema);
		ema.setConstituent(1, new NoDispRI(2.0, 0.0));
		fresh.setConstituent(0, new NoDispRI(1.46, 0.0));
		fresh.setConstituent(1, new NoDispRI(2.0, 0.0));
		fresh.setFv(0, 30.0);
		assertEquals(eps(fresh).re, eps(ema).re, 1e-12);
		((NoDispRI) ema.getConstituent(1)).setN(2.5);
		((NoDispRI) fresh.getConstituent(1)).setN(2.5);
		assertEquals(eps(fresh).re, eps(ema).re, 1e-12);
	}

	private static Complex term(double f, Complex ei, Complex e) {
		return Complex.multiply(f, Complex.divide(Complex.subtract(ei, e), Complex.add(ei, Complex.multiply(2.0, e))));
	}

	/** Maxwell-Garnett (spheres in host): (e - eh)/(e + 2eh) = f (ei - eh)/(ei + 2eh), with either constituent as host. */
	@Test
	public void maxwellGarnettMixture() {
		MaxwellGarnettEMA mg = new MaxwellGarnettEMA();
		assertEquals(1, mg.getHostIndex());
		mg.setFv(0, 20.0);
		Complex e = eps(mg), ei = eps(mg.getConstituent(0)), eh = eps(mg.getConstituent(1));
		Complex lhs = term(1.0, e, eh), rhs = term(0.2, ei, eh);
		assertEquals(0.0, Complex.abs(Complex.subtract(lhs, rhs)), 1e-9);

		// Constituent 0 as host: the fraction is that of constituent 1.
		mg = new MaxwellGarnettEMA();
		mg.setHostIndex(0);
		mg.setFv(1, 20.0);
		e = eps(mg); eh = eps(mg.getConstituent(0)); ei = eps(mg.getConstituent(1));
		assertEquals(0.0, Complex.abs(Complex.subtract(term(1.0, e, eh), term(0.2, ei, eh))), 1e-9);
	}

	/** Form birefringence, 400 nm pitch of n 8.5 and 0.2 at 600 nm: the extraordinary Newton steps swing to and fro above tolerance. */
	@Test(timeout = 10000)
	public void formBirefringenceEndsWhenNewtonDoesNotConverge() {
		FormBirMaterial fb = new FormBirMaterial(400.0);
		fb.setConstituent(0, new NoDispRI(8.5, 0.0));
		fb.setConstituent(1, new NoDispRI(0.2, 0.0));
		fb.setFv(0, 40.0);
		fb.setFv(1, 60.0);
		assertEquals(2, fb.calcAnisOC(new Wavelength(Wavelength.NM, 600)).length);
	}

	/** Three constituents, the middle one at 100 percent: setting it to 40 leaves 40 and a total of 100. */
	@Test
	public void threeConstituentsMiddleFromFull() {
		EMABase ema = (EMABase) model(ParamMaterialFactory.EMA3);
		ema.setFv(1, 100.0);
		ema.setFv(1, 40.0);
		assertEquals(40.0, ema.getFv(1).getValue(), 1e-9);
		assertEquals(100.0, ema.getFv(0).getValue() + ema.getFv(1).getValue() + ema.getFv(2).getValue(), 1e-9);
	}

	/** Schott: the series gives n squared; A0 = 2.25 and no other terms is n = 1.5. */
	@Test
	public void schottBriotIndex() {
		SchottBriot glass = new SchottBriot(Wavelength.MICRON, new double[] { 2.25 });
		assertEquals(1.5, glass.calOC(WL).getValue1(OptCnst.RI_O), 1e-12);
	}

	/** A Tauc-Lorentz multi-oscillator linked to another takes over all its parameters and so its n, k. */
	@Test
	public void linkedTaucLorentzMultiMatchesItsMaster() {
		TaucLorentzMulti master = new TaucLorentzMulti(), linked = new TaucLorentzMulti();
		master.getParameter(TaucLorentzMulti.A, 0).setValue(50.0);
		master.getParameter(TaucLorentzMulti.E, 0).setValue(4.0);
		assertTrue(linked.reLinkMaterials(master));
		assertEquals(eps(master).re, eps(linked).re, 1e-12);
		assertEquals(eps(master).im, eps(linked).im, 1e-12);
	}

	/** A copy of a Drude-Lorentz, or the material made anisotropic from it, changed as a fit does, leaves the original's n, k. */
	@Test
	public void drudeLorentzCopiesAreIndependent() {
		DrudeLorentz dl = new DrudeLorentz();
		Complex before = eps(dl);
		DrudeLorentz copy = (DrudeLorentz) Material.copyMaterial(dl);
		copy.setP(50.0);
		copy.getParameter(HOscillator.A, 0).setValue(1.0);
		DrudeLorentzAnisotropic aniso = (DrudeLorentzAnisotropic) dl.toAnisotropic(0);
		aniso.getParameter(DrudeLorentzAnisotropic.Tau, 0, 0).setValue(1.0);
		aniso.getParameter(HOscillator.E, 1, 0).setValue(1.0);
		assertEquals(before.re, eps(dl).re, 1e-12);
		assertEquals(before.im, eps(dl).im, 1e-12);
	}
}
