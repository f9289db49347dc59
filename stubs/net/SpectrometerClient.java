// Stand-in for the spectrometer companion library's SpectrometerClient. No spectrometer is attached
// here: each request is carried out on the simulated device behind the channel's ImageSnapshot.
package net;

import procimg.ImageSnapshot;
import procimg.SystemImage;

public abstract class SpectrometerClient {
  protected volatile boolean connected;

  /** 0 for a network link, 1 for USB, as in SystemImage.getSnapshot. */
  protected abstract int getConnectionType();

  public boolean connect() {
    connected = true;
    return connected;
  }

  public void disconnect() {
    connected = false;
  }

  public boolean isClientConnected() {
    return connected;
  }

  public int getNumSpectrometers() {
    return connected ? 1 : 0;
  }

  /**
   * Sends request code to the spectrometer on channel; returns null when not connected or when the
   * device refuses the request.
   */
  public DataResponse sendRequest(int code, int channel) {
    if (!connected) {
      return null;
    }
    ImageSnapshot snapshot = SystemImage.getInstance().getSnapshot(channel, getConnectionType());
    return snapshot.execute(code) ? new DataResponse(code, channel) : null;
  }
}
