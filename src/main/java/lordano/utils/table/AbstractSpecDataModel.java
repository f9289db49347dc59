/*
 * Base for one data series held as parallel X and Y arrays of Double objects, with a series name
 * and a unit code. Subclasses supply the display names, formatting, series type and unit
 * conversion. The shared methods edit the arrays in place by building new arrays: inserting a
 * point, finding an x (interpolating a point when it is missing), cutting the series at an x, and
 * dropping points outside a Y band. The binary-search lookups assume the X values are ascending.
 */
package lordano.utils.table;

import java.util.Arrays;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Category;
import org.jdom.Element;

import lordano.utils.UtilsLeo;

public abstract class AbstractSpecDataModel implements Cloneable{

  /**
   * Logs failures from XML parsing, Y limiting and cloning.
   */
  private static Category log =
    Category.getInstance(
      "lordano.utils.table.AbstractSpecDataModel");

  /**
   * Series type codes 0 to 3, as returned by getSpecType. The same numbers index Label and
   * PostFix.
   */
  public static final int SIMULATION = 0;
  public static final int CALCULATION = 1;
  public static final int MEASUREMENT = 2;
  public static final int BATCH_CALCULATION = 3;

  /**
   * Fifteen display names, indexed by the type codes above and the operation codes 4 to 14 below.
   */
  public static final String[] Label = new String[] {
    "Simulation",
    "Calculation",
    "Measurement",
    "Batch results",
    "Difference",
    "Average",
    "Derivative",
    "2nd Derivative",
    "3d Derivative",
    "Calibration",
    "Smooth Window",
    "Limit Y-Range",
    "FFT",
    "PSD",
    "T-PSD"};

  /**
   * Name suffixes, parallel to Label: for example FFT (12) maps to "FFT" and "_fft".
   */
  public static final String[] PostFix =
    new String[] {
    "_sim",
    "_calc",
    "_mes",
    "_bcalc",
    "_dif",
    "_avg",
    "_der",
    "_2der",
    "_3der",
    "_calib",
    "_swin",
    "_lyr",
    "_fft",
    "_psd",
    "_Tfft"
  };

  /**
   * These continue the index sequence after BATCH_CALCULATION, from DIFFERENCE at 4 through T_PSD
   * at 14.
   */
  public static final int AVERAGE = 5;
  public static final int DERIVATIVE = 6;
  public static final int DIFFERENCE = 4;
  public static final int SECOND_DERIVATIVE = 7;
  public static final int THIRD_DERIVATIVE = 8;
  public static final int CALIBRATION = 9;
  public static final int SMOOTH_WINDOW = 10;
  public static final int LIMIT_Y_RANGE = 11;
  public static final int FFT = 12;
  public static final int PSD = 13;
  public static final int T_PSD = 14;

  protected String m_specName;
  /**
   * m_dataX and m_dataY have the same length, and index i of each forms one point. getSize looks
   * only at m_dataX.
   */
  protected Double[] m_dataX;
  protected Double[] m_dataY;

  /** hold unit information */
  protected int m_unit;

  /**
   * Both arrays are reversed together, so each X stays paired with its Y.
   */
  protected void reverseXOrder() {
    ArrayUtils.reverse(m_dataX);
    ArrayUtils.reverse(m_dataY);

  }
  /** Return xValue at index. Returns null if there is no value*/
  public Double getXValueAt(int index) {
    Double res = null;
    if ( (m_dataX.length > index) && (m_dataY[index] != null)) {
      res = m_dataX[index];
    }
    return res;
  }
  /** Return yValue at index. Returns 0 if there is no value*/
  public Double getYValueAt(int index) {
    // Past the end, or where the entry is null, this returns 0.0 and not null, so the range scans
    // and extrapolation see 0 there.
    Double res = null;
    if ( (m_dataY.length > index) && (m_dataY[index] != null)) {
      res = m_dataY[index];
    }
    if (res == null) {
      res = new Double(0.0);
    }
    return res;
  }

