package lordano.colorspaces;

public class CoreBlackbodySpectrum
{
    /**
     * Normalization selectors for computeBlackbodySpectrum; any other value falls through to the
     * unnormalized branch.
     */
    private static final int CALCULATION_MODE_UNNORMALIZED = 1001;
    private static final int CALCULATION_MODE_NORMALIZED_ONE_AT_PEAK = 1002;
    private static final int CALCULATION_MODE_NORMALIZED_100_AT_560NM = 1003;
    
    public CoreBlackbodySpectrum()
    {
    }

    /**
     * Calculate a blackbody spectrum from an array of wavelengths (given in nanometers) and a temperature (given in kelvins)
     *
     * @param _nmWavelengths Wavelengths in nanometers for the spectrum
     * @param _tempKelvins Temperature in kelvins
     * @return Power emitted at each wavelength
     */
    public static double[] calcBlackbodySpectrumUnnormalized(double[] _nmWavelengths, double _tempKelvins) {
        return computeBlackbodySpectrum(_nmWavelengths, _tempKelvins, CALCULATION_MODE_UNNORMALIZED);
    }

    /**
     * Calculate a blackbody spectrum from an array of wavelengths (given in nanometers) and a temperature (given in kelvins), normalized so the peak intensity is unity
     * <br>
     * <b>Note</b>: The spectrum is normalized in energy and not photon count.
     *
     * @param _nmWavelengths Wavelengths in nanometers for the spectrum
     * @param _tempKelvins Temperature in kelvins
     * @return Power emitted at each wavelength
     */
    public static double[] calcBlackbodySpectrumNormalizedOneAtPeak(double[] _nmWavelengths, double _tempKelvins) {
        return computeBlackbodySpectrum(_nmWavelengths, _tempKelvins, CALCULATION_MODE_NORMALIZED_ONE_AT_PEAK);
    }

    /**
     * Calculate a blackbody spectrum from an array of wavelengths (given in nanometers) and a temperature (given in kelvins), normalized so that it has
     * 560nm equal 100
     *
     * @param _nmWavelengths Wavelengths in nanometers for the spectrum
     * @param _tempKelvins Temperature in kelvins
     * @return Power emitted at each wavelength
     */
    public static double[] calcBlackbodySpectrumNormalized100At560Nm(double[] _nmWavelengths, double _tempKelvins) {
        return computeBlackbodySpectrum(_nmWavelengths, _tempKelvins, CALCULATION_MODE_NORMALIZED_100_AT_560NM);
    }

    // Master method for computing a blackbody spectrum with a given normalization
    private static double[] computeBlackbodySpectrum(double[] _nmWavelengths, double _tempKelvins, int _mode) {
        double[] spectrum = new double[_nmWavelengths.length];
        // Defaults divide every sample by 1, which leaves the spectrum unnormalized.
        double normalizedWavelengthMicrons = 1;
        double spectrumTemp = 1;

        // Calculate the blackbody adjustment factor
        switch (_mode)
        {
            case CALCULATION_MODE_NORMALIZED_100_AT_560NM:
                double minimumDistance = Double.MAX_VALUE;
                int index = 0;
                double distanceFrom560nm;
                // Find the sample closest to 560nm
                for (int i = 0; i < _nmWavelengths.length; i++)
                {
                    distanceFrom560nm = Math.abs(_nmWavelengths[i] - 560);
                    if (distanceFrom560nm < minimumDistance)
                    {
                        index = i;
                        minimumDistance = distanceFrom560nm;
                    }
                }
                // Nanometers to microns, e.g. 560 nm becomes 0.56, the unit the Planck formula
                // expects.
                normalizedWavelengthMicrons = _nmWavelengths[index] / 1000;
                spectrumTemp = calculateBlackbodyAtWavelengthMicrons(normalizedWavelengthMicrons, _tempKelvins);
                // The divisor is the chosen sample's power over 100, so that sample comes out
                // exactly 100.
                spectrumTemp /= 100;
                break;

            case CALCULATION_MODE_NORMALIZED_ONE_AT_PEAK:
                // The peak comes from Wien's law, not from the samples, so the output only reaches
                // 1 if a sample sits on the peak; at 5000 K the peak is about 0.5796 microns.
                normalizedWavelengthMicrons = computeMaxEnergyWavelengthMicrons(_tempKelvins);
                spectrumTemp = calculateBlackbodyAtWavelengthMicrons(normalizedWavelengthMicrons, _tempKelvins);
                break;

            case CALCULATION_MODE_UNNORMALIZED:
            default:
                normalizedWavelengthMicrons = 1;
                spectrumTemp = 1;
        }

        for (int i = 0; i < spectrum.length; i++)
        {
            // Every sample is converted from nanometers to microns before evaluation.
            spectrum[i] = calculateBlackbodyAtWavelengthMicrons(_nmWavelengths[i] / 1000, _tempKelvins);
            spectrum[i] /= spectrumTemp;
        }

        return spectrum;

    }

    public static double computeMaxEnergyWavelengthMicrons(double _tempKelvins) {
        double wavelength;
        // Wien's displacement law with the constant in micron kelvins: 5000 K gives 2897.768 /
        // 5000 ≈ 0.5796 microns.
        wavelength = 2897.768 / _tempKelvins;
        return wavelength;
    }

    public static double calculateBlackbodyAtWavelengthMicrons(double _wavelengthMicrons, double _tempKelvins){
        double power;
        // Planck's law in micron units; 14387.751 is the second radiation constant in micron
        // kelvins. Wavelength and temperature must be positive; a very small product overflows exp
        // to infinity and yields 0.
        power = 0.00011910428196 / (Math.pow(_wavelengthMicrons, 5) * (Math.exp(14387.751 / (_wavelengthMicrons * _tempKelvins)) - 1));
        return power;
    }
}
