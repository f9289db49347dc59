package lordano.core.Math;

import java.io.Serializable;

import org.apache.log4j.Category;

import VisualNumerics.math.BLAS;

import lordano.utils.Handler;
import lordano.utils.LordaNoException;

/**
 * Calculates autocorrelations, autocovariances and partial autocorrelations
 * of a data series.
 */
public class Autocorrelation implements Serializable, Cloneable {
    private static final Category logger = Category.getInstance(Autocorrelation.class.getName());
    /** SVUID */
    static final long serialVersionUID = -8876255994124268413L;
    /** Data series */
    private double[] data;
    /** Mean of the series */
    private double xmean;
    /** Maximum lag and number of observations */
    private int maxlag, nobs;
    /** Constants used for the calculation of standard errors */
    public static final int BARTLETTS_FORMULA=1;
    public static final int MORANS_FORMULA=2;

    /**
     * Creates the calculator for the given series.
     *
     * @param x Series for which the autocorrelations are going to be calculated
     * @param maxlag Maximum lag used in calculations
     */
    public Autocorrelation(double[] x, int maxlag) {
        super();

        // The series is cloned, so later changes to the caller's array do not affect the results.
        this.data = x.clone();
        this.maxlag = maxlag;
        this.nobs  = this.data.length;

         //check the data; throw exception if any problem is found
        if(!isDataValid())
            throw new LordaNoException("Autocorrelation class",
                                      "src data check failed",
                                      "Specific problem was reported separately");

        //initialize internal fields
        this.xmean = BLAS.sum(nobs, x, 0, 1)/nobs;
    }

    /**
     * This function checks if the data sequence has no constant values,
     * is long enough (>1) and then it tries to identify some NaN values.
     * If all the conditions are succesfuly accomplished, it returns
     * <code>true</code> or <code>false</code> otherwise.
     */
    private boolean isDataValid() {
        boolean result = true;
        String[] message = new String[2];

        //1st check if the data length is large enough
        if (this.data.length < 2) {
            message[0] = "Autocorrelation cannot be calculated";
            message[1] = "There are less then 2 elements in the series";
            Handler.instance().popMessage(message, "Not enough data", "warning");

            result = false; //don't proceed further
        }

        //2nd, check if the offset value is larger than series length
        if (((maxlag <= 0) || (maxlag >= this.data.length)) && result) {
            message[1] = "Offset value is larger than numbe of elements in the series";
            Handler.instance().popMessage(message, "Invalid offset", "warning");

            result = false; //don't proceed further
        }

        //3rd, check if series contain NaN values inside it
        if (result) {
            for (int is=0; is < this.data.length; is++) {
                if (Double.isNaN(this.data[is])) {
                    result = false;
                    message[1] = "Data series contains some invalid elements";
                    Handler.instance().popMessage(message, "Invalid data", "warning");

                   break; //exit check early once detected
                }
            }
        }

        //finally check if series are constants
        if (result && (this.data.length > 1)) {
            // The BLAS index results are 1-based, hence the -1 when the data is read. Equal
            // minimum and maximum mean every value is the same.
            int i_min = BLAS.ismin(this.data.length, this.data, 0,1);
            int i_max = BLAS.ismax(this.data.length, this.data, 0,1);

            if (data[i_min-1] == data[i_max-1]) {
                //we have a constants series;
                //Alert the user about this
                message[1] = "Data appears to be a constants series";
                Handler.instance().popMessage(message, "Invalid data", "warning");

                result = false; //don't proceed further
            }
        }

        return result;
    }

    /**
     * Calculates standard errors of the autocorrelation function
     * using either Bartlett's formula, which is valid for large datasets,
     * or Moran's formula.</p>
     * For an invalid method number a message is shown and <code>null</code>
     * is returned.
     *
     * @param meth Morans or Bartlett method as standard error calculation algorithm.
     * @return One-dimensional array of doubles representing standard errors for
     * each calculated autocorrelation.
     */
    public double[] getStandardErrors(final int meth) {
        // One standard error for each lag from 1 to maxlag, so var[i-1] belongs to lag i.
        double[] corr, var = new double[maxlag];

        if ((meth!=BARTLETTS_FORMULA) && (meth!=MORANS_FORMULA)) {
            //method invalid issue exception
            String[] mess = new String[2];
            mess[0] = "The value "+String.valueOf(meth)+" is invalid";
            mess[1] = "The valid numbers are either 1 or 2";
            Handler.instance().popMessage(mess, "Invalid inout number", "error");

            return null;
        }

        //calculate autocorrelations for the x
        corr = this.getAutoCorrelations();

        if (meth==BARTLETTS_FORMULA) {
            //clear the variance vector before the actual calculation
            BLAS.set(maxlag, 0.0, var, 0);

            //run Bartlett's formula for all maxlag
            for (int i=1; i <= maxlag; i++) {
                //first part of the sum
                for (int j=-maxlag; j <= maxlag; j++)
                    var[i-1] = var[i-1] + corr[Math.abs(j)]*corr[Math.abs(j)]*
                                          (1 + 2*corr[i]*corr[i]);

                //second part of the sum
                for (int j = -(maxlag-i); j <= (maxlag-i); j++)
                    var[i-1] = var[i-1] + corr[Math.abs(j+i)]*corr[Math.abs(j-i)];

                //third part of the sum
                for (int j = -(maxlag-i); j <= maxlag; j++)
                    var[i-1] = var[i-1] + (-4)*corr[i]*corr[Math.abs(j)]*corr[Math.abs(j-i)];

                //finally calculate the standard deviation
                var[i-1] = Math.sqrt((1/(double)nobs)*var[i-1]);
            }
        }
        else if (meth==MORANS_FORMULA) {
            //for the Morans formula we do something different
            for(int i=1; i <= maxlag; i++) {
                // Moran: sqrt((n-i)/(n(n+2))); for n=10 and i=1 this gives sqrt(9/120), about
                // 0.274.
                var[i-1] = Math.sqrt( (double)(nobs-i)/
                                      (double)(nobs*(nobs+2)) );
            }
        }

        return var;
    }

