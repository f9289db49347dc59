/*
 * Holds one optical data point: a value in one of 22 formats (the index constants below), plus the
 * angle of incidence and wavelength it belongs to. The value is given directly as a number or
 * derived by setValue from the complex p and s coefficients rp and rs. For the reflectance and
 * transmittance formats an amplitude is stored, and getValue2 and the display strings square it
 * into an intensity. Weight, standard deviation and noise helpers serve fitting and simulated
 * data. Optional Parameters attached through the setters let updateConditionsValue rewrite the
 * Angle and Wavelength objects before a point is evaluated.
 */
package lordano.core.Ellipsometry;

import VisualNumerics.math.Complex;

import cern.jet.random.AbstractDistribution;

import java.io.Serializable;
import java.util.Random;

import lordano.core.Math.Parameter;
import lordano.utils.UtilsLeo;

public class ElliPt implements Serializable, Cloneable
{
	/**
	 * Format codes passed as "unit" and used as indexes into Label and Type; codes 0 to 10 are
	 * reflection quantities and 11 to 21 are their transmission counterparts.
	 */
	public  static final int	R_TOT	= 0, R_P=1, R_S=2, DEL=3, PSI=4, COS_DEL= 5, TAN_PSI= 6, X=7, Y=8, P_Rp=9, P_Rs=10,
								T_TOT	= 11, T_P=12, T_S=13, P_Tp=14, P_Ts=15,
								DEL_T=16, PSI_T=17, COS_T_DEL=18, TAN_T_PSI=19, X_T=20, Y_T=21;

	public static final String[] Label = {
		"Reflectance",
		"Rp",
		"Rs",
		"Delta",
		"Psi",
		"Cos(Delta)",
		"Tan(Psi)",
		"X",
		"Y",
		"Phase_Rp",
		"Phase_Rs",
		"Transmittance",
		"Tp",
		"Ts",
		"Phase_Tp",
		"Phase_Ts",
		"Delta_T",
		"Psi_T",
		"Cos(Delta)_T",
		"Tan(Psi)_T",
		"X_T",
		"Y_T"
	};

	/**
	 * Groups formats by kind: COS_DEL shares "Delta" with DEL, TAN_PSI shares "Psi" with PSI, X
	 * and Y both map to "XY", and the transmission codes are grouped the same way.
	 */
	public static final String[] Type = {
		"Reflectance",
		"Rp",
		"Rs",
		"Delta",
		"Psi",
		"Delta",
		"Psi",
		"XY",
		"XY",
		"Phase_Rp",
		"Phase_Rs",
		"Transmittance",
		"Tp",
		"Ts",
		"Phase_Tp",
		"Phase_Ts",
		"Delta_T",
		"Psi_T",
		"Delta_T",
		"Psi_T",
		"XY_T",
		"XY_T"
	};

	private static final long serialVersionUID = -31262381321325679L;

	protected Angle m_aoi; // angle of incidence
	protected Wavelength m_lambda; // Lambda
	/**
	 * m_error is written only by addSpecialError; setSD never lets m_sd become 0.
	 */
	protected double m_error = 0.0, m_sd = 1.0;
	protected double m_val;
	protected double m_weight; // genauigkeit der messdaten
	/**
	 * Set to 2 by setValue(int, double) when a delta or phase value exceeds 180; that method never
	 * sets it back to 1.
	 */
	protected int m_bidrant = 1;
	protected int m_format; // format current generated data

	/**
	 * Transient, so not written when the point is serialized; baseValue uses -1 to mean the
	 * unshifted angle or wavelength has not yet been captured.
	 */
	private transient Parameter fixedMesParameter;
	private transient Parameter specVariableOffset;
	private transient double baseValue;
	/**
	 * Shares the Angle and Wavelength objects with src rather than cloning them as clone() does;
	 * m_error and m_sd keep their initial 0.0 and 1.0.
	 */
	public ElliPt(ElliPt src)
	{
		m_aoi 					= src.m_aoi;
		m_lambda 				= src.m_lambda;
		m_val 					= src.m_val;
		m_format 				= src.m_format;
		m_weight 				= src.m_weight;
		m_bidrant 				= src.m_bidrant;
		fixedMesParameter 		= src.fixedMesParameter;
		specVariableOffset 		= src.specVariableOffset;
		// The copy takes over src's base value, since the angle and wavelength objects it would
		// shift are shared with src.
		baseValue 				= src.baseValue;
	}

