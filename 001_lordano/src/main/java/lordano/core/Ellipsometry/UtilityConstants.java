package lordano.core.Ellipsometry;

/**
 * Scales of intensity values (same codes as Transmittance.INTENSITY_PERCENT/INTENSITY_FRACTION).
 */
interface UtilityConstants {

    /** value in percent */
    int PERCENT = 10;
    /** value as a fraction of 1 */
    int FRACTION = 20;
}
