// Stand-in for the math exception of the Visual Numerics Java numerical library (VisualNumerics.math).
package VisualNumerics.math;

/** Unchecked: a matrix is singular or not positive definite. */
public class MathException extends RuntimeException {
	public MathException(String msg) { super(msg); }
	public MathException(String msg, Throwable cause) { super(msg, cause); }
}
