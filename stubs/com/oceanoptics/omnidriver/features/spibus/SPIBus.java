// Stand-in for OmniDriver's SPIBus feature.
package com.oceanoptics.omnidriver.features.spibus;

public interface SPIBus {
  byte[] getSPIBytes(byte[] message, int length);
}
