package lordano.core.Ellipsometry;

import VisualNumerics.math.Complex;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.ImageIcon;

import org.apache.log4j.Category;
import org.jdom.Element;

import lordano.core.Math.MarqControl;
import lordano.core.Math.Marquardt;
import lordano.core.Math.MaterialFitFunc;
import lordano.core.Math.Parameter;
import lordano.core.Store.DbManager;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

/**
 * Harmonic oscillator model extended by a Drude term with the parameters P and Tau.
 **/


public class DrudeLorentz extends HOscillator implements Serializable, Cloneable {
	/**
	 * Group index of the Drude strength in getParametersArray, getParameterName and
	 * getParameter(int, int); indices 0 to 3 go to the oscillator base class.
	 */
	public final static int P = 4;
	/**
	 * Group index of the Drude relaxation parameter; each of these two groups holds exactly one
	 * Parameter.
	 */
	public final static int Tau = 5;

	public static ImageIcon formulaImage = lordano.utils.Handler.instance().getImage("drude_lorentz.gif");
	private static Category log = Category.getInstance("lordano.core.Ellipsometry.DrudeLorentz");

	public static String ParameterPName = "Ep\u00b2";
	public static String ParameterTauName = "\u03c4";

	/**
	 * Default arrays are passed straight to the base constructor, so the default model has two
	 * oscillators with these pairwise values.
	 */
	private final static double[] defaultAmplitudes = {
		13.51, 26705.0};
	private final static double[] defaultCenters = {
		1.463, 332.2};
	private final static double[] defaultBroadenings = {
		0.292, 4.9};
	private final static double[] defaultWidths = {
		2.668, 1.74};
	private static final long serialVersionUID = -1603110772829527406L;

	private Parameter m_P;
	private Parameter m_Tau;

	public DrudeLorentz( double[] A, double[] E, double[] B, double[] W, double P, double Tau) {
		// The leading 3 is passed unchanged to the HOscillator constructor; P and Tau are kept
		// here, outside the base parameter lists.
		super( 3, A, E, B, W);
		m_P = new Parameter( "P", P);
		// Four significant digits for P and Tau, against three in the anisotropic variant.
		m_P.setSignDigit( 4);
		m_Tau = new Parameter( "Tau", Tau);
		m_Tau.setSignDigit( 4);
	}

	public DrudeLorentz() {
		this( defaultAmplitudes, defaultCenters,
		      defaultBroadenings, defaultWidths, 171.4, 45.0);
	}

	/** copy constructor */
	public DrudeLorentz( DrudeLorentz src) {
		super( src);
		// P and Tau are copied, as clone does, so the two materials stay independent.
		try {
			m_P = (Parameter)src.m_P.clone();
			m_Tau = (Parameter)src.m_Tau.clone();
		}
		catch ( CloneNotSupportedException e) {
			throw new RuntimeException( e);
		}
	}

	public String getMaterialType() {
		return "Drude-Lorentz Oscillator";
	}

	public ImageIcon getFormulaImage() {
		return formulaImage;
	}

	public Parameter getP() {
		return m_P;
	}

	public Parameter getTau() {
		return m_Tau;
	}

	public void setP( double P) {
		m_P.setValue( P);
	}

	public void setTau( double Tau) {
		m_Tau.setValue( Tau);
	}

	public Parameter[] getParametersArray( int i) {
		Parameter[] ret = null;
		// Indices outside 0 to 5 fall through and return null, which getParameter(int, int) turns
		// into a null result.
		if (i < 4) {
			ret = super.getParametersArray( i);
		} else if (i == 4) {
			ret = new Parameter[1];
			ret[0] = m_P;
		} else if (i == 5) {
			ret = new Parameter[1];
			ret[0] = m_Tau;
		}
		return ret;
	}

