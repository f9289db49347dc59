/*
 * Builds a derived spectrum from one or two source spectra: a difference, average, smoothing,
 * first to third derivative, FFT, power spectrum or thickness power spectrum, chosen by an integer
 * type code. The constructor clones the inputs and names the result, and setProcessCondition must
 * then be called with the condition. That call trims two spectra to their shared X range and fills
 * m_dataX/m_dataY for the chosen type. The label, display and significant-digit getters branch on
 * m_type and m_unit, and setUnit repeats the processing with the stored condition. The peak-search
 * methods work on the computed Y data.
 */
package lordano.utils.table;

import java.io.Serializable;
import java.util.Arrays;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Category;
import org.jdom.Element;

import lordano.core.Ellipsometry.Material;
import lordano.core.Ellipsometry.Thickness;
import lordano.core.Ellipsometry.Wavelength;
import lordano.core.Math.FFT_NR;
import lordano.core.Math.FFT_TC;
import lordano.core.Math.FFT_helper;
import lordano.core.Math.FilterWindow;
import lordano.utils.LordaNoException;
import lordano.utils.UtilsLeo;
import lordano.utils.config.TFPropMgr;
import lordano.utils.config.TFProperties;

public class SpectraDataProcessModel extends AbstractSpecDataModel
    implements Serializable, Cloneable {
  /**
   * Source spectrum for every type; m_model_2 is only needed by the two-spectrum types
   * (difference, average) and by the range trimming.
   */
  private AbstractSpecDataModel m_model_1;  //initial spectra
  private AbstractSpecDataModel m_model_2;

  /**
   * Only one of these two is assigned per setProcessCondition call: an Element goes to m_xmlCond
   * (smoothing), anything else to m_procInfo. setUnit replays m_xmlCond when it is non-null,
   * otherwise m_procInfo.
   */
  private Element      m_xmlCond;
  private Object [] m_procInfo;
  /**
   * Set for types 12 and 13, and for type 14 when it falls back to the plain power spectrum; the X
   * axis is then a reciprocal of the source unit.
   */
  private boolean      isInverse;
  private int          m_type;
  private String       m_labelY;

  private static final long serialVersionUID = 1247820389430341905L;
  private static Category log = Category.getInstance("lordano.utils.table.SpectraDataProcessModel");

  public SpectraDataProcessModel(
      AbstractSpecDataModel _model_1,
      AbstractSpecDataModel _model_2,
      int type) {

    // The range trimming in setProcessCondition calls setEndPoint on these stored copies, not on
    // the arguments.
    m_model_1 = (AbstractSpecDataModel) _model_1.clone();
    if (_model_2 != null)
      m_model_2 = (AbstractSpecDataModel) _model_2.clone();
    m_type = type;
    // Two spectra with ids "A" and "B" give the name "A-B".
    String sid = m_model_1.getSeriesId();
    if (m_model_2!=null)
      sid += "-" + m_model_2.getSeriesId();
    setSpecName(sid);
  }

  /**
   * A condition that is neither an Element nor an Object[] fails here with a ClassCastException.
   */
  public void setProcessCondition(Object cond) {
    if (cond instanceof Element)
      m_xmlCond = (Element) cond;
    else
      m_procInfo = (Object[]) cond;

    if (m_model_2 != null){
       double arange[] = m_model_1.getXRange();
       double brange[] = m_model_2.getXRange();
       // Disjoint ranges are rejected: [400,800] and [900,1000] throw. Otherwise the later start
       // is applied to the spectrum that starts earlier.
       if (arange[0] > brange[1] || brange[0] > arange[1])
         throw new LordaNoException(
             "Spectral Range Scaling Problem",
             "Spectral Ranges do not overlap",
             "Can not process selected spectra");

       // check for range coincidence
       if (arange[0]<brange[0])
          m_model_1.setEndPoint(brange[0],true); // modify start x
       else if (arange[0]>brange[0])
           m_model_2.setEndPoint(arange[0],true);

       // The earlier end is applied to the other spectrum. For [400,800] and [500,900], model 1
       // starts at 500 and model 2 ends at 800, so both cover [500,800].
       if (arange[1]<brange[1])  // change range endpoint
            m_model_2.setEndPoint(arange[1],false);
       else if (arange[1]>brange[1])
            m_model_1.setEndPoint(brange[1],false);
    }

    // Each case fills m_dataX and m_dataY; an unlisted code throws.
    switch (m_type){
      case 4: // difference of two spectra
      int size = m_model_1.getSize();
      m_dataX = new Double[size];
      m_dataY = new Double[size];
      double x,y;
      int xind;
      for (int n=0; n<size; n++) {
        x = m_model_1.getXValueAt(n);
        y = m_model_1.getYValueAt(n);
        m_dataX[n] = new Double(x);
        // Fast path when model 2 has exactly the same X at the same index; otherwise the matching
        // point is looked up by X with getYIndex.
        if (n < m_model_2.getSize() && x == m_model_2.getXValueAt(n).doubleValue())
         m_dataY[n] = new Double(y - m_model_2.getYValueAt(n).doubleValue());
        else {
          xind = m_model_2.getYIndex(x);
          m_dataY[n] = new Double(y -  m_model_2.getYValueAt(xind).doubleValue());
        }
      }
      break;

      case 5: // average of two spectra
        averageModels();
      break;

      case 10: // smoothing
        processSmoothWindow(m_xmlCond);
      break;

      // For types 7 and 8, only the first pass reads m_model_1; each later pass differentiates the
      // current m_dataY again.
      case 6: // first derivative
        computeDerivative(true);
      break;

      case 7: // second derivative
        computeDerivative(true);
        computeDerivative(false);
      break;

      case 8: // third derivative
        computeDerivative(true);
        computeDerivative(false);
        computeDerivative(false);
      break;
      case 12: // FFT
        FFT_TC tc = new FFT_TC(m_model_1.getXarray().length);
        double data[] = new double[m_model_1.getSize()];
        FFT_helper fh = new FFT_helper();
        // rescaleDataForFFT fills data from the source X/Y arrays and returns the sampling step,
        // whose absolute value then sets the frequency axis.
        double step = fh.rescaleDataForFFT(data,
                                UtilsLeo.unWrapDouble(m_model_1.getXarray()),
                                UtilsLeo.unWrapDouble(m_model_1.getYarray()));
        data = tc.forward(data);
        fh.normalize(data);
        m_dataY = UtilsLeo.wrapDouble(data);
        m_dataX = UtilsLeo.wrapDouble(tc.getFrequencyPoints(Math.abs(step)));
        isInverse = true;
      break;
      case 13: // power spectrum
        computePowerSpectrum();
        isInverse = true;
      break;
      case 14: // thickness power spectrum
        // Without m_procInfo (for example, a call with an Element condition), type 14 yields the
        // same result as type 13.
        if (m_procInfo != null)
          computeDispersionSpectrum();
        else{
          computePowerSpectrum();
          isInverse = true;
        }
      break;

      default:
        throw new LordaNoException("Processing type problem", "type= "+String.valueOf(m_type)+" is not valid",
                "Internal problem");
    }

    // Types 12 and 13 replace the "F[...]" label with a normalized-value label.
    m_labelY = "F["+getParamName()+"]";
    if (m_type==12||m_type==13)
      m_labelY = "Normalized value, a.u.";
  }
/**
 * this method is used to extract initial spectra
 * @return -index=0, original spectra if usual data process is applied,
 *         otherwise both spectra are jused from subtractor
 * @param index_a int
 * @return SpectraDataModel
 */
  public SpectraDataModel getModel(int index_a){
    // Index 0 returns the first model; any other index returns the second, which is null for
    // one-spectrum types.
    return (SpectraDataModel) ((index_a==0)? m_model_1: m_model_2);
  }
  /**
   * main method to compute dispersion spectrum for specific material
   * and thickness range provided in the m_procInfo[]
   */
  private void computeDispersionSpectrum(){
    double[] data;
    FFT_helper digFilter = new FFT_helper();
    // m_procInfo[0] is the Material and m_procInfo[1] the Wavelength array. An optional
    // m_procInfo[6] is a Double cut-off in angstrom.
    digFilter.setMaterial((Material)m_procInfo[0]);
    // The unit is capped at 2 while rescaling. If the default unit is larger, it is restored below
    // and the X axis is converted from microns.
    m_unit = Thickness.defaultUnit();
    if (m_unit>2)
      m_unit = 2;

    // Refreshes the source before its Y values are read.
    m_model_1.updateData();
    double[][] rescaled = digFilter.rescaleDataWithDispersion(
        (Wavelength[])m_procInfo[1],
        UtilsLeo.unWrapDouble(m_model_1.getYarray()),m_unit,this);
    data = rescaled[0];

    // rescaled[0] holds the resampled data, and rescaled[1][0] the step of the new axis.
    double axisStep = rescaled[1][0];
    digFilter.normalize(data);
    FFT_NR fft = new FFT_NR();
    //// add window function ////////////
    String str = TFPropMgr.instance().getConfig(null).getProperty(TFProperties.CALC_APODIZATION_VALUE,false).getValue();
    String padding = TFPropMgr.instance().getConfig(null).getProperty(TFProperties.CALC_OVERSAMPLE_VALUE, false).getValue();
    int hhh = (int) UtilsLeo.stringToDouble(padding);
    int wake = (int) UtilsLeo.stringToDouble(str);

    fft.setOversampling(hhh);
    fft.setData(data);
    fft.setWindow(wake);
    fft.setSamplingDelta(Math.abs(axisStep));

    double [][] rez = fft.powerSpectrum();
    digFilter.normalize(rez[1]);
    // Keeps the first half of the power spectrum, rounding up: 8 points keep 4, 9 keep 5.
    int size = UtilsLeo.even(rez[1].length)
      ? (rez[1].length)/2
      : (rez[1].length+1)/2;
    double fyax[] = new double[size];
    double fxax[] = new double[size];
    System.arraycopy(rez[1],0,fyax,0,size);
    // cut semiaxis
    // special case with unit conversion
    if (Thickness.defaultUnit()>2){
      m_unit = Thickness.defaultUnit();
      double tmp;
      for (int n = 0; n<rez[0].length; n++){
         tmp = rez[0][n];
         rez[0][n] = Thickness.convertUnits(tmp,Thickness.MICRON,m_unit);
      }
    }
    System.arraycopy(rez[0],0,fxax,0,size);
    // cut the axis at the limit given in m_procInfo[6]
    if (m_procInfo.length>=7 && m_procInfo[6]!=null){
       double xt = ((Double) m_procInfo[6]).doubleValue();
       xt = Thickness.convertUnits(xt, Thickness.ANGSTROM, m_unit);
       if ((fxax[fxax.length-1] > xt) ){
         int ind = Arrays.binarySearch(fxax, xt);
         int len = Math.abs(ind+1);
         // No truncation when nothing or everything would be kept.
         if (len>0 && len<fxax.length){
           double[] xtmp = new double[len];
           double[] ytmp = new double[len];
           System.arraycopy(fxax,0,xtmp,0,len);
           System.arraycopy(fyax,0,ytmp,0,len);
           fxax = new double[len];
           fyax = new double[len];
           System.arraycopy(xtmp,0,fxax,0,len);
           System.arraycopy(ytmp,0,fyax,0,len);
         }

       }
    }
    m_dataY = UtilsLeo.wrapDouble(fyax);
    m_dataX = UtilsLeo.wrapDouble(fxax);
  }

  /**
   * Same halving as the dispersion path, but with a fixed window code and no oversampling or unit
   * handling.
   */
  private void computePowerSpectrum(){
    double data[] = new double[m_model_1.getSize()];
    FFT_helper fh = new FFT_helper();
    double sampleStep = fh.rescaleDataForFFT(
                            data,
                            UtilsLeo.unWrapDouble(this.m_model_1.getXarray()),
                            UtilsLeo.unWrapDouble(this.m_model_1.getYarray()));

    FFT_NR fft = new FFT_NR();
    fft.setData(data);
    fft.setWindow(3);
    fft.setSamplingDelta(Math.abs(sampleStep));

    double [][] rez = fft.powerSpectrum();
    fh.normalize(rez[1]);
    int size = UtilsLeo.even(rez[1].length) ? (rez[1].length)/2 : (rez[1].length+1)/2;
    double fyax[] = new double[size];
    double fxax[] = new double[size];

    System.arraycopy(rez[1],0,fyax,0,size);
    System.arraycopy(rez[0],0,fxax,0,size);

    m_dataY = UtilsLeo.wrapDouble(fyax);
    m_dataX = UtilsLeo.wrapDouble(fxax);
  }

  public Object[] getProcessObjectInfo(){
    return m_procInfo;
  }

  public boolean isInverseUnit(){
    return isInverse;
  }

  /* Support for the data extraction */
  private void averageModels(){
    // Pairs points as in the difference case but stores the mean; the output has model 1's length
    // and X values.
    int size = m_model_1.getSize();
    m_dataX = new Double[size];
    m_dataY = new Double[size];
    int xind;
    double x,y;
    for (int n=0; n<size; n++) {
      x = m_model_1.getXValueAt(n);
      y = m_model_1.getYValueAt(n);
      m_dataX[n] = new Double(x);
      if (n < m_model_2.getSize() && x == m_model_2.getXValueAt(n).doubleValue())
        m_dataY[n] = new Double((y + m_model_2.getYValueAt(n).doubleValue())/2.0);
      else {
        xind = m_model_2.getYIndex(x);
        m_dataY[n] = new Double((y + m_model_2.getYValueAt(xind).doubleValue())/2.0);
      }
    }
  }
  /**
   * computes one derivative step of the spectrum, either from the
   * inital array or from the current data; only Y values are computed,
   * X values stay unchanged
   * @param fromIntiialData boolean
   */
  private void computeDerivative(boolean fromIntiialData){
    // Uses central differences (y[i+1]-y[i-1])/(x[i+1]-x[i-1]) inside and one-sided differences at
    // both ends. For x {0,1,2} and y {0,1,4}, the result is {1,2,3}. At least two points are
    // needed.
    int size = m_model_1.getSize();
    Double dyArr[] = new Double[size];
    if (fromIntiialData){
      m_dataX = new Double[size];
      for (int i=0; i<m_model_1.getSize(); i++)
         m_dataX[i] = m_model_1.getXValueAt(i);
      m_dataY = new Double[size];
    }
    double xi_1, xi_2;
    double yi_1, yi_2;
    // Results go to dyArr, so a pass over m_dataY still reads the old neighbours; writing into
    // m_dataY directly would mix old and new values.
    for (int i = 0; i<size; i++){
      if (i == 0) { // left ednpoint
        if (fromIntiialData){
          xi_1 = m_model_1.getXValueAt(i);
          xi_2 = m_model_1.getXValueAt(i+1);
          yi_1 = m_model_1.getYValueAt(i);
          yi_2 = m_model_1.getYValueAt(i+1);
        } else{
          xi_1 = getXValueAt(i);
          xi_2 = getXValueAt(i+1);
          yi_1 = getYValueAt(i);
          yi_2 = getYValueAt(i+1);
        }
      } else if (i == size-1){
        if (fromIntiialData) {
          xi_1 = m_model_1.getXValueAt(i-1);
          xi_2 = m_model_1.getXValueAt(i);
          yi_1 = m_model_1.getYValueAt(i-1);
          yi_2 = m_model_1.getYValueAt(i);
        } else {
          xi_1 = getXValueAt(i-1);
          xi_2 = getXValueAt(i);
          yi_1 = getYValueAt(i-1);
          yi_2 = getYValueAt(i);
        }
      } else{
        if (fromIntiialData) {
          xi_1 = m_model_1.getXValueAt(i-1);
          xi_2 = m_model_1.getXValueAt(i+1);
          yi_1 = m_model_1.getYValueAt(i-1);
          yi_2 = m_model_1.getYValueAt(i+1);
        }
        else {
          xi_1 = getXValueAt(i-1);
          xi_2 = getXValueAt(i+1);
          yi_1 = getYValueAt(i-1);
          yi_2 = getYValueAt(i+1);
        }
      }
      dyArr[i] =  new Double((yi_2 - yi_1)/(xi_2 - xi_1));
    }

  System.arraycopy(dyArr,0,m_dataY,0,size);
  }

  /**
   * Computes a weighted moving average over the window centred on each point and divides by the
   * weight sum. Returns end-start+1 values, with the first and last set to the original Y. Points
   * closer than shift to the array start are first marked NEGATIVE_INFINITY and later filled by
   * linear interpolation.
   */
  private double[] smoothSegment(FilterWindow fw, int start, int end){
    int wind_size = fw.getNumPoints();
    int len = m_model_1.getSize();
    double[] daty = new  double[end-start+1];
    int shift = wind_size/2;
    int ptr = 0;
    double dd = 0;
    daty[0] = m_model_1.getYValueAt(start);
    for (int i = start+1; i<=end; i++){
      // Full window only when shift points exist on both sides. With a 5-point window (shift 2)
      // and 10 points, i = 2..7 are full.
      if (( len-i) > shift && i >= shift) {
        while (ptr<wind_size) {
           dd += m_model_1.getYValueAt(i+(ptr-shift))*fw.getWeight(ptr);
           ptr++;
         }
         daty[i-start] = dd/fw.getSum();
      } else{
        if (i<shift)
          daty[i-start] = Double.NEGATIVE_INFINITY;
        else{ // end of range, not enough elements for filtering
          // Near the end a truncated window is used, normalized by the partial weight sum. With
          // shift 2 and len 10, i = 8 uses nn = 4 weights over indices 6..9.
          int nn = shift + (len-i);
          if (nn>wind_size)
            nn = wind_size;
          for (int l = 0; l<nn; l++)
             dd += m_model_1.getYValueAt(i-shift+l)*fw.getWeight(l);
          daty[i-start] = dd/fw.getPartialSum(0,nn);
        }
      }
      dd = 0;
      ptr = 0;
    }
    // left part interpolation
    double xdiffs = m_model_1.getXValueAt(shift+start) - m_model_1.getXValueAt(start);
    // The line runs from the segment's first value to the smoothed value shift points later. Each
    // marked point is placed on it by its fractional X position.
    double ydiffs = daty[shift] - daty[0];
    double x_tmp, y_tmp;
    for (int n = start+1; n < shift; n++){
      if (daty[n-start] == Double.NEGATIVE_INFINITY) {
        x_tmp = (m_model_1.getXValueAt(n) - m_model_1.getXValueAt(start))/xdiffs;
        y_tmp = daty[0] + ydiffs*x_tmp;
        daty[n-start] = y_tmp;
      }
    }

    daty[end-start] = m_model_1.getYValueAt(end);
    return daty;
  }
/**
 * this method modifies both X,Y filled arrays of spectra
 * after call it is impossible to return back to original spectra, only Y
 * values do exist. hence m_dataX array is created
 * @param procCond Element
 */
  public void processSmoothWindow(Element procCond){
    // Smoothing always reads m_model_1, never m_dataY. The first call copies the source arrays;
    // later calls overwrite only the [start,end] slice, so several segments can be smoothed in
    // turn.
    FilterWindow fw = new FilterWindow(procCond);
    double[] range = readSmoothRange(procCond);
    int start = m_model_1.getIndex(range[0]);
    int end   = m_model_1.getIndex(range[1]);

    Double[] tmp_m = null;
    double[] tmp;
    if (m_dataY != null && m_dataX != null){ // used for multiple Yarrays
      tmp_m = UtilsLeo.wrapDouble(tmp = smoothSegment(fw,start,end));
      if (start<0 && end>m_dataX.length-1)
        ;//do nothing
      else
        System.arraycopy(tmp_m,0,m_dataY,start,tmp_m.length);
    } else{ // first access in that part, arrays are empty
       if (start<0 && end>m_model_1.getSize()-1){;} // do nothing
       else{
         m_dataX = m_model_1.getXarray();
         m_dataY = m_model_1.getYarray();
         tmp_m = UtilsLeo.wrapDouble(tmp = smoothSegment(fw,start,end));
         System.arraycopy(tmp_m,0,m_dataY,start,tmp_m.length);
       }
    }
  }


  /**
   * Defaults to the full X range. "start" is accepted only within [first, last), and "end" only
   * strictly between the resulting start and the last X. Any exception, such as a missing or
   * unparsable child, leaves the defaults.
   */
  private double []  readSmoothRange(Element procCond){
    double[] rz = new double[2];
    rz[0] = m_model_1.getXarray()[0];
    rz[1] = m_model_1.getXarray()[m_model_1.getSize()-1];
    try{
      double t = UtilsLeo.stringToDouble(procCond.getChildTextTrim("start"));
      if (t>=rz[0] && t<rz[1])
        rz[0] = t;
      String tmp = procCond.getChildTextTrim("end");
      if (UtilsLeo.isDoubleString(tmp)) {
        t = UtilsLeo.stringToDouble(tmp);
        if (t>rz[0] && t<rz[1])
          rz[1] = t;
      }
    } catch(Exception ee){
      //do nothing, use default settings
    }
    return rz;
  }

  // external methods implemented to extract data and process them



  /**
   * to get propper Y axis label, including original label and FFT mark
   * @return String
   */
  public String getDisplayYName() {
    return m_labelY;
  }

  /**
   * get label for X axis, the string is to be formatted in the proper way
   * @return String
   */
  public String getDisplayXName() {
    String displ = m_model_1.getDisplayXName();
    // Keeps the text after the first '[' as the reciprocal unit, so "Wavelength [nm]" becomes "FFT
    // frequency [ 1/nm]". Without a '[', indexOf gives -1 and the whole label is appended.
    if (m_type == 12 || m_type == 13) {
      int ind0 = displ.indexOf('[');
      displ = "FFT frequency [ 1/"+displ.substring(ind0+1);
    } else if (m_type == 14){
      int ind0 = displ.indexOf('[');
      // The thickness label uses m_unit as set by computeDispersionSpectrum.
      displ= "Thickness [ "+ Thickness.Label[m_unit] + " ]";
    }
    return displ;
  }
  public String getDisplayXValue(int pos){
    int signs = m_model_1.getSignDigits("x");
    // Thickness values use the precision of the thickness unit instead of the source X precision.
    if (m_type == 14)
      signs = Thickness.getSignDigit(m_unit);
    return UtilsLeo.trimDoubleToString(m_dataX[pos],signs);
  }

  public String getDisplayYValue(int pos) {
    return UtilsLeo.trimDoubleToString(m_dataY[pos],m_model_1.getSignDigits("y"));
  }

  public String getParamName() {
    String nn = m_model_1.getParamName();
    if (m_type == 12)
      nn += "_FFT";
    else if (m_type == 13)
      nn += "_PSD";
    else if (m_type == 14)
      nn += "_Thickness_PSD";
    return nn;
  }

  public int getSpecType() {
    return m_type;
  }

  public String getSeriesId() {
    // The suffix comes from the inherited PostFix table indexed by the type code, so the code must
    // be a valid index.
    return getSpecName() + PostFix[m_type];
  }

  public String getXName() {
    return m_model_1.getXName();
  }

  public void setUnit(int unit){
    if (m_model_1 != null)
        m_model_1.setUnit(unit);
    if (m_model_2 != null)
        m_model_2.setUnit(unit);
    // Changing the unit re-runs the whole processing with the stored condition.
    setProcessCondition((m_xmlCond != null) ? (Object) m_xmlCond : m_procInfo);
  }
  /**
   * modifies significant digits when dealing with derivatives
   * very dangerous method, use carrefully!
   * @param axis String x or y
   * @return int
   */
  public int getSignDigits(String axis) {
    // Derivative types (6, 7, 8) show one extra significant digit on Y.
    int signs = m_model_1.getSignDigits(axis);
    if (axis.equals("y")&&(m_type==6||m_type==7||
                    m_type==8))
      signs++;
    return signs;
  }

  /**
   * Returns the index of the largest Y strictly below val; values not above the starting maximum
   * are never chosen. If no later point qualifies, 0 is returned. For Y {1,5,3} and val 5, the
   * result is 2.
   */
  private int findIndexBelow(double val){
    double maxv;
    int mind;
    maxv = (m_dataY[0].doubleValue()<val) ? m_dataY[0].doubleValue()
                              : 0;
    mind = 0;
    for (int i = 0; i<m_dataY.length; i++){
      if ((m_dataY[i].doubleValue()<val && m_dataY[i].doubleValue()>maxv)) {
        maxv = m_dataY[i].doubleValue();
        mind = i;
      }
    }
    return mind;
  }

  /**
   * finds indices of all local maxima above the threshold
   * @return int[]
   */
  public int[] getAllMaxIndices(){
    // The threshold defaults to the minimum Y. A positive m_procInfo[2] overrides it, and a
    // minimum of exactly 0 becomes 0.004, so m_procInfo must be non-null here.
    int[] max = null;
    if (m_dataY == null)
      m_dataY = m_model_1.getYarray();
    double minTrash = m_dataY[0].doubleValue();
    for (int i = 1; i<m_dataY.length; i++){
      if (m_dataY[i]<minTrash)
        minTrash = m_dataY[i].doubleValue();
    }
    if (m_procInfo.length>2 && ((Double)m_procInfo[2]).doubleValue()>0 ) // threshold is set
      minTrash = ((Double)m_procInfo[2]).doubleValue();
    else if (minTrash==0)
      minTrash = 0.004;
    // A peak must exceed the threshold, be above its left neighbour and be above both of the next
    // two points; i = 0 never qualifies. Returns null when no peak is found.
    for (int i=0; i<m_dataY.length-2; i++){
      if (m_dataY[i] > minTrash && m_dataY[i+1] < m_dataY[i] &&
          m_dataY[i+2] < m_dataY[i]){
        if (i>0 && m_dataY[i-1] < m_dataY[i])
          max = ArrayUtils.add(max,i);
      }
    }
    return max;
  }

  /**
   * Picks the largest Y, then repeatedly the next-largest value below the previous pick. A
   * candidate adjacent to the previous pick is skipped. For Y {1,9,8,2,7} and number 2, 8 at index
   * 2 is skipped, giving {1,4}.
   */
  public int[] getMaximumIndices(int number){
   int[] max = new int[number];
   double minTrash = m_dataY[0].doubleValue();
   for (int i = 1; i<m_dataY.length; i++){
     if (m_dataY[i]<minTrash)
       minTrash = m_dataY[i].doubleValue();
   }
   max[0] = findIndexBelow(Double.MAX_VALUE);
   if (number>1){
     for (int i=1; i<number; i++){
       max[i] = findIndexBelow(m_dataY[max[i-1]].doubleValue());
       while (Math.abs(max[i-1]-max[i])==1){
         max[i] = findIndexBelow(m_dataY[max[i]].doubleValue());
       }
     }
   }
   // Indices are returned in ascending position order, not by height.
   Arrays.sort(max);
   return max;
 }

 public Object clone(){
   SpectraDataProcessModel mod = null;
   // The source models are cloned separately so the copy does not share them with this instance.
   mod = (SpectraDataProcessModel) super.clone();
   mod.m_model_1 = (AbstractSpecDataModel) m_model_1.clone();
   if (m_model_2 != null)
       mod.m_model_2 = (AbstractSpecDataModel) m_model_2.clone();
   return mod;
 }
  public boolean isSensitivity() {
    return m_model_1.isSensitivity();
  }
  public String getShortSignature(){
    return m_model_1.getShortSignature() +"_"+PostFix[this.m_type];
  }

  

}
