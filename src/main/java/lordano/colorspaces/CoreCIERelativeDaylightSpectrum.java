package lordano.colorspaces;

/**
 * Builds a CIE daylight spectrum from the S0, S1 and S2 basis factors weighted by M1 and M2, which
 * are derived from the correlated color temperature.
 */
public class CoreCIERelativeDaylightSpectrum
{

    /**
     * Compute an array of emitted values at respective wavelengths
     * based on a daylight equation.
     * @param targetWavelengths Wavelengths that the emitted values must correspond to
     * @param cct Determines the type of daylight
     * @return Array of emitted values per wavelength
     */
    public static double[] computeRelativeDaylightSpectrum(double[] targetWavelengths, double cct)
    {
        double[] reflectances = null;
        double xD;
        double yD;
        double m1;
        double m2;
        CIEDaylightSPDFactors factors;

        factors = CIEConstants.getDaylightSPDFactors();
        // The daylight chromaticity polynomial changes coefficients at 7000 K. cct must be
        // nonzero, since it is divided into each term.
        if (cct <= 7000.0)
        {
            xD = -4.607 * (1000000000 / Math.pow(cct, 3)) + 2.9678 * (1000000 / Math.pow(cct, 2)) + 0.09911 * (1000 / cct) + 0.244063;
        }
        else
        {
            xD = -2.0064 * (1000000000 / Math.pow(cct, 3)) + 1.9018 * (1000000 / Math.pow(cct, 2)) + 0.24748 * (1000 / cct) + 0.23704;
        }
        // yD follows from xD along the daylight locus.
        yD = -3 * Math.pow(xD, 2) + 2.87 * xD - 0.275;
        // M1 and M2 share the same denominator, built from the daylight chromaticity.
        m1 = (-1.3515 - 1.7703 * xD + 5.9114 * yD) / (0.0241 + 0.2562 * xD - 0.7341 * yD);
        m2 = (0.03 - 31.4424 * xD + 30.0717 * yD) / (0.0241 + 0.2562 * xD - 0.7341 * yD);
        reflectances = new double[targetWavelengths.length];
        // Now compute the corresponding value at each requested wavelength
        for (int i = 0; i < targetWavelengths.length; i++)
        {
            boolean found = false;
            double[] availableWavelengths = factors.getWavelengths();
            // Check if the requested wavelength has an S0 value. If it does, compute
            // the reflectance at that wavelength
            for (int j = 0; j < availableWavelengths.length; j++)
            {
                double delta = Math.abs(availableWavelengths[j] - targetWavelengths[i]);
                // A requested wavelength must match a tabulated factor wavelength within 1e-5.
                // There is no interpolation, and any miss throws below.
                if (delta < 0.00001)
                {
                    reflectances[i] = factors.getS0Factors()[j] + m1 * factors.getS1Factors()[j] + m2 * factors.getS2Factors()[j];
                    found = true;
                    break;
                }
            }
            if (found == false)
            {
                throw new IllegalArgumentException("Not yet able to support wavelengths that are not directly provided by SPD values");
            }
        }
        return reflectances;
    }
}
