package lordano.pse;

import VisualNumerics.math.DoubleMatrix;
import VisualNumerics.math.Statistics;

import org.apache.log4j.Category;

import lordano.utils.Handler;

/**********************************************************************
/**
* This class is the model for a PSE simulated data and all
 * associated variables.
*
*/

public class PseDataContainer {

    private static Category logger = Category.getInstance (PseDataContainer.class.getName()) ;

    public static final int AVERAGE    = 0;
    public static final int MIN        = 1;
    public static final int MAX        = 2;
    public static final int MIN_MAX_AVG = 3;

    private String []           paramNames;
    private VarParameter []     variables;
    private double [][]         varValues;

    /**
     * actually used as  :[row][column]
     * where row corresponds to
     * combination of parameter data values
     * (i.e., number of rows = # of parameter values
     * (ie, number of scenarios)
     */
    private double [][]         data;


    /**
     * boolean to determine if this is absolute Error
     * or relativeError
     */
    private boolean absolute = false;

    /**
     * double array that holds the matching tolerance (1/10^decimalPts)
     * for each of the variables
     */
    private double [] decimalPts;

    public void setDecimalPts(int [] decimalPts)
    {
        this.decimalPts = new double[decimalPts.length];
        for (int i=0;i<decimalPts.length;i++)
        {
            // Each digit count d becomes the tolerance 10^-d, so 2 gives 0.01 and 0 gives 1.0. A
            // negative count yields a tolerance above 1, which widens every match in
            // getDataSubset.
            this.decimalPts[i] = 1/Math.pow(10,decimalPts[i]);
        }
    }

    /** 
     * Constructor 
     */
    public PseDataContainer (String name) {



    }

    /**
     * setVariables
     */
    public void setVariables (VarParameter [] variables) {

        this.variables = variables;

    }

    /**
     * setVarValues
     */
    public void setVarValues (double [][] varValues) {

        this.varValues = varValues;

    }

    /**
     * setData
     */
    public void setData (double [][] data) {

        this.data = data;

    }

    /**
     * setParameters
     */
    public void setParamNames (String [] paramNames) {

        this.paramNames = paramNames;

    }

    public void setParamSpec(double[] dataSpec)
    {
    }

    public void setAbsolute(boolean absolute) { this.absolute = absolute; }


    public void setFilmstackName(String filmstackName)
    {
    }

    /**
     * getVariables
     */
    public VarParameter [] getVariables () {

        return this.variables;

    }

    /**
     * get the variable with matching name
     */
    public VarParameter getVariable(String varName){
        // Returns the first variable whose name matches, or null when none does. Unlike
        // getVarIndex, this throws if the variables array was never set.
        VarParameter var = null;
        for (int i=0;i<variables.length; i++){
            if( variables[i].getName().equals(varName) ){
                var = variables[i];
                break;
            }
        }
        return var;
    }

    /**
     * getting the variables names in a simple string array
     */
    public String [] getVarNames(){
        String [] names = null;
        VarParameter [] vars;
        // Stays null when no variables are set, rather than returning an empty array.
        if ( (vars=getVariables()) != null ){
            names = new String[vars.length];
            for (int i=0; i<vars.length; i++ ){
                names[i] = vars[i].getName();
            }
        }
        return names;
    }

    /**
     * get parameterName
     */
    public String [] getParamNames () {

        return paramNames;

    }

    public boolean isAbsolute() {return absolute; }

/************************************  DATA ACCESSOR METHODS  **************************************/

    /**
     * return an array that represents the average PSE values for the provided varName @ varVal
     */
    public double [] getAvg(String varName, double varVal, int [] paramIndices){
        int varIndex  = getVarIndex(varName);
        if (varIndex == -1) return null;
        double [][] dataSubset = getDataSubset(varIndex,varVal);
        if (dataSubset == null) return null;
        // Transposing turns each parameter column into a row, so dataTr[p] holds every value of
        // parameter p across the matching scenarios.
        double [][] dataTr     = DoubleMatrix.transpose(dataSubset);

        double [] avgVals;
        avgVals = new double[paramIndices.length];
        for (int i=0; i<avgVals.length;i++){
            avgVals[i] =Statistics.average(dataTr[paramIndices[i]]);
        }
        return avgVals;
    }

