package lordano.core.Math;

import VisualNumerics.math.DoubleCholesky;
import VisualNumerics.math.DoubleMatrix;
import VisualNumerics.math.DoubleVector;
import VisualNumerics.math.MathException;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.ElliFitFunc;
import lordano.utils.Constants;
import lordano.utils.LordaNoException;
import lordano.utils.UtilsLeo;

/**
 * <pre>
 * A class which performs a weighted non linear least squares curve fitting using
 * a Levenberg_Marquardt algorithm to minimize the weighted sum of squares of the
 * residuals.
 *
 * 1. This class requires that all parameters be initialised with an estimate of their
 * value before fit is called.
 *
 * 2. Total number of function calls, errors, convergence criterion,
 * etc are reset at beginning of fit.
 *
 * 3. Residuals defined as (Y(true) - Y(model) ) i.e.
 * this is consistent with the calculation of the
 * gradient , Jacobian  etc.
 * </pre>
 */
public class Marquardt extends Observable implements Cloneable {

    private final static Category log = Category.getInstance(Marquardt.class.getName());

    // Convergence enumeration
    public final static int CONV_NONE = 0; // no CONVergence criterion reached
    public final static int CONV_N_SIG = 1; // Convergence based on N Significant digits
    public final static int CONV_SUM_SQ = 2; // Convergence on the change of the residual sum of squares
    public final static int CONV_GRAD = 3; // Convergence on Dropping GRaDient
    public final static int CONV_USER = 4; // stopped by the user or the fit function

    // convergence label
    private final static String[] convergenceLabels = {"No Stop Condition was Reached",
                                                       "Number Significant Digits Stop Condition",
                                                       "Residual Sum Squares Change Stop Condition",
                                                       "Gradient Stop Condition", "User Stop Condition"};

    // error enumeration
    public final static int ERR_NONE = 0; // no ERRor ...not an error
    public final static int ERR_NO_PARAM = 1; // ERRor NO PARAMeters marked calculate
    public final static int ERR_UNDER_DETERMINED = 2; // ERRor underdetermined -parameter num > observed num
    public final static int ERR_MAX_FUNC_CALL = 3; // ERRor Maximum function calls
    public final static int ERR_MAX_MARQ_PARM = 4; // ERRor Maximum Marquardt parameter reached
    public final static int ERR_SINGULAR = 5; // ERRor Matrix is SINGULAR
    public final static int ERR_USER_STOPPED = 6; // ERRor User has stopped the calculation
    public final static int ERR_EXCEPTION = 7; // ERRor Exceptions has occured


    // error statuses
    public final static String[] ERROR_LABEL = {"Calculations completed",
                                                "Calculation aborted -no parameters selected",
                                                "Calculation aborted-too many parameters",
                                                "Calculation aborted-maximum iterations reached",
                                                "Calculation aborted-maximum Marquardt parameter reached",
                                                "Calculation aborted-matrix is singular", "Stopped by user",
                                                "Calculation aborted - exception"};

    /**
     * fitting flags and control structure
     */
    private MarqControl control;

    // user supplied fit function
    private MarqFitFunc fitFunction;

    /**
     * (L x L) Correlation Matrix of the Parameters, derived from the inverse Hessian matrix
     */
    private double[][] correlation; // correlation matrix

    /**
     * the vector : confLimits contains the confidence interval for each parameter.
     * During the iterations it holds the last parameter step.
     */
    private double[] confLimits;

    /**
     * (L x L) Hessian approximation (Jt)(J)
     * remember the index [m,n], m,n=0..L-1 rather than 1..L
     */
    private double[][] hessian;

    /**
     * (nData x L) Jacobian matrix
     * i.e.  d( residual)/d( parameter) rather than d(model)/d(parameter)
     * remember the index[m,n], m=0 ... nData-1, n=0 ... L-1
     */
    private double[][] jacobian;

    /**
     * (L x 1) parameter values
     */
    private double[] param;

    /**
     * (L x 2 ) parameter bounds  array
     */
    private double[][] paramBounds;

    /**
     * (nData x 1) stores previous residual and temporary value of Y-f(X)
     */
    private double[] prevResidual, trialResidual;

    /**
     * (nData x 1) Residual  (Y - f(X)) current val  of calculations
     */
    private double[] residual;

    /**
     * a array of error statuses
     */
    private ArrayList errorMessages;

    private boolean observerAttached = false;

