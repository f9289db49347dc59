package lordano.core.Ellipsometry;

import VisualNumerics.math.Complex;
import lordano.core.Math.CLMatrix4x4;

/**
 * A layer of an anisotropic material, for the 4x4 matrix calculation of AnisoFilmStack.
 */
public interface AnisotropicLayer {

    /**
     * @param TpMatrix the layer's 4x4 matrix calculator
     * @param wl wavelength
     * @return the layer's partial transfer matrix
     */
    Complex[][] calculateMatrix(CLMatrix4x4 TpMatrix, Wavelength wl);

    /**
     * AnisoHomogenLayer uses 10 for isotropic, 11 for angle orientation and 12 for special
     * orientation.
     */
    int getType();

    void setType(int type);

    /** @return index of a special (principal-axis) orientation, -1 if none */
    int getSpecialOrientation();

    /**
     * In AnisoHomogenLayer this also switches the type to 12 unless it is 10.
     */
    void setSpecialOrientation(int orientation);

    /** Orientation of the crystal axes by rotation angles about x, y, z. */
    void setOrientation(double angleX, double angleY, double angleZ);
}
