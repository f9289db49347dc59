package lordano.core.Ellipsometry;

import java.io.Serializable;
import java.util.Arrays;

import org.jdom.Element;

import lordano.core.Math.Parameter;
import lordano.utils.UtilsLeo;
import lordano.utils.config.TFPropMgr;
import lordano.utils.config.TFProperties;

/**
 * Angle stored in radians.<br>
 * Degree and Radians
 */
public final class Angle implements Serializable, Cloneable, ParameterInter {
	/**
	 * The main value and a second value are both held in radians. Units are chosen by the RAD and
	 * DEG indices into Label.
	 */
	static final long serialVersionUID = 8216155695321183764L;
	
	/** radian constant */
	public static final int RAD = 0;
	
	/** Degree contant */
	public static final int DEG = 1;
	
	/** Unit Labels */
	public static final String[] Label = { "Rad", "Deg" };

	/** Descriptor used to encode/decode label*/
	public static final String[] Label_Descriptor = { "Rad", "Deg" };
	
	/** for displaying number, determined by the configuration */
	private static int[] signDigitCache = new int[] { -1, -1 };

	/** degree to radian constant */
	public static final double deg_rad = (Math.PI / 180D);

	/** tolerance: one hundredth of a degree, in radians */
	public static final double tolerance = 0.00017453292519943296;

    /** value in radians */
    protected double m_valInRad;
    /** value in radians for 2nd variable */
    protected double m_valInRadIm;

    /**
     * Default constructor, set to 0 degree.
     */
    public Angle() {
        // Uses setValue, so a different unit type that is neither DEG nor RAD is stored as
        // radians.
        setValue(RAD, 0D);
        m_valInRadIm = 0.0;
    }

    /**
     * Constructor, set to given angle.
     * @param type
     * @param value
     */
    public Angle(int type, double value) {
        setValue(type, value);
        m_valInRadIm = 0.0;
    }

    /**
     * Copy constructor
     * @param a
     */
    public Angle(Angle a) {
        m_valInRad = a.m_valInRad;
        m_valInRadIm = a.m_valInRadIm;
    }

	/**
	 * Return the label associated with the parameter.
	 */
	public final String[] getLabels() {
		return Label;
	}

	/** 
	 * Get the default unit.
	 */
	public final int getDefaultUnit() {
		// Reads configuration property 408 as the unit index. A non-numeric value falls back to 0,
		// which is radians.
		TFProperties prop = TFPropMgr.instance().getConfig(null);
		int i = 0;
		try {
			String s = prop.getProperty(TFProperties.ANGLE_UNIT, false).getValue();
			i = Integer.parseInt(s);
		}
		catch (NumberFormatException nfe) {
			i = 0;
		}
		return i;
	}

    /**
     * Set the angle value.
     * @param type
     * @param value
     */
    public final void setValue(int type, double value) {
        // Any type other than DEG is taken to be radians.
        m_valInRad = (type == DEG ? value * deg_rad: value);
    }

    /**
     * Set the angle value (for 2nd variable).
     * @param type
     * @param value
     */
    public final void setValue2(int type, double value) {
        m_valInRadIm = (type == DEG ? value * deg_rad: value);
    }

    /**
     * Get the value in units given by "type"
     */
    public final double getValue(int type) {
        if (type == DEG) return m_valInRad / deg_rad;
        else return m_valInRad;
    }

    public final double getValue1(int type) { return getValue(type); }

    /**
     * Get the 2nd variable value in units given by "type"
     */
    public final double getValue2(int type) {
        if (type == DEG) return m_valInRadIm / deg_rad;
        else return m_valInRadIm;
    }

	/** 
	 * Get the index for the angle object for the given descr. label.
	 */
	public final int getLabelDescriptorMatch(String label) {
		return UtilsLeo.containString(Label_Descriptor, label);
	}

	/** 
	 * Return the angle's decscriptor label.
	 */
	public final String getLabelDescriptor(int unit) {
		return Label_Descriptor[unit];
	}

	/** 
	 * Return the angle's label for given type.
	 */
	public final String getLabel(int unit) {
		return Label[unit];
	}

	/**
	 * Get hash code based on the value in radians.
	 */
	public final int hashCode() {
		// Truncates milliradians to an int, so values within about 0.001 rad share a hash. Angles
		// that equals() treats as equal can still straddle a boundary and get different hashes.
		return (int) (1000D * m_valInRad);
	}

	/**
	 * Return true if angles in radians are within the tolance.
	 */
	public final boolean equals(ParameterInter obj) {
		boolean result = false;
		if (obj instanceof Angle) {
			double dummy = Math.abs(m_valInRad - (((Angle) obj).m_valInRad));
			result = dummy < tolerance;
		}
		return result;
	}

