package lordano.core.Ellipsometry;

/**
 * Scales of reflectance values, as callers pass them: 10 gives the fraction, 20 the percent
 * (the codes of Transmittance, whose INTENSITY_ names read the other way round).
 */
interface UtilityConstants {

    /** value in percent */
    int PERCENT = 20;
    /** value as a fraction of 1 */
    int FRACTION = 10;
}
