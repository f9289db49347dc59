/*
 * Wraps another Colt distribution and rescales each of its draws according to a correlation
 * factor. getRandomType() reports which kind of distribution is wrapped, and toString() adds the
 * correlation value.
 */
package lordano.pse;

import cern.jet.random.AbstractDistribution;
import cern.jet.random.BreitWigner;
import cern.jet.random.Normal;
import cern.jet.random.Uniform;

public class CorrelatedError extends AbstractDistribution {

    AbstractDistribution m_randError;
    double m_sqrt_pts;
    double m_correlation;

    /**
     * This class is used to generate correlated errors
     * @param randomError AbstractDistribution
     * @param correlation Double - 0 is perfectly uncorrelated, 1 is perfectly correlated
     * @param points Int
     */
    public CorrelatedError(AbstractDistribution randomError, double correlation, int points) {

        m_randError = randomError;
        m_correlation = correlation;
        m_sqrt_pts = Math.sqrt(points);
    }



     public double nextDouble() {

         double value = m_randError.nextDouble();
           // A nonzero correlation scales the draw by 1/sqrt(1 - correlation). For example, at
           // 0.75 the divisor is sqrt(0.25) = 0.5, so each draw is doubled. At 0 the draw is
           // returned unchanged.
           if (m_correlation != 0)
               value = value / Math.sqrt(1-m_correlation);

         return value;
     }

     public void setPoints(int Points){
         m_sqrt_pts = Math.sqrt(Points);
      }

      public void setCorrelation(double corr) {
         m_correlation = corr;
      }

      public double getCorrelation() {
          return m_correlation;
      }



     public String getRandomType(){
         // Any wrapped type other than Uniform or BreitWigner is reported as "Normal".
         String tmp = "Normal";
         if (m_randError instanceof Normal){
             tmp = "Normal";
         } else if (m_randError instanceof Uniform){
             tmp = "Uniform";
         }else if (m_randError instanceof BreitWigner){
             tmp = "Cauchy";
         }
         return tmp;
    }


    public String toString() {
        return "Correlated " + m_randError.toString() +" Corr= "+ String.valueOf(m_correlation);
    }

}
