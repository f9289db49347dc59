// Stand-in for the spectrometer companion library's SystemImage: one ImageSnapshot per
// (connection type, channel) of the simulated spectrometers.
package procimg;

import java.util.HashMap;
import java.util.Map;

public class SystemImage {
  private static final SystemImage instance = new SystemImage();
  private final Map<String, ImageSnapshot> snapshots = new HashMap<>();

  public static SystemImage getInstance() {
    return instance;
  }

  /** The snapshot of channel 0 of the network link. */
  public ImageSnapshot getSnapshot() {
    return getSnapshot(0, 0);
  }

  public synchronized ImageSnapshot getSnapshot(int channel, int connectionType) {
    return snapshots.computeIfAbsent(connectionType + ":" + channel, k -> new ImageSnapshot(channel, connectionType));
  }
}