	/**
	 * Return true if this object radians value is less than or equal
	 * to given param1.
	 */
	public final boolean lessThanEqual(ParameterInter obj) {
		// Throws ClassCastException if obj is not an Angle.
		if (m_valInRad <= (((Angle) obj).m_valInRad)) return true;
		return false;
	}

	/**
	 * Return true if this object radians value is less than given param obj
	 */
	public final boolean lessThan(ParameterInter obj) {
		if (m_valInRad < (((Angle) obj).m_valInRad)) return true;
		return false;
	}

	/**
	 * Return parameter.
	 */
	public final Parameter createParameter() {
		// setup variable name.
		StringBuilder name = new StringBuilder("Angle-");
		name.append(UtilsLeo.trimDoubleToString(getValue(Angle.DEG), getSignDigit(Angle.DEG)));

		double value = getValue(Angle.DEG);
		Parameter p = new Parameter(name.toString(), value);
		p.setVariableType("Angle");
		p.setSignDigit(getSignDigit(Angle.DEG));
		p.setUnit(Angle.DEG);
		p.setConstraintMin(value - 1);
		p.setConstraintMax(value + 1);
		return p;
	}

	/** 
	 * Return the angle in string.
	 * @param type Type of returned string.
	 */
	public final String toString(int type) {
		return new String(getValue(type) + " " + Label[type]);
	}

	/**
	 *	Return the angle in string.
	 */
	public final String toString() {
		return toString(Angle.DEG);
	}

	/** 
	 * Return the units.
	 */
	public static String[] getUnits() {
		return Label;
	}

	/** 
	 * Get the number of significant digits for value based on
	 * the type.
	 */
	public final int getSDigit(int unit) {
		return getSignDigit(unit);
	}

	/** 
	 * Return the value at given units but format to the precision
	 * required. 
	 */
	public final String getDisplayValue(int unit) {
		int precision = getSDigit(unit);
		return UtilsLeo.trimDoubleToString(getValue(unit), precision);
	}

	/** 
	 * Refresh sigdigits.
	 */
	public static void resetSDigits() {
		// Clearing the cache makes getSignDigit reread the configuration on its next call. Digits
		// for radians come from property 556 and for degrees from 555.
		signDigitCache = new int[Label.length];
		Arrays.fill(signDigitCache, -1);
	}

	/**
	 * Get significant digits for value based on
	 * the type. 
	 */
	public static int getSignDigit(int type) {
		int result = 0;
		switch (type) {
			case Angle.RAD :
				if (signDigitCache[0] == -1) {
					signDigitCache[0] =
						TFPropMgr.instance().getConfig(null).getSignificantDigits(TFProperties.DEFAULT_ANGLE_DIGITS_RAD);
				}
				result = signDigitCache[0];
				break;
			case Angle.DEG :
				if (signDigitCache[1] == -1) {
					signDigitCache[1] =
						TFPropMgr.instance().getConfig(null).getSignificantDigits(TFProperties.DEFAULT_ANGLE_DIGITS_DEG);
				}
				result = signDigitCache[1];
				break;
			default :
				throw new IllegalArgumentException(
					"Unknown Angle unit: " + type);
		}
		return result;
	}

	/**
	 * Check if angle is valid 0 <= a <= 90.
	 */
	public static boolean inRange(Angle a) {
		boolean result = true;
		if (a.getValue(DEG) < 0) {
			a.setValue(DEG, 0);
			result = false;
		}
		else if (a.getValue(DEG) > 90) {
			a.setValue(DEG, 90);
			result = false;
		}
		return result;
	}

	/**
	 * Return a shallow copy of this object.
	 *
	 */
	public final Object clone() throws CloneNotSupportedException {
		Angle obj = null;
		obj = (Angle)super.clone();
		return obj; 
	}
	
	/**
	 * Return a copy of this object.
	 *
	 */
	public final ParameterInter copy() {
		// Returns null if cloning fails.
		ParameterInter e = null;
		try {
			e = (ParameterInter) clone();
		}
		catch (Exception inored) {
		}
		return e;
	}
	
	/**
	 * Return XML representation of this object.
	 * <pre>
	 * <![CDATA[
	 *  <Angle>$valueRad</Angle>
	 * ]]>
	 * </pre>
	 */
	public final Element exportXML() {
		Element e = new Element("Angle").setText(String.valueOf(m_valInRad));
		return e;
	}
	
	/**
	 * Populate this object with encoded Angle data.
	 */
	public final boolean importXML(Element e) {
		boolean status = true;
		try {
			String txt = e.getChildTextTrim("Angle");
			m_valInRad = UtilsLeo.stringToDouble(txt);
		}
		catch (Exception keronly) {
			status = false;
		}
		return status;
	}

}
