/*
 * Computes the refractive index n and extinction coefficient k of a material from five Parameter
 * objects (Ninf, Eg, A, Ei, Gi). n follows a resonance-shaped expression centred at Ei with width
 * Gi, and k is zero up to Eg. calOC takes the absolute value of every parameter, converts the
 * wavelength to eV and passes them to calcFBOsc. The five fields are reached by integer index
 * (getParameter, changeParameter, setParameter) and by name (error propagation, text and XML), so
 * the strings in ParameterNames serve as keys throughout. Export and import always handle the
 * ParamMaterialBase data first.
 */
package lordano.core.Ellipsometry;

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

public class AmorphousFBOsc extends ParamMaterialBase implements Serializable, Cloneable {
	private static Category logger = Category.getInstance("lordano.core.Ellipsometry.AmorphousFBOsc");

	static final long serialVersionUID = 5678226818244866910L;

	/**
	 * Written as the material_type value by exportText.
	 */
	private static String materialType = "AmorphousFBOsc";

	/** Image icon */
	public static ImageIcon formulaImage = Handler.instance().getImage("AmorphousFBOsc.gif");

	public static final int NINF = 0;
	public static final int EG = 1;
	public static final int A = 2;
	public static final int E = 3;
	public static final int G = 4;
	/**
	 * Indexed by the constants above. The same strings become the Parameter names that importText,
	 * importXML and getAggregateError match against.
	 */
	public static final String[] ParameterNames = { "Ninf", "Eg", "A", "Ei", "Gi" };

	private static double defaultNinf = 1.0;
	private static double defaultEg = 3.0;
	private static double defaultA = 0.1;
	private static double defaultEi = 5.0;
	private static double defaultGi = 0.5;

	protected Parameter m_ninf;
	protected Parameter m_eg;
	protected Parameter m_a;
	protected Parameter m_e;
	protected Parameter m_g;

	public AmorphousFBOsc() {
		this(defaultNinf, defaultEg, defaultA, defaultEi, defaultGi);
	}

	public AmorphousFBOsc(double ninf, double eg, double a, double e, double g) {
		super();

		// Ei keeps four significant digits and the other four parameters keep three.
		m_eg = new Parameter(ParameterNames[EG], eg);
		m_eg.setSignDigit(3);
		m_ninf = new Parameter(ParameterNames[NINF], ninf);
		m_ninf.setSignDigit(3);
		m_a = new Parameter(ParameterNames[A], a);
		m_a.setSignDigit(3);
		m_e = new Parameter(ParameterNames[E], e);
		m_e.setSignDigit(4);
		m_g = new Parameter(ParameterNames[G], g);
		m_g.setSignDigit(3);
	}

	/**
	 * Optical constants at the given photon energy.
	 */
	protected OptCnst calcFBOsc(double eg, double ninf, double a, double e, double g, double energy) {
		// Stays null if anything throws, so callers of calOC may receive null.
		OptCnst optCnst = null;
		try {
			double ei_eg = e - eg;
			double en = ei_eg * ei_eg;
			double ed = g * g;
			double cd = (energy - e) * (energy - e) + ed;
			// Precedence gives ((a*(ed-en))/g)*(energy-e). With the defaults at energy 4.0:
			// ei_eg=2, en=4, ed=0.25 and cd=1.25. The first term is 0.1*(-3.75)/0.5*(-1)=0.75 and
			// the second is 0.2, so n=1+0.95/1.25=1.76. A g of zero gives a non-finite double here
			// rather than an exception.
			double n = ninf + (a * (ed - en) / g * (energy - e) + a * 2.0 * g * ei_eg) / cd;

			// Only use the K term, when energy > Eg.
			double k1 = energy > eg ? a * (energy - eg) * (energy - eg) / cd : 0.0;

			// With the defaults at 4.0 eV, k1=0.1*1/1.25=0.08. At energy equal to Eg the strict
			// comparison still gives k 0.
			optCnst = new OptCnst(OptCnst.RI_O, n, k1);
		}
		catch (Throwable r) {
			logger.error("Problem calculating Opt. constant of AmorphousFBOsc material", r);
		}
		return optCnst;
	}

	// Parameters are used as absolute values.
	public OptCnst calOC(Wavelength w) {
		OptCnst optcnst = null;
		try {
			// A negative fitted value therefore behaves exactly like its positive counterpart in
			// the optics.
			optcnst = calcFBOsc(
					(Math.abs(m_eg.getValue())),
					(Math.abs(m_ninf.getValue())),
					(Math.abs(m_a.getValue())),
					(Math.abs(m_e.getValue())),
					(Math.abs(m_g.getValue())),
					w.getValue(Wavelength.EV));
		}
		catch (Throwable r) {
			logger.error("Problem calculating Opt. constant of TL oscillator", r);
		}
		return optcnst;
	}

