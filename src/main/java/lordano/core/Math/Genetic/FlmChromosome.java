/*
 * Adapts a FilmStack to a JGAP chromosome: each calculated parameter of the stack becomes one
 * ParameterGene whose allele is that Parameter, so evolving the genes evolves the stack's
 * parameters. Cloning, random creation and pooled reuse attach a cloned FilmStack and rebuild the
 * genes from it through initGenes. synchronizeGenes re-links genes set from outside to the
 * same-named parameters of the stack. Fitness is cached in m_fitnessValue and computed lazily from
 * the configuration's fitness function whenever the cache holds a negative value; cleanup clears
 * it and hands the chromosome back to the configuration's pool when one exists.
 */
package lordano.core.Math.Genetic;

import java.util.List;

import org.jgap.BaseChromosome;
import org.jgap.Configuration;
import org.jgap.FitnessFunction;
import org.jgap.Gene;
import org.jgap.IChromosome;
import org.jgap.IChromosomePool;
import org.jgap.IGeneConstraintChecker;
import org.jgap.InvalidConfigurationException;
import org.jgap.RandomGenerator;

import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Math.Parameter;
import lordano.utils.LordaNoException;

/**
 * Describes chromosome containing filmstack
 */
public class FlmChromosome extends BaseChromosome {

  /**
   * Source of the genes: replacing it through setApplicationData rebuilds m_genes from its
   * calculated parameters.
   */
  private FilmStack m_applicationData;

  private List m_multiObjective;

  private Gene[] m_genes;

  private boolean m_isSelectedForNextGeneration;

  /**
   * Cached fitness; any negative value makes getFitnessValue recompute it through the fitness
   * function.
   */
  protected double m_fitnessValue = FitnessFunction.NO_FITNESS_VALUE;

  private IGeneConstraintChecker m_geneAlleleChecker = null;

  /**
   * Leaves m_genes null, so size() reports 0 until setApplicationData or setGenes supplies genes.
   */
  public FlmChromosome(Configuration a_configuration) throws InvalidConfigurationException {
	  super(a_configuration);
  }

  /**
   * Creates new chromosome linked to filmstack
   * Note: filmstack parameters will be linked to genes
   * @param a_configuration Configuration
   * @param flm FilmStack
   */
  public FlmChromosome(Configuration a_configuration, FilmStack flm) throws InvalidConfigurationException {
	  this(a_configuration);
	  m_applicationData = flm;
	  initGenes();
  }

  /**
   * Builds one gene per calculated parameter, in list order, and hands each gene the Parameter
   * itself as its allele; a null or empty list throws instead of producing a chromosome without
   * genes.
   */
  private void initGenes() throws InvalidConfigurationException {
	  List c = m_applicationData.getCalcParameters();
	  if (c != null && !c.isEmpty()){
		  int size = c.size();
		  m_genes = new ParameterGene [size];
		  for (int i = 0; i < size; i++) {
			  Parameter p = (Parameter)c.get(i);
			  m_genes[i] = new ParameterGene(getConfiguration());
			  m_genes[i].setAllele(p);
		  }
	  } else {
		  throw new LordaNoException("Genetic algorithm problem:", "Cannot create filmstack chromosome", "No calculated parameters defined in filmstack");
	  }
  }

  /**
   * Any failure is swallowed, including an argument that is not a FilmStack or a stack without
   * calculated parameters, so the caller gets no signal and the previous genes may remain.
   */
  public void setApplicationData(Object appData) {
      try {
    	  m_applicationData = (FilmStack) appData;
          initGenes();
      }
      catch (Exception e) {}
  }

  public Object getApplicationData() {
      return m_applicationData;
  }

  /**
   * There is no bounds or null check: an index outside the genes, or a chromosome created without
   * a FilmStack, throws.
   */
  public synchronized Gene getGene(int index) {
      return m_genes[index];
  }

  /**
   * Linear search that returns the first gene whose Parameter has the given name, or null when
   * none matches.
   */
  public ParameterGene getGene(String name) {
	  ParameterGene pg = null;
	  for (int i = 0; i < m_genes.length;i++ ) {
		  if (name.equals(((Parameter)m_genes[i].getAllele()).getName())) {
			  pg = (ParameterGene) m_genes[i];
			  break;
		  }
	  }
	  return pg;
  }
  public synchronized Gene[] getGenes() {
      return m_genes;
  }

  public int size() {
      if (m_genes == null) {
          return 0;
      }
      return m_genes.length;
  }

  public void setConstraintChecker(IGeneConstraintChecker a_constraintChecker) throws InvalidConfigurationException {
      verify(a_constraintChecker);
      m_geneAlleleChecker = a_constraintChecker;
  }