	public ElliPt(Complex rp, Complex rs, int unit, Angle aoi, Wavelength lambda)
	{
		m_aoi		= aoi;
		m_lambda 	= lambda;
		setValue(unit, rp, rs);
		m_weight = 1.0;
		// -1 lets the first updateConditionsValue call capture the current angle or wavelength as
		// the base.
		baseValue = -1;
	}

	public ElliPt(Complex rp, Complex rs, int unit, Angle aoi, Wavelength lambda, int layers)
	{
		m_aoi		= aoi;
		m_lambda 	= lambda;
		setValue(unit, rp, rs, layers);
		m_weight = 1.0;
		baseValue = -1;
	}

	public ElliPt(double val, int unit, Angle aoi, Wavelength lambda)
	{
		m_aoi		= aoi;
		m_lambda 	= lambda;
		setValue(unit, val);
		m_weight = 1.0;
		baseValue = -1;
	}

	/**
	 * Intensity formats are in percent and angular formats in the angle unit; COS_DEL, TAN_PSI, X,
	 * Y and their transmission forms fall to the default.
	 */
	public static final String errorUnit(int unit)
	{
		switch (unit)
		{
			case R_TOT:
			case R_P:
			case R_S:
			case T_TOT:
			case T_P:
			case T_S:
				return "%";
			case DEL:
			case PSI:
			case P_Rp:
			case P_Rs:
			case P_Ts:
			case P_Tp:
			case DEL_T:
			case PSI_T:
				return Angle.Label[1];
			default:        return "a.u.";
		}
	}

	/**
	 * Sets the value of the elli point
	 *
	 * @param unit   the unit of the value
	 * @param val    the new value
	 */
	public void setValue(int unit, double val)
	{
		m_format = unit;
		// PSI and PSI_T never change the bidrant; only delta and phase values above 180 degrees
		// do.
		if (((m_format == DEL) || (m_format == P_Rp) || (m_format == P_Rs) || (m_format == P_Ts) || (m_format == P_Tp) || (m_format == DEL_T)) && (val > 180))
			m_bidrant = 2;
		m_val = val;
	}

	public void setValue(int unit, Complex rp, Complex rs, int layers)
	{
		// With two layers, atan2 of a non-negative imaginary part gives 0 to 180 degrees, and
		// subtracting from 360 moves it into 180 to 360; e.g. rp/rs = i gives 90, stored as 270.
		// Any other unit or layer count goes to the three-argument form.
		if ( (unit == DEL || unit == DEL_T) && layers == 2)
		{
			m_format = unit;
			Complex rX;
			rX = Complex.divide(rp, rs);
			double phi = Math.atan2(Math.abs(rX.im), rX.re);
			m_val = phi * 57.29577951308232;
			m_val = 360 - m_val;
		}
		else if ( (unit == P_Rp || unit == P_Tp) && layers == 2)
		{
			m_format = unit;
			m_val = Math.atan2(Math.abs(rp.im), rp.re);
			m_val = Math.toDegrees(m_val);
			m_val = 360 - m_val;
		}
		else if ( (unit == P_Rs || unit == P_Ts) && layers == 2)
		{
			m_format = unit;
			m_val = Math.atan2(Math.abs(rs.im), rs.re);
			m_val = Math.toDegrees(m_val);
			m_val = 360 - m_val;
		}
		else
			setValue(unit, rp, rs);
	}

