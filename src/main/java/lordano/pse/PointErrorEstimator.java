/*
 * Runnable that estimates errors for one data point over a number of trials. Each trial loads the
 * cloned film stack plus synthetic and measured data into a pooled ElliFitFunc and fits or
 * analyses it with a pooled Marquardt. Per trial it records either the fitted parameter values
 * (estimate type 30) or the confidence limits. The trial-by-parameter table may be aggregated into
 * result parameters, then stored as ErrorPointStats in its own slot of a shared Vector. Both
 * pooled objects are returned at the end. With the no-argument constructor, setData must be called
 * before run.
 */
package lordano.pse;

import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.ElliFitFunc;
import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.Material;
import lordano.core.Ellipsometry.OptCnst;
import lordano.core.Ellipsometry.ParamMaterialBase;
import lordano.core.Ellipsometry.Wavelength;
import lordano.core.Math.MarqControl;
import lordano.core.Math.Marquardt;
import lordano.core.Math.Parameter;
import lordano.utils.GenericObjectsPool;
import lordano.utils.UtilsLeo;

public class PointErrorEstimator implements Runnable
{

  private SpecData m_data;
  private FilmStack m_stack;
  private int m_trials;
  private int m_level;
  private int m_index;
 /**
  * Shared with other estimators; each writes only the slot at m_index, so the Vector must already
  * be that large.
  */
 private Vector m_results;
  /**
   * These three caches are built on the first aggregation and cleared by setData, so an estimator
   * reused for new data rebuilds them.
   */
  private String[] m_paramNames;
  private String[] m_vectorNames;
  private double[][] m_paramData;
  private int m_estimateType;

 static private Category logger = Category.getInstance("lordano.pse.PointErrorEstimator");

  public PointErrorEstimator(SpecData data, FilmStack stack,
      CalcConditions conditions, int i, Vector results)
  {
    setData(data, stack, conditions, i, results);
  }


  public PointErrorEstimator()
  {}

  public void setData(SpecData data, FilmStack stack,
      CalcConditions cond, int i, Vector results)
  {
    m_data = data;
    // The fit works on a private copy of the stack; if cloning throws, m_stack keeps its previous
    // value.
    try
    {
      m_stack = (FilmStack) stack.clone();
    }
    catch (CloneNotSupportedException ex)
     {}

    m_trials = cond.getTrials();
    cond.getRandom();
    m_level = cond.getConfidenceIndex();
    m_estimateType = cond.getEstimateType();
    m_results = results;
    m_index = i;

    m_paramNames = null;
    m_paramData = null;
    m_vectorNames = null;
  }


  public void run()
  {
    MarqControl marqCtrl = new MarqControl();

    marqCtrl.setConfLevel(m_level);

    // Pool key "0" must yield a Marquardt and key "1" an ElliFitFunc; both go back under the same
    // keys when run ends.
    Marquardt currentMarquardt = (Marquardt) GenericObjectsPool.instance().
        getObject("0");
    currentMarquardt.setMarqCtrl(marqCtrl);
    Vector paramBase = new Vector(1);
    paramBase.addAll(m_stack.getCalcParameters());
    int paramSize = paramBase.size();

    // One row per trial, one column per calculation parameter, in the order of getCalcParameters.
    double paramData[][] = new double[m_trials][paramSize];
    ElliFitFunc fitFunc = (ElliFitFunc) GenericObjectsPool.instance().
                          getObject("1");
    fitFunc.setData(m_stack, m_data.getSyntheticData(), m_data.getData(),
                  paramBase);

    for (int trial = 0; trial < m_trials; trial++)
    {
      // From the second trial on, the fit function is loaded again with data fetched anew from
      // SpecData instead of keeping the state the last fit left.
      if (trial != 0)
          fitFunc.setData(m_stack, m_data.getSyntheticData(), m_data.getData(),
                  paramBase);

      computeErrors(paramData, fitFunc, currentMarquardt, trial);
    }

    if (PseWizardCntl.instance().getResultConditions().isAggregate())
    {
      // The aggregated table has one column per result parameter name, so its width comes from the
      // table itself rather than paramSize.
      double[][] rearranged = aggregateResults(
          paramData, paramBase);
      m_results.setElementAt(new ErrorPointStats(
                                              rearranged, m_trials,
                                              rearranged[0].length),
                       m_index);
    }
    else
    {
      m_results.setElementAt(new ErrorPointStats(
          paramData, m_trials,
          paramSize),
                       m_index);
    }

    GenericObjectsPool.instance().returnObject(fitFunc, "1");
    GenericObjectsPool.instance().returnObject(currentMarquardt, "0");

    // Dropping the references lets the stack copy and data be collected while the Runnable object
    // is still held.
    m_data = null;
    m_stack = null;
  }

