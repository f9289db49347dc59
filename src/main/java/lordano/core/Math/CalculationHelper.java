package lordano.core.Math;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Category;

import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.Wavelength;

/**
 * Helper class for calculation purpose functions not directly related to
 * Spectrum manipulation.
 *
 * @see ElliSpectrum
 */

public class CalculationHelper
{
    private static Category logger = Category.getInstance(CalculationHelper.class.getName());

    /**
     * Limits the spectra to the wavelength range of the filmstack.
     * Spectra over a wavelength range are cut to fit into the filmstack range,
     * spectra at a fixed wavelength outside that range are dropped.
     *
     * @param spectrum Spectrum which will be cutted to fit into the filmstack range
     * @param stack FilmStack passed as prototype for comparison
     */
    public static final
    void correctSpectrum(ElliSpectrum [] spectrum, FilmStack stack)
    {
        try {
            //Scale the lowest wavelength of the filmstack by a small number
            stack.scaleWavelengthRange();
            Wavelength min = stack.getMinWavelength();
            Wavelength max = stack.getMaxWavelength();

            //use the scaled wavelength to limit the spectra values
            for(int k=0; k<spectrum.length; k++) {
                if (spectrum[k].m_type.equals("Wavelength")) {
                    //limit the spectrum to have wavelegth range only inside the stack min/max
                    spectrum[k].limitVarRangePlus(min, max);
                }
                else {
                    //check if the fixed wavelength fit into the range of the defined filmstack
                    Wavelength wl = (Wavelength)spectrum[k].getFixedVarValue();

                    // The bounds are inclusive: a fixed wavelength equal to min or max is kept.
                    if ((wl.lessThan(min)) || (wl.lessThanEqual(max) == false)) {
                        // ArrayUtils.remove returns a new array, so only the local reference
                        // shrinks; the caller's array keeps every entry. k-- makes the loop look
                        // again at the element that moved into slot k.
                        spectrum = (ElliSpectrum [])ArrayUtils.remove(spectrum, k);
                        k--;
                    }
                }
            }
        }
        catch(Exception ex) {
            // Any exception is logged and swallowed, so the caller cannot tell a partly corrected
            // spectrum from a fully corrected one.
            logger.error("Problem correcting spectrum", ex);
        }
    }
}
