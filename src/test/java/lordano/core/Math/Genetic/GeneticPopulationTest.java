package lordano.core.Math.Genetic;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import lordano.core.Math.Parameter;

/** The generation type of a parameter's population generator. */
public class GeneticPopulationTest {

	/** Grid and random together scan randomly within each grid cell; switching one off keeps the other. */
	@Test
	public void combinedGenerationType() {
		ParameterPopulationGenerator g = new ParameterPopulationGenerator(new Parameter("d", 1.0));
		g.setGenerationType(ParameterPopulationGenerator.RANDOM, true);
		assertEquals(ParameterPopulationGenerator.RANDOM_GRID, g.getGenerationType());
		g.setGenerationType(ParameterPopulationGenerator.GRID, false);
		assertEquals(ParameterPopulationGenerator.RANDOM, g.getGenerationType());
	}
}
