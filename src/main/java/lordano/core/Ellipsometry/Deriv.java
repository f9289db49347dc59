/*
 * Builds finite-difference derivatives of measured ellipsometric quantities with respect to one
 * perturbed variable, from two result sets taken before and after the perturbation. The
 * constructor stores both sets, the variable's name and unit, and a copy of the name list, then
 * calls setValue(-1, -1), which fills derivHash with one DerivElliVariable per name present in
 * both sets. getValue and the comparison methods only read that table.
 */
package lordano.core.Ellipsometry;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import lordano.core.Math.Variable;
import lordano.utils.Constants;
import lordano.utils.UtilsLeo;

public class Deriv extends ElliDerivConstants 
		implements Serializable, Cloneable, VariableInter  {
	
	private double m_DeriValue;
	private String m_nameVar;
	private String m_type;
	private ElliVariable m_val1, m_val2;
	// name of parameter disturbed, unit information
	private int unitParam;
	private String m_OptCnstType;
	private int m_signDigit;

	private double varDel_;
	private Hashtable derivHash;
	private Vector m_nameVal;
	
	public Deriv(ElliVariable val1, ElliVariable val2, Variable varDerive,
					Vector nameParam, String vartype) {
//----------Save all into internal memory
		m_val1 = val1; m_val2 = val2; 
		m_nameVar = varDerive.getName();
		unitParam = varDerive.getUnit();
		// The step used as the denominator of each difference quotient.
		varDel_ = Constants.DIFF;
		m_nameVal = (Vector) nameParam.clone();
		m_DeriValue = 0.;
		m_signDigit = 1;
		
		derivHash = new Hashtable();
		m_OptCnstType = null;
		m_type = vartype;
		setValue( -1, -1);
	}
	
	public Object clone() {
		Deriv a = null;
		try {
			a = (Deriv) super.clone();
			a.m_val1 = (ElliVariable) m_val1.clone();
			a.m_val2 = (ElliVariable) m_val2.clone();
			// Hashtable.clone copies the table but not its entries, so both objects share the same
			// DerivElliVariable instances.
			a.derivHash = (Hashtable) derivHash.clone();
		} catch (CloneNotSupportedException e) {
		}
		return a;
	}
	// Purpose:	Calculate derivative of a parameter
	// Note:		The parameter is perturbed by diff , names known

	public void setValue(int unit_var, int unitParam) {
		String nameParam;

		// Work is done only for the -1, -1 call made by the constructor; any other pair leaves the
		// table unchanged.
		if (unit_var == -1 && unitParam == -1) {
			for (Enumeration nv = m_nameVal.elements(); nv.hasMoreElements();) { 
				String name = (String) nv.nextElement();
				nameParam = name;
				int unit = convertType( nameParam);
				ElliParameter val1_elli = m_val2.getValue( unit);
				ElliParameter val0_elli = m_val1.getValue( unit);
				// Skip calculables missing from either data set
				if ( (val0_elli != null) && (val1_elli != null)) {
					double value0, value1;
	
					// Pseudo n and k values are read in the requested unit, all other quantities
					// through the plain getter.
					if( parameterOfType( unit, PSEUDO_NK))  {
						value0 = val0_elli.getValue2(unit);
						value1 = val1_elli.getValue2(unit);
					}
					else {
						value0 = val0_elli.getValue2();
						value1 = val1_elli.getValue2();
					}
					double temp = (value1 - value0);
					int idNewUnit = getMatchingUnitIndex(nameParam);
	
					String outLabel = nameParam;
					Deriv dummy = this;
	//-------- m_DeriValue is partial derivative -------
					if (dummy.varDel_ != 0) {
						// Forward difference: (after − before) / step.
						dummy.m_DeriValue = temp / dummy.varDel_;
	// ------ Set unit value -------
						DerivElliVariable der_param = new DerivElliVariable(outLabel,
										dummy.m_nameVar, idNewUnit,
										dummy.unitParam, dummy.m_DeriValue);
						Deriv dummy1 = dummy;
						if( dummy.m_DeriValue == 0.)
							dummy1.m_signDigit = 1;
						else {
							// Example: 0.0042 gives log10 ≈ −2.38, so 2 + 3 = 5 digits; 0.0000012
							// gives 8, capped to 6; 500 gives 2.
							double m = UtilsLeo.log10( Math.abs( dummy1.m_DeriValue));
							if( m < 0)
								dummy1.m_signDigit = (int) Math.abs( m) + 2 + 1;
							else if( m > 2)
								dummy1.m_signDigit = 1 + 1;
							else
								dummy1.m_signDigit = 3;
	
							if( dummy1.m_signDigit > 6)	dummy1.m_signDigit = 6;
						}
						der_param.setSignDigit( dummy.m_signDigit);						
						dummy.derivHash.put( outLabel, der_param);
					}
				}
			}
		}
	}
	// Returns the table of calculated partial derivatives
	public Hashtable getDerivHash() {
		return derivHash;
	}

	public ElliParameter getValue(int unit) {
		// Finds an entry only when the label at that index equals a name used as a key in
		// setValue.
		ElliParameter a = (ElliParameter) derivHash.get( Label[unit]);
		return a;
	}
//--------Comparision function array-------
	public boolean lessThanEqual(VariableInter a1, int unit) {

		return getValue(unit).lessThanEqual(a1.getValue(unit));
	}
	public boolean lessThanEqualAbsolute(VariableInter a1, int unit) {
		return getValue(unit).lessThanEqualAbsolute(a1.getValue(unit));
	}

}// Deriv
