package lordano.core.Ellipsometry;

import java.io.Serializable;
import java.util.Arrays;

import org.jdom.Element;

import lordano.core.Math.Parameter;
import lordano.utils.UtilsLeo;
import lordano.utils.config.TFPropMgr;
import lordano.utils.config.TFProperties;

/**
 * This class is designed to hold a wavelength value,
 * and to provide a textual-description and unit-conversion
 * functionality.
 *
 * @see lordano.core.Math.Parameter
 */
public final class Wavelength
    implements Serializable, Cloneable, ParameterInter
{
    static final long serialVersionUID = 1840311298507934981L;

    /**
     * Unit index for display in Angstroms.
     */
    public static final int ANGSTROM = 0;
    /**
     * Unit index for display in nanometers.
     */
    public static final int NM = 1;
    /**
     * Unit index for display in micrometers.
     */
    public static final int MICRON = 2;
    /**
     * Unit index for display as photon energy.
     */
    public static final int EV = 3;
    /**
     * Unit index for display as inverse wavelength.
     */
    public static final int INV_CM = 4;

    /**
     * <tt>tolerance</tt> holds the compare tolerance used to compare
     * two Wavelength values.
     * To avoid reading the tolerance from the configuration file each
     * time it is needed, the value is read from the current
     * configuration when first needed.
     */
    private static double tolerance = -1.0;

    // Cached number of significant digits per unit, -1 if not yet read.
    private static int [] signDigitCache = {-1, -1, -1, -1, -1};

    /**
     * Symbol labels for the units.
     */
    public static final String[] Label = {
        "\u00c5", "nm", "\u03bcm", "eV", "cm\u00af\u00b9" };
    /**
     * Plain text descriptors for the units.
     */
    public static final String[] Label_Descriptor = {
        "A", "nm", "um", "eV", "inv_cm" };

    /**
     * Stores value in Angstroms, for simpler internal comparisons.
     */
    protected double m_valInAngstrom;

    /**
     * No-argument constructor defaults to 6333.0 Angstroms.
     */
    public Wavelength()
    {
        // The value is stored straight in Angstroms, so no conversion takes place.
        this.setValue(ANGSTROM, 6333.0);
    }

    /**
     * Wavelength constructor for arbitrary initial unit and value.
     * @param unit - initial unit type.
     * @param value - floating-point wavelength in that unit.
     */
    public Wavelength(int unit, double value)
    {
        setValue(unit, value);
    }

    /**
     * Wavelength copy constructor.
     * @param wave - the Wavelength object to replicate.
     */
    public Wavelength(Wavelength wave)
    {
        // Only the Angstrom value is copied, because it is the object's only state.
        this.m_valInAngstrom = wave.m_valInAngstrom;
    }

    /**
     * Return the unit Label array.
     * @return String[]
     */
    public final String[] getLabels()
    {
        return Label;
    }

    /**
     * Return the default unit which is also the readable unit.
     * @return int - the configured default unit.
     */
    public final int getDefaultUnit()
    {
        // The config handle is read on each call and is not cached, unlike the tolerance and the
        // digit counts.
        TFProperties prop = TFPropMgr.instance().getConfig(null);
        int res;
        try {
            // Read default Wavelength unit from parameter and interpret as int.
            String val = prop.getProperty(TFProperties.WAVELENGTH_UNIT, false).getValue();
            // A unit index outside 0..4 is returned unchanged; only a non-numeric value falls back
            // to Angstrom.
            res = Integer.parseInt(val);
        }
        catch(NumberFormatException ex) {
            // Defaults to Angstrom if the value is not a number.
            res = 0;
        }
        return res;
    }

    /**
     * Sets the wavelength from a value given in the given unit.
     * @param unit the unit of the value
     * @param value the value in that unit
     */
    public final void setValue(int unit, double value)
    {
        // Every unit is converted to Angstrom once here, so all comparisons and hashing work on
        // one scale.
        switch (unit)
        {
        case ANGSTROM:
            m_valInAngstrom = value;
            break;
        case NM:
            m_valInAngstrom = value * 10.;
            break;
        case MICRON:
            m_valInAngstrom = value * 10000;
            break;
        case EV:
            // Photon energy is converted by E[eV] = 12399.8 / lambda[A]; for example 2 eV gives
            // 6199.9 A. A value of 0 gives infinity under double division.
            m_valInAngstrom = 12399.8 / value;
            break;
        case INV_CM:
            // wave_length [cm] = 1/inverse_wave_length [cm^-1]
            // wave_length [A] = 1/wave_length [cm] * 10^8
            m_valInAngstrom = 100000000 / value;
            break;
        default:
            // Any index outside ANGSTROM..INV_CM is rejected, so m_valInAngstrom keeps its
            // previous value.
            throw new IllegalArgumentException("Unknown Wavelength unit: " + unit);
        }
    }

    /**
     * Returns the wavelength converted to the given unit.
     * @param unit the requested unit
     * @return the value in that unit
     */
    public final double getValue(int unit)
    {
        switch (unit)
        {
        case ANGSTROM:
            return m_valInAngstrom;
        case NM:
            return m_valInAngstrom / 10.0;
        case MICRON:
            return m_valInAngstrom / 10000.0;
        case EV:
            // This is the inverse of the conversion in setValue; 6199.9 A gives 2 eV.
            return 12399.8 / m_valInAngstrom;
        case INV_CM:
            // inverse_wave_length [cm^-1] = 1/wave_length [A] * 10^8
            return 100000000/m_valInAngstrom;
        default:
            throw new IllegalArgumentException("Unknown Wavelength unit: " + unit);
        }
    }

    /**
     * Return the primary value for the given unit.
     * This wavelength has only one value so this function is completely equivalent to the
     * getValue(i) function.
     * @param i the requested unit.
     * @return double
     */
    public final double getValue1(int i) {
        return getValue(i);
    }

    /**
     * Return the secondary value for the given unit.
     * The wavelength has no second value so this function just returns zero.
     * @param i the requested unit.
     * @return 0.0
     */
    public final double getValue2(int i) {
        // This always returns 0, so that Wavelength fits the two-valued parameter interface.
        return 0.0;
    }

    /**
     * Returns the unit descriptor string for the passed int code.
     * @param unit int
     * @return String
     */
    public final String getLabelDescriptor(int unit) {
        // The unit is not range-checked, so an index outside 0..4 throws
        // ArrayIndexOutOfBoundsException.
        return Label_Descriptor[unit];
    }

    /**
     * Returns the unit code matching the passed descriptor string.
     * @param unitString String
     * @return int
     */
    public final int getLabelDescriptorMatch(String unitString) {
        // The result is whatever UtilsLeo.containString returns for a descriptor that is not
        // found.
        return UtilsLeo.containString(Label_Descriptor, unitString);
    }

    /**
     * Gets the Label of the given unit.
     * @param unit int
     * @return The unit Label.
     */
    public final String getLabel(int unit) {
        return Label[unit];
    }

    /** Integer hash code.
     * @return int
     */
    public final int hashCode() {

        // The hash resolves 0.01 A; for example 6333.0 A hashes to 633300. Wavelengths that equals
        // treats as equal within the tolerance can still hash differently.
        return (int)(100 * this.m_valInAngstrom);
    }

    /**
     * Converts this wavelength to a Parameter.
     * @return lordano.core.Math.Parameter
     */
    public final Parameter createParameter() {

        // The parameter name embeds the Angstrom value trimmed to the configured Angstrom digits,
        // so two wavelengths that round alike get the same name.
        String name = "Wavelength-" + UtilsLeo.trimDoubleToString(this.getValue(Wavelength.ANGSTROM), this.getSignDigit(Wavelength.ANGSTROM));
        Parameter parameter = new Parameter(name, this.getValue(Wavelength.ANGSTROM));
        parameter.setVariableType("Wavelength");
        parameter.setSignDigit(this.getSignDigit(Wavelength.ANGSTROM));
        parameter.setUnit(Wavelength.ANGSTROM);
        // The fit range is fixed at plus or minus 10 A around the current value, whatever the
        // display unit.
        parameter.setConstraintMin(this.m_valInAngstrom - 10.0);
        parameter.setConstraintMax(this.m_valInAngstrom + 10.0);

        return parameter;
    }

    /**
     * Return the distance between two Wavelength's, given by the second Wavelength
     * minus this one, in the given unit.
     * @param w2 Wavelength
     * @param unit int
     * @return double
     */
    public final double getDistance(Wavelength w2, int unit) {

        // The result is signed and is measured in the requested unit. It is positive when w2 has
        // the larger value in that unit, which for EV and INV_CM means a shorter wavelength.
        double d = w2.getValue(unit) - this.getValue(unit);

        return d;
    }

    /**
     * Compares two wavelengths using the common compare tolerance. For units EV and INV_CM (in cm^-1)
     * a conversion coefficient is needed. If it is -1, 1.5 is used for EV and
     * 300000 for INV_CM.
     * @param w1 double - first wavelength to compare
     * @param w2 double - second wavelength to compare
     * @param unit int - type of parameter
     * @param conv double - conversion coefficient for EV and INV_CM
     * @return int - 0 if equal, 1 if w1 is greater w2, -1 if w2 is greater w1
     */
    public static int compareWavelengths(double w1, double w2, int unit,
					    double conv) {

	// A negative tolerance is the marker for "not read yet". The config value is read once and
	// then reused until the class is reloaded.
	if (tolerance < 0.)
	{
	    TFProperties prop = TFPropMgr.instance().getConfig(null);
	    tolerance = UtilsLeo.stringToDouble(prop.getProperty(TFProperties.WAVELENGTH_RESOLUTION, false).getValue());
	}

	double tol = tolerance;
        if (unit == ANGSTROM) {
            // The stored tolerance is scaled as if it were in nm: times 10 for Angstrom and
            // divided by 1000 for micron. NM and unknown units use it unscaled.
            tol = tol * 10;
        } else if (unit == MICRON) {
            tol = tol / 1000;
        } else if (unit == EV) {
            if (conv == -1) conv = 1.5;
            // The nm tolerance is turned into an eV width at energy conv. For example, with conv
            // 1.5 and tol 0.1 the width is 826.653 nm becoming 826.753 nm, which gives about
            // 0.00018 eV.
            tol = Math.abs(1239.98 / (1239.98/conv + tol) - conv);
        } else if (unit == INV_CM) {
            // Without a conversion coefficient, INV_CM uses 300000 as its reference value.
            if (conv == -1) conv = 300000;
            tol = Math.abs(10000000 / (10000000/conv + tol) - conv);
        }

	int back;
	// Equality tests the difference of the magnitudes, so -5 and 5 count as equal. Ordering, by
	// contrast, uses the signed values.
	if (Math.abs(Math.abs(w1)-Math.abs(w2)) <= tol)
	    back = 0;
	else
	{
	    if (w1 > w2)
		back = 1;
	    else
		back = - 1;
	}

	return back;
    }

    /**
     * Returns true if this and the other Parameter have equal physical values.
     * Uses the compare tolerance for comparison.
     * @param other Parameter
     * @return boolean
     */
    public final boolean equals(ParameterInter other)
    {
	boolean result = false;

	// Any other type, and null, gives false.
	if (other instanceof Wavelength) {
	    Wavelength w = (Wavelength) other;
            // This is the same lazy one-time read as in compareWavelengths, and it shares the same
            // static cache.
            if (tolerance < 0.) {
                TFProperties prop = TFPropMgr.instance().getConfig(null);
                tolerance = UtilsLeo.stringToDouble(prop.getProperty(
		    TFProperties.WAVELENGTH_RESOLUTION, false).
		    getValue());
            }
	    // The tolerance is multiplied by 10 to turn the nm-based value into Angstroms, matching
	    // the stored field.
	    if (Math.abs(m_valInAngstrom - w.m_valInAngstrom) <= tolerance*10) {
		result = true;
            }
            else {
		result = false;
	    }
        }

	return result;
    }

    /**
     * Returns true if this one is equal to or less than the other one.
     * @param other Parameter
     * @return boolean
     */
    public final boolean lessThanEqual(ParameterInter other)
    {
	// A non-Wavelength argument throws ClassCastException here instead of returning false.
	return (this.equals((Wavelength)other) || this.lessThan((Wavelength)other));
    }

    /**
     * Returns true if this Parameter is less than the other one.
     * @param other Parameter
     * @return boolean
     */
    public final boolean lessThan(ParameterInter other)
    {
        // This is a strict comparison on raw Angstroms with no tolerance, so values that equals
        // treats as equal can still be "less than" each other.
        if (m_valInAngstrom < ((Wavelength)other).m_valInAngstrom) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Gets the string representation of the Wavelength, scaled to specified units.
     * @param unit int - the desired unit to display
     * @return String
     */
    public final String toString(int unit)
    {
        // The value is printed unrounded; getDisplayValue gives the trimmed form.
        return new String(getValue(unit) + " " + Label[unit]);
    }

    /**
     * Gets the scaled wavelength string, using nanometer units.
     * @return String
     */
    public final String toString()
    {
        return toString(NM);
    }

    /**
     * Returns the unit labels.
     * @return the unit Label array
     */
    public static String[] getUnits()
    {
        return Label;
    }

    /**
     * Return the number of significant digits.
     */
    public final int getSDigit(int unit) {return getSignDigit(unit);};

    /**
     * Return the display string for the given unit.
     * @param unit the requested unit.
     */
    public final String getDisplayValue(int unit) {

	// The digit count comes from the static cache, which resetSDigits clears.
	int digits = this.getSDigit(unit);
	return UtilsLeo.trimDoubleToString(this.getValue(unit), digits);
    };

    /**
     * Resets the digit cache. This has to be called after changing any
     * digit value, in order to recalculate the digits.
     */
    public static void resetSDigits() {
	// reset cache
	Arrays.fill(signDigitCache, -1);
    };

    /**
     * Calculates the number of significant digits current selected.
     * The values are cached to save calling the
     * property manager for each getting of the digits.
     *
     * @param unit int - Wavelength unit, i.e. ANGSTROM, NM, MICRON
     * @return int
     */
    public static int getSignDigit(int unit)
    {
        int digits;
        switch (unit)
        {
            // Each unit lazily loads its digit count from its own config entry, 550 to 554 in unit
            // order. The value -1 marks an empty slot, so if the config itself returns -1 it is
            // read again on every call.
            case ANGSTROM:
                if (signDigitCache[0] == -1) {
                    signDigitCache[0] = TFPropMgr.instance().getConfig(null).getSignificantDigits(TFProperties.DEFAULT_WAVELENGTH_DIGITS_ANGSTROM);
                }
                digits = signDigitCache[0];
                break;
            case NM:
                if (signDigitCache[1] == -1) {
                    signDigitCache[1] = TFPropMgr.instance().getConfig(null).getSignificantDigits(TFProperties.DEFAULT_WAVELENGTH_DIGITS_NM);
                }
                digits = signDigitCache[1];
                break;
            case MICRON:
                if (signDigitCache[2] == -1) {
                    signDigitCache[2] = TFPropMgr.instance().getConfig(null).getSignificantDigits(TFProperties.DEFAULT_WAVELENGTH_DIGITS_MK);
                }
                digits = signDigitCache[2];
                break;
            case EV:
                if (signDigitCache[3] == -1) {
                    signDigitCache[3] = TFPropMgr.instance().getConfig(null).getSignificantDigits(TFProperties.DEFAULT_WAVELENGTH_DIGITS_EV);
                }
                digits = signDigitCache[3];
                break;
            case INV_CM:
                if (signDigitCache[4] == -1) {
                    signDigitCache[4] = TFPropMgr.instance().getConfig(null).getSignificantDigits(TFProperties.DEFAULT_WAVELENGTH_DIGITS_INVCM);
                }
                digits = signDigitCache[4];
                break;
            default:
                throw new IllegalArgumentException("Unknown Wavelength unit: " + unit);
        }
        return digits;
    }

    /**
     * Creates a copy of this instance, using the cloneable interface.
     */
    public final Object clone() throws CloneNotSupportedException {

	// A shallow copy is enough because the only instance state is one double.
	Wavelength copy = (Wavelength)super.clone();

	return copy;
    }

    /**
     * Create a copy of this instance and return it's ParameterInter pointer.
     */
    public final ParameterInter copy() {

	Wavelength copy = null;

	try {
	    // If clone fails, copy returns null, so callers must handle a null result.
	    copy = (Wavelength)clone();
	}
	catch (Exception ex) {
	    // suppress Exception to avoid forcing throwing
	}

	return copy;
    }

    /**
     * Exports this object to an JDOM-XML Elemem.
     */
    public Element exportXML() {

        Element e = new Element("Wavelength");
        // The value is exported in Angstroms, the unit importXML expects.
        e.setText(String.valueOf(this.m_valInAngstrom));

        return e;
    }

    /**
     * Imports an JDOM-XML Element to this object. Returns true on success false else.
     */
    public boolean importXML(Element e) {

        boolean ok = false;
        // A null element or one with the wrong name leaves the value untouched and returns false.
        if (e != null && e.getName().equals("Wavelength")) {
            try {
                this.m_valInAngstrom = UtilsLeo.stringToDouble(e.getTextTrim());
                ok = true;
            }
            catch (Exception ex) {
                // If parsing fails, the previous value is kept.
                ok = false;
            }
        }

        return ok;
    }

}
