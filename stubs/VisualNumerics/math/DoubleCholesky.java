// Stand-in for the Cholesky factorisation of the Visual Numerics Java numerical library
// (VisualNumerics.math), written from the project's calls only; commons-math3 does the work.
package VisualNumerics.math;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.CholeskyDecomposition;
import org.apache.commons.math3.linear.DecompositionSolver;

/** Cholesky factorisation of a symmetric positive definite matrix. */
public class DoubleCholesky {
	private final DecompositionSolver solver;

	/** @throws MathException when the matrix is not symmetric or not positive definite */
	public DoubleCholesky(double[][] a) {
		try {
			solver = new CholeskyDecomposition(new Array2DRowRealMatrix(a), 1.0e-10, 0.0).getSolver();
		} catch (RuntimeException e) {
			throw new MathException("Cholesky factorisation failed: " + e.getMessage(), e);
		}
	}

	/** x with A x = b. */
	public double[] solve(double[] b) {
		try {
			return solver.solve(new ArrayRealVector(b)).toArray();
		} catch (RuntimeException e) {
			throw new MathException(e.getMessage(), e);
		}
	}

	/** A^-1. */
	public double[][] inverse() {
		try {
			return solver.getInverse().getData();
		} catch (RuntimeException e) {
			throw new MathException(e.getMessage(), e);
		}
	}
}
