/*
 * Extends the Tauc-Lorentz model with a Drude free-carrier term built from two extra parameters, P
 * and Tau; calOC computes the base oscillator result and subtracts that term. P and Tau can be
 * reached in two ways: by the constant indices P=5 and Tau=6, or by a flat index where they come
 * right after the base parameters. Parameter enumeration, the calculate-flag checks, error
 * propagation, cloning, and text and XML export and import each run the base-class step first and
 * then handle P and Tau, so the two Drude parameters always come last.
 */
package lordano.core.Ellipsometry;

import VisualNumerics.math.Complex;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.ImageIcon;

import org.apache.log4j.Category;
import org.jdom.Element;

import lordano.core.Math.Parameter;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

/**
 * This class implements the Tauc-Lorentz oscillator and the Drude contribution (free carriers response at low energy)
 */
public class TaucLorentzDrude extends TaucLorentz implements Serializable, Cloneable {

	private static final long serialVersionUID = -6984762778423109293L;

	private static Category log = Category.getInstance("lordano.core.Ellipsometry.TaucLorentzDrude");

	/**
	 * Loaded once, when the class is loaded, through the shared Handler instance; every model
	 * shares it.
	 */
	public static ImageIcon formulaImage = Handler.instance()
			.getImage("tauc_lorentz_drude_small.gif");

	/**
	 * Display label only; the Parameter objects themselves are named "P" and "Tau", and text and
	 * XML import match on those names.
	 */
	public static String ParameterPName = "Ep²";

	public static String ParameterTauName = "τ";

	public static final int P = 5;

	public static final int Tau = 6;

	// default values for the superclass (TL)
	private static double defaultEinf = 3.8751;

	private static double defaultEg = 1.1665;

	private static double defaultEo = 6.7794;

	private static double defaultA = 160.65;

	private static double defaultC = 6.16;

	//Drude parameters
	private Parameter m_P;

	private Parameter m_Tau;

	/**
	 * Drude parameters are initialized to some defaults
	 * 
	 */
	public TaucLorentzDrude() {
		super(defaultEinf, defaultEg, defaultEo, defaultA, defaultC);
		// The Drude starting values are the same whichever constructor runs; only the Tauc-Lorentz
		// values come from the caller.
		initDrudeParameters(0.43241, 6.1275);
	}

	public TaucLorentzDrude(double einf, double eg, double eo, double aa, double cc) {
		super(einf, eg, eo, aa, cc);
		initDrudeParameters(0.43241, 6.1275);
	}

	private void initDrudeParameters(double valP, double valTau) {
		m_P = new Parameter("P", valP);
		m_P.setSignDigit(4);
		m_Tau = new Parameter("Tau", valTau);
		m_Tau.setSignDigit(4);
	}

	public String getMaterialType() {
		return "Tauc-Lorentz-Drude Oscillator";
	}

	/**
	 * Overwrite for Tauc Lorentz-Drude oscillator model
	 */
	public ImageIcon getFormulaImage() {
		return formulaImage;
	}

	public Parameter getP() {
		return m_P;
	}

	public Parameter getTau() {
		return m_Tau;
	}

	public void setP(double value) {
		m_P.setValue(value);
	}

	public void setTau(double value) {
		m_Tau.setValue(value);
	}

	/**
	 * Indices below P go to the base class, 5 returns P, 6 returns Tau, and any higher index
	 * returns null.
	 */
	public Parameter getParameter(int parameterIndex, int unit) {
		Parameter param = null;
		if (parameterIndex < P) {
			param = super.getParameter(parameterIndex, unit);
		} else {
			if (parameterIndex == P)
				param = m_P;
			else if (parameterIndex == Tau)
				param = m_Tau;
		}
		return param;
	}

	public String getParameterName(int parameterIndex, int unit) {
		String pName = "";
		if (parameterIndex < P) {
			pName = super.getParameterName(parameterIndex, unit);
		} else {
			if (parameterIndex == P)
				pName = ParameterPName;
			else if (parameterIndex == Tau)
				pName = ParameterTauName;
		}
		return pName;
	}

