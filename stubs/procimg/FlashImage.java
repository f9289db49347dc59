// Stand-in for the spectrometer companion library's FlashImage: the flash contents of a simulated
// spectrometer (1024 pixels, 10 dark pixels, 350-800 nm, one PWM lamp).
package procimg;

public class FlashImage {
  private final int channel;
  private final int connectionType;

  FlashImage(int channel, int connectionType) {
    this.channel = channel;
    this.connectionType = connectionType;
  }

  public String[] getFirmwareVersion() {
    return new String[] {"1.0", "CCD"};
  }

  public String getSerNumber() {
    return (connectionType == 1 ? "USBSIM" : "LANSIM") + channel;
  }

  public short getNumPixels() {
    return 1024;
  }

  public short getFirstPixel() {
    return 10;
  }

  public short getLastPixel() {
    return 1023;
  }

  /** Wavelength (nm) of pixel p is c0 + c1 p + c2 p^2 + c3 p^3. */
  public float[] getWlCoeff() {
    return new float[] {350f, 0.45f, -1.0e-5f, 0f};
  }

  public float[] getNLCoeff() {
    return new float[] {1f, 0f, 0f, 0f, 0f, 0f, 0f, 0f};
  }

  /** Shortest and longest integration time in microseconds. */
  public int[] getIntTimeRange() {
    return new int[] {1000, 60000000};
  }

  public int getSatCorrection() {
    return 0;
  }

  public float[] getCalibWavelengthRange() {
    return new float[] {350f, 800f};
  }

  public float[] getTargetWavelengthRange() {
    return new float[] {400f, 780f};
  }

  public boolean getLampEnabled(int lamp) {
    return lamp == 0;
  }

  /** 0 for PWM dimming, 1 for SPI. */
  public byte getControlType(int lamp) {
    return 0;
  }

  public int getPWMFreq(int lamp) {
    return 1000;
  }

  public boolean getStdDuty(int lamp) {
    return true;
  }

  public int getDuty(int lamp) {
    return 50;
  }

  public int getLampChannel(int lamp) {
    return lamp;
  }

  public int[] getIntensityRange(int lamp) {
    return new int[] {0, 100};
  }

  public String getLampName(int lamp) {
    return lamp == 0 ? "Tungsten-Halogen" : "None";
  }
}