	public Parameter getParameter( int i, int num) {
		Parameter ret = null;
		Parameter[] params = getParametersArray( i);
		// A num past the end of the group yields null instead of an exception; for the P and Tau
		// groups only num 0 is valid.
		if ( params != null && params.length > num)
			ret = params[num];
		return ret;
	}

	public String getParameterName( int i, int num) {
		String ret = "";
		if ( i < 4) {
			ret = super.getParameterName( i, num);
		} else if ( i == 4) {
			ret = ParameterPName;
		} else if ( i == 5) {
			ret = ParameterTauName;
		}
		return ret;
	}

	public String getParameterName( int position) {
		String ret = "";
		// Flat positions put P at 0 and Tau at 1, then shift the base parameters by two, so base
		// position 0 is flat position 2.
		if ( position == 0) {
			ret = getParameterName( 4, 0);
		} else if ( position == 1) {
			ret = getParameterName( 5, 0);
		} else {
			ret = super.getParameterName( position - 2);
		}
		return ret;
	}

	public Parameter getParameter( int position) {
		Parameter ret = null;
		if ( position == 0) {
			ret = getParameter( 4, 0);
		} else if ( position == 1) {
			ret = getParameter( 5, 0);
		} else {
			ret = super.getParameter( position - 2);
		}
		return ret;
	}

	public OptCnst calOC( Wavelength wavelen) {
		double energy = wavelen.getValue( Wavelength.EV);
		// Denominator Tau*E^2 - iE with E the photon energy from wavelength unit 3; the Drude term
		// is Tau*P / (Tau*E^2 - iE). With E = 0 and finite Tau the denominator is zero.
		Complex tmp = Complex.subtract( ( m_Tau.getValue() * Math.pow( energy, 2.)),
		                                (new Complex( 0.0, energy))
		                               );

		tmp = Complex.divide( Complex.multiply( m_Tau.getValue(),
		                                        new Complex( m_P.getValue())),
		                      tmp
		                     );
		Complex osc = getOscOC( wavelen);
		// The Drude term is subtracted from the oscillator result, and the OptCnst is built in
		// representation 1 from its real and imaginary parts.
		Complex result = Complex.subtract( osc, tmp);
		return new OptCnst( OptCnst.DC_O, result.re, result.im);
	}


	public boolean changeParameter( Parameter param, int num) {
		boolean ret = true;
		// Flat numbering here puts the base parameters first, then P, then Tau, which is the
		// reverse of getParameter(int position).
		if ( num < super.getNumParameters()) { // Generic parameter
			ret = super.changeParameter( param, num);
		} else if ( num < getNumParameters()) { // P or Tau parameter
			if ( num == super.getNumParameters()) {
				// Replaces the held Parameter object instead of copying its value, so the caller's
				// instance becomes the live P.
				m_P = param;
			} else {
				m_Tau = param;
			}
		}
		return ret;
	}


	/**
	 *  Returns a list of those parameters which need to be calculated in this material
	 *
	 * @return    the list of parameters
	 */
	public ArrayList getCalcParameters() {
		// The list from the base class is extended in place; P then Tau are appended after the
		// base parameters.
		ArrayList result = super.getCalcParameters();
		if ( m_P.isCalculate())
			result.add( m_P);
		if ( m_Tau.isCalculate())
			result.add( m_Tau);
		return result;
	}

