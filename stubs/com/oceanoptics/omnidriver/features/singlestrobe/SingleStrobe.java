// Stand-in for OmniDriver's SingleStrobe feature.
package com.oceanoptics.omnidriver.features.singlestrobe;

public interface SingleStrobe {
  void setSingleStrobeHigh(int time);

  void setSingleStrobeLow(int time);
}
