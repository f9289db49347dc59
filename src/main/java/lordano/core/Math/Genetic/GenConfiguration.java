package lordano.core.Math.Genetic;

import org.apache.log4j.Category;
import org.jgap.Configuration;
import org.jgap.event.EventManager;
import org.jgap.impl.ChromosomePool;
import org.jgap.impl.CrossoverOperator;
import org.jgap.impl.MutationOperator;
import org.jgap.impl.StockRandomGenerator;
import org.jgap.impl.ThresholdSelector;

import lordano.utils.LordaNoException;

/**
 * GenConfiguration describe default configuration parameters for genetic algorithm
 */
public class GenConfiguration extends Configuration {
	private static final Category log = Category.getInstance(GenConfiguration.class.getName());

  // minimum number of evolutions
  private int m_minEvolutions;
  // maximum number of evolutions
  private int m_maxEvolutions;

  private double m_threholdFitness;

  private int m_maxCycles;

  public GenConfiguration() {
    super();
    try {
      // Setting the default values.
      //============================
        m_minEvolutions = 1;
        // Evolution runs between 1 and 100 generations by default; see the minimum and maximum
        // evolution fields.
        m_maxEvolutions = 100;
        m_threholdFitness = 1.0;
        m_maxCycles = 1;


      // Use the stock RandomGenerator implementation.
      // ---------------------------------------------------------------
      setRandomGenerator(new StockRandomGenerator());
      // The event distributor for this configuration.
      // ---------------------------------------------
      setEventManager(new EventManager());
      // The natural selectors to be used.
      // ---------------------------------
      addNaturalSelector(new ThresholdSelector(this, 0.1d), true);
      // The population size may vary, but keeps at least 10 percent.
      // --------------------------------------------------------------------
      setKeepPopulationSizeConstant(false);
      // When the population size is allowed to vary, at least 10 percent of it is kept.
      setMinimumPopSizePercent(10);
      // The fitness evaluator.
      // ----------------------
      setFitnessEvaluator(new ElliFitnessEvaluator());
      // The chromosome pool.
      // --------------------
      setChromosomePool(new ChromosomePool());
      // The actual evolution/genetic operators.
      // ---------------------------------------
      addGeneticOperator(new CrossoverOperator(this));
      // The mutation rate 10 is passed straight to the mutation operator.
      addGeneticOperator(new MutationOperator(this, 10));
      // The gene/allele constraint checker is null for the default implementation.
      // --------------------------------------------------------------------------
    } catch (Exception e) {
    	log.error("Problem initializing gentic configuration", e);
    	// The exception is logged before it is rethrown, so the cause can be found in the log.
    	throw new LordaNoException("Problem initializing configuration", "This is internal problem", "Please check log file for details");
    }

  }

  public void setMinEvolutions(int evolution) {
    m_minEvolutions = evolution;
  }

  public void setMaxEvolutions(int evolution) {
    m_maxEvolutions = evolution;
  }

  public int getMinEvolutions() {
    return m_minEvolutions;
  }

  public int getMaxEvolutions() {
    return m_maxEvolutions;
  }

  public double getThreholdFitness() {
    return m_threholdFitness;
  }

  public void setThreholdFitness(double m_threholdFitness) {
    this.m_threholdFitness = m_threholdFitness;
  }

  public void setMaxCycles(int maxCycles) {
  }

  public int getMaxCycles() {
    return m_maxCycles;
  }

}
