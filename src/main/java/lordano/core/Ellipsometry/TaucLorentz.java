/*
 * Models a material whose complex dielectric function follows a Tauc-Lorentz form built from five
 * fitted Parameter objects: Eg, Einf, Eo, A and C. calOC reads their values, takes magnitudes,
 * turns A into an amplitude by multiplying it by C and Eo, and hands them to calcTL with the
 * photon energy in eV. calcTL gives the imaginary part only above Eg and the real part from a
 * closed form. Parameters are reached by index for fitting and error propagation, and are saved
 * through text, XML and Java serialization, where readObject refills absent or NaN values from the
 * defaults.
 */
package lordano.core.Ellipsometry;

import VisualNumerics.math.Complex;

import java.io.IOException;
import java.io.ObjectInputStream;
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
import lordano.utils.LordaNoException;
import lordano.utils.UtilsLeo;

/** <p> Tauc-Lorentz oscillator model.
 * Combines a Lorentz oscillator with a Tauc law for the absorption edge, a shape typical
 * of amorphous semiconductors. </p>
 */

public class TaucLorentz extends ParamMaterialBase implements Serializable, Cloneable{
	static final long serialVersionUID =-8778077233547516565L;
	public static ImageIcon formulaImage = 	 Handler.instance().getImage("tauc_lorentz_small.gif");

	private static Category log =
			Category.getInstance(TaucLorentz.class.getName());
	/** Parameter index of Eg */
	public static final int EG = 0;
	/** Parameter index of Einf */
	public static final int EINF = 1;
	/** Parameter index of Eo */
	public static final int E0 = 2;
	/** Parameter index of A */
	public static final int A   = 3;
	/** Parameter index of C */
	public static final int C   = 4;
	/** Parameter names array */
	public static final String [] ParameterNames = {"Eg", "Einf", "Eo","A","C"};
	/**
	 * The index constructor reads position i of EG_D, EINF_D, E0_D, A_D and C_D together, so these
	 * names and the five tables must keep the same order and length.
	 */
	public static final String[] DEFAULT_OPTIONS = { "a-C", "AlGaN", "As2S2", "AsSSe", "DLC", "GaN",
			"GaNO", "GeSbSe", "InGaN", "Polymer", "PolySi", "a-Si", "a-Si:B", "aSi:H", "SiON",
			"Ta-C", "TiO2-1", "TiO2-2", "ZnS", "GeSbTe" };

	public static final double[] EG_D    = {1.305, 3.3, 2.349, 1.0, 0.374, 3.2, 3.3734, 1.851, 3.0, 3.027, 0.882, 2.03, 1.267, 1.393, 3.864, 1.396, 3.296, 3.54, 2.976, 0.45};
	public static final double[] EINF_D  = {3.774, 3.0, 1.24, 1.6, 2.96, 3.5, 1.0, 2.062, 3.5,  1.701, 3.937, 1.692, 2.148, 0.626, 1.76, 2.5580, 1.0, 1.0, 4.5, 2.024};
	public static final double[] E0_D    = {6.335, 4.5, 4.574, 3.5, 3.533, 4.5, 3.496, 3.412, 4.5, 5.759, 3.711, 3.840, 3.617, 3.582, 8.363, 8.713, 3.894, 3.7, 3.954, 1.688};
	/**
	 * These are the raw A values; calOC multiplies A by C and Eo before use, so they are not the
	 * final amplitude.
	 */
	public static final double[] A_D     = {38.835 ,100.0, 133.819, 50.0, 11.558, 100.0, 296.63, 54.703, 100.0, 32.921, 49.597, 142.599, 143.38, 171.105, 77.34, 67.312, 584.08, 490.11, 57.167, 158.795};
	/**
	 * Negative entries, such as -7.387, act by magnitude, because calOC takes the absolute value
	 * of every parameter.
	 */
	public static final double[] C_D     = {6.227, 1.0, 5.935, 2.0, 3.346, 1.0, 5.98, 2.045, 1.0, 2.416, 0.321, 1.908, 1.994, 2.201, 3.550, 9.760, 0.887, -7.387, 1.200, 2.397};

	/**
	 * Indexed by the EG, EINF, E0, A and C constants. readObject also uses it to replace any
	 * missing or NaN parameter.
	 */
	public static final double[] DEFAULT_VALUES= { 1.2, 1.0,3.45, 122.0, 2.54};

