/*
 * Produces an error sample that is a random draw plus a fixed fraction of a systematic error. The
 * systematic part is drawn anew only on the first call after startTrial(true). Later calls reuse
 * DeterministicError's current value, so one systematic offset holds for a whole trial.
 */
package lordano.pse;

import cern.jet.random.AbstractDistribution;

public class MixedError extends AbstractDistribution
{
  DeterministicError m_sysError;
  AbstractDistribution m_randError;
  double m_fraction;
  boolean m_trial;

  public MixedError(DeterministicError sysError,
                    AbstractDistribution randError,
                    int percent)
  {
    m_sysError = sysError;
    m_randError = randError;
    // An argument of 25 gives a fraction of 0.25.
    m_fraction = (double) percent / 100;
    m_trial = true;
  }

  public void setPercent(double percent)
  {
    m_fraction = percent / 100;
  }

  public void startTrial(boolean value)
  {
    m_trial = value;
  }

  public double nextDouble()
  {
    double error = 0;
    if (m_trial)
      error = m_randError.nextDouble() + m_fraction * m_sysError.nextDouble();
    else
      error = m_randError.nextDouble() +
          m_fraction * m_sysError.getCurrentValue();

    // Clearing the flag makes the following calls reuse the systematic value drawn here.
    m_trial = false;
    return error;
  }
}
