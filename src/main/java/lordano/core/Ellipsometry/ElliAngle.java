package lordano.core.Ellipsometry;

import VisualNumerics.math.Complex;

import java.io.Serializable;
import java.util.Arrays;

import org.jdom.Element;

import lordano.utils.UtilsLeo;
import lordano.utils.config.TFPropMgr;
import lordano.utils.config.TFProperties;

/**********************************************************************************************************
 * The ElliAngle implements ElliParameter and is used to store the Angles Delta, Psi, CosDelta and
 * TanPsi. These variables are used by ellipsometric data points.
 * The returned angle range depends on the global properties Delta_Convention and Psi_Convention.
 */
public class ElliAngle implements Serializable, Cloneable, ElliParameter {
	final static long serialVersionUID = 6335546460413054940L;

	public final static int Delta = 0;
	public final static int Psi = 1;
	public final static int CosDelta = 2;
	public final static int TanPsi = 3;
	public final static String[] Label = { "Delta", "Psi", "CosDelta", "TanPsi" };
	// the labels in UNICODE style
	public final static String[] Label_UNICODE = { "\u0394", "\u03A8", "Cos\u0394", "Tan\u03A8" };

	// some qualifications to return diffrent types of the double value
	public final static int REFLECTANCE = 0;
	public final static int TRANSMITTANCE = 1;
	public final static int COS_TAN = 100;

	/**
	 * Stores the value of Delta as cos(Delta). Allow us to store possible negative values of Delta too. For Psi this value holds tan(Psi).
	 */
	protected double m_cosTan;

	/**
	 * since the phase is stored as cos(Delta), it is necessary to store the second possibility for Delta too, to reconstruct the data point from the
	 * m_cosTan variable
	 */
	protected int bidrant = 1;

	/**
	 * stores the unit of the value stored in m_cosTan.<br>
	 * unit values: 2 => cos(Delta), 3 => tan(Psi)
	 */
	protected int m_unit;

	protected int m_type = REFLECTANCE;

	// cached significant digits for reflectance and transmittance, -1 means not yet read
	private static int[] signDigitsNormal = { -1, -1, -1, -1 };
	private static int[] signDigitsAlt = { -1, -1, -1, -1 };

	/**
	 * The constructor for ElliAngle objects.<br>
	 * The default Value is 1, unit is cos(Delta)
	 * 
	 */
	public ElliAngle() {
		super();
		setValue(CosDelta, 1);
	}

	/**
	 * The constructor for ElliAngle objects.
	 * 
	 * @param unit
	 *            The unit is set by the first parameter.
	 * @param value
	 *            The value is set by the second parameter.
	 */
	public ElliAngle(int unit, double value) {
		super();
		setValue(unit, value);
	}

	/**
	 * The constructor for ElliAngle objects.
	 * 
	 * @param unit
	 *            The unit is set by the first parameter.
	 * @param value
	 *            The value is set by the second parameter.
	 */
	public ElliAngle(int unit, Angle value) {
		super();
		setDPValue(unit, value);
	}

	/**
	 * The constructor for ElliAngle objects. Uses two complex values (like rp and rs) to calculate the ellipsometric angle value.
	 * 
	 * @param unit
	 *            The unit is set by the first parameter.
	 * @param value1
	 *            complex value 1
	 * @param value2
	 *            complex value 2: the unit is calculated by the value1 / value2 quotient
	 */
	public ElliAngle(int unit, Complex value1, Complex value2) {
		super();

		// calculates the quotient
		final Complex help = Complex.divide(value1, value2);

		// if unit is set for Delta or CosDelta, then take the phase of the complex number
		if (unit == Delta || unit == CosDelta) {
			// The phase is folded into 0..pi: atan2 gives -pi..pi, negatives are shifted up by
			// 2*pi, and anything above pi is mirrored back. Example: phase -pi/2 becomes 3*pi/2
			// and then pi/2 with bidrant 2. The lost half-plane is kept in bidrant so getValue2
			// can rebuild 0..2*pi.
			double phase = Math.atan2(help.im, help.re);
			if (phase < 0) phase += 2 * Math.PI;
			if (phase > Math.PI) {
				bidrant = 2;
				phase = -(phase - 2 * Math.PI);
			}
			else {
				bidrant = 1;
			}
			// Only cos(Delta) is stored, so Delta and -Delta give the same value; bidrant is the
			// only record of which one it was.
			m_cosTan = Math.cos(phase);
			m_unit = CosDelta;
		}
		else { // for the other units the absolute value of the division will be stored
			// The modulus of value1/value2 is tan(Psi); it is stored as is, with unit TanPsi (3).
			m_cosTan = Complex.abs(help);
			m_unit = TanPsi;
		}
	}

