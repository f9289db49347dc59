package lordano.core.Ellipsometry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

import lordano.core.Math.MarqFitFunc;
import lordano.core.Math.Marquardt;
import lordano.core.Math.Parameter;
import lordano.core.Math.VariableUtil;

/**
 * Fit function over several FilmStacks and their observed points.
 */

public class MultiFitFunc implements MarqFitFunc
{

    /**
     * Contains the model describing the photon interaction.
     */
    private FilmStack[] filmStacks;
    /**
     * Contains the data.
     */
    private List[] observedPoints;
    /**
     * Contains the points calculated by the fitting function.
     */
    private List[] calculatedPoints;
    /**
     * The parameters being fitted.
     */
    private List parameters;
    /**
     * The list of parameter counts associated to each FilmStack.
     */
    private int[] parameterCounts;
    /** True if the user asked to stop the fitting process. */
    private boolean stopRequested;
    /**
     * The initial values of the fitted parameters, restored by resetParameters.
     */
    private double[] savedParams,  savedValues2;

    /**
     * Constructor so the FitFunc is initialized with the FilmStacks
     * and observed (measured for the FitFunc) points.
     * @param filmStacks the models for the FitFunc.
     * @param ofPoints the data for the FitFunc.
     */
    public MultiFitFunc(FilmStack[] filmStacks, List[] ofPoints)
    {
        this.filmStacks = filmStacks;
        observedPoints = ofPoints;
        // Builds calculatedPoints to parallel observedPoints one for one, before the parameters
        // are collected.
        copyPoints();
        setParameters(filmStacks);
    }

    /**
     * Create a copy of the ElliPt's in observedPoints so that we can
     * modify the value in calculatedPoints without changing the pointer to
     * ofPoints.
     */
    private void copyPoints()
    {
        calculatedPoints = new List[observedPoints.length];
        for (int i = 0; i < observedPoints.length; ++i)
        {
            calculatedPoints[i] = new ArrayList();
            Iterator it = observedPoints[i].iterator();
            while (it.hasNext())
            {
                // Each point is a new copy, so writing calculated values never alters the observed
                // data.
                calculatedPoints[i].add(new ElliPt((ElliPt) it.next()));
            }
        }
    }

    /** Returns the total number of data (summed over the number of MultiRuns)
     * @return int the # of points contained in ofPoints for all the MultiRuns
     */
    public int getNumberObserved()
    {
        int numberObserved = 0;
        for (int i = 0; i < observedPoints.length; i++)
        {
            numberObserved += observedPoints[i].size();
        }
        return numberObserved;
    }

    /** Returns the number of fit parameters
     * @return Number of effective fit parameters
     */
    public int getNumberParam()
    {
        int numberParam = parameters.size();
        return numberParam;
    }

    /** Computes the function values with the current parameters and sets the residuals array.
     * @param residuals  int ndata
     * @param jacobian 	 int ndata X  int mparam, not used
     * @return boolean
     */
    public boolean calcResiduals(double[] residuals, double[][] jacobian)
    {
        FilmStack.Results result = new FilmStack.Results();
        boolean error = false;
        int count = 0;
        for (int i = 0; i < filmStacks.length; i++)
        {
            int size = observedPoints[i].size();
            for (int j = 0; j < size; j++)
            {
                ElliPt obsPt = (ElliPt) observedPoints[i].get(j);
                filmStacks[i].evaluate(result, obsPt.getWavelength(), obsPt.getAngle());
                ElliPt calcPt = (ElliPt) calculatedPoints[i].get(j);
                // Units below 11 are computed from the reflection coefficients rp and rs. All
                // other units use the transmission coefficients tp and ts.
                if (obsPt.getUnit() < 11)
                {
                    calcPt.setValue(obsPt.getUnit(), result.getrp(), result.getrs(), obsPt.getBidrant());
                }
                else
                {
                    calcPt.setValue(obsPt.getUnit(), result.gettp(), result.getts(), obsPt.getBidrant());
                }
                // Each residual is sqrt(weight) * (calc - obs) / SD. For example, weight 4, calc
                // 10.5, obs 10 and SD 0.5 give 2 * 0.5 / 0.5 = 2. The stacks are laid end to end
                // through count, so residuals needs getNumberObserved() entries.
                residuals[count + j] = Math.sqrt(obsPt.getWeight()) *
                        (calcPt.getValue() - obsPt.getValue()) / obsPt.getSD();
            }
            count += size;
        }
        return error;
    }

    /**
    * Puts the current parameter values into the given array.
    * @param param the array to fill
     */
    public void getParams(double[] param)
    {
        for (int i = 0; i < parameters.size(); i++)
        {
            param[i] = ((Parameter) parameters.get(i)).getValue();
        }
    }

    /**
     * Sets the confidence limits of the parameters and updates the calculated parameters.
     */
    public void updateParameters(double[] delta)
    {
        // delta must be indexed in the same order as parameters.
        for (int i = 0; i < delta.length; i++)
        {
            ((Parameter) parameters.get(i)).setConfLimit(delta[i]);
        }
        VariableUtil.updateCalcParameters(parameters);
    }

