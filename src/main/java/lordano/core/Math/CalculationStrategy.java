package lordano.core.Math;

import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Category;

import lordano.core.Ellipsometry.FilmStack;

/**
 * CalculationStrategy class implements different strategies for the model
 * by providing additional test filmstack descriptions and the allowed
 * Goodnes of Fit (GOF) limit to be used with these additional filmstacks.
 * Each of the alternative filmstacks is being tested along with the base
 * (default) filmstack against the measured spectrum and the best fit is
 * being taken for the resulting model GOF.</p>
 * By default, the alternative filmstacks are checked as they were last calculated,
 * together with the current filmstack parameter values.
 */
public class CalculationStrategy {
    private static final Category logger = Category.getInstance(CalculationStrategy.class.getName());
    private FilmStack baseFilmstack;
    private FilmStack [] testFilmstacks;
    //filmstack index for the filmstacks which have to be calculated
    private volatile int filmstackIndex;
    //basic strategies
    public static final int BASE_UPDATE_TEST_UPDATE = 0;
    public static final int TEST_UPDATE_BASE_UPDATE = 1;
    public static final int TEST_BASE_NOUPDATE = 2;
    public static final String [] STRATEGY_LABELS = {
                                        "Base_Test_Update",
                                        "Test_Update_Base_Update",
                                        "Test_Base_NoUpdate"
    };
    //strategy for parameter update
    private int strategy;
    //internal GOF limit for the model
    private double gofLimit;
    //internal number used to index the calculation steps
    private int calculationNumber;
    private double [] gofHistory;

    /**
     * This method can be used to set the calculation number manually, but
     * it is mainly used to automatically increase the number for each new
     * measurement spectrum.
     */
    public void setCalculationNumber(int number) {
        this.calculationNumber = number;
        filmstackIndex = 0;
        gofHistory = null;
    }

    /**
     * Increase calculation number and reset all variables.
     */
    public void nextCalculationPoint() {
        this.calculationNumber++;
        filmstackIndex = 0;
        gofHistory = null;
    }

    /**
     * Sets filmstack which will be used as base filmstack for the model.
     * If a strategy is provided that makes use of separate update of
     * filmstacks, at first the base filmstack is calculated in order
     * to have a gof against which the test GOFs are compared.
     */
    public void setBaseFilmstack(FilmStack stack) {
        if (stack != null) {
            this.baseFilmstack = stack;
        }
    }

    /**
     * Sets the strategy which has to be applied when calculating
     * the ellipsometry parameters. The strategy can be BASE_UPDATE_TEST_UPDATE
     * default which strats all calculations with the base filmstack,
     * TEST_UPDNATE_BASE_UPDATE which starts all calculations first with
     * the set of testing filmstacks and then also with the base filmstack
     * and TEST_BASE_NOUPDATE which just makes same calculation scheme like
     * previous, but doesn't update testing filmstacks bac once they were
     * checked within GOF limit.
     *
     * @param strategy The strategy to be applied
     */
    public void setStrategy(int strategy) {
        this.strategy = strategy;
    }

    public int getStrategy() {
        return this.strategy;
    }

    /**
     * The best fit of the last run can sometimes be the last fit from the
     * set or previous fit from the set or just some strategy in the middle.
     * This method returns which exactly fit number was best in the last
     * fit calculation.
     *
     * @return index of the best fit fitstack
     */
    public int getBestFitCount() {
        // With no history, the answer is the last filmstack handed out; a strictly smaller earlier
        // GOF wins, and on a tie the earlier entry is kept.
        int bestMatch = filmstackIndex-1;

        if (gofHistory != null) {
            double least = gofHistory[filmstackIndex-1];

            for(int k=0; k<gofHistory.length; k++) {
                if (gofHistory[k] < least) {
                    least = gofHistory[k];
                    bestMatch = k;
                }
            }
        }

        return bestMatch;
    }

    /**
     * Save the gof in the calculation history, as not all calculations
     * are applied to the fitted parameter sets. Use then this history
     * to compare with the gof limit and/or apply best matches to all
     * the fitstacks.
     *
     * @param fittedParameters The parameters of the last fit
     * @param gof The last fitted gof
     *
     * @return <code>true</code> if more iterations are needed or <code>false</code>
     * otherwise
     */
    public boolean needMoreCalculations(List fittedParameters, double gof) {
        //more calculations are needed until the GOF limit is reached or all filmstacks were tried
        boolean needmore = !(gof <= gofLimit) && (filmstackIndex != testFilmstacks.length+1);

        //save history here
        gofHistory = ArrayUtils.add(gofHistory, gof);

        //update parameters before returning the control
        if ((strategy != TEST_BASE_NOUPDATE) && (needmore == false) &&
            (gof <= gofLimit) && (fittedParameters != null) && (fittedParameters.isEmpty() == false)) {
            Parameter param_fitted, param_stack;
            int count = fittedParameters.size();

            for(int k=0; k<count; k++) {
                param_fitted = ((Parameter) fittedParameters.get(k));

                for(int m=0; m<testFilmstacks.length; m++) {
                    //if we want to update all stacks
                    param_stack = testFilmstacks[m].getParameterByName(param_fitted.getName(), true);
                    if (param_stack != null) {
                        param_stack.setValue(param_fitted.getValue());
                    }
                }
            }
        }

        return needmore;
    }

    /**
     * Get the copy of the next filmstack beeing iterated. This method
     * knows which filmstack to give next to avoid complication and uses
     * both the test and base filmstacks.
     *
     * @return The appropriate FilmStack copy
     */
    public FilmStack getNextFilmstack() {
        FilmStack dolly = null;
        try {
            //if the strategy is to calculate with base first,
            //then we need to cloan it first (ast filmstackIndex == 0)
            if ((strategy==BASE_UPDATE_TEST_UPDATE && filmstackIndex==0) ||
                (strategy!=BASE_UPDATE_TEST_UPDATE && filmstackIndex == testFilmstacks.length)) {
                //if the number of filmstack has reached the test limit, do the next with the new
                dolly = (FilmStack)baseFilmstack.clone();
            }
            else {
                //else we make everything with test filmstacks
                dolly = (FilmStack)testFilmstacks[strategy==BASE_UPDATE_TEST_UPDATE ? filmstackIndex-1 : filmstackIndex].clone();
            }
        } catch (Exception e) {
            logger.error("Problem cloning filmstack", e);
        }
        finally {
            // The index advances even when cloning fails and null is returned.
            filmstackIndex++;
        }

        return dolly;
    }

    /**
     * Set the filmstack that needs to be tested before the base filmstack.
     * This filmstack can be previously detected from the gathered filmstacks
     * with pre-calculated GOF below the set GOF limit.
     */
    public void setTestFilmstack(FilmStack [] filmstacks) {
        if (filmstacks != null) {
            try {
                // Copies of the stacks are stored, so the caller's stacks are not modified by
                // parameter updates.
                this.testFilmstacks = new FilmStack[filmstacks.length];

                for(int k=0; k < filmstacks.length; k++) {
                    this.testFilmstacks[k] = (FilmStack)filmstacks[k].clone();
                }
            } catch (CloneNotSupportedException ex) {
                logger.error("Problem cloning filmstack - this should not happen", ex);
            }
        }
    }

    /**
     * Set the GOF limit for model progress. The model will stop when this
     * limit will be reached.
     *
     * @param gofLimit The limit required for the calculation model to stop
     */
    public void setGOFlimit(double gofLimit) {
        this.gofLimit = gofLimit;
    }
}
