/*
 * Locates a peak in a material's optical-constant spectrum and refines its energy by fitting.
 * First derivatives from central differences at each wavelength of the material feed a sign-change
 * scan that records where the spectrum turns from rising to falling. The last such point seeds a
 * window whose second derivatives are normalized into a Tabular and fitted with a complex
 * line-shape oscillator by a Marquardt fit, and the fitted energy is returned. The fields
 * material, paramIndex and valueIndex are shared by all derivative steps, which shift and then
 * restore values inside the material's own Wavelength objects.
 */
package lordano.core.Math;

import VisualNumerics.math.Complex;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.Material;
import lordano.core.Ellipsometry.OptCnst;
import lordano.core.Ellipsometry.ParamMaterialBase;
import lordano.core.Ellipsometry.Tabular;
import lordano.core.Ellipsometry.Wavelength;
import lordano.core.Store.DbManager;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

public class MaterialSpecAnalyzer {

    private Material material;
    /**
     * Position of the Wavelength value that the difference steps shift; 0 unless the
     * three-argument constructor sets it.
     */
    private int paramIndex = 0;
    /**
     * Position of the optical-constant value read through getValue1 and getValue2 on each OptCnst;
     * 1 unless the three-argument constructor sets it.
     */
    private int valueIndex = 1;

    static {
        Category.getInstance(MaterialSpecAnalyzer.class.getName());
    }

    /**
     * Constructor
     * @param material to analyze
     */
    public MaterialSpecAnalyzer(Material material) {
        this.material = material;
    }

  /**
   * Constructor
   * @param material - to calculate
   * @param varyParam - wavelength value index the derivatives are taken over
   * @param varyN - optical constant value index
   */
  public MaterialSpecAnalyzer(Material material, int varyParam, int varyN) {
                // varyParam goes to paramIndex and varyN to valueIndex, the reverse of the order
                // the fields are declared in.
                this.material = material;
                this.valueIndex = varyN;
                this.paramIndex = varyParam;
              }

    /**
     * Second derivative by central differences around the wavelength
     *
     * @param wavelength at which derivative being calculated
     * @return second derivative value in the first element
     */
    private double[] secondDerivative(Wavelength wavelength){
      // The points sit at ±2·DIFF from the centre, so this is the three-point formula with step h
      // = 2·DIFF and divisor h²; e.g. with h = 0.02 and y0 = 1, yP = 1.5, yM = 0.7 the result is
      // 0.2/0.0004 = 500.
      double paramValue = wavelength.getValue(paramIndex);
      double[] result = new double[2];
      double y0 = material.calOC(wavelength).getValue1(valueIndex);
      wavelength.setValue(paramIndex,paramValue+2.0*Constants.DIFF);
      double yP = material.calOC(wavelength).getValue1(valueIndex);
      wavelength.setValue(paramIndex,paramValue-2.0*Constants.DIFF);
      double yM = material.calOC(wavelength).getValue1(valueIndex);
      // Puts the original value back so the Wavelength, which belongs to the material, is
      // unchanged after the call.
      wavelength.setValue(paramIndex,paramValue);
      // Only element 0 is filled; element 1 stays 0.0, giving the same array shape as a
      // first-derivative entry.
      result[0] = (yP+yM - 2.0*y0)/Math.pow(2.0*Constants.DIFF,2.0);
      return result;
   }

    /**
     * Calculate spectral derivatives of the material
     * @param derivOrder 1 for first derivatives, 2 for second derivatives
     * @return derivatives, one array per wavelength
     */
    public List getSpecDerivatives(int derivOrder){
        int size = material.size();
        List<double[]> derivatives = new ArrayList(material.size());
        Wavelength[] lams = material.getWavelengths();
        // Any order other than 1 or 2 leaves the list empty.
        if(derivOrder == 1){
        for(int i=0; i<size; i++){
          Wavelength wavelength = lams[i];
          double[] deriv = new double[2];
          double val = wavelength.getValue(paramIndex);
          // Shifts the material's own Wavelength down and then up by DIFF, and restores it before
          // the next point so later calls see the unshifted grid.
          wavelength.setValue(paramIndex, val - Constants.DIFF);
          OptCnst oc1 = material.calOC(wavelength);
          wavelength.setValue(paramIndex, val + Constants.DIFF);
          OptCnst oc2 = material.calOC(wavelength);
          wavelength.setValue(paramIndex, val);
          // Central difference over a span of 2·DIFF, taken for both values of the selected
          // optical constant; e.g. values 2.00 and 2.04 with DIFF = 0.01 give 0.04/0.02 = 2.0.
          deriv[0] = (oc2.getValue1(valueIndex) - oc1.getValue1(valueIndex))/(2.0*Constants.DIFF);
          deriv[1] = (oc2.getValue2(valueIndex) - oc1.getValue2(valueIndex))/(2.0*Constants.DIFF);
          derivatives.add(deriv);
          }
        }
        else if(derivOrder == 2){
           for(int i=0; i<size; i++){
             derivatives.add(secondDerivative(lams[i]));
           }
        }
        return derivatives;
    }