	/**
	 * Sets the value of the elli point
	 *
	 * @param unit   the unit of the value
	 * @param rp     Als value for Rp
	 * @param rs     Als value for Rs
	 */
	public void setValue(int unit, Complex rp, Complex rs)
	{
		// The format is recorded before the switch, so an unknown code still changes m_format
		// while m_val keeps its old value.
		m_format = unit;

		switch (m_format)
		{
			case R_TOT:
				// Amplitude, not intensity: rp = 0.6 and rs = 0.8 give sqrt((0.36 + 0.64) / 2) ≈
				// 0.707, and getValue2 returns 0.5.
				m_val = Math.sqrt((rp.re * rp.re + rp.im * rp.im + (rs.re * rs.re + rs.im * rs.im)) / 2); /* use polarisation parameter to gain the different power of P and S..*/
				return;
			case R_P:
				m_val = Complex.abs(rp);
				return;
			case R_S:
				m_val = Complex.abs(rs);
				return;
			case DEL:
			{
				Complex rX;
				rX = Complex.divide(rp, rs);
				// Taking the absolute imaginary part keeps delta in 0 to 180 degrees, so the sign
				// of Im(rp/rs) is lost; rp/rs = -1 gives 180. The constant converts radians to
				// degrees.
				double phi = Math.atan2(Math.abs(rX.im), rX.re);
				m_val = phi * 57.29577951308232;
				return;
			}
			case PSI:
			{
				Complex rX;
				rX = Complex.divide(rp, rs);
				double phi = Complex.abs(rX);
				// psi = atan(|rp/rs|) in degrees, within 0 to 90; |rp/rs| = 1 gives 45.
				m_val = Math.atan(phi);
				m_val =  m_val * 57.29577951308232;
				return;
			}
			case COS_DEL:
			{
				Complex rX;
				rX = Complex.divide(rp, rs);
				double phi =   (Complex.abs(rX));
				// Re(rho)/|rho| is the cosine of delta; a zero ratio yields 0 instead of a
				// division by zero.
				if (phi != 0)
					m_val = rX.re/phi;
				else m_val = 0;
				return;
			}
			case TAN_PSI:
			{
				Complex rX;
				rX = Complex.divide(rp, rs);
				double phi = Complex.abs(rX);
				m_val = phi;
				return;
			}
			case X:
			{
				Complex rX;
				rX = Complex.divide(rp, rs);
				double phi2 =   (Complex.abs(rX));
				// X = 2 Re(rho) / (1 + |rho|^2); rho = 1 gives 2/2 = 1. Y below uses Im(rho) the
				// same way.
				m_val = 2 * rX.re / (1 + phi2 * phi2);
				return;
			}
			case Y:
			{
				Complex rX;
				rX = Complex.divide(rp, rs);
				double phi2 =   (Complex.abs(rX));
				m_val = 2 * rX.im / (1 + phi2 * phi2);
				return;
			}
			case P_Rp:
			{
				// With a non-negative imaginary argument atan2 yields 0 to pi, so the phase ends
				// up in 0 to 180 degrees.
				m_val = Math.atan2(Math.abs(rp.im), rp.re);
				if (m_val < 0) m_val = m_val + 2 * Math.PI;
				if (m_val > Math.PI)
				{
					m_val = m_val - 2 * Math.PI;
					m_val = -(m_val);
				}
				m_val = m_val * 57.29577951308232;
				return;
			}
			case P_Rs:
			{
				m_val = Math.atan2(Math.abs(rs.im), rs.re);
				if (m_val > Math.PI)
				{
					m_val = m_val - 2 * Math.PI;
					m_val = -(m_val);
				}
				m_val = m_val * 57.29577951308232;
				return;
			}
			case T_TOT:
				m_val = Math.sqrt((rp.re * rp.re + rp.im * rp.im + (rs.re * rs.re + rs.im * rs.im)) / 2); /* use polarisation parameter to gain the different power of P and S..*/
				return;
			case T_P:
				m_val = Complex.abs(rp);
				return;
			case T_S:
				m_val = Complex.abs(rs);
				return;
			case P_Tp:
			{
				m_val = Math.atan2(Math.abs(rp.im), rp.re);
				if (m_val < 0) m_val = m_val + 2 * Math.PI;
				if (m_val > Math.PI)
				{
					m_val = m_val - 2 * Math.PI;
					m_val = -(m_val);
				}
				m_val = m_val * 57.29577951308232;
				return;
			}
			case P_Ts:
			{
				m_val = Math.atan2(Math.abs(rs.im), rs.re);
				if (m_val > Math.PI)
				{
					m_val = m_val - 2 * Math.PI;
					m_val = -(m_val);
				}
				m_val = m_val * 57.29577951308232;
				return;
			}
			case DEL_T:
			{
				Complex rX;
				rX = Complex.divide(rp, rs);
				double phi = Math.atan2(Math.abs(rX.im), rX.re);
				m_val = phi * 57.29577951308232;
				return;
			}
			case PSI_T:
			{
				Complex rX;
				rX = Complex.divide(rp, rs);
				double phi = Complex.abs(rX);
				m_val = Math.atan(phi);
				m_val =  m_val * 57.29577951308232;
				return;
			}
			case COS_T_DEL:
			{
				Complex rX;
				rX = Complex.divide(rp, rs);
				double phi =   (Complex.abs(rX));
				if (phi != 0)
					m_val = rX.re/phi;
				else m_val = 0;
				return;
			}
			case TAN_T_PSI:
			{
				Complex rX;
				rX = Complex.divide(rp, rs);
				double phi = Complex.abs(rX);
				m_val = phi;
				return;
			}
			case X_T:
			{
				Complex rX;
				rX = Complex.divide(rp, rs);
				double phi2 =   (Complex.abs(rX));
				m_val = 2 * rX.re / (1 + phi2 * phi2);
				return;
			}
			case Y_T:
			{
				Complex rX;
				rX = Complex.divide(rp, rs);
				double phi2 =   (Complex.abs(rX));
				m_val = 2 * rX.im / (1 + phi2 * phi2);
				return;
			}
			default:
		}
	}