	/** Eg of oscillator */
	protected Parameter m_eg   = null;
	/** Einf of oscillator */
	protected Parameter m_einf = null;
	/** Eo of oscillator */
	protected Parameter m_eo   = null;
	/** A of oscillator */
	protected Parameter m_a   = null;
	/** C of oscillator */
	protected Parameter m_c     = null;

	/** Constructor with default values*/
	public TaucLorentz() {
		super();
		initModel(DEFAULT_VALUES[EG],
				DEFAULT_VALUES[EINF],
				DEFAULT_VALUES[E0],
				DEFAULT_VALUES[A],
				DEFAULT_VALUES[C]);
	}

	public TaucLorentz(int oscillator_type){
		super();
		// An index at or past the end of the preset tables falls back to DEFAULT_VALUES rather
		// than failing. For example, 20 picks the defaults, because EG_D has 20 entries.
		if (oscillator_type <EG_D.length)
		{
			initModel(EG_D[oscillator_type],
					EINF_D[oscillator_type],
					E0_D[oscillator_type],
					A_D[oscillator_type],
					C_D[oscillator_type]
			);
		}
		else
		{
			initModel(DEFAULT_VALUES[EG],
					DEFAULT_VALUES[EINF],
					DEFAULT_VALUES[E0],
					DEFAULT_VALUES[A],
					DEFAULT_VALUES[C]);
		}
	}

	/**
	 * Constructs model using the parameters passed
	 * @param p_eg Eg of oscillator
	 * @param p_einf Einf of oscillator
	 * @param p_eo Eo of oscillator
	 * @param p_a A of oscillator
	 * @param p_c C of oscillator
	 */
	public TaucLorentz(double p_eg, double p_einf,double p_eo, double p_a, double p_c){
		super();
		initModel(p_eg,p_einf,p_eo,p_a,p_c);
	}

	/**
	 * Construct model with the passed values
	 * @param p_eg Eg of oscillator
	 * @param p_einf Einf of oscillator
	 * @param p_eo Eo of oscillator
	 * @param p_a A of oscillator
	 * @param p_c C of oscillator
	 */
	protected void initModel(double p_eg, double p_einf,double p_eo,double p_a, double p_c ){
		// Each call builds new Parameter objects, so any Parameter handed out earlier is no longer
		// tied to this model. Eo is shown with 4 significant digits and the others with 3.
		m_eg = new Parameter(ParameterNames[EG], p_eg); m_eg.setSignDigit(3);
		m_einf = new Parameter(ParameterNames[EINF],p_einf); m_einf.setSignDigit(3);
		m_eo= new Parameter(ParameterNames[E0],p_eo); m_eo.setSignDigit(4);
		m_a= new Parameter(ParameterNames[A],p_a); m_a.setSignDigit(3);
		m_c= new Parameter(ParameterNames[C],p_c); m_c.setSignDigit(3);
	}

	/**
	 * After default deserialization, each parameter that is null or holds NaN is rebuilt from
	 * DEFAULT_VALUES with the same significant digits as initModel. A stream without one of these
	 * fields still yields a usable model.
	 */
	private void readObject(ObjectInputStream aInputStream) throws IOException, ClassNotFoundException{
		aInputStream.defaultReadObject();
		if (m_eg == null || Double.isNaN(m_eg.getValue())) {
			m_eg = new Parameter(ParameterNames[EG], DEFAULT_VALUES[EG]);
			m_eg.setSignDigit(3);
		}
		if (m_einf== null || Double.isNaN(m_einf.getValue())) {
			m_einf = new Parameter(ParameterNames[EINF], DEFAULT_VALUES[EINF]);
			m_einf.setSignDigit(3);
		}
		if (m_eo == null || Double.isNaN(m_eo.getValue())) {
			m_eo = new Parameter(ParameterNames[E0], DEFAULT_VALUES[E0]);
			m_eo.setSignDigit(4);
		}
		if (m_a == null || Double.isNaN(m_a.getValue())) {
			m_a = new Parameter(ParameterNames[A], DEFAULT_VALUES[A]);
			m_a.setSignDigit(3);
		}
		if (m_c == null || Double.isNaN(m_c.getValue())) {
			m_c = new Parameter(ParameterNames[C], DEFAULT_VALUES[C]);
			m_c.setSignDigit(3);
		}
	}
	/**
	 * The Parameter objects are shared with p_mat rather than copied, so a setValue on either
	 * model changes both. clone() gives independent copies.
	 */
	public TaucLorentz(TaucLorentz p_mat) {
		super(p_mat);
		m_eg = p_mat.m_eg;
		m_einf = p_mat.m_einf;
		m_eo = p_mat.m_eo;
		m_a = p_mat.m_a;
		m_c = p_mat.m_c;
	}

