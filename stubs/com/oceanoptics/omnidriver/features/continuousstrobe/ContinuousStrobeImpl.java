// Stand-in for OmniDriver's ContinuousStrobeImpl: keeps the strobe period.
package com.oceanoptics.omnidriver.features.continuousstrobe;

public class ContinuousStrobeImpl implements ContinuousStrobe {
  private int delay;

  public int getContinuousStrobeDelay() { return delay; }

  public void setContinuousStrobeDelay(int delay) { this.delay = delay; }
}
