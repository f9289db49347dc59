package lordano.core.Math;

import lordano.utils.LordaNoException;

/**
 * Unchecked: the curvature (alpha) matrix of a Marquardt fit could not be factored. Carries the
 * indices of its all-zero rows (pairs of parameters without effect), -1 where there are none.
 */
public class MarquardtZeroMatrixException extends LordaNoException {
	private final int[] zeroRows;

	public MarquardtZeroMatrixException(String msg, String info, int[] zeroRows) {
		super("MarquardtZeroMatrixException", msg, info);
		// The array is stored as given, not copied, so later changes by the caller show through
		// getZeroRows.
		this.zeroRows = zeroRows;
	}

	public int[] getZeroRows() { return zeroRows; }
}