    /**
     * Marquardt factor [lambda]
     * Marquardt factor to move from Grad to Hessian.
     */
    private double lambdaValue;

    /**
     * used to avoid divide by zero error in calculating derivatives & statistics
     * with ratio = value / max(|oldValue|, relativeFloor);
     * relativeFloor = 0.01
     */
    private double relativeFloor;

    /**
     * |Grad| =   2 * sqrt( sum( (Jt)(r) )^2 )
     */
    private double gradNorm;

    /**
     * min value lambda can take
     * minLambda = 10^(-16)
     */
    private double minLambda;

    /**
     * stop convergence if (confLimits / parameter) < confThreshold
     * confThreshold = 10^(-sign digits)
     */
    private double confThreshold;

    /**
     * relative size of the step used to approximate J with finite difference method
     * stepFactor = 10^(-7.5)
     */
    private double stepFactor;

    /**
     * [sigDigits] approximation of the number of significant digits to which the parameters are known
     * = Log( ABS(parameter) ) - Log( ABS( confLimits ) )   i.e. Log10 and not Natural Log.
     * Minimum sigDigits of all parameters
     */
    private double sigDigits;

    /**
     * sum of squares of the residuals (y-f(x))T*(y-f(x))
     */
    private double residualSumSq;

    /**
     * convergence code
     */
    private volatile int convergenceCode;

    /**
     * error code
     */
    private volatile int errorCode;

    /**
     * counter for the number of function calls so far
     */
    private int funcCallCount;

    /**
     * counter for the number of iterations so far
     */
    private int iterationCount;

    /**
     * nObsrs
     */
    private int observedCount = 0;

    /**
     * L
     */
    private int paramCount = 0;

    /**
     * fit is done
     */
    private boolean isFitDone;

    /**
     * constructor - default, used for cloning of marquardt object
     */
    public Marquardt() {
        // defines the behaviour/method the calculation procedes
        control = new MarqControl();

        // constrains the values the algorithm may choose to use
        minLambda = Math.pow(10.0, -16.0);
        stepFactor = Math.pow(10.0, -7.5);
        relativeFloor = .01;

        errorMessages = new ArrayList();
        isFitDone = false;
    }

    /**
     * constructor allocates internal arrays
     * @param nData number of points to be fit
     * @param nParam number of parameters to use
     * @param cntrl fitting control flags.  A default control is used if this is null.
     */
    public Marquardt(final int nData, final int nParam, final MarqControl cntrl) {
        this(); // call default constructor
        if (cntrl != null) {
            control = cntrl;
        }
        allocateArrays(nData, nParam);
    }

    public synchronized void stopIteration() {
        convergenceCode = CONV_USER;
    }

    /**
     * flag indicating if fit is done
     * @return boolean if calculations completed.
     */
    public boolean isDone() {
        return isFitDone;
    }

    /**
     * attaches an observer that is notified after each iteration
     * @param aObserver Observer
     */
    public void setObserver(final Observer aObserver) {
        addObserver(aObserver);
        observerAttached = true;
    }

    private void setFitParams(final MarqFitFunc aPFS) {
        for (int i = 0; i < paramCount; i++) {
            aPFS.setParam(i, param[i]);
        }
    }

    private void computeJacobian(final MarqFitFunc fitFunction, final boolean do_central) {
        for (int i = 0; i < paramCount; ++i) {
            // Step is relative to the parameter size but never smaller than relativeFloor times
            // stepFactor, so a zero parameter still gets a nonzero step; e.g. param 0 gives step
            // 0.01 * 10^-7.5.
            final double step = stepFactor * Math.max(Math.abs(param[i]), relativeFloor);
            fitFunction.setParam(i, param[i] + step);
            fitFunction.calcResiduals(trialResidual, null);
            funcCallCount++;
            if (do_central) {
                fitFunction.setParam(i, param[i] - step);
                fitFunction.calcResiduals(prevResidual, null);
                funcCallCount++;
                // Central difference (r(p+h) - r(p-h)) / 2h; prevResidual is overwritten here, so
                // it only holds the previous residual again after fitTo copies it at the start of
                // the next Levenberg-Marquardt loop.
                for (int m = 0; m < observedCount; ++m) {
                    trialResidual[m] -= prevResidual[m];
                    trialResidual[m] /= (2.0f * step);
                }
            } else {
                // Forward difference against the residual at the current parameters, so residual
                // must already match param when this runs.
                for (int m = 0; m < observedCount; ++m) {
                    trialResidual[m] -= residual[m];
                    trialResidual[m] /= step;
                }
            }
            for (int m = 0; m < observedCount; ++m) {
                jacobian[m][i] = trialResidual[m];
            }
            // reset parameter
            fitFunction.setParam(i, param[i]);
        }
    }

