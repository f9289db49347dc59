/*
 * Computes the CIE whiteness W and tint T of a reflective color by recomputing it under the D65
 * illuminant. The constructor does all the work and stores both results. The getters and getValues
 * only read those stored values, and getNames supplies labels in the same order as getValues.
 */
package lordano.colorspaces;

public class CIEWhitenessTint implements ColorSpaceIF {

    private double whiteness;
    private double tint;

    /**
     * Label order matches the array returned by getValues: whiteness first, then tint.
     */
    public static String[] PARAMETER_NAMES = {"Whiteness(W)", "Tint(T)"};

    public CIEWhitenessTint(CIEColor p_color) throws ColorConversionException{

        Illuminant p_illuminant = CIEConstants.getIlluminant("Illuminant_D65");
        if(null == p_illuminant){
            throw new ColorConversionException("Cannot obtain D65 illuminant");
        }

        // The color is recomputed from its spectrum, so the wavelengths, energy spectrum and
        // observer must all be present.
        if(null == p_color.getWavelengths() || null ==  p_color.getEnergySpectrum() || null ==  p_color.getObserver()){
            throw new ColorConversionException("Lacking sufficient information to recompute reflective color using D65 illuminant");
        }

        CIEObserver p_observer = p_color.getObserver();

        CIEColor p_tileD65 = AdvancedColor.computeReflectiveChromaticity(p_color.getWavelengths(), p_color.getEnergySpectrum(),
            p_observer, p_illuminant);

        // The illuminant itself, treated as an emissive source, gives the white point against
        // which the sample's chromaticity is compared.
        CIEColor p_whiteD65 = AdvancedColor.computeEmissiveChromaticity(p_illuminant.getWavelengths(), p_illuminant.getValues(),
            p_observer, p_illuminant);

        // The result is W = Y + 800·Δx + 1700·Δy, where Δ is white point minus sample. A sample at
        // the white point gives W = Y and T = 0.
        whiteness = p_tileD65.getY() + 800.0d * (p_whiteD65.getLittleX() - p_tileD65.getLittleX()) + 1700.0d * (p_whiteD65.getLittleY() - p_tileD65.getLittleY());

        // The x coefficient of tint depends on the observer's short description, matched without
        // regard to case. Any other observer throws, even though whiteness was already computed.
        if(0 == p_tileD65.getObserver().getShortDescription().compareToIgnoreCase("Photopic_observer")){
            tint = 1000.0d * (p_whiteD65.getLittleX() - p_tileD65.getLittleX()) - 650.0d *
                (p_whiteD65.getLittleY() - p_tileD65.getLittleY());
        } else if(0 == p_tileD65.getObserver().getShortDescription().compareToIgnoreCase("Scotopic_observer") ) {
            tint = 900.0d * (p_whiteD65.getLittleX() - p_tileD65.getLittleX()) - 650.0d *
                (p_whiteD65.getLittleY() - p_tileD65.getLittleY());
        } else {
            throw new ColorConversionException("Cannot compute tint with non-CIE observer");
        }

    }



    public double getCIEWhiteness(){
        return whiteness;
    }

    public double getCIETint(){
        return tint;
    }

    public double[] getValues(){
            double[] d_spaceValues = {whiteness, tint};
            return d_spaceValues;
    }

    public String[] getNames(){
            return PARAMETER_NAMES;
    }

    public String getSpaceName(){
            return "CIE Whiteness Tint";
    }
}
