/*
 * Holds wavelength-indexed x, y and z arrays with a long and a short description, as a mutable
 * bean whose setters store the given array references. toString renders the data as one
 * comma-separated line per wavelength.
 */
package lordano.colorspaces;

import lordano.utils.Constants;
import lordano.utils.UtilsLeo;

public class Chromaticity {

	private double[] wavelengths;
	private double[] x;
	private double[] y;
	private double[] z;
	private String description;
	private String shortDescription;
	
	public double[] getWavelengths() {
		return wavelengths;
	}
	public void setWavelengths(double[] wavelengths) {
		this.wavelengths = wavelengths;
	}
	public double[] getX() {
		return x;
	}
	public void setX(double[] x) {
		this.x = x;
	}
	public double[] getY() {
		return y;
	}
	public void setY(double[] y) {
		this.y = y;
	}
	public double[] getZ() {
		return z;
	}
	public void setZ(double[] z) {
		this.z = z;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getShortDescription() {
		return shortDescription;
	}
	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}
	
	
	public String toString(){
		
		StringBuilder sb=new StringBuilder("Chromaticity data").append(Constants.SEPARATOR);
		// If any of the four arrays is unset, only the header is printed. Otherwise x, y and z are
		// indexed by the wavelength count, so each needs at least that many entries.
		if(null!=wavelengths && null!=x && null!=y && null!=z)
		{
			for(int i=0;i<wavelengths.length;i++){
				// The wavelength is trimmed with precision 0 and each coordinate with precision 4.
				sb.append(UtilsLeo.trimDoubleToString(wavelengths[i], 0) + ",");
				sb.append(UtilsLeo.trimDoubleToString(x[i], 4) + ",");
				sb.append(UtilsLeo.trimDoubleToString(y[i], 4) + ",");
				sb.append(UtilsLeo.trimDoubleToString(z[i], 4));
				sb.append(Constants.SEPARATOR);
			}
		}
		return sb.toString();
	}	
}