    /**
     * Updates the Jacobian matrix with Broyden's rank one update
     * (see Dennis and Schnabel, equations 6.6 - 6.7), which avoids
     * recalculating the Jacobian numerically.
     * @return success of enforcing update
     */
    private boolean broydenUpdate() {
        double diff;

        // confLimits holds the last parameter step s here; a zero step gives no direction to
        // update along, so the caller recalculates the Jacobian instead.
        final double denom = DoubleVector.innerProduct(confLimits, confLimits);

        if (denom <= 0.0) {
            return false;
        }

        // Rank one update J -= (dr + J s) s^T / (s^T s); the plus sign is because the step was
        // subtracted from the parameters (p = p0 - s).
        for (int m = 0; m < observedCount; m++) {
            diff = residual[m] - prevResidual[m];
            for (int n = 0; n < paramCount; n++) {
                diff += jacobian[m][n] * confLimits[n];
            }

            diff /= denom;
            for (int n = 0; n < paramCount; n++) {
                jacobian[m][n] -= confLimits[n] * diff;
            }
        }
        return true;
    }

    /**
     * allocates the internal arrays when the dimensions change
     * @param nData number of points to be fit
     * @param nParam number of parameters to use
     */
    private void allocateArrays(final int nData, final int nParam) {
        // Arrays are only reallocated when a dimension changes, so results of an earlier fit with
        // the same sizes stay in place until overwritten.
        if (observedCount != nData || paramCount != nParam) {
            observedCount = Math.abs(nData);
            paramCount = Math.abs(nParam);

            // setup parameter bounds
            paramBounds = new double[paramCount][2];
            for (int i = 0; i < paramCount; i++) {
                paramBounds[i] = new double[2];
            }
            // The Jacobian, the Hessian, residual vector, parameters
            jacobian = new double[nData][nParam];
            hessian = new double[nParam][nParam];
            param = new double[nParam];

            confLimits = new double[nParam];

            residual = new double[nData];
            trialResidual = new double[nData];
            prevResidual = new double[nData];

            correlation = new double[nParam][nParam];
        }
    }

    /**
     * accessor method Number of observed values (n datapoints)
     * @return int observerCount
     */
    public final int numObserved() {
        return observedCount;
    }

    /**
     * accessor method Number of parameters
     * @return int parameterCount
     */
    public final int numParam() {
        return paramCount;
    }

    /**
     * accessor method number of function calls
     * @return int functionCalls
     */
    public int funcCalls() {
        return funcCallCount;
    }

    /**
     * accessor method number of iterations
     * @return int iterations
     */
    public int numIterations() {
        return iterationCount;
    }

    /**
     * accessor method norm of the gradient
     * @return double normGrad
     */
    public double normGrad() {
        return gradNorm;
    }

    /**
     * accessor method Marquardt parameter lambda
     * @return double Marquardt parameter
     */
    public double lambda() {
        return lambdaValue;
    }

    /**
     * accessor method sum of squares of the residuals
     * @return double sumResidSq
     */
    public double sumResidSq() {
        return residualSumSq;
    }

    /**
     * accessor method gets the standard summation of residual for the current parameter set.
	 * Useful when using a weighted calculation.
     * @return double sumResidSq
     */
    public double getStandardSumResSq() {
        // Only an ElliFitFunc can give unweighted residuals; for any other fit function the
        // weighted sum is returned unchanged.
        if (fitFunction instanceof ElliFitFunc) {
            final double[] stResid = new double[residual.length];
            ((ElliFitFunc) fitFunction).calcStandardResiduals(stResid);
            return DoubleVector.innerProduct(stResid, stResid);
        } else {
            return sumResidSq();
        }
    }

    /**
     * accessor method weighted reduced chi square
     * @return double weighted reduced chi square
     */
    public double chiSq() {
        // Divisor is nData + 1 - L; fitTo allows nData == L, giving a divisor of 1.
        return residualSumSq / (observedCount + 1 - paramCount);
    }

