// Stand-in for the spectrometer companion library's USBClient: one simulated USB spectrometer.
package usb;

import net.SpectrometerClient;

public class USBClient extends SpectrometerClient {
  private static USBClient instance;

  public static synchronized USBClient getInstance() {
    if (instance == null) {
      instance = new USBClient();
    }
    return instance;
  }

  @Override
  protected int getConnectionType() {
    return 1;
  }

  @Override
  public int getNumSpectrometers() {
    return connected ? 1 : 0;
  }
}
