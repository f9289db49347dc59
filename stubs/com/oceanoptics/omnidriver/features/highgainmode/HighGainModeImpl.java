// Stand-in for OmniDriver's HighGainModeImpl: keeps the gain setting.
package com.oceanoptics.omnidriver.features.highgainmode;

public class HighGainModeImpl implements HighGainMode {
  private boolean high;

  public void setHighGain(boolean on) { high = on; }
}
