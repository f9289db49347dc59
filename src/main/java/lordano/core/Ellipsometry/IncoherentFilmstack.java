package lordano.core.Ellipsometry;

import VisualNumerics.math.Complex;

import org.apache.log4j.Category;

import lordano.core.Store.DbManager;
import lordano.utils.FilmstackPool;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.config.ConfigurationManager;

/**
 * This class contains the methods for evaluating a Filmstack with one LayerIncoherent.
 *
 */
public class IncoherentFilmstack  {

    private double phase;                 // registered phase of incoherent layer
    private int incoherentIndex;          // index of incoherent layer in stack (from 0)
    private FilmStack stack;              // clone of original filmstack (do not change or return!)
    private FilmStack[] subStacks;        // working substacks taken from the filmstack pool (0=right, 1=right reversed, 2=left with substrate)
    private Category logger = Category.getInstance("lordano.core.Ellipsometry.IncoherentFilmstack");

 /**
  * Clones the stack and finds the first incoherent layer in it.
  * If one is present, the substacks for the evaluation are built.
  * Important: a clone of the stack is made!
  * @param aStack  the whole stack that contains an incoherent Layer and you want to evaluate later.
  */
  public IncoherentFilmstack(FilmStack aStack) {
    // make a clone of the stack and work on that
    try {
      // If cloning fails, stack stays null and every later evaluation fails.
      stack = (FilmStack) aStack.clone();
    }
    catch (CloneNotSupportedException cnse) {
      logger.error("Problem cloning filmstack", cnse);
    }
    // find the incoherent layer
    incoherentIndex = getIncoherentLayerIndex(aStack);
    if (incoherentIndex != -1) {
      // With no incoherent layer, subStacks stays null. calculate must then not be called, and
      // returnFilmstacks does nothing.
      buildSubStacks(incoherentIndex);
    }
  }

  /**
   * Constructs three substacks for evaluation of a filmstack with an incoherent layer:
   * 0 = ambient and the layers right of the incoherent one, with the incoherent material as substrate
   * 1 = the layers of 0 in reversed order, from the incoherent material to the ambient
   * 2 = the layers left of the incoherent one, from the incoherent material to the real substrate
   *
   * None of the substacks contains the incoherent layer itself.
   *
   * @param index the fixed index of the incoherent layer in the original stack
   */
  private void buildSubStacks(int index) {
    subStacks = new FilmStack[3];
    Material incoMaterial = stack.getLayer(incoherentIndex).getMaterial();

    // construct substack_0
    subStacks[0] = FilmstackPool.instance().getFilmstack().reset(stack.getAmbient(), incoMaterial);   // (ambient, incoherent material)
    int numStackLayers = stack.getNumLayers();
    if (incoherentIndex < numStackLayers - 1) {
      for (int i = incoherentIndex + 1; i < numStackLayers; i++) {
        subStacks[0].addLayer(stack.getLayer(i));  // (index grows to the right)
      }
    }
    
    // build substack_1 from substack_0 in reversed order
    subStacks[1] = FilmstackPool.instance().getFilmstack().reset(incoMaterial, stack.getAmbient());      // substack_1: (incoherent material, ambient)
    int numSubstackLayers;
    if ((numSubstackLayers = subStacks[0].getNumLayers()) > 0) {
      // The layers are reversed so that light travels from the incoherent material back out to the
      // ambient.
      for (int j = numSubstackLayers-1; j >= 0; j--) {
        subStacks[1].addLayer(subStacks[0].getLayer(j));
      }
    }

    // construct substack_2
    subStacks[2] = FilmstackPool.instance().getFilmstack().reset(incoMaterial, stack.getSubstrate());  // (incoherent material, real substrate)
    if (incoherentIndex > 0) {    // incoherent is not first layer
      // The layers are added starting with the one next to the incoherent layer and moving outward
      // toward the substrate.
      for (int k = index - 1; k >= 0; k--) {
        subStacks[2].addLayer(stack.getLayer(k));  // (index grows to the left)
      }
    }
  }

  /**
   * Return used Filmstacks to Filmstack Pool. 
   */
  public void returnFilmstacks(){
	  if (subStacks != null && subStacks.length > 0){
		  for (int i=0; i<subStacks.length; i++){
			  FilmstackPool.instance().returnFilmstack(subStacks[i]);
		  }
	  }
  }
  
