package lordano.core.Math;

import VisualNumerics.math.DoubleMatrix;

import java.util.Arrays;

/**
 * Compute the rotation matrix for x y z directions
 */
public class RotationMatrix {

	private double[][] values = new double[3][3];
	private double[][] inverseValues;
	private double angleX;
	private double angleY;
	private double angleZ;

	/**
	 * Constructor
	 */
	public
	RotationMatrix()
	{
		super();

		Arrays.fill(values[0], 0.0);
		Arrays.fill(values[1], 0.0);
		Arrays.fill(values[2], 0.0);
		values[0][0] = 1.;
		values[1][1] = 1.;
		values[2][2] = 1.;
		inverseValues = DoubleMatrix.transpose(values);
		angleX = 0.0;
		angleY = 0.0;
		angleZ = 0.0;
	}

	/**
	 * Recompute the matrix and its inverse, unless all the given angles are zero.
	 * @param aX
	 * @param aY
	 * @param aZ
	 */
	public
	void setValues( double aX, double aY, double aZ)
	{
		// All-zero angles return early, leaving both matrices as they were.
		if(aX==0.0&& aY==0.0&& aZ==0.0){
			return;
		}else{
		// Every term uses the given angles aX, aY and aZ, and the stored angles are updated.
		angleX = aX;
		angleY = aY;
		angleZ = aZ;
		values[0][0] = Math.cos(Math.toRadians(aZ))*Math.cos(Math.toRadians(aX))
						- Math.cos(Math.toRadians(aY))* Math.sin(Math.toRadians(aX))* Math.sin(Math.toRadians(aZ));
		values[1][0] = Math.cos(Math.toRadians(aZ))*Math.sin(Math.toRadians(aX))
						+ Math.cos(Math.toRadians(aY))* Math.cos(Math.toRadians(aX))* Math.sin(Math.toRadians(aZ));
		values[0][1] =-Math.sin(Math.toRadians(aZ))*Math.cos(Math.toRadians(aX))
						- Math.cos(Math.toRadians(aY))* Math.sin(Math.toRadians(aX))* Math.cos(Math.toRadians(aZ));
		values[1][1] =-Math.sin(Math.toRadians(aZ))*Math.sin(Math.toRadians(aX))
						+ Math.cos(Math.toRadians(aY))* Math.cos(Math.toRadians(aX))* Math.cos(Math.toRadians(aZ));
		values[2][0] = Math.sin(Math.toRadians(aZ))*Math.sin(Math.toRadians(aY));
		values[2][1] = Math.sin(Math.toRadians(aY))*Math.cos(Math.toRadians(aZ));
		values[0][2] = Math.sin(Math.toRadians(aY))*Math.sin(Math.toRadians(aX));
		values[1][2] =-Math.sin(Math.toRadians(aY))*Math.cos(Math.toRadians(aX));
		values[2][2] = Math.cos(Math.toRadians(aY));

	    // For a rotation matrix the transpose equals the inverse, so no general inversion is done.
	    inverseValues = DoubleMatrix.transpose(values);
		}
	}

	/**
	 * Get the Rotation matrix
	 * @return the matrix
	 */

	public
	double[][] getMatrix()
	{
		// The internal array is returned, so a caller that writes into it changes this matrix.
		return values;
	}


	public
	double[][] getInverse()
	{
		return inverseValues;
	}

}
