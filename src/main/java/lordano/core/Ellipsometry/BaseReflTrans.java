/*
 * Shared base for reflectance and transmittance values, with static helpers that choose a display
 * digit count and parse text into a number bounded for the Fraction or Percent scale, plus a
 * shallow clone.
 */
package lordano.core.Ellipsometry;

import java.io.Serializable;

import lordano.utils.UtilsLeo;

public abstract class BaseReflTrans implements Serializable, Cloneable {
	public static final int Fraction = 10;
	public static final int Percent = 20;

	public static double MIN_PERCENT = 0.001;
	public static double MIN_FRACTION = 0.00001;

	private static final long serialVersionUID = 8386457936608054161L;

	/**
	 * Returns 0 for zero and 1 below the minimum, and otherwise adds 2 to the integer part of
	 * log10(1/value). A fraction of 0.01 gives log10(100) = 2 and so 4 digits, while a percent of
	 * 1 or more gets 2.
	 */
	public static int getSignDigit(int type, double value) {
		int digits = 0;
		if (value != 0) {
			if (type == Fraction) {
				if (value < MIN_FRACTION) {
					digits = 1;
				} else {
					digits = UtilsLeo.intValue(UtilsLeo.log10(1 / value)) + 2;
				}
			} else {
				if (value < MIN_PERCENT) {
					digits = 1;
				} else {
					if (value >= 1)
						digits = 2;
					else
						digits = UtilsLeo.intValue(UtilsLeo.log10(1 / value))
								+ 2;
				}
			}
		}

		return digits;
	}

	/**
	 * Text that is not a number yields 0, and a type other than Fraction or Percent leaves the
	 * parsed value unbounded.
	 */
	public static double parseAndValidate(String val, int type) {
		double value = 0;
		if (UtilsLeo.isDoubleString(val)) {
			value = UtilsLeo.stringToDouble(val);

			if (type == Fraction) {
				value = UtilsLeo.boundDouble(value, 0, 1);
			} else if (type == Percent) {
				value = UtilsLeo.boundDouble(value, 0, 100);
			}
		}

		return value;
	}

	public Object clone() {
		BaseReflTrans o = null;
		try {
			o = (BaseReflTrans) super.clone();
		} catch (CloneNotSupportedException e) {}

		return o;
	}
}
