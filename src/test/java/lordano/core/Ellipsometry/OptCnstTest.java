package lordano.core.Ellipsometry;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** OptCnst keeps the dielectric constant as a Complex and converts with the Complex square root. */
public class OptCnstTest {
	private static final double EPS = 1e-9;

	/** Silicon at 632.8 nm, n = 3.882, k = 0.019 (optic convention). */
	@Test
	public void siliconNkToDielectricAndBack() {
		double n = 3.882, k = 0.019;
		OptCnst si = new OptCnst(OptCnst.RI_O, n, k);
		// For n = 3.882 and k = 0.019: eps1 = 15.069924 - 0.000361 = 15.069563, and eps2 =
		// 0.147516.
		assertEquals(n * n - k * k, si.getValue1(OptCnst.DC_O), EPS);
		assertEquals(2 * n * k, si.getValue2(OptCnst.DC_O), EPS);
		assertEquals(-2 * n * k, si.getValue2(OptCnst.DC_P), EPS); // stored with the physics sign

		OptCnst back = new OptCnst(OptCnst.DC_O, si.getValue1(OptCnst.DC_O), si.getValue2(OptCnst.DC_O));
		// The round trip returns n > 0 only through the principal square root.
		assertEquals(n, back.getValue1(OptCnst.RI_O), EPS);
		assertEquals(k, back.getValue2(OptCnst.RI_O), EPS);
		assertEquals(-k, back.getValue2(OptCnst.RI_P), EPS);
	}
}
