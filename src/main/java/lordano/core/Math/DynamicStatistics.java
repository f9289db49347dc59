package lordano.core.Math;

import VisualNumerics.math.DoubleMatrix;

import org.apache.commons.lang.ArrayUtils;

/**
 * Collects parameter values each time they are added
 * and returns mean, standard deviation, minimum and
 * maximum for every parameter.
 *
 *
 *
 *
 */
public class DynamicStatistics {
	private Parameter[][] parameterHistory;
	private double[][] valueHistory;
	
	/**
	 * A null array is ignored. Each call adds one row. The statistics expect every row to have the
	 * same length and order as the first row.
	 */
	public void addParameters(Parameter[] parameters){
		if(parameters!=null){
			parameterHistory=(Parameter[][])ArrayUtils.add(parameterHistory,parameters);

			double[] values=new double[parameters.length];
			for(int i=0;i<parameters.length;i++){
				values[i]=parameters[i].getDisplayValueNumber();
			}
			valueHistory=(double[][])ArrayUtils.add(valueHistory,values);
		}
	}
	

	/**
	 * Returns statistics per parameter, or null if no values were added.
	 *
	 */
	public ParameterStatistics[] getStatistics(){
		ParameterStatistics[] statistics=null;
		if(valueHistory!=null){
			// After transposing, each row holds the history of one parameter, which gives one
			// statistics entry per parameter.
			double[][] transposed=DoubleMatrix.transpose(valueHistory);

			statistics=new ParameterStatistics[transposed.length];
			for(int i=0;i<transposed.length;i++){
				statistics[i]=new ParameterStatistics();
				statistics[i].mean=VisualNumerics.math.Statistics.average(transposed[i]);
				statistics[i].std=VisualNumerics.math.Statistics.standardDeviation(transposed[i]);
				statistics[i].minValue=VisualNumerics.math.Statistics.minimum(transposed[i]);
				statistics[i].maxValue=VisualNumerics.math.Statistics.maximum(transposed[i]);
				// Names and significant digits come only from the first set that was added.
				statistics[i].paramName=parameterHistory[0][i].getName();
				statistics[i].signDigit=parameterHistory[0][i].getSignDigit();
			}
		}
		return statistics;
	}
}
