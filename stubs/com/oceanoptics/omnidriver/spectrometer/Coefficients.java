// Stand-in for OmniDriver's Coefficients: wavelength (intercept..third order), stray light and
// eight non-linearity coefficients of a spectrometer channel.
package com.oceanoptics.omnidriver.spectrometer;

public class Coefficients {
  private double wlIntercept;
  private double wlFirst;
  private double wlSecond;
  private double wlThird;
  private double strayLight;
  private final double[] nl = new double[8];

  public double getWlIntercept() { return wlIntercept; }
  public void setWlIntercept(double v) { wlIntercept = v; }
  public double getWlFirst() { return wlFirst; }
  public void setWlFirst(double v) { wlFirst = v; }
  public double getWlSecond() { return wlSecond; }
  public void setWlSecond(double v) { wlSecond = v; }
  public double getWlThird() { return wlThird; }
  public void setWlThird(double v) { wlThird = v; }
  public double getStrayLight() { return strayLight; }
  public void setStrayLight(double v) { strayLight = v; }
  public double[] getNlCoefficients() { return nl.clone(); }
  public double getNlCoef0() { return nl[0]; }
  public double getNlCoef1() { return nl[1]; }
  public double getNlCoef2() { return nl[2]; }
  public double getNlCoef3() { return nl[3]; }
  public double getNlCoef4() { return nl[4]; }
  public double getNlCoef5() { return nl[5]; }
  public double getNlCoef6() { return nl[6]; }
  public double getNlCoef7() { return nl[7]; }
  public void setNlCoef0(double v) { nl[0] = v; }
  public void setNlCoef1(double v) { nl[1] = v; }
  public void setNlCoef2(double v) { nl[2] = v; }
  public void setNlCoef3(double v) { nl[3] = v; }
  public void setNlCoef4(double v) { nl[4] = v; }
  public void setNlCoef5(double v) { nl[5] = v; }
  public void setNlCoef6(double v) { nl[6] = v; }
  public void setNlCoef7(double v) { nl[7] = v; }

  /** Wavelength in nm of a pixel. */
  public double wavelength(int pixel) {
    return wlIntercept + wlFirst * pixel + wlSecond * pixel * pixel + wlThird * pixel * pixel * pixel;
  }
}
