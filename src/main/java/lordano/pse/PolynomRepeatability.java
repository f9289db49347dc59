/*
 * Repeatability model built from value ranges, each with polynomial coefficients, and an optional
 * factor per spectrum point. getRepeatability finds the range holding a value and evaluates the
 * sum of coeff[i]·value^i. In mode 0 that sum is divided by the value, and the result is
 * multiplied by the spectrum point's factor unless the point is -1. Ranges are sorted lazily after
 * additions. lastIndex remembers the last matching range so consecutive values are found quickly.
 */
package lordano.pse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.apache.log4j.Category;

import lordano.utils.Handler;

public class PolynomRepeatability implements Repeatability
{
  private ArrayList ranges;
  private double[] spectralDependence;
  private double[] weights;
  private boolean sorted = false;
  private int lastIndex;
  private static Category logger = Category.getInstance(
      "lordano.pse.PolynomRepeatability");


  public PolynomRepeatability()
  {
    ranges = new ArrayList();
    lastIndex = 0;
    spectralDependence = null;
    weights = null;
  }


  /**
   * Setting a new spectral dependence also resets the weights to 1.0, one per point.
   */
  public void addSpectralDependence(double[] data)
  {
    this.spectralDependence = data;
    double[] weight = new double[data.length];
    Arrays.fill(weight, 1.0);
    addWeights(weight);
  }

  public double[] getSpectralDependence()
  {
    return spectralDependence;
  }


  public void setWeight(double data, int index)
  {
    if ((weights == null) || (weights.length <= index))
      return;

    weights[index] = data;
  }

  public void addWeights(double[] data)
  {
    weights = data;
  }

  /**
   * Missing weights, or an index past the end, count as 1.
   */
  public double getWeight(int index)
  {
    if ((weights == null) || (weights.length <= index))
      return 1;

    return weights[index];
  }


  /**
   * Emptiness depends only on the spectral dependence; ranges alone do not count.
   */
  public boolean isEmpty()
  {
    if (spectralDependence == null)
      return true;
    else
      return false;
  }


  /**
   * Spectral dependence and weights are kept; only the ranges and the search position are cleared.
   */
  public void resetValueData()
  {
    ranges.clear();

    lastIndex = 0;
  }


  public void addRepeatability(double min, double max, double[] coefficients)
  {
    ranges.add(new RepeatabilityRange(min, max, coefficients));
    sorted = false;
  }

  // Mode 0 divides the polynomial value by the input value
  public void addRepeatability(double min, double max, double[] coefficients,
                               int mode)
  {
    RepeatabilityRange range = new RepeatabilityRange(min, max, coefficients);
    range.mode = mode;
    ranges.add(range);
    sorted = false;
  }


  public int getNumRanges()
  {
    if (ranges.isEmpty())
      return 0;

    return ranges.size();
  }

  /**
   * Returns the internal list itself, sorted, so changes made through it affect this object.
   */
  public ArrayList getRangesArray()
  {
    if (sorted == false && !ranges.isEmpty())
    {
      Collections.sort(ranges);
      sorted = true;
    }

    return ranges;
  }

  /**
   * After sorting, the span runs from the first range's min to the last range's max, or {0,0} with
   * no ranges.
   */
  public double[] getMaxRange()
  {
    ArrayList temp = getRangesArray();
    double[] result = new double[2];

    if (temp.isEmpty())
    {
      result[0] = 0;
      result[1] = 0;
      return result;
    }

    RepeatabilityRange range = (RepeatabilityRange) temp.get(0);
    result[0] = range.min;
    range = (RepeatabilityRange) temp.get(temp.size() - 1);
    result[1] = range.max;

    return result;
  }




  /*
   * Returns the string with the chosen argument for a given range (min, max or coeff)
   * This function is needed to works with tables
   */