	/**
	 * Calculates the Ellipsometric angle (Delta and Psi in Degrees)
	 * 
	 * @param unit
	 *            dependes on ratio unit(Delta, Psi, Cos(Delta), Tan(Psi)). <br>
	 *            Delta and Cos(Delta) value will be calculatet as the phase of value1/value2 division.<br>
	 *            Psi and Tan(Psi) are calculated from the absolute value of value1/value2 division.
	 * @param value1
	 *            complex number in the numerator
	 * @param value2
	 *            complex number in the denominator
	 * @return Returns the Ellipsometric angle
	 */
	public static double calcElliAngle(int unit, Complex value1, Complex value2) {
		Complex help = Complex.divide(value1, value2);
		return calcElliAngle(unit, help);
	}

	/**
	 * Calculates the Ellipsometric angle (Delta and Psi in Degrees)
	 * 
	 * @param unit
	 *            dependes on ratio unit(Delta, Psi, Cos(Delta), Tan(Psi)). <br>
	 *            Delta and Cos(Delta) value will be calculatet as the phase of the complex number.<br>
	 *            Psi and Tan(Psi) are calculated from the absolute value of the complex number.
	 * @param value
	 *            complex number
	 * @return Returns the Ellipsometric angle
	 */
	public static double calcElliAngle(int unit, Complex value) {
		double result = 0;

		// if unit is set for Delta or CosDelta, then take the phase of the complex number
		if (unit == Delta || unit == CosDelta) {
			// Same folding as the Complex constructor, but without bidrant, so a Delta above 180
			// degrees comes back mirrored, e.g. 270 degrees is returned as 90.
			result = Math.atan2(value.im, value.re);
			if (result < 0) result += 2 * Math.PI;
			if (result > Math.PI) {
				result = -(result - 2 * Math.PI);
			}
			if (unit == CosDelta) { // if unit was CosDelta we'll take the cosinus of the value
				result = Math.cos(result);
			}
		}
		else { // for the other units the absolute value will be returned
			result = Complex.abs(value);
			if (unit == Psi) {
				double tmp = Math.atan(result);
				// Under the "half" Psi convention an angle above 45 degrees is mirrored to 90
				// minus the angle, e.g. |ratio| 2 gives atan 63.4 degrees and then 26.6 degrees.
				if (tmp > Math.PI / 4 && TFProperties.Psi_Convention.equals("half")) {
					result = Math.PI / 2 - tmp;
				}
				else {
					result = tmp;
				}
			}
		}
		// if unit is set to Delta or Psi then we have to change the unit from rad to degrees
		if (unit == Delta || unit == Psi) {
			// This is degrees-per-radian inverted; dividing by pi/180 converts radians to degrees,
			// so pi/2 becomes 90.
			final double GRADtoRAD = Math.PI / 180;
			result = result / GRADtoRAD;
		}

		return result;
	}

	/**
	 * Copy-Constructor
	 * 
	 * @param startAngle
	 *            initialize ElliAngle with startAngle
	 */
	public ElliAngle(ElliAngle startAngle) {
		// m_type is not copied and stays REFLECTANCE, so a copy of a transmittance angle reads its
		// significant digits from the reflectance settings.
		m_cosTan = startAngle.m_cosTan;
		m_unit = startAngle.m_unit;
		bidrant = startAngle.bidrant;
	}

	/**
	 * sets only the type
	 * 
	 * @param type
	 *            sets the type ellipsometric parameter: reflectance, transmittance
	 * @see #getType()
	 */
	public ElliAngle setType(int type) {
		m_type = type;
		return this;
	}

	/**
	 * @return returns the type
	 */
	public int getType() {
		return m_type;
	}

	/**
	 * The method for setting the stored value. Only the units Cos(Delta) and Tan(Psi) are accepted, otherwise an IllegalArgumentException
	 * will be thrown.
	 * 
	 * @param unit
	 *            indicates which angle(see the constants in this class) value will be asgined.
	 * @param value
	 *            indicates which angle value will be asgined.
	 */
	@Override
	public void setValue(int unit, double value) {
		// Raw values are only accepted already in cos/tan form (CosDelta = 2, TanPsi = 3);
		// getValue2 only knows how to decode these two units.
		if (unit != CosDelta && unit != TanPsi) {
			throw new IllegalArgumentException("ElliAngle::Unknown  unit" + " (qualified units =2,3): " + unit);
		}
		m_unit = unit;
		m_cosTan = value;
	}