  private void computeErrors(double[][] paramData, ElliFitFunc fitFunc,
                             Marquardt currentMarquardt, int i)
  {

    // Type 30 records fitted values; any other type records confidence limits at the level set on
    // MarqControl.
    if (m_estimateType == 30) // store the fitted parameter values
    {
      currentMarquardt.fitTo(fitFunc);
      double[] paramBase = currentMarquardt.param();
      for (int q = 0, zz = paramBase.length; q < zz; q++)
        paramData[i][q] = paramBase[q];
    }
    else
    {
      currentMarquardt.calcErrors(fitFunc);
      double[] tmp = currentMarquardt.confLimits();
      int numParam = currentMarquardt.numParam();
      String[] tmpNames = fitFunc.getParameterNames();
      for (int z = 0; z < numParam; z++)
      {
        // Limits of parameters whose names contain "fv" are scaled by 100: a limit of 0.012 is
        // stored as 1.2.
        if (tmpNames[z].indexOf("fv") != -1) // Material is composite
          paramData[i][z] = 100 * tmp[z];
        else
          paramData[i][z] = tmp[z];
      }

    }
  }



  /**
   * Maps the per-trial fit columns onto the result parameter columns. A result name found among
   * the fit names is copied directly. Other names are combined according to the material of their
   * aggregated layer: layer -1 means substrate, 1000 means ambient. The returned m_paramData is
   * the cached matrix, overwritten in place on later calls.
   */
  private double[][] aggregateResults(
      double[][] paramData, Vector parameters)
  {
    double[][] tmp;
    ResultsConditions result = PseWizardCntl.instance().getResultConditions();
    int numValues;

    // The first call builds the name arrays and output matrix; later calls reuse them and assume
    // the same names and trial count.
    if ((m_paramNames == null) || (m_vectorNames == null))
    {
      Set calcParamNames = result.getCalcParamNames();
      numValues = calcParamNames.size();
      tmp = new double[m_trials][numValues];
      m_paramData = tmp;

      m_paramNames = new String[numValues];
      calcParamNames.toArray(m_paramNames);

      m_vectorNames = new String[parameters.size()];
      for (int i = 0; i < parameters.size(); i++)
      {
        m_vectorNames[i] = ( (Parameter) parameters.get(i)).getName();
      }
    }
    else
        numValues = m_paramNames.length;

    for (int j = 0; j < numValues; j++) // for each result parameter
    {
      int paramNumLayer = -1;
      Material testMaterial;

      String paramTmpName = m_paramNames[j];
      int vectorTmpNum = UtilsLeo.containString(m_vectorNames, paramTmpName);

      if (vectorTmpNum != -1) // simple copy, no aggregation
        copyColumn(paramData, m_paramData, vectorTmpNum, j);
      else // Aggregation is needed
      {
        paramNumLayer = result.getAggregatedLayer(paramTmpName);
        if (paramNumLayer == -1)
          testMaterial = m_stack.getSubstrate();
        else
        {
          if (paramNumLayer == 1000) // ambient
            testMaterial = m_stack.getAmbient();
          else
            testMaterial = m_stack.getLayer(paramNumLayer).getMaterial();
        }

        if (testMaterial instanceof ParamMaterialBase)
        {
          // An "N@" name turns the material's fitted parameters into optical constants at the
          // aggregated wavelength. It also fills the matching "K@" column for non-dielectric
          // materials.
          if (paramTmpName.indexOf("N@") != -1)
          {
            String[] paramToAgreggate;
            int[] indices;
            int[] vectorParamPos;
            String kParamName;
            paramToAgreggate = result.getAggregatedNames(paramTmpName);
            indices = new int[paramToAgreggate.length];

            for (int i = 0; i < paramToAgreggate.length; i++)
              indices[i] = UtilsLeo.containString(m_vectorNames,
                  paramToAgreggate[i]);

            Wavelength wl = result.
                getAggregatedWavelength(paramTmpName);

            if (!testMaterial.isDielectric())
            {
              // Every 'N' in the name becomes 'K', so "N@500" becomes "K@500".
              kParamName = paramTmpName.replace('N','K');
              vectorParamPos = new int[2];
              vectorParamPos[0] = UtilsLeo.containString(m_paramNames,
                  paramTmpName);
              vectorParamPos[1] = UtilsLeo.containString(m_paramNames,
                  kParamName);
              // Without a K result column, only the n value is written.
              if (vectorParamPos[1] == -1)
              {
                int nPos = vectorParamPos[0];
                vectorParamPos = new int[1];
                vectorParamPos[0] = nPos;
              }
            }
            else
            {
              vectorParamPos = new int[1];
              vectorParamPos[0] = UtilsLeo.containString(m_paramNames,
                  paramTmpName);
            }

            aggregateMaterials(paramData, m_paramData, indices, vectorParamPos,
                               (ParamMaterialBase) testMaterial,
                               paramToAgreggate,
                               wl);
          }
          else if (paramTmpName.indexOf("K@") == -1) // not a 'K' value
          {
            int index = UtilsLeo.containString(m_paramNames, paramTmpName);
            String[] paramToAgreggate = result.
                                        getAggregatedNames(paramTmpName);
            int[] indices = new int[paramToAgreggate.length];
            for (int i = 0; i < paramToAgreggate.length; i++)
              indices[i] = UtilsLeo.containString(m_vectorNames,
                  paramToAgreggate[i]);

            aggregateColumns(paramData, m_paramData, indices, index, parameters);
          }
          // 'K' values are skipped here
        }
        else // Not a parameterized material
        {
          // A name containing both "N@" and "K@" has no source column to copy (vectorTmpNum is
          // -1 in this branch), so it is skipped.
          if ( (paramTmpName.indexOf("N@") != -1) &&
              (paramTmpName.indexOf("K@") != -1))
          {
            continue;
          }

          String[] paramToAgreggate = result.
                                      getAggregatedNames(paramTmpName);
          int[] indices = new int[paramToAgreggate.length];
          for (int i = 0; i < paramToAgreggate.length; i++)
          {
            indices[i] = UtilsLeo.containString(m_vectorNames,
                                                paramToAgreggate[i]);
            // Prints the mapping to standard output, not through the logger.
            System.out.println("Name= " + paramToAgreggate[i] +
                               " index= " + indices[i]);
          }

          int index = UtilsLeo.containString(m_paramNames, paramTmpName);

          aggregateColumns(paramData, m_paramData, indices, index, parameters);
        }
      }
    }

    return m_paramData;
  }