    /**
     * return an array that represents the minimum PSE values for the provided varName @ varVal
     */
    public double [] getMin(String varName, double varVal, int [] paramIndices){
        int varIndex  = getVarIndex(varName);
        if (varIndex== -1) return null;

        double [][] dataSubset = getDataSubset(varIndex,varVal);
        if (dataSubset == null) return null;
        double [][] dataTr     = DoubleMatrix.transpose(dataSubset);

        double [] minVals;
        minVals = new double[paramIndices.length];
        for (int i=0; i<minVals.length;i++){
            minVals[i] =Statistics.minimum(dataTr[paramIndices[i]]);
        }
        return minVals;
    }
    /**
     * return an array that represents the maximum PSE values for the provided varName @ varVal
     */
    public double [] getMax(String varName, double varVal, int [] paramIndices){
        int varIndex  = getVarIndex(varName);
        if (varIndex== -1) return null;
        double [][] dataSubset = getDataSubset(varIndex,varVal);
        if (dataSubset == null) return null;
        double [][] dataTr     = DoubleMatrix.transpose(dataSubset);

        double [] maxVals;
        maxVals = new double[paramIndices.length];
        for (int i=0; i<maxVals.length;i++){
            maxVals[i] =Statistics.maximum(dataTr[paramIndices[i]]);
        }
        return maxVals;
    }
    /**
     * return a 2D array [min, max, avg][param] that represents the minimum, maximum
     * and average PSE values for the provided varName @ varVal
     */
    public double [][] getMinMaxAvg(String varName, double varVal, int [] paramIndices){
        int varIndex  = getVarIndex(varName);
        if (varIndex== -1) return null;
        double [][] dataSubset = getDataSubset(varIndex,varVal);
        if (dataSubset == null) return null;
        double [][] dataTr     = DoubleMatrix.transpose(dataSubset);
        int numParams = paramIndices.length;
        double [][] mmaVals;
        // The second dimension is the number of parameter names, not paramIndices.length, so only
        // the first numParams columns are filled and the rest stay 0.0. paramNames must be set and
        // must be at least as long as paramIndices.
        mmaVals = new double[3][this.paramNames.length];
        for (int i=0; i<numParams; i++){
            mmaVals[0][i] = Statistics.minimum(dataTr[paramIndices[i]]);
            mmaVals[1][i] = Statistics.maximum(dataTr[paramIndices[i]]);
            mmaVals[2][i] = Statistics.average(dataTr[paramIndices[i]]);
        }
        return mmaVals;
    }
    /**
     * return a 2D array that represents the subset of data rows (all paramVals) whose
     * value for the variable at paramIndex lies within that variable's decimal-point
     * tolerance of paramValue; null when no row matches
     */
    public double [][] getDataSubset(int paramIndex, double paramValue){

        double[][] selectData= null;
        int N = varValues.length;     //rows =#combos of simulated data; columns = #params for each combo .
        /** check each row of the varValues list for a value that is within the
         * tolerance of the desired paramValue
         */
        for (int i=0;i<N;i++){
            // Strict less-than: with 2 decimal points a row holding 1.005 matches a request for
            // 1.0, but a row exactly 0.01 away does not. varValues and decimalPts are both indexed
            // by variable, so their column orders must agree.
            if (Math.abs(varValues[i][paramIndex]-paramValue)<this.decimalPts[paramIndex]){
                double [] tempRow = data[i];
                // Returns null when no row matches. getAvg, getMin, getMax, getMinMaxAvg and
                // getCompareData then return null as well.
                if (selectData==null){
                    // The first matching row is copied into a fresh array, so changing the
                    // returned subset leaves data untouched.
                    double[][] first = new double[1][tempRow.length];
                    System.arraycopy(tempRow, 0, first[0], 0,
                            tempRow.length);
                    selectData = first;
                }else{
                    // earlier rows are shared, the new row is copied in
                    double[][] temp = new double[selectData.length+1][selectData[0].length];
                    // Only the row references are copied, so rows already collected are shared
                    // between the old and the new array; the array grows by one per match, which
                    // is quadratic in the number of matches.
                    System.arraycopy(selectData, 0, temp, 0, selectData.length);
                    System.arraycopy(tempRow, 0, temp[selectData.length], 0,
                            tempRow.length);
                    selectData = temp;
                }
            }
        }
        return selectData;
    }