  public IGeneConstraintChecker getConstraintChecker() {
      return m_geneAlleleChecker;
  }

  /**
   * For each gene, looks up the stack parameter of the same name. When it is a distinct object
   * that equals the gene's Parameter, the gene's state is copied into it and it becomes the
   * allele, so afterwards the stack and the gene share one object. Genes with no matching stack
   * parameter are left as they are.
   */
  public void synchronizeGenes() {
	  for (int i = 0; i < m_genes.length; i++) {
		  Parameter p = (Parameter) m_genes[i].getAllele();
		  Parameter pl;
		  if ((pl = m_applicationData.getParameterByName(p.getName(), true)) != null) {
			  if (p == pl)
				  continue;
			  if (pl.equals(p)) {
				  pl.copyFrom(p);
				  m_genes[i].setAllele(pl);
			  }
		  }
	  }
  }
  /**
   * The array is stored before verification, so a rejecting constraint checker throws with the new
   * genes already in place; synchronization runs only after verification passes.
   */
  public void setGenes(Gene[] a_genes) throws InvalidConfigurationException {
      m_genes = a_genes;
      verify(getConstraintChecker());
      synchronizeGenes();
  }

  /**
   * Ignores negative values and changes of 1e-7 or less: with a cached 0.5, a new value of
   * 0.50000005 leaves 0.5 in place. Resetting the cache to a negative value needs
   * setFitnessValueDirectly.
   */
  public void setFitnessValue(double fitnessValue) {
	  if (fitnessValue >= 0 && Math.abs(m_fitnessValue - fitnessValue) > 1e-07)
		  m_fitnessValue = fitnessValue;
  }

  public void setFitnessValueDirectly(double a_newFitnessValue) {
	  m_fitnessValue = a_newFitnessValue;
  }

  public double getFitnessValueDirectly() {
      return m_fitnessValue;
  }

  /**
   * Without a configuration or a fitness function, the cached value is returned unchanged.
   */
  protected double calcFitnessValue() {
      FitnessFunction fitnessFunction;
      if (getConfiguration() != null
          && (fitnessFunction = getConfiguration().getFitnessFunction()) != null) {
          m_fitnessValue = fitnessFunction.getFitnessValue(this);
      }
      return m_fitnessValue;
  }

  /**
   * Zero counts as an already computed value; only negative values trigger calcFitnessValue.
   */
  public double getFitnessValue() {
      if (m_fitnessValue >= 0) {
          return m_fitnessValue;
      }
      else {
          return calcFitnessValue();
      }
  }

  public void setIsSelectedForNextGeneration(boolean a_isSelected) {
      m_isSelectedForNextGeneration = a_isSelected;
  }

  public boolean isSelectedForNextGeneration() {
      return m_isSelectedForNextGeneration;
  }

  /**
   * Genes are cleaned up only when there is no pool, because a released chromosome can be handed
   * out again by clone or randomInitialChromosome.
   */
  public void cleanup() {
      if (getConfiguration() == null) {
          throw new IllegalStateException("The active Configuration object must " +
                                          "be set on this Chromosome prior to " +
                          "invocation of the cleanup() method."
          );
      }
      getConfiguration().getFitnessFunction();
      // Reset fitness value to "NoValue" to indicate fitness is no longer valid.
      // ---------------------------------------------------------------------
      m_fitnessValue = FitnessFunction.NO_FITNESS_VALUE;
      m_isSelectedForNextGeneration = false;
      // Put the unused chromosome back in the pool.
      // -------------------------------------------
      IChromosomePool pool = getConfiguration().getChromosomePool();
      if (pool != null) {
          pool.releaseChromosome(this);
      }
      else {
          // This chromosome is no longer used -> call genes' cleanup().
          // -----------------------------------------------------
          for (int i = 0; i < size(); i++) {
              m_genes[i].cleanup();
          }
      }
  }

  /**
   * A chromosome taken from the pool receives a clone of this FilmStack, which rebuilds its genes
   * through setApplicationData; otherwise a new chromosome is built on such a clone. Fitness and
   * the selection flag are not copied. Setting the constraint checker verifies the clone's genes,
   * and any failure surfaces as an IllegalStateException carrying only the cause's message.
   */
  public synchronized Object clone() {
      if (getConfiguration() == null) {
          throw new IllegalStateException("The active Configuration object must " +
                                          "be set on this Chromosome prior to " +
                                          "invocation of the clone() method."
          );
      }
      FlmChromosome clone = null;
      try {
          IChromosomePool pool = getConfiguration().getChromosomePool();
          if (pool != null) {
        	  clone = (FlmChromosome) pool.acquireChromosome();
              if (clone != null) {
            	  clone.setApplicationData(m_applicationData.clone());
              }
          }
          if(clone == null) {
        	  clone = new FlmChromosome(getConfiguration(), (FilmStack) m_applicationData.clone());
          }
          clone.setConstraintChecker(this.getConstraintChecker());
      } catch (Exception ex) {
          throw new IllegalStateException(ex.getMessage());
      }

      return clone;
  }

