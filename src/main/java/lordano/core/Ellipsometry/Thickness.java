/*
 * Holds one thickness value, stored only as angstroms in m_valInAngstrom, and converts it to and
 * from five units picked by the integer codes 0 to 4. The constructors and setValue turn the input
 * into angstroms, while getValue, toString and getDisplayValue convert it back out. convertUnits
 * does the same conversion statically between any two codes and needs no instance. Display
 * precision for each unit is read from the shared configuration and kept in a static cache until
 * resetSDigits clears it. createParameter wraps the value in the configured default unit, and the
 * XML methods store only the angstrom number.
 */
package lordano.core.Ellipsometry;

import java.io.Serializable;
import java.util.Arrays;

import org.jdom.Element;

import lordano.core.Math.Parameter;
import lordano.utils.UtilsLeo;
import lordano.utils.config.TFPropMgr;
import lordano.utils.config.TFProperties;

public final class Thickness implements Serializable, Cloneable, ParameterInter
{

  static final long serialVersionUID = -7440217246023015527L;

	/**
	 * A new instance starts at zero angstroms.
	 */
	public Thickness()
	{
		setValue(ANGSTROM, 0.0D);
	}

	public Thickness(int unit, double value)
	{
		setValue(unit, value);
	}

	/**
	 * Only the angstrom value needs copying, because it is the only instance state.
	 */
	public Thickness(Thickness cthickness)
	{
		m_valInAngstrom = cthickness.m_valInAngstrom;
	}

	public final String[] getLabels()
	{
		return Label;
	}

    /**
     * Reads THICKNESS_UNIT from the configuration. If that text is not an integer, the
     * NumberFormatException is swallowed and 0 (ANGSTROM) is returned.
     */
    public static int defaultUnit()
    {
      TFProperties prop = TFPropMgr.instance().getConfig(null);
      int unit = 0;
      try
      {
        unit = Integer.parseInt(prop.getProperty(TFProperties.THICKNESS_UNIT, false).getValue());
      }
      catch (java.lang.NumberFormatException e)
      {
      }
      return unit;
    }

	public final int getDefaultUnit()
	{
		return defaultUnit();
	}

	/**
	 * Factors to angstroms: nm is 10, micron is 10000, mil is 25.4 × 10000 = 254000 and gauge is
	 * 25.4 × 100 = 2540. For example, 2 mil gives 508000 Å. An unknown code throws and leaves the
	 * stored value unchanged.
	 */
	public final void setValue(int unit, double value)
	{
		switch(unit)
		{
		case ANGSTROM: // '\0'
			m_valInAngstrom = value;
			break;

		case NM: // '\001'
			m_valInAngstrom = value * 10D;
			break;

		case MICRON: // '\002'
			m_valInAngstrom = value * 10000D;
			break;

		case MIL: // '\003'
			m_valInAngstrom = value * 25.399999999999999D * 10000D;
			break;

		case GAUGE: // '\004'
			m_valInAngstrom = value * 25.399999999999999D * 100D;
			break;

		default:
			throw new IllegalArgumentException((new StringBuilder()).append("Unknown Thickness unit: ").append(unit).toString());
		}
	}

	/**
	 * Divides by the same factors that setValue uses, so values round-trip. For example, 508000 Å
	 * gives 2.0 in MIL and 508000 / 2540 = 200 in GAUGE.
	 */
	public final double getValue(int unit)
	{
		double val = -1D;
		switch(unit)
		{
		case ANGSTROM: // '\0'
			val = m_valInAngstrom;
			break;

		case NM: // '\001'
			val = m_valInAngstrom / 10D;
			break;

		case MICRON: // '\002'
			val = m_valInAngstrom / 10000D;
			break;

		case MIL: // '\003'
			val = m_valInAngstrom / 254000D;
			break;

		case GAUGE: // '\004'
			val = m_valInAngstrom / (2.5399999999999999D * 1000D);
			break;

		default:
			throw new IllegalArgumentException((new StringBuilder()).append("Unknown Thickness unit: ").append(unit).toString());
		}
		return val;
	}

