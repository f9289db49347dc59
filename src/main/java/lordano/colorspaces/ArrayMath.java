package lordano.colorspaces;

/**
 * All operations return new arrays and never modify their inputs.
 */
public class ArrayMath {
	public static double[] clipArray(double[] array, double min, double max) {
		/////////////////////////////////////////////////////////////////////
		//Create output array
		/////////////////////////////////////////////////////////////////////
		double[] outArray = new double[array.length];
		
		/////////////////////////////////////////////////////////////////////
		//Clip array values beyond bounds
		/////////////////////////////////////////////////////////////////////
		for (int i = 0; i < array.length; i++) {
			/////////////////////////////////////////////////////////////////
			//Copy value
			/////////////////////////////////////////////////////////////////
			outArray[i] = array[i];
			
			/////////////////////////////////////////////////////////////////
			//Clip
			/////////////////////////////////////////////////////////////////
			
			if (min != Double.NaN) {
				// min != Double.NaN is always true because NaN compares unequal to everything, so
				// this check never skips clipping. A NaN bound leaves values unchanged only
				// because comparisons with NaN are false.
				if (outArray[i] < min) {
					outArray[i] = min;
				}
			}
			
			if (max != Double.NaN)  {
				if (outArray[i] > max) {
					outArray[i] = max;
				}
			}
		}
		
		return outArray;
	}
	
	/**
	 * The length check guards against a silent mismatch: without it, a shorter arrayB would throw
	 * ArrayIndexOutOfBoundsException partway through the loop.
	 */
	public static double[] multiplyArray(double[] arrayA, double[] arrayB) {
		/////////////////////////////////////////////////////////////////////
		//See if array lengths are the same or throw exception
		/////////////////////////////////////////////////////////////////////
		if (!verifyArrays(arrayA, arrayB) ) {
			throw new IllegalArgumentException("Array lengths don't match");
		}
		
		/////////////////////////////////////////////////////////////////////
		//Create output array
		/////////////////////////////////////////////////////////////////////
		double[] outArray = new double[arrayA.length];
		
		/////////////////////////////////////////////////////////////////////
		//Multiply corresponding elements of
		//arrayA by arrayB
		/////////////////////////////////////////////////////////////////////
		for (int i = 0; i < arrayA.length; i++) {
			//Multiply corresponding elements
			outArray[i] = arrayA[i]*arrayB[i];
		}
		return outArray;
	}
	
	public static double[] addArray(double[] arrayA, double[] arrayB) {
		/////////////////////////////////////////////////////////////////////
		//See if array lengths are the same or throw exception
		/////////////////////////////////////////////////////////////////////
		if (!verifyArrays(arrayA, arrayB) ) {
			throw new IllegalArgumentException("Array lengths don't match");
		}
		
		/////////////////////////////////////////////////////////////////////
		//Create output array
		/////////////////////////////////////////////////////////////////////
		double[] outArray = new double[arrayA.length];
		
		/////////////////////////////////////////////////////////////////////
		//Add corresponding elements of
		//arrayA with arrayB
		/////////////////////////////////////////////////////////////////////
		for (int i = 0; i < arrayA.length; i++) {
			//Add corresponding elements
			outArray[i] = arrayA[i]+arrayB[i];
		}
		return outArray;
	}
	
	public static double[] subtractArray(double[] arrayA, double[] arrayB) {
		/////////////////////////////////////////////////////////////////////
		//See if array lengths are the same or throw exception
		/////////////////////////////////////////////////////////////////////
		if (!verifyArrays(arrayA, arrayB) ) {
			throw new IllegalArgumentException("Array lengths don't match");
		}
		
		/////////////////////////////////////////////////////////////////////
		//Create output array
		/////////////////////////////////////////////////////////////////////
		double[] outArray = new double[arrayA.length];
		
		/////////////////////////////////////////////////////////////////////
		//Subtract corresponding elements
		//of arrayB from arrayA
		/////////////////////////////////////////////////////////////////////
		for (int i = 0; i < arrayA.length; i++) {
			//Subtract corresponding elements
			outArray[i] = arrayA[i]-arrayB[i];
		}
		return outArray;
	}
	