	public int getBidrant()
	{
		return m_bidrant;
	}
	public void setBidrant(int bidrant)
	{
		m_bidrant = bidrant;
	}
	public int getUnit()
	{
		return m_format;
	}

	/**
	 * Returns the actual value of the point
	 */
	public double getValue()
	{
		return m_val;
	}

	/**
	 * Squares the amplitude formats into intensities; all other formats are returned unchanged.
	 */
	public double getValue2()
	{
		if( (m_format == R_TOT) ||
			(m_format == R_P)||
			(m_format == R_S)||
			(m_format == T_TOT) ||
			(m_format == T_P)||
			(m_format == T_S) )
			return ( m_val * m_val);
		else
		 return m_val;
	}

	/**
	 * Returns the angle to the Point
	 */
	public Angle getAngle()
	{
		return m_aoi;
	}

	/**
	 * Returns the wavelength to the Point
	 */
	public Wavelength getWavelength()
	{
		return m_lambda;
	}

	public void setFixedMesParameter(Parameter parameter)
	{
		fixedMesParameter = parameter;
	}

	public boolean hasFixedParameter()
	{
		// An attached parameter takes effect only while its isCalculate() is true.
		if ( (fixedMesParameter != null) && (fixedMesParameter.isCalculate()) )
			return true;
		return false;
	}

	public Parameter getFixedMesParameter()
	{
		return fixedMesParameter;
	}

	public void setSpecVariableOffset(Parameter offset)
	{
		specVariableOffset = offset;
	}

	public Parameter getSpecVariableOffset()
	{
		return specVariableOffset;
	}

	public boolean hasVariableOffset()
	{
		if ( (specVariableOffset != null) && (specVariableOffset.isCalculate()) )
			return true;
		return false;
	}