  private void copyColumn(double[][] inputData, double[][] outputData,
                          int col, int colToCopy)
  {
    for (int k = 0; k < m_trials; k++) // Copy data to new array
      outputData[k][colToCopy] = inputData[k][col];
  }

  /**
   * A single source column is copied unchanged. Several columns give an average weighted by each
   * parameter's current value, treated as a thickness. For example, values 2.0 and 4.0 with
   * thicknesses 10 and 30 give (20+120)/40 = 3.5. The weights are the same for every trial. Zero
   * total thickness yields NaN or infinity under double division.
   */
  private void aggregateColumns(double[][] inputData, double[][] outputData,
                                int[] cols, int colToCalc, Vector parameters)
  {
    double totalParameters;
    double totalThicknesses;
    double thickess;
    double value;
    int numCols = cols.length;

    for (int k = 0; k < m_trials; k++)
    {
      if (numCols == 1)
        outputData[k][colToCalc] = inputData[k][cols[0]];
      else
      {
        totalParameters = 0;
        totalThicknesses = 0;
        for (int i = 0; i < numCols; i++)
        {
          Parameter tmpParam = (Parameter) parameters.get(cols[i]);
          thickess = tmpParam.getValue();
          totalThicknesses += thickess; // sum of weights
          totalParameters += (thickess * inputData[k][cols[i]]); // weighted sum
        } // end for
        // weighted average
        value = totalParameters / totalThicknesses;

        outputData[k][colToCalc] = value;
      } // end else
    }
  }



  /**
   * For each trial, gathers the material's fitted values and converts them into up to two outputs.
   * Type 30 evaluates the optical constants at the wavelength. Other types take the material's
   * aggregate error. The first output goes to column parameters[0], the second to parameters[1]
   * when present.
   */
  private void aggregateMaterials(double[][] inputData, double[][] outputData,
                                  int[] cols, int[] parameters,
                                  ParamMaterialBase parameterizedMat,
                                  String[] params,
                                  Wavelength wl)
  {
    double params2[];
    // One buffer serves all trials and is overwritten in each pass before the material call.
    double[] tmpData = new double[cols.length];
    OptCnst tmpOC;

    for (int k = 0; k < m_trials; k++)
    {
      for (int i = 0; i < cols.length; i++)
      {
        tmpData[i] = inputData[k][cols[i]];
      }

      if (m_estimateType == 30)
      {
        tmpOC = parameterizedMat.getOC(params, tmpData, wl);
        params2 = new double[2];
        params2[0] = tmpOC.getValue1(3);// Index 3 is n,k
        params2[1] = tmpOC.getValue2(3); // Index 3 is n,k
      }
      else
        params2 = parameterizedMat.getAggregateError(
            params, tmpData, wl,
            3); //3 is used for nk

      outputData[k][parameters[0]] = params2[0];
      if ( (parameters.length > 1) && (parameters[1] != -1))
      {
        outputData[k][parameters[1]] = params2[1];
      }

    } // end for k

  }
}