  /**
   * Evaluates the "real" reflection and transmission of a filmstack with an incoherent layer.
   * The artificial phase factors of the incoherent layer are computed and removed.
   *
   * @param wl  the wavelength
   * @param theta  the incidence angle
   * @param incidentOC the OptCnst of the incident medium
   * @return  an array with four doubles of the original filmstack: 0:R_p, 1:R_s, 2:T_p, 3:T_s
   */
  public double[] calculate(Wavelength wl, Angle theta, OptCnst incidentOC) {
    FilmStack.Results[] compResults = new FilmStack.Results[3];

    // 1st compute phase in order to remove artificial phase jumps
    computePhase(wl,incidentOC,theta);

    // substacks[0] only for coefficients from right layers on
    compResults[0] = new FilmStack.Results();
    subStacks[0].evaluate(compResults[0], wl, theta);  // evaluate stack from right to incoherent layer  
    
    // refraction angle inside the incoherent material
    OptCnst oc0 = stack.getAmbient().getOC(wl); // OC of entry medium
    OptCnst oc0r = subStacks[0].getSubstrate().getOC(wl); // OC of the incoherent material (substrate of substack_0)
    // Snell's law with complex values: n0 sin(theta0) = n1 sin(theta1). This gives the complex
    // angle inside the incoherent material, which is used for substacks 1 and 2.
    Complex sknell = Complex.multiply(oc0, Complex.sin(new Complex(theta.getValue(Angle.RAD), theta.getValue2(Angle.RAD)))).divide(oc0r);
    Complex theta1 = Complex.asin(sknell);
    Angle angle1r = new Angle(Angle.RAD, theta1.re);
    angle1r.setValue2(Angle.RAD, theta1.im);

    // substacks[1] for coefficients from the incoherent material towards the ambient
    compResults[1] = new FilmStack.Results();
    subStacks[1].evaluate(compResults[1], wl, angle1r);

    // substacks[2] for boundary coefficients from the incoherent material towards the substrate
    compResults[2] = new FilmStack.Results();
    subStacks[2].evaluate(compResults[2], wl, angle1r);
    
	// The results are in percent. Dividing by 100 turns them into fractions, so 35.0 becomes 0.35.
	double rf0 = compResults[0].getReflectance_p()/100.0;  		// r0 of right substack_0 for p-polarization
	double rs0 = compResults[0].getReflectance_s()/100.0;  		// r0 for s-polarization
	double tp0 = compResults[0].getTransmittance_p()/100.0;  		// t0 of right substack_0 for p-polarization
	double ts0 = compResults[0].getTransmittance_s()/100.0;  		// t0 for s-polarization

	double rp2 = compResults[1].getReflectance_p()/100.0;  		// r2 of substack_1 for p-polarization
	double rs2 = compResults[1].getReflectance_s()/100.0;     	// r2 for s-polarization
	double tp2 = compResults[1].getTransmittance_p()/100.0;  		// t2 of substack_1 for p-polarization
	double ts2 = compResults[1].getTransmittance_s()/100.0;  		// t2 for s-polarization

	double rp3 = compResults[2].getReflectance_p()/100.0; 	 	// r3 of left substack_2 for p-polarization
	double rs3 = compResults[2].getReflectance_s()/100.0;  		// r3 for s-polarization
	double tp3 = compResults[2].getTransmittance_p()/100.0;  		// t3 of left substack_2 for p-polarization
	double ts3 = compResults[2].getTransmittance_s()/100.0;  		// t3 for s-polarization


	// These are round-trip and single-pass intensity attenuations in the incoherent layer. For
	// |phase| = 0.5, evanP2a = e^-2 ≈ 0.135 and evanP4 = e^-1 ≈ 0.368.
	double evanP2a = Math.exp(Math.abs(phase) * (-4));
	double evanP4 = Math.exp(Math.abs(phase) * (-2));

	// clamp the attenuation factors
	if (evanP2a < 1e-14) {
		evanP2a = 1e-14;
	}
	if (evanP4 > 1e+16) {
        evanP4 = 1e+16;
    }
	if (evanP2a > 1e+16) {
	   evanP2a = 1e+16;
    }
	if (evanP4 < 1e-14) {
		evanP4 = 1e-14;
	}

	double rp1Eff = (rp2 * rp3 * evanP2a);		  		// reduced effective r2 r3 for p-pol
	double rs1Eff = (rs2 * rs3 * evanP2a);		  		// reduced effective r2 r3 for s-pol
	// This is the denominator of the geometric series of incoherent reflections between the two
	// sides: 1/(1 - R2·R3·a).
	double rpEffMiddle = 1 - rp1Eff;		  			// reduced effective rMiddle 
	double rsEffMiddle = 1 - rs1Eff;		  			// reduced effective rMiddle
	
//	Calculate rFTotal
	double radicalRfP = (tp0 * tp2 * rp3 * evanP2a);// extra term for R_p
	double radicalRfS = (ts0 * ts2 * rs3 * evanP2a);// extra term for R_s

	// Intensities are added rather than amplitudes, because the phase is lost in the incoherent
	// layer. The result is R0 + T0·T2·R3·a / (1 - R2·R3·a).
	double rpTotal = rf0 + radicalRfP / rpEffMiddle;        
	double rsTotal = rs0 + radicalRfS / rsEffMiddle;
	
	// tpTotal and tsTotal
	double Term1P = (tp0 * tp3 * evanP4);
	double Term1S = (ts0 * ts3 * evanP4);

	// The transmitted intensity crosses the layer once, so it uses the single-pass factor evanP4
	// with the same multiple-reflection denominator.
	double tpTotal = Term1P / rpEffMiddle;
	double tsTotal = Term1S / rsEffMiddle;

    // fill output
    double[] results = new double[4];
 	results[0] = rpTotal;
	results[1] = rsTotal;
	results[2] = tpTotal;
	results[3] = tsTotal;
	return results;
  }

