package lordano.core.Math.Genetic;

import org.jgap.RandomGenerator;

import lordano.core.Math.Parameter;

/**
 * Generates random/grid population of parameter values
 * Holds pointer on parameter to be changed
 */
public class ParameterPopulationGenerator {

	/** Property 'GridScan' */
	public static final int GRID = 0;
	/** Property 'Random' - purely random values of parameter */
	public static final int RANDOM = 1;
	/** Property 'Roulette' - grid with small random deviations */
	public static final int ROULLETTE = 3;
	/** Property 'RandomGrid' */
	public static final int RANDOM_GRID = 2;
	
	/**
	 * Parameter to be transformed
	 * Not thread-safe reference - limitation!
	 */
	private Parameter parameter;
	
	/**
	 * Type of scan
	 * 0: grid scan; 1: random scan; 2: random scan over grid; 3: grid "Roulette"; 
	 */
	private int generationType;
	
	/**
	 * Random number generator
	 */
	private RandomGenerator randomGenerator;
	
	/**
	 * Counter increased when getNextValue function called
	 * used to guarantee uniqueness of new value
	 * for grid or random scan
	 */
	private int counter; 	
	
	/**
	 * Number of points for grid
	 */
	private int numPoints;
	
	
	/**
	 * Constant step calculated from min,max values
	 */
	private double step;
    
	/**
	 * Constructor for generation of single parameter
	 * Population built in PopulationGenerator class
	 * 
	 * @param param parameter to take value from or set
	 */
	public ParameterPopulationGenerator(Parameter param)
	{
		this.parameter = param;
	}
	
	/**
	 * Gets used parameter
	 * 
	 * @return param
	 */
	public Parameter getParameter() {
		return this.parameter;
	}
	
	/**
	 * Get type of scan for this parameter
	 * 
	 * @return type of scan
	 */
	public int getGenerationType()
	{
		return this.generationType;
	}

	
	/**
	 * Checks whether the given type of scan is configured
	 * 
	 * @param type type of scan
	 * @return true if configured type equals given type
	 */
	public boolean isType(int type)
	{
		if (this.generationType == type)
			return true;
		else return false;
	}
	
	/**
	 * Activate or deactivate specified property
	 * Configuration: 0: grid scan; 1: random scan; 2: scan over grid
	 * 
	 * @param property
	 * @param active
	 */
	public void setGenerationType(int property, boolean active) 
	{		
		if (active == true)
		{
			// RANDOM combined with GRID
			if (property == RANDOM && this.generationType == GRID ||
				this.generationType == RANDOM && property == GRID)
				this.generationType = RANDOM_GRID;	
			else
				this.generationType = property;
		}
		
		else
		{
			// Turning off one half of RANDOM_GRID keeps the other half. Turning off any other type
			// falls back to GRID.
			if (this.generationType == RANDOM_GRID)
			{
				if (property == GRID)
					this.generationType = RANDOM;
				else if (property == RANDOM)
					this.generationType = GRID;		
			}
			else
				this.generationType = GRID;
		}
	}
	
	/**
	 * @return String parameter name
	 */
	public String getParameterName()
	{
		return this.parameter.getName();
	}
	
	/**
	 * Set random generator instance
	 * 
	 * @param randomGenerator
	 */
	public void setRandomGenerator(RandomGenerator randomGenerator)
	{
		this.randomGenerator = randomGenerator;
	}
	
	/**
	 * return RandomGenerator instance
	 * @return randomGenerator
	 */
    public RandomGenerator getRandomGenerator()
	{
    	return this.randomGenerator;
	}
	
    /**
     * Reset counter
     */
    public void reset()
    {
    	// Clearing step makes the next call recompute it from the current constraints and
    	// numPoints. The grid sequence also restarts at min.
    	counter = 0;
    	step = 0.0;
    }
    
	/**
	 * Set number of grid scan points
	 * @param numpoints number of points for grid
	 */
	public void setNumPoints(int numpoints) 
	{
		this.numPoints = numpoints;
	}
	
	/**
	 * Get number of scan points
	 * @return number of points
	 */
	public int getNumberPoints()
	{
		return this.numPoints;
	}
	
	
	/**
	 * Get next value for this parameter depending on configured type of scan
	 * GRID: build according to counter
	 * RANDOM: build randomly
	 * RANDOM GRID and ROULETTE build randomly over grid
	 * 
	 * @return double value next value of parameter	
	 */
	public double getNextValue()
	{
		// An unknown generation type yields 0.0.
		double newValue= 0.0;
		
		// grid scan
		if (this.generationType == GRID)
		{
			newValue = nextSequentialValue();
		}
		
		// random scan
		else if(this.generationType == RANDOM)
		{
			double randAmpl = this.randomGenerator.nextDouble();
			// Uniform over [min, max).
			newValue = randAmpl * (this.parameter.getConstraintMax() - this.parameter.getConstraintMin())
			            + this.parameter.getConstraintMin();
		}
		
		// roulette scan
		else if(this.generationType == ROULLETTE)
		{
			// 10x more scan points than grid
			this.randomGenerator.nextDouble();
			// The discarded draw above means each roulette value consumes two random draws. The
			// index runs from 0 to (numPoints - 1) * 10.
			int random = (int)(((this.numPoints - 1) * 10 + 1) * randomGenerator.nextDouble());
			
			// step is computed once per reset. numPoints must be at least 2, otherwise the divisor
			// is zero.
			if (step == 0.0)
			{
				step = (this.parameter.getConstraintMax() - this.parameter.getConstraintMin())
				   / (this.numPoints - 1);
			}
			
			// Values fall on a grid ten times finer than step. For example, min 0, max 10 and
			// numPoints 6 give step 2, so values are multiples of 0.2 above 0.
			newValue = this.parameter.getConstraintMin() + random * step 
			            / 10.0;
		}		
		
		
		// scan over grid
		else if(this.generationType == RANDOM_GRID)
		{
			double gridVal = nextSequentialValue();	
			double randAmpl = this.randomGenerator.nextDouble();		
			
			// At the top grid point the random offset is subtracted so the value stays at or below
			// max. Every other point moves up by less than one step.
			if (gridVal > this.parameter.getConstraintMax() - step / 2)
				newValue = gridVal - step * randAmpl;
			else 
				newValue = gridVal + step * randAmpl;
		}
		
		
		return newValue;
	}
	
	
	/**
	 * Private function returns next parameter value according to number of steps
	 * from parameter min to parameter max, returns approriate value and
	 * increases counter
	 * 
	 * @return newValue new parameter value
	 */
	private double nextSequentialValue()
	{
		// first time step is calculated
		if (step == 0.0)
		{
			this.step = (this.parameter.getConstraintMax() - this.parameter.getConstraintMin())
			   / (this.numPoints - 1);
		}
		
		// For example, min 1, max 3 and numPoints 5 give step 0.5 and the values 1, 1.5, 2, 2.5,
		// 3. counter keeps growing until reset().
		double newValue = this.parameter.getConstraintMin() + 
		            step * (double)this.counter;
		
		this.counter ++;
		
		return newValue;
	}
	

}
