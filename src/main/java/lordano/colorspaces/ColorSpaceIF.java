package lordano.colorspaces;

/**
 * Interface for adding color spaces to system
 */
public interface ColorSpaceIF {

    /**
     * Parallel arrays: getNames()[i] labels getValues()[i], as in the implementing classes.
     */
    double[] getValues();
    String[] getNames();
    String getSpaceName();

}
