// Stand-in for OmniDriver's SpectrometerChannel: one channel of a simulated spectrometer and its
// coefficients (200 nm + 0.3 nm per pixel).
package com.oceanoptics.omnidriver.spectrometer;

import java.io.IOException;

public class SpectrometerChannel {
  private final Spectrometer spectrometer;
  private final int channelIndex;
  private final Coefficients coefficients = new Coefficients();

  SpectrometerChannel(Spectrometer spectrometer, int channelIndex) {
    this.spectrometer = spectrometer;
    this.channelIndex = channelIndex;
    coefficients.setWlIntercept(200.0);
    coefficients.setWlFirst(0.3);
    coefficients.setWlSecond(-1.0e-5);
  }

  public Spectrometer getSpectrometer() { return spectrometer; }
  public int getChannelIndex() { return channelIndex; }
  public int getNumberOfPixels() { return spectrometer.getNumberOfPixels(); }
  public int getNumberOfDarkPixels() { return spectrometer.getNumberOfDarkPixels(); }
  public Coefficients getCoefficients() { return coefficients; }

  /** Writes the coefficients to the spectrometer's memory. */
  public void setCoefficients() throws IOException {
    // Nothing is written here; this only throws IOException once the spectrometer is closed.
    spectrometer.getSerialNumber();
  }
}
