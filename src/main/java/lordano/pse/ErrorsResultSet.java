/*
 * Holds one ErrorPointStats per simulated point, together with the counter indices that locate
 * that point among the condition values, and turns the stats into error figures and within-spec
 * percentages. Relative figures divide a statistic by the parameter's nominal value from
 * ResultsConditions at that point's counter; the max and standard-deviation versions are cached
 * per index. The estimate type (10, 20 or 30) chooses max, average or standard deviation; it is
 * read once from the wizard's calculation conditions and then kept. The spec methods count points
 * whose every parameter value is at or below its constraint.
 */
package lordano.pse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import lordano.core.Math.Variable;

public class ErrorsResultSet implements Serializable {

	private Vector m_points; // data results
	private ArrayList m_cacheM;	// cache results
	/**
	 * This field is transient, so it is null after deserialization; getRelSDValue rebuilds it on
	 * demand.
	 */
	private transient ArrayList m_cacheSD; // cache of relative standard deviation results
	private Variable[] m_var; // array of measurement variables
	/**
	 * Entry i pairs with point i, so counters must be added in the same order as the points.
	 */
	private ArrayList m_counterStatus; // indices of current parameters for the dataResultSet, for computing constraints
	private String[] m_names; // parameter names
	private int m_numVar; // number of measurement variables
	private int m_estType; // 10, 20 or 30
	private ResultsConditions m_cond; // conditions in the current ResultSet

	
	private static final long serialVersionUID = -5269960336806453777L;
	
	/**
	 * Both m_points and m_cacheM start with numParam null slots, so set and get by index work
	 * before any result arrives.
	 */
	public ErrorsResultSet(ResultsConditions cond, int numParam) {
		m_var = cond.getVariables();
		m_counterStatus = new ArrayList(numParam); // for each parameter
		m_points = new Vector(numParam);
		m_cacheM = new ArrayList(numParam);
		
		m_numVar = m_var.length;
		initEntries(numParam);
		m_cond = cond;
		m_estType = -1;
	}
	
	private void initEntries(int numParam) {
		for(int i=0;i<numParam;i++) {
			m_points.add(null);
			m_cacheM.add(null);
		}
	}
	
	/**
	 * Clears the lists and the SD cache and sets m_points to null, while m_names, m_cond and
	 * m_estType stay as they are.
	 */
	public void reset() {
		if(m_points != null) 
			m_points.clear();
		m_points = null;
		if(m_counterStatus != null)
			m_counterStatus.clear();
		if(m_cacheM != null)
			m_cacheM.clear();
		m_cacheSD = null;
	}
	
	/**
	 * Add indices of the counter to be used in constraint evaluations.
	 * @param counter
	 */
	public void addCounter(int[] counter) {
		m_counterStatus.add(counter);
	}
	
	/**
	 * Get the indices of the counters.
	 * @return
	 */
	public ArrayList getCounterArray() {
		return m_counterStatus;
	}
	
	public ResultsConditions getResultConditions() {
		return m_cond;
	}
	
	/**
	 * Return all data points.
	 * @return
	 */
	public Vector getPoints() {
		return m_points;
	}
	
	/**
	 * Returns the names of the parameters.
	 * @return
	 */
	public String[] getParamNames() {
		return m_names;
	}
	/**
	 * Sets the parameter names.
	 * @param parameter
	 */
	public void setParamNames(String[] parameter) {
		m_names = parameter;
	}
	
	/**
	 * These three getters expect the slot at index to already hold an ErrorPointStats.
	 */
	public double[] getMaxValue(int index) {
		return ((ErrorPointStats)m_points.get(index)).getMax();
	}
	
	public double[] getSDValue(int index) {
		return ((ErrorPointStats)m_points.get(index)).getSD();
	}
	
	public double[] getAvgValue(int index) {
		return ((ErrorPointStats)m_points.get(index)).getAvg();
	}
	
