package lordano.colorspaces;

/**
 * Parameter class to set the integration method
 */
public class IntegrationMethod {
    //-----------------------------------------------
    // Public Constants
    //-----------------------------------------------

    /**
     * Choose to use the rectangular Riemann sum
     */
    public static final int INTEGRAL_MODE_RECTANGULAR = 1;
    /**
     * Choose to use the trapezoidal Riemann sum
     */
    public static final int INTEGRAL_MODE_TRAPEZOID = 2;
    /**
     * Use the Simpsons Rule
     */
    public static final int INTEGRAL_MODE_SIMPSONS = 3;

    //-----------------------------------------------
    // Public Instances
    //-----------------------------------------------
    /**
     * Rectangular Riemann sum method for numerical integration
     */
    public static IntegrationMethod INTEGRAL_RECTANGULAR = null;
    /**
     * Trapezoidal Riemann sum method for numerical integration
     */
    public static IntegrationMethod INTEGRAL_TRAPEZOID = null;
    /**
     * Simpson's Rule for numerical integration
     */
    public static IntegrationMethod INTEGRAL_SIMPSONS = null;



    /**
     * Runs after the mode constants are defined, so each shared instance carries its matching
     * mode. The private constructor means these three are the only instances.
     */
    static
    {
        INTEGRAL_RECTANGULAR = new IntegrationMethod(INTEGRAL_MODE_RECTANGULAR);
        INTEGRAL_TRAPEZOID =  new IntegrationMethod(INTEGRAL_MODE_TRAPEZOID);
        INTEGRAL_SIMPSONS = new IntegrationMethod(INTEGRAL_MODE_SIMPSONS);
    }


     // Only the predefined instances above are created
    private IntegrationMethod(int mode)
    {
        this.mode = mode;
    }

    //-----------------------------------------------
    // Private Members
    //-----------------------------------------------

    private int mode = 0;


    //------------------------------------------
    // Public Methods
    //------------------------------------------

    public int getIntegrationMode()
    {
        return mode;
    }

    /**
     * Takes an IntegrationMethod, so it overloads equals(Object) rather than overriding it.
     * Because only the three shared instances exist, identity and mode equality agree. A null
     * argument throws NullPointerException.
     */
    public boolean equals(IntegrationMethod _mode)
    {
        if (mode ==  _mode.mode)
            return true;
        return false;
    }

    @Override
    public String toString()
    {
        // The private constructor only ever receives these three modes.
        switch (mode)
        {
            case INTEGRAL_MODE_RECTANGULAR:
                return "Rectangular";
            case INTEGRAL_MODE_TRAPEZOID:
                return "Trapezoid";
            case INTEGRAL_MODE_SIMPSONS:
                return "Simpsons";
        }
        return "Unknown";

    }

}