    /**
     * Analyze material spectra to find listOfMaxima
     * @return Wavelength[] maxima
     */
    public Wavelength[] getMaximaN(){
        int size = material.size();
        // Starting as falling means a maximum is only counted after at least one positive slope
        // has been seen, so a spectrum that falls from its first point records nothing there.
        int direction = -1;//1 rising, -1 falling
        ArrayList listOfMaxima = new ArrayList(2);

        // find the max for CP
        Wavelength[] lams = material.getWavelengths();
        List deriv = getSpecDerivatives(1);
        size = deriv.size();
        for(int i=0; i<size; i++){
          double[] vals = (double[]) deriv.get(i);
          if(direction<0 && vals[0]>0.0) direction = 1;
          else if(direction>0 && vals[0]<0.0) {
            direction = -1;
            // Records the first point whose slope is negative after a rising run, not the point
            // before it as getCPs does.
            listOfMaxima.add(lams[i]);
            System.out.println("Maximum found: " + lams[i].getValue(1) + " value equals= " + vals[0]);
          }
        }
        // A zero-length array comes back when no rising-to-falling change occurs.
        Wavelength[] retlams = new Wavelength[listOfMaxima.size()];
        return (Wavelength[]) listOfMaxima.toArray(retlams);
    }

  /**
   * Locate critical points where the first derivative changes sign from positive to negative
   * @return located points with the wavelengths and derivatives used
   */
  protected CPLocations getCPs(){
    // count works as a debounce: a change of direction needs a second point of the new sign, and
    // the two points need not be adjacent.
    int count = -1;
    int direction = -1;//1 rising, -1 falling
    CPLocations locs = new CPLocations();

      // find the max for CP
      material.size();
      Wavelength[] lams = material.getWavelengths();
      // The full grid and the per-point slopes are kept so fitToMax can walk outward from a
      // recorded index.
      locs.setWavelengths(lams);
      List deriv = getSpecDerivatives(1);
      locs.setDerivatives(deriv);
      int size = deriv.size();
      for(int i=0; i<size; i++){
        double[] vals = (double[]) deriv.get(i);
        if(direction<0 && vals[0]>0.0){
            if(count>0) direction = 1;
            count = 1;
        }
        else if(direction>0 && vals[0]<0.0 && i<size-1){

          if(count<0){
            direction = -1;
            // Trace: slopes +, +, -, -, + turn rising at index 1, arm at index 2 and record index
            // 2 while at index 3, i.e. the first point with a negative slope.
            locs.addPoint(lams[i-1], i-1);
            System.out.println("Maximum found: " + lams[i-1].getValue(3) + " " + lams[i-1].getValue(1) + " nmeV; value equals= " + vals[0] + "index= " + i + "total size=" + size);
          }
          count = -1;
        }
      }
    return locs;
  }