	/**
	 * This flat index puts the Drude parameters last: the base parameters keep their indices, then
	 * P follows them and Tau comes after P.
	 */
	public String getParameterName(int parameterIndex) {
		String pname;
		// Uses super.getNumParameters() on purpose: the override below adds 2, and calling it here
		// would move P and Tau two places past the end. For example, with a base count of 5, index
		// 5 gives P, 6 gives Tau and 0 to 4 go to the base class.
		if (parameterIndex == super.getNumParameters()) {
			pname = getParameterName(P, 0);
		} else {
			if (parameterIndex == super.getNumParameters() + 1) {
				pname = getParameterName(Tau, 0);
			} else {
				pname = super.getParameterName(parameterIndex);
			}
		}
		return pname;
	}

	public Parameter getParameter(int parameterIndex) {
		Parameter param;
		if (parameterIndex == super.getNumParameters()) {
			param = getParameter(P, 0);
		} else {
			if (parameterIndex == super.getNumParameters() + 1) {
				param = getParameter(Tau, 0);
			} else {
				param = super.getParameter(parameterIndex);
			}
		}
		return param;
	}

	/**
	 * Calculate optical constants for this custom model
	 * 
	 * @param wavelength
	 */
	public OptCnst calOC(Wavelength wavelength) {
		double ev = wavelength.getValue(Wavelength.EV);
		// Builds the Drude denominator Tau·E² − iE, where E is the photon energy in eV. At E = 2
		// this is 4·Tau − 2i.
		Complex hbar_hbarT = Complex.subtract(m_Tau.getValue() * Math.pow(ev, 2),
				new Complex(0, ev));
		// The value of P is squared here, matching the "Ep²" label, so CD = Tau·P² / (Tau·E² −
		// iE).
		Complex CD = Complex.divide(Complex.multiply(m_Tau.getValue(), new Complex(m_P.getValue()
				* m_P.getValue())), hbar_hbarT);
		OptCnst ocCorrect = calTLOsc(wavelength);
		// Relies on OptCnst being usable as a Complex, so the Drude term is subtracted from the
		// real and imaginary parts together.
		Complex ToT = Complex.subtract(ocCorrect, CD);
		return new OptCnst(OptCnst.DC_P, ToT.re, ToT.im);
	}

	/**
	 * Get the enumeration parameters for this model
	 */
	public Enumeration parameters() {
		Collection parameters = super.getAllParameters();
		parameters.add(m_P);
		parameters.add(m_Tau);
		return Collections.enumeration(parameters);
	}

	/**
	 * Get the number of total parameters, overwrite this
	 */
	public int getNumParameters() {
		return super.getNumParameters() + 2;
	}

	/**
	 * @param newParam
	 * @param parameterIndex
	 */
	public boolean changeParameter(Parameter newParam, int parameterIndex) {
		boolean ret = true;
		// Indices from the base count up to one less than getNumParameters() replace P or Tau. Any
		// higher index changes nothing and still returns true.
		if (parameterIndex < super.getNumParameters()) {
			ret = super.changeParameter(newParam, parameterIndex);
		} else { //these are custom parameters
			if (parameterIndex < getNumParameters()) {
				if (parameterIndex == super.getNumParameters())
					m_P = newParam;
				else
					m_Tau = newParam;
			}
		}
		return ret;
	}

	/**
	 * Return all calc. parameters
	 */
	public ArrayList getCalcParameters() {
		ArrayList ret = super.getCalcParameters();
		if (m_P.isCalculate()) {
			ret.add(m_P);
		}
		if (m_Tau.isCalculate()) {
			ret.add(m_Tau);
		}
		return ret;
	}