	public String getMaterialType() {
		return "Tauc-Lorentz Oscillator";
	}


	public ImageIcon getFormulaImage() {
		return formulaImage;
	}
	/**
	 * @param p_egap The eg to set.
	 */
	public void setEg(double p_egap) {
		m_eg.setValue(p_egap);
	}

	/**
	 * @param p_einf The einf to set.
	 */
	public void setEinf(double p_einf) {
		m_einf.setValue(p_einf);
	}

	/**
	 * @param p_eo The eo to be set.
	 */
	public void setEo(double p_eo) {
		m_eo.setValue(p_eo);
	}

	/**
	 * @param p_a The a to set.
	 */
	public void setA(double p_a) {
		// Restores 3 significant digits if something else changed them, before storing the value.
		if (m_a.getSignDigit() != 3) m_a.setSignDigit(3);
		m_a.setValue(p_a);
	}

	/**
	 * @param p_c The c to set.
	 */
	public void setC(double p_c) {
		m_c.setValue(p_c);
	}

	public String getParameterName(int mainIndex, int subIndex) {
		// subIndex is ignored. An index outside 0..4 throws from the array access.
		return ParameterNames[mainIndex];
	}
	public Parameter getParameter(int mainIndex) {
		// Passes 0 as the wavelength index; getParameter(int,int) ignores it for these five
		// parameters.
		return getParameter(mainIndex, 0);
	}

	public String getParameterName(int index) {
		return getParameterName(index, 0);
	}

	/** Material clone */
	public Object clone() throws CloneNotSupportedException {
		// super.clone copies the references, so each Parameter is cloned next; otherwise the copy
		// would share them with this object.
		TaucLorentz clone = (TaucLorentz)super.clone();
		clone.m_eg = (Parameter)m_eg.clone();
		clone.m_einf = (Parameter)m_einf.clone();
		clone.m_eo = (Parameter)m_eo.clone();
		clone.m_a = (Parameter)m_a.clone();
		clone.m_c = (Parameter)m_c.clone();
		return clone;
	}


	public OptCnst calOC(Wavelength wl) {
		OptCnst function = new OptCnst(OptCnst.RI_O,1.0,0.0);
		OptCnst result = function;
		try{
			double eg = Math.abs(m_eg.getValue());//eg is in ev
			double einf = Math.abs(m_einf.getValue());
			double eo = Math.abs(m_eo.getValue());
			double c = Math.abs(m_c.getValue());
			// The stored A is a ratio. With the defaults A=122, C=2.54 and Eo=3.45, the amplitude
			// is a = 122 × 2.54 × 3.45 = 1069.086.
			double ratio = Math.abs(m_a.getValue());
			double a = ratio * c * eo;
			OptCnst e_total = calcTL(eg, einf, eo, c, a, wl.getValue(Wavelength.EV));
			result = e_total;
		}
		catch(LordaNoException ex){
			log.error(ex.getFlatMessageDesc(), ex);
		}
		catch(Throwable tex){
			result = new OptCnst(OptCnst.RI_O, 1.0, 0.0);
			log.error("Problem calculating Opt. constant of TL oscillator", tex);
		}
		return result;
	}

	/**
	 * Performs the same steps as calOC. A change to the parameter handling in one must be repeated
	 * in the other to keep them in step.
	 */
	protected OptCnst calTLOsc(Wavelength wl) {
		OptCnst function = new OptCnst(OptCnst.RI_O,1.0,0.0);
		OptCnst result = function;
		try{
			double eg = Math.abs(m_eg.getValue());//eg is in ev
			double einf = Math.abs(m_einf.getValue());
			double eo = Math.abs(m_eo.getValue());
			double c = Math.abs(m_c.getValue());
			double ratio = Math.abs(m_a.getValue());
			double a = ratio * c * eo;
			OptCnst e_total = calcTL(eg, einf, eo, c, a, wl.getValue(Wavelength.EV));
			result = e_total;
		}
		catch(LordaNoException ex){
			log.error(ex.getFlatMessageDesc(), ex);
		}
		catch(Throwable tex){
			result = new OptCnst(OptCnst.RI_O, 1.0, 0.0);
			log.error("Problem calculating Opt. constant of TL oscillator", tex);
		}
		return result;
	}

