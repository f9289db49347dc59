// Stand-in for OmniDriver's NetworkSpectrometer: a simulated spectrometer reached over the network.
package com.oceanoptics.omnidriver.spectrometer;

public class NetworkSpectrometer extends Spectrometer {
  public NetworkSpectrometer(int index) {
    super(index);
  }

  public boolean isConnected() {
    return true;
  }
}
