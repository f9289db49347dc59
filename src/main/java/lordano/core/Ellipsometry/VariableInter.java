package lordano.core.Ellipsometry;

/**
 * The measured or computed value of one point of a spectrum (ellipsometric variable, derivative,
 * sensitivity), readable as an ElliParameter in a chosen unit.
 */
public interface VariableInter {

    /** @return the value in the given unit (variable type) */
    ElliParameter getValue(int unit);

    /** @return true if this value is less than or equal to var's, in the given unit */
    boolean lessThanEqual(VariableInter var, int unit);

    /** @return true if the absolute value of this is less than or equal to var's, in the given unit */
    boolean lessThanEqualAbsolute(VariableInter var, int unit);

    /** Set the unit (variable type) the value is held in. */
    void setValue(int unit, int index);
}