	/**
	 *  Returns true if there are parameters in this material which need to be calculated
	 *
	 * @return    true - more parameters should be calculated
	 * false - there is no parameters which need to be calculated
	 */
	public boolean hasCalcParameters() {
		boolean ret = false;
		if ( super.hasCalcParameters()) {
			ret = true;
		} else if ( m_P.isCalculate()) {
			ret = true;
		} else if ( m_Tau.isCalculate()) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Method checks for dielectric properties
	 */
	public boolean isDielectric() {
		return false;
	}

	/**
	 * Return anisotropic material with same values as this class
	 */
	public AnisotropicMaterial toAnisotropic( int numComponents) {
		DrudeLorentzAnisotropic m = new DrudeLorentzAnisotropic( this);
		m.setType( numComponents);
		return m;
	}

	/**
	 *	Method calculates aggregate error for current material,
	 *	adding the propagated errors of P and Tau when they are calculated.
	 *
	 *	@param parameters_set_names - parameters in parameters_set
	 *	@param parameters_set_error - parameter errors
	 * 	@param wl - current wavelength
	 * 	@param name_or_index - index of the parameter whose error we want to calculate
	 *
	 */
	public double[] getAggregateError( String[] parameters_set_names, double[] parameters_set_error, Wavelength wl, int name_or_index) {
		double[] result = {
			0.0, 0.0};
		// The result of calOC is passed to each getPropagatedError call so it is not recomputed
		// inside the loop.
		OptCnst oc = calOC( wl);
		result = super.getAggregateError( parameters_set_names, parameters_set_error, wl, name_or_index);
		// With neither P nor Tau being fitted, only the base error is returned.
		if ( !m_P.isCalculate() && !m_Tau.isCalculate()) {
			return result;
		}
		int len = parameters_set_names.length;
		for ( int i = 0; i < len; i++) { // calculating all derivatives
			// Parameters are matched by name, so a base parameter that shares the name "P" or
			// "Tau" would also receive the Drude error contribution.
			if ( parameters_set_names[i].equals( m_P.getName())) {
				getPropagatedError( result, m_P, parameters_set_error[i], name_or_index, wl, oc);
			}
			if ( parameters_set_names[i].equals( m_Tau.getName())) {
				getPropagatedError( result, m_Tau, parameters_set_error[i], name_or_index, wl, oc);
			}
		}
		return result;
	}


	public Object clone() throws CloneNotSupportedException {
		DrudeLorentz m = (DrudeLorentz)super.clone();
		// Deep-copies P and Tau, as the copy constructor does, so the clone's values are
		// independent.
		m.m_P = (Parameter)m_P.clone();
		m.m_Tau = (Parameter)m_Tau.clone();
		return m;
	}

	/**
	 *  Exports material in format, which is suitable for easy import/export.
	 *
	 * @param buffer  buffer the text is appended to
	 */
	public void exportText( StringBuffer buffer) {
		super.exportText( buffer);
		buffer.append( m_P.getName());
		buffer.append( '=');
		buffer.append( m_P.getDisplayValue());
		buffer.append( Constants.SEPARATOR);
		buffer.append( m_Tau.getName());
		buffer.append( '=');
		buffer.append( m_Tau.getDisplayValue());
		buffer.append( Constants.SEPARATOR);
	}

	/**
	 *  Imports material from format, which is suitable for easy import/export.
	 *  The 'props' include all the properties (parameters, values, etc.),
	 *  needed to set up the material.
	 *
	 * @param props  object, contains the material parameters loaded
	 */
	public boolean importText( Properties props) {
		boolean ret = true;
		try {
			super.importText( props);
			// A missing or unparsable key makes the method return false and log an error; the base
			// values may already have been applied at that point.
			m_P.setValue( UtilsLeo.stringToDouble( props.getProperty( m_P.getName())));
			m_Tau.setValue( UtilsLeo.stringToDouble( props.getProperty( m_Tau.getName())));
		}
		catch ( Exception ex) {
			ret = false;
			log.error( "Problem import text data for HOscillator material", ex);
		}
		return ret;
	}

	/**
	 *  Exports material in XML format.
	 *
	 * @return  the XML element of the material
	 */
	public Element exportXML() {
		Element root = super.exportXML();
		root.addContent( m_P.exportXML());
		root.addContent( m_Tau.exportXML());
		return root;
	}

	/**
	 *  Imports material in XML format.
	 *
	 * @param root  root node of XML tree
	 * @return      if operation succeed or not
	 */
	public boolean importXML( Element root) {
		// A false result from the base import is kept even when P and Tau load, and a root with no
		// "parameter" children also gives false.
		boolean ret = super.importXML( root);
		try {
			List nodesList = root.getChildren("parameter");
			if (nodesList != null && !nodesList.isEmpty()) {
				for ( Iterator iterator = nodesList.iterator(); iterator.hasNext(); ) {
					Element paramNode = (Element) iterator.next();
					// A node whose name matches neither P nor Tau is skipped here; the base import
					// handles those nodes.
					if ( m_P.getName().equals( paramNode.getChildTextTrim("name"))) {
						m_P.importXML( paramNode);
					} else if ( m_Tau.getName().equals( paramNode.getChildTextTrim("name"))) {
						m_Tau.importXML( paramNode);
					}
				}
			} else {
				ret = false;
			}
		}
		catch ( Exception e) {
			ret = false;
			log.error( "Importing problem...", e);
		}
		return ret;
	}

	public static void main( String[] args) {
		Handler.instance().configureLog();
		// testing Drude-Lorentz-Oscillator calculations

		DrudeLorentz dd = new DrudeLorentz( defaultAmplitudes, defaultCenters,
		                                    defaultBroadenings, defaultWidths, 171.4, 45.0);
		Wavelength inputWls[] = dd.getWavelengths();
		for ( int i = 0; i < inputWls.length; i++) {
			OptCnst constants = dd.calOC( inputWls[i]);
			log.info( "Wavelength(eV)= " + inputWls[i].getValue( 3));
			log.info( "OptCnst:n= " + constants.getValue1( 3) + " k= " + constants.getValue2( 3));
		}
		Tabular measuredValues = (Tabular)DbManager.instance().getItem( "Material", "Al.mat");
		Material.scaleMaterials( dd, measuredValues);
		// P is flagged on every loop pass; setting it once would have the same effect.
		for ( int i = 0; i < dd.getNumOsc(); i++) { // setting calculated parameters
			dd.getParametersArray( 0)[i].setCalculate( true);
			dd.getParametersArray( 1)[i].setCalculate( true);
			dd.getParametersArray( 2)[i].setCalculate( true);
			dd.getParametersArray( 3)[i].setCalculate( true);
			dd.getP().setCalculate( true);
		}
		log.info( "Calculated parameters are set");
		MaterialFitFunc testFitFunc = new MaterialFitFunc( measuredValues, dd);
		Marquardt marq = new Marquardt();
		MarqControl marqControl = new MarqControl();
		marqControl.setMaxFuncCalls( 400);
		marq.setMarqCtrl( marqControl);
		log.info( "Starting Calculation");
		int errStatus = marq.fitTo( testFitFunc);
		int numParam = marq.numParam();
		log.info( "err status = " + errStatus);
		log.info( "num param = " + numParam);
		log.info( "num obs = " + marq.numObserved());
		log.info( "function calls = " + marq.funcCalls());
		log.info( "itterations = " + marq.numIterations());
		log.info( "|grad| = " + marq.normGrad());
		log.info( "lambda = " + marq.lambda());
		log.info( "sum resid sq = " + marq.sumResidSq());
		log.info( "ChiSq = " + marq.chiSq());
		log.info( "Chi = " + marq.chi());
		inputWls = dd.getWavelengths();
		for ( int i = 0; i < inputWls.length; i++) {
			OptCnst constants = dd.calOC( inputWls[i]);
			log.info( "Wavelength(eV)= " + inputWls[i].getValue( 3));
			log.info( "OptCnst:n= " + constants.getValue1( 3) + " k= " + constants.getValue2( 3));
		}
		ArrayList calculatedParameters = dd.getCalcParameters();
		for ( int i = 0; i < calculatedParameters.size(); i++) {
			Parameter param = (Parameter)calculatedParameters.get( i);
			log.info( "Parameter: " + param.getName() + " = " + param.getValue());
		}
	}
}
