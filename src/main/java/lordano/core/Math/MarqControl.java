/*
 * Holds the settings for a Marquardt-type fit: lambda start, scale and maximum, convergence
 * tolerances, an iteration cap, a forward-to-central switch fraction and a confidence-level index.
 * The constructor fills them from the application configuration, or from the defaults if none is
 * found. Setters then adjust single values and silently ignore out-of-range ones. JeeveHooks reads
 * the start lambda, sum-of-squares tolerance and iteration cap from here. All instance fields are
 * primitives, so clone yields an independent copy.
 */
package lordano.core.Math;

import org.apache.log4j.Category;

import lordano.utils.UtilsLeo;
import lordano.utils.config.TFPropMgr;
import lordano.utils.config.TFProperties;

public class MarqControl
    implements Cloneable {

    private static Category logger =
	Category.getInstance("lordano.core.Math.MarqControl");

    /**
     * These are the values setToDefaults uses when no configuration is found.
     */
    public static final double LAMBDA_START_DEFAULT = 0.01;
    public static final double LAMBDA_SCALE_DEFAULT = 2.0;
    public static final double LAMBDA_MAX_DEFAULT = 120.0;
    public static final int NUM_DIGITS_DEFAULT = 8;
    public static final double SUM_SQR_DEFAULT = 1.e-8;
    public static final double GRADIENT_CONV_DEFAULT = 1.e-8;
    public static final int ITER_MAX_DEFAULT = 200;
    public static final double FORWARD_TO_CENTRAL_DEFAULT = 0.1;
    public static final int CONF_INTERVAL_INDEX = 1; // defualt confidence interval index

    public static final String ELEMENT_NAME = "Marquardt_parameters";
    
    public static final String START_LAMBDA_NAME = "start_lambda";
    public static final String SCALE_LAMBDA_NAME = "scale_lambda";
    public static final String MAX_LAMBDA_NAME = "max_lambda";
    public static final String FORWARD_TO_CENTER_NAME = "forward_to_center";
    public static final String MAX_ITERATIONS_NAME = "max_interation";
    public static final String NUM_DIGITS_NAME = "num_sign_digits";
    public static final String MAX_GRADIENT_NAME = "max_gradient";
    public static final String RESIDUAL_SUM_NAME = "residual_sum";
    public static final String CONFIDENCE_LEVEL_NAME = "confidence_level_index";
    /**
     * private fields
     */

    private int maxIterations;

    private double lambdaStart;
    private double lambdaScale;
    private double lambdaMax;

    private double forwardToCentral;

    private int convNSig;
    private double convSumSqTolerance;
    private double convGrad;

    private int confLevel;

    /**
     * Returns this so calls can be chained, e.g. new MarqControl().setToDefaults() to replace
     * configured values.
     */
    public MarqControl setToDefaults() {
	lambdaStart = LAMBDA_START_DEFAULT; //default start lambda 
	lambdaScale = LAMBDA_SCALE_DEFAULT; // default scale lambda
	lambdaMax = LAMBDA_MAX_DEFAULT; //Default max lambda value
	convNSig = NUM_DIGITS_DEFAULT; // Default number of sigma fig
	convSumSqTolerance = SUM_SQR_DEFAULT; // Default Convergence Sum of Squares
	convGrad = GRADIENT_CONV_DEFAULT; // Default Convergence gradients
	maxIterations = ITER_MAX_DEFAULT; // Default Maximum iterator before stop
	forwardToCentral = FORWARD_TO_CENTRAL_DEFAULT; // fraction where to switch from forward to central
	confLevel = CONF_INTERVAL_INDEX; // Default confidence interval
	return this;
    }
    /**
     * Each property is read as text and parsed with stringToDouble. Integer settings are truncated
     * by the cast, so "200.7" becomes 200. Configured values skip the range checks that the
     * setters apply.
     */
    public MarqControl initConfigValues() {
	TFProperties configuration = TFPropMgr.instance().getConfig(null);
	if(configuration!=null)
	    {
		lambdaStart = UtilsLeo.stringToDouble(
				   configuration.getProperty(TFProperties.CALC_LAMBDA_START,false).getValue());
		lambdaScale = UtilsLeo.stringToDouble(
						      configuration.getProperty(TFProperties.CALC_LAMBDA_SCALE,false).getValue());
		lambdaMax = UtilsLeo.stringToDouble(
						    configuration.getProperty(TFProperties.CALC_LAMBDA_MAX,false).getValue());
		convNSig = (int)(UtilsLeo.stringToDouble(
							 configuration.getProperty(TFProperties.CALC_NUM_DIGITS,false).getValue()));
		convSumSqTolerance = UtilsLeo.stringToDouble(
							     configuration.getProperty(TFProperties.CALC_SUM_SQR,false).getValue());
		convGrad = UtilsLeo.stringToDouble(
						   configuration.getProperty(TFProperties.CALC_GRADIENT_CONV,false).getValue());
		maxIterations = (int)(UtilsLeo.stringToDouble(
							      configuration.getProperty(TFProperties.CALC_ITER_MAX,false).getValue()));
		forwardToCentral = UtilsLeo.stringToDouble(
							   configuration.getProperty(TFProperties.CALC_FORWARD_TO_CENTRAL,false).getValue());
		confLevel = (int)(UtilsLeo.stringToDouble(
							  configuration.getProperty(TFProperties.CALC_CONF_INTERVAL_INDEX,false).getValue()));
	    }
	else
	    {
		logger.warn("Cannot find configuration - using default setting of Marquardt parameters");
		setToDefaults();
	    }
	return this;
    }
    public MarqControl()
    {
	// A new object is always fully populated, from the configuration or from the defaults.
	initConfigValues();
    }

    // create a copy of this object
    public Object clone() throws CloneNotSupportedException {
	// Object.clone copies every instance field, and none of them are references, so the copy
	// shares no state.
	return super.clone();
    }

    /**
     * return defined convNSig value
     */

    public int getConvNSig() {
	return this.convNSig;
    }

    /**
     * return defined convergence sum of squares value
     */
   
    public double getConvSumSq() {
	return this.convSumSqTolerance;
    }

    /**
     * return defined convergence derivatives
     */
    public double getConvGrad() {
	return this.convGrad;
    }


/**
     * set convNSig value if it is positive
     */
    public void SetConvNSig(int convNSig) {
	// Zero or negative values are ignored and the old value is kept.
	if(convNSig > 0)
	    this.convNSig = convNSig;
    }

    /**
     * set the convergence sum of squares
     */
    public void SetConvSumSq(double convSumSq) {
	// Negative tolerances are ignored; zero is accepted.
	if(convSumSq >= 0.)
	    this.convSumSqTolerance = convSumSq;
    }

    /**
     * set the convergence gradients
     */
    public void SetConvGrad(double convGrad) {
	if(convGrad >= 0.){
	    this.convGrad = convGrad;
	}
    }

    /**
     * return maximum number of iterations
     */
   
    public int getMaxFuncCalls() {
	// JeeveHooks uses this as its iteration cap.
	return this.maxIterations;
    }

    public void  setMaxFuncCalls(int maxIt) {
	// Zero and negative counts are ignored.
	if(maxIt > 0) this.maxIterations = maxIt;
    }

    public double getForwardToCentral() {
	return this.forwardToCentral;
    }

    public void setForwardToCentral(double forTCentr) {
	// Zero and above are accepted.
	if((forTCentr >= 0.0)) this.forwardToCentral = forTCentr;
    }

    public double getLambdaStart() {
	return this.lambdaStart;
    }

    public double getLambdaScale() {
	return this.lambdaScale;
    }

    public double getLambdaMax() {
	return this.lambdaMax;
    }
    /**
     * set Lambda
     */
    public void setLambdaStart(double newLambdaStart) {
	if( newLambdaStart > 0.0)
	    lambdaStart = newLambdaStart;
    }

    /**
     * set Lambda Scale
     */
    public void setLambdaScale(double newLambdaScale) {
	if( newLambdaScale > 0.0)
	    lambdaScale = newLambdaScale;
    }

    /**
     * set Lambda Max
     */
    public void setLambdaMax(double newlambdaMax) {
	// Unlike the other lambda setters this one has no range check; a maximum below the start is
	// only caught by checkConsistency.
	lambdaMax = newlambdaMax;
    }

    /**
     * set confidence level index
     */
    public void setConfLevel(int newLevIndex) {
	// Accepts indices 0 to 4 only; anything else leaves the level unchanged.
	if( (newLevIndex < 0) || (newLevIndex >= 5)) return;
	confLevel = newLevIndex;
    }
    /**
     * return confidence level
     */
    public int getConfLevel() {
	return confLevel;
    }

    /**
     * check defined configuration
     */
    public boolean checkConsistency() {
	// Only the lambda range is checked, and an equal start and maximum pass.
	if( lambdaMax < lambdaStart) return false;
	return true;
    }

}
