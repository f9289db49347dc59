// Stand-in for OmniDriver's SPIBusImpl: the simulated SPI device echoes the bytes it is sent.
package com.oceanoptics.omnidriver.features.spibus;

public class SPIBusImpl implements SPIBus {
  public byte[] getSPIBytes(byte[] message, int length) {
    byte[] answer = new byte[length];
    System.arraycopy(message, 0, answer, 0, Math.min(length, message.length));
    return answer;
  }
}
