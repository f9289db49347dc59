package lordano.pse;

/**
 * Subclass of DeterministicError that simulates a simple sinusoidal stream of numbers.
 */
public class SinusoidalError extends lordano.pse.DeterministicError {
    /**
     * The pattern for the error
     */
    private double[] m_table;
    /**
     * The size of table m_table
     */
    private int m_length;
    /**
     * The current index in table
     */
    private int m_counter;

    /**
     * Instantiates a new sinusoidal error with the given table size and start index.
     */
    public SinusoidalError(int resolution, int start){
        m_length = resolution;
        m_counter = start;
        // One slot more than resolution: index 0 holds 0 and indices 1..resolution hold one sine
        // period.
        m_table = new double[resolution+1];
        int nvalues = resolution;
        double tstep = 2.0*Math.PI/(double)nvalues;
        // Sampling starts one step after -pi, so for resolution 4 the table is 0, -1, 0, 1, 0 (up
        // to rounding).
        double t = -Math.PI;

        m_table[0] = 0.0;

        for(int i=1;i<=nvalues;){
            t += tstep;
            m_table[i++] = Math.sin(t);
        }
    }

    /**
     * Resets the pattern to its beginning.
     */
    public void resetCounter(){
        m_counter = 0;
    }

    /**
     * Returns the next error value.
     */
    @Override
    public double nextDouble(){
        // Wraps at m_length, so the last table entry is never returned by nextDouble.
        if (m_counter == m_length){
            m_counter = 0;
        }
        return(m_table[m_counter++]);
    }

    @Override
    public double getCurrentValue(){
        // Reads the entry nextDouble will return next; at m_length this is the last table slot,
        // not the wrapped value.
        return(m_table[m_counter]);
    }

}
