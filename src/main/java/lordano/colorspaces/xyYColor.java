package lordano.colorspaces;

/**
 * <p>
 * Title: xyY Color
 * </p>
 * <p>
 * Description: Class that contains necessary functionality for returning color
 * coordinates and parameters pertaining to the xyY color space. The
 * <i>lightness</i> of a color is reported in the value Y in this color space.
 * </p>
 */

public class xyYColor
    extends XYZColor {
  
  /**
   * Converts xyY to XYZ: X = xY/y, Z = (1-x-y)Y/y. Example: x=0.3, y=0.3, Y=60 gives X=60, Z=80.
   * y=0 divides by zero.
   */
  public xyYColor(double littlex, double littley, double Y) {
    super(   littlex * Y / littley,
             Y,
             Y * (1 - littlex - littley) / littley);
  }

  /**
   * Constructor for xyY color, takes X,Y,Z color attributes as inputs.
   */
  public xyYColor(XYZColor color) {
    super(color);
  }

  /**
   * Construct an xyY color using the X, Y, and Z color space values from
   * color.
   */
  public xyYColor(CIEColor color) {
    super(color);
  }
}
