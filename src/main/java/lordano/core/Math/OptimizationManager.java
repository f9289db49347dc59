/*
 * Fits a film stack model to measured spectra by least squares. The constructor or reInitManager
 * copies the spectra, trims them to the film stack's wavelength range and turns them into
 * measurement points. It then collects the parameters marked for calculation and, when the stack
 * asks for an order search, builds one solver per candidate thickness. optimize either runs those
 * solvers on the thread pool and keeps one result, or runs a single solver on its own thread.
 * executeStrategy repeats optimize while a CalculationStrategy asks for more runs. The fields
 * filmStack, dataPoints, workingPoints and fitParameters are shared state that these steps rebuild
 * in turn.
 */
package lordano.core.Math;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Category;

import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.ElliFitFunc;
import lordano.core.Ellipsometry.ElliPt;
import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.Layer;
import lordano.core.Ellipsometry.Thickness;
import lordano.core.Ellipsometry.Wavelength;
import lordano.utils.ObjectsPool;
import lordano.utils.ParameterCheck;
import lordano.utils.Sorter;
import lordano.utils.LordaNoException;
import lordano.utils.ThreadPool;
import lordano.utils.UtilsLeo;
import lordano.utils.myVector;

public class OptimizationManager {

  private static final Category logger = Category
      .getInstance("lordano.core.Math.OptimizationManager");

  /**
   * Measurement points converted from spectra by prepareData, kept in conversion order; every fit
   * function built here receives this list.
   */
  private List dataPoints = null;

  /**
   * One new ElliPt per entry of dataPoints, built by the copy constructor; only the normal-search
   * fit function receives these.
   */
  private List workingPoints = null;

  /**
   * Parameters of the current film stack whose isCalculate flag is set; collectParameters clears
   * and refills the same list, while executeStrategy may replace it with the chosen run's list.
   */
  private List fitParameters = null;

  private FilmStack filmStack;

  private ElliSpectrum[] spectra;

  private MarqControl control;

  /**
   * Confidence limits from the last optimize call; the logging loop reads one entry per fit
   * parameter.
   */
  private double[] confInterval;

  private Marquardt marquardt = null;

  private boolean optimDone = false;

  private List bestFit = null;

  /**
   * Clones of filmStack, each with one search layer set to one candidate thickness; entry i
   * belongs to solvers[i] and fitFunctions[i].
   */
  private Vector searchStacks;

  private Runnable[] solvers;

  private ElliFitFunc[] fitFunctions;

  public ThreadPool m_pool;

  /**
   * Stays null unless the strategy constructor was used; when set, reInitManager and
   * executeStrategy take their film stacks from it.
   */
  private CalculationStrategy strategy; // use calculation Strategy 
  private String calculationOption = null;

  /**
   * Passed to solvers only when calculationOption is non-null.
   */
  private double fftLevel;

  /**
   * Reaches only the normal-search solver, and only when calculationOption is non-null.
   */
  private boolean difference;

  /**
   * With no MarqControl given, prepareSpectra supplies a default one.
   */
  public OptimizationManager(FilmStack filmStack, ElliSpectrum[] data) {
    this(filmStack, data, null);
  }

  public OptimizationManager(CalculationStrategy strategy,
      ElliSpectrum[] data, MarqControl control) {
    // The first stack comes from the strategy; the strategy field is assigned only after the
    // chained constructor has already prepared the spectra.
    this(strategy.getNextFilmstack(), data, control);
    this.strategy = strategy;
  }

  public OptimizationManager(FilmStack filmStack, ElliSpectrum[] data,
      MarqControl control) {
    this.control = control;
    this.filmStack = filmStack;
    int dataSize = data.length;
    spectra = new ElliSpectrum[dataSize];
    // Copies only the references, so entries can be nulled and the array replaced without touching
    // the caller's array; the ElliSpectrum objects themselves are shared.
    System.arraycopy(data, 0, spectra, 0, dataSize);
    // Runs before prepareSpectra, which reads the stack's minimum and maximum wavelength.
    this.filmStack.scaleWavelengthRange();
    prepareSpectra(dataSize);
    ObjectsPool.instance();
  } // end constructor