  public abstract String getDisplayXValue(int index);
  public abstract String getDisplayYValue(int index);
  public abstract boolean isSensitivity();
  public boolean isDataSelected() {
    return true;
  }
  public  boolean isConsistent(AbstractSpecDataModel  other){
   // Models count as consistent only when their X names are equal.
   return   (getXName().equals(other.getXName()));
  }

  public  boolean canMatchConsistent(AbstractSpecDataModel  other){
    // When the models are consistent, the other model is converted to this model's unit through
    // its own setUnit; this model is left unchanged.
    boolean res = isConsistent(other);
    if (res) {
      // consistent models but different units - need to convert
      if (m_unit != other.getUnit()) other.setUnit(m_unit);
    }
    return res;
  }


public abstract String getShortSignature();

  public int getSize() {
    int sz = 0;
    // A model whose X array has not been set reports size 0.
    if (m_dataX != null) sz = m_dataX.length;
    return sz;
  }

  public abstract String getParamName();
  public abstract String getDisplayXName();
  public abstract String getDisplayYName();
  public abstract String getXName();

  public int getUnit() {
    return m_unit;
  }
  public abstract void setUnit(int unit);
  public abstract int getSpecType();
  public double[] getXRange() {
    // Needs at least one point. The minimum and maximum both start at the first X, then the loop
    // lowers res[0] or raises res[1].
    double[] res = new double[2];
    res[0] = getXValueAt(0).doubleValue();
    res[1] = getXValueAt(0).doubleValue();
    int sz = getSize();
    for (int i = 1; i < sz; i++) {
      double val = getXValueAt(i).doubleValue();
      if (val < res[0]) res[0] = val;
      else if (val > res[1]) res[1] = val;
    }
    return res;
  }
  public double[] getYRange() {
    // Null Y entries count as 0. For example, Y {3, null, 5} starts at [3,3], moves to [0,3] at
    // the null, then ends at [0,5].
    double[] res = new double[2];
    res[0] = getYValueAt(0).doubleValue();
    res[1] = getYValueAt(0).doubleValue();
    int sz = getSize();
    for (int i = 1; i < sz; i++) {
      double val = getYValueAt(i).doubleValue();
      if (val < res[0]) res[0] = val;
      else if (val > res[1]) res[1] = val;
    }
    return res;
  }
  /** Insert point (xVal,yVal) before index
   * if index is size point is appended at end
   *
   */
  public void insertPointAt(int index, double xVal, double yVal) {
    // Two temporary arrays one longer than the data take the new point. For example, X {1,2,3}
    // with index 1 and x 1.5 copies 1 element, places 1.5 at index 1, then copies the remaining 2
    // elements: {1,1.5,2,3}. A negative index prepends and an index at or past the size appends.
    int sz = getSize();
    Double[] dataX = new Double[sz + 1];
    Double[] dataY = new Double[sz + 1];

    if (index <= 0) {
      dataX[0] = new Double(xVal);
      dataY[0] = new Double(yVal);
      System.arraycopy(m_dataX, 0, dataX, 1, sz);
      System.arraycopy(m_dataY, 0, dataY, 1, sz);
    }
    else if (index >= sz) {
      dataX[sz] = new Double(xVal);
      dataY[sz] = new Double(yVal);
      System.arraycopy(m_dataX, 0, dataX, 0, sz);
      System.arraycopy(m_dataY, 0, dataY, 0, sz);
    }
    else {
      System.arraycopy(m_dataX, 0, dataX, 0, index);
      System.arraycopy(m_dataY, 0, dataY, 0, index);
      dataX[index] = new Double(xVal);
      dataY[index] = new Double(yVal);

      int index3 = sz - index;
      System.arraycopy(m_dataX, index, dataX, index + 1, index3);
      System.arraycopy(m_dataY, index, dataY, index + 1, index3);
    }
    // accept data
    sz++;
    // New arrays replace the old ones, so a reference obtained earlier from getXarray or getYarray
    // no longer sees the data.
    m_dataX = new Double[sz];
    m_dataY = new Double[sz];
    System.arraycopy(dataX, 0, m_dataX, 0, sz);
    System.arraycopy(dataY, 0, m_dataY, 0, sz);
  }

/** Return index of point at specified x, inserting a point there if missing */
 public int getYIndex(double x) {
  // Searches the Double objects in natural order, so X must be ascending. The returned index
  // points at the value, which is inserted first when it is missing, so the size can grow by one.
  int index = Arrays.binarySearch(m_dataX, new Double(x));
  int sz = getSize();
  if (index < 0) {
    // Decodes the insertion point from the negative search result. With X {1,2,4} and Y
    // {10,20,40}: x 3 gives -3 and point 2, and interpolation puts Y 30 there; x 5 gives point 3
    // and repeats the last Y, 40; x 0 gives point 0 and repeats the first Y, 10.
    int index1 = -(index + 1);
    index = index1;
    if (index1 > sz - 1) {
      // extrapolate beyond data
      insertPointAt(sz, x, getYValueAt(sz - 1));
    }
    else if (index1 == 0) {
      // extrapolate prior to data
      insertPointAt(0, x, getYValueAt(0));
    }
    else {
      // make linear interpolation
      double y1 = m_dataY[index1 - 1];
      double y2 = m_dataY[index1];
      double x1 = m_dataX[index1 - 1];
      double x2 = m_dataX[index1];
      insertPointAt(index1, x, y1 + (y2 - y1) * (x - x1) / (x2 - x1));

    }
  }
return index;
}

