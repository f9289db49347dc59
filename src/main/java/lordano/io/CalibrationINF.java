/*
 * Converts a raw measurement at a wavelength into a reflectance.
 */
package lordano.io;

public interface CalibrationINF
{
	public abstract double getReflectance (double wavelength, double measurement);
}
