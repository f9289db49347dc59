package lordano.core.Math;

import VisualNumerics.math.Complex;

/**
 * Converts between isotropic, anisotropic and rce
 * representation.
 *
 *
 *
 */
public class ElliConverter {
	/**
	 * Converts electric fields to a and b.
	 *
	 */
	private static double[] alphaBetaFromPhasors(Complex pp, Complex ss){
		double[] result=new double[2];
		// Squared magnitudes of the two phasors. If both are zero, the division below gives NaN.
		double pp2=pp.re*pp.re+pp.im*pp.im;
		double ss2=ss.re*ss.re+ss.im*ss.im;
		
		// Alpha lies in the range [-1, 1]. For example, equal magnitudes give 0, and a zero s
		// phasor gives 1.
		result[0]=(pp2-ss2)/(pp2+ss2);
		result[1]=2.0*(pp.re*ss.re+pp.im*ss.im)/(pp2+ss2);
		return result;
	}
	
	/**
	 * Calculates isotropic representation for sample.
	 *
	 */
	public static double[] toAlphaBetaIso(Complex pp, Complex ss, double align){
		double anlg=Math.toRadians(align);
		return alphaBetaFromPhasors(Complex.multiply(pp,Math.cos(anlg)),Complex.multiply(ss,Math.sin(anlg)));
	}

	/**
	 * Inverse conversion from isotropic a and b.
	 *
	 */
	public static double[] fromAlphBetaIso(double alpha, double beta, double angle){
		double[] result=new double[2];
		double anlg=Math.toRadians(angle);
		// Alpha equal to 1 divides by zero, and beta over sqrt(1-alpha^2) needs |alpha| < 1.
		result[1]=Math.sqrt((alpha+1.0)/(1.0-alpha))*Math.tan(anlg);
		result[0]=beta/Math.sqrt(1.0-alpha*alpha);
		return result;
	}
	/**
	 * Calculates a and b for general anisotropic sample without cross reflections.
	 *
	 */
	public static double[] toAlphaBetaAnisotropic(Complex pp, Complex ps, Complex ss, Complex sp, double angle){
		double anlg=Math.toRadians(angle);
		Complex px=Complex.multiply(pp,Math.cos(anlg));
		// Complex.add here changes px in place, adding the cross term to the scaled pp.
		px.add(Complex.multiply(sp,Math.sin(anlg)));
		Complex py=Complex.multiply(ss,Math.sin(anlg));
		py.add(Complex.multiply(ps,Math.cos(anlg)));
		return alphaBetaFromPhasors(px,py);
	}

	// it is using other transformation - not a and b in isotropic representation!
	public static double[] toAlphaBetaAnisotropicRel(Complex e0,Complex e1,Complex e2,double align){
		double[] result=new double[2];
		double tanAlfa=Math.tan(Math.toRadians(align));

		double divi1=Complex.abs(Complex.add(e0,Complex.multiply(e2,tanAlfa)));
		divi1*=divi1;
		// This uses e0*e1 while the beta term below uses e0*e2, so keep the two in step with the
		// formula being used.
		double divi2=Complex.abs(Complex.add(Complex.multiply(e0,e1),tanAlfa));
		divi2*=divi2;
		double divi=divi1+divi2;
		result[0]=(divi1-divi2)/divi;
		result[1]=2.0*Complex.multiply(Complex.add(e0,Complex.multiply(e2,tanAlfa)),Complex.add(Complex.multiply(e0,e2),tanAlfa)).re/divi;
		return result;
	}

