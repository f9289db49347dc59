/*
 * Constant codes for measurement strategies, interpolation strategies and recipe counts.
 */
package lordano.io;

public interface DynamicMeasStartegyIF {
    
    /**
     * Names are in index order, so INTERPOL_TWO_POINTS (0) and INTERPOL_FIVE_POINTS (1) index
     * them.
     */
    String[] INTERPOLATION_STRATEGIES =
        new String[] {"TWO-POINTS", "FIVE-POINTS"};
    
    // types of measureemnt strategies
    public static int NUMBER_POINT_STRATEGY = 0;
    public static int TIME_INTERVAL_STRATEGY = 1;
    public static int SEQUENTIAL_STRATEGY = 2;
    // types of interpolation strategyes
    public static int INTERPOL_TWO_POINTS = 0;
    public static int INTERPOL_FIVE_POINTS = 1;

    public static int SINGLE_RECIPE =0;
    public static int MULTIPLE_RECIPE =1;
}