  private void prepareSpectra(int dataSize) {
    // narrow data sets to filmstack valid range, prepare the exact
    // wavelength array for the solver, evaluate the fit parameters
    Wavelength fStackMin = filmStack.getMinWavelength(); // filmstack valid
                                                         // minimum
    Wavelength fStackMax = filmStack.getMaxWavelength(); // filmstack valid
                                                         // maximum
    for (int i = 0; i < dataSize; i++) {

      // Any spectrum whose type is not "Wavelength" is handled as an angle series.
      if (spectra[i].m_type.equals("Wavelength")) { // varies on wavelength

        Wavelength sMin = (Wavelength) spectra[i].getAvailableMinVarValue();
        Wavelength sMax = (Wavelength) spectra[i].getAvailableMaxVarValue();
        // Keeps the overlap of both ranges, the larger minimum and the smaller maximum; for
        // example, a stack valid from 300 to 900 and a spectrum from 250 to 1000 give 300 to 900.
        Wavelength min = fStackMin.lessThan(sMin) ? sMin : fStackMin;
        Wavelength max = fStackMax.lessThan(sMax) ? fStackMax : sMax;
        spectra[i].limitVarMinMax(min, max); // narrow down to this fit variation
                                             // range or the filmstack
      } // end Wavelength data check
      else {
        // varies on angle of incidence
        Wavelength wl = (Wavelength) spectra[i].getFixedVarValue();
        // An angle series is kept only if its fixed wavelength lies between the stack minimum and
        // maximum, with both ends included.
        if (wl.lessThan(fStackMin) || (! wl.lessThanEqual(fStackMax))) { // not
                                                                         // within
                                                                         // filmstack
          spectra[i] = null; // remove this data, not within valid wavelength
                             // range
        }
      }

    } // for

    // now recompress the data array
    myVector vecSpec = new myVector(dataSize);
    vecSpec.importArray(spectra);
    // spectra is replaced by an array of the vector's length only when that length differs from
    // dataSize; otherwise the existing array stays as it is.
    if (vecSpec.size() != dataSize) {
      spectra = new ElliSpectrum[vecSpec.size()];
      vecSpec.copyInto(spectra);
    }

    // now prepare the arrays of points

    // Collect all usefull datas for fitting:
    ElliPt[] measurementData = prepareData();
    // The default is set here so that order-search solvers built later by checkOrderSearch have a
    // control to clone.
    if (control == null)
      control = new MarqControl();

    // now evaluate the parameter array and maps
    collectParameters();

    // and check the parameter consistency
    ParameterCheck pc = new ParameterCheck(fitParameters,
        measurementData, filmStack);
    // Needs the fitParameters just collected and the sorted measurement array, so it must follow
    // both steps above.
    pc.checkParamConsistency();

    // check if order Search is wanted

    checkOrderSearch();

  } // end prepareSpectra

  /**
   * With a strategy, the given stack only becomes the strategy's base, and the manager works on
   * the strategy's next stack. The control from earlier runs is kept.
   */
  public void reInitManager(FilmStack filmStack, ElliSpectrum[] data) {

    if (strategy == null) {
      this.filmStack = filmStack;
    } else {
      strategy.nextCalculationPoint(); // return value is not used
      // new filmstack becomes the base for the next calculation point
      strategy.setBaseFilmstack(filmStack);
      this.filmStack = strategy.getNextFilmstack();
    }

    int dataSize = data.length;
    spectra = new ElliSpectrum[dataSize];
    System.arraycopy(data, 0, spectra, 0, dataSize);
    this.filmStack.scaleWavelengthRange();
    prepareSpectra(dataSize);
  }

  public void setDiff(boolean difference) {
    this.difference = difference;
  }

  /**
   * Rebuilds dataPoints and workingPoints from the current spectra. Only the returned array is
   * sorted; the dataPoints list keeps its conversion order.
   */
  public ElliPt[] prepareData() {

    dataPoints = ElliSpectrum.convertSpecToData(spectra);
    // NB, if the data is an angle series, the wl is saved as the
    // fixedVarRange. the Angle range limiter compares this number with the
    // fStackMin and fStackMax
    ElliPt[] measurementData = new ElliPt[dataPoints.size()];
    dataPoints.toArray(measurementData);
    Sorter.sort(measurementData, 0, measurementData.length);
    int size = dataPoints.size();
    ElliPt pt;
    workingPoints = new Vector(size);
    for (int i = 0; i < size; i++) {
      pt = new ElliPt((ElliPt) dataPoints.get(i));
      workingPoints.add(pt);
    }
    return measurementData;
  }