    /**
     * accessor method unweighted reduced chi square
     * @return double unweighted reduced chi square
     */
    public double getStandardChiSq() {
        return getStandardSumResSq() / (observedCount + 1 - paramCount);
    }

    /**
     * accessor method standard deviation of the fit
     * @return double standard deviation
     */
    public double chi() {
        return Math.sqrt(chiSq());
    }

    /**
     * accessor method number of significant digits
     * @return double approximation the number of significant digits.
     */
    public double sigDig() {
        return sigDigits;
    }

    /**
     * accessor method rounded number of significant digits
     * @return long approximation the number of significant digits.
     */
    public long getDisplaySignDigit() {
        return Math.round(sigDigits);
    }

    /**
     * get the error code
     * @return the integer enumeration representing the error
     */
    public int error() {
        return errorCode;
    }

    /**
     * get all the error messages
     * @return ArrayList of String messages
     */
    public ArrayList getErrorMessage() {
        return errorMessages;
    }

    /**
     * get the convergence code
     * @return the integer enumeration representing convergence
     */
    public int convergence() {
        return convergenceCode;
    }

    /**
     * get convergence label to display
     * @return String conv label
     */
    public String getConvergenceType() {
        return convergenceLabels[convergenceCode];
    }

    /**
     * get fit control
     * @return the control structure controling the parameters of the algorithm
     */
    public MarqControl getMarqCtrl() {
        return control;
    }

    /**
     * set fit control
     * sets the parameters of the control structure relating to the algorithm
     * @param ctrl
     */
    public void setMarqCtrl(final MarqControl ctrl) {
        control = ctrl;
    }

    /**
     * get fittingfunction
     * @return MarqFitFunc the user specified model to fit
     */
    public MarqFitFunc getFitFunction() {
        return fitFunction;
    }

    /**
     *  get jacobian matrix (d(residual)/dp)
     * @return the jacobian as a (nData x nPram) matrix
     */
    public double[][] jacobian() {
        return jacobian;
    }

    /**
     * get hessian matrix (inverse covariance)
     * @return the hessian as a (L x L) matrix
     */
    public double[][] hessian() {
        return hessian;
    }

    /**
     * get residuals (Y - f(X) )
     * @return the residual as a (nData x 1) vecter
     */
    public double[] residual() {
        return residual;
    }

    /**
     * get values of the fitting parameters
     * @return the parameters as a (L x 1) vector
     */
    public double[] param() {
        return param;
    }

    /**
     * get confidence limits for each parameter
     * @return the confidence limits for each parameter as a (L x 1) vector
     */
    public double[] confLimits() {
        return confLimits;
    }

    /**
     * get correlation between parameters
     * @return the correlation between the parameters
     * a (L x L) matrix
     */
    public double[][] correlation() {
        return correlation;
    }

    /**
     * get fitting Parameters used for the fit
     */
    public List getParameters() {
        return fitFunction.getParameters();
    }

    private void constrainParameters() {
        fitFunction.constraintParameters(param);
    }

