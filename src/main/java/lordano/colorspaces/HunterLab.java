/*
 * Converts a CIEColor's X, Y and Z to Hunter L, a and b once, in the constructor. The square root
 * of Y scales all three values, and the results are exposed through getters and the ColorSpaceIF
 * methods.
 */
package lordano.colorspaces;

public class HunterLab implements ColorSpaceIF {

    private double L;
    private double aStar;
    private double bStar;

    public static String[] PARAMETER_NAMES = new String[] {
        "L",
        "a",
        "b" };


    /**
     * Creates a new instance of Hunter Lab
     *
     * @param _color
     * @throws ColorConversionException if Y is not positive
     */
    public HunterLab(final CIEColor _color)
            throws ColorConversionException {

        double x = _color.getX();
        double y = _color.getY();
        double z = _color.getZ();

        // The square root of Y divides a and b, so Y = 0 would divide by zero and a negative Y
        // would give NaN.
        if (0 >= y) {
            throw new ColorConversionException(
                    "Cannot convert to Hunter Lab with Y <= 0 (got " + y + ")");

        }

        double r = Math.sqrt(y);

        // Example: X = Y = Z = 25 gives r = 5 and L = 50, then a = 17.5 × 0.5 / 5 = 1.75 and b = 7
        // × 3.825 / 5 = 5.355.
        L = r * 10.0;
        aStar =
                17.5 * (1.02 * x - y)
                / r;
        bStar =
                7.0 * (y - 0.847 * z)
                / r;
    }

    public double get_L() {

        return L;
    }

    public double get_a() {

        return aStar;
    }

    public double get_b() {

        return bStar;
    }

    @Override
    public double[] getValues() {
        // The order L, a, b matches PARAMETER_NAMES.
        return new double[] {L, aStar, bStar};
    }

    @Override
    public String[] getNames() {
        return PARAMETER_NAMES;
    }

    @Override
    public String getSpaceName() {
        return "HinterLab";
    }
}