	/**
	 * Return true if at least one parameter is set "Calculate"
	 */
	public boolean hasCalcParameters() {
		boolean ret = false;
		if (super.hasCalcParameters()) {
			ret = true;
		} else {
			if (m_P.isCalculate()) {
				ret = true;
			} else if (m_Tau.isCalculate()) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * All oscillators are non-dielectric
	 */
	public boolean isDielectric() {
		return false;
	}

	/**
	 * Convert to an anisotropic material
	 */
	public AnisotropicMaterial toAnisotropic(int type) {
		return null;
	}

	/**
	 * Propagate the differences in all level of parameters as a parent oscillator
	 */
	public double[] getAggregateError(String[] parameterNames, double[] errors,
			Wavelength wavelength, int propagationMethod) {
		double[] ret = { 0, 0 };
		// calOC is evaluated once, and the same optical constants are passed to every Drude
		// propagation call below.
		OptCnst oc = calOC(wavelength);
		ret = super.getAggregateError(parameterNames, errors, wavelength, propagationMethod);
		// Errors are matched by the Parameter names "P" and "Tau". The loop runs only when at
		// least one of them is flagged for calculation, and each match passes ret, the parameter
		// and its error to getPropagatedError.
		if (m_P.isCalculate() || m_Tau.isCalculate()) {
			int n = parameterNames.length;
			for (int i = 0; i < n; i++) {
				if (parameterNames[i].equals(m_P.getName()))
					getPropagatedError(ret, m_P, errors[i], propagationMethod, wavelength, oc);
				if (parameterNames[i].equals(m_Tau.getName()))
					getPropagatedError(ret, m_Tau, errors[i], propagationMethod, wavelength, oc);
			}
		}
		return ret;
	}

	public Object clone() throws CloneNotSupportedException {
		TaucLorentzDrude obj = (TaucLorentzDrude) super.clone();
		// Deep-copies both Drude parameters, so changing the clone's values or flags does not
		// touch the source model.
		obj.m_P = (Parameter) m_P.clone();
		obj.m_Tau = (Parameter) m_Tau.clone();
		return obj;
	}

	// ------------------- These methods for exporting/importing material properties as text
	public void exportText(StringBuffer sb) {
		super.exportText(sb);
		// Writes name=value pairs using the same names that importText reads back.
		sb.append(m_P.getName());
		sb.append('=');
		sb.append(m_P.getDisplayValue());
		sb.append(Constants.SEPARATOR);
		sb.append(m_Tau.getName());
		sb.append('=');
		sb.append(m_Tau.getDisplayValue());
		sb.append(Constants.SEPARATOR);
	}

	public boolean importText(Properties props) {
		boolean ret = true;
		try {
			super.importText(props);
			// Any exception while reading, for example a missing key or a value that cannot be
			// parsed, makes the method return false and logs the error.
			m_P.setValue(UtilsLeo.stringToDouble(props.getProperty(m_P.getName())));
			m_Tau.setValue(UtilsLeo.stringToDouble(props.getProperty(m_Tau.getName())));
		} catch (Exception e) {
			ret = false;
			log.error("Problem import text data for HOscillator material", e);
		}
		return ret;
	}

	/**
	 * @return xml element containing data
	 */
	public Element exportXML() {
		Element element = super.exportXML();
		element.addContent(m_P.exportXML());
		element.addContent(m_Tau.exportXML());
		return element;
	}

	public boolean importXML(Element el) {
		boolean ret = super.importXML(el);
		try {
			// The Drude values are found by matching each "parameter" child's trimmed "name" text
			// against "P" and "Tau". If there are no such children, the result is false.
			List paramElements = el.getChildren("parameter");
			if (paramElements != null && !paramElements.isEmpty()) {
				Iterator iter = paramElements.iterator();
				while (iter.hasNext()) {
					Element paramElement = (Element) iter.next();
					if (m_P.getName().equals(paramElement.getChildTextTrim("name"))) {
						m_P.importXML(paramElement);
					} else if (m_Tau.getName().equals(
							paramElement.getChildTextTrim("name"))) {
						m_Tau.importXML(paramElement);
					}
				}
			} else {
				ret = false;
			}
		} catch (Exception e) {
			ret = false;
			log.error("Importing problem...", e);
		}
		return ret;
	}

	public static void main(String[] args) {
		Handler.instance().configureLog();
		TaucLorentzDrude drude = new TaucLorentzDrude(defaultEinf, defaultEg, defaultEo,
				defaultA, defaultC);
		// Set in eV, so the minimum is the higher energy (6 eV) and the maximum is the lower one
		// (0.9 eV).
		drude.setMinWavelength(new Wavelength(Wavelength.EV, 6.0));
		drude.setMaxWavelength(new Wavelength(Wavelength.EV, 0.9));
		Wavelength[] wavelengthElem = drude.getWavelengths();
		for (int i = 0; i < wavelengthElem.length; i++) {
			OptCnst oc = drude.calOC(wavelengthElem[i]);
			log.info("Wavelength(eV)= " + wavelengthElem[i].getValue(3));
			log.info("OptCnst:n= " + oc.getValue1(3) + " k= "
					+ oc.getValue2(3));
		}
	}
}
