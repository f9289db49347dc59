/*
 * Holds one wavelength's reflectance calibration: a pixel count measured on a reference of known
 * reflectance fraction. Once setDarkCount is called, the ratio r_fraction/(p_count-darkCount)
 * converts later signal counts into reflectance through getCorrectedMeasurement. Points compare by
 * wavelength within RESOLUTION_LIMIT, a static value that the first constructed point reads from
 * configuration. The get and set methods select fields by integer type codes.
 */
package lordano.io;

import java.io.Serializable;

import lordano.utils.UtilsLeo;
import lordano.utils.config.TFPropMgr;
import lordano.utils.config.TFProperties;

public class ReflectanceCalibPt implements Serializable, Cloneable, Comparable, CalibrationPt
{
	private static final long serialVersionUID = 4475486952448164618L;

	
	public ReflectanceCalibPt(double wl_nm, float p_count, double r_fraction)
	{
		this.wl_nm = wl_nm;
		this.p_count = p_count;
		this.r_fraction =  r_fraction;
		 
		// Starts at 1; only setParameter with type 6 changes it.
		resolution = 1;
			
		// the resolution limit is read once from the configuration
		if (RESOLUTION_LIMIT == 0.0)
			RESOLUTION_LIMIT = UtilsLeo.stringToDouble(TFPropMgr.instance().getConfig(null).getProperty(TFProperties.WAVELENGTH_RESOLUTION, false).getValue());
	}

	
	/**
	 * Shared by all points. 0.0 means the value is not yet loaded; while it is 0, no two
	 * wavelengths compare equal, since abs(diff) < 0 is never true.
	 */
	public static double 	RESOLUTION_LIMIT = 0.0;
	
	
	double correction;
	double r_fraction;
	double wl_nm;
	float darkCount;
	
	float p_count;
	
	double i_time;
	
	int resolution;
	
	
	
	@Override
	public double getCorrectedMeasurement(float s_count, double time)
	{
		
		// Rescales the signal to the calibration's integration time, subtracts the dark count, and
		// applies the correction. Example: 2000 counts at time 200 with i_time 100 give 1000; with
		// dark 200 and correction 0.0004 the result is 0.32. Negative results are clamped to 0.
		s_count = s_count/(float) (time/i_time); // scale to obtained to that used in calibration
		float bkgCorrSCount =  s_count-darkCount;
		
		double ret = correction*bkgCorrSCount; // for specific wl
		if (ret<0) ret = 0.0;
		return ret;
	}
	
	@Override
	public float getCount(int countType)
	{
		// Codes other than 0 and 1 return 0.
		float ret = 0;
		
		if (countType==0)		// dark count
			ret = darkCount;
		else
			if (countType == 1)	// pixel count
				ret = p_count;
		
		return ret;
	}
	
	@Override
	public double getValue(int valueType)
	{
		// Codes outside 2 to 5 return 0.0.
		double ret = 0.0;
		
		if (valueType==2)			// wavelength
			ret = wl_nm;
		else if (valueType ==3)		// reflectance fraction
		    ret = r_fraction;
		else if (valueType==4)		// correction
			ret = correction;
		else if (valueType==5)		// integration time
			ret = i_time;
		
		return ret;
	}
	
	@Override
	public void setParameter(int type, double value)
	{
		if (type==5)			// integration time
			i_time = value;
		else
			if (type==6)		// resolution
				resolution = (int) value;
	}
	
	
	@Override
	public void setDarkCount(float dc)
	{
		darkCount = dc;
		// Example: r_fraction 0.4, p_count 1200, dark 200 gives 0.4/1000 = 0.0004. A pixel count
		// at or below the dark count gives a correction of 0.
		float p1 = p_count-darkCount;
		
		if (p1<=0) correction = 0.0;
		else            correction = r_fraction/p1;
	}
	
	
	public boolean equals(ReflectanceCalibPt pt)
	{
		if (compareTo(pt)==0)
			return true;
		
		return false;
	
	} 
	
	public boolean equalsWl(double wl)
	{
		if (Math.abs(wl-wl_nm)<RESOLUTION_LIMIT)
			return true;
		else return false;
	}
	
	
	
	
	@Override
	public int compareTo(Object pt)
	{
		int ret = 1;
		
		// Casts without checking, so comparing with any other type throws ClassCastException. With
		// a limit of 0.5, wavelengths 500.2 and 500.0 compare as 0.
		double diff = (wl_nm-((ReflectanceCalibPt) pt).wl_nm);
		
		if (Math.abs(diff)<RESOLUTION_LIMIT)
			ret = 0;
		else
			if (diff <0) ret = -1;
			else ret = 1;
	
		
		return ret;
	}
	
	@Override
	public Object clone()
	{
		ReflectanceCalibPt ret = null;
		try
		{
			// Object.clone copies the fields, all of which are primitives, so the clone does not
			// share state with the original.
			ret = (ReflectanceCalibPt) super.clone();
		}catch(CloneNotSupportedException e){}
		return ret;
	}

}
