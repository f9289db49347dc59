// Stand-in for the spectrometer companion library's USBClient: the simulated USB spectrometers
// (count from system property "usb.spectrometers", 1 when unset).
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
    return connected ? Integer.getInteger("usb.spectrometers", 1) : 0;
  }
}
