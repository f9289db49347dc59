package lordano.colorspaces;

/**
 * <p>Title: xyz Color</p>
 * <p>Description: Class that contains necessary functionality for returning
 * color coordinates and parameters pertaining to the xyz chromaticity
 * color space, where x, y and z are X, Y and Z divided by X+Y+Z. </p>
 *
 * @see xyYColor
 * @see CIEColor
 */

public class xyz_Color implements ColorSpaceIF{
  private double chromaticityX;
  private double chromaticityY;
  private double chromaticityZ;
  
  public static String[] PARAMETER_NAMES = {
    "x",
    "y",
    "z"
  };

  /**
   * Constructor for xyZ color, takes XYZ color attributes.
   */
  public xyz_Color(XYZColor color) {
    // Chromaticity is fixed at construction; later changes to the source color are not reflected.
    setChromaticity(color);
  }

  public xyz_Color(CIEColor colorIn){
    setChromaticity(colorIn);
  }

  /**
   * Calculate chromaticity from XYZ as instance variables.
   */
  private void setChromaticity(XYZColor color) {
    // All three values share the same X+Y+Z divisor, so they sum to 1 unless that sum is zero,
    // giving NaN.
    chromaticityX = color.getLittleX();
    chromaticityY = color.getLittleY();
    chromaticityZ = color.getLittleZ();
  }

  /**
   * Return the value of x.
   */
  public double get_x() {
    return chromaticityX;
  }

  /**
   * Return the value of y.
   */
  public double get_y() {
    return chromaticityY;
  }

  /**
   * Return the value of z.
   */
  public double get_z() {
    return chromaticityZ;
  }

  /**
   * Return the x y and z values as an array of doubles
   */
  public double[] getValues(){
    double[] toReturn={chromaticityX,chromaticityY,chromaticityZ};
    return toReturn;
  }

  /**
   * Return the names of the parameters of this color space
   * (in order).
   */
  public String[] getNames(){
    return PARAMETER_NAMES;
  }

  /**
   * Return the name of this color space.
   */
  public String getSpaceName(){
    return "xyz Color";
  }

}