    /**
     * Runs the Levenberg_Marquardt minimisation on the given function.
     * This method can be used multiple times unlike the constructors.
     * @param aFunc the function that defines parameters, and models data (residuals)
     * and optionaly models derivatives/parameter.
     * @return error code
     */
    public int fitTo(final MarqFitFunc aFunc) {
        log.debug("************ Started Marquardt ***********************");
        // Each rejected step multiplies lambda by lambdaUp squared, while an accepted first try
        // divides it by lambdaUp once; e.g. scale 10 gives x100 up and /10 down.
        final double lambdaUp = control.getLambdaScale();
        final double lambdaUpSq = lambdaUp * lambdaUp;

        fitFunction = aFunc;
        final int nData = aFunc.getNumberObserved();
        final int nParam = aFunc.getNumberParam();

        // Fewer observations than parameters cannot be fitted; equal counts are allowed here,
        // unlike calcErrors which needs strictly more.
        if (nData < nParam) {
            errorMessages.add(ERROR_LABEL[ERR_UNDER_DETERMINED]);
            isFitDone = true;
            errorCode = ERR_UNDER_DETERMINED;
            return errorCode;
        }
        allocateArrays(nData, nParam);

        final double[] prParm = new double[paramCount]; // array to hold previous parameters

        // reset data on re-entry
        iterationCount = 0;
        funcCallCount = 0;

        // reset convergence and error flags
        errorCode = ERR_NONE;
        convergenceCode = CONV_NONE;
        if (errorMessages == null) {
            errorMessages = new ArrayList();
        } else {
            errorMessages.clear();
        }

        // clear Confidence Limits
        for (int iPrm = 0; iPrm < confLimits.length; ++iPrm) {
            confLimits[iPrm] = 0.0f;
        }

        // setup the lambda etc
        lambdaValue = control.getLambdaStart();
        // e.g. getConvNSig() of 4 gives a threshold of 10^-4 on the relative parameter step.
        final double cvgLimit = Math.pow(10.0, -control.getConvNSig());
        confThreshold = cvgLimit;
        // Large starting gradient norm so the first lambda adjustment by the gradient ratio only
        // shrinks it.
        gradNorm = Math.pow(10.0, 10.0);
        sigDigits = 0.0;

        // calculate residual (y-f(x))
        boolean new_funcData = aFunc.calcResiduals(residual, jacobian);
        funcCallCount++;
        // Baseline sum of squares that the first trial step must not exceed.
        double prevResidualSumSq = residualSumSq = DoubleVector.innerProduct(residual, residual);

        // check number of parameters > 0
        if (paramCount == 0) {
            errorMessages.add(ERROR_LABEL[ERR_NO_PARAM]);
            isFitDone = true;
            errorCode = ERR_NO_PARAM;
            return errorCode;
        }

        // get the current fit params i.e. the starting values.
        aFunc.getParams(param);

        // use forward derivatives until the gradient drops below the switch value
        boolean cenDiff = false;

        boolean done = false;
        boolean stop_loop;
        // number of Broyden updates since the last Jacobian calculation
        int broydenIndex = 0;
        // lambda loop state: 0 first trial step accepted, >0 rejected steps, -1 accepted after
        // rejections, -2 Jacobian must be recalculated
        int lambda = -1;
        // Each pass forms J, checks convergence, then searches lambda until a step lowers the sum
        // of squares, an error is flagged or a Jacobian recalculation is forced.
        do {
            // Unless the fit function supplied the Jacobian, either update it with
            // Broyden's method after a directly accepted step, or recalculate it by
            // forward or central differences.
            if (!new_funcData) {
                // Broyden is only used right after a step accepted on the first try, and at most
                // paramCount times in a row, before a numeric Jacobian is formed again.
                if ((lambda == 0) && (convergenceCode == CONV_NONE) && (broydenIndex < paramCount) &&
                    (broydenUpdate())) {
                    ++broydenIndex;
                } else {
                    computeJacobian(aFunc, cenDiff);

                    //update index used for Broyden's method
                    broydenIndex = 0;
                }
            }

            // Forms Hessian =(Jt)(J) ; Grad=|(Jt)(r)|
            final double[][] jt = DoubleMatrix.transpose(jacobian);

            hessian = DoubleMatrix.multiply(jt, jacobian);
            final double[] grad = DoubleMatrix.multiply(jt, residual);

            final double prevGradNorm = gradNorm;
            gradNorm = 2.0 * Math.sqrt(DoubleVector.innerProduct(grad, grad));

            /*
             *  Convergence check:
             *  The code does the convergence checks in order.
             */

            if (broydenIndex == 0) // only if there is a new jacobian upate
            {

                // Gradient tests are skipped after a Broyden update because an approximated
                // Jacobian gives an approximated gradient.
                if (gradNorm <= control.getConvGrad()) {
                    convergenceCode = CONV_GRAD;
                }

                // switch to central differences
                if (gradNorm <= control.getForwardToCentral()) {
                    cenDiff = true;
                }
            }

            if (convergenceCode > CONV_NONE) {
                // break out of do loop
                log.debug("******** Convergence criterium: Break out**********");
                done = true;

                // get out of the do loop
                break;
            }

            // Codes are added onto errorCode, so with several errors the result can be a sum that
            // matches no single ERR_ constant.
            if (funcCallCount >= control.getMaxFuncCalls()) {
                errorMessages.add(ERROR_LABEL[ERR_MAX_FUNC_CALL]);
                errorCode += 3;
            }

            /*
             *  The Levenberg-Marquardt loop:
             */

            // copy residual to store previous values
            System.arraycopy(residual, 0, prevResidual, 0, observedCount);

            // save vector "prParm" == previous parameters
            System.arraycopy(param, 0, prParm, 0, paramCount);

            lambda = 0;
            // Any nonzero errorCode ends the lambda search before another trial step.
            while (errorCode <= 0) {
                // scale diagonal of a copy of the hessian by 1+ lambda
                final double[][] alpha = new double[hessian.length][];
                for (int i = 0; i < hessian.length; ++i) {
                    alpha[i] = hessian[i].clone();
                }

                for (int i = 0; i < paramCount; ++i) {
                    // Scaling the diagonal by 1 + lambda moves the step from Gauss-Newton (small
                    // lambda) towards a scaled gradient descent (large lambda).
                    alpha[i][i] *= (1.0 + lambdaValue);
                }

                final DoubleCholesky cholesky_hess;
                try {
                    cholesky_hess = new DoubleCholesky(alpha);
                } catch (final Exception e_outer) {
                    log.error("Exception Calculating Double Cholesky of alpha", e_outer);
                    final int[] zeroIndex = UtilsLeo.checkForZeroRows(hessian);
                    isFitDone = true;
                    errorCode = ERR_EXCEPTION;
                    errorMessages.add("Exception Calculating Cholesky (alpha-matrix)");
                    // The Hessian zero rows are reported, since a parameter with no effect on the
                    // residuals gives an all-zero row.
                    throw new MarquardtZeroMatrixException("Marquardt::Alpha matrix: " + e_outer.getMessage(),
                                                           "Exception Calculating Cholesky matrix", zeroIndex);
                }

                try {
                    // Calculate the parameter step - solve(alpha, grad)
                    confLimits = cholesky_hess.solve(grad);

                    // Set paramter values p = p0 - step
                    param = DoubleVector.subtract(prParm, confLimits);

                    // Parameters are constrained before being passed to the fit function, so
                    // residuals are always evaluated at allowed values.
                    constrainParameters();
                    setFitParams(aFunc);

                    // Recalculate and test the residual (Y - F(X))
                    new_funcData = aFunc.calcResiduals(residual, jacobian);
                    funcCallCount++;

                    residualSumSq = DoubleVector.innerProduct(residual, residual);

                    // if test failed we will want to increase lambdaValue and repeat
                    // the minimisation step
                    if (residualSumSq > prevResidualSumSq) {
                        // increase lambdaValue
                        ++lambda;
                        lambdaValue *= lambdaUpSq;

                        // check lambdaValue is not having silly effect
                        if (broydenIndex == 0) {
                            if (lambdaValue >= control.getLambdaMax()) {
                                errorMessages.add(ERROR_LABEL[ERR_MAX_MARQ_PARM]);
                                errorCode += 4;
                            }
                        } else // dangerous to do too many retries with an updated Jacobian
						if ((lambdaValue >= control.getLambdaMax()) || (lambda >= 4)) {
                            // force a recalculation of the Jacobian next time.
                            lambdaValue /= Math.pow(lambdaUpSq, lambda);
                            lambda = -2;
                        }
                    } else {
                        // step accepted: decrease lambdaValue and adjust it to the change of the gradient
                        if (lambda == 0) {
                            lambdaValue /= lambdaUp;
                        }
                        // After an accepted step lambda follows the gradient change, limited to a
                        // factor of lambdaUp either way, and never drops below minLambda.
                        if (prevGradNorm > 0.0) {
                            final double gradRatio = gradNorm / prevGradNorm;
                            if (gradNorm < prevGradNorm) {
                                lambdaValue *= Math.max(1.0 / lambdaUp, gradRatio);
                            } else if (gradNorm > prevGradNorm) {
                                lambdaValue *= Math.min(lambdaUp, gradRatio);
                            }
                        }
                        lambdaValue = Math.max(lambdaValue, minLambda);
                        if (lambda > 0) {
                            lambda = -1;
                        }
                    }

                } catch (MathException e_cholSolve) {
                    log.debug("Alpha matrix is singular:: bad step;:continue calculation", e_cholSolve);

                    // with an updated Jacobian recalculate the Jacobian and try again
                    if (broydenIndex > 0) {
                        lambda = -2;
                    } else {
                        // really a show stopper.
                        errorMessages.add(ERROR_LABEL[ERR_SINGULAR]);
                        errorCode += 5;
                    }
                }

                // Was the loop successfull -breakout Lambda loop
                if (lambda <= 0) {
                    break;
                }
            }

            // count the iteration unless the Jacobian has to be recalculated or an error occurred
            if (lambda != -2 && errorCode == ERR_NONE) {
                ++iterationCount;

                if (observerAttached) {
                    setChanged();
                    notifyObservers();
                }
                if (aFunc.toDoAfterIteration(this)) {
                    convergenceCode = CONV_USER;
                }
                // check relative parameter steps only if lambdaValue is not too large
                if (lambdaValue < 5.0) {
                    stop_loop = false;
                    for (int i = 0; (!stop_loop) && (i < paramCount); ++i) {
                        // this prevents divide by zero errors
                        final double confVal = Math.abs(confLimits[i]) / Math.max(Math.abs(param[i]), relativeFloor);
                        if (confVal > confThreshold) {
                            stop_loop = true;
                        }
                    }
                    // all parameter steps are below the threshold
                    if (!stop_loop) {
                        convergenceCode = CONV_N_SIG;
                    }
                }

                // relative change of the residual sum of squares
                final double convQ = Math.abs(residualSumSq - prevResidualSumSq) / Math.max(prevResidualSumSq,
                                                                                            relativeFloor);

                if (convQ <= control.getConvSumSq()) {
                    convergenceCode = CONV_SUM_SQ;
                }

                // update residual sum value
                prevResidualSumSq = residualSumSq;
            }

            if (errorCode != ERR_NONE) {
                done = true;

                // terminate this loop and exit the method at the end
                break;
            }

        } while (!done);

        /*
         * Exit from minimization loop - calculate the statistics.
         */
        if ((errorCode == ERR_NONE) ||
            ((errorCode != ERR_SINGULAR) && (errorCode != ERR_UNDER_DETERMINED) && (errorCode != ERR_NO_PARAM))) {
            constrainParameters();

            // sigDigits starts at 15 and falls to the smallest log10(|p|) - log10(|step|); e.g. p
            // = 2.5, step 2.5e-5 gives 5.
            sigDigits = 15.0f;
            for (int m = 0; m < paramCount; ++m) {
                final double confLim = Math.abs(confLimits[m]);
                if (confLim > 0.0f) {
                    sigDigits = Math.min(sigDigits, UtilsLeo.log10(Math.max(relativeFloor, Math.abs(param[m]))) -
                                                    UtilsLeo.
                                                    log10(confLim)); // NOTE log10  - base 10 NOT natural
                }
            }

            // Cholesky method does not work on singular matrices
            final DoubleCholesky cholesky_hess;
            try {
                cholesky_hess = new DoubleCholesky(hessian);
            } catch (final Exception e) {
                log.error("Exception Calculating Cholesky matrix of the Hessian", e);
                final String msg = "Minimization cannot be completed. Try to reduce the number of parameters you are calculating and repeat minimization";
                errorMessages.add("Exception Calculating Cholesky matrix of the Hessian");
                isFitDone = true;
                errorCode = ERR_EXCEPTION;
                throw new LordaNoException("Marquardt::Hessian matrix", msg,
                                          "Exception Calculating Cholesky matrix of the Hessian");
            }

            try {
                correlation = cholesky_hess.inverse();

                // calculate sqrt (V(i,i)) confidence limits
                for (int i = 0; i < paramCount; ++i) {
                    // Diagonal of the inverse Hessian gives the standard errors before the
                    // coefficient scaling below.
                    confLimits[i] = Math.sqrt(correlation[i][i]);
                }

                // calculate correlations
                for (int j0 = 0; j0 < paramCount; ++j0) {
                    for (int j1 = 0; j1 < paramCount; ++j1) {
                        // Divides the covariance by both standard errors, giving ones on the
                        // diagonal.
                        correlation[j1][j0] /= (confLimits[j1] * confLimits[j0]);
                    }
                }

                // confidence interval coefficient for the number of parameters;
                // the last table entry is used beyond the table size
               final double[] chiVals = Constants.Chi_CL[control.getConfLevel()];
               final double chi;
               if (paramCount < chiVals.length) {
                  // The table is indexed by parameter count minus one; counts at or above its
                  // length use the last entry.
                  chi = chiVals[paramCount-1];
               }
               else {
                  chi = chiVals[chiVals.length-1];
               }
               log.debug("Conf.Interval coeff= "+chi);
				for(int i=0; i<paramCount; i++){
					// Standard deviation above 1 widens the intervals; at 1 or below only the
					// table coefficient is applied.
					if (chi() > 1.0)
						confLimits[i] *= chi*chi();
					else
						confLimits[i] *= chi;
				}
                fitFunction.updateParameters(confLimits);

            } catch (final MathException e_cholInvert) {
                // inverse matrix is singular.  Zero confidence intervals
                log.error("Hessian Matrix is Singular::cannot calculate CorrelationMatrix", e_cholInvert);
                errorCode += ERR_SINGULAR;
                errorMessages.add(ERROR_LABEL[ERR_SINGULAR]);
                for (int i = 0; i < paramCount; ++i) {
                    confLimits[i] = 0.0;
                    for (int j = 0; j < paramCount; j++) {
                        correlation[i][j] = 0.0;
                    }
                }
            }
        } // end check for complete calculation

        log.debug("********** Completed: Marquardt.fitTo*****************");
        isFitDone = true;
        return errorCode;
    }

