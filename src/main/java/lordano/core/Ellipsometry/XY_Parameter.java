package lordano.core.Ellipsometry;

import VisualNumerics.math.Complex;

import java.io.Serializable;
import java.util.Arrays;

import org.jdom.Element;

import lordano.utils.UtilsLeo;
import lordano.utils.config.TFPropMgr;
import lordano.utils.config.TFProperties;

/**
 * Class xy parameter definition and functionality.
 * The values are calculated from the complex ratio cc by the following rules
 * <code>
 * x = 2*real(cc)/(1+|cc|²)
 * y = 2*imag(cc)/(1+|cc|²)
 * </code>
 */
public class XY_Parameter implements Serializable, Cloneable, ElliParameter {
	
	/**
	 * The current value in the unit specified as unit type.
	 */
	private double	m_value;
	
	/**
	 * Type of unit of the parameter.
	 * See the xy unit types of this class.
	 */
	private int		m_unit;
	
	/**
	 * Absolute flag.
	 */
	private boolean	m_absolute;
	
	/**
	 * X/Y index the Label array, while REFLECTANCE/TRANSMITTANCE are the unit codes. X and
	 * REFLECTANCE share 0, and Y and TRANSMITTANCE share 1.
	 */
	public static final int X = 0;
	public static final int Y = 1;
	public static final int REFLECTANCE = 0;
	public static final int TRANSMITTANCE = 1;
	
	/**
	 * The type of this xy parameter.
	 */
	private int 	m_type = 0;
	
	/**
	 * Label-Array providing displaybale names for units.
	 */
	public static final String [] Label = {"X","Y"};
	
	// Cached significant digits, lazily initialized.
	private static int [] primarySignDigits	= {-1,-1};
	/**
	 * Slot 0 holds digits for unit 14 and slot 1 for unit 15. The value -1 means not loaded.
	 */
	private static int [] secondarySignDigits = {-1,-1};
	
	private static final long serialVersionUID = -7154095157491042799L;
	
	/**
	 * The calculate constructor takes two parameters, the numerator and the
	 * denominator to calculate the xy ratio from.
	 * 
	 * @param numerator
	 *            the numerator to calculate the xy ratio from
	 * @param denominator
	 *            the denominator to calculate the xy ratio fro
	 * @param defunit
	 *            the field value which unit shall be set, possible values are
	 *            REFLECTANCE or TRANSMITTANCE
	 */
	public XY_Parameter(Complex numerator, Complex denominator, int defunit) {
		Complex cc;
		m_unit = defunit;
		
		// Calculate the complex ratio.
		cc = Complex.divide(numerator, denominator);
		
		// Unit 0 keeps x = 2*re(cc)/(1+|cc|^2) and unit 1 keeps y. For example, cc = 1+1i gives
		// |cc|^2 = 2, so x = y = 2/3. Any other unit leaves m_value at 0.0.
		switch (m_unit) {
			case REFLECTANCE:
				m_value = 2*cc.re/(1+Complex.abs(cc)*Complex.abs(cc));
				break;
			case TRANSMITTANCE:
				m_value = 2*cc.im/(1+Complex.abs(cc)*Complex.abs(cc));
				break;
		}
	}
	
	/**
	 * The value constructor takes the value in an unit
	 * representing the xy value.
	 * 
	 * @param value
	 *            the value of the xy part
	 * @param unit
	 *            the unit of the value, possible values are REFLECTANCE or
	 *            TRANSMITTANCE
	 */
	public XY_Parameter(double value, int unit) {
		m_value = value;
		m_unit = unit;
	}
	
	/**
	 * Set the xy value
	 * 
	 * @param unit
	 *            unit the new unit, which unit shall be set
	 * @param value
	 *            the new value
	 */
	public void setValue(int unit, double value) {
		// The unit is overwritten, so this object may change between the x and y roles.
		m_unit = unit;
		m_value = value;
	}
	
	/**
	 * Get the unit of this xy value. See field unit values.
	 * 
	 * @return the unit of the xy value
	 */
	public int getUnit() {
		return m_unit;
	}
	
	/**
	 * Returns <code>true</code> if absolute, <code>false</code> else.
	 * 
	 * @return absolute flag
	 */
	public boolean isAbsolute() {
		return m_absolute;
	}
	
	/**
	 * Set the absolute flag to true. This flag will be used for comparison if
	 * the absolute of the values shall be compared.
	 */
	public void setAbsolute() {
		m_absolute = true;
	}
	
	/**
	 * Return the xy value, absolute if the absolute flag is set.
	 * 
	 * @return the xy value
	 */
	public double getValue2() {
		// The flag can only be set to true here; no method clears it.
		if (m_absolute)
			return Math.abs(m_value);
		else
			return m_value;
	}
	
	public boolean lessThanEqual(ElliParameter from) {
		// This object's raw value is compared with the other's getValue2. That result is already
		// absolute if the other's flag is set, but this object's own flag is ignored.
		if ( m_value <= from.getValue2() )
			return true;
		else
			return false;
	}
	
	
	public boolean lessThanEqualAbsolute(ElliParameter from) {
		// This compares magnitudes on both sides, whatever the flags are.
		if ( Math.abs(m_value) <= Math.abs(from.getValue2()) )
			return true;
		else
			return false;
	}
	