	/**
	 * The method for setting the value from an Angle object. Only the units Delta and Psi are accepted, otherwise an IllegalArgumentException will be
	 * thrown.
	 * 
	 * @param unit
	 *            indicates which angle(see the constants in this class) value will be asgined.
	 * @param value
	 *            indicates which angle value will be asgined.
	 */
	public void setDPValue(int unit, Angle value) {
		double phi = 0.0;

		if (unit == Delta) {
			phi = value.getValue(Angle.RAD);
			// getValue(0) is used directly as the cosine argument, so it must be in radians, while
			// the bidrant test below compares getValue(1) against 180, i.e. degrees.
			m_cosTan = Math.cos(phi);
			if (value.getValue(Angle.DEG) > 180.0) bidrant = 2;
			else bidrant = 1;
			m_unit = CosDelta;
		}
		else if (unit == Psi) {
			phi = value.getValue(Angle.RAD);
			// Psi is folded into 0..pi/2 so that tan stays non-negative, e.g. 2.0 rad becomes pi -
			// 2.0 = 1.14 rad.
			if (phi < 0) phi = -phi;
			if (phi > Math.PI / 2) phi = -(phi - Math.PI);
			// Exactly pi/2 would make tan blow up to a huge value, so it is pulled back by 0.01
			// rad.
			if (phi == Math.PI / 2) phi = phi - 0.01;
			m_cosTan = Math.tan(phi);
			m_unit = TanPsi;
		}
		else {
			throw new IllegalArgumentException("ElliAngle::Unknown  unit" + " (qualified units =0,1): " + unit);
		}
	}

	/**
	 * This method returns the stored value, cos(Delta) or tan(Psi).
	 * 
	 * @return The return is the value given in 'double' type.
	 */
	public double getValue() {
		return m_cosTan;
	}

	/**
	 * This method returns the angle value in degrees.
	 * 
	 * @return the angle in degrees
	 */
	@Override
	public double getValue2() {
		return getValue2(1);
	}

	/**
	 * This method returns the angle value of your ElliAngle type.
	 * 
	 * @param qualifyValue
	 *            1 returns the angle in degrees, COS_TAN returns the stored value, otherwise the angle is returned in radian.
	 * 
	 * @return the angle value
	 */
	@Override
	public double getValue2(int qualifyValue) {
		// if alternative value is requested...
		if (qualifyValue == COS_TAN) return getValue();

		double result = 0;
		if (m_unit == CosDelta) {
			// acos gives 0..pi; only under the "full" Delta convention does bidrant 2 turn this
			// into 2*pi minus the angle, e.g. 90 degrees becomes 270.
			result = Math.acos(m_cosTan);
			if (bidrant == 2 && TFProperties.Delta_Convention.equals("full")) result = (2 * Math.PI) - result;
		}
		else if (m_unit == TanPsi) {
			double tmp = Math.atan(m_cosTan);
			if (tmp > Math.PI / 4 && TFProperties.Psi_Convention.equals("half")) {
				result = (Math.PI / 2) - tmp;
			}
			else {
				result = tmp;
			}

		}

		// Only qualifier 1 converts to degrees; every other qualifier except COS_TAN, including 0,
		// returns radians.
		if (qualifyValue == 1) { // change the unit from rad to degrees
			final double GRADtoRAD = Math.PI / 180;
			result = result / GRADtoRAD;
		}
		// or otherwise, the radian value will be returned...
		return result;
	}

	/**
	 * returns the value as Angle object
	 * 
	 * @return Return Angle class for further setting and so on
	 */
	public Angle getDPValue() {
		final Angle result = new Angle();
		// Index 0 of Angle is filled with radians here, matching what setDPValue reads from index
		// 0.
		result.setValue(Angle.RAD, getValue2(0));

		return result;
	}

	/**
	 * This method returns the value of unit, which beeing used in the angle actually.
	 */
	@Override
	public int getUnit() {
		return m_unit;
	}

	/**
	 * override dummy.
	 */
	@Override
	public boolean isAbsolute() {
		return true;
	}

	/**
	 * dummy
	 */
	@Override
	public void setAbsolute() {}

	/**
	 * returns the defined signDigit in the TFConfig object
	 */
	@Override
	public int getSignDigit(int displayFormat) {
		// take the correct setting in the Configuration with 'significance' digits to round to
		final int result = getSDigit(displayFormat, m_type);
		return result;
	}

	/**
	 * sets sign digits to be recalculated.
	 */
	public static void resetSDigits() {
		// The caches are rebuilt filled with -1, so the next getSDigit calls read the
		// configuration again.
		signDigitsNormal = new int[Label.length];
		Arrays.fill(signDigitsNormal, -1);
		signDigitsAlt = new int[Label.length];
		Arrays.fill(signDigitsAlt, -1);
	}

