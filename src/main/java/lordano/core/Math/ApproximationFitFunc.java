package lordano.core.Math;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 *
 * This class wraps an Approximation mathematical function
 * in order to make use of the <code>fitToDataSet(double[], double[])</code> method
 * provided by the <code>Approximation</code> class.
 * In order to allow this case, the function is being searched using the
 * Levenberg-Marquardt algorithm offered by the <code>Marquardt</code>.
 * The <code>MarqFitFunc</code> interface serves the purpose.</p>
 */
public class ApproximationFitFunc implements MarqFitFunc {

    /** Logger variable */
    private static final Category logger = Category.getInstance(ApproximationFitFunc.class.getName());
    /** Approximation object which has to be fitted */
    private Approximation fitApproximation;
    /** Independent points at which the approximation has to be compared */
    private double[] xValues;
    /** Dependent points which will be compared to the approximation */
    private double[] y;
    /** List of parameters */
    private ArrayList fittedParameters;
    /** Stop flag; stopping the fitting process is not supported by this wrapper */
    private boolean stopIterations;

    /**
     * The parameter list is taken once from the approximation; setParam writes straight into those
     * Parameter objects, so the approximation sees every trial value.
     */
    public ApproximationFitFunc(Approximation approx, double[] xValues, double[] y) {
        //put the dataset into the object's containers
        this.fitApproximation = approx;
        stopIterations = false;
        fittedParameters = approx.listParameters();
        this.xValues      = xValues;
        this.y     = y;
    }

    /**
     * Every observation is weighted equally.
     */
    public double getAverageWeight() {
        return 1;
    }

    public int getNumberParam() {
        return fittedParameters.size();
    }

    public int getNumberObserved() {
        return xValues.length;
    }

    public void setParam(int idx, double value) {
        ((Parameter) fittedParameters.get(idx)).setValue(value);
    }

    public void getParams(double[] params) {
        for(int idx=0; idx < fittedParameters.size(); idx++) {
            params[idx] = ((Parameter) fittedParameters.get(idx)).getValue();
        }

    }

    /**
     * Each proposed value is replaced by the value its Parameter allows, in the same order as
     * listParameters returned them.
     */
    public void constraintParameters(double[] params) {
        int nParam = fittedParameters.size();

        for(int idx=0; idx < nParam; idx++) {
            params[idx] = ((Parameter) fittedParameters.get(idx)).constraintParameter(params[idx]);
        }
    }

    public boolean toDoAfterIteration(Marquardt driver) {
        return false;
    }

    /**
     * Returns a new Vector, so callers can reorder or resize it without touching the internal
     * list.
     */
    public List getParameters() {
        return new Vector(this.fittedParameters);
    }

    /**
     * Always false; stopIteration has no effect in this wrapper.
     */
    public boolean isStopIteration() {
        return false;
    }

    public void stopIteration() {
    }


    public void updateParameters(double[] params) {
        //nothing to do here
    }

    /**
     * Residuals are absolute differences, so every entry is zero or positive; resids must hold at
     * least xValues.length entries and y must be as long as xValues.
     */
    public boolean calcResiduals(double[] resids, double[][] dvrs)  {
        /* Only the residuals are computed; the derivatives are left untouched. */
        int np = xValues.length, ip;

        for (ip = 0; ip < np; ip++) {
            resids[ip] = Math.abs(fitApproximation.getValue(xValues[ip]) - y[ip]);
        }

        // Returning false tells the caller that no derivatives were filled in.
        return false;
    }

    /**
     * Always null; this wrapper keeps no best-fit record.
     */
    public List getBestFit() {
        return null;
    }
}
