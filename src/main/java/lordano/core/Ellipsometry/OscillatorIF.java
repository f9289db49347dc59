package lordano.core.Ellipsometry;

import lordano.core.Math.Parameter;

/** Interface used to identify an oscillator. */
public interface OscillatorIF {
  /** Return number of oscillators.
   * 
   * @return int */
  public int getNumOsc();

  /** Set the number of oscillators.
   * 
   * @param n
   *          int */
  public void setNumOsc(int n);

  /** Return the parameters of an oscillator.
   * 
   * @param k
   *          int
   * @return Parameter[] */
  public Parameter[] getParametersArray(int k);
}
