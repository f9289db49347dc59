/*
 * Builds the 4x4 matrix of a stack of anisotropic layers between an ambient and a substrate for
 * one wavelength and angle. evaluate borrows an interface matrix and per-layer matrices from
 * Matrix4x4Pool, chains the layer matrices onto the substrate matrix, closes with the ambient
 * matrix and stores the product in the caller's FilmstackMatrix4x4. The pooled objects are
 * returned at the end of each evaluation.
 */
package lordano.core.Ellipsometry;

import VisualNumerics.math.Complex;
import VisualNumerics.math.ComplexMatrix;

import java.io.Serializable;

import org.apache.log4j.Category;

import lordano.core.Math.CLMatrix4x4;
import lordano.core.Math.FilmstackMatrix4x4;
import lordano.core.Math.InterfaceMatrix;
import lordano.utils.Handler;
import lordano.utils.Matrix4x4Pool;

/** 
 * Film stack of anisotropic layers between an ambient and a substrate,
 * evaluated with 4x4 matrices.
 */
public class AnisoFilmStack extends FilmStack implements Serializable, Cloneable {
	private static Category logger = Category.getInstance("lordano.core.Ellipsometry.AnisoFilmStack");

	private static final long serialVersionUID = -2973798565350023247L;

	public AnisoFilmStack(Material ambient, Material substrate) {
		super(ambient, substrate);
	}

	public AnisoFilmStack(FilmStack inFilmStack) {
		this(inFilmStack.getAmbient(), inFilmStack.getSubstrate());
		// Copies the layers and other stack content from the source after the ambient and
		// substrate are set by the other constructor.
		copyFilmstack(inFilmStack);
	}

	/**
	 * @param outFilmStack is initialized (not null) and receives the
	 * 		resulting matrix
	 * @param outw wavelength
	 * @param outa angle of incidence
	 */

	public void evaluate(FilmstackMatrix4x4 outFilmStack, Wavelength outw, Angle outa) {
		OptCnst ambOpt = getAmbient().calOC(outw);
		OptCnst subOpt = getSubstrate().calOC(outw);

		int num = getNumLayers();

		Complex[][] cm = null;
		// Sized by the layer count and handed back to the pool after the final product is formed.
		InterfaceMatrix im = Matrix4x4Pool.instance().getInterfaceMatrix(num);

		im.setPoint(outa, ambOpt, subOpt);

		CLMatrix4x4[] tp = null;
		if (num > 0) {
			tp = Matrix4x4Pool.instance().getTpMatrixArray(num);
			// Every layer must be an AnisotropicLayer, or the cast throws.
			tp[0].setType(((AnisotropicLayer) getLayer(0)).getType());
			tp[0].setPointValues(outa, ambOpt);
			// The product starts as L0*S and each later layer multiplies on the left, so three
			// layers give A*L2*L1*L0*S, with the last layer next to the ambient.
			cm =
				ComplexMatrix.multiply(
					1,
					((AnisotropicLayer) getLayer(0)).calculateMatrix(tp[0], outw),
					im.getSubstrateMatrix());

			for (int i = 1; i < num; i++) {
				tp[i].setType(((AnisotropicLayer) getLayer(i)).getType());
				tp[i].setPointValues(outa, ambOpt);
				cm =
					ComplexMatrix.multiply(
						1,
						((AnisotropicLayer) getLayer(i)).calculateMatrix(tp[i], outw),
						cm);
			}
		}
		else {
			// With no layers, the result reduces to the ambient matrix times the substrate matrix.
			cm = im.getSubstrateMatrix();
		}

		outFilmStack.setMatrix(
			ComplexMatrix.multiply(
				1,
				im.getAmbientMatrix(),
				cm));
		Matrix4x4Pool.instance().returnInterfacematrix(im);
		if (tp != null)
			Matrix4x4Pool.instance().returnTpMatrix(tp);

	}

	public Object clone() throws CloneNotSupportedException {
		FilmStack obj = null;
		// No fields are declared here, so the superclass clone covers all state.
		obj = (FilmStack) super.clone();
		return obj;
	}

	public static void main(String[] argv) {

		Handler.instance().configureLog();
		logger.info("Checking results for Si substrate: 3.50");
		NoDispRI substrate = new NoDispRI(3.5, 0.0, 0.0);
		NoDispRI ambient = new NoDispRI(1.0, 0.0, 0.0);

		AnisoFilmStack filmstack = new AnisoFilmStack(ambient, substrate);
		FilmstackMatrix4x4 outFilmStack = new FilmstackMatrix4x4();
		Wavelength outw = new Wavelength(Wavelength.NM, 1500.0);

		Angle outa = new Angle(Angle.DEG, 40.0);

		FormBirMaterial lay = new FormBirMaterial(100.0);

		NoDispRI nr1 = new NoDispRI(1.0, 0.0, 0.0);
		NoDispRI nr3 = new NoDispRI(3.5, 0.0, 0.0);

		lay.setConstituent(0, nr1);
		lay.setConstituent(1, nr3);
		lay.setFv(0, 50.0);
		lay.setFv(1, 50.0);

		// A single layer of a 50/50 mix of index 1.0 and 3.5 materials, evaluated at 1500 nm and
		// 40 degrees over the index-3.5 substrate.
		AnisoHomogenLayer l2 = new AnisoHomogenLayer(lay, 1000.0);
		l2.setType(12);
		l2.setSpecialOrientation(1);

		filmstack.addLayer(l2);

		filmstack.evaluate(outFilmStack, outw, outa);

		double tp = outFilmStack.getValue2(0);
		double ts = outFilmStack.getValue2(1);
		Complex rp = outFilmStack.getValue(0);
		Complex rs = outFilmStack.getValue(1);

		Complex z = Complex.divide(rp, rs);

		// Now get the ellipsometric parameters.
		double abp = Math.toDegrees(Math.atan2(Math.abs(z.im), z.re));
		double apsi = Math.toDegrees(Math.atan(Complex.abs(z)));

		logger.info("Delta= " + abp + " Psi= " + apsi);

	}
}
