package lordano.core.Math.Genetic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.jgap.Configuration;
import org.jgap.IChromosome;
import org.jgap.Population;
import org.junit.BeforeClass;
import org.junit.Test;

import lordano.core.CoreTestSupport;
import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.Homogen;
import lordano.core.Ellipsometry.NoDispRI;
import lordano.core.Math.Parameter;

/**
 * The genetic classes on a film stack as GeneticPrepareCalcDialog prepares them: the stack's
 * calculated parameters become genes, a grid population is generated over their constraints and
 * chromosomes are ranked by ElliFitnessEvaluator (smaller is fitter).
 */
public class GeneticPopulationTest {

	@BeforeClass
	public static void setUp() {
		CoreTestSupport.init();
	}

	@Test
	public void gridPopulationOverThickness() throws Exception {
		FilmStack flm = new FilmStack(new NoDispRI(1.0, 0.0), new NoDispRI(3.88, 0.02));
		flm.addLayer(new Homogen(new NoDispRI(1.46, 0.0), 1000.0));
		Parameter thickness = flm.getLayer(0).getThicknessParam();
		thickness.setCalculate(true);
		thickness.setConstraintMin(500.0);
		thickness.setConstraintMax(1500.0);

		Configuration.reset();
		GenConfiguration conf = new GenConfiguration();
		FlmChromosome sample = new FlmChromosome(conf, flm);
		assertEquals(1, sample.size());
		conf.setSampleChromosome(sample);
		conf.setPopulationSize(6);

		ParameterPopulationGenerator grid = new ParameterPopulationGenerator(
				((Parameter) sample.getGene(0).getAllele()));
		grid.setNumPoints(5);
		Population population = new PopulationGenerator(conf, new ParameterPopulationGenerator[] {grid})
				.generateInitialPopulation();

		assertEquals(6, population.size()); // 5 grid points and the starting chromosome
		List<Double> values = new ArrayList<>();
		for (int i = 0; i < 5; i++) {
			FlmChromosome c = (FlmChromosome) population.getChromosome(i);
			assertNotSame(flm, c.getApplicationData());
			values.add(((Parameter) c.getGene(0).getAllele()).getValue());
		}
		assertEquals(List.of(500.0, 750.0, 1000.0, 1250.0, 1500.0), values);
		assertEquals(1000.0, thickness.getValue(), 0.0); // the program's stack is left as it was

		IChromosome a = population.getChromosome(0), b = population.getChromosome(1);
		a.setFitnessValue(2.0);
		b.setFitnessValue(5.0);
		ElliFitnessEvaluator evaluator = (ElliFitnessEvaluator) conf.getFitnessEvaluator();
		assertTrue(evaluator.isFitter(a, b));
		assertFalse(evaluator.isFitter(b, a));
	}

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
