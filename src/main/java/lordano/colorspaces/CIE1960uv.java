package lordano.colorspaces;

/*
 * CIE1960uv.java - A class to implement the CIE 1960 (u, v) color space.
 */
public class CIE1960uv implements ColorSpaceIF {
	///////////////////////////////////////////////////////////
	// Fields
	///////////////////////////////////////////////////////////
	private double uChromaticity, vChromaticity;
	/**
	 * This array is public and mutable; the same instance is returned from getNames.
	 */
	public static String[] PARAMETER_NAMES = { "u", "v" };
	
	///////////////////////////////////////////////////////////
	// Constructor
	///////////////////////////////////////////////////////////
	public CIE1960uv(CIEColor c) throws ColorConversionException {
		///////////////////////////////////////////////////////////
		// Compute UCS u chromaticity
		///////////////////////////////////////////////////////////
		double denominator = (c.getX() + 15.0 * c.getY() + 3.0 * c.getZ());
		// A denominator of zero, such as black X = Y = Z = 0, is rejected here instead of
		// producing NaN.
		if (denominator != 0.0) {
			// Example: X = Y = Z = 1 gives u = 4 / 19 ≈ 0.2105 and v = 6 / 19 ≈ 0.3158.
			uChromaticity = (4.0 * c.getX()) / (c.getX() + 15.0 * c.getY()
					+ 3.0 * c.getZ());
		} else {
			throw new ColorConversionException(
					"Cannot compute u when (X + 15Y + 3Z) = 0");
		}
		///////////////////////////////////////////////////////////
		// Compute UCS v chromaticity
		///////////////////////////////////////////////////////////
		denominator = (c.getX() + 15.0 * c.getY() + 3.0 * c.getZ());
		// The denominator is recomputed; it is the same value as the one checked for u.
		if (denominator != 0.0) {
			vChromaticity = (6.0 * c.getY()) / (c.getX() + 15.0 * c.getY()
					+ 3.0 * c.getZ());
		} else {
			throw new ColorConversionException(
					"Cannot compute v when (X + 15Y + 3Z) = 0");
		}
	}

	///////////////////////////////////////////////////////////
	// Getters
	///////////////////////////////////////////////////////////
	public double get_u() {
		///////////////////////////////////////////////////////////
		// Return u chromaticity
		///////////////////////////////////////////////////////////
		return uChromaticity;
	}

	public double get_v() {
		///////////////////////////////////////////////////////////
		// Return v chromaticity
		///////////////////////////////////////////////////////////
		return vChromaticity;
	}

	///////////////////////////////////////////////////////////
	// ColorSpaceIF interface implementation
	///////////////////////////////////////////////////////////
	/*
	 * (non-Javadoc)
	 * 
	 * @see lordano.colorspaces.ColorSpaceIF#getValues()
	 */
	@Override
	public double[] getValues() {
		///////////////////////////////////////////////////////////
		// Return array of color values {u, v }
		///////////////////////////////////////////////////////////
		return new double[] { uChromaticity, vChromaticity };
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see lordano.colorspaces.ColorSpaceIF#getNames()
	 */
	@Override
	public String[] getNames() {
		///////////////////////////////////////////////////////////
		// Return array of color parameter names {"u", "v" }
		///////////////////////////////////////////////////////////
		return PARAMETER_NAMES;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see lordano.colorspaces.ColorSpaceIF#getSpaceName()
	 */
	@Override
	public String getSpaceName() {
		///////////////////////////////////////////////////////////
		// Return color space name
		///////////////////////////////////////////////////////////
		return "CIE1960uv Color";
	}
}
