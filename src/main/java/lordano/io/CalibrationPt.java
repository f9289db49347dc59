/*
 * One point of a calibration table, read and written through the integer selectors declared here;
 * CalibrationData uses VARIABLE_VALUE of the first and last points as the table's wavelength
 * range.
 */
package lordano.io;

public interface CalibrationPt
{
	public static final int DARK_COUNT = 0;
	public static final int MES_COUNT = 1;		
	public static final int VARIABLE_VALUE = 2;	
	public static final int REFERENCE_VALUE = 3;
	public static final int CORR_COEFF = 4;
	public static final int INTEGRATION_TIME = 5;
	public static final int RESOLUTION = 6;
	
	public abstract void setDarkCount(float darkCount);
	public abstract double getValue(int type);
	public abstract float getCount(int type);
	public abstract double getCorrectedMeasurement(float count, double value);
	public abstract void setParameter(int type, double value);
}
