/*
 * Computes the p and s reflection coefficients of a single uniaxial layer between two boundary
 * media, then combines them into one coherent reflection per polarisation. The constructor caches
 * the layer constants and incidence trigonometry, and calculateRefl drives the pipeline:
 * computeInvariants feeds both computeFFactors and computeGFactors, whose results
 * computeReflectionCoefficients turns into one interface's coefficients. The pipeline runs twice,
 * with mediumConstant and sqrtMediumConstant first set to boundaryConstants[0] and then to
 * boundaryConstants[1], so those two fields are shared state that every helper reads. main builds
 * sample constants, prints percent reflectances and derives the ellipsometric angles.
 */
package lordano.core.Ellipsometry;

import VisualNumerics.math.Complex;

import org.apache.log4j.Category;

import lordano.utils.Handler;

/*
 * Computes the reflection coefficients of a uniaxial layer; main() runs a sample evaluation.
 */

public class UniaxialLayerCalculator {
		
	private static Category logger = Category.getInstance(UniaxialLayerCalculator.class.getName());  	

	/** Optical constants of the layer and of its boundaries */
	private OptCnst[] layerConstants;
	private OptCnst mediumConstant;
	private OptCnst[] boundaryConstants;
	
	/** Angles in degrees */
	private double incidenceAngle;
	private double polarizerAngle;
	
	/** Trigonometric functions on the incidence angle */
	private double sinSquaredIncidence;
	private double cosIncidence;
	
	/** Square roots of the optical constants */
	private Complex sqrtLayerConstant;
	private Complex sqrtMediumConstant;
				
	/**
	 * A constructor.
	 */
	public UniaxialLayerCalculator(OptCnst[] layerConstants, OptCnst[] boundaryConstants, 
			               double incidenceAngle, double polarizerAngle) {
		this.layerConstants = layerConstants;
		this.mediumConstant = boundaryConstants[0];
		this.boundaryConstants = boundaryConstants;
		this.incidenceAngle = incidenceAngle;
		this.polarizerAngle = polarizerAngle;
		// Only layerConstants[0] gets a cached root, and mediumConstant is boundaryConstants[0]
		// until calculateRefl swaps it.
		this.sqrtLayerConstant = Complex.SQRT(this.layerConstants[0]);
		this.sqrtMediumConstant = Complex.SQRT(this.mediumConstant);
		// Holds sin of the angle only until the next line squares it in place, e.g. 70 degrees
		// gives about 0.9397, then 0.8830.
		this.sinSquaredIncidence = Math.sin(Math.toRadians(this.incidenceAngle));
		this.sinSquaredIncidence *= this.sinSquaredIncidence;
		this.cosIncidence = Math.cos(Math.toRadians(this.incidenceAngle));		
	}	

	/*
	 * Returns the coherently added Fresnel reflection coefficients
	 * for p and s light beams. Takes into account the layer thickness d
	 * and the wavelength
	 */
	public Complex[] calculateRefl(double wavelength, double d) {
		Complex[] result = new Complex[2];		
		// Resets the medium to the first boundary, because a previous call leaves it on the second
		// boundary.
		this.mediumConstant = this.boundaryConstants[0];
		this.sqrtMediumConstant = Complex.SQRT(this.mediumConstant);
		Complex[] I_J     = computeInvariants();
		Complex[] F1_F2   = computeFFactors(I_J);
		Complex[] G1_2_3_4 = computeGFactors(I_J);
	
		// Layer thickness d and wavelength must share a unit; main's d=1 and wavelength 633 give
		// beta of about 0.00158 and alpha of about 0.00993.
		double beta = d / wavelength;
		double alpha = 2 * Math.PI * beta;
		// p phase is alpha times sqrt(eps1 - eps_m sin^2) times sqrt(eps0/eps1); the in-place
		// multiply calls on the next lines mutate phase_p, which is why their results are not
		// assigned.
		Complex phase_p = Complex.SQRT(Complex.subtract(this.layerConstants[1], 
			    Complex.multiply(this.boundaryConstants[0], this.sinSquaredIncidence)));
		phase_p.multiply(Complex.SQRT(Complex.divide(this.layerConstants[0], this.layerConstants[1])));
		phase_p.multiply(alpha);
		Complex phase_s = Complex.SQRT(Complex.subtract(this.layerConstants[0],
		      Complex.multiply(this.boundaryConstants[0], sinSquaredIncidence))).multiply(alpha);
		
		logger.info("phase_p= "+phase_p.re + " i"+phase_p.im+" phase_s= "+
				phase_s.re + " i"+phase_s.im);
		Complex[] Rpp_Rss = computeReflectionCoefficients(F1_F2, G1_2_3_4);						

		// Now we have a procedure of recurrent reflection
		this.mediumConstant = this.boundaryConstants[1];
		this.sqrtMediumConstant = Complex.SQRT(this.mediumConstant);		
		I_J	= computeInvariants();
		F1_F2 = computeFFactors(I_J);
		G1_2_3_4 = computeGFactors(I_J);		
		Complex[] Rpp2_Rss2 = computeReflectionCoefficients(F1_F2,G1_2_3_4);				
		
		Complex i = new Complex(0,1);			
		// Builds exp(-2i*phase) for the round trip through the layer.
		Complex exp_p = Complex.multiply(phase_p, 2).multiply(i).multiply(-1);		
		exp_p = Complex.exp(exp_p);
		
		// Combines the two interfaces as (r1 + r2 e)/(1 + r1 r2 e), with r1 from the first
		// boundary and r2 from the second; with zero thickness e is 1.
		Complex num = Complex.multiply(Rpp2_Rss2[0], exp_p);
		num.add(Rpp_Rss[0]);
		
		Complex den = Complex.multiply(Rpp_Rss[0], Rpp2_Rss2[0]);
		den.multiply(exp_p);
		den.add(1);
						
		result[0] = Complex.divide(num, den);
		
		// Same combination for s light, using the s phase and the s entries at index 1.
		Complex exp_s = Complex.multiply(phase_s, 2).multiply(i);
		exp_s.multiply(-1);
		exp_s = Complex.exp(exp_s);
		
		num = Complex.multiply(Rpp2_Rss2[1], exp_s);
		num.add(Rpp_Rss[1]);		
		den = Complex.multiply(Rpp_Rss[1], Rpp2_Rss2[1]);
		den.multiply(exp_s);
		den.add(1);		
		result[1] = Complex.divide(num, den);						
		
		return result;			
	}