	/**
	 * Computes the dielectric function at photon energy hv (in eV).
	 * @throws LordaNoException if the result is not a number
	 */
	protected OptCnst calcTL(double eg, double einf, double eo, double c, double a, double hv){
		double cSq = c * c;
		double eoSq = eo * eo;
		double egSq = eg * eg;
		// The absolute value keeps alpha real when C is larger than 2·Eo, where 4·Eo² − C² would
		// be negative.
		double alpha = Math.sqrt(Math.abs(eoSq * 4.0 - cSq));
		double gamma = eoSq - cSq / 2.0;
		double egEoSum = egSq + eoSq;
		double egEoDiff = egSq - eoSq;
		double egCSq = egSq * cSq;
		double psi = cSq * alpha * alpha / 4.0;
		// atan2 gives the angle in the right quadrant and still works when c is 0, where a plain
		// atan of a quotient would divide by zero.
		double atanPlus = Math.atan2(eg * 2.0 + alpha, c);
		double atanMinus = Math.atan2(eg * -2.0 + alpha, c);
		double atanGamma = Math.atan2(2.0 * (gamma - egSq), c * alpha);
		// huge value used when the term is singular
		double atanTerm = 1E16;
		if (eoSq != 0.0 && c != 0.0) {
			atanTerm = (Math.PI - atanPlus + atanMinus) / (eoSq * 2.0 * c);
		}
		// When C equals 2·Eo, alpha is 0. The log is then of 1, so this is 0/0 = NaN, which
		// carries into Er and makes the final check throw.
		double logTerm = Math.log(Math.abs((eoSq + egSq + alpha * eg) / (eoSq + egSq - alpha * eg))) / (eoSq * 4.0 * alpha);
		double gammaTerm = eg / (c * alpha) * (Math.PI + atanGamma * 2.0);
		double zeta = Math.abs(Math.sqrt(egEoDiff * egEoDiff + egCSq));
		// The factor 2a/π scales every term of the real part.
		double ampFactor = a * 2.0 / Math.PI;
		double hvSq = hv * hv;
		double hvShift = hvSq - gamma;
		// The Lorentz denominator is (hv² − gamma)² + psi. psi is never negative, so this is zero
		// only when hv² equals gamma and psi is 0.
		double denom = hvShift * hvShift + psi;
		double hvEgDiff = Math.abs(hv - eg);
		double egLogTerm = 0.0;
		// At hv equal to Eg, log(hvEgDiff) would be log(0), so egLogTerm stays 0 there.
		if (hv != eg) {  //omit singularity
			System.out.print("");
			double hvEgSum = hv + eg;
			egLogTerm = -((egSq + hvSq) / (hv * 2.0) * Math.log(hvEgDiff / hvEgSum)) + eg * Math.log(hvEgDiff * hvEgSum / zeta);
		}
		double atanPart = -atanTerm * ((hvSq - eoSq) * egEoSum + egCSq);
		double logPart = logTerm * (hvSq * egEoDiff + egCSq - eoSq * (eoSq + egSq * 3.0));
		double gammaPart = hvShift * gammaTerm;
		// Epsilon2
		double Ei = 0.0;
		// Absorption exists only above the gap. For example, with eg=1.2 and hv=2.2, hvEgDiff is
		// 1, so Ei = a / (denom × 2.2). At or below Eg, Ei stays 0.
		if (hv > eg) {
			Ei = a * hvEgDiff * hvEgDiff / (denom * hv);
		}
		double scale = 0.0;
		// A zero denominator leaves scale at 0, so Er falls back to einf alone.
		if (denom != 0.0) {
			scale = ampFactor / denom;
		}
		// Epsilon1
		double Er = einf + scale * (logPart + gammaPart + atanPart + egLogTerm);
		OptCnst eps = new OptCnst(OptCnst.DC_O, Er, Ei);
		// Only a result with no NaN part is returned. Otherwise the code falls through to log and
		// throw.
		if (!Double.isNaN(Er) && !Double.isNaN(Ei) && !Complex.isNaN(eps)) {
			return eps;
		}
		System.out.println("Exception Re = " + Er + " Im= " + Ei);
		// The message shows the stored signed field values, not the magnitudes passed in, and the
		// photon energy in eV.
		throw new LordaNoException("Tauc-Lorentz oacillator calculation", "Invalid parameters",
				"Parameters values: " + ParameterNames[EG] + "=" + m_eg.getValue()
				+ ";" + ParameterNames[EINF] + "=" + m_einf.getValue() + ";"
				+ ParameterNames[E0] + "=" + m_eo.getValue() + ";" + ParameterNames[A]
				+ "=" + m_a.getValue() + ";" + ParameterNames[C] + "="
				+ m_c.getValue() + "Wavelength= " + hv + "ev");
	}

