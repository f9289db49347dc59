/*
 * Holds the settings for one calculation run: the random generator type, trial count, confidence
 * index and estimate type. Both the constructor and clear() restore the same defaults through
 * setDefaults(). getRandom() builds the distribution from RandomGenCreator only on its first call
 * and reuses it after that.
 */
package lordano.pse;

import cern.jet.random.AbstractDistribution;

public class CalcConditions {

    // constants
    public static final int SLOW_CALC = 0;
    public static final int FAST_CALC = 1;

    public static final String[] Label = RandomGenCreator.Label;

    // constants for chart modes
    public static final int CONSERVATIVE = 10;
    public static final int OPTIMISTIC = 20;
    public static final int MONTE_CARLO = 30;
    public static final String[] EstTypeLabel = { "Conservative", "Optimistic", "Monte-Carlo" };

    // class fields
    private int randomType;
    private AbstractDistribution randomDistribution;
    private int trials;
    private int confidenceIndex;
    private int estimateType;


    public CalcConditions() {
        setDefaults();
    }

    private void setDefaults() {
        randomDistribution = null;
        randomType = SLOW_CALC;
        confidenceIndex = 0;
        trials = 1;
        estimateType = CONSERVATIVE;
    }

    public void setRandom( int type ) {
        randomType = type;
     }

     public int getRandomType() {
         return randomType;
     }

    public AbstractDistribution getRandom() {

        if (randomDistribution != null)
            return randomDistribution;

        // The distribution is created only on the first call and then kept. A later setRandom()
        // does not change what this returns until clear() sets it back to null.
        randomDistribution = RandomGenCreator.getGenerator( randomType, 0 );
        return randomDistribution;
     }

    public void setTrials( int numTrials ) {
        trials = numTrials;
     }
    public int getTrials() {
        return trials;
     }

    public void setConfidenceIndex(int confidenceIndex) {
        // Negative values are clamped, so -3 is stored as 0. There is no upper bound.
        if (confidenceIndex < 0) {
            confidenceIndex = 0;
        }
        this.confidenceIndex = confidenceIndex;
    }

    public int getConfidenceIndex() {
        return confidenceIndex;
    }

    public void setEstimateType( int type ) {
        estimateType = type;
     }
    public int getEstimateType() {
        return estimateType;
     }


    public void clear() {
        setDefaults();
    }

}
