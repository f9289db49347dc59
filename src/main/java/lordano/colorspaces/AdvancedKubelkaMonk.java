package lordano.colorspaces;

public class AdvancedKubelkaMonk 
  {
	/**
	* Kubelka-Munk function (1 - R)^2 / (2R) of a reflectance given in percent;
	* the reflectance is clipped at zero first.
	*/
	
	public static double[] processReflectionArray(double[]   reflection)
		{
			// Negative reflectances become 0 before the formula is applied.
			double[]   refclip   = ArrayMath.clipArray(reflection,0.,Double.NaN);

			double[]	 MR01			  = ArrayMath.multiplyConstant(refclip,-0.01);

			double[]   hypotr   =	ArrayMath.addConstant(MR01,1.0);

			double[] MR02				= ArrayMath.multiplyConstant(refclip,0.02);

			// With R in percent this is (1 - R/100)^2 / (0.02 R). For example, R = 50 gives 0.25 /
			// 1.0 = 0.25. R = 0 divides by zero and gives Infinity.
			double[] returnValue	=	ArrayMath.divideArray(ArrayMath.multiplyArray(hypotr,hypotr),MR02);

			return returnValue;
		}		
  }
