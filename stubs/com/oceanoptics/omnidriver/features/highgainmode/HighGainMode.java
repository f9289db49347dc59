// Stand-in for OmniDriver's HighGainMode feature.
package com.oceanoptics.omnidriver.features.highgainmode;

public interface HighGainMode {
  void setHighGain(boolean on);
}
