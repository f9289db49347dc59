package lordano.core.Ellipsometry;

import lordano.core.Math.Parameter;

/**
 * A material with direction-dependent optical constants. Its type is the number of extra
 * principal components: 0 isotropic, 1 uniaxial (ordinary, extraordinary), 2 biaxial (x, y, z).
 */
public interface AnisotropicMaterial {

    /** Names of the types, indexed by type. */
    String[] TYPE_LABEL = {"Isotropic", "Uniaxial", "Biaxial"};

    /**
     * @param wavelength wavelength
     * @return the optical constants of the type+1 principal components
     */
    OptCnst[] calcAnisOC(Wavelength wavelength);

    /**
     * The type is 0, 1 or 2, and it indexes TYPE_LABEL.
     */
    int getType();

    /**
     * Changing the type changes the length of the array that calcAnisOC returns.
     */
    void setType(int type);

    /**
     * @param paramNum kind of parameter of the model
     * @param oscNum oscillator (term) number
     * @param component principal component
     */
    Parameter getParameter(int paramNum, int oscNum, int component);

    /**
     * The arguments follow getParameter.
     */
    String getDisplayValue(int paramNum, int oscNum, int component);

    /**
     * @param paramNum kind of parameter of the model
     * @param component principal component
     * @param index oscillator (term) number
     */
    String getParameterName(int paramNum, int component, int index);
}
