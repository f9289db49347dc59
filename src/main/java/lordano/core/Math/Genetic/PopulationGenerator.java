package lordano.core.Math.Genetic;

import org.apache.commons.lang.ArrayUtils;
import org.jgap.Configuration;
import org.jgap.Population;

import lordano.core.Math.Parameter;
import lordano.ui.dialog.MiniProgressPanel;
import lordano.utils.LordaNoException;

/**
 * Generates initial random/grid population for GA optimization
 * Uses set of configured ParameterPopulationGenerator
 */
public class PopulationGenerator {
	
	/** JGAP configuration */
	private Configuration configuration;	
		
	/** Set of generator for all active parameters */
	private ParameterPopulationGenerator[] generators;	
		
	/** Names of parameters used */
	private String[] names;
	
	/** Number of scan points for each parameter */
	private int[] pointCounts;
	
	/** Number of all points */
	private int totalPoints;
    
	
	/** Pointer on progress panel to show progress */
	private MiniProgressPanel progressPanel;
	
	
	/**
	 * Intializes initial population generator
	 * 
	 * @param configuration JGAP configuration set
	 * @param generators list of generators for each parameter
	 */
	public PopulationGenerator(Configuration configuration, ParameterPopulationGenerator[] generators) {

		this.configuration = configuration;
		this.generators = generators;
		
		// generators must be assigned before the grid is built.
		this.initParameterGrid();
	}	
	
	
	
	
	/**
	 * Initialize Grid structure
	 */
	private void initParameterGrid() {
		
		// error will be catched inside
		try {
		
			this.names = new String[generators.length];
			this.pointCounts = new int[generators.length];
			totalPoints = 1;
	
			for (int i=0; i<generators.length; i++) {
				
				this.names[i] = generators[i].getParameter().getName();
				this.pointCounts[i] = generators[i].getNumberPoints();
				// totalPoints is the product of all point counts. For example, counts 4, 5 and 2
				// give 40. Any zero count gives no grid points.
				totalPoints *= pointCounts[i];
			}
		} 
		catch (Exception e) {
			// Any failure, such as a null generator or parameter, is rethrown as LordaNoException.
			throw new LordaNoException("Exception initializing parameter grid",
					e.getMessage(), "Population generation stopped");
		}
		
	}
	
	
	/**
	 * Build chromosome structure
	 * GRID - scans over grid
	 * 
	 * @param chromosome initial chromosome with well-defined structure
	 * @param gridIndices indices of parameters to set
	 * @return chromosome Result chromosome with values set
	 */
	private FlmChromosome buildChromosome(FlmChromosome chromosome, int[] gridIndices) {

		// clone chromosome
		FlmChromosome newchromosome = (FlmChromosome) chromosome.clone();

		// fill chromosome
		for (int i = 0; i < gridIndices.length; i++) {
			
			// Genes are looked up by parameter name, so the sample chromosome must hold a gene for
			// every name.
			ParameterGene gene = newchromosome.getGene(names[gridIndices[i]]);
			double value = generators[gridIndices[i]].getNextValue();
							
			((Parameter)gene.getAllele()).setValue(value);
		}
		
		return newchromosome;
	}

	/**
	 * Sets pointer on panel to show scan progress
	 * 
	 * @param progress
	 */
	public void setProgress(MiniProgressPanel progress)
	{
		this.progressPanel = progress;
	}

	
	/**
	 * Generates initial population of RANDOM/GRID determination distribution
	 * over a set of configured parameters and their constraints.
	 * 
	 * @return actual generated Population
	 */
	public Population generateInitialPopulation() {
		
		Population population;
		
		try {
			// The population is sized for the grid. One more chromosome, the unchanged sample, is
			// added after the loop.
			population = new Population(configuration, this.totalPoints);
			
			FlmChromosome sampleChromosome = (FlmChromosome) configuration
					.getSampleChromosome();
			
			int[] gridIndices = null;
			
			// set progress range
			if (this.progressPanel != null)
				this.progressPanel.setMax(this.totalPoints);
			
			// add parameter indices while point number is below their grid breakpoint
			for (int j = 0; j < this.totalPoints; j++) {
				
				// breakpoint is the running product of point counts. When every count is at least
				// 1, the first pass already adds every index, so each chromosome asks every
				// generator for a value.
				int breakpoint = 1;
				
				for (int i = 0; i < generators.length; i++) {
					
					breakpoint *= generators[i].getNumberPoints();
					
					if (j < breakpoint &&
							(gridIndices == null || gridIndices.length < i + 1)){
						gridIndices = ArrayUtils.add(gridIndices, i);
					}	
				}
				
				// Each chromosome starts as a clone of the sample. Every generator call advances
				// that generator's own sequence.
				population.addChromosome(buildChromosome(sampleChromosome,
						gridIndices));								
				
				// refresh progress every tenth chromosome
				if (this.progressPanel != null && (j + 1)%10 == 0)
					this.progressPanel.updateQuick("Generating population...", j + 1);
				
			}

			// also add a starting chromosome
			population.addChromosome((FlmChromosome) sampleChromosome.clone());
			

		} catch (Exception e) {
			// Failures are rethrown as LordaNoException, and the finally block still resets the
			// progress panel.
			throw new LordaNoException("Exception during population generation",
					e.getMessage(), "Operation stopped");
		}
		finally {
			
			// reset progress panel
			if (this.progressPanel != null)
				this.progressPanel.reset();
		}
		
		return population;
	}

}
