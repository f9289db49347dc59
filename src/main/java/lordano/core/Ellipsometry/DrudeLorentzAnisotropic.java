package lordano.core.Ellipsometry;

import VisualNumerics.math.Complex;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;

import javax.swing.ImageIcon;

import org.apache.log4j.Category;

import lordano.core.Math.Parameter;
import lordano.utils.Handler;

/**
 * Anisotropic variant of the Drude-Lorentz oscillator model with
 * P and Tau parameters for each component.
 **/


public class DrudeLorentzAnisotropic extends HOAnisotropic implements Serializable, Cloneable, AnisotropicMaterial {

	/**
	 * The same formula image is used as in the isotropic model.
	 */
	public static ImageIcon formulaImage = Handler.instance().getImage( "drude_lorentz.gif");
	private static final long serialVersionUID = -3144445431373222573L;

	static {
		Category.getInstance( "lordano.core.Ellipsometry.DrudeLorentz");
	}

	public static String ParameterPName = "Ep\u00b2";
	public static String ParameterTauName = "\u03c4";
	public final static int P = 4;
	public final static int Tau = 5;
	private final static double[][] defaultAmplitudes2d = {
		{
			13.51, 26705.0}
		  , {
			13.51, 26705.0}
		  , {
			13.51, 26705.0}
	};
	private final static double[][] defaultCenters2d = {
		{
			1.463, 332.2}
		  , {
			1.463, 332.2}
		  , {
			1.463, 332.2}
	};
	private final static double[][] defaultBroadenings2d = {
		{
			0.292, 4.9}
		  , {
			0.292, 4.9}
		  , {
			0.292, 4.9}
	};
	private final static double[][] defaultWidths2d = {
		{
			2.668, 1.74}
		  , {
			2.668, 1.74}
		  , {
			2.668, 1.74}
	};
	private final static double[] defaultPValues = {
		171.4, 171.4, 171.4};
	private final static double[] defaultTauValues = {
		45.0, 45.0, 45.0};
	/**
	 * One P and one Tau per component; both arrays always have length m_type + 1.
	 */
	Parameter[] m_PA;
	Parameter[] m_TauA;

	public DrudeLorentzAnisotropic( int numParams) {
		super( numParams, defaultAmplitudes2d, defaultCenters2d,
		       defaultBroadenings2d, defaultWidths2d);
		initParameters( defaultPValues, defaultTauValues);
	}


	public DrudeLorentzAnisotropic( int anisoType, double[][] A, double[][] E, double[][] B, double[][] W, double[] P, double[] tau) {
		super( anisoType, A, E, B, W);
		initParameters( P, tau);
	}

	/**
	 * Creates the material from another oscillator; the type is taken
	 * from the source when it is anisotropic, otherwise it is 0.
	 *
	 * @param src - source oscillator
	 */
	public DrudeLorentzAnisotropic( HOscillator src) {
		super( src);
		if ( src instanceof AnisotropicMaterial) {
			m_type = ( ( AnisotropicMaterial)src).getType();
		} else {
			m_type = 0;
		}
		if ( src instanceof DrudeLorentzAnisotropic) {
			// copy constructor
			m_PA = new Parameter[m_type + 1];
			m_TauA = new Parameter[m_type + 1];
			for ( int i = 0; i <= m_type; i++) {
				m_PA[i] = ( ( DrudeLorentzAnisotropic)src).m_PA[i];
				m_TauA[i] = ( ( DrudeLorentzAnisotropic)src).m_TauA[i];
			}
		} else if ( src instanceof DrudeLorentz) {
			// convert from DrudeLorentz
			initParameters( defaultPValues, defaultTauValues);
			// Copies of the isotropic P and Tau are taken over and renamed, so the source's
			// parameters stay as they were.
			try {
				m_PA[0] = (Parameter)( ( DrudeLorentz)src).getParametersArray( DrudeLorentz.P)[0].clone();
				m_PA[0].setName( "P0");
				m_TauA[0] = (Parameter)( ( DrudeLorentz)src).getParametersArray( DrudeLorentz.Tau)[0].clone();
				m_TauA[0].setName( "Tau0");
			}
			catch ( CloneNotSupportedException e) {
				throw new RuntimeException( e);
			}
		} else {
			initParameters( defaultPValues, defaultTauValues);
		}
	}

	private void initParameters( double[] Pval, double[] Tauval) {
		// Relies on m_type already being set, so it must run after the super constructor or
		// setType.
		m_PA = new Parameter[m_type + 1];
		m_TauA = new Parameter[m_type + 1];
		for ( int j = 0; j <= m_type; j++) {
			m_PA[j] = new Parameter( "P" + j, Pval[j]);
			m_PA[j].setSignDigit( 3);
			m_TauA[j] = new Parameter( "Tau" + j, Tauval[j]);
			m_TauA[j].setSignDigit( 3);
		}
	}


	public void setType( int anisoType) {
		if ( anisoType != m_type) {
			// Copies min(old, new) + 1 entries, so every component present in both the old and
			// new type is kept.
			int numToCopy = anisoType + 1;
			if ( m_type < anisoType) {
				numToCopy = m_type + 1;
			}
			super.setType( anisoType);
			Parameter[] Pvals = new Parameter[anisoType + 1];
			Parameter[] Tvals = new Parameter[anisoType + 1];
			System.arraycopy( m_PA, 0, Pvals, 0, numToCopy);
			System.arraycopy( m_TauA, 0, Tvals, 0, numToCopy);

			double[] Psets = new double[anisoType + 1];
			double[] tauSets = new double[anisoType + 1];
			Arrays.fill( Psets, 1.0);
			Arrays.fill( tauSets, 1.0);
			// Components that are not copied back are rebuilt with value 1.0, not the defaults.
			initParameters( Psets, tauSets);

			System.arraycopy( Pvals, 0, m_PA, 0, numToCopy);
			System.arraycopy( Tvals, 0, m_TauA, 0, numToCopy);
		}
	}