	/**
	 * Equal codes, or either code outside 0 to 4, return the value unchanged instead of throwing
	 * as setValue does. Example: 1 micron becomes 10 / 2.54 ≈ 3.937 gauge, and 1 gauge becomes
	 * 0.254 micron, which matches 2540 Å per gauge.
	 */
	public static double convertUnits(double value, int fromUnit, int toUnit)
	{
		double retval = value;
		if(fromUnit != toUnit) {
			switch(fromUnit)
			{
			case ANGSTROM: // '\0'
				switch(toUnit)
				{
				case NM: // '\001'
					retval = value / 10D;
					break;

				case MICRON: // '\002'
					retval = value / 10000D;
					break;

				case MIL: // '\003'
					retval = value / 254000D;
					break;

				case GAUGE: // '\004'
					retval = value / (2.5399999999999999D * 1000D);
					break;
				}
				break;

			case NM: // '\001'
				switch(toUnit)
				{
				case ANGSTROM: // '\0'
					retval = value * 10D;
					break;

				case MICRON: // '\002'
					retval = value / 1000D;
					break;

				case MIL: // '\003'
					retval = value / 25400D;
					break;

				case GAUGE: // '\004'
					retval = value / (2.5399999999999999D * 100D);
					break;
				}
				break;

			case MICRON: // '\002'
				switch(toUnit)
				{
				case ANGSTROM: // '\0'
					retval = value * 10000D;
					break;

				case NM: // '\001'
					retval = value * 1000D;
					break;

				case MIL: // '\003'
					retval = value / 25.399999999999999D;
					break;

				case GAUGE: // '\004'
					retval = value * (10D / 2.5399999999999999D);
					break;
				}
				break;

			case MIL: // '\003'
				switch(toUnit)
				{
				case ANGSTROM: // '\0'
					retval = value * 254000D;
					break;

				case NM: // '\001'
					retval = value * 25400D;
					break;

				case MICRON: // '\002'
					retval = value * 25.399999999999999D;
					break;

				case GAUGE: // '\004'
					retval = value * (2.5399999999999999D * 1000D / 25.399999999999999D);
					break;
				}
				break;

			case GAUGE: // '\004'
				switch(toUnit)
				{
				case ANGSTROM: // '\0'
					retval = value * (2.5399999999999999D * 1000D);
					break;

				case NM: // '\001'
					retval = value * (2.5399999999999999D * 100D);
					break;

				case MICRON: // '\002'
					retval = value * 0.254D;
					break;

				case MIL: // '\003'
					retval = value / (25.399999999999999D * 10D / 2.5399999999999999D);
					break;
				}
				break;
			}
		}
		return retval;
	}

	public final double getValue1(int scale)
	{
		return getValue(scale);
	}

	/**
	 * Returns 0 for any scale, because a thickness carries no second component here.
	 */
	public final double getValue2(int scale)
	{
		return 0.0D;
	}

	/**
	 * Matches against the ASCII descriptors ("A", "um", "gauge") rather than the display labels.
	 */
	public final int getLabelDescriptorMatch(String str)
	{
		return UtilsLeo.containString(Label_Descriptor, str);
	}

	public final String getLabelDescriptor(int labelId)
	{
		return Label_Descriptor[labelId];
	}

	public final String getLabel(int labelId)
	{
		return Label[labelId];
	}

	/**
	 * The default unit is read once, so the value, the significant digits and the unit stored in
	 * the Parameter all refer to the same unit.
	 */
	public final Parameter createParameter()
	{
    int defaultUnit = getDefaultUnit();
		Parameter param = new Parameter("Thickness", getValue(defaultUnit));
		param.setVariableType("Thickness");
		param.setSignDigit(getSignDigit(defaultUnit));
		param.setUnit(defaultUnit);
		return param;
	}

	/**
	 * Compares the angstrom doubles exactly. Any argument that is not a Thickness gives false.
	 */
	public final boolean equals(ParameterInter param)
	{
		boolean eql = false;
		if(param instanceof Thickness) {
			eql = m_valInAngstrom == ((Thickness)param).m_valInAngstrom;
		}
		return eql;
	}

	/**
	 * The argument must be a Thickness; any other type makes the cast throw ClassCastException.
	 * lessThan below has the same requirement.
	 */
	public final boolean lessThanEqual(ParameterInter param)
	{
		if(m_valInAngstrom <= ((Thickness)param).m_valInAngstrom) {
			return true;
		} else {
			return false;
		}
	}