	// Computes the reflection coefficients for p and s light beams
    private static Complex[] computeReflectionCoefficients(Complex[] F1_F2, Complex[] G1_2_3_4) {
		
		Complex[] result = new Complex[2];
		
		Complex den = Complex.add(F1_F2[0], F1_F2[1]);
		// Rpp
		Complex num = Complex.multiply(F1_F2[0], G1_2_3_4[3]);		
		num.add(Complex.multiply(F1_F2[1], G1_2_3_4[2]));				
		result[0] = num.divide(den);
		
		// Rss
		num = Complex.multiply(F1_F2[0], G1_2_3_4[0]);
		num.add(Complex.multiply(F1_F2[1], G1_2_3_4[1]));		
		result[1] = num.divide(den);
		
		logger.info("rpp= "+result[0].re + " i"+result[0].im);		
		logger.info("rss= "+result[1].re + " i"+result[1].im);		
		
		return result;										
	}

	// Computes the G-parameters
	private Complex[] computeGFactors(Complex[] I_J) {
		Complex[] result = new Complex[4];
		
		Complex im1 = Complex.SQRT(I_J[0]);		
		Complex m2 = Complex.SQRT(I_J[1]);
		// G1
		Complex numerator = Complex.multiply(this.sqrtMediumConstant, this.cosIncidence);
		result[0] = Complex.divide(Complex.subtract(numerator, m2), Complex.add(numerator, m2));
		
		// G2
		numerator.multiply(this.sqrtLayerConstant);
		result[1] = Complex.divide(Complex.subtract(numerator, im1), Complex.add(numerator, im1));

		// G3
		numerator = Complex.multiply(this.layerConstants[0], this.cosIncidence);
		Complex term = Complex.multiply(this.sqrtMediumConstant, m2);
		result[2] = Complex.divide(Complex.subtract(numerator, term), Complex.add(numerator, term));
		
		// G4
		term = Complex.multiply(this.sqrtMediumConstant, I_J[1]);
		numerator = Complex.multiply(this.sqrtLayerConstant, this.cosIncidence);
		numerator.multiply(im1);
		result[3] = Complex.divide(Complex.subtract(numerator, term), Complex.add(numerator, term));
		
		logger.info("G1= "+result[0].re+" i"+result[0].im);
		logger.info("G2= "+result[1].re+" i"+result[1].im);
		logger.info("G3= "+result[2].re+" i"+result[2].im);
		logger.info("G3= "+result[3].re+" i"+result[3].im);
		
		return result;		
	}

