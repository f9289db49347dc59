/*
 * Minimises the sum of squared residuals of a MarqFitFunc by a search that uses no derivatives.
 * fitTo sets step sizes from the current parameters and the MarqControl settings. It then repeats
 * exploratory moves (searchStep), extrapolated pattern moves while they keep lowering the sum, and
 * step shrinking after a failed iteration. Parameters are pushed into the fit function through
 * setParam before each residual evaluation, so its state is the working point that both methods
 * share.
 */
package lordano.core.Math;

import VisualNumerics.math.DoubleVector;

public class JeeveHooks {
    public static final int CONV_NONE = 0;
    public static final int CONV_N_SIG = 1;
    public static final int CONV_SUM_SQ = 2;
    public static final int CONV_GRAD = 4;
    public static final int CONV_USER = 8;
    public static final int ERR_NONE = 0;
    public static final int ERR_NO_PARAM = 1;
    public static final int ERR_UNDER_DETERMINED = 2;
    public static final int ERR_MAX_FUNC_CALL = 4;
    public static final int ERR_MAX_MARQ_PARM = 8;
    public static final int ERR_SINGULAR = 16;
    private int numObserved;
    private int numParam;
    private double[] params;
    private double[] residuals;
    private double[] steps;
    private double[] s0;
    private double convSumSq;
    private double lambda;
    private double maxFuncCalls;
    private MarqControl control;
    private MarqFitFunc fitFunc;
    private int iterations;
    private int status;
    private double sumSq;

    public JeeveHooks() {
	// Initializing
	numObserved = 0;
	numParam = 0;
	control = new MarqControl();
    }

    public void setControl(MarqControl c) {
	control = c;
    }

    /**
     * Returns ERR_UNDER_DETERMINED when the observations do not exceed the parameters, otherwise 0
     * once the loop ends.
     */
    public int fitTo(MarqFitFunc theFunc) {

	// Initialize

	fitFunc = theFunc;
	int nObserved = fitFunc.getNumberObserved();
	int nParam = fitFunc.getNumberParam();

	if (nObserved <= nParam) {
	    status = ERR_UNDER_DETERMINED;
	    return status;
	}

	// Work arrays are reallocated only when the problem size changes; params is then filled
	// with the fit function's current parameters, the start of the search.
	if ((numObserved != nObserved) ||
	    (numParam != nParam)) {
	    numObserved = Math.abs(nObserved);
	    numParam = Math.abs(nParam);

	    params = new double [nParam];
	    residuals = new double [nObserved];
	    steps = new double [nParam];
	    s0 = new double [nParam];
	}
	fitFunc.getParams(params);
	
	iterations = 0;
	status = 0;
  
	// lambda is both the relative size of the first steps and the shrink factor applied after a
	// failed iteration.
	lambda = control.getLambdaStart();  // lambdaStart
	convSumSq =  control.getConvSumSq(); //convSumSq
	maxFuncCalls = control.getMaxFuncCalls(); // mfc

	//get parameters
	double tlam = lambda;
	double[] s1 = new double[numParam];
	System.arraycopy(this.params, 0, s1, 0, numParam);
    
	for( int i = 0; i < numParam; i++){
	    // Example: a parameter of 5 with lambda 0.01 gets a step of 0.05. A parameter of 0 would
	    // get a zero step, so it takes lambda itself.
	    steps[i] = Math.abs(params[i]*lambda);
	    // protect against zero
	    if (steps[i] == 0){
		steps[i] = lambda;
	    }	
	}
    
	fitFunc.calcResiduals(residuals, null);
	double f0 = sumSq = DoubleVector.innerProduct(residuals, residuals);

	// Ends after maxFuncCalls iterations or when tlam falls to convSumSq. With the defaults 0.01
	// and 1e-8, tlam goes 0.01, 1e-4, 1e-6, 1e-8, so three failed iterations stop the search; a
	// lambda of 1 or more never shrinks tlam.
	while((iterations < maxFuncCalls) && (tlam > convSumSq)){
	    iterations++;
	    // s1 holds the base point, and s0 then receives the explored point from searchStep.
	    System.arraycopy(s1, 0, s0, 0, numParam);
      
	    sumSq = searchStep(f0);
      
	    boolean newSearch = true;
	    while ((sumSq < f0) && (newSearch)){
		// Extrapolate
		for( int i = 0; i < numParam; i++){
		    if(params[i] <= s1[i]){
			steps[i] = -Math.abs(steps[i]); }
		    else { steps[i] = Math.abs(steps[i]); }
		    // Pattern move: s1 becomes the new base and the trial jumps to 2·new − old, e.g. old
		    // 1.0 and new 1.2 give 1.4. The step signs set above follow the direction just moved.
		    double flip = s1[i];
		    s1[i] = s0[i];
		    s0[i] = s0[i] + s0[i] -flip;
		    params[i] = s0[i];
		    fitFunc.setParam(i, params[i]);
		}
		
		f0 = sumSq;
		sumSq = searchStep(f0);
		// If exploring around the jump did not beat f0, go back to the base in s1 and keep f0 as
		// the sum.
		if (sumSq >= f0) {
		    System.arraycopy(s1, 0, params, 0, numParam);
		    for (int i = 0; i < numParam; i++) {
			fitFunc.setParam(i, params[i]);
		    }
		    sumSq = f0;
		}
		
		// Make sure params have shifted by at least some fraction of
		// the step size
		if(sumSq < f0) {
		    newSearch = false;
		    for( int i = 0; i < numParam; i++){
			newSearch = true;
			if(Math.abs(params[i]-s0[i]) >
			   0.5*Math.abs(steps[i])) {
			    break;
			} else {
			    newSearch = false;
			}
		    }
		}
	    }
      
	    if (tlam >= convSumSq && sumSq >= f0) {
		tlam *= lambda;
		// Scale the step size for the next time around
		for( int i = 0; i < numParam; i++){
		    steps[i] *= lambda;
		}
	    }
      
	} // end of while
    
	return status;
    }

    /**
     * Tries each parameter at +step, then at -step, keeping a move only if it lowers the best sum
     * so far. Later parameters are tried with the earlier accepted moves in place. Returns that
     * best sum, which equals f0 when no move helped.
     */
    private double searchStep(double f0) {
	double f1 = f0;

	for( int i = 0; i < numParam; i++) {

	    s0[i] = params[i] + steps[i]; // update parameters
	    fitFunc.setParam(i,s0[i]);
	    fitFunc.calcResiduals(residuals,null);
	    double newF = DoubleVector.innerProduct(residuals, residuals);
	    
	    if(newF < f1) {
		f1 = newF;
	    } else {
		s0[i] = params[i] - steps[i];
		fitFunc.setParam(i,s0[i]);
		fitFunc.calcResiduals(residuals,null);
		double newF2 = DoubleVector.innerProduct(residuals, residuals);
		if(newF2 < f1) {
		    f1 = newF2;
		} else {
		    // go back to where we were
		    s0[i] = params[i];
		}
	    }
	}

	// A rejected minus trial leaves its value in the fit function, so all kept values are pushed
	// back here.
	System.arraycopy(s0, 0, params, 0, numParam);
	for (int i = 0; i < numParam; i++) {
	    fitFunc.setParam(i,params[i]);
	}
	return f1;
    }
}
