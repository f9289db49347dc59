/*
 * Stores one partial derivative value together with the unit of the measured quantity and the unit
 * of the perturbed parameter it was computed in. The constructor builds a display name of the form
 * ∂(short label)/∂parameter and a unit label through setLabel. getValue(unit_var, unitParam)
 * rescales the stored value when either requested unit differs from the stored one, while every
 * other value getter passes -1, -1 and so returns the raw number.
 */
package lordano.core.Ellipsometry;

import java.io.Serializable;

import org.jdom.Element;

import lordano.utils.UtilsLeo;

public final class DerivElliVariable implements Serializable, Cloneable, ElliParameter {
	//Value of Unit
	private int unitVar_m;
	private int unitParam_m;
	// name of parameter disturbed, measured variable knowoledge
	private String nameParam_m, nameVar_m, name_m, label_m;

	private int m_signDigit;

	private double value_m;

	public DerivElliVariable(String nameVar, String nameParam,
							 int unitVar, int unitParam,
							 double value) {

		value_m = value;
		unitVar_m = unitVar; unitParam_m = unitParam;
		nameVar_m = nameVar; nameParam_m = nameParam;
//-------- label_m is calculated in setLabel
		label_m = "1";
//------- display name of the derivative
		int idx = ElliDerivConstants.convertType(nameVar);
		name_m = "\u2202(" + ElliDerivConstants.Short_Label[idx] + ")/\u2202"
			+ nameParam;
		setLabel();
	}

	public final Object clone() {
		DerivElliVariable a = null;
		try {
			a = (DerivElliVariable) super.clone();
		} catch (CloneNotSupportedException e) {
		}
		return a;
	}

	/**
	 * value0 rescales the measured quantity and value1 is one old parameter unit expressed in the
	 * new one; for example, if one old unit equals 0.001 new units, a derivative of 2 becomes 2 /
	 * 0.001 = 2000.
	 */
	public final double getValue(int unit_var, int unitParam) {
		double value0 = 1., value1 = 1.;
		// A requested unit of -1 or the stored unit skips conversion of that side.
		if (unit_var != unitVar_m && unit_var != -1) {
			if (ElliDerivConstants.parameterOfType(nameVar_m, ElliDerivConstants.RTA_COEFFICIENTS)) {
				if( unit_var == 10)
					value0 /= 100.;
				else if( unit_var == 20)
					value0 *= 100.;
			} else if( ElliDerivConstants.parameterOfType( nameVar_m, ElliDerivConstants.ELLI_ANGLE)
				|| ElliDerivConstants.parameterOfType( nameVar_m, ElliDerivConstants.PHASE_ANGLE)) {
				// degrees to radians
				if( unit_var == 1)
					value0 *= 0.017453292519943295;
			}
		}
		if (unitParam != unitParam_m && unitParam != -1) {
			if( nameParam_m.equalsIgnoreCase( "Wavelength")) {
				Wavelength dummy = new Wavelength( unitParam_m, 1.);
				value1 = dummy.getValue( unitParam);
			} else if( nameParam_m.equalsIgnoreCase( "Angle")) {
				Angle dummy = new Angle( unitParam_m, 1.);
				value1 = dummy.getValue( unitParam);
			} else if( nameParam_m.equalsIgnoreCase( "Thickness")) {
				Thickness dummy = new Thickness( unitParam_m, 1.);
				value1 = dummy.getValue( unitParam);
			} else if( nameParam_m.endsWith( "N")) {
				OptCnst dummy = new OptCnst( unitParam_m, 1., 1.);
				value1 = (dummy.getValue( unitParam)).re;
			} else if( nameParam_m.endsWith( "K")) {
				OptCnst dummy = new OptCnst( unitParam_m, 1., 1.);
				value1 = (dummy.getValue( unitParam)).im;
			}
		}
		return value_m * value0 / value1;
	}
	public final void setLabel() {
		if( nameVar_m.equalsIgnoreCase( ElliDerivConstants.NR_LBL) ||
			nameVar_m.equalsIgnoreCase( ElliDerivConstants.RP_LBL) ||
			nameVar_m.equalsIgnoreCase( ElliDerivConstants.RS_LBL) ||
			nameVar_m.equalsIgnoreCase( ElliDerivConstants.R_LBL)) {
			// Reflectance units are divided by 10 to index the label array, so unit 20 selects
			// entry 2.
			label_m = Reflectance.unitLabel[unitVar_m/10];
		} else if ( ElliDerivConstants.parameterOfType( nameVar_m, ElliDerivConstants.ELLI_ANGLE) ||
							ElliDerivConstants.parameterOfType( nameVar_m, ElliDerivConstants.PHASE_ANGLE) ) {
			label_m = Angle.Label[unitVar_m];
		}
		
		// Appends ':' and the parameter's unit label; an unrecognised parameter name only prints a
		// message and keeps the label so far.
		if (nameParam_m.equalsIgnoreCase("Wavelength")) {
			label_m = label_m + ":" + Wavelength.Label[unitParam_m];
		} else if (nameParam_m.equalsIgnoreCase("Angle")) {
			label_m = label_m + ":" + Angle.Label[unitParam_m];
		} else if (nameParam_m.startsWith("OptCnst")) {
			int value = 2;
			if (nameParam_m.endsWith("K"))
				value = 3;
			label_m = label_m + ":" + OptCnst.getLabel(unitParam_m, value);
		} else if (nameParam_m.startsWith("thickness")
				   || nameParam_m.startsWith( "Thickness")) {
			label_m = label_m + ":" + Thickness.Label[unitParam_m];
		} else
			System.out.println( "DerivEllivariable::wrong parameter name");
	}
	public final void setSignDigit( int signDigit) {
		m_signDigit = signDigit;
	}
	public final int getSignDigit() {
		return m_signDigit;
	}

	public final String getDisplayValue(int unit) {
		String s = UtilsLeo.trimDoubleToString(getValue2(unit), getSignDigit(unit));
		return s;
	}
	public final String getVarName() {
		return nameVar_m;
	}
	public final String getName() {
		return name_m;
	}
	public final String getLabel() {
		return label_m;
	}
	public final String getNameParam() {
		return nameParam_m;
	}

	/**
	 * Changes the value and unit but not the label, which keeps the unit it was built with until
	 * setLabel runs again.
	 */
	public final void setValue( int unit, double a) {
		value_m = a;
		unitVar_m = unit;
	}
	public final int getUnit() {
		return unitVar_m;
	}
	public final boolean isAbsolute() {
		return false;
	}
	public final void setAbsolute() {
	}
	public final  double getValue2(int unit) {
		return getValue2();
	}

	public final double getValue2() {
		return getValue( -1, -1);
	}
	public final double getValue() {
		return getValue( -1, -1);
	}
	public final int getSignDigit( int unit) {
		return getSignDigit();
	}
	/**
	 * Compares the raw stored value with the argument's plain value, without unit conversion.
	 */
	public final boolean lessThanEqual(ElliParameter a) {
		boolean val = false;
		if (value_m <= a.getValue2())
			val = true;

		return val;
	}
	public final boolean lessThanEqualAbsolute(ElliParameter a) {
		boolean val = false;
		if (Math.abs(value_m) <= Math.abs(a.getValue2()))
			val = true;
		return val;
	}

	/**
	 * This class takes no part in XML: export yields null and import reports false.
	 */
	public final Element exportXML() {
		return null;
	}
	public final boolean importXML(Element e) {
		return false;
	}

} //DerivElliVariable
