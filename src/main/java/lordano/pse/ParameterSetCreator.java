/*
 * Steps through every combination of grid points of the given variables, like an odometer.
 * MultiCounter keeps one index per variable. Each next() advances the counter and writes every
 * variable's value at its index into the parameter with the same position. Parameters must
 * therefore be aligned with variables and be at least as many. The total count is the product of
 * the variables' point counts.
 */
package lordano.pse;

import org.apache.log4j.Category;

import lordano.core.Math.Parameter;
import lordano.core.Math.Variable;
import lordano.utils.Handler;

public class ParameterSetCreator
{
    private Parameter[] parameters;
    private Variable[] variables;
    private MultiCounter counter;
    private static Category logger = Category.getInstance("lordano.pse.ParameterSetCreator");

    public ParameterSetCreator(Variable[] variables, Parameter[] parameters)
    {
        this.variables = variables;
        this.parameters = parameters;
        initCounter();
    }

    public void reset()
    {
        counter.reset();
    }

    /**
     * Limits are inclusive indices: point counts 3 and 2 give limits {2,1} and a total of 6. A
     * variable with zero points makes the total 0, so hasMore is false from the start.
     */
    private void initCounter()
    {
        int size = variables.length;
        int[] min = new int[size];
        int[] max = new int[size];
        int totalCount= 1;

        for (int i = 0; i < size; i++)
        {
            min[i] = 0;
            max[i] = variables[i].getNumPoints() - 1;
            totalCount*= variables[i].getNumPoints();
        }

        counter = new MultiCounter(min, max,totalCount);
    }

    public boolean hasMore()
    {
        return counter.hasMore();
    }

    /**
     * Returns the 1-based number of the combination just applied to the parameters. Returns 0
     * without touching the parameters once all combinations are used.
     */
    public int next()
    {
        if (!counter.hasMore())
            return 0;

        int[] pos = counter.next();

        for (int i = 0; i < pos.length; i++)
        {
            parameters[i].setValue(variables[i].getValue(pos[i]));
        }

        return counter.getCurrentCount();
    }

    /**
     * Returns a copy, so callers cannot move the live counter.
     */
    public int[] getCounterStatus()
    {
        return counter.getCounter();
    }

    public int getTotalNumber()
    {
        return counter.getTotalCount();
    }

    public class MultiCounter
    {
        private int[] counts;
        private int[] limits;
        private int current;
        private int total;
        private int size;

        protected MultiCounter(int[] min, int[] max, int totalCounts)
        {
            // The min array is kept, not copied, and next() returns this same array. A caller
            // holding an earlier result sees it change on later calls.
            counts = min;
            limits = max;
            total = totalCounts;
            size = counts.length;
            current = 0;
        }

        protected int getCurrentCount()
        {
            return current;
        }

        protected int getTotalCount()
        {
            return total;
        }

        protected void reset()
        {
            current = 0;

            for (int i = 0; i < size; i++)
                counts[i] = 0;
        }

        protected int[] getCounter()
        {
            int[] current = new int[counts.length];
            System.arraycopy(counts, 0, current, 0, counts.length);
            return current;
        }

        protected boolean hasMore()
        {
            if (current < total)
                return true;
            else
                return false;
        }

        /**
         * The first call returns the all-zero start without advancing any digit. Each later call
         * raises the lowest digit that is below its limit and zeroes the digits before it. With
         * limits {2,1} the sequence is {0,0},{1,0},{2,0},{0,1},{1,1},{2,1}.
         */
        protected int[] next()
        {
            if (current == 0)
            {
                current++;
                return counts;
            }

            for (int i = 0; i < size; i++)
            {
                if (counts[i] < limits[i])
                {
                    counts[i]++;
                    current++;
                    return counts;
                }
                else
                    counts[i] = 0;
            }

            // Reached only when every digit was at its limit; all digits have then wrapped to
            // zero, and hasMore already reports false because current equals total.
            return counts;
        }
    }

    /**
     * Demo: three variables of three points each, so it logs 27 combinations.
     */
    public static void main(String[] args)
    {
        int size = 3;
        Variable var[] = new Variable[3];
        Parameter[] parameters = new Parameter[3];
        for (int i = 0; i < size;i++)
        {
            var[i] = new Variable("var_" + String.valueOf(i));
            var[i].setMinValue(2.0, 0);
            var[i].setMaxValue(6.0, 0);
            var[i].numPoints = 3;
            parameters[i] = new Parameter("param_" + String.valueOf(i), 0.0);
        }

        Handler.instance().configureLog();

        ParameterSetCreator psc = new ParameterSetCreator(var, parameters);

        while(psc.hasMore())
        {
            int status = psc.next();
            logger.info("Current counter Status= " + status);

            for (int i = 0; i < 3; i++)
            {
              logger.info("Parameter " + i + " = " + parameters[i].getValue());
            }
        }

    }
}
