/*
 * Summarises a block of trial results into per-parameter maximum, minimum, standard deviation and
 * average, where each row of data is one trial and each column one parameter.
 */
package lordano.pse;

import VisualNumerics.math.DoubleMatrix;
import VisualNumerics.math.Statistics;

import java.io.Serializable;

public class ErrorPointStats implements Serializable {
	
	private static final long serialVersionUID = 5486458240994780718L;
	
	private double[] m_max;
	private double[] m_min;
	
	private double[] m_avg;
	private double[] m_sd;
	
	private int row; // not used

	public ErrorPointStats(double[][] data, int cols, int numParameters) {
		m_max = new double[numParameters];
		m_min = new double[numParameters];
		
		m_avg = new double[numParameters];
		m_sd = new double[numParameters];
		
		computeStats(data, numParameters);
	}
	
	private void computeStats(double[][] data, int numParameters) {
		// Transposing turns each parameter's column into a row, so angle[i] holds every trial
		// value of parameter i; only the first numParameters rows are used.
		double[][] angle = DoubleMatrix.transpose(data);
		double[] points;
		for(int i=0;i<numParameters;i++) {
			points = angle[i];
			m_max[i] = Statistics.maximum(points); 
			m_min[i] = Statistics.minimum(points); 
			m_sd[i] = Statistics.standardDeviation(points); 
			m_avg[i] = Statistics.average(points);
		}
	}
	
	/**
	 * The getters return the stored arrays themselves, not copies.
	 */
	public double[] getMin() {
		return m_min;
	}
	public double[] getMax() {
		return m_max;
	}
	
	public double[] getAvg() {
		return m_avg;
	}
	
	public double[] getSD() {
		return m_sd;
	}
}
