/*
 * Computes a dielectric material's refractive index from six fit coefficients held as Parameter
 * objects, plus the bookkeeping a fit needs around them. calOC reads the wavelength in the
 * material's unit and evaluates the series. getAggregateError matches fit-parameter names to
 * coefficients and has the base class add up each one's propagated error. Text and XML
 * export/import write and read the coefficients after the base class state. clone deep-copies the
 * coefficient array.
 */
package lordano.core.Ellipsometry;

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
 * Refractive index from a series in λ²: n² = A0 + A1·λ² + A2/λ² + A3/λ⁴ + A4/λ⁶ + A5/λ⁸, with k
 * always 0.
 */
public class SchottBriot extends ParamMaterialBase implements Cloneable {
	private static Category logger = Category.getInstance("lordano.core.Ellipsometry.SchottBriot");

	// Unique identifier for serialization
	static final long serialVersionUID = -1224241821957047781L;

	// Image reference to formula for Schott equation
	private static ImageIcon formulaIcon = Handler.instance().getImage("SchottBriot.gif");
   // Material type name
	private static String materialType = "SchottBriot";

	// Display names of the coefficients
	public static String[] ParameterNames = { "A\u2080", "A\u2081", "A\u2082", "A\u2083", 
												"A\u2084", "A\u2085"
										};

	// Default coefficients used by the no-argument constructor
	private static final double[] defaultCoefficients = { 1.0, 0.0,0.0,0.0,0.0,0.0 };

	// The coefficients A0..A5
	private Parameter[] m_parameters = new Parameter[ParameterNames.length];

	/** Constructor */
	public SchottBriot() {
		// Uses unit 2 and the default coefficients; with A0 = 1 and the rest 0, n = √1 = 1 at
		// every wavelength.
		this(2, defaultCoefficients);
	}

	/** Constructor that lets you set the paramaters and units used */
	public SchottBriot(int unit, double[] c) {
		// Initialize all the parameters
		for (int i = 0; i < ParameterNames.length; i++) {
			// Internal names are "A0".."A5", distinct from the subscripted display names;
			// getAggregateError and importXML match on these internal names.
			m_parameters[i] = new Parameter("A"+i);
			// A shorter array leaves the missing coefficients at 0; entries past the sixth are
			// ignored.
			m_parameters[i].setValue((c.length > i) ? c[i] : 0.0);
		}
		setUnit(unit);
	}

	@Override
	public OptCnst calOC(Wavelength wavelength) {
		// Coefficients only make sense for this unit: the series is evaluated on the value
		// expressed in getUnit().
		double wl = wavelength.getValue(getUnit());

		double temp=wl*wl;
		// Example: A0 = 2.25 with all other terms 0 gives n = √2.25 = 1.5; a negative sum makes
		// Math.sqrt return NaN.
		double n=Math.sqrt(m_parameters[0].getValue() +
			m_parameters[1].getValue() * temp +
			m_parameters[2].getValue() / temp +
			m_parameters[3].getValue() / (temp * temp) +
			m_parameters[4].getValue() / (temp * temp * temp) +
			m_parameters[5].getValue() / (temp * temp * temp * temp));
		
		// Extinction is fixed at 0, matching isDielectric returning true.
		return new OptCnst(OptCnst.RI_O, n, 0.0);
	}

	@Override
	public double[] getAggregateError(String[] parameterName, double[] error, Wavelength wavelength, int func) {
		int numberOfParams = parameterName.length;
		// Computed once, then shared by every propagated-error call in the loop.
		OptCnst nk = calOC(wavelength);
		double[] totalError = { 0.0, 0.0 };
		// Loop through and handle any parameters that need fitting
		for (int i = 0; i < numberOfParams; i++) {
			for (int j = 0; j < m_parameters.length; j++) {
				if (parameterName[i].equals(m_parameters[j].getName())) {
					super.getPropagatedError(	totalError, 
												m_parameters[j], 
												error[i],
												func, 
												wavelength, 
												nk);
					break;
				}
			}
		}
		return totalError;
	}

	@Override
	public String getParameterName(int index, int fn) {
		String parameterName = "";
		// The fn argument is ignored; an index at or past six gives an empty name.
		if (index < m_parameters.length) {
			parameterName = ParameterNames[index];
		}
		return parameterName;
	}

	public Parameter getParameter(int index) { return getParameter(index, 0); }
	public String getParameterName(int index){ return getParameterName(index, 0); }

	public ImageIcon getFormulaImage() { return formulaIcon; }
	public String getMaterialType() { return materialType; }
	
	@Override
	public Parameter getParameter(int index, int fn) {
		Parameter param = null;
		// The fn argument is ignored; any index outside 0..5 returns null.
		if (index >= 0 && index < m_parameters.length) {
			param = m_parameters[index];
		}
		return param;
	}