	public static int getSDigit(int displayFormat, int pType) {
		// to avoid too many file readings in the resources (properties).
		int result = 0;
		// Each case reads its config entry only on the first call while the cache still holds -1
		// and keeps the result afterwards. Reflectance uses 506..509 and transmittance uses
		// 510..513. A pType other than these two reads the transmittance cache, which may still be
		// -1.
		switch (displayFormat) {
			// Cases 6, 7, 12 and 13 are caught here together with the basic units, so the same
			// formats in the nested switch below are never reached.
			case Delta:
			case ElliDerivConstants.Delta:
				if (pType == REFLECTANCE && signDigitsNormal[0] == -1) {
					signDigitsNormal[0] = TFPropMgr.instance().getConfig(null).getSignificantDigits(TFProperties.DEFAULT_DELTA_DIGITS);
				}
				else if (pType == TRANSMITTANCE && signDigitsAlt[0] == -1) {
					signDigitsAlt[0] = TFPropMgr.instance().getConfig(null).getSignificantDigits(TFProperties.DEFAULT_DELTA_T_DIGITS);
				}
				result = (pType == REFLECTANCE) ? signDigitsNormal[0] : signDigitsAlt[0];
				break;
			case Psi:
			case ElliDerivConstants.Psi:
				if (pType == REFLECTANCE && signDigitsNormal[1] == -1) {
					signDigitsNormal[1] = TFPropMgr.instance().getConfig(null).getSignificantDigits(TFProperties.DEFAULT_PSI_DIGITS);
				}
				else if (pType == TRANSMITTANCE && signDigitsAlt[1] == -1) {
					signDigitsAlt[1] = TFPropMgr.instance().getConfig(null).getSignificantDigits(TFProperties.DEFAULT_PSI_T_DIGITS);
				}
				result = (pType == REFLECTANCE) ? signDigitsNormal[1] : signDigitsAlt[1];
				break;
			case CosDelta:
			case ElliDerivConstants.Cos:
				if (pType == REFLECTANCE && signDigitsNormal[2] == -1) {
					signDigitsNormal[2] = TFPropMgr.instance().getConfig(null).getSignificantDigits(TFProperties.DEFAULT_COSDELTA_DIGITS);
				}
				else if (pType == TRANSMITTANCE && signDigitsAlt[2] == -1) {
					signDigitsAlt[2] = TFPropMgr.instance().getConfig(null).getSignificantDigits(TFProperties.DEFAULT_COSDELTA_T_DIGITS);
				}
				result = (pType == REFLECTANCE) ? signDigitsNormal[2] : signDigitsAlt[2];
				break;
			case TanPsi:
			case ElliDerivConstants.Tan:
				if (pType == REFLECTANCE && signDigitsNormal[3] == -1) {
					signDigitsNormal[3] = TFPropMgr.instance().getConfig(null).getSignificantDigits(TFProperties.DEFAULT_TANPSI_DIGITS);
				}
				else if (pType == TRANSMITTANCE && signDigitsAlt[3] == -1) {
					signDigitsAlt[3] = TFPropMgr.instance().getConfig(null).getSignificantDigits(TFProperties.DEFAULT_TANPSI_T_DIGITS);
				}
				result = (pType == REFLECTANCE) ? signDigitsNormal[3] : signDigitsAlt[3];
				break;
			default:
				// map further display formats to the basic angle types
				int qua = -1;
				switch (displayFormat) {
					case ElliDerivConstants.Delta:
					case ElliDerivConstants.Delta_T:
						qua = Delta;
						break;
					case ElliDerivConstants.Psi:
					case ElliDerivConstants.Psi_T:
						qua = Psi;
						break;
					case ElliDerivConstants.Cos:
					case ElliDerivConstants.Cos_T:
						qua = CosDelta;
						break;
					case ElliDerivConstants.Tan:
					case ElliDerivConstants.Tan_T:
						qua = TanPsi;
						break;
					default:
						return 4;
				}
				result = getSDigit(qua, REFLECTANCE);

		}
		return result;

	}

	/**
	 * return the double value in the string format, rounded to the significant digits.
	 */
	@Override
	public String getDisplayValue(int qualifier) {
		return UtilsLeo.trimDoubleToString(getValue2(qualifier), getSignDigit(qualifier));
	}

	/**
	 * A function which allows the comparison of the ElliAngle data with other ElliAngle data structures.
	 * 
	 * @param rhs
	 *            A ElliAngle Object to comparing with this ElliAngle Object
	 * @return Returns the result of comparison: 'true' if the ElliAngle Objects are equal. Check that the Values and select units are equal, otherwise
	 *         <i>false</i>
	 * 
	 * @see #lessThanEqual
	 */