  /**
   * Returns the parameters that are displayed or calculated, in the stack's enumeration order, and
   * as a side effect refills fitParameters with the calculated ones only. A parameter that is both
   * displayed and calculated lands in both lists.
   */
  private Vector collectParameters() {

    if (fitParameters == null)
      fitParameters = new Vector();
    else {
      // Cleared rather than replaced, so the same list object is reused.
      fitParameters.clear();
    }

    Vector theParameters = new Vector();
    Parameter theParam;

    // now collect the parameter array and maps
    Enumeration e = filmStack.parameters();
    while (e.hasMoreElements()) {
      theParam = (Parameter) e.nextElement();
      if (theParam.isDisplayed() || theParam.isCalculate())
        theParameters.addElement(theParam);
      if (theParam.isCalculate())
        fitParameters.add(theParam);
    } // while

    return theParameters;

  } // end collectParameters

  /**
   * Also refreshes fitParameters as a side effect.
   */
  public Vector getParameters() {
    return collectParameters();
  }

  public Vector getDisplayParameters() {
    Vector tmpResult = new Vector();
    tmpResult.addAll(filmStack.getDisplayedParameters());
    return tmpResult;
  }

  public ElliSpectrum[] getAdjustedMeasData() {
    return spectra;
  }

  /**
   * Replaces the data without range trimming, parameter collection or a solver rebuild;
   * order-search fit functions built earlier keep the previous dataPoints list.
   */
  public void setSpectra(ElliSpectrum[] data) {

    int dataSize = data.length;
    spectra = new ElliSpectrum[dataSize];
    System.arraycopy(data, 0, spectra, 0, dataSize);
    prepareData();
  }

  public double[] getConfInterval() {
    return confInterval;
  }

