package lordano.colorspaces;

import java.awt.geom.Point2D;
import java.util.Date;

/**
 * A CIEObserver encapsulates the spectral values x-bar, y-bar, and z-bar
 * for a particular CIE observer.
 */
public class CIEObserver
{

    /** Wavelength values in nanometers. */
    private double[] _wavelengths_nm = null;

    /** Values of the x-bar function at the designate wavelengths.  */
    private double[] _x = null;

    /** Values of the y-bar function at the designate wavelengths.  */
    private double[] _y = null;

    /** Values of the z-bar function at the designate wavelengths. */
    private double[] _z = null;

    /** Values from the V(Lambda, photopic efficiency function). */
    private double[] _v=null;

    /** Luminous efficacy km */
    private double _km=0.0d;

    /** Human readable description of the observer. */
    private String _shortDescription;
    /**
     * Longer human readable description of the observer; the constructor sets it, and only the
     * getter reads it.
     */
    private String _longDescription;

    /** Human readable reference citation for the observer. */
    private String _reference;

    /**
     * Chromaticity at the low end of the wavelength range. It stays null until its setter is
     * called, so the matching getter throws a NullPointerException before then.
     */
    private Point2D _lowEWavelengthsChromaticity = null;

    private Point2D _highEWavelengthsChromaticity = null;

    private CIEObserver(){
        _x = null;
        _y = null;
        _z = null;
        _wavelengths_nm = null;
        _v = null;
        _km = 0.0d;
        _shortDescription=null;
        _longDescription=null;
        _reference = null;

        _lowEWavelengthsChromaticity = null;
        _highEWavelengthsChromaticity = null;
    }

    /**
     * Keeps the given arrays by reference, without copying them. V and the reference start as null
     * and Km starts at 0 until setV, setReference and setKM are called.
     */
    public CIEObserver(double[] d_wavelengths, double[] d_x, double[] d_y, double[] d_z, String s_shortDescription, String s_longDescription){
        _km = 0.0;
        _wavelengths_nm = d_wavelengths;
        _x = d_x;
        _y = d_y;
        _z = d_z;

        // Constructor does not set the V function or the reference
        System.getProperty("user.name");
        // The user name and the date are computed here, but neither value is stored.
        new Date(System.currentTimeMillis());

        _shortDescription = s_shortDescription;
        _longDescription = s_longDescription;
    }

    /** Gets the wavelengths of the CIE Observer. */
    public double[] getWavelengths() {
        return _wavelengths_nm;
    }

    /** Gets the x-bar values of the CIEObserver.  */
    public double[] getXBar(){
        return _x;
    }

    /** Gets the y-bar values of the CIEObserver.  */
    public double[] getYBar(){
        return _y;
    }

    /** Gets the z-bar values of the CIEObserver.   */
    public double[] getZBar(){
        return _z;
    }

    /** Gets the V(Lambda), photopic luminous efficiency function
     * of the CIEObserver.  */
    public double[] getV(){
        return _v;
    }

    /** Gets the luminous efficacy Km of the CIEObserver. */
    public double getKm(){
        return _km;
    }

    public String getReference(){
        return _reference;
    }

    public String getShortDescription(){
        return _shortDescription;
    }

    public String getLongDescription(){
        return _longDescription;
    }

    /* Does not clone; therefore, Setter can set to null */
    public void setLowWavelengthXYChromatisity(Point2D p_chromaticity){
        _lowEWavelengthsChromaticity = p_chromaticity;
    }

    /* Does not clone; therefore, Setter can set to null */
    public void setHighEWavelengthXYChromatisity(Point2D p_chromaticity){
        _highEWavelengthsChromaticity = p_chromaticity;
    }

    /* Returns a copy of the stored point */
    public Point2D getLowWavelengthXYChromaticity(){
        // Builds a new point from the stored coordinates, so callers cannot change the stored one.
        // It throws if the low point was never set.
        return new Point2D.Double(_lowEWavelengthsChromaticity.getX(), _lowEWavelengthsChromaticity.getY());
    }
    /* Returns a copy of the stored point */
    public Point2D getHighWavelengthXYChromaticity(){
        return new Point2D.Double(_highEWavelengthsChromaticity.getX(), _highEWavelengthsChromaticity.getY());
    }


    public void setReference(String s_reference){
        _reference = s_reference;
    }


    // Note: Does NOT set a clone.
    public void setV(double[] d_v)
    {
        _v = d_v;
    }

    public void setKM(double d_km)
    {
        _km = d_km;
    }

    public String toString(){
        // Returns the short description, which CIEWhitenessTint matches against the observer names
        // to choose its tint formula.
        return _shortDescription;
    }




}
