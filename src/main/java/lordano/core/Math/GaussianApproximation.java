/*
 * Evaluates a Gaussian peak A·exp(-(x-Xo)²/(2W²)). Amplitude, centre and width are kept as
 * Parameter objects in that fixed list order, and getValue and getCenterPosition read them by
 * index 0, 1 and 2.
 */
package lordano.core.Math;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.log4j.Category;

/**
 * This class represent Gaussian approximation function
 */
public class GaussianApproximation implements Serializable, Approximation
{
	private ArrayList m_coeff = null;

	public GaussianApproximation(double Amp, double Pos, double width)
	{
		m_coeff = new ArrayList();
		m_coeff.add(new Parameter("A", Amp));
		m_coeff.add(new Parameter("Xo",Pos));
		m_coeff.add(new Parameter("W", width));
	}

	public ArrayList listParameters()
	{
		// Returns the stored list itself, not a copy.
		return m_coeff;
	}

	public double getValue(double x)
	{
		double result = 0.0;
		double a1 = ((Parameter)m_coeff.get(0)).getValue();
		double a2 = ((Parameter)m_coeff.get(1)).getValue();
		double a3 = ((Parameter)m_coeff.get(2)).getValue();
		// Example: A=2, Xo=0, W=1 and x=1 give 2/e^0.5 ≈ 1.213.
		result = a1/(Math.exp(((x-a2)*(x-a2))/(2.0*a3*a3)));
		return result;
	}

	public double getCenterPosition()
	{
		double a2 = ((Parameter)m_coeff.get(1)).getValue();
		return a2;
	}

	// static part
	private static Category logger = 
	    Category.getInstance("lordano.core.PolynomApproximation");




}