  /**
   * Takes a reference wavelength and angle of incidence from the spectra for the cycle thickness,
   * and gives each zigzag layer a search window around its thickness. It reads spectra[0], so at
   * least one spectrum must remain after trimming.
   */
  public void checkOrderSearch() {
    //	  do order search routine only if searching is wanted
    if (filmStack.hasOrderSearch()) {
      Thickness restrictedSearchMin, restrictedSearchMax, cycle;
      // restrict the search interval of every zigzag search layer
      // around its current thickness, based on the optical cycle thickness

      int numLayers = filmStack.getNumLayers();
      Angle aoi = null;
      Wavelength wl = null;
      // A wavelength series uses its fixed angle and median wavelength. An angle series uses its
      // median angle and the largest fixed wavelength. Any other type leaves both null.
      if (spectra[0].m_type.equals("Wavelength")) {
        aoi = (Angle) spectra[0].getFixedVarValue();
        wl = (Wavelength) spectra[0].getMedianVar();
      } else {
        if (spectra[0].m_type.equals("Angle")) {
          aoi = (Angle) spectra[0].getMedianVar();
          int numSpec = spectra.length;
          wl = (Wavelength) spectra[0].getFixedVarValue(); // initially...then
                                                           // get the largest
                                                           // one
          // search for the largest Wavelength value!!!
          // since we allow mixed spectra, make shure that the first element
          // is not ellipsometry!!
          for (int i = 0; i < numSpec; i++) {
            // spectra[0] seeds the value whatever its value type; the loop raises it only with
            // wavelengths of Ellipsometry spectra.
            if (spectra[i].m_valueType.equals("Ellipsometry")
                && wl.lessThan((Wavelength) spectra[i].getFixedVarValue()))
              wl = (Wavelength) spectra[i].getFixedVarValue();
          }// for
        } // if
      } // end Angle check
      boolean hasOrderSearch = false;
      for (int i = 0; i < numLayers; i++) {

        Layer testlayer = filmStack.getLayer(i); //get layer by index

        // restrictedSearchMin holds the upper bound (thickness plus half a cycle) and
        // restrictedSearchMax holds the lower bound, and setOrderSearch receives lower then upper.
        if (testlayer.getSearchType() == 1) { // this is only
                                              // meaningfull for
                                              // zigzag search!!!!


          cycle = filmStack.getCycleThickness(testlayer, wl, aoi);

          // the upper end of the search lies half a cycle above the
          // current thickness
          restrictedSearchMin = new Thickness(Thickness.ANGSTROM, testlayer.getThickness()
              + cycle.getValue(0) / 2);

          //determine the lower end of the search
          if (testlayer.getThickness() < cycle.getValue(0)) {
            int searchType;
            // For a cycle of 2000: thickness 600 gives type 3 with window 600 to 1600, thickness
            // 1500 gives type 4 with window 500 to 2500, and thickness 3000 takes the else branch,
            // type 4 with window 2000 to 4000.
            if (testlayer.getThickness() < cycle.getValue(0) / 2) {
              searchType = 3;
              restrictedSearchMax = new Thickness(Thickness.ANGSTROM, testlayer.getThickness());
            } else {
              searchType = 4;
              restrictedSearchMax = new Thickness(Thickness.ANGSTROM, testlayer.getThickness()
                  - cycle.getValue(0) / 2);
            }
            testlayer.setOrderSearch(1,
                restrictedSearchMax, restrictedSearchMin, searchType);
          } //thickness within 1 OD cycle
          else {

            // At or beyond one cycle, the window is always half a cycle each side of the
            // thickness.
            restrictedSearchMax = new Thickness(Thickness.ANGSTROM, testlayer.getThickness()
                - cycle.getValue(0) / 2);

            testlayer.setOrderSearch(1, restrictedSearchMax,
                restrictedSearchMin, 4);
          } //thickness not within cycle
          System.out.println("Restric search:  min= "
              + restrictedSearchMax.getValue(0) + " max= "
              + restrictedSearchMin.getValue(Thickness.ANGSTROM));
        } //zigzag search

        // Any non-zero search type counts, not only zigzag.
        if (testlayer.getSearchType() != 0)
          hasOrderSearch = true;
      } // for int =0 ....
      // Overwrites the stack's flag with the per-layer result, so optimize takes the normal path
      // when no layer searches.
      filmStack.setOrderSearch(hasOrderSearch);

      if (m_pool == null)
        m_pool = ThreadPool.instance();

      // Solvers are built only here, so the order-search branch of optimize relies on this having
      // run since the last change of stack.
      if (hasOrderSearch) {
        buildOrderSearchSolvers();
      }
    } // filStack hasOrderSearch?
  } // end checkOrderSearch

  public void setCalculationOption(String option) {
    calculationOption = option;
  }

  public void setFFTLevel(double value) {
    fftLevel = value;
  }