    /**
     * Return Wavelength position of fitted maxima
     * @param derivOrder
     * @return Wavelength
     */
    public Wavelength fitToMax(int derivOrder){
      // Only order 2 builds data to fit; any other order passes an empty Tabular on to the fitting
      // overload.
      CPLocations cps = getCPs();
      Tabular data = new Tabular();
      if(derivOrder==2){

        // Half-width of each search direction, in the units of Wavelength value 1.
        double maxWidth = 50.0;
        // Uses the last recorded critical point; with none recorded, get(-1) on the list throws
        // IndexOutOfBoundsException.
        int loc = ((Integer)cps.m_locs.get(cps.m_locs.size()-1)).intValue();
        double startLambda = cps.wavelengths[loc-1].getValue(1);
        int lowIndex = loc-1;
        List derivs = cps.derivatives;
        int totalSize = cps.wavelengths.length;
        // Walks down from the point before the peak while the slope stays positive, stopping at
        // the first point 50 or more units away or at index 0.
        while(((double[])derivs.get(lowIndex))[0] > 0.0 && Math.abs(startLambda - cps.wavelengths[lowIndex].getValue(1)) < maxWidth && lowIndex > 0){
          lowIndex--;}
        System.out.println("lowIndex= " + lowIndex + " Wavelength= " + cps.wavelengths[lowIndex].getValue(1));
        startLambda = cps.wavelengths[loc].getValue(1);
        int highIndex = loc;
        // Walks up from the peak while the slope stays negative, stopping 50 or more units away or
        // at the last index, so the window spans both the rising and the falling flank.
        while((((double[])derivs.get(highIndex))[0] < 0.0) && (Math.abs(cps.wavelengths[highIndex].getValue(1) - startLambda) < maxWidth) && (highIndex < totalSize-1)){
          highIndex++;}
        System.out.println("highIndex= " + highIndex + " Wavelength= " + cps.wavelengths[highIndex].getValue(1));

      double[] d2x = new double[highIndex-lowIndex+1];
      Wavelength[] lams = new Wavelength[highIndex-lowIndex+1];
        for(int i=lowIndex, j=0; i<=highIndex; i++){
          d2x[j]= secondDerivative(cps.wavelengths[i])[0];
          lams[j++] = cps.wavelengths[i];
        }
        // Rescales so the element picked by UtilsLeo.maxIndex becomes ±10, giving the fit a fixed
        // magnitude regardless of spectrum scale.
        double[] d2xN = normalize(d2x, 10);
        data = buildTabular(lams, d2xN, 2);
      }
        return fitToMax(data, cps, derivOrder);
    }

  /**
   * Fit a line shape oscillator to the data around the last critical point
   *
   * @param data Tabular data to fit
   * @param cps CPLocations critical points
   * @param derivOrder int
   * @return Wavelength fitted oscillator energy
   */
  public Wavelength fitToMax(Tabular data, CPLocations cps, int derivOrder){
    double[] coeff = new double[4];
    coeff[LineShapeMaterial.AMPLITUDE]=5.7385;
    // The starting energy is value 3 of the last located critical point; amplitude, linewidth and
    // phase start from fixed values.
    coeff[LineShapeMaterial.ENERGY]=((Wavelength)cps.m_lams.get(cps.m_lams.size()-1)).getValue(3);
    coeff[LineShapeMaterial.LINEWIDTH]=0.1638;
    coeff[LineShapeMaterial.PHASE]=0.38966;
    System.out.println("Set Oscillator energy= " + coeff[1]);
    LineShapeMaterial ls = new LineShapeMaterial(coeff);
    // Restricts the oscillator to the span of the data being fitted.
    ls.limitRange(data.getMinWavelength(), data.getMaxWavelength());
    // Type 2 makes calOC return only the real part, matching the real second-derivative values
    // stored in data.
    ls.setValidOC(2);
    // Marks all four oscillator parameters as free for the fit.
    Enumeration params = ls.parameters();
    while(params.hasMoreElements()) ((Parameter) params.nextElement()).setCalculate(true);
    // here calls fit wrapper
    MaterialFitFunc fitFunc = new MaterialFitFunc(data, ls);
    Marquardt fitAlg = new Marquardt();
    MarqControl control = new MarqControl();
    // The fit stops after at most 400 function calls and starts from a damping value of 0.01.
    control.setMaxFuncCalls(400);
    control.setLambdaStart(.01);
    fitAlg.setMarqCtrl(control);
    // The returned status is only printed; the fitted energy is returned whatever it says.
    int errConvStatus = fitAlg.fitTo(fitFunc);
  double[] minParamValues = fitAlg.param();

    for(int i=0; i<minParamValues.length; i++){System.out.println("Param  " + i + " Value= " + minParamValues[i]);}
    System.out.println("err status = " + errConvStatus);
    System.out.println("num obs = " + fitAlg.numObserved());
    System.out.println("function calls = " + fitAlg.funcCalls());
    System.out.println("itterations = " + fitAlg.numIterations());
    System.out.println("|grad| = " + fitAlg.normGrad());
    System.out.println("lambda = " + fitAlg.lambda());
    System.out.println("sum resid sq = " + fitAlg.sumResidSq());
    System.out.println("ChiSq = " + fitAlg.chiSq());
    System.out.println("Chi = " + fitAlg.chi());
    System.out.println("SigDig = " + fitAlg.sigDig());
    System.out.println("convergence = " + fitAlg.convergence());

    // Element 1 is taken as the fitted energy in eV, the slot ENERGY names in the starting
    // coefficients.
    Wavelength paramW = new Wavelength(Wavelength.EV,minParamValues[1]);
    return paramW;
  }