	/** Computes real and imaginary parts of the dielectric function from raw parameter values */
	protected double[]  calcTLInter(double p_eg, double p_einf,double p_eo, double p_c, double p_a, double hv){
		// Repeats calcTL, but takes raw parameter values and applies the magnitudes and the A × C
		// × Eo amplitude itself. The argument order here is c before a.
		double eg = Math.abs(p_eg);
		double einf = Math.abs(p_einf);
		double eo = Math.abs(p_eo);
		double c = Math.abs(p_c);
		double a = Math.abs(p_a) * c * eo;
		double cSq = c * c;
		double eoSq = eo * eo;
		double egSq = eg * eg;
		double alpha = Math.sqrt(Math.abs(eoSq * 4.0 - cSq));
		double gamma = eoSq - cSq / 2.0;
		double egEoSum = egSq + eoSq;
		double egEoDiff = egSq - eoSq;
		double egCSq = egSq * cSq;
		double psi = cSq * alpha * alpha / 4.0;
		double atanPlus = Math.atan2(eg * 2.0 + alpha, c);
		double atanMinus = Math.atan2(eg * -2.0 + alpha, c);
		double atanGamma = Math.atan2(2.0 * (gamma - egSq), c * alpha);
		// huge value used when the term is singular
		double atanTerm = 1E16;
		if (eoSq != 0.0 && c != 0.0) {
			atanTerm = (Math.PI - atanPlus + atanMinus) / (eoSq * 2.0 * c);
		}
		double logTerm = Math.log(Math.abs((eoSq + egSq + alpha * eg) / (eoSq + egSq - alpha * eg))) / (eoSq * 4.0 * alpha);
		double gammaTerm = eg / (c * alpha) * (Math.PI + atanGamma * 2.0);
		double zeta = Math.abs(Math.sqrt(egEoDiff * egEoDiff + egCSq));
		double ampFactor = a * 2.0 / Math.PI;
		double hvSq = hv * hv;
		double hvShift = hvSq - gamma;
		double denom = hvShift * hvShift + psi;
		double hvEgDiff = Math.abs(hv - eg);
		double egLogTerm = 0.0;
		if (hv != eg) {  //omit singularity
			double hvEgSum = hv + eg;
			egLogTerm = -((egSq + hvSq) / (hv * 2.0) * Math.log(hvEgDiff / hvEgSum)) + eg * Math.log(hvEgDiff * hvEgSum / zeta);
		}
		double atanPart = -atanTerm * ((hvSq - eoSq) * egEoSum + egCSq);
		double logPart = logTerm * (hvSq * egEoDiff + egCSq - eoSq * (eoSq + egSq * 3.0));
		double gammaPart = hvShift * gammaTerm;
		// Epsilon2
		double Ei = 0.0;
		if (hv > eg) {
			Ei = a * hvEgDiff * hvEgDiff / (denom * hv);
		}
		double scale = 0.0;
		if (denom != 0.0) {
			scale = ampFactor / denom;
		}
		double[] e = new double[2];
		// Epsilon1
		e[0] = einf + scale * (logPart + gammaPart + atanPart + egLogTerm);
		e[1] = Ei;
		return e;
	}