	/**
	 * A zero divisor gives 0.0 in that slot instead of Infinity or NaN.
	 */
	public static double[] divideArray(double[] arrayA, double[] arrayB) {
		/////////////////////////////////////////////////////////////////////
		//See if array lengths are the same or throw exception
		/////////////////////////////////////////////////////////////////////
		if (!verifyArrays(arrayA, arrayB) ) {
			throw new IllegalArgumentException("Array lengths don't match");
		}
		
		/////////////////////////////////////////////////////////////////////
		//Create output array
		/////////////////////////////////////////////////////////////////////
		double[] outArray = new double[arrayA.length];
		
		/////////////////////////////////////////////////////////////////////
		//Divide corresponding elements of arrayA with arrayB
		/////////////////////////////////////////////////////////////////////
		for (int i = 0; i < arrayA.length; i++) {
			//If divisor is zero
			if (arrayB[i] == 0.0) {
				//Result is zero whether or not the dividend is zero
				outArray[i] = (arrayA[i] == 0.0) ? 0.0 : 0.0;
			}
			else {
				//Divide corresponding elements
				outArray[i] = arrayA[i]/arrayB[i];
			}
		}
		return outArray;
	}
	
	public static double[] multiplyConstant(double[] array, double constant) {
		/////////////////////////////////////////////////////////////////////
		//Create output array
		/////////////////////////////////////////////////////////////////////
		double[] outArray = new double[array.length];
		
		/////////////////////////////////////////////////////////////////////
		//Multiply corresponding elements
		/////////////////////////////////////////////////////////////////////
		for (int i = 0; i < array.length; i++) {
			//Multiply corresponding elements
			outArray[i] = array[i]*constant;
		}
		return outArray;
	}
	
	public static double[] addConstant(double[] array, double constant) {
		/////////////////////////////////////////////////////////////////////
		//Create output array
		/////////////////////////////////////////////////////////////////////
		double[] outArray = new double[array.length];
		
		/////////////////////////////////////////////////////////////////////
		//Add corresponding elements
		/////////////////////////////////////////////////////////////////////
		for (int i = 0; i < array.length; i++) {
			//Add corresponding elements
			outArray[i] = array[i]+constant;
		}
		return outArray;
	}
	
	public static double[] subtractConstant(double[] array, double constant) {
		/////////////////////////////////////////////////////////////////////
		//Create output array
		/////////////////////////////////////////////////////////////////////
		double[] outArray = new double[array.length];
		
		/////////////////////////////////////////////////////////////////////
		//Subtract corresponding elements
		/////////////////////////////////////////////////////////////////////
		for (int i = 0; i < array.length; i++) {
			//Subtract corresponding elements
			outArray[i] = array[i]-constant;
		}
		return outArray;
	}
	
	/**
	 * A constant of zero gives an all-zero array.
	 */
	public static double[] divideConstant(double[] array, double constant) {
		/////////////////////////////////////////////////////////////////////
		//Create output array
		/////////////////////////////////////////////////////////////////////
		double[] outArray = new double[array.length];
		
		/////////////////////////////////////////////////////////////////////
		//Divide corresponding elements
		/////////////////////////////////////////////////////////////////////
		for (int i = 0; i < array.length; i++) {
			//If divisor is zero
			if (constant == 0.0) {
				//Result is zero whether or not the dividend is zero
				outArray[i] = (array[i] == 0.0) ? 0.0 : 0.0;
			}
			else {
				//Divide corresponding elements
				outArray[i] = array[i]/constant;
			}
		}
		return outArray;
	}
		
	public static double[] log10Array(double[] array) {
		/////////////////////////////////////////////////////////////////////
		//Set base of the log
		/////////////////////////////////////////////////////////////////////
		double logBase = Math.log(10);
		
		
		/////////////////////////////////////////////////////////////////////
		//Create output array
		/////////////////////////////////////////////////////////////////////
		double[] outArray = new double[array.length];
		
		/////////////////////////////////////////////////////////////////////
		//Compute log base logBase for each element in array
		/////////////////////////////////////////////////////////////////////
		for (int i = 0; i < array.length; i++) {
			//Log is undefined for non-positive values
			if (array[i] <= 0.0) {
				// Non-positive inputs map to 0.0, which is the same as log10(1); callers cannot
				// tell these apart.
				outArray[i] = 0.0;
			}
			else {
				//Change of base
				outArray[i] = Math.log(array[i])/logBase;
			}
		}
		return outArray;
	}
	
	/**
	 * Only lengths are compared; a null array throws NullPointerException.
	 */
	public static boolean verifyArrays(double[] arrayA, double[] arrayB,
			double[] arrayC, double[] arrayD) {
		if (arrayA.length != arrayB.length || 
				arrayA.length != arrayC.length ||
				arrayA.length != arrayD.length) {
			return false;
		}
		return true;
	}
	public static boolean verifyArrays(double[] arrayA, double[] arrayB,
			double[] arrayC) {
		if (arrayA.length != arrayB.length || 
				arrayA.length != arrayC.length) {
			return false;
		}
		return true;
	}
	
	public static boolean verifyArrays(double[] arrayA, double[] arrayB) {
		if (arrayA.length != arrayB.length) {
			return false;
		}
		return true;
	}
}
