/*
 * Accumulates color-matching samples one point at a time into four parallel arrays of wavelength,
 * x-bar, y-bar and z-bar.
 */
package lordano.colorspaces;

import org.apache.commons.lang.ArrayUtils;

public class ChromaticityCoordinates {

	private double[] wavelengths = null;
	private double[] xBar = null;
	private double[] yBar = null;
	private double[] zBar = null;
	
	
	public void addPoint(double wavelengthInNanomenters, double xValue, double yValue, double zValue){
		// ArrayUtils.add treats null as empty and returns a new array one element longer. The four
		// arrays therefore grow together, and each getter returns null until the first point is
		// added.
		wavelengths = ArrayUtils.add(wavelengths, wavelengthInNanomenters); 
		xBar = ArrayUtils.add(xBar, xValue);
		yBar = ArrayUtils.add(yBar, yValue);
		zBar = ArrayUtils.add(zBar, zValue);
		
		}
	
	public double[] getWavelengths() {
		return wavelengths;
	}
	public double[] getXBar() {
		return xBar;
	}
	public double[] getYBar() {
		return yBar;
	}
	public double[] getZBar() {
		return zBar;
	}
	
	
	
	
}