	/**
	 * Results are cached in m_cacheM per index; getRelSDValue keeps its own cache in m_cacheSD.
	 */
	public double[] getRelMaxValue(int index) {
		// For each name, divides the point's maximum by the nominal value at its counter. A
		// non-"fv[" parameter with maximum 0.5 and nominal 10 gives 100 * 0.5 / 10 = 5 percent,
		// while an "fv[" one with 0.05 over 0.5 gives the plain ratio 0.1. A nominal of 0 yields
		// -1. The stats arrays are expected in the same order as m_names.
		double[] result = (double[])m_cacheM.get(index);
		if(result != null)
			return result;
		
		double[] max = getMaxValue(index);
		result = new double[m_names.length];
		double value;
		int[] counter = (int[])m_counterStatus.get(index);
		for(int i=0;i<result.length;i++) {
			value = m_cond.getParamValue(m_names[i], counter);
			if(value == 0) result[i] = -1;
			else {
				if(m_names[i].indexOf("fv[")== -1)
					result[i] = 100.0 * max[i] / value;
				else result[i] = max[i] / value;
			}
		}
		m_cacheM.set(index, result);
		return result;
	}
	
	public double[] getRelSDValue(int index) {
		// Builds the cache with one null per point on first use or after deserialization.
		if(m_cacheSD == null) {
			m_cacheSD = new ArrayList(m_points.size());
			for(int i=0;i<m_points.size();i++)
				m_cacheSD.add(null);
		}
		double[] result = (double[])m_cacheSD.get(index);
		if(result != null)
			return result;
		
		double[] sd = getSDValue(index);
		result = new double[m_names.length];
		double value;
		int[] counter = (int[])m_counterStatus.get(index);
		for(int i=0;i<result.length;i++) {
			value = m_cond.getParamValue(m_names[i], counter);
			if(value == 0) result[i] = -1;
			else {
				if(m_names[i].indexOf("fv[")== -1)
					result[i] = 100.0 * sd[i] / value;
				else result[i] = sd[i] / value;
			}
		}
		m_cacheSD.set(index, result);
		return result;
	}
	
	/**
	 * Uses the same computation as the max and SD versions, but recomputes the result on every
	 * call.
	 */
	public double[] getRelAvgValue(int index) {
		double[] avg = getAvgValue(index);
		double[] result = new double[m_names.length];
		double value;
		int[] counter = (int[])m_counterStatus.get(index);
		for(int i=0;i<result.length;i++) {
			value = m_cond.getParamValue(m_names[i], counter);
			if(value == 0) result[i] = -1;
			else {
				if(m_names[i].indexOf("fv[")== -1)
					result[i] = 100.0 * avg[i] / value;
				else result[i] = avg[i] / value;
			}
		}
		return result;
	}
	
	/**
	 * Returns the percentage of points whose relative maxima all meet their constraints; with 4
	 * points of which 3 pass, 100.0 * 3 / 4 = 75.0. With no points the result is NaN (0.0 / 0).
	 */
	public double getWorseWithinSpec() {
		int size = m_points.size();
		double spec;
		int target = 0;
		int param = m_names.length;
		for(int i=0;i<size;i++) {
			double[] sd = getRelMaxValue(i);
			int passed = 0;
			for(int j=0;j<param;j++) {
				spec = m_cond.getConstraintValue(m_names[j]);
				if(sd[j] <= spec) passed++;
			}
			if(passed == param) target++;
		}
		
		return 100.0 * target / size;
	}
	
	/**
	 * Works like getWorseWithinSpec but tests the relative averages.
	 */
	public double getBestWithinSpec() {
		int size = m_points.size();
		double spec;
		int target = 0;
		int param = m_names.length;
		for(int i=0;i<size;i++) {
			double[] sd = getRelAvgValue(i);
			int passed = 0;
			for(int j=0;j<param;j++) {
				spec = m_cond.getConstraintValue(m_names[j]);
				if(sd[j] <= spec) passed++;
			}
			if(passed == param) target++;
		}
		
		return 100.0 * target / size;
	}
	
	/**
	 * Get worst case within spec probability within the measured variables.
	 * @return
	 */
	public double[] getWorseSplited() {
		// Element 0 is the all-pass percentage. Element j + 1 is the percentage of points where
		// parameter j alone met its spec, whatever the other parameters did.
		int size = m_points.size();
		double spec;
		int target = 0;
		int[] paramProb = new int[m_names.length]; // parameter count
		Arrays.fill(paramProb, 0);	
		int param = m_names.length;
		for(int i=0;i<size;i++) {
			double[] sd = getRelMaxValue(i);
			int passed = 0;
			for(int j=0;j<param;j++) {
				spec = m_cond.getConstraintValue(m_names[j]);
				if(sd[j] <= spec) {
					passed++;
					paramProb[j]++;
				}
			}
			if(passed == param) target++;
		}
		
		double[] results = new double[param + 1];
		results[0] = 100.0 * target / size;
		for(int i=0;i<param;i++)
			results[i + 1] =  100 * paramProb[i] / size;
		
		return results;
	}
	
