/*
 * Converts a CIEColor's XYZ values into CIELAB L*, a* and b*, relative to the white point the
 * colour carries, and derives the hue angle and chroma from a* and b*. All of this work happens in
 * the constructor; the getters and getValues only report the stored results.
 */
package lordano.colorspaces;

/**
 * CIELAB 1976 coordinates
 * 
 *
 */

public class CIELAB implements ColorSpaceIF {
	private double lStar;
	private double aStar;
	private double bStar;
	private double hue;
	private double chroma;
	
	public static String[] PARAMETER_NAMES = {"L*", "a*", "b*", "Hue","C*"};
	
	public CIELAB(CIEColor color) throws ColorConversionException {
		

		double xn = color.getXReference();
		double yn = color.getYReference();
		double zn = color.getZReference();
		
		// The check rejects the conversion when Xn, Yn and Zn are all zero.
		if (0.0 == xn && 0.0 == yn && 0.0 == zn) {
			// Throw exception for divisions by zero
			throw new ColorConversionException("Cannot convert to CIELAB when white point Xn, Yn, Zn contains a zero ("+xn+", "+yn+", "+zn+")");
		}
		
		double fx = 0.0;
		double fy = 0.0;
		double fz = 0.0;
		double xdash = 0.0;
		double ydash = 0.0;
		double zdash = 0.0;

		xdash = color.getX()/xn;
		// A ratio above 0.008856 uses the cube root, and a smaller one uses the linear segment
		// 7.787t + 16/116. For X = Xn the ratio is 1, so fx = 1.
		if (xdash > 0.008856) {
			fx = Math.pow(xdash,(1.0/3.0));
		}
		else {
			fx = ((7.787*xdash) + (16.0/116.0));
		}
		
		ydash = color.getY()/yn;
		if (ydash > 0.008856) {
			fy = Math.pow(ydash,(1.0/3.0));
		}
		else {
			fy = ((7.787*ydash) + (16.0/116.0));
		}
		zdash = color.getZ()/zn;
		if (zdash > 0.008856) {
			fz = Math.pow(zdash,(1.0/3.0));
		}
		else {
			fz = ((7.787*zdash) + (16.0/116.0));
		}
		// L*
		if (ydash > 0.008856) {
			// L* uses the same threshold. For Y = Yn this gives 116 * 1 - 16 = 100. Below the
			// threshold L* is 903.3 times the ratio, so a ratio of 0.005 gives about 4.5.
			lStar = ((116.0 * (Math.pow(ydash,(1.0/3.0)))) - 16.0);
		}
		else {
			lStar = 903.3 * ydash;
		}
		aStar = 500.0*(fx - fy);
		bStar = 200.0*(fy - fz);
		
		// hue angle in degrees
		hue = (180.0 / Math.PI) * Math.atan2(bStar, aStar);
		
		// The hue comes from atan2 in degrees and lies between -180 and 180, so a* = 0, b* = -10
		// gives -90. Chroma is the distance from the neutral axis, so a* = 3, b* = 4 gives 5.
		chroma = Math.sqrt(Math.pow(aStar,2.0)+Math.pow(bStar,2.0));
		
		
	}
	/**
	 * @return Returns the lStar.
	 */
	public double getLStar() {
		return lStar;
	}
	/**
	 * @return Returns the aStar.
	 */
	public double get_aStar() {
		return aStar;
	}
	/**
	 * @return Returns the bStar.
	 */
	public double get_bStar() {
		return bStar;
	}
	
	/**
	 * @return Returns the hue
	 */
	public double getHue() {
		return hue;
	}
	/**
	 * @return Returns the chroma C*
	 */
	public double getChroma() {
		return chroma;
	}
	
	@Override
	public String toString() {
		  return "CIELAB: L* = "+getLStar()+", a* = "+get_aStar()+", b* = "+get_bStar()+", h_ab = "+getHue()+", C* = "+getChroma();
	}

	@Override
	public double[] getValues() {

			// The order matches PARAMETER_NAMES, so values[i] is labelled by names[i].
			return new double[] {lStar,aStar,bStar,hue,chroma};

	}
	
	@Override
	public String[] getNames() {

			return PARAMETER_NAMES;
	}
	
	@Override
	public String getSpaceName() {
		
		return "CIELAB Color";
	}
}
