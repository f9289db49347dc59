/*
 * Evaluates a logistic step curve, value = 1/(1 + e^(-2k(x - off))), whose slope K and offset Off
 * are stored as parameters at list positions 0 and 1. listParameters returns that stored list
 * itself, and getValue reads both parameters from it on every call, so any change made through the
 * list shows up in later values.
 */
package lordano.core.Math;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.log4j.Category;

/**
 * Step (logistic) approximation defined by a slope and an offset.
 */
public class StepApproximation implements Serializable, Approximation {

	private static final long serialVersionUID = 6858374881539343283L;

	static {
		Category.getInstance("lordano.core.PolynomApproximation");
	}
	
	///////////////////////////////////////////////////////////////////////////////
	//  ATTRIBUTES
	///////////////////////////////////////////////////////////////////////////////

	private ArrayList m_coeff;


	///////////////////////////////////////////////////////////////////////////////
	//  METHODS
	///////////////////////////////////////////////////////////////////////////////

	/**
	 * Constructs Approximation.
	 */

	public StepApproximation(double slope, double offset) {
		super();
		m_coeff = new ArrayList();
		m_coeff.add(new Parameter("K", slope));
		m_coeff.add(new Parameter("Off", offset));
	}	


	/**
	 * Get params of Approximation.
	 * @return ArrayList
	 */
	@Override
	public ArrayList listParameters() {
		return m_coeff;
	}

	/**
	 * Get interpolate value.
	 * @param inputValue
	 * @return double
	 */
	@Override
	public double getValue(double inputValue) {
		
		double value;
		double k;
		
		k = ((Parameter)m_coeff.get(0)).getValue();
			
		// At x = off the exponent is 0, giving 0.5. With k = 1 and x = off + 1, the result is 1/(1
		// + e^-2) ≈ 0.881. A very negative exponent makes Math.exp return 0, so the sum is
		// Infinity and the value is 0.0.
		value = 1.0/(1.0 + 1.0/Math.exp(2.0 * (inputValue - ((Parameter)m_coeff.get(1)).getValue()) * k));
		
		return value;
	}


}