    /**
     * Sets the mean to the supplied value instead of the one calculated
     * from the series.
     */
    public void setMean(double mean) {
        this.xmean = mean;
    }

    public double getMean() {
        return this.xmean;
    }

    /**
     * Returns auto correlations of the provided data sequence, calculated
     * from the autocovariances.
     */
    public double[] getAutoCorrelations() {
        double[] var = new double[maxlag+1], corr = new double[maxlag+1];

        //autocovriance has to be calculated first
        try {
            //autocovariances are simple to get, just call the method above
            var = this.getAutoCovariances();
        }
        catch(Exception e) {}

        //now directly calculate corresponding autocorrelations too
        BLAS.dvcal(maxlag+1, 1/var[0], var, 0, 1, corr, 0, 1);

        return corr;
    }

    /** 
     * Returns autocovariances of the provided data sequence either using internal
     * mean (if it was previously set manually), or the internally calculated
     * series mean value.
     */
    public double[] getAutoCovariances() {
        double[] var = new double[maxlag+1];

        //first set the variance values to zero
        BLAS.set(maxlag+1, 0.0, var, 0);
        //initiate autocovariance summation
        for(int i=0; i <= maxlag; i++) {
            for(int j=1; j <= nobs-i; j++) {
                // Dividing by nobs rather than nobs-i gives the biased estimator that is usual for
                // autocovariances.
                var[i] = var[i] + (data[j-1]-xmean)*(data[j+i-1]-xmean)/nobs;
            }

            //the variance has to be positive
            if ((i == 0) && (var[0] < Double.MIN_VALUE))
                throw new LordaNoException("Autocorrelation", "Variance value is negative",
                                          "Autocovariance cannot be calculated");
        }

        return var;
    }

    /**
     * Returns only the value of variance, instead of the whole set of
     * variances.
     *
     * @return single double - values of the variance
     */
    public double getVariance() {
        double[] var = new double[maxlag+1];

        try {
            //variance is the 1st element of auto covariances
            var = this.getAutoCovariances();
        }
        catch(Exception e) {}

        return var[0];
    }

    /**
     * Returns partial auto-correlations of the provided data sequence,
     * calculated recursively from the autocorrelations.
     *
     * @return Array of partial-autocorrelations for the lags 1 to maxlag
     */
    public double[] getPartialAutoCorrelations() {
        // temp keeps the current coefficients in its first maxlag slots and uses the second maxlag
        // slots as scratch space while they are updated.
        double[] partauto = new double[maxlag], temp = new double[2*maxlag];
        double[] auto = new double[maxlag+1];

        try {
            auto = this.getAutoCorrelations();
        }
        catch(Exception e) {}

        temp[0] = auto[1]; // this is r(1)
        partauto[0] = auto[1];

        for(int k=2; k <= maxlag; k++) {
            //partial autocorrelation for the lag k
            temp[k-1] = auto[k] - BLAS.dot(k-1, temp, 0, 1, auto, 1, -1);
            temp[k-1] = temp[k-1]/(1 - BLAS.dot(k-1, temp, 0, 1, auto, 1, 1));
            partauto[k-1] = temp[k-1];

            // The new coefficients are built in scratch space first, because the update reads old
            // values that would otherwise already be overwritten.
            for(int j=1; j <= k-1; j++) {
                temp[maxlag + (j-1)] = temp[j-1] - partauto[k-1]*temp[k-1-j];
            }

            for(int j=1; j <= k-1; j++) {
                temp[j-1] = temp[maxlag+(j-1)];
            }
        }

        return partauto;
    }
}