	/**
	 * Works like getWorseSplited, using the relative averages.
	 */
	public double[] getBestSplited() {
		int size = m_points.size();
		double spec;
		int target = 0;
		int[] paramProb = new int[m_names.length]; // parameter count
		Arrays.fill(paramProb, 0);	
		int param = m_names.length;
		for(int i=0;i<size;i++) {
			double[] sd = getRelAvgValue(i);
			int passed = 0;
			for(int j=0;j<param;j++) {
				spec = m_cond.getConstraintValue(m_names[j]);
				if(sd[j] <= spec) {
					passed++;
					paramProb[j]++;
				}
			}
			if(passed == param) target++;
		}
		
		double[] results = new double[param + 1];
		results[0] = 100.0 * target / size;
		for(int i=0;i<param;i++)
			results[i + 1] =  100 * paramProb[i] / size;
		
		return results;
	}
	
	/**
	 * Error criteria within specs without statistical considerations.
	 * @return
	 */
	public double getMetrics() {
		// Uses getErrorValue, so the test follows the estimate type and the absolute or relative
		// setting of the conditions.
		int size = m_points.size();
		double spec;
		int target = 0;
		int param = m_names.length;
		for(int i=0;i<size;i++) {
			double[] sd = getErrorValue(i);
			int passed = 0;
			for(int j=0;j<param;j++) {
				spec = m_cond.getConstraintValue(m_names[j]);
				if(sd[j] <= spec) passed++;
			}
			if(passed == param) target++;
		}
		
		return 100.0 * target / size;
	}
	
	/**
	 * Get error criteria splitted by individual prob., without statistical considerations.
	 * @return
	 */
	public double[] getSplitMetrics() {
		// Uses the same split layout as getWorseSplited, applied to the values from getErrorValue.
		int size = m_points.size();
		double spec;
		int target = 0;
		int[] paramProb = new int[m_names.length]; // parameter count
		Arrays.fill(paramProb, 0);	
		int param = m_names.length;
		for(int i=0;i<size;i++) {
			double[] sd = getErrorValue(i);
			int passed = 0;
			for(int j=0;j<param;j++) {
				spec = m_cond.getConstraintValue(m_names[j]);
				if(sd[j] <= spec) {
					passed++;
					paramProb[j]++;
				}
			}
			if(passed == param) target++;
		}
		
		double[] results = new double[param + 1];
		results[0] = 100.0 * target / size;
		for(int i=0;i<param;i++)
			results[i + 1] =  100 * paramProb[i] / size;
		
		return results;
	}
	
	public double[] getRelativeValue(int index) {
		
		// The type is looked up once per instance; any value other than 10, 20 or 30 returns null.
		if(m_estType < 0) {
			m_estType = PseWizardCntl.instance().getCalcConditions().getEstimateType();
		}
		
		switch(m_estType) {
			case 10 :
				return getRelMaxValue(index);
			case 20 :
				return getRelAvgValue(index);
			case 30:
				return getRelSDValue(index);
		}
		return null;
	}
	
	/**
	 * Returns the estimated error parameters.
	 * @param index
	 * @return
	 */
	public double[] getErrorValue(int index) {
		if(m_estType < 0) {
			m_estType = PseWizardCntl.instance().getCalcConditions().getEstimateType();
		}
		
		// Absolute conditions return the raw statistic; otherwise the method returns the relative
		// percentage or ratio for the same estimate type.
		switch(m_estType) {
			case 10 :
				if(m_cond.isAbsolute())
					return getMaxValue(index);
				return getRelMaxValue(index);
			case 20 :
				if(m_cond.isAbsolute())
					return getAvgValue(index);
				return getRelAvgValue(index);
			case 30:
				if(m_cond.isAbsolute())
					return getSDValue(index);
				return getRelSDValue(index);
		}
		return null;
	}
}
