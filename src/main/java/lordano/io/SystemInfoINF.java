/*
 * Contract for saturation offset, measured wavelength range and system-info availability.
 */
package lordano.io;

public interface SystemInfoINF {
    int getSaturationOffset();
    float [] getMeasurementWavelengthRange();
    boolean isSystemInfoAvailable();
}
