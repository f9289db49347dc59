// Stand-in for the spectrometer companion library's ImageSnapshot. It also plays the simulated
// spectrometer: execute(code) carries out a request on the flash, spectrometer and trigger images.
package procimg;

public class ImageSnapshot {
  private final FlashImage flash;
  private final SpectrometerImage spectrometer;
  private final TriggerImage trigger = new TriggerImage();

  ImageSnapshot(int channel, int connectionType) {
    flash = new FlashImage(channel, connectionType);
    spectrometer = new SpectrometerImage(channel);
  }

  public FlashImage getFlashImage() {
    return flash;
  }

  public SpectrometerImage getSpectrometerImage() {
    return spectrometer;
  }

  public TriggerImage getTrigger() {
    return trigger;
  }

  /**
   * Carries out a request; the spectrometer image then fires "data_ready_property" with the code.
   * Unknown codes fire "error_message" and fail.
   */
  public synchronized boolean execute(int code) {
    boolean ok = true;
    switch (code) {
      case 0: // firmware version
      case 2: // flash
      case 4: // actual integration time
      case 5: // temperature correction
      case 14: // non-linearity correction
      case 19: // SPI lamp
      case 21: // PWM lamp write
      case 22: // PWM lamp read
      case 25: // GPIO write
      case 26: // GPIO read
      case 27: case 28: // trigger
      case 31: // acquisition settings
      case 40: // DAC write
      case 50: case 51: case 52: // IP, DHCP
      case 60: case 61: case 62: case 63: // strobe, frequency
      case 71: // sensitivity
      case 102: // current IP
        break;
      case 12:
        spectrometer.acquire(flash);
        break;
      default:
        ok = false;
    }
    spectrometer.fireResult(ok, code);
    return ok;
  }
}