    /**
     * Returns a List of the Parameter that are part of this fitting calculation.
     */
    public List getParameters()
    {
        return parameters;
    }

    /**
    * Returns a String[] of the Parameter that are part of this fitting calculation.
    * @return A String[] of the parameters part of this fitting calculation
    */
    public String[] getParameterNames()
    {
        String[] names = new String[parameters.size()];
        for (int i = 0; i < names.length; i++)
        {
            names[i] = ((Parameter) parameters.get(i)).getName();
        }
        return names;
    }

    /**
    * Sets the indexed parameter to the passed value.
    * @param index The index of the parameter to set
    * @param value The double value to set in the parameter
     */
    public void setParam(int index, double value)
    {
        ((Parameter) parameters.get(index)).setValue(value);
    }

    /**
     * Constrains the specified parameters. Fit parameters are not bounded when
     * being refined by the fitting function. This method is responsible for
     * implementing appropriate constraints on the fly.
     * @param param the parameters to constrain. This parameters array
     * will always contain the same number of values as the number of parameters
     * or variables being fitted.
     */
    public void constraintParameters(double[] param)
    {
        int mparam = parameters.size();
        for (int i = 0; i < mparam; i++)
        {
            Parameter layer = (Parameter) parameters.get(i);
            param[i] = layer.constraintParameter(param[i]);
        }
        return;
    }

    /**
     * Method invoked at the end of each iteration.
     * @param mrq the Marquardt object calling this method
     * @return true if we require stopping iterations
     */
    public boolean toDoAfterIteration(Marquardt mrq)
    {
        return stopRequested;
    }

    public double getAverageWeight()
    {
        return 1.0;
    }

    /**
     * Sets the List of parameters from the desired filmstacks.
     */
    public void setParameters(FilmStack[] fsArr)
    {
        if (filmStacks != fsArr)
        {
            filmStacks = fsArr;
        }
        // Starting a new parameter set also clears any earlier stop request.
        stopRequested = false;
        Parameter[] paramArr = null,  compareArr = null;
        Parameter param = null;
        FilmStack fs = null;
        Enumeration enumeration = null;
        parameterCounts = new int[fsArr.length];
        Arrays.fill(parameterCounts, 0);
        for (int j = 0; j < fsArr.length; j++)
        {
            fs = fsArr[j];
            enumeration = fs.parameters();
            while (enumeration.hasMoreElements())
            {
                param = (Parameter) enumeration.nextElement();
                // Only add the parameters that are flagged to be calculated.
                if (param.isCalculate())
                {
                    // From the second stack on, a parameter instance already taken from an earlier
                    // stack is skipped. Parameters shared between linked stacks are therefore
                    // fitted once. parameterCounts[j] counts only the parameters newly added for
                    // stack j.
                    if (j != 0 && j > 0)
                    {
                        compareArr = paramArr;
                        boolean elementFound = false;
                        if (compareArr != null)
                        {
                            for (int i = 0; i < compareArr.length; i++)
                            {
                                if (param == compareArr[i])
                                {
                                    elementFound = true;
                                    break;
                                }
                            }
                        }
                        if (elementFound)
                        {
                            continue;
                        }
                    }
                    // Not found, therefore add it to the paramArr.
                    paramArr = (Parameter[]) ArrayUtils.add(paramArr, param);
                    parameterCounts[j]++;
                }
            }
        }
        // If no parameter is flagged for calculation, parameters keeps its previous list, or stays
        // null on the first call.
        if (paramArr != null)
        {
            // Arrays.asList gives a fixed-size list backed by paramArr.
            parameters = Arrays.asList((Object[]) paramArr);
        }
        if (parameters != null && !parameters.isEmpty())
        {
            // A snapshot of the starting values, which resetParameters restores.
            savedParams = new double[parameters.size()];
            savedValues2 = new double[parameters.size()];
            for (int i = 0; i < savedParams.length; i++)
            {
                Parameter p = (Parameter) parameters.get(i);
                savedParams[i] = p.getValue();
                savedValues2[i] = p.getValue2();
            }
        }
    }

    public void resetParameters()
    {
        // Does nothing when no snapshot was taken.
        if (savedParams == null || savedParams.length == 0)
        {
            return;
        }
        for (int i = 0; i < savedParams.length; i++)
        {
            Parameter p = (Parameter) parameters.get(i);
            p.setValue(savedParams[i]);
            p.setValue2(savedValues2[i]);
        }
    }

    /**
     * Returns the List of ElliPt that represent the best fit.
     */
    public List getBestFit()
    {
        List retVal = new ArrayList();
        for (int i = 0; i < calculatedPoints.length; i++)
        {
            // Flattened in stack order, the same order as the residuals.
            retVal.addAll(calculatedPoints[i]);
        }
        return retVal;
    }

    public void stopIteration()
    {
        stopRequested = true;
    }

    public boolean isStopIteration()
    {
        return stopRequested;
    }
}
