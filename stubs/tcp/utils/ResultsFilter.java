// Stand-in for the spectrometer companion library's ResultsFilter: rules from the PLC settings
// (PropertiesLoaderPLC) that accept or reject results before they go to the PLC. Results are
// unsigned 16-bit values (a channel byte may precede them in a 3-byte DAC frame); the fit error is
// a float in its first 4 bytes.
package tcp.utils;

import java.nio.ByteBuffer;

public class ResultsFilter {
  private static ResultsFilter instance;
  private final PropertiesLoaderPLC p = PropertiesLoaderPLC.getInstance();
  private final double[] sums = new double[8];
  private final long[] counts = new long[8];

  public static synchronized ResultsFilter getInstance() {
    if (instance == null) {
      instance = new ResultsFilter();
    }
    return instance;
  }

  private boolean flag(String key) {
    return Boolean.parseBoolean(p.getProperty(key));
  }

  private int number(String key, int def) {
    try {
      return Integer.parseInt(p.getProperty(key, String.valueOf(def)).trim());
    } catch (NumberFormatException ex) {
      return def;
    }
  }

  public boolean isEnabled() { return flag("filter_enabled"); }
  public boolean isLightLevelEnabled() { return flag("light_level_enabled"); }
  public boolean isLowLightReject() { return flag("low_light_reject"); }
  public boolean isSaturationReject() { return flag("saturation_reject"); }
  public boolean isTimeIntervalEnabled() { return flag("time_interval_enabled"); }
  public boolean isMSEFilterEnabled() { return flag("mse_filter_enabled"); }
  /** Percent of full scale. */
  public int getLowLightLevel() { return number("low_light_level", 5); }
  public int getSaturationLevel() { return number("saturation_level", 95); }
  /** Milliseconds between measurements. */
  public int getTimeInterval() { return number("time_interval", 0); }
  public int getMSEChannel() { return number("mse_channel", 3); }

  /** Accepted when every value lies in [result_min, result_max]; values are also averaged per channel. */
  public synchronized boolean checkData(byte[] data) {
    if (data == null) return false;
    int min = number("result_min", 0);
    int max = number("result_max", 65535);
    boolean frame = data.length == 3;
    int start = frame ? 1 : 0;
    boolean ok = true;
    for (int i = start, ch = frame ? data[0] : 0; i + 1 < data.length; i += 2, ch++) {
      int v = ((data[i] & 0xff) << 8) | (data[i + 1] & 0xff);
      if (ch >= 0 && ch < sums.length) {
        sums[ch] += v;
        counts[ch]++;
      }
      ok &= v >= min && v <= max;
    }
    return ok;
  }

  public synchronized double getAverageValue(int channel) {
    return counts[channel] == 0 ? 0 : sums[channel] / counts[channel];
  }

  public boolean isMSEAccepted(byte[] mse) {
    if (mse == null || mse.length < 4) return false;
    double limit = Double.parseDouble(p.getProperty("mse_max", "1.0"));
    return ByteBuffer.wrap(mse, 0, 4).getFloat() <= limit;
  }
}