  /**
   * Stores each value as the first value of an OptCnst whose second value is 0.0, paired with its
   * Wavelength; xlams must be at least as long as data.
   */
  private static Tabular buildTabular(Wavelength[] xlams, double[] data, int property){
    Tabular result = new Tabular();
    for(int i=0; i<data.length; i++)
      result.add(xlams[i], new OptCnst(OptCnst.DC_O, data[i],0.0));
      return result;

    }

    /**
     * Each value is scaled by 10 over the magnitude of the element at UtilsLeo.maxIndex; e.g. if
     * that element is 5, a value -4 becomes -8. A zero there makes results infinite or NaN, since
     * double division does not throw.
     */
    private static double[] normalize(double[] data, int property){
        int size = data.length;
        double[] result = new double[size];
        int maxIndex = UtilsLeo.maxIndex(data);
        double maxVal = Math.abs(data[maxIndex]);
        for(int i=0; i<size; i++){
            result[i] = (10.0 * data[i])/maxVal;
        }
        return result;
    }

     /**
     * Class LineShapeMaterial implements a complex line shape oscillator
     */
    public class LineShapeMaterial extends ParamMaterialBase{

      /**
       * Indices into the coefficient array and setValue; parameters() and getCalcParameters() use
       * the same order A, E, G, T.
       */
      protected static final int AMPLITUDE = 0;
      protected static final int ENERGY = 1;
      protected static final int LINEWIDTH = 2;
      protected static final int PHASE = 3;

      private Parameter m_E;
      private Parameter m_A;
      private Parameter m_G;
      private Parameter m_T;
      /**
       * 2 keeps only the real part in calOC; any other value keeps only the imaginary part.
       */
      private int m_ocType = 2;

       protected LineShapeMaterial(){
            this(1.0, 1.0, 1.0, 1.0);
       }
       /**
        * params must hold at least four values in AMPLITUDE, ENERGY, LINEWIDTH, PHASE order.
        */
       protected LineShapeMaterial(double[] params){
            this(params[0], params[1], params[2], params[3]);
       }

        protected LineShapeMaterial(double amp, double energy, double linewidth, double phase){
            m_A = new Parameter("Amplitude", amp);
            m_E = new Parameter("Energy", energy);
            m_G = new Parameter("Iinewidth", linewidth);
            m_T = new Parameter("Phase", phase);
        }

    protected void setValidOC(int ocType){m_ocType = ocType;}

    /**
     * An index outside 0 to 3 is ignored.
     */
    protected void setValue(int index, double val){
      switch(index){
      case AMPLITUDE:
        m_A.setValue(val);
        break;
      case ENERGY:
        m_E.setValue(val);
        break;
      case LINEWIDTH:
        m_G.setValue(val);
        break;
      case PHASE:
        m_T.setValue(val);
      break;
      }
    }

      /**
         * Calculates an optical constant at specified Wavelength

         @param wavelength wavelength to calculate at
         @return the wavelength-specific material characteristic
         */
        public OptCnst calOC(Wavelength wavelength){
            // Evaluates A·e^{iT} / (λ − E + iG)² with λ in eV; at λ = E and T = 0 this is −A/G²,
            // about −214 for the starting A = 5.7385 and G = 0.1638.
            double lambda = wavelength.getValue(Wavelength.EV);
            Complex imgComp = new Complex(0.0, m_T.getValue());
            Complex deno = Complex.subtract(lambda, new Complex(m_E.getValue(), -m_G.getValue()));
      Complex ret = Complex.multiply(m_A.getValue(), Complex.exp(imgComp)).divide(Complex.pow(deno, 2.0));
            // The if/else clears one part, so the returned OptCnst carries either the real or the
            // imaginary part, never both.
            if(m_ocType==2) ret.im = 0.0;
            else ret.re = 0.0;
            return new OptCnst(OptCnst.DC_O, ret.re, ret.im);
       }
        /**
         * Enumerate the parameters of this Material

         @return a set of parameters for this material
         */
        public Enumeration parameters(){
            Vector ps = new Vector(4);
            ps.add(m_A);
            ps.add(m_E);
            ps.add(m_G);
            ps.add(m_T);
            return ps.elements();
        }

/**
         * Common entry point to change the parameter of Material. Used by views
         * if the parameter has ValueChangeAction

         @return a status
         */
        public boolean changeParameter(Parameter pa, int index){
            // Accepts every change without touching any parameter.
            return true;
        }


