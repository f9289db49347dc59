// Stand-in for OmniDriver's Spectrum: the counts of one acquisition.
package com.oceanoptics.omnidriver.spectra;

public class Spectrum {
  private final double[] spectrum;
  private final int darkPixels;

  public Spectrum(int pixels, int darkPixels) {
    this.spectrum = new double[pixels];
    this.darkPixels = darkPixels;
  }

  public double[] getSpectrum() {
    return spectrum;
  }

  public int getNumberOfDarkPixels() {
    return darkPixels;
  }
}
