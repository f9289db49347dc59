package lordano.utils.parse;

import java.io.Serializable;

import org.apache.log4j.Category;

/**
 * One data point of a BIL data line: measured and fitted x/y, wavelength, angle, time, an optional
 * sequence number and optional stage coordinates.
 */
public class BilData implements Serializable, Cloneable {


private static Category log = Category.getInstance("lordano.utils.parse.BilData");

/**
 * These codes select fields in getParameter and setParameter.
 */
public static final int X_MEAS = 0;
public static final int Y_MEAS = 1;
public static final int X_CALC = 2;
public static final int Y_CALC = 3;
public static final int WAVELENGTH = 4;
public static final int ANGLE = 5;
public static final int TIME = 6;
public static final int X_COORDINATE = 7;
public static final int Y_COORDINATE = 8;

private double x;
private double y;
private double xFitted;
private double yFitted;
private double wavelength;
private double angle;
private double time;
//coordinates
private double xCoordinate;
private double yCoordinate;

private int sequenceNum;

    //----------
public BilData() {
    super();

        x = 0.0;
        y = 0.0;
        xFitted = 0.0;
        yFitted = 0.0;
        wavelength = 0.0;
        angle = 0.0;
        time = 0.0;
    xCoordinate = 0.0;
        yCoordinate = 0.0;

    // A point read from a line without a sequence field keeps sequence number 1.
    sequenceNum=1;
    }

public BilData(BilData original) {
        x = original.x;
        y = original.y;
        xFitted = original.xFitted;
        yFitted = original.yFitted;
        wavelength = original.wavelength;
        angle = original.angle;
        time = original.time;
    xCoordinate = original.xCoordinate;
        yCoordinate = original.yCoordinate;
        sequenceNum = original.sequenceNum;
    }

@Override
public Object clone() {
        // Returns null when cloning fails. Because every field is a primitive, the shallow copy is
        // a full copy.
        BilData copy = null;
        try {
                copy = (BilData) super.clone();
            }
        catch (CloneNotSupportedException ex) {
                log.error("Error cloning BilData object, this should never happen", ex);
            }
        return copy;
    }

/**
 * This overloads equals and does not override Object.equals, so collections compare with
 * Object.equals and identity. The exact != on doubles treats NaN as unequal to itself, and 0.0 as
 * equal to -0.0.
 */
public boolean equals(BilData other) {
        if (this == other)
            return true;
        if (this.x!=other.x)
            return false;
        if (this.y!=other.y)
            return false;
        if (this.xFitted!=other.xFitted)
            return false;
        if (this.yFitted!=other.yFitted)
            return false;
        if (this.wavelength!=other.wavelength)
            return false;
        if (this.angle!=other.angle)
            return false;
        if (this.time!=other.time)
            return false;
        if (this.xCoordinate!=other.xCoordinate)
            return false;
        if (this.yCoordinate!=other.yCoordinate)
            return false;
        if (this.sequenceNum!=other.sequenceNum)
            return false;
        return true;
    }

@Override
public int hashCode() {
        // Sums the fields before hashing, so points with the same total share a hash.
        return new Double(x+y+xFitted+yFitted+wavelength+angle+time+xCoordinate+yCoordinate+sequenceNum).hashCode();
    }

/**
 * An unknown code returns 0.0.
 */
public  double getParameter(int parameter) {
        double result = 0.0;
        switch (parameter) {
                case X_MEAS:
                        result = x;
                        break;
                case Y_MEAS:
                        result = y;
                        break;
                case X_CALC:
                        result = xFitted;
                        break;
                case Y_CALC:
                        result = yFitted;
                        break;
                case WAVELENGTH:
                        result = wavelength;
                        break;
                case ANGLE:
                        result = angle;
                        break;
                case TIME:
                        result = time;
                        break;
        case X_COORDINATE:
                        result = xCoordinate;
                        break;
        case Y_COORDINATE:
                        result = yCoordinate;
                        break;
            }
        return result;
    }

/**
 * Validation goes through the setters, so reader input can throw IllegalArgumentException. The
 * coordinates and angle are stored without any range check, and an unknown code is ignored.
 */
public void setParameter(int parameter, double value) {
        switch (parameter) {
                case X_MEAS:
                        setx(value);
                        break;
                case Y_MEAS:
                        sety(value);
                        break;
                case X_CALC:
                        setxFitted(value);
                        break;
                case Y_CALC:
                        setyFitted(value);
                        break;
                case WAVELENGTH:
                        setWavelength(value);
                        break;
                case ANGLE:
                        setAngle(value);
                        break;
                case TIME:
                        setTime(value);
                        break;
        case X_COORDINATE:
                        xCoordinate = value;
                        break;
        case Y_COORDINATE:
                        yCoordinate = value;
                        break;
            }
    }

public void setSequence(int sequenceNumber) {
        sequenceNum = sequenceNumber;
    }
    
public int getSequence() {
        return sequenceNum;
    }
    
    
    /**
     * Get the value of x.
     * @return value of x.
     */
public double getx() {
        return x;
    }