  /**
   * Locks the settings first. A pooled chromosome gets a cloned FilmStack, random gene values and
   * an unset fitness, and is returned as it is. Otherwise the configuration's sample chromosome
   * itself is given a cloned stack and randomized, and a new FlmChromosome is built on that stack.
   * Exceptions are swallowed, and null is returned only when no chromosome was obtained.
   */
  public IChromosome randomInitialChromosome(Configuration a_configuration) throws InvalidConfigurationException {
      if (a_configuration == null) {
          throw new IllegalArgumentException("Configuration instance must not be null");
      }
      IChromosome sampleChromosome = null;
      try {
          a_configuration.lockSettings();
          IChromosomePool pool = a_configuration.getChromosomePool();
          if (pool == null || (sampleChromosome = pool.acquireChromosome()) == null) {
              sampleChromosome = a_configuration.getSampleChromosome();
              sampleChromosome.setFitnessValue(FitnessFunction.NO_FITNESS_VALUE);
              sampleChromosome.setApplicationData((FilmStack)m_applicationData.clone());
              Gene[] sampleGenes = sampleChromosome.getGenes();
              RandomGenerator generator = a_configuration.getRandomGenerator();
              for (int i = 0; i < sampleGenes.length; i++) {
                  sampleGenes[i].setToRandomValue(generator);
              }
          }
          else {
              sampleChromosome.setApplicationData(m_applicationData.clone());
              Gene[] sampleGenes = sampleChromosome.getGenes();
              RandomGenerator generator = a_configuration.getRandomGenerator();
              for (int i = 0; i < sampleGenes.length; i++) {
                  sampleGenes[i].setToRandomValue(generator);
              }
              sampleChromosome.setFitnessValueDirectly(FitnessFunction.NO_FITNESS_VALUE);
              return sampleChromosome;
          }
      } catch (Exception ex) {

      }
      if (sampleChromosome == null)
    	  return null;

      return new FlmChromosome(a_configuration, (FilmStack)sampleChromosome.getApplicationData());
  }

  /**
   * Orders first by gene count (3 genes against 5 gives -2), then by the first gene that differs,
   * and finally only by whether each side has application data; the contents of the FilmStacks are
   * never compared.
   */
  public int compareTo(Object o) {
      if (o == null) {
          return 1;
      }
      int i, c;
      int listSize = size();
      IChromosome other = (IChromosome) o;
      Gene[] genes = other.getGenes();
      if (other.size() != listSize) {
          return size() - other.size();
      }
      for (i = 0; i < listSize; i++) {
          if ( (c = m_genes[i].compareTo(genes[i])) != 0) {
              return c;
          }
      }
      if (getApplicationData() == null) {
          if (other.getApplicationData() == null) {
              return 0;
          }
          else {
              return -1;
          }
      }
      else if (other.getApplicationData() == null) {
          return 1;
      }
      return 0;
  }

  /**
   * Answers only for requests whose return type is exactly FlmChromosome; perform then ignores its
   * arguments and returns a random chromosome for this chromosome's configuration.
   */
  public boolean isHandlerFor(Object a_FortType, Class a_MethodReturnType) {
      if (a_MethodReturnType == FlmChromosome.class) {
          return true;
      }
      return false;
  }

  public Object perform(Object ind, Class a_MethodReturnType, Object a_params) throws InvalidConfigurationException {
	  return randomInitialChromosome(getConfiguration());
  }

  /**
   * Checks each gene in order, passing null as the value and this chromosome as the context; the
   * first rejection throws. With a null checker or no genes, nothing is checked.
   */
  protected void verify(IGeneConstraintChecker a_checker) throws InvalidConfigurationException {
      if (a_checker != null && getGenes() != null) {
          int index = 0;
          int size = getGenes().length;
          while (index < size) {
              Gene gene = getGene(index);
              // Let the constraint checker do the verification.
              // This chromosome is passed as third parameter, the second
              // parameter is null.
              // -------------------------------------------------------------
              if (!a_checker.verify(gene, null, this, index)) {
                  throw new InvalidConfigurationException("The gene type " +
                          gene.getClass().getName() +
                          " is not allowed to be used in the chromosome due to " +
                          "the constraint checker used."
                          );
              }
              index++;
          }
      }
  }
}
