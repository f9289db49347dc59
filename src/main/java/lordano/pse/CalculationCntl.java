package lordano.pse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.Wavelength;
import lordano.core.Math.Parameter;
import lordano.core.Math.Variable;
import lordano.core.Store.DbManager;
import lordano.utils.GenericObjectsPool;
import lordano.utils.Handler;
import lordano.utils.Sorter;
import lordano.utils.UtilsLeo;

/**
 * Controller for engine to calculate tool matching
 */
public class CalculationCntl {

    private static Category logger = Category.getInstance(CalculationCntl.class);
    // objects
    private SpecDefinition specDefinition;
    private CalcConditions calcConditions;
    private FilmStack filmStack;

    private Vector specDataList;
    private ErrorsResultSet resultsSet;

    // variables
    private boolean stopped;
    private ParameterSetCreator parameterSetCreator;
    private ResultsConditions resultsConditions;


    /**
    * Save the necessary information required to make calculations
    */
    public CalculationCntl( SpecDefinition specDefinition, CalcConditions calcConditions, FilmStack filmStack, ResultsConditions res) {

        stopped = false;

        this.specDefinition = specDefinition;
        this.calcConditions = calcConditions;
        this.filmStack = filmStack;
        this.resultsConditions = res;
    }


    /**
     * A wrapper to stop any calculation for the class
     */
    public void stopCalculation() {
        stopped = true;
    }

    // used to check if the calculation was stopped
    public boolean isStopped() {
        return stopped;
    }


    // collect the variables whose wavelength does not match any wavelength of the spec definition
    public Collection checkOCMatch() {
        // Stays null when every variable matches, so callers must test for null rather than for an
        // empty collection.
        Collection offensiveData = null;


        // make sure that the oci variables exists in the order of what we have
        Wavelength[] ocWavelength = null;
        Variable[] variableList = resultsConditions.getVariables();
        int size = variableList.length;
        String tmpName;
        for (int i = 0; i < size; i++) {
            // check for an oci reference
            if ((tmpName = variableList[i].getName()).indexOf("@") == -1)
                continue;

            // get the oci
            if (ocWavelength == null) {
                // Fetched lazily so specs are not queried when no variable has a wavelength.
                ocWavelength = specDefinition.getAllWavelengths();
            }

            // find the closest oci match
            double wavelength = UtilsLeo.stringToDouble(tmpName.substring(tmpName.indexOf("@") + 1, tmpName.length() - 1));
            Wavelength wavelengthObj = new Wavelength(Wavelength.ANGSTROM, wavelength);
            if (!Sorter.findWavelengthMatch(wavelengthObj, ocWavelength)) {

                if (offensiveData == null)
                    offensiveData = new ArrayList();


                String[] violatingData = new String[2];
                violatingData[0] = tmpName;
                // Each entry is the variable name and its wavelength trimmed to 2 decimals.
                violatingData[1] = UtilsLeo.trimDoubleToString(wavelengthObj.getValue(Wavelength.ANGSTROM), 2);
                offensiveData.add(violatingData);
            }
        }

        return offensiveData;
    }


    // get the list of all the calculated values that we will be generating
    private String[] getCalcParameterNames() {

        ArrayList calcParameters = filmStack.getCalcParameters();
        int size = calcParameters.size();
        String[] paramNames = new String[size];

        for( int i = 0; i < size; i++) {
            Parameter param = (Parameter) calcParameters.get(i);
            paramNames[i] = param.getName();
        }

        return paramNames;
    }



    /**
    * Prepare the data needed for the calculation
    */
    public void prepareData() {

        // get the parameter list to process
        Variable[] variables = resultsConditions.getVariables();

        Parameter[] parameters = new Parameter[variables.length];
        for( int i=0; i<variables.length; i++) {
            // Every variable must name a film stack parameter; a lookup returning null fails on
            // the logging line below.
            parameters[i] = filmStack.getParameterByName(variables[i].getName(), true);
            logger.info("Parameter# " + i + ", " + parameters[i].getName());
        }


        // setup the parameter set creator that will be used in this case
        parameterSetCreator = new ParameterSetCreator(variables, parameters);

        // set the result collector variable
        resultsSet = new ErrorsResultSet( resultsConditions, parameterSetCreator.getTotalNumber() );

        // get all the variable that are gonna be calculated
        if (resultsConditions.isAggregate()) {

            // setup results collector
            Set tmpSet = resultsConditions.getCalcParamNames();
            String[] paramNames = new String[tmpSet.size()];
            tmpSet.toArray(paramNames);
            resultsSet.setParamNames(paramNames);

        } else {
            // setup results collector
            resultsSet.setParamNames(getCalcParameterNames());
        }

        // create the data structures to handle this
        specDataList = new Vector( parameterSetCreator.getTotalNumber());

    }