	protected Collection getAllParameters(){
		// Order is EG, EINF, E0, A, C, followed by whatever entries the base class appends for
		// display.
		ArrayList params = new ArrayList(5);
		params.add(m_eg);
		params.add(m_einf);
		params.add(m_eo);
		params.add(m_a);
		params.add(m_c);
		super.appendDisplayedOC(params);
		return params;
	}

	public Enumeration parameters() {
		return Collections.enumeration(getAllParameters());
	}

	public int getNumParameters() {
		// Counts only the five oscillator parameters, not the entries the base class adds in
		// getAllParameters.
		return ParameterNames.length;
	}

	public boolean changeParameter(Parameter p, int index){
		// An index that matches no case, whether 5 or above or negative, changes nothing but still
		// returns true.
		if (index < getNumParameters())
			switch(index) {
			case EG: m_eg = p;  break;
			case EINF: m_einf = p;  break;
			case E0: m_eo = p;  break;
			case A: m_a = p;  break;
			case C: m_c = p;  break;
			}
		return true;
	}

	public Parameter getParameter(int index, int wl_index){
		Parameter param=null;
		// Returns null for any index that matches no case.
		if (index < getNumParameters())
			switch(index) {
			case EG: param = m_eg;  break;
			case EINF: param = m_einf;  break;
			case E0: param = m_eo;  break;
			case A: param = m_a;  break;
			case C: param = m_c;  break;
			}
		return param;
	}

	public ArrayList getCalcParameters() {
		ArrayList list = new ArrayList();
		// Only parameters flagged for calculation are listed, in EG to C order.
		if (m_eg.isCalculate()) list.add(m_eg);
		if (m_einf.isCalculate()) list.add(m_einf);
		if (m_eo.isCalculate()) list.add(m_eo);
		if (m_a.isCalculate()) list.add(m_a);
		if (m_c.isCalculate()) list.add(m_c);
		return list;
	}

	public boolean hasCalcParameters() {
		boolean res = false;
		// The else-if chain stops at the first flagged parameter; the result is true if any one is
		// flagged.
		if (m_eg.isCalculate()) res =true;
		else if (m_einf.isCalculate()) res =true;
		else if (m_eo.isCalculate()) res =true;
		else if (m_a.isCalculate()) res =true;
		else if (m_c.isCalculate()) res =true;
		return res;
	}


	public boolean isDielectric(){
		return false;
	}

	public AnisotropicMaterial toAnisotropic(int anisotropy_type){
		// Wraps this model in an anisotropic form, then sets which anisotropy type it uses.
		TaucLorentzAnisotropic anmaterial = new TaucLorentzAnisotropic(this);
		anmaterial.setType(anisotropy_type);
		return anmaterial;
	}

	public double[]  getAggregateError(String[] names, double[] errors, Wavelength wl,  int error_type){
		double[] agg ={0.0,0.0};

		// With nothing flagged for calculation, the result is {0.0, 0.0} and calOC is never
		// called.
		if (!hasCalcParameters()) return agg;

		int size = names.length;
		// The optical constant is computed once and reused for every matched name. names[i] pairs
		// with errors[i], and names that match no parameter are skipped.
		OptCnst cnst = calOC(wl);
		for (int i=0; i<size; i++){
			// Each match passes the same agg array, together with the error, the error type, the
			// wavelength and the shared constant.
			if (names[i].equals(m_eg.getName())) getPropagatedError(agg, m_eg, errors[i],error_type, wl, cnst);
			else if (names[i].equals(m_einf.getName())) getPropagatedError(agg, m_einf, errors[i],error_type, wl, cnst);
			else if (names[i].equals(m_eo.getName())) getPropagatedError(agg, m_eo, errors[i],error_type, wl, cnst);
			else if (names[i].equals(m_a.getName())) getPropagatedError(agg, m_a, errors[i],error_type, wl, cnst);
			else if (names[i].equals(m_c.getName())) getPropagatedError(agg, m_c, errors[i],error_type, wl, cnst);
		}
		return agg;
	}