	public String getMaterialType() {
		return "Drude-Lorentz  Oscillator Anisotropic";
	}

	/**
	 *  Gets a parameter of this material
	 *
	 * @param i       index of parameter ( see parameter index in super material)
	 * @param type    component type
	 * @param oscIndex    component index for P and Tau
	 * @return        The parameter
	 */
	public Parameter getParameter( int i, int type, int oscIndex) {
		Parameter ret = null;
		if ( i < 4) {
			ret = super.getParameter( i, type, oscIndex);
		} else if ( i == 4) {
			// For P and Tau the component comes from oscIndex; type is ignored.
			ret = m_PA[oscIndex];
		} else if ( i == 5) {
			ret = m_TauA[oscIndex];
		}
		return ret;
	}

	public String getDisplayValue( int i, int type, int oscIndex) {
		return getParameter( i, type, oscIndex).getDisplayValue();
	}


	/**
	 * Sets parameter
	 *
	 */
	public void setParameter( int i, int type, double value, int oscIndex) {
		if ( i < 4) {
			super.setParameter( i, type, value, oscIndex);
		} else if ( i == 4) {
			m_PA[oscIndex].setValue( value);
		} else if ( i == 5) {
			m_TauA[oscIndex].setValue( value);
		}
	}

	public OptCnst[] calcAnisOC( Wavelength wl) {
		OptCnst[] res = new OptCnst[m_type + 1];
		OptCnst[] superRes = super.calcAnisOC( wl);
		double energy = wl.getValue( Wavelength.EV);
		for ( int i = 0; i <= m_type; i++) { // calculating all components
			OptCnst tmp = superRes[i];
			Complex tmpC = Complex.subtract( ( m_TauA[i].getValue() * Math.pow( energy, 2.)),
			                                 (new Complex( 0.0, energy))
			                               );
			// The same Drude term as the isotropic model, applied per component with that
			// component's P and Tau.
			tmpC = Complex.subtract( tmp, Complex.divide( Complex.multiply( m_TauA[i].getValue(), new Complex( m_PA[i].getValue())), tmpC));
			res[i] = new OptCnst( OptCnst.DC_O, tmpC);
		}
		return res;
	}

	protected Collection getAllParameters() {
		Collection params = super.getAllParameters();
		// iterating over all index
		for ( int i = 0; i <= m_type; i++) {
			params.add( m_PA[i]);
			params.add( m_TauA[i]);
		}
		return params;
	}

	public Enumeration parameters() {
		return Collections.enumeration( getAllParameters());
	}

	/**
	 *  Returns a list of those parameters which need to be calculated in this material
	 *
	 * @return    the list of parameters
	 */
	public ArrayList getCalcParameters() {
		ArrayList result = super.getCalcParameters();
		// The loop starts at 0, so component 0 P and Tau are listed, as in
		// hasCalcParameters, which checks component 0.
		for ( int i = 0; i <= m_type; i++) {
			if ( m_PA[i].isCalculate()) {
				result.add( m_PA[i]);
			}
			if ( m_TauA[i].isCalculate()) {
				result.add( m_TauA[i]);
			}
		}
		return result;
	}

	/**
	 *  Returns true if there are parameters in this material which need to be calculated
	 *
	 * @return    true - more parameters should be calculated
	 * false - there is no parameters which need to be calculated
	 */
	public boolean hasCalcParameters() {
		boolean res = false;
		if ( super.hasCalcParameters()) {
			res = true;
		} else {
			for ( int i = 0; i <= m_type; i++) {
				if ( m_PA[i].isCalculate()) {
					return true;
				}
				if ( m_TauA[i].isCalculate()) {
					return true;
				}
			}
		}
		return res;
	}

	/**
	 *	getting name for parameter of particular component
	 *
	 * @param parIndex    - parameter index
	 * @param component   - component type
	 * @param oscIndex     - oscillator key
	 */
	public String getParameterName( int parIndex, int component, int oscIndex) {
		String res = "";
		if ( parIndex < 4) {
			res = super.getParameterName( parIndex, component, oscIndex);
		} else {
			if ( parIndex == 4) {
				res = ParameterPName;
			} else if ( parIndex == 5) {
				res = ParameterTauName;
			}
			// With m_type 1 the suffixes are ordinary and extraordinary; otherwise they are the x,
			// y and z axes.
			switch ( component) {
				case 0 :
					if ( m_type == 1)
						res += "_o";
					else
						res += "_x";
					break;
				case 1 :
					if ( m_type == 1)
						res += "_e";
					else
						res += "_y";
					break;
				case 2 :
					res += "_z";
					break;
			}
		}
		return res;
	}

	public Object clone() {
		// The P and Tau arrays are reallocated and refilled by element on the object returned by
		// super.clone; a clone failure is swallowed and the result is still returned.
		DrudeLorentzAnisotropic res = (DrudeLorentzAnisotropic)super.clone();
		res.m_PA = new Parameter[m_type + 1];
		res.m_TauA = new Parameter[m_type + 1];
		try {
			for ( int i = 0; i <= m_type; i++) {
				res.m_PA[i] = (Parameter)m_PA[i].clone();
				res.m_TauA[i] = (Parameter)m_TauA[i].clone();
			}
		}
		catch ( CloneNotSupportedException ex) {
		}
		return res;
	}
}
