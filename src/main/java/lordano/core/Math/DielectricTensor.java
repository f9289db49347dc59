package lordano.core.Math;

import VisualNumerics.math.Complex;
import VisualNumerics.math.ComplexMatrix;

import java.util.Arrays;

import lordano.core.Ellipsometry.OptCnst;

/**
 * Dielectric tensor.
 *
 *
 *
 */
public class DielectricTensor {
	public static final int UNIAXIAL_PARALLEL_INPLANE=0;
	public static final int UNIAXIAL_PARALLEL_OFFPLANE=1;
	public static final int UNIAXIAL_PERPEDICULAR=2;
	public static final int ARBITRARY_ORIENTATION=3;
	
	public static final String[] Label={
		"UNIAXIAL_PARALLEL_INPLANE",
		"UNIAXIAL_PARALLEL_OFFPLANE",
		"UNIAXIAL_PERPEDICULAR",
		"ARBITRARY_ORIENTATION"
	};
	public static final String[] Label_short={
		"||-INPLANE",
		"||-OFFPLANE",
		"\u22A5-TOPLANE",
		"ARBITRARY"
	};
	private Complex zero=new Complex(0,0);
	private RotationMatrix rotation;
	private Complex[][] tensorCache;//cache tensor
	private Complex[][] tensor=new Complex[3][3];

	public DielectricTensor(){
		rotation=new RotationMatrix();
		clear(tensor);
	}

	public DielectricTensor(OptCnst[] optCnst){
		this();
		setValues(optCnst);
	}
	private void clear(Complex[][] tensor){
		Arrays.fill(tensor[0],zero);
		Arrays.fill(tensor[1],zero);
		Arrays.fill(tensor[2],zero);
	}
	/**
	 * Sets epsilon values to the tensor. Tensor is diagonalized and containts values on the diagonal.
	 *
	 */
	public void setValues(OptCnst[] optCnst){
		// One constant fills all three diagonal entries; two fill xx and yy with the first and zz
		// with the second; three or more fill xx, yy, zz in order and any extra entries are
		// ignored. An empty array throws. Off-diagonal entries are never touched here.
		if(optCnst.length==1){//isotropic
			tensor[0][0]=optCnst[0].getValue(1);
			tensor[1][1]=optCnst[0].getValue(1);
			tensor[2][2]=optCnst[0].getValue(1);
		}else if(optCnst.length==2){//uniaxial anisotropic
			tensor[0][0]=optCnst[0].getValue(1);
			tensor[1][1]=optCnst[0].getValue(1);
			tensor[2][2]=optCnst[1].getValue(1);
		}else{//biaxial anisotropic
			tensor[0][0]=optCnst[0].getValue(1);
			tensor[1][1]=optCnst[1].getValue(1);
			tensor[2][2]=optCnst[2].getValue(1);
		}
	}
	/**
	 * Returns tensor representation. Represents tensor
	 * for parallel orientation to xy-plane with anisotropy
	 * in-plane or off-plane, and perpendicular orientation
	 * with anisotropy along the surface defined by y-z axes.
	 *
	 */
	public Complex[][] getTensor(int orientationType){
		// The returned array is reused and overwritten by every call, so a caller that keeps a
		// result must copy it before calling again.
		if(tensorCache==null){
			tensorCache=new Complex[3][3];
		}
		clear(tensorCache);
		switch (orientationType) {
			case UNIAXIAL_PARALLEL_INPLANE:
				// Swaps the first and third axes, so the distinct zz value from a two-element
				// setValues moves to xx.
				tensorCache[0][0]=new Complex(tensor[2][2]);
				tensorCache[1][1]=new Complex(tensor[1][1]);
				tensorCache[2][2]=new Complex(tensor[0][0]);
			break;
			case UNIAXIAL_PARALLEL_OFFPLANE:
				// The distinct zz value moves to yy, and the old yy value moves to zz.
				tensorCache[1][1]=new Complex(tensor[2][2]);
				tensorCache[0][0]=new Complex(tensor[0][0]);
				tensorCache[2][2]=new Complex(tensor[1][1]);
			break;
			case UNIAXIAL_PERPEDICULAR:
				tensorCache[0][0]=new Complex(tensor[0][0]);
				tensorCache[1][1]=new Complex(tensor[1][1]);
				tensorCache[2][2]=new Complex(tensor[2][2]);
			break;
			default:
				// Copies the element references unchanged, with no new Complex objects, unlike the
				// other cases.
				System.arraycopy(tensor[0],0,tensorCache[0],0,3);//fill tensorCache with tensor
				System.arraycopy(tensor[1],0,tensorCache[1],0,3);
				System.arraycopy(tensor[2],0,tensorCache[2],0,3);
			break;
		}
		return tensorCache;
	}
	
	/**
	 * Returns tensor aligned in analyze system -
	 * plane of incidence as xz, and ordinate as y
	 *
	 */
	public Complex[][] getTensor(double angleX, double angleY, double angleZ){
		// With no rotation the live tensor itself is returned, so a caller that
		// changes the returned array also changes this tensor.
		if(angleX==0.0 && angleY==0.0 && angleZ==0.0){
			return tensor;
		}
		rotation.setValues(angleX,angleY,angleZ);
		// Computes R * T * R^-1, which expresses the tensor in the rotated frame.
		Complex[][] tmpTensor=ComplexMatrix.multiply(1,tensor,rotation.getInverse());
		tensorCache=ComplexMatrix.multiply(1,rotation.getMatrix(),tmpTensor);
		return tensorCache;
	}
}
