package lordano.pse;

/**
 * A systematic (non-random) error source: a repeatable stream of error values.
 * nextDouble advances the stream, getCurrentValue reads the value nextDouble returns next.
 */
public abstract class DeterministicError
{
  public abstract double nextDouble();

  /**
   * Reads without advancing the stream, so it equals what the following nextDouble call returns.
   */
  public abstract double getCurrentValue();
}
