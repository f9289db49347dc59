package lordano.core.Ellipsometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** OptCnst keeps the dielectric constant as a Complex and converts with the Complex square root. */
public class OptCnstTest {
	private static final double EPS = 1e-9;

	/** Silicon at 632.8 nm, n = 3.882, k = 0.019 (optic convention). */
	@Test
	public void siliconNkToDielectricAndBack() {
		double n = 3.882, k = 0.019;
		OptCnst si = new OptCnst(OptCnst.RI_O, n, k);
		assertEquals(n * n - k * k, si.getValue1(OptCnst.DC_O), EPS);
		assertEquals(2 * n * k, si.getValue2(OptCnst.DC_O), EPS);
		assertEquals(-2 * n * k, si.getValue2(OptCnst.DC_P), EPS); // stored with the physics sign

		OptCnst back = new OptCnst(OptCnst.DC_O, si.getValue1(OptCnst.DC_O), si.getValue2(OptCnst.DC_O));
		assertEquals(n, back.getValue1(OptCnst.RI_O), EPS);
		assertEquals(k, back.getValue2(OptCnst.RI_O), EPS);
		assertEquals(-k, back.getValue2(OptCnst.RI_P), EPS);
	}

	/** Gold at 632.8 nm (n = 0.18, k = 3.43): e1 < 0, the root must still give n > 0. */
	@Test
	public void metalWithNegativeE1() {
		OptCnst au = new OptCnst(OptCnst.RI_O, 0.18, 3.43);
		assertTrue(au.getValue1(OptCnst.DC_O) < -11.0);
		OptCnst back = new OptCnst(OptCnst.DC_P, au.getValue1(OptCnst.DC_P), au.getValue2(OptCnst.DC_P));
		assertEquals(0.18, back.getValue1(OptCnst.RI_O), EPS);
		assertEquals(3.43, back.getValue2(OptCnst.RI_O), EPS);
	}

	@Test
	public void copyIsEqualAndIndependent() {
		OptCnst sio2 = new OptCnst(OptCnst.RI_O, 1.457, 0.0);
		OptCnst copy = (OptCnst) sio2.copy();
		assertTrue(copy.equals((ParameterInter) sio2));
		copy.setValue(OptCnst.RI_O, 1.5, 0.0);
		assertFalse(copy.equals((ParameterInter) sio2));
		assertEquals(1.457, sio2.getValue1(OptCnst.RI_O), EPS);
	}
}
