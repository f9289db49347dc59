/*
 * Declares a settable and queryable runner-suspended flag and a settable spectrometer status flag.
 */
package lordano.io;

public abstract interface UpdatebleChartMonitor
{
  public abstract boolean isRunnerSuspended();

  public abstract void setSuspendRunner(boolean paramBoolean);

  public abstract void setSpectrometerStatus(boolean paramBoolean);
}
