// Stand-in for OmniDriver's SpectrometerFactory: one simulated USB spectrometer.
package com.oceanoptics.omnidriver.spectrometer;


public final class SpectrometerFactory {
  private static Spectrometer[] found;

  private SpectrometerFactory() {
  }

  public static synchronized Spectrometer[] getAllSpectrometers() {
    if (found == null) {
      found = new Spectrometer[] {new USBSpectrometer(0)};
    }
    return found.clone();
  }
}