  /**
   * Cuts the data at x: keeps the points from x to the end if front is set,
   * otherwise the points up to x.
   * @param x double
   * @param front boolean
   */
  public void setEndPoint(double x, boolean front) {

    boolean incOrder = true;
    // If the smallest X is below the first X, the data is taken to be descending and is reversed
    // in place, so the binary search in getYIndex works. For example, {5,3,1} becomes {1,3,5}, and
    // it stays reversed afterwards.
    double[] xRange = this.getXRange();
    if (xRange[0] < this.getXValueAt(0).doubleValue()) {
      incOrder = false;
    }
    else {
      incOrder = true;
    }
    if (!incOrder) {
      this.reverseXOrder();
    }

    // The point at x is inserted if it is missing, and it belongs to either kept part. With X
    // {1,2,4} and x 3, front keeps {3,4}; otherwise {1,2,3} is kept.
    int index = this.getYIndex(x);
    if (front) {
      keepRange(index, this.getSize() - 1);
    }
    else {
      keepRange(0, index);
    }
  }

  private void keepRange(int start, int end) {
    // Both ends are inclusive: keeping 2 to 4 keeps 3 points.
    int sz = end - start + 1;
    Double[] dataX = new Double[sz];
    Double[] dataY = new Double[sz];

    System.arraycopy(m_dataX, start, dataX, 0, sz);
    System.arraycopy(m_dataY, start, dataY, 0, sz);
    m_dataX = new Double[sz];
    m_dataY = new Double[sz];
    System.arraycopy(dataX, 0, m_dataX, 0, sz);
    System.arraycopy(dataY, 0, m_dataY, 0, sz);

  }

  /** format string:
    * <$limit>
    * <min>min</min>
    * <max>max</max>
    * </$limit>
    */
  public boolean limitYRange(Element root) {
    boolean res = true;
    try {
      // The text of the min and max child elements is trimmed before parsing. Any exception,
      // including one from parsing, is logged and not rethrown.
      String minStr = root.getChildTextTrim("min");
      String maxStr = root.getChildTextTrim("max");
      double min = UtilsLeo.stringToDouble(minStr);
      double max = UtilsLeo.stringToDouble(maxStr);
      limitYRange(min, max);
    }catch(Exception ex) {
     log.error("Problem parsing XML",ex);
    }
  return res;
  }

