// Stand-in for OmniDriver's SpectralProcessor: acquires from a simulated channel. Counts are a
// 3000 K lamp spectrum at the channel's wavelengths, up to 2 counts per microsecond, on an
// electrical dark of 500 counts (removed when dark correction is on), boxcar smoothed and
// saturating at the spectrometer's maximum.
package com.oceanoptics.spectralprocessing;

import com.oceanoptics.omnidriver.spectra.Spectrum;
import com.oceanoptics.omnidriver.spectrometer.Coefficients;
import com.oceanoptics.omnidriver.spectrometer.SpectrometerChannel;

public class SpectralProcessor {
  private final SpectrometerChannel channel;
  private int integrationTime = 100000;
  private int scansToAverage = 1;
  private int smoothing;
  private boolean electricalDark;
  private boolean strobe;
  private int timeout;

  public SpectralProcessor(SpectrometerChannel channel, boolean autoUpdate) {
    this.channel = channel;
  }

  public Spectrum getSpectrum(Spectrum target) {
    int n = channel.getNumberOfPixels();
    Spectrum s = target != null ? target : new Spectrum(n, channel.getNumberOfDarkPixels());
    double[] d = s.getSpectrum();
    Coefficients c = channel.getCoefficients();
    double max = channel.getSpectrometer().getMaxIntensity();
    double peak = planck(966.0);
    double[] raw = new double[n];
    for (int p = 0; p < n; p++) {
      double light = p < channel.getNumberOfDarkPixels() ? 0 : 2.0 * integrationTime * planck(c.wavelength(p)) / peak;
      raw[p] = Math.min(max, 500.0 + light) - (electricalDark ? 500.0 : 0.0);
    }
    for (int p = 0; p < n && p < d.length; p++) {
      double sum = 0;
      int k = 0;
      for (int q = Math.max(0, p - smoothing); q <= Math.min(n - 1, p + smoothing); q++, k++) {
        sum += raw[q];
      }
      d[p] = sum / k;
    }
    return s;
  }

  private static double planck(double wlNm) {
    double l = Math.max(wlNm, 1.0) * 1e-9;
    return 1.0 / (Math.pow(l, 5) * (Math.exp(1.438777e-2 / (l * 3000.0)) - 1.0));
  }

  /** Microseconds. */
  public int getIntegrationTime() { return integrationTime; }
  public void setIntegrationTime(int us) {
    integrationTime = us;
    channel.getSpectrometer().setIntegrationTime(us);
  }
  public int getScansToAverage() { return scansToAverage; }
  /**
   * The count is only stored: getSpectrum takes one scan, where the real processor averages this
   * many.
   */
  public void setScansToAverage(int n) { scansToAverage = Math.max(1, n); }
  public void setSmoothingWindowSize(int w) { smoothing = Math.max(0, w); }
  public void setCorrectForElectricalDark(boolean on) { electricalDark = on; }
  /**
   * Ignored here; when this is on, the real processor applies the channel's correction
   * coefficients.
   */
  public void setCorrectForDetectorNonlinearity(boolean on) { }
  public void setCorrectForStrayLight(boolean on) { }
  public void setExternalTriggerMode(int mode) { }
  public boolean getStrobeEnable() { return strobe; }
  public void setStrobeEnable(boolean on) { strobe = on; }
  /** Returns the timeout now in force, in ms. */
  public int setTimeout(int ms) { timeout = ms; return timeout; }
}