  /**
   * Makes one stack per pair of layer and candidate, changing only that layer's thickness; two
   * search layers with 3 and 4 candidates give 7 stacks, not 12.
   */
  private void buildOrderSearchSolvers() {
    searchStacks = new Vector();
    int numLayers = filmStack.getNumLayers();
    Layer currentLayer;
    for (int i = 0; i < numLayers; i++) {
      currentLayer = filmStack.getLayer(i);
      if (currentLayer.getSearchType() != 0) {
        // The return value is discarded.
        currentLayer.getNumSearchPoints();
        Thickness[] searchThicknesses = currentLayer.getSearchThicknesses();

        for (int j = 0; j < searchThicknesses.length; j++) {
          try {
            FilmStack filmStackClone = (FilmStack) filmStack.clone();
            filmStackClone.getLayer(i).setThickness(
                searchThicknesses[j].getValue(0));
            searchStacks.addElement(filmStackClone);
          } catch (CloneNotSupportedException cns) {
            // When cloning or setting the thickness fails, that candidate is left out; other
            // exceptions are printed as well.
            continue;
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      } // end currentLayer.getSearchType()!=0
    } // end for( int i=0; i<numLayers;...)
    int numSearchStacks = searchStacks.size();
    fitFunctions = new ElliFitFunc[numSearchStacks];
    MarqControl marqControl = null;
    solvers = new ElliSolver[numSearchStacks];

    for (int i = 0; i < numSearchStacks; i++) {
      // Order-search fit functions get only dataPoints, with no working points or parameter list.
      fitFunctions[i] = new ElliFitFunc(
          (FilmStack) searchStacks.elementAt(i), dataPoints);

      try {
        // Each solver is given its own clone of control.
        marqControl = (MarqControl) control.clone();
      } catch (CloneNotSupportedException e) {
      }
      solvers[i] = new ElliSolver(marqControl,
          fitFunctions[i]);
      // Unlike the normal path, difference and spectra are not passed to these solvers.
      if (calculationOption != null) {
        ( (ElliSolver) solvers[i]).setCalculationOption(calculationOption);
        ( (ElliSolver) solvers[i]).setFFTLevel(fftLevel);
      }
    }//end for
    System.currentTimeMillis();

  }

  public FilmStack getFilmstack() {
    return filmStack;
  }

  public void setMarqControls(MarqControl mc) {
    control = mc;
  }

  public boolean isOptimDone() {
    return optimDone;
  }

  public List getBestFit() {
    return bestFit;
  }

  /**
   * Runs optimize once, then, with a strategy, again on each next stack while needMoreCalculations
   * accepts the current parameters and chi-square. Each round recollects parameters and rebuilds
   * order-search solvers. Strategy 2 keeps clones of every run and at the end restores the run at
   * getBestFitCount; otherwise the last run is returned. The three caught exceptions are rethrown
   * as LordaNoException.
   */
  public Marquardt executeStrategy() {
    logger.info("****************** Execute first run********************");
    Marquardt fitMarquardt = optimize(); // first run with initial FilmStack
    try {
      if (strategy != null) {
        Marquardt[] setOfMarquardts = null;
        FilmStack[] filmstacks = null;

        if (strategy.getStrategy() == 2) {
          setOfMarquardts = new Marquardt[1];
          // Index 0 of both arrays is the first run, so index k is run k counting from 0, the
          // index getBestFitCount is used with.
          setOfMarquardts[0] = (Marquardt) fitMarquardt.clone();
          filmstacks = new FilmStack[1];
          filmstacks[0] = (FilmStack) filmStack.clone();
        }
        while (strategy.needMoreCalculations(fitParameters, fitMarquardt.chiSq())) {
          filmStack = strategy.getNextFilmstack();
          collectParameters();
          checkOrderSearch();
          logger.info("****************** Execute new strategy run********************");
          fitMarquardt = optimize();
          if (strategy.getStrategy() == 2) {
            setOfMarquardts = (Marquardt[]) ArrayUtils.add(setOfMarquardts,
                (Marquardt) fitMarquardt.clone());
            filmstacks = (FilmStack[]) ArrayUtils.add(filmstacks,
                (FilmStack) filmStack.clone());
          }
        }//while

        if (strategy.getStrategy() == 2) {
          int index = strategy.getBestFitCount();
          // Restores the stack, best fit and parameter list of the chosen run so that the getters
          // report that run.
          fitMarquardt = setOfMarquardts[index];
          filmStack = filmstacks[index];
          bestFit = fitMarquardt.getFitFunction().getBestFit();
          fitParameters = fitMarquardt.getParameters();
        }
      }
      return fitMarquardt;
    } catch (NullPointerException ne) {
      logger.error("Null Pointer exception during calculation", ne);
      throw new LordaNoException(ne.getMessage(),
          "Problem during calculation strategy execution", "");
    } catch (CloneNotSupportedException ce) {
      throw new LordaNoException(ce.getMessage(),
          "Problem during calculation strategy execution",
          "Clonning error - this should not happen");
    } catch (ArrayIndexOutOfBoundsException ae) {
      throw new LordaNoException(ae.getMessage(),
          "Problem during calculation data processing",
          " This should not happen- internal error");
    }

  }

  /**
   * In the order-search branch, all solvers run on the pool and the call waits for them. The index
   * from minIndex over their chi-square values picks the Marquardt, error status and best fit, and
   * filmStack becomes a clone of that candidate stack. Otherwise one solver runs on its own
   * thread. Both paths then log the statistics, store the confidence limits and set optimDone.
   */
  public Marquardt optimize() {

    marquardt = null;
    int errStatus = 0;

    Thread theSolverThread;
    System.currentTimeMillis();
    ElliSolver theSolver;
    if (filmStack.hasOrderSearch()) { // Ordersearch
      long memFree = Runtime.getRuntime().freeMemory();
      int numSearchSolvers = searchStacks.size();
      int index = 0;

      try {
        if (false) {
          throw new InterruptedException();
        } else {
          m_pool.addAllAndWait(solvers);

          double[] chiValues = new double[numSearchSolvers];
          for (int i = 0; i < numSearchSolvers; i++) {
            chiValues[i] = ( (ElliSolver) solvers[i]).getMarquardt().chiSq();
            System.out.println("Solution #: " + i + " ChiSq= " + chiValues[i]);
          }
          index = UtilsLeo.minIndex(chiValues);
          marquardt = ( (ElliSolver) solvers[index]).getMarquardt();
          errStatus = ( (ElliSolver) solvers[index]).getErrStatus();
          bestFit = fitFunctions[index].getBestFit();

        } // end else
      } catch (InterruptedException e) {
        e.printStackTrace();
      } catch (Exception e) {
        e.printStackTrace();
      }

      FilmStack filmStackClone;
      try {
        // A clone, so filmStack does not share the object held in searchStacks; the new stack
        // needs its parameters recollected.
        filmStackClone = (FilmStack) ( (FilmStack) searchStacks
            .elementAt(index)).clone();
        filmStack = filmStackClone;
        collectParameters();
      } // filmstack now has new thickness value
      catch (CloneNotSupportedException e) {
      }

      // The difference is only printed and can be negative if garbage was collected in between.
      long memNow = Runtime.getRuntime().freeMemory();
      System.out.println("Memory lost during ordersearch: "
          + (memFree - memNow));
    }

    else { // Normal search:
      logger.debug("Number of Parameters:" + fitParameters.size());
      ElliFitFunc fitFunction = new ElliFitFunc(filmStack, dataPoints,
          workingPoints, fitParameters);

      // The normal path uses control itself, not a clone.
      theSolver = new ElliSolver(control, fitFunction);
      if (calculationOption != null) {
        theSolver.setCalculationOption(calculationOption);
        theSolver.setFFTLevel(fftLevel);
        theSolver.setDifference(difference);
      }
      theSolver.setAfterIteration(false);
      theSolver.setSpectra(spectra);
      theSolverThread = new Thread(theSolver, "solve");
      theSolverThread.start();
      try {
        // Blocks until the solver finishes; an interrupt is ignored and the results are read
        // anyway.
        theSolverThread.join();
      } catch (InterruptedException ie) {
      }

      marquardt = theSolver.getMarquardt();
      errStatus = theSolver.getErrStatus();
      bestFit = fitFunction.getBestFit();

    } // else

    System.currentTimeMillis();

    // examine the results
    int numFitParams = marquardt.numParam();
    double[] p;

    // display the results on the order zero fit: partial bevor final
    // calculation
    logger.debug("err status = " + errStatus);
    logger.debug("num param = " + numFitParams);
    logger.debug("num obs = " + marquardt.numObserved());
    logger.debug("function calls = " + marquardt.funcCalls());
    logger.debug("itterations = " + marquardt.numIterations());
    logger.debug("|grad| = " + marquardt.normGrad());
    logger.debug("lambda = " + marquardt.lambda());
    logger.debug("sum resid sq = " + marquardt.sumResidSq());
    logger.debug("ChiSq = " + marquardt.chiSq());
    logger.debug("Chi = " + marquardt.chi());
    logger.debug("SigDig = " + marquardt.sigDig());
    logger.debug("convergence = " + marquardt.convergence());

    p = marquardt.param();
    confInterval = marquardt.confLimits();

    // output order zero result
    logger.debug("Parameters: ");
    for (int i = 0; i < numFitParams; i++) {
      logger.debug("P" + (i + 1) + " " + p[i] + " +/- " + confInterval[i]);
    }

    // Only ever set to true in this class; nothing here resets it.
    optimDone = true;

    return marquardt;

  } // end optimize

} // end Class OptimizationManager