  public String getRangeString(int index, String arg)
  {
    ArrayList ranges = getRangesArray();
    RepeatabilityRange range;
    double[] coeff;
    String result = "";

    if (!ranges.isEmpty() && ranges.size() > index)
    {
      range = (RepeatabilityRange) ranges.get(index);
      // The arg selects the field; any other value gives an empty string, as does an index past
      // the end.
      if (arg == "min")
        result = String.valueOf(range.min);
      else if (arg == "max")
        result = String.valueOf(range.max);
      else if (arg == "coeff")
      {
        coeff = range.coefficients;
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < coeff.length; i++)
        {
          if (i != 0)
            buffer.append(",");
          buffer.append(coeff[i]);
        }
        result = buffer.toString();
      }
    }
    return result;
  }


  /*
   * Checks for range consistency.
   * Breaks between ranges are appended to the report.
   *
   */

  public boolean isRangeConsistent(StringBuffer report)
  {
    ArrayList ranges = getRangesArray();
    boolean result = true;
    double previousEnd, nextStart;

    if (ranges.isEmpty())
      return true;

    // Compares neighbouring pairs exactly, so both a gap and an overlap between ranges are
    // reported.
    for (int i = 0, z = ranges.size(); i < z - 1; i++)
    {
      previousEnd = ( (RepeatabilityRange) ranges.get(i)).max;
      nextStart = ( (RepeatabilityRange) ranges.get(i + 1)).min;
      if (previousEnd != nextStart)
      {
        result = false;
        report.append("Range break between " + previousEnd + " and " +
                           nextStart + "\n");
      }
    }
    return result;
  }

  public double getRepeatability(int spectrumPoint, double value)
  {
    if (sorted == false && !ranges.isEmpty())
    {
      Collections.sort(ranges);
      sorted = true;
    }

    // With no ranges and a real spectrum point, the result is the raw spectral factor.
    if (ranges.isEmpty() && spectrumPoint != -1)
      return spectralDependence[spectrumPoint];

    RepeatabilityRange range;
    double point = value;
    double[] coeff;
    double result = 0;

    if (ranges.isEmpty())
      result = 1.0;
    else
    {
      int size = ranges.size();

      // When the last hit was the final range, the search starts over from the first.
      if (lastIndex == size - 1)
        lastIndex = 0;

      // Look up the range which contains the point:
      // first from the last used range to the end, then from the beginning
      // up to the last used range

      int pos = findRange(point, lastIndex, size);

      // The second pass covers the ranges before the last hit, including the last hit itself.
      if (pos == -1 && lastIndex != 0)
        pos = findRange(point, 0, lastIndex + 1);

      // A value below the first range uses the first polynomial, and one above the last range uses
      // the last. A value in a gap between ranges gives 1.0.
      if (pos == -1)
      {
        // Point outside all ranges: use the first or the last range
        range = (RepeatabilityRange) ranges.get(0);

        if (range.min > point)
          pos = 0;
        else
        {
          range = (RepeatabilityRange) ranges.get(size - 1);

          if (range.max < point)
            pos = size - 1;
          else
          {
            result = 1.0;
          }
        }
      }

      if (pos != -1)
      {
        range = (RepeatabilityRange) ranges.get(pos);

        double tmp = 0;

        coeff = range.coefficients;
        for (int i = 0; i < coeff.length; i++)
          tmp += coeff[i] * Math.pow(point, i);

        // Coefficients {1, 0.5} at value 4 give 3 in mode 1 and 0.75 in mode 0. A value of 0 in
        // mode 0 yields infinity or NaN.
        if (range.mode == 0)
          tmp = tmp / point;

        result = tmp;
      }

    }

    // Point -1 skips the spectral factor; otherwise 0.75 with factor 2 becomes 1.5.
    if (spectrumPoint == -1)
      return result;

    result = result * spectralDependence[spectrumPoint];
    return result;
  }

  /**
   * Bounds are inclusive, so a shared endpoint matches the earlier range in the search. A hit also
   * updates lastIndex.
   */
  private int findRange(double point, int startIndex, int endIndex)
  {
    for (int i = startIndex; i < endIndex; i++)
    {
      RepeatabilityRange range = (RepeatabilityRange) ranges.get(i);
      if (point >= range.min && point <= range.max)
      {
        lastIndex = i;
        return lastIndex;
      }
    }

    return -1;
  }


  final class RepeatabilityRange implements Comparable
  {
    double min;
    double max;
    double[] coefficients;
    int mode;

    RepeatabilityRange(double min, double max, double[] coefficients)
    {
      this.min = min;
      this.max = max;
      this.coefficients = coefficients;
      // Mode 1 evaluates the polynomial without dividing by the value.
      mode = 1;
    }

    /**
     * Ranges that do not overlap are ordered by position, and touching ones count as disjoint:
     * [10,20] sorts after [0,10]. Overlapping ranges compare as equal.
     */
    public final int compareTo(Object o)
    {
      RepeatabilityRange range = (RepeatabilityRange) o;

      if (range.max <= min)
        return 1;
      range = (RepeatabilityRange) o;
      if (range.min >= max)
        return -1;
      return 0;
    }
  }


    /**
     * Demo: one range from 0 to 60 with a fifth-degree polynomial and a spectral factor of 1,
     * evaluated at 21.
     */
    public static void main(String args[])
    {
        Handler.instance().configureLog();
        PolynomRepeatability pr = new PolynomRepeatability();
        logger.info("Instance created");
        double[] coefficients = new double[6];
        coefficients[0] = 8.3982;
        coefficients[1] = -10.431;
        coefficients[2] = 5.0267;
        coefficients[3] = -1.1439;
        coefficients[4] = 0.1236;
        coefficients[5] = -0.0051;

        pr.addRepeatability(0,60,coefficients);

        double[] spm = new double[3];
        spm[0] = 1;
        spm[1] = 1;
        spm[2] = 1;

        pr.addSpectralDependence(spm);

        logger.info("Repeatability at 21%= " + pr.getRepeatability(0,21.0));
    }

}
