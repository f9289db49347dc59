package lordano.core.Math.Genetic;

import org.jgap.FitnessEvaluator;
import org.jgap.IChromosome;

public class ElliFitnessEvaluator
    implements FitnessEvaluator {
	public ElliFitnessEvaluator() {
		
	}
	/**
	 * compare two fitness values
	 * @param newfitvalue double
	 * @param oldfitvalue double
	 * @return boolean true if newfitvalue better oldfitvalue
	 */
	public boolean isFitter(double newfitvalue, double oldfitvalue) {
		if (newfitvalue < oldfitvalue)
			return true;
		return false;
	}
	
  /**
   * Same ordering as isFitter(double, double): the chromosome with the smaller value wins.
   */
  public boolean isFitter(IChromosome a_chrom1, IChromosome a_chrom2) {
	  if ( a_chrom1.getFitnessValue() < a_chrom2.getFitnessValue())
		  return true;
	  else
		  return false;
  }
}
