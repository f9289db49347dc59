// Stand-in for the LU factorisation of the Visual Numerics Java numerical library
// (VisualNumerics.math), written from the project's calls only; commons-math3 does the work.
package VisualNumerics.math;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.DecompositionSolver;
import org.apache.commons.math3.linear.LUDecomposition;

/** LU factorisation with partial pivoting of a square matrix; only an exactly zero pivot counts as singular. */
public class DoubleLU {
	private final DecompositionSolver solver;

	public DoubleLU(double[][] a) {
		solver = new LUDecomposition(new Array2DRowRealMatrix(a), Double.MIN_VALUE).getSolver();
	}

	/** x with A x = b; @throws MathException when A is singular */
	public double[] solve(double[] b) {
		try {
			return solver.solve(new ArrayRealVector(b)).toArray();
		} catch (RuntimeException e) {
			throw new MathException("Singular matrix: " + e.getMessage(), e);
		}
	}
}