  /**
   * Check whether any parameter of this Material is to be calculated

     @return true if at least one parameter is to be calculated
     */
    public boolean hasCalcParameters(){
        if(m_A.isCalculate()) return true;
        if(m_E.isCalculate()) return true;
        if(m_G.isCalculate()) return true;
        if(m_T.isCalculate()) return true;
        return false;
    }

  /**
         * List the parameters of this Material that are to be calculated

         @return the parameters to be calculated
         */
        public ArrayList getCalcParameters(){
            ArrayList result = new ArrayList();
            if(m_A.isCalculate()) result.add(m_A);
            if(m_E.isCalculate()) result.add(m_E);
            if(m_G.isCalculate()) result.add(m_G);
            if(m_T.isCalculate()) result.add(m_T);
           return result;
         }

        /**
         * Return true if material is dielectric
         @return true if material is dielectric
         */
        public boolean isDielectric(){return false;}

        public int getNumParameters(){return 4;}

    public String getMaterialType() {return "Line Shape";}


    public double[] getAggregateError(String[] Value,
                                            double[] reflectivityCalculated,
                                            Wavelength waveInformativeRegion,
                                            int hashCodeInTheory){
      // No aggregate error is computed for this material; callers get null.
      return null;
    }

    public ImageIcon getFormulaImage(){return null;}
    public Parameter getParameter(int layerIndex, int nonSense){
            return null;
        }
        /**
         * Delegates to the two-argument form, which returns null, so this also returns null.
         */
        public Parameter getParameter(int index){
            return getParameter(index, 0);
        }

        /**
         * Delegates to the two-argument getParameterName with 0 as the second argument.
         */
        public String getParameterName(int index){
            return getParameterName(index, 0);
        }
    }

    /**
     * Critical point locations found in a spectrum
     */
    public class CPLocations {

      /**
       * addPoint fills m_lams and m_locs together, so the same position in each describes one
       * critical point: its Wavelength and its index into wavelengths.
       */
      protected List m_lams = new ArrayList();
      protected List m_locs = new ArrayList();
      /**
       * The whole grid and slope list the points were found on, set by getCPs.
       */
      protected Wavelength[] wavelengths;
      protected List derivatives;
      /**
       * As an inner class, an instance needs an enclosing MaterialSpecAnalyzer, as created in
       * getCPs.
       */
      protected CPLocations(){;}

      protected void addPoint(Wavelength val, int index){
        m_lams.add(val);
        m_locs.add(new Integer(index));
      }

      protected void setWavelengths(Wavelength[] lams){wavelengths = lams;}
      protected void setDerivatives(List deriv){derivatives = deriv;}
    }
/**
 * main
 *
 * @param args String[]
 */
public static void main(String[] args) {
  // Logging is configured before the store is read.
  Handler.instance().configureLog();
  Category log4j = Category.getInstance(MaterialSpecAnalyzer.class.getName());
  log4j.info("Getting material from the store");
  // args[0] names the material item; it must be present, and the item must be a Tabular or the
  // cast throws ClassCastException.
  Tabular matTabular = (Tabular)DbManager.instance().getItem("Material", args[0]);
  log4j.info("Material " + matTabular.getName() + " is retrieved from the store");

  MaterialSpecAnalyzer matAnalyzer = new MaterialSpecAnalyzer(matTabular);
  // Runs the second-derivative window fit around the last critical point of the stored spectrum.
  Wavelength xlam = matAnalyzer.fitToMax(2);
  System.out.println("Found Wavelength= " + xlam.getValue(Wavelength.EV) + " ev");
}
}
