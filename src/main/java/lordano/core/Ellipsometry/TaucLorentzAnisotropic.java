package lordano.core.Ellipsometry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;

import org.apache.log4j.Category;

import lordano.core.Math.Parameter;
import lordano.utils.Handler;

/**
 * This class implements the <b>Anisotropic Tauc-Lorentz</b> model, with one set of Tauc-Lorentz parameters for each
 * axis.
 */
public class TaucLorentzAnisotropic extends TaucLorentz implements Serializable, Cloneable,
		AnisotropicMaterial {

	private static Category log = Category
			.getInstance("lordano.core.Ellipsometry.TaucLorentzAnisotropic");

	private static final long serialVersionUID = 7524630487078692885L;

	protected Parameter[] m_cA; //arrays of parameters, one for each axis

	protected Parameter[] m_egA;

	protected Parameter[] m_einfA;

	protected Parameter[] m_eoA;

	protected Parameter[] m_aA;

	int m_type; //can have one the values: 0 (isotropic, single oscillator used), 1 (uniaxial, with o & e parameters), 2 (biaxial xyz)

	/**
	 * The arrays are built here by createParameters for the given type.
	 */
	public TaucLorentzAnisotropic(int type) {
		super();
		m_type = type;
		createParameters();
	}

	/**
	 * Conversion of a TL to an AnisotropicTL using its type
	 * 
	 * @param srcTL
	 */
	public TaucLorentzAnisotropic(TaucLorentz srcTL) {
		super(srcTL);
		if (srcTL instanceof AnisotropicMaterial)
			m_type = ((AnisotropicMaterial) srcTL).getType();
		else
			m_type = 0;
		createParameters();
		// The source is cast without a check, so a source reporting a type above 0 must itself be
		// a TaucLorentzAnisotropic with at least that many axes.
		if (m_type > 0) { //copy parameters
			try {
				for (int i = 1; i <= m_type; i++) {
					m_egA[i] = (Parameter) ((TaucLorentzAnisotropic) srcTL).m_egA[i].clone();
					m_einfA[i] = (Parameter) ((TaucLorentzAnisotropic) srcTL).m_einfA[i].clone();
					m_eoA[i] = (Parameter) ((TaucLorentzAnisotropic) srcTL).m_eoA[i].clone();
					m_aA[i] = (Parameter) ((TaucLorentzAnisotropic) srcTL).m_aA[i].clone();
					m_cA[i] = (Parameter) ((TaucLorentzAnisotropic) srcTL).m_cA[i].clone();
				}
			} catch (CloneNotSupportedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Set the type = 0 for isotropic, 1 for uniaxial, 2 for biaxial
	 * 
	 * @param type
	 */
	public void setType(int type) {
		if (type != m_type) {
			Parameter[] globalEgA = new Parameter[type + 1];
			Parameter[] globalEinfA = new Parameter[type + 1];
			Parameter[] globalEoA = new Parameter[type + 1];
			Parameter[] globalAA = new Parameter[type + 1];
			Parameter[] globalCA = new Parameter[type + 1];
			// Only the axes both sizes share survive; going from biaxial (3 slots) to uniaxial (2
			// slots) copies 2 and drops the z axis.
			int minDim = type + 1;
			if (type > m_type) {
				minDim = m_type + 1;
			}
			// The old entries are saved before createParameters replaces every array, then written
			// back so existing axis parameters keep their identity.
			System.arraycopy(m_egA, 0, globalEgA, 0, minDim);
			System.arraycopy(m_einfA, 0, globalEinfA, 0, minDim);
			System.arraycopy(m_eoA, 0, globalEoA, 0, minDim);
			System.arraycopy(m_aA, 0, globalAA, 0, minDim);
			System.arraycopy(m_cA, 0, globalCA, 0, minDim);
			m_type = type;
			createParameters(); //create a new set of parameters
			System.arraycopy(globalEgA, 0, m_egA, 0, minDim);
			System.arraycopy(globalEinfA, 0, m_einfA, 0, minDim);
			System.arraycopy(globalEoA, 0, m_eoA, 0, minDim);
			System.arraycopy(globalAA, 0, m_aA, 0, minDim);
			System.arraycopy(globalCA, 0, m_cA, 0, minDim);
		}
	}

	/**
	 * Slot 0 always aliases the inherited global parameters, so editing axis 0 edits the base
	 * Tauc-Lorentz model; slots 1..m_type get fresh parameters with value 1.0.
	 */
	private void createParameters() {
		m_egA = new Parameter[m_type + 1];
		m_einfA = new Parameter[m_type + 1];
		m_eoA = new Parameter[m_type + 1];
		m_aA = new Parameter[m_type + 1];
		m_cA = new Parameter[m_type + 1];
		for (int i = 0; i <= m_type; i++) {
			if (i == 0) { //link them to the global parameters
				m_egA[0] = m_eg;
				m_einfA[0] = m_einf;
				m_eoA[0] = m_eo;
				m_aA[0] = m_a;
				m_cA[0] = m_c;
			} else {
				m_egA[i] = new Parameter("Eg_" + i, 1.0);
				m_egA[i].setSignDigit(3);
				m_einfA[i] = new Parameter("Einf_" + i, 1.0);
				m_einfA[i].setSignDigit(3);
				m_eoA[i] = new Parameter("Eo_" + i, 1.0);
				m_eoA[i].setSignDigit(4);
				m_aA[i] = new Parameter("A_" + i, 1.0);
				m_aA[i].setSignDigit(3);
				m_cA[i] = new Parameter("C_" + i, 1.0);
				m_cA[i].setSignDigit(3);
			}
		}
	}

	public String getMaterialType() {
		return "Tauc-Lorentz Anisotropic Oscillator";
	}

	/**
	 * Get corresponding parameter for this material..
	 * 
	 * @param parameterIndex
	 * @param unit
	 * @param axis: considering the type, 0 is single, 0 (x) , 1(y) or 0(ordinary), 1(extraordinary), 2(z)
	 */
	public Parameter getParameter(int parameterIndex, int unit, int axis) {
		Parameter param = null;
		switch (parameterIndex) {
		case 0:
			param = m_egA[axis];
			break;
		case 1:
			param = m_einfA[axis];
			break;
		case 2:
			param = m_eoA[axis];
			break;
		case 3:
			param = m_aA[axis];
			break;
		case 4:
			param = m_cA[axis];
			break;
		default:
			break;
		}
		return param;
	}

	public void setParameter(int parameterIndex, int axis, double value) {
		// Throws NullPointerException when parameterIndex is outside 0..4, since getParameter then
		// returns null.
		getParameter(parameterIndex, 0, axis).setValue(value);
	}

	/**
	 * Returns one result per axis, m_type + 1 entries; absolute values are taken so negative
	 * fitted parameters still give a valid oscillator.
	 */
	public OptCnst[] calcAnisOC(Wavelength wl) {
		OptCnst[] ocArray = new OptCnst[m_type + 1];
		double en = wl.getValue(Wavelength.EV);
		for (int axis = 0; axis <= m_type; axis++) {
			double eg = Math.abs(m_egA[axis].getValue());
			double einf = Math.abs(m_einfA[axis].getValue());
			double eo = Math.abs(m_eoA[axis].getValue());
			double c = Math.abs(m_cA[axis].getValue());
			// The amplitude passed on is A·C·Eo, for example A=2, C=3, Eo=4 gives 24.
			double amplitude = Math.abs(m_aA[axis].getValue()) * c * eo;
			ocArray[axis] = super.calcTL(eg, einf, eo, c, amplitude, en);
		}
		return ocArray;
	}

	/**
	 * @return Returns the type.
	 */
	public int getType() {
		return m_type;
	}

	/**
	 * Axis 0 is already in the superclass list through the shared global parameters, so only axes
	 * 1..m_type are appended, in the same order for every call.
	 */
	protected Collection getAllParameters() {
		Collection parameters = super.getAllParameters();
		if (m_type > 0) { //add the parameters of the other axes
			for (int i = 1; i <= m_type; i++) {
				parameters.add(m_egA[i]);
				parameters.add(m_einfA[i]);
				parameters.add(m_eoA[i]);
				parameters.add(m_aA[i]);
				parameters.add(m_cA[i]);
			}
		}
		return parameters;
	}

	/**
	 * Get the enumeration parameters. The order of parameters should be the same for the whole class
	 */
	public Enumeration parameters() {
		Collection parameters = getAllParameters();
		return Collections.enumeration(parameters);
	}

	/**
	 * Return all calc. parameters
	 */
	public ArrayList getCalcParameters() {
		ArrayList ret = super.getCalcParameters();
		if (m_type > 0) {
			for (int i = 1; i <= m_type; i++) {
				if (m_egA[i].isCalculate())
					ret.add(m_egA[i]);
				if (m_einfA[i].isCalculate())
					ret.add(m_einfA[i]);
				if (m_eoA[i].isCalculate())
					ret.add(m_eoA[i]);
				if (m_aA[i].isCalculate())
					ret.add(m_aA[i]);
				if (m_cA[i].isCalculate())
					ret.add(m_cA[i]);
			}
		}
		return ret;
	}

	public boolean hasCalcParameters() {
		boolean ret = super.hasCalcParameters();
		// Axes are scanned only when the superclass found nothing, returning as soon as one
		// flagged parameter is seen.
		if (!ret && m_type > 0) {
			for (int i = 1; i <= m_type; i++) {
				if (m_egA[i].isCalculate())
					return true;
				if (m_einfA[i].isCalculate())
					return true;
				if (m_eoA[i].isCalculate())
					return true;
				if (m_aA[i].isCalculate())
					return true;
				if (m_cA[i].isCalculate())
					return true;
			}
		}
		return ret;
	}

	/**
	 * Return the name for various axes
	 */
	public String getParameterName(int parameterIndex, int axis, int unit) {
		String ret = ParameterNames[parameterIndex];
		switch (axis) {
		// A uniaxial model labels its two axes ordinary and extraordinary; isotropic and biaxial
		// models use x, y, z.
		case 0: //set the name of x based on the type
			if (m_type == 1) {
				ret += "_o";
			} else {
				ret += "_x";
			}
			break;
		case 1: //set the name of y based on the type
			if (m_type == 1) {
				ret += "_e";
			} else {
				ret += "_y";
			}
			break;
		case 2:
			ret += "_z";
			break;
		}
		return ret;
	}

	public Object clone() throws CloneNotSupportedException {
		TaucLorentzAnisotropic obj = (TaucLorentzAnisotropic) super.clone();
		obj.m_egA = m_egA.clone();
		obj.m_einfA = m_einfA.clone();
		obj.m_eoA = m_eoA.clone();
		obj.m_aA = m_aA.clone();
		obj.m_cA = m_cA.clone();
		// Slot 0 is re-pointed to the clone's own global parameters so it does not alias the
		// source object.
		obj.m_egA[0] = obj.m_eg;
		obj.m_einfA[0] = obj.m_einf;
		obj.m_eoA[0] = obj.m_eo;
		obj.m_aA[0] = obj.m_a;
		obj.m_cA[0] = obj.m_c;
		//need to clone the other oscillators
		if (m_type > 0) {
			// Other axes get cloned parameters so fitting the copy leaves the source unchanged.
			for (int i = 1; i <= m_type; i++) {
				obj.m_egA[i] = (Parameter) m_egA[i].clone();
				obj.m_einfA[i] = (Parameter) m_einfA[i].clone();
				obj.m_eoA[i] = (Parameter) m_eoA[i].clone();
				obj.m_aA[i] = (Parameter) m_aA[i].clone();
				obj.m_cA[i] = (Parameter) m_cA[i].clone();
			}
		}
		return obj;
	}

	/**
	 * Return the display string with rounded number
	 */
	public String getDisplayValue(int parameterIndex, int unit, int axis) {
		Parameter p = getParameter(parameterIndex, unit, axis);
		return p.getDisplayValue();
	}

	public static void main(String[] args) {
		Handler.instance().configureLog();
		log.info("Create default TL");
		TaucLorentz tl = new TaucLorentz();
		Wavelength wl = new Wavelength(Wavelength.NM, 633.0);
		OptCnst oct = tl.getOC(wl);
		log.info("TL optical constants @633: n= " + oct.getValue1(3) + " k= " + oct.getValue2(3));
		//convert to anisotropic TL for calculations @633
		log.info("Convert to  anisotropicTL");
		TaucLorentzAnisotropic taniso = new TaucLorentzAnisotropic(tl);
		OptCnst[] ocn = taniso.calcAnisOC(wl);
		oct = ocn[0];
		log.info("TLA isotropic optical constants @633: n= " + oct.getValue1(3) + " k= " + oct.getValue2(3));
		//set to Uniaxial
		taniso.setType(1);
		ocn = taniso.calcAnisOC(wl);
		//choose only ordinary optical constants for the uniaxial case, i.e. index 0
		oct = ocn[0];
		log.info("TLA uniaxial optical constants @633: n= " + oct.getValue1(3) + " k= " + oct.getValue2(3));
	}
}