	/**
	 * Converts optical system based on viewpoint from plane of incidence
	 * to rce rotating element representation.
	 *
	 */
	private static double[] rceFromAmplitudes(double Epx,double Epy,Complex Gamma,double ellipPar,double delta){
		double[] result=new double[4];
		double Epx2=Epx*Epx;
		double Epy2=Epy*Epy;
		// The angles arrive here already in radians.
		double ecpar=Math.cos(ellipPar); double ecpar2=ecpar*ecpar;
		double espar=Math.sin(ellipPar); double espar2=espar*espar;
		double esdelt=Math.sin(delta); double esdeltx2=esdelt*esdelt;
		double ecdelt=Math.cos(delta); double ecdeltx2=ecdelt*ecdelt;
		double espar2do=Math.sin(delta/2.0); double espar2do2=espar2do*espar2do;
		
		// All four outputs share this normalisation. A zero Norm gives infinite or NaN results.
		double Norm=0.5*(esdeltx2*(Epx2+Epy2)+ecdeltx2*(Epx2*ecpar2+Epy2*espar2+Gamma.re*Math.sin(2.0*ellipPar)));
		double rceT=Math.sin(delta)*Math.sin(2*ellipPar)*Gamma.im;
		rceT/=Norm;
		result[0]=rceT;
		rceT=Math.sin(delta)*Gamma.im*(espar2-ecpar2);
		rceT/=Norm;
		result[1]=rceT;
		rceT=(0.5*(Epx2-Epy2)*(ecpar2-espar2)-Gamma.re*Math.sin(2.0*ellipPar))*espar2do2;
		rceT/=Norm;
		result[2]=rceT;
		rceT=(0.5*(Epx2-Epy2)*Math.sin(2.0*ellipPar)+(ecpar2-espar2)*Gamma.re)*espar2do2;
		rceT/=Norm;
		result[3]=rceT;
		return result;
	}
	/**
	 * Converts isotropic a+vb to rce values. Angle is assumed
	 * to be essentially in-plane angle.
	 *
	 */
	public static double[] toRCEIso(Complex alpha, Complex beta, double align, double ellipParam, double delta){
		double anlg=Math.toRadians(align);
		double delt=Math.toRadians(delta);
		Complex Epx=Complex.multiply(alpha,Math.cos(Math.toRadians(ellipParam)));
		Complex Epy=Complex.multiply(beta,Math.sin(Math.toRadians(ellipParam)));
		Complex Gamma=Complex.multiply(Epx,Complex.conjugate(Epy));
		return rceFromAmplitudes(Complex.abs(Epx),Complex.abs(Epy),Gamma,anlg,delt);
	}
	/**
	 * Converts anisotropic values to rce values. Angle is assumed
	 * to be essentially in-plane angle.
	 *
	 */
	public static double[] toRCEAnisotropic(Complex w,Complex x,Complex y,Complex z, double align, double ellipParam, double delta){
		double anlg=Math.toRadians(align);
		double delt=Math.toRadians(delta);
		Complex Epx=Complex.multiply(w,Math.cos(Math.toRadians(ellipParam)));
		Epx.add(Complex.multiply(z,Math.sin(Math.toRadians(ellipParam))));
		Complex Epy=Complex.multiply(y,Math.sin(Math.toRadians(ellipParam)));
		Epy.add(Complex.multiply(x,Math.cos(Math.toRadians(ellipParam))));
		Complex Gamma=Complex.multiply(Epx,Complex.conjugate(Epy));
		return rceFromAmplitudes(Complex.abs(Epx),Complex.abs(Epy),Gamma,anlg,delt);
	}

	// relative anisotropic representation to rce values
	public static double[] toRCEAnisotropicRel(Complex e0,Complex e1,Complex e2,double align,double ellipParam, double delta){
		double anlg=Math.toRadians(align);
		double delt=Math.toRadians(delta);
		Complex Epx=Complex.multiply(e1,Math.tan(Math.toRadians(ellipParam)));
		Epx.add(e0);
		// ellipParam is given in degrees and converted to radians for both tan and cos.
		double norm1=Complex.abs(Epx)*Math.cos(Math.toRadians(ellipParam));
		Complex Epy=Complex.add(e2,Math.tan(Math.toRadians(ellipParam)));
		double norm2=Complex.abs(Epy)*Math.cos(Math.toRadians(ellipParam));
		Complex Gamma=Complex.multiply(Epx,Complex.conjugate(Epy));
		Gamma.multiply(Math.cos(Math.toRadians(ellipParam)));
		Gamma.multiply(Math.cos(Math.toRadians(ellipParam)));
		return rceFromAmplitudes(norm1,norm2,Gamma,anlg,delt);
	}
}// ElliConverter
