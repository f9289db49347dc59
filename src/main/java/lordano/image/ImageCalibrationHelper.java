package lordano.image;

import org.apache.commons.lang.StringUtils;

import lordano.utils.UtilsLeo;

/**
 * A convenience class to hold info about calibrations and units.
 * 
 *
 */
public class ImageCalibrationHelper {

	/**
	 * Array position equals the PIXEL..INCH constants, and SHORT_UNITS uses the same order.
	 */
	public static final String[] UNITS = { "pixel", "micron", "mm", "cm", "inch" };
	
	public static final String[] SHORT_UNITS = {"pixs", "\u03BCm", "mm", "cm", "in" };

	public static final int PIXEL = 0;
	public static final int MICRON = 1;
	public static final int MM = 2;
	public static final int CM = 3;
	public static final int INCH = 4;	
	

	/** Transform long names for calibration units to short ones
	 * 
	 * @param originalUnit name of the calibration units
	 * @return short name for the calibration units.
	 */
	public static String getShortDisplayUnit(String originalUnit){
		String unit = originalUnit;
		
		int ind = -1;
		// Units not in UNITS are returned unchanged.
		if((ind = UtilsLeo.containString(UNITS, originalUnit)) != -1){
			unit = SHORT_UNITS[ind];
		}
				
		return unit;
	}
	
	public static boolean isPixelUnit(String unit){
		boolean res = false;
		if(!StringUtils.isBlank(unit)){
			if(unit.equals(UNITS[0])){
				res = true;
			}
		}
		
		return res;
	}
	
	/**
	 * Returns 3 for mm, 4 for cm and inch, and 0 for anything else; a null unit throws.
	 */
	public static int getSignDigit(String unit){
		int sig = 0;
		if(unit.equals(UNITS[2])){
			sig = 3;
		}else if(unit.equals(UNITS[3])){
			sig = 4;
		}else if(unit.equals(UNITS[4])){
			sig = 4;
		}
		return sig;
	}
	
	/**
	 * @param calUnit units of calibration
	 * @return if this units can be used in conversion calculations
	 */
	public static boolean isConvertibleCalibration(String calUnit){
		boolean res = true;
		
		if(StringUtils.isBlank(calUnit) || calUnit.equals(UNITS[0])){
			res = false;
		}
		return res;
	}
	
	/**
	 * 
	 * @param value value to convert
	 * @param originalUnit units of the value
	 * @param targetUnit units to convert to
	 * @return converted value
	 */
	public static double convertUnit(double value, String originalUnit, String targetUnit){
		// Unknown source units, same units, or an unknown target return the value unchanged.
		double r = value;
		
		int original = UtilsLeo.containString(UNITS, originalUnit);
		int target = UtilsLeo.containString(UNITS, targetUnit);
		
		if(original == -1 || original == target){
			// can not convert
		}else{
			switch(target){
			case MICRON:
				if(original == MM){
					r *= 1000;
				}else if(original == CM){
					r *= 10000;
				}else if(original == INCH){
					// One inch is 25400 microns, so 2 in becomes 50800.
					r *= 25400;
				}
				break;
			case MM:
				if(original == MICRON){
					r *= 0.001;
				}else if(original == CM){
					r *= 10;
				}else if(original == INCH){
					r *= 25.400;
				}
				break;
			case CM:
				if(original == MICRON){
					r *= 0.0001;
				}else if(original == MM){
					r *= 0.1;
				}else if(original == INCH){
					r *= 2.54;
				}
				break;
			case INCH:
				if(original == MICRON){
					r/= 25400.00;
				}else if(original == MM){
					r /= 25.4;
				}else if(original == CM){
					r /= 2.54;
				}
				break;				
			// Any physical unit converted to pixels gives 1.0, whatever the value passed in.
			case PIXEL:
				r = 1.0;
				break;
			}			
		}
				
		return r;
	}
	
}
