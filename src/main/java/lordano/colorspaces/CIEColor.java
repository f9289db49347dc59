package lordano.colorspaces;

import java.awt.Color;
import java.awt.color.ColorSpace;

/**
 * X, Y and Z come from XYZColor.
 */
public class CIEColor extends XYZColor implements ColorSpaceIF {
	///////////////////////////////////////////////////////////
	// Fields
	///////////////////////////////////////////////////////////
	//white point display constants
	public static final int DISPLAY_2_DEGREE_D65_WHITE = 51;
	public static final int DISPLAY_ICC_200_LUX_D50_WHITE = 52;

	/**
	 * Negative display codes passed to getDisplayColor fall back to this value.
	 */
	public static final int DISPLAY_DEFAULT = DISPLAY_2_DEGREE_D65_WHITE;

    //fields
	private double xReference = 0.0;
	private double yReference = 0.0;
	private double zReference = 0.0;
	private Illuminant illuminant = null;
	private CIEObserver observer = null;

	//array data field
	private double[] wavelengths = null;
	private double[] energySpectrum = null;

	///////////////////////////////////////////////////////////
	//Constructor
	///////////////////////////////////////////////////////////
	/*
	 * This constructor provides the user greater access to tristumulus values
	 * as well as adding illuminant and cie observer information used in this
	 * class.
	 */
	public CIEColor(double theX, double theY, double theZ, double theXRef,
			double theYRef, double theZRef, double[] theWavelengths, double[] theEnergySpectrum,
			CIEObserver theObserver, Illuminant theIlluminant) {
		//Call the super constructor to set X, Y and Z values
		super(theX, theY, theZ);

		//Set the XYZ reference values
		xReference = theXRef;
		yReference = theYRef;
		zReference = theZRef;

		//Set wavelengths (i.e. x values)
		wavelengths = theWavelengths;
		energySpectrum = theEnergySpectrum;

		//Store illumnant  and cie observer
		observer = theObserver;
		illuminant = theIlluminant;
	}

	/*
	 * Copy constructor. The reference values, the illuminant and the
	 * CIE observer are preserved; wavelengths and energy spectrum are not copied.
	 */
	public CIEColor(CIEColor theCIEColor) {
		//Call the super constructor to set X, Y and Z values
		super(theCIEColor);

		//Set the XYZ reference values
		xReference = theCIEColor.xReference;
		yReference = theCIEColor.yReference;
		zReference = theCIEColor.zReference;

		//Store illumnant  and cie observer
		illuminant = theCIEColor.illuminant;
		observer = theCIEColor.observer;
	}

	///////////////////////////////////////////////////////////
	//Getters
	///////////////////////////////////////////////////////////
	public Illuminant getIlluminant() {
		//Return the illuminant type assigned to this CIEColor
		return illuminant;
	}

	public CIEObserver getObserver() {
		//Return the CIE observer degree assigned to this CIEColor
		return observer;
	}

	public double getXReference() {
		//Return the reference white X with regard to observer and illuminant
		return xReference;
	}

	public double getYReference() {
		//Return the reference white Y with regard to observer and illuminant
		return yReference;
	}

	public double getZReference() {
		//Return the reference white Z with regard to observer and illuminant
		return zReference;
	}

	public double[] getWavelengths() {
		//Return the set of wavelengths
		return wavelengths;
	}

	public double[] getEnergySpectrum() {
		//Return the energy spectrum
		return energySpectrum;
	}

