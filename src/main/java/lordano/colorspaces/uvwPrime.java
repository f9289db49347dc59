package lordano.colorspaces;

/**
 * <p>Title: uvwPrime Color</p>
 * <p>Description: Class that contains necessary functionality for returning
 * color coordinates and parameters pertaining to the UCS uniform color
 * space, with hue and saturation measured relative to the white point of
 * the color's illuminant. </p>
 *
 * @see xyYColor
 * @see xyz_Color
 */

public class uvwPrime implements ColorSpaceIF {
  private double uPrime;
  private double vPrime;
  private double wPrime;
  /**
   * atan2 gives the result in -180..180 degrees measured from the white point.
   */
  private double hue; //degrees, from -180 to 180
  private double saturation; //13 times the u'v' distance from the white point
  
  public static String[] PARAMETER_NAMES = {
    "u'",
    "v'",
    "w'",
    "hue",
    "saturation"
  };
  
  public uvwPrime(CIEColor color) throws ColorConversionException {
    Illuminant illuminant=color.getIlluminant();
    CIEObserver observer=color.getObserver();
    // The white point is the chromaticity of the illuminant itself as seen by the same observer,
    // so hue and saturation depend on both.
    CIEColor emColor=AdvancedColor.computeEmissiveChromaticity(
        illuminant.getWavelengths(),
        illuminant.getValues(), observer, illuminant);
    
    double uPrimeW=computeUPrime(emColor);
    double vPrimeW=computeVPrime(emColor);
    
    uPrime = computeUPrime(color);
    vPrime = computeVPrime(color);
    wPrime = 1-uPrime-vPrime;  

    // Converts radians to degrees: 360/(2*pi) is about 57.3.
    hue=(360.0/(2.0*Math.PI))*Math.atan2(vPrime-vPrimeW,uPrime-uPrimeW);  

    // 13 times the u'v' distance from white. Example: offsets 0.03 and 0.04 give 13*0.05 = 0.65.
    saturation=13.0*Math.sqrt(
        Math.pow(uPrime-uPrimeW,2)
        +Math.pow(vPrime-vPrimeW,2));
    
  }

  public double get_uPrime() {
    return uPrime;
  }

  public double get_vPrime() {
    return vPrime;
  }

  public double get_wPrime() {
    return wPrime;
  }

  public double getHue(){
    return hue;
  }

  public double getSaturation() {
    return saturation;
  }
  
  private static double computeUPrime(CIEColor color)
      throws ColorConversionException {
    // u' = 4x / (-2x + 12y + 3). A black color makes x NaN, so the check does not catch it and NaN
    // is returned.
    double denominator = -2.0*color.getLittleX() + 12.0*color.getLittleY() + 3.0;
    if (denominator != 0)
      return (4.0 * color.getLittleX()) / denominator;
    else
      throw new ColorConversionException("Cannot compute u\' when "
                                         +"-2x + 12y + 3 = 0");
    }

    /**
     * Computes the v\' standard color space coordinate value of a CIE color.
     * This value is used in the UCS uniform color space.
     *
     * @return v\' of color.
     * @throws ColorConversionException If the -2x+12y+3=0.
     */
    private static double computeVPrime(CIEColor color)
        throws ColorConversionException {
      // v' = 9y / (-2x + 12y + 3), sharing the same denominator as u'.
      double denominator = -2.0*color.getLittleX() + 12.0*color.getLittleY() + 3.0;
      if (denominator != 0)
        return (9.0 * color.getLittleY()) / denominator;
      else
        throw new ColorConversionException("Cannot compute v\' when "
                                           +"-2x + 12y + 3 = 0");
      }

    public double[] getValues() {
      double[] toReturn = {
          uPrime,
          vPrime,
          wPrime,
          hue,
          saturation
      };
      return toReturn;
    }

    public String[] getNames() {
      return PARAMETER_NAMES;
    }

    public String getSpaceName() {
      return "uvwPrime Color";
    }
}
