/*
 * Holds the daylight spectral factors S0, S1 and S2 as arrays parallel to a wavelength array, so
 * index i of each factor array belongs to wavelengths[i]. setFactors stores the given arrays
 * without copying them.
 */
package lordano.colorspaces;

import java.util.Date;

/**
 * CIE SPD Factors class
 * class for loading main factors of daylight
 * 
 * 
 */

public class CIEDaylightSPDFactors {
	
	private double[] s0Factors = null;
	private double[] s1Factors = null;
	private double[] s2Factors = null;
	private double[] wavelengths = null;
	
	public CIEDaylightSPDFactors() {
	}
	
	public double[] getS0Factors() {return s0Factors; }
	public double[] getS1Factors() { return s1Factors; }
	public double[] getS2Factors() { return s2Factors; }
	public double[] getWavelengths() { return wavelengths; }
	
	public void setFactors(double[] wavelengths, double[] s0, double[] s1, double[] s2) {
		this.wavelengths = wavelengths;
		this.s0Factors = s0;
		this.s1Factors = s1;
		this.s2Factors = s2;
		Date currentDate = new Date();
	}
	
	public void setReference(String ref) {
		
	}
	
	@Override
	public String toString() {
		// Expects setFactors to have been called and each factor array to be at least as long as
		// wavelengths. Writes one row per wavelength: wavelength, S0, S1 and S2, separated by
		// tabs.
		String daylightString = new String();
		for (int i =0; i < wavelengths.length; i++) {
			daylightString += wavelengths[i] + " \t"+ s0Factors[i]+" \t"+s1Factors[i]+" \t"+s2Factors[i] + "\n";
		}
		return daylightString;
	}

}