	// Computes the F-parameters
	private Complex[] computeFFactors(Complex[] I_J) {
		Complex[] result = new Complex[2];
		Complex f_i = Complex.SQRT(I_J[0]);
		Complex f_j = Complex.SQRT(I_J[1]);
		
		// F1
		Complex denominator = Complex.multiply(this.sqrtMediumConstant, this.sinSquaredIncidence);
		denominator.add(Complex.multiply(f_j, this.cosIncidence));				
		// tan of the polarizer angle scales F1 and F2; at 45 degrees it is 1 and drops out.
		denominator.multiply(Math.tan(Math.toRadians(this.polarizerAngle)));
		result[0] = Complex.divide(f_j, denominator);

		// F2
		denominator = Complex.multiply(this.sqrtMediumConstant, I_J[1]);
		Complex numerator = Complex.multiply(this.sqrtLayerConstant, f_i);
		numerator.multiply(this.cosIncidence);
		denominator.add(numerator);
		numerator = Complex.multiply(this.sqrtMediumConstant, this.sqrtLayerConstant);		
		numerator.multiply(this.cosIncidence);
		numerator.add(f_i);
		numerator.multiply(this.sqrtLayerConstant);
		numerator.multiply(Math.tan(Math.toRadians(this.polarizerAngle)));
		result[1] = Complex.divide(numerator, denominator);

		logger.info("F1= "+result[0].re+" i"+result[0].im);
		logger.info("F2= "+result[1].re+" i"+result[1].im);
		return result;		
	}

	// Computes the I and J parameters
	private Complex[] computeInvariants() {
		Complex[] result = new Complex[2];
		
		// J
		result[1] = Complex.subtract(this.layerConstants[0], 
				Complex.multiply(this.mediumConstant, this.sinSquaredIncidence));

		// I
		double sinPolarizer = Math.sin(Math.toRadians(this.polarizerAngle));		
		double squaredSinPolarizer = sinPolarizer*sinPolarizer;
		double cosPolarizer = Math.cos(Math.toRadians(this.polarizerAngle));
		double squaredCosPolarizer = cosPolarizer*cosPolarizer;
		// I = eps0 eps1 - (eps0 sin^2 P + eps1 cos^2 P) eps_m sin^2 theta; at P = 45 degrees this
		// is eps0 eps1 - (eps0 + eps1)/2 times eps_m sin^2 theta.
		Complex numerator = Complex.multiply(this.layerConstants[0], squaredSinPolarizer);
		numerator.add(Complex.multiply(this.layerConstants[1], squaredCosPolarizer));
		numerator.multiply(Complex.multiply(this.mediumConstant, this.sinSquaredIncidence ));
		Complex denominator = Complex.multiply(this.layerConstants[0], this.layerConstants[1]);				
		result[0]= Complex.subtract(denominator, numerator);
		
		logger.info("I= "+result[0].re +" i"+result[0].im);
		logger.info("J= "+result[1].re +" i"+result[1].im);
		
		return result;
	}
	
	public static void main(String[] args) {
		
		Handler.instance().configureLog();
		OptCnst[] optCnst = new OptCnst[2];
		optCnst[0] = new OptCnst();
		optCnst[0].setValue(3, 1.0, 0.0);
		optCnst[1] = new OptCnst();
		optCnst[1].setValue(3, 3.85, 0.03);
			
		OptCnst[] mediumCnst = new OptCnst[2];
		mediumCnst[0] = new OptCnst();
		mediumCnst[0].setValue(3, 1.46, 0.0);
		mediumCnst[1] = new OptCnst();
		mediumCnst[1].setValue(3, 1.46, 0.0);
		double alpha = 70.0;
		double beta = 45;
		double lambda = 633;
		double d = 1;
			
		// mediumCnst is passed as the layer constants and optCnst as the boundaries, so the layer
		// is 1.46 between 1.0 and 3.85+0.03i.
		UniaxialLayerCalculator ua = new UniaxialLayerCalculator(mediumCnst, optCnst, alpha, beta);
		Complex[] Rpp_Rss = ua.calculateRefl(lambda, d);		
		
		// Squared modulus times 100 gives reflectance in percent.
		double rp = 100 * (Rpp_Rss[0].re*Rpp_Rss[0].re + Rpp_Rss[0].im*Rpp_Rss[0].im);
		double rs = 100 * (Rpp_Rss[1].re*Rpp_Rss[1].re + Rpp_Rss[1].im*Rpp_Rss[1].im);
		
		System.out.println("Rp= "+rp + "  Rs= "+rs);
		
		// Calculate ellipsometry angles
		Complex rho = Complex.divide(Rpp_Rss[0], Rpp_Rss[1]);
		// psi = atan|rp/rs|, and delta takes the absolute imaginary part, so it lies in 0 to pi;
		// both are in radians.
		double psi = Math.atan(Complex.abs(rho));
		double delta = Math.atan2(Math.abs(rho.im), rho.re);
		System.out.println("Psi= "+psi + "  Delta= "+delta);
	}		
}
