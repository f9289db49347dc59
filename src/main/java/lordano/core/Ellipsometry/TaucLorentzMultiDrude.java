/*
 * Adds a Drude free-carrier term to the multi-oscillator Tauc-Lorentz model. The constructor loads
 * one of three preset sets of oscillator and Drude values, chosen by index. calOC then takes the
 * inter-band result from calcTLMInter and applies the Drude term, Ad / (E² − iΓE), as a
 * correction: the real part of the term is subtracted and its imaginary part added.
 */
package lordano.core.Ellipsometry;

import VisualNumerics.math.Complex;

import java.io.Serializable;

import org.apache.log4j.Category;

import lordano.core.Math.Parameter;
import lordano.utils.Handler;

/**
 * Tauc Lorentz Multi Drude extends TL Multi with a Drude contribution
 * 
 *  
 */
public class TaucLorentzMultiDrude extends TaucLorentzMulti implements Serializable, Cloneable,
		OscillatorIF {

	private static Category log = Category.getInstance("lordano.core.Ellipsometry.TaucLorentzMultiDrude");

	public static String ParameterADName = "Ad";

	public static String ParameterGName = "Γ";

	public static final int AD = 5;

	public static final int G = 6;

	/**
	 * Index constants TCO_GRAPHENE, TCO_In2O3H and TCO_In2O3SN pick, by position, the matching
	 * amplitude, center, width and gap arrays, together with the fixed first value and the Drude
	 * values set in the constructor.
	 */
	public static final String DEFAULT_OPTIONS[] = { "TCO:Graphene", "TCO:In2I3:H" };

	public static final int TCO_GRAPHENE = 0;

	public static final int TCO_In2O3H = 1;

	public static final int TCO_In2O3SN = 2;

	private static final double amplitudesGraphene[] = { 0.174, 0.071, 0.0001, 0.319, 2.232 };

	private static final double centersGraphene[] = { 41.068, 22.262, 12.222, 11.461, 14.5 };

	private static final double widthsGraphene[] = { 0.435, 1.706, 3.801, 4.278, 4.614 };

	private static final double gapsGraphene[] = { 0.819, 3.36, 3.205, 1.33, 0.613 };

	private static final double amplitudesIn2O3H[] = { 3.714, 3.054, 3.285, 3.069 };

	private static final double centersIn2O3H[] = { 45.989, 25.507, 27.441, 10.891 };

	private static final double widthsIn2O3H[] = { 4.061, 4.162, 5.892, 7.095 };

	private static final double gapsIn2O3H[] = { 0.684, 1.971, 4.016, 0.436 };

	private static final double amplitudesIn2O3Sn[] = { 2.389, 3.184, 3.596 };

	private static final double centersIn2O3Sn[] = { 2.247, 20.53, 127.242 };

	private static final double widthsIn2O3Sn[] = { 3.41, 3.672, 3.753 };

	private static final double gapsIn2O3Sn[] = { 0.684, 0.689, 1.583 };

	//Drude parameters
	private Parameter m_Ad;

	private Parameter m_G;

	/**
	 * Constructor for one of the default TCO models
	 * 
	 * @param optionIndex
	 */
	public TaucLorentzMultiDrude(int optionIndex) {
		// Any index other than the three presets skips both initialisations, which leaves Ad and G
		// null, so calOC needs one of the preset indices.
		switch (optionIndex) {
		case TCO_GRAPHENE: {
			initModelMulti(1.777, amplitudesGraphene, centersGraphene, widthsGraphene, gapsGraphene);
			initDrudeParameters(6.155, 0.23);
			break;
		}
		case TCO_In2O3H: {
			initModelMulti(2.236, amplitudesIn2O3H, centersIn2O3H, widthsIn2O3H, gapsIn2O3H);
			initDrudeParameters(0.759, 0.033);
			break;
		}
		case TCO_In2O3SN: {
			initModelMulti(3.253, amplitudesIn2O3Sn, centersIn2O3Sn, widthsIn2O3Sn, gapsIn2O3Sn);
			initDrudeParameters(1.909, 0.147);
			break;
		}
		default:
			;
		}
	}

	/**
	 * initialize the parameters
	 * 
	 * @param valAd
	 * @param valG
	 */
	private void initDrudeParameters(double valAd, double valG) {
		m_Ad = new Parameter("Ad", valAd);
		m_Ad.setSignDigit(4);
		m_G = new Parameter("G", valG);
		m_G.setSignDigit(4);
	}

	public OptCnst calOC(Wavelength wavelength) {
		double ev = wavelength.getValue(Wavelength.EV);
		// Denominator E² − iΓE, with E in eV. For TCO_In2O3SN (Γ = 0.147) at E = 2, this gives 4 −
		// 0.294i.
		Complex hbar_hbarT = Complex.subtract(ev * ev, new Complex(0, ev * m_G.getValue()));
		Complex CD = Complex.divide(new Complex(m_Ad.getValue(), 0), hbar_hbarT);
		double[] drudeOC = calcTLMInter(wavelength);
		// Continuing that example with Ad = 1.909: CD ≈ 0.4747 + 0.0349i, so about 0.4747 is taken
		// off the real part and about 0.0349 is added to the imaginary part.
		drudeOC[0] -= CD.re;
		drudeOC[1] += CD.im;
		return new OptCnst(OptCnst.DC_O, drudeOC[0], drudeOC[1]);
	}

	/**
	 * Test the default family models
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		Handler.instance().configureLog();
		TaucLorentzMulti model = new TaucLorentzMultiDrude(TCO_In2O3SN);
		double wlArray[] = { 300, 350, 400, 500, 600, 700, 800 };
		// The fixed bound of 7 matches the length of wlArray.
		for (int i = 0; i < 7; i++) {
			Wavelength wl = new Wavelength(Wavelength.NM, wlArray[i]);
			OptCnst oc = model.calOC(wl);
			double n = oc.getValue1(3);
			double k = oc.getValue2(3);
			log.info("Wavelength=" + wlArray[i] + ": n,k values:" + n + "," + k);
		}
	}
}
