/*
 * Builds the optical transfer matrix of a homogeneous layer whose material may be anisotropic. The
 * constructors and setMaterial classify the material as type 10 (isotropic, or anisotropic of type
 * 0) or 11 (anisotropic with a higher type), and setSpecialOrientation raises a non-10 layer to
 * 12. calculateMatrix branches on that code. Type 10 passes the scalar optical constant to
 * CLMatrix4x4. Types 11 and 12 load the directional constants into a DielectricTensor, rotate it,
 * and install it on the matrix first.
 */
package lordano.core.Ellipsometry;

import VisualNumerics.math.Complex;

import java.io.Serializable;

import lordano.core.Math.CLMatrix4x4;
import lordano.core.Math.DielectricTensor;

public class AnisoHomogenLayer extends Homogen implements Serializable, Cloneable, AnisotropicLayer {
	/**
	 * setType reallocates this for every type other than 10, and calculateMatrix refills it from
	 * the material on each call.
	 */
	private DielectricTensor m_tensor;
    private int m_type;
    private int m_specialOrientation;
    private double m_angleX, m_angleY, m_angleZ;

	private static final long serialVersionUID = -3739381381151923444L;

    public AnisoHomogenLayer() {
        super();

        m_specialOrientation = -1;
    }

    public AnisoHomogenLayer(Material mat, double thickness) {
        super(mat, thickness);

        updateType();
    }

    public AnisoHomogenLayer(Layer lay) {
        super(lay);

        updateType();
    }

    private void updateType() {
        Material mat = getMaterial();
        // The test holds when the material is not anisotropic or reports type 0, so only
        // higher-type anisotropic materials get 11. Resetting the special orientation means a new
        // material drops any earlier one.
        if (((mat instanceof AnisotropicMaterial) &&
            ((AnisotropicMaterial)mat).getType() == 0)
            || !(mat instanceof AnisotropicMaterial)) {

            setType(10);
        } else {
            setType(11);
        }

        m_specialOrientation = -1;
    }

    public void setMaterial(Material mat) {
        super.setMaterial(mat);

        updateType();
    }

    public void setType(int type) {
        m_type = type;
        if(m_type != 10) {
        	m_tensor = new DielectricTensor();
        }
    }

    public int getType() {
        return m_type;
    }

    public void setSpecialOrientation(int orientation) {
        m_specialOrientation = orientation;

        // Choosing a special orientation switches the type to 12 unless the material is
        // isotropic (type 10), which calculateMatrix handles without a tensor.
        if (m_type != 10) {
            m_type = 12;
        }
    }

    public int getSpecialOrientation() {
        return m_specialOrientation;
    }

    public void setOrientation(double angleX, double angleY, double angleZ) {
        m_angleX = angleX;
        m_angleY = angleY;
        m_angleZ = angleZ;

        m_specialOrientation = -1;
    }

    public Complex[][] calculateMatrix(CLMatrix4x4 TpMatrix, Wavelength wl) {
        if (m_type == 10) {
        	return TpMatrix.getTpMatrix(wl, getThickness(), getMaterial().calOC(wl));
        }else{
        	m_tensor.setValues(((AnisotropicMaterial) getMaterial()).calcAnisOC(wl));
        	if (m_type == 12) {
        		TpMatrix.setTensor(m_tensor.getTensor(m_specialOrientation));
        	}else{
        		TpMatrix.setTensor(m_tensor.getTensor(m_angleX, m_angleY, m_angleZ));
        	}
        	// No scalar constant is given here, because the tensor set on TpMatrix just above
        	// carries the material data, so setTensor has to run before this call.
        	return TpMatrix.getTpMatrix(wl, getThickness(), null);
        }
    }
}
