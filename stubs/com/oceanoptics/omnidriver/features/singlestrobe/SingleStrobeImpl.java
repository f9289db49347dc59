// Stand-in for OmniDriver's SingleStrobeImpl: keeps the pulse edges.
package com.oceanoptics.omnidriver.features.singlestrobe;

public class SingleStrobeImpl implements SingleStrobe {
  private int high;
  private int low;

  public void setSingleStrobeHigh(int time) { high = time; }

  public void setSingleStrobeLow(int time) { low = time; }
}