	public ImageIcon getFormulaImage() {
		return formulaImage;
	}

	public String getMaterialType() {
		return materialType;
	}

	public Parameter getParameter(int index, int v) {
		Parameter p = null;
		// The second argument is not used. Any index outside 0..4 returns null.
		switch (index) {
			case NINF :
				p = m_ninf;
				break;
			case EG :
				p = m_eg;
				break;
			case A :
				p = m_a;
				break;
			case E :
				p = m_e;
				break;
			case G :
				p = m_g;
				break;
			default :
		}
		return p;
	}

	public String getParameterName(int v, int e) {
		// Only v selects the name, and a value outside 0..4 throws ArrayIndexOutOfBoundsException.
		return ParameterNames[v];
	}

	public Parameter getParameter(int i) {
		return getParameter(i, 0);
	}

	public String getParameterName(int v) {
		return getParameterName(v, 0);
	}

	protected Collection getAllParameters() {
		// The list order is Eg, Ninf, A, Ei, Gi, which differs from the index constants. The
		// superclass then appends its own displayed entries.
		ArrayList c = new ArrayList(5);
		c.add(m_eg);
		c.add(m_ninf);
		c.add(m_a);
		c.add(m_e);
		c.add(m_g);
		super.appendDisplayedOC(c);
		return c;
	}

	public Enumeration parameters() {
		return Collections.enumeration(getAllParameters());
	}

	public int getNumParameters() {
		return ParameterNames.length;
	}

	public boolean changeParameter(Parameter p, int index) {
		// The result is true in every case, including indices that match no field and leave the
		// material unchanged.
		if (index < this.getNumParameters()) {
			switch (index) {
				case NINF :
					m_ninf = p;
					break;
				case EG :
					m_eg = p;
					break;
				case A :
					m_a = p;
					break;
				case E :
					m_e = p;
					break;
				case G :
					m_g = p;
					break;
				default :
			}
		}
		return true;
	}

	public void setParameter(int index, double v, int units) {
		// Units only flow through to getParameter, which ignores them, so v is stored as given.
		Parameter p = getParameter(index, units);
		if (p != null)
			p.setValue(v);
	}

	public boolean isDielectric() {
		return false;
	}

	public boolean hasCalcParameters() {
		boolean hasCalc = false;
		// True as soon as any one of the five parameters is flagged for calculation.
		if (m_eg.isCalculate())
			hasCalc = true;
		else if (m_ninf.isCalculate())
			hasCalc = true;
		else if (m_a.isCalculate())
			hasCalc = true;
		else if (m_e.isCalculate())
			hasCalc = true;
		else if (m_g.isCalculate())
			hasCalc = true;
		return hasCalc;
	}

	public ArrayList getCalcParameters() {
		ArrayList c = new ArrayList();
		if (m_eg.isCalculate())
			c.add(m_eg);
		if (m_ninf.isCalculate())
			c.add(m_ninf);
		if (m_a.isCalculate())
			c.add(m_a);
		if (m_e.isCalculate())
			c.add(m_e);
		if (m_g.isCalculate())
			c.add(m_g);
		return c;
	}

	public double[] getAggregateError(String param[], double values[], Wavelength w, int num) {
		// Index 0 and 1 hold the n and k results. These zeros are returned untouched when no
		// parameter is being fitted.
		double agVariance[] = { 0.0, 0.0 };
		if (!hasCalcParameters())
			return agVariance;
		// values[i] is paired with param[i], so values must be at least as long as param. Names
		// matching none of the five fields are skipped.
		int len = param.length;
		// Computed once at w and shared by every getPropagatedError call below.
		OptCnst oc = calOC(w);
		// calculate aggregate error for n and k
		for (int i = 0; i < len; i++) {
			if (param[i].equals(m_eg.getName()))
				getPropagatedError(agVariance, m_eg, values[i], num, w, oc);
			else if (param[i].equals(m_ninf.getName()))
				getPropagatedError(agVariance, m_ninf, values[i], num, w, oc);
			else if (param[i].equals(m_a.getName()))
				getPropagatedError(agVariance, m_a, values[i], num, w, oc);
			else if (param[i].equals(m_e.getName()))
				getPropagatedError(agVariance, m_e, values[i], num, w, oc);
			else if (param[i].equals(m_g.getName()))
				getPropagatedError(agVariance, m_g, values[i], num, w, oc);
		}
		return agVariance;
	}