	public void exportText(StringBuffer buf){
		// The base class fields come first. Each parameter is then written as name=display value,
		// followed by Constants.SEPARATOR.
		super.exportText(buf);
		buf.append("material_type");
		buf.append('=');
		buf.append(getMaterialType());
		buf.append(Constants.SEPARATOR);
		buf.append(m_eg.getName());
		buf.append('=');
		buf.append(m_eg.getDisplayValue());
		buf.append(Constants.SEPARATOR);
		buf.append(m_einf.getName());
		buf.append('=');
		buf.append(m_einf.getDisplayValue());
		buf.append(Constants.SEPARATOR);
		buf.append(m_eo.getName());
		buf.append('=');
		buf.append(m_eo.getDisplayValue());
		buf.append(Constants.SEPARATOR);
		buf.append(m_a.getName());
		buf.append('=');
		buf.append(m_a.getDisplayValue());
		buf.append(Constants.SEPARATOR);
		buf.append(m_c.getName());
		buf.append('=');
		buf.append(m_c.getDisplayValue());
		buf.append(Constants.SEPARATOR);
	}
	/** imports material from text string */
	public boolean importText(Properties p){
		boolean res=true;
		try{
			// Each value is looked up by the parameter's own name. If any step throws, the method
			// returns false, but values already set stay changed.
			super.importText(p);
			m_eg.setValue(
					UtilsLeo.stringToDouble(
							p.getProperty(m_eg.getName()))
			);
			m_einf.setValue(

					UtilsLeo.stringToDouble(
							p.getProperty(m_einf.getName()))
			);
			m_eo.setValue(
					UtilsLeo.stringToDouble(
							p.getProperty(m_eo.getName()))
			);
			m_a.setValue(
					UtilsLeo.stringToDouble(
							p.getProperty(m_a.getName()))
			);
			m_c.setValue(

					UtilsLeo.stringToDouble(
							p.getProperty(m_c.getName()))
			);
		}
		catch(Exception ex){
			res = false;
			log.error("Problem import text data for Cauchy material", ex);
		}
		return res;
	}

	/** XML export method */
	public Element exportXML(){
		Element root = super.exportXML();
		// Parameter elements are appended in EG to C order after the base class content. importXML
		// matches them by name, not by position.
		root.addContent(m_eg.exportXML());
		root.addContent(m_einf.exportXML());
		root.addContent(m_eo.exportXML());
		root.addContent(m_a.exportXML());
		root.addContent(m_c.exportXML());
		return root;
	}
	/** XML import method */
	public boolean importXML(Element root){
		// A false result from the base class is kept even if the parameters below load.
		boolean res = super.importXML(root);
		try{
			List list = root.getChildren("parameter");
			// With no parameter children, the result is false and the current values are left as
			// they are.
			if (list !=null && !list.isEmpty()){
				Iterator iter = list.iterator();
				while(iter.hasNext()){
					Element el = (Element)iter.next();
					// The trimmed name child picks the parameter to load. Elements with any other
					// name are ignored.
					if ( (m_eg.getName() ).equals(el.getChildTextTrim("name"))) m_eg.importXML(el);
					else if ( (m_einf.getName() ).equals(el.getChildTextTrim("name"))) m_einf.importXML(el);
					else if ( (m_eo.getName() ).equals(el.getChildTextTrim("name"))) m_eo.importXML(el);
					else if ( (m_a.getName() ).equals(el.getChildTextTrim("name"))) m_a.importXML(el);
					else if ( (m_c.getName() ).equals(el.getChildTextTrim("name"))) m_c.importXML(el);
				}
			}
			else res = false;
		}
		catch(Exception ex){
			res = false;
			log.error("Problem importing...", ex);
		}
		return res;
	}

	/**
	 * Sweeps 250 to 840 nm in 10 nm steps, which is 60 wavelengths, and prints each constant. It
	 * then raises Eg and A by 0.1 and repeats, 1000 times in all.
	 */
	public static void main(String[] args) {
		Handler.instance().configureLog();
		TaucLorentz mat = new TaucLorentz();
		mat.setMinWavelength(new Wavelength(Wavelength.NM, 190.0));
		for (int j = 0; j < 1000; j++) {
			for (int i = 250; i <= 840; i += 10) {
				OptCnst cnst = mat.getOC(new Wavelength(Wavelength.NM, i));
				System.out.println("e(" + i + ") = " + cnst.getValue(
						3));
			}
			mat.m_eg.setValue(mat.m_eg.getValue() + 0.1);
			mat.m_a.setValue(mat.m_a.getValue() +0.1);
			System.out.println("Eg= "+mat.m_eg.getValue());
			System.out.println("A= "+mat.m_a.getValue());
			System.out.println("Index= "+j);
		}
	}

}