    /**
     * return a 2D array [param][min, max, avg] of the comparison between this
     * data and the data of compData, for the variable at paramIndex @ paramValue.
     * compareType selects the comparison: 0 = this/comp, 1 = comp/this,
     * 2 = percentage difference relative to this, 3 = percentage difference relative to comp
     */
    public double [][] getCompareData(int paramIndex, double paramValue, PseAnalyzerCntl.Record compData, int compareType){
        double [][] dataSubSet = getDataSubset(paramIndex,paramValue);
        // The two containers are compared row by row, so both must yield matching subsets in the
        // same scenario order. If the other container has fewer matching rows, compSet[i] goes out
        // of range.
        double [][] compSet    = compData.getContainer().getDataSubset(paramIndex, paramValue);
        if (dataSubSet == null || compSet == null) return null;
        int [] plotParamIndices = compData.getParamIndices();
        int numParams = plotParamIndices.length;
        // Rows are indexed by this container's matches. Columns follow the plot indices of
        // compData, not those of this container.
        double [][] selectData= new double[dataSubSet.length][plotParamIndices.length];
        //for each of the data-rows
            for (int i=0; i<dataSubSet.length;i++){
                switch (compareType){
                    case 0:
                        for (int j=0; j<numParams; j++){
                            // A zero denominator under IEEE arithmetic gives Infinity or NaN, not
                            // an exception, and that value flows into the min, max and average
                            // below.
                            selectData[i][j] = dataSubSet[i][plotParamIndices[j]]/compSet[i][plotParamIndices[j]];
                        }


                        break;
                    case 1:
                        for (int j=0; j<numParams; j++){
                            selectData[i][j] = compSet[i][plotParamIndices[j]]/dataSubSet[i][plotParamIndices[j]];
                        }

                        break;
                    case 2:
                        for (int j=0; j<numParams; j++){
                            //percentage difference relative to this data
                            selectData[i][j] = 100*(dataSubSet[i][plotParamIndices[j]]-compSet[i][plotParamIndices[j]]) / dataSubSet[i][plotParamIndices[j]];
                        }
                        break;
                    case 3:
                        for (int j=0; j<numParams; j++){
                            //percentage difference relative to the compared data
                            selectData[i][j] = 100*(compSet[i][plotParamIndices[j]]-dataSubSet[i][plotParamIndices[j]]) / compSet[i][plotParamIndices[j]];
                        }
                        break;
                    // Any other compareType leaves the rows at 0.0, so min, max and average all
                    // come out 0.
                    default:
                        break;
                }
            }
            // compute min, max, avg for each param values.
            double [][] selectDataTr   = DoubleMatrix.transpose(selectData);
        // The result is laid out [param][min, max, avg], the transpose of getMinMaxAvg's [min,
        // max, avg][param].
        double [][] minMaxDataTr   = new double[numParams][3];

        for (int i=0; i<numParams;i++){
            minMaxDataTr[i][0] = Statistics.minimum(selectDataTr[i]);
            minMaxDataTr[i][1] = Statistics.maximum(selectDataTr[i]);
            minMaxDataTr[i][2] = Statistics.average(selectDataTr[i]);
        }
        return minMaxDataTr;
    }

    /**
     * return the integer value of that index  in the varName Array that corresponds
     * to the varname that was passed in
     */
    public  int getVarIndex(String varName){
        int index = -1;
        // -1 means "not found" as well as "no variables set"; the accessor methods above return
        // null on it.
        if(variables==null) return index;
        for (int i=0;i<variables.length;i++){
            if( variables[i].getName().equals(varName) ){
                 index =i;
                break;
            }
        }
        return index;
    }
/************************************  End of DATA ACCESSOR METHODS  **************************************/

/************** Inner Static Classes              *******************/
/************** VarParameter                      *******************/

public static class VarParameter {

    private String          name;
    private double          min;
    private double          max;
    private int             pts;

    public VarParameter (String name, double min, double max, int pts) {
        this.name       = name;
        this.min        = min;
        this.max        = max;
        this.pts        = pts;
    }

    public String getName () {
        return name;
    }

    public double getMin () {
        return min;
    }

    public double getMax () {
        return max;
    }

    public int getPts () {
        return pts;
    }

    /**
     * This overloads rather than overrides Object.equals, so hash-based collections and
     * equals(Object) callers keep identity semantics. Doubles are compared with !=, so 0.0 and
     * -0.0 count as equal and NaN never matches itself.
     */
    public boolean equals (VarParameter variable) {

        if ( ! this.name.equals( variable.getName()) ) {
            return false;
        }
        else if ( this.min != variable.getMin() ) {
            return false;
        }
        else if ( this.max != variable.getMax() ) {
            return false;
        }
        else if ( this.pts != variable.getPts() ) {
            return false;
        }
        return true;
    }

} ;



/******************** Test driver for this DataContainer *******************/
    public static void main (java.lang.String[] args) {

        //set the logger files for logging
        Handler.instance().configureLog();

        double [][] data = {
            {   0.1,    10.0,  100.0},
            {   0.2,    20.0,  200.0},
            {   0.3,    30.0,  300.0}
        };

        String [] paramNames = {
            "1_t",
            "2_t",
            "3_t"
        };

        double [][] varValues = {
            {  1.0,  2.0,  3.0 },
            {  2.0,  3.0,  1.0 },
            {  2.0,  2.0,  1.0 }

        };

        PseDataContainer cntnr = new PseDataContainer("test");

        // set the variables
        logger.info("creating VarParameters");
        PseDataContainer.VarParameter [] variables = new PseDataContainer.VarParameter[3];
        variables[0] = new PseDataContainer.VarParameter(paramNames[0], 1.0, 3.0, 3);
        variables[1] = new PseDataContainer.VarParameter(paramNames[1], 1.0, 3.0, 3);
        variables[2] = new PseDataContainer.VarParameter(paramNames[2], 1.0, 3.0, 3);

        cntnr.setVariables(variables);

        cntnr.setVarValues(varValues);

        cntnr.setData(data);

        cntnr.setParamNames(paramNames);

        logger.info("data is set, calc min");

    }

/************************ End of test driver  *******************/
}