	/**
	 * A fixed parameter overwrites the wavelength (nm) when its name starts with "Wavelength", and
	 * otherwise the angle (deg). An offset is always added to the base captured on the first call,
	 * so offsets do not add up: base 600 nm with offset 2 gives 602, and a later offset 3 gives
	 * 603, not 605. Because the Angle and Wavelength objects may be shared with copies, those
	 * copies see the change too.
	 */
	public void updateConditionsValue()
	{
		if (hasFixedParameter())
		{
			if (fixedMesParameter.getName().startsWith( "Wavelength"))
				m_lambda.setValue(Wavelength.NM, fixedMesParameter.getValue());
			else
				m_aoi.setValue(Angle.DEG, fixedMesParameter.getValue());
		}
		if (hasVariableOffset())
		{
			if (specVariableOffset.getName().startsWith( "Wavelength") )
			{
				if (baseValue == -1)
					baseValue = m_lambda.getValue(Wavelength.NM);

				m_lambda.setValue(Wavelength.NM, (baseValue + specVariableOffset.getValue()));
			}
			else
			{
				if (baseValue == -1)
					baseValue = m_aoi.getValue(Angle.DEG);
				m_aoi.setValue(Angle.DEG, (baseValue + specVariableOffset.getValue()));
			}
		}
	}

	/**
	 * Sets the weight
	 */
	public void setWeight(double weight)
	{
		m_weight = weight;
	}

	/**
	 * Returns the weight
	 */
	public double getWeight()
	{
		return m_weight;
	}

	/**
	 * Sets the standard deviation
	 */
	public void setSD(double sd)
	{
		// A zero deviation becomes 1.0, which keeps m_sd nonzero.
		if (sd == 0.0) sd = 1.0;
		m_sd = sd;
	}

	/**
	 * Returns the standard deviation
	 */
	public double getSD()
	{
		return m_sd;
	}

	/**
	 * An overload, not Object.equals(Object); it compares only the format and the value, ignoring
	 * angle, wavelength and weight.
	 */
	public boolean equals(ElliPt pt)
	{
		if ((m_format == pt.m_format) && (m_val == pt.m_val))
			return true;
		return false;
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		ElliPt pt = (ElliPt) super.clone();
		// Angle and wavelength are cloned so updateConditionsValue on the copy leaves the original
		// untouched; the attached Parameters stay shared.
		pt.m_lambda = (Wavelength) m_lambda.clone();
		pt.m_aoi = (Angle) m_aoi.clone();
		return pt;
	}

	/**
	 * The Gaussian draw is stored only as the standard deviation, and m_val is left unchanged.
	 * Intensity formats scale it as a percent of the value: m_val 0.5 with error 2 gives sd = draw
	 * × 0.01.
	 */
	public void addError(Random aRandom, double error)
	{
		double sd;

		if ( (m_format == R_TOT) ||
			(m_format == R_P)||
			(m_format == R_S)||
			(m_format == T_TOT) ||
			(m_format == T_P)||
			(m_format == T_S) )
			sd = aRandom.nextGaussian() * m_val * error / 100;
		else
			sd = aRandom.nextGaussian()* error;

		setSD(sd);
	}

	public void addSpecialError(AbstractDistribution distribution, double error)
	{
		// For intensity formats the error scales with m_val to the power 0.41 and is then read as
		// a percent; m_val 1 with error 2 gives 0.02, which becomes the SD while m_error gets that
		// times the draw.
		if ( (m_format == R_TOT) ||
			(m_format == R_P)||
			(m_format == R_S)||
			(m_format == T_TOT) ||
			(m_format == T_P)||
			(m_format == T_S) )
			error = error * (Math.pow(m_val, 0.41) / 100);
		m_error = distribution.nextDouble() * error;
		setSD(error);
	}