	public void exportText(StringBuffer data) {
		// Each pair is written as name=display value followed by Constants.SEPARATOR, after the
		// superclass block, using the same names importText looks up.
		super.exportText(data);
		data.append("material_type");
		data.append('=');
		data.append(getMaterialType());
		data.append(Constants.SEPARATOR);
		data.append(m_eg.getName());
		data.append('=');
		data.append(m_eg.getDisplayValue());
		data.append(Constants.SEPARATOR);
		data.append(m_ninf.getName());
		data.append('=');
		data.append(m_ninf.getDisplayValue());
		data.append(Constants.SEPARATOR);
		data.append(m_a.getName());
		data.append('=');
		data.append(m_a.getDisplayValue());
		data.append(Constants.SEPARATOR);
		data.append(m_e.getName());
		data.append('=');
		data.append(m_e.getDisplayValue());
		data.append(Constants.SEPARATOR);
		data.append(m_g.getName());
		data.append('=');
		data.append(m_g.getDisplayValue());
		data.append(Constants.SEPARATOR);
	}

	public boolean importText(Properties props) {
		boolean success = true;
		try {
			// Parameters are set one by one, so if a later one fails to parse, the earlier ones
			// keep their new values and the result is false.
			super.importText(props);
			m_eg.setValue(UtilsLeo.stringToDouble(props.getProperty(m_eg.getName())));
			m_ninf.setValue(UtilsLeo.stringToDouble(props.getProperty(m_ninf.getName())));
			m_a.setValue(UtilsLeo.stringToDouble(props.getProperty(m_a.getName())));
			m_e.setValue(UtilsLeo.stringToDouble(props.getProperty(m_e.getName())));
			m_g.setValue(UtilsLeo.stringToDouble(props.getProperty(m_g.getName())));
		}
		catch (Exception e) {
			success = false;
			logger.error("Problem import text data for AmorphousFB material", e);
		}
		return success;

	}
	/**
	* <p>Adds the oscillator parameters to the element built by the superclass.</p>
	*/
	public Element exportXML() {
		Element e = super.exportXML();
		e.addContent(m_eg.exportXML());
		e.addContent(m_ninf.exportXML());
		e.addContent(m_a.exportXML());
		e.addContent(m_e.exportXML());
		e.addContent(m_g.exportXML());
		return e;
	}

	/**
	 * <p>Imports the superclass data and the oscillator parameters.</p>
	 * @return true if successful, otherwise false.
	 * @see org.jdom.Element#getChildren
	 */
	public boolean importXML(Element e) {
		// A false from the superclass is kept even when every parameter below imports.
		boolean status = super.importXML(e);
		try {
			List plist = e.getChildren("parameter");
			// No parameter children at all counts as failure, and the current values stay in
			// place.
			if (plist == null || plist.isEmpty()) {
				status = false;
			}
			else {
				Iterator itr = plist.iterator();
				Element parameter = null;
				while (itr.hasNext()) {
					parameter = (Element) itr.next();
					// Elements are matched on their trimmed name child. Unknown names are ignored
					// and a parameter absent from the XML keeps its current value.
					if (m_eg.getName().equals(parameter.getChildTextTrim("name"))) {
						m_eg.importXML(parameter);
					}
					else if (m_ninf.getName().equals(parameter.getChildTextTrim("name"))) {
						m_ninf.importXML(parameter);
					}
					else if (m_a.getName().equals(parameter.getChildTextTrim("name"))) {
						m_a.importXML(parameter);
					}
					else if (m_e.getName().equals(parameter.getChildTextTrim("name"))) {
						m_e.importXML(parameter);
					}
					else if (m_g.getName().equals(parameter.getChildTextTrim("name"))) {
						m_g.importXML(parameter);
					}
				}
			}

		}
		catch (Exception r) {
			status = false;
			logger.error("Problem importing...", r);
		}
		return status;
	}

	public Object clone() throws CloneNotSupportedException {
		AmorphousFBOsc obj = (AmorphousFBOsc) super.clone();
		// Clones each Parameter so the copy and the original do not share the objects that fitting
		// and import modify.
		obj.m_eg = (Parameter) m_eg.clone();
		obj.m_ninf = (Parameter) m_ninf.clone();
		obj.m_g = (Parameter) m_g.clone();
		obj.m_a = (Parameter) m_a.clone();
		obj.m_e = (Parameter) m_e.clone();
		return obj;
	}

	public static void main(String[] argv) {
		Handler.instance().configureLog();

		AmorphousFBOsc pm = new AmorphousFBOsc();
		// At 4.0 eV the defaults give n 1.76 and k 0.08, as traced in calcFBOsc.
		OptCnst oc = pm.calOC(new Wavelength(Wavelength.EV, 4.0));
	}
}
