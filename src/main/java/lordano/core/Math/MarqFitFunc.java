package lordano.core.Math;

import java.util.List;

public interface MarqFitFunc extends Cloneable {

    /**
     * get number of observed variblaes
     */
    public int getNumberObserved();

    /**
     * get number of parameters in the formula for the fit
     */
    public int getNumberParam();

    /**
     * Fills residuals (length getNumberObserved); a null derivative array asks for residuals only.
     */
    public boolean calcResiduals(double[] residuals,
				 double[][] diffDerivativ);

    public void getParams(double [] parameters);

    /**
     * Sets one parameter in place; residuals from later calcResiduals calls use it.
     */
    public void setParam(int index, double parValue);

    public List getParameters();
    /** update parameters */
    public void updateParameters(double [] parameters);

    public boolean toDoAfterIteration(Marquardt marqFit);

    public double getAverageWeight();

    void constraintParameters(double [] params);
    /**
     * Best fit if any
     */
    public List getBestFit();
    /**
     * stop iteration from outside event
     */
	public void stopIteration();

	public boolean isStopIteration();
}
