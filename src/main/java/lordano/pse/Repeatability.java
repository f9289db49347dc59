package lordano.pse;

import java.util.ArrayList;

/**
 * Repeatability (standard deviation) of a measured value: value-dependent ranges times a
 * spectral dependence, with weights per spectral point.
 */
public interface Repeatability
{
  /** Names of the range types, indexed by the range mode (0 absolute, 1 relative). */
  String[] label = {"Absolute", "Relative"};

  void addSpectralDependence(double[] data);

  double[] getSpectralDependence();

  void addWeights(double[] data);

  double getWeight(int index);

  void resetValueData();

  void addRepeatability(double min, double max, double[] coefficients);

  /**
   * mode 0 is absolute and 1 is relative, following the order of label.
   */
  void addRepeatability(double min, double max, double[] coefficients, int mode);

  ArrayList getRangesArray();

  /** {lowest minimum, highest maximum} of the ranges; {0, 0} without ranges. */
  double[] getMaxRange();

  String getRangeString(int index, String arg);

  boolean isRangeConsistent(StringBuffer report);

  double getRepeatability(int spectrumPoint, double value);
}