    /**
     * calculates the parameter confidence limits for the current parameters of the
     * fit function, using a forward difference Jacobian.
     * @param fitFunc the fit function providing parameters and residuals
     * @return error code
     */
    public int calcErrors(final MarqFitFunc fitFunc) {

        errorCode = ERR_NONE;

        fitFunction = fitFunc;
        final int nData = fitFunc.getNumberObserved();
        final int nParam = fitFunc.getNumberParam();

        if (nData <= nParam) {
            errorCode = ERR_UNDER_DETERMINED;
            return errorCode;
        }
        allocateArrays(nData, nParam);

        fitFunc.calcResiduals(residual, jacobian);

        // check number of parameters > 0
        if (paramCount == 0) {
            errorCode = ERR_NO_PARAM;
            return errorCode;
        }

        // get the current fit params
        fitFunc.getParams(param);

        // calculate the jacobian with forward derivative
        computeJacobian(fitFunc, false);

        // Forms Hessian =(Jt)(J)
        final double[][] jt = DoubleMatrix.transpose(jacobian);

        hessian = DoubleMatrix.multiply(jt, jacobian);

        final DoubleCholesky cholesky_hess;
        try {
            cholesky_hess = new DoubleCholesky(hessian);
        } catch (final Exception e) {
            log.error("Exception Calculating Cholesky matrix of the Hessian", e);
            throw new LordaNoException("Marquardt::Hessian matrix", "Cannot Calculate Cholesky matrix of the Hessian",
                                      "Exception Calculating Cholesky matrix of the Hessian");
        }
        try {
            correlation = cholesky_hess.inverse();
        } catch (final MathException e) {
            log.error("Inverse Hessian", e);
        }

        // calc sqrt (V(i,i)) confidence limits
        for (int i = 0; i < paramCount; ++i) {
            // If inverse() failed, correlation still holds the previous values, or the zeros from
            // a new allocation.
            confLimits[i] = Math.sqrt(correlation[i][i]);
        }
		//calculate residual sum squares
		residualSumSq = DoubleVector.innerProduct(residual,residual);
		//calculate chi value for the degrees of freedom
		double chiVal = chi();
       final double[] chiVals = Constants.Chi_CL[control.getConfLevel()];
       final double chi;
       if (paramCount < chiVals.length) {
          chi = chiVals[paramCount-1];
       }
       else {
          chi = chiVals[chiVals.length-1];
       }
        log.debug("Conf.Interval coeff= "+chi);
        for(int i=0; i<paramCount; i++){
            confLimits[i] *= chi;
			// As in fitTo, the standard deviation only widens the intervals here and never
			// shrinks them.
			if (chiVal > 1.0)
				confLimits[i] *= chiVal;
		}
        return errorCode;
    } // end of calcErrors

    /**
     *
     * @return Object new Marquardt clone
     * @throws CloneNotSupportedException catches class cloning problems
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone() shares all arrays; only correlation and confLimits get their own copies,
        // so the clone and the original still share the other arrays.
        Marquardt clone = (Marquardt) super.clone();

        int length;
        if (correlation != null) {
            length = correlation.length;
            if (length > 0) {
                clone.correlation = new double[length][correlation[0].length];
                for (int i = 0; i < length; i++) {
                    clone.correlation[i] = new double[correlation[i].length];
                    System.arraycopy(correlation[i], 0, clone.correlation[i], 0, correlation[i].length);
                }
            }
        }
        if (confLimits != null) {
            length = confLimits.length;
            if (length > 0) {
                clone.confLimits = new double[length];
                System.arraycopy(confLimits, 0, clone.confLimits, 0, length);
            }
        }
        return clone;
    }
} //end class