	//////////////////////////////////////////////////////////////
	public Color getDisplayColor(int theDisplay) {
		//Return a color based on the XYZ values and a display mode
		float red = -1F;
		float green = -1F;
		float blue = -1F;

		//Check for default case
		if (theDisplay < 0) {
			//Assign default D65 2 degree whitepoint
			theDisplay = CIEColor.DISPLAY_DEFAULT;
		}

		//Switch on the type of conversion requested
		switch (theDisplay) {
		// A 3x3 matrix maps XYZ to linear RGB; its results can be negative or above 1 before the
		// clamping below.
		case CIEColor.DISPLAY_2_DEGREE_D65_WHITE:
			//Convert XYZ values to linear sRGB values
			red = (float) (3.240479 * X + -1.537150 * Y
					+ -0.498535 * Z);
			green = (float) (-0.969256 * X + 1.875992 * Y
					+ 0.041556 * Z);
			blue = (float) (0.055648 * X + -0.204043 * Y
					+ 1.057311 * Z);
			// XYZ are on the scale of the reference white Y (100 for a reflectance), so dividing
			// by it maps the white point to 1 and keeps a grey's lightness.
			if (yReference > 0) {
				red /= yReference;
				green /= yReference;
				blue /= yReference;
			}
			break;
		// The Java CIEXYZ color space performs the conversion here, so the results follow its
		// D50-based profile.
		case CIEColor.DISPLAY_ICC_200_LUX_D50_WHITE:
			//Get the CIEXYZ color space for conversion
			ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_CIEXYZ);

			//Convert color XYZ to RGB using space
			float[] rgbModelValues = cs.toRGB(new float[] { (float) X,
					(float) Y, (float) Z });

			//Assign red, green and blue
			red = rgbModelValues[0];
			green = rgbModelValues[1];
			blue = rgbModelValues[2];
			break;
		default:
			throw new IllegalArgumentException("displayMode did not match any supported values");
		}

		// This writes to standard output on every call.
		System.out.println("before -- r: " + red + ", g: " + green + ", b: "
				+ blue);

		//Scale the components down only when the largest exceeds 1 (divide by the largest color component)
		float tempSum = Math.max(1.0F, Math.max(red, Math.max(green, blue)));
		// The divisor is at least 1, so components already within range keep their lightness.
		red = red / tempSum;
		green = green / tempSum;
		blue = blue / tempSum;

		//Print normalization affects
		System.out.println("after -- r: " + red + ", g: " + green + ", b: "
				+ blue);

		//Clamp each component to the range [0, 1]
		if (red > 1.0F) {
			red = 1.0F;
		}

		if (red < 0.0F) {
			red = 0.0F;
		}

		if (green > 1.0F) {
			green = 1.0F;
		}

		if (green < 0.0F) {
			green = 0.0F;
		}

		if (blue > 1.0F) {
			blue = 1.0F;
		}

		if (blue < 0.0F) {
			blue = 0.0F;
		}

		//Return computed color
		return new Color(red, green, blue);
	}

	///////////////////////////////////////////////////////////
	//XYZColor interface implementation
	///////////////////////////////////////////////////////////
	@Override
	public double getX() {
		//Return the X (tristumulus) value
		return X;
	}

	@Override
	public double getY() {
		//Return the Y (tristumulus) value
		return Y;
	}

	@Override
	public double getZ() {
		//Return the Z (tristumulus) value
		return Z;
	}

	/**
	 * Example: XYZ values (1,0,0) and (0,0,0) give a difference of 1.
	 */
	@Override
	public double getColorDifference(XYZColor theColor) {
		//Return computed color difference
		return Math.sqrt(Math.pow((X - theColor.X), 2.0)
				+ Math.pow((Y - theColor.Y), 2.0)
				+ Math.pow((Z - theColor.Z), 2.0));
	}

	/**
	 * X + Y + Z equal to zero gives NaN.
	 */
	@Override
	public double getLittleX() {
		//Chromaticity x = X / (X + Y + Z)
		return (X / (X+Y+Z));
	}

	@Override
	public double getLittleY() {
		//Chromaticity y = Y / (X + Y + Z)
		return (Y / (X+Y+Z));
	}

	@Override
	public double getLittleZ() {
		//Chromaticity z = Z / (X + Y + Z)
		return (Z / (X+Y+Z));
	}

	///////////////////////////////////////////////////////////
	//ColorSpaceIF interface implementation
	///////////////////////////////////////////////////////////
	/*
	 * (non-Javadoc)
	 * @see lordano.colorspaces.ColorSpaceIF#getValues()
	 */
	@Override
	public double[] getValues() {
		/////////////////////////////////////////////////////////////////////
		//Return values as array of CIE XYZ (tristumulus) values followed by
		//CIE x, y and z (chromaticity) values
		/////////////////////////////////////////////////////////////////////
		return new double[] { X, Y, Z, this.getLittleX(), this.getLittleY(), this.getLittleZ() };
	}

	/*
	 * (non-Javadoc)
	 * @see lordano.colorspaces.ColorSpaceIF#getNames()
	 */
	@Override
	public String[] getNames() {
		///////////////////////////////////////////////////////////
		//Return array of color parameter names
		///////////////////////////////////////////////////////////
		return PARAMETER_NAMES;
	}
}
