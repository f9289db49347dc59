/*
 * A Runnable that can be told to stop and that reports a name and whether it has terminated.
 */
package lordano.io;

public abstract interface TFCRunnable extends Runnable
{
  public abstract void stopRunner();

  public abstract String getName();

  public abstract boolean isTerminated();
}
