/*
 * Fits a least-squares line y = a + b·x to the stored samples; call setValues first, then
 * calculateRegression returns {intercept, slope}.
 */
package lordano.core.Math;

public class RegressionCalculator {

	private double[] xValues;
	private double[] yValues;
	
	public RegressionCalculator(){
		
	}
	
	public void setValues(double[] xv, double[]yv){			
			xValues = xv;
			yValues = yv;
	}
	
	public double[] calculateRegression(){
		double SSx,SSxy,SSy=0,xsum=0,x2sum=0,xysum=0;
		
		double[] result = new double[2];
		double n = yValues.length;
		
		for(double d: yValues){
			SSy += d;
		}
		
		for(int i = 0; i< yValues.length; i++){
			xsum = xsum + xValues[i];
		}
		
		for(int i = 0; i< yValues.length; i++){
			xysum += yValues[i]*xValues[i];
		}
		
		for(int i = 0; i< yValues.length; i++){
			x2sum += xValues[i]*xValues[i];
		}
		
		SSx = x2sum*n-xsum*xsum;
		SSxy = SSy*x2sum-xsum*xysum;
		// Intercept: for x={0,1,2} and y={1,3,5}, (9·5−3·13)/(5·3−3·3) = 6/6 = 1. The slope below
		// gives (39−27)/6 = 2.
		result[0] = SSxy/SSx;
		
		result [1] = (n*xysum-xsum*SSy)/(n*x2sum-xsum*xsum);
		
		return result;
	}
}
