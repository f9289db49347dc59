// Stand-in for OmniDriver's ContinuousStrobe feature.
package com.oceanoptics.omnidriver.features.continuousstrobe;

public interface ContinuousStrobe {
  int getContinuousStrobeDelay();

  void setContinuousStrobeDelay(int delay);
}