    /**
     * Requires prepareData first. Stopping leaves fewer spectra than combinations, and calcResults
     * processes only those produced.
     */
    public void calculate() {
        // step 1:  Generate all the spectra for the data
        // ------------------------------------
        SpecDataGenerator specDataGenerator = new SpecDataGenerator(filmStack);
        while(parameterSetCreator.hasMore() && !stopped) {
            // next() applies the following combination to the parameters, so the spectrum
            // generated next reflects it.
            parameterSetCreator.next();

            // generate the data set
            SpecData specData = specDataGenerator.generateDataSet(specDefinition);
            specDataList.add( specData );

            // keep track of all the different counters
            resultsSet.addCounter( parameterSetCreator.getCounterStatus());

        }
    }


    public ErrorsResultSet getResultsSet() {
        return resultsSet;
    }

    /**
    * Create the outcomes of the calculation
    */
    public Vector calcResults() {


        // initialize system to check memory
        Runtime runtime = Runtime.getRuntime();
        logger.info("Free memory= "+ runtime.freeMemory()/1000 +" KB");
        // A collection is requested before the long loop only to log memory before and after.
        runtime.gc();
        logger.info("After cleanup, Free memory= "+ runtime.freeMemory()/1000 +" KB");

        logger.info("Started calculation");
        int size = specDataList.size();

        Vector listPoints = resultsSet.getPoints();
        // The creator is rewound and stepped in lockstep with the spectra so each estimate sees
        // the same parameter values the spectrum was made with.
        parameterSetCreator.reset();
        for( int i = 0; i<size; i++) {
            parameterSetCreator.next();

            // Estimators are pooled under key "2"; the estimator is not returned when the run is
            // stopped.
            PointErrorEstimator estimator = (PointErrorEstimator) GenericObjectsPool.instance().getObject( "2");
            estimator.setData((SpecData)specDataList.get(i), filmStack, calcConditions, i, listPoints);
            // Called directly, so estimation runs on the calling thread one point at a time.
            estimator.run();

            if (stopped)
                break;

            // return the estimator to the pool
            GenericObjectsPool.instance().returnObject( estimator, "2");


        }

        return listPoints;
    }


    /**
     * Gets the number of generated points in this calc process
     * @return int
     */
    public int getNumberGeneratedPoints() {
        return specDataList.size();
    }

    /**
     * Clean up whatever pointers were used
     */
    public void clear() {
        if (specDataList != null)
            specDataList.clear();
        // After this, getNumberGeneratedPoints fails until prepareData runs again.
        specDataList = null;

    }



    public static void main( String[] args) {

        // configure log
        Handler.instance().configureLog();

        FilmStack filmStack = (FilmStack) DbManager.instance().getItem("Filmstack", "ono_80" );

        // setup spectrum definition
        SpecDefinition specDef = new SpecDefinition();
        Variable wvLength = new Variable("Wavelength");
        wvLength.setUnit(1);
        wvLength.setMinValue(300.0, 1 );
        wvLength.setMaxValue(900.0, 1 );
        wvLength.numPoints = 100;

        Variable angle = new Variable("Angle");
        angle.setMinValue( 70.0, 1 );

        int[] bands = new int[2];
        bands[0] = 3;
        bands[1] = 4;


        CalcConditions conditions = new CalcConditions();
        conditions.setTrials( 20 );

        Variable thickness1 = new Variable( "1_Thickness");
        thickness1.setUnit(0);
        thickness1.setMinValue( 10.0, 0 );
        thickness1.setMaxValue( 50.000, 0 );
        thickness1.numPoints = 5;


        Variable cd = new Variable( "2_Thickness");
        cd.setUnit(0);
        cd.setMinValue( 50.000, 0 );
        cd.setMaxValue( 100.00, 0 );
        cd.numPoints = 5;

        ResultsConditions res = new ResultsConditions();
        res.addVariable( thickness1 );
        res.addVariable( cd );

        res.addCalcParameter( thickness1.getName(), thickness1.getMinValue(), 2.0);
        res.addCalcParameter( "3_Thickness", 50.0, 2.0);

        CalculationCntl cntl = new CalculationCntl( specDef, conditions, filmStack, res);

        // register on the calculation area
        Parameter param = filmStack.getParameterByName( thickness1.getName(), true);
        param.setCalculate(true);

        Parameter paramToCal = filmStack.getParameterByName( "3_Thickness", true);
        paramToCal.setCalculate(true);

        long time1 = System.currentTimeMillis();
        cntl.prepareData();
        cntl.calculate();
        cntl.calcResults();
        Vector results = cntl.resultsSet.getPoints();
        long time2 = System.currentTimeMillis();
        logger.info("Total time: " +  String.valueOf(time2-time1) + " ms");
        int size = results.size();
        // Assumes at least one point was produced and stored as ErrorPointStats.
        int len = ((ErrorPointStats)results.get(0)).getMax().length;
        for (int i=0; i<size; i++) {
            ErrorPointStats tmp = (ErrorPointStats)results.get(i);
            for (int j=0; j<len; j++) {
                logger.info("Result: " + i + "(" + j + ")Max="+ tmp.getMax()[j] + " Avg= " + tmp.getAvg()[j]);
            }
        }


        logger.info("Get Spec compliance statistics");
        double stat = cntl.resultsSet.getWorseWithinSpec();
        double bestStat = cntl.resultsSet.getBestWithinSpec();
        logger.info("Worse Within Spec: " + stat );
        logger.info("Best Within Spec: " + bestStat );



    }
}