	/**
	 * To set which this value represents
	 * 
	 * @param type
	 *            the type
	 * @return this parameter
	 */
	public XY_Parameter setType(int type) {
		m_type = type;
		return this;
	}
	
	/**
	 * To get which this value represents
	 * 
	 * @return the type
	 */
	public int getType() {
		return m_type;
	}
	
	/**
	 * Returns the number of significant digits. This is the
	 * configured value according to the unit.
	 * 
	 * @param index
	 *            int - specifies primary (0) or secondary (1) value
	 * @return int
	 */
	public int getSignDigit(int index) {
		// This looks up digits by the stored unit code, which getSDigit only recognises as 14 or
		// 15.
		return getSDigit(m_unit, index);
	}

	/**
	 * Rests the cache for significant digits. This has to be called after
	 * the number of digits has been manually changed.
	 */
	public static void resetSDigits() {
    	// The arrays are reallocated to Label.length, currently 2, and filled with -1 so that the
    	// next getSDigit reloads them from the config.
    	primarySignDigits	= new int[Label.length];
    	Arrays.fill(primarySignDigits,-1);
        secondarySignDigits = new int[Label.length];
    	Arrays.fill(secondarySignDigits,-1);
    }
    
	/**
	 * Returns the number of signcant digits for the given
	 * unit and cache.
	 * 
	 * @param unit int
	 * @param index int - specifies primary (0) or secondary (1) value
	 * @return int
	 */
	public static int getSDigit(int unit, int index)
	{
		// Any unit other than 14 or 15 gets 5 digits and never touches the cache.
		int digits = 5;
		// When index is 0 and the primary digits are already cached, control falls into the else
		// branch. That can load the secondary digits as a side effect, though it does not change
		// the result.
		if ( unit == 14 ) {
			// use lazy initialization
			if ( index == 0 && primarySignDigits[0] == -1)
				primarySignDigits[0] = TFPropMgr.instance().
					getConfig(null).getSignificantDigits(TFProperties.DEFAULT_X_DIGITS);
			else
				if ( secondarySignDigits[0] == -1)
					secondarySignDigits[0] = TFPropMgr.instance().
						getConfig(null).getSignificantDigits(TFProperties.DEFAULT_X_T_DIGITS);
			// use cached values
			digits = (index == 0) ?
				primarySignDigits[0] : secondarySignDigits[0];
		}
		else
			if ( unit == 15 ){
				// use lazy initialization
				if ( index == 0 && primarySignDigits[1] == -1)
					primarySignDigits[1] = TFPropMgr.instance().
						getConfig(null).getSignificantDigits(TFProperties.DEFAULT_Y_DIGITS);
				else
					if ( secondarySignDigits[1] == -1)
						secondarySignDigits[1] = TFPropMgr.instance().
							getConfig(null).getSignificantDigits(TFProperties.DEFAULT_Y_T_DIGITS);
				// use cached values
				digits = (index == 0) ?
					primarySignDigits[1] : secondarySignDigits[1];
			}
		
		return digits;
	}
	
	
	/**
	 * This method returns the element as a string with the configured number of
	 * significant digits.
	 * 
	 * @param index int - specifies primary (0) or secondary (1) value
	 * @return -- A value with the number of significant digits
	 */
	public String getDisplayValue(int index)
	{
		return UtilsLeo.trimDoubleToString(this.getValue2(index),
				this.getSignDigit(index));
	}
	
	/**
	 * Provides a copy of this object, using cloneable interface.
	 * 
	 * @return <code>Object</code> - the class cast to an Object
	 */
	public Object clone() {
		// If cloning somehow failed, the result would be null. All fields are primitives, so a
		// shallow copy is a full copy.
		XY_Parameter xyparam = null;
		try {
			xyparam = (XY_Parameter)super.clone();
		} catch(CloneNotSupportedException ce) {
			// do nothing since super.clone should always work.
		}
		return xyparam;
	}
	
	/**
	 * This method exports this object to an JDOM-XML Element.
	 */
	public Element exportXML() {
		Element res = new Element("ElliParameter");
		// m_type is not exported, so it resets to 0 after a round trip through importXML.
		res.addContent(new Element("parameter_type").setText("XY_Parameter"));
		res.addContent(new Element("value").setText(String.valueOf(m_value)));
		res.addContent(new Element("unit").setText(String.valueOf(m_unit)));
		res.addContent(new Element("absolute").setText(Boolean.toString(m_absolute)));
		return res;
	}
	
	/**
	 * This method imports an JDOM-XML Element to this object. Returns true on success false else.
	 */
	public boolean importXML(Element e) {
		boolean ok = true;
		try {
			// The fields are assigned one at a time, so if a later field fails to parse, the
			// earlier ones have already been overwritten. A null element makes this return false
			// through the catch block.
			this.m_value = UtilsLeo.stringToDouble(e.getChildTextTrim("value"));
			this.m_unit = Integer.parseInt(e.getChildTextTrim("unit"));
			// Boolean.valueOf treats a missing or unrecognised text as false rather than failing.
			this.m_absolute = Boolean.valueOf(e.getChildTextTrim("absolute")).booleanValue();
		}
		catch (Exception ex) {
			ok = false;
		}
		return ok;
	}
	
    public double getValue2(int i)
    {
        // The index is ignored because this parameter holds only one value.
        return getValue2();
    }
}