  /**
   * Computes the artificial phase factor of the incoherent layer and stores it.
   * @param wl  the wavelength
   * @param incidentOC the OptCnst of the incident medium
   * @param theta  the incidence angle
   * @return the computed phase
   */
  private double computePhase(Wavelength wl, Complex incidentOC, Angle theta) {
		Layer incoherent = stack.getLayer(incoherentIndex);

		// dive into the definition of the incoherent layer
		OptCnst oc1 = incoherent.getMaterial().getOC(wl);
		// Only the real part of the incidence angle is used here, unlike the complex Snell
		// calculation in calculate.
		Complex product = incidentOC.multiply(Math.sin(theta.getValue(Angle.RAD))).divide(oc1);
		Complex radical = Complex.subtract(1.0, product.multiply(product));
		Complex sqr = Complex.sqrt(radical);
		// The phase is 2π·(d/λ)·sqrt(1 - (n0 sin θ / n1)²), using the first wavelength value as λ.
		Complex phaseIncoherent = sqr.multiply(incoherent.getThickness() / wl.getValue(Wavelength.ANGSTROM)).multiply(6.283185307179586);
		phase = phaseIncoherent.re * oc1.getValue2(3);
		return phase;
  }

  /**
   * Tries to find the index of a depolarizing / incoherent layer in the stack
   * @param aStack  the whole stack that contains an depolarizing Layer
   * @return the index of the incoherent Layer in the stack or -1
   */
  public static int getIncoherentLayerIndex(FilmStack aStack) {
    int index = -1;
    int numLayers;
    // An empty stack gives -1. Only the first incoherent layer is found, even if the stack has
    // several.
    if ((numLayers = aStack.getNumLayers()) != 0) {      // exists
       for (int i = 0; i < numLayers; i++) {
          if (aStack.getLayer(i).isInCoherent()) {       // is found
            index = i;
            break;
         }
       }
    }
    return index;
  }
  
  /**
   * This is a standalone demo that loads a stored filmstack and prints the phase of its incoherent
   * layer at one wavelength and angle.
   */
  public static void main(String[] args) {		
	Handler.instance().configureLog();
	ConfigurationManager.instance().loadUserProfile("demo_user");
	
	FilmStack st = (FilmStack) DbManager.instance().getItem("Filmstack", "PET50um");
	IncoherentFilmstack ifs = new IncoherentFilmstack(st); 
	
	double phase0 = ifs.computePhase(new Wavelength(Wavelength.NM, 250d), new Complex(1d, 0d), new Angle(Angle.DEG, 50d));
	System.out.println("Phase1= "+UtilsLeo.trimDoubleToString(phase0, 2));
  }
}
