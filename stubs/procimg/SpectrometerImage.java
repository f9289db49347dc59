// Stand-in for the spectrometer companion library's SpectrometerImage: the settings written to and
// the data read from one simulated spectrometer.
package procimg;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class SpectrometerImage {
  private final int index;
  private final PropertyChangeSupport support = new PropertyChangeSupport(this);
  private int intTime = 10000;
  private byte boxCar;
  private byte numAverages = 1;
  private boolean nlCorrection;
  private boolean tempCorrection;
  private byte sensitivityMode;
  private int numberPixels = 1024;
  private int firstPixel;
  private float[] spectrum;
  private boolean fresh;
  private PWM_Image pwm;
  private SPI_Image spi;
  private final SPI_Image dacSpi = new SPI_Image();
  private final GPIO_Image gpio = new GPIO_Image();
  private final IP_Image ip = new IP_Image();

  SpectrometerImage(int index) {
    this.index = index;
  }

  /**
   * Measures: a lamp spectrum (a 3000 K black body, at most 4 counts per microsecond of
   * integration time at the flash's default duty) on a dark signal of 10 counts per millisecond,
   * boxcar smoothed, saturating at 65535. The lamp's light follows the last PWM duty written
   * (request 21): duty 0, the lamp off, gives the dark signal alone. The first pixels are dark
   * pixels. Each reading takes the integration time times the averages.
   */
  synchronized void acquire(FlashImage flash) {
    try { // the exposure takes the integration time for each average
      Thread.sleep(intTime / 1000L * Math.max(1, numAverages));
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    float[] c = flash.getWlCoeff();
    float[] data = new float[numberPixels];
    double peak = planck(966.0);
    double lamp = (pwm == null ? flash.getDuty(0) : pwm.getDuty()) / (double) flash.getDuty(0);
    for (int p = 0; p < numberPixels; p++) {
      double wl = c[0] + c[1] * p + c[2] * p * (double) p + c[3] * p * (double) p * p;
      double signal = p < firstPixel ? 0 : lamp * 4.0 * intTime * planck(wl) / peak;
      data[p] = (float) Math.min(65535.0, 0.01 * intTime + signal);
    }
    if (boxCar > 0) {
      float[] smooth = new float[numberPixels];
      for (int p = 0; p < numberPixels; p++) {
        double sum = 0;
        int n = 0;
        for (int k = Math.max(0, p - boxCar); k <= Math.min(numberPixels - 1, p + boxCar); k++, n++) {
          sum += data[k];
        }
        smooth[p] = (float) (sum / n);
      }
      data = smooth;
    }
    spectrum = data;
    fresh = true;
  }

  private static double planck(double wlNm) {
    double l = wlNm * 1e-9;
    return 1.0 / (Math.pow(l, 5) * (Math.exp(1.438777e-2 / (l * 3000.0)) - 1.0));
  }

  void fireResult(boolean ok, int code) {
    support.firePropertyChange(ok ? "data_ready_property" : "error_message", null, Integer.valueOf(code));
  }

  public void addPropertyChangeListener(PropertyChangeListener l) {
    support.addPropertyChangeListener(l);
  }

  public int getIndex() {
    return index;
  }

  public synchronized boolean hasFreshMeasurement() {
    return fresh;
  }

  /** The last spectrum; reading it clears the fresh flag. */
  public synchronized float[] getSpectrum() {
    fresh = false;
    return spectrum;
  }

  /** Integration time in microseconds. */
  public int getInttime() {
    return intTime;
  }

  public void setIntTime(int microseconds) {
    intTime = microseconds;
  }

  public void setBoxCar(byte boxCar) {
    this.boxCar = boxCar;
  }

  public void setNumAverages(byte numAverages) {
    this.numAverages = numAverages;
  }

  public void setNLCorrection(boolean nl) {
    nlCorrection = nl;
  }

  public void setTempCorrection(boolean temp) {
    tempCorrection = temp;
  }

  public void setSensitivityMode(byte mode) {
    sensitivityMode = mode;
  }

  public void setNumberPixels(int n) {
    numberPixels = n;
  }

  public void setFirstPixel(int p) {
    firstPixel = p;
  }

  public PWM_Image getPWM() {
    return pwm;
  }

  public void setPWM(PWM_Image pwm) {
    this.pwm = pwm;
  }

  public SPI_Image getSPI() {
    return spi;
  }

  public void setSPI(SPI_Image spi) {
    this.spi = spi;
  }

  public SPI_Image getDACSPI() {
    return dacSpi;
  }

  public GPIO_Image getGPIO() {
    return gpio;
  }

  public IP_Image getIP_Image() {
    return ip;
  }

  /** Address, mask and gateway of the spectrometer's network port, from the last IP change. */
  public String[] getSpectrometerIP() {
    return ip.getAddress();
  }
}