    /**
     * Set the value of x.
     * @param v  Value to assign to x.
     */
public void setx(double  v) {
        // Accepts up to 1.05 in magnitude, a margin beyond the stated -1 to 1 range. NaN fails
        // both comparisons and is therefore accepted.
        if (v < -1.05 || v > 1.05) {
                throw new java.lang.IllegalArgumentException("Valid ellipsometry x values are between -1.0 and 1.0, the given argument was " + v);
            }
        this.x = v;
    }

    /**
     * Get the value of y.
     * @return value of y.
     */
public double gety() {
        return y;
    }

    /**
     * Set the value of y.
     * @param v  Value to assign to y.
     */
public void sety(double  v) {
        if (v < -1.05 || v > 1.05) {
                throw new java.lang.IllegalArgumentException("Valid ellipsometry y values are between -1.0 and 1.0, the given argument was " + v);
            }
        this.y = v;
    }

    /**
     * Get the value of xFitted.
     * @return value of xFitted.
     */
public double getxFitted() {
        return xFitted;
    }

    /**
     * Set the value of xFitted.
     * @param v  Value to assign to xFitted.
     */
public void setxFitted(double  v) {
        if (v < -1.05 || v > 1.05) {
                throw new java.lang.IllegalArgumentException("Valid fitted x values are between -1.0 and 1.0, the given argument was " + v);
            }
        this.xFitted = v;
    }

    /**
     * Get the value of yFitted.
     * @return value of yFitted.
     */
public double getyFitted() {
        return yFitted;
    }

    /**
     * Set the value of yFitted.
     * @param v  Value to assign to yFitted.
     */
public void setyFitted(double  v) {
        if (v < -1.05 || v > 1.05) {
                throw new java.lang.IllegalArgumentException("Valid fitted y values are between -1.0 and 1.0, the given argument was " + v);
            }
        this.yFitted = v;
    }

    /**
     * Get the value of wavelength.
     * @return value of wavelength.
     */
public double getWavelength() {
        return wavelength;
    }

    /**
     * Set the value of wavelength.
     * @param v  Value to assign to wavelength.
     */
public void setWavelength(double  v) {
        if (v < 0.0) {
                throw new java.lang.IllegalArgumentException("Valid wavelength values are non-negative, the wavelength argument was " + v);
            }
        this.wavelength = v;
    }

    /**
     * Get the value of angle.
     * @return value of angle.
     */
public double getAngle() {
        return angle;
    }

    /**
     * Set the value of angle.
     * @param v  Value to assign to angle.
     */
public void setAngle(double  v) {
        this.angle = v;
    }

    /**
     * Get the value of time.
     * @return value of time.
     */
public double getTime() {
        return time;
    }

    /**
     * Set the value of time.
     * @param v  Value to assign to time.
     */
public void setTime(double  v) {
        if (v < 0.0) {
                throw new java.lang.IllegalArgumentException("Valid times since the experiment start are non-negative, the time argument was " + v);
            }
        this.time = v;
    }

}