	public final boolean lessThan(ParameterInter param)
	{
		if(m_valInAngstrom < ((Thickness)param).m_valInAngstrom) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Prints the raw double followed by the display label, for example 15 Å in NM gives "1.5 nm".
	 */
	public final String toString(int unit)
	{
		return (new StringBuilder()).append(getValue(unit)).append(" ").append(Label[unit]).toString();
	}

	public final String toString()
	{
		return toString(NM);
	}

	public static String[] getUnits()
	{
		return Label;
	}

	public final int getSDigit(int scale)
	{
		return getSignDigit(scale);
	}

	/**
	 * Puts the -1 sentinel back, so the next getSignDigit call for each unit rereads the
	 * configuration.
	 */
	public static void resetSDigits()
	{
		Arrays.fill(signDigitCache, -1);
	}

	/**
	 * Loads each unit's digit count on first use and reuses it afterwards. A code outside 0 to 4
	 * returns 0 without touching the configuration.
	 */
	public static int getSignDigit(int unit)
	{
		int sDigit = 0;
		switch(unit)
		{
		case ANGSTROM: // '\0'
			if(signDigitCache[ANGSTROM] == -1)
				signDigitCache[ANGSTROM] = TFPropMgr.instance().getConfig(null).getSignificantDigits(TFProperties.DEFAULT_THICKNESS_DIGITS_ANGSTROM);
			sDigit = signDigitCache[ANGSTROM];
			break;

		case NM: // '\001'
			if(signDigitCache[NM] == -1)
				signDigitCache[NM] = TFPropMgr.instance().getConfig(null).getSignificantDigits(TFProperties.DEFAULT_THICKNESS_DIGITS_NM);
			sDigit = signDigitCache[NM];
			break;

		case MICRON: // '\002'
			if(signDigitCache[MICRON] == -1)
				signDigitCache[MICRON] = TFPropMgr.instance().getConfig(null).getSignificantDigits(TFProperties.DEFAULT_THICKNESS_DIGITS_MK);
			sDigit = signDigitCache[MICRON];
			break;

		case MIL: // '\003'
			if(signDigitCache[MIL] == -1)
				signDigitCache[MIL] = TFPropMgr.instance().getConfig(null).getSignificantDigits(TFProperties.DEFAULT_THICKNESS_DIGITS_MIL);
			sDigit = signDigitCache[MIL];
			break;

		case GAUGE: // '\004'
			if(signDigitCache[GAUGE] == -1)
				signDigitCache[GAUGE] = TFPropMgr.instance().getConfig(null).getSignificantDigits(TFProperties.DEFAULT_THICKNESS_DIGITS_GAUGE);
			sDigit = signDigitCache[GAUGE];
			break;
		}
		return sDigit;
	}

	public final String getDisplayValue(int unit)
	{
		int sDigit = getSDigit(unit);
		return UtilsLeo.trimDoubleToString(getValue(unit), sDigit);
	}

	/**
	 * A shallow copy is enough, because the only instance field is a primitive double.
	 */
	public final Object clone()
    throws CloneNotSupportedException
	{
		Thickness obj;
		obj = (Thickness)super.clone();
		return obj;
	}

	/**
	 * Returns null if clone throws.
	 */
	public final ParameterInter copy()
	{
		ParameterInter cpy = null;
		try
		{
			cpy = (ParameterInter)clone();
		}
		catch(Exception e) { }
		return cpy;
	}

	/**
	 * Always writes angstroms, whatever the display unit, for example
	 * <thickness><value>15.0</value></thickness>.
	 */
	public final Element exportXML()
	{
		Element out = new Element("thickness");
		out.addContent(new Element("value").setText(String.valueOf(m_valInAngstrom)));
		return out;
	}

	/**
	 * If reading or parsing throws, the assignment never happens, so the old value stays and false
	 * is returned.
	 */
	public final boolean importXML(Element input)
	{
		boolean ok = true;
		try
		{
			m_valInAngstrom = UtilsLeo.stringToDouble(input.getChildTextTrim("value"));
		}
		catch(Exception ex)
		{
			ok = false;
		}
		return ok;
	}

	/**
	 * These codes are also indexes into Label, Label_Descriptor and signDigitCache, so their order
	 * must match those arrays.
	 */
	public static final int ANGSTROM = 0;
	public static final int NM = 1;
	public static final int MICRON = 2;
	public static final int MIL = 3;
	public static final int GAUGE = 4;
	/**
	 * -1 marks a unit whose digit count has not been read from the configuration yet.
	 */
	private static int signDigitCache[] = {
		-1, -1, -1, -1, -1
	};
	public static final String Label[] = {
		"Å", "nm", "\u03BCm", "mil", "gg"
	};
	public static final String Label_Descriptor[] = {
		"A", "nm", "um", "mil", "gauge"
	};
	protected double m_valInAngstrom;

}