	/** Return all parameters, including the displayed optical constants of the base class */
	protected Collection getAllParameters()
	{
		ArrayList dst = new ArrayList(m_parameters.length);
		for (int i = 0; i < m_parameters.length; i++)
		{
			dst.add(m_parameters[i]);
		}
		// Add the displayed optical constants
		super.appendDisplayedOC(dst);
		return dst;
	}
	
	public Enumeration parameters() { return Collections.enumeration(getAllParameters()); }

	public int getNumParameters() { return ParameterNames.length; }

	public boolean changeParameter(Parameter param, int function) {
		boolean success = false;
		if (function >= 0 && function < m_parameters.length){
			// Stores the caller's object itself, so later edits to it change this material;
			// function is the coefficient position 0..5.
			m_parameters[function] = param;
			success = true;
		}
		return success;
	}
	
	public boolean hasCalcParameters()
	{
		boolean found = false;
		for (int i = 0; i < m_parameters.length; i++)
		{
			// Stops at the first coefficient flagged for calculation.
			if (m_parameters[i].isCalculate())
			{
				found = true;
				break;
			}
		}
		return found;
	}
	
	public ArrayList getCalcParameters()
	{
		ArrayList calcParameters = new ArrayList();
		for (int i = 0; i < m_parameters.length; i++)
		{
			if (m_parameters[i].isCalculate())
			{
				calcParameters.add(m_parameters[i]);
			}
		}
		return calcParameters;
	}
	
	public boolean isDielectric() {
		return true;
	}
	
	/**
	 * Generate a text output for this object.
	 * @param sb A StringBuffer to add the text to
	 */
	public void exportText(StringBuffer sb)
	{
		// Add the super's properties
		super.exportText(sb);

		// Add the rest
		for (int i = 0; i < m_parameters.length; i++) {
			// Each coefficient is written as strippedName=displayValue plus the separator;
			// importText looks values up by the same stripped names.
			sb.append(m_parameters[i].getStrippedName());
			sb.append('=');
			sb.append(m_parameters[i].getDisplayValue());
			sb.append(Constants.SEPARATOR);
		}
	}

	/**
	 * Import all object data from a properties
	 * @return boolean True if import went well, false otherwise
	 */
	public boolean importText(Properties p)
	{
		boolean result = true;
		try {
			
			// Handle the super's properties
			super.importText(p);
			// Handle the rest
			for (int i = 0; i < m_parameters.length; i++) {
				// A failure partway leaves the coefficients already read with their new values,
				// and the method returns false.
				m_parameters[i].setValue(	UtilsLeo.stringToDouble(p.getProperty(m_parameters[i].getStrippedName())));
			}
			
		} catch (Exception e) {
			result = false;
			logger.error("Problem import text data for SchottBriot material", e);
		}
		return result;
	}

	@Override
	public Element exportXML() {
		Element doc = super.exportXML();
		for (int i = 0; i < m_parameters.length; i++) {
			doc.addContent(m_parameters[i].exportXML());
		}
		return doc;
	}

	@Override
	public boolean importXML(Element parent)
	{
		// Keeps the base class result; a failure while reading parameters turns it false.
		boolean result = super.importXML(parent);
		List pList = parent.getChildren("parameter");
		if (pList != null && !pList.isEmpty()) {
			try {
				Iterator pIter = pList.iterator();
				while(pIter.hasNext()) {
					Element pElem = (Element) pIter.next();
					// The element's trimmed text is taken as the internal name; elements naming no
					// coefficient are skipped.
					String importName = pElem.getTextTrim();
					for (int i = 0; i < m_parameters.length; i++) {
						if (importName.equals(m_parameters[i].getName())) {
							m_parameters[i].importXML(pElem);
							break;
						}
					}
				}
			} catch (Exception e){
				logger.error("Problem importing...", e);
				result = false;
			}
		}
		return result;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		SchottBriot c = (SchottBriot) super.clone();
		// Each Parameter is cloned so that edits to the copy's coefficients leave the original
		// untouched.
		if (m_parameters != null && m_parameters.length > 0) {
			c.m_parameters = new Parameter[m_parameters.length];
			for (int i = 0; i < m_parameters.length; i++) {
				c.m_parameters[i] = (Parameter) m_parameters[i].clone();
			}
		}
		return c;
	}
	
	public static void main(String[] args) {
		Handler.instance().configureLog();
		// Sample coefficients in unit 2; the loop prints n for each wavelength supplied by the
		// base class.
		double[] c = new double[] { 2.965737, -0.0096571624, 0.026024525, 0.0003668464,2.8205550e-05,-1.3739929e-07 };
		SchottBriot sb = new SchottBriot(2, c);
		
		Wavelength[] wl = sb.getWavelengths();
		for (int i = 0; i < wl.length; i++) {
			OptCnst nk = sb.calOC(wl[i]);
			double nr = nk.getValue1(3);
			System.out.println("Wavelength[nm] " 
							+ wl[i].getDisplayValue(1)
							+ ": n = " + UtilsLeo.trimDoubleToString(nr, 4));
		}
	}
}