	public boolean equals(ElliAngle rhs) {
		// Exact double comparison; bidrant also counts, so two angles with equal cosines but
		// different halves are not equal.
		if (m_cosTan == rhs.m_cosTan && m_unit == rhs.m_unit && bidrant == rhs.bidrant) return true;
		else return false;
	}

	/**
	 * Returns whether the parameter is less than or equal to this angle (compares only value of parameter) always check that the unit of the both angles are
	 * equal, false otherways.
	 */
	public boolean lessThanEqual(ElliAngle rhs) {
		if (this.m_unit == rhs.m_unit) {
			if (this.m_cosTan <= rhs.m_cosTan) return true;
		}
		else return false;

		return false;
	}

	/**
	 * Returns whether the parameter is less than or equal to this angle if the absolute value was taken (compares only value of parameter).
	 */
	public boolean lessThanEqualAbsolute(ElliAngle rhs) {
		if (this.m_unit == rhs.m_unit) {
			if (Math.abs(this.m_cosTan) <= Math.abs(rhs.m_cosTan)) return true;
		}
		else return false;

		return false;
	}

	/**
	 * Returns whether the parameter is less than or equal to this parameter (compares only value of parameter) always check that the unit of the both
	 * angles are equal, false otherways.
	 */
	@Override
	public boolean lessThanEqual(ElliParameter rhs) {
		if (this.m_unit == rhs.getUnit()) {
			// Unlike the ElliAngle overload, this compares the decoded angles in degrees rather
			// than the stored cos/tan values.
			if (this.getValue2() <= rhs.getValue2()) return true;
		}
		else return false;

		return false;
	}

	@Override
	public boolean lessThanEqualAbsolute(ElliParameter rhs) {
		if (this.m_unit == rhs.getUnit()) {
			if (Math.abs(this.getValue2()) <= Math.abs(rhs.getValue2())) return true;
		}
		else return false;

		return false;
	}

	/**
	 * A Function generating a simple String displaying of the Angle.
	 * 
	 * @return Return a String representation of the stored angle value.
	 */
	@Override
	public String toString() {
		// Label is indexed by m_unit, so a unit outside 0..3, for example from importXML, throws
		// here.
		return new String((getValue()) + " " + Label[m_unit]);
	}

	/**
	 * A clone function for the angle objects
	 * 
	 * @return Returns a cloned object of the angle.
	 */
	@Override
	public Object clone() {
		ElliAngle result = null;
		try {
			// The clone is shallow; all fields are primitives, so it is independent of the
			// original.
			result = (ElliAngle) super.clone();
		}
		catch (final CloneNotSupportedException e) {}
		return result;
	}

	/**
	 * Exports the ElliAngle data members into a XML Document. Necessary to write the ImportExport classes like filmstack and so on. The ElliParameter Object
	 * is created wherein each field values as "value", "unit" and "bidrant".
	 * 
	 * @return The built ElliParameter XML Document. This includes the stored angle value, the associated unit and the reconstruction value bidrant for
	 *         cos(Delta)
	 */
	@Override
	public Element exportXML() {
		final Element doc = new Element("ElliParameter");
		doc.addContent(new Element("parameter_type").setText("ElliAngle"));
		doc.addContent(new Element("value").setText(String.valueOf(this.m_cosTan)));
		doc.addContent(new Element("unit").setText(String.valueOf(this.m_unit)));
		doc.addContent(new Element("bidrant").setText(String.valueOf(this.bidrant)));
		return doc;
	}

	/**
	 * Importing the ElliAngle data members from the XML Document. The extracted data will be stored into the member variables of the ElliAngle object.
	 * 
	 * @param doc
	 *            The ElliParameter XML Document include the three imported stored parameters (one value and two integer).
	 * @return The import is successful or not. Returns 'false' in the case where the extraction of the feeding data from the document is not correct, if
	 *         import is successful it returns 'true'.
	 * 
	 * @see #exportXML
	 */
	@Override
	public boolean importXML(Element doc) {
		try {
			m_cosTan = lordano.utils.UtilsLeo.stringToDouble(doc.getChildTextTrim("value"));
			// The unit and bidrant are not validated, so any integer is accepted. A partial
			// failure leaves the fields read before it already overwritten.
			m_unit = Integer.parseInt(doc.getChildTextTrim("unit"));
			bidrant = Integer.parseInt(doc.getChildTextTrim("bidrant"));
			return true;
		}
		catch (final Exception e) {
			return false;
		}
	}
}
