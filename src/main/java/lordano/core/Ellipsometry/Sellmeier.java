package lordano.core.Ellipsometry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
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
 * Implements the material Sellmeier. Supports up to 5 oscillators!
 */
public class Sellmeier
	extends ParamMaterialBase
	implements Serializable, Cloneable {
	/*------------------------------------------------------
	***  Static fields
	*/

	/** The image of formula that describe the material */
	private static ImageIcon formulaImage =
		Handler.instance().getImage("sellmeier.gif");

	/** The logger for this class */
	private static Category logger3 =
		Category.getInstance("lordano.core.Ellipsometry.Sellmeier");

	/** Index for parameter Amplitude. */
	public static final int A = 0;
	/** Index for parameter Resonance. */
	public static final int L = 1;

	/** Default value for amplitude. */
	private static final double defaultA[] = { 0.6962, 0.4079, 0.8975 };
	/** Default value for resonance. */
	private static final double defaultL[] = { 0.0684, 0.1162, 9.8962 };

	/** Indexes for the Oscillators. */
	protected static String[] OscIndex = {
		"\u2080",
		"\u2081",
		"\u2082",
		"\u2083",
		"\u2084" };

	/** Parameter names. */
	public static String[] ParameterANames =
		{
			"A" + OscIndex[0],
			"A" + OscIndex[1],
			"A" + OscIndex[2],
			"A" + OscIndex[3],
			"A" + OscIndex[4]};

	/** Parameter names. */
	public static String[] ParameterLNames =
		{
			"L" + OscIndex[0],
			"L" + OscIndex[1],
			"L" + OscIndex[2],
			"L" + OscIndex[3],
			"L" + OscIndex[4]};

    /*------------------------------------------------------
	***  Fields
	 */

    /**
	 * Serial version ID for this class.
	 */
    private static final long serialVersionUID = 1903901318225561916L;

	/*------------------------------------------------------
	***  Instance fields
	*/
	/** The oscillators' Amplitude parameters. */
	protected Parameter[] m_A;
	/** The oscillators' resonance parameters. */
	protected Parameter[] m_L;

	/** The number of oscillators (max. 5) */
	protected int m_NumOsc;

	/**
	 * Builds a material with one oscillator per entry of AValues; LValues must be at least as
	 * long, and the unit is set before any parameter is created.
	 */
	public Sellmeier(double AValues[], double LValues[]) {
		super();
		setUnit(2);
		m_NumOsc = AValues.length;
		initParameters(AValues, LValues);
	}

	/**
	 * Defaults to three oscillators taken from the static default tables.
	 */
	public Sellmeier() {
		this(defaultA, defaultL);
	}

	/**
	 * Creates a new instance that copies the parameters of the passed Sellmeier.
	 * 
	 * @param s The Sellmeier to read the parameters from.
	 */
	public Sellmeier(Sellmeier s) {
		// The copy gets its own arrays, but the Parameter objects in them are the same instances
		// as in s, so changing one changes both.
		super(s);
		m_NumOsc = s.m_NumOsc;
		m_A = new Parameter[m_NumOsc];
		m_L = new Parameter[m_NumOsc];
		System.arraycopy(s.m_A, 0, m_A, 0, m_NumOsc);
		System.arraycopy(s.m_L, 0, m_L, 0, m_NumOsc);
	}

	/**
	 * Recreates both arrays at the current m_NumOsc, so m_NumOsc has to be set first; any earlier
	 * Parameter objects are dropped.
	 */
	private void initParameters(double aValues[], double LValues[]) {
		m_A = new Parameter[m_NumOsc];
		m_L = new Parameter[m_NumOsc];
		for (int i = 0; i < m_NumOsc; i++) {
			// The names written here ("A0", "L1", ...) are the keys used by text import and by
			// name matching in error aggregation and XML import, not the subscripted display
			// names.
			m_A[i] = new Parameter("A" + i, aValues[i]);
			m_A[i].setSignDigit(8);
			m_L[i] = new Parameter("L" + i, LValues[i]);
			m_L[i].setSignDigit(8);
		}
	}

	/** @see OpticalProperties#getMaterialType()
	 */
	@Override
	public String getMaterialType() {
		return "Sellmeier";
	}

	/** @see OpticalProperties#getFormulaImage()
	 */
	@Override
	public ImageIcon getFormulaImage() {
		return formulaImage;
	}

	/** @see lordano.core.Ellipsometry.Material#getParameterName(int i) 
	 */
	@Override
	public String getParameterName(int type, int i) {
		String pName = "";
		switch (type) {
			case A :
				pName = ParameterANames[i];
				break;
			case L :
				pName = ParameterLNames[i];
				break;
		}
		return pName;
	}

	/** @see lordano.core.Ellipsometry.Material#getParameterName(int i)
	 */
	@Override
	public String getParameterName(int i) {
		// map the flat index to an oscillator and a parameter type
		// (A and L alternate for each oscillator)
		String pName = "";

		// Flat index i is taken two per oscillator: oscillator n owns indices 2n and 2n+1, and
		// i-2n gives type A (0) or L (1). For example, i=3 gives type L of oscillator 1. An index
		// past 2*m_NumOsc gives an empty name.
		for (int n = 0; n < m_NumOsc; n++)
			if (i < 2 * (n + 1)) {
				pName = getParameterName(i - 2 * n, n);
				break;
			}

		return pName;
	}

	/** Returns the number of oscillators used for this material. */
	public int getNumOsc() {
		return m_NumOsc;
	}

	/** Changes the number of oscillators for this material.
	 * 
	 * @param numOsc The new number of oscillators. Numbers greater than 5
	 * are ignored.
	 */
	public void setNumOsc(int numOsc) {
		// validate
		if (m_NumOsc == numOsc || numOsc > 5)
			return;
		// The smaller of the old and new counts is kept in l, and that many existing parameters
		// are carried over.
		Parameter tmpA[] = new Parameter[numOsc];
		Parameter tmpL[] = new Parameter[numOsc];
		int l = m_NumOsc;
		if (numOsc < m_NumOsc)
			l = numOsc;
		System.arraycopy(m_A, 0, tmpA, 0, l);
		System.arraycopy(m_L, 0, tmpL, 0, l);
		// On growth, all arrays are rebuilt with value 1 and then the kept parameters are copied
		// back over the first l slots, so only the new oscillators start at 1. On shrink, m_A and
		// m_L keep their old length; only m_NumOsc limits which entries are used.
		if (numOsc > m_NumOsc) {
			double a[] = new double[numOsc];
			double b[] = new double[numOsc];
			Arrays.fill(a, 1);
			Arrays.fill(b, 1);
			m_NumOsc = numOsc;
			initParameters(a, b);
		} else
			m_NumOsc = numOsc;
		System.arraycopy(tmpA, 0, m_A, 0, l);
		System.arraycopy(tmpL, 0, m_L, 0, l);
	}

	/** Calculates the squared refractive index (n^2) for a given wavelength
	* and a given set of A and L paramters.
	*
	* @param lam wave length.
	* @param a set of A parameters
	* @param l set of resonance parameters.
	* @return The value for n^2 for the given wave length.
	*/
	protected double calN(
		Wavelength lam,
		Parameter a[],
		Parameter l[]) {
		double n = 0;

		// The wavelength is read in this material's unit (set to 2 in the constructor), and the L
		// parameters are compared with its square.
		double lv = lam.getValue(getUnit());
		double lv2 = lv * lv;
		double sterm = 0;
		for (int i = 0; i < m_NumOsc; i++)
			sterm += a[i].getValue() * lv2 / (lv2 - l[i].getValue());
		// A sum below -1 would make n^2 negative, so n^2 is clamped to 0.01 and calOC's square
		// root stays real (n = 0.1).
		if (sterm < -1)
			n = 0.01;
		else
			n = 1 + sterm;
		return n;
	}

	/** @see OpticalProperties#calOC(lordano.core.Ellipsometry.Wavelength) */
	@Override
	public OptCnst calOC(Wavelength lam) {
		double n = Math.sqrt(calN(lam, m_A, m_L));
		// The index is real only, so the extinction coefficient is always 0.
		OptCnst oc = new OptCnst(OptCnst.RI_O, n, 0.);
		return oc;
	}

	protected Collection getAllParameters() {
		// Parameters are listed A then L for each oscillator, followed by the base class's
		// displayed optical constants.
		Collection c = new ArrayList(2 * m_NumOsc);
		for (int i = 0; i < m_NumOsc; i++) {
			c.add(m_A[i]);
			c.add(m_L[i]);
		}
		// append the base parameters
		appendDisplayedOC(c);
		return c;
	}

	/** @see PropertySource#parameters() 
	 */
	@Override
	public Enumeration parameters() {
		Collection c = getAllParameters();
		return Collections.enumeration(c);
	}

	/** @see lordano.core.Ellipsometry.ParamMaterialBase#getNumParameters() 
	 */
	@Override
	public int getNumParameters() {
		return 2 * m_NumOsc;
	}

	/** Returns the parameter array for the given type.
	* 
	* @param type The type of the parameter, either <code>Sellmeier.A</code>
	* or <code>Sellmeier.L</code>. 
	*/
	public Parameter[] getParametersArray(int type) {
		Parameter[] ret = null;
		switch (type) {
			case A :
				ret = m_A;
				break;
			case L :
				ret = m_L;
				break;
		}
		return ret;
	}

	/** @see lordano.core.Ellipsometry.ParamMaterialBase#getParameter(int) 
	 */
	@Override
	public Parameter getParameter(int type, int i) {
		Parameter pl = null;
		Parameter[] par = getParametersArray(type);
		if (par != null && par.length > i)
			pl = par[i];
		return pl;
	}

	/** @see lordano.core.Ellipsometry.Material#getParameter(int) 
	 */
	@Override
	public Parameter getParameter(int i) {
		Parameter p = null;
		for (int n = 0; n < m_NumOsc; n++)
			if (i < 2 * (n + 1)) {
				p = getParameter(i - 2 * n, n);
				break;
			}
		return p;
	}

	/** @see lordano.core.Ellipsometry.Material#changeParameter(lordano.core.Math.Parameter, int) 
	 */
	@Override
	public boolean changeParameter(Parameter p, int i) {
		boolean ret = true;
		try {
			// This flat layout matches getParameter(int): oscillator n owns indices 2n (A) and
			// 2n+1 (L). For example, i=3 replaces m_L[1].
			if (i < getNumParameters()) {
				if (i % 2 == A)
					m_A[i / 2] = p;
				else if (i % 2 == L)
					m_L[i / 2] = p;
			}
		} catch (Exception e) {
			logger3.error("Problem changing parameter", e);
			ret = false;
		}
		return ret;
	}

	@Override
	public ArrayList getCalcParameters() {
		ArrayList ll = new ArrayList();
		for (int i = 0; i < m_NumOsc; i++) {
			if (m_A[i].isCalculate())
				ll.add(m_A[i]);
			if (m_L[i].isCalculate())
				ll.add(m_L[i]);
		}
		return ll;
	}

	@Override
	public boolean hasCalcParameters() {
		boolean ret = false;
		for (int i = 0; i < m_NumOsc; i++) {
			if (m_A[i].isCalculate()) {
				ret = true;
				break;
			}
			if (m_L[i].isCalculate()) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	/** @see lordano.core.Ellipsometry.OpticalProperties#isDielectric() 
	 */
	@Override
	public boolean isDielectric() {
		return true;
	}

	/** @see OpticalProperties#toAnisotropic(int) 
	 */
	@Override
	public AnisotropicMaterial toAnisotropic(int type) {
		SellmeierAnisotropic sa = new SellmeierAnisotropic(this);
		sa.setType(type);
		return sa;
	}

	/** @see lordano.core.Ellipsometry.OpticalProperties#getAggregateError(java.lang.String[], double[], lordano.core.Ellipsometry.Wavelength, int) 
	 */
	@Override
	public double[] getAggregateError(
		String[] paramNames,
		double[] errors,
		Wavelength lam,
		int aggType) {
		double[] aggError = { 0, 0 };
		int l = paramNames.length;
		// Calculate the OCs at the given wave length
		OptCnst oc = calOC(lam);
		// Each name is checked against every oscillator, so a name matching both arrays or several
		// oscillators is counted each time it matches.
		for (int i = 0; i < l; i++) {
			// check all the different parameters
			for (int n = 0; n < m_NumOsc; n++) {
				if (paramNames[i].equals(m_A[n].getName())) {
					getPropagatedError(aggError, m_A[n], errors[i], aggType, lam, oc);
				} else if (paramNames[i].equals(m_L[n].getName())) {
					getPropagatedError(aggError, m_L[n], errors[i], aggType, lam, oc);
				}
			}
		}

		return aggError;
	}

	@Override
	public Object clone() {
		Sellmeier s = null;
		try {
			s = (Sellmeier) super.clone();
			// give the copy its own arrays so the original keeps its parameters
			s.m_A = m_A.clone();
			s.m_L = m_L.clone();
			for (int n = 0; n < m_NumOsc; n++) {
				s.m_A[n] = (Parameter) m_A[n].clone();
				s.m_L[n] = (Parameter) m_L[n].clone();
			}
		} catch (CloneNotSupportedException cse) {
			s = null;
		}

		return s;
	}

	/** Imports the values from a line of a text file. (Implements TextImporter interface)
	 * 
	 * @param p Parameter values
	 * @return true if successful, otherwise false.
	 */
	@Override
	public boolean importText(Properties p) {
		boolean ret = true;
		try {
			super.importText(p);
			// Sets the oscillator count straight from the "numOsc" property, with no check against
			// the limit of 5. A missing or bad value ends up in the catch block and returns false.
			m_NumOsc = Integer.parseInt(p.getProperty("numOsc"));
			double[] aVal = new double[m_NumOsc];
			double[] lVal = new double[m_NumOsc];
			for (int i = 0; i < m_NumOsc; i++) {
				aVal[i] = UtilsLeo.stringToDouble(p.getProperty("A" + i));
				lVal[i] = UtilsLeo.stringToDouble(p.getProperty("L" + i));
			}
			initParameters(aVal, lVal);
		} catch (Exception e) {
			ret = false;
			logger3.error("Problem import text data for Sellmeier material", e);
		}

		return ret;
	}

	/** Formats the contents of the instance to a StringBuffer. (Implements TextExporter interface)
	 * 
	 * @param doc The StringBuffer to which the output should be appended
	 */
	@Override
	public void exportText(StringBuffer doc) {
		super.exportText(doc);
		// The layout is numOsc first and then name=value pairs using the same names that
		// importText reads.
		doc.append("numOsc");
		doc.append('=');
		doc.append(String.valueOf(m_NumOsc));
		for (int i = 0; i < m_NumOsc; i++) {
			doc.append(Constants.SEPARATOR);
			doc.append(m_A[i].getName());
			doc.append('=');
			doc.append(m_A[i].getDisplayValue());
			doc.append(Constants.SEPARATOR);
			doc.append(m_L[i].getName());
			doc.append('=');
			doc.append(m_L[i].getDisplayValue());
		}
		doc.append(Constants.SEPARATOR);
	}

	/** Exports the contents of the instance to a Element.
	 * 
	 * @return The root Element for the exported data
	 */
	@Override
	public Element exportXML() {
		Element root = super.exportXML();
		root.addContent(
			new Element("numOsc").setText(String.valueOf(m_NumOsc)));
		Element el;
		for (int i = 0; i < m_NumOsc; i++) {
			el = new Element("oscillator");
			// export the parameters
			el.addContent(m_A[i].exportXML());
			el.addContent(m_L[i].exportXML());
			// add the xml to the root element
			root.addContent(el);
		}
		return root;
	}

	/** Imports contents from a JDOM Element.
	 * 
	 * @param root The root Element that contains the imported data
	 * @return true if successful, otherwise false.
	 */
	@Override
	public boolean importXML(Element root) {
		Element el;
		boolean ret = super.importXML(root);
		try {
			// first get the number of oscillators
			int numOsc = Integer.parseInt(root.getChildTextTrim("numOsc"));
			setNumOsc(numOsc);
			// now parse the oscillators
			List eps = root.getChildren("oscillator");
			if (eps != null && !eps.isEmpty()) {
				List eps2;
				String pName;
				// Loops to the declared count, not the element count. Fewer oscillator elements,
				// or fewer than two parameter children, throw and make the result false. A count
				// above 5 is ignored by setNumOsc, which then leads to an index error.
				for (int k = 0; k < numOsc; k++) {
					// get the element that describe one oscillator
					el = (Element) eps.get(k);
					eps2 = el.getChildren("parameter");
					for (int l = 0; l < 2; l++) {
						el = (Element) eps2.get(l);
						pName = el.getChildTextTrim("name");
						// A parameter is matched by its stored name, so a name matching neither A
						// nor L of oscillator k is skipped silently.
						if (pName.equals(m_A[k].getName()))
							m_A[k].importXML(el);
						else if (pName.equals(m_L[k].getName()))
							m_L[k].importXML(el);
					}
				}
			}
		} catch (Exception e) {
			ret = false;
			logger3.error("Problem importing...", e);
		}
		return ret;
	}

	public static void main(String args[]) {
		// configure logging
		Handler.instance().configureLog();

		double a[] = { 0.083, 4.085 };
		double l[] = { 0.3548, 0.1803 };
		Sellmeier osc = new Sellmeier(a, l);
		Wavelength[] lam = osc.getWavelengths();
		OptCnst oc;
		for (int i = 0; i < lam.length; i++) {
			oc = osc.calOC(lam[i]);
			logger3.info(
				"Wavelength[nm]"
					+ lam[i].getDisplayValue(1)
					+ ": n= "
					+ String.valueOf(oc.getValue1(3))
					+ " k= "
					+ String.valueOf(oc.getValue2(3)));
		}
	}
}
