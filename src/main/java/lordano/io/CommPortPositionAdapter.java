package lordano.io;

/**
 * A position sensor on a serial port. The sensor class is chosen by name in PositionSensorFactory;
 * it reads the raw position (counts) and converts counts to the displayed unit.
 */
public abstract class CommPortPositionAdapter {

    /** The raw position in counts. */
    public abstract int readPosition();

    /** The position in the displayed unit for a raw position. */
    public abstract double readDisplayPosition(int position);
}
