package lordano.colorspaces;

import java.util.Date;

/**
 * This class encapsulates a single CIE test color sample.
 *
 */
public class CIETestColorSample
{

    /**
     * All fields stay at their defaults until setValues is called.
     */
    private int _sampleNumber = 0;
    private double[] _wavelengths_nm = null;
    private double[] _values = null;
    private String _reference = null;
    private String _name = null;

    public CIETestColorSample()
    {
    }


// Begin accessible types

    /**
     * Gets the sample number of this CIE Test Color Sample.
     */
    public int getSampleNumber(){
        return _sampleNumber;
    }

    public double[] getWavelengths(){
        return _wavelengths_nm;
    }

    public double[] getValues(){
        return _values;
    }


// End accessible types


// Begin mutatable types
    public void setValues(int n_sampleNumber, String s_name, double[] d_wavelengths_nm, double[] d_values){
        _sampleNumber = n_sampleNumber;
        _name = s_name;
        _wavelengths_nm = d_wavelengths_nm;
        _values = d_values;
        // Every call resets the reference to this fixed citation, which replaces any earlier
        // setReference value.
        _reference = "CIE 15.2 1986";

        new Date();
    }


// End mutatable types


    // Begin reference methods

    /**
     * Sets the reference given to this CIE test color sample by
     * its author.
     */
    public void setReference(String s_reference){
        _reference = s_reference;
    }

    /**
     * Gets the reference of this CIE test color sample.
     */
    public String getReference(){
        return _reference;
    }

    // End reference methods



    // Begin toString() method
    public String toString()
    {
        String s_valueOfCIETestColorSample = new String();
        s_valueOfCIETestColorSample += "Index: " + _sampleNumber + ", Name: " + _name + "\n";
        // Throws a NullPointerException if setValues has not been called yet.
        for(int i = 0; i < _wavelengths_nm.length; i++){
            s_valueOfCIETestColorSample += _wavelengths_nm[i] + " \t" + _values[i] + "\n";
        }
        return s_valueOfCIETestColorSample;
    }


    // End toString() method


}  // End class CIETestColorSample
