// Stand-in for OmniDriver's JazNetwork: a network spectrometer opened by index.
package com.oceanoptics.omnidriver.spectrometer.jaz;

import com.oceanoptics.omnidriver.spectrometer.NetworkSpectrometer;

public class JazNetwork extends NetworkSpectrometer {
  public JazNetwork(int index) {
    super(index);
  }
}
