package lordano.core.Math.Genetic;

import static org.junit.Assert.assertEquals;

import org.jgap.impl.StockRandomGenerator;
import org.junit.Test;

import lordano.core.Math.Parameter;

/** The generation type of a parameter's population generator. */
public class GeneticPopulationTest {

	/** Grid and random together scan randomly within each grid cell; switching one off keeps the other. */
	@Test
	public void combinedGenerationType() {
		ParameterPopulationGenerator g = new ParameterPopulationGenerator(new Parameter("d", 1.0));
		g.setGenerationType(ParameterPopulationGenerator.RANDOM, true);
		// The generator's default already includes GRID, so turning RANDOM on yields RANDOM_GRID.
		assertEquals(ParameterPopulationGenerator.RANDOM_GRID, g.getGenerationType());
		g.setGenerationType(ParameterPopulationGenerator.GRID, false);
		assertEquals(ParameterPopulationGenerator.RANDOM, g.getGenerationType());
	}

	/** Roulette values stay on the grid up to the maximum, even for the highest draw. */
	@Test
	public void rouletteStaysWithinMax() {
		Parameter p = new Parameter("d", 1.0);
		p.setConstraintMin(0.0);
		p.setConstraintMax(10.0);
		ParameterPopulationGenerator g = new ParameterPopulationGenerator(p);
		g.setGenerationType(ParameterPopulationGenerator.ROULLETTE, true);
		// Six points on 0..10 are 0, 2, 4, 6, 8 and 10. A draw just below 1 must give the last
		// one, not a value past the maximum.
		g.setNumPoints(6);
		g.setRandomGenerator(new StockRandomGenerator() {
			public double nextDouble() {
				return 0.999;
			}
		});
		assertEquals(10.0, g.getNextValue(), 1e-9);
	}
}
