package lordano.colorspaces;

/**
 * <p>XYZColor class</p>
 *
 * <p>Basic class for storing XYZ colors and computing basic color
 * functions, such as color difference.</p>
 */
public class XYZColor implements ColorSpaceIF {

    /**
     * Public and mutable; subclasses and callers read these fields directly.
     */
    public double X = 0;
    public double Y = 0;
    public double Z = 0;
    
    /**
     * Public non-final array; getNames returns this same instance, so changes by a caller affect
     * all instances.
     */
    public static String[] PARAMETER_NAMES = {
      "X",
      "Y",
      "Z"
    };

    public XYZColor(double x, double y, double z) {
	X = x;
	Y = y;
	Z = z;
    }

    public XYZColor(XYZColor toCopy) {
	this.X = toCopy.X;
	this.Y = toCopy.Y;
	this.Z = toCopy.Z;
    }

    public XYZColor(CIEColor ciecolor) {
      X = ciecolor.X;
      Y = ciecolor.Y;
      Z = ciecolor.Z;
    }

    //accessors for data
    public double getX() {
	return X;
    }

    public double getY() {
	return Y;
    }

    public double getZ() {
	return Z;
    }

    /** Computes the Euclidean distance between this color and
	another in XYZ space. */

    public double getColorDifference(XYZColor other) {
	// Plain Euclidean distance in XYZ, not a perceptual difference.
	double diff=Math.sqrt(Math.pow(this.X-other.X,2)+
			      Math.pow(this.Y-other.Y,2)+
			      Math.pow(this.Z-other.Z,2));

	return diff;
    }

    /**
     * Chromaticity divides by X+Y+Z; black (all zero) gives NaN, not an exception.
     */
    public double getLittleX(){
	return X/(X+Y+Z);
    }

    public double getLittleY(){
	return Y/(X+Y+Z);
    }

    public double getLittleZ(){
	return Z/(X+Y+Z);
    }

    public String toString() {
      return "X: " + X + ", Y: " + Y + ", Z: " + Z;
    }

 /**
  * Returns the color space coordinate values in order
  * for further manipulation.
  */
  public double[] getValues(){
    // A new array each call, so callers may modify it.
    double[] toReturn={X,Y,Z};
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
  return "XYZ Color";
}

}
