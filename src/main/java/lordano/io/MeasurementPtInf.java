package lordano.io;

import java.io.Serializable;

import lordano.core.Math.Parameter;

/**
 * A measured point of a dynamic measurement: its position and calculated parameters; points sort
 * by position.
 */
public interface MeasurementPtInf extends Comparable, Serializable {
    /**
     * Comparable is raw, so compareTo receives Object and implementations must cast.
     */
    int getX();

    int getY();

    Parameter[] getCalcParameters();
}