	@Override
	public String toString()
	{
		StringBuffer result = new StringBuffer();
		result.append("ElliPt[ ");
		result.append("Vavelength= " + m_lambda.toString());
		result.append("Angle= " + m_aoi.toString());
		result.append("Value= " + m_val);
		result.append("Format= " + m_format);
		return result.toString();
	}
	/**
	 * The digit count comes from the getSDigit of the class matching the format, or stays at 3 if
	 * no branch matches. Only the reflectance and transmittance formats display m_val squared.
	 */
	public String getDisplayString()
	{
		boolean bFormat 	= false;
		int iDigit 			= 3;

		if( (m_format == R_TOT) ||
			(m_format == R_P)||
			(m_format == R_S) )
		{
			if( m_format == R_TOT )
				iDigit = Reflectance.getSDigit( 10, Reflectance.R);
			else if( m_format == R_S )
				iDigit = Reflectance.getSDigit( 10, Reflectance.Rs);
			else
				iDigit = Reflectance.getSDigit( 10, Reflectance.Rp);

			bFormat = true;
		}
		else if( (m_format == T_TOT) ||
			(m_format == T_P)||
			(m_format == T_S) )
		{
			if( m_format == T_TOT )
				iDigit = Transmittance.getSDigit( 10, Transmittance.T);
			else if( m_format == T_S )
				iDigit = Transmittance.getSDigit( 10, Transmittance.Ts);
			else
				iDigit = Transmittance.getSDigit( 10, Transmittance.Tp);
			bFormat = true;
		}
		else if( m_format == DEL )
		{
			iDigit = ElliAngle.getSDigit( 0, 0);
		}
		else if( m_format == DEL_T )
		{
			iDigit = ElliAngle.getSDigit( 0, 1);
		}
		else if( m_format == PSI )
		{
			iDigit = ElliAngle.getSDigit( 1, 0);
		}
		else if( m_format == PSI_T )
		{
			iDigit = ElliAngle.getSDigit( 1, 1);
		}
		else if( m_format == COS_DEL )
		{
			iDigit = ElliAngle.getSDigit( 2, 0);
		}
		else if( m_format == COS_T_DEL )
		{
			iDigit = ElliAngle.getSDigit( 2, 1);
		}
		else if( m_format == TAN_PSI )
		{
			iDigit = ElliAngle.getSDigit( 3, 0);
		}
		else if( m_format == TAN_T_PSI )
		{
			iDigit = ElliAngle.getSDigit( 3, 1);
		}
		else if( m_format == X )
		{
			iDigit = XY_Parameter.getSDigit( 0, 0);
		}
		else if( m_format == X_T )
		{
			iDigit = XY_Parameter.getSDigit( 0, 1);
		}
		else if( m_format == Y )
		{
			iDigit = XY_Parameter.getSDigit( 1, 0);
		}
		else if( m_format == Y_T )
		{
			iDigit = XY_Parameter.getSDigit( 1, 1);
		}
		else if( (m_format == P_Rp)||(m_format == P_Rs)||( m_format == P_Tp)||(m_format == P_Ts) )
		{
			iDigit = PhaseRT.getSDigit( 1);
		}
		if( bFormat )
		{
			return UtilsLeo.trimDoubleToString( this.m_val *this.m_val, iDigit);
		}
		else
		{
			return UtilsLeo.trimDoubleToString( this.m_val, iDigit);
		}
	}

	/**
	 * A negative digit count falls back to the per-format digits; otherwise the given count is
	 * used, still squaring the intensity formats.
	 */
	public String getDisplayString( int iDigit)
	{
		boolean bFormat = true;
		if(iDigit<0)
			return getDisplayString();
		else
		{
			if( (m_format == R_TOT) ||
				(m_format == R_P)||
				(m_format == R_S)||
				(m_format == T_TOT) ||
				(m_format == T_P)||
				(m_format == T_S) )
			{
				bFormat = true;
			}
			else
			{
				bFormat = false;
			}
		}
		if( bFormat )
		{
			return UtilsLeo.trimDoubleToString( this.m_val *this.m_val, iDigit);
		}
		else
		{
			return UtilsLeo.trimDoubleToString( this.m_val, iDigit);
		}
	}
}
