// Stand-in for OmniDriver's SpectrometerFactory: the simulated USB spectrometers (count from the
// system property "omnidriver.spectrometers", 1 when unset).
package com.oceanoptics.omnidriver.spectrometer;


public final class SpectrometerFactory {
  private static Spectrometer[] found;

  private SpectrometerFactory() {
  }

  public static synchronized Spectrometer[] getAllSpectrometers() {
    int n = Integer.getInteger("omnidriver.spectrometers", 1);
    if (found == null || found.length != n) {
      found = new Spectrometer[n];
      for (int i = 0; i < n; i++) {
        found[i] = new USBSpectrometer(i);
      }
    }
    return found.clone();
  }
}
