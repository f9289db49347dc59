// Stand-in for OmniDriver's Spectrometer: a simulated spectrometer (2048 pixels, 18 dark pixels,
// 16-bit counts) with one channel.
package com.oceanoptics.omnidriver.spectrometer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public abstract class Spectrometer {
  protected final int index;
  protected SpectrometerChannel[] channels;
  private final Map<Integer, String> info = new HashMap<>();
  private boolean open = true;
  private int actualIntegrationTime = 100000;

  protected Spectrometer(int index) {
    this.index = index;
    channels = new SpectrometerChannel[] {new SpectrometerChannel(this, 0)};
  }

  public SpectrometerChannel[] getChannels() {
    return channels;
  }

  /**
   * The serial number and firmware version are made up from the index in this stub, not read from
   * the device as in OmniDriver.
   */
  public String getSerialNumber() throws IOException {
    check();
    return "OOSIM" + index;
  }

  public String getFirmwareVersion() throws IOException {
    check();
    return "3.00.0 simulated";
  }

  private void check() throws IOException {
    if (!open) throw new IOException("Spectrometer " + index + " is closed");
  }

  /**
   * These limits are fixed in this stub for every model, whereas OmniDriver reports them per
   * connected spectrometer.
   */
  public int getNumberOfPixels() { return 2048; }
  public int getNumberOfDarkPixels() { return 18; }
  /** Microseconds. */
  public int getIntegrationTimeMinimum() { return 1000; }
  public int getIntegrationTimeMaximum() { return 65000000; }
  public int getMaxIntensity() { return 65535; }
  public int getActualIntegrationTime() { return actualIntegrationTime; }
  /** Microseconds. */
  public void setIntegrationTime(int us) { actualIntegrationTime = us; }

  public String getInfo(int slot) throws IOException {
    check();
    return info.get(slot);
  }

  public void setInfo(int slot, String value) throws IOException {
    check();
    info.put(slot, value);
  }

  public void closeSpectrometer() {
    open = false;
  }
}