  /** Limit Y range. Check if this operation makes sense */
  public boolean limitYRange(double min, double max) {
    boolean res = true;
    double[] yRange = getYRange();
    // The band is first clamped to the actual Y range. With a range of [0,10], a request of -5 to
    // 8 becomes 0 to 8 and removes Y above 8, while -5 to 20 becomes the full range and returns
    // false without removing anything.
    if (min < yRange[0]) min = yRange[0];
    if (max > yRange[1]) max = yRange[1];
    if ( (min >= max) || ( (min == yRange[0]) && (max == yRange[1]))) {
      res = false;
    }
    if (res) {
      try {
        int[] index = null;
        int sz = this.getSize();
        for (int i = 0; i < sz; i++) {
          if ( (this.m_dataY[i] < min) || (this.m_dataY[i] > max)) {
            // ArrayUtils.add starts a new array when it is given null, so the indexes build up in
            // ascending order.
            index = ArrayUtils.add(index, i);
          }
        }
        if (index != null) {
          // have some point
          int size = index.length;
          // Points are removed from the highest index down, so the indexes still waiting stay
          // valid. For example, with {1,3}, removing 1 first would shift the old 3 to 2.
          for (int i = size - 1; i >= 0; i--) {
            // The Y and X arrays lose the same index, which keeps the pairs aligned.
            m_dataY = (Double[]) ArrayUtils.remove(m_dataY, index[i]);
            m_dataX = (Double[]) ArrayUtils.remove(m_dataX, index[i]);
          }

        }
      }catch (Exception ex) {
        res = false;
        log.error("Problem limiting Y range",ex);
       }
}
    return res;
  }

  public abstract String getSeriesId();
  public void  setSpecName(String val){ m_specName =  val;}
  public String getSpecName(){return  m_specName;}
  public abstract int getSignDigits(String axis);

 /** Return index of point corresponding to X */
    public int getIndex(double x) {
     // Same search, extrapolation and interpolation steps as getYIndex, with the same result and
     // the same growth by one point.
     int index = Arrays.binarySearch(m_dataX, new Double(x));
     int sz = getSize();
     if (index < 0) {
       int index1 = -(index + 1);
       index = index1;
       if (index1 > sz - 1) {
         // extrapolate beyond data
         insertPointAt(sz, x, getYValueAt(sz - 1));
       }
       else if (index1 == 0) {
         // extrapolate prior to data
         insertPointAt(0, x, getYValueAt(0));
       }
       else {
         // make linear interpolation
         double y1 = m_dataY[index1 - 1];
         double y2 = m_dataY[index1];
         double x1 = m_dataX[index1 - 1];
         double x2 = m_dataX[index1];
         insertPointAt(index1, x, y1 + (y2 - y1) * (x - x1) / (x2 - x1));

       }
     }
   return index;
 }

 public Double[] getYarray() {
    // Returns the internal array itself: element writes reach this model until an edit replaces
    // the array.
    return m_dataY;
  }
  public Double[] getXarray() {
    return m_dataX;
  }

public void updateData(){}
public boolean isInverseUnit() {return false;}

public Object  clone()  {
   AbstractSpecDataModel  model = null;
   try {
     // The shallow copy would share the arrays with this model, so the loop below gives the clone
     // its own arrays of new Double objects. Because the class is Cloneable, the catch only logs,
     // and it would leave null as the result.
     model =  (AbstractSpecDataModel )super.clone();
     int cnt = this.getSize();
     model.m_dataX = new Double [cnt];
     model.m_dataY  = new Double [cnt];
     for(int i=0; i<cnt; i++)  {
       model.m_dataX[i] = new Double(this.m_dataX[i].doubleValue());
       model.m_dataY[i] = new Double(this.m_dataY[i].doubleValue());
     }
   }catch (CloneNotSupportedException ex) {
     log.error("Problem with cloning",ex);
   }
   return model;
 }

}
