package lordano.core.Ellipsometry;

import java.io.Serializable;
import java.util.ArrayList;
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
 * Implements a Sellmeier dispersion formula with an additive constant
 * and a quadratic wavelength term.
 */
public class Sellmeier2
	extends Sellmeier
	implements Serializable, Cloneable {

	/*------------------------------------------------------
	***  Fields
	*/
	/** Logger for this class */
	private static Category logger = Category.getInstance("lordano.core.Ellipsometry.Sellmeier2");

	/** The image of the formula describing the dispersion. */
	private static ImageIcon formulaImage3 =
		Handler.instance().getImage("sellmeier2.gif");


	/**
	 * Serial version ID for this class.
	 */
	private static final long serialVersionUID = -1595558258897354574L;

	/*------------------------------------------------------
	***  Static fields
	 */
	
	/** Default value for the amplitude of the Sellmeier equation. */
	private static double defaultA[] = { 0.61497 };
	/** Default value for resonance for the Sellmeier equation. */
	private static double defaultL[] = { 0.115 };

	/** Index for parameter A0. */
	public static final int A0 = 2;
	/** Index for parameter C. */
	public static final int C = 3;

	/** Parameter name. */
	public final static String A0Name = "A_0";
	/** Parameter name. */
	public final static String CName = "C"; 

	/*------------------------------------------------------
	***  Instance fields
	*/
	/** The A0 parameter. This is an additive constant:
	 * n^2(L) = A0 + Sum(A*L^2/(L^2-Ld)) - C*L^2 */
	protected Parameter[] m_A0;
	/** The parameter for the L^2 term:
	 * n^2(L) = A0 + Sum(A*L^2/(L^2-Ld)) - C*L^2 */
	protected Parameter[] m_C;

	/*------------------------------------------------------
	***  Constructors
	 */
	public Sellmeier2() {
		super(defaultA, defaultL);
		// The private initParameters(double,double) is the one called here, not the inherited one;
		// it adds the single A0 and C parameters after the oscillators are built.
		initParameters(1.4923, 0.01059);
	}

	/** Creates a new instance. At least one oscillator has to be present, so
	 * the minimum length of the <code>AValues</code> and <code>LValues</code> arrays
	 * is one!
	 * 
	 * @param AValues The A values of the Sellmeier equation.
	 * @param LValues The resonance values for the Sellmeier equation.
	 * @param A0Value The A0 parameter.
	 * @param CValue The C parameter.
	 */
	public Sellmeier2(double AValues[], double LValues[], double A0Value, double CValue) {
		super(AValues,LValues);
		initParameters(A0Value, CValue);
	}

	/**
	 * Creates a new instance that copies the parameters of the passed Sellmeier.
	 * 
	 * @param s The Sellmeier to read the parameters from.
	 */
	public Sellmeier2(Sellmeier2 s) {
		// A0 and C get new arrays but share the same Parameter instances as s, the same as the
		// oscillator parameters.
		super(s);
		m_A0 = new Parameter[1];
		m_C = new Parameter[1];
		m_A0[0] = s.m_A0[0];
		m_C[0] = s.m_C[0];
	}

	private void initParameters(double a0Value, double CValue) {
		m_A0 = new Parameter[1];
		m_C = new Parameter[1];
		m_A0[0] = new Parameter(A0Name, a0Value);
		m_A0[0].setSignDigit(4);
		m_C[0] = new Parameter(CName, CValue);
		m_C[0].setSignDigit(4);
	}

	/** @see lordano.core.Ellipsometry.Sellmeier#getParametersArray(int) 
	 */
	@Override
	public Parameter[] getParametersArray(int type) {
		Parameter[] ret = null;
		// Types 0 and 1 (A, L) go to the oscillator arrays; 2 and 3 (A0, C) to the single-element
		// arrays.
		if (type < 2) {
			ret = super.getParametersArray(type);
		} else {
			switch (type) {
				case A0 :
					ret = m_A0;
					break;
				case C :
					ret = m_C;
					break;
			}
		}
		return ret;
	}

	@Override
	public void setParameter(int type, int i, double value) {
		// The bound check uses m_NumOsc even for A0 and C, which have only index 0.
		if (i < m_NumOsc)
			getParametersArray(type)[i].setValue(value);
	}

	/** @see lordano.core.Ellipsometry.Sellmeier#getParameter(int, int) 
	 */
	@Override
	public Parameter getParameter(int type, int i) {
		Parameter pl = null;
		Parameter[] par = getParametersArray(type);
		if (par!=null && par.length>i)
			pl = par[i];
		return pl;
	}

	/** @see lordano.core.Ellipsometry.Sellmeier#getParameter(int) 
	 */
	@Override
	public Parameter getParameter(int i) {
		Parameter ret = null;
		// Flat indices here put A0 and C after the oscillator block, as in changeParameter.
		int n = super.getNumParameters();
		if (i < n)
			ret = super.getParameter(i);
		else if (i == n)
			ret = m_A0[0];
		else if (i == n + 1)
			ret = m_C[0];
		return ret;
	}

	/** @see lordano.core.Ellipsometry.Sellmeier#getParameterName(int, int) 
	 */
	@Override
	public String getParameterName(int type, int i) {
		String pName = "";
		if (type < 2) {
			pName = super.getParameterName(type, i);
		} else {
			switch (type) {
				case A0 :
					pName = A0Name;
					break;
				case C :
					pName = CName;
					break;
			}
		}
		return pName;
	}

	/** @see lordano.core.Ellipsometry.Sellmeier#getParameterName(int id) 
	 */
	@Override
	public String getParameterName(int i) {
		String ret = "";
		int n = super.getNumParameters();
		if (i < n)
			ret = super.getParameterName(i);
		else if (i == n)
			ret = getParameterName(A0, 0);
		else if (i == n + 1)
			ret = getParameterName(C, 0);
		return ret;
	}

	/** @see OpticalProperties#getMaterialType() */
	@Override
	public String getMaterialType() {
		return "Sellmeier2";
	}

	/** @see OpticalProperties#getFormulaImage() */
	@Override
	public ImageIcon getFormulaImage() {
		return formulaImage3;
	}

	/** Calculates the squared refractive index (n^2) for a given wavelength
	* and a given set of A and L paramters.
	*
	* @param lam wave length.
	* @param a0 the additive term.
	* @param a set of A parameters
	* @param l set of resonance parameters
	* @param c The C parameter
	* @return The value for n^2 for the given wave length.
	*/
	protected double calN(
		Wavelength lam,
		Parameter a0[],
		Parameter a[],
		Parameter l[],
		Parameter c[]) {
		// The parent returns 1+sum (or the 0.01 clamp), so one is subtracted before A0 takes the
		// place of that 1. After the clamp this gives -0.99+A0.
		double nm1 = super.calN(lam, a, l);
		nm1--;
		// first add the additive term (A0)
		nm1 += a0[0].getValue();
		// now subtract the wavelength dependence
		double lv = lam.getValue(getUnit());
		// n^2 = A0 + sum - C*lambda^2. No clamp applies here, so a negative result makes calOC's
		// square root NaN.
		nm1 -= c[0].getValue() * lv * lv;
		
		return nm1;
	}

	/** @see OpticalProperties#calOC(Wavelength) */
	@Override
	public OptCnst calOC(Wavelength lam) {
		double n =
			Math.sqrt(calN(lam, m_A0, m_A, m_L, m_C));
		OptCnst oc = new OptCnst(OptCnst.RI_O, n, 0.);
		return oc;
	}

	@Override
	protected Collection getAllParameters() {
		Collection c = super.getAllParameters();
		// A0 and C come after the oscillators and the displayed optical constants.
		c.add(m_A0[0]);
		c.add(m_C[0]);
		return c;
	}

	/** @see PropertySource#parameters()  */
	@Override
	public Enumeration parameters() {
		Collection c = getAllParameters();
		return Collections.enumeration(c);
	}

	/** @see lordano.core.Ellipsometry.Sellmeier#getNumParameters() 
	 */
	@Override
	public int getNumParameters() {
		return super.getNumParameters() + 2;
	}

	/** @see lordano.core.Ellipsometry.Sellmeier#changeParameter(lordano.core.Math.Parameter, int) 
	 */
	@Override
	public boolean changeParameter(Parameter p, int i) {
		boolean ret = true;
		try {
			// For changeParameter, A0 and C sit after the oscillator block (indices 2N and 2N+1).
			// This is the same order as getParameter(int).
			if (i < super.getNumParameters())
				super.changeParameter(p, i);
			else if (i < getNumParameters()) {
				if (i == super.getNumParameters())
					m_A0[0] = p;
				else if (i == super.getNumParameters() + 1)
					m_C[0] = p;
			}
		} catch (Exception e) {
			logger.error("Problem changing parameter", e);
			ret = false;
		}

		return ret;
	}

	@Override
	public ArrayList getCalcParameters() {
		ArrayList ll = super.getCalcParameters();
		if (m_A0[0].isCalculate())
			ll.add(m_A0[0]);
		if (m_C[0].isCalculate())
			ll.add(m_C[0]);
		return ll;
	}

	@Override
	public boolean hasCalcParameters() {
		boolean ret = super.hasCalcParameters();
		if (!ret) {
			if (m_A0[0].isCalculate())
				ret = true;
			else if (m_C[0].isCalculate())
				ret = true;
		}
		return ret;
	}

	/** @see lordano.core.Ellipsometry.Sellmeier#toAnisotropic(int) 
	 */
	@Override
	public AnisotropicMaterial toAnisotropic(int type) {
		Sellmeier2Anisotropic sa = new Sellmeier2Anisotropic(this);
		sa.setType(type);
		return sa;
	}

	/** @see lordano.core.Ellipsometry.Sellmeier#getAggregateError(java.lang.String[], double[], lordano.core.Ellipsometry.Wavelength, int) 
	 */
	@Override
	public double[] getAggregateError(
		String[] paramNames,
		double[] errors,
		Wavelength lam,
		int aggType) {
		// The parent handles the oscillator names first, and A0 and C are added to the same
		// accumulator.
		double[] aError = super.getAggregateError(paramNames, errors, lam, aggType);
		int l = paramNames.length;

		// Calculate the OCs at the given wave length
		OptCnst oc = calOC(lam);

		for (int i = 0; i < l; i++) {
			if (paramNames[i].equals(m_A0[0].getName())) {
				getPropagatedError(aError, m_A0[0], errors[i], aggType, lam, oc);				
			}
			if (paramNames[i].equals(m_C[0].getName())) {
				getPropagatedError(aError, m_C[0], errors[i], aggType, lam, oc);
			}
		}

		return aError;
	}

	/** Formats the contents of the instance to a StringBuffer. (Implements TextExporter interface)
	 * 
	 * @param doc The StringBuffer to which the output should be appended
	 */
	@Override
	public void exportText(StringBuffer doc) {
		super.exportText(doc);
		doc.append(m_A0[0].getName());
		doc.append('=');
		doc.append(m_A0[0].getDisplayValue());
		doc.append(Constants.SEPARATOR);
		doc.append(m_C[0].getName());
		doc.append('=');
		doc.append(m_C[0].getDisplayValue());
		doc.append(Constants.SEPARATOR);
	}

	/** Exports the contents of the instance to a Element.
	 * 
	 * @return The root Element for the exported data
	 */
	@Override
	public Element exportXML() {
		Element root = super.exportXML();
		root.addContent(m_A0[0].exportXML());
		root.addContent(m_C[0].exportXML());

		return root;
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

			// Reads properties keyed by the parameter names "A_0" and "C", matching exportText. A
			// missing key makes the parse fail and the result false.
			m_A0[0].setValue(UtilsLeo.stringToDouble(p.getProperty(m_A0[0].getName())));
			m_C[0].setValue(UtilsLeo.stringToDouble(p.getProperty(m_C[0].getName())));
		} catch (Exception e) {
			ret = false;
			logger.error("Problem import text data for Sellmeier material",e);
		}

		return ret;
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
			// Only direct "parameter" children of root are scanned; oscillator parameters are
			// nested inside "oscillator" elements, so they are not matched again here.
			List eps = root.getChildren("parameter");
			String pName;
			for (int k = 0; k < eps.size(); k++) {
				el = (Element) eps.get(k);
				pName = el.getChildTextTrim("name");
				if (pName.equals(m_A0[0].getName()))
					m_A0[0].importXML(el);
				else if (pName.equals(m_C[0].getName()))
					m_C[0].importXML(el);
			}
		} catch (Exception e) {
			ret = false;
			logger.error("Problem importing...",e);
		}
		return ret;
	}

	public static void main(String args[]) {
		// configure logging
		Handler.instance().configureLog();

		Sellmeier2 fs = new Sellmeier2();
		OptCnst oc = fs.calOC(new Wavelength(Wavelength.NM, 632.8));
		logger.info("N632= " + oc.getValue(3));
		
	}

}
